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

// Plain GET of transaction.url on a background thread; no ad-server URL is built from a domain name.
public class XHttpConnectionManager {

	public XHttpConnectionManager(Context context) {
	}

	public void sendRequest(final XTransaction transaction, XAdSlotConfiguration adSlotConfiguration) {
		new Thread(new Runnable() {
			public void run() {
				transaction.response = new HashMap<String, Object>();
				try {
					if (transaction.url == null) {
						throw new Exception("No request URL");
					}
					HttpURLConnection connection = open(transaction.url, transaction.userAgent);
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

	private static HttpURLConnection open(String url, String userAgent) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		if (userAgent != null) {
			connection.setRequestProperty("User-Agent", userAgent);
		}
		return connection;
	}
}
