/*
 * Fills one recent-title row with the time, artist, title and cover image.
 */
package beltetia.mobile.android.lib.ui.utils;

import android.text.format.DateFormat;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import beltetia.mobile.android.lib.R;
import beltetia.mobile.android.lib.datas.ArtisteTitre;
import beltetia.mobile.android.lib.ui.MainActivity;
import beltetia.mobile.android.lib.utils.Utils;

/**
 * Remplit une ligne des derniers titres d'une radio (layout ficheradio_dernierstitres_item).
 */
public class HistoriqueUtils {

	/**
	 * A date of 0 or less leaves the time blank; otherwise the millisecond timestamp shows in
	 * 24-hour HH:mm, so 14:05 rather than 2:05 PM.
	 */
	public static void updateHistoriqueTitreView(MainActivity activity, ViewGroup item, ArtisteTitre titre) {
		((TextView) item.findViewById(R.id.historique_heure)).setText(titre.getDate() > 0 ? DateFormat.format("HH:mm", titre.getDate()) : "");
		((TextView) item.findViewById(R.id.historique_artiste)).setText(titre.getArtiste());
		((TextView) item.findViewById(R.id.historique_titre)).setText(titre.getTitre());
		ImageView pochette = (ImageView) item.findViewById(R.id.historique_pochette);
		// The cover is loaded at the historique_pochette size, with icon_default_titre as the
		// fallback; the activity is used only for its resources.
		Utils.imageLoader.loadImageId(pochette, activity.getResources().getDimensionPixelSize(R.dimen.historique_pochette), titre.getCoverId(), false, R.drawable.icon_default_titre);
	}
}
