/*
 * Tests each client job against a gateway started afresh for every test on loopback. setUp starts
 * the gateway and installs PlayerHost. tearDown releases the library, clears the static NBPConfig
 * state and the two system properties, and stops the gateway, because those statics outlive a
 * test. tunedView gives the playback tests a common order of steps: init, choose the gateway, load
 * channels, then build a view with a surface and the listeners. Recorder writes every listener
 * callback into a log that the tests compare as exact sequences.
 */
package com.zaldaro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cybergarage.upnp.ControlPoint;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import gateway.Gateway;

/** The jobs of the gateway client, each against the stand-in gateway on loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GatewayJobsTest {
	private Gateway gateway;
	private final Recorder recorder = new Recorder();

	@Before
	public void setUp() throws IOException {
		gateway = Gateway.start();
		PlayerHost.install();
	}

	@After
	public void tearDown() {
		ZaldaRo.N_Release();
		// Static gateway choice and polled statuses would otherwise leak into the next test.
		NBPConfig.vgInfo = null;
		NBPConfig.serviceStatus.clear();
		System.clearProperty(ControlPoint.SEARCH_ADDRESS);
		System.clearProperty(VGProbe.CANDIDATES);
		gateway.stop();
	}

	@Test
	public void initStartsProxyAndPollerAndReleaseStopsThem() throws Exception {
		ZaldaRo.N_Init(RuntimeEnvironment.getApplication());
		// The player ID is twelve uppercase hexadecimal characters.
		assertTrue(ZaldaRo.N_GetPlayerID().matches("[0-9A-F]{12}"));
		// Init opens the local proxy on NBPConfig.localPort and starts the thread named
		// StatusThread.
		assertTrue(listening(NBPConfig.localPort) && pollerAlive());
		ZaldaRo.N_Release();
		// Shutdown may finish after N_Release returns, so each check waits up to 2000 ms.
		assertTrue(PlayerHost.await(() -> !listening(NBPConfig.localPort), 2000));
		assertTrue(PlayerHost.await(() -> !pollerAlive(), 2000));
		ZaldaRo.N_Init(RuntimeEnvironment.getApplication());
		assertTrue(listening(NBPConfig.localPort) && pollerAlive());
	}

	@Test
	public void discoveryFindsTheGatewayByUpnp() {
		System.setProperty(ControlPoint.SEARCH_ADDRESS, gateway.searchAddress());
		List found = ZaldaRo.N_VGDiscovery();
		NBPVGInfo vg = (NBPVGInfo) found.get(0);
		assertEquals(Arrays.asList("127.0.0.1", gateway.port(), gateway.mac),
			Arrays.asList(vg.getIPAddr(), vg.getPort(), vg.getMACAddr()));
		ZaldaRo.N_SetCurrentVG(vg.getIPAddr(), vg.getPort());
		assertEquals(gateway.devId, NBPConfig.vgInfo.getDevID());
	}

	@Test
	public void withoutUpnpTheProbeFindsItAndWithNothingDiscoveryIsNull() {
		// With no search address set, discovery finds nothing and returns null, not an empty list.
		assertNull(ZaldaRo.N_VGDiscovery());
		// The probe tries the candidates in turn; only the second, the gateway's port, answers.
		System.setProperty(VGProbe.CANDIDATES, "127.0.0.1:1,127.0.0.1:" + gateway.port());
		NBPVGInfo vg = new VGProbe().probe();
		assertEquals(gateway.port(), vg.getPort());
		assertEquals(gateway.devId, vg.getDevID());
	}

	@Test
	public void channelListHasNamesIdsUrlsAuthTypesAndLogos() {
		ZaldaRo.N_SetCurrentVG("127.0.0.1", gateway.port());
		List channels = ZaldaRo.N_GetChannelList();
		assertEquals(3, channels.size());
		// The channels come in service order, so index 2 is 1003.
		NBPChannelInfo movies = (NBPChannelInfo) channels.get(2);
		assertEquals("1003", movies.getServiceID());
		assertEquals("CHC 电影", movies.getServiceName());
		assertEquals("http://127.0.0.1:" + gateway.port() + "/live/1003/index.m3u8", movies.getPlayUrl());
		assertEquals(Arrays.asList(NBPAuthType.NONE, NBPAuthType.COMMON, NBPAuthType.USER_AUTH), Arrays.asList(
			((NBPChannelInfo) channels.get(0)).getCryptType(), ((NBPChannelInfo) channels.get(1)).getCryptType(),
			movies.getCryptType()));
		byte[] logo = movies.getLogoData();
		// Bytes 1 to 3 of a PNG file are the ASCII letters "PNG".
		assertEquals("PNG", new String(logo, 1, 3, StandardCharsets.US_ASCII));
	}

	@Test
	public void epgListsProgrammesWithDateNameAndTimes() {
		ZaldaRo.N_SetCurrentVG("127.0.0.1", gateway.port());
		List epg = ZaldaRo.N_GetEPG("1001");
		assertEquals(2, epg.size());
		NBPEPGInfo first = (NBPEPGInfo) epg.get(0);
		// The guide dates its programmes today, so the date is compared with LocalDate.now().
		assertEquals(Arrays.asList(java.time.LocalDate.now().toString(), "新闻联播", "19:00", "19:30"),
			Arrays.asList(first.getDate(), first.getProgramName(), first.getStartTime(), first.getEndTime()));
		assertNull(ZaldaRo.N_GetEPG("9999"));
	}

	@Test
	public void plainChannelPlaysAndPausesResumesLaysOutAndStops() throws Exception {
		NBPVideoView view = tunedView();
		view.startPlay("1001", null, null);
		assertTrue(PlayerHost.await(() -> recorder.log.contains("prepared"), 5000));
		// A channel with no authentication reports only PREPARE_PLAY before prepared.
		assertEquals(Arrays.asList("PREPARE_PLAY", "prepared"), recorder.log);
		assertEquals("http://127.0.0.1:" + gateway.port() + "/live/1001/index.m3u8", view.videoUri.toString());
		assertTrue(view.mediaPlayer.isPlaying());

		// The reported 720x576 size drives the layout. STRETCH fills the window, while SCALE fits
		// inside it at 720/576 = 1.25 within 0.01.
		PlayerHost.reportVideoSize(720, 576);
		DisplayMetrics window = view.getResources().getDisplayMetrics();
		view.setVideoLayoutMode(NBPVideoLayoutMode.STRETCH);
		assertEquals(Arrays.asList(window.widthPixels, window.heightPixels), size(view));
		view.setVideoLayoutMode(NBPVideoLayoutMode.SCALE);
		List<Integer> scaled = size(view);
		assertTrue(scaled.get(0) <= window.widthPixels && scaled.get(1) <= window.heightPixels);
		assertEquals(720f / 576f, (float) scaled.get(0) / scaled.get(1), 0.01f);

		view.pausePlay();
		assertEquals(View.INVISIBLE, view.getVisibility());
		assertFalse(view.mediaPlayer.isPlaying());
		// Losing the surface releases the player. Playback restarts only after resume and a new
		// surface.
		PlayerHost.destroySurface(view);
		assertNull(view.mediaPlayer);
		view.resumePlay();
		PlayerHost.createSurface(view);
		assertTrue(PlayerHost.await(() -> view.mediaPlayer != null && view.mediaPlayer.isPlaying(), 5000));

		view.stopPlay();
		assertNull(view.mediaPlayer);
		assertNull(view.videoUri);
	}

	@Test
	public void authChannelBindsThenPlaysTheDecryptedStreamFromTheProxy() throws Exception {
		NBPVideoView view = tunedView();
		view.startPlay("1003", "zhangsan", "123456");
		assertTrue(PlayerHost.await(() -> recorder.log.contains("prepared"), 15000));
		String player = ZaldaRo.N_GetPlayerID();
		// Authentication runs a verify event, a binding request with this player's ID, a second
		// verify, then success and prepare.
		assertEquals(Arrays.asList("VERIFY_AUTH", "bind " + player, "VERIFY_AUTH", "authSuccess", "prepared"),
			recorder.log);
		assertTrue(gateway.isBound("zhangsan", player));
		// The authenticated channel plays through the local proxy on port 1199 rather than from
		// the gateway's URL.
		assertEquals("http://127.0.0.1:1199/0001.m3u8", view.videoUri.toString());
		byte[] served = PlayerHost.get("http://127.0.0.1:1199/00010.ts");
		// ISO-8859-1 maps each byte to one character, so the regex can scan binary segment data
		// for its number.
		Matcher number = Pattern.compile("seg=(\\d+)").matcher(new String(served, StandardCharsets.ISO_8859_1));
		assertTrue(number.find());
		// The segment served by the proxy must equal, byte for byte, the one the gateway's channel
		// yields for that number.
		assertArrayEquals(gateway.channel("1003").segment(Integer.parseInt(number.group(1))), served);
		view.stopPlay();
	}

	@Test
	public void errorsReachTheListeners() throws Exception {
		NBPVideoView view = tunedView();
		view.startPlay("9999", null, null);
		view.startPlay("1003", "zhangsan", "654321");
		// Errors arrive on other threads, so the wait is for three log entries before the order is
		// checked.
		assertTrue(PlayerHost.await(() -> recorder.log.size() == 3, 5000));
		assertEquals(Arrays.asList("INVALID_SERVICEID", "VERIFY_AUTH", "UA_INVALID_PASSWORD"), recorder.log);

		recorder.log.clear();
		gateway.setLocked(false);
		// Unlocking the gateway makes the poller record NO_SIGNAL under key "0".
		assertTrue(PlayerHost.await(() -> NBPConfig.serviceStatus.get("0") == StreamState.NO_SIGNAL, 5000));
		view.startPlay("1001", null, null);
		gateway.setLocked(true);
		gateway.setChannelState("1002", 9, 1);
		// The state set for 1002 leads the poller to record NO_ENTITLE for that channel.
		assertTrue(PlayerHost.await(() -> NBPConfig.serviceStatus.get("1002") == StreamState.NO_ENTITLE, 5000));
		view.startPlay("1002", null, null);
		// Each start reports the error matching the polled status instead of playing.
		assertEquals(Arrays.asList("VG_NO_SIGNAL", "CH_NO_ENTITLE"), recorder.log);
	}

	/** N_Init, the gateway chosen, its channels loaded, and a view with a surface in an activity. */
	private NBPVideoView tunedView() {
		ZaldaRo.N_Init(RuntimeEnvironment.getApplication());
		ZaldaRo.N_SetCurrentVG("127.0.0.1", gateway.port());
		ZaldaRo.N_GetChannelList();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		NBPVideoView view = new NBPVideoView(activity);
		activity.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT));
		PlayerHost.createSurface(view);
		view.setOnVideoPlayListener(recorder);
		view.setOnUserAuthListener(recorder);
		return view;
	}

	private static List<Integer> size(View view) {
		// setVideoLayoutMode writes the chosen size into the layout params, so these are read
		// rather than measured.
		return Arrays.asList(view.getLayoutParams().width, view.getLayoutParams().height);
	}

	private static boolean listening(int port) {
		try (Socket socket = new Socket()) {
			// Connects with a 500 ms timeout; any failure to connect counts as not listening.
			socket.connect(new InetSocketAddress("127.0.0.1", port), 500);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private static boolean pollerAlive() {
		// The poller is found among all live threads by its name.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().equals("StatusThread") && thread.isAlive()) {
				return true;
			}
		}
		return false;
	}

	static final class Recorder implements OnVideoPlayListener, OnUserAuthListener {
		/**
		 * Callbacks come on player threads while the test reads the log, so a copy-on-write list
		 * is used.
		 */
		final List<String> log = new CopyOnWriteArrayList<String>();

		@Override
		public void OnPlayerEvent(NBPPlayerEvent event) {
			log.add(event.name());
		}

		@Override
		public void OnPlayerPrepared() {
			log.add("prepared");
		}

		@Override
		public void OnPlayerError(NBPError error) {
			log.add(error.name());
		}

		@Override
		public void onAuthSuccess() {
			log.add("authSuccess");
		}

		@Override
		public void onAuthError(NBPError error) {
			log.add(error.name());
		}

		@Override
		public boolean onAutoBindingDeviceRequest(String playerId) {
			log.add("bind " + playerId);
			// Returning true accepts the binding, which the auth test expects before success.
			return true;
		}
	}
}
