/*
 * Serializable holder for one video id string; Jackson ignores any other JSON properties when
 * reading it.
 */
package beltetia.mobile.android.lib.datas;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class YoutubeVideoId implements Serializable {
    private String videoId;

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(final String videoId) {
        this.videoId = videoId;
    }
}
