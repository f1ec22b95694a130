/*
 * Top-level YouTube video response: the video items, paging info, an etag and an error object,
 * plus an updated timestamp.
 */
package beltetia.mobile.android.lib.datas;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Unknown fields in the response are ignored, so new API fields do not break parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class YoutubeVideoResponse implements Serializable {
    /**
     * Filled from the error part of the JSON body when present; left null otherwise.
     */
    private YoutubeError error;
    private String etag;
    private List<YoutubeVideo> items;
    private YoutubeVideoPageInfo pageInfo;
    /**
     * Primitive long, so it reads 0 unless the JSON or a caller sets it.
     */
    private long updated;

    public YoutubeError getError() {
        return error;
    }

    public String getEtag() {
        return etag;
    }

    public List<YoutubeVideo> getItems() {
        return items;
    }

    public YoutubeVideoPageInfo getPageInfo() {
        return pageInfo;
    }

    public long getUpdated() {
        return updated;
    }

    public void setError(YoutubeError error) {
        this.error = error;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public void setItems(List<YoutubeVideo> items) {
        this.items = items;
    }

    public void setPageInfo(YoutubeVideoPageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }

    public void setUpdated(long updated) {
        this.updated = updated;
    }
}
