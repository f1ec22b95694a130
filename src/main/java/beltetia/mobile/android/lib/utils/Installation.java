/*
 * Returns a random UUID created on the first call and kept in private preferences, so later calls
 * return the same id.
 */
package beltetia.mobile.android.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class Installation {

	// Identifiant tire au hasard au premier lancement puis garde
	public static synchronized String id(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("installation", Context.MODE_PRIVATE);
		// commit writes synchronously, so the getString below reads the id just stored.
		if (!prefs.contains("id"))
			prefs.edit().putString("id", UUID.randomUUID().toString()).commit();
		return prefs.getString("id", null);
	}
}
