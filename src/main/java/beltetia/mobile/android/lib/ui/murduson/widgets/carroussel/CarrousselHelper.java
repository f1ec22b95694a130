/*
 * Builds a four-tab radio carousel inside a root view: favorites, geolocated, all radios, and the
 * webradios of the current radio. Each tab is a Gallery with its own Adapter, filled only with ids
 * that pass isVisibleForRadio. One item-click listener serves all four galleries, records the
 * clicked id in lastClickId and forwards it to the caller's callback. The Slider switches tabs,
 * and its onSlide hook highlights the tab's button, shows its gallery and reselects
 * currentRadioId. updateSelected decides which tab shows a radio, keeping the current tab when it
 * holds the radio the user just clicked.
 */
package beltetia.mobile.android.lib.ui.murduson.widgets.carroussel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;

import java.util.ArrayList;
import java.util.List;

import beltetia.mobile.android.lib.R;
import beltetia.mobile.android.lib.datas.Radio;
import beltetia.mobile.android.lib.utils.LogUtils;
import beltetia.mobile.android.lib.utils.Utils;

/**
 * Classe permettant de créer le carroussel, ses onglets (favorites, localisées, etc.) et ses listeners
 */
public abstract class CarrousselHelper {

    /**
     * Keeps only the low 16 bits of the resource id, giving a value between 0 and 65535.
     */
    public final static int REQ_GEOLOC = R.id.carroussel_geoloc_return_from_settings & 0x0FFFF;

    private Gallery galleryFav;   // DOM galleryFav
    private Gallery galleryGeo;   // DOM galleryGeo
    private Gallery galleryAll;   // DOM galleryAll
    private Gallery galleryWebRadios;   // DOM galleryWebRadios
    private View btAll;         // DOM Bouton tous
    private View btGeo;         // DOM Bouton géo
    private View btFav;         // DOM Bouton favoris
    private View btWebRadios;         // DOM Bouton webradios

    private Adapter adapterFav;
    private Adapter adapterGeo;
    private Adapter adapterAll;
    private Adapter adapterWebRadios;
    private Slider slider;

    private String lastClickId = null;

    private static final String TAG = LogUtils.getLogTag(CarrousselHelper.class);

