package beltetia.mobile.android.lib.events;

import beltetia.mobile.android.lib.ui.MenuSlide;

/**
 * Event lance après l'initialisation du menu sliding
 */
public class SlidingReadyEvent {

    private MenuSlide menu;

    /**
     * Hands the initialised sliding menu to receivers that need a reference to it.
     */
    public SlidingReadyEvent(MenuSlide menu) {
        this.menu = menu;
    }

    public MenuSlide getMenu() {
        return menu;
    }
}
