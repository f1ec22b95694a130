package com.batch.android;

import android.content.Context;

import com.batch.android.unlock.coderesult.RestoreListener;
import com.batch.android.unlock.coderesult.RestoreResult;
import com.batch.android.parameters.Logger;
import com.batch.android.parameters.TaskRunnable;
import com.batch.android.parameters.Webservice;
import com.batch.android.query.Query;
import com.batch.android.query.QueryType;
import com.batch.android.query.RestoreQuery;
import com.batch.android.query.response.RestoreResponse;
import com.batch.android.json.JSONObject;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends one restore query and hands the returned features and resources to the listener. Every
 * outcome of run, including unexpected exceptions, ends in a listener call.
 */
class RestoreWebservice extends BatchWebservice implements TaskRunnable {

    private RestoreListener listener;

    /**
     * Constructor
     * @param context
     * @param listener - Listener notified of the result (can't be null)
     * @throws MalformedURLException
     */
    protected RestoreWebservice(Context context, RestoreListener listener) throws MalformedURLException {
        super(context, Webservice.RequestType.POST, "https://ws.batch.com/a/1.5.4/r/%s");

        // Checked here rather than in run, because run calls the listener on every path without a
        // null check.
        if (listener == null) {
            throw new NullPointerException("Null listener");
        }
        this.listener = listener;
    }

    //region Webservice abstract methods implementation

    /**
     * Get the list of queries to serialize
     */
    @Override
    protected List<Query> getQueries() {
        // Capacity 1: this service always sends exactly one query.
        List<Query> result = new ArrayList<>(1);

        result.add(new RestoreQuery(context));

        return result;
    }

    /**
     * Get the name identifying this webservice
     */
    @Override
    public String getTaskIdentifier() {
        return "Batch/restorews";
    }

    /**
     * Get priority of this webservice call.
     */
    @Override
    public Webservice.Priority getPriority() {
        return Webservice.Priority.GENERAL;
    }

    //endregion

    //region Config abstract methods

    /**
     * Config key for the property to read
     */
    @Override
    protected String getPropertyParameterKey() {
        return "ws.restore.property";
    }

    /**
     * Config key for the matching pattern
     */
    @Override
    protected String getPatternParameterKey() {
        return "ws.restore.pattern";
    }

    /**
     *  Config key for the getCryptor type
     */
    @Override
    protected String getCryptorTypeParameterKey() {
        return "ws.restore.getcryptor.type";
    }

    /**
     * Config key for the getCryptor mode
     */
    @Override
    protected String getCryptorModeParameterKey() {
        return "ws.restore.getcryptor.mode";
    }

    /**
     * Config key for the postCryptor type
     */
    @Override
    protected String getPostCryptorTypeParameterKey() {
        return "ws.restore.postcryptor.type";
    }

    /**
     * Config key for the readCryptor type
     */
    @Override
    protected String getReadCryptorTypeParameterKey() {
        return "ws.restore.readcryptor.type";
    }

    /**
     * Config key for the connectTimeout
     */
    @Override
    protected String getConnectTimeoutParameterKey() {
        return "ws.restore.connect.timeout";
    }

    /**
     * Config key for the readTimeout
     */
    @Override
    protected String getReadTimeoutParameterKey() {
        return "ws.restore.read.timeout";
    }

    /**
     * Config key for the retryDelays
     */
    @Override
    protected String getRetryParameterKey() {
        return "ws.restore.retry";
    }

    //endregion

    //region Overriden runnable

    @Override
    public void run() {
        try {
            Logger.debug("restore webservice started");
            WebserviceMetrics.getInstance().onWebserviceStarted(this);

            JSONObject response;
            try {
                response = getResponseBody();
                // Metrics record the network call as successful before any parsing, so a later
                // parse failure does not change this entry.
                WebserviceMetrics.getInstance().onWebserviceFinished(this, true);
            } catch (Webservice.WebserviceError e) {
                Logger.error("Error on RestoreWebservice : " + e.getReason().toString(), e.getCause());

                WebserviceMetrics.getInstance().onWebserviceFinished(this, false);

                // Known failure reasons map to the FailReason of the same name; any other reason
                // becomes UNEXPECTED_ERROR. Each branch returns, so parsing is never reached
                // without a response.
                switch (e.getReason()) {
                    case NETWORK_ERROR:
                        listener.onError(FailReason.NETWORK_ERROR);
                        return;
                    case INVALID_API_KEY:
                        listener.onError(FailReason.INVALID_API_KEY);
                        return;
                    case DEACTIVATED_API_KEY:
                        listener.onError(FailReason.DEACTIVATED_API_KEY);
                        return;
                    default:
                        listener.onError(FailReason.UNEXPECTED_ERROR);
                        return;
                }
            }

            parseResponse(response);

            RestoreResult result = new RestoreResult();
            RestoreResponse restoreResponse = getResponseFor(RestoreResponse.class, QueryType.RESTORE);
            // Throwing sends a missing restore response to the outer catch, so it is reported as
            // UNEXPECTED_ERROR rather than as an empty success.
            if (restoreResponse == null ) {
                throw new NullPointerException("Missing restore response");
            }

            result.features.addAll(restoreResponse.getFeatures());
            result.resources.addAll(restoreResponse.getResources());

            Logger.debug("restore webservice ended");

            // Called only after both lists are filled. If the listener itself throws, the outer
            // catch also calls onError.
            listener.onSuccess(result);

        } catch (Exception e) {
            //Otherwise we got an exception we didn't expect during local parsing/transformation
            //Just consider it as unknown.
            Logger.error("Error while reading RestoreWebservice response", e);
            // Catches anything thrown while parsing or building the result, so the caller is
            // always notified.
            listener.onError(FailReason.UNEXPECTED_ERROR);
        }

    }

    //endregion

}
