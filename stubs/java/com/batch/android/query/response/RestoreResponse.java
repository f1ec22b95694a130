// Stand-in for part of the Batch SDK, which no registry serves in this version: only the members this tree calls.
package com.batch.android.query.response;

import com.batch.android.Feature;
import com.batch.android.Resource;

import java.util.List;

public interface RestoreResponse {
    List<Feature> getFeatures();

    List<Resource> getResources();
}
