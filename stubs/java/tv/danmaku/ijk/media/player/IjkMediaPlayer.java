// Stand-in for ijkplayer's tv.danmaku.ijk.media.player.IjkMediaPlayer: hands every call on to android.media.MediaPlayer.
package tv.danmaku.ijk.media.player;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import tv.danmaku.ijk.media.player.option.AvFormatOption;
import tv.danmaku.ijk.media.player.option.AvFourCC;

public final class IjkMediaPlayer implements IMediaPlayer {
	private final MediaPlayer player = new MediaPlayer();
	/**
	 * Format options and the overlay format are ffmpeg settings, which MediaPlayer has no use for;
	 * they are only kept.
	 */
	private final Map<String, String> formatOptions = new LinkedHashMap<String, String>();
	private AvFourCC overlayFormat;

	public void setAvOption(AvFormatOption option) {
		formatOptions.put(option.getName(), option.getValue());
	}

	public void setOverlayFormat(AvFourCC fourCC) {
		overlayFormat = fourCC;
	}

	@Override
	public void setDisplay(SurfaceHolder sh) {
		player.setDisplay(sh);
	}

	@Override
	public void setDataSource(String path) throws IOException, IllegalArgumentException {
		player.setDataSource(path);
	}

	@Override
	public void prepareAsync() {
		player.prepareAsync();
	}

	@Override
	public void start() {
		player.start();
	}

	@Override
	public void stop() {
		player.stop();
	}

	@Override
	public void pause() {
		player.pause();
	}

	@Override
	public void setScreenOnWhilePlaying(boolean screenOn) {
		player.setScreenOnWhilePlaying(screenOn);
	}

	@Override
	public int getVideoWidth() {
		return player.getVideoWidth();
	}

	@Override
	public int getVideoHeight() {
		return player.getVideoHeight();
	}

	@Override
	public boolean isPlaying() {
		return player.isPlaying();
	}

	@Override
	public void seekTo(long msec) {
		// Unlike ijkplayer's own player, which takes the long position as it is, this stub narrows
		// it to the int that MediaPlayer.seekTo accepts, so any position past Integer.MAX_VALUE
		// milliseconds wraps.
		player.seekTo((int) msec);
	}

	@Override
	public long getCurrentPosition() {
		return player.getCurrentPosition();
	}

	@Override
	public void release() {
		player.release();
	}

	@Override
	public void reset() {
		player.reset();
	}

	@Override
	public void setOnPreparedListener(final OnPreparedListener listener) {
		player.setOnPreparedListener(listener == null ? null : new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				listener.onPrepared(IjkMediaPlayer.this);
			}
		});
	}

	/**
	 * MediaPlayer reports no sample aspect ratio, so sarNum and sarDen are 0 (none reported).
	 */
	@Override
	public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener listener) {
		player.setOnVideoSizeChangedListener(listener == null ? null : new MediaPlayer.OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
				listener.onVideoSizeChanged(IjkMediaPlayer.this, width, height, 0, 0);
			}
		});
	}

	@Override
	public void setOnErrorListener(final OnErrorListener listener) {
		player.setOnErrorListener(listener == null ? null : new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				return listener.onError(IjkMediaPlayer.this, what, extra);
			}
		});
	}
}
