/*
 * Carries a LesIndesFragment to go to, plus an append flag; the one-argument constructor leaves
 * append false, so only the two-argument form can ask for appending.
 */
package beltetia.mobile.android.lib.events;

import beltetia.mobile.android.lib.ui.fragments.LesIndesFragment;

public class GoToEvent {

    private LesIndesFragment fragment;
    private boolean append;

    public GoToEvent(LesIndesFragment fragment) {
        this.fragment = fragment;
        append = false;
    }

    public GoToEvent(LesIndesFragment fragment, boolean append) {
        this.fragment = fragment;
        this.append = append;
    }

    public LesIndesFragment getFragment() {
        return fragment;
    }

    public boolean isAppend() {
        return append;
    }
}
