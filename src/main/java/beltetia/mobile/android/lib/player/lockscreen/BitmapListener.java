package beltetia.mobile.android.lib.player.lockscreen;

import android.graphics.Bitmap;

import beltetia.mobile.android.lib.utils.ImageLoader;

/**
 * Cover callback of the lock screen; a failed load calls nothing.
 */
public abstract class BitmapListener implements ImageLoader.OnImageLoaded {

    public abstract void setCoverBitmap(Bitmap bmp);

    @Override
    public void onBitmapLoaded(String cacheKey, Bitmap bitmap) {
        setCoverBitmap(bitmap);
    }

    @Override
    public void onImageFailed(String uri) {
    }
}
