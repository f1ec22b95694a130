/*
 * Shows the social messages of one radio and opens a message's link when it is tapped.
 * onCreateView picks the radio from the arguments or the player's current radio, wires the list
 * adapter and calls messagesLoaded, which shows either the cached messages or a waiting view and,
 * when no data exists yet, asks Utils.datas to update on a background thread. While the fragment
 * is resumed it listens for RadioSocialeUpdatedEvent and reruns messagesLoaded on the UI thread.
 * The origin argument only changes the list and header background.
 */
package beltetia.mobile.android.lib.ui.radiosociale;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import beltetia.mobile.android.lib.R;
import beltetia.mobile.android.lib.datas.ISocialMessage;
import beltetia.mobile.android.lib.datas.Radio;
import beltetia.mobile.android.lib.datas.RadioSociale;
import beltetia.mobile.android.lib.events.GoToEvent;
import beltetia.mobile.android.lib.events.RadioSocialeUpdatedEvent;
import beltetia.mobile.android.lib.ui.fragments.LesIndesFragment;
import beltetia.mobile.android.lib.utils.LogUtils;
import beltetia.mobile.android.lib.utils.TrackingUtils;
import beltetia.mobile.android.lib.utils.Utils;

public class RadioSocialeFragment extends LesIndesFragment {

    private static final String TAG = LogUtils.getLogTag(RadioSocialeFragment.class);

    public static final String VALUE_ORIGIN_FICHERADIO = "ficheRadio";
    public static final String VALUE_ORIGIN_MDS = "murDuSon";
    public static final String KEY_ID_RADIO = "idRadio";

    public static final String KEY_ORIGIN = "origin";

    /**
     * Defaults to the wall origin; onCreateView reads it back from the arguments, and a missing
     * value falls back to this same default.
     */
    private String origin = VALUE_ORIGIN_MDS;
    private Radio radio;
    private View waitView;
    private ListView listeMessagesView;
    private BaseAdapter listAdapter;

    ImageView noContentLogoImageView;

    List<ISocialMessage> messages = null;

    @Override
    public boolean centerLayoutOnTablette() {
        return true;
    }

    /**
     * Builds the fragment with the radio id and origin as arguments and posts a GoToEvent to show
     * it; a null idRadio makes onCreateView use the player's current radio.
     */
    public static void openRadioSociale(String idRadio, String origin) {
        RadioSocialeFragment rsf = new RadioSocialeFragment();

        Bundle args = new Bundle();
        args.putString(KEY_ID_RADIO, idRadio);
        args.putString(KEY_ORIGIN, origin);
        rsf.setArguments(args);

        Utils.events.post(new GoToEvent(rsf, true));

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.radio_sociale, container, false);

        String idRadio = null;
        if (getArguments() != null) {
            idRadio = getArguments().getString(KEY_ID_RADIO);
        }

        if (idRadio == null) {
            idRadio = Utils.player.getRadioId();
        }

        // Origin has to be settled before the first getHeaderBackground call below, since the
        // background depends on it.
        if (getArguments() != null) {
            origin = getArguments().getString(KEY_ORIGIN);
        }
        if (origin == null) {
            origin = VALUE_ORIGIN_MDS;
        }

        // A lookup that throws is logged and pops this screen; a null radio also pops it and
        // returns the bare inflated view, leaving the list views unset.
        try {
            radio = Utils.datas.getRadioOrWebRadio(idRadio);
        } catch (Exception e) {
            Log.e(TAG, "Echec de recuperation de la radio en cours", e);
            getFragmentManager().popBackStack();
        }

        if (radio == null) {
            Log.e(TAG, "Pas de radio en cours !");
            getFragmentManager().popBackStack();
            return v;
        }

        // Initialisations des vues
        waitView = v.findViewById(R.id.radio_sociale_no_content);

        listeMessagesView = (ListView) v.findViewById(R.id.radio_sociale_list_messages);
        listeMessagesView.setBackgroundResource(getHeaderBackground());

        noContentLogoImageView = (ImageView) v.findViewById(R.id.radio_sociale_logo_radio);
        Utils.imageLoader.loadRadioLogo(noContentLogoImageView, radio.getId(), radio.getLogoId());

        ((View) noContentLogoImageView.getParent()).setBackgroundResource(getHeaderBackground());
        // Each row's view carries its ISocialMessage as tag; the click handler reads it back and
        // ignores empty URLs.
        listAdapter = new RadioSocialeItemAdapter(inflater, new OnClickListener() {

            @Override
            public void onClick(View view) {
                Object selectedItem = view.getTag();

                if (selectedItem instanceof ISocialMessage) {
                    ISocialMessage message = (ISocialMessage) selectedItem;
                    String url = message.getUrl();

                    if (!TextUtils.isEmpty(url)) {
                        if (FB_POST_URL_PATTERN.matcher(url).find()) {
                            openFacebookUrl(url, FB_POST_URL_PATTERN, FB_POST_URL_REPLACE);
                        } else if (FB_PROFILE_URL_PATTERN.matcher(url).find()) {
                            openFacebookUrl(url, FB_PROFILE_URL_PATTERN, FB_PROFILE_URL_REPLACE);
                        } else {
                            openUrl(url);
                        }
                    }
                }
            }
        }, this);

