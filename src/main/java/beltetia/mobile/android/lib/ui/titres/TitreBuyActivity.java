/*
 * Hosts one TitreBuyFragment, which gets the launch intent's extras as its arguments.
 */
package beltetia.mobile.android.lib.ui.titres;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Ecran d'achat d'un titre (extras : TitreBuyFragment.KEY_ID_TITRE)
 */
public class TitreBuyActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Adds the fragment only on first creation: after recreation the FragmentManager restores
		// it, and adding again would stack a second one.
		if (savedInstanceState == null) {
			TitreBuyFragment fragment = new TitreBuyFragment();
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}
}
