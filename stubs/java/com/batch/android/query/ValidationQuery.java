// Stand-in for part of the Batch SDK, which no registry serves in this version: only the members this tree calls.
package com.batch.android.query;

import android.content.Context;

import com.batch.android.offers.model.OfferData;

import java.util.List;

public class ValidationQuery extends Query {
    public ValidationQuery(Context context, List<OfferData> offers) {
    }
}
