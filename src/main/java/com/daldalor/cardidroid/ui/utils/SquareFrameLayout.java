/*
 * FrameLayout measured as a square whose side comes from the width constraint, so its children get
 * a square box.
 */
package com.daldalor.cardidroid.ui.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquareFrameLayout extends FrameLayout {
	
	public SquareFrameLayout(Context context) {
		super(context);
	}

	public SquareFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width spec is reused for the height, and the real height spec is ignored.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
	
}
