/*
 * Carries one boolean telling subscribers whether search should be shown.
 */
package beltetia.mobile.android.lib.events;

public class SearchToggleEvent {

    private boolean show;

    public SearchToggleEvent(boolean show) {
        this.show = show;
    }

    public boolean isShow() {
        return show;
    }
}
