/*
 * Common view of an item's id, label, image, placeholder and favourite state.
 */
package beltetia.mobile.android.lib.datas;

public interface CritereMDSP {
	boolean isFavorite();
	String getMdspId();
	String getMdspLabel();
	String getMdspImage();
	String getNom();
	String getUrlImage();
	int getIdPlaceholder();
}
