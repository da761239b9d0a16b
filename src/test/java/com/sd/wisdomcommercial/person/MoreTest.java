/*
 * Robolectric tests of the More tab, covering the push switch, the text-size dialog, cache size
 * and clearing, the three help pages and the app-update flow, all run against the test server from
 * ServerTestCase. Each test starts with more(version), which sets the Android version the server
 * reports and builds MainActivity. It then waits until the start-up check has filled
 * Common.VERSION_NUMBER and returns the More screen the tab host holds. Rows are found by index
 * through row(), and update popups through popup(), which also checks that each popup is attached
 * to the main window. The update tests choose the file the server hands out through the system
 * property "stubserver.apk".
 */
package com.sd.wisdomcommercial.person;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sd.wisdomcommercial.MainActivity;
import com.sd.wisdomcommercial.R;
import com.sd.wisdomcommercial.ServerTestCase;
import com.sd.wisdomcommercial.util.Common;
import com.sd.wisdomcommercial.util.SharedPreferencesUtil;
import com.sd.wisdomcommercial.util.UpdateApp;
import com.umeng.message.PushAgent;

public class MoreTest extends ServerTestCase {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Where the downloaded package is expected to land; the install intent's data and the final
	 * file length are checked against this path.
	 */
	private final File apk = new File(Environment.getExternalStorageDirectory(), "zhsh/jukebao.apk");
	/**
	 * Set by more() and read by popup() for its window token, so more() must run first in every
	 * test.
	 */
	private MainActivity main;

