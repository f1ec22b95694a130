/*
 * Serializable error with an int code and a message; with ignoreUnknown set, Jackson skips JSON
 * properties that have no matching field instead of failing.
 */
package beltetia.mobile.android.lib.datas;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class YoutubeError implements Serializable {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public void setCode(final int code) {
        this.code = code;
    }

    public void setMessage(final String message) {
        this.message = message;
    }
}
