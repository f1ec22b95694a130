// Stand-in for part of the Batch SDK, which no registry serves in this version: only the members this tree calls.
package com.batch.android.parameters;

import android.content.Context;

import com.batch.android.json.JSONObject;
import com.batch.android.query.Query;
import com.batch.android.query.QueryType;

import java.util.List;

// No server is reached: every request fails with NETWORK_ERROR.
public abstract class Webservice {
    public enum RequestType {
        POST
    }

    public enum Category {
        GENERAL
    }

    public enum Priority {
        GENERAL
    }

    public static class WebserviceError extends Exception {
        public enum Reason {
            NETWORK_ERROR, INVALID_API_KEY, DEACTIVATED_API_KEY
        }

        private final Reason reason;

        public WebserviceError(Reason reason) {
            super(reason.toString());
            this.reason = reason;
        }

        public Reason getReason() {
            return reason;
        }
    }

    protected Context context;

    /**
     * The request type, URL and parameters are dropped here; only the context is kept, so no
     * request is ever built.
     */
    protected Webservice(Context context, RequestType type, String url, String... parameters) {
        this.context = context;
    }

    /**
     * Always throws NETWORK_ERROR without contacting any server, unlike the SDK's class, which
     * sends the request, so callers only ever reach their failure path.
     */
    protected JSONObject getResponseBody() throws WebserviceError {
        throw new WebserviceError(WebserviceError.Reason.NETWORK_ERROR);
    }

    protected void parseResponse(JSONObject response) {
    }

    protected <T> T getResponseFor(Class<T> type, QueryType queryType) {
        return null;
    }

    protected abstract List<Query> getQueries();

    protected abstract String getPropertyParameterKey();

    protected abstract String getPatternParameterKey();

    protected abstract String getCryptorTypeParameterKey();

    protected abstract String getCryptorModeParameterKey();

    protected abstract String getPostCryptorTypeParameterKey();

    protected abstract String getReadCryptorTypeParameterKey();

    protected abstract String getConnectTimeoutParameterKey();

    protected abstract String getReadTimeoutParameterKey();

    protected abstract String getRetryParameterKey();
}
