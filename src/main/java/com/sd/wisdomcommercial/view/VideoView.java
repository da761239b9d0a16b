/*
 * Wraps a MediaPlayer in a SurfaceView and tracks two states: mCurrentState, what the player has
 * reached, and mTargetState, what the caller last asked for. setVideoURI calls openVideo, which
 * builds a fresh player, wires the private listeners and prepares it asynchronously. The surface
 * callback attaches the display whenever a surface exists. start, pause and seekTo act on the
 * player only once it is prepared and otherwise record the request, which onPrepared then replays.
 * Reported video sizes drive onMeasure, which shrinks the view to the video's aspect ratio.
 */
package com.sd.wisdomcommercial.view;

import java.io.IOException;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Video player view: a SurfaceView showing an android.media.MediaPlayer. The player starts
 * preparing as soon as a source is set; the surface is handed to it whenever it exists, so
 * playback survives the surface coming later or being recreated. Sizes keep the video's aspect
 * ratio inside the space the layout gives.
 */
public class VideoView extends SurfaceView {

	private static final String TAG = "VideoView";

	private static final int STATE_ERROR = -1;
	private static final int STATE_IDLE = 0;
	private static final int STATE_PREPARING = 1;
	private static final int STATE_PREPARED = 2;
	private static final int STATE_PLAYING = 3;
	private static final int STATE_PAUSED = 4;
	private static final int STATE_PLAYBACK_COMPLETED = 5;

	private Uri mUri;
	private MediaPlayer mMediaPlayer;
	private SurfaceHolder mSurfaceHolder;
	private int mCurrentState = STATE_IDLE;
	/**
	 * Set by start and pause even before preparation; onPrepared starts playback when this is
	 * STATE_PLAYING.
	 */
	private int mTargetState = STATE_IDLE;
	private int mVideoWidth;
	private int mVideoHeight;
	/**
	 * -1 until getDuration reads the length from a prepared player.
	 */
	private int mDuration = -1;
	private int mCurrentBufferPercentage;
	/**
	 * Position in ms that seekTo stored before preparation; 0 means no pending seek.
	 */
	private int mSeekWhenPrepared;

	private MediaPlayer.OnPreparedListener mOnPreparedListener;
	private MediaPlayer.OnCompletionListener mOnCompletionListener;
	private MediaPlayer.OnErrorListener mOnErrorListener;
	private MediaPlayer.OnInfoListener mOnInfoListener;
	private MySizeChangeLinstener mMyChangeLinstener;

	/** Called when the video's size becomes known or changes. */
	public interface MySizeChangeLinstener {
		public void onVideoSizeChanged();
	}

	public VideoView(Context context) {
		super(context);
		initVideoView();
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initVideoView();
	}

