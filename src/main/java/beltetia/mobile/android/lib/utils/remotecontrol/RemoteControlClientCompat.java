/*
 * Wraps one framework RemoteControlClient created from a PendingIntent and forwards playback state
 * and metadata edits to it. Metadata goes through editMetadata, which returns a chainable editor
 * whose put calls return the same editor. Nothing reaches the client until apply is called.
 */
package beltetia.mobile.android.lib.utils.remotecontrol;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.media.RemoteControlClient;

/**
 * Lock-screen client over the framework's RemoteControlClient.
 */
public class RemoteControlClientCompat {

    private final RemoteControlClient mActualRemoteControlClient;

    public RemoteControlClientCompat(PendingIntent pendingIntent) {
        mActualRemoteControlClient = new RemoteControlClient(pendingIntent);
    }

    public static int getFieldPLAYSTATE_PLAYING() {
        return RemoteControlClient.PLAYSTATE_PLAYING;
    }

    public MetadataEditorCompat editMetadata(boolean startEmpty) {
        // When startEmpty is true, the previous metadata is cleared instead of being edited.
        return new MetadataEditorCompat(mActualRemoteControlClient.editMetadata(startEmpty));
    }

    public void setPlaybackState(int state) {
        mActualRemoteControlClient.setPlaybackState(state);
    }

    /**
     * Package-private, so only classes in this package can reach the framework client.
     */
    RemoteControlClient getActualRemoteControlClient() {
        return mActualRemoteControlClient;
    }

    public static class MetadataEditorCompat {

        /**
         * One editor per editMetadata call; each put forwards immediately and returns this for
         * chaining.
         */
        private final RemoteControlClient.MetadataEditor mActualMetadataEditor;

        private MetadataEditorCompat(RemoteControlClient.MetadataEditor actualMetadataEditor) {
            mActualMetadataEditor = actualMetadataEditor;
        }

        public MetadataEditorCompat putString(int key, String value) {
            mActualMetadataEditor.putString(key, value);
            return this;
        }

        public MetadataEditorCompat putLong(int key, long value) {
            mActualMetadataEditor.putLong(key, value);
            return this;
        }

        public MetadataEditorCompat putBitmap(int key, Bitmap bitmap) {
            mActualMetadataEditor.putBitmap(key, bitmap);
            return this;
        }

        public void apply() {
            mActualMetadataEditor.apply();
        }
    }
}
