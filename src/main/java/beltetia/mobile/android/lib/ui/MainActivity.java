/*
 * Runs the main screen of a radio player. The screen holds a header, a slide-out menu, a radio
 * carousel, a player bar, a drawer with the playing radio's sheet, a tutorial overlay, and a
 * fragment back stack in the middle. Bus events arrive in @Subscribe methods, and most UI work
 * they trigger is sent to InnerHandler messages or to runOnUiThread. Each resume runs a startup
 * chain: bus registration, an optional interstitial, an optional prehome, auto-start, then the
 * wall or the launch intent. Each pause undoes it. After every stack change, backStackChanged
 * recomputes header, footer, drawer, player and ad visibility from the top fragment.
 */
package beltetia.mobile.android.lib.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentManager.BackStackEntry;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.batch.android.Batch;
import com.daldalor.cardidroid.ui.utils.CardiHandler;
import com.daldalor.cardipush.android.CardiPushAndroidAgent;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;

import io.fabric.sdk.android.Fabric;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import beltetia.mobile.android.lib.R;
import beltetia.mobile.android.lib.datas.ArtisteTitre;
import beltetia.mobile.android.lib.datas.ArtistesTitres;
import beltetia.mobile.android.lib.datas.Frequence;
import beltetia.mobile.android.lib.datas.LienAchat;
import beltetia.mobile.android.lib.datas.Radio;
import beltetia.mobile.android.lib.datas.RadioSociale;
import beltetia.mobile.android.lib.events.EstatClickEvent;
import beltetia.mobile.android.lib.events.EstatPageEvent;
import beltetia.mobile.android.lib.events.FavoriArtisteChangeEvent;
import beltetia.mobile.android.lib.events.FavoriChangeEvent;
import beltetia.mobile.android.lib.events.FavorisChangeEvent;
import beltetia.mobile.android.lib.events.GeolocChangedEvent;
import beltetia.mobile.android.lib.events.GoBackEvent;
import beltetia.mobile.android.lib.events.GoToEvent;
import beltetia.mobile.android.lib.events.MainHeaderChangedEvent;
import beltetia.mobile.android.lib.events.MdsPersoArtisteCheckEvent;
import beltetia.mobile.android.lib.events.MurDuSonPageChangedEvent;
import beltetia.mobile.android.lib.events.OpenFicheRadioEvent;
import beltetia.mobile.android.lib.events.OpenFragmentEvent;
import beltetia.mobile.android.lib.events.PlayerDisplayEvent;
import beltetia.mobile.android.lib.events.ProgressEvent;
import beltetia.mobile.android.lib.events.RadioSocialeUpdatedEvent;
import beltetia.mobile.android.lib.events.SearchToggleEvent;
import beltetia.mobile.android.lib.events.SlidingReadyEvent;
import beltetia.mobile.android.lib.events.StartPodcastEvent;
import beltetia.mobile.android.lib.events.StartRadioEvent;
import beltetia.mobile.android.lib.events.StreamingDiffereUpdatedEvent;
import beltetia.mobile.android.lib.events.SuperCoverHideEvent;
import beltetia.mobile.android.lib.events.TutorielEvent;
import beltetia.mobile.android.lib.events.UpdateDerniersTitresEvent;
import beltetia.mobile.android.lib.events.UpdateRadioEvent;
import beltetia.mobile.android.lib.player.IPlayer;
import beltetia.mobile.android.lib.player.IPlayerMetadatas;
import beltetia.mobile.android.lib.player.PlayerErrorEvent;
import beltetia.mobile.android.lib.player.PlayerRadioChangeEvent;
import beltetia.mobile.android.lib.player.PlayerStatusChangedEvent;
import beltetia.mobile.android.lib.ui.artistes.ArtisteFicheFragment;
import beltetia.mobile.android.lib.ui.artistes.ArtistesAccueilFragment;
import beltetia.mobile.android.lib.ui.fragments.LesIndesFragment;
import beltetia.mobile.android.lib.ui.fragments.TodoFragment;
import beltetia.mobile.android.lib.ui.beltetia.BelteTiaFragment;
import beltetia.mobile.android.lib.ui.murduson.AbstractMurDuSonFragment;
import beltetia.mobile.android.lib.ui.murduson.MurDuSonFragment;
import beltetia.mobile.android.lib.ui.murduson.MurDuSonPagerFragment;
import beltetia.mobile.android.lib.ui.murduson.perso.MurDuSonPersoFragment;
import beltetia.mobile.android.lib.ui.murduson.perso.MurDuSonPersoImportArtistesFragment;
import beltetia.mobile.android.lib.ui.murduson.perso.MurDuSonPersoModificationCoupdoeilFragment;
import beltetia.mobile.android.lib.ui.murduson.perso.MurDuSonPersoModificationFragment;
import beltetia.mobile.android.lib.ui.murduson.widgets.carroussel.Adapter;
import beltetia.mobile.android.lib.ui.murduson.widgets.carroussel.CarrousselHelper;
import beltetia.mobile.android.lib.ui.prehome.PrehomeActivity;
import beltetia.mobile.android.lib.ui.radios.FicheRadioCarrouselListener;
import beltetia.mobile.android.lib.ui.radios.RadiosFragment;
import beltetia.mobile.android.lib.ui.radiosociale.RadioSocialeFragment;
import beltetia.mobile.android.lib.ui.reveil.ReveilFragment;
import beltetia.mobile.android.lib.ui.timer.TimerFragment;
import beltetia.mobile.android.lib.ui.utils.FacebookUtils;
import beltetia.mobile.android.lib.ui.utils.HistoriqueUtils;
import beltetia.mobile.android.lib.ui.utils.InAppNotif;
import beltetia.mobile.android.lib.ui.utils.LesIndesSchemeUtil;
import beltetia.mobile.android.lib.ui.utils.ShareUtils;
import beltetia.mobile.android.lib.ui.utils.StreamingDiffereUtils;
import beltetia.mobile.android.lib.ui.video.YoutubeFragment;
import beltetia.mobile.android.lib.ui.widgets.ExpandableTextView;
import beltetia.mobile.android.lib.ui.widgets.IndesDrawer;
import beltetia.mobile.android.lib.ui.widgets.PlayerView;
import beltetia.mobile.android.lib.utils.Datas;
import beltetia.mobile.android.lib.utils.IndesInit;
import beltetia.mobile.android.lib.utils.LogUtils;
import beltetia.mobile.android.lib.utils.TF1PubUtils;
import beltetia.mobile.android.lib.utils.TrackingUtils;
import beltetia.mobile.android.lib.utils.TrackingUtils.STREAMING_TYPE;
import beltetia.mobile.android.lib.utils.Utils;
import beltetia.mobile.android.lib.utils.chromecast.ChromecastStatusEvent;
import beltetia.mobile.android.lib.ws.parsers.ArchivesParser;

