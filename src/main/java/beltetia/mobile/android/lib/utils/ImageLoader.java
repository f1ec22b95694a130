/*
 * Builds image-server URLs from a host and an image id and hands them to the shared Picasso
 * instance, either straight into an ImageView, into a Picasso Target, or into a fetch that only
 * fills the cache. The base prefix ends with "iid=", so callers append an id and, optionally,
 * "&width=". Methods that take a Target or a callback first hop to the handler's thread, and
 * anonymous Targets stay in pendingTargets from creation until their success or failure callback
 * removes them.
 */
package beltetia.mobile.android.lib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.daldalor.cardidroid.ui.utils.BackgroundTransformation;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.util.HashSet;
import java.util.Set;

public class ImageLoader {

    public static final String TAG = LogUtils.getLogTag(ImageLoader.class);

    private final String url;
    private final boolean debug;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs this loader, so
     * the re-posting in the load methods reaches the main thread only if the loader was built
     * there.
     */
    private Handler handler = new Handler();
    /**
     * Picasso keeps only weak references to Targets, so pending ones are held here until a
     * callback arrives. Accessed on the main thread only.
     */
    private final Set<Target> pendingTargets = new HashSet<Target>();

    public ImageLoader(String host, boolean debug) {
        this.debug = debug;
        this.url = "http://" + host + "/services/image?version=" + "3" + "&source=android&iid=";
    }

    /**
     * Picasso.with returns one process-wide instance, so turning debugging on here affects every
     * other user of it, and nothing here turns it back off.
     */
    private Picasso getPicasso(Context context) {
        Picasso p = Picasso.with(context);
        if (debug)
            p.setDebugging(true);
        return p;
    }
    private Picasso getPicasso(ImageView view) {
        return getPicasso(view.getContext());
    }

    private void loadUrlWithCache(ImageView view, String url) {
        getPicasso(view).load(url).noFade().into(view);
    }
    private void loadUrlWithCacheAndPlaceHolder(ImageView view, String url, int placeHolderResID) {
        getPicasso(view).load(url).noFade().placeholder(placeHolderResID).into(view);
    }

