/*
 * Base of the radio list screens: a subclass supplies the header and the rows, and can change the
 * empty message, arrow, counter, fast scroll and logo through the protected hooks. onCreateView
 * inflates the layout, sends row clicks to onClick and calls init, which sorts the rows and sets a
 * fresh adapter; init can be called again to rebuild the list. toItems turns radio ids into rows
 * that hold the id in data, which the default onClick plays.
 */
package beltetia.mobile.android.lib.ui.radios;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import beltetia.mobile.android.lib.R;
import beltetia.mobile.android.lib.datas.Radio;
import beltetia.mobile.android.lib.ui.fragments.LesIndesFragment;
import beltetia.mobile.android.lib.utils.TrackingUtils;
import beltetia.mobile.android.lib.utils.Utils;

/**
 * Liste de radios : entête, une ligne par radio (logo, nom, compteur, flèche), message si vide.
 */
public abstract class RadiosListFragment extends LesIndesFragment {

    /**
     * Immutable row; toString gives the label, which ArrayAdapter writes into
     * radios_liste_item_nom.
     */
    public static class ITEM_DATA {
        public final String id;
        public final String logoId;
        public final int iconId;
        public final String label;
        public final int cpt;
        public final boolean fiche;
        /**
         * For rows built by toItems this is the radio id as a String, and onClick casts it back.
         */
        public final Object data;

        public ITEM_DATA(String id, String logoId, int iconId, String label, int cpt, boolean fiche, Object data) {
            this.id = id;
            this.logoId = logoId;
            this.iconId = iconId;
            this.label = label;
            this.cpt = cpt;
            this.fiche = fiche;
            this.data = data;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * Null until onCreateView runs, which init uses to tell whether a view exists yet.
     */
    private ListView liste;
    private TextView vide;

    protected abstract String getHeader();

    protected abstract List<ITEM_DATA> getItems();

    protected String getEmptyMessage() {
        return getString(R.string.radios_vide);
    }

    protected int getArrowRessourceId() {
        return R.drawable.recherche_lecture;
    }

    protected boolean useCpt() {
        return false;
    }

    protected boolean useFastScroll() {
        return false;
    }

    protected boolean useLogo() {
        return true;
    }

    /**
     * Sorts the list from getItems in place, so getItems must return a modifiable list. Case is
     * ignored, so "RFM" comes before "rtl" because f precedes t.
     */
    public List<ITEM_DATA> getSortedItems() {
        List<ITEM_DATA> items = getItems();
        Collections.sort(items, new Comparator<ITEM_DATA>() {
            @Override
            public int compare(ITEM_DATA a, ITEM_DATA b) {
                return String.CASE_INSENSITIVE_ORDER.compare(a.label, b.label);
            }
        });
        return items;
    }

    /** Une ligne touchee : la radio de la ligne est jouee. */
    public void onClick(ITEM_DATA item) {
        // The radio is chosen first, then tracking is prepared, then playback starts, so playStart
        // plays the id set just before.
        Utils.player.setRadioId((String) item.data);
        TrackingUtils.prepareStreaming(TrackingUtils.STREAMING_OBJET.Recherche);
        Utils.player.playStart();
    }

    /** Les lignes d'une liste d'ids de radios ou webradios. */
    protected List<ITEM_DATA> toItems(List<String> ids) {
        List<ITEM_DATA> result = new ArrayList<ITEM_DATA>();
        for (String id : ids) {
            Radio r = Utils.datas.getRadioOrWebRadio(id);
            if (r != null) {
                // r.getId() is kept for the logo and the fiche, and the requested id goes in data;
                // iconId and cpt start at 0.
                result.add(new ITEM_DATA(r.getId(), r.getLogoId(), 0, r.getNom(), 0, r.isFicheAutorisee(), id));
            }
        }
        return result;
    }

    @Override
    public TrackingUtils.STREAMING_ECRAN getEstatStreamingEcran() {
        return TrackingUtils.STREAMING_ECRAN.Autre;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.radios_liste, container, false);
        ((TextView) v.findViewById(R.id.radios_liste_entete)).setText(getHeader());
        vide = (TextView) v.findViewById(R.id.radios_liste_vide);
        liste = (ListView) v.findViewById(R.id.radios_liste);
        liste.setFastScrollEnabled(useFastScroll());
        liste.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RadiosListFragment.this.onClick((ITEM_DATA) parent.getItemAtPosition(position));
            }
        });
        init();
        return v;
    }

    /** (Re)construit la liste. */
    protected void init() {
        // Returns quietly when called before onCreateView, so a subclass can call init whenever
        // its data changes.
        if (liste == null) {
            return;
        }
        List<ITEM_DATA> items = getSortedItems();
        vide.setText(getEmptyMessage());
        // The message text is set before the visibility, so an empty list shows the subclass's own
        // text.
        vide.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        liste.setAdapter(new ArrayAdapter<ITEM_DATA>(getActivity(), R.layout.radios_liste_item, R.id.radios_liste_item_nom, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView reuses or inflates the row and writes the label. Every other view
                // below is reset for each row, because recycled rows keep the previous row's
                // state.
                View row = super.getView(position, convertView, parent);
                final ITEM_DATA item = getItem(position);
                ImageView logo = (ImageView) row.findViewById(R.id.radios_liste_item_logo);
                logo.setVisibility(useLogo() ? View.VISIBLE : View.GONE);
                if (useLogo()) {
                    Utils.imageLoader.loadRadioLogo(logo, item.id, item.logoId);
                }
                TextView cpt = (TextView) row.findViewById(R.id.radios_liste_item_cpt);
                cpt.setVisibility(useCpt() ? View.VISIBLE : View.GONE);
                // The text is set even when the counter is hidden, so a recycled row never shows a
                // stale count.
                cpt.setText(String.valueOf(item.cpt));
                ((ImageView) row.findViewById(R.id.radios_liste_item_fleche)).setImageResource(getArrowRessourceId());
                View fiche = row.findViewById(R.id.radios_liste_item_fiche);
                fiche.setVisibility(item.fiche ? View.VISIBLE : View.GONE);
                // A listener is set on every row, visible or not, so the captured item always
                // matches the row shown.
                fiche.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FicheRadioFragment.openFicheRadio(item.id);
                    }
                });
                return row;
            }
        });
    }
}
