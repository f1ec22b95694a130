// Stand-in for part of the Batch SDK, which no registry serves in this version: only the members this tree calls.
package com.batch.android.query.response;

import com.batch.android.Offer;

import java.util.List;

public interface ValidationResponse {
    List<Offer> getOffersToTrack();
}
