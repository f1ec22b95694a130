// Stand-in for part of the Batch SDK, which no registry serves in this version: only the members this tree calls.
package com.batch.android.unlock.coderesult;

import com.batch.android.Item;

import java.util.List;

public class CodeCallbackResult {
    public final String code;
    public List<Item> contents;

    public CodeCallbackResult(String code) {
        this.code = code;
    }
}
