/*
 * Handles player errors by logging both codes, moving the view's current and target states to
 * STATE_ERROR and reporting MEDIAPLAYER_ERROR to the play listener when one is set; returning true
 * marks the error handled.
 */
package com.zaldaro;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.pragma.DebugLog;

@SuppressWarnings("unused")
final class ErrorListener implements IMediaPlayer.OnErrorListener {
	final NBPVideoView videoView;
	ErrorListener(NBPVideoView view) {
		videoView = view;
	}
	
	@Override
	public final boolean onError(IMediaPlayer mp, int what, int extra) {
		DebugLog.dfmt(NBPVideoView.TAG, "Error: %d, %d", what, extra);
		videoView.playState = NBPVideoView.STATE_ERROR;
        videoView.targetState  = NBPVideoView.STATE_ERROR;
        if (videoView.playListener != null) {
        	videoView.playListener.OnPlayerError(NBPError.MEDIAPLAYER_ERROR);
        }
        return true;
    }
}
