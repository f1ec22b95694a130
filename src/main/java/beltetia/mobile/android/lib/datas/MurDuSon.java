/*
 * A MurDuSon identified by id, holding an array of MurDuSonItem and an int maxWidth.
 */
package beltetia.mobile.android.lib.datas;

public class MurDuSon {
    private String id;
    /**
     * The array is stored and returned by reference, so changes to its elements through either
     * accessor are shared.
     */
    private MurDuSonItem[] items;
    private int maxWidth;

    public String getId() {
        return id;
    }

    public MurDuSonItem[] getItems() {
        return items;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public void setItems(final MurDuSonItem[] items) {
        this.items = items;
    }

    public void setMaxWidth(final int maxWidth) {
        this.maxWidth = maxWidth;
    }
}
