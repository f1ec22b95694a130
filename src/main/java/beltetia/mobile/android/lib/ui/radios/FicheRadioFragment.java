/*
 * Shows the detail screen of one radio or web radio. openFicheRadio stores its id in the fragment
 * arguments under KEY_ID_RADIO and then posts a GoToEvent. onCreateView binds the views and posts
 * UpdateRadioEvent and UpdateDerniersTitresEvent, which come back through the event bus to
 * updateFicheRadio and updateDerniersTitres. onResume sets the static displayed flag and starts
 * two background loops: one posts a titles refresh every 10 s, the other refreshes the
 * RadioSociale data of idRadioSocialeSuivie. onPause clears the flag, so both loops end after
 * their current sleep, and static running flags keep at most one of each loop alive across all
 * instances.
 */
package beltetia.mobile.android.lib.ui.radios;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import beltetia.mobile.android.lib.R;
import beltetia.mobile.android.lib.datas.ArtisteTitre;
import beltetia.mobile.android.lib.datas.ArtistesTitres;
import beltetia.mobile.android.lib.datas.Frequence;
import beltetia.mobile.android.lib.datas.Radio;
import beltetia.mobile.android.lib.datas.RadioSociale;
import beltetia.mobile.android.lib.events.EstatClickEvent;
import beltetia.mobile.android.lib.events.FavoriChangeEvent;
import beltetia.mobile.android.lib.events.GoToEvent;
import beltetia.mobile.android.lib.player.IPlayer;
import beltetia.mobile.android.lib.player.PlayerStatusChangedEvent;
import beltetia.mobile.android.lib.events.RadioSocialeUpdatedEvent;
import beltetia.mobile.android.lib.events.StreamingDiffereUpdatedEvent;
import beltetia.mobile.android.lib.events.UpdateDerniersTitresEvent;
import beltetia.mobile.android.lib.events.UpdateRadioEvent;
import beltetia.mobile.android.lib.ui.fragments.LesIndesFragment;
import beltetia.mobile.android.lib.ui.murduson.widgets.carroussel.Adapter;
import beltetia.mobile.android.lib.ui.radiosociale.RadioSocialeFragment;
import beltetia.mobile.android.lib.ui.utils.InAppNotif;
import beltetia.mobile.android.lib.ui.utils.ShareUtils;
import beltetia.mobile.android.lib.ui.utils.StreamingDiffereUtils;
import beltetia.mobile.android.lib.ui.widgets.ExpandableTextView;
import beltetia.mobile.android.lib.utils.Datas;
import beltetia.mobile.android.lib.utils.LogUtils;
import beltetia.mobile.android.lib.utils.TrackingUtils;
import beltetia.mobile.android.lib.utils.Utils;
import beltetia.mobile.android.lib.ws.parsers.ArchivesParser;

/**
 Ecran affichant les informations d une radio.
 */
public class FicheRadioFragment extends LesIndesFragment implements View.OnClickListener {

