/*
 * Response wrapper whose only content is one Artiste in data.
 */
package beltetia.mobile.android.lib.datas.artiste;

public class ReponseArtiste {
    private Artiste data;

    public Artiste getData() {
        return data;
    }

    public void setData(final Artiste data) {
        this.data = data;
    }
}
