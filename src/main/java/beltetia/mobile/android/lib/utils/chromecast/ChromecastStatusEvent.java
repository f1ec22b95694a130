package beltetia.mobile.android.lib.utils.chromecast;

/**
 * Bus event carrying the state of the Chromecast connection.
 */
public class ChromecastStatusEvent {

    public enum Status {
        CONNECTED, CONNECTION_FAILED, DISCONNECTED, SUSPENDED
    }

    private final Status status;

    public ChromecastStatusEvent(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
