// Stand-in for part of the AppNexus OAS SDK, which no registry serves: only the members this tree calls.
package com.appnexus.oas.mobilesdk.ui.custom;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

public class XVideoControllerView extends LinearLayout {

	public interface IMediaPlayerControl {
		void start();
		void pause();
		int getDuration();
		int getCurrentPosition();
		void seekTo(int pos);
		boolean isPlaying();
		boolean isPaused();
		int getBufferPercentage();
		boolean canPause();
		boolean canSeekBackward();
		boolean canSeekForward();
		boolean isFullScreen();
		void toggleFullScreen();
		boolean isMute();
		void mute();
		void unMute();
		void rewind();
	}

	public ImageButton pause;
	public SeekBar progressBar;
	private IMediaPlayerControl player;

	public XVideoControllerView(Context context, int anchorId, RelativeLayout parent) {
		super(context);
		pause = new ImageButton(context);
		progressBar = new SeekBar(context);
		addView(pause);
		addView(progressBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		pause.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (player == null) {
					return;
				}
				if (player.isPlaying()) {
					player.pause();
				} else {
					player.start();
				}
			}
		});
	}

	public void setMediaPlayer(IMediaPlayerControl player) {
		this.player = player;
	}

	public void setAnchorView(RelativeLayout anchor, IMediaPlayerControl player) {
		this.player = player;
	}

	public void show() {
		setVisibility(VISIBLE);
	}

	public void hide() {
		setVisibility(GONE);
	}
}
