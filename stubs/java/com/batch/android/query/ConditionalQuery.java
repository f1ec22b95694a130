// Stand-in for part of the Batch SDK, which no registry serves in this version: only the members this tree calls.
package com.batch.android.query;

import android.content.Context;

import com.batch.android.parameters.ApplicationDescriptor;

import java.util.List;

public class ConditionalQuery extends Query {
    public ConditionalQuery(Context context, List<ApplicationDescriptor> conditions) {
    }
}
