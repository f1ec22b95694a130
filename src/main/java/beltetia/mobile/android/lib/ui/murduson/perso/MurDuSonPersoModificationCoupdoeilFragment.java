/*
 * Shows the user's favourite ambiances, radios and artists as one image grid sorted by name, and
 * lets a long press remove one of them after a confirmation. onCreateView builds the grid adapter
 * over the shared criteres list, then initCriteres fills that list from the favourites store; the
 * same method refills it after each removal. The confirmation layer and its yes/no buttons are
 * taken from the activity's views, and each long press rebinds both buttons to the pressed item.
 * The column count is reapplied on resume and on orientation events.
 */
package beltetia.mobile.android.lib.ui.murduson.perso;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import beltetia.mobile.android.lib.R;
import beltetia.mobile.android.lib.datas.Ambiance;
import beltetia.mobile.android.lib.datas.CritereMDSP;
import beltetia.mobile.android.lib.datas.MdsPersoFavoris;
import beltetia.mobile.android.lib.datas.Radio;
import beltetia.mobile.android.lib.datas.artiste.ArtisteListe;
import beltetia.mobile.android.lib.ui.fragments.LesIndesFragment;
import beltetia.mobile.android.lib.utils.LoaderUtils;
import beltetia.mobile.android.lib.utils.OrientationUtils.OrientationChangedEvent;
import beltetia.mobile.android.lib.utils.TrackingUtils;
import beltetia.mobile.android.lib.utils.Utils;

/**
 * Gere l'onglet COUP DOEIL du Mur du Son Perso
 */
public class MurDuSonPersoModificationCoupdoeilFragment extends LesIndesFragment implements View.OnLongClickListener
{
    private GridView grid;
    private View root;
    /**
     * Created once in onCreateView and rebuilt in place by initCriteres; the adapter reads this
     * same list object, so it is cleared and refilled rather than replaced.
     */
    private List<CritereMDSP> criteres;
    private MurDuSonPersoModificationCoupdoeilFragment.OnSaveClickListener onSaveClickListener;
    /**
     * Made visible only when no favourite id resolves to a cached item.
     */
    private View selectionVideLayer;
    private TextView confirmationText;
    private View confirmationLayer;
    private View confirmationYes;
    private View confirmationNo;

    /**
     * Permet d'écouter les évènements 'save' propagés par le coupdoeil
     */
    public class OnSaveClickListener implements View.OnClickListener
    {
        /**
         * Delegates to exitRequested, which pops this fragment off the back stack.
         */
        @Override
        public void onClick(View v)
        {
            // événement déclenché par le coupdoeil : retour à l'écran précédent
            exitRequested();
        }
    }

