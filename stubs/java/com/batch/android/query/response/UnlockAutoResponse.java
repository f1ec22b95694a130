// Stand-in for part of the Batch SDK, which no registry serves in this version: only the members this tree calls.
package com.batch.android.query.response;

import com.batch.android.Offer;
import com.batch.android.parameters.ApplicationDescriptor;

import java.util.List;

public interface UnlockAutoResponse {
    boolean hasActions();

    List<ApplicationDescriptor> getActions();

    boolean hasOffers();

    List<Offer> getOffers();
}
