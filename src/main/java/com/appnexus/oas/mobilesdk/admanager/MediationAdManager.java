/*
 * Loads a banner or interstitial through the AppNexus SDK and forwards its AdListener callbacks to
 * an optional IMediatedAdEventsListener. requestMediatedAd picks the path from the placement type.
 * Each path sets the placement id, optional age, gender from getGenderForMediation and the global
 * target location before calling loadAd. The created views are kept in bav and iav so
 * destroyMediatedAdView can destroy them later. A banner is added to the host XAdView before it
 * loads, while an interstitial shows itself once loaded.
 */
package com.appnexus.oas.mobilesdk.admanager;

import android.content.Context;
import android.util.Pair;

import com.appnexus.oas.mobilesdk.XAdView;
import com.appnexus.oas.mobilesdk.adcontroller.adgenerator.XMraidConfiguration;
import com.appnexus.oas.mobilesdk.configuration.XAdSlotConfiguration;
import com.appnexus.oas.mobilesdk.configuration.XGlobalConfiguration;
import com.appnexus.oas.mobilesdk.listeners.IMediatedAdEventsListener;
import com.appnexus.oas.mobilesdk.utilities.XLogUtil;
import com.appnexus.opensdk.AdListener;
import com.appnexus.opensdk.AdView;
import com.appnexus.opensdk.BannerAdView;
import com.appnexus.opensdk.InterstitialAdView;
import com.appnexus.opensdk.ResultCode;
import com.appnexus.opensdk.SDKSettings;
import com.appnexus.opensdk.utils.Clog;

/**
 * Requests and shows mediated banner and interstitial ads through the
 * AppNexus SDK.
 */
public class MediationAdManager {

    /**
     * Holds the banner from the latest banner request; each request replaces the reference.
     */
    private BannerAdView bav;
    /**
     * Holds the interstitial from the latest request. It is set back to null when setup or loadAd
     * throws.
     */
    private InterstitialAdView iav;

    /**
     * Destroys the mediated {@link InterstitialAdView} and {@link BannerAdView}, if present.
     */
    public void destroyMediatedAdView() {
        // Each view is checked on its own because usually only one of the two paths has run.
        if (iav != null) {
            iav.destroy();
        }
        if (bav != null) {
            bav.destroy();
        }
        XLogUtil.i("", "<<---- Mediated Adview destroyed ---->>");
    }

    /**
     * Request to ad server for mediated ad depend on it's placement type.it's
     * calls the method {@link #showBannerAdFromAppNexusSDK} or
     * {@link #showInterstitialAdFromAppNexusSDK} depend on placement type
     * setting.
     *
     * @param xAdView                 XadView object.
     * @param placementType           Placement type like interstitial,inline etc.
     * @param context                 Context of application.
     * @param mediatedAdEventsListener Listener class for the mediation events.
     * @param adSlotConfiguration     Configuration used to trigger the Ad.
     * @throws Exception General Exception.
     */
    public void requestMediatedAd(XAdView xAdView,
                                  XMraidConfiguration.PLACEMENT_TYPES placementType, Context context,
                                  IMediatedAdEventsListener mediatedAdEventsListener,
                                  XAdSlotConfiguration adSlotConfiguration) throws Exception {
        // Every placement type other than INTERSTITIAL, including null, takes the banner path and
        // needs xAdView. The interstitial path does not use xAdView.
        if (placementType == XMraidConfiguration.PLACEMENT_TYPES.INTERSTITIAL) {
            showInterstitialAdFromAppNexusSDK(context,
                    mediatedAdEventsListener, adSlotConfiguration);
        } else {
            showBannerAdFromAppNexusSDK(context, xAdView,
                    mediatedAdEventsListener, adSlotConfiguration);
        }
    }

