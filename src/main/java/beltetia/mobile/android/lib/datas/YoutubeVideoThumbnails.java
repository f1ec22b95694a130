/*
 * Maps a YouTube thumbnails object into three sizes. Each size is a YoutubeVideoThumbnail that
 * stays null when its key is absent.
 */
package beltetia.mobile.android.lib.datas;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Keys other than the three mapped sizes are ignored rather than failing the mapping.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class YoutubeVideoThumbnails implements Serializable {
    @JsonProperty("default")
    private YoutubeVideoThumbnail defaultThumbnail;
    @JsonProperty("high")
    private YoutubeVideoThumbnail highThumbnail;
    @JsonProperty("medium")
    private YoutubeVideoThumbnail mediumThumbnail;


    public YoutubeVideoThumbnail getDefaultThumbnail() {
        return defaultThumbnail;
    }

    public YoutubeVideoThumbnail getHighThumbnail() {
        return highThumbnail;
    }

    public YoutubeVideoThumbnail getMediumThumbnail() {
        return mediumThumbnail;
    }

    public void setDefaultThumbnail(YoutubeVideoThumbnail defaultThumbnail) {
        this.defaultThumbnail = defaultThumbnail;
    }

    public void setHighThumbnail(YoutubeVideoThumbnail highThumbnail) {
        this.highThumbnail = highThumbnail;
    }

    public void setMediumThumbnail(YoutubeVideoThumbnail mediumThumbnail) {
        this.mediumThumbnail = mediumThumbnail;
    }
}
