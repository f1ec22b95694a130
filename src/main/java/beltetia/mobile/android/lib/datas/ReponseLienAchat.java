/*
 * Response wrapper holding a list of LienAchat entries, null until set.
 */
package beltetia.mobile.android.lib.datas;

import java.util.List;

public class ReponseLienAchat {
    private List<LienAchat> liensAchat;

    public List<LienAchat> getLiensAchat() {
        return liensAchat;
    }

    public void setLiensAchat(final List<LienAchat> liensAchat) {
        this.liensAchat = liensAchat;
    }
}