    /**
     * Display mediation ad.
     *
     * @param context                 Application context.
     * @param xAdView                 XAdview.
     * @param mediatedAdEventsListener Listener class for the mediation events.
     * @param adSlotConfiguration     Ad slot configuration.
     */
    private void showBannerAdFromAppNexusSDK(Context context,
                                             final XAdView xAdView,
                                             final IMediatedAdEventsListener mediatedAdEventsListener,
                                             final XAdSlotConfiguration adSlotConfiguration) {
        // The banner is configured from the slot: placement id, PSA serving off, browser choice
        // and width and height in the order getMediatedBannerWidth, getMediatedBannerHeight.
        bav = new BannerAdView(context);
        bav.setPlacementID(adSlotConfiguration.getMediationPlacementId());
        bav.setShouldServePSAs(false);
        bav.setOpensNativeBrowser(adSlotConfiguration
                .isOpenInExternalBrowser());
        bav.setAdSize(adSlotConfiguration.getMediatedBannerWidth(),
                adSlotConfiguration.getMediatedBannerHeight());
        // Every banner callback forwards to mediatedAdEventsListener only when it is non-null.
        // Collapse and expand go through as collapsed and expanded; the interstitial listener
        // instead maps collapse to closed.
        AdListener adListener = new AdListener() {
            public void onAdClicked(AdView adView) {
                if (mediatedAdEventsListener != null) {
                    mediatedAdEventsListener.onMediatedAdClicked(adView);
                }
                Clog.v("BANNER", "Ad clicked; opening browser");
            }

            public void onAdCollapsed(AdView adView) {
                XLogUtil.d("BANNER", "Ad collapsed");
                if (mediatedAdEventsListener != null) {
                    mediatedAdEventsListener.onMediatedAdCollapsed(adView);
                }
            }

            public void onAdExpanded(AdView adView) {
                XLogUtil.d("BANNER", "Ad expanded");
                if (mediatedAdEventsListener != null) {
                    mediatedAdEventsListener.onMediatedAdExpanded(adView);
                }
            }

            public void onAdLoaded(AdView adView) {
                XLogUtil.d("BANNER", "The Ad Loaded!");
                if (mediatedAdEventsListener != null) {
                    mediatedAdEventsListener.onMediatedAdLoaded(adView);
                }
            }

            public void onAdRequestFailed(AdView adView, ResultCode resultCode) {

                // A null resultCode only changes the log text. The listener still receives the
                // null code as it is.
                if (resultCode == null) {
                    XLogUtil.d("BANNER", "Call to loadAd failed");
                } else {
                    XLogUtil.d("BANNER", "Ad request failed: " + resultCode);
                }
                if (mediatedAdEventsListener != null) {
                    mediatedAdEventsListener.onMediatedAdFailed(adView,
                            resultCode);
                }
            }
        };
        bav.setAdListener(adListener);
        bav.setAutoRefreshInterval(0);

        // SDKSettings.setLocation is a static setting, so it applies to every later AppNexus
        // request, not just this banner. When the global location is null, any earlier location
        // stays in effect.
        if (XGlobalConfiguration.getInstance().getMediationTargetLocation() != null) {
            SDKSettings.setLocation(XGlobalConfiguration.getInstance()
                    .getMediationTargetLocation());
        }

        // Age is set only when present. Gender is always set, falling back to UNKNOWN through
        // getGenderForMediation.
        if (adSlotConfiguration.getAgeForMediation() != null) {
            bav.setAge(adSlotConfiguration.getAgeForMediation());
        }

        bav.setGender(getGenderForMediation(adSlotConfiguration));
        // The banner joins the host view before loadAd, so the loaded creative appears inside
        // xAdView.
        xAdView.addView(bav);
        bav.loadAd();
    }

    /**
     * Returns {@link AdView.GENDER} for the user.
     *
     * @param adSlotConfiguration Adslot configuration for the current impression.
     * @return AdView.GENDER.
     */
    private AdView.GENDER getGenderForMediation(
            XAdSlotConfiguration adSlotConfiguration) {
        // UNKNOWN is the starting value and covers a null slot gender. For example, a slot gender
        // of FEMALE gives AdView.GENDER.FEMALE, and null gives UNKNOWN. Constants not matched by
        // the switch also keep UNKNOWN.
        AdView.GENDER gender = AdView.GENDER.UNKNOWN;
        if (adSlotConfiguration.getGenderForMediation() != null) {
            switch (adSlotConfiguration.getGenderForMediation()) {
                case MALE:
                    gender = AdView.GENDER.MALE;
                    break;
                case FEMALE:
                    gender = AdView.GENDER.FEMALE;
                    break;
                case UNKNOWN:
                    gender = AdView.GENDER.UNKNOWN;
                    break;
            }
        }

        return gender;
    }

