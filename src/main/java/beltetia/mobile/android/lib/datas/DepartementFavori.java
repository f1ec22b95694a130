/*
 * Serializable bean that holds one int department number, read and set only through its getter and
 * setter.
 */
package beltetia.mobile.android.lib.datas;

import java.io.Serializable;

public class DepartementFavori implements Serializable {
    private int departement;

    public int getDepartement() {
        return departement;
    }

    public void setDepartement(final int departement) {
        this.departement = departement;
    }
}
