/*
 * Asynchronous request layer. executeAsync starts a request for a URL and method and returns a
 * handler that can cancel it or carry a tag. Each outcome reaches the TransportListener as a
 * success response, an error code with a message, a throwable, or a cancel.
 */
package com.daldalor.cardipush.client;

public interface CardiPushTransport {

	public interface TransportListener {

		public void onSuccess(TransportHandler handler, String response);

		public void onError(TransportHandler handler, int errorCode, String errorMessage);

		public void onThrowable(TransportHandler handler, Throwable t);

		public void onCanceled(TransportHandler handler);
	}

	public interface TransportHandler {

		public void cancel();

		public boolean isAlive();

		public Object getTag();

		public void setTag(Object tag);
	}

	public TransportHandler executeAsync(TransportListener listener, String url, String method) throws Exception;
	
	public void parseResponse(TransportHandler handler, TransportListener listener, String response) throws Exception;

}
