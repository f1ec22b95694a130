/*
 * Supplies the two pages of the sound-wall pager and creates a new fragment on each getItem call.
 * Page 0 is the main wall carrying the pager's arguments; any other position gives the personal
 * wall.
 */
package beltetia.mobile.android.lib.ui.murduson;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import beltetia.mobile.android.lib.ui.murduson.perso.MurDuSonPersoFragment;

/**
 * Page 0 : mur du son, which gets the pager's arguments (OUVRIR_FICHE), page 1 : mur du son perso.
 */
public class MurDuSonPagerAdapter extends FragmentPagerAdapter {

	private final Bundle args;

	public MurDuSonPagerAdapter(FragmentManager fm, Bundle args) {
		super(fm);
		this.args = args;
	}

	@Override
	public Fragment getItem(int position) {
		if (position != 0)
			return new MurDuSonPersoFragment();
		MurDuSonFragment mds = new MurDuSonFragment();
		mds.setArguments(args);
		return mds;
	}

	@Override
	public int getCount() {
		return 2;
	}
}
