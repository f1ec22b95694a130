/*
 * Keeps one of four carousel tabs current: the button at index i switches to the gallery at the
 * same index, and the constructor starts on tab 0. setCurrent only clears state, deselecting every
 * button and hiding every gallery, so onSlide has to select and show the chosen one.
 */
package beltetia.mobile.android.lib.ui.murduson.widgets.carroussel;

import android.view.View;

import beltetia.mobile.android.lib.R;

/**
 * Onglets du carroussel (0 favoris, 1 géolocalisées, 2 toutes, 3 webradios) : un seul onglet
 * sélectionné et une seule galerie visible. onSlide montre l'onglet choisi.
 */
public abstract class Slider {

    private final View[] boutons;
    private final View[] galeries;
    /**
     * Stays -1 only until the constructor calls setCurrent(0); later values are not range-checked.
     */
    private int current = -1;

    public Slider(View parent) {
        boutons = new View[]{parent.findViewById(R.id.carroussel_btFav), parent.findViewById(R.id.carroussel_btGeo),
                parent.findViewById(R.id.carroussel_btAll), parent.findViewById(R.id.carroussel_btWebRadios)};
        galeries = new View[]{parent.findViewById(R.id.carroussel_galleryFav), parent.findViewById(R.id.carroussel_galleryGeo),
                parent.findViewById(R.id.carroussel_galleryAll), parent.findViewById(R.id.carroussel_galleryWebRadios)};
        for (int i = 0; i < boutons.length; i++) {
            final int index = i;
            boutons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrent(index);
                }
            });
        }
        // This calls onSlide from the superclass constructor, before any field of the subclass has
        // been assigned.
        setCurrent(0);
    }

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
        for (int i = 0; i < boutons.length; i++) {
            boutons[i].setSelected(false);
            galeries[i].setVisibility(View.GONE);
        }
        onSlide(current);
    }

    protected abstract void onSlide(int current);
}
