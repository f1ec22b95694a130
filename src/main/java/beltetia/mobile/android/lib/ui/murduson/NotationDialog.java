package beltetia.mobile.android.lib.ui.murduson;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.daldalor.cardidroid.ui.utils.CardiDialog;

import beltetia.mobile.android.lib.R;
import beltetia.mobile.android.lib.utils.Utils;

/**
 * Demande de notation de l'appli : noter (ouvre la fiche du store), plus tard, ou non merci.
 */
public class NotationDialog extends CardiDialog {

	private final Activity activity;
	private final String version;

	public NotationDialog(MurDuSonFragment fragment, Activity activity, int layoutId, boolean canCancel, String version) {
		super(activity, layoutId, canCancel);
		this.activity = activity;
		this.version = version;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.notation_noter) {
			// The version is saved before the store is opened, so the vote is recorded even when
			// no app can open the link.
			Utils.config.setNotationVersionDernierVote(version);
			try {
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
			} catch (ActivityNotFoundException e) {
				// aucune application ne gère la fiche du store
			}
		} else if (v.getId() == R.id.notation_plus_tard) {
			// Stores the moment of the answer in milliseconds.
			Utils.config.setNotationDernierPlusTard(System.currentTimeMillis());
		} else if (v.getId() == R.id.notation_non) {
			Utils.config.setNotationVersionDernierRefus(version);
		} else {
			// Clicks on any other view neither record anything nor close the dialog.
			return;
		}
		dismiss();
	}
}
