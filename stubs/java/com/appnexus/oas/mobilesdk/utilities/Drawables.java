// Stand-in for part of the AppNexus OAS SDK, which no registry serves: only the members this tree calls.
package com.appnexus.oas.mobilesdk.utilities;

import android.content.Context;
import android.graphics.drawable.Drawable;

public enum Drawables {
	CLOSE(android.R.drawable.ic_menu_close_clear_cancel),
	PAUSE(android.R.drawable.ic_media_pause),
	PLAY(android.R.drawable.ic_media_play);

	private final int resId;

	Drawables(int resId) {
		this.resId = resId;
	}

	public Drawable decodeImage(Context context) {
		return context.getResources().getDrawable(resId);
	}
}
