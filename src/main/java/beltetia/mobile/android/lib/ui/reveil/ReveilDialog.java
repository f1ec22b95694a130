/*
 * Shows the alarm help text in a dialog titled like the alarm menu entry, with one OK button that
 * just closes it.
 */
package beltetia.mobile.android.lib.ui.reveil;

import android.app.Activity;
import android.app.AlertDialog;

import beltetia.mobile.android.lib.R;

/**
 * Aide du réveil.
 */
public class ReveilDialog {

	public static void show(Activity activity) {
		new AlertDialog.Builder(activity)
				.setTitle(R.string.menu_services_reveil)
				.setMessage(R.string.reveil_aide_texte)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
