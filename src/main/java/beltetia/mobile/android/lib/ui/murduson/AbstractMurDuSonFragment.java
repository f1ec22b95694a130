/*
 * Shared base for the MDS fragments. A subclass builds its view and calls initMDS, which wires the
 * adapter the subclass supplies into the list, puts a touch listener on a separate overlay view
 * and finds the drawer margin. Player status, metadata and radio-change events are turned into
 * codes queued on a handler bound to this fragment, plus further bus posts. setUserVisibleHint
 * records visibility: it gates orientation reconfiguration, and becoming visible refreshes the
 * list and the current cover.
 */
package beltetia.mobile.android.lib.ui.murduson;

import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.daldalor.cardidroid.ui.utils.CardiHandler;

import beltetia.mobile.android.lib.R;
import beltetia.mobile.android.lib.datas.Radio;
import beltetia.mobile.android.lib.events.MainHeaderChangedEvent;
import beltetia.mobile.android.lib.events.UpdateDerniersTitresEvent;
import beltetia.mobile.android.lib.events.UpdateRadioEvent;
import beltetia.mobile.android.lib.player.IPlayerMetadatas;
import beltetia.mobile.android.lib.player.PlayerMetadataChangedEvent;
import beltetia.mobile.android.lib.player.PlayerRadioChangeEvent;
import beltetia.mobile.android.lib.player.PlayerStatusChangedEvent;
import beltetia.mobile.android.lib.ui.fragments.LesIndesFragment;
import beltetia.mobile.android.lib.utils.LogUtils;
import beltetia.mobile.android.lib.utils.Utils;

public abstract class AbstractMurDuSonFragment extends LesIndesFragment implements OnClickListener {

	private static final String TAG = LogUtils.getLogTag(AbstractMurDuSonFragment.class);
	
	/**
	 * Message codes queued on the handler; each player event method below picks which of them to
	 * send.
	 */
	protected static final int MSG_UPDATE_MDS = 0;
	protected static final int MSG_UPDATE_POCHETTE = 2;
	protected static final int MSG_UPDATE_LIEN_ACHAT = 4;
	protected static final int MSG_UPDATE_ARTISTE = 5;
	
	protected View root;
	protected ListView lv;
	
	protected SuperCoverUtils scu;
	
    protected BaseAdapter adapter; 
    /**
     * Created with the instance, before any view exists, so the event methods can queue messages
     * even when initMDS has not run yet.
     */
    protected CardiHandler<AbstractMurDuSonFragment> handler = new MdsHandler(this, this);
    
    protected View drawerMargin;
    private boolean onCoupDoeil;
    
    /**
     * Last value passed to setUserVisibleHint; it stays false until the first call, so
     * configureForOrientation does nothing before that.
     */
    private boolean isVisible;
    
    protected long autoSuperCoverLastTouch = -1;
    
    public AbstractMurDuSonFragment() {
    }
    
    /**
     * The listener passed in is the one from getPochetteClickListener, so a subclass can override
     * that method to change cover clicks without touching the adapter.
     */
    protected abstract MdsAdapter getMdsAdapter(OnClickListener ocl);

	protected OnClickListener getPochetteClickListener() {
    	return new MdsPochetteClickListener(this);
    }
    
    // Initialisation de la vue du MDS (à appeler dans onCreateView)
    protected void initMDS(View root) {
		Utils.config.configureForOrientation(getActivity());
		// adapter and lv are set only here, and updateMDS dereferences adapter without a null
		// check, so it relies on initMDS having run first.
		adapter = getMdsAdapter(getPochetteClickListener());
		lv = (ListView) root.findViewById(R.id.murduson_lv);
		lv.setAdapter(adapter);
		root.findViewById(R.id.murduson_touchListener).setOnTouchListener(new MdsTouchListener(this));
		this.drawerMargin = root.findViewById(R.id.murduson_drawerMargin);
	}
    
    protected void updateMDS() {
		adapter.notifyDataSetChanged();
	}
    
