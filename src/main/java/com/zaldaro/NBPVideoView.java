/*
 * A SurfaceView that plays a gateway service's stream through an ijk media player. startPlay
 * checks the service against NBPConfig's maps, then prepareOrAuthenticate either opens the URL
 * directly or asks the gateway for status. Small callback classes turn gateway, local cache server
 * and player events into handler messages or direct changes to this view's package-visible fields.
 * After authentication a local M3u8Downloader proxy is started and playback is switched to its
 * loopback playlist, where openVideo builds a new player on the current surface. playState tracks
 * the player's actual state and targetState the one requested.
 */
package com.zaldaro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;

import com.media.stream.protocol.AuthListener;
import com.media.stream.protocol.StatusClient;
import com.media.stream.protocol.StatusListener;
import com.jalnobex.SegmentCodec;
import com.streaming.core.hls.CacheListener;
import com.dallalor.cache.M3u8Downloader;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.option.AvFourCC;
import tv.danmaku.ijk.media.player.option.format.AvFormatOption_HttpDetectRangeSupport;
import tv.danmaku.ijk.media.player.pragma.DebugLog;

public class NBPVideoView extends SurfaceView {
	private String serviceId;
	private StatusClient authClient = null;
	/**
	 * Filled by StreamDataCallback and handed to the proxy server after successful authentication;
	 * startPlay resets it to null.
	 */
	byte[] authData;
	
	/**
	 * Created by PlayerEventHandler after authentication; stopped and cleared by stopPlayback.
	 */
	M3u8Downloader proxyServer;

	String userName;
	String password;
	/**
	 * Passed to the proxy and formatted as four digits in the local playlist name; startPlay sets
	 * 1, giving 0001.m3u8.
	 */
	int streamIndex;
	Uri videoUri;
	int surfaceWidth;
	int surfaceHeight;
	int videoWidth;
	int videoHeight;
	/**
	 * Sample aspect ratio from the player; while either part is 0 applyLayoutMode uses the plain
	 * pixel ratio.
	 */
	int sarNum;
	int sarDen;
	/**
	 * Both take the STATE_ constants below.
	 */
	int playState;
	int targetState;
	int layoutMode;
	NBPAuthType authType;
	
	private Context context;
	OnUserAuthListener authListener;
	OnVideoPlayListener playListener;
	
	SurfaceHolder surfaceHolder;
	IMediaPlayer mediaPlayer;

	StatusListener statusListener;
	AuthListener bindListener;
	CacheListener localServerCallback;
	/**
	 * Created in init without a Looper argument, so it belongs to the constructing thread and
	 * callbacks posting to it are handled there.
	 */
	Handler eventHandler;
	
	IMediaPlayer.OnVideoSizeChangedListener videoSizeListener;
	IMediaPlayer.OnPreparedListener preparedListener;
	IMediaPlayer.OnErrorListener errorListener;
	
	SurfaceHolder.Callback surfaceCallback;

	static final String TAG = NBPVideoView.class.getName();
		
	/**
	 * null or any unlisted state maps to NONE, which startPlay treats as no error;
	 * INVALID_OPERATOR is reported as VG_NOT_PAIRED.
	 */
	private static NBPError toNBPError(StreamState state) {
		NBPError error = NBPError.NONE;
		if (state == null) return error;
		if (StreamState.NO_SIGNAL.equals(state)) {
			error = NBPError.VG_NO_SIGNAL;
		} else if (StreamState.NO_SMART_CARD.equals(state)) {
			error = NBPError.VG_NO_SMART_CARD;
		} else if (StreamState.INCORRECT_SMART_CARD.equals(state)) {
			error = NBPError.VG_INCORRECT_SMART_CARD;
		} else if (StreamState.INVALID_OPERATOR.equals(state)) {
			error = NBPError.VG_NOT_PAIRED;
		} else if (StreamState.SEARCHING.equals(state)) {
			error = NBPError.VG_SEARCHING;
		} else if (StreamState.KICKED.equals(state)) {
			error = NBPError.VG_KICKED;
		} else if (StreamState.NO_ENTITLE.equals(state)) {
			error = NBPError.CH_NO_ENTITLE;
		} else if (StreamState.DATA_BUFFERING.equals(state)) {
			error = NBPError.CH_DATA_BUFFERING;
		} else if (StreamState.NO_SEGMENTS.equals(state)) {
			error = NBPError.CH_NO_SEGMENTS;
		}
		return error;
	}

