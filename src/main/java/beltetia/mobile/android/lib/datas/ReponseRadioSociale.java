/*
 * Response wrapper pairing an int status code, 0 until set, with a RadioSociale payload that may
 * be null.
 */
package beltetia.mobile.android.lib.datas;

public class ReponseRadioSociale {
    private int statusCode;
    private RadioSociale data;

    public int getStatusCode() {
        return statusCode;
    }

    public RadioSociale getData() {
        return data;
    }

    public void setStatusCode(final int statusCode) {
        this.statusCode = statusCode;
    }

    public void setData(final RadioSociale data) {
        this.data = data;
    }
}
