/*
 * Groups two Streaming entries, for infos and meteo, under a radio id and a long created value.
 */
package beltetia.mobile.android.lib.datas;

public class StreamingDiffere {
    private String radioId;
    /**
     * Primitive long, so an unset created value reads as 0.
     */
    private long created;
    /**
     * Both entries reuse Streaming, so each carries a URL and a bitrate; either may be null when
     * absent.
     */
    private Streaming infosMetas;
    private Streaming meteoMetas;

    public String getRadioId() {
        return radioId;
    }

    public long getCreated() {
        return created;
    }

    public Streaming getInfosMetas() {
        return infosMetas;
    }

    public Streaming getMeteoMetas() {
        return meteoMetas;
    }

    public void setRadioId(final String radioId) {
        this.radioId = radioId;
    }

    public void setCreated(final long created) {
        this.created = created;
    }

    public void setInfosMetas(final Streaming infosMetas) {
        this.infosMetas = infosMetas;
    }

    public void setMeteoMetas(final Streaming meteoMetas) {
        this.meteoMetas = meteoMetas;
    }
}
