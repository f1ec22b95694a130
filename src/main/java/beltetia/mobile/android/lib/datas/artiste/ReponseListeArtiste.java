/*
 * Response wrapper whose data field holds an ArtisteListe list, stored and returned as given.
 */
package beltetia.mobile.android.lib.datas.artiste;

import java.util.List;

public class ReponseListeArtiste {
    private List<ArtisteListe> data;

    public List<ArtisteListe> getData() {
        return data;
    }

    public void setData(final List<ArtisteListe> data) {
        this.data = data;
    }
}