    protected void configureForOrientation() {
    	// Acts only while visible and when the config call returns true; then the loader, if one
    	// exists yet, gets the new per-line count and a re-layout runs 500 ms later.
    	if (isVisible && Utils.config.configureForOrientation(getActivity())) {
    		if (Utils.mdsLoader != null) {
    			Utils.mdsLoader.setNbCols(Utils.config.getNbPochettesParLigne());
    		}
    		// Petit hack redimensionnement liste avec décalage
    		getView().postDelayed(new OrientationRunnable(this), 500);
    	}
    }

	protected void updateDrawerMargin() {
		String radioId = Utils.player.getRadioId();
		// A null radio id skips the lookup; the margin is shown only for a found radio or web
		// radio whose sheet is authorised, and is hidden in every other case.
		Radio r = (radioId==null) ? null : Utils.datas.getRadioOrWebRadio(radioId);
		if (r!=null && r.isFicheAutorisee()) {
			drawerMargin.setVisibility(View.VISIBLE);
		} else {
			drawerMargin.setVisibility(View.GONE);
		}
	}

	public boolean isOnCoupDoeil() {
		return onCoupDoeil;
	}

	public void setOnCoupDoeil(boolean onCoupDoeil) {
		this.onCoupDoeil = onCoupDoeil;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		
		this.isVisible = isVisibleToUser;
		
		// On indique ici au MDS de s'actualiser s'il est visible
		if (isVisibleToUser) {
			// The pager may call this before onCreateView, so adapter and root are both
			// null-checked.
			if (adapter!=null) {
				adapter.notifyDataSetChanged();
			}
			if (root!=null && Utils.player.isPlayingRadio()) {
				IPlayerMetadatas metas = Utils.player.getMetadatas();
				if (metas!=null) {
					// Only getRadio is used here, unlike updateDrawerMargin, so a web radio gets
					// no cover, although loadCurrentArtiste still runs whenever metadata exists.
					Radio r = Utils.datas.getRadio(metas.getRadioId());
					if (r!=null) {
						scu = new SuperCoverUtils(getActivity().findViewById(R.id.main), root, r);
						if (metas.getCoverId()!=null) {
							// Nothing is displayed when the metadata has no cover id; while a
							// bulletin plays, the fixed bulletin id replaces the metadata cover
							// id.
							scu.displayCover((Utils.player.isPlayingBulletin()?"COVER_ID_BULLETIN":metas.getCoverId()), "handler");
						}
					}
					Utils.datas.loadCurrentArtiste();
				}
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Utils.events.register(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		Utils.events.unregister(this);
	}
	
	@Override
	public void trackFragmentStart() {
		// On ne sera pas comptabilisé à l'ouverture de cet écran
	}
	
	public void playerStatusChangedEvent(PlayerStatusChangedEvent event) {
		// The pochette message is obtained first but sent last, so the handler processes the
		// buy-link and artist updates before it.
		Message msg = handler.obtainMessage(MSG_UPDATE_POCHETTE);
		Utils.events.post(new UpdateDerniersTitresEvent(false));
		handler.sendEmptyMessage(MSG_UPDATE_LIEN_ACHAT);
		handler.sendEmptyMessage(MSG_UPDATE_ARTISTE);
		handler.sendMessage(msg);
	}
	
	/**
	 * Same sequence as playerStatusChangedEvent.
	 */
	public void playerMetaChangedEvent(PlayerMetadataChangedEvent event) {
		Message msg = handler.obtainMessage(MSG_UPDATE_POCHETTE);
		Utils.events.post(new UpdateDerniersTitresEvent(false));
		handler.sendEmptyMessage(MSG_UPDATE_LIEN_ACHAT);
		handler.sendEmptyMessage(MSG_UPDATE_ARTISTE);
		handler.sendMessage(msg);
	}
	
	/**
	 * The drawer margin is updated at once, then the three bus events are posted; this is the only
	 * place here that sends UpdateDerniersTitresEvent with true.
	 */
	public void playerRadioChangeEvent(PlayerRadioChangeEvent event) {
		updateDrawerMargin();
		Utils.events.post(new MainHeaderChangedEvent());
		Utils.events.post(new UpdateRadioEvent());
		Utils.events.post(new UpdateDerniersTitresEvent(true));
		handler.sendEmptyMessage(MSG_UPDATE_POCHETTE);
	}
    
}
