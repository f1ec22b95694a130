package beltetia.mobile.android.lib.ui.murduson;

import android.view.MotionEvent;
import android.view.View;

/**
 * Note l'heure du dernier contact avec le mur, sans consommer l'évènement (la liste défile).
 */
public class MdsTouchListener implements View.OnTouchListener {

	private final AbstractMurDuSonFragment fragment;

	public MdsTouchListener(AbstractMurDuSonFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		fragment.autoSuperCoverLastTouch = System.currentTimeMillis();
		return false;
	}
}
