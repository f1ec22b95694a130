/*
 * Pairs a show flag with a label for a progress display; the label is stored as given, null
 * included.
 */
package beltetia.mobile.android.lib.events;

public class ProgressEvent {

    private boolean show;
    private String label;

    public ProgressEvent(boolean show, String label) {
        this.show = show;
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public boolean isShow() {
        return show;
    }
}
