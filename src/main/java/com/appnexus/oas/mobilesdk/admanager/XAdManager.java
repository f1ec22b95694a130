/*
 * Turns ad-server responses into ad views and reports them to an IReceiveAd listener.
 * sendAdRequest builds an XTransaction that names this object as its listener. The result comes
 * back through gotResponse, which re-posts onto the handler and branches on the response. VAST
 * goes to handleVastResponse, HTML and plain text go to handleMRAIDResponse, a redirect starts a
 * second sendAdRequest, and an image URL starts a bitmap download that ends in onDownloadSucceeded
 * or onDownloadFailed. The first model of the last parsed list is kept in adJsonModel and shared
 * by the image view, impression tracking and getAdJsonModel. The optional listeners should be set
 * before a response arrives, since views are built with whatever listeners are set at that moment.
 */
package com.appnexus.oas.mobilesdk.admanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.appnexus.oas.mobilesdk.IAdClickListener;
import com.appnexus.oas.mobilesdk.IBannerAd;
import com.appnexus.oas.mobilesdk.IHandleClickToAction;
import com.appnexus.oas.mobilesdk.IReceiveAd;
import com.appnexus.oas.mobilesdk.XAdView;
import com.appnexus.oas.mobilesdk.adcontroller.adgenerator.XMraidConfiguration;
import com.appnexus.oas.mobilesdk.communicator.XHttpConnectionManager;
import com.appnexus.oas.mobilesdk.communicator.XTransaction;
import com.appnexus.oas.mobilesdk.configuration.XAdSlotConfiguration;
import com.appnexus.oas.mobilesdk.errorhandler.XAdException;
import com.appnexus.oas.mobilesdk.listeners.IFileDownloadListener;
import com.appnexus.oas.mobilesdk.listeners.IHttpTransactionListener;
import com.appnexus.oas.mobilesdk.model.AdJsonModel;
import com.appnexus.oas.mobilesdk.tracker.XAdTracker;
import com.appnexus.oas.mobilesdk.ui.adview.XBannerImageView;
import com.appnexus.oas.mobilesdk.ui.adview.XBannerMraidView;
import com.appnexus.oas.mobilesdk.ui.adview.XVideoView;
import com.appnexus.oas.mobilesdk.utilities.XLogUtil;
import com.appnexus.oas.mobilesdk.utilities.XUtility;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * This class receives ad responses and prepares/displays the respective ad view.
 */
public class XAdManager implements IHttpTransactionListener, IFileDownloadListener {
    /**
     * Matches text where an href is later followed by a /default/empty.gif path and an img by
     * another such path; isEmptyGifImagePresent treats such a response as a blank creative.
     */
    private static final String EMPTY_GIF_REGEX = "^.*?href(.*?\\/default\\/empty\\.gif.*?).*?img(.*?\\/default\\/empty\\.gif.*?).*?$";
    private IAdClickListener adClickListener;
    private IHandleClickToAction adClickToActionListener;
    private AdJsonModel adJsonModel;
    private IReceiveAd adListener;
    private IBannerAd bannerAdEventsListener;
    private XAdView containerView;
    private Context context;

    /**
     * Created in the constructor, so it is bound to the constructing thread's Looper and the
     * no-argument Handler constructor throws if that thread has none; gotResponse and
     * onDownloadSucceeded post onto it, so their view creation and listener callbacks run on that
     * thread.
     */
    Handler handler;

    private Context interstitialContext;

    /**
     * Selects the branch in handleVastResponse and is handed to XBannerMraidView.
     */
    XMraidConfiguration.PLACEMENT_TYPES placementType;

    private XAdSlotConfiguration xAdSlotConfiguration;

    public XAdManager(Context context, IReceiveAd dispatcher, XAdView containerView, XMraidConfiguration.PLACEMENT_TYPES mraid_placement_type, XAdSlotConfiguration xAdSlotConfiguration, Context interstitialContext) {
        this.context = context;
        this.interstitialContext = interstitialContext;
        this.adListener = dispatcher;
        this.containerView = containerView;
        this.placementType = mraid_placement_type;
        this.xAdSlotConfiguration = xAdSlotConfiguration;
        this.handler = new Handler();
    }

