/*
 * Shows a VAST URL in a WebView that fills its parent's width and wraps its height. Settings are
 * applied before loadUrl so the first load already uses them.
 */
package com.appnexus.oas.mobilesdk.ui.adview;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Banner VastView.
 */
public class XBannerVastView extends WebView {

    public XBannerVastView(Context context, String url) {
        super(context);
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        changeWebviewSetting();
        this.loadUrl(url);
    }

    /**
     * Called once from the constructor. It removes scrollbars and zoom, and loads pages in
     * overview mode with single-column layout.
     */
    private void changeWebviewSetting() {
        this.setHorizontalScrollBarEnabled(false);
        this.setHorizontalScrollbarOverlay(false);
        this.setVerticalScrollBarEnabled(false);
        this.setVerticalScrollbarOverlay(false);
        this.getSettings().setSupportZoom(false);
        this.getSettings().setLoadWithOverviewMode(true);
        this.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

    }


}
