// Stand-in for part of the AppNexus OAS SDK, which no registry serves: only the members this tree calls.
package com.appnexus.oas.mobilesdk.communicator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.appnexus.oas.mobilesdk.adcontroller.responseparser.XJSONResponseParser;
import com.appnexus.oas.mobilesdk.configuration.XAdSlotConfiguration;
import com.appnexus.oas.mobilesdk.errorhandler.XAdException;
import com.appnexus.oas.mobilesdk.listeners.IFileDownloadListener;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

// GET on a background thread of transaction.url, or of the ad request that the domain-name form describes.
public class XHttpConnectionManager {

	public XHttpConnectionManager(Context context) {
	}

	public void sendRequest(final XTransaction transaction, XAdSlotConfiguration adSlotConfiguration) {
		new Thread(new Runnable() {
			public void run() {
				transaction.response = new HashMap<String, Object>();
				try {
					HttpURLConnection connection = open(transaction.url != null ? transaction.url : adRequestUrl(transaction), transaction.userAgent);
					transaction.responseCode = connection.getResponseCode();
					InputStream in = connection.getInputStream();
					if (transaction.expectedResponseType == XTransaction.RESPONSE_FORMAT_JSON) {
						transaction.response = XJSONResponseParser.getInstance().parse(in, 0);
					} else if (transaction.expectedResponseType == XTransaction.RESPONSE_FORMAT_XML) {
						transaction.response.put("response", XJSONResponseParser.getStringFromInputStream(in));
					}
					connection.disconnect();
				} catch (Exception e) {
					transaction.response.put("server_error_msg", String.valueOf(e.getMessage()));
				}
				if (transaction.listener != null) {
					transaction.listener.gotResponse(transaction);
				}
			}
		}).start();
	}

	public void getBitmapFromURL(final String url, final IFileDownloadListener listener) {
		new Thread(new Runnable() {
			public void run() {
				try {
					HttpURLConnection connection = open(url, null);
					Bitmap bitmap = BitmapFactory.decodeStream(connection.getInputStream());
					connection.disconnect();
					if (bitmap == null) {
						throw new Exception("Image could not be decoded");
					}
					listener.onDownloadSucceeded(bitmap);
				} catch (Exception e) {
					listener.onDownloadFailed(new XAdException(e.getMessage()));
				}
			}
		}).start();
	}

	// The domain-name form: requestParam holds the page and the "@"-prefixed position, extraInfo the query
	// string, keywordParams the "k=v,k=v" keywords.
	private static String adRequestUrl(XTransaction transaction) {
		String query = transaction.extraInfo == null ? "" : (String) transaction.extraInfo;
		if (transaction.keywordParams != null) {
			query += "&" + transaction.keywordParams.replace(',', '&');
		}
		return (transaction.httpType == XTransaction.HTTPS ? "https://" : "http://") + transaction.domainName
				+ "/RealMedia/ads/adstream_jx.ads/" + transaction.requestParam[0].replaceFirst("^/", "") + "/"
				+ transaction.requestParam[1] + "?" + query;
	}

	private static HttpURLConnection open(String url, String userAgent) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		if (userAgent != null) {
			connection.setRequestProperty("User-Agent", userAgent);
		}
		return connection;
	}
}
