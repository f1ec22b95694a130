// Stand-in for part of the Batch SDK, which no registry serves in this version: only the members this tree calls.
package com.batch.android.json;

import java.util.Map;

public class JSONObject extends org.json.JSONObject {
    public JSONObject(Map<String, Object> map) {
        super(map);
    }
}
