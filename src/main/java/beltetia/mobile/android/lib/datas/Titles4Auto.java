package beltetia.mobile.android.lib.datas;

import java.util.List;

/**
 * Conteneur pour les listes de titres (tops et randoms) du mode auto.
 */
public class Titles4Auto {
    /**
     * Titre des listes pour le mode auto.
     */
    public static class Title4Auto {
        /**
         * This is a static nested class, so an instance can exist without an enclosing
         * Titles4Auto. Every field starts null until its setter runs.
         */
        private String nomRadio;
        private String radioId;
        private String coverId;
        private String artist;
        private String title;

        /**
         * @return the artist
         */
        public String getArtist() {
            return artist;
        }

        /**
         * @return the coverId
         */
        public String getCoverId() {
            return coverId;
        }

        /**
         * @return the nomRadio
         */
        public String getNomRadio() {
            return nomRadio;
        }

        /**
         * @return the radioId
         */
        public String getRadioId() {
            return radioId;
        }

        /**
         * @return the title
         */
        public String getTitle() {
            return title;
        }

        /**
         * @param artist the artist to set
         */
        public void setArtist(final String artist) {
            this.artist = artist;
        }

        /**
         * @param cover the coverId to set
         */
        public void setCoverId(final String cover) {
            this.coverId = cover;
        }

        /**
         * @param nomRadio the nomRadio to set
         */
        public void setNomRadio(final String nomRadio) {
            this.nomRadio = nomRadio;
        }

        /**
         * @param radioId the radioId to set
         */
        public void setRadioId(final String radioId) {
            this.radioId = radioId;
        }

        /**
         * @param title the title to set
         */
        public void setTitle(final String title) {
            this.title = title;
        }
    }

    /**
     * Both lists stay null until they are set. A list missing from the data is null rather than
     * empty, so callers must test for null.
     */
    private List<Title4Auto> random;
    private List<Title4Auto> top;

    public List<Title4Auto> getRandom() {
        return random;
    }

    /**
     * @return the top
     */
    public List<Title4Auto> getTop() {
        return top;
    }

    /**
     * @param random the random to set
     */
    public void setRandom(final List<Title4Auto> random) {
        this.random = random;
    }

    /**
     * @param top the top to set
     */
    public void setTop(final List<Title4Auto> top) {
        this.top = top;
    }
}
