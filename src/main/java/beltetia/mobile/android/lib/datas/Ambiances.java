/*
 * Serializable wrapper pairing a list of Ambiance objects with a long updated value; the list is
 * stored and returned by reference and stays null until set.
 */
package beltetia.mobile.android.lib.datas;

import java.io.Serializable;
import java.util.List;

public class Ambiances implements Serializable {
    private List<Ambiance> ambiances;
    private long updated;

    public List<Ambiance> getAmbiances() {
        return ambiances;
    }

    public long getUpdated() {
        return updated;
    }

    public void setAmbiances(final List<Ambiance> ambiances) {
        this.ambiances = ambiances;
    }

    public void setUpdated(final long updated) {
        this.updated = updated;
    }
}
