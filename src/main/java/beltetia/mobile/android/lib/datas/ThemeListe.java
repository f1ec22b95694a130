/*
 * Serializable code and label pair for a theme list entry, with plain accessors and no checks on
 * either string.
 */
package beltetia.mobile.android.lib.datas;

import java.io.Serializable;

public class ThemeListe implements Serializable {
    private String code;
    private String libelle;

    public String getCode() {
        return code;
    }

    public String getLibelle() {
        return libelle;
    }

    public void setCode(final String code) {
        this.code = code;
    }

    public void setLibelle(final String libelle) {
        this.libelle = libelle;
    }
}