    /**
     * Failures are always reported with a null view; with no listener set the error is dropped.
     */
    private void handleErrorCallbacks(String str) {
        XAdException xAdException = new XAdException(str);
        if (this.adListener != null) {
            this.adListener.xAdFailed(null, xAdException);
        }
    }

    /**
     * placeHolderUrl is the ad's file URL or the transaction URL, or null when neither applies.
     * Any exception from building the view or from xAdLoaded is turned into an xAdFailed callback
     * instead of escaping.
     */
    private void handleMRAIDResponse(String mraidText, String placeHolderUrl) {
        // Checked first so a blank empty.gif creative is reported as a failure rather than loaded
        // as an empty view.
        if (isEmptyGifImagePresent(mraidText)) {
            handleErrorCallbacks("empty.gif file response received.");
            return;
        }
        try {
            if (this.adListener != null) {
                XBannerMraidView adView = new XBannerMraidView(this.context, this.interstitialContext, this.containerView, mraidText, this.placementType, this.bannerAdEventsListener, this.adClickListener, this.xAdSlotConfiguration, this.adListener, this.adClickToActionListener, placeHolderUrl);
                this.adListener.xAdLoaded(adView);
            }
        } catch (Exception e) {
            e.printStackTrace();
            handleErrorCallbacks("Exception: " + e.getMessage());
            XLogUtil.e("", "handleMRAIDResponse: Exception: " + e.getMessage());
        }
    }

    /**
     * Only INTERSTITIAL and PREROLL produce a callback; for any other placement type nothing is
     * reported. adListener is not checked here because gotResponse checks it before calling.
     */
    private void handleVastResponse() {
        if (this.placementType == XMraidConfiguration.PLACEMENT_TYPES.INTERSTITIAL) {
            XVideoView videoView = new XVideoView(this.context);
            this.adListener.xAdLoaded(videoView);
        } else if (this.placementType == XMraidConfiguration.PLACEMENT_TYPES.PREROLL) {
            // A preroll is reported as loaded with a null view.
            this.adListener.xAdLoaded(null);
        }
    }

    private boolean isEmptyGifImagePresent(String mraidText) {
        // Flags are CASE_INSENSITIVE | MULTILINE | DOTALL. matches() requires the pattern to cover the
        // whole text.
        return Pattern.compile(EMPTY_GIF_REGEX, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL).matcher(mraidText).matches();
    }

    /**
     * Used only for COPPA requests. Example: "_OAS_GEO_OVERRIDE_=x&b=2" splits into two parts, the
     * first part is the override and is removed to leave "&b=2", then the leading '&' is stripped,
     * giving "b=2". A string that is a single parameter is removed whole.
     */
    private String removeGeoOverrideFromQueryParams(String queryParams) {
        String geoOverrideParamStr = "";
        if (queryParams != null) {
            if (queryParams.contains("_OAS_GEO_OVERRIDE_")) {
                String[] arr = queryParams.split("&");
                XLogUtil.d("removeGeoOverrideFromQueryParams", "removeGeoOverrideFromQueryParams queryParams arr.length " + arr.length);
                if (arr.length > 1) {
                    for (String str : arr) {
                        if (str.contains("_OAS_GEO_OVERRIDE_")) {
                            geoOverrideParamStr = str;
                            break;
                        }
                    }
                } else {
                    geoOverrideParamStr = queryParams.substring(0, queryParams.length());
                }
            }
            // replace removes every occurrence of the matched parameter text, not only the first.
            queryParams = queryParams.replace(geoOverrideParamStr, "").trim();
            if (!XUtility.isNullOrEmpty(queryParams) && queryParams.charAt(0) == '&') {
                queryParams = queryParams.substring(1, queryParams.length());
            }
        }
        return queryParams;
    }

    /**
     * Downloads the banner image with this object as the IFileDownloadListener, so the result
     * arrives in onDownloadSucceeded or onDownloadFailed.
     */
    private void sendStandardBannerRequest(String imageUrl) {
        if (imageUrl == null || imageUrl.trim().length() == 0) {
            handleErrorCallbacks("URL is null or blank.");
        } else {
            new XHttpConnectionManager(this.context).getBitmapFromURL(imageUrl, this);
        }
    }

