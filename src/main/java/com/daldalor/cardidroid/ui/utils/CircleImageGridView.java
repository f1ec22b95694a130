/*
 * ImageView that is measured as a square whose side comes from the width constraint.
 */
package com.daldalor.cardidroid.ui.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircleImageGridView extends ImageView {

	public CircleImageGridView(Context context) {
		super(context);
	}

	public CircleImageGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Passing the width spec for both dimensions makes the height follow the width and ignores
		// the height spec.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
	
	

}
