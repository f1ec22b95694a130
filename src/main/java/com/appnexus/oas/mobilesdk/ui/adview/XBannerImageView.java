/*
 * Shows a banner image that opens its click-through URL when tapped. The full constructor sizes
 * the view from the bitmap, the slot configuration and the container. It also takes over the
 * container's close button so that a tap notifies the banner listener and hides the button. On
 * click, the URL is decoded and sent by scheme to email, SMS, dialer, Play Store or a browser. The
 * first four offer the intent to adClickToActionListener before launching it, and they report
 * onLeaveApplication only when they launch it themselves. isInBrowserLaunched is set when a
 * browser opens and is checked on the next window-visible event to report onBrowserClose.
 */
package com.appnexus.oas.mobilesdk.ui.adview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.appnexus.oas.mobilesdk.IAdClickListener;
import com.appnexus.oas.mobilesdk.IBannerAd;
import com.appnexus.oas.mobilesdk.IHandleClickToAction;
import com.appnexus.oas.mobilesdk.XAdView;
import com.appnexus.oas.mobilesdk.configuration.XAdSlotConfiguration;
import com.appnexus.oas.mobilesdk.ui.custom.XInAppBrowser;
import com.appnexus.oas.mobilesdk.ui.custom.XInAppBrowserMaterialDesign;
import com.appnexus.oas.mobilesdk.utilities.XConstant;
import com.appnexus.oas.mobilesdk.utilities.XLogUtil;
import com.appnexus.oas.mobilesdk.utilities.XUtility;

import java.net.URLDecoder;

/**
 * Banner ImageView.
 */
public class XBannerImageView extends ImageView implements View.OnClickListener {

    // Class Variables.
    private String TAG = this.getClass().getSimpleName();
    /**
     * Target opened by onClick; only the full constructor sets it.
     */
    private String clickThroughUrl = null;
    private XAdView adViewContainer;
    private IAdClickListener adClickListener;
    private Context context;
    private IBannerAd bannerAdListener;
    private IHandleClickToAction adClickToActionListener;
    /**
     * Set when a browser is started so that the next VISIBLE window event reports onBrowserClose.
     * It is cleared only there, and only if adClickListener exists.
     */
    private boolean isInBrowserLaunched = false;
    private XAdSlotConfiguration xAdSlotConfiguration;

    /**
     * Sets none of the ad fields; click handling and sizing are wired only by the full
     * constructor.
     */
    public XBannerImageView(final Context context) {
        super(context);
    }

