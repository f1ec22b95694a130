/*
 * Event carrying the LesIndesFragment given at construction; the reference is fixed, since there
 * is no setter.
 */
package beltetia.mobile.android.lib.events;

import beltetia.mobile.android.lib.ui.fragments.LesIndesFragment;

public class GoBackEvent {

    private LesIndesFragment fragment;

    public GoBackEvent(LesIndesFragment fragment) {
        this.fragment = fragment;
    }

    public LesIndesFragment getFragment() {
        return fragment;
    }
}
