/*
 * Tests the Home video block, the more-videos grid and the player screen against the server's seed
 * data, with the device's network faked through Robolectric shadows. Before each test, device()
 * puts the device on the designated access point, saves that BSSID under "user_ids" and registers
 * what the shadow MediaPlayer can open: three videos of 125 s and one that throws. network()
 * switches the active network partway through a test. The player test moves the main looper clock
 * to make playback progress, and tap() moves both clocks because the player drops taps that come
 * too close together.
 */
package com.sd.wisdomcommercial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.util.DataSource;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sd.wisdomcommercial.main.HomeActivity;
import com.sd.wisdomcommercial.main.MoreVideoActivity;
import com.sd.wisdomcommercial.main.VedioDetailActivity;
import com.sd.wisdomcommercial.util.Common;
import com.sd.wisdomcommercial.util.SharedPreferencesUtil;
import com.sd.wisdomcommercial.view.VideoView;

/** Issue 11: the Home video block, more videos, playing a video. */
public class VideoTest extends ServerTestCase {
	/**
	 * Kept as a field so network() and the tests can change the active network partway through a
	 * test.
	 */
	private ConnectivityManager cm;

	/** On the designated Wi-Fi, where the user logged in; v1–v3 play for 125 s, bad.mp4 can't be opened. */
	@Before
	public void device() {
		Context app = RuntimeEnvironment.getApplication();
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("ZHBZ-WIFI");
		shadowOf(info).setBSSID("0a:1b:2c:3d:4e:5f");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		network(ConnectivityManager.TYPE_WIFI);
		// The BSSID without colons, the same key under which the test reads this account's media
		// from the server.
		SharedPreferencesUtil.saveString("user_ids", "0a1b2c3d4e5f");
		for (int i = 1; i <= 3; i++)
			ShadowMediaPlayer.addMediaInfo(source("/video/v" + i + ".mp4"), new ShadowMediaPlayer.MediaInfo(125000, 0));
		// Opening bad.mp4 throws this IOException inside the shadow player.
		ShadowMediaPlayer.addException(source("/video/bad.mp4"), new IOException("not a video"));
	}

	private void network(int type) {
		// Both the per-type entry and the active network are set, so either lookup reports the
		// same connected network.
		NetworkInfo n = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(type, n);
		shadowOf(cm).setActiveNetworkInfo(n);
	}

	private static DataSource source(String path) {
		// The shadow matches media by the full URL string, so each path is joined to the same base
		// address the app uses.
		return DataSource.toDataSource(Common.SERVER_FILE_ADDRESSS + path);
	}