    public CarrousselHelper(View root, final Adapter.OnCarrousselClickListener clickListener) {

        // Inflating with root as parent attaches the carousel layout to root and returns root,
        // from which every view below is looked up.
        View parent = LayoutInflater.from(root.getContext()).inflate(R.layout.carroussel, (ViewGroup) root);

        galleryFav = (Gallery) parent.findViewById(R.id.carroussel_galleryFav);
        galleryGeo = (Gallery) parent.findViewById(R.id.carroussel_galleryGeo);
        galleryAll = (Gallery) parent.findViewById(R.id.carroussel_galleryAll);
        galleryWebRadios = (Gallery) parent.findViewById(R.id.carroussel_galleryWebRadios);

        btAll = parent.findViewById(R.id.carroussel_btAll);
        btGeo = parent.findViewById(R.id.carroussel_btGeo);
        btFav = parent.findViewById(R.id.carroussel_btFav);
        btWebRadios = parent.findViewById(R.id.carroussel_btWebRadios);


        parent.findViewById(R.id.carroussel_altGeo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOpenGeoloc();
            }
        });

        AdapterView.OnItemClickListener ocl = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long itemId) {
                // getRadioId folds the gallery's virtual position back into that gallery's own id
                // list.
                String radioId = ((Adapter) adapterView.getAdapter()).getRadioId(position);
                lastClickId = radioId;
                clickListener.onRadioClick(radioId);
            }
        };
        galleryFav.setOnItemClickListener(ocl);
        galleryGeo.setOnItemClickListener(ocl);
        galleryAll.setOnItemClickListener(ocl);
        galleryWebRadios.setOnItemClickListener(ocl);

        // enlève l'effet grisé sur les éléments autres que celui sélectionné
        galleryFav.setUnselectedAlpha(1f);
        galleryGeo.setUnselectedAlpha(1f);
        galleryAll.setUnselectedAlpha(1f);
        galleryWebRadios.setUnselectedAlpha(1f);

        // These calls run visible(), and so isVisibleForRadio, from inside the constructor, so a
        // subclass override runs before that subclass's own fields are initialised.
        adapterFav = new Adapter(galleryFav, visible(Utils.datas.getRadiosFavoritesIds()), R.drawable.carroussel_picto_favoris);
        adapterGeo = new Adapter(galleryGeo, visible(Utils.datas.getRadiosGeoLocalisees()), R.drawable.carroussel_picto_geo);
        adapterAll = new Adapter(galleryAll, visible(Utils.datas.getRadiosIds()), -1);
        // The webradio list starts empty and is filled by updateWebRadios once a radio is
        // selected.
        adapterWebRadios = new Adapter(galleryWebRadios, new ArrayList<String>(), -1);

        slider = new Slider(parent) {
            @Override
            protected void onSlide(int current) {
                View button;
                Gallery gallery;
                Adapter adapter;
                // Slider index 0 is favorites, 1 geolocated, 2 all radios, and any other index the
                // webradios.
                switch (current) {
                    case 0:
                        button = btFav;
                        gallery = galleryFav;
                        adapter = adapterFav;
                        break;
                    case 1:
                        button = btGeo;
                        gallery = galleryGeo;
                        adapter = adapterGeo;
                        break;
                    case 2:
                        button = btAll;
                        gallery = galleryAll;
                        adapter = adapterAll;
                        break;
                    default:
                        button = btWebRadios;
                        gallery = galleryWebRadios;
                        adapter = adapterWebRadios;
                        break;
                }
                button.setSelected(true);
                gallery.setVisibility(View.VISIBLE);
                // Until updateSelected has run, currentRadioId is null and the tab keeps its own
                // selection.
                if (currentRadioId != null) {
                    adapter.setSelectedId(currentRadioId);
                }
            }
        };


    }

    public abstract void onOpenGeoloc();

    /**
     * Whether the radio is offered in the lists; every radio unless a subclass says otherwise.
     */
    public boolean isVisibleForRadio(String radioId) {
        return true;
    }

    private List<String> visible(List<String> ids) {
        // Builds a new filtered list in the same order, leaving the list from Utils.datas
        // untouched.
        List<String> visibles = new ArrayList<String>();
        for (String id : ids) {
            if (isVisibleForRadio(id)) {
                visibles.add(id);
            }
        }
        return visibles;
    }

    private void updateWebRadios(String idRadio) {
        if (idRadio == null) { // cas de null
            adapterWebRadios.updateIds(new ArrayList<String>());
        } else if (!idRadio.equals(adapterWebRadios.getTag())) { // si pas la même id, on reload
            adapterWebRadios.updateIds(visible(Utils.datas.getWebRadiosIds(idRadio)));
        }
        adapterWebRadios.setTag(idRadio);
    }

    public void updateFavoris() {
        adapterFav.updateIds(visible(Utils.datas.getRadiosFavoritesIds()));
        // Each refresh also switches the slider to that tab: 0 for favorites, 1 for geolocated.
        slider.setCurrent(0);
    }

    public void updateGeoloc() {
        adapterGeo.updateIds(visible(Utils.datas.getRadiosGeoLocalisees()));
        slider.setCurrent(1);
    }

    private String currentRadioId;

    public void updateSelected(String id) {


        // met à jour la liste des webradios de la radio courante
        updateWebRadios(id);

        currentRadioId = id;

        // si la radio est celle du dernier clic, on privilégie le slider courant
        boolean isSameRadio = id.equals(lastClickId);

        if (!isSameRadio) {
            lastClickId = null;
        }

        int wantedIndex = -1;

        Radio radio = Utils.datas.getRadioOrWebRadio(id); // peut être une webradio

        int currentSlider = slider.getCurrent();
        // Only for the radio just clicked, it is looked up in the current tab's list; a hit
        // (wantedIndex not -1) lets the checks below keep that tab.
        if (isSameRadio) {
            if (currentSlider == 0) {
                wantedIndex = Utils.datas.getRadiosFavoritesIds().indexOf(id);
            } else if (currentSlider == 1) {
                wantedIndex = Utils.datas.getRadiosGeoLocalisees().indexOf(id);
            } else {
                wantedIndex = Utils.datas.getRadiosIds().indexOf(id);
            }
        }
        List<String> ids;
        Gallery galleryToSelect = null;
        int position;

        // Tab order is favorites, geolocated, all radios, then webradios. Example: slider on 1 and
        // the clicked radio is in both favorites and geolocated; wantedIndex is found in
        // geolocated, so the favorites test fails (wantedIndex set, slider not 0) and the
        // geolocated test succeeds. Without a hit, favorites win whenever they hold the radio.
        if ((wantedIndex == -1 || currentSlider == 0) && Utils.datas.getRadiosFavoritesIds().contains(id)) {
            position = 0;
            galleryToSelect = galleryFav;
            ids = Utils.datas.getRadiosFavoritesIds();
        } else if ((wantedIndex == -1 || currentSlider == 1) && Utils.datas.getRadiosGeoLocalisees().contains(id)) {
            position = 1;
            galleryToSelect = galleryGeo;
            ids = Utils.datas.getRadiosGeoLocalisees();
        } else if (!radio.isWebRadio()) {
            position = 2;
            galleryToSelect = galleryAll;
            ids = Utils.datas.getRadiosIds();
        } else {
            position = 3;
            galleryToSelect = galleryWebRadios;
            ids = Utils.datas.getWebRadiosIds();
            // In the webradios branch the selection uses the radio's own id from Utils.datas.
            id = radio.getId();
        }
        int pos = ids.indexOf(id);
        // A radio missing from the chosen list is looked up by its parent radio's id.
        if (pos == -1) {
            if (radio.getParentRadioId() != null) {
                pos = ids.indexOf(radio.getParentRadioId());
            }
        }
        if (pos == -1) {
            // If neither is found, the tab and selection stay as they are.
            return;
        }
        slider.setCurrent(position);
        Adapter a = (Adapter) galleryToSelect.getAdapter();
        a.setSelectedId(id);
    }
}
