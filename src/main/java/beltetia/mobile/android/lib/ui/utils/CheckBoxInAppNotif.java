package beltetia.mobile.android.lib.ui.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;

import com.daldalor.cardidroid.ui.utils.CardiDialog;

/**
 * Message avec une case à cocher. Le layout porte @android:id/checkbox, @android:id/button1
 * (compris) et @android:id/button2 (annuler) ; tout autre clic hors de la case vaut "compris".
 */
public abstract class CheckBoxInAppNotif extends CardiDialog {

	public CheckBoxInAppNotif(Activity activity, int layoutId, boolean canCancel) {
		super(activity, layoutId, canCancel);
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				whenCancelled();
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v instanceof CheckBox) {
			return;
		}
		dismiss();
		if (v.getId() == android.R.id.button2) {
			whenCancelled();
		} else {
			CheckBox checkBox = (CheckBox) findViewById(android.R.id.checkbox);
			whenLearned(checkBox != null && checkBox.isChecked());
		}
	}

	public abstract void whenCancelled();

	public abstract void whenLearned(boolean checked);
}
