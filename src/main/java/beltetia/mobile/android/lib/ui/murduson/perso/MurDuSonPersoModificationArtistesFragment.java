package beltetia.mobile.android.lib.ui.murduson.perso;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import beltetia.mobile.android.lib.R;
import beltetia.mobile.android.lib.datas.artiste.ArtisteListe;
import beltetia.mobile.android.lib.events.FavorisChangeEvent;
import beltetia.mobile.android.lib.events.GoToEvent;
import beltetia.mobile.android.lib.events.MdsPersoArtisteCheckEvent;
import beltetia.mobile.android.lib.events.MdsPersoArtisteSuggestEvent;
import beltetia.mobile.android.lib.events.TutorielEvent;
import beltetia.mobile.android.lib.events.artistes.SonoriteArtistesLoadedEvent;
import beltetia.mobile.android.lib.utils.LoaderUtils;
import beltetia.mobile.android.lib.utils.LogUtils;
import beltetia.mobile.android.lib.utils.OrientationUtils.OrientationChangedEvent;
import beltetia.mobile.android.lib.utils.Utils;

/**
 * Gere l'onglet ARTISTES du Mur du Son Perso
 */
public class MurDuSonPersoModificationArtistesFragment extends MurDuSonPersoModificationPageFragment<ArtisteListe> implements OnCheckedChangeListener
{
	/**
	 * logguage
	 */
	private static final String TAG = LogUtils.getLogTag(MurDuSonPersoModificationArtistesFragment.class);

    /**
     * Liste des resultats de la recherche
     */
    private List<ArtisteListe> listeArtistes = new ArrayList<>();

    private ListView listeResultats;

    /**
     * Dernier filtre saisi, seule la recherche correspondante met a jour la liste
     */
    private volatile String filtreCourant;

