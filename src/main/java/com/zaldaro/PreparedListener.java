/*
 * Handles completion of prepareAsync: marks the view PREPARED with target PLAYING and tells the
 * play listener. It then copies the video size, applies any pending seek and, when the size is
 * known, sizes the surface before starting playback.
 */
package com.zaldaro;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.pragma.DebugLog;

@SuppressWarnings("unused")
final class PreparedListener implements IMediaPlayer.OnPreparedListener {
	final NBPVideoView videoView;
	PreparedListener(NBPVideoView view) {
		videoView = view;
	}
	
	@Override
	public final void onPrepared(IMediaPlayer mp) {
		DebugLog.d(NBPVideoView.TAG, "onPrepared");
		videoView.playState = NBPVideoView.STATE_PREPARED;
        videoView.targetState  = NBPVideoView.STATE_PLAYING;
        if (videoView.playListener != null) {
        	videoView.playListener.OnPlayerPrepared();
        }
        videoView.videoWidth = mp.getVideoWidth();
        videoView.videoHeight = mp.getVideoHeight();
        long seekToPosition = videoView.pendingSeekPos;
        if (seekToPosition != 0) {
        	// The state is PREPARED here, so a pending seek runs at once.
        	if (videoView.isInPlaybackState()) {
        		videoView.mediaPlayer.seekTo(seekToPosition);
        		videoView.pendingSeekPos = 0;
            } else {
            	videoView.pendingSeekPos = seekToPosition;
            }
        }
        
        if (videoView.videoWidth != 0 
				&& videoView.videoHeight != 0) {
        	videoView.getHolder().setFixedSize(
        			videoView.videoWidth,
        			videoView.videoHeight);
        	videoView.applyLayoutMode(videoView.layoutMode);
        	// applyLayoutMode copies the video size into surfaceWidth and surfaceHeight when both
        	// are positive, so this passes and playback starts.
        	if (videoView.surfaceWidth == videoView.videoWidth 
        			&& videoView.surfaceHeight == videoView.videoHeight) {
        		if (videoView.targetState  == NBPVideoView.STATE_PLAYING) {
	                videoView.start();
	            }
        	}
        } else {
            // Without a known size, playback starts without resizing the surface.
            if (videoView.targetState == NBPVideoView.STATE_PLAYING) {
            	videoView.start();
            }
        }
    }
}
