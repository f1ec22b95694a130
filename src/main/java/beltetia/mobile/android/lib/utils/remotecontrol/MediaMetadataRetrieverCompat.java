/*
 * Each getter returns the matching MediaMetadataRetriever constant unchanged. The duration key
 * carries a number, so it goes with putLong, while album, artist and title go with putString.
 */
package beltetia.mobile.android.lib.utils.remotecontrol;

import android.media.MediaMetadataRetriever;

/**
 * Metadata keys written to the lock screen.
 */
public class MediaMetadataRetrieverCompat {

    public static int getFieldMETADATA_KEY_ALBUM() {
        return MediaMetadataRetriever.METADATA_KEY_ALBUM;
    }

    public static int getFieldMETADATA_KEY_ARTIST() {
        return MediaMetadataRetriever.METADATA_KEY_ARTIST;
    }

    public static int getFieldMETADATA_KEY_TITLE() {
        return MediaMetadataRetriever.METADATA_KEY_TITLE;
    }

    public static int getFieldMETADATA_KEY_DURATION() {
        return MediaMetadataRetriever.METADATA_KEY_DURATION;
    }
}
