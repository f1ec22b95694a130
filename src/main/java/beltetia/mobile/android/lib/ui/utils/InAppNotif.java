package beltetia.mobile.android.lib.ui.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Both methods show the same short toast. The two names only let callers state which kind of
 * message it is.
 */
public class InAppNotif {

	/**
	 * Affiche une notification de type "erreur" sous forme de toast.
	 * 
	 * @param context
	 * @param message
	 */
	public static void doError(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Affichage une notification de type "information" sous forme de toast.
	 * 
	 * @param context
	 * @param message
	 */
	public static void doNotif(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void doSuccess(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

}
