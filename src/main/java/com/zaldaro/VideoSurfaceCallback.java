/*
 * Links an NBPVideoView's drawing surface to its media player by writing the view's fields
 * directly. On creation it either resumes a suspended player or opens the video. On each size
 * change it reattaches the display and may start playback. On destruction it drops the holder and
 * releases the player unless playback is suspended.
 */
package com.zaldaro;

import android.view.SurfaceHolder;

final class VideoSurfaceCallback implements SurfaceHolder.Callback {
    final NBPVideoView videoView;

    VideoSurfaceCallback(NBPVideoView view) { videoView = view; }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        videoView.surfaceHolder = holder;
        if(videoView.mediaPlayer != null)
            videoView.mediaPlayer.setDisplay(videoView.surfaceHolder);
        videoView.surfaceWidth = w;
        videoView.surfaceHeight = h;
        // Playback starts here only when play was requested and the surface already matches the
        // video size, for example a 1280x720 video on a 1280x720 surface. Any non-zero pending
        // seek position is applied before start.
        boolean playRequested = videoView.targetState == NBPVideoView.STATE_PLAYING;
        boolean sizeMatches = videoView.videoWidth == w && videoView.videoHeight == h;
        if(videoView.mediaPlayer != null && playRequested && sizeMatches)
        {
            if(videoView.pendingSeekPos != 0L)
                videoView.seekTo(videoView.pendingSeekPos);
            videoView.start();
        }
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        videoView.surfaceHolder = holder;

        // Only a player that is suspended with a resume target is reattached and resumed. Every
        // other case opens the video again with the new holder.
        if(videoView.mediaPlayer != null && videoView.playState == NBPVideoView.STATE_SUSPENDED && videoView.targetState == NBPVideoView.STATE_RESUMED)
        {
            videoView.mediaPlayer.setDisplay(videoView.surfaceHolder);
            videoView.resume();
            return;
        } else
        {
            videoView.openVideo();
            return;
        }
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        videoView.surfaceHolder = null;
        // A suspended player is kept so that a later surfaceCreated can resume it.
        if(videoView.playState != NBPVideoView.STATE_SUSPENDED)
            videoView.releasePlayer(true);
    }
}
