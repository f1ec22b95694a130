/*
 * Serializable pair of a commune name and its frequence, both kept as strings, so the frequence is
 * not parsed or checked as a number here.
 */
package beltetia.mobile.android.lib.datas;

import java.io.Serializable;

public class Frequence implements Serializable {
    private String commune;
    private String frequence;

    public String getCommune() {
        return commune;
    }

    public String getFrequence() {
        return frequence;
    }

    public void setCommune(final String commune) {
        this.commune = commune;
    }

    public void setFrequence(final String frequence) {
        this.frequence = frequence;
    }
}
