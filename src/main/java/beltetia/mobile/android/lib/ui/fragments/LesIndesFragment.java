package beltetia.mobile.android.lib.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.inputmethod.InputMethodManager;

import beltetia.mobile.android.lib.events.EstatClickEvent;
import beltetia.mobile.android.lib.events.EstatPageEvent;
import beltetia.mobile.android.lib.utils.LogUtils;
import beltetia.mobile.android.lib.utils.TrackingUtils;
import beltetia.mobile.android.lib.utils.Utils;

/**
 * Base class for the app's screens. Subclasses supply the streaming screen, and may override the
 * title, icon, tracking and back/exit hooks.
 */
public abstract class LesIndesFragment extends Fragment {
	
	private static final String TAG = LogUtils.getLogTag(LesIndesFragment.class);

	/**
	 * Needs an attached activity, because getActivity() is dereferenced twice without a check.
	 */
	protected void hideKeyboard() {
		((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs after super.onStart(). Subclasses that must not be counted override
		// trackFragmentStart() with an empty body.
		trackFragmentStart();
	}
	
	protected TrackingUtils getTrackingUtils() {
		return Utils.tracking;
	}

	public boolean centerLayoutOnTablette() {
		return false;
	}

	public boolean backRequested() {
		return true;
	}

	public boolean exitRequested() {
		return true;
	}
	
	@Override
	public void onPause() {
		// Unregistering before super.onPause() means bus events reach this fragment only between
		// onResume and onPause.
		Utils.events.unregister(this);
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Utils.events.register(this);
	}

	/**
	 * Récupère le titre à afficher dans la barre de titre. 
	 * @return le titre du fragment ou <code>null</code> si le titre est géré 
	 * autrement (par exemple si le titre est en fonction d'un objet sélectionné
	 * dans le fragment (radio sur la carte, undercover sélectionné par exemple).
	 */
	public String getTitle() {
		return null;
	}

	public String getSubTitle() {
		return null;
	}
	
	public int getTitleIconResource() {
		// 0 is never a valid Android resource id, so it stands for "no icon".
		return 0;
	}
	
	public abstract TrackingUtils.STREAMING_ECRAN getEstatStreamingEcran();
	public void trackFragmentStart() {
		getTrackingUtils().sendFragmentStart(getClass());
	}
	
	protected void openNewFragment(LesIndesFragment newFragment) {
		Utils.gotoUtils.goTo(newFragment, true);
	}

	// Contournement du bug Android 19917 : le bundle sauvegardé ne doit pas être vide
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Only the presence of this entry matters. Its value is never read here.
		outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
		super.onSaveInstanceState(outState);
	}
	
	public void trackClick(String category, String actionType, String actionName) {
		// Posted on the event bus rather than sent directly. Whichever subscriber handles
		// EstatClickEvent does the actual tracking.
		Utils.events.post(new EstatClickEvent(category, actionType, actionName));
	}
    
    public void trackPage(String category, String nomPage, String requalification) {
    	Utils.events.post(new EstatPageEvent(category, nomPage, requalification));
	}
    
}