	public VideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initVideoView();
	}

	private void initVideoView() {
		getHolder().addCallback(mSHCallback);
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getDefaultSize yields the video size when the spec is UNSPECIFIED, otherwise the size
		// the parent offers.
		int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
		int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
		if (mVideoWidth > 0 && mVideoHeight > 0) {
			// Fit the video inside width x height, keeping its ratio.
			if (mVideoWidth * height > width * mVideoHeight) {
				// Video wider than the box: keep the width and shrink the height. Example: a
				// 1280x720 video in 1080x1080 gives 1280*1080 > 1080*720, so height =
				// 1080*720/1280 = 607.
				height = width * mVideoHeight / mVideoWidth;
			} else if (mVideoWidth * height < width * mVideoHeight) {
				// Video taller than the box: keep the height and shrink the width.
				width = height * mVideoWidth / mVideoHeight;
			}
		}
		setMeasuredDimension(width, height);
	}

	public void setMySizeChangeLinstener(MySizeChangeLinstener l) {
		mMyChangeLinstener = l;
	}

	public void setVideoPath(String path) {
		setVideoURI(Uri.parse(path));
	}

	public void setVideoURI(Uri uri) {
		mUri = uri;
		// A new source drops any seek stored for the old one.
		mSeekWhenPrepared = 0;
		openVideo();
		requestLayout();
		invalidate();
	}

	public void stopPlayback() {
		if (mMediaPlayer != null) {
			if (isInPlaybackState()) {
				mMediaPlayer.stop();
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mCurrentState = STATE_IDLE;
		mTargetState = STATE_IDLE;
	}

	private void openVideo() {
		if (mUri == null) {
			return;
		}
		// Lets go of the previous player before a new one is made, so at most one player is held.
		release();
		mDuration = -1;
		mCurrentBufferPercentage = 0;
		try {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setOnPreparedListener(mPreparedListener);
			mMediaPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
			mMediaPlayer.setOnCompletionListener(mCompletionListener);
			mMediaPlayer.setOnErrorListener(mErrorListener);
			mMediaPlayer.setOnInfoListener(mInfoListener);
			mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
			mMediaPlayer.setDataSource(getContext(), mUri);
			// If the surface does not exist yet, surfaceCreated attaches it later.
			if (mSurfaceHolder != null) {
				mMediaPlayer.setDisplay(mSurfaceHolder);
			}
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setScreenOnWhilePlaying(true);
			mMediaPlayer.prepareAsync();
			// isInPlaybackState is false in this state, so start and seekTo only record their
			// requests until onPrepared.
			mCurrentState = STATE_PREPARING;
		} catch (IOException | IllegalArgumentException | IllegalStateException ex) {
			Log.w(TAG, "Unable to open content: " + mUri, ex);
			release();
			// Reports the failure through the same path as a player error, leaving both states at
			// STATE_ERROR; the outside listener gets a null player because release just cleared
			// mMediaPlayer.
			mErrorListener.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	private void release() {
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
			mCurrentState = STATE_IDLE;
		}
	}

	private final MediaPlayer.OnVideoSizeChangedListener mSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			mVideoWidth = mp.getVideoWidth();
			mVideoHeight = mp.getVideoHeight();
			if (mMyChangeLinstener != null) {
				mMyChangeLinstener.onVideoSizeChanged();
			}
			if (mVideoWidth != 0 && mVideoHeight != 0) {
				// Sizes the surface buffer to the video's pixels; requestLayout makes onMeasure
				// apply the new ratio.
				getHolder().setFixedSize(mVideoWidth, mVideoHeight);
				requestLayout();
			}
		}
	};

	private final MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			mCurrentState = STATE_PREPARED;
			mVideoWidth = mp.getVideoWidth();
			mVideoHeight = mp.getVideoHeight();
			if (mVideoWidth != 0 && mVideoHeight != 0) {
				getHolder().setFixedSize(mVideoWidth, mVideoHeight);
				requestLayout();
			}
			if (mOnPreparedListener != null) {
				mOnPreparedListener.onPrepared(mMediaPlayer);
			}
			// A seek requested during preparation runs now, when seekTo can reach the player.
			int seekToPosition = mSeekWhenPrepared;
			if (seekToPosition != 0) {
				seekTo(seekToPosition);
			}
			// Starts only if start() was called while the player was still preparing.
			if (mTargetState == STATE_PLAYING) {
				start();
			}
		}
	};

	private final MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			mCurrentState = STATE_PLAYBACK_COMPLETED;
			mTargetState = STATE_PLAYBACK_COMPLETED;
			if (mOnCompletionListener != null) {
				mOnCompletionListener.onCompletion(mMediaPlayer);
			}
		}
	};

	private final MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			Log.d(TAG, "Error: " + what + "," + extra);
			mCurrentState = STATE_ERROR;
			mTargetState = STATE_ERROR;
			if (mOnErrorListener != null) {
				mOnErrorListener.onError(mMediaPlayer, what, extra);
			}
			// Returning true tells MediaPlayer the error was handled, so it does not go on to call
			// the completion listener.
			return true;
		}
	};

	private final MediaPlayer.OnInfoListener mInfoListener = new MediaPlayer.OnInfoListener() {
		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			// Reports the info as unhandled when no outside listener is set.
			return mOnInfoListener != null && mOnInfoListener.onInfo(mp, what, extra);
		}
	};

	private final MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			mCurrentBufferPercentage = percent;
		}
	};

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		mOnCompletionListener = l;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		mOnErrorListener = l;
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
		mOnInfoListener = l;
	}

	private final SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			mSurfaceHolder = holder;
			if (mMediaPlayer != null) {
				mMediaPlayer.setDisplay(holder);
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
			mSurfaceHolder = holder;
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			mSurfaceHolder = null;
			if (mMediaPlayer != null) {
				// The player is detached but not released, so surfaceCreated can attach a
				// recreated surface and playback goes on.
				mMediaPlayer.setDisplay(null);
			}
		}
	};

	private boolean isInPlaybackState() {
		// True only in PREPARED, PLAYING, PAUSED or PLAYBACK_COMPLETED, the states where the
		// player accepts playback calls.
		return mMediaPlayer != null && mCurrentState != STATE_ERROR && mCurrentState != STATE_IDLE
				&& mCurrentState != STATE_PREPARING;
	}

	public void start() {
		if (isInPlaybackState()) {
			mMediaPlayer.start();
			mCurrentState = STATE_PLAYING;
		}
		// Recorded even before preparation so onPrepared knows to start.
		mTargetState = STATE_PLAYING;
	}

	public void pause() {
		if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			mCurrentState = STATE_PAUSED;
		}
		mTargetState = STATE_PAUSED;
	}

	/** Length in ms, or -1 before the video is prepared. */
	public int getDuration() {
		if (isInPlaybackState()) {
			// Reads the length once and keeps it until the player leaves a playback state.
			if (mDuration <= 0) {
				mDuration = mMediaPlayer.getDuration();
			}
			return mDuration;
		}
		mDuration = -1;
		return mDuration;
	}

	public int getCurrentPosition() {
		return isInPlaybackState() ? mMediaPlayer.getCurrentPosition() : 0;
	}

	/** Seeks now when prepared; before that the position is kept for when it is. */
	public void seekTo(int msec) {
		if (isInPlaybackState()) {
			mMediaPlayer.seekTo(msec);
			mSeekWhenPrepared = 0;
		} else {
			mSeekWhenPrepared = msec;
		}
	}

	public boolean isPlaying() {
		return isInPlaybackState() && mMediaPlayer.isPlaying();
	}

	/** 0–100: how much of the stream is buffered. */
	public int getBufferPercentage() {
		// Holds the last percent the player reported; openVideo resets it to 0 for each new
		// source.
		return mMediaPlayer != null ? mCurrentBufferPercentage : 0;
	}
}
