package beltetia.mobile.android.lib.auto;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaDescription;
import android.media.browse.MediaBrowser.MediaItem;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.service.media.MediaBrowserService;
import android.support.annotation.NonNull;
import android.util.Log;

import com.daldalor.android.auto.CardiAutoMedia;
import com.daldalor.android.auto.CardiAutoPlayer;
import com.daldalor.android.auto.CardiAutoStreamBrowserService;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

import beltetia.mobile.android.lib.R;
import beltetia.mobile.android.lib.datas.Radio;
import beltetia.mobile.android.lib.datas.Titles4Auto;
import beltetia.mobile.android.lib.datas.Titles4Auto.Title4Auto;
import beltetia.mobile.android.lib.player.IPlayer;
import beltetia.mobile.android.lib.player.IPlayerMetadatas;
import beltetia.mobile.android.lib.player.PlayerMetadataChangedEvent;
import beltetia.mobile.android.lib.player.PlayerStatusChangedEvent;
import beltetia.mobile.android.lib.utils.IndesInit;
import beltetia.mobile.android.lib.utils.LogUtils;
import beltetia.mobile.android.lib.utils.TrackingUtils;
import beltetia.mobile.android.lib.utils.Utils;

/**
 * Android Auto browse service. radiosIds is the list that next and previous walk through.
 * selectMedia refills it from radiosIdsLastList, so it follows the last radio list opened.
 */
public class IndesBrowserService extends CardiAutoStreamBrowserService {
    private static final String LOG_TAG = LogUtils.getLogTag(IndesBrowserService.class);

    /**
     * Playable items carry this prefix so their IDs cannot collide with MENU_ITEM names, which are
     * the browsable IDs. setMediaFromId strips it again.
     */
    private static final String ID_PREFIX_RADIO = "ID_PREFIX_RADIO_";
    private static final String ACTION_FAVORI = "ACTION_FAVORI";

    private static final int MAX_HISTORY_COUNT = 10;
    /**
     * In milliseconds, so titles reload at most once every 15 s when the root menu is opened.
     */
    private static final int DELAY_RELOAD_TITLES = 15000;

    private String HOST = null;
    private Bitmap backgroundBmp = null;
    /** Picasso keeps only a weak reference to its Target, so the pending one is held here. */
    private Target backgroundTarget;
    private List<String> radiosIds = new ArrayList<String>();
    private List<String> radiosIdsLastList = null;
    private String currentRadioId;
    private Titles4Auto titles = null;
    private long lastLoadTitles = 0;

    TrackingUtils trackingUtils;

    public IndesBrowserService() {
        super();
    }

    /**
     * Browse tree, where each constant's name is its media ID. ROOT has no label or icon, only
     * children. Leaves have an empty subitems array, which onLoadChildren uses to tell menus from
     * lists.
     */
    private enum MENU_ITEM {
        RANDOM("Tous les titres", R.drawable.auto_random),
        TOP("Top du moment", R.drawable.auto_top),
        RECENTS("10 dernières radios écoutées", R.drawable.auto_recent),
        AUTOUR("Autour de moi", R.drawable.carrousel_geoloc_off),
        FAVORIS("Radios favorites", R.drawable.carrousel_favori_off),
        /**
         * Must stay last: an enum constant cannot reference constants declared after it.
         */
        ROOT(new MENU_ITEM[] {TOP, RANDOM, RECENTS, AUTOUR, FAVORIS});

        private String label;
        private int    imageId;
        private MENU_ITEM[] subitems;

        MENU_ITEM(String label, int imageId) {
            this(label, imageId, new MENU_ITEM[0]);
        }

        MENU_ITEM(String label, int imageId, MENU_ITEM[] subitems) {
            this.label = label;
            this.imageId = imageId;
            this.subitems = subitems;
        }

        MENU_ITEM(MENU_ITEM[] items) {
            this(null, 0,  items);
        }
    }


    @Override
    protected CardiAutoMedia getDefaultMedia() {
        return getMediaFromRadio(Utils.datas.getRadioOrWebRadio(Utils.player.getRadioId()));
    }

