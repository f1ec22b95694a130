/*
 * Holds one radio's social feed: its Facebook and Twitter names and URLs, the posts, a count of
 * new messages, the latest timestamp and an error message. Each field is a plain getter/setter
 * pair with no validation or cross-checks, so fields can be filled in any order and may be partly
 * set.
 */
package beltetia.mobile.android.lib.datas;

import java.util.List;

public class RadioSociale {
    private String errorMessage;
    /**
     * Numeric id, while Radio.getId() returns a String, so matching the two needs a conversion.
     */
    private long idRadio;
    /**
     * Primitive long, so it reads 0 when never set, not null.
     */
    private long latestTimestamp;
    /**
     * Primitive int, so it defaults to 0 when never set.
     */
    private int nbNewMessages;
    private String nameFacebook;
    private String nameTwitter;
    /**
     * Each entry is typed by its socialNetwork property as TwitterMessage or FacebookMessage. The
     * list stays null until set.
     */
    private List<ISocialMessage> messages;
    private String urlFacebook;
    private String urlTwitter;

    public String getErrorMessage() {
        return errorMessage;
    }

    public long getIdRadio() {
        return idRadio;
    }

    public long getLatestTimestamp() {
        return latestTimestamp;
    }

    public List<ISocialMessage> getMessages() {
        return messages;
    }

    public String getNameFacebook() {
        return nameFacebook;
    }

    public String getNameTwitter() {
        return nameTwitter;
    }

    public int getNbNewMessages() {
        return nbNewMessages;
    }

    public String getUrlFacebook() {
        return urlFacebook;
    }

    public String getUrlTwitter() {
        return urlTwitter;
    }

    public void setErrorMessage(final String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setIdRadio(final long idRadio) {
        this.idRadio = idRadio;
    }

    public void setLatestTimestamp(final long latestTimestamp) {
        this.latestTimestamp = latestTimestamp;
    }

    public void setMessages(final List<ISocialMessage> messages) {
        this.messages = messages;
    }

    public void setNameFacebook(final String nameFacebook) {
        this.nameFacebook = nameFacebook;
    }

    public void setNameTwitter(final String nameTwitter) {
        this.nameTwitter = nameTwitter;
    }

    public void setNbNewMessages(final int nbNewMessages) {
        this.nbNewMessages = nbNewMessages;
    }

    public void setUrlFacebook(final String urlFacebook) {
        this.urlFacebook = urlFacebook;
    }

    public void setUrlTwitter(final String urlTwitter) {
        this.urlTwitter = urlTwitter;
    }
}