    public AdJsonModel getAdJsonModel() {
        return this.adJsonModel;
    }

    /**
     * All work is posted to handler. Order of checks: a server error message wins, then a missing
     * response gives "No Ads Available", then expectedResponseType decides how the payload is
     * read.
     */
    public void gotResponse(final XTransaction transaction) {
        this.handler.post(new Runnable() {
            public void run() {
                XLogUtil.d("XAdManager", "Response Code: " + transaction.responseCode);
                if (XAdManager.this.adListener != null) {
                    ArrayList<AdJsonModel> jsonModelObj;

                    if (transaction.response.get("server_error_msg") != null) {
                        String errorMessage = transaction.response.get("server_error_msg").toString();
                        XAdManager.this.handleErrorCallbacks(errorMessage);
                        return;
                    }
                    XLogUtil.d("XAdManager", "Response " + transaction.response.get("response"));
                    if (transaction.response.get("response") == null) {
                        XAdManager.this.handleErrorCallbacks("No Ads Available");
                    }

                    else if (transaction.expectedResponseType == 0) {
                        // Type 0 carries a parsed list of AdJsonModel; only the first entry is
                        // used, and it is kept in adJsonModel for the image download, tracking and
                        // getAdJsonModel.
                        jsonModelObj = (ArrayList<AdJsonModel>) transaction.response.get("response");
                        if (jsonModelObj == null || jsonModelObj.size() <= 0) {
                            XAdManager.this.handleErrorCallbacks("No Ads Available");
                            return;
                        }
                        XAdManager.this.adJsonModel = jsonModelObj.get(0);
                        String adType = XAdManager.this.adJsonModel.getAdType();
                        XLogUtil.i("XAdManager", "AD Type: " + adType);
                        // Either a text/xml type or a request type of 2 selects VAST. A null
                        // adType skips this branch and falls through to the checks below, whose
                        // constant-first equals calls accept null.
                        if (adType != null && (adType.equals("text/xml") || transaction.requestType == 2)) {
                            XAdManager.this.handleVastResponse();

                        } else {
                            if ("text/html".equals(adType)) {
                                XAdManager.this.handleMRAIDResponse(XAdManager.this.adJsonModel.getText(), XAdManager.this.adJsonModel.getFileUrl());
                                return;
                            }
                            // A redirect with a file URL starts a new request to that URL carrying
                            // the same model, whose response comes back through gotResponse;
                            // without a file URL the text is shown as MRAID.
                            if ("redirect".equals(adType)) {
                                if (XAdManager.this.adJsonModel.getFileUrl() != null) {
                                    XAdManager.this.sendAdRequest(XAdManager.this.adJsonModel.getFileUrl(), XAdManager.this.adJsonModel);
                                    return;
                                } else {
                                    XAdManager.this.handleMRAIDResponse(XAdManager.this.adJsonModel.getText(), null);
                                    return;
                                }
                            }
                            // Any other type with a file URL is treated as an image banner; with
                            // no file URL the text is rendered as MRAID with no placeholder.
                            if (XAdManager.this.adJsonModel.getFileUrl() != null) {
                                String imageUrl = XAdManager.this.adJsonModel.getFileUrl();
                                XAdManager.this.sendStandardBannerRequest(imageUrl);
                                return;
                            }
                            XAdManager.this.handleMRAIDResponse(XAdManager.this.adJsonModel.getText(), null);
                            return;
                        }
                    } else {
                        // Type 1 holds raw markup, and transaction.url serves as its placeholder
                        // URL. Any other response type gets no callback at all.
                        if (transaction.expectedResponseType == 1) {
                            XLogUtil.d("XAdManager", "Base URL: " + transaction.url);
                            XAdManager.this.handleMRAIDResponse(transaction.response.get("response").toString(), transaction.url);
                        }
                    }
                }
            }
        });
    }

