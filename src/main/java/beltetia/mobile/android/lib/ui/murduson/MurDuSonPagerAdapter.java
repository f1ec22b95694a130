package beltetia.mobile.android.lib.ui.murduson;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import beltetia.mobile.android.lib.ui.murduson.perso.MurDuSonPersoFragment;

/**
 * Page 0 : mur du son, page 1 : mur du son perso.
 */
public class MurDuSonPagerAdapter extends FragmentPagerAdapter {

	public MurDuSonPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return position == 0 ? new MurDuSonFragment() : new MurDuSonPersoFragment();
	}

	@Override
	public int getCount() {
		return 2;
	}
}
