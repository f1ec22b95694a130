// Stand-in for part of the Batch SDK, which no registry serves in this version: only the members this tree calls.
package com.batch.android;

import android.content.Context;

import com.batch.android.json.JSONObject;
import com.batch.android.parameters.Webservice;

abstract class ApiWebservice extends Webservice {
    protected ApiWebservice(Context context, RequestType type, String url, String... parameters) {
        super(context, type, url, parameters);
    }

    public abstract Webservice.Category getTaskCategory();

    protected JSONObject executeRequest() throws WebserviceError {
        return getResponseBody();
    }
}