    /**
     * The container must already hold a view with XAdView.CLOSE_BUTTON_ID, since its click
     * listener is replaced here. Layout parameters are computed first because that step may also
     * set the FIT_XY scale type.
     */
    public XBannerImageView(final Context context, Bitmap bm, String clickThroughUrl, XAdSlotConfiguration xAdSlotConfiguration, XAdView adViewContainer, IAdClickListener adClickListener, IBannerAd bannerAdListener, IHandleClickToAction adClickToActionListener) {
        super(context);
        this.context = context;
        this.adViewContainer = adViewContainer;
        this.adClickListener = adClickListener;
        this.bannerAdListener = bannerAdListener;
        this.clickThroughUrl = clickThroughUrl;
        this.xAdSlotConfiguration = xAdSlotConfiguration;
        this.adClickToActionListener = adClickToActionListener;
        RelativeLayout.LayoutParams layoutParams = getUpdatedLayoutParams(context, bm, xAdSlotConfiguration, adViewContainer);
        setLayoutParams(layoutParams);
        setOnClickListener(this);
        setImageBitmap(bm);
        // A close tap notifies bannerAdListener if present and hides only the close button; the
        // banner image stays in place.
        adViewContainer.findViewById(XAdView.CLOSE_BUTTON_ID).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (XBannerImageView.this.bannerAdListener != null) {
                    XBannerImageView.this.bannerAdListener.onBannerClosed();
                }
                XBannerImageView.this.adViewContainer.findViewById(XAdView.CLOSE_BUTTON_ID).setVisibility(GONE);
            }
        });
    }

    public XBannerImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public XBannerImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The base size starts at 320 by 50 passed through getSizeInDP. Each dimension is replaced by
     * the container's default only when the container is not wrap_content and that default is
     * nonzero. A non-scalable slot uses the bitmap size. A scalable slot that keeps its aspect
     * ratio uses the bitmap width with the base height. Otherwise the image is stretched to the
     * base size. Example: a 300x250 bitmap in a scalable slot without aspect ratio, with a
     * wrap_content container, is stretched to the converted 320x50.
     */
    private RelativeLayout.LayoutParams getUpdatedLayoutParams(final Context context, Bitmap bitmap, XAdSlotConfiguration xAdSlotConfiguration, XAdView xAdView) {
        int baseWidth = XUtility.getSizeInDP(context, 320);
        int baseHeight = XUtility.getSizeInDP(context, 50);
        if (xAdView.layoutWidth != ViewGroup.LayoutParams.WRAP_CONTENT && xAdView.getDefaultWidth() != 0) {
            baseWidth = xAdView.getDefaultWidth();
        }
        if (xAdView.layoutHeight != ViewGroup.LayoutParams.WRAP_CONTENT && xAdView.getDefaultHeight() != 0) {
            baseHeight = xAdView.getDefaultHeight();
        }
        // The bitmap's pixel size goes through the same getSizeInDP conversion as the base size.
        int imageW = XUtility.getSizeInDP(context, bitmap.getWidth());
        int imageH = XUtility.getSizeInDP(context, (bitmap.getHeight()));
        RelativeLayout.LayoutParams layoutParams;

        if (xAdSlotConfiguration.isScalable() == false) {
            layoutParams = new RelativeLayout.LayoutParams(imageW, imageH);
        } else if (xAdSlotConfiguration.isMaintainAspectRatio()) {
            layoutParams = new RelativeLayout.LayoutParams(imageW, baseHeight);
        } else {
            this.setScaleType(ScaleType.FIT_XY);
            layoutParams = new RelativeLayout.LayoutParams(baseWidth, baseHeight);
        }
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        return layoutParams;
    }

    //--------------------Private Function-------------//

    private void openEmailClient(String newURL, Uri uri) {
        XLogUtil.d(TAG, "mailto:" + uri.getScheme().toString());

        // newURL is the whole mailto string. To and Cc are each wrapped in a one-element array
        // because EXTRA_EMAIL and EXTRA_CC take String[].
        MailTo mt = MailTo.parse(newURL);
        Intent emailInt = new Intent(Intent.ACTION_SEND);
        emailInt.setType("text/plain");
        emailInt.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
        emailInt.putExtra(android.content.Intent.EXTRA_SUBJECT, mt.getSubject());
        emailInt.putExtra(android.content.Intent.EXTRA_CC, new String[]{mt.getCc()});
        emailInt.putExtra(android.content.Intent.EXTRA_TEXT, mt.getBody());
        // NEW_TASK is needed because context may not be an Activity.
        emailInt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // A listener returning true has taken over the intent. Only otherwise is the activity
        // started and onLeaveApplication reported; launch failures surface in openUrl's catch.
        if (adClickToActionListener == null || !adClickToActionListener.shouldHandleClickToAction(XConstant.ACTION_TYPE.EMAIL, emailInt)) {
            context.startActivity(emailInt);
            if (adClickListener != null) {
                adClickListener.onLeaveApplication(adViewContainer);
                XLogUtil.d(TAG, "onLeaveApplication");
            }
        }
    }

    private void openPhoneApp(Uri uri) {
        XLogUtil.d(TAG, "tel" + uri.getScheme().toString());
        // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
        Intent callInt = new Intent(Intent.ACTION_DIAL);
        callInt.setData(uri);
        callInt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        XLogUtil.d(TAG, "adClickToActionListener " + adClickToActionListener);
        if (adClickToActionListener == null || !adClickToActionListener.shouldHandleClickToAction(XConstant.ACTION_TYPE.TEL, callInt)) {
            context.startActivity(callInt);
            if (adClickListener != null) {
                adClickListener.onLeaveApplication(adViewContainer);
                XLogUtil.d(TAG, "onLeaveApplication");
            }
        }
    }

    private void openPlaystoreApp(Uri marketUrl) {
        XLogUtil.d(TAG, "play store:" + marketUrl);
        String playstoreUrl = marketUrl.toString();
        int index = playstoreUrl.indexOf("id");
        XLogUtil.d(TAG, "index:" + index + 3);
        String product = playstoreUrl.substring(playstoreUrl.indexOf("id") + 3, playstoreUrl.length());
        XLogUtil.d(TAG, "market:" + product);
        Intent marketInt = new Intent(Intent.ACTION_VIEW);
        try {
            marketInt.setData(Uri.parse(marketUrl.toString()));
            marketInt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // If no installed app resolves the market URI, the exception jumps to the catch, which
            // points the intent at the Play Store web page for product.
            if (marketInt.resolveActivity(context.getPackageManager()) == null) throw new ActivityNotFoundException();
        } catch (ActivityNotFoundException e) {
            marketInt.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + product));
            marketInt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (adClickToActionListener == null || !adClickToActionListener.shouldHandleClickToAction(XConstant.ACTION_TYPE.MARKET, marketInt)) {
            context.startActivity(marketInt);
            if (adClickListener != null) {
                adClickListener.onLeaveApplication(adViewContainer);
                XLogUtil.d(TAG, "onLeaveApplication");
            }
        }
    }

    private void openSMSapp(String newURL, Uri uri) {
        XLogUtil.d(TAG, "sms" + uri.getScheme().toString());
        Intent smsInt = new Intent(Intent.ACTION_VIEW);
        smsInt.setType("vnd.android-dir/mms-sms");
        // Drops the first four characters, the "sms:" prefix. For example, sms:5551234 gives the
        // address 5551234.
        smsInt.putExtra("address", newURL.substring(4));
        smsInt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (adClickToActionListener == null || !adClickToActionListener.shouldHandleClickToAction(XConstant.ACTION_TYPE.SMS, smsInt)) {
            context.startActivity(smsInt);
            if (adClickListener != null) {
                adClickListener.onLeaveApplication(adViewContainer);
                XLogUtil.d(TAG, "onLeaveApplication");
            }
        }
    }

    private void openUrl(String newURL) {
        try {
            // The URL is percent-decoded once as UTF-8 before parsing, so an encoded click-through
            // such as http%3A%2F%2Fexample.com becomes a usable URI.
            newURL = URLDecoder.decode(newURL, "UTF-8");
            Uri uri = Uri.parse(newURL);
            // Schemes match case-insensitively. A URL without a scheme makes getScheme return
            // null, and the resulting exception is only logged below.
            if (uri.getScheme().equalsIgnoreCase("mailto")) {
                openEmailClient(newURL, uri);
            } else if (uri.getScheme().equalsIgnoreCase("sms")) {
                openSMSapp(newURL, uri);
            } else if (uri.getScheme().equalsIgnoreCase("tel")) {
                openPhoneApp(uri);
            } else if (uri.getScheme().equalsIgnoreCase("market")) {
                openPlaystoreApp(uri);
            } else {
                if (xAdSlotConfiguration.isOpenInExternalBrowser()) {
                    openInExternalBrowser(newURL, context);
                }
                // Open in In-App browser.
                else {
                    openInAppBrowser(newURL, context);
                }
                // Set for both browser paths even when no adClickListener exists.
                isInBrowserLaunched = true;
            }
        } catch (Exception e) {
            // Any failure, including a failed startActivity, ends here and is logged.
            XLogUtil.d("openUrl", "url=" + newURL + "error=" + e.getMessage());
        }
    }

    /**
     * The outer catch swallows anything thrown, including from reading the configuration, so a tap
     * never propagates an exception.
     */
    @Override
    public void onClick(View v) {
        try {
            XLogUtil.d(TAG, "xAdSlotConfiguration.isOpenInExternalBrowser() :: " + xAdSlotConfiguration.isOpenInExternalBrowser());
            openUrl(clickThroughUrl);
        } catch (Exception e) {
            // Click failures are ignored.
        }
    }

    /**
     * On every configuration change, such as rotation, the image's width and height become
     * FILL_PARENT whatever the container uses. The container's own width or height is set to
     * FILL_PARENT only for a dimension it declared that way. Either way the fixed size from
     * getUpdatedLayoutParams is dropped.
     */
    @Override
    protected void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (adViewContainer.layoutWidth == ViewGroup.LayoutParams.FILL_PARENT) {
            getLayoutParams().width = ViewGroup.LayoutParams.FILL_PARENT;
            setLayoutParams(getLayoutParams());
            adViewContainer.getLayoutParams().width = ViewGroup.LayoutParams.FILL_PARENT;
        } else {
            getLayoutParams().width = ViewGroup.LayoutParams.FILL_PARENT;
            setLayoutParams(getLayoutParams());
        }

        if (adViewContainer.layoutHeight == ViewGroup.LayoutParams.FILL_PARENT) {
            getLayoutParams().height = ViewGroup.LayoutParams.FILL_PARENT;
            setLayoutParams(getLayoutParams());
            adViewContainer.getLayoutParams().height = ViewGroup.LayoutParams.FILL_PARENT;
        } else {
            getLayoutParams().height = ViewGroup.LayoutParams.FILL_PARENT;
            setLayoutParams(getLayoutParams());
        }
    }

    @Override
    protected void onVisibilityChanged(final View changedView, final int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    @Override
    protected void onWindowVisibilityChanged(final int visibility) {
        super.onWindowVisibilityChanged(visibility);
        XLogUtil.d("XBannerImageView", "onWindowVisibilityChanged: " + visibility);
        // The window turning VISIBLE after a browser launch is taken as the browser having closed.
        // Without a listener the flag stays set and nothing is reported.
        if (isInBrowserLaunched && visibility == VISIBLE) {
            if (adClickListener != null) {
                adClickListener.onBrowserClose(adViewContainer);
                XLogUtil.d("XBannerImageView", "onBrowserClose::::::onWindowVisibilityChanged");
                isInBrowserLaunched = false;
            }
        }
    }

    /**
     * Open the In App Browser.
     */
    protected void openInAppBrowser(String url, Context context) {

        // Uses XInAppBrowserMaterialDesign when the support library's ActionBarActivity can be
        // loaded at runtime, and XInAppBrowser otherwise.
        Class cls = XInAppBrowser.class;
        try {
            Class.forName("android.support.v7.app.ActionBarActivity");
            cls = XInAppBrowserMaterialDesign.class;
        } catch (ClassNotFoundException e) {
            XLogUtil.i(TAG, "ActionBarActivity Not found -- Using XInAppBrowser class");
        }

        try {
            Intent intent = new Intent(context, cls);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The browser activity reads the page address from the landingPageUrl extra.
            intent.putExtra("landingPageUrl", url);
            if (adClickListener != null) {
                // onBrowserOpen fires before startActivity, so it is reported even when the launch
                // then fails with ActivityNotFoundException, which is only logged.
                adClickListener.onBrowserOpen(adViewContainer);
                XLogUtil.d(TAG, "on In-App Browser Open");
                isInBrowserLaunched = true;
            }
            context.startActivity(intent);
        } catch (ActivityNotFoundException ae) {
            XLogUtil.e(TAG, "Exception: " + ae.getMessage());
        }
    }

    /**
     * Open the External Browser.
     */
    protected void openInExternalBrowser(String url, Context context) {

        // Hands the URL to any app that handles ACTION_VIEW. onBrowserOpen is reported before the
        // launch and onLeaveApplication after it. A failed launch is not caught here and reaches
        // openUrl's catch.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(url));
        if (adClickListener != null) {
            adClickListener.onBrowserOpen(adViewContainer);
            XLogUtil.d(TAG, "on External Browser Open");
            isInBrowserLaunched = true;
        }
        context.startActivity(intent);
        if (adClickListener != null) {
            adClickListener.onLeaveApplication(adViewContainer);
            XLogUtil.d(TAG, "onLeaveApplication");
            isInBrowserLaunched = true;
        }

    }
}
