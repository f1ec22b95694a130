// Stand-in for the SlidingMenu library (com.slidingmenu.lib): holds the menu behind the activity's
// content and shows, hides or toggles it; no drag, shadow or fade.
package com.slidingmenu.lib;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int SLIDING_CONTENT = 1;
	public static final int LEFT = 0;
	public static final int TOUCHMODE_MARGIN = 0;

	public interface OnOpenedListener {
		void onOpened();
	}

	private final FrameLayout behind;
	private final FrameLayout above;
	private View menu;
	private int behindOffset;
	private boolean showing;
	private OnOpenedListener onOpenedListener;

	/** Moves the activity's content above the menu, in the activity's content frame. */
	public SlidingMenu(Activity activity, int slideStyle) {
		// slideStyle is ignored and only the content frame is wrapped, like the library's
		// SLIDING_CONTENT; SLIDING_WINDOW there wraps the whole window.
		super(activity);
		behind = new FrameLayout(activity);
		behind.setVisibility(View.GONE);
		above = new FrameLayout(activity);
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		while (content.getChildCount() > 0) {
			View child = content.getChildAt(0);
			content.removeViewAt(0);
			above.addView(child);
		}
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutRes) {
		behind.removeAllViews();
		menu = LayoutInflater.from(getContext()).inflate(layoutRes, behind, false);
		behind.addView(menu);
		setBehindOffset(behindOffset);
	}

	public View getMenu() {
		return menu;
	}

	public void setBehindOffset(int offset) {
		behindOffset = offset;
		if (menu != null) {
			((LayoutParams) menu.getLayoutParams()).rightMargin = offset;
			menu.requestLayout();
		}
		place();
	}

	public void setBehindOffsetRes(int resId) {
		setBehindOffset(getResources().getDimensionPixelSize(resId));
	}

	public boolean isMenuShowing() {
		return showing;
	}

	/**
	 * Shows or hides at once and calls onOpened straight away, where the library animates the
	 * slide.
	 */
	public void toggle() {
		showing = !showing;
		behind.setVisibility(showing ? View.VISIBLE : View.GONE);
		place();
		if (showing && onOpenedListener != null) {
			onOpenedListener.onOpened();
		}
	}

	private void place() {
		above.setTranslationX(showing ? Math.max(0, getWidth() - behindOffset) : 0);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		place();
	}

	/** While the menu shows, a touch on the content's visible edge closes it. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return showing && ev.getX() >= above.getTranslationX();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (showing && ev.getAction() == MotionEvent.ACTION_UP) {
			toggle();
		}
		return showing;
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		onOpenedListener = listener;
	}

	// No drag gesture here: the members below only shape a drag or its looks.
	public void setSlidingEnabled(boolean enabled) {
	}

	public void addIgnoredView(View v) {
	}

	public void clearIgnoredViews() {
	}

	/**
	 * The menu opens on the left whatever the mode; the library also takes RIGHT and LEFT_RIGHT.
	 */
	public void setMode(int mode) {
	}

	public void setTouchModeAbove(int mode) {
	}

	public void setShadowWidthRes(int resId) {
	}

	public void setShadowDrawable(int resId) {
	}

	public void setFadeDegree(float degree) {
	}
}
