/*
 * Video player view with a black background that spans the parent's width, wraps its height, sits
 * centered in a RelativeLayout parent and carries a fixed view id. Playback errors are logged
 * through its own error listener.
 */
package com.appnexus.oas.mobilesdk.ui.adview;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.appnexus.oas.mobilesdk.utilities.XLogUtil;

/**
 * Video View.
 */
public class XVideoView extends VideoView implements MediaPlayer.OnErrorListener {
    private String TAG = this.getClass().getSimpleName();

    public XVideoView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(params);
        setId(10012);
        setOnErrorListener(this);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        XLogUtil.e(TAG, "onError");
        return false;
    }


}
