package beltetia.mobile.android.lib.ui.widgets;

import android.view.ViewGroup;

/**
 * Interrupteur à deux valeurs (oui, non) : un clic n'importe où passe à l'autre valeur.
 */
public class ToggleGeneratorOnOff extends ToggleGenerator {

	public ToggleGeneratorOnOff(ViewGroup container, String[] values) {
		super(container, values);
	}

	@Override
	protected int nextIndex(int clicked) {
		return getIndex() == 0 ? 1 : 0;
	}
}
