package beltetia.mobile.android.lib.datas;

import java.io.Serializable;
import java.util.List;

import beltetia.mobile.android.lib.utils.Config;

/**
 * Un flux de la radio (national, ou départemental si dept > 0), avec ses streamings de différents
 * débits.
 */
public class Flux implements Serializable {
    private int dept;
    private String type;
    private List<Streaming> streamings;

    public int getDept() {
        return dept;
    }

    public String getType() {
        return type;
    }

    public List<Streaming> getStreamings() {
        return streamings;
    }

    /**
     * URL pour la qualité demandée (Config.STREAM_QUALITY_*) : HD prend le plus fort débit, BD le
     * plus faible, AUTO le premier streaming. null sans streaming.
     */
    public String getUrl(final int quality) {
        Streaming ret = null;
        if (streamings != null) {
            for (Streaming s : streamings) {
                if (ret == null || (quality == Config.STREAM_QUALITY_HD && s.getBitrate() > ret.getBitrate())
                        || (quality == Config.STREAM_QUALITY_BD && s.getBitrate() < ret.getBitrate())) {
                    ret = s;
                }
            }
        }
        return (ret == null) ? null : ret.getUrl();
    }

    public void setDept(final int dept) {
        this.dept = dept;
    }

    public void setType(final String type) {
        this.type = type;
    }

    public void setStreamings(final List<Streaming> streamings) {
        this.streamings = streamings;
    }
}
