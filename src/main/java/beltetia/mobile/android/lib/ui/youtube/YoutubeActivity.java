/*
 * Activity that hosts a YoutubeFragment and hands it the launching intent's extras as its
 * arguments.
 */
package beltetia.mobile.android.lib.ui.youtube;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Ecran d'une vidéo d'artiste (extras : YoutubeFragment.KEY_ID_VIDEO_YOUTUBE)
 */
public class YoutubeActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After recreation the fragment manager restores the earlier fragment, so adding a new one
		// here would create a duplicate.
		if (savedInstanceState == null) {
			YoutubeFragment fragment = new YoutubeFragment();
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}
}
