/*
 * Sends a JSON POST through OkHttp's asynchronous call and reports the outcome to a
 * TransportListener through a TransportHandler built for that call. A one-element boolean array is
 * shared between the HTTP callback and the handler. It is set true just before enqueueing, cleared
 * by cancel, by a failure or by any response, and read by isAlive. Successful bodies are handed to
 * the inherited parseResponse.
 */
package com.daldalor.cardipush.client.impl.android;

import com.daldalor.cardipush.client.CardiPushTransport;
import com.daldalor.cardipush.client.impl.base.CardiPushBaseTransport;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class CardiPushAndroidTransport extends CardiPushBaseTransport {
	public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private OkHttpClient client;
    
    public CardiPushAndroidTransport(String userAgent, int requestsTimeout) {
    	super(userAgent);
		this.client = new OkHttpClient();
        this.client.setConnectTimeout(requestsTimeout, TimeUnit.SECONDS);
        this.client.setReadTimeout(requestsTimeout, TimeUnit.SECONDS);
    }

	@Override
	public CardiPushTransport.TransportHandler executeAsync(final CardiPushTransport.TransportListener listener, final String url, final String jsonData) throws Exception {
		// A one-element array lets the callback, which is created before the handler, still pass
		// the handler to the listener.
		final CardiPushTransport.TransportHandler[] handlers = new CardiPushTransport.TransportHandler[1];
		
		final boolean[] alive = new boolean[] { false };
		
		final RequestBody requestBody = RequestBody.create(JSON, jsonData);
		final Request request = new Request.Builder()
			.addHeader("Content-Type", "application/json; charset=utf-8")
	    	.addHeader("Accept", "application/json")
	    	.addHeader("User-Agent", getUserAgent())
	    	.post(requestBody)
	    	.url(url)
	    	.build();
		
		final Call call = this.client.newCall(request);
		
		Callback httpCallback = new Callback() {

			@Override
			public void onFailure(Request request, IOException exception) {
				if (!alive[0]) {
					// Already cancelled through the handler: the listener is not notified.
					return;
				}
				alive[0] = false;
				listener.onThrowable(handlers[0], exception);
			}

			@Override
			public void onResponse(Response response) throws IOException {
				alive[0] = false;
				try {
					// isSuccessful covers any 2xx code. Any other code closes the body and is
					// reported through onThrowable with the status code in the message.
					if (!response.isSuccessful()) {
						response.body().close();
						throw new IOException("Erreur lors de l'acces a '" + url + "' : code " + response.code() + ". Donnees envoyees : " + jsonData);
					}
					String body = response.body().string();
					parseResponse(handlers[0], listener, body);
				} catch (Throwable th) {
					listener.onThrowable(handlers[0], th);
				}
			}
			
		};

		handlers[0] = new CardiPushTransport.TransportHandler() {
			
			private Object tag = null;
			
			@Override
			public void setTag(Object tag) {
				this.tag = tag;
			}
			
			@Override
			public boolean isAlive() {
				return alive[0];
			}
			
			@Override
			public Object getTag() {
				return this.tag;
			}
			
			@Override
			public void cancel() {
				// Only the first cancel while the call is alive aborts it. No onCanceled call is
				// made to the listener from here.
				if (alive[0]) {
					alive[0] = false;
					call.cancel();
				}
			}
		};
		// Set after the handler is ready and before enqueue, so a callback that fires immediately
		// sees a live call.
		alive[0] = true;
		
		call.enqueue(httpCallback);
		
		return handlers[0];
	}	
	
}
