/*
 * Shows a full-screen, untitled screen whose transparent WebView renders the prehome HTML and base
 * URL from Utils.config, hiding a progress bar once the page has loaded. Any link the page follows
 * closes the screen after being handed either to LesIndesSchemeUtil or to an external activity;
 * the close button simply finishes it. Orientation is forced at creation and reported to
 * Utils.orientationUtils on each configuration change.
 */
package beltetia.mobile.android.lib.ui.prehome;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.lang.reflect.Method;

import beltetia.mobile.android.lib.R;
import beltetia.mobile.android.lib.ui.utils.LesIndesSchemeUtil;
import beltetia.mobile.android.lib.utils.LogUtils;
import beltetia.mobile.android.lib.utils.Utils;

/**
 * Affiche la page HTML de prehome dans une WebView
 */
public class PrehomeActivity extends Activity {

    private static final String TAG = LogUtils.getLogTag(PrehomeActivity.class);

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Utils.orientationUtils.orientationChanged(this);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this comes before the
        // layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Utils.orientationUtils.forceOrientation(this);
        setContentView(R.layout.prehome);
        final WebView wv = (WebView) findViewById(R.id.prehome_wv);
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.prehome_progress);
        View close = findViewById(R.id.prehome_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrehomeActivity.this.finish();
            }
        });
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.INVISIBLE);
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    if (!LesIndesSchemeUtil.handle(PrehomeActivity.this, url)) {
                        // URLs that LesIndesSchemeUtil doesn't take are parsed as intents; adding
                        // the browsable category and clearing component and selector leave only
                        // activities that accept browsable links able to receive them, not a
                        // component named in the URL.
                        Intent intent = Intent.parseUri(url, 0);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        view.getContext().startActivity(intent);
                    }
                } catch (Throwable e) {
                    // A parse or launch failure is only logged; the screen closes either way, and
                    // returning true stops the WebView from loading the URL itself.
                    Log.e(TAG, "Probleme de parse de " + url, e);
                }
                PrehomeActivity.this.finish();
                return true;
            }
        });
        try {
            // Called by reflection so this also runs where setLayerType is absent; any failure is
            // ignored and the WebView keeps its default layer.
            Method method = WebView.class.getMethod("setLayerType", int.class, Paint.class);
            method.invoke(wv, View.LAYER_TYPE_SOFTWARE, null);
        } catch (Throwable e) {
        }
        // Fully transparent background (alpha zero), so whatever lies behind the WebView shows
        // through.
        wv.setBackgroundColor(0x00000000);
        wv.loadDataWithBaseURL(Utils.config.getPrehomeBaseUrl(), Utils.config.getPrehomeHtml(), "text/html", "utf-8", null);
    }
}
