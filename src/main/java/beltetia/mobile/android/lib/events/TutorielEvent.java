/*
 * Describes one tutorial screen to show or hide, identified by an index that also selects a
 * drawable in pagesTutoriel, with a mode telling whether it was raised automatically or manually.
 * showIfNotSeen posts an automatic show event only for screens not yet marked seen.
 */
package beltetia.mobile.android.lib.events;

import beltetia.mobile.android.lib.R;
import beltetia.mobile.android.lib.utils.Utils;

public class TutorielEvent {
    public static final int TUTORIEL_MDSP_NOUVEAUTE = 0;
    public static final int TUTORIEL_MDSP_SELECTION = 1;
    public static final int TUTORIEL_MDSP_ARTISTES = 2;
    public static final int TUTORIEL_MDSP_ARTISTES_IMPORT = 3;
    public static final int TUTORIEL_MDSP_COUP_OEIL = 4;
    public static final int TUTORIEL_MDSP_RETOUR = 5;

    public static final int MODE_AUTO = 1;
    public static final int MODE_MANUAL = 2;

    public static final int ACTION_SHOW = 1;
    public static final int ACTION_HIDE = 2;

    /**
     * Indexed by the TUTORIEL_MDSP_ constants, 0 to 5, one drawable per screen.
     */
    public static final int[] pagesTutoriel = new int[]{
            R.drawable.tutoriel_0,
            R.drawable.tutoriel_1,
            R.drawable.tutoriel_2,
            R.drawable.tutoriel_3,
            R.drawable.tutoriel_4,
            R.drawable.tutoriel_5
    };

    private int indexPage;
    private int mode;
    private int action;

    /**
     * Argument order is index, action, mode, which differs from the field order.
     */
    public TutorielEvent(int indexPage, int action, int mode) {
        this.indexPage = indexPage;
        this.action = action;
        this.mode = mode;
    }


    /**
     * Returns true only when it posted, e.g. false for a screen already seen, so the caller knows
     * whether a tutorial is now on screen.
     */
    public static boolean showIfNotSeen(int i) {
        if (!Utils.datas.isTutoScreenSeen(i)) {
            Utils.events.post(new TutorielEvent(i, ACTION_SHOW, MODE_AUTO));
            return true;
        }
        return false;
    }

    public int getAction() {
        return action;
    }

    public int getIndexPage() {
        return indexPage;
    }

    public int getMode() {
        return mode;
    }

    /**
     * An action or mode value other than 1 or 2 makes both matching checks false.
     */
    public boolean isAuto() {
        return mode == MODE_AUTO;
    }

    public boolean isHide() {
        return action == ACTION_HIDE;
    }

    public boolean isManual() {
        return mode == MODE_MANUAL;
    }

    public boolean isShow() {
        return action == ACTION_SHOW;
    }

}
