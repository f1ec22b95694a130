/*
 * Serializable snapshot of the radio catalogue: regular radios and web radios in separate lists,
 * plus an identifier and an update time. Everything is fixed by the constructor except the update
 * time.
 */
package beltetia.mobile.android.lib.datas;

import java.io.Serializable;
import java.util.List;

/**
 * Conteneur pour stocker la liste des radios.
 */
public class Radios implements Serializable, RadiosDAO {
    private static final long serialVersionUID = 1L;
    private List<Radio> radios;
    private String radiosId;
    private long updated;
    private List<Radio> webRadios;

    public Radios(final long updated, final String radiosId, final List<Radio> radios, final List<Radio> webRadios) {
        this.updated = updated;
        this.radiosId = radiosId;
        this.radios = radios;
        this.webRadios = webRadios;
    }

    /**
     * @return the radios
     */
    public List<Radio> getRadios() {
        return radios;
    }

    /**
     * Returns the same list reference as getRadios(), with no filtering.
     */
    public List<Radio> getIndesRadios() {
        return radios;
    }

    public String getRadiosId() {
        return radiosId;
    }

    public long getUpdated() {
        return updated;
    }

    /**
     * @return the webRadios
     */
    public List<Radio> getWebRadios() {
        return webRadios;
    }

    /**
     * Only mutator, so the timestamp can be refreshed while the lists and id keep their
     * constructed values.
     */
    public void setUpdated(final long updated) {
        this.updated = updated;
    }
}
