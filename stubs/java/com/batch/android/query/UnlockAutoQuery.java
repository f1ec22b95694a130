// Stand-in for part of the Batch SDK, which no registry serves in this version: only the members this tree calls.
package com.batch.android.query;

import android.content.Context;

public class UnlockAutoQuery extends Query {
    public UnlockAutoQuery(Context context) {
    }
}
