/*
 * Base dialog that builds, wires and shows itself from its constructor: an untitled, transparent
 * window whose clickable touchable views all call the subclass's onClick.
 */
package com.daldalor.cardidroid.ui.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import java.util.ArrayList;

public abstract class CardiDialog extends Dialog implements OnClickListener {

	public CardiDialog(final Context context, final int layoutId, final boolean canCancel) {
		super(context);
		setCancelable(canCancel);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// This must stay before setContentView(), or the window rejects the feature.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		final View view = getLayoutInflater().inflate(layoutId, null);
		setContentView(view);
		final ArrayList<View> viewList = view.getTouchables();
		for(View v : viewList) {
			if(v.isClickable()) {
				v.setOnClickListener(this);
			}
		}
		
		// init() runs inside this constructor, before any subclass field initializers.
		init();
		show();
	}
	
	public void init() {
		
	}
	
	public abstract void onClick(View v);

}