	/**
	 * Shows the intro above the grid. top selects the top-artists text, used when there are no
	 * favourite artists, instead of the favourites text. The first '@' in the text, if any, is
	 * drawn as the red search icon.
	 */
	private void handleIntroText(boolean top)
	{
		String text;
		if (top)
			text = Utils.application.getString(R.string.mdsperso_artistes_top_intro);
        else
            text = Utils.application.getString(R.string.mdsperso_artistes_favoris_intro);
        // gestion du placeholder en rouge de la loupe !
        int i = text.indexOf('@');
        TextView tvIntro = getIntroView();
        if (i > -1)
        {
            // A toujours revalider et pas avec un getIntrinsic !
            SpannableString ss = new SpannableString(text);
            Drawable d = ResourcesCompat.getDrawable(Utils.application.getResources(), R.drawable.search_red, null);
            // The icon is two thirds of the line height: a line height of 48 px gives a 32 px
            // square. ImageSpan draws with the drawable's bounds, so they must be set before the
            // span is used.
            int size = 2 * tvIntro.getLineHeight() / 3;
            d.setBounds(0, 0, size, size);
            // The span covers only the '@' character at i, so the icon takes its place in the
            // text.
            ss.setSpan(new ImageSpan(d, DynamicDrawableSpan.ALIGN_BASELINE), i, i + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            tvIntro.setText(ss);
        }
        else
            tvIntro.setText(text);
		tvIntro.setVisibility(View.VISIBLE);
	}

	@Override
	protected boolean addMarginOnImage()
	{
		return false;
	}
	
	/**
	 * appelé quand la recherche text est updaté
	 */
	@Override
	public void afterTextChanged(Editable s)
	{
		// Only the visible page reacts to the shared search field, so pages that are not shown do
		// not start their own searches.
		if (isVisibleToUser())
		{
			final String filtre = s.toString();
			filtreCourant = filtre;
			// With fewer than 2 characters nothing is searched. The ids are reset, the result list
			// is emptied and hidden, and suggestions are turned off.
			if (filtre.length() < 2)
			{
				initIds();
				listeArtistes.clear();
				Utils.events.post(new MdsPersoArtisteSuggestEvent(false));
				listeResultats.setVisibility(View.GONE);

			}
			else
			{
				// lance une recherche com si c'était une recherche de l'utilisateur
				AsyncTask<String, Void, Boolean> task = new AsyncTask<String, Void, Boolean>()
				{
					@Override
					protected Boolean doInBackground(String... params)
					{
						try
						{
							boolean voirListe = false;
							// Runs off the UI thread. Any exception is logged and the result list
							// is left as it was.
							final List<ArtisteListe> liste = Utils.datas.autocompleteArtiste(params[0]);
							
							if (liste != null && liste.size() > 0)
							{
								// Only the first result is compared with the filter, ignoring
								// case. If it matches exactly, the list stays hidden even when
								// there are more results.
								String nomExact = liste.get(0).getNomArtiste().toLowerCase();
								// pas besoin d'afficher si on a la recherche exacte seule !
								if (!filtre.toLowerCase().equals(nomExact))
								{
								    voirListe = true;
								}
							}
							final boolean afficher = voirListe;
							// listeArtistes backs the adapter, which reads it on the UI thread,
							// so it is only replaced there, and only for the last filter typed.
							getActivity().runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									if (!filtre.equals(filtreCourant))
										return;
									listeArtistes.clear();
									if (afficher)
										listeArtistes.addAll(liste);
									listeResultats.setVisibility(afficher ? View.VISIBLE : View.GONE);
									((BaseAdapter) listeResultats.getAdapter()).notifyDataSetChanged();
								}
							});
							// Posted from the background thread. It is true only when the result
							// list was scheduled for display.
							if (filtre.equals(filtreCourant))
								Utils.events.post(new MdsPersoArtisteSuggestEvent(voirListe));
						}
						catch (Exception e)
						{
							Log.e(TAG, "recherche artistes", e);
						}
						return true;
					}
				};
				task.execute(filtre);
			}
		}
	}

	/**
	 * La fonction getDataItem doit retourner l'artiste dont l'id est passé en param
	 */
	@Override
	protected ArtisteListe getDataItem(String id)
	{
		return Utils.datas.getCacheArtiste(id);
	}

	/**
	 * La fonction getIdsFromData doit retourner la liste des ids pour cette data page
	 */
	@Override
	protected List<String> getIdsFromData()
	{
		// With no favourite artists the page falls back to the top artists, unsorted. Favourites
		// are sorted in place on the list returned here.
		List<String> ids = Utils.datas.getMdsPersoFavoris().getArtistesFavorisIds();
		if (ids == null || ids.size() == 0)
		{
			handleIntroText(true);
			ids = Utils.datas.getTopArtistesIds();
		}
        else
        {
            // tri alphabétique en fonction du nom de l'artiste
            // chargement de la map de noms
            final Map<String, String> mapNames = new HashMap<>();
            for (String id : ids)
            {
                ArtisteListe artiste = Utils.datas.getCacheArtiste(id);
                if (artiste != null)
                    mapNames.put(id, artiste.getNomArtiste());
                else
                    mapNames.put(id, "zzzzz");
            }
            // tri
            handleIntroText(false);
            Collections.sort(ids, new Comparator<String>()
            {
                @Override
                public int compare(String id1, String id2)
                {
                    // Every id was put into mapNames above, so the lookup always finds an entry.
                    // The comparison is case-sensitive, so uppercase names come before lowercase
                    // ones.
                    return mapNames.get(id1).compareTo(mapNames.get(id2));
                }
            });
        }
		return ids;
	}

	/**
	 * La fonction getImageId doit retourner l'iid de l'image pour l'item idx donné
	 */
	@Override
	protected String getImageId(int idx)
	{
		// idx indexes getFilteredIds(). This returns null when the artist is not in the cache.
		ArtisteListe artiste = getDataItem(getFilteredIds().get(idx));
		if (artiste == null)
			return null;
		return artiste.getIidPhoto();
	}

	/**
	 * La fonction getLibelle doit retourner le libellé pour l'item idx donné
	 */
	@Override
	protected String getLibelle(int idx)
	{
		ArtisteListe artiste = getDataItem(getFilteredIds().get(idx));
		if (artiste == null)
			return null;
		return artiste.getNomArtiste();
	}

	/**
	 * Retourne l'identifiant de la ressource placeholder à afficher en attendant le chargement de l'image
	 */
	@Override
	protected int getPlaceholderImage()
	{
		return R.drawable.icon_default_artiste;
	}

	@Override
	protected CharSequence getSearchHint()
	{
		return getString(R.string.mdsperso_recherche_artiste_hint);
	}

	/**
	 * Overriden par classe derivée si nécessaire, pour faire des actions complémentaires
	 */
	@Override
	protected void initViews()
	{
		super.initViews();
		View v = getImportView();
		v.setVisibility(View.VISIBLE);
		v.setOnClickListener(this);
	}

	/**
	 * La fonction isFavorite doit indiquer si l'item d'id donné est un favori
	 */
	@Override
	protected boolean isFavorite(String id)
	{
		return Utils.datas.getMdsPersoFavoris().containsArtisteId(id);
	}

	/**
	 * La fonction matchesFilter doit indiquer si l'item matche le texte de recherche
	 */
	@Override
	protected boolean matchesFilter(ArtisteListe item, String filter)
	{
		return item.getNomArtiste().toLowerCase().contains(filter.toLowerCase());
	}

	/**
	 * Appelé quand la checkbox change d'état : on gere la couleur du nom de l'artiste
	 */
	@Override
	public void onCheckedChanged(CompoundButton checkBox, boolean isChecked)
	{
		// The name TextView is a sibling of the checkbox in the row layout. The tag holding the
		// artist is set in getView.
		TextView nomArtiste = (TextView) ((View) checkBox.getParent()).findViewById(R.id.mdsperso_artist_search_nom);
		ArtisteListe artiste = (ArtisteListe) checkBox.getTag();
		if (isChecked)
		{
			nomArtiste.setTextColor(getResources().getColor(R.color.mds_perso_selected));
			// The artist is cached before its id is added, so later lookups by id, such as the
			// sorting and the coup d'oeil grid, can find its name.
			Utils.datas.addArtisteToCache(artiste);
			Utils.datas.getMdsPersoFavoris().addArtisteId(artiste.getIdArtiste());
			checkBox.setBackgroundResource(R.drawable.artist_check_on);
			// on indique que cet artiste est nouvellement choisi, il y a donc peut-etre d'autres artistes sonores pour cet
			// artiste
			MdsPersoArtisteCheckEvent event = new MdsPersoArtisteCheckEvent(artiste, true);
			Utils.events.post(event);
		}
		else
		{
			nomArtiste.setTextColor(getResources().getColor(R.color.mds_perso_search_result));
			Utils.datas.getMdsPersoFavoris().removeArtisteId(artiste.getIdArtiste());
			checkBox.setBackgroundResource(R.drawable.artist_check_off);
			// on indique qu'on a décoché cet artiste, il faudra le supprimer du cache existant si besoin
			MdsPersoArtisteCheckEvent event = new MdsPersoArtisteCheckEvent(artiste, false);
			Utils.events.post(event);
		}
	}

	@Override
	public void onClick(View v)
	{
		// The import button is handled here. Every other click goes to the parent page.
		if (v.getId() == R.id.mdsperso_bouton_import)
        {
            // The loading runs on a separate thread. Its result comes back through
            // onSaveClickListener's bus as SonoriteArtistesLoadedEvent, handled below.
            new Thread()
            {
                @Override
                public void run()
                {
                    // chargement des artistes sonores, le résultat arrive par SonoriteArtistesLoadedEvent
                    Utils.datas.searchSonoriteArtiste();
                }
            }.start();
        }
		else
		    super.onClick(v);
	}

	@Nullable
	@Override
	public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View res = super.onCreateView(inflater, container, savedInstanceState);

        // preparation de la liste des résultats de la recherche
        listeResultats = (ListView) getActivity().findViewById(R.id.mdsperso_listeresultats);
        // création de l'adapter
        BaseAdapter adapter = new BaseAdapter()
        {
            LayoutInflater inflater2 = inflater;

            @Override
            public int getCount()
            {
                return listeArtistes.size();
            }

            @Override
            public Object getItem(int i)
            {
                return listeArtistes.get((i));
            }

            @Override
            public long getItemId(int i)
            {
                // The item id is the position in listeArtistes.
                return i;
            }

            @Override
            public View getView(int i, View cl, ViewGroup viewGroup)
            {
                View retour;
                // si la vue est à null on l'instancie
                if ( cl == null )
                {
                    retour = inflater2.inflate(R.layout.lesindesradio_artist_search, listeResultats, false);
                }
                else
                {
                    retour = cl;
                }
                // chargement de l'image issue de internet
                ArtisteListe artiste = listeArtistes.get(i);
				ImageView imageView = (ImageView) retour.findViewById(R.id.mdsperso_artist_search_image);
				LoaderUtils.loadAsyncPhoto(artiste.getIidPhoto(), imageView, getPlaceholderImage(), addMarginOnImage(), null);
                // en fonction des besoins, on change la sélection
                TextView nomArtiste = (TextView) retour.findViewById(R.id.mdsperso_artist_search_nom);
                CheckBox checkBox = (CheckBox) retour.findViewById(R.id.mdsperso_artist_search_checkbox);
                nomArtiste.setText(artiste.getNomArtiste());
                // tag utilisé dans le oncheckedchanged
                checkBox.setTag(artiste);
                boolean isCheck = Utils.datas.getMdsPersoFavoris().containsArtisteId(artiste.getIdArtiste());
                // The listener is detached while the row takes its artist's state, so binding toggles no favourite.
                checkBox.setOnCheckedChangeListener(null);
                checkBox.setChecked(isCheck);
                // si la checkbox a changé d'état, on appelle onCheckedChanged
                checkBox.setOnCheckedChangeListener(MurDuSonPersoModificationArtistesFragment.this);
                if (isCheck)
                {
                    nomArtiste.setTextColor(getResources().getColor(R.color.mds_perso_selected));
                    checkBox.setBackgroundResource(R.drawable.artist_check_on);
                }
                else
                {
                    nomArtiste.setTextColor(getResources().getColor(R.color.mds_perso_search_result));
                    checkBox.setBackgroundResource(R.drawable.artist_check_off);
                }
                return retour;
            }
        };
        listeResultats.setAdapter(adapter);
        // préparation du clique
        listeResultats.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.mdsperso_artist_search_checkbox);
                // Toggling the checkbox goes through onCheckedChanged, so a row click has the same
                // effect as a checkbox click.
                checkBox.setChecked(!checkBox.isChecked());
            }
        });

		return res;
	}

	/**
	 * ecoute du favorisChangeEvent => refresh
	 */
	@Subscribe
	public void onFavorisChangeEvent(FavorisChangeEvent event)
	{
		updateData();
	}

	@Override
	@Subscribe
	public void onOrientationChanged(OrientationChangedEvent event)
	{
		super.onOrientationChanged(event);
	}

	/**
	 * Chargement de la liste des artistes sonores
	 */
	@Subscribe
	public void onSonoriteArtistesLoadedEvent(SonoriteArtistesLoadedEvent event)
	{
		// A null list means the load failed, and an empty list means there is nothing to import.
		// Alerts are shown through runOnUiThread because this event can arrive off the UI thread.
		if (event.getListeArtistesSonorite() != null)
		{
			// au moins un artiste sonore
			if (event.getListeArtistesSonorite().size() > 0)
			{
				// on bascule sur l'ecran d'import et on demande la selection d'une sonorité
				GoToEvent goToEvent = new GoToEvent(new MurDuSonPersoImportArtistesFragment(), true);
				Utils.events.post(goToEvent);
			}
			else
			{
				// on signale qu'il n'y a rien à charger !
				getActivity().runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						alert(getString(R.string.mdsperso_import_sonorite_artistes_empty));
					}
				});
			}
		}
		else
		{
			// erreur technique
			getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					alert(getString(R.string.mdsperso_import_sonorite_artistes_failure));
				}
			});
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser)
			TutorielEvent.showIfNotSeen(TutorielEvent.TUTORIEL_MDSP_ARTISTES);
	}

	@Override
	protected boolean showLabel()
	{
		return true;
	}

	/**
	 * La fonction toggleFavorite inverse l'etat favori de l'item d'id donné
	 */
	@Override
	protected boolean toggleFavorite(String id)
	{
		// Returns what toggleArtisteId returns for the id.
		return Utils.datas.getMdsPersoFavoris().toggleArtisteId(id);
	}

	/**
	 * la fonction useFilteredIds doit indiquer si la data page doit utiliser une liste d'id filtrée
	 */
	@Override
	protected boolean useFilteredIds()
	{
		return false;
	}
}