	@Test
	public void homeBlockAndMoreVideosOpenThePlayer() {
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = c.get();
		GridView grid = home.findViewById(R.id.gridView1);
		// The adapter is set only after the server's answer comes back from a worker thread.
		waitFor(() -> grid.getAdapter() != null);
		assertEquals(View.VISIBLE, home.findViewById(R.id.pingpingtong_include_layout).getVisibility());
		// Home shows two cells, although the more list below carries three videos.
		assertEquals(2, grid.getAdapter().getCount());
		// Position 1 is the second cell, so both extras must name image and video 2.
		grid.performItemClick(null, 1, 1);
		Intent play = shadowOf(home).getNextStartedActivity();
		assertEquals(VedioDetailActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("/img/video2.png /video/v2.mp4", play.getStringExtra("img") + " " + play.getStringExtra("adress"));
		TextView more = home.findViewById(R.id.more_wonderful_textview);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		Intent in = shadowOf(home).getNextStartedActivity();
		// The more screen receives all three video paths in server order.
		assertEquals(Arrays.asList("/video/v1.mp4", "/video/v2.mp4", "/video/v3.mp4"), in.getStringArrayListExtra("video"));
		MoreVideoActivity all = Robolectric.buildActivity(MoreVideoActivity.class, in).setup().get();
		GridView cells = all.findViewById(R.id.gridView1);
		assertEquals(3, cells.getAdapter().getCount());
		cells.performItemClick(null, 2, 2);
		play = shadowOf(all).getNextStartedActivity();
		assertEquals("/img/video3.png /video/v3.mp4", play.getStringExtra("img") + " " + play.getStringExtra("adress"));
		VedioDetailActivity player = Robolectric.buildActivity(VedioDetailActivity.class, play).setup().get();
		assertEquals("视频播放", ((TextView) player.findViewById(R.id.title_other_center_texteview)).getText().toString());
		// getGlobalVisibleRect returns true only when some part of the button is on screen.
		assertTrue(player.findViewById(R.id.playImageButton).getGlobalVisibleRect(new Rect())); // the player shows under the title
		ImageView thumb = player.findViewById(R.id.videoImageView);
		// The thumbnail is filled after its image arrives from the server.
		waitFor(() -> thumb.getDrawable() != null);
		// On mobile data Home hides the block.
		network(ConnectivityManager.TYPE_MOBILE);
		// Wi-Fi is marked disconnected as well, so neither lookup finds a connected Wi-Fi network.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		// Pausing and resuming Home runs its resume-time network check again.
		c.pause().resume();
		assertEquals(View.GONE, home.findViewById(R.id.pingpingtong_include_layout).getVisibility());
	}

	@Test
	public void moreImagesThanVideosShowsTheImagesWithAVideo() {
		// Changes the server's live seed for this account to a single video. The finally block
		// puts the original list back, so later tests see the seeded data.
		JsonObject media = server.held("media").getAsJsonObject().getAsJsonObject("0a1b2c3d4e5f");
		JsonElement videos = media.get("merMedia");
		JsonArray one = new JsonArray();
		one.add("/video/v1.mp4");
		media.add("merMedia", one);
		try {
			GridView grid = Robolectric.buildActivity(HomeActivity.class).setup().get().findViewById(R.id.gridView1);
			waitFor(() -> grid.getAdapter() != null);
			// One video gives one cell.
			assertEquals(1, grid.getAdapter().getCount());
		} finally {
			media.add("merMedia", videos);
		}
	}

	private static ActivityController<VedioDetailActivity> player(String video) {
		// Builds the player with the extras Home would pass, resumed by setup().
		Intent in = new Intent(RuntimeEnvironment.getApplication(), VedioDetailActivity.class).putExtra("img", "/img/video1.png").putExtra("adress", video);
		return Robolectric.buildActivity(VedioDetailActivity.class, in).setup();
	}

	private static void later(long ms) {
		ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	/** The player ignores taps within 800 ms of the last one, by the wall clock. */
	private static void tap(View v) {
		// SystemClock.sleep moves only Robolectric's clock, and Thread.sleep moves the wall clock
		// the player checks. Each moves 800 ms, so the tap is past the window on either clock.
		SystemClock.sleep(800);
		try { Thread.sleep(800); } catch (InterruptedException e) { throw new AssertionError(e); }
		v.performClick();
	}

	@Test
	public void playPauseSeekFullScreenAndEnd() {
		// The user leaves the screen before playing and comes back.
		ActivityController<VedioDetailActivity> c = player("/video/v1.mp4").pause().stop().restart().start().resume();
		VedioDetailActivity p = c.get();
		View play = p.findViewById(R.id.playImageButton), control = p.findViewById(R.id.controlView);
		VideoView video = p.findViewById(R.id.detailVideo);
		SeekBar bar = p.findViewById(R.id.seekbar);
		TextView played = p.findViewById(R.id.has_played);
		// No network: only a toast.
		shadowOf(cm).setActiveNetworkInfo(null);
		play.performClick();
		assertEquals("网络不可用,请检查网络设置.", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, p.findViewById(R.id.videoImageView).getVisibility());
		// Mobile data: a warning, then it plays.
		network(ConnectivityManager.TYPE_MOBILE);
		play.performClick();
		assertEquals("当前网络环境不是WIFI,请注意流量", ShadowToast.getTextOfLatestToast());
		// later(0) runs the tasks already queued, so the started playback shows.
		later(0);
		assertEquals(View.GONE, p.findViewById(R.id.videoImageView).getVisibility());
		assertEquals(View.VISIBLE, control.getVisibility());
		// 125000 ms is 2 min 5 s, so "02:05".
		assertEquals("02:05", ((TextView) p.findViewById(R.id.duration)).getText().toString());
		assertTrue(video.isPlaying());
		later(3500);
		// 3500 ms played shows as 00:03, with the half second dropped.
		assertEquals("00:03", played.getText().toString());
		// 7000 ms have now passed since play began, past the 6.6 s hide delay.
		later(3500); // the controller hides after 6.6 s; a tap shows it
		assertEquals(View.GONE, control.getVisibility());
		// A down event at (10, 10) on the video view.
		video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(View.VISIBLE, control.getVisibility());
		// Pause and resume.
		tap(p.findViewById(R.id.control_play_state));
		assertFalse(video.isPlaying());
		tap(p.findViewById(R.id.control_play_state));
		assertTrue(video.isPlaying());
		// Drag to 1:00.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 60000, true);
		later(1500);
		assertEquals("01:01", played.getText().toString());
		// Full screen and back; turning the device to landscape goes full screen, and Back returns to portrait.
		p.findViewById(R.id.full_screen).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, p.getRequestedOrientation());
		assertEquals(View.GONE, p.findViewById(R.id.vedio_title_layout).getVisibility());
		p.findViewById(R.id.full_screen).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, p.getRequestedOrientation());
		assertEquals(View.VISIBLE, p.findViewById(R.id.vedio_title_layout).getVisibility());
		// "+land" adds landscape to the current qualifiers, and configurationChange() hands the
		// new configuration to the running player.
		RuntimeEnvironment.setQualifiers("+land");
		c.configurationChange();
		assertEquals(View.GONE, p.findViewById(R.id.scrollDetail).getVisibility());
		// In landscape, Back returns to portrait and keeps playing instead of finishing.
		p.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, p.getRequestedOrientation());
		assertEquals(View.VISIBLE, p.findViewById(R.id.scrollDetail).getVisibility());
		assertFalse(p.isFinishing());
		assertTrue(video.isPlaying());
		// At the end it rewinds and pauses.
		later(70000);
		assertFalse(video.isPlaying());
		assertEquals(0, video.getCurrentPosition());
		assertEquals(0, bar.getProgress());
		// Now in portrait, Back finishes the screen.
		p.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(p.isFinishing());
	}

	@Test
	public void aFileThatCannotPlayClosesTheScreen() {
		// The default Wi-Fi network from device() is active, so the tap opens bad.mp4 at once, the
		// shadow throws and the player shows a dialog.
		VedioDetailActivity p = player("/video/bad.mp4").get();
		p.findViewById(R.id.playImageButton).performClick();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(d);
		assertEquals("视频格式有问题,无法播放此视频.", shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Running the queued tasks lets the dialog's close take effect.
		later(0);
		assertTrue(p.isFinishing());
	}
}
