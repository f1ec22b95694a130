/*
 * Feeds a ListView with rows of cover images taken from the main or the personal wall grid held by
 * Utils.mdsLoader. Each line is a horizontal LinearLayout of nbCols ImageViews, and the grid's
 * rows are repeated NB_REPETITIONS times so scrolling seems endless, with the builder's getItem
 * wrapping row indexes. Each image's tag is its MurItem, which the shared click listener reads.
 */
package beltetia.mobile.android.lib.ui.murduson;

import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

import beltetia.mobile.android.lib.R;
import beltetia.mobile.android.lib.datas.artiste.ArtisteListe;
import beltetia.mobile.android.lib.ui.murduson.MurDuSonBuilder.MurItem;
import beltetia.mobile.android.lib.utils.Utils;

/**
 * Une ligne de la liste = une rangée de pochettes. Le mur est infini : les lignes se répètent.
 * Le tag de chaque pochette est son MurItem, lu par le listener de clic.
 */
public class MdsAdapter extends BaseAdapter {

	public static final int ITEM_TYPE_COVER = 0;

	/**
	 * Number of times the grid's rows are repeated in getCount; with 3 rows the list holds 300
	 * lines.
	 */
	private static final int NB_REPETITIONS = 100;

	private final OnClickListener onClickListener;
	/**
	 * Set by the constructor: false reads Utils.mdsLoader.getBuilder(), true reads
	 * getPersoBuilder().
	 */
	private final boolean perso;

	public MdsAdapter(MurDuSonFragment fragment, OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
		this.perso = false;
	}

	/**
	 * Adaptateur du mur perso.
	 */
	public MdsAdapter(OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
		this.perso = true;
	}

	/**
	 * Artiste à afficher à la place de la pochette d'index donné (ligne * nbCols + colonne), null
	 * pour la pochette.
	 */
	public String getArtisteId(int position) {
		return null;
	}

	private int getNbCols() {
		return perso ? Utils.mdsLoader.getPersoBuilder().getNbCols() : Utils.mdsLoader.getBuilder().getNbCols();
	}

	private MurItem getMurItem(int x, int y) {
		return perso ? Utils.mdsLoader.getPersoBuilder().getItem(x, y) : Utils.mdsLoader.getBuilder().getItem(x, y);
	}

	@Override
	public int getCount() {
		// Before the loader exists the list stays empty, so getView is never reached without a
		// builder.
		if (Utils.mdsLoader == null) {
			return 0;
		}
		return NB_REPETITIONS * (perso ? Utils.mdsLoader.getPersoBuilder().getTotalRows() : Utils.mdsLoader.getBuilder().getTotalRows());
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int nbCols = getNbCols();
		int largeur = Utils.config.getPochetteWidthMds();
		LinearLayout ligne;
		// A recycled line is reused only if it has as many images as the current column count;
		// after a column change, lines are built again.
		if (convertView instanceof LinearLayout && ((LinearLayout) convertView).getChildCount() == nbCols) {
			ligne = (LinearLayout) convertView;
		} else {
			ligne = new LinearLayout(parent.getContext());
			// Line height equals the cover width from config. Each image gets zero width and
			// weight 1, so the columns share the line width equally.
			ligne.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, largeur));
			for (int y = 0; y < nbCols; y++) {
				ImageView iv = new ImageView(parent.getContext());
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				iv.setOnClickListener(onClickListener);
				ligne.addView(iv, new LinearLayout.LayoutParams(0, largeur, 1));
			}
		}
		// On the main wall, -1 makes index < nbArtistes false for every cell, so no artist is
		// looked up there.
		int nbArtistes = -1;
		if (perso) {
			List<String> artistes = Utils.datas.getMdsPersoFavoris().getArtistesIds();
			nbArtistes = artistes == null ? 0 : artistes.size();
		}
		for (int y = 0; y < nbCols; y++) {
			ImageView iv = (ImageView) ligne.getChildAt(y);
			MurItem item = getMurItem(position, y);
			iv.setTag(item);
			int index = position * nbCols + y;
			String artisteId = (index < nbArtistes) ? getArtisteId(index) : null;
			ArtisteListe artiste = (artisteId == null) ? null : Utils.datas.getCacheArtiste(artisteId);
			// Order of choice: the cached artist's photo, then the cell's cover, then the default
			// title icon when the cell has no cover.
			if (artiste != null) {
				Utils.imageLoader.loadImageId(iv, largeur, artiste.getIidPhoto(), true, R.drawable.icon_default_artiste);
			} else if (item != null && item.coverId != null) {
				Utils.imageLoader.loadMurDuson(iv, item.coverId, largeur, false);
			} else {
				iv.setImageResource(R.drawable.icon_default_titre);
			}
		}
		return ligne;
	}
}
