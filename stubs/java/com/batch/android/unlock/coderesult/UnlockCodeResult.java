// Stand-in for part of the Batch SDK, which no registry serves in this version: only the members this tree calls.
package com.batch.android.unlock.coderesult;

import com.batch.android.Item;
import com.batch.android.parameters.CodeStatus;

import java.util.List;

public class UnlockCodeResult {
    public final List<Item> contents;
    public final CodeStatus status;

    public UnlockCodeResult(List<Item> contents, CodeStatus status) {
        this.contents = contents;
        this.status = status;
    }
}