    @Override
    public CardiAutoMedia searchByQuery(String query)
    {
        if (query == null)
            return null;

        List<Radio> radios = Utils.datas.getRadios().getRadios();
        query = query.trim().toLowerCase();

        // The first radio, in list order, whose lowercased name contains the trimmed, lowercased
        // query wins.
        for(Radio radio : radios)
        {
            String nomNorm = radio.getNom().toLowerCase();
            if (nomNorm.contains(query))
                return getMediaFromRadio(radio);
        }
        return null;
    }

    @Override
    protected void skipToNext() {
        String newId = null;

        Log.d(LOG_TAG, "skipToNext");

        try {
            if(radiosIds == null)
                return;

            if(currentRadioId == null)
                return;

            // indexOf gives -1 when the current radio is not in the list, so playback goes to
            // index 0. The last entry wraps to the first, e.g. [a,b,c] on c gives a. An empty list
            // makes get(0) throw, which is caught and logged below.
            int pos = radiosIds.indexOf(currentRadioId);
            Log.d(LOG_TAG, "skipToNext pos " + pos);
            if(pos < radiosIds.size() - 1)
                newId = radiosIds.get(pos + 1);
            else
                newId = radiosIds.get(0);

            Log.d(LOG_TAG, "skipToNext newId " + newId);
            if(newId != null) {
                setMediaFromId(newId);
            }
            else {
                Log.e(LOG_TAG, "Echec lecture flux suivant : pas d'ID");
            }
        }
        catch (Exception e) {
            Log.e(LOG_TAG, "Echec lecture flux suivant pour radio " + newId, e);
        }
    }

    @Override
    protected boolean isNextEnabled() {
        return true;
    }

    @Override
    protected void skipToPrevious() {
        String newId = null;

        Log.d(LOG_TAG, "skipToPrevious");

        try {
            if(radiosIds == null)
                return;

            if(currentRadioId == null)
                return;

            int pos = radiosIds.indexOf(currentRadioId);
            Log.d(LOG_TAG, "skipToPrevious pos " + pos);

            // Position 0 or -1 wraps to the last entry, e.g. [a,b,c] on a gives c. An empty list
            // makes get(-1) throw, which is caught below.
            if(pos > 0)
                newId = radiosIds.get(pos - 1);
            else
                newId = radiosIds.get(radiosIds.size()-1);

            Log.d(LOG_TAG, "skipToPrevious newId " + newId);
            if(newId != null) {
                setMediaFromId(newId);
            }
            else {
                Log.e(LOG_TAG, "Echec lecture flux précédent : pas d'ID");
            }
        }
        catch (Exception e) {
            Log.e(LOG_TAG, "Echec lecture flux suivant pour radio " + newId, e);
        }

    }

    @Override
    protected boolean isPreviousEnabled() {
        return true;
    }

    @Override
    public CardiAutoPlayer getPlayerInstance() {
        return new IndesAutoPlayer(Utils.player);
    }

    @Override
    protected void pause() {
        super.stop();
    }


    /**
     * Binding du service
     */

    @Override
    public IBinder onBind(Intent intent) {

        // Arrêt player de  lecture
        if(Utils.player != null)
            Utils.player.playStop();

        Log.d(LOG_TAG, "Bind du service Android Auto");
        // Registered here and unregistered in onUnbind, so the @Subscribe handlers only run while
        // a client is bound.
        Utils.events.register(this);
        if (trackingUtils != null) trackingUtils.accesAndroidAuto("Connexion_Service", null);

        // Every bind resets the browse list to all radios, dropping the list of the previously
        // opened menu.
        radiosIdsLastList = Utils.datas.getRadiosIds();

        return super.onBind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(LOG_TAG, "Unbind du service Android Auto");
        Utils.events.unregister(this);
        if (trackingUtils != null) trackingUtils.accesAndroidAuto("Deconnexion_Service", null);
        return super.onUnbind(intent);
    }



    /**
     * Gestion des événements player
     */
    @Subscribe
    public void onPlayerStatusChangedEvent(PlayerStatusChangedEvent evt)
    {
        // 1 : en lecture, 0 : arrêté
        switch (Utils.player.getStatus())
        {
            // Same codes as IndesAutoPlayer.isPlaying: 1 playing, 0 stopped. Any other value is
            // ignored.
            case IPlayer.STATUS_STARTED : onPlaying(); break;
            case IPlayer.STATUS_STOPPED : onFinished(); break;
        }
    }

