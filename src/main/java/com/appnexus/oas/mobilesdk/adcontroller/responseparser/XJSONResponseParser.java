/*
 * Reads an ad server response stream into text, parses it as a JSON object whose "Ad" array holds
 * one object per ad, and turns each entry into an AdJsonModel. parse only wraps the list from
 * parseResponseData under a map key. parseResponseData gets the text from getStringFromInputStream
 * and copies the optional fields of each entry. A read failure reaches callers as the IOException
 * that the helper wrapped in a RuntimeException.
 */
package com.appnexus.oas.mobilesdk.adcontroller.responseparser;

import com.appnexus.oas.mobilesdk.model.AdJsonModel;
import com.appnexus.oas.mobilesdk.utilities.XLogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the JSON ad response into a list of {@link AdJsonModel} objects.
 */

public class XJSONResponseParser {

    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static XJSONResponseParser _instance;
    private String TAG = getClass().getSimpleName();

    public static XJSONResponseParser getInstance() {

        if (_instance == null) {
            _instance = new XJSONResponseParser();
        }
        return _instance;
    }

    /**
     * The returned map has a single "response" entry holding the ArrayList of AdJsonModel. Parse
     * and read exceptions propagate to the caller unchanged.
     */
    public HashMap<String, Object> parse(InputStream responseData,
                                         int phoneResolution) throws IOException, JSONException {

        final HashMap<String, Object> responseModelMap = new HashMap<String, Object>();
        final ArrayList<AdJsonModel> ads = parseResponseData(responseData);
        responseModelMap.put("response", ads);
        return responseModelMap;
    }

    public ArrayList<AdJsonModel> parseResponseData(InputStream responseData)
            throws IOException, JSONException {

        final ArrayList<AdJsonModel> ads = new ArrayList<AdJsonModel>();

        String response;
        // getStringFromInputStream reports read errors as a RuntimeException wrapping the
        // IOException. This block unwraps that cause so callers see the declared IOException, and
        // it rethrows any other runtime exception as is.
        try {
            response = getStringFromInputStream(responseData);
        } catch (RuntimeException e) {
            if (e.getCause() instanceof IOException) {
                throw (IOException) e.getCause();
            }
            throw e;
        }
        JSONObject jsonObject = new JSONObject(response);

        // getJSONArray throws JSONException when "Ad" is missing or is not an array. An empty
        // array yields an empty list.
        JSONArray jsonArray = jsonObject.getJSONArray("Ad");
        JSONObject tempJsonObject;
        for (int i = 0; i < jsonArray.length(); i++) {
            // These locals are declared inside the loop, so a field absent from one ad never
            // inherits the value from the previous ad.
            String fileUrl = null;
            String impUrl = null;
            String clkUrl = null;
            String pos = null;
            // Size fields default to "0" while the rest default to null. For example, an entry
            // {"FileUrl":"a"} gives h "0", w "0", and pos, impUrl, clkUrl, adType and text null.
            String h = "0";
            String w = "0";
            String adType = null;
            String text = null;
            tempJsonObject = jsonArray.getJSONObject(i);
            if (tempJsonObject.has("FileUrl")) {
                fileUrl = tempJsonObject.getString("FileUrl");
            }
            if (tempJsonObject.has("Pos")) {
                pos = tempJsonObject.getString("Pos");
            }
            if (tempJsonObject.has("ImpUrl")) {
                impUrl = tempJsonObject.getString("ImpUrl");
            }
            if (tempJsonObject.has("ClkUrl")) {
                clkUrl = tempJsonObject.getString("ClkUrl");
            }
            if (tempJsonObject.has("H")) {
                h = tempJsonObject.getString("H");
            }
            if (tempJsonObject.has("W")) {
                w = tempJsonObject.getString("W");
            }
            if (tempJsonObject.has("AdType")) {
                adType = tempJsonObject.getString("AdType");
            }
            if (tempJsonObject.has("Text")) {
                text = tempJsonObject.getString("Text");
            }

            final AdJsonModel ad = new AdJsonModel();
            ad.setFileUrl(fileUrl);
            ad.setImpUrl(impUrl);
            ad.setClkUrl(clkUrl);
            ad.setH(h);
            ad.setW(w);
            ad.setAdType(adType);
            ad.setText(text);
            ad.setPos(pos);

            ads.add(ad);

            XLogUtil.d(TAG, "RESPONSE  ::  " + fileUrl);
        }
        return ads;
    }

    /**
     * Lines are appended without their terminators, so input "{\n}" becomes "{}". This is harmless
     * for JSON because line breaks between tokens are whitespace. The reader decodes with the
     * platform default charset.
     */
    public static String getStringFromInputStream(InputStream inputStream) {
        BufferedReader bufferedReader = null;
        StringBuilder stringBuilder = new StringBuilder();
        try {
            bufferedReader = new BufferedReader(
                    new InputStreamReader(inputStream));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException err) {
            // Report the read error rather than returning incomplete text.
            throw new RuntimeException(err);
        } finally {
            // bufferedReader is still null only if building the reader threw. A failure while
            // closing does not replace the text already read.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                }
            }
        }
        return stringBuilder.toString();
    }

}
