package beltetia.mobile.android.lib.ui.utils;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

import beltetia.mobile.android.lib.datas.Radio;

/**
 * Ordre alphabétique des noms de radios, sans tenir compte des accents ni de la casse.
 */
public class RadioComparator implements Comparator<Radio> {

	private final Collator collator = Collator.getInstance(Locale.FRANCE);

	public RadioComparator() {
		collator.setStrength(Collator.PRIMARY);
	}

	@Override
	public int compare(Radio r1, Radio r2) {
		return collator.compare(r1.getNom() == null ? "" : r1.getNom(), r2.getNom() == null ? "" : r2.getNom());
	}
}
