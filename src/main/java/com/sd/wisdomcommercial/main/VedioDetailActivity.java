/*
 * Plays one server-hosted video whose file address and poster image come from the launching
 * intent, with a tap-toggled control bar, a seek bar and portrait/landscape switching. onCreate
 * builds the views through init and initVideoView, which wires the player listeners. Tapping the
 * poster's play button checks the network and calls startPlay; the prepared callback then fills in
 * the duration, starts playback and begins a once-a-second progress loop on mHandler, which also
 * runs the delayed hiding of the controls. Orientation changes resize the video and poster between
 * full screen and videoHeight, while the separate UIHander turns sensor rotation back on after a
 * delay.
 */
package com.sd.wisdomcommercial.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sd.wisdomcommercial.R;
import com.sd.wisdomcommercial.util.Common;
import com.sd.wisdomcommercial.util.Tools;
import com.sd.wisdomcommercial.view.VideoView;
import com.sd.wisdomcommercial.view.VideoView.MySizeChangeLinstener;
import com.umeng.analytics.MobclickAgent;

/**
 * 视频详细信息播放页面
 */
public class VedioDetailActivity extends Activity {

	/**
	 * Built in initVideoView from the server file address plus the "adress" intent extra;
	 * startPlay hands it to the player.
	 */
	private Uri uri;  // 视频文件的路径地址
	private VideoView mVideoView = null;  // 视频播放VideoView
	private SeekBar seekBar = null;  //  进度条
	private TextView playedTextView = null;  // 视频当前播放时间
	
	private Button mPlay = null;
	private View mControlView = null;
	
	private TextView durationTextView = null;  // 视频该单元总共播放的时间
	/**
	 * What codes for mHandler; TIME is the delay in milliseconds (6.6 s) before a shown control
	 * bar hides again.
	 */
	private static final int PROGRESS_CHANGED = 0;  //进度条改变 显示进度的时间	              
	private static final int HIDE_CONTROLER = 1;   //控制器隐藏
	private static final int PAUSE = 3;//暂停
	private static final int TIME = 6600;  //倒计时时间
	
	private boolean isPaused = false;
	/**
	 * Minimum gap in milliseconds between accepted taps. The video touch and the play button share
	 * lastTimemPlayListener, so a button press within 800 ms of a video tap is ignored.
	 */
	private static long CLICK_INTERVAL = 800;   //点击的时间间隔
	/**
	 * Set by startPlay for a remote URI; while true the progress loop shows buffered progress and
	 * hides the spinner. Playback completion clears it.
	 */
	private boolean isOnline = false;
	String tip = "定制后查看完整信息";
	private TextView contentTextView;
	
	/**
	 * Portrait height of the video and poster in pixels, restored by defaultScreen.
	 */
	private int videoHeight;
	//音频管理器
	private AudioManager audioManager = null;
	
	/**
	 * Set in onStop and cleared by each play tap. While true, onPrepared skips its setup, so a
	 * re-prepare after coming back does not restart playback or reset the controller.
	 */
	private boolean isJumpFullScreen = false;
	
	String localVideoPath;
	Display mDisplay;
	private long lastTimemPlayListener;

	private View mTitleLayout;
	private View mScrollView;

	/**
	 * Delay in milliseconds before message 9527 restores sensor rotation after a button or
	 * back-key orientation switch.
	 */
	int time = 5000;
	View playImageButton;
	private ImageView videoImageView;

	/**
	 * Tracks which layout was last applied, so the full-screen button and back key know whether to
	 * go landscape or portrait.
	 */
	private int currentScreen = Configuration.ORIENTATION_PORTRAIT;
	private int portrait = Configuration.ORIENTATION_PORTRAIT;
	private int landscape = Configuration.ORIENTATION_LANDSCAPE;

