// Stand-in for part of the Batch SDK, which no registry serves in this version: only the members this tree calls.
package com.batch.android.module;

public final class ModuleManager {
    private static final ModuleManager INSTANCE = new ModuleManager();

    public static ModuleManager getInstance() {
        return INSTANCE;
    }

    public void registerModule(Object module) {
    }

    public void onStart() {
    }

    public void onStarted() {
    }

    public void onStop() {
    }

    public void onStopping() {
    }

    public void onStopped() {
    }
}
