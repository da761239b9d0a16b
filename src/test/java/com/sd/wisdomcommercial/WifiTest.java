/*
 * Tests free Wi-Fi signup from a shop's detail screen, login to the designated access point
 * through the stub portal, and Wi-Fi screens started with empty intents. device() fakes a device
 * that sees two access points and is joined to the designated one with a LAN address, and gives
 * the phone a line number that the signup form fills in. Results are checked on screen, mostly
 * through the latest toast, and in the server's held "portalLogins" and "accounts" data. One test
 * stops the server to make requests fail and restarts it in finally, so later tests find it
 * running.
 */
package com.sd.wisdomcommercial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sd.wisdomcommercial.entiy.Company;
import com.sd.wisdomcommercial.main.CompanyDetailActivity;
import com.sd.wisdomcommercial.main.HomeActivity;
import com.sd.wisdomcommercial.main.RegistNetworkActivity;
import com.sd.wisdomcommercial.main.VideoAvtivity;
import com.sd.wisdomcommercial.main.WifiConnectSettingsActivity;
import com.sd.wisdomcommercial.main.WifiSignalActivity;
import com.sd.wisdomcommercial.person.WifiLoginActivity;
import com.sd.wisdomcommercial.person.WifiWebActivity;
import com.sd.wisdomcommercial.util.SharedPreferencesUtil;

import stubserver.StubServer;

/** Issue 10: free Wi-Fi signup, Wi-Fi login through the portal, the Wi-Fi screens opened by intent. */
public class WifiTest extends ServerTestCase {
	/**
	 * The designated access point. Its BSSID without colons is what the portal records as
	 * wlanapmac.
	 */
	private static final String SSID = "ZHBZ-WIFI", BSSID = "0a:1b:2c:3d:4e:5f";
	private WifiManager wifi;

