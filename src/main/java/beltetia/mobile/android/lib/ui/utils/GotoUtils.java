/*
 * Shows LesIndesFragment screens inside the MainActivity given through setMainActivity, adding
 * each one as a back-stack transaction. On tablets, a fragment that asks to be centered, or one
 * that follows a floating back-stack entry, goes into the floating container. Such a fragment gets
 * a tag prefixed with a marker that isFloatingFragment detects. Passing canHandleBackPressed false
 * first empties the whole back stack and skips the floating choice.
 */
package beltetia.mobile.android.lib.ui.utils;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import beltetia.mobile.android.lib.R;
import beltetia.mobile.android.lib.ui.MainActivity;
import beltetia.mobile.android.lib.ui.fragments.LesIndesFragment;
import beltetia.mobile.android.lib.utils.LogUtils;
import beltetia.mobile.android.lib.utils.Utils;

public class GotoUtils {

	private static final String	FLOATING_PREFIX	= "#floating#";
	private static final String	TAG				= LogUtils.getLogTag(GotoUtils.class);

	private MainActivity		mainActivity;

	private boolean				firstFragmentLoaded = false;

	/**
	 * Does nothing until a non-null activity has been set; the tag defaults to the fragment's
	 * simple class name.
	 */
	public void goTo(LesIndesFragment fragment, boolean canHandleBackPressed) {
		if (fragment == null) {
			return;
		}
		if (mainActivity == null) {
			return;
		}

		int fragmentContainerViewId = R.id.main_fragment;
		String tag = fragment.getClass().getSimpleName();
		// sur tablette, grace à la méthode centerLayoutOnTablette la vue peut s'afficher dans un fragment flottant
		if (canHandleBackPressed && Utils.orientationUtils.isTablette()) {
			boolean floating = fragment.centerLayoutOnTablette();
			if (!floating) {

				// Si le backstack n'est pas vide, on vérifie si le dernier fragment est flottant ou non
				// Si le dernier fragment était dans le fragment flottant, alors le suivant devra aussi y être
				FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
				// A back-stack entry's name is the tag that was passed to addToBackStack, so if
				// the last entry is "#floating#X", the new fragment also floats.
				if (fragmentManager.getBackStackEntryCount() > 0 && fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName().startsWith(FLOATING_PREFIX)) {
					floating = true;
				}
			}
			if (floating) {
				fragmentContainerViewId = R.id.floating_fragment;
				tag = FLOATING_PREFIX + tag;
			}
		}
		// Set before the commit, so it reads true even when the add below throws.
		firstFragmentLoaded = true;
		FragmentTransaction ft = mainActivity.getSupportFragmentManager().beginTransaction();

		boolean popedBackStack = false;

		// si clear back stack
		if (!canHandleBackPressed) {
			// Pops one entry at a time until popBackStackImmediate returns false; an exception
			// also ends the loop.
			do {
				try {
					popedBackStack = mainActivity.getSupportFragmentManager().popBackStackImmediate();
				} catch (Throwable t) {
					popedBackStack = false;
					Log.e(TAG, "reminder : prb popBackStack");
				}
			} while (popedBackStack);
		}

		try {
			ft.add(fragmentContainerViewId, fragment, tag);
			ft.addToBackStack(tag);
			ft.commit();
		} catch (Throwable t) {
			Log.e(TAG, "Erreur lors de l'affichage du fragment " + fragment.getClass(), t);
		}

	}

	public boolean isFirstFragmentLoaded() {
		return firstFragmentLoaded;
	}
	
	public boolean isFloatingFragment(String tag) {
		return tag != null && tag.startsWith(FLOATING_PREFIX);
	}

	public MainActivity getMainActivity() {
		return mainActivity;
	}

	public void setMainActivity(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

}
