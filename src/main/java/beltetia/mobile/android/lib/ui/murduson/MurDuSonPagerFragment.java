/*
 * Hosts the MDS pages in a ViewPager. Each view creation builds a fresh shared MdsLoader, picks
 * the start page from saved state, then the arguments, then page 0, and posts the current page on
 * the bus. Later page switches are posted the same way. It also starts tutorial pages: a novelty
 * page while MDSP is not initialised, and a follow-up page when the coup d'oeil page is hidden.
 */
package beltetia.mobile.android.lib.ui.murduson;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.squareup.otto.Subscribe;

import beltetia.mobile.android.lib.R;
import beltetia.mobile.android.lib.datas.Radio;
import beltetia.mobile.android.lib.events.MurDuSonPageChangedEvent;
import beltetia.mobile.android.lib.events.TutorielEvent;
import beltetia.mobile.android.lib.ui.fragments.LesIndesFragment;
import beltetia.mobile.android.lib.utils.LogUtils;
import beltetia.mobile.android.lib.utils.TrackingUtils;
import beltetia.mobile.android.lib.utils.Utils;

public class MurDuSonPagerFragment extends LesIndesFragment implements OnClickListener, ViewPager.OnPageChangeListener {

	private static final String TAG = LogUtils.getLogTag(MurDuSonPagerFragment.class);

	/**
	 * Page index to open; -1 stands for absent in both bundles read below.
	 */
	public static String KEY_MDS_TO_OPEN = "KEY_MDS_TO_OPEN";

	private View root;
	private ViewPager pager;
	private MurDuSonPagerAdapter mPagerAdapter;

	/**
	 * Page 0 is the main MDS and page 1 the personal one; both checks need pager, which exists
	 * only after onCreateView.
	 */
	public boolean isMdsPrincipal() {
		return pager.getCurrentItem() == 0;
	}
	
	public boolean isMdsPerso() {
		return pager.getCurrentItem() == 1;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.murduson_pager, container, false);
		
		// A new shared loader is built each time the view is created; the old one's perso builder
		// leaves the bus. MurDuSonFragment starts and stops it without creating it.
		if (Utils.mdsLoader != null) Utils.events.unregister(Utils.mdsLoader.getPersoBuilder());
		Utils.mdsLoader = new MdsLoader(this, Utils.datas, 4, Utils.config.getNbPochettesParLigne());
		
		pager = (ViewPager) root.findViewById(R.id.murduson_pager);

		mPagerAdapter = new MurDuSonPagerAdapter(getChildFragmentManager(), getArguments());
		pager.setAdapter(mPagerAdapter);

		// Saved state wins over arguments: a saved 1 with an argument of 0 opens page 1, and with
		// neither present page 0 opens.
		int indexMds = -1;
		if (savedInstanceState!=null) {
			indexMds = savedInstanceState.getInt(KEY_MDS_TO_OPEN, -1);
		}
		if (indexMds==-1 && getArguments()!=null) {
			indexMds = getArguments().getInt(KEY_MDS_TO_OPEN, -1);
		}
		if (indexMds==-1) {
			indexMds = 0;
		}
		pager.setCurrentItem(indexMds);
		
		// The start page is posted by hand because the listener is attached only afterwards, so
		// onPageSelected does not fire for this initial setCurrentItem.
		Utils.events.post(new MurDuSonPageChangedEvent(indexMds));
		pager.setOnPageChangeListener(this);
		
		if (!Utils.config.isMdspInitialized()) {
			TutorielEvent.showIfNotSeen(TutorielEvent.TUTORIEL_MDSP_NOUVEAUTE);
		}
		
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public TrackingUtils.STREAMING_ECRAN getEstatStreamingEcran() {
		// This container reports no streaming screen of its own.
		return null;
	}

	@Override
	public String getTitle() {
		Radio r = Utils.datas.getRadioOrWebRadio(Utils.player.getRadioId());
		return (r == null ? null : r.getNom());
	}

	@Override
	public String getSubTitle() {
		return getString(R.string.une_inderadio);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// Fires on every page switch made after creation, so subscribers always learn the current
		// page index.
		Utils.events.post(new MurDuSonPageChangedEvent(position));
	}
	
	// Enchaînement du tutoriel : après la page 4, on affiche la page 5
	@Subscribe
	public void onTutorielEvent(TutorielEvent event) {
		if (event.getAction() == TutorielEvent.ACTION_HIDE && event.getIndexPage() == TutorielEvent.TUTORIEL_MDSP_COUP_OEIL) {
			TutorielEvent.showIfNotSeen(TutorielEvent.TUTORIEL_MDSP_RETOUR);
		}
	}

}