	/**
	 * Sizes the view for the given mode from the video size, sample aspect ratio and display size,
	 * and remembers the mode.
	 */
	void applyLayoutMode(int mode) {
		final ViewGroup.LayoutParams lp = getLayoutParams();
		final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		final int windowWidth = displayMetrics.widthPixels;
		final int windowHeight = displayMetrics.heightPixels;
		final float windowRatio = (float) windowWidth / (float) windowHeight;
		final int videoSarNum = sarNum;
		final int videoSarDen = sarDen;
		// Returns before storing the mode while the video size is unknown, so layoutMode keeps its
		// old value.
		if (videoHeight <= 0 || videoWidth <= 0 ) return;
		// Display ratio includes the sample aspect ratio, e.g. 720x576 with SAR 16:15 gives 1.25 *
		// 16 / 15, about 1.333.
		float videoRatio = (float) videoWidth / (float) videoHeight;
		if (videoSarNum > 0 && videoSarDen > 0) {
			videoRatio = videoRatio * videoSarNum / videoSarDen;
		}
		
		surfaceHeight = videoHeight;
		surfaceWidth = videoWidth;
        
        // Original size is kept only when the video is smaller than the window in both dimensions;
        // otherwise the final branch fits it.
        if (ZOOM_ORIGINAL == mode && surfaceWidth < windowWidth && surfaceHeight < windowHeight) {
            lp.width = (int) (surfaceHeight * videoRatio);
            lp.height = surfaceHeight;
        } else if (ZOOM_CLOSESCALE == mode) {
            lp.width = windowRatio > videoRatio ? windowWidth : (int) (windowHeight * videoRatio);
            lp.height = windowRatio < videoRatio ? windowHeight : (int) (windowWidth / videoRatio);
        } else {
            // Scale fits inside the window: the same numbers give 1600x800; fullscreen stretches
            // to exactly 1600x1000.
            final boolean fullScreen = ZOOM_FULLSCREEN == mode;
            lp.width = (fullScreen || windowRatio < videoRatio) ? windowWidth : (int) (windowHeight * videoRatio);
            lp.height = (fullScreen || windowRatio > videoRatio) ? windowHeight : (int) (windowWidth / videoRatio);
        }
		
        setLayoutParams(lp);
		// The surface buffer stays at the video's own resolution; only the layout params scale it
		// on screen.
		getHolder().setFixedSize(surfaceWidth, surfaceHeight);
		DebugLog.dfmt(TAG, "VIDEO: %dx%dx%f[SAR:%d:%d], Surface: %dx%d, LP: %dx%d, Window: %dx%dx%f",
				videoWidth, videoHeight, videoRatio, videoSarNum, videoSarDen,
				surfaceWidth, surfaceHeight, lp.width, lp.height,
				windowWidth, windowHeight, windowRatio);
		layoutMode = mode;
	}
	
	/**
	 * Shared by the constructors: resets states and sizes, creates one of each callback object
	 * bound to this view and registers the surface callback.
	 */
	private void init(Context context) {
		this.context = context;
		playState = STATE_IDLE;
		targetState  = STATE_IDLE;
		layoutMode = ZOOM_SCALE;

		videoWidth = 0;
		videoHeight = 0;
		sarNum = 0;
		sarDen = 0;
		
		// surfaceHolder starts null, so openVideo does nothing until a surface is set.
		surfaceHolder = null;
		mediaPlayer = null;
		
		statusListener = new StreamDataCallback(this);
		bindListener  = new AuthStatusCallback(this);
		localServerCallback = new LocalServerCallback(this);

		eventHandler = new PlayerEventHandler(this);
		videoSizeListener = new VideoSizeListener(this);
		preparedListener = new PreparedListener(this);
		errorListener = new ErrorListener(this);
		surfaceCallback = new VideoSurfaceCallback(this);
		
		getHolder().addCallback(this.surfaceCallback);
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
		
		// Volume keys then control the music stream while this Activity is in front.
		if (context instanceof Activity) {
			((Activity) context).setVolumeControlStream(AudioManager.STREAM_MUSIC);
		}
	}
	
	/**
	 * Clears any pending seek before opening the new source; used for both direct URLs and the
	 * local proxy playlist.
	 */
	void setVideoUri(Uri uri) {
		videoUri = uri;
		pendingSeekPos = 0;
		openVideo();
		requestLayout();
		invalidate();
	}
	
