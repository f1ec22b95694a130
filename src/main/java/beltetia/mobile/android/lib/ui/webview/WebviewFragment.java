/*
 * Shows a web page in a fragment, either from a URL or from an HTML string. The static factories
 * store the screen, title, optional page and content in the arguments bundle, and onCreateView
 * reads them back to build a WebView. The getters for the title and the streaming screen read the
 * same bundle, so every instance needs the arguments that create sets.
 */
package beltetia.mobile.android.lib.ui.webview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import beltetia.mobile.android.lib.ui.fragments.LesIndesFragment;
import beltetia.mobile.android.lib.utils.TrackingUtils;
import beltetia.mobile.android.lib.utils.Utils;

/**
 * Page web : une url, ou du html donné (chargé avec l'hôte pour base).
 */
public class WebviewFragment extends LesIndesFragment {

    private static final String KEY_ECRAN = "ecran";
    private static final String KEY_URL = "url";
    private static final String KEY_HTML = "html";
    private static final String KEY_TITRE = "titre";
    private static final String KEY_PAGE = "page";

    /**
     * Kept in a field, not in the arguments bundle, and false until setCenterLayoutOnTablette is
     * called.
     */
    private boolean centerLayoutOnTablette = false;

    public static LesIndesFragment newInstance(TrackingUtils.STREAMING_ECRAN ecran, String url, String titre) {
        return create(ecran, KEY_URL, url, titre, null);
    }

    public static LesIndesFragment newInstanceWithData(TrackingUtils.STREAMING_ECRAN ecran, String html, String titre, String page) {
        return create(ecran, KEY_HTML, html, titre, page);
    }

    /**
     * The key picks the mode: newInstance stores the content under KEY_URL, newInstanceWithData
     * stores it under KEY_HTML, and only the HTML variant passes a page.
     */
    private static WebviewFragment create(TrackingUtils.STREAMING_ECRAN ecran, String key, String contenu, String titre, String page) {
        WebviewFragment f = new WebviewFragment();
        Bundle b = new Bundle();
        b.putSerializable(KEY_ECRAN, ecran);
        b.putString(key, contenu);
        b.putString(KEY_TITRE, titre);
        b.putString(KEY_PAGE, page);
        f.setArguments(b);
        return f;
    }

    public void setCenterLayoutOnTablette(boolean center) {
        centerLayoutOnTablette = center;
    }

    @Override
    public boolean centerLayoutOnTablette() {
        return centerLayoutOnTablette;
    }

    @Override
    public TrackingUtils.STREAMING_ECRAN getEstatStreamingEcran() {
        return (TrackingUtils.STREAMING_ECRAN) getArguments().getSerializable(KEY_ECRAN);
    }

    @Override
    public String getTitle() {
        return getArguments().getString(KEY_TITRE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle b = getArguments();
        // Tracking runs only when a page was given, which only newInstanceWithData allows.
        if (b.getString(KEY_PAGE) != null) {
            trackPage("menu", b.getString(KEY_PAGE), null);
        }
        WebView wv = new WebView(getActivity());
        // With a WebViewClient set, clicked links load inside this WebView instead of being handed
        // to another app.
        wv.setWebViewClient(new WebViewClient());
        // A stored URL takes precedence; without one, the HTML string is loaded.
        if (b.getString(KEY_URL) != null) {
            wv.loadUrl(b.getString(KEY_URL));
        } else {
            // The host-based base URL makes relative links and resources in the HTML resolve
            // against the configured host over http.
            wv.loadDataWithBaseURL("http://" + Utils.config.getHost() + "/", b.getString(KEY_HTML), "text/html", "utf-8", null);
        }
        return wv;
    }
}
