/*
 * Shows the personal sound wall and switches between three states: a create layer, an empty-wall
 * edit layer, or the wall itself. onCreateView wires the layout buttons and the coup d'oeil button
 * from the activity, calls initMDS, then picks the layer with updateCreateLayer. Later bus events
 * (@Subscribe), visibility changes and onResume call updateCreateLayer, initTutoButton or
 * configureForOrientation again. These read the view fields set in onCreateView, so they need it
 * to have run first. Coup d'oeil mode changes where the adapter reads cover artist ids from.
 */
package beltetia.mobile.android.lib.ui.murduson.perso;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.otto.Subscribe;

import beltetia.mobile.android.lib.R;
import beltetia.mobile.android.lib.events.EstatClickEvent;
import beltetia.mobile.android.lib.events.GoToEvent;
import beltetia.mobile.android.lib.events.MdsPersoUpdatedEvent;
import beltetia.mobile.android.lib.events.OpenFragmentEvent;
import beltetia.mobile.android.lib.events.TutorielEvent;
import beltetia.mobile.android.lib.events.UpdateMdsEvent;
import beltetia.mobile.android.lib.player.PlayerMetadataChangedEvent;
import beltetia.mobile.android.lib.player.PlayerRadioChangeEvent;
import beltetia.mobile.android.lib.player.PlayerStatusChangedEvent;
import beltetia.mobile.android.lib.ui.fragments.LesIndesFragment;
import beltetia.mobile.android.lib.ui.murduson.AbstractMurDuSonFragment;
import beltetia.mobile.android.lib.ui.murduson.MdsAdapter;
import beltetia.mobile.android.lib.ui.murduson.MurDuSonPagerFragment;
import beltetia.mobile.android.lib.utils.LogUtils;
import beltetia.mobile.android.lib.utils.OrientationUtils;
import beltetia.mobile.android.lib.utils.TrackingUtils;
import beltetia.mobile.android.lib.utils.Utils;

/**
 * Mur du son personnalisé.
 */
public class MurDuSonPersoFragment extends AbstractMurDuSonFragment {
	
	private static final String TAG = LogUtils.getLogTag(MurDuSonPersoFragment.class);

	/**
	 * Delay in milliseconds (5000 ms, 5 s) before handler message 2 is sent after the coup d'oeil
	 * mode is toggled.
	 */
	private static final long DELAI_AFFICHAGE_SUPERCOVER_COUPDOEIL = 5000;
	
	private View tutoButtonView;
	
	private View mdsCoupdoeilBg;
	private View createView;
	private View createLayer;
	private View editView;
	private View editLayer;
	private ImageView boutonCoupDoeil;
	
