/*
 * Picasso transformation that draws a loaded bitmap on a solid background taken from a color
 * resource, optionally with a margin. The constructor fixes the margin ratio once, and transform()
 * builds the larger bitmap and centers the source in it.
 */
package com.daldalor.cardidroid.ui.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.squareup.picasso.Transformation;

import beltetia.mobile.android.lib.R;

public class BackgroundTransformation implements Transformation {
	
	private static float DEST_MARGIN_RATIO = 0.1f; //10% de marge sur les cotes
	
	private float destMarginRatio = 0;
	
	private boolean addMargin;
	
	private Context context;
	
	public BackgroundTransformation(final Context context, final boolean addMargin) {
		this.context = context;
		this.addMargin = addMargin;
		if(this.addMargin) {
			destMarginRatio = DEST_MARGIN_RATIO;
		}
		else {
			destMarginRatio = 0;
		}
	}

	public String key() {
		// Picasso caches by this key, so the two modes must keep different keys.
		return this.addMargin ? "background-margin" : "background";
	}

	public Bitmap transform(final Bitmap source) {
		// Each side gets one margin, so each dimension grows by twice the ratio: with a margin, a
		// 100x50 source gives a 120x60 result.
		final Bitmap result = Bitmap.createBitmap((int)(source.getWidth() * (1+destMarginRatio*2)), (int)(source.getHeight() * (1+destMarginRatio*2)), source.getConfig());
		
		final Canvas canvas = new Canvas(result);
		final Paint p = new Paint();
		p.setColor(this.context.getResources().getColor(R.color.mds_perso_grid_cell_bg));
		canvas.drawRect(0, 0, result.getWidth(), result.getHeight(), p);
		
		final Rect src = new Rect(0, 0, source.getWidth(), source.getHeight());
		// The offset is one margin, so in that example the source covers (10,5) to (110,55),
		// leaving 10 and 5 pixels free on the far sides.
		final float destLeft = source.getWidth() * destMarginRatio;
		final float destTop = source.getHeight() * destMarginRatio;
		final RectF dest = new RectF(destLeft, destTop, destLeft + source.getWidth(), destTop + source.getHeight());
		canvas.drawBitmap(source, src, dest, p);
		
		// Picasso expects the source to be recycled when a different bitmap is returned.
		source.recycle();
		return result;
	}

}
