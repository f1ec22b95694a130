/*
 * Carries one page position as an int, passed through with no range check.
 */
package beltetia.mobile.android.lib.events;

public class MurDuSonPageChangedEvent {

    private int position;

    public MurDuSonPageChangedEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
