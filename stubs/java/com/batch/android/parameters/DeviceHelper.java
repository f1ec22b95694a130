// Stand-in for part of the Batch SDK, which no registry serves in this version: only the members this tree calls.
package com.batch.android.parameters;

import android.accounts.Account;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class DeviceHelper {
    public static List<Account> getAccounts(Context context) {
        return new ArrayList<>();
    }
}
