// Stand-in for part of the Batch SDK, which no registry serves in this version: only the members this tree calls.
package com.batch.android.server.response;

public class ServerActionResponse {
    public enum Status {
        OK, RESEND, RECHECK, BUMP
    }

    private Status status;
    public Long delay;
    public long bump;

    public Status getStatus() {
        return status;
    }
}
