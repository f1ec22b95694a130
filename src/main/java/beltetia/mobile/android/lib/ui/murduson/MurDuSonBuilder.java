/*
 * Turns a MurDuSon feed into a fixed grid of rows by nbCols MurItem cells. update builds a pending
 * grid under the lock, and commit swaps it into the visible grid read by getItem and posts
 * UpdateMdsEvent; setNbCols rebuilds and publishes at once. A grid is assigned only after it is
 * fully filled, and getItem reads the visible reference once.
 */
package beltetia.mobile.android.lib.ui.murduson;

import beltetia.mobile.android.lib.datas.CritereMDSP;
import beltetia.mobile.android.lib.datas.MurDuSon;
import beltetia.mobile.android.lib.datas.MurDuSonItem;
import beltetia.mobile.android.lib.events.UpdateMdsEvent;
import beltetia.mobile.android.lib.utils.Utils;

/**
 * Grille du mur du son principal : chaque pochette du flux à sa position (ligne = position / nbCols),
 * les cases vides reprennent les pochettes du flux dans l'ordre.
 */
public class MurDuSonBuilder {

	public static class MurItem {
		public String coverId;
		public String radioId;
		public CritereMDSP critereMDSP;
	}

	private int nbCols;
	private MurDuSon mds;
	private MurItem[][] current;
	private MurItem[][] visible;
	private int size;

	public MurDuSonBuilder(int nbCols) {
		this.nbCols = nbCols;
	}

	public synchronized void update(MurDuSon mds) {
		this.mds = mds;
		build();
	}

	private void build() {
		if (mds == null || mds.getItems() == null || nbCols <= 0) {
			return;
		}
		MurDuSonItem[] items = mds.getItems();
		// Rows needed to hold maxWidth cells, rounded up: maxWidth 10 with 4 columns gives (10 +
		// 3) / 4 = 3 rows. There is at least one row, so getItem can read grille[0].
		int nbRows = Math.max(1, (mds.getMaxWidth() + nbCols - 1) / nbCols);
		MurItem[][] tmp = new MurItem[nbRows][nbCols];
		for (MurDuSonItem item : items) {
			int x = item.getPosition() / nbCols;
			// Positions below zero or past the last row are dropped; position 9 with 4 columns
			// lands in row 2, column 1.
			if (x < nbRows && item.getPosition() >= 0) {
				tmp[x][item.getPosition() % nbCols] = newItem(item);
			}
		}
		int i = 0;
		for (MurItem[] row : tmp) {
			for (int y = 0; y < nbCols; y++) {
				if (row[y] == null) {
					// Empty cells take feed items in order, cycling with a modulo. With an empty
					// feed they get a blank MurItem, so no cell stays null.
					row[y] = items.length > 0 ? newItem(items[i++ % items.length]) : new MurItem();
				}
			}
		}
		// Counts the feed's items, not the grid's cells.
		size = items.length;
		current = tmp;
	}

	private MurItem newItem(MurDuSonItem item) {
		MurItem murItem = new MurItem();
		murItem.coverId = item.getCoverId();
		murItem.radioId = item.getRadioId();
		return murItem;
	}

	public void commit() {
		visible = current;
		Utils.events.post(new UpdateMdsEvent());
	}

	public synchronized void setNbCols(int cols) {
		if (cols != nbCols) {
			nbCols = cols;
			build();
			visible = current;
		}
	}

	/**
	 * Les lignes au-delà de la fin reprennent le mur depuis le début (mur infini).
	 */
	public MurItem getItem(int x, int y) {
		MurItem[][] grille = visible;
		// Guards against a column index beyond the width of the grid that was last published.
		if (grille == null || y >= grille[0].length) {
			return null;
		}
		return grille[x % grille.length][y];
	}

	public int getNbCols() {
		return nbCols;
	}

	public int getSize() {
		return size;
	}

	public int getTotalRows() {
		return visible == null ? 0 : visible.length;
	}
}
