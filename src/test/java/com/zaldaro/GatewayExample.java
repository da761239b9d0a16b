/*
 * One run of a whole client session. It starts a gateway on loopback, points SSDP searches at it
 * and installs PlayerHost for the device parts the JVM lacks. Then it initialises the library,
 * discovers the gateway and makes it current. It prints the channels and the programme guide for
 * service 1001, and plays service 1003 with a login in a video view. The library is released
 * before the gateway stops. Results are printed rather than asserted.
 */
package com.zaldaro;

import android.app.Activity;
import android.app.Application;

import java.util.List;

import org.cybergarage.upnp.ControlPoint;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import gateway.Gateway;

/**
 * The README's example: an app's use of the gateway client against the stand-in gateway, with
 * Robolectric as the device. Run it with: mvn -q test -Dtest=GatewayExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GatewayExample {

	@Test
	public void run() throws Exception {
		// the device's part: a gateway on the network (loopback), SSDP searches sent to it, and
		// what Android has and the JVM lacks (PKCS7 padding, a media decoder, surfaces)
		Gateway gateway = Gateway.start();
		// This property sends discovery searches to the started gateway instead of the usual
		// multicast target.
		System.setProperty(ControlPoint.SEARCH_ADDRESS, gateway.searchAddress());
		PlayerHost.install();

		ZaldaRo.N_Init(RuntimeEnvironment.getApplication());
		NBPLibInfo lib = ZaldaRo.N_GetLibInfo();
		System.out.println("library " + lib.getVersion() + " (" + lib.getDate() + "), player ID " + ZaldaRo.N_GetPlayerID());

		List gateways = ZaldaRo.N_VGDiscovery();
		// The first gateway found is used, so the run fails here if discovery finds none.
		NBPVGInfo vg = (NBPVGInfo) gateways.get(0);
		ZaldaRo.N_SetCurrentVG(vg.getIPAddr(), vg.getPort());
		System.out.println("gateway " + vg.getDevID() + " at " + vg.getIPAddr() + ":" + vg.getPort() + ", MAC " + vg.getMACAddr());

		for (Object item : ZaldaRo.N_GetChannelList()) {
			NBPChannelInfo channel = (NBPChannelInfo) item;
			System.out.println("channel " + channel.getServiceID() + " " + channel.getServiceName() + ", "
				+ channel.getCryptType() + ", logo " + channel.getLogoData().length + " bytes, " + channel.getPlayUrl());
		}
		for (Object item : ZaldaRo.N_GetEPG("1001")) {
			NBPEPGInfo programme = (NBPEPGInfo) item;
			System.out.println("EPG 1001 " + programme.getDate() + " " + programme.getStartTime() + "-"
				+ programme.getEndTime() + " " + programme.getProgramName());
		}

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		NBPVideoView view = new NBPVideoView(activity);
		activity.setContentView(view);
		// The view needs a surface before playback can prepare.
		PlayerHost.createSurface(view);
		// A one-element array lets the anonymous listener set a flag that the wait condition
		// reads.
		final boolean[] prepared = new boolean[1];
		view.setOnVideoPlayListener(new OnVideoPlayListener() {
			public void OnPlayerEvent(NBPPlayerEvent event) {
				System.out.println("player event " + event);
			}

			public void OnPlayerPrepared() {
				prepared[0] = true;
				System.out.println("prepared, playing " + PlayerHost.lastSource);
			}

			public void OnPlayerError(NBPError error) {
				System.out.println("player error " + error);
			}
		});
		view.setOnUserAuthListener(new OnUserAuthListener() {
			public void onAuthSuccess() {
				System.out.println("authenticated");
			}

			public void onAuthError(NBPError error) {
				System.out.println("auth error " + error);
			}

			public boolean onAutoBindingDeviceRequest(String playerId) {
				System.out.println("binding player " + playerId + " to the account");
				// Returning true accepts binding this player to the account when the gateway asks.
				return true;
			}
		});
		System.out.println("play 1003 as zhangsan");
		view.startPlay("1003", "zhangsan", "123456");
		// The wait lasts up to 15000 ms. Its result is ignored, so the run stops and releases even
		// if playback never prepared.
		PlayerHost.await(() -> prepared[0], 15000);
		view.stopPlay();

		ZaldaRo.N_Release();
		gateway.stop();
		System.out.println("released");
	}
}
