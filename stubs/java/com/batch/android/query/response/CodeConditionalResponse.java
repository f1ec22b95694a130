// Stand-in for part of the Batch SDK, which no registry serves in this version: only the members this tree calls.
package com.batch.android.query.response;

import com.batch.android.CodeErrorInfo;
import com.batch.android.Item;
import com.batch.android.parameters.CodeStatus;

import java.util.List;

public interface CodeConditionalResponse {
    CodeStatus getStatus();

    CodeErrorInfo getErrorInfo();

    boolean hasContents();

    List<Item> getContents();
}
