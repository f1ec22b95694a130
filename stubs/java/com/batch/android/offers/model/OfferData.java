// Stand-in for part of the Batch SDK, which no registry serves in this version: only the members this tree calls.
package com.batch.android.offers.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class OfferData implements Serializable {
    private String reference;
    private Map<String, String> additionalParameters = new HashMap<>();

    public String getReference() {
        return reference;
    }

    public Map<String, String> getAdditionalParameters() {
        return additionalParameters;
    }
}