    /**
     * intialiser la liste des critères
     */
    private void initCriteres()
    {
        // Cleared first because initCriteres runs again after every removal; without it each call
        // would append duplicates.
        criteres.clear();
        // remplissage de la liste des criteres
        MdsPersoFavoris favoris = Utils.datas.getMdsPersoFavoris();
        for (String id : favoris.getAmbiancesFavoritesIds())
        {
            // Ids whose lookup returns null are skipped, so a favourite missing from the data
            // cache simply does not appear in the grid.
            Ambiance ambiance = Utils.datas.getAmbiance(id);
            if (ambiance != null)
                criteres.add(ambiance);
        }
        for (String id : favoris.getRadiosFavoritesIds())
        {
            Radio radio = Utils.datas.getRadioOrWebRadio(id);
            if (radio != null)
                criteres.add(radio);
        }
        // Items are added as ambiances, then radios, then artists; Collections.sort is stable, so
        // an ambiance and an artist with the same name keep that order.
        for (String id : favoris.getArtistesFavorisIds())
        {
            ArtisteListe critereMDSP = Utils.datas.getCacheArtiste(id);
            if (critereMDSP != null)
                criteres.add(critereMDSP);
        }
        // si la liste est vide, on affiche le layer qui va bien
        if (criteres.size() > 0)
        {
            selectionVideLayer.setVisibility(View.GONE);
            // tri de "a" jusqu'a "z"
            Collections.sort(criteres, new Comparator<CritereMDSP>()
            {
                @Override
                public int compare(CritereMDSP critereMDSP1, CritereMDSP critereMDSP2)
                {
                    // String.compareTo is case-sensitive: uppercase letters sort before lowercase,
                    // so "Zebra" comes before "abba".
                    return critereMDSP1.getNom().compareTo(critereMDSP2.getNom());
                }
            });
        }
        else
            selectionVideLayer.setVisibility(View.VISIBLE);
        // mise à jour de la grid
        ((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Reset du nombre de colonnes de la grille
     */
    private void resetGridColumns()
    {
        // The grid is null until onCreateView has run, which can happen if an orientation event
        // arrives first.
        if ( grid != null )
        {
            // Read from an integer resource, so the value can change with the current
            // configuration, such as orientation.
            int nbColonnes = getResources().getInteger(R.integer.mdsp_modification_nbColonnes);
            grid.setNumColumns(nbColonnes);
            ((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * retour à la page d'avant !
     *
     * @return toujours false
     */
    @Override
    public boolean exitRequested()
    {
        getActivity().getSupportFragmentManager().popBackStack();
        // Returns false whether or not the pop succeeds.
        return false;
    }

    /**
     * Override pour la gestion d'un estat si besoin
     */
    @Override
    public TrackingUtils.STREAMING_ECRAN getEstatStreamingEcran()
    {
        // No streaming screen is reported for this page.
        return null;
    }

    /**
     * Overidden : retourne le titre pour la page
     */
    @Override
    public String getTitle()
    {
        return getString(R.string.mdsperso_coup_doeil_titre);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        trackPage("mur perso", "edition", "coup doeil");
        root = inflater.inflate(R.layout.murduson_perso_coupdoeil, container, false);

        // initialisation des listeners
        onSaveClickListener = new OnSaveClickListener();

        // initialisation des objets non graphiques
        selectionVideLayer = root.findViewById(R.id.murduson_coup_doeil_vide_layer);
        // These views are looked up in the activity's layout, not in this fragment's root, so they
        // must exist there before this runs.
        confirmationLayer  = getActivity().findViewById(R.id.confirmation_layer);
        confirmationText   = (TextView) getActivity().findViewById(R.id.confirmation_text);
        confirmationYes    = getActivity().findViewById(R.id.confirmation_oui);
        confirmationNo     = getActivity().findViewById(R.id.confirmation_non);

        // prepara de la grille
        grid = (GridView) root.findViewById(R.id.mdsperso_modif_grid);
        // Must exist before setAdapter and initCriteres, both of which read it.
        criteres = new ArrayList<>();
        grid.setAdapter(new BaseAdapter()
        {
            LayoutInflater layoutInflater = inflater;

            @Override
            public int getCount()
            {
                return criteres.size();
            }

            @Override
            public Object getItem(int i)
            {
                return criteres.get(i);
            }

            @Override
            public long getItemId(int i)
            {
                // Every item reports id 0, so ids cannot tell cells apart.
                return 0;
            }

            @Override
            public View getView(int i, View convertView, ViewGroup parent)
            {
                View retour;
                // la vue vaut null, on charge le layout
                if (convertView == null)
                {
                    // Passing the grid as parent with attach false lets the cell's layout
                    // parameters resolve without adding it to the grid here.
                    retour = layoutInflater.inflate(R.layout.murduson_perso_coupdoeil_cell, grid, false);
                }
                else
                {
                    retour = convertView;
                }
                // on utilise maintenant l'image de l'item en cours
                CritereMDSP critereMDSP = criteres.get(i);
                ImageView imageView = (ImageView) retour.findViewById(R.id.murduson_coupdoeil_cell_image);
                LoaderUtils.loadAsyncPhoto(critereMDSP.getUrlImage(), imageView, critereMDSP.getIdPlaceholder(), false, null);
                // The tag is rewritten on every bind because cells are recycled; onLongClick reads
                // it to know which item was pressed.
                retour.setTag(R.id.tag_mdsp_critere, critereMDSP);
                retour.setOnLongClickListener(MurDuSonPersoModificationCoupdoeilFragment.this);
                return retour;
            }
        });

        initCriteres();

        return root;
    }

    /**
     * Appui long sur une cellule
     */
    @Override
    public boolean onLongClick(View v)
    {
        // Null for any view that never went through getView's tagging.
        final CritereMDSP critereMDSP = (CritereMDSP) v.getTag(R.id.tag_mdsp_critere);
        if (critereMDSP != null)
        {
            confirmationText.setText(getString(R.string.mdsperso_coup_doeil_suppression));
            View.OnClickListener listener = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Both buttons hide the layer; only the yes button removes the favourite and
                    // rebuilds the grid.
                    if (v.getId() == R.id.confirmation_oui)
                    {
                        Utils.datas.getMdsPersoFavoris().removeCritere(critereMDSP);
                        // Rebuilding re-reads the favourites store, so the removed item disappears
                        // and the empty layer shows if it was the last one.
                        initCriteres();
                    }
                    confirmationLayer.setVisibility(View.GONE);
                }
            };
            // Setting both listeners on each long press replaces the previous binding, so the item
            // removed is always the one pressed last.
            confirmationYes.setOnClickListener(listener);
            confirmationNo.setOnClickListener(listener);
            confirmationLayer.setVisibility(View.VISIBLE);
        }
        // Returns false, so the long click is reported as not consumed.
        return false;
    }

    @Subscribe
    public void onOrientationChanged(OrientationChangedEvent event)
    {
        // The activity is reconfigured before the columns are reset, so the column resource is
        // read after the new configuration applies.
        Utils.config.configureForOrientation(getActivity());
        resetGridColumns();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // mise a jour du nombre de colonnes
        resetGridColumns();
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

}
