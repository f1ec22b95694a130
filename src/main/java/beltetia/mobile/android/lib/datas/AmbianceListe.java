/*
 * Serializable holder for a single ambiance code, with no other fields or logic.
 */
package beltetia.mobile.android.lib.datas;

import java.io.Serializable;

public class AmbianceListe implements Serializable {
    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(final String code) {
        this.code = code;
    }
}
