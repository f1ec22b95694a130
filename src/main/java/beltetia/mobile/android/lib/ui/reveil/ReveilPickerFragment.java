package beltetia.mobile.android.lib.ui.reveil;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Choix de l'heure du réveil ; l'heure choisie revient à ReveilFragment.onTimeSet. L'écran du
 * réveil est la cible du fragment, que le FragmentManager rend à un fragment recréé.
 */
public class ReveilPickerFragment extends DialogFragment {

	private int heure;
	private int minute;

	public ReveilPickerFragment() {
	}

	public ReveilPickerFragment(ReveilFragment reveil, int heure, int minute) {
		setTargetFragment(reveil, 0);
		this.heure = heure;
		this.minute = minute;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new TimePickerDialog(getActivity(), (ReveilFragment) getTargetFragment(), heure, minute, true);
	}
}
