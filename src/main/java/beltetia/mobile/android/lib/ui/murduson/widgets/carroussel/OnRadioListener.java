package beltetia.mobile.android.lib.ui.murduson.widgets.carroussel;

/**
 * Ecouteur du carroussel qui nomme le choix d'une radio : un clic sur un logo appelle onRadioSelected.
 */
public abstract class OnRadioListener implements Adapter.OnCarrousselClickListener {

    public abstract void onRadioSelected(String radioId);

    public abstract void onOpenRadioSociale(String radioId);

    @Override
    public void onRadioClick(String radioId) {
        onRadioSelected(radioId);
    }
}
