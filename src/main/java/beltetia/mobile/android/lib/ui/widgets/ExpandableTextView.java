/*
 * Text view that starts collapsed to three lines with a trailing ellipsis, and switches between
 * collapsed and fully expanded each time it is clicked.
 */
package beltetia.mobile.android.lib.ui.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * Texte réduit à quelques lignes ; un clic le déplie ou le replie.
 */
public class ExpandableTextView extends TextView implements View.OnClickListener {

	private static final int LIGNES_REDUIT = 3;

	private boolean expanded;

	public ExpandableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
		setExpanded(false);
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
		// Expanded uses Integer.MAX_VALUE lines and no ellipsis, so the whole text shows;
		// collapsed cuts the text at LIGNES_REDUIT lines.
		setMaxLines(expanded ? Integer.MAX_VALUE : LIGNES_REDUIT);
		setEllipsize(expanded ? null : TextUtils.TruncateAt.END);
	}

	@Override
	public void onClick(View v) {
		setExpanded(!expanded);
	}
}