    /**
     * Fires the impression URL of the last parsed model; before any type-0 response, or when the
     * model has no impression URL, nothing is sent.
     */
    public void handleTrackingRequest() {
        if (this.adJsonModel != null && this.adJsonModel.getImpUrl() != null) {
            new XAdTracker(this.xAdSlotConfiguration).trackURL(this.adJsonModel.getImpUrl(), this.context);
            XLogUtil.v("XAdManager", "Impression URL: " + this.adJsonModel.getImpUrl());
        }
    }

    /**
     * Unlike onDownloadSucceeded this is not posted to handler, so the failure callback runs on
     * whichever thread reports it.
     */
    public void onDownloadFailed(XAdException exception) {
        handleErrorCallbacks(exception.getLocalizedMessage());
    }

    /**
     * Reads the click URL from adJsonModel, set by the gotResponse call that started the download.
     * The view is reported both as loaded and as ready to display.
     */
    public void onDownloadSucceeded(final Bitmap bitMap) {
        this.handler.post(new Runnable() {
            public void run() {
                if (XAdManager.this.adListener != null) {
                    XBannerImageView imageAd = new XBannerImageView(XAdManager.this.context, bitMap, XAdManager.this.adJsonModel.getClkUrl(), XAdManager.this.xAdSlotConfiguration, XAdManager.this.containerView, XAdManager.this.adClickListener, XAdManager.this.bannerAdEventsListener, XAdManager.this.adClickToActionListener);
                    XAdManager.this.adListener.xAdLoaded(imageAd);
                    XAdManager.this.adListener.xAdShouldDisplay(imageAd, null, null);
                }
            }
        });
    }

    /**
     * Used to follow a redirect, with the model passed into the transaction. A blank URL fails
     * through xAdFailed before any request is made.
     */
    public void sendAdRequest(String url, AdJsonModel adJsonModel) {
        if (url == null || url.trim().length() == 0) {
            XLogUtil.e("", "URL is null or blank.");
            handleErrorCallbacks("URL is null or blank.");
            return;
        }
        XHttpConnectionManager httpConnectionManager = new XHttpConnectionManager(this.context);
        XTransaction transaction = new XTransaction(0, "GET", null, url, null, 3, 1, null, XUtility.getUserAgent(this.context), this, adJsonModel);
        httpConnectionManager.sendRequest(transaction, this.xAdSlotConfiguration);
    }

    /**
     * Builds a request from domain, page name and ad position. A blank domain fails immediately.
     */
    public void sendAdRequest(String domainName, String pageName, String adPosition, String queryParams, String keywordParams, int requestType) {
        if (domainName == null || domainName.trim().length() == 0) {
            XLogUtil.e("", "Domain name is not set.");
            handleErrorCallbacks("Domain name is not set.");
            return;
        }
        XHttpConnectionManager httpConnectionManager = new XHttpConnectionManager(this.context);
        // xAdSlotConfiguration must not be null here, since getCOPPA is called on it.
        XLogUtil.i("", "sendAdRequest isCoppaEnabled - " + this.xAdSlotConfiguration.getCOPPA());
        XLogUtil.i(getClass().getName(), "sendAdRequest queryParams " + queryParams);
        if (this.xAdSlotConfiguration.getCOPPA()) {
            queryParams = removeGeoOverrideFromQueryParams(queryParams);
        }
        XTransaction transaction = new XTransaction(0, "GET", domainName, null, requestType, 0, new String[]{pageName, adPosition}, XUtility.getUserAgent(this.context), this, queryParams, keywordParams);
        httpConnectionManager.sendRequest(transaction, this.xAdSlotConfiguration);
    }

    /**
     * The setters in this group are read when a view is built, so a change affects only ads built
     * afterwards.
     */
    public void setAdClickListener(IAdClickListener adClickListener) {
        this.adClickListener = adClickListener;
    }

    public void setAdClickToActionListener(IHandleClickToAction adClickToActionListener) {
        this.adClickToActionListener = adClickToActionListener;
    }

    public void setAdListener(IReceiveAd adListener) {
        this.adListener = adListener;
    }

    public void setBannerAdEventsListener(IBannerAd bannerAdEventsListener) {
        this.bannerAdEventsListener = bannerAdEventsListener;
    }
}
