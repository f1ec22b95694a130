/*
 * Serializable list of radio ids whose equality and hash are defined by the list's text form.
 */
package beltetia.mobile.android.lib.datas;

import java.io.Serializable;
import java.util.List;

/**
 * Les radios mises en avant par le service "indes".
 */
public class IndesRadios implements Serializable {
    private List<String> radiosIds;

    public List<String> getRadiosIds() {
        return radiosIds;
    }

    public void setRadiosIds(final List<String> radiosIds) {
        this.radiosIds = radiosIds;
    }

    @Override
    public boolean equals(final Object o) {
        // String.valueOf turns a null list into the text null, so two null lists compare equal
        // without failing; lists with the same ids in the same order give equal text.
        return (o instanceof IndesRadios) && String.valueOf(radiosIds).equals(String.valueOf(((IndesRadios) o).radiosIds));
    }

    @Override
    public int hashCode() {
        // Hashes the same text that equals compares, keeping the two consistent.
        return String.valueOf(radiosIds).hashCode();
    }
}
