// Stand-in for part of the AppNexus OAS SDK, which no registry serves: only the members this tree calls.
package com.appnexus.oas.mobilesdk;

import android.view.MotionEvent;

public interface IVideoAd {
	void onMuteVideo();
	void onUnMuteVideo();
	void onPrerollAdFinished();
	void onQuartileFinish(int finishedQuartile);
	void onVideoClick(MotionEvent event);
	void onVideoPause(long currentPosition);
	void onVideoPlay();
	void onVideoPlayerEnterFullScreenMode();
	void onVideoPlayerExitFullScreenMode();
	void onVideoPlayerRewind(long startingPoint, long endingPoint);
	void onVideoResume(long currentPosition);
	void onVideoSkip(long currentPosition);
}
