/*
 * Final step of building the personal wall. Creating the view saves the chosen favourites through
 * Utils.datas.saveMyPerso, and the single button opens the sound-wall pager through a GoToEvent.
 */
package beltetia.mobile.android.lib.ui.murduson.perso;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import beltetia.mobile.android.lib.R;
import beltetia.mobile.android.lib.events.GoToEvent;
import beltetia.mobile.android.lib.ui.fragments.LesIndesFragment;
import beltetia.mobile.android.lib.ui.murduson.MurDuSonPagerFragment;
import beltetia.mobile.android.lib.utils.TrackingUtils;
import beltetia.mobile.android.lib.utils.Utils;

/**
 * Fin de la création du mur du son perso : enregistre les favoris choisis et propose d'aller au mur.
 */
public class MurDuSonPersoCreationFragment extends LesIndesFragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		trackPage("mur perso", "creation", null);
		// The save runs each time the view is created, before the layout is inflated.
		Utils.datas.saveMyPerso(getActivity());
		View root = inflater.inflate(R.layout.murduson_perso_creation, container, false);
		root.findViewById(R.id.mdsperso_creation_voir).setOnClickListener(this);
		return root;
	}

	@Override
	public void onClick(View v) {
		MurDuSonPagerFragment pager = new MurDuSonPagerFragment();
		Bundle args = new Bundle();
		// KEY_MDS_TO_OPEN set to 1 points to the personal wall, which MurDuSonPagerAdapter places
		// at page 1.
		args.putInt(MurDuSonPagerFragment.KEY_MDS_TO_OPEN, 1);
		pager.setArguments(args);
		Utils.events.post(new GoToEvent(pager));
	}

	@Override
	public String getTitle() {
		return getString(R.string.mdsperso_creation_titre);
	}

	@Override
	public TrackingUtils.STREAMING_ECRAN getEstatStreamingEcran() {
		// null reports no streaming screen for this view.
		return null;
	}
}