public class MainActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Maps each root screen to the fragment class that goTo(ROOT_SCREENS) creates by reflection
     * with newInstance. Every class listed here therefore needs an accessible no-argument
     * constructor, otherwise goTo receives null.
     */
    protected enum ROOT_SCREENS {
        MurDuSon(MurDuSonPagerFragment.class),
        LesIndes(TodoFragment.class),
        Radios(RadiosFragment.class),
        BelteTia(BelteTiaFragment.class),
        Youtube(YoutubeFragment.class),
        Artistes(ArtistesAccueilFragment.class),
        Reveil(ReveilFragment.class),
        Timer(TimerFragment.class);

        private Class<? extends LesIndesFragment> fragment;

        private ROOT_SCREENS(Class<? extends LesIndesFragment> fragment) {
            this.fragment = fragment;
        }

        public Class<? extends LesIndesFragment> getFragment() {
            return fragment;
        }
    }

    /**
     * Caps the rows in the sheet's recent-tracks list. updateDerniersTitres shows min(this,
     * archived count) entries and keeps up to this many title/separator pairs inflated.
     */
    private static final int MAX_COUNT_DERNIERS_TITRES = 5;
    private static final String TAG = LogUtils.getLogTag(MainActivity.class);
    /**
     * Static, so a single parser instance is shared by every instance of the activity. It is only
     * called from the background thread that updateDerniersTitres starts.
     */
    private static final ArchivesParser archivesParser = new ArchivesParser();
    /**
     * Message codes handled by the switch in InnerHandler.handleMessage. They only need to be
     * distinct; a new code needs its own case there, or its message is dropped silently.
     */
    private static final int MSG_GOTO = 4;
    private static final int MSG_FILL_SLIDING = 2;
    private static final int MSG_PUB_DISPLAY_BANNIERE_AND_START_PLAYER = 5;
    private static final int START_WORKFLOW = 6;
    private static final int MSG_SHOW_PLAYER = 14;
    private static final int MSG_HIDE_PLAYER = 15;
    private static final int MSG_PLAYER_ERROR = 1;
    private static final int MSG_GOTO_APPEND = 7;
    private static final int MSG_CARROUSSEL_UPDATE_FAVORIS = 10;
    private static final int MSG_CARROUSSEL_UPDATE_SELECTED = 11;
    private static final int MSG_CARROUSSEL_UPDATE_GEOLOC = 12;
    private static final int MSG_UPDATE_TITLE = 13;
    private static final int MSG_GO_BACK = 16;
    private Bundle mVoiceSearchParams;
    /**
     * Static tracking value, exposed through getEstatStreamingEcran. backStackChanged overwrites
     * it with the top fragment's value after every stack change, so it outlives any single
     * activity instance.
     */
    private static TrackingUtils.STREAMING_ECRAN estatStreamingEcran;
    private MenuSlide slide;
    private ViewGroup header;
    private IndesDrawer drawerFiche;
    private View drawerButton;
    private View btBack;
    private ImageButton btSlide;
    private View btContainer;
    private TextView headerTitle;
    private TextView headerSubTitle;
    private PlayerView playerView;
    /**
     * True between onResume and onPause. workflowComplete opens a screen or handles the launch
     * intent only while this is set. The START_WORKFLOW message is ignored while it is cleared.
     */
    private boolean isActif = false;
    /**
     * Guards bus registration. workflowStart sets it together with register, and onPause clears it
     * together with unregister, so the activity registers at most once per resume.
     */
    private boolean workflowStarted = false;
    /**
     * Target for asynchronous UI requests. Bus callbacks turn their work into messages here, so
     * that work runs when the handler processes it instead of inside the posting call.
     */
    private CardiHandler<MainActivity> messageHandler = new InnerHandler(this);
    /**
     * Epoch millis of the last interstitial request. Because it starts at 0, the first check in
     * workflowCheckTF1Publicite sees the whole epoch time in seconds as elapsed.
     */
    private long lastShowPub = 0;
    /**
     * One-shot per activity instance. The first run of workflowCheckPreHome clears it, whether or
     * not a prehome is configured. onInterstitielLoaded does nothing while it is still true.
     */
    private boolean showPrehome = true;
    /**
     * One-shot. workflowCheckAutoStart clears it on its first run. After that, handleIntent plays
     * a voice-search result itself instead of leaving the query for the startup chain.
     */
    private boolean doAutoStart = true;
    /**
     * Set by workflowComplete and reset in onPause. While it is false, onNewIntent parks the
     * incoming intent in pendingIntent instead of handling it at once.
     */
    private boolean workflowCompleted = false;
    /**
     * Holds the latest intent that arrived before the chain finished. Only one is kept, so a
     * second early intent replaces the first. workflowComplete handles it and clears it.
     */
    private Intent pendingIntent = null;
    private View playerBackground;
    private View titleView;
    private ImageButton ficheRadioWeb;
    private ImageButton ficheRadioFacebook;
    private ImageButton ficheRadioTwitter;
    private ImageView ficheRadioLogo;
    private TextView ficheRadioSlogan;
    private ExpandableTextView ficheRadioDescription;
    private Button ficheRadioMeteo;
    private Button ficheRadioInfos;
    private Button ficheRadioFavori;
    private Button ficheRadioPartage;
    private Button ficheRadioSociale;
    private TextView ficheRadioFrequences;
    private View ficheRadioSocialeBloc;
    private TextView pastilleRadioSociale;
    private View pastillePlusRadioSociale;
    private ImageView drawerImage;
    private View headerInfos;
    private View headerMeteo;
    private ImageView headerFavori;
    /**
     * True while the drawer has shrunk the carousel, so the scroll and close handlers know a
     * restore to the dimension height is due. mdsPersoBoutonRedimensionne does the same for the
     * perso buttons.
     */
    private boolean carrouselRedimensionne = false;
    private boolean mdsPersoBoutonRedimensionne = false;
    private Gallery ficheradioRadiosAssociees;
    private View ficheradioRadiosAssocieesBloc;
    private TextView ficheradioWebradiosAssocieesTitre;

    private AdapterView.OnItemClickListener carrouselRadioListener = new FicheRadioCarrouselListener(this);

    private ViewGroup ficheRadioListeDerniersTitres;
    private View ficheRadioDerniersTitresErreur;
    private View ficheRadioDerniersTitresChargement;

    private boolean onMurDuSon = true;
    private boolean onMdsPerso = true;

    /**
     * Index of the wall page: 1 is the perso wall, any other value the main wall. onResume loads
     * it from config, and every page change saves it back.
     */
    private int lastMdsOpened;
    /**
     * Throttle state for updateDerniersTitres. The recent-tracks list is refetched only when the
     * playing radio differs from lastRadioId, or when 10 s have passed since lastTimeStamp.
     */
    private String lastRadioId;
    private long lastTimeStamp;

    /**
     * Set just before play starts the background preroll load, and passed to playerView so the
     * player can reflect that an ad is loading.
     */
    private boolean loadingPub = false;
    private ViewPager tutorielPager;
    private View tutorielFermerView;
    private ViewGroup tutorielDots;
    private List<ImageView> tutorielDotViews = new ArrayList<>();
    private View tutorielView;

    private View progressView;
    private TextView progressTextView;

    private View mdsSearchClearView;
    private View mdsSearchValidateView;
    private EditText mdspRechercheView;
    private View mdspLoupeView;
    /**
     * Screen y where the bottom block starts: player plus carousel here, player plus perso buttons
     * in playerLocationMdsPerso. Both are null until the first drawer scroll estimates them. While
     * null, the overlap resizing in onScrollChanged is skipped.
     */
    private Integer playerLocation;
    private Integer playerLocationMdsPerso;

    /**
     * The tutorial event currently shown, or null. onConfigurationChanged re-posts it so the
     * overlay is rebuilt; back and the close button clear it so the overlay does not come back.
     */
    private TutorielEvent currentTutorielEvent = null;
    private CarrousselHelper carroussel;
    private View carrousselContainer;
    private View carrousselContainerLiseret;
    private View floatingFragmentRoot;
    private View floatingFragmentOffset;
    private View pubBandeau;
    private View boutonsPersoMDS;
    private TextView menuMdsLabel;
    private TextView menuMdsPersoLabel;
    private View closeFragmentView;

    /**
     * The cast helper gets volume keys first. On key-down, a true result from volumeUp or
     * volumeDown consumes the event, so the phone volume does not change. Key-up events and
     * unconsumed presses go through normal dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        boolean result = false;
        int action = event.getAction();

        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (action == KeyEvent.ACTION_DOWN) {
                    if (Utils.cast.volumeUp()) {
                        return true;
                    }
                }
                return super.dispatchKeyEvent(event);
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (action == KeyEvent.ACTION_DOWN) {
                    if (Utils.cast.volumeDown()) {
                        return true;
                    }
                }
            // Reached by every other key, and by volume-down falling through the missing break
            // when the cast helper did not consume it. Both end in super.dispatchKeyEvent.
            default:
                result = super.dispatchKeyEvent(event);
                break;
        }

        return result;
    }

    @Subscribe
    public void geolocChangedEvent(GeolocChangedEvent event) {
        // The carousel's geoloc refresh is deferred to the handler instead of running on the
        // thread that posted the event.
        messageHandler.sendEmptyMessage(MSG_CARROUSSEL_UPDATE_GEOLOC);
    }

    /**
     * Retourne l'index du dernier mur du son ouvert
     */
    public int getLastMdsOpened() {
        return lastMdsOpened;
    }

    /**
     * Redirige vers un ecran racine
     */
    protected void goTo(MainActivity.ROOT_SCREENS root) {

        // Builds a new fragment by reflection. If instantiation throws, the stack trace is printed
        // and null is passed on to goTo(fragment).
        LesIndesFragment fragment = null;
        try {
            fragment = root.getFragment().newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

        goTo(fragment);
    }

    /**
     * Redirige vers un fragment
     */
    protected void goTo(LesIndesFragment fragment) {
        goTo(fragment, false);
    }

    /**
     * Redirige vers un fragment
     *
     * @param fragment
     * @param append   true si doit ajouter au backstack, false sinon
     */
    protected void goTo(LesIndesFragment fragment, boolean append) {
        // gotoUtils performs the fragment transaction. append=false is used for root screens and
        // the MSG_GOTO path; true pushes the fragment over the current one, as MSG_GOTO_APPEND
        // does.
        Utils.gotoUtils.goTo(fragment, append);
    }

    /**
     * Uses the window token of the focused view. When nothing has focus, a throwaway View is
     * created so there is still a view to take a token from.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = this.getCurrentFocus();
        if (view == null) {
            view = new View(this);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Two request codes are handled. The login result goes to fbUtils.loginCallback, where any
     * Throwable is logged and swallowed. REQ_GEOLOC, returned from the location settings screen
     * that the carousel opens, triggers a geolocation refresh. super is not called, so any other
     * result is ignored here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 32665 : retour de la connexion Facebook
        if (requestCode == 32665) {
            try {
                Utils.fbUtils.loginCallback(requestCode, resultCode, data);
            } catch (Throwable t) {
                Log.e(TAG, "Echec callback connexion", t);
                return;
            }
        } else if (requestCode == CarrousselHelper.REQ_GEOLOC) {
            IndesInit.updateGeoloc(this);
        }
    }

    /**
     * Closes layers in priority order: tutorial overlay, slide menu (hide() returns true when it
     * closed something), radio drawer. Back is ignored while the progress overlay is visible. Only
     * when none of these apply does the fragment stack handle the press.
     */
    @Override
    public void onBackPressed() {
        if (tutorielView != null && tutorielView.getVisibility() == View.VISIBLE) {
            currentTutorielEvent = null;
            tutorielView.setVisibility(View.GONE);
        } else if (slide != null && slide.hide()) {
            // On n'a rien a faire (slide fermee)
        } else if (drawerFiche != null && drawerFiche.isOpened()) {
            drawerFiche.close();
        } else if (progressView != null && progressView.getVisibility() == View.VISIBLE) {
            // On ne peut quitter l'activite si on charge quelque chose
        } else {
            // One entry left. If it is the wall pager, leaving means quitting the app. Any other
            // lone screen is replaced by the wall instead of finishing.
            if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
                // Si on est a la racine du mur du son, on ferme l'application
                BackStackEntry backStackEntry = getSupportFragmentManager().getBackStackEntryAt(0);
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(backStackEntry.getName());
                boolean isMdsRoot = fragment != null && fragment.getClass() == MurDuSonPagerFragment.class;

                if (isMdsRoot) {
                    // On est à la racine, on verifie si on veut quitter
                    if (Utils.player.getStatus() != IPlayer.STATUS_STOPPED) {

                        // Playback is active, so the user is asked first, because finishReally
                        // also closes the player and kills the process. When the player is
                        // stopped, the app quits at once.
                        final AlertDialog dialog = new AlertDialog.Builder(this).create();
                        dialog.setMessage("Souhaitez-vous fermer l'application?");
                        // The positive slot carries the "Non" label and only dismisses the dialog.
                        // The "Oui" choice sits in the negative slot and is the one that calls
                        // finishReally.
                        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Non", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Oui", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                MainActivity.finishReally(MainActivity.this);
                            }
                        });
                        dialog.show();
                    } else {
                        finishReally(this);
                    }
                } else {
                    goTo(ROOT_SCREENS.MurDuSon);
                }
            } else {
                // Several entries, or none. The top fragment can veto through backRequested: true
                // lets the default pop happen, while false or a null fragment keeps the screen.
                // With an empty stack the count check fails and the default back handling runs.
                LesIndesFragment lastFragment = getLatestFragment();

                if (getSupportFragmentManager().getBackStackEntryCount() != 0 && (lastFragment == null || !lastFragment.backRequested())) {
                    return;
                } else {
                    super.onBackPressed();
                }
            }
        }
    }

    /**
     * Shows a toast for each cast connection state change, in debug builds only. Other statuses
     * are ignored.
     */
    @Subscribe
    public void onChromecastStatusEvent(ChromecastStatusEvent e) {
        if (Utils.config.isDebug()) {
            switch (e.getStatus()) {
                case CONNECTED: {
                    Toast.makeText(this, "Connecté à Chromecast", Toast.LENGTH_SHORT).show();
                }
                break;
                case DISCONNECTED: {
                    Toast.makeText(this, "Déconnecté de Chromecast", Toast.LENGTH_SHORT).show();
                }
                break;
                case CONNECTION_FAILED: {
                    Toast.makeText(this, "Echec de connexion à Chromecast", Toast.LENGTH_SHORT).show();
                }
                break;
                case SUSPENDED: {
                    Toast.makeText(this, "Connexion suspendue à Chromecast", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    /**
     * Gestion generique des clics dans l'application
     *
     * @param v
     */
    @Override
    public void onClick(final View v) {
        // Single listener for every view wired with setOnClickListener(this), branching on view
        // id. Branches that need the radio look it up from the player's current radio id at click
        // time, so they act on whatever is playing then.
        if (v.getId() == R.id.ficheradio_btn_favoris) {
            // Ajout/suppression aux favoris
            final Radio radio = Utils.datas.getRadioOrWebRadio(Utils.player.getRadioId());
            if (radio != null) {
                boolean favori = !Utils.datas.isRadioFavorite(radio.getId());
                Utils.datas.setRadioFavorite(radio.getId(), favori);

                // Only an addition calls the share helper; a removal only shows the notice.
                if (favori) {
                    ShareUtils shareUtils = new ShareUtils(MainActivity.this);
                    shareUtils.shareAjoutAuxFavoris(radio);
                    InAppNotif.doNotif(v.getContext(), getString(radio.isWebRadio() ? R.string.webradiofavorite_ajoutee : R.string.radiofavorite_ajoutee, radio.getNom()));
                } else {
                    InAppNotif.doNotif(v.getContext(), getString(radio.isWebRadio() ? R.string.webradiofavorite_supprimee : R.string.radiofavorite_supprimee, radio.getNom()));
                }
                v.setSelected(favori);
                Utils.events.post(new FavoriChangeEvent(radio.getId()));
            }
        } else if (v.getId() == R.id.ficheradio_btn_share) {
            // Partage de la fiche radio
            Radio radio = Utils.datas.getRadioOrWebRadio(Utils.player.getRadioId());
            ShareUtils shareUtils = new ShareUtils(MainActivity.this);
            shareUtils.shareRadio(radio);
        } else if (v.getId() == R.id.ficheradio_btn_radiosociale) {
            // Affichage de la radio sociale
            Utils.events.post(new GoToEvent(new RadioSocialeFragment(), true));
        } else if (v.getId() == R.id.ficheradio_btn_meteo) {
            // Affichage des infos meteo
            TrackingUtils.prepareStreaming(TrackingUtils.STREAMING_OBJET.FicheRadio);
            // StreamingDiffereUtils starts the deferred weather or news stream. The tracking
            // origin set just before it is FicheRadio for the sheet buttons and MurDuSon for the
            // header buttons, which are otherwise identical.
            new StreamingDiffereUtils(Utils.player.getRadioId(), StreamingDiffereUtils.STREAMING_TYPE_METEO).start(this);
        } else if (v.getId() == R.id.main_headerMeteo) {
            // Affichage des infos meteo
            TrackingUtils.prepareStreaming(TrackingUtils.STREAMING_OBJET.MurDuSon);
            new StreamingDiffereUtils(Utils.player.getRadioId(), StreamingDiffereUtils.STREAMING_TYPE_METEO).start(this);
        } else if (v.getId() == R.id.ficheradio_btn_infos) {
            // Affichage des sujets traites
            TrackingUtils.prepareStreaming(TrackingUtils.STREAMING_OBJET.FicheRadio);
            new StreamingDiffereUtils(Utils.player.getRadioId(), StreamingDiffereUtils.STREAMING_TYPE_NEWS).start(this);
        } else if (v.getId() == R.id.main_headerInfos) {
            // Affichage des sujets traites
            TrackingUtils.prepareStreaming(TrackingUtils.STREAMING_OBJET.MurDuSon);
            new StreamingDiffereUtils(Utils.player.getRadioId(), StreamingDiffereUtils.STREAMING_TYPE_NEWS).start(this);
        } else if (v.getId() == R.id.main_headerFavori) {
            // Ajout/suppression aux favoris
            if (Utils.player.getRadioId() != null) {
                final Radio radio = Utils.datas.getRadioOrWebRadio(Utils.player.getRadioId());
                boolean favori = !Utils.datas.isRadioFavorite(radio.getId());
                Utils.datas.setRadioFavorite(radio.getId(), favori);

                if (favori) {
                    Utils.tracking.sendEstatClic("mur du son", "ajout favori", radio.isWebRadio() ? "webradio" : "radio");
                    ShareUtils shareUtils = new ShareUtils(MainActivity.this);
                    shareUtils.shareAjoutAuxFavoris(radio);
                    InAppNotif.doNotif(v.getContext(), getString(radio.isWebRadio() ? R.string.webradiofavorite_ajoutee : R.string.radiofavorite_ajoutee, radio.getNom()));
                } else {
                    InAppNotif.doNotif(v.getContext(), getString(radio.isWebRadio() ? R.string.webradiofavorite_supprimee : R.string.radiofavorite_supprimee, radio.getNom()));
                }
                v.setSelected(favori);
                Utils.events.post(new FavoriChangeEvent(radio.getId()));
            }
        } else if (v.getId() == R.id.ficheradio_btn_twitter) {
            // Lien direct à Twitter
            Radio radio = Utils.datas.getRadioOrWebRadio(Utils.player.getRadioId());
            // Social and site links go through Intent.parseUri. A missing or blank URL shows an
            // error notice. A URL that fails to parse, or that no activity can open, is reported
            // through tracking instead of crashing. The Facebook and site branches below work the
            // same way.
            if (radio.getUrlTwitter() != null && radio.getUrlTwitter().trim().length() > 0) {
                try {
                    startActivity(Intent.parseUri(radio.getUrlTwitter(), 0));
                } catch (Throwable t) {
                    Utils.tracking.sendError("Url twitter incorrecte", radio.getNom() + " : " + radio.getUrlTwitter());
                }
            } else {
                InAppNotif.doError(this, getString(R.string.menu_twitter_missing));
            }
        } else if (v.getId() == R.id.ficheradio_btn_facebook) {
            // Lien direct à Facebook
            Radio radio = Utils.datas.getRadioOrWebRadio(Utils.player.getRadioId());
            if (radio.getUrlFacebook() != null && radio.getUrlFacebook().trim().length() > 0) {
                try {
                    startActivity(Intent.parseUri(radio.getUrlFacebook(), 0));
                } catch (Throwable t) {
                    Utils.tracking.sendError("Url facebook incorrecte", radio.getNom() + " : " + radio.getUrlFacebook());
                }
            } else {
                InAppNotif.doError(this, getString(R.string.menu_facebook_missing));
            }
        } else if (v.getId() == R.id.ficheradio_btn_web) {
            // Lien direct au site web de la radio
            Radio radio = Utils.datas.getRadioOrWebRadio(Utils.player.getRadioId());
            if (radio.getUrlSite() != null && radio.getUrlSite().trim().length() > 0) {
                try {
                    startActivity(Intent.parseUri(radio.getUrlSite(), 0));
                } catch (Throwable t) {
                    Utils.tracking.sendError("Url site incorrecte", radio.getNom() + " : " + radio.getUrlSite());
                }
            } else {
                InAppNotif.doError(this, getString(R.string.menu_siteweb_missing));
            }
        } else if (v.getId() == R.id.murduson_perso_button_modifier) {
            // Ouverture écran de modification du mur du son perso
            Utils.events.post(new EstatClickEvent("mur perso", "modification", ""));
            Utils.events.post(new GoToEvent(new MurDuSonPersoModificationFragment(), true));
        } else if (v.getId() == R.id.main_headerFermeture) {
            // Fermeture de l'ecran courant
            int backQty = getSupportFragmentManager().getBackStackEntryCount();
            // Asks the top fragment whether it may close, via exitRequested. If it agrees, a new
            // wall pager replaces the stack, opened on the last wall page. The cast assumes every
            // stack entry is a LesIndesFragment.
            if (backQty > 0) {
                BackStackEntry backStackEntry = getSupportFragmentManager().getBackStackEntryAt(backQty - 1);
                LesIndesFragment currentFragment = (LesIndesFragment) getSupportFragmentManager().findFragmentByTag(backStackEntry.getName());
                if (currentFragment.exitRequested()) {
                    // Retour au mur du son
                    LesIndesFragment mdsPager = new MurDuSonPagerFragment();
                    Bundle args = new Bundle();
                    args.putInt(MurDuSonPagerFragment.KEY_MDS_TO_OPEN, getLastMdsOpened());
                    mdsPager.setArguments(args);
                    goTo(mdsPager);
                }
            }
        } else if (v.getId() == R.id.main_btSearch) {
            // Affichage du champ de recherche
            Utils.events.post(new SearchToggleEvent(mdspRechercheView.getVisibility() == View.GONE));
        } else if (v.getId() == R.id.main_btClear) {
            // Effacement du texte
            mdspRechercheView.setText("");
        } else if (v.getId() == R.id.main_btValider) {
            // Validation du texte
            Utils.events.post(new SearchToggleEvent(false));
        } else if (v.getId() == R.id.main_tutoriel_fermer || v.getId() == R.id.main_tutoriel_image) {
            // Fermeture tutoriel
            tutorielView.setVisibility(View.GONE);
            // A hide event with the same page and mode is posted so that subscribers learn the
            // overlay closed. The current event is then forgotten, so a rotation will not reopen
            // it.
            if (currentTutorielEvent != null) {
                Utils.events.post(new TutorielEvent(currentTutorielEvent.getIndexPage(), TutorielEvent.ACTION_HIDE, currentTutorielEvent.getMode()));
                currentTutorielEvent = null;
            }
        } else if (v.getId() == R.id.murduson_pochetteShare) {
            // Partager un titre
            IPlayerMetadatas metadatas = Utils.player.getMetadatas();
            // The tracking and cover-hide events are posted before the metadata check, so the
            // cover closes even when sharing then fails for lack of an artist or title.
            Utils.events.post(new EstatClickEvent("menu", "pochettes", "partage"));
            Utils.events.post(new SuperCoverHideEvent("share"));

            if (metadatas != null && metadatas.getArtist() != null && metadatas.getTitle() != null) {
                Radio radio = Utils.datas.getRadioOrWebRadio(Utils.player.getRadioId());
                ShareUtils shareUtils = new ShareUtils(MainActivity.this);
                shareUtils.shareSong(radio, metadatas.getArtist(), metadatas.getTitle(), metadatas.getCoverId());
            } else {
                InAppNotif.doError(v.getContext(), getString(R.string.share_song_error));
            }
        } else if (v.getId() == R.id.murduson_pochetteAchat) {
            // Acheter un titre
            IPlayerMetadatas metadatas = Utils.player.getMetadatas();
            Utils.events.post(new EstatClickEvent("menu", "pochettes", "achat"));
            Utils.events.post(new SuperCoverHideEvent("achat"));

            // A purchase link from datas takes priority. Without one, a store search URL is built
            // from the artist and title joined by a space and URL-encoded. With neither, an error
            // notice is shown.
            LienAchat la = Utils.datas.getLienAchat();
            if (la != null && la.getUrl() != null) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(la.getUrl())));
            } else if (metadatas != null && metadatas.getArtist() != null && metadatas.getTitle() != null) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.fr/gp/search?ie=UTF8&tag=AFFILIATE_TAG&index=mp3-downloads&linkCode=ur2&camp=1642&creative=6746&keywords=" + URLEncoder.encode(metadatas.getArtist() + " " + metadatas.getTitle()))));
            } else {
                InAppNotif.doError(v.getContext(), getString(R.string.share_song_error));
            }
        } else if (v.getId() == R.id.murduson_pochetteArtiste) {
            // Fiche artiste
            IPlayerMetadatas metadatas = Utils.player.getMetadatas();

            // Opens the artist sheet over the current screen, with idArtiste and fromPochette=true
            // in its arguments. Tracking and the cover-hide event are sent only when the artist id
            // is known.
            if (metadatas != null && metadatas.getIdArtiste() != null) {
                Utils.events.post(new EstatClickEvent("menu", "pochettes", "fiche artiste"));
                Utils.events.post(new SuperCoverHideEvent("artiste"));

                ArtisteFicheFragment fiche = new ArtisteFicheFragment();
                Bundle args = new Bundle();
                args.putString("idArtiste", metadatas.getIdArtiste());
                args.putBoolean("fromPochette", true);
                fiche.setArguments(args);

                Utils.events.post(new GoToEvent(fiche, true));
            } else {
                InAppNotif.doError(v.getContext(), getString(R.string.artiste_unknown_error));
            }
        } else if (v.getId() == R.id.murduson_pochetteFavori) {
            // Artiste favori
            Utils.events.post(new EstatClickEvent("menu", "pochettes", "favoris"));

            IPlayerMetadatas metadatas = Utils.player.getMetadatas();

            if (metadatas != null && metadatas.getIdArtiste() != null) {
                String idArtiste = metadatas.getIdArtiste();
                String artiste = metadatas.getArtist();

                // toggleFavoriArtiste returns the new state, so true means the artist has just
                // become a favorite.
                if (Utils.datas.toggleFavoriArtiste(idArtiste)) {
                    InAppNotif.doNotif(v.getContext(), getString(R.string.artistefavori_ajoute, artiste));
                } else {
                    InAppNotif.doNotif(v.getContext(), getString(R.string.artistefavori_supprime, artiste));
                }
                Utils.events.post(new FavoriArtisteChangeEvent(idArtiste));
            } else {
                InAppNotif.doError(v.getContext(), getString(R.string.artiste_unknown_error));
            }
        }
    }

    /**
     * This activity handles configuration changes itself here. It refreshes orientation utils,
     * closes and resizes the slide menu, and recomputes the floating panel padding. Any tutorial
     * is replayed: manual ones are re-posted with the pager's current page so the user keeps their
     * place, while automatic ones replay the stored event.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Utils.orientationUtils.orientationChanged(this);
        if (slide != null) {
            slide.hide();
            slide.updateSlidingMenuWidth();
        }
        updateFloatingFragmentSize();
        if (currentTutorielEvent != null) {
            if (currentTutorielEvent.isManual()) {
                Utils.events.post(new TutorielEvent(tutorielPager.getCurrentItem(), TutorielEvent.ACTION_SHOW, TutorielEvent.MODE_MANUAL));
            } else {
                Utils.events.post(currentTutorielEvent);
            }
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * requestWindowFeature must run before any content is set, so it comes before super and
     * setContentView. If app init has already succeeded, the main layout is built at once;
     * otherwise a splash shows while init runs off the UI thread.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        Utils.orientationUtils.forceOrientation(this);

        Intent intent = getIntent();
        if (intent != null) {
            // Launch extras are kept as possible voice-search parameters. workflowCheckAutoStart
            // later reads their "query" entry and then drops them.
            mVoiceSearchParams = intent.getExtras();
            if (mVoiceSearchParams != null)
                Log.d(TAG, "Creating from voice search query=" + mVoiceSearchParams.getString("query"));
        }

        Fabric.with(this, new Crashlytics.Builder().core(new CrashlyticsCore.Builder().disabled(false).build()).build());

        // Hardware volume keys on this activity adjust the music stream, the one the player uses.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        if (IndesInit.isInitOk()) {
            start();
        } else {
            setContentView(R.layout.splash);

            // Initialisation en tache de fond, puis suite sur le thread UI
            new Thread() {

                // The same Runnable runs twice. First, on the new thread, onUI is false: it runs
                // init, stores the result, sets onUI and posts itself to the UI thread. The second
                // run sees onUI true and shows the failure dialog or builds the UI. The two fields
                // carry state between the runs.
                private boolean onUI = false;
                private boolean success = false;

                @Override
                public void run() {

                    if (onUI) {
                        if (!success) {

                            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(MainActivity.this);
                            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                            NetworkInfo.State wifiState = null;
                            NetworkInfo.State gsmState = null;
                            try {
                                wifiState = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
                            } catch (Exception e) {
                                Log.w(TAG, "Failed to get wifi state");
                            }
                            try {
                                gsmState = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
                            } catch (Exception e) {
                                Log.w(TAG, "Failed to get gsm state");
                            }

                            // The wording depends on connectivity. With Wi-Fi or mobile connected,
                            // the failure reads as an app error; otherwise as missing Internet. A
                            // lookup that throws leaves that state null, which counts as not
                            // connected.
                            if (wifiState == NetworkInfo.State.CONNECTED || gsmState == NetworkInfo.State.CONNECTED) {
                                alertBuilder.setMessage("L'application a rencontré une erreur et doit fermer. Merci de déessayer ultérieurement.");
                            } else {
                                alertBuilder.setMessage("Cette application ne peut pas fonctionner sans connexion à Internet.");
                            }

                            alertBuilder.setNegativeButton("Fermer", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    MainActivity.finishReally(MainActivity.this);
                                }

                            });
                            alertBuilder.show();
                        } else {
                            // start() builds the layout. workflowStart() is called directly
                            // because onResume already ran while slide was still null and skipped
                            // the chain.
                            MainActivity.this.start();
                            workflowStart();
                        }
                    } else {
                        onUI = true;
                        success = IndesInit.init(MainActivity.this, false);
                        runOnUiThread(this);
                    }

                }
            }.start();
        }

        // Registered on both paths, so every fragment transaction ends in backStackChanged.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                MainActivity.this.backStackChanged();
            }
        });

    }

    /**
     * Notifies the push SDK and stops tracking before the platform teardown.
     */
    @Override
    protected void onDestroy() {
        Batch.onDestroy(this);
        Utils.tracking.stop();
        super.onDestroy();
    }

    /**
     * Also called with null from workflowCheckPreHome as a manual trigger. It acts only once the
     * prehome step is done (showPrehome false) and when the event is null or lists the Intersitiel
     * position. The view work is posted to the UI thread because load events may arrive on another
     * thread.
     */
    @Subscribe
    public void onInterstitielLoaded(TF1PubUtils.TF1LoadedEvent e) {
        if (!showPrehome &&
                (e == null || (e.getLoaded() != null && e.getLoaded().contains(TF1PubUtils.TF1Position.Intersitiel)))) {

            final TF1PubUtils.TF1Pub tf1interstitiel = Utils.tf1PubUtils.getPub(TF1PubUtils.TF1Position.Intersitiel);
            if (tf1interstitiel != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        View vg = findViewById(R.id.interstitiel_root);
                        WebView wv = (WebView) vg.findViewById(R.id.interstitiel_webview);
                        View btClose = vg.findViewById(R.id.interstitiel_close);

                        Utils.tf1PubUtils.configureAndFillWebview(MainActivity.this, vg, wv, btClose, tf1interstitiel);
                    }
                });
            }
        }
    }

    /**
     * Handled by MSG_UPDATE_TITLE, which runs the full updateHeaders, not just the title text.
     */
    @Subscribe
    public void onMainHeaderChangedEvent(MainHeaderChangedEvent event) {

        // Mise a jour du titre a la demande
        messageHandler.sendEmptyMessage(MSG_UPDATE_TITLE);
    }

    /**
     * A checked artist swaps the clear button and magnifier for the validate button. An unchecked
     * event changes nothing here.
     */
    @Subscribe
    public void onMdsPersoArtisteCheckEvent(MdsPersoArtisteCheckEvent mdspace) {
        if (mdspace.isChecked()) {
            mdsSearchValidateView.setVisibility(View.VISIBLE);
            mdsSearchClearView.setVisibility(View.GONE);
            mdspLoupeView.setVisibility(View.GONE);
        }
    }

    /**
     * Action à effectuer si on clique sur l'un des boutons (mur du son, lesindes, ...)
     *
     * @param v
     */
    public void onMenuItemClickAction(View v) {
        slide.onMenuItemClick(v);
    }

    /**
     * Position 1 is tracked as the perso wall, anything else as the main wall. The index is saved
     * to config, the matching menu label turns red, and the other label gets the normal menu
     * color.
     */
    @Subscribe
    public void onMurDuSonPageChangedEvent(MurDuSonPageChangedEvent changed) {
        lastMdsOpened = changed.getPosition();
        if (lastMdsOpened == 1) {
            Utils.events.post(new EstatPageEvent("mur perso", null, null));
            Utils.tracking.sendFragmentStart(MurDuSonPersoFragment.class);
        } else {
            Utils.tracking.sendFragmentStart(MurDuSonFragment.class);
        }

        Utils.config.setLastMdsOpened(lastMdsOpened);
        menuMdsLabel.setTextColor(lastMdsOpened == 0 ?
                getResources().getColor(R.color.rouge) :
                getResources().getColor(R.color.texte_menu_1)
        );
        menuMdsPersoLabel.setTextColor(lastMdsOpened == 1 ?
                getResources().getColor(R.color.rouge) :
                getResources().getColor(R.color.texte_menu_1)
        );
    }

    /**
     * Batch sees the intent first. Deep links and voice searches that arrive while the startup
     * chain is still running are kept for workflowComplete instead of being handled immediately.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        Batch.onNewIntent(this, intent);

        super.onNewIntent(intent);

        if (workflowCompleted) {
            // Workflow termine : traitement immediat
            handleIntent(intent);
        } else {
            // Traitement a la fin du workflow
            pendingIntent = intent;
        }
    }

    /**
     * The drawer opens only for a known playing radio whose sheet is allowed.
     */
    @Subscribe
    public void onOpenFicheRadioEvent(OpenFicheRadioEvent e) {
        Radio radio = Utils.datas.getRadioOrWebRadio(Utils.player.getRadioId());
        if (radio != null && radio.isFicheAutorisee()) {
            drawerFiche.open();
        }
    }

    /**
     * Posted at the end of backStackChanged. The close button is hidden on wall screens, INVISIBLE
     * (keeping its space) on the perso import and glance screens, and visible elsewhere. A null
     * fragment leaves it unchanged.
     */
    @Subscribe
    public void onOpenFragmentEvent(OpenFragmentEvent e) {
        updateFooter();
        updateHeaders();

        LesIndesFragment fragment = e.getFragment();
        if (fragment != null) {
            if (fragment instanceof MurDuSonPagerFragment
                    || fragment instanceof AbstractMurDuSonFragment) {
                closeFragmentView.setVisibility(View.GONE);
            } else if (fragment instanceof MurDuSonPersoImportArtistesFragment
                    || fragment instanceof MurDuSonPersoModificationCoupdoeilFragment) {
                closeFragmentView.setVisibility(View.INVISIBLE);
            } else {
                closeFragmentView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Mirror of onResume. gotoUtils stops pointing here, the push agent is told the app is in
     * background, and the player learns the UI is gone. Bus registration and workflowCompleted are
     * reset so the next onResume reruns the whole startup chain, and the cast router pauses.
     */
    @Override
    protected void onPause() {
        Utils.gotoUtils.setMainActivity(null);
        try {
            CardiPushAndroidAgent.get().setApplicationIsOnBackground();
        } catch (Exception e) {
            Log.e(TAG, "Echec push setApplicationIsOnForeground " + e.getMessage());
        }

        super.onPause();
        isActif = false;
        Utils.player.setUIStarted(false);
        if (workflowStarted) {
            workflowStarted = false;
            try {
                Log.d(TAG, "unregister");
                Utils.events.unregister(this);
            } catch (Throwable t) {
                Log.e(TAG, "Erreur unregister", t);
            }
        }

        Utils.cast.pauseRouter();

        if (workflowCompleted) {
            workflowCompleted = false;
        }
    }

    /**
     * Shows or hides the blocking progress overlay; while it is visible, onBackPressed ignores
     * back. The label appears only for a show event with a non-null label. Nothing happens before
     * start() has bound progressView.
     */
    @Subscribe
    public void onProgressEvent(final ProgressEvent e) {
        if (progressView != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressTextView != null) {
                        if (e.isShow() && e.getLabel() != null) {
                            progressTextView.setText(e.getLabel());
                            progressTextView.setVisibility(View.VISIBLE);
                        } else {
                            progressTextView.setVisibility(View.GONE);
                        }
                    }
                    progressView.setVisibility(e.isShow() ? View.VISIBLE : View.GONE);
                }
            });
        }
    }

    /**
     * Acts only when the event concerns the playing radio. The badge caps at 9: 14 new messages
     * shows "9" plus the extra plus view, 3 shows "3" alone, and 0 or a missing social radio hides
     * both.
     */
    @Subscribe
    public void onRadioSocialeUpdatedEvent(RadioSocialeUpdatedEvent radio) {
        int nbNewMessages = 0;
        final String idRadio = radio.getIdRadio();
        String idRadioEnLecture = Utils.player.getRadioId();
        if (idRadioEnLecture != null && idRadioEnLecture.equals(idRadio)) {
            RadioSociale radioSociale = Utils.datas.getRadioSociale(idRadioEnLecture);
            if (radioSociale != null) {
                nbNewMessages = radioSociale.getNbNewMessages();
                Log.d(TAG, "Nombre de nouveaux messages " + radioSociale.getNbNewMessages());
            }
            final int unreadCount = nbNewMessages;
            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    if (unreadCount > 0) {
                        pastilleRadioSociale.setVisibility(View.VISIBLE);
                        if (unreadCount > 9) {
                            pastilleRadioSociale.setText(String.valueOf(9));
                            pastillePlusRadioSociale.setVisibility(View.VISIBLE);
                        } else {
                            pastilleRadioSociale.setText(String.valueOf(unreadCount));
                            pastillePlusRadioSociale.setVisibility(View.GONE);
                        }
                    } else {
                        pastilleRadioSociale.setVisibility(View.GONE);
                        pastillePlusRadioSociale.setVisibility(View.GONE);
                    }
                }
            });

        }
    }

    /**
     * Restores the wall page index, makes this the gotoUtils target, tells the player the UI is
     * visible, and refreshes geolocation, push foreground state and the cast router. The chain
     * starts only once start() has created slide; during a splash init, the init thread starts it
     * instead.
     */
    @Override
    protected void onResume() {
        super.onResume();
        lastMdsOpened = Utils.config.getLastMdsOpened();
        Utils.gotoUtils.setMainActivity(this);
        Utils.orientationUtils.orientationChanged(this);
        isActif = true;
        Utils.player.setUIStarted(isActif);
        IndesInit.updateGeoloc(this);
        try {
            CardiPushAndroidAgent.get().setApplicationIsOnForeground();
        } catch (Exception e) {
            Log.e(TAG, "Echec push setApplicationIsOnForeground " + e.getMessage());
        }

        Utils.cast.resumeRouter();

        if (slide != null) {
            workflowStart();
        }
    }

    /**
     * Show: the title and close button give way to the focused search field and the soft keyboard.
     * Hide: focus and keyboard go away and the text is cleared, which runs the TextWatcher's
     * empty-text branch; then the header returns.
     */
    @Subscribe
    public void onSearchToggleEvent(SearchToggleEvent stEvent) {
        if (stEvent.isShow()) {
            titleView.setVisibility(View.GONE);
            closeFragmentView.setVisibility(View.GONE);
            mdsSearchValidateView.setVisibility(View.GONE);
            mdspRechercheView.setVisibility(View.VISIBLE);
            mdspRechercheView.setFocusableInTouchMode(true);
            mdspRechercheView.requestFocus();
            showKeyboard();
        } else {
            mdspRechercheView.clearFocus();
            hideKeyboard();
            mdspRechercheView.setText("");
            mdsSearchValidateView.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
            closeFragmentView.setVisibility(View.VISIBLE);
            mdspRechercheView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Batch.onStart(this);
    }

    /**
     * Tracks a deferred stream start as info when isInfo is set, weather otherwise. Both this and
     * the radio variant run on the UI thread.
     */
    @Subscribe
    public void onStartPodcastEvent(final StartPodcastEvent e) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Utils.tracking.startRadio(e.getRadioId(),
                        e.isInfo() ?
                                STREAMING_TYPE.info :
                                STREAMING_TYPE.meteo
                );
            }
        });
    }

    @Subscribe
    public void onStartRadioEvent(final StartRadioEvent e) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Utils.tracking.startRadio(e.getRadioId(), STREAMING_TYPE.radio);
            }
        });
    }

    @Override
    protected void onStop() {
        Batch.onStop(this);
        super.onStop();
    }

    /**
     * Ignored unless it concerns the playing radio. Otherwise the sheet is refreshed, and the
     * header weather and news buttons show only on the wall, for a radio with a flash plus
     * metadata for the default purpose.
     */
    @Subscribe
    public void onStreamingDiffereUpdated(StreamingDiffereUpdatedEvent event) {

        String radioId = Utils.player.getRadioId();
        if (event.getRadioId() != null && event.getRadioId().equals(radioId)) {
            updateFicheRadio();

            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    Radio radio = Utils.datas.getRadioOrWebRadio(Utils.player.getRadioId());
                    if (onMurDuSon && radio != null && radio.hasFlashMeteoAndMetas(Datas.STREAM_DEFAULT_PURPOSE)) {
                        Log.d(TAG, "Show Meteo (update fiche) for " + radio.getNom());
                        headerMeteo.setVisibility(View.VISIBLE);
                    } else {
                        headerMeteo.setVisibility(View.GONE);
                    }

                    if (onMurDuSon && radio != null && radio.hasFlashInfosAndMetas(Datas.STREAM_DEFAULT_PURPOSE)) {
                        Log.d(TAG, "Show Info (update fiche) for " + radio.getNom());
                        headerInfos.setVisibility(View.VISIBLE);
                    } else {
                        headerInfos.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Subscribe
    public void onTrackingClickEvent(EstatClickEvent event) {
        Utils.tracking.sendEstatClic(event.getLevel2(), event.getLevel3(), event.getLevel4());
    }

    @Subscribe
    public void onTrackingPageEvent(EstatPageEvent event) {
        Utils.tracking.sendEstatApp(event.getLevel2(), event.getLevel3(), event.getLevel4());
    }

    /**
     * Every event first hides the overlay and clears the dots; only ACTION_SHOW rebuilds them. The
     * adapter is replaced each time, so pages always match the latest event's mode.
     */
    @Subscribe
    public void onTutorielEvent(final TutorielEvent tutoEvent) {
        tutorielView.setVisibility(View.GONE);
        removeTutorielDots();

        if (tutoEvent.getAction() == TutorielEvent.ACTION_SHOW) {

            currentTutorielEvent = tutoEvent;
            // Seen pages are stored as a bit set. Page 3 sets 1 << 3 = 8, so a stored value of 9
            // (binary 1001) means pages 0 and 3 were seen. A negative index skips storage.
            if (tutoEvent.getIndexPage() >= 0) {
                // Memorisation de l'ecran de tutoriel vu
                int tutoMemory = Utils.datas.getTutoScreensSeen();
                int tutoIndex = tutoEvent.getIndexPage();
                tutoMemory |= (1 << tutoIndex);
                Utils.datas.setTutoScreensSeen(tutoMemory);
            }

            tutorielPager.setAdapter(new PagerAdapter() {

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    container.removeView((View) object);
                }

                @Override
                public int getCount() {
                    // Auto mode shows a single page, the event's index. Manual mode pages through
                    // every image in pagesTutoriel.
                    return tutoEvent.isAuto() ? 1 : TutorielEvent.pagesTutoriel.length;
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    View layout = LayoutInflater.from(MainActivity.this).inflate(R.layout.tutoriel_page, container, false);
                    ImageView iv = (ImageView) layout.findViewById(R.id.main_tutoriel_image);
                    // In manual mode the image is not clickable, so only the close button
                    // dismisses it. In auto mode, a tap on the image closes the overlay through
                    // onClick.
                    iv.setOnClickListener(tutoEvent.isManual() ? null : MainActivity.this);
                    iv.setImageResource(TutorielEvent.pagesTutoriel[tutoEvent.isAuto() ? tutoEvent.getIndexPage() : position]);
                    container.addView(layout);
                    return layout;
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    return view.equals(object);
                }
            });

            // Manual mode opens on the requested page, with dots and a close button. The dots are
            // added after setAdapter because their count comes from the adapter.
            if (tutoEvent.isManual()) {
                tutorielPager.setCurrentItem(tutoEvent.getIndexPage());
                addTutorielDots();
                selectTutorielDot(tutorielPager.getCurrentItem());
                tutorielFermerView.setVisibility(View.VISIBLE);
            } else {
                tutorielFermerView.setVisibility(View.GONE);
            }
            tutorielView.setVisibility(View.VISIBLE);
        }

    }

    @Subscribe
    public void onUpdateDerniersTitresEvent(UpdateDerniersTitresEvent eventDerniersTitres) {
        updateDerniersTitres(eventDerniersTitres.isHidePrevious());
    }

    /**
     * Refreshes the sheet, then the social badge: an update event is posted from cached data, and
     * a fresh fetch starts on a background thread. The id is parsed as a long, so a null or
     * non-numeric id throws and that part is skipped silently.
     */
    @Subscribe
    public void onUpdateFicheRadioEvent(UpdateRadioEvent ugrEvent) {
        updateFicheRadio();

        try {
            final long radioId = Long.parseLong(Utils.player.getRadioId());
            Utils.events.post(new RadioSocialeUpdatedEvent(String.valueOf(radioId)));
            new Thread() {
                @Override
                public void run() {
                    Utils.datas.updateRadioSociale(String.valueOf(radioId));
                }
            }.start();
        } catch (Exception e) {

        }

        // Uses the same rule as backStackChanged: each block shows only on the wall, for a known
        // radio that has the feature.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                Radio radio = Utils.datas.getRadioOrWebRadio(Utils.player.getRadioId());
                if (onMurDuSon && radio != null && radio.isRadioSociale()) {
                    ficheRadioSocialeBloc.setVisibility(View.VISIBLE);
                } else {
                    ficheRadioSocialeBloc.setVisibility(View.GONE);
                }

                if (onMurDuSon && radio != null && radio.hasFlashMeteoAndMetas(Datas.STREAM_DEFAULT_PURPOSE)) {
                    Log.d(TAG, "Show Meteo (update fiche) for " + radio.getNom());
                    headerMeteo.setVisibility(View.VISIBLE);
                } else {
                    headerMeteo.setVisibility(View.GONE);
                }

                if (onMurDuSon && radio != null && radio.hasFlashInfosAndMetas(Datas.STREAM_DEFAULT_PURPOSE)) {
                    Log.d(TAG, "Show Info (update fiche) for " + radio.getNom());
                    headerInfos.setVisibility(View.VISIBLE);
                } else {
                    headerInfos.setVisibility(View.GONE);
                }

                updateFavoriIcon();

            }
        });
    }

    /**
     * Public entry used by the carousel, voice search and auto-start. forceEvent=true means
     * setRadioId runs even for the radio already set.
     */
    public void play(String radioId) {
        play(radioId, true);
    }

    /**
     * Produce pour le SlidingReadyEvent : utilise pour retourner l'instance de la slide
     */
    @Produce
    public SlidingReadyEvent produceSlidingReady() {

        // Otto calls this producer when a SlidingReadyEvent subscriber registers, so late
        // subscribers still receive the slide. It holds null before start() has run.
        return new SlidingReadyEvent(slide);
    }

    /**
     * A successful login refills the slide menu through the handler.
     */
    @Subscribe
    public void receiveFacebookSuccessEvent(FacebookUtils.FacebookLoginSuccessEvent fcbSucEvent) {
        messageHandler.sendEmptyMessage(MSG_FILL_SLIDING);
    }

    /**
     * Reception d'un changement de statut d'un favori
     */
    @Subscribe
    public void receiveFavoriChangedEvent(FavoriChangeEvent favoriChange) {
        // Menu and carousel favorites are refreshed through the handler. Headers, for the favorite
        // icon, and the sheet's favorite button are updated directly.
        messageHandler.sendEmptyMessage(MSG_FILL_SLIDING);
        messageHandler.sendEmptyMessage(MSG_CARROUSSEL_UPDATE_FAVORIS);
        updateHeaders();
        updateFicheRadioFavori();
    }

    /**
     * Reception d'un changement de la liste des favoris
     */
    @Subscribe
    public void receiveFavorisChangedEvent(FavorisChangeEvent favoriChange) {
        messageHandler.sendEmptyMessage(MSG_FILL_SLIDING);
        messageHandler.sendEmptyMessage(MSG_CARROUSSEL_UPDATE_FAVORIS);
        updateHeaders();
        updateFicheRadioFavori();
    }

    /**
     * Reception de l'event pour ouvrir une vue en fragment
     *
     * @param goTo
     */
    @Subscribe
    public void receiveGoTo(GoToEvent goTo) {
        // Queues the navigation instead of committing a transaction inside the bus callback.
        // append selects MSG_GOTO_APPEND (push over the current screen) or MSG_GOTO.
        if (goTo.isAppend()) {
            Message msgGotoAppend = messageHandler.obtainMessage(MSG_GOTO_APPEND);
            msgGotoAppend.obj = goTo.getFragment();
            messageHandler.sendMessage(msgGotoAppend);
        } else {
            Message msgGoto = messageHandler.obtainMessage(MSG_GOTO);
            msgGoto.obj = goTo.getFragment();
            messageHandler.sendMessage(msgGoto);
        }
    }

    /**
     * Queued like GoToEvent: the fragment that asks leaves the back stack, with any screen above it.
     */
    @Subscribe
    public void receiveGoBack(GoBackEvent goBack) {
        Message msgGoBack = messageHandler.obtainMessage(MSG_GO_BACK);
        msgGoBack.obj = goBack.getFragment();
        messageHandler.sendMessage(msgGoBack);
    }

    /**
     * Acts only while the wall pager is on top. Header and footer are redrawn only when the
     * perso/main state actually flips.
     */
    @Subscribe
    public void receiveMurDuSonPageChangedEvent(MurDuSonPageChangedEvent changed) {
        if (onMurDuSon) {
            boolean onPerso = changed.getPosition() == 1;
            if (onPerso != onMdsPerso) {
                onMdsPerso = onPerso;
                updateHeaders();
                updateFooter();
            }
        }
    }

    /**
     * backStackChanged posts this event; it hides the player on the three perso editing screens.
     * The handler toggles both the player and its background.
     */
    @Subscribe
    public void receivePlayerDisplayEvent(PlayerDisplayEvent pde) {
        if (pde.isDisplay()) {
            messageHandler.sendEmptyMessage(MSG_SHOW_PLAYER);
        } else {
            messageHandler.sendEmptyMessage(MSG_HIDE_PLAYER);
        }
    }

    /**
     * Reception d'une erreur du player
     *
     * @param pse
     */
    @Subscribe
    public void receivePlayerErrorEvent(PlayerErrorEvent pse) {
        // Carries the event in msg.obj. The handler names the radio in a retry or fatal notice and
        // reports the error to tracking.
        Message msg = messageHandler.obtainMessage();
        msg.what = MSG_PLAYER_ERROR;
        msg.obj = pse;
        messageHandler.sendMessage(msg);
    }

    /**
     * A non-null new radio is added to history, and the carousel selection and menu are refreshed.
     * If the radio has news or weather flashes, their deferred-stream data is fetched on a
     * background thread.
     */
    @Subscribe
    public void receivePlayerRadiochangeEvent(PlayerRadioChangeEvent radioId) {
        if (radioId.getRadioId() != null) {
            Utils.datas.updateRadioHistory(radioId.getRadioId());

            messageHandler.sendEmptyMessage(MSG_CARROUSSEL_UPDATE_SELECTED);
            messageHandler.sendEmptyMessage(MSG_FILL_SLIDING);

            final Radio radio = Utils.datas.getRadioOrWebRadio(radioId.getRadioId());
            if (radio != null && (radio.hasFlashInfos() || radio.hasFlashMeteo())) {
                // Lancement mise a jour (flash)
                new Thread() {

                    @Override
                    public void run() {
                        Utils.datas.getStreamingDiffere(Datas.STREAM_DEFAULT_PURPOSE, radio.getId(), false);
                    }
                }.start();
            }
        }
    }

    @Subscribe
    public void receivePlayerStatusChanged(PlayerStatusChangedEvent pssEvent) {
        messageHandler.sendEmptyMessage(MSG_FILL_SLIDING);
    }

    /**
     * Closing the interstitial resumes the startup chain that workflowCheckPreHome stopped while
     * the ad was on screen.
     */
    @Subscribe
    public void receiveTF1ClosedEvent(TF1PubUtils.TF1ClosedEvent eventClosed) {

        if (eventClosed.getPosition() == TF1PubUtils.TF1Position.Intersitiel) {
            messageHandler.sendEmptyMessage(START_WORKFLOW);
        }
    }

    /**
     * Relies on tutorielDotViews holding one view per adapter page, as addTutorielDots creates
     * them. The pager listener in start() calls it on every page change.
     */
    public void selectTutorielDot(int pos) {
        Resources r = getResources();
        for (int i = 0; i < tutorielPager.getAdapter().getCount(); i++) {
            int drawable = i == pos ? R.drawable.pager_dot_selected : R.drawable.pager_dot_not_selected;
            Drawable d = r.getDrawable(drawable);
            tutorielDotViews.get(i).setImageDrawable(d);
        }
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mdspRechercheView, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Rebuilds one dot per adapter page. Each dot gets 4 dp margins converted to pixels; 4 dp at
     * density 2.0 gives 8 px.
     */
    public void addTutorielDots() {
        removeTutorielDots();

        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        for (int i = 0; i < tutorielPager.getAdapter().getCount(); i++) {
            ImageView iv = new ImageView(this);
            iv.setImageDrawable(getResources().getDrawable(R.drawable.pager_dot_not_selected));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(padding, padding, padding, padding);
            tutorielDots.addView(iv, lp);
            tutorielDotViews.add(iv);
        }
        tutorielDots.setVisibility(View.VISIBLE);
    }

    /**
     * Mise a jour de l'interface apres un changement de la pile de fragments
     */
    private void backStackChanged() {
        // Central sync after any fragment transaction; the top entry's fragment is found by its
        // tag. From it, this sets player visibility, wall and perso flags, tutorials, the tablet
        // floating panel, drawer and header buttons, the tracking screen, ad hiding and the
        // slide's ignored view, then posts OpenFragmentEvent. An empty stack leaves everything as
        // it is.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            return;
        }

        BackStackEntry b = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1);
        LesIndesFragment fragment = (LesIndesFragment) getSupportFragmentManager().findFragmentByTag(b.getName());


        // The player is hidden on the three perso editing screens and shown elsewhere. It goes
        // through an event so the handler switches both the player and its background.
        Utils.events.post(new PlayerDisplayEvent(!(fragment instanceof MurDuSonPersoModificationFragment
                || fragment instanceof MurDuSonPersoImportArtistesFragment
                || fragment instanceof MurDuSonPersoModificationCoupdoeilFragment)));


        boolean floatingFragment = Utils.gotoUtils.isFloatingFragment(b.getName());
        boolean isFirstFragment = getSupportFragmentManager().getBackStackEntryCount() <= 1;

        onMurDuSon = fragment.getClass() == MurDuSonPagerFragment.class;
        if (onMurDuSon) {
            onMdsPerso = ((MurDuSonPagerFragment) fragment).isMdsPerso();

            // Perso tutorials start only once the perso wall is initialized and the return
            // tutorial is unseen. The glance tutorial comes first; the return tutorial is tried
            // only when showIfNotSeen for the glance one returns false.
            if (!Utils.datas.isTutoScreenSeen(TutorielEvent.TUTORIEL_MDSP_RETOUR)) {
                // Affichage des tutos du mur du son perso une fois celui-ci initialise
                if (Utils.config.isMdspInitialized()) {
                    if (!TutorielEvent.showIfNotSeen(TutorielEvent.TUTORIEL_MDSP_COUP_OEIL)) {
                        TutorielEvent.showIfNotSeen(TutorielEvent.TUTORIEL_MDSP_RETOUR);
                    }
                }
            }
        } else {
            onMdsPerso = false;
        }


        // On tablets some screens float over the previous one. The panel shows, and the player is
        // made INVISIBLE so it keeps its space. The left offset appears only when the bottom of
        // the stack is the wall pager.
        if (Utils.orientationUtils.isTablette()) {
            // Si on est en mode tablette

            if (floatingFragment) {

                // On affiche le bloc pour le fragment floating
                boolean showOffset = isFirstFragment && onMurDuSon;
                if (!isFirstFragment) {
                    // L'offset n'est requis que si le premier fragment est le mur du son
                    b = getSupportFragmentManager().getBackStackEntryAt(0);
                    Fragment first = getSupportFragmentManager().findFragmentByTag(b.getName());
                    showOffset = first.getClass() == MurDuSonPagerFragment.class;
                }
                if (showOffset) {
                    floatingFragmentOffset.setVisibility(View.VISIBLE);
                } else {
                    floatingFragmentOffset.setVisibility(View.GONE);
                }

                floatingFragmentRoot.setVisibility(View.VISIBLE);
                playerView.setVisibility(View.INVISIBLE);
            } else {
                // Sinon, on cache le bloc
                floatingFragmentRoot.setVisibility(View.GONE);
                playerView.setVisibility(View.VISIBLE);
            }
        }

        // On ferme la fiche radio
        drawerFiche.close();

        // On change les boutons si nécessaire
        Radio radio = Utils.player.getRadioId() == null ? null : Utils.datas.getRadioOrWebRadio(Utils.player.getRadioId());
        // The drawer shows only on the wall for a radio with an allowed sheet. The social block
        // and header flash buttons below follow the same wall-and-radio test.
        if (onMurDuSon && radio != null && radio.isFicheAutorisee()) {
            drawerFiche.setVisibility(View.VISIBLE);
        } else {
            drawerFiche.setVisibility(View.GONE);
        }

        if (onMurDuSon && radio != null && radio.isRadioSociale()) {
            ficheRadioSocialeBloc.setVisibility(View.VISIBLE);
        } else {
            ficheRadioSocialeBloc.setVisibility(View.GONE);
        }

        if (onMurDuSon && radio != null && radio.hasFlashMeteoAndMetas(Datas.STREAM_DEFAULT_PURPOSE)) {
            Log.d(TAG, "Show Meteo for " + radio.getNom());
            headerMeteo.setVisibility(View.VISIBLE);
        } else {
            headerMeteo.setVisibility(View.GONE);
        }

        if (onMurDuSon && radio != null && radio.hasFlashInfosAndMetas(Datas.STREAM_DEFAULT_PURPOSE)) {
            Log.d(TAG, "Show Info for " + radio.getNom());
            headerInfos.setVisibility(View.VISIBLE);
        } else {
            headerInfos.setVisibility(View.GONE);
        }

        // On change l'écran actuel (tracking)
        estatStreamingEcran = fragment.getEstatStreamingEcran();

        // Leaving the wall removes any ad shown there.
        if (Utils.tf1PubUtils.isEnabled() && !onMurDuSon) {
            Utils.tf1PubUtils.hidePubIfPresent();
        }

        // On the wall, the carousel is passed as the slide's ignored view; elsewhere null is
        // passed.
        slide.setIgnoredView(onMurDuSon ? carrousselContainer : null);

        // Mise a jour entetes
        Utils.events.post(new OpenFragmentEvent(fragment));
    }

    /**
     * Looks for an ad that is already loaded, preroll first, then banner. If one exists, the
     * handler shows it and starts playback, and true is returned. False means the caller must load
     * ads or start playback itself.
     */
    private boolean displayBanniere() {
        TF1PubUtils.TF1Pub pub = null;
        pub = Utils.tf1PubUtils.getPub(TF1PubUtils.TF1Position.MdsPreroll);

        if (pub == null) {
            pub = Utils.tf1PubUtils.getPub(TF1PubUtils.TF1Position.MdsBandeau);
        }

        if (pub != null) {

            Message msgPub = messageHandler.obtainMessage();
            msgPub.what = MSG_PUB_DISPLAY_BANNIERE_AND_START_PLAYER;
            msgPub.obj = pub;
            messageHandler.sendMessage(msgPub);
            return true;
        }

        return false;

    }

    /**
     * Finish l'application et kill les processus associes
     */
    public static void finishReally(MainActivity activity) {
        // Static so the dialogs and the init failure path can call it. It hands playback back to
        // the phone, closes the player, finishes the activity when one is given, and then kills
        // this process.
        Utils.cast.switchToPhonePlayer();

        Utils.player.close();
        if (activity != null) {
            activity.finish();
        }

        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Sets the label of the progress overlay of the resumed activity, if any.
     */
    public static void setProgressBarText(String text) {
        // Only the text changes; visibility stays with onProgressEvent.
        MainActivity main = Utils.gotoUtils.getMainActivity();
        if (main != null && main.progressTextView != null) {
            main.progressTextView.setText(text);
        }
    }

    public static TrackingUtils.STREAMING_ECRAN getEstatStreamingEcran() {
        return estatStreamingEcran;
    }

    /**
     * On an empty stack, getBackStackEntryAt(-1) throws. The exception is logged and null is
     * returned, which callers take as "no fragment".
     */
    private LesIndesFragment getLatestFragment() {

        LesIndesFragment fragment = null;

        try {
            BackStackEntry b = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1);
            fragment = (LesIndesFragment) getSupportFragmentManager().findFragmentByTag(b.getName());
        } catch (Exception e) {
            Log.e(TAG, "Echec récupération du dernier fragment", e);
        }

        return fragment;
    }

    /**
     * Traite une recherche vocale ou un lien de notification push
     *
     * @return le resultat du traitement du lien push, false sinon
     */
    private boolean handleIntent(Intent intent) {
        // Handles two kinds of intent: the media play-from-search action, and extras carrying a
        // "push" link. For voice search it returns false even after starting playback, so
        // workflowComplete may still open the wall.
        if (intent.getAction() != null && intent.getAction().equals("android.media.action.MEDIA_PLAY_FROM_SEARCH")) {

            mVoiceSearchParams = intent.getExtras();
            // The action is cleared for the same reason as the push extra below, so the query is
            // handled once.
            intent.setAction(null);
            Log.d(TAG, "Starting from voice search query=" +
                    mVoiceSearchParams.getString("query"));

            // Before the first autostart, nothing plays here; the parameters stay in
            // mVoiceSearchParams for workflowCheckAutoStart. After it, the first radio, then the
            // first web radio, whose name contains the query (case-sensitive) is played; with no
            // match, the current radio restarts.
            if (!doAutoStart && Utils.player != null) {
                // L'autostart a deja ete fait : il faut lancer manuellement la lecture
                Radio foundRadio = null;
                if (mVoiceSearchParams != null) {
                    String query = mVoiceSearchParams.getString("query");
                    if (query != null) {
                        for (Radio r : Utils.datas.getRadios().getRadios()) {
                            if (r.getNom().contains(query)) {
                                foundRadio = r;
                                break;
                            }
                        }
                        if (foundRadio == null) {
                            for (Radio r : Utils.datas.getRadios().getWebRadios()) {
                                if (r.getNom().contains(query)) {
                                    foundRadio = r;
                                    break;
                                }
                            }
                        }
                    }
                    mVoiceSearchParams = null;
                }

                if (foundRadio != null) {
                    TrackingUtils.prepareStreaming(TrackingUtils.STREAMING_OBJET.Auto);
                    play(foundRadio.getId());
                } else {
                    TrackingUtils.prepareStreaming(TrackingUtils.STREAMING_OBJET.Auto);
                    play(Utils.player.getRadioId());
                }
            }
        } else if (intent.getExtras() != null) {

            // Push links arrive in the "push" extra, which is removed before dispatch. This
            // matters because workflowComplete passes getIntent() back here after each resume. The
            // scheme handler's result tells workflowComplete whether the link opened something.
            String url = intent.getExtras().getString("push");
            if (url != null) {
                Log.d(TAG, "Reception intent : " + url);
                intent.removeExtra("push");
                return LesIndesSchemeUtil.handle(this, url);
            }
        }

        return false;
    }

    /**
     * Initialisation du drawer de la fiche radio
     */
    private void initDrawer() {
        // Binds the sheet views and drawer listeners. It must run after pubBandeau,
        // carrousselContainer and boutonsPersoMDS are bound, as in start(). playerView is read
        // only later, on the first drawer scroll.
        ficheRadioSlogan = (TextView) findViewById(R.id.ficheradio_slogan);
        ficheRadioLogo = (ImageView) findViewById(R.id.ficheradio_logo);
        ficheRadioDescription = (ExpandableTextView) findViewById(R.id.ficheradio_description);

        ficheRadioFavori = (Button) findViewById(R.id.ficheradio_btn_favoris);
        ficheRadioFavori.setOnClickListener(this);

        ficheRadioPartage = (Button) findViewById(R.id.ficheradio_btn_share);
        ficheRadioPartage.setOnClickListener(this);

        ficheRadioSocialeBloc = findViewById(R.id.ficheradio_bloc_radiosociale);
        ficheRadioSociale = (Button) findViewById(R.id.ficheradio_btn_radiosociale);
        ficheRadioSociale.setOnClickListener(this);

        pastilleRadioSociale = (TextView) findViewById(R.id.main_pastilleRadioSociale);
        pastillePlusRadioSociale = findViewById(R.id.main_pastillePlusRadioSociale);
        // Elevation on API 21+ stacks the badge and its plus above the button, in the order 1 < 10
        // < 20.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ficheRadioSociale.setElevation(1);
            pastilleRadioSociale.setElevation(10);
            pastillePlusRadioSociale.setElevation(20);
        }

        ficheRadioMeteo = (Button) findViewById(R.id.ficheradio_btn_meteo);
        ficheRadioMeteo.setOnClickListener(this);
        ficheRadioInfos = (Button) findViewById(R.id.ficheradio_btn_infos);
        ficheRadioInfos.setOnClickListener(this);
        ficheRadioFrequences = (TextView) findViewById(R.id.ficheradio_frequences);

        ficheradioRadiosAssocieesBloc = findViewById(R.id.ficheradio_radios_associees_bloc);
        ficheradioWebradiosAssocieesTitre = (TextView) findViewById(R.id.ficheradio_webradios_associees_titre);
        ficheradioRadiosAssociees = (Gallery) findViewById(R.id.ficheradio_radios_associees);
        ficheradioRadiosAssociees.setOnItemClickListener(carrouselRadioListener);

        ficheRadioDerniersTitresChargement = findViewById(R.id.ficheradio_historiqueLoading);
        ficheRadioDerniersTitresErreur = findViewById(R.id.ficheradio_historiqueError);
        ficheRadioListeDerniersTitres = (ViewGroup) findViewById(R.id.ficheradio_liste_historique);

        ficheRadioWeb = (ImageButton) findViewById(R.id.ficheradio_btn_web);
        ficheRadioWeb.setOnClickListener(this);
        ficheRadioFacebook = (ImageButton) findViewById(R.id.ficheradio_btn_facebook);
        ficheRadioFacebook.setOnClickListener(this);
        ficheRadioTwitter = (ImageButton) findViewById(R.id.ficheradio_btn_twitter);
        ficheRadioTwitter.setOnClickListener(this);

        drawerImage = (ImageView) findViewById(R.id.main_drawer_image);
        drawerButton = findViewById(R.id.main_drawer_button);

        drawerFiche = (IndesDrawer) findViewById(R.id.main_fiche_radio_drawer);
        // Opening hides the ad banner and collapses the carousel and perso buttons to height 0. It
        // marks both as resized so the close and scroll handlers restore them.
        drawerFiche.setOnDrawerOpenListener(new IndesDrawer.OnDrawerOpenListener() {

            @Override
            public void onDrawerOpened() {
                Log.d(TAG, "Ouverture fiche radio");

                // Masquage du bandeau publicitaire
                pubBandeau.setVisibility(View.GONE);
                Utils.tf1PubUtils.hideBandeau(MainActivity.this);

                // Suppression carroussel
                carrouselRedimensionne = true;
                carrousselContainer.getLayoutParams().height = 0;
                carrousselContainer.requestLayout();
                carrousselContainer.invalidate();
                carrousselContainerLiseret.setVisibility(carrousselContainer.getVisibility());

                // Suppression boutons perso MDS
                mdsPersoBoutonRedimensionne = true;
                boutonsPersoMDS.getLayoutParams().height = 0;
                boutonsPersoMDS.requestLayout();
                boutonsPersoMDS.invalidate();

                // Flèche vers le bas
                drawerImage.setImageResource(R.drawable.header_selecteur_open);

                if (ficheRadioDescription != null) {
                    ficheRadioDescription.setExpanded(false);
                }
            }
        });

        // Restores both blocks to their dimension heights and clears the resized flags. The
        // divider follows the carousel's visibility, not its height.
        drawerFiche.setOnDrawerCloseListener(new IndesDrawer.OnDrawerCloseListener() {

            @Override
            public void onDrawerClosed() {
                Log.d(TAG, "Fermeture fiche radio");

                // Affichage carroussel
                carrousselContainer.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.carroussel_container_height);
                carrousselContainer.requestLayout();
                carrousselContainer.invalidate();
                carrouselRedimensionne = false;
                carrousselContainerLiseret.setVisibility(carrousselContainer.getVisibility());

                // Affichage boutons perso MDS
                boutonsPersoMDS.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.mds_perso_bouton_height);
                boutonsPersoMDS.requestLayout();
                boutonsPersoMDS.invalidate();
                mdsPersoBoutonRedimensionne = false;

                // Fleche vers le haut
                drawerImage.setImageResource(R.drawable.header_selecteur);

                if (ficheRadioDescription != null) {
                    ficheRadioDescription.setExpanded(false);
                }
            }
        });

        drawerFiche.setOnDrawerScrollListener(new IndesDrawer.OnDrawerScrollListener() {

            @Override
            public void onScrollEnded() {
                // Rien
            }

            // Shrinks the carousel by the distance the handle's bottom passes playerLocation,
            // clamped at 0. With a 120 px carousel, playerLocation 1500, handle top 1400 and
            // height 150, the bottom is at 1550, 50 px over, leaving 70 px. Once the handle moves
            // back above, a resized block is restored once. The perso buttons follow the same rule
            // against playerLocationMdsPerso.
            @Override
            public void onScrollChanged(int top) {

                int topFiche[] = new int[2];
                int drawerHeight = drawerFiche.getHandle().getHeight();
                drawerFiche.getHandle().getLocationOnScreen(topFiche);

                if (playerLocation != null && topFiche[1] + drawerHeight > playerLocation) {
                    // Gestion du chevauchement entre player et fiche
                    int height = getResources().getDimensionPixelSize(R.dimen.carroussel_container_height) - (topFiche[1] + drawerHeight - playerLocation);
                    height = height < 0 ? 0 : height;

                    // On reduit le carrousel
                    carrouselRedimensionne = true;
                    carrousselContainer.getLayoutParams().height = height;
                    carrousselContainer.requestLayout();
                    carrousselContainer.invalidate();
                } else if (carrouselRedimensionne) {
                    carrousselContainer.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.carroussel_container_height);
                    carrousselContainer.requestLayout();
                    carrousselContainer.invalidate();
                    carrouselRedimensionne = false;
                }

                if (playerLocationMdsPerso != null && topFiche[1] + drawerHeight > playerLocationMdsPerso) {
                    // Vue bouton MDS perso / gestion du chevauchement entre player et fiche
                    int height = getResources().getDimensionPixelSize(R.dimen.mds_perso_bouton_height) - (topFiche[1] + drawerHeight - playerLocationMdsPerso);
                    height = height < 0 ? 0 : height;

                    // On reduit les boutons
                    mdsPersoBoutonRedimensionne = true;
                    boutonsPersoMDS.getLayoutParams().height = height;
                    boutonsPersoMDS.requestLayout();
                    boutonsPersoMDS.invalidate();
                } else if (mdsPersoBoutonRedimensionne) {
                    // On remet les boutons à leur taille
                    boutonsPersoMDS.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.mds_perso_bouton_height);
                    boutonsPersoMDS.requestLayout();
                    boutonsPersoMDS.invalidate();
                    mdsPersoBoutonRedimensionne = false;
                }
            }

            // Estimates where each bottom block starts, once: screen height minus the player and
            // carousel (or perso buttons) heights, e.g. 1920 − (200 + 120) = 1600. Nothing in this
            // class recomputes it later.
            @Override
            public void onScrollStarted() {
                pubBandeau.setVisibility(View.GONE);

                // Evaluation de la position de player si non connue
                if (playerLocation == null) {
                    playerLocation = getResources().getDisplayMetrics().heightPixels - (playerView.getHeight() + carrousselContainer.getHeight());
                }

                if (playerLocationMdsPerso == null) {
                    playerLocationMdsPerso = getResources().getDisplayMetrics().heightPixels - (playerView.getHeight() + boutonsPersoMDS.getHeight());
                }
            }
        });
    }

    /**
     * Lance la lecture d'une radio. Si la lecture porte sur une radio différente de la radio courante, on met à jour la radio courante. <br />
     * S'il y a une publicité tf1, on l'affiche.
     *
     * @param radioId
     * @param forceEvent
     */
    private void play(String radioId, boolean forceEvent) {

        // Sets the player's radio when forced or different, then either starts playback directly
        // or shows a wall ad first. An ad is considered only on the wall, with ads enabled, no ad
        // already playing, and a forced banner or a passed next-banner time. A ready ad is shown
        // by the handler before playStart; otherwise the preroll is loaded off the UI thread.
        if (forceEvent || !radioId.equals(Utils.player.getRadioId())) {
            // Positionnement de la radio
            Utils.player.setRadioId(radioId);
        }

        // Si l'on est dans le mur du son et qu'aucune pub n'est en lecture
        if (onMurDuSon && Utils.tf1PubUtils.isEnabled() && !Utils.player.isPlayingPub()) {

            // Affichage d'une banniere si forcee ou si le delai est depasse
            if (Utils.tf1PubUtils.isBanniereForced() || System.currentTimeMillis() > Utils.config.getTF1NextBandeauDisplay()) {
                // Nothing cached yet. The loading state shows, the preroll loads in the
                // background, and displayBanniere is retried. If it finds an ad, the handler
                // starts playback. If not, the banner display is requested and playback starts
                // from this thread.
                if (!displayBanniere()) {
                    loadingPub = true;
                    playerView.setLoadingPub(loadingPub);
                    new Thread() {

                        public void run() {
                            try {
                                Utils.tf1PubUtils.loadPositions(MainActivity.this, TF1PubUtils.TF1Position.MdsPreroll);
                                if (!displayBanniere()) {
                                    // Si ya rien a afficher, on lance la lecture
                                    Utils.tf1PubUtils.afficheBanniere(MainActivity.this);
                                    Utils.player.playStart();
                                }
                            } catch (Throwable t) {
                                Log.e(TAG, "", t);
                            } finally {
                                playerView.setLoadingPub(false);
                            }
                        }
                    }.start();
                }
            } else {
                // On ne lance pas d'affichage de banniere
                Utils.player.playStart();
            }
        } else {
            // On lance directement la lecture
            Utils.player.playStart();
        }
    }

    /**
     * Clears both the dot views and the list that selectTutorielDot indexes, keeping the two in
     * step.
     */
    private void removeTutorielDots() {

        tutorielDots.removeAllViews();
        tutorielDotViews.clear();
        tutorielDots.setVisibility(View.GONE);
    }

    /**
     * Builds the main layout and binds every view and listener; the other UI methods assume it has
     * run. The carousel, ad banner and perso buttons are bound before initDrawer, and slide exists
     * before onResume can start the chain.
     */
    private void start() {
        setContentView(R.layout.main);
        Utils.events.post(new EstatPageEvent("mur du son", null, null));

        tutorielView = findViewById(R.id.main_tutoriel);
        tutorielPager = (ViewPager) findViewById(R.id.main_tutoriel_page);
        tutorielFermerView = findViewById(R.id.main_tutoriel_fermer);
        tutorielFermerView.setOnClickListener(MainActivity.this);
        tutorielDots = (ViewGroup) findViewById(R.id.tutoriel_dots);
        tutorielPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int page) {
                selectTutorielDot(page);
            }
        });

        findViewById(R.id.murduson_pochetteAchat).setOnClickListener(this);
        findViewById(R.id.murduson_pochetteShare).setOnClickListener(this);
        findViewById(R.id.murduson_pochetteArtiste).setOnClickListener(this);
        findViewById(R.id.murduson_pochetteFavori).setOnClickListener(this);


        progressView = findViewById(R.id.progress);
        progressTextView = (TextView) findViewById(R.id.progressLabel);

        mdspLoupeView = findViewById(R.id.main_btSearch);
        mdspLoupeView.setOnClickListener(this);
        mdsSearchClearView = findViewById(R.id.main_btClear);
        mdsSearchClearView.setOnClickListener(this);
        mdsSearchValidateView = findViewById(R.id.main_btValider);
        mdsSearchValidateView.setOnClickListener(this);
        mdspRechercheView = (EditText) findViewById(R.id.main_recherche_filter);
        // Empty text shows the magnifier and hides clear and validate. Non-empty text hides the
        // magnifier and shows clear only if validate is not visible, so the two never show
        // together.
        mdspRechercheView.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    mdspLoupeView.setVisibility(View.VISIBLE);
                    mdsSearchClearView.setVisibility(View.GONE);
                    mdsSearchValidateView.setVisibility(View.GONE);
                } else {
                    mdspLoupeView.setVisibility(View.GONE);
                    mdsSearchClearView.setVisibility(mdsSearchValidateView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        titleView = findViewById(R.id.main_header_titles);

        closeFragmentView = findViewById(R.id.main_headerFermeture);
        closeFragmentView.setOnClickListener(this);

        floatingFragmentRoot = findViewById(R.id.floating_fragment_root);
        // On tablets, a tap outside a floating fragment acts as back.
        floatingFragmentRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        updateFloatingFragmentSize();

        floatingFragmentOffset = findViewById(R.id.floating_fragment_offset);


        playerBackground = findViewById(R.id.main_player_bg);
        pubBandeau = findViewById(R.id.pub_bandeau);
        carrousselContainer = findViewById(R.id.main_carroussel);
        carrousselContainerLiseret = findViewById(R.id.main_carrousselLiseret);
        // A tapped radio is tracked and played. onOpenGeoloc opens location settings with
        // REQ_GEOLOC; onActivityResult uses that result to refresh geolocation.
        carroussel = new CarrousselHelper(carrousselContainer,
                new Adapter.OnCarrousselClickListener() {

                    @Override
                    public void onRadioClick(String radioId) {
                        Utils.events.post(new EstatClickEvent("mur du son", "carrousel", null));
                        TrackingUtils.prepareStreaming(TrackingUtils.STREAMING_OBJET.Carrousel);
                        play(radioId);
                    }
                }) {

            @Override
            public void onOpenGeoloc() {

                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                MainActivity.this.startActivityForResult(intent, CarrousselHelper.REQ_GEOLOC);
            }
        };

        boutonsPersoMDS = findViewById(R.id.main_boutons_persoMDS);

        this.initDrawer();

        slide = new MenuSlide(this);
        menuMdsLabel = (TextView) findViewById(R.id.menu_murduson_label);
        menuMdsPersoLabel = (TextView) findViewById(R.id.menu_murdusonperso_label);

        playerView = (PlayerView) findViewById(R.id.player_player);
        // Pause stops the stream. Play restarts the current radio with forceEvent=false, so
        // setRadioId is skipped for the same radio, but the ad check in play still applies.
        playerView.setCallback(new PlayerView.PlayerViewCallback() {

            @Override
            public void onPause() {
                Utils.player.playStop();
            }

            @Override
            public void onPlay() {
                TrackingUtils.prepareStreaming(TrackingUtils.STREAMING_OBJET.Player);
                play(Utils.player.getRadioId(), false);
            }
        });

        header = (ViewGroup) findViewById(R.id.main_header);
        headerTitle = (TextView) findViewById(R.id.main_header_title);
        headerSubTitle = (TextView) findViewById(R.id.main_header_subtitle);
        btContainer = findViewById(R.id.main_btContainer);
        // The larger header hit area forwards the click to whichever of the menu and back buttons
        // is visible.
        btContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (btSlide.getVisibility() == View.VISIBLE) {
                    btSlide.performClick();
                } else {
                    btBack.performClick();
                }
            }
        });

        btSlide = (ImageButton) findViewById(R.id.main_btSlide);
        btSlide.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                slide.toggle();
            }
        });
        btBack = findViewById(R.id.main_btBack);
        btBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        headerMeteo = findViewById(R.id.main_headerMeteo);
        headerMeteo.setOnClickListener(this);
        headerInfos = findViewById(R.id.main_headerInfos);
        headerInfos.setOnClickListener(this);
        headerFavori = (ImageView) findViewById(R.id.main_headerFavori);
        headerFavori.setOnClickListener(this);

        findViewById(R.id.murduson_perso_button_modifier).setOnClickListener(this);

    }

    /**
     * Throttled refetch of the recent-tracks list. Same radio 4 s after the last fetch: nothing
     * happens. 12 s after, or any radio change: refetch. The loading state replaces the list only
     * when asked or when the list is empty. The fetch runs on a new thread and rows are filled
     * back on the UI thread.
     */
    private void updateDerniersTitres(final boolean hidePrevious) {
        if (lastRadioId == null || !lastRadioId.equals(Utils.player.getRadioId()) || (System.currentTimeMillis() - lastTimeStamp >= 10000)) {
            // On rafraichit si on change de radio ou que le delai >= 10s
            lastRadioId = Utils.player.getRadioId();
            lastTimeStamp = System.currentTimeMillis();
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    final Radio radio = Utils.datas.getRadioOrWebRadio(Utils.player.getRadioId());

                    if (hidePrevious || ficheRadioListeDerniersTitres.getChildCount() == 0) {
                        // Affichage du chargement (sinon on laisse l'ancien contenu)
                        ficheRadioDerniersTitresErreur.setVisibility(View.GONE);
                        ficheRadioListeDerniersTitres.setVisibility(View.GONE);
                        ficheRadioDerniersTitresChargement.setVisibility(View.VISIBLE);
                    }

                    new Thread() {

                        public void run() {

                            final ArtistesTitres at = radio != null ? archivesParser.getArchives(radio.getId()) : null;
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    ficheRadioDerniersTitresChargement.setVisibility(View.GONE);

                                    View titre;
                                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                                    if (at == null) {
                                        // Impossible de charger cette partie
                                        ficheRadioDerniersTitresErreur.setVisibility(View.VISIBLE);
                                        return;
                                    } else {
                                        ficheRadioDerniersTitresErreur.setVisibility(View.GONE);
                                        ficheRadioListeDerniersTitres.setVisibility(View.VISIBLE);
                                    }

                                    // Mise a jour de la liste des titres
                                    int count = at.getNbTitresEtArtistes() > MAX_COUNT_DERNIERS_TITRES ?
                                            MAX_COUNT_DERNIERS_TITRES :
                                            at.getNbTitresEtArtistes();

                                    ViewGroup itemContainer;
                                    // Rows are reused in pairs: child 2i is the title and 2i+1 its
                                    // separator, created on demand up to five pairs. With 3
                                    // archived tracks, title rows 0 to 2 are filled and shown, and
                                    // title rows 3 and 4 are hidden.
                                    for (int i = 0; i < MAX_COUNT_DERNIERS_TITRES; i++) {
                                        if (2 * i >= ficheRadioListeDerniersTitres.getChildCount()) {
                                            // Creation nouveau titre (deux views : titre + ligne d'espacement)
                                            titre = inflater.inflate(R.layout.ficheradio_dernierstitres_item, ficheRadioListeDerniersTitres, false);
                                            ficheRadioListeDerniersTitres.addView(titre);
                                            ficheRadioListeDerniersTitres.addView(inflater.inflate(R.layout.ficheradio_dernierstitres_separateur, ficheRadioListeDerniersTitres, false));
                                        } else {
                                            titre = ficheRadioListeDerniersTitres.getChildAt(2 * i);
                                        }

                                        if (i < count) {
                                            itemContainer = (ViewGroup) titre;
                                            ArtisteTitre at2 = at.getArtistesTitres().get(i);
                                            HistoriqueUtils.updateHistoriqueTitreView(MainActivity.this, itemContainer, at2);
                                            titre.setVisibility(View.VISIBLE);
                                        } else {
                                            // Titres en trop par rapport a l'affichage precedent : on les cache
                                            titre.setVisibility(View.GONE);
                                        }
                                    }

                                }
                            });
                        }
                    }.start();
                }
            });
        }
    }

    /**
     * The favorite icon shows only on the wall for a known radio; the perso wall uses the black
     * icon variants.
     */
    private void updateFavoriIcon() {
        Radio radio = Utils.datas.getRadioOrWebRadio(Utils.player.getRadioId());
        Log.d(TAG, "Affichage favori dans header ? " + onMurDuSon + " / " + (radio != null) + " / " + (radio != null ? Utils.datas.isRadioFavorite(radio.getId()) : ""));

        if (onMurDuSon && radio != null) {
            boolean favori = Utils.datas.isRadioFavorite(radio.getId());

            if (favori) {
                headerFavori.setImageResource(onMdsPerso ? R.drawable.header_favoris_noir_on : R.drawable.header_favoris_on);
            } else {
                headerFavori.setImageResource(onMdsPerso ? R.drawable.header_favoris_noir_off : R.drawable.header_favoris_off);
            }

            headerFavori.setVisibility(View.VISIBLE);
        } else {
            headerFavori.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the sheet for the playing radio on the UI thread, or hides the drawer when there is no
     * radio or its sheet is not allowed. Web radios hide the weather, news and link buttons.
     */
    private void updateFicheRadio() {
        Log.d(TAG, "Mise a jour fiche radio");
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                final Radio radio = Utils.datas.getRadioOrWebRadio(Utils.player.getRadioId());

                if (radio != null && radio.isFicheAutorisee()) {
                    ficheRadioSlogan.setText(radio.getSlogan());
                    Utils.imageLoader.loadRadioLogo(ficheRadioLogo, radio.getId(), radio.getLogoId());
                    ficheRadioDescription.setText(radio.getDescription());
                    ficheRadioFavori.setSelected(Utils.datas.isRadioFavorite(radio.getId()));

                    if (radio.isWebRadio()) {
                        ficheRadioMeteo.setVisibility(View.GONE);
                        ficheRadioInfos.setVisibility(View.GONE);

                        ficheRadioWeb.setVisibility(View.GONE);
                        ficheRadioTwitter.setVisibility(View.GONE);
                        ficheRadioFacebook.setVisibility(View.GONE);
                    } else {
                        ficheRadioMeteo.setVisibility(View.VISIBLE);
                        ficheRadioInfos.setVisibility(View.VISIBLE);

                        ficheRadioWeb.setVisibility(View.VISIBLE);
                        ficheRadioTwitter.setVisibility(View.VISIBLE);
                        ficheRadioFacebook.setVisibility(View.VISIBLE);
                    }

                    // Related list. For a web radio: its parent, then the parent's web radios
                    // minus itself. For a radio: its web radios. Web radio W2 under P, with W1, W2
                    // and W3, gives [P, W1, W3]. The first entry is marked selected in the
                    // adapter.
                    List<String> webradios = new ArrayList<String>();
                    if (radio.isWebRadio()) {
                        webradios.add(radio.getParentRadioId());
                        webradios.addAll(Utils.datas.getWebRadiosIds(radio.getParentRadioId()));
                        webradios.remove(radio.getId());
                    } else {
                        webradios.addAll(Utils.datas.getWebRadiosIds(radio.getId()));
                    }

                    // Affichage ou cache la liste des radios associees
                    ficheradioRadiosAssocieesBloc.setVisibility(webradios.size() > 0 ? View.VISIBLE : View.GONE);
                    if (webradios.size() > 0) {
                        ficheradioWebradiosAssocieesTitre.setText(radio.isWebRadio() ? R.string.ficheradio_radios_associees : R.string.ficheradio_webradios_associees);
                        Adapter adapter = new Adapter(ficheradioRadiosAssociees, webradios, 0, R.layout.ficheradio_carroussel_item);
                        ficheradioRadiosAssociees.setAdapter(adapter);
                        adapter.setSelectedId(webradios.get(0));
                    }

                    ficheRadioMeteo.setSelected(radio.hasFlashMeteoAndMetas(Datas.STREAM_DEFAULT_PURPOSE));
                    ficheRadioInfos.setSelected(radio.hasFlashInfosAndMetas(Datas.STREAM_DEFAULT_PURPOSE));

                    // Mise a jour frequences
                    if (radio.getFrequences().size() > 0) {
                        // Frequencies are joined as "town - freq  -  town - freq", in list order.
                        StringBuffer frequences = new StringBuffer();
                        for (int i = 0; i < radio.getFrequences().size(); i++) {
                            Frequence f = (Frequence) radio.getFrequences().get(i);
                            if (i > 0) {
                                frequences.append("  -  ");
                            }
                            frequences.append(f.getCommune()).append(" - ").append(f.getFrequence());
                        }
                        ficheRadioFrequences.setVisibility(View.VISIBLE);
                        ficheRadioFrequences.setText(frequences);
                        ficheRadioFrequences.setSelected(true);
                    } else {
                        ficheRadioFrequences.setVisibility(View.GONE);
                    }

                    // Only shows the handle, and only on the wall. Off the wall, the visibility
                    // set by backStackChanged stays.
                    if (onMurDuSon) {
                        drawerFiche.setVisibility(View.VISIBLE);
                    }
                } else {
                    drawerFiche.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Updates only the favorite button's selected state, without rebuilding the rest of the sheet.
     */
    private void updateFicheRadioFavori() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                final Radio radio = Utils.datas.getRadioOrWebRadio(Utils.player.getRadioId());
                if (radio != null && radio.isFicheAutorisee()) {
                    ficheRadioFavori.setSelected(Utils.datas.isRadioFavorite(radio.getId()));
                }
            }
        });
    }

    /**
     * Tablet only, and only once start() has bound the root. Horizontal padding comes from dimens;
     * vertical padding is kept.
     */
    private void updateFloatingFragmentSize() {
        if (floatingFragmentRoot != null && Utils.orientationUtils.isTablette()) {

            int pad = getResources().getDimensionPixelSize(R.dimen.floating_horizontal_padding);
            floatingFragmentRoot.setPadding(pad, floatingFragmentRoot.getPaddingTop(), pad, floatingFragmentRoot.getPaddingBottom());
        }
    }

    /**
     * The player background shows only off the wall, the carousel and its divider only on the main
     * wall, and the perso buttons only on the perso wall once it is initialized.
     */
    private void updateFooter() {
        playerBackground.setVisibility(onMurDuSon ? View.GONE : View.VISIBLE);

        carrousselContainer.setVisibility(onMurDuSon && !onMdsPerso ? View.VISIBLE : View.GONE);
        carrousselContainerLiseret.setVisibility(carrousselContainer.getVisibility());

        boutonsPersoMDS.setVisibility(onMurDuSon && onMdsPerso && Utils.config.isMdspInitialized() ? View.VISIBLE : View.GONE);
    }

    /**
     * Mise a jour du header selon le dernier fragment affiche
     */
    private void updateHeaders() {
        // Two modes. With at most one stack entry, the header shows the menu button and
        // left-aligned titles, with normal colors on the main wall and inverse colors elsewhere.
        // Deeper in the stack, titles are centered and colors inverse, and the perso editing
        // screens swap in search or back controls. The top fragment's title, optional icon and
        // subtitle are applied last.
        boolean noBack = getSupportFragmentManager().getBackStackEntryCount() <= 1;
        boolean inverseColor = true;
        boolean carteCenteree = true;

        mdsSearchValidateView.setVisibility(View.GONE);

        if (noBack) {
            // Header n'est PAS en mode "retour"
            titleView.setVisibility(View.VISIBLE);
            btBack.setVisibility(View.GONE);
            btContainer.setVisibility(View.VISIBLE);
            btSlide.setVisibility(View.VISIBLE);
            mdspRechercheView.setVisibility(View.GONE);
            mdspLoupeView.setVisibility(View.GONE);
            mdsSearchClearView.setVisibility(View.GONE);

            carteCenteree = false;
            if (onMurDuSon && !onMdsPerso) {
                inverseColor = false;
                btSlide.setImageResource(R.drawable.header_menu);
            } else {
                inverseColor = true;
                btSlide.setImageResource(R.drawable.header_menu_blanc);
            }
        } else {
            // Header EST en mode "retour"
            LesIndesFragment fragment = getLatestFragment();

            // The perso editing screen keeps its search state: the magnifier comes back unless the
            // clear button is showing.
            if (fragment != null && fragment instanceof MurDuSonPersoModificationFragment) {

                if (mdsSearchClearView.getVisibility() != View.VISIBLE) {
                    mdspLoupeView.setVisibility(View.VISIBLE);
                }
                btContainer.setVisibility(View.GONE);
                btSlide.setVisibility(View.GONE);
            } else {
                titleView.setVisibility(View.VISIBLE);
                btContainer.setVisibility(View.VISIBLE);
                mdspLoupeView.setVisibility(View.GONE);
                mdsSearchClearView.setVisibility(View.GONE);
                mdspRechercheView.setVisibility(View.GONE);
                btSlide.setVisibility(View.VISIBLE);
            }

            // Only the glance screen gets a back button, which replaces the menu button.
            if (fragment != null && fragment instanceof MurDuSonPersoModificationCoupdoeilFragment) {
                btBack.setVisibility(View.VISIBLE);
                btSlide.setVisibility(View.GONE);
            } else {
                btBack.setVisibility(View.GONE);
            }
        }

        // Positionnnement header (centrage)
        if (carteCenteree) {
            ((LinearLayout.LayoutParams) headerTitle.getLayoutParams()).gravity = Gravity.CENTER;
            headerTitle.setGravity(Gravity.CENTER);
            ((LinearLayout.LayoutParams) headerSubTitle.getLayoutParams()).gravity = Gravity.CENTER;
        } else {
            ((LinearLayout.LayoutParams) headerTitle.getLayoutParams()).gravity = Gravity.LEFT;
            headerTitle.setGravity(Gravity.BOTTOM | Gravity.LEFT);
            ((LinearLayout.LayoutParams) headerSubTitle.getLayoutParams()).gravity = Gravity.LEFT;
        }

        // Positionnement couleurs
        if (inverseColor) {
            drawerButton.setBackgroundResource(R.color.fond_inverse);
            header.setBackgroundResource(R.color.fond_inverse);
            headerTitle.setTextColor(getResources().getColor(R.color.titre_inverse));
            headerSubTitle.setTextColor(getResources().getColor(R.color.titre_inverse));
        } else {
            drawerButton.setBackgroundResource(R.color.fond);
            header.setBackgroundResource(R.color.fond);
            headerTitle.setTextColor(getResources().getColor(R.color.titre));
            headerSubTitle.setTextColor(getResources().getColor(R.color.sous_titre));
        }

        // Le header ne s'occupe que du dernier frament ajoute
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            return;
        }
        LesIndesFragment fragment = getLatestFragment();

        // Si le fragment definit son titre, on le defini egalement dans le header
        final String title = fragment.getTitle();
        final String subTitle = fragment.getSubTitle();

        if (title == null) {
            headerTitle.setVisibility(View.GONE);
        } else {
            headerTitle.setText(onMurDuSon ? title : title.toUpperCase(Locale.FRANCE));
            final int iconId = fragment.getTitleIconResource();
            if (iconId > 0) {
                // Le caractere '@' du titre est remplace par l'icone
                int indice = title.indexOf((int) '@');
                if (indice >= 0) {
                    SpannableString str = new SpannableString(onMurDuSon ? title : title.toUpperCase(Locale.FRANCE));
                    Drawable ico = ResourcesCompat.getDrawable(getResources(), iconId, null);
                    // The icon is scaled to two thirds of the line height. A line height of 48
                    // gives a 32 px side, so a 20×40 icon becomes 16×32. An icon without an
                    // intrinsic size is drawn square.
                    int cote = headerTitle.getLineHeight() * 2 / 3;
                    int wt = ico.getIntrinsicHeight() <= 0
                            || ico.getIntrinsicWidth() <= 0 ?
                            cote : (ico.getIntrinsicWidth() * cote / ico.getIntrinsicHeight());

                    ico.setBounds(0, 0, wt, cote);
                    str.setSpan(new ImageSpan(ico, DynamicDrawableSpan.ALIGN_BASELINE), indice, indice + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    headerTitle.setText(str);
                }
            }
            headerTitle.setVisibility(View.VISIBLE);
        }

        if (subTitle == null) {
            // S'il n'y a pas de sous-titre, on affiche en ecriture large
            headerTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.header_title_large));
            headerSubTitle.setVisibility(View.GONE);
        } else {
            headerTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.header_title));
            headerSubTitle.setText(subTitle);
            headerSubTitle.setVisibility(View.VISIBLE);
        }

        updateFavoriIcon();
    }

    /**
     * Last step of the startup chain. On the first run only, it plays the radio matching a pending
     * voice query (radios before web radios, name containing the query). Failing that, it restarts
     * the current radio when auto-start is configured and the player is stopped. Later runs go
     * straight to workflowComplete.
     */
    private void workflowCheckAutoStart() {
        Log.d(TAG, "workflow : check autostart");
        if (doAutoStart) {
            doAutoStart = false;
            Radio foundRadio = null;
            if (mVoiceSearchParams != null) {
                String query = mVoiceSearchParams.getString("query");
                if (query != null) {
                    for (Radio r : Utils.datas.getRadios().getRadios()) {
                        if (r.getNom().contains(query)) {
                            foundRadio = r;
                            break;
                        }
                    }
                    if (foundRadio == null) {
                        for (Radio r : Utils.datas.getRadios().getWebRadios()) {
                            if (r.getNom().contains(query)) {
                                foundRadio = r;
                                break;
                            }
                        }
                    }
                }
                mVoiceSearchParams = null;
            }

            if (foundRadio != null) {
                TrackingUtils.prepareStreaming(TrackingUtils.STREAMING_OBJET.Auto);
                play(foundRadio.getId());
            } else if (Utils.config.isAutoStart() && Utils.player.getStatus() == IPlayer.STATUS_STOPPED) {
                // Lecture automatique si le player est arrete
                TrackingUtils.prepareStreaming(TrackingUtils.STREAMING_OBJET.Auto);
                play(Utils.player.getRadioId());
            }
        }

        // Fin du workflow
        workflowComplete();
    }

    /**
     * Opens the prehome activity at most once per activity instance and stops the chain there; the
     * next onResume runs the chain again. Otherwise it offers the interstitial and stops if that
     * ad is now displayed, to be resumed by receiveTF1ClosedEvent.
     */
    private void workflowCheckPreHome() {
        Log.d(TAG, "workflow : check prehome");
        if (showPrehome) {
            showPrehome = false;
            if (Utils.config.getPrehomeHtml() != null) { // Si une prehome est definie
                startActivity(new Intent(this, PrehomeActivity.class));
                return;
            }
        }

        // On trigge l'affichage de l'interstitiel, s'il est pret
        onInterstitielLoaded(null);

        // Verification de l'affichage (ou pas) de l'interstitiel sur le coup
        TF1PubUtils.TF1Pub interstitiel = Utils.tf1PubUtils.getCurrentlyDisplayed();
        if (interstitiel != null && interstitiel.getPosition() == TF1PubUtils.TF1Position.Intersitiel) {
            Log.d(TAG, "Interstitiel affiche => pas d'autostart");
            return;
        }


        workflowCheckAutoStart();
    }

    /**
     * The interval is in seconds. With an interval of 300, 299 s since the last show skips the ad,
     * while 301 s shows it and resets lastShowPub.
     */
    private void workflowCheckTF1Publicite() {
        Log.d(TAG, "workflow : check tf1");
        // On affiche l'interstitiel TF1 si le delai est depasse
        if (Utils.tf1PubUtils.isEnabled() && ((System.currentTimeMillis() - lastShowPub) / 1000) > Utils.config.getInterstitialInterval()) {
            lastShowPub = System.currentTimeMillis();
            Utils.tf1PubUtils.afficheInterstitiel(MainActivity.this);
        }

        workflowCheckPreHome();
    }

    /**
     * The first completion per resume enables the menu gesture. If the activity is resumed, it
     * acts on the launch intent, or opens the wall pager when the intent did nothing and no first
     * fragment is loaded. Every call also handles any pending intent, starts the cast router and
     * resyncs the UI with backStackChanged.
     */
    private void workflowComplete() {
        Log.d(TAG, "workflow : completed");
        if (!workflowCompleted) {
            workflowCompleted = true;
            slide.setSlidingEnabled(true);

            if (isActif) {
                if (!handleIntent(getIntent())) {
                    if (!Utils.gotoUtils.isFirstFragmentLoaded()) {
                        // Lancement de l'ecran du MDS si l'intent n'a rien fait
                        LesIndesFragment mdsPager = new MurDuSonPagerFragment();
                        Bundle args = new Bundle();
                        args.putInt(MurDuSonPagerFragment.KEY_MDS_TO_OPEN, getLastMdsOpened());
                        mdsPager.setArguments(args);
                        goTo(mdsPager);
                    }
                }
            }
        }

        if (pendingIntent != null) {
            Intent intent = pendingIntent;
            pendingIntent = null;
            handleIntent(intent);
        }

        // Démarage du routeur Chromecast
        Utils.cast.startRouter(this);

        backStackChanged();
    }

    /**
     * Entry point of the startup chain, run on each resume with a layout and after the
     * interstitial closes. Registration happens once per resume. The menu gesture stays disabled
     * until workflowComplete re-enables it.
     */
    private void workflowStart() {
        Log.d(TAG, "workflow : start");
        if (!workflowStarted) {
            workflowStarted = true;
            try {
                Log.d(TAG, "register");
                Utils.events.register(this);
            } catch (Throwable t) {
                Log.e(TAG, "Erreur sur register", t);
            }

            slide.setSlidingEnabled(false);
        }

        workflowCheckTF1Publicite();
    }

    /**
     * Handler pour les messages asynchrones
     */
    private static class InnerHandler extends CardiHandler<MainActivity> {

        private InnerHandler(MainActivity ref) {
            super(ref);
        }

        /**
         * Receives the activity along with each message; the cases reach it through getRef() or
         * the context parameter. Unknown codes fall through the switch and do nothing.
         */
        @Override
        public void handleMessage(final Message msg, final MainActivity context) {
            switch (msg.what) {

                case MSG_PLAYER_ERROR: {
                    PlayerErrorEvent event = (PlayerErrorEvent) msg.obj;
                    Radio r = Utils.datas.getRadioOrWebRadio(event.getRadioId());
                    if (r != null) {
                        // The retry or fatal wording depends on isRetryingBD. An unknown radio id
                        // produces neither a notice nor an error report.
                        InAppNotif.doError(getRef(), getRef().getString(event.isRetryingBD() ? R.string.player_error_retry : R.string.player_error_fatal, r.getNom()));
                        Utils.tracking.sendRadioError(r);
                    }
                }
                break;

                case MSG_GOTO: {
                    getRef().goTo((LesIndesFragment) msg.obj);
                }
                break;

                case MSG_FILL_SLIDING: {
                    getRef().slide.fill();
                }
                break;

                case MSG_PUB_DISPLAY_BANNIERE_AND_START_PLAYER: {

                    TF1PubUtils.TF1Pub pub = (TF1PubUtils.TF1Pub) msg.obj;
                    if (pub != null) {
                        View banniere = getRef().findViewById(R.id.pub_bandeau);

                        // The banner WebView is added at 10×10 px, and the ad helper then
                        // configures and fills it. The next banner is allowed 20 minutes later:
                        // 1000 × 60 × 20 = 1,200,000 ms.
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(10, 10);

                        WebView wv = new WebView(banniere.getContext());
                        ((ViewGroup) banniere).addView(wv, params);

                        Utils.tf1PubUtils.configureAndFillWebview(getRef(), banniere, wv, null, pub);
                        Utils.config.setTF1NextBandeauDisplay(System.currentTimeMillis() + 1000 * 60 * 20);
                    }

                    // Playback starts whether or not the message carried an ad.
                    Utils.player.playStart();
                }
                break;

                case START_WORKFLOW: {
                    // Ignored while paused; the next onResume starts the chain anyway.
                    if (getRef().isActif) {
                        getRef().workflowStart();
                    }
                }
                break;

                case MSG_GOTO_APPEND: {
                    getRef().goTo((LesIndesFragment) msg.obj, true);
                }
                break;

                case MSG_GO_BACK: {
                    // Relies on the fragment's tag being its back-stack entry name, the same
                    // convention this class uses when it looks fragments up by entry name.
                    getRef().getSupportFragmentManager().popBackStack(((Fragment) msg.obj).getTag(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                break;

                case MSG_CARROUSSEL_UPDATE_FAVORIS: {
                    getRef().carroussel.updateFavoris();
                }
                break;

                case MSG_CARROUSSEL_UPDATE_SELECTED: {
                    getRef().carroussel.updateSelected(Utils.player.getRadioId());
                }
                break;

                case MSG_CARROUSSEL_UPDATE_GEOLOC: {
                    getRef().carroussel.updateGeoloc();
                }
                break;

                case MSG_UPDATE_TITLE: {
                    // Recharger les titres
                    getRef().updateHeaders();
                }
                break;

                case MSG_SHOW_PLAYER: {
                    // Posted to the UI thread. Nothing happens before start() has bound
                    // playerView; the hide case below uses the same guard.
                    if (context.playerView != null) {
                        context.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                context.playerView.setVisibility(View.VISIBLE);
                                context.playerBackground.setVisibility(View.VISIBLE);
                            }
                        });

                    }
                }
                break;

                case MSG_HIDE_PLAYER: {
                    if (context.playerView != null) {
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                context.playerView.setVisibility(View.GONE);
                                context.playerBackground.setVisibility(View.GONE);
                            }
                        });
                    }
                }
                break;
            }
        }
    }

}
