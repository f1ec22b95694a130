package beltetia.mobile.android.lib.ui.reveil;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Choix de l'heure du réveil ; l'heure choisie revient à ReveilFragment.onTimeSet.
 */
public class ReveilPickerFragment extends DialogFragment {

	private ReveilFragment reveil;
	private int heure;
	private int minute;

	public ReveilPickerFragment() {
	}

	public ReveilPickerFragment(ReveilFragment reveil, int heure, int minute) {
		this.reveil = reveil;
		this.heure = heure;
		this.minute = minute;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new TimePickerDialog(getActivity(), reveil, heure, minute, true);
	}
}
