// Stand-in for part of the Batch SDK, which no registry serves in this version: only the members this tree calls.
package com.batch.android.parameters;

import android.content.Context;

// Nothing retains the SDK: tasks run at once.
public final class ServiceRetainer {
    public static ServiceRetainer getInstance(Context context) {
        return new ServiceRetainer();
    }

    public static void clear() {
    }

    public boolean isRetained() {
        return false;
    }

    public void addTask(TaskRunnable task) {
        task.run();
    }
}
