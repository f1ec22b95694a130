/*
 * Mutable settings bean grouping the four aLaUne texts and images, the title placeholder duration
 * and label, an interstitial interval, the prehome base URL and HTML, and a TF1 flag. It has no
 * logic: each field is read and written through its own accessor and keeps the Java default until
 * set.
 */
package beltetia.mobile.android.lib.datas;

public class Configuration {
    private String aLaUneHtml;
    private String aLaUneTitle;
    private String aLaUneMenuImage;
    private String aLaUneMenuTitle;
    /**
     * Primitive ints, so an unset duration or interval reads as 0; no unit or range is enforced
     * here.
     */
    private int titlePlaceholderDuration;
    private String titlePlaceholderLabel;
    private int interstitialInterval;
    private String prehomeBaseUrl;
    private String prehomeHtml;
    private boolean tf1Enabled;

    /**
     * Accessor names keep a lower-case a after get and set (getaLaUneHtml, setaLaUneHtml) to
     * follow the field names, so callers must use these exact spellings.
     */
    public String getaLaUneHtml() {
        return aLaUneHtml;
    }

    public String getaLaUneTitle() {
        return aLaUneTitle;
    }

    public String getaLaUneMenuImage() {
        return aLaUneMenuImage;
    }

    public String getaLaUneMenuTitle() {
        return aLaUneMenuTitle;
    }

    public int getTitlePlaceholderDuration() {
        return titlePlaceholderDuration;
    }

    public String getTitlePlaceholderLabel() {
        return titlePlaceholderLabel;
    }

    public int getInterstitialInterval() {
        return interstitialInterval;
    }

    public String getPrehomeBaseUrl() {
        return prehomeBaseUrl;
    }

    public String getPrehomeHtml() {
        return prehomeHtml;
    }

    public void setaLaUneHtml(final String aLaUneHtml) {
        this.aLaUneHtml = aLaUneHtml;
    }

    public void setaLaUneTitle(final String aLaUneTitle) {
        this.aLaUneTitle = aLaUneTitle;
    }

    public void setaLaUneMenuImage(final String aLaUneMenuImage) {
        this.aLaUneMenuImage = aLaUneMenuImage;
    }

    public void setaLaUneMenuTitle(final String aLaUneMenuTitle) {
        this.aLaUneMenuTitle = aLaUneMenuTitle;
    }

    public void setTitlePlaceholderDuration(final int titlePlaceholderDuration) {
        this.titlePlaceholderDuration = titlePlaceholderDuration;
    }

    public void setTitlePlaceholderLabel(final String titlePlaceholderLabel) {
        this.titlePlaceholderLabel = titlePlaceholderLabel;
    }

    public void setInterstitialInterval(final int interstitialInterval) {
        this.interstitialInterval = interstitialInterval;
    }

    public void setPrehomeBaseUrl(final String prehomeBaseUrl) {
        this.prehomeBaseUrl = prehomeBaseUrl;
    }

    public void setPrehomeHtml(final String prehomeHtml) {
        this.prehomeHtml = prehomeHtml;
    }

    /**
     * The flag's accessors are named isTF1Enabled and setTF1Enabled, unlike the field's casing;
     * the value is false until set.
     */
    public boolean isTF1Enabled() {
        return tf1Enabled;
    }

    public void setTF1Enabled(final boolean tf1Enabled) {
        this.tf1Enabled = tf1Enabled;
    }
}