    /**
     * This method dispaly {@link InterstitialAdView}.It's called when mraid
     * placement type setting for place type is
     * {@link XMraidConfiguration.PLACEMENT_TYPES#INTERSTITIAL}.
     *
     * @param context                 Application context.
     * @param mediatedAdEventsListener Listener class for the mediation events.
     * @param adSlotConfiguration     Adslot configuration for the current impression.
     * @throws Exception General exception.
     */

    private void showInterstitialAdFromAppNexusSDK(Context context,
                                                   final IMediatedAdEventsListener mediatedAdEventsListener,
                                                   final XAdSlotConfiguration adSlotConfiguration) throws Exception {

        // Any exception during setup or loadAd clears iav, is logged and is rethrown to
        // requestMediatedAd's caller.
        try {
            iav = new InterstitialAdView(context);

            iav.setPlacementID(adSlotConfiguration.getMediationPlacementId());

            // Unlike the banner listener, collapse is reported as onMediatedAdClosed, and expand
            // is only logged.
            AdListener adListener = new AdListener() {

                public void onAdClicked(AdView adObj) {

                    if (mediatedAdEventsListener != null) {
                        mediatedAdEventsListener.onMediatedAdClicked(adObj);
                    }
                    XLogUtil.v("INTERSTITIAL AD",
                            "Mediated Ad clicked; opening browser");
                }

                public void onAdCollapsed(AdView adObj) {
                    XLogUtil.v("INTERSTITIAL AD", "Mediated Ad collapsed");
                    if (mediatedAdEventsListener != null) {
                        mediatedAdEventsListener.onMediatedAdClosed(adObj);
                    }
                }

                public void onAdExpanded(AdView adObj) {
                    XLogUtil.v("INTERSTITIAL AD", "Mediated Ad expanded");
                }

                // The interstitial is shown as soon as it loads. The listener then receives iav
                // rather than the callback's adObj.
                public void onAdLoaded(AdView adObj) {
                    XLogUtil.v("INTERSTITIAL AD", "Mediated Ad Loaded!");
                    iav.show();
                    if (mediatedAdEventsListener != null) {
                        mediatedAdEventsListener.onMediatedAdLoaded(iav);
                    }
                }

                public void onAdRequestFailed(AdView adObj,
                                              ResultCode errorCode) {
                    if (errorCode == null) {
                        XLogUtil.v("INTERSTITIAL AD",
                                "Mediated Call to loadAd failed");
                    } else {
                        XLogUtil.v("INTERSTITIAL AD",
                                "Mediated Ad request failed: " + errorCode);
                    }
                    // The failed interstitial is destroyed before the listener hears of the
                    // failure. The iav field still refers to it afterwards.
                    iav.destroy();
                    if (mediatedAdEventsListener != null) {
                        mediatedAdEventsListener.onMediatedAdFailed(adObj,
                                errorCode);
                    }
                }
            };
            iav.setAdListener(adListener);

            if (adSlotConfiguration.getAgeForMediation() != null) {
                iav.setAge(adSlotConfiguration.getAgeForMediation());
            }

            iav.setGender(getGenderForMediation(adSlotConfiguration));

            if (XGlobalConfiguration.getInstance().getMediationTargetLocation() != null) {
                SDKSettings.setLocation(XGlobalConfiguration.getInstance()
                        .getMediationTargetLocation());
            }

            // Each pair from the slot becomes a custom keyword, with first as the key and second
            // as the value. The banner path adds no keywords.
            for (Pair<String, String> pair : adSlotConfiguration
                    .getMediatedCustomKeywords()) {
                iav.addCustomKeywords(pair.first, pair.second);
            }
            iav.loadAd();
        } catch (Exception e) {
            // Clearing iav means destroyMediatedAdView skips a view whose setup did not finish.
            iav = null;
            XLogUtil.e("",
                    "Exception initiating mediated ads " + e.getMessage());
            throw e;
        }
    }
}