    /**
     * Purpose string passed to StreamingDiffereUtils by both the weather and the news buttons.
     */
    private static final String STREAMING_PURPOSE_FICHE_RADIO = "STREAMING_PURPOSE_FICHE_RADIO";
    /**
     * Clé utilisée pour stocker l'id de la radio en cours d'affichage
     */
    public final static String KEY_ID_RADIO = "idRadio";
    /**
     * One parser shared by every instance and by every titles-fetch thread.
     */
    private static final ArchivesParser archivesParser = new ArchivesParser();
    /**
     * Guards titreUpdateRunning, so that only one titles loop can claim the flag at a time.
     */
    private static final Object TITRE_UPDATE_LOCK = new Object();
    /**
     * Guards radioSocialeUpdateRunning in the same way for the RadioSociale loop.
     */
    private static final Object RADIO_SOCIALE_UPDATE_LOCK = new Object();
    /** Nombre de titres a afficher */
    private final static int MAX_COUNT_DERNIERS_TITRES = 5;
    /** Intervale entre les mises à jour de donnees */
    private static final long PERIOD_MISE_A_JOUR = 10000;
    private final static String TAG = LogUtils.getLogTag(FicheRadioFragment.class);
    /**
     * Static, so the flag is shared by all instances; it is true while a
     * FicheRadioTitresUpdateThread loop owns it.
     */
    private static boolean titreUpdateRunning = false;
    /**
     * Set true in onResume and false in onPause; both update loops read it on each iteration and
     * stop once it is false.
     */
    private static boolean displayed = false;
    private static boolean radioSocialeUpdateRunning = false;
    /** Id de la radio suivie par la boucle RadioSociale, celle du dernier ecran affiche */
    private static volatile String idRadioSocialeSuivie;
    /**
     * Demande l'ouverture de la fiche d'une radio.
     *
     * @param idRadio id de la radio a afficher
     */
    public static void openFicheRadio(String idRadio) {
        // The id must resolve to a radio here, because its type and identifier are read at once
        // for the click-tracking event.
        Radio radio = Utils.datas.getRadioOrWebRadio(idRadio);
        Utils.events.post(new EstatClickEvent("recherche", radio.isWebRadio() ? "webradio" : "radio", radio.getIdentifiant()));
        // The RadioSociale refresh runs on its own thread, so the screen is opened without waiting
        // for it; any failure is only logged.
        new Thread() {
            public void run() {
                try {
                    // Mise a jour des données de la RadioSociale
                    Utils.datas.updateRadioSociale(idRadio);
                } catch (Throwable t) {
                    Log.e(TAG, "Erreur Update des RS", t);
                }
            }
        }.start();


        FicheRadioFragment fragment = new FicheRadioFragment();
        Bundle b = new Bundle();
        b.putString(KEY_ID_RADIO, idRadio);
        fragment.setArguments(b);

        Utils.events.post(new GoToEvent(fragment, true));
    }

    @Override
    public boolean centerLayoutOnTablette() {
        return true;
    }

    @Override
    public TrackingUtils.STREAMING_ECRAN getEstatStreamingEcran() {
        return null;
    }

    /**
     * Time of the last accepted titles refresh for this instance; it starts at 0, so the first
     * request always passes the throttle.
     */
    private long lastTimeStamp;