    /**
     * Off the main thread this reposts itself and returns, so the load and every pendingTargets
     * change happen on the handler's thread. The key passed back joins iid and width with no
     * separator, so "abc" at width 300 gives "abc300". onPrepareLoad is empty, so no placeholder
     * is shown.
     */
    public void loadCoverLockScreen(final Context context, final String iid, final int width, final OnImageLoaded callback) {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadCoverLockScreen(context, iid, width, callback);
                }
            });
            return;
        }
        final String cacheKey = iid+Integer.toString(width);
        getPicasso(context).load(url + iid + "&width=" + width).noFade().into(new Target() {
            {
                // The instance initializer runs before into() is called, so the Target is already
                // held if Picasso answers from its memory cache inside into() itself.
                pendingTargets.add(this);
            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // Removing it on both success and failure releases the Target, but a load that
                // never calls back stays in the set.
                pendingTargets.remove(this);
                callback.onBitmapLoaded(cacheKey, bitmap);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                pendingTargets.remove(this);
                callback.onImageFailed(cacheKey);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        });
    }

    /**
     * No width is appended, so the server gets only the id. The caller's target is not added to
     * pendingTargets, so the caller must keep its own reference to it.
     */
    public void loadIdIntoTarget(final Context context, final String iid, final Target target) {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadIdIntoTarget(context, iid, target);
                }
            });
            return;
        }
        getPicasso(context).load(url + iid).into(target);
    }

    public void loadImageId(ImageView view, int width, String imageId, boolean force, int placeHolderResID) {
        loadUrl(view, url + imageId + "&width=" + width, force, placeHolderResID);
    }

    /**
     * The BackgroundTransformation is added only when reverse is true. noFade and the placeholder
     * are applied only for a positive resource id, so with 0 Picasso's default fade is kept.
     */
    public void loadImageIdWithBackground(ImageView view, int width, String imageId, boolean force, int placeHolderResID, boolean reverse) {
        if (force)
            view.setImageDrawable(null);
        RequestCreator requestCreator = Picasso.with(view.getContext()).load(url + imageId + "&width=" + width);
        if (reverse) {
            requestCreator.transform(new BackgroundTransformation(view.getContext(), reverse));
        }

        if (placeHolderResID > 0) {
            requestCreator.noFade();
            requestCreator.placeholder(placeHolderResID);
        }

        requestCreator.into(view);
    }

    /**
     * With useTarget true, the bitmap becomes the view's background rather than its content:
     * setBackground from JELLY_BEAN on, and setBackgroundDrawable below that. There is no
     * main-thread check here.
     */
    public void loadMurDuson(final ImageView iv, String iid, int width, boolean useTarget) {
        RequestCreator rc = getPicasso(iv).load(url + iid + "&width=" + width).noFade();

        if (!useTarget)
            rc.into(iv);
        else
            rc.into(new Target() {
                {
                    pendingTargets.add(this);
                }

                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                    pendingTargets.remove(this);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
                        iv.setBackground(new BitmapDrawable(iv.getResources(), bitmap));
                    else
                        iv.setBackgroundDrawable(new BitmapDrawable(iv.getResources(), bitmap));
                }

                @Override
                public void onBitmapFailed(Drawable drawable) {
                    pendingTargets.remove(this);
                }

                @Override
                public void onPrepareLoad(Drawable drawable) {
                }
            });
    }

    public void loadRadioLogo(ImageView iv, String idRadio, String iid){
        loadRadioLogo(iv, idRadio, iid, -1);
    }

    /**
     * getIdentifier returns 0 when no drawable named "logo_radio_" + idRadio exists; for idRadio
     * "12" it looks up logo_radio_12, and a match becomes the placeholder. A width of 0 or less,
     * as the three-argument overload passes, leaves "&width=" off the URL.
     */
    public void loadRadioLogo(ImageView iv, String idRadio, String iid, int width) {
        String image = null;
        int logo_ressource = iv.getContext().getResources().getIdentifier("logo_radio_" + idRadio, "drawable", iv.getContext().getPackageName());
        if (logo_ressource > 0) {
            if(width <= 0){
                image = url + iid;
            }else{
                image = url + iid + "&width="+ width;
            }

            loadUrlWithCacheAndPlaceHolder(iv, image, logo_ressource);
        } else {
            if(width <= 0){
                image = url + iid;
            }else{
                image = url + iid + "&width="+ width;
            }
            loadUrlWithCache(iv, image);
        }
    }

    /**
     * The view only supplies the Context: the bitmap goes to callback, not into mSuperImageView.
     * On success the key is iid alone.
     */
    public void loadSuperCover(final ImageView mSuperImageView, final String iid, final int width, final OnImageLoaded callback) {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadSuperCover(mSuperImageView, iid, width, callback);
                }
            });
            return;
        }
        Log.d(TAG, "loadSuperCover " + iid);
        final String fullUrl = url + iid + "&width=" + width;
        getPicasso(mSuperImageView).load(fullUrl).noFade().into(new Target() {
            {
                pendingTargets.add(this);
            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                pendingTargets.remove(this);
                callback.onBitmapLoaded(iid, bitmap);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                pendingTargets.remove(this);
                callback.onImageFailed(fullUrl);

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        });
    }

    public void loadUrl(ImageView view, String absoluteUrl) {
        loadUrl(view, absoluteUrl, true, 0);
    }

    /**
     * The two-argument overload always forces the clear and uses no placeholder.
     */
    public void loadUrl(ImageView view, String absoluteUrl, boolean force, int placeHolderResID) {
        Log.d(TAG, "URL Image : " + absoluteUrl);
        if (force) view.setImageDrawable(null);

        if (placeHolderResID > 0)
            loadUrlWithCacheAndPlaceHolder(view, absoluteUrl, placeHolderResID);
        else
            loadUrlWithCache(view, absoluteUrl);
    }

    public void loadUrlIntoTarget(final Context context, final String absoluteUrl, final Target target) {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadUrlIntoTarget(context, absoluteUrl, target);
                }
            });
            return;
        }
        getPicasso(context).load(absoluteUrl).into(target);
    }

    /**
     * fetch() downloads into Picasso's cache without any target, so a later load of the same URL
     * can be served from that cache.
     */
    public void prefetch(Context context, String absoluteUrl) {
        getPicasso(context).load(absoluteUrl).fetch();
    }

    /**
     * The string each method passes to these callbacks differs, so a receiver must know which
     * method delivered it.
     */
    public interface OnImageLoaded {
        public void onBitmapLoaded(String cacheKey, Bitmap bitmap);

        public void onImageFailed(String uri);
    }

}
