/*
 * Posts JSON to a URL on a new daemon thread per request using HttpURLConnection, and reports back
 * through a BaseTransportHandler that tracks the request's state. The thread writes the body,
 * waits for the status code and, unless the handler was cancelled in the meantime, reads the
 * response and passes it to parseResponse. parseResponse turns the server's status object into
 * onSuccess or onError. Exceptions anywhere on that path go to onThrowable.
 */
package com.daldalor.cardipush.client.impl.base;

import com.daldalor.cardipush.client.CardiPushTransport;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class CardiPushBaseTransport implements CardiPushTransport {

    /**
     * The state flags are volatile because the worker thread writes them while other threads read
     * them through isAlive, isConnected and cancel.
     */
    public static class BaseTransportHandler implements TransportHandler {

        volatile boolean alive = true;
        volatile boolean cancelled = false;
        volatile boolean connected = false;
        TransportListener listener;
        private Object tag = null;

        public BaseTransportHandler(TransportListener listener) {
            this.listener = listener;
        }

        @Override
        public void cancel() {
            // Cancelling only sets a flag and calls onCanceled once. It does not close the
            // connection, so the worker keeps waiting for the response and then skips reading it.
            if (!this.cancelled) {
                this.cancelled = true;
                if (this.listener != null) {
                    this.listener.onCanceled(this);
                }
            }
        }

        @Override
        public Object getTag() {
            return this.tag;
        }

        @Override
        public boolean isAlive() {
            return this.alive && !this.cancelled;
        }

        public boolean isConnected() {
            return this.connected;
        }

        @Override
        public void setTag(Object tag) {
            this.tag = tag;
        }

    }

    private String userAgent;

    public CardiPushBaseTransport(String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public TransportHandler executeAsync(final TransportListener listener, final String url, final String jsonData) throws Exception {
        final BaseTransportHandler handler = new BaseTransportHandler(listener);

        Thread thread = new Thread() {

            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();

                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    connection.setRequestProperty("Accept", "application/json");
                    connection.setRequestProperty("User-Agent", CardiPushBaseTransport.this.userAgent);

                    connection.setUseCaches(false);
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setRequestMethod("POST");

                    // The body is encoded as UTF-8 to match the charset declared in the
                    // Content-Type header.
                    connection.getOutputStream().write(jsonData.getBytes("UTF-8"));
                    connection.getOutputStream().flush();
                    connection.getOutputStream().close();

                    // Set once the request body has been written, before the thread waits for the
                    // status code.
                    handler.connected = true;
                    System.err.println("CARDIPUSH: EN ATTENTE");
                    int status = connection.getResponseCode();
                    System.err.println("CARDIPUSH: RECU : " + status);
                    // After a cancel, the response is neither read nor reported. Exceptions thrown
                    // before this check, such as connection errors, still reach onThrowable even
                    // when the handler was cancelled.
                    if (!handler.cancelled) {
                        // Only exactly 200 counts as success here, so any other code, including
                        // other 2xx codes, is reported through onThrowable.
                        if (status != 200) {
                            throw new Exception("Code retour '" + status + "' du serveur.");
                        }
                        StringWriter buffer = new StringWriter();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        String line;
                        // readLine strips line endings, so each line is rejoined with "\n". A body
                        // without a final newline gains one.
                        while ((line = reader.readLine()) != null) {
                            buffer.write(line);
                            buffer.write("\n");
                        }
                        connection.getInputStream().close();
                        parseResponse(handler, listener, buffer.toString());
                    }
                } catch (Throwable th) {
                    if (listener != null) {
                        listener.onThrowable(handler, th);
                    }
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                // Reached after success, failure or cancel, because the catch takes every
                // Throwable. isAlive turns false only at this point.
                handler.alive = false;
            }

        };

        thread.setName("cardipush-messagetransport");
        // A daemon thread, so a pending request does not keep the JVM running.
        thread.setDaemon(true);
        thread.start();

        return handler;
    }

    public String getUserAgent() {
        return this.userAgent;
    }

    @Override
    public void parseResponse(TransportHandler handler, TransportListener listener, String body) throws Exception {
        // Expects an object with a "status" object holding an integer "code". A missing or
        // mistyped field throws, and both transports pass that throw to onThrowable. Example:
        // {"status":{"code":3,"message":"m"}} calls onError(handler, 3, "m").
        JSONObject jsonResponse = new JSONObject(body);
        JSONObject jsonStatus = jsonResponse.getJSONObject("status");
        int code = jsonStatus.getInt("code");
        if (code != 0) {
            listener.onError(handler, code, jsonStatus.getString("message"));
        } else {
            String result = null;
            // An absent or null result gives onSuccess with null. A present result must be a JSON
            // object and is passed on as its JSON text.
            if (jsonResponse.has("result") && !jsonResponse.isNull("result")) {
                result = jsonResponse.getJSONObject("result").toString();
            }
            listener.onSuccess(handler, result);
        }
    }

}