	/**
	 * With cleartargetstate false a requested target such as PLAYING survives reopening. Does
	 * nothing, states included, when no player exists.
	 */
	void releasePlayer(boolean cleartargetstate) {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            playState = STATE_IDLE;
            if (cleartargetstate) {
            	targetState  = STATE_IDLE;
            }
        }
    }
	
	/**
	 * With NONE the URL is opened directly and PREPARE_PLAY reported; any other auth type,
	 * including null when the service has no entry, sends a status request and reports
	 * VERIFY_AUTH. The reply arrives through StreamDataCallback as MSG_AUTH_DONE. Relies on
	 * startPlay having created authClient.
	 */
	final void prepareOrAuthenticate() {
		NBPPlayerEvent event = NBPPlayerEvent.PREPARE_PLAY;
		if (NBPAuthType.NONE.equals(authType)) {
			setVideoUri(videoUri);
		} else { 
			event = NBPPlayerEvent.VERIFY_AUTH;
			authClient.requestStatus(
				SegmentCodec.encode(serviceId),
				userName, password, NBPConfig.token, statusListener);
		}
			
		if (playListener != null) {
			playListener.OnPlayerEvent(event);
		}
	}
	
	/**
	 * Unlike releasePlayer, it also clears the target state, drops the URI and stops the local
	 * proxy.
	 */
	private void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            playState = STATE_IDLE;
            targetState  = STATE_IDLE;
        }
        videoUri = null;
        if (proxyServer != null) {
        	proxyServer.stop();
        	proxyServer = null;
        }
    }

	/**
	 * Returns without change unless both a URI and a surface exist.
	 */
	final void openVideo() {
        if (videoUri == null || surfaceHolder == null) return;
        // we shouldn't clear the target state, because somebody might have
        // called start() previously
        
        final Intent intent = new Intent("com.android.music.musicservicecommand");
        // Asks a running music player to pause before this playback starts.
        intent.putExtra("command", "pause");
        context.sendBroadcast(intent);
        
        // Any previous player is released first while targetState is kept.
        releasePlayer(false);
        try {
        	IjkMediaPlayer ijkMediaPlayer = new IjkMediaPlayer();
    		ijkMediaPlayer.setAvOption(AvFormatOption_HttpDetectRangeSupport.Disable);
    		ijkMediaPlayer.setOverlayFormat(AvFourCC.SDL_FCC_RV32);
    		mediaPlayer = ijkMediaPlayer;

            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
            mediaPlayer.setOnErrorListener(errorListener);
            mediaPlayer.setDataSource(videoUri.toString());
            mediaPlayer.setDisplay(surfaceHolder);
            mediaPlayer.setScreenOnWhilePlaying(true);
            // Preparation completes in PreparedListener.
            mediaPlayer.prepareAsync();
            playState = STATE_PREPARING;
        } catch (IOException ex) {
            DebugLog.e(TAG, "Unable to open content: " + videoUri, ex);
            playState = STATE_ERROR;
            targetState = STATE_ERROR;
            errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        } catch (IllegalArgumentException ex) {
        	DebugLog.e(TAG, "Unable to open content: " + videoUri, ex);
            playState = STATE_ERROR;
            targetState = STATE_ERROR;
            errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }
    
    /**
     * Starts only a prepared player; otherwise it only records PLAYING as the target for
     * onPrepared.
     */
    final void start() {
    	setVisibility(View.VISIBLE);
        if (isInPlaybackState()) {
            mediaPlayer.start();
            playState = STATE_PLAYING;
        }
        targetState = STATE_PLAYING;
    }

    /**
     * True for PREPARED, PLAYING, PAUSED and the other states not excluded.
     */
    final boolean isInPlaybackState() {
        return (mediaPlayer != null
                && playState != STATE_ERROR
                && playState != STATE_IDLE
                && playState != STATE_PREPARING);
    }

    /**
     * Before preparation the position waits in pendingSeekPos for PreparedListener; 0 means no
     * pending seek.
     */
    void seekTo(long msec) {
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(msec);
            pendingSeekPos = 0;
        } else {
            pendingSeekPos = msec;
        }
    }

    /**
     * Only SUSPENDED without a surface, which records RESUMED as target, and SUSPEND_UNSUPPORTED,
     * which reopens, have an effect.
     */
    void resume() {
        if (surfaceHolder == null && playState == STATE_SUSPENDED) {
            targetState = STATE_RESUMED;
        } else if (playState == STATE_SUSPEND_UNSUPPORTED) {
            openVideo();
        }
    }

    /**
     * getDefaultSize uses the video size only for an UNSPECIFIED spec; otherwise the spec's size
     * wins.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    public NBPVideoView(Context context) {
    	super(context);
    	init(context);
    }
	
	public NBPVideoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * The two-argument constructor passes 0, boxed into defStyle and unboxed again for the
	 * superclass.
	 */
	public NBPVideoView(Context context, AttributeSet attrs, Integer defStyle) {
		super(context, attrs, defStyle);
		init(context);
    }
	
    /**
     * Hides the view and pauses only a playing player; targetState becomes PAUSED either way.
     */
    public void pausePlay() {
    	setVisibility(View.INVISIBLE);
        if (isInPlaybackState() &&
            mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playState = STATE_PAUSED;
        }
        targetState = STATE_PAUSED;
    }

    public void resumePlay() {
    	start();
    }
    
	public void setOnUserAuthListener(OnUserAuthListener listener) {
		authListener = listener;
	}
	
	public void setOnVideoPlayListener(OnVideoPlayListener listener) {
		playListener = listener;
	}
	
	/**
	 * Any other mode, including null, falls back to ZOOM_SCALE; ZOOM_CLOSESCALE cannot be chosen
	 * from here.
	 */
	public void setVideoLayoutMode(NBPVideoLayoutMode mode) {
		int layoutMode = ZOOM_SCALE;
		if (NBPVideoLayoutMode.ORIGIN.equals(mode)) {
			layoutMode = ZOOM_ORIGINAL; 
		} else if (NBPVideoLayoutMode.SCALE.equals(mode)) {
			layoutMode = ZOOM_SCALE;
		} else if (NBPVideoLayoutMode.STRETCH.equals(mode)) {
			layoutMode = ZOOM_FULLSCREEN;
		}
		applyLayoutMode(layoutMode);
	}
	
	/**
	 * Stops current playback, then checks the service id and reported states; each failure goes to
	 * OnPlayerError and ends the attempt. Needs NBPConfig.vgInfo set.
	 */
	public void startPlay(String serviceID, String user, String passwd) {
		userName = user;
		password = passwd;
		serviceId = serviceID;

		stopPlayback();
		setVisibility(View.INVISIBLE);
		setVisibility(View.VISIBLE);
		if (!NBPConfig.serviceUrls.containsKey(serviceID)) {
			if (playListener != null) {
				playListener.OnPlayerError(NBPError.INVALID_SERVICEID);
			}
			return;
		}
		
		String url = (String) NBPConfig.serviceUrls.get(serviceID);
		// The state check runs only when a play listener is set.
		if (NBPConfig.serviceStatus != null && playListener != null) {
			// "0" holds the gateway-wide state, checked before the service's own state
			NBPError error = toNBPError(
				(StreamState) NBPConfig.serviceStatus.get("0"));
			if (error == NBPError.NONE) {
				error = toNBPError(
						(StreamState) NBPConfig.serviceStatus.get(
							serviceID));
			}
			if (error != NBPError.NONE) {
				playListener.OnPlayerError(error);
				return;
			}
		}
		
		// null when the service has no auth entry, which prepareOrAuthenticate treats as needing
		// authentication.
		authType = (NBPAuthType) NBPConfig.authTypes.get(serviceID);
		if (NBPAuthType.COMMON.equals(authType)) {
			userName = null;
			password = null;
		}
		// A fresh status client is made per call, pointed at the gateway found by discovery.
		streamIndex = 1;
		
		NBPVGInfo vgInfo = NBPConfig.vgInfo;
		authData = null;
		authClient = new StatusClient(
			vgInfo.getIPAddr(), vgInfo.getPort());
		
		videoUri = Uri.parse(url); 
		prepareOrAuthenticate();
	}
	
	public void stopPlay() {
		stopPlayback();
	}
	
	/**
	 * isInPlaybackState treats ERROR, IDLE and PREPARING as not ready.
	 */
	static final int STATE_ERROR = -1;
	static final int STATE_IDLE = 0;
	static final int STATE_PREPARING = 1;
	static final int STATE_PREPARED = 2;
	static final int STATE_PLAYING = 3;
	static final int STATE_PAUSED = 4;
	static final int STATE_SUSPENDED = 6;
	static final int STATE_RESUMED = 7;
	static final int STATE_SUSPEND_UNSUPPORTED = 8;
	
	/**
	 * Values of layoutMode, read by applyLayoutMode.
	 */
	static final int ZOOM_ORIGINAL = 0;
	static final int ZOOM_SCALE = 1;
	static final int ZOOM_FULLSCREEN = 2;
	static final int ZOOM_CLOSESCALE = 3;
	
	/**
	 * What codes for PlayerEventHandler; the first two carry a status in arg1.
	 */
	static final int MSG_AUTH_DONE = 101;
	static final int MSG_BIND_DONE = 102;
	static final int MSG_LISTEN_DONE = 110;

	/**
	 * 0 means no pending seek.
	 */
	long pendingSeekPos = 0;
}
