/*
 * Two-level response wrapper: data holds a nested Sonorites object, which in turn holds the
 * artistes list, so readers go through getData().getArtistes() and check each level for null.
 */
package beltetia.mobile.android.lib.datas.artiste;

import java.util.List;

public class ReponseSonoriteArtiste {
    private ReponseSonoriteArtiste.Sonorites data;

    public ReponseSonoriteArtiste.Sonorites getData() {
        return data;
    }

    public void setData(final ReponseSonoriteArtiste.Sonorites data) {
        this.data = data;
    }

    public static class Sonorites {
        private List<ArtisteListe> artistes;

        public List<ArtisteListe> getArtistes() {
            return artistes;
        }

        public void setArtistes(final List<ArtisteListe> artistes) {
            this.artistes = artistes;
        }
    }
}