	/**
	 * Keeps the tutorial button hidden until the TUTORIEL_MDSP_SELECTION screen has been seen,
	 * then shows it and makes it clickable. The null check covers calls such as setUserVisibleHint
	 * that can come before onCreateView has set the view.
	 */
	private void initTutoButton() {
		if (tutoButtonView != null) {
			if (! Utils.datas.isTutoScreenSeen(TutorielEvent.TUTORIEL_MDSP_SELECTION)) {
				tutoButtonView.setVisibility(View.GONE);
			}
			else {
				tutoButtonView.setOnClickListener(this);
				tutoButtonView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Picks one of three states: not initialized shows only the create layer; initialized with 0
	 * personal items shows only the edit layer; initialized with 1 or more items hides both, so
	 * the wall shows through.
	 */
	private void updateCreateLayer() {
		if (Utils.config.isMdspInitialized()) {
			createLayer.setVisibility(View.GONE);
			if (Utils.mdsLoader.getPersoSize() == 0) {
				editLayer.setVisibility(View.VISIBLE);
			}
			else {
				editLayer.setVisibility(View.GONE);
			}
		}
		else {
			createLayer.setVisibility(View.VISIBLE);
			editLayer.setVisibility(View.GONE);
		}
	}

	@Override
	protected void configureForOrientation() {
		super.configureForOrientation();
		// Needs editLayer, so it depends on onCreateView having run.
		editLayer.setBackgroundResource(Utils.orientationUtils.isLandscape() ? R.drawable.mdsp_fake_bg_landscape : R.drawable.mdsp_fake_bg);
	}

	@Override
	public TrackingUtils.STREAMING_ECRAN getEstatStreamingEcran() {
		// Returns null, so this screen gives no streaming screen for tracking.
		return null;
	}

	/**
	 * Récupère l'adaptateur pour ce type de page MDS.
	 * @return l'adaptateur.
	 */
	@Override
	protected MdsAdapter getMdsAdapter(final View.OnClickListener onClickListener) {
		return new MdsAdapter(onClickListener) {
			@Override
			public String getArtisteId(int position) {
				// In coup d'oeil mode a cover at position p takes the p-th id of the favourites
				// list, so position 3 gives the fourth favourite artist. In every other case the
				// base adapter decides.
				final int viewType = getItemViewType(position);
				if (viewType == ITEM_TYPE_COVER) {
					if (MurDuSonPersoFragment.this.isOnCoupDoeil()) {
						return Utils.datas.getMdsPersoFavoris().getArtistesIds().get(position);
					}
				}
				return super.getArtisteId(position);
			}
		};
	}
	
	/**
	 * Gestion des clicks sur les boutons du mur perso.
	 */
	@Override
	public void onClick(final View view) {
		// Create posts a tracking click, opens the modification screen and, 2 s later, shows the
		// tutorial button whether or not its tutorial has been seen.
		if (view.getId() == R.id.murduson_perso_button_create) {
			Utils.events.post(new EstatClickEvent("mur perso", "go", ""));
			Utils.events.post(new GoToEvent(new MurDuSonPersoModificationFragment(), true));
			
			tutoButtonView.postDelayed(new Runnable() {
				@Override
				public void run() {
					tutoButtonView.setVisibility(View.VISIBLE);
					tutoButtonView.setOnClickListener(MurDuSonPersoFragment.this);
				}
			}, 2000L);
		}
		else if (view.getId() == R.id.murduson_perso_button_edit) {
			Utils.events.post(new GoToEvent(new MurDuSonPersoModificationFragment(), true));
		}
		else if (view.getId() == R.id.murduson_perso_button_coup_doeil) {
			// Clearing message 2 before re-sending it restarts the 5 s delay on each click instead
			// of queueing several messages.
			setOnCoupDoeil(!isOnCoupDoeil());
			
			if (scu != null) {
				scu.hide("coupdoeil");
				
				handler.removeMessages(2);
				handler.sendEmptyMessageDelayed(2, DELAI_AFFICHAGE_SUPERCOVER_COUPDOEIL);
			}
			
			// The page is tracked only when entering coup d'oeil mode, not when leaving it.
			if (isOnCoupDoeil())
				trackPage("mur perso", "apercu", null);
			if (mdsCoupdoeilBg != null) {
				mdsCoupdoeilBg.setVisibility(isOnCoupDoeil() ? View.VISIBLE : View.GONE);
			}
			boutonCoupDoeil.setImageResource(isOnCoupDoeil() ? R.drawable.mds_perso_coup_doeil_on : R.drawable.mds_perso_coup_doeil_off);
			// Redraws the items so getArtisteId switches to the right id source for the new mode.
			adapter.notifyDataSetChanged();
		}
		else if (view.getId() == R.id.murduson_perso_button_tuto) {
			Utils.events.post(new TutorielEvent(TutorielEvent.TUTORIEL_MDSP_NOUVEAUTE, TutorielEvent.ACTION_SHOW, TutorielEvent.MODE_MANUAL));
		}
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		final View contentView = inflater.inflate(R.layout.murduson_perso, container, false);
		// Stored in root for the base class before initMDS uses the layout.
		root = contentView;
				
		contentView.findViewById(R.id.murduson_bg).setVisibility(View.GONE);
		mdsCoupdoeilBg = contentView.findViewById(R.id.murduson_coup_doeil_bg);
		
		createView = contentView.findViewById(R.id.murduson_perso_button_create);
		createView.setOnClickListener(this);
		createLayer = contentView.findViewById(R.id.murduson_perso_sans_favori_layer);

		editView = contentView.findViewById(R.id.murduson_perso_button_edit);
		editView.setOnClickListener(this);
		editLayer = contentView.findViewById(R.id.murduson_perso_vide_layer);
		
		tutoButtonView = contentView.findViewById(R.id.murduson_perso_button_tuto);
		initTutoButton();
		
		// This button sits in the activity layout, not in this fragment's layout, so it is looked
		// up through getActivity.
		boutonCoupDoeil = (ImageView)getActivity().findViewById(R.id.murduson_perso_button_coup_doeil);
		if (boutonCoupDoeil != null) {
			boutonCoupDoeil.setOnClickListener(this);
		}
		else {
			Log.e(TAG, "Echec init click sur boutonCoupDoeil !");
		}
		
		initMDS(contentView);
		
		// After the wall is set up, scu is cancelled and set to null, so while it stays null the
		// coup d'oeil click skips its scu and handler steps.
		if (scu != null) {
			scu.hideAndCancel("creation");
			scu = null;
		}
		
		updateCreateLayer();
		
		return contentView;
	}
	
	@Subscribe
	public void onOpenFragmentEvent(final OpenFragmentEvent openFragmentEvent) {
		final LesIndesFragment fragment = openFragmentEvent.getFragment();
		// Reopening the pager screen refreshes the layers, since the favourites may have changed
		// on the screen that was shown in between.
		if (fragment != null && (fragment instanceof MurDuSonPagerFragment)) {
			updateCreateLayer();
		}
	}
	
	@Subscribe
	public void onOrientationChanged(OrientationUtils.OrientationChangedEvent event) {
		configureForOrientation();
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onResume() {
		super.onResume();

		configureForOrientation();
		initTutoButton();
	}
	
	@Subscribe
	public void onUpdateMdsEvent(final UpdateMdsEvent updateMdsEvent) {
		// Only sends message 0 to handler, so the update work runs in the handler.
		handler.sendEmptyMessage(0);
	}

	@Subscribe
	public void onUpdateMdsPersoUpdatedEvent(final MdsPersoUpdatedEvent event) {
		// The bus may deliver this event off the main thread, and views may only be changed on the
		// UI thread.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateCreateLayer();
			}
		});
	}
	
	@Override
	public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		initTutoButton();
	}
	
	@Subscribe
	@Override
	public void playerMetaChangedEvent(PlayerMetadataChangedEvent playerMetadataChangedEvent) {
		super.playerMetaChangedEvent(playerMetadataChangedEvent);
	}
	
	@Subscribe
	@Override
	public void playerRadioChangeEvent(PlayerRadioChangeEvent playerRadioChangeEvent) {
		super.playerRadioChangeEvent(playerRadioChangeEvent);
	}

	@Subscribe
	@Override
	public void playerStatusChangedEvent(PlayerStatusChangedEvent playerStatusChangedEvent) {
		super.playerStatusChangedEvent(playerStatusChangedEvent);
	}

	@Override
	public void setUserVisibleHint(final boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Each time the page becomes visible, the personal data in the loader is reset and the
		// tutorial button state is checked again.
		if (isVisibleToUser) {
			Utils.mdsLoader.resetPerso();
			
			initTutoButton();
		}
	}
}
