/*
 * The concrete MDS screen, built from the murduson layout through initMDS. It starts the shared
 * Utils.mdsLoader on resume and stops it on pause; that loader is created by
 * MurDuSonPagerFragment, and both calls here use it without a null check. Each resume also
 * requests radio and recent-titles refreshes, may open the rating dialog, updates the drawer
 * margin and can open the radio sheet once. The bus subscriptions refresh the list and route
 * player events to the parent's shared handling.
 */
package beltetia.mobile.android.lib.ui.murduson;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Toast;

import com.squareup.otto.Subscribe;

import beltetia.mobile.android.lib.R;
import beltetia.mobile.android.lib.datas.Radio;
import beltetia.mobile.android.lib.events.OpenFicheRadioEvent;
import beltetia.mobile.android.lib.events.UpdateDerniersTitresEvent;
import beltetia.mobile.android.lib.events.UpdateMdsEvent;
import beltetia.mobile.android.lib.events.UpdateRadioEvent;
import beltetia.mobile.android.lib.player.PlayerMetadataChangedEvent;
import beltetia.mobile.android.lib.player.PlayerRadioChangeEvent;
import beltetia.mobile.android.lib.player.PlayerStatusChangedEvent;
import beltetia.mobile.android.lib.utils.LogUtils;
import beltetia.mobile.android.lib.utils.OrientationUtils.OrientationChangedEvent;
import beltetia.mobile.android.lib.utils.TrackingUtils;
import beltetia.mobile.android.lib.utils.Utils;

public class MurDuSonFragment extends AbstractMurDuSonFragment {

	private static final String TAG = LogUtils.getLogTag(MurDuSonFragment.class);
	
	// Arguments globaux de fragment
	public static final String OUVRIR_FICHE = "OUVRIR_FICHE";

	/**
	 * Strict lower bounds: with 2 cover clicks or 4 app openings, askNotation returns early; 3 and
	 * 5 pass.
	 */
	private static final long NOTATION_MIN_CLIC_COVER = 3;
	private static final long NOTATION_MIN_OUVERTURE_APPLI = 5;
	
	public MurDuSonFragment() {
    }
    
    @Override
    protected MdsAdapter getMdsAdapter(OnClickListener ocl) {
    	return new MdsAdapter(this, ocl);
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// root must be set here, because setUserVisibleHint in the parent skips the cover display
		// while it is null.
		root = inflater.inflate(R.layout.murduson, container, false);
		initMDS(root);
		
		// On recalcule les nb de MDS (si besoin)
		Utils.config.configureForOrientation(getActivity());
		
		// A cover helper left from before the view was rebuilt is hidden with the "creation" tag
		// and dropped, so the old view is no longer targeted.
		if (scu!=null) {
			scu.hideAndCancel("creation");
			scu = null;
		}
		
		return root;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Utils.mdsLoader.stop();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		Utils.events.post(new UpdateRadioEvent());
		Utils.events.post(new UpdateDerniersTitresEvent(false));
		
		Utils.fbUtils.suggestIfNeeded(getActivity());
		
		askNotation();
		
		updateDrawerMargin();
		
		// The flag is cleared inside the arguments bundle itself, so the radio sheet opens on the
		// first resume only and not on later resumes of the same fragment.
		if (getArguments()!=null && getArguments().getBoolean(OUVRIR_FICHE, false)) {
			getArguments().putBoolean(OUVRIR_FICHE, false);
			Utils.events.post(new OpenFicheRadioEvent());
		}
		// Does nothing unless the pager has marked this page visible.
		configureForOrientation();
		
		Utils.mdsLoader.start();
	}
	
	@Override
	public void onClick(View v) {
	}
	