    @Subscribe
    public void onPlayerMetadataChangedEvent(PlayerMetadataChangedEvent evt)
    {
        IPlayerMetadatas metadatas = Utils.player.getMetadatas();
        CardiAutoMedia media = getCurrentMedia();
        if (metadatas == null || media == null)
            return;

        // Both fields are needed. If either is missing, the placeholder is shown, otherwise "Title
        // - Artist".
        String artistTitle =
                (metadatas.getTitle() == null || metadatas.getArtist() == null) ?
                        "La musique revient..." :
                        metadatas.getTitle() + " - " + metadatas.getArtist();

        // The current media is changed in place, then pushed to the session.
        media.setTitle(artistTitle);

        updateSessionState();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Arrêt player de  lecture
        if(Utils.player != null)
            Utils.player.playStop();

        this.trackingUtils = new TrackingUtils(this);
        if (trackingUtils != null) trackingUtils.accesAndroidAuto("Creation_Service", null);

        Log.d(LOG_TAG, "Creation du service Android Auto");

        if(HOST == null)
            HOST = getString(R.string.host);

        // A negative department means none is known yet.
        if(Utils.datas.getDepartement() < 0)
            IndesInit.updateGeoloc(this);

        loadBackgroundImage();

        List<String> history = Utils.datas.getRadiosHistoryIds();

        radiosIds.clear();
        // onCreate runs before onBind, so the list is normally still null here and is filled with
        // all radios.
        if(radiosIdsLastList == null)
            radiosIdsLastList = Utils.datas.getRadiosIds();
        if(radiosIdsLastList != null) {
            radiosIds.addAll(radiosIdsLastList);
        }

        // Restores the first history entry as the current media.
        if(history != null && history.size() > 0) {
            selectMedia(history.get(0));
        }
    }


    /**
     * selection de media
     */
    @Override
    protected void selectMedia(String id) {
        // Next and previous then walk the list the item was picked from. radiosIdsLastList must
        // not be null here, because addAll throws on null.
        radiosIds.clear();
        radiosIds.addAll(radiosIdsLastList);
        setMediaFromId(id);
    }

    protected void setMediaFromId(String id) {
        Log.d(LOG_TAG, "Define media from radio ID : " + id);

        // IDs from browse items arrive prefixed, IDs from skip lists or history arrive bare. Both
        // end up bare, e.g. "ID_PREFIX_RADIO_42" becomes "42".
        if (id.startsWith(ID_PREFIX_RADIO))
            id = id.substring(ID_PREFIX_RADIO.length());

        currentRadioId = id;

        // Every selection, including next and previous skips, is written to history, so RECENTS
        // changes as the user skips.
        Utils.datas.updateRadioHistory(currentRadioId);

        initMedia();
    }

    /**
     * Publication menu
     */