        listeMessagesView.setAdapter(listAdapter);

        messagesLoaded();

        return v;
    }

    /**
     * Transparent only on a tablet in landscape opened from the wall origin; every other case uses
     * bloc_fond. Orientation is part of the test, so the result can change on rotation.
     */
    private int getHeaderBackground() {
        if (Utils.orientationUtils.isTablette() && Utils.orientationUtils.isLandscape() && VALUE_ORIGIN_MDS.equals(origin)) {
            return android.R.color.transparent;
        } else {
            return R.color.bloc_fond;
        }
    }

    private void openUrl(String url) {
        Log.d(TAG, "Ouverture URL : " + url);
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
    }

    /**
     * Reapplies the orientation-dependent background and redraws the rows after a configuration
     * change handled without recreating the view.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        ((View) noContentLogoImageView.getParent()).setBackgroundResource(getHeaderBackground());

        listAdapter.notifyDataSetChanged();
        super.onConfigurationChanged(newConfig);
    }

    private void showLoading() {
        listeMessagesView.setVisibility(View.GONE);
        waitView.setVisibility(View.VISIBLE);
    }

    private void showMessages() {
        listeMessagesView.setVisibility(View.VISIBLE);
        waitView.setVisibility(View.GONE);
    }

    /**
     * Rebuilds the messages list from the cached RadioSociale on each call. With no messages the
     * waiting view stays up: a missing RadioSociale triggers updateRadioSociale off the UI thread,
     * while an existing one with a non-blank error message shows that text in the waiting view.
     * With messages, the list is shown and the adapter refreshed.
     */
    private void messagesLoaded() {

        RadioSociale rs = Utils.datas.getRadioSociale(radio.getId());

        messages = new ArrayList<ISocialMessage>();

        if (rs != null && rs.getMessages() != null) {
            messages.addAll(rs.getMessages());
        }

        if (messages == null || messages.size() == 0) {
            showLoading();
            if (rs == null) new Thread() {
                @Override
                public void run() {
                    Utils.datas.updateRadioSociale(radio.getId());
                }
            }.start();

            if (rs != null && rs.getErrorMessage() != null && rs.getErrorMessage().trim().length() > 0) {
                TextView v = (TextView) waitView.findViewById(R.id.radio_sociale_no_content_text);
                v.setText(rs.getErrorMessage());
            }

        } else {
            showMessages();
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.radio_sociale_titre);
    }

    @Override
    public TrackingUtils.STREAMING_ECRAN getEstatStreamingEcran() {
        return TrackingUtils.STREAMING_ECRAN.SocialRadio;
    }

    @Subscribe
    public void onRadioSocialeUpdatedEvent(RadioSocialeUpdatedEvent event) {


        // Posting to the list view runs messagesLoaded on the UI thread, whichever thread posted
        // the event.
        listeMessagesView.post(new Runnable() {
            public void run() {
                messagesLoaded();
            }
        });
    }


    /**
     * Subscribed only between onResume and onPause, so updates that arrive while paused are not
     * handled; the messagesLoaded call in onCreateView sets the initial state.
     */
    @Override
    public void onResume() {
        super.onResume();
        Utils.events.register(this);
    }

    @Override
    public void onPause() {
        Utils.events.unregister(this);
        super.onPause();
    }


    /**
     * Group one captures the path segment after the host and group two the post id; neither
     * pattern is anchored, and find() is used, so they match anywhere in the URL.
     */
    private static final Pattern FB_POST_URL_PATTERN = Pattern
            .compile("https?://www.facebook.com/([^/]*)/posts/([^/]*)");
    private static final String[] FB_POST_URL_REPLACE = new String[]{"fb://post/", "_", ""};
    private static final Pattern FB_PROFILE_URL_PATTERN = Pattern.compile("https?://www.facebook.com/([^/]*)");
    private static final String[] FB_PROFILE_URL_REPLACE = new String[]{"fb://profile/", ""};

    /**
     * Opens the URL unchanged with a view intent, the same way as openUrl.
     */
    private void openFacebookUrl(String url, Pattern p, String[] replace) {
        Log.d(TAG, "Ouverture URL Facebook : " + url);
        // Les URL Facebook sont ouvertes dans le navigateur
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
    }
}
