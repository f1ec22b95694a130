/*
 * Holds only the id of an alternative radio, null until set.
 */
package beltetia.mobile.android.lib.datas.artiste;

public class AlternativeRadio {
    private String id;

    public String getId() {
        return id;
    }

    public void setId(final String id) {
        this.id = id;
    }
}