	/**
	 * Each check that fails returns without prompting; the toasts explaining why appear only in
	 * debug builds.
	 */
	private void askNotation() {
			String packageName = getActivity().getPackageName();
			PackageInfo pi;
			try {
				pi = getActivity().getPackageManager().getPackageInfo(packageName, 0);
			} catch (NameNotFoundException e) {
				Log.e(TAG, "Echec de lecture des infos de package. ", e);
				if (Utils.config.isDebug()) {
					Toast.makeText(getActivity(), "Echec de lecture des infos de package : pas de notation", Toast.LENGTH_SHORT).show();
				}
				return;
			}
			
			String version = pi.versionName;
			// Takes the text before the first dot, for example "3.2.1" gives "3", so any stored
			// vote or refusal starting with "3" suppresses the prompt for every 3.x release.
			String majorVersion = version.substring(0, version.indexOf('.'));
			String dernierVote = Utils.config.getNotationVersionDernierVote();
			if (dernierVote!=null && dernierVote.startsWith(majorVersion)) {
					if (Utils.config.isDebug()) Toast.makeText(getActivity(), "On a déjà cliqué pour voter sur cette version : pas de notation", Toast.LENGTH_SHORT).show();
				return;
			}
			
			String refus = Utils.config.getNotationVersionDernierRefus();
			if (refus!=null && refus.startsWith(majorVersion)) {
				if (Utils.config.isDebug()) Toast.makeText(getActivity(), "On a déjà cliqué pour refuser sur cette version : pas de notation", Toast.LENGTH_SHORT).show();
				return;
			}
			
			long nbClicCover = Utils.config.getNotationClicsCovers();
			if (nbClicCover<NOTATION_MIN_CLIC_COVER) {
				if (Utils.config.isDebug()) Toast.makeText(getActivity(), "On n'a eu que " + nbClicCover + " clics de pochettes : pas de notation", Toast.LENGTH_SHORT).show();
				return;
			}
			
			long nbOuverturesAppli = Utils.config.getNotationOuverturesAppli();
			if (nbOuverturesAppli<NOTATION_MIN_OUVERTURE_APPLI) {
				if (Utils.config.isDebug()) Toast.makeText(getActivity(), "On n'a eu que " + nbOuverturesAppli + " ouvertures d'application : pas de notation", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// The resource value is compared directly with a difference of
			// System.currentTimeMillis values, so it is taken as milliseconds: with a period of
			// 86400000, the prompt returns one day after the last postponement.
			long periode = Long.valueOf(getString(R.string.notation_periode));
			long dernierPlusTardTime = Utils.config.getNotationDernierPlusTard();
			long now = System.currentTimeMillis();
			if (now-dernierPlusTardTime>=periode) { // Si on arrive à la période de vote, on demande
				// On valide => déclenchement de la popup de notation/commentaire
	            new NotationDialog(this, getActivity(), R.layout.notation, false, version);
			} else {
				if (Utils.config.isDebug()) Toast.makeText(getActivity(), "On n'a pas encore passé le délai pour redemander : pas de notation", Toast.LENGTH_SHORT).show();
			}
	}
	
	@Override
	public TrackingUtils.STREAMING_ECRAN getEstatStreamingEcran() {
		return TrackingUtils.STREAMING_ECRAN.MurDuSon;
	}

	@Override
	public String getTitle() {
		Radio r = Utils.datas.getRadioOrWebRadio(Utils.player.getRadioId());
		return (r==null ? null : r.getNom());
	}
	
	@Override
	public String getSubTitle() {
		return getString(R.string.une_inderadio);
	}

	@Subscribe
	public void onOrientationChanged(OrientationChangedEvent event) {
		// configureForOrientation may skip its work when not visible, but the adapter is notified
		// in any case.
		configureForOrientation();
		adapter.notifyDataSetChanged();
	}
	
	@Subscribe
	public void onUpdateMdsEvent(UpdateMdsEvent event) {
		handler.sendEmptyMessage(MSG_UPDATE_MDS);
	}
	
	@Override
	@Subscribe
	public void playerStatusChangedEvent(PlayerStatusChangedEvent event) {
		// The parent version carries no @Subscribe; this override adds it and delegates, and the
		// two overrides below do the same.
		super.playerStatusChangedEvent(event);
	}
	
	@Override
	@Subscribe
	public void playerMetaChangedEvent(PlayerMetadataChangedEvent event) {
		super.playerMetaChangedEvent(event);
	}
	
	@Override
	@Subscribe
	public void playerRadioChangeEvent(PlayerRadioChangeEvent event) {
		super.playerRadioChangeEvent(event);
	}
    
}
