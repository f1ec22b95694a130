/*
 * One video entry from a YouTube response, pairing an id object with a snippet.
 */
package beltetia.mobile.android.lib.datas;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Extra JSON fields are skipped instead of making the mapping fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class YoutubeVideo implements Serializable {
    private YoutubeVideoId id;
    private YoutubeVideoSnippet snippet;

    public YoutubeVideoId getId() {
        return id;
    }

    public YoutubeVideoSnippet getSnippet() {
        return snippet;
    }

    public void setId(YoutubeVideoId id) {
        this.id = id;
    }

    public void setSnippet(YoutubeVideoSnippet snippet) {
        this.snippet = snippet;
    }
}
