// Stand-in for ijkplayer's tv.danmaku.ijk.media.player.IMediaPlayer (the members NBPVideoView calls).
package tv.danmaku.ijk.media.player;

import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Unlike ijkplayer's interface, this stub declares no completion, buffering, seek-complete or info
 * listeners.
 */
public interface IMediaPlayer {

	void setDisplay(SurfaceHolder sh);

	void setDataSource(String path) throws IOException, IllegalArgumentException;

	void prepareAsync() throws IllegalStateException;

	void start() throws IllegalStateException;

	void stop() throws IllegalStateException;

	void pause() throws IllegalStateException;

	void setScreenOnWhilePlaying(boolean screenOn);

	int getVideoWidth();

	int getVideoHeight();

	boolean isPlaying();

	void seekTo(long msec) throws IllegalStateException;

	long getCurrentPosition();

	void release();

	void reset();

	void setOnPreparedListener(OnPreparedListener listener);

	void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

	void setOnErrorListener(OnErrorListener listener);

	interface OnPreparedListener {
		void onPrepared(IMediaPlayer mp);
	}

	interface OnVideoSizeChangedListener {
		void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen);
	}

	interface OnErrorListener {
		boolean onError(IMediaPlayer mp, int what, int extra);
	}
}