    public MediaBrowserService.BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, Bundle rootHints) {
        Log.d(LOG_TAG, "on Get Root");

        // Below API 21 no root is returned, which refuses the connection.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new MediaBrowserService.BrowserRoot(MENU_ITEM.ROOT.name(), null /* Bundle extras */);
        }

        return null;
    }

    @Override
    public void onLoadChildren(String parentId, MediaBrowserService.Result<List<MediaItem>> result) {
        Log.d(LOG_TAG, "on Load Children " + parentId);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<MediaItem> items = new ArrayList<>();

            if (parentId != null) {
                // parentId must be a MENU_ITEM name. valueOf throws IllegalArgumentException for
                // any other string, so the null check never filters anything.
                MENU_ITEM menu = MENU_ITEM.valueOf(parentId);
                if (menu != null) {
                    // parcours de l'arborescence...

                    if ((menu == MENU_ITEM.ROOT && (System.currentTimeMillis() - lastLoadTitles) > DELAY_RELOAD_TITLES) || titles == null) {
                        lastLoadTitles = System.currentTimeMillis();

                        //Charger les titres en background...
                        Thread t = new Thread() {
                            public void run() {
                                Log.d(LOG_TAG, "Chargement des titres en cours");
                                titles = Utils.datas.getTitles4Auto();
                            }
                        };
                        t.start();
                    }

                    // A non-empty subitems array means browsable sub-menus. Otherwise the node is
                    // a list, and each list also replaces radiosIdsLastList for later skipping.
                    if (menu.subitems != null && menu.subitems.length > 0) {
                        // sous catégories d'un menu
                        for (int i = 0; i < menu.subitems.length; i++) {
                            MENU_ITEM item = menu.subitems[i];
                            MediaDescription desc = new MediaDescription.Builder()
                                    .setMediaId(item.name())
                                    .setTitle(item.label)
                                    .setIconBitmap(BitmapFactory.decodeResource(getResources(), item.imageId))
                                    .build();

                            MediaItem mediaItem = new MediaItem(desc, MediaItem.FLAG_BROWSABLE);
                            items.add(mediaItem);
                        }
                    } else {

                        // Menu des radios favorites
                        if (menu == MENU_ITEM.FAVORIS) {
                            if (trackingUtils != null)
                                trackingUtils.accesAndroidAuto("Menu_Favoris", null);

                            radiosIdsLastList = Utils.datas.getRadiosFavoritesIds();
                            Log.i(LOG_TAG, radiosIdsLastList.size() + " radios favoris");
                            for (String s : radiosIdsLastList) Log.i(LOG_TAG, "ID Radio : " + s);
                            addRadioItems(items);
                        }
                        // Menu autour de moi
                        else if (menu == MENU_ITEM.AUTOUR) {
                            if (trackingUtils != null)
                                trackingUtils.accesAndroidAuto("Menu_Autour", null);

                            Log.i(LOG_TAG, "Département utilisateur : " + Utils.datas.getDepartement());
                            radiosIdsLastList = Utils.datas.getRadiosGeoLocalisees();
                            Log.i(LOG_TAG, radiosIdsLastList.size() + " radios geoloc");
                            for (String s : radiosIdsLastList) Log.i(LOG_TAG, "ID Radio : " + s);
                            addRadioItems(items);
                        }
                        // Menu recents
                        else if (menu == MENU_ITEM.RECENTS) {
                            if (trackingUtils != null)
                                trackingUtils.accesAndroidAuto("Menu_Recents", null);

                            List<String> tmp = Utils.datas.getRadiosHistoryIds();
                            // Keeps only the first 10 history entries, e.g. 25 entries give 10.
                            // Shorter lists are used as they are.
                            if (tmp != null && tmp.size() > MAX_HISTORY_COUNT) {
                                radiosIdsLastList = new ArrayList<>();
                                for (int i = 0; i < tmp.size() && i < MAX_HISTORY_COUNT; i++)
                                    radiosIdsLastList.add(tmp.get(i));
                            } else {
                                radiosIdsLastList = tmp;
                            }

                            Log.i(LOG_TAG, radiosIdsLastList.size() + " radios récentes");
                            for (String s : radiosIdsLastList) Log.i(LOG_TAG, "ID Radio : " + s);
                            addRadioItems(items);
                        }
                        // Menu titres aléatoires
                        else if (menu == MENU_ITEM.RANDOM) {
                            if (trackingUtils != null)
                                trackingUtils.accesAndroidAuto("Menu_Tous", null);

                            // For title menus, skipping walks all radios, not only the stations of
                            // the listed titles.
                            radiosIdsLastList = Utils.datas.getRadiosIds();
                            if(titles != null)
                                addTitleItems(titles.getRandom(), items);
                        }
                        // Menu top du moment
                        else if (menu == MENU_ITEM.TOP) {
                            if (trackingUtils != null)
                                trackingUtils.accesAndroidAuto("Menu_Top", null);

                            radiosIdsLastList = Utils.datas.getRadiosIds();
                            if(titles != null)
                                addTitleItems(titles.getTop(), items);
                        }
                    }
                }
            }

            // Sent on every call, empty if nothing matched, so the client is always answered.
            result.sendResult(items);
        }
    }

    @Override
    protected void onCustomAction(String action, Bundle extras) {
        if(ACTION_FAVORI.equals(action)) {
            Radio radio = Utils.datas.getRadioOrWebRadio(currentRadioId);
            // Tracked only when adding, so the check must come before the toggle below.
            if(trackingUtils != null && radio != null && !Utils.datas.isRadioFavorite(currentRadioId))
                trackingUtils.accesAndroidAuto("Ajout_Favori", radio);

            // Flips the state: a favourite is removed, anything else is added.
            Utils.datas.setRadioFavorite(currentRadioId, !Utils.datas.isRadioFavorite(currentRadioId));
            updateSessionState();
        }
    }

    @Override
    protected void addCustomActions(PlaybackState.Builder b) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // The icon shows the favourite state of the radio playing now.
            int favoriId = Utils.datas.isRadioFavorite(currentRadioId) ?
                    R.drawable.ficheradio_favori_on : R.drawable.ficheradio_favori_off;
            b.addCustomAction(ACTION_FAVORI, "Favori", favoriId);
        }
    }


    /**
     * Méthodes utilitaires
     */

    private void addTitleItems(List<Title4Auto> list, List<MediaItem> items) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (radiosIdsLastList == null)
                return;

            // Titles whose radio cannot be resolved are skipped. The item ID is the radio's, so
            // picking a title plays its station.
            for (Title4Auto title : list) {
                Radio radio = null;

                radio = Utils.datas.getRadioOrWebRadio(title.getRadioId());

                if(radio == null)
                    continue;

                String url = "http://" + HOST + "/services/image?version=1&iid=" + title.getCoverId();

                MediaDescription desc = new MediaDescription.Builder()
                        .setMediaId(ID_PREFIX_RADIO + radio.getId())
                        .setTitle(title.getTitle() + " - " + title.getArtist())
                        .setIconUri(Uri.parse(url))
                        .build();

                MediaItem mediaItem = new MediaItem(desc, MediaItem.FLAG_PLAYABLE);
                items.add(mediaItem);
            }
        }
    }


    private void addRadioItems(List<MediaItem> items) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (radiosIdsLastList == null)
                return;

            for (String radioId : radiosIdsLastList) {
                Radio radio = null;

                radio = Utils.datas.getRadioOrWebRadio(radioId);

                // Every ID in radiosIdsLastList is expected to resolve to a radio here. There is
                // no null check as in addTitleItems.
                String url = "http://" + HOST + "/services/image?version=1&iid=" + radio.getLogoId();
                Log.d(LOG_TAG, "logoUrl " + radio.getNom() + " : " + url);

                MediaDescription desc = new MediaDescription.Builder()
                        .setMediaId(ID_PREFIX_RADIO + radio.getId())
                        .setTitle(radio.getNom())
                        .setIconUri(Uri.parse(url))
                        .build();

                MediaItem mediaItem = new MediaItem(desc, MediaItem.FLAG_PLAYABLE);
                items.add(mediaItem);
            }
        }
    }



    private CardiAutoMedia getMediaFromRadio(Radio radio) {

        Log.d(LOG_TAG, "Construction média pour radio : " + radio.getNom());

        CardiAutoMedia media = new CardiAutoMedia();
        // The title starts empty and is filled by metadata events. The artist slot carries the
        // station name.
        media.setTitle("");
        media.setArtist(radio.getNom());
        media.setStreamId(radio.getId());

        // Without a loaded bitmap a load is started. Its callback sets the cover on whichever
        // media is current at that time.
        if(backgroundBmp != null)
            media.setCover(backgroundBmp);
        else
            loadBackgroundImage();


        return media;
    }


    private void initMedia()
    {
        Radio radio;

        Log.d(LOG_TAG, "Init media");

        radio = Utils.datas.getRadioOrWebRadio(currentRadioId);

        if(trackingUtils != null && radio != null)
            trackingUtils.accesAndroidAuto("Init_Media", radio);

        // Préparation nouveau média
        setCurrentMedia(getMediaFromRadio(radio));

        // Mise à jour de la session
        Log.d(LOG_TAG, "Update session with new media");
        updateSessionState();
    }

    private void loadBackgroundImage() {
        String url = "http://" + HOST + "/staticfiles/AndroidAutoLogo.png";
        Log.d(LOG_TAG, "Chargement image de fond : " + url);
        // The callback runs later and also refreshes the session. A failure leaves no cover, and
        // each new media built by getMediaFromRadio retries the load.
        Utils.imageLoader.loadUrlIntoTarget(this.getBaseContext(), url, backgroundTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                Log.d(LOG_TAG, "Image de fond chargée");
                backgroundBmp = bitmap;
                CardiAutoMedia media = getCurrentMedia();
                if (media != null) media.setCover(backgroundBmp);
                updateSessionState();
            }

            @Override
            public void onPrepareLoad(Drawable drawable) {}

            @Override
            public void onBitmapFailed(Drawable drawable) {}
        });
    }
}
