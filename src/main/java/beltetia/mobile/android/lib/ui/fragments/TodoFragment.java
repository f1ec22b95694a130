/*
 * Screen with no content of its own that reports the Autre streaming screen for tracking.
 */
package beltetia.mobile.android.lib.ui.fragments;

import beltetia.mobile.android.lib.utils.TrackingUtils;

/**
 * Ecran vide (ROOT_SCREENS.LesIndes, jamais ouvert).
 */
public class TodoFragment extends LesIndesFragment {

	@Override
	public TrackingUtils.STREAMING_ECRAN getEstatStreamingEcran() {
		return TrackingUtils.STREAMING_ECRAN.Autre;
	}
}
