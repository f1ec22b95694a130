// Stand-in for part of the Batch SDK, which no registry serves in this version: only the members this tree calls.
package com.batch.android.parameters;

import android.content.Context;
import android.content.SharedPreferences;

public final class StorageCleaner {
    private final SharedPreferences prefs;

    private StorageCleaner(Context context) {
        prefs = context.getSharedPreferences("com.batch.android", Context.MODE_PRIVATE);
    }

    public static StorageCleaner getInstance(Context context) {
        return new StorageCleaner(context);
    }

    public static void clean() {
    }

    public String get(String key) {
        return prefs.getString(key, null);
    }

    public void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
