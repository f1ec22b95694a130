/*
 * Loads the light VAGRoundedStd typeface from the app assets once, at construction, and exposes it
 * as a final field.
 */
package beltetia.mobile.android.lib.ui.utils;

import android.content.Context;
import android.graphics.Typeface;

public class FontUtils {

	public final Typeface VAGRoundedStdLight;

	private Context context;

	public FontUtils(Context context){
		this.context = context;
		VAGRoundedStdLight = Typeface.createFromAsset(context.getAssets(), "fonts/VAGRoundedStd-Light.otf");
	}
}
