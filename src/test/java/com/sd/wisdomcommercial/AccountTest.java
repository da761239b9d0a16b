/*
 * Drives the account screens under Robolectric against the server the base class holds: each test
 * types into fields, clicks, waits for a toast or a started screen, then checks
 * SharedPreferencesUtil and the server's data. Started intents are popped off shadow queues, so
 * each next or tap uses up the intent it returns. A field's text stays between submit calls on one
 * screen, so each step retypes only what it changes.
 */
package com.sd.wisdomcommercial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.sd.wisdomcommercial.person.*;
import com.sd.wisdomcommercial.util.Common;
import com.sd.wisdomcommercial.util.SharedPreferencesUtil;

import stubserver.StubServer;

/** Issue 4: log in, register, reset password, change name, edit nickname, log out, blacklist check. */
public class AccountTest extends ServerTestCase {

	/**
	 * setup takes the activity through create, start and resume, so its views and click listeners
	 * are ready when it is returned.
	 */
	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Types the (id, text) pairs, clicks the button and, when a message is given, waits until it shows. */
	private static void submit(Activity a, int button, String message, Object... fields) {
		// fields alternates view ids and texts, so an odd count throws on the missing text; e.g.
		// (phoneId, "1", pwdId, "2") fills two fields.
		for (int i = 0; i < fields.length; i += 2) ((EditText) a.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
		// Clears earlier toasts before the click, so a toast with the same text left by a previous
		// step cannot end the wait at once.
		ShadowToast.reset();
		a.findViewById(button).performClick();
		// With a null message nothing is awaited here, and the caller waits for its own sign, such
		// as the screen finishing.
		if (message != null) waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits for the next screen this one starts. */
	private static Intent next(Activity a) {
		// Peeks first so the wait does not use up the intent; getNextStartedActivity then takes it
		// off the queue.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	/** The tab host as a start with type "1" opens it, on the My tab. */
	private static MainActivity myTab() {
		SharedPreferencesUtil.saveString("type", "1");
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static Activity my(MainActivity main) {
		return main.getLocalActivityManager().getActivity("MyActivity");
	}

	private static String name(MainActivity main) {
		return ((TextView) my(main).findViewById(R.id.user_name_textview)).getText().toString();
	}

	/** Clicks a view of the My tab and returns what it asked the tab host to start for a result. */
	private static Intent tap(MainActivity main, int id) {
		my(main).findViewById(id).performClick();
		// The click happens in the embedded My activity, but the request is read from the tab
		// host's shadow; the intent returned is later handed back to receiveResult.
		return shadowOf(main).getNextStartedActivityForResult().intent;
	}

	/** The login is saved with the server's id for the phone. */
	private static void assertSaved(String phone, String pwd, String name) {
		// Stays empty when no held account has this phone, so the expected string then ends with
		// the name.
		String id = "";
		for (JsonElement a : server.held("accounts").getAsJsonArray())
			if (a.getAsJsonObject().get("phonoNo").getAsString().equals(phone)) id = a.getAsJsonObject().get("userId").getAsString();
		// All five saved values are joined into one string, so a single failure shows every field;
		// phone, password, name and id follow "true " with no separator.
		assertEquals("true " + phone + pwd + name + id, SharedPreferencesUtil.getBoolean("is_login") + " " + SharedPreferencesUtil.getString("user_phone")
				+ SharedPreferencesUtil.getString("user_pwd") + SharedPreferencesUtil.getString("user_name") + SharedPreferencesUtil.getString("user_id"));
	}

	@Test
	public void loginChangeNameAndLogOutOnMyTab() {
		// Logged out, the My tab shows the login prompt in place of a user name.
		MainActivity main = myTab();
		assertEquals("点击登录", name(main));
		Intent request = tap(main, R.id.user_info_layout);
		LoginAppActivity login = open(LoginAppActivity.class, request);
		// The checks run in order: empty phone, empty password, wrong password, unknown phone.
		submit(login, R.id.login_app_btn, "请输入手机号码");
		submit(login, R.id.login_app_btn, "请输入密码", R.id.login_app_phone_editText, "13800000001");
		// Only the password is retyped; the phone stays as typed in the step before.
		submit(login, R.id.login_app_btn, "密码错误", R.id.login_app_pwd_editText, "654321");
		submit(login, R.id.login_app_btn, "该手机号未注册", R.id.login_app_phone_editText, "13900000000", R.id.login_app_pwd_editText, "123456");
		// Back to the registered phone, with the password still typed, the login succeeds, shows
		// no toast and finishes the screen.
		submit(login, R.id.login_app_btn, null, R.id.login_app_phone_editText, "13800000001");
		waitFor(login::isFinishing);
		assertSaved("13800000001", "123456", "张三");
		main = open(MainActivity.class, next(login)); // a new tab host, on the My tab
		assertEquals("张三", name(main));

		request = tap(main, R.id.user_head);
		UpdateUserNameActivity rename = open(UpdateUserNameActivity.class, request);
		submit(rename, R.id.title_fininsh, "请输入你的新昵称!");
		submit(rename, R.id.title_fininsh, null, R.id.update_uesrname_edittext, "张小三");
		waitFor(rename::isFinishing);
		// Result code 4 comes from the rename screen; the test hands it and the result intent to
		// the tab host as if that screen had returned.
		assertEquals(4, shadowOf(rename).getResultCode());
		shadowOf(main).receiveResult(request, 4, shadowOf(rename).getResultIntent());
		assertEquals("张小三", name(main));
		assertSaved("13800000001", "123456", "张小三");

		request = tap(main, R.id.exit_login_button);
		// Logging out leaves is_login false and phone and name as empty strings, so the joined
		// value is exactly "false".
		assertEquals("false", SharedPreferencesUtil.getBoolean("is_login") + SharedPreferencesUtil.getString("user_phone") + SharedPreferencesUtil.getString("user_name"));
		assertTrue(my(main).isFinishing()); // which closes the tab host
		// The logout's start request opens login again; logging back in shows the new name, so the
		// server kept the rename.
		login = open(LoginAppActivity.class, request);
		submit(login, R.id.login_app_btn, null, R.id.login_app_phone_editText, "13800000001", R.id.login_app_pwd_editText, "123456");
		waitFor(login::isFinishing);
		assertEquals("张小三", name(open(MainActivity.class, next(login))));
	}

	@Test
	public void registerFromLogin() {
		// Saved before the login screen is built, so the screen can read it while it is created.
		SharedPreferencesUtil.saveBoolean("directlogin", true);
		LoginAppActivity login = open(LoginAppActivity.class, null);
		login.findViewById(R.id.register_app_btn).performClick();
		RegisterFirstActivity first = open(RegisterFirstActivity.class, next(login));
		submit(first, R.id.register_gain_code, "请输入电话号码！");
		submit(first, R.id.register_gain_code, null, R.id.register_inputs_phone_edt, "13900000009");
		// Waits for the code button's countdown label, which follows the code request; the
		// register screen is taken from the queue after it.
		waitFor(() -> ((TextView) first.findViewById(R.id.register_gain_code)).getText().toString().endsWith("秒后重发"));
		RegisterAppActivity register = open(RegisterAppActivity.class, next(first));
		// The stub server records the SMS code it sent for each phone, so the test can type the
		// real one.
		String code = StubServer.lastSmsCode("13900000009");
		submit(register, R.id.register_app_btn, "请输入验证码");
		// A wrong code, the real one with "1" added, is typed now but is only refused after the
		// password, match and name checks pass.
		submit(register, R.id.register_app_btn, "请输入密码", R.id.register_app_code_editText, code + "1");
		submit(register, R.id.register_app_btn, "请输入的密码不一致", R.id.register_app_pwd_editText, "abc123", R.id.register_app_repwd_editText, "abc124");
		submit(register, R.id.register_app_btn, "请输入用户姓名", R.id.register_app_repwd_editText, "abc123");
		submit(register, R.id.register_app_btn, "验证码错误", R.id.register_app_name_edittext, "赵六");
		// With the right code the account is created, saved as logged in, and the tab host is
		// started.
		submit(register, R.id.register_app_btn, null, R.id.register_app_code_editText, code);
		assertEquals(MainActivity.class.getName(), next(register).getComponent().getClassName());
		assertSaved("13900000009", "abc123", "赵六");
		assertEquals("赵六", name(myTab()));

		// The phone comes from the "phone" extra; a phone that is already registered is reported
		// even with the made-up code "1".
		register = open(RegisterAppActivity.class, new Intent(RuntimeEnvironment.getApplication(), RegisterAppActivity.class).putExtra("phone", "13800000002"));
		submit(register, R.id.register_app_btn, "该手机号已注册", R.id.register_app_code_editText, "1", R.id.register_app_pwd_editText, "1",
				R.id.register_app_repwd_editText, "1", R.id.register_app_name_edittext, "李四");
	}

	@Test
	public void resetPasswordFromLogin() {
		SharedPreferencesUtil.saveBoolean("directlogin", true);
		LoginAppActivity login = open(LoginAppActivity.class, null);
		login.findViewById(R.id.forget_ped_button).performClick();
		ForgetPwdActivity forget = open(ForgetPwdActivity.class, next(login));
		submit(forget, R.id.forget_pwd_commit_btn, "请输入电话号码");
		submit(forget, R.id.forget_pwd_commit_btn, "请输入验证码", R.id.forget_pwd_phone_edt, "13800000002");
		// The code button's toast confirms the SMS went out before the code is read from the stub
		// server.
		submit(forget, R.id.forget_pwd_get_code_btn, "短信已发送");
		String code = StubServer.lastSmsCode("13800000002");
		submit(forget, R.id.forget_pwd_commit_btn, "验证码错误", R.id.forget_pwd_input_code_edt, code + "1");
		submit(forget, R.id.forget_pwd_commit_btn, null, R.id.forget_pwd_input_code_edt, code);
		SettingPwdActivity setting = open(SettingPwdActivity.class, next(forget));
		submit(setting, R.id.update_pwd_sure_btn, "请输入新密码");
		submit(setting, R.id.update_pwd_sure_btn, "输入的密码不一致", R.id.input_pwd_edt, "654321", R.id.input_repwd_edt, "654320");
		submit(setting, R.id.update_pwd_sure_btn, "修改密码成功", R.id.input_repwd_edt, "654321");
		assertEquals(MainActivity.class.getName(), next(setting).getComponent().getClassName());
		// The saved login now holds the new password, and the name comes from the server.
		assertSaved("13800000002", "654321", "李四");
		assertEquals("李四", name(myTab()));
		login = open(LoginAppActivity.class, null);
		// The old password is now refused; the new one logs in.
		submit(login, R.id.login_app_btn, "密码错误", R.id.login_app_phone_editText, "13800000002", R.id.login_app_pwd_editText, "123456");
		submit(login, R.id.login_app_btn, null, R.id.login_app_pwd_editText, "654321");
		assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
	}

	@Test
	public void editNicknameSavesAsWritten() {
		loggedIn("13800000001", "张三", "10001");
		UpdateUserInfoActivity info = open(UpdateUserInfoActivity.class, null);
		submit(info, R.id.update_info_save_btn, null, R.id.update_nicheng_edt, "小张");
		waitFor(info::isFinishing);
		// Result code 3 and the saved name show the nickname was stored exactly as typed.
		assertEquals(3, shadowOf(info).getResultCode());
		assertEquals("小张", SharedPreferencesUtil.getString("user_name"));
	}

	@Test
	public void myTabStopsLocatingOnceClosed() {
		Application app = RuntimeEnvironment.getApplication();
		// Location access is granted so the screen can ask for fixes at all.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Common.mBDLocation = null;
		// The screen is destroyed before any fix arrives; a fix simulated afterwards must not
		// reach Common.mBDLocation.
		Robolectric.buildActivity(MyActivity.class).setup().pause().stop().destroy(); // no fix yet: it was waiting for one
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setTime(System.currentTimeMillis());
		shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(here);
		// Idling the main looper delivers the simulated fix to any listener still registered.
		ShadowLooper.idleMainLooper();
		assertNull(Common.mBDLocation);
	}

	@Test
	public void blacklistedPhoneIsSentToLogin() {
		loggedIn("13800000003", "王五", "10003");
		MainActivity main = myTab();
		waitFor(() -> "您的账号已被列入黑名单,部分功能受到限制!".equals(ShadowToast.getTextOfLatestToast()));
		// The login start is read from the application's queue, not from an activity's.
		assertEquals(LoginAppActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(my(main).isFinishing());
	}
}
