package beltetia.mobile.android.lib.ui.murduson;

/**
 * Redessine le mur une fois la liste redimensionnée après un changement d'orientation.
 */
public class OrientationRunnable implements Runnable {

	private final AbstractMurDuSonFragment fragment;

	public OrientationRunnable(AbstractMurDuSonFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		if (fragment.isAdded() && fragment.adapter != null) {
			fragment.updateMDS();
		}
	}
}
