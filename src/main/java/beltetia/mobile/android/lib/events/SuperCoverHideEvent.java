/*
 * Carries one string, from, stored as given and returned by getFrom.
 */
package beltetia.mobile.android.lib.events;

public class SuperCoverHideEvent {

    private String from;

    public SuperCoverHideEvent(String from) {
        this.from = from;
    }

    public String getFrom() {
        return from;
    }
}