    /**
     * Mise a jour des derniers titres affichés.
     */
    private void updateDerniersTitres(boolean forceNoProgress) {
        // Update max toutes les 10s
        long now = System.currentTimeMillis();
        // Throttle: if the last accepted request was at t=20000, a request at t=29999 gives 9999 <
        // 10000 and is dropped, while one at t=30000 proceeds. A loop post that arrives a few
        // milliseconds after the onCreateView post is therefore dropped too.
        if (now - lastTimeStamp < PERIOD_MISE_A_JOUR) {
            return;
        }
        lastTimeStamp = now;
        // The activity is taken on the calling thread before the fetch starts, and its
        // runOnUiThread delivers the result.
        final Activity activity = getActivity();
        new Thread() {
            public void run() {
                // Uses the loaded radio's id when radio is set and falls back to the argument id
                // otherwise.
                String id = idRadio;
                if (radio != null) {
                    id = radio.getId();
                }
                ArtistesTitres archives = archivesParser.getArchives(id);
                // A null archive result is handled the same as a null list and shows the error
                // view.
                final List<ArtisteTitre> titres = archives != null ? archives.getArtistesTitres() : null;
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // There are three outcomes. Null shows the error view. An empty list shows
                        // the list with whatever rows it already holds. Otherwise the rows are
                        // filled first and then shown.
                        if (titres == null) {
                            ficheRadioDerniersTitresErreur.setVisibility(View.VISIBLE);
                            ficheRadioDerniersTitresChargement.setVisibility(View.GONE);
                            ficheRadioListeDerniersTitres.setVisibility(View.GONE);
                        } else if (titres.size() == 0) {
                            ficheRadioDerniersTitresErreur.setVisibility(View.GONE);
                            ficheRadioDerniersTitresChargement.setVisibility(View.GONE);
                            ficheRadioListeDerniersTitres.setVisibility(View.VISIBLE);
                        } else {
                            // Only TextView children receive titles, in order, as "Titre -
                            // Artiste". With 8 titles and 6 TextView rows, count is 5, so rows 1
                            // to 5 are filled and row 6 keeps its old text. With 3 titles, rows 4
                            // to 6 keep theirs.
                            int count = Math.min(MAX_COUNT_DERNIERS_TITRES, titres.size());
                            int i = 0;
                            for (int j = 0; j < ficheRadioListeDerniersTitres.getChildCount(); j++) {
                                View v = ficheRadioListeDerniersTitres.getChildAt(j);
                                if (v instanceof TextView) {
                                    if (i < count) {
                                        ArtisteTitre titre = titres.get(i++);
                                        ((TextView) v).setText(titre.getTitre() + " - " + titre.getArtiste());
                                    }
                                }
                            }
                            ficheRadioDerniersTitresErreur.setVisibility(View.GONE);
                            ficheRadioDerniersTitresChargement.setVisibility(View.GONE);
                            ficheRadioListeDerniersTitres.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Fills every static part of the screen from radio, which onCreateView loaded. The work is
     * posted through runOnUiThread, so it can be called from any thread, including bus handlers.
     */
    private void updateFicheRadio() {
        Log.d(TAG, "Mise a jour fiche radio");
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (radio.isWebRadio()) {
                    ficheRadioSlogan.setText(radio.getSlogan());
                } else {
                    // A regular radio shows its slogan followed by the player's bitrate in
                    // parentheses, for example "S (B)" for slogan S and bitrate B; a web radio
                    // shows the slogan alone.
                    ficheRadioSlogan.setText(radio.getSlogan() + String.format(" (%s)", Utils.player.getBitrate()));
                }
                ficheRadioDescription.setText(Html.fromHtml(radio.getDescription()));
                StringBuilder frequences = new StringBuilder();
                for (Frequence f : radio.getFrequences()) {
                    // Entries are joined with "  -  ", so two frequencies give "A - 1  -  B - 2",
                    // and an empty list leaves the text empty.
                    frequences.append(frequences.length() > 0 ? "  -  " : "").append(f.getCommune()).append(" - ").append(f.getFrequence());
                }
                ficheRadioFrequences.setText(frequences);
                // le logo
                int w = Utils.getArrowWidth();
                int h = Utils.getArrowHeight();
                // The placeholder is shown when the radio has no logo id and is also the default
                // image given to the carousel.
                int defId = R.drawable.placeholder_radio;
                if (radio.isWebRadio()) {
                    defId = R.drawable.placeholder_webradio;
                }
                String logoId = radio.getLogoId();
                if (logoId == null) {
                    ficheRadioLogo.setImageDrawable(getResources().getDrawable(defId));
                    ficheRadioLogo.setTag("");
                } else {
                    Utils.imageLoader.loadRadioLogo(ficheRadioLogo, radio.getId(), logoId);
                }

                // faut-il afficher le bouton favori ?
                if (radio.isWebRadio()) {
                    // Only regular radios can be favorites, so the button is hidden for web
                    // radios.
                    ficheRadioFavori.setVisibility(View.GONE);
                } else {
                    ficheRadioFavori.setVisibility(View.VISIBLE);
                }
                // est-ce une radio favorite
                ficheRadioFavori.setSelected(Utils.datas.isRadioFavorite(radio.getId()));

                // si on a 1 page twitter, on affiche le bouton
                if (radio.getUrlTwitter() == null) {
                    ficheRadioTwitter.setVisibility(View.GONE);
                } else {
                    // The button is made visible in both branches; wide tablets also request a new
                    // layout and stretch the icon with FIT_XY. The Facebook and web buttons below
                    // follow the same pattern.
                    ficheRadioTwitter.setVisibility(View.VISIBLE);
                    if (Utils.isWideTablet()) {
                        ficheRadioTwitter.setVisibility(View.VISIBLE);
                        ficheRadioTwitter.requestLayout();
                        ficheRadioTwitter.setScaleType(ImageView.ScaleType.FIT_XY);
                    } else {
                        ficheRadioTwitter.setVisibility(View.VISIBLE);
                    }
                }

                if (radio.getUrlFacebook() == null) {
                    ficheRadioFacebook.setVisibility(View.GONE);
                } else {
                    ficheRadioFacebook.setVisibility(View.VISIBLE);
                    if (Utils.isWideTablet()) {
                        ficheRadioFacebook.setVisibility(View.VISIBLE);
                        ficheRadioFacebook.requestLayout();
                        ficheRadioFacebook.setScaleType(ImageView.ScaleType.FIT_XY);
                    } else {
                        ficheRadioFacebook.setVisibility(View.VISIBLE);
                    }
                }

                if (radio.getUrlSite() == null) {
                    ficheRadioWeb.setVisibility(View.GONE);
                } else {
                    ficheRadioWeb.setVisibility(View.VISIBLE);
                    if (Utils.isWideTablet()) {
                        ficheRadioWeb.setVisibility(View.VISIBLE);
                        ficheRadioWeb.requestLayout();
                        ficheRadioWeb.setScaleType(ImageView.ScaleType.FIT_XY);
                    } else {
                        ficheRadioWeb.setVisibility(View.VISIBLE);
                    }
                }

                // faut-il afficher le bouton pour la météo
                if (radio.isWebRadio() || !radio.hasFlashMeteoAndMetas(Datas.STREAM_DEFAULT_PURPOSE)) {
                    // The weather button is shown only for a regular radio that has a weather
                    // flash with metadata on the default stream purpose; the news button below
                    // uses the same test.
                    ficheRadioMeteo.setVisibility(View.GONE);
                } else {
                    ficheRadioMeteo.setVisibility(View.VISIBLE);
                }
                // faut-il afficher le bouton pour les infos
                if (radio.isWebRadio() || !radio.hasFlashInfosAndMetas(Datas.STREAM_DEFAULT_PURPOSE)) {
                    ficheRadioInfos.setVisibility(View.GONE);
                } else {
                    ficheRadioInfos.setVisibility(View.VISIBLE);
                }

                // Faut-il afficher le bouton play dans l'écran fiche radio
                updatePlayButton();

                // faut-il afficher la radio Sociale de la radio 
                if (!radio.isRadioSociale()) {
                    // The RadioSociale block, with its new-message badge, is visible only for
                    // radios flagged as RadioSociale.
                    ficheRadioSocialeBloc.setVisibility(View.GONE);
                } else {
                    ficheRadioSocialeBloc.setVisibility(View.VISIBLE);
                }

                // faut-il afficher le titre des radios associees
                if ((Utils.datas.getWebRadiosIds(radio.getId())).size() <= 1) {
                    // The section title needs more than one associated web radio, while the block
                    // below needs at least one. With exactly one id, the carousel is shown without
                    // its title.
                    ficheradioWebradiosAssocieesTitre.setVisibility(View.GONE);
                } else {
                    ficheradioWebradiosAssocieesTitre.setVisibility(View.VISIBLE);
                }
                // la galerie des radios associees
                List<String> idsRadiosAssociees = new ArrayList();
                // on recupere la liste des radios associees
                if (radio != null) {
                    idsRadiosAssociees = Utils.datas.getWebRadiosIds(radio.getId());
                }
                // The Adapter is created once, on the first update. Later updates swap its id list
                // and call notifyDataSetChanged, so the Gallery and its click listener stay in
                // place.
                Adapter adapter = (Adapter) ficheradioRadiosAssociees.getAdapter();
                if (adapter == null) {
                    adapter = new Adapter(getActivity(), idsRadiosAssociees, w, h, defId);
                    ficheradioRadiosAssociees.setAdapter(adapter);
                } else {
                    adapter.setaRadiosAssociees(idsRadiosAssociees);
                    adapter.notifyDataSetChanged();
                }
                // l'affichage
                if (idsRadiosAssociees.isEmpty()) {
                    ficheradioRadiosAssocieesBloc.setVisibility(View.GONE);
                } else {
                    ficheradioRadiosAssocieesBloc.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public String getTitle() {
        // Used as the screen title, so radio must already be loaded.
        return radio.getNom();
    }

    @Override
    public void onClick(View v) {
        // Each button is recognised by its view id; all of them were registered with this fragment
        // as listener in onCreateView.
        if (v.getId() == R.id.ficheradio_btn_favoris) {
            // favoris
            if (radio != null) {
                // Toggles the stored favorite state. An addition also starts a share and shows an
                // "added" notice, a removal shows a "removed" notice, and in both cases the button
                // state is updated and a FavoriChangeEvent is posted. RadiosDernieresFragment
                // rebuilds its list when it receives that event.
                boolean newState = !Utils.datas.isRadioFavorite(radio.getId());
                Utils.datas.setRadioFavorite(radio.getId(), newState);
                if (newState) {
                    new ShareUtils(getActivity()).shareAjoutAuxFavoris(radio);
                    InAppNotif.doNotif(v.getContext(), getString(radio.isWebRadio() ? R.string.webradiofavorite_ajoutee : R.string.radiofavorite_ajoutee, radio.getNom()));
                } else {
                    InAppNotif.doNotif(v.getContext(), getString(radio.isWebRadio() ? R.string.webradiofavorite_supprimee : R.string.radiofavorite_supprimee, radio.getNom()));
                }
                // mise a jour du visuel du bouton
                v.setSelected(newState);
                // notification aux autres modules
                Utils.events.post(new FavoriChangeEvent(radio.getId()));
            }

        } else if (v.getId() == R.id.ficheradio_btn_share) {
            // partage
            new ShareUtils(getActivity()).shareRadio(radio);

        } else if (v.getId() == R.id.ficheradio_btn_radiosociale) {
            // lancer la radio sociale
            String radioType = Utils.datas.getRadioOrWebRadio(idRadio).isWebRadio() ? "webradio" : "radio";
            // The tracked label is "webradio" or "radio", taken from the type of the argument id.
            Utils.events.post(new EstatClickEvent("fiche radio", "social radio", radioType));

            RadioSocialeFragment.openRadioSociale(idRadio, "ficheRadio");

        } else if (v.getId() == R.id.ficheradio_btn_meteo) {
            // lancer le degroupage de streaming
            TrackingUtils.prepareStreaming(TrackingUtils.STREAMING_OBJET.FicheRadio);
            // Starts the weather stream for this radio; the news button below does the same with
            // STREAMING_TYPE_NEWS.
            new StreamingDiffereUtils(STREAMING_PURPOSE_FICHE_RADIO, idRadio, StreamingDiffereUtils.STREAMING_TYPE_METEO).start(getActivity());

        } else if (v.getId() == R.id.ficheradio_btn_infos) {
            // lancer le degroupage de streaming
            TrackingUtils.prepareStreaming(TrackingUtils.STREAMING_OBJET.FicheRadio);
            new StreamingDiffereUtils(STREAMING_PURPOSE_FICHE_RADIO, idRadio, StreamingDiffereUtils.STREAMING_TYPE_NEWS).start(getActivity());

        } else if (v.getId() == R.id.ficheradio_btn_twitter) {
            // lancer le twitter
            if (radio.getUrlTwitter() == null || radio.getUrlTwitter().trim().length() <= 0) {
                // A URL that is null, or blank after trim (for example "   "), counts as missing,
                // and only an error notice is shown.
                InAppNotif.doError(getActivity(), getString(R.string.menu_twitter_missing));
            } else {
                try {
                    // Any Throwable from parsing the URL or starting the activity is reported
                    // through sendError with the radio name and URL; no message is shown to the
                    // user.
                    startUrlActivity(radio.getUrlTwitter());
                } catch (Throwable t) {
                    getTrackingUtils().sendError("Url twitter incorrecte", radio.getNom() + " : " + radio.getUrlTwitter());
                }
            }

        } else if (v.getId() == R.id.ficheradio_btn_facebook) {
            // lancer le facebook
            if (radio.getUrlFacebook() == null || radio.getUrlFacebook().trim().length() <= 0) {
                InAppNotif.doError(getActivity(), getString(R.string.menu_facebook_missing));
            } else {
                try {
                    startUrlActivity(radio.getUrlFacebook());
                } catch (Throwable t) {
                    getTrackingUtils().sendError("Url facebook incorrecte", radio.getNom() + " : " + radio.getUrlFacebook());
                }
            }

        } else if (v.getId() == R.id.ficheradio_btn_web) {
            // lancer le site web
            if (radio.getUrlSite() == null || radio.getUrlSite().trim().length() <= 0) {
                InAppNotif.doError(getActivity(), getString(R.string.menu_siteweb_missing));
            } else {
                try {
                    startUrlActivity(radio.getUrlSite());
                } catch (Throwable t) {
                    getTrackingUtils().sendError("Url site incorrecte", radio.getNom() + " : " + radio.getUrlSite());
                }
            }

        } else if (v.getId() == R.id.ficheradio_play) {
            // On demarre la lecture
            Utils.player.setRadioId(radio.getId());
            // Same sequence as FicheRadioCarrouselListener: set the radio id, prepare tracking,
            // then start playback.
            TrackingUtils.prepareStreaming(TrackingUtils.STREAMING_OBJET.Fiche);
            Utils.player.playStart();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View v = inflater.inflate(R.layout.ficheradio, viewGroup, false);

        // Id de la radio en cours d'affichage
        Bundle params = getArguments();
        // The arguments written by openFicheRadio are expected here; without them params is null.
        idRadio = params.getString(KEY_ID_RADIO);
        Log.d(TAG, "idRadio : " + idRadio);

        // Registration comes before the two posts at the end of this method, so this fragment
        // receives its own update events.
        Utils.events.register(this);

        // Loaded once; every later update reads this same object.
        radio = Utils.datas.getRadioOrWebRadio(idRadio);

        ficheRadioSlogan = (TextView) v.findViewById(R.id.ficheradio_slogan);
        ficheRadioLogo = (ImageView) v.findViewById(R.id.ficheradio_logo);
        ficheRadioPlay = (ImageView) v.findViewById(R.id.ficheradio_play);
        ficheRadioPlay.setOnClickListener(this);
        ficheRadioDescription = (ExpandableTextView) v.findViewById(R.id.ficheradio_description);
        ficheRadioFavori = (Button) v.findViewById(R.id.ficheradio_btn_favoris);
        ficheRadioFavori.setOnClickListener(this);
        ficheRadioSociale = (Button) v.findViewById(R.id.ficheradio_btn_radiosociale);
        ficheRadioSociale.setOnClickListener(this);
        ficheRadioSocialeBloc = v.findViewById(R.id.ficheradio_bloc_radiosociale);
        pastilleRadioSociale = (TextView) v.findViewById(R.id.main_pastilleRadioSociale);
        pastillePlusRadioSociale = v.findViewById(R.id.main_pastillePlusRadioSociale);
        // setElevation exists only from Lollipop (API 21). The values stack the RadioSociale
        // button below its counter badge and the counter below the plus badge.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ficheRadioSociale.setElevation(1f);
            pastilleRadioSociale.setElevation(10f);
            pastillePlusRadioSociale.setElevation(20f);
        }
        ficheRadioPartage = (Button) v.findViewById(R.id.ficheradio_btn_share);
        ficheRadioPartage.setOnClickListener(this);
        ficheRadioMeteo = (Button) v.findViewById(R.id.ficheradio_btn_meteo);
        ficheRadioMeteo.setOnClickListener(this);
        ficheRadioInfos = (Button) v.findViewById(R.id.ficheradio_btn_infos);
        ficheRadioInfos.setOnClickListener(this);
        ficheRadioFrequences = (TextView) v.findViewById(R.id.ficheradio_frequences);
        ficheRadioDerniersTitresChargement = v.findViewById(R.id.ficheradio_historiqueLoading);
        ficheRadioDerniersTitresErreur = v.findViewById(R.id.ficheradio_historiqueError);
        ficheRadioListeDerniersTitres = (ViewGroup) v.findViewById(R.id.ficheradio_liste_historique);
        ficheRadioWeb = (ImageButton) v.findViewById(R.id.ficheradio_btn_web);
        ficheRadioWeb.setOnClickListener(this);
        ficheRadioFacebook = (ImageButton) v.findViewById(R.id.ficheradio_btn_facebook);
        ficheRadioFacebook.setOnClickListener(this);
        ficheRadioTwitter = (ImageButton) v.findViewById(R.id.ficheradio_btn_twitter);
        ficheRadioTwitter.setOnClickListener(this);

        ficheradioRadiosAssocieesBloc = v.findViewById(R.id.ficheradio_radios_associees_bloc);
        ficheradioWebradiosAssocieesTitre = (TextView) v.findViewById(R.id.ficheradio_webradios_associees_titre);
        ficheradioRadiosAssociees = (Gallery) v.findViewById(R.id.ficheradio_radios_associees);
        // la gestion du clic sur une radio associee
        FicheRadioCarrouselListener listener = new FicheRadioCarrouselListener(getActivity());
        ficheradioRadiosAssociees.setOnItemClickListener(listener);

        // envoi du message pour la mise à jour des données
        Utils.events.post(new UpdateRadioEvent());
        Utils.events.post(new UpdateDerniersTitresEvent(true));

        return v;
    }

    @Override
    public void onPause() {
        // Clearing the flag ends both loops after their current sleep, up to 10 s later.
        // Unregistering stops bus delivery to this fragment.
        displayed = false;
        Utils.events.unregister(this);
        super.onPause();
    }

    @Subscribe
    public void onPlayerUpdatedEvent(PlayerStatusChangedEvent evt) {
        // The play button follows player state changes for as long as the fragment is registered.
        updatePlayButton();
    }

    @Subscribe
    public void onRadioSocialeUpdatedEvent(RadioSocialeUpdatedEvent evt) {
        // RadioSociale updates for other radios are ignored; the loop's id can belong to whichever
        // fiche was resumed last.
        String idRadio = evt.getIdRadio();
        if (idRadio != null && idRadio.equals(this.idRadio)) {
            final RadioSociale radioSociale = Utils.datas.getRadioSociale(idRadio);
            // A missing RadioSociale counts as 0 new messages.
            final int nbNewMessages = radioSociale != null ? radioSociale.getNbNewMessages() : 0;
            if (radioSociale != null) {
                Log.d(TAG, "Nombre de nouveaux messages " + radioSociale.getNbNewMessages());
            }
            // This event is posted from the background RadioSociale loop, so view changes go
            // through runOnUiThread. With 3 new messages the counter shows "3" and the plus badge
            // is hidden; with 0 the counter is hidden and, on API 21+, the plus badge is shown.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pastilleRadioSociale.setText(nbNewMessages + "");
                    pastilleRadioSociale.setVisibility(nbNewMessages > 0 ? View.VISIBLE : View.GONE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && pastillePlusRadioSociale != null) {
                        pastillePlusRadioSociale.setVisibility(nbNewMessages > 0 ? View.GONE : View.VISIBLE);
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Dans cet écran, on veut recevoir les changements de flux
        Utils.events.register(this);
        displayed = true;
        // The running RadioSociale loop reads this id on each iteration, so resuming another fiche
        // retargets it without starting a second thread.
        idRadioSocialeSuivie = idRadio;
        // Mise a jour des donnees de la fiche radio
        new Thread(new FicheRadioTitresUpdateThread()).start();
        new Thread(new FicheRadioSocialeUpdateThread()).start();
    }

    @Subscribe
    public void onStreamingDiffereUpdated(StreamingDiffereUpdatedEvent evt) {
        // The event's radio is compared with the player's current radio, not with the displayed
        // one.
        if (evt.getRadioId() != null && evt.getRadioId().equals(Utils.player.getRadioId())) {

            updateFicheRadio();
        }
    }

    @Subscribe
    public void onUpdateDerniersTitresEvent(UpdateDerniersTitresEvent updateDerniersTitresEvent) {
        // Passes the event's hidePrevious value to updateDerniersTitres, whose 10 s throttle still
        // applies.
        updateDerniersTitres(updateDerniersTitresEvent.isHidePrevious());
    }

    @Subscribe
    public void onUpdateFicheRadioEvent(UpdateRadioEvent updateRadioEvent) {
        updateFicheRadio();
    }

    /**
     * Ouvre une url de la radio dans une activite externe navigable.
     */
    private void startUrlActivity(String url) throws URISyntaxException {
        // Parses the URL as an intent URI, which throws URISyntaxException for a malformed value;
        // onClick catches it.
        Intent intent = Intent.parseUri(url, 0);
        // Requires the BROWSABLE category and clears the explicit component and selector, so the
        // target is resolved only by implicit browsable matching.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
        // Strips every URI permission-grant flag that the parsed URI may carry, so the launched
        // activity gets no URI access through this intent.
        intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
        startActivity(intent);
    }

    /**
     * Met a jour le bouton play.
     */
    private void updatePlayButton() {
        if (radio != null) {
            // Play is hidden only when this radio is the one in the player and the player is not
            // stopped; in every other case it is shown.
            ficheRadioPlay.setVisibility(radio.getId().equals(Utils.player.getRadioId()) && Utils.player.getStatus() != IPlayer.STATUS_STOPPED ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Pour mettre a jour les derniers titres.
     */
    private class FicheRadioTitresUpdateThread implements Runnable {
        /**
         * Claims the static running flag under the lock and returns if another loop already holds
         * it. It then posts a titles refresh every 10 s while displayed stays true, and releases
         * the flag when it ends.
         */
        public void run() {
            synchronized (TITRE_UPDATE_LOCK) {
                if (titreUpdateRunning) {
                    return;
                }
                titreUpdateRunning = true;
            }
            while (displayed) {
                Utils.events.post(new UpdateDerniersTitresEvent(false));
                try {
                    Thread.sleep(PERIOD_MISE_A_JOUR);
                } catch (InterruptedException e) {
                    // An interrupt is only logged, and the loop goes on to its next check of
                    // displayed.
                    Log.w(TAG, e);
                }
            }
            synchronized (TITRE_UPDATE_LOCK) {
                titreUpdateRunning = false;
            }
        }
    }

    /**
     * Pour mettre a jour les donnees de la radio sociale.
     */
    private class FicheRadioSocialeUpdateThread implements Runnable {
        /**
         * Same claim-and-release pattern as the titles loop. Each pass refreshes the data of the
         * id tracked at that moment and then posts a RadioSocialeUpdatedEvent, which
         * onRadioSocialeUpdatedEvent filters by id.
         */
        public void run() {
            synchronized (RADIO_SOCIALE_UPDATE_LOCK) {
                if (radioSocialeUpdateRunning) {
                    return;
                }
                radioSocialeUpdateRunning = true;
            }
            while (displayed) {
                String id = idRadioSocialeSuivie;
                Utils.datas.updateRadioSociale(id);
                Utils.events.post(new RadioSocialeUpdatedEvent(id));
                try {
                    Thread.sleep(PERIOD_MISE_A_JOUR);
                } catch (InterruptedException e) {
                    Log.w(TAG, e);
                }
            }
            synchronized (RADIO_SOCIALE_UPDATE_LOCK) {
                radioSocialeUpdateRunning = false;
            }
        }
    }

    /** la radio de l'ecran */
    private Radio radio;
    /**
     * Read from the KEY_ID_RADIO argument in onCreateView; the RadioSociale, weather and news
     * actions use it directly.
     */
    private String idRadio;
    /** notifications nouveaux messages de la RadioSociale */
    private TextView pastilleRadioSociale;
    /**
     * The badge shown when there are no new messages; it is set only on API 21+ and only when the
     * layout contains it.
     */
    private View pastillePlusRadioSociale;
    // la page de la fiche radio
    private TextView ficheRadioSlogan;
    private ImageView ficheRadioLogo;
    private ImageView ficheRadioPlay;
    private ExpandableTextView ficheRadioDescription;
    private Button ficheRadioFavori;
    private Button ficheRadioSociale;
    private View ficheRadioSocialeBloc;
    private Button ficheRadioPartage;
    private Button ficheRadioMeteo;
    private Button ficheRadioInfos;
    private TextView ficheRadioFrequences;
    private View ficheRadioDerniersTitresChargement;
    private View ficheRadioDerniersTitresErreur;
    private ViewGroup ficheRadioListeDerniersTitres;
    private ImageButton ficheRadioWeb;
    private ImageButton ficheRadioFacebook;
    private ImageButton ficheRadioTwitter;
    private View ficheradioRadiosAssocieesBloc;
    private TextView ficheradioWebradiosAssocieesTitre;
    /** galerie des logos de radios  associees */
    private Gallery ficheradioRadiosAssociees;

}
