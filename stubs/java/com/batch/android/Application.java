// Stand-in for part of the Batch SDK, which no registry serves in this version: only the members this tree calls.
package com.batch.android;

public final class Application {
    private final String value;
    private final boolean scheme;

    public Application(String value, boolean scheme) {
        this.value = value;
        this.scheme = scheme;
    }

    public boolean hasScheme() {
        return scheme && value != null;
    }

    public String getScheme() {
        return scheme ? value : null;
    }

    public boolean hasBundleId() {
        return !scheme && value != null;
    }

    public String getBundleId() {
        return scheme ? null : value;
    }
}
