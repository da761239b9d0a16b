/*
 * Records new video dimensions and sample aspect ratio from the player and re-applies the current
 * layout mode once both dimensions are nonzero.
 */
package com.zaldaro;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.pragma.DebugLog;

@SuppressWarnings("unused")
final class VideoSizeListener implements IMediaPlayer.OnVideoSizeChangedListener {
	final NBPVideoView videoView;
	VideoSizeListener(NBPVideoView view) {
		videoView = view;
	}
	
	@Override
	public final void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
		DebugLog.dfmt(NBPVideoView.TAG, "onVideoSizeChanged: (%dx%d)", width, height);
		// Dimensions are read back from the player; the width and height arguments are only
		// logged.
		videoView.videoWidth = mp.getVideoWidth();
		videoView.videoHeight = mp.getVideoHeight();
		videoView.sarNum = sarNum;
		videoView.sarDen = sarDen;
		if (videoView.videoWidth != 0 
				&& videoView.videoHeight != 0) {
			videoView.applyLayoutMode(videoView.layoutMode);
		}
    }
}
