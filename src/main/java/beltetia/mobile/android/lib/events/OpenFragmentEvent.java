/*
 * Wraps a LesIndesFragment for a subscriber to open; unlike GoToEvent it carries no append flag.
 */
package beltetia.mobile.android.lib.events;

import beltetia.mobile.android.lib.ui.fragments.LesIndesFragment;

public class OpenFragmentEvent {

    private LesIndesFragment fragment;

    public OpenFragmentEvent(LesIndesFragment fragment) {
        this.fragment = fragment;
    }

    public LesIndesFragment getFragment() {
        return fragment;
    }
}