	/** Opens the app as a start that was last on the More tab (Home never runs), with the server on this version. */
	private MoreActivity more(String version) {
		((JsonObject) server.held("system")).addProperty("app_android_version", version);
		// Common.VERSION_NUMBER is static, so it is cleared here; otherwise the wait below could
		// pass on a value left over from an earlier test.
		Common.VERSION_NUMBER = "";
		// The saved type decides which tab the host restores. The cast at the end of more() only
		// holds when More is the current child activity.
		SharedPreferencesUtil.saveString("type", "4");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> !TextUtils.isEmpty(Common.VERSION_NUMBER));
		// If another tab were current, this cast would throw ClassCastException.
		return (MoreActivity) main.getLocalActivityManager().getCurrentActivity();
	}

	private static View row(MoreActivity more, int i) {
		// The first three children of more_item_layout are skipped. In these tests row 0 is the
		// cache row, rows 1–3 open the help pages, and row 4 shows the version and starts the
		// update check.
		return ((ViewGroup) more.findViewById(R.id.more_item_layout)).getChildAt(3 + i);
	}

	private static String cacheText(MoreActivity more) {
		return ((TextView) row(more, 0).findViewById(R.id.clear_cache_textview)).getText().toString();
	}

	/** Waits for a popup with this text, which shows in the tab host's window. */
	private PopupWindow popup(String text) {
		waitFor(() -> {
			PopupWindow p = shadowOf(app).getLatestPopupWindow();
			// The title only has to contain the text. So "发现新版本:2" also matches the longer
			// start-up title that includes the current version, and a hidden popup never counts.
			return p != null && p.isShowing() && ((TextView) p.getContentView().findViewById(R.id.title)).getText().toString().contains(text);
		});
		PopupWindow p = shadowOf(app).getLatestPopupWindow();
		// The popup's window token must be the main activity's decor view token, meaning it is
		// shown in the tab host's window rather than in a child activity's window.
		assertSame(main.getWindow().getDecorView().getWindowToken(), ((WindowManager.LayoutParams) p.getContentView().getRootView().getLayoutParams()).token);
		return p;
	}

	@Test
	public void pushTextSizeAndCache() throws Exception {
		try (RandomAccessFile f = new RandomAccessFile(new File(app.getCacheDir(), "img.cache"), "rw")) {
			// 3 << 20 is 3,145,728 bytes, so the cache label checked later must read 3.x MB.
			f.setLength(3 << 20);
		}
		MoreActivity more = more("1");
		main.findViewById(R.id.foot_1).performClick(); // the switch reaches push through Home's receiver
		main.findViewById(R.id.foot_4).performClick();
		View push = more.findViewById(R.id.push_switch_button);
		push.performClick();
		// The switch takes effect asynchronously, so the test waits on PushAgent's real state
		// before checking the saved flag.
		waitFor(() -> PushAgent.getInstance(app).isEnabled());
		assertTrue(SharedPreferencesUtil.getBoolean("push_switch"));
		push.performClick();
		waitFor(() -> !PushAgent.getInstance(app).isEnabled());
		assertFalse(SharedPreferencesUtil.getBoolean("push_switch"));

		more.findViewById(R.id.setting_word_layout).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Item index 2 stores text_size "2". The label then shows "大", and both the push label and
		// the row labels grow to 18 sp.
		shadowOf(dialog).clickOnItem(2);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "2".equals(SharedPreferencesUtil.getString("text_size")));
		assertEquals("大", ((TextView) more.findViewById(R.id.tetx_size_textview)).getText().toString());
		float sp = more.getResources().getDisplayMetrics().scaledDensity;
		// getTextSize returns pixels, so 18 sp is multiplied by scaledDensity and compared with a
		// tolerance of 0.01.
		assertEquals(18 * sp, ((TextView) more.findViewById(R.id.push_name_textview)).getTextSize(), 0.01);
		assertEquals(18 * sp, ((TextView) row(more, 3).findViewById(R.id.person_item_word_textview)).getTextSize(), 0.01);
		// a cancelled pick is not applied by a later 确定
		more.findViewById(R.id.setting_word_layout).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(0);
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		more.findViewById(R.id.setting_word_layout).performClick();
		// The dialog is reopened and confirmed with no pick. The value must stay "2", so the item
		// 0 picked before cancelling must not carry over.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs any posted work before the stored size is read.
		ShadowLooper.idleMainLooper();
		assertEquals("2", SharedPreferencesUtil.getString("text_size"));

		// The actual label is passed as the assertion message so a failure shows what was
		// displayed.
		assertTrue(cacheText(more), cacheText(more).matches("3\\.\\d+MB"));
		row(more, 0).performClick();
		assertFalse(new File(app.getCacheDir(), "img.cache").exists());
		// After the click deletes the 3 MB file, the label switches to a whole-number KB form.
		assertTrue(cacheText(more), cacheText(more).matches("\\d+KB"));
	}

	@Test
	public void helpPages() throws Exception {
		MoreActivity more = more("1");
		String[] pages = {"help.html", "useAgreement.html", "followUs.html"};
		// i runs 1 to 3, matching rows 1–3 to pages[i - 1].
		for (int i = 1; i <= 3; i++) {
			row(more, i).performClick();
			Intent in = shadowOf(app).getNextStartedActivity();
			// Robolectric only records the started intent, so the WebActivity is built from it by
			// hand.
			WebActivity web = Robolectric.buildActivity(WebActivity.class, in).setup().get();
			String url = shadowOf((android.webkit.WebView) web.findViewById(R.id.content_webview)).getLastLoadedUrl();
			assertEquals("http://shop.example:8092/resource/appHtml/" + pages[i - 1], url);
			assertEquals(((TextView) row(more, i).findViewById(R.id.person_item_word_textview)).getText().toString(), ((TextView) web.findViewById(R.id.title_other_center_texteview)).getText().toString());
			// The page is also fetched straight from the test server to confirm it exists and has
			// a body.
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			assertEquals(200, c.getResponseCode());
			assertTrue(new String(c.getInputStream().readAllBytes(), "UTF-8").contains("<body>"));
			web.findViewById(R.id.title_back_layout).performClick();
			assertTrue(web.isFinishing());
		}
	}

	@Test
	public void updateDownloadsAndInstalls() throws Exception {
		// The server serves a build of this app's package. The host reads an APK's package but not its
		// signer (no native zip), so the test hands that part over: installed app and archive share one key.
		File served = File.createTempFile("new", ".apk");
		Files.copy(new File("target/resources.ap_").toPath(), served.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		System.setProperty("stubserver.apk", served.getPath());
		PackageManager pm = app.getPackageManager();
		// The installed app and the package archive are given the same signature. A signer
		// comparison therefore matches without reading the archive's real signer.
		Signature key = new Signature(new byte[] {0x30, 0x03, 0x02, 0x01, 0x01});
		shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] {key};
		PackageInfo archive = pm.getPackageArchiveInfo(served.getPath(), 0);
		archive.signatures = new Signature[] {key};
		// The archive info is registered under the download path, so when the app inspects the
		// downloaded file it sees this package.
		shadowOf(pm).setPackageArchiveInfo(apk.getPath(), archive);

		MoreActivity more = more("2");
		// The tab host checks on its own at the start and offers the update; later here.
		popup("当前版本:1.0, 发现新版本:2").getContentView().findViewById(R.id.negetive).performClick();
		assertEquals("当前版本 1.0", ((TextView) row(more, 4).findViewById(R.id.clear_cache_textview)).getText().toString());
		row(more, 4).performClick();
		// The manual check from row 4 offers the update again, and the positive button starts the
		// download.
		popup("发现新版本:2").getContentView().findViewById(R.id.positive).performClick();
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// Equal lengths show that the whole served file was written to the download path.
		assertEquals(served.length(), apk.length());
		System.clearProperty("stubserver.apk");
	}

	@Test
	public void updateAlreadyNewest() {
		MoreActivity more = more("1");
		row(more, 4).performClick();
		// Server version "1" against the current 1.0 counts as up to date, so a toast shows and no
		// popup opens.
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getLatestPopupWindow());
		new UpdateApp(more).startUpdate(false);
		// startUpdate(false) reports the same case with different toast text.
		assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void updateAppOpensBrowser() {
		MoreActivity more = more("2");
		new UpdateApp(more).startUpdate(true);
		// With true, the offer comes as an AlertDialog, and confirming it starts a VIEW intent for
		// the package download address.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(Uri.parse("http://server.example:8092/resource/apk/jukebao.apk"), shadowOf(app).getNextStartedActivity().getData());
		// A finished download goes to the installer.
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		ShadowLooper.idleMainLooper();
		assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());
	}

	@Test
	public void updateMismatchOffersRetry() {
		// With the property cleared, the downloaded file is not a valid package, so the app takes
		// the retry branch.
		System.clearProperty("stubserver.apk"); // the server's default file is no package at all
		MoreActivity more = more("2");
		// Dismisses the start-up offer so the next popup found is the one from row 4.
		popup("发现新版本:2").dismiss();
		row(more, 4).performClick();
		popup("发现新版本:2").getContentView().findViewById(R.id.positive).performClick();
		PopupWindow retry = popup("网络异常,是否重新下载?");
		assertEquals("重新下载", ((TextView) retry.getContentView().findViewById(R.id.positive)).getText().toString());
		// The progress dialog reads 100/100, so the download itself ran to the end before the
		// package check failed.
		assertEquals("100/100", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.rate)).getText().toString());
		// No file is left at the download path and no installer is started.
		assertFalse(apk.exists());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
