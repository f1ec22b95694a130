/*
 * Serializable code and label pair, plus a static table of known genre labels by code shared by
 * all instances.
 */
package beltetia.mobile.android.lib.datas;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Genre implements Serializable {
    /**
     * Libellés des genres connus, par code.
     */
    private static final Map<String, String> genres = new ConcurrentHashMap<String, String>();
    private String code;
    private String libelle;

    /**
     * put replaces any earlier label for the same code; the ConcurrentHashMap rejects a null code
     * or label with a NullPointerException.
     */
    public static void addGenre(final String code, final String libelle) {
        genres.put(code, libelle);
    }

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
