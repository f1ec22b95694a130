/*
 * Same fields and URL choice as FacebookMessage, but tagged as twitter.
 */
package beltetia.mobile.android.lib.datas;

public class TwitterMessage extends FacebookMessage {

    @Override
    public String getSocialNetwork() {
        return "twitter";
    }
}
