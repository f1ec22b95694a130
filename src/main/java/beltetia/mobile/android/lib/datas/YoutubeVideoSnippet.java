/*
 * Serializable snippet of a video: publish time, title, description and its thumbnails, mapped by
 * Jackson with unknown properties ignored.
 */
package beltetia.mobile.android.lib.datas;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class YoutubeVideoSnippet implements Serializable {
    /**
     * Kept as the raw string from the input and never parsed here.
     */
    private String publishedAt;
    private String title;
    private String description;
    /**
     * Nested object, left null when the input has no thumbnails.
     */
    private YoutubeVideoThumbnails thumbnails;

    public String getPublishedAt() {
        return publishedAt;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public YoutubeVideoThumbnails getThumbnails() {
        return thumbnails;
    }

    public void setPublishedAt(final String publishedAt) {
        this.publishedAt = publishedAt;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public void setThumbnails(final YoutubeVideoThumbnails thumbnails) {
        this.thumbnails = thumbnails;
    }
}
