/*
 * Social message as an ISocialMessage: author image, name and URL, a date-time string, detail,
 * link and photo URLs, text, type and a timestamp. getSocialNetwork tags it as facebook, and
 * getUrl picks which of two URLs a click opens. TwitterMessage reuses all of this and only changes
 * the network tag.
 */
package beltetia.mobile.android.lib.datas;

public class FacebookMessage implements ISocialMessage {
    private String authorImage;
    private String authorName;
    private String authorUrl;
    private String dateTime;
    private String detailUrl;
    private String linkUrl;
    private String photoUrl;
    private String text;
    private String type;
    /**
     * Boxed Long, so a missing timestamp stays null; callers that unbox it must check for null
     * first.
     */
    private Long timestamp;

    public String getAuthorImage() {
        return authorImage;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getAuthorUrl() {
        return authorUrl;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getText() {
        return text;
    }

    public String getType() {
        return type;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setAuthorImage(final String authorImage) {
        this.authorImage = authorImage;
    }

    public void setAuthorName(final String authorName) {
        this.authorName = authorName;
    }

    public void setAuthorUrl(final String authorUrl) {
        this.authorUrl = authorUrl;
    }

    public void setDateTime(final String dateTime) {
        this.dateTime = dateTime;
    }

    public void setDetailUrl(final String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public void setLinkUrl(final String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setPhotoUrl(final String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setText(final String text) {
        this.text = text;
    }

    public void setType(final String type) {
        this.type = type;
    }

    public void setTimestamp(final Long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Constant network tag; subclasses override this method instead of storing a field.
     */
    public String getSocialNetwork() {
        return "facebook";
    }

    /**
     * Lien à ouvrir au clic : le détail du message, sinon son lien.
     */
    public String getUrl() {
        // Only null counts as missing, so an empty detailUrl is still returned. Example: detail
        // null and link set gives the link; both null gives null.
        return (detailUrl != null) ? detailUrl : linkUrl;
    }
}
