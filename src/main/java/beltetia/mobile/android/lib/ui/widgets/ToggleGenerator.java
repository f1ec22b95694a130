/*
 * Builds one equally weighted text button per value inside a container and keeps exactly one of
 * them selected. A click asks nextIndex which index to select, restyles every button through
 * select, and then calls the listener with the container instead of the clicked button. Subclasses
 * change the click rule by overriding nextIndex.
 */
package beltetia.mobile.android.lib.ui.widgets;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import beltetia.mobile.android.lib.R;

/**
 * Remplit un conteneur d'un bouton par valeur ; un clic choisit la valeur touchée, puis l'écouteur
 * reçoit le conteneur (dont l'id désigne le réglage).
 */
public class ToggleGenerator implements View.OnClickListener {

	private final ViewGroup container;
	private final String[] values;
	private final TextView[] boutons;
	private int current;
	private View.OnClickListener listener;

	public ToggleGenerator(ViewGroup container, String[] values) {
		this.container = container;
		this.values = values;
		// values must be non-empty, because the constructor selects index 0 and getValue reads
		// values[current].
		boutons = new TextView[values.length];
		for (int i = 0; i < values.length; i++) {
			TextView bouton = new TextView(container.getContext());
			bouton.setText(values[i]);
			bouton.setGravity(Gravity.CENTER);
			bouton.setPadding(12, 8, 12, 8);
			// The tag holds the button's index, which onClick reads back.
			bouton.setTag(i);
			bouton.setOnClickListener(this);
			container.addView(bouton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			boutons[i] = bouton;
		}
		select(0);
	}

	@Override
	public void onClick(View v) {
		select(nextIndex((Integer) v.getTag()));
		if (listener != null) {
			listener.onClick(container);
		}
	}

	/** Index choisi par un clic sur le bouton clicked. */
	protected int nextIndex(int clicked) {
		return clicked;
	}

	protected int getIndex() {
		return current;
	}

	private void select(int index) {
		current = index;
		for (int i = 0; i < boutons.length; i++) {
			boutons[i].setSelected(i == index);
			// The selected button gets the red background and white text; the others get a
			// transparent background and light gray text.
			boutons[i].setBackgroundColor(i == index ? container.getResources().getColor(R.color.rouge) : Color.TRANSPARENT);
			boutons[i].setTextColor(i == index ? Color.WHITE : Color.LTGRAY);
		}
	}

	public String getValue() {
		return values[current];
	}

	public void setValue(String value) {
		for (int i = 0; i < values.length; i++) {
			// No match leaves the selection unchanged, and with duplicate values the last match
			// ends up selected. setValue never calls the listener.
			if (values[i].equals(value)) {
				select(i);
			}
		}
	}

	public void setOnclickListener(View.OnClickListener listener) {
		this.listener = listener;
	}
}