	/** The device: the designated AP and another one in range, connected to the designated one. */
	@Before
	public void device() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// Scan order sets the list rows: "Cafe" is row 0 and the designated AP is row 1, which the
		// taps below rely on. The numbers are signal level in dBm and frequency in MHz.
		shadowOf(wifi).setScanResults(Arrays.asList(ShadowScanResult.newInstance("Cafe", "11:22:33:44:55:66", "", -70, 2412),
				ShadowScanResult.newInstance(SSID, BSSID, "", -50, 2437)));
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(SSID);
		shadowOf(info).setBSSID(BSSID);
		shadowOf(info).setInetAddress(InetAddress.getByName("192.168.8.23"));
		shadowOf(wifi).setConnectionInfo(info);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// The form should fill its phone field from this number.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("13900000009");
	}

	/**
	 * Returns the latest toast, which is an earlier one if this click raises none.
	 */
	private static String click(Activity a, int id) {
		a.findViewById(id).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void freeWifiSignupRegistersAndLogsInAtThePortal() {
		Intent in = new Intent().putExtra("merId", "2001").putExtra("merName", "巴山味道中餐厅").putExtra("list", new ArrayList<Company>());
		CompanyDetailActivity detail = Robolectric.buildActivity(CompanyDetailActivity.class, in).setup().get();
		detail.findViewById(R.id.carting_detail_fee_wifi_btn).performClick();
		Intent next = shadowOf(detail).getNextStartedActivity();
		RegistNetworkActivity a = Robolectric.buildActivity(RegistNetworkActivity.class, next).setup().get();
		EditText phone = a.findViewById(R.id.phone_edittext), code = a.findViewById(R.id.sms_code_edittext), pwd = a.findViewById(R.id.password_edittext);
		assertEquals("13900000009", phone.getText().toString());
		// The start button stays disabled until a code has been requested.
		assertFalse(a.findViewById(R.id.start_use_button).isEnabled());

		a.findViewById(R.id.get_sms_btn).performClick();
		// The button turns on once the SMS request is answered, and the SMS button shows a
		// countdown.
		waitFor(() -> a.findViewById(R.id.start_use_button).isEnabled());
		assertTrue(((TextView) a.findViewById(R.id.get_sms_btn)).getText().toString().endsWith("秒后重发"));
		// Checks run in this order: code, then password, then agreement. Clearing the phone field
		// only after the others are filled shows that an empty phone is reported too.
		assertEquals("请输入验证码！", click(a, R.id.start_use_button));
		// The stub keeps the code it sent to each number.
		code.setText(StubServer.lastSmsCode("13900000009"));
		assertEquals("请输入密码！", click(a, R.id.start_use_button));
		pwd.setText("654321");
		assertEquals("请阅读软件许可及协议", click(a, R.id.start_use_button));
		phone.setText("");
		assertEquals("请输入电话号码！", click(a, R.id.start_use_button));
		phone.setText("13900000009");
		((CheckBox) a.findViewById(R.id.get_protal_checkbox)).setChecked(true);
		a.findViewById(R.id.start_use_button).performClick();
		// The portal login must pair the phone with the BSSID without colons.
		waitFor(() -> server.held("portalLogins").toString().contains("\"username\":\"13900000009\",\"wlanapmac\":\"0a1b2c3d4e5f\""));
		assertTrue(server.held("accounts").toString().contains("13900000009"));
	}

	/** Taps a row of the scanned list and waits for the login to end (5 s of connecting first). */
	private static String tap(WifiLoginActivity a, int row) {
		// Toasts are cleared first, so the wait sees only a toast raised by this tap. Idling 5 s
		// covers the connecting phase, and no dialog may still be showing afterwards.
		ListView list = a.findViewById(R.id.wifi_signal_listview);
		ShadowToast.reset();
		list.performItemClick(list.getChildAt(row), row, row);
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void wifiLoginThroughRadiusAndPortal() throws Exception {
		loggedIn("13800000001", "张三", "10001");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.yule_imageview).performClick();
		WifiLoginActivity a = Robolectric.buildActivity(WifiLoginActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		TextView status = a.findViewById(R.id.wifi_signal_tv_status);
		assertEquals("未连接指定wifi", status.getText().toString());
		a.findViewById(R.id.wifi_signal_btn).performClick();
		ListView list = a.findViewById(R.id.wifi_signal_listview);
		// Lays out the list's child views, which tap() reads through getChildAt.
		shadowOf(list).populateItems();
		assertEquals(2, list.getCount());
		assertTrue(texts(a).contains(SSID));

		// Row 0 is "Cafe" and is refused. Row 1 is the designated AP and logs in.
		assertEquals("不是指定wifi，请重新选择！", tap(a, 0));
		assertEquals("认证成功，可以浏览网页了！", tap(a, 1));
		assertEquals("已连接指定wifi", status.getText().toString());
		assertTrue(server.held("portalLogins").toString().contains("\"username\":\"13800000001\""));
		assertTrue(shadowOf(wifi).getLastEnabledNetwork() != null);
		shadowOf(wifi.getConnectionInfo()).setBSSID(BSSID); // the shadow joins the added network without the AP's BSSID
		WifiLoginActivity again = Robolectric.buildActivity(WifiLoginActivity.class).setup().get();
		assertEquals("已连接指定wifi", ((TextView) again.findViewById(R.id.wifi_signal_tv_status)).getText().toString());

		// A wrong saved password makes the portal refuse the login.
		SharedPreferencesUtil.saveString("user_pwd", "000000");
		assertEquals("用户名或密码错误", tap(a, 1));
		// With the server stopped the request fails and the screen shows its general failure
		// toast. The restart is in finally so other tests keep a running server.
		server.stop(); // a failed request
		try {
			assertEquals("认证失败！", tap(a, 1));
		} finally {
			server.start();
		}
	}

	@Test
	public void screensOpenedByIntent() {
		// Wi-Fi starts off. The screen must turn it on and log one line for each of the two scan
		// results.
		wifi.setWifiEnabled(false);
		Robolectric.buildActivity(WifiSignalActivity.class, new Intent()).setup();
		assertTrue(wifi.isWifiEnabled());
		assertEquals(2, ShadowLog.getLogsForTag("我得到的当前WiFi信号打印信息是").size()); // the scan's results, logged

		WifiWebActivity web = Robolectric.buildActivity(WifiWebActivity.class, new Intent()).setup().get();
		// The web screen loads a fixed address.
		assertEquals("http://www.baidu.com", shadowOf((WebView) web.findViewById(R.id.wifi_webview)).getLastLoadedUrl());
		// These two screens need only start without finishing.
		assertFalse(Robolectric.buildActivity(WifiConnectSettingsActivity.class, new Intent()).setup().get().isFinishing());
		assertFalse(Robolectric.buildActivity(VideoAvtivity.class, new Intent()).setup().get().isFinishing());
	}
}
