// Stand-in for part of the Batch SDK, which no registry serves in this version: only the members this tree calls.
package com.batch.android.unlock.coderesult;

import com.batch.android.Feature;
import com.batch.android.Resource;

import java.util.ArrayList;
import java.util.List;

public class RestoreResult {
    public List<Feature> features = new ArrayList<>();
    public List<Resource> resources = new ArrayList<>();
}
