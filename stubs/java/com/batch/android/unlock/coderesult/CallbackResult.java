// Stand-in for part of the Batch SDK, which no registry serves in this version: only the members this tree calls.
package com.batch.android.unlock.coderesult;

import com.batch.android.Item;

import java.util.ArrayList;
import java.util.List;

public class CallbackResult {
    public List<Item> contents = new ArrayList<>();
}
