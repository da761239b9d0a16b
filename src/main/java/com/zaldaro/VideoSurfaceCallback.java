package com.zaldaro;

import android.view.SurfaceHolder;

final class VideoSurfaceCallback implements SurfaceHolder.Callback {
    final NBPVideoView videoView;

    VideoSurfaceCallback(NBPVideoView videoview) { videoView = videoview; }

    @Override
    public final void surfaceChanged(SurfaceHolder surfaceholder, int format, int w, int h) {
        videoView.surfaceHolder = surfaceholder;
        if(videoView.mediaPlayer != null)
            videoView.mediaPlayer.setDisplay(videoView.surfaceHolder);
        videoView.surfaceWidth = w;
        videoView.surfaceHeight = h;
        boolean flag = videoView.targetState == 3;
        boolean flag1 = videoView.videoWidth == w && videoView.videoHeight == h;
        if(videoView.mediaPlayer != null && flag && flag1)
        {
            if(videoView.pendingSeekPos != 0L)
                videoView.seekTo(videoView.pendingSeekPos);
            videoView.start();
        }
    }

    @Override
    public final void surfaceCreated(SurfaceHolder surfaceholder) {
        videoView.surfaceHolder = surfaceholder;

        if(videoView.mediaPlayer != null && videoView.playState == 6 && videoView.targetState == 7)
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
    public final void surfaceDestroyed(SurfaceHolder surfaceholder) {
        videoView.surfaceHolder = null;
        if(videoView.playState != 6)
            videoView.releasePlayer(true);
    }
}
