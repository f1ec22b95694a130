/*
 * Vertical layout that works as a show/hide drawer. After inflation it hides the first child and
 * makes the second child clickable. Open, close and handle clicks all go through move. move
 * ignores calls that would not change the state; otherwise it notifies the scroll listener,
 * switches the content's visibility and then calls the open or close listener.
 */
package beltetia.mobile.android.lib.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Tiroir vertical : le premier enfant est le contenu, le second la poignée, posée sous le contenu.
 * Fermé, seule la poignée se voit ; un clic sur la poignée ouvre ou ferme le tiroir d'un coup.
 */
public class IndesDrawer extends LinearLayout implements View.OnClickListener {

	public interface OnDrawerOpenListener {
		void onDrawerOpened();
	}

	public interface OnDrawerCloseListener {
		void onDrawerClosed();
	}

	public interface OnDrawerScrollListener {
		void onScrollStarted();

		void onScrollChanged(int top);

		void onScrollEnded();
	}

	private boolean opened;
	private OnDrawerOpenListener openListener;
	private OnDrawerCloseListener closeListener;
	private OnDrawerScrollListener scrollListener;

	public IndesDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The layout must give at least two children, because getChildAt returns null for an index
		// that does not exist.
		getContent().setVisibility(View.GONE);
		getHandle().setOnClickListener(this);
	}

	public View getContent() {
		return getChildAt(0);
	}

	public View getHandle() {
		return getChildAt(1);
	}

	public boolean isOpened() {
		return opened;
	}

	public void open() {
		move(true);
	}

	public void close() {
		move(false);
	}

	private void move(boolean open) {
		// A call for the state the drawer is already in does nothing, so no listener hears a
		// repeated open or close.
		if (open == opened) {
			return;
		}
		if (scrollListener != null) {
			scrollListener.onScrollStarted();
		}
		opened = open;
		// GONE rather than INVISIBLE, so closed content takes no space and the handle moves up to
		// the top.
		getContent().setVisibility(open ? View.VISIBLE : View.GONE);
		if (scrollListener != null) {
			scrollListener.onScrollEnded();
		}
		if (open && openListener != null) {
			openListener.onDrawerOpened();
		} else if (!open && closeListener != null) {
			closeListener.onDrawerClosed();
		}
	}

	@Override
	public void onClick(View v) {
		move(!opened);
	}

	public void setOnDrawerOpenListener(OnDrawerOpenListener listener) {
		openListener = listener;
	}

	public void setOnDrawerCloseListener(OnDrawerCloseListener listener) {
		closeListener = listener;
	}

	public void setOnDrawerScrollListener(OnDrawerScrollListener listener) {
		scrollListener = listener;
	}
}
