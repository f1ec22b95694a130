/*
 * Serializable stream entry: a URL and its int bitrate, which Flux compares to pick the highest or
 * lowest bitrate entry.
 */
package beltetia.mobile.android.lib.datas;

import java.io.Serializable;

public class Streaming implements Serializable {
    private String url;
    private int bitrate;

    public String getUrl() {
        return url;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    public void setBitrate(final int bitrate) {
        this.bitrate = bitrate;
    }
}