	private UIHander handler = new UIHander();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vedio_detail_layout);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Lets device rotation pick the orientation until a switch locks it.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		// getDimension gives pixels as a float; the cast drops the fraction.
		videoHeight = (int) getResources().getDimension(R.dimen.video_height);
		// Must follow setContentView because init looks up views in that layout.
		init();;
	}

	@Override
	protected void onStop() {
		isJumpFullScreen = true;
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics session tracking, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void init() {
		findViewById(R.id.title_back_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});
		findViewById(R.id.title_other_right_imagebutton).setVisibility(View.INVISIBLE);
		((TextView)findViewById(R.id.title_other_center_texteview)).setText("视频播放");

		playImageButton = findViewById(R.id.playImageButton);
		videoImageView = (ImageView) findViewById(R.id.videoImageView);
		String imgPath = getIntent().getStringExtra("img");
		// The poster loads asynchronously from the server address plus the "img" extra and stays
		// visible until play is tapped.
		ImageLoader.getInstance().displayImage(Common.SERVER_FILE_ADDRESSS+imgPath, videoImageView);
		mTitleLayout = findViewById(R.id.vedio_title_layout);
		mScrollView = findViewById(R.id.scrollDetail);
		initVideoView();
	}

	/**
	 * 延迟隐藏控制器
	 */
	private void hideControllerDelay() {
		// Each call queues another hide message; cancelDelayHide removes every pending one.
		mHandler.sendEmptyMessageDelayed(HIDE_CONTROLER,TIME);
	}
	
	private void hideController() {
		mControlView.setVisibility(View.GONE);
	}
	
	private void cancelDelayHide() {
		mHandler.removeMessages(HIDE_CONTROLER);
	}
	
	private void showController() {
		mControlView.setVisibility(View.VISIBLE);
	}

	/**
	 * 初始化视频播放控件
	 */
	private void initVideoView(){

		String videoAddress=	getIntent().getStringExtra("adress");
		uri = Uri.parse(Common.SERVER_FILE_ADDRESSS+videoAddress);

		progressBar = (ProgressBar)this.findViewById(R.id.progressBar);
		// Shows the loading spinner before playback is prepared.
		if (null != uri) {
			progressBar.setVisibility(View.VISIBLE);
		}

		mControlView = findViewById(R.id.controlView);
		durationTextView = (TextView)mControlView.findViewById(R.id.duration);
		playedTextView = (TextView)mControlView.findViewById(R.id.has_played);
		mPlay = (Button)mControlView.findViewById(R.id.control_play_state);

		mVideoView = (VideoView) findViewById(R.id.detailVideo);
		mPlay.setOnClickListener(mPlayListener);

		mVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {

			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				// Returns true for every info event, reporting each as handled.
				return true;
			}
		});
		// 设置视频的播放错误的监听器
		mVideoView.setOnErrorListener(new OnErrorListener() {
			// 播放错误时,发生的事件
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Stops playback before the dialog; returning true reports the error as handled.
				if(mVideoView != null){
					mVideoView.stopPlayback();
				}
				errorsInformationDialog();
				return true;
			}

		});
		mVideoView.setMySizeChangeLinstener(new MySizeChangeLinstener(){

			@Override
			public void onVideoSizeChanged() {
			}
		});
		//当视频缓存完毕后 ，准备播放视频时，发生的行为
		//视频开始播放前的对视频一些基本初始化信息的设置
		mVideoView.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				if (!isJumpFullScreen) {//判断之前不是全屏播放，如果是全屏播放，则不用在加载一遍这些方法 prepare
					if (isOnline) {
						progressBar.setVisibility(View.VISIBLE);
					}
					showController();
					// Formats the duration. For example, 3725000 ms gives 3725 s, so minutes 62,
					// hours 1 and seconds 5, then minutes becomes 2, which shows "01:02:05". 95000
					// ms shows "01:35".
					int msec = mVideoView.getDuration();
					// The bar's range is in milliseconds, so a dragged progress value can go
					// straight to seekTo.
					seekBar.setMax(msec);
					int minutes = (msec / 1000) / 60;
					int hours = minutes / 60;
					int seconds = (msec / 1000) % 60;
					minutes %= 60;
					if (hours > 0) {
						durationTextView.setText(String.format("%02d:%02d:%02d", hours, minutes, seconds));
					} else {
						durationTextView.setText(String.format("%02d:%02d", minutes, seconds));
					}
					mVideoView.start();
					mPlay.setBackgroundResource(R.drawable.pause_normal_btn);
					hideControllerDelay();
					// Starts the progress loop, which keeps rescheduling itself.
					mHandler.sendEmptyMessage(PROGRESS_CHANGED);
				}
			}
		});
		
		// 设置视频播放完后发生的事件
		mVideoView.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if(isOnline){
					isOnline = false;
				}else{
					isOnline = false;
				}
				if(mVideoView != null){
					// Rewinds and pauses rather than stopping, and sets isPaused so the next
					// play-button tap resumes with start.
					mVideoView.seekTo(0);
					seekBar.setProgress(0);
					seekBar.setSecondaryProgress(0);
					mPlay.setBackgroundResource(R.drawable.paly_normal_btn);
					mVideoView.pause();
					isPaused = true;
				}
			}

		});
		
		// Assigned here, before any player callback that uses it can run, because preparation only
		// begins in startPlay.
		seekBar = (SeekBar)mControlView.findViewById(R.id.seekbar);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Auto-hiding is suspended while the thumb is dragged and restarted on release.
				mHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, TIME);
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				mHandler.removeMessages(HIDE_CONTROLER);
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				// Only drags seek; the loop's own setProgress calls come with fromUser false, so
				// they do not seek back into the player.
				if(fromUser){
					mVideoView.seekTo(progress);
				}
			}
		});

		mVideoView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					long time = System.currentTimeMillis();
					if (time - lastTimemPlayListener >= CLICK_INTERVAL){
						lastTimemPlayListener = time;
						//控制器隐藏时显示并延迟隐藏，显示时就隐藏掉
						if (mControlView.getVisibility() == View.GONE) {
							showController();
							hideControllerDelay();
						} else {
							hideController();
						}
					}
					break;
				}
				// Returns false so the touch is not consumed.
				return false;
			}

		});
	}
	private ProgressBar progressBar;

	Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case PROGRESS_CHANGED:
				// Moves the bar to the current position in milliseconds.
				int position = mVideoView.getCurrentPosition();
				seekBar.setProgress(position);
				if(isOnline){
					int bufferPercentage = mVideoView.getBufferPercentage();
					// The buffer percentage is scaled to the bar's range. For example, a max of
					// 200000 ms at 40 % buffered gives 80000.
					int secondaryProgress = (seekBar.getMax() * bufferPercentage) / 100;
					seekBar.setSecondaryProgress(secondaryProgress);
					progressBar.setVisibility(View.GONE);
				}else{
					seekBar.setSecondaryProgress(0);
				}
				// Converts the position to clock text. For example, 125400 ms gives 125 s, shown
				// as "02:05".
				position /= 1000;
				int minute = position / 60;
				int hour = minute / 60;
				int second = position % 60;
				minute %= 60;
				if(hour > 0){
					playedTextView.setText(String.format("%02d:%02d:%02d", hour, minute, second));
				}else{
					playedTextView.setText(String.format("%02d:%02d", minute, second));
				}
				// Reschedules itself every second until onDestroy removes it.
				sendEmptyMessageDelayed(PROGRESS_CHANGED,1000);
				break;

			case HIDE_CONTROLER:
				hideController();
				break;
			case PAUSE:
				if(mVideoView != null){
					mVideoView.pause();
					mPlay.setBackgroundResource(R.drawable.paly_normal_btn);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	
    private class UIHander extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Shows the message object's text indented by two tabs.
				contentTextView.setText("\t\t" + msg.obj.toString());
				break;
			case 9527:
				// Returns rotation to the sensor after a switch has locked it for a while.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				break;
			default:
				break;
			}
		}
    }
	
	/**
	 * 错误信息显示对话框
	 */
	private void errorsInformationDialog() {
		// The only button stops playback and closes the activity.
		AlertDialog.Builder aBuilder = new AlertDialog.Builder(this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		aBuilder.setTitle("提示");
		aBuilder.setMessage("视频格式有问题,无法播放此视频.");
		aBuilder.setPositiveButton("确定",new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				mVideoView.stopPlayback();
				finish();
			}
		}).create().show();
	}
	//播放暂停按钮的点击事件
	private View.OnClickListener mPlayListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			//播放控制按钮
			case R.id.control_play_state:
				// The same debounce as the video tap, so quick double presses toggle only once.
				long time = System.currentTimeMillis();
				if (time - lastTimemPlayListener >= CLICK_INTERVAL) {
					lastTimemPlayListener = time;
					cancelDelayHide();
					// isPaused records the state before the tap: true resumes, false pauses, and
					// the flag is flipped afterwards.
					if (isPaused) {// isPaused默认值是false，暂停播放  为true的时候，开始播放
						mVideoView.start();
						mPlay.setBackgroundResource(R.drawable.pause_normal_btn);
						hideControllerDelay();
					} else {
						mVideoView.pause();
						mPlay.setBackgroundResource(R.drawable.paly_normal_btn);
					}
					isPaused = !isPaused;
				}
				break;
			
			}
		}
	};
	
	public void btnClick(View v) {
		switch (v.getId()) {
		case R.id.playImageButton: {
			// No network aborts with a message; any non-WiFi network only warns and still plays.
			int type = Tools.getNetWorkType(this);
			if (type == Tools.NETWORK_NONE) { // 0 无网络 1 手机网络  2 无wap网络 3 双网链接 4 wi-fi
				Toast.makeText(this, "网络不可用,请检查网络设置.", Toast.LENGTH_SHORT).show();
				return;
			} else if (type != Tools.NETWORK_WIFI) {
				Toast.makeText(this, "当前网络环境不是WIFI,请注意流量", Toast.LENGTH_SHORT).show();
			}
			videoImageView.setVisibility(View.GONE);
			playImageButton.setVisibility(View.GONE);
			startPlay();
		}
			break;
		case R.id.full_screen: {
			// Toggles between portrait and full-screen landscape, forcing the orientation and
			// swapping the layout to match.
			if (currentScreen == portrait) {//竖屏－》全屏
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				jumpFullScreen();
				currentScreen = landscape;
			} else if (currentScreen == landscape) {//全屏－》竖屏
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				defaultScreen();
				currentScreen = portrait;

			}
			handler.sendEmptyMessageDelayed(9527, time);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * 开始播放
	 */
	private void startPlay() {
		if (null != uri && mVideoView != null) {
			// Stops any current playback and clears isJumpFullScreen so the coming onPrepared runs
			// its full setup.
			mVideoView.stopPlayback();
			isJumpFullScreen = false;
			// 设置视频路径
			mVideoView.setVideoURI(uri);
			Log.i("afu",uri.toString());
			// 播放网络视频
			isOnline = true;
			mPlay.setBackgroundResource(R.drawable.pause_normal_btn);
		} else {
			if (mVideoView != null) {
				// 播放本地视频
				isOnline = false;
				// Local fallback, taken only when there is no URI or no VideoView.
				mVideoView.setVideoPath(localVideoPath);
			}
			mPlay.setBackgroundResource(R.drawable.paly_normal_btn);
		}
	}

	/**
	 * 跳转到全屏播放
	 */
	public void jumpFullScreen(){
		// Both views fill their parent and the title bar and details are hidden. The casts require
		// FrameLayout parents.
		FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams) mVideoView
				.getLayoutParams();
		linearParams.height = LayoutParams.MATCH_PARENT;
		linearParams.width = LayoutParams.MATCH_PARENT;
		mVideoView.setLayoutParams(linearParams);

		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) videoImageView
				.getLayoutParams();
		params.height = LayoutParams.MATCH_PARENT;
		params.width = LayoutParams.MATCH_PARENT;
		videoImageView.setLayoutParams(params);
		mTitleLayout.setVisibility(View.GONE);
		mScrollView.setVisibility(View.GONE);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Briefly stops sensor rotation, and message 9527 turns it back on after 1 s. The layout
		// is applied to match the new orientation.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		handler.sendEmptyMessageDelayed(9527, 1000);
		if (newConfig.orientation == landscape) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			jumpFullScreen();
			currentScreen = landscape;
		} else if (newConfig.orientation == portrait) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			defaultScreen();
			currentScreen = portrait;

		}
	}

	/**设置默认尺寸
	 * 
	 */
	public void defaultScreen() {
		FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams) mVideoView
				.getLayoutParams();
		// Restores the portrait height from the dimension resource while keeping full width.
		linearParams.height = videoHeight;
		linearParams.width = LayoutParams.MATCH_PARENT;
		mVideoView.setLayoutParams(linearParams);

		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) videoImageView
				.getLayoutParams();
		params.height = videoHeight;
		params.width = LayoutParams.MATCH_PARENT;
		videoImageView.setLayoutParams(params);

		mTitleLayout.setVisibility(View.VISIBLE);
		mScrollView.setVisibility(View.VISIBLE);
	}

	/**
	 * 跳回
	 */
	private void jump() {
		// Back in landscape returns to the portrait layout; back in portrait stops any playback
		// and closes the activity.
		if (currentScreen == landscape) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			defaultScreen();
			currentScreen = portrait;
			handler.sendEmptyMessageDelayed(9527, time);
		} else {
			if(mVideoView!=null){
				if(mVideoView.isPlaying()){
					mVideoView.stopPlayback();
				}
			}
			finish();
		}

	}

	/**
	 * 获得播放数据
	 */
	private void getPlaydata(Uri serverUri) {
		// Adopts the server URI only when no local path is set.
		if (localVideoPath == null || "".equals(localVideoPath)) {
			uri = serverUri;

		}

	}

	// 手机返回按钮处理
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of Back counts; auto-repeats are ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK// 按下的如果是BACK,同时没有重复
				&& event.getRepeatCount() == 0) {
			jump();
		}
		//设置音量的增减控制
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP://音量加
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN://音量减
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			break;
		default:
			break;
		}
		// Returns true for every key, so default handling is skipped. Back goes through jump, and
		// volume keys adjust the music stream with the system volume UI.
		return true;
	}

	@Override
	protected void onDestroy() {
		// Stops the progress loop and pending hides before the view is torn down.
		mHandler.removeMessages(PROGRESS_CHANGED);
		mHandler.removeMessages(HIDE_CONTROLER);
		if (mVideoView.isPlaying()) {
			mVideoView.stopPlayback();
		}
		super.onDestroy();
	}
}
