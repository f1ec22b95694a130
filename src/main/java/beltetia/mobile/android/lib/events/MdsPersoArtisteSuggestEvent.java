/*
 * Event carrying one boolean, suggestionsShown, fixed at construction and read back through
 * isSuggestionsShown.
 */
package beltetia.mobile.android.lib.events;

public class MdsPersoArtisteSuggestEvent {

    private boolean suggestionsShown;

    public MdsPersoArtisteSuggestEvent(boolean suggestionsShown) {
        this.suggestionsShown = suggestionsShown;
    }

    public boolean isSuggestionsShown() {
        return suggestionsShown;
    }
}
