package com.sd.wisdomcommercial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.sd.wisdomcommercial.person.ForgetPwdActivity;
import com.sd.wisdomcommercial.person.LoginAppActivity;
import com.sd.wisdomcommercial.person.RegisterAppActivity;
import com.sd.wisdomcommercial.person.RegisterFirstActivity;
import com.sd.wisdomcommercial.person.SettingPwdActivity;
import com.sd.wisdomcommercial.person.UpdateUserInfoActivity;
import com.sd.wisdomcommercial.person.UpdateUserNameActivity;
import com.sd.wisdomcommercial.util.SharedPreferencesUtil;

import stubserver.StubServer;

/** Issue 4: log in, register, reset password, change name, edit nickname, log out, blacklist check. */
public class AccountTest extends ServerTestCase {

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Clicks and, when a message is given, waits until it is shown. */
	private static void click(Activity a, int id, String message) {
		ShadowToast.reset();
		a.findViewById(id).performClick();
		if (message != null) waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits for the next screen this one starts. */
	private static Intent next(Activity a) {
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	/** The tab host opened on the My tab, as after a start with type "1". */
	private static MainActivity myTab() {
		SharedPreferencesUtil.saveString("type", "1");
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static String name(MainActivity main) {
		return ((TextView) main.findViewById(R.id.user_name_textview)).getText().toString();
	}

	private static void assertSaved(String phone, String pwd, String name) {
		assertTrue(SharedPreferencesUtil.getBoolean("is_login"));
		assertEquals(phone + pwd + name, SharedPreferencesUtil.getString("user_phone") + SharedPreferencesUtil.getString("user_pwd")
				+ SharedPreferencesUtil.getString("user_name"));
		for (JsonElement a : server.held("accounts").getAsJsonArray())
			if (a.getAsJsonObject().get("phonoNo").getAsString().equals(phone))
				assertEquals(a.getAsJsonObject().get("userId").getAsString(), SharedPreferencesUtil.getString("user_id"));
	}

	@Test
	public void loginChangeNameAndLogOutOnMyTab() {
		MainActivity main = myTab();
		assertEquals("点击登录", name(main));
		main.findViewById(R.id.user_info_layout).performClick();
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		LoginAppActivity login = open(LoginAppActivity.class, request);
		click(login, R.id.login_app_btn, "请输入手机号码");
		type(login, R.id.login_app_phone_editText, "13800000001");
		click(login, R.id.login_app_btn, "请输入密码");
		type(login, R.id.login_app_pwd_editText, "654321");
		click(login, R.id.login_app_btn, "密码错误");
		type(login, R.id.login_app_phone_editText, "13900000000");
		type(login, R.id.login_app_pwd_editText, "123456");
		click(login, R.id.login_app_btn, "该手机号未注册");
		type(login, R.id.login_app_phone_editText, "13800000001");
		click(login, R.id.login_app_btn, null);
		waitFor(login::isFinishing);
		assertSaved("13800000001", "123456", "张三");
		assertEquals(3, shadowOf(login).getResultCode());
		shadowOf(main).receiveResult(request, 3, shadowOf(login).getResultIntent());
		assertEquals("张三", name(main));

		main.findViewById(R.id.user_head).performClick();
		request = shadowOf(main).getNextStartedActivityForResult().intent;
		UpdateUserNameActivity rename = open(UpdateUserNameActivity.class, request);
		click(rename, R.id.title_fininsh, "请输入你的新昵称!");
		type(rename, R.id.update_uesrname_edittext, "张小三");
		click(rename, R.id.title_fininsh, null);
		waitFor(rename::isFinishing);
		assertEquals(4, shadowOf(rename).getResultCode());
		shadowOf(main).receiveResult(request, 4, shadowOf(rename).getResultIntent());
		assertEquals("张小三", name(main));
		assertSaved("13800000001", "123456", "张小三");

		main.findViewById(R.id.exit_login_button).performClick();
		assertFalse(SharedPreferencesUtil.getBoolean("is_login"));
		assertEquals("", SharedPreferencesUtil.getString("user_phone") + SharedPreferencesUtil.getString("user_name"));
		request = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(LoginAppActivity.class.getName(), request.getComponent().getClassName());
		shadowOf(main).receiveResult(request, Activity.RESULT_CANCELED, null);
		assertEquals("点击登录", name(main));
		assertEquals(View.GONE, main.findViewById(R.id.exit_login_button).getVisibility());
	}

	@Test
	public void registerFromLogin() {
		SharedPreferencesUtil.saveBoolean("directlogin", true);
		LoginAppActivity login = open(LoginAppActivity.class, null);
		login.findViewById(R.id.register_app_btn).performClick();
		RegisterFirstActivity first = open(RegisterFirstActivity.class, next(login));
		click(first, R.id.register_gain_code, "请输入电话号码！");
		type(first, R.id.register_inputs_phone_edt, "13900000009");
		click(first, R.id.register_gain_code, null);
		assertEquals("60秒后重发", ((TextView) first.findViewById(R.id.register_gain_code)).getText().toString());
		RegisterAppActivity register = open(RegisterAppActivity.class, next(first));
		String code = StubServer.lastSmsCode("13900000009");
		click(register, R.id.register_app_btn, "请输入验证码");
		type(register, R.id.register_app_code_editText, code + "1");
		click(register, R.id.register_app_btn, "请输入密码");
		type(register, R.id.register_app_pwd_editText, "abc123");
		type(register, R.id.register_app_repwd_editText, "abc124");
		click(register, R.id.register_app_btn, "请输入的密码不一致");
		type(register, R.id.register_app_repwd_editText, "abc123");
		click(register, R.id.register_app_btn, "请输入用户姓名");
		type(register, R.id.register_app_name_edittext, "赵六");
		click(register, R.id.register_app_btn, "验证码错误");
		type(register, R.id.register_app_code_editText, code);
		click(register, R.id.register_app_btn, null);
		assertEquals(MainActivity.class.getName(), next(register).getComponent().getClassName());
		assertSaved("13900000009", "abc123", "赵六");
		assertEquals("赵六", name(myTab()));

		Intent taken = new Intent(RuntimeEnvironment.getApplication(), RegisterAppActivity.class).putExtra("phone", "13800000002");
		register = open(RegisterAppActivity.class, taken);
		for (int id : new int[] { R.id.register_app_code_editText, R.id.register_app_pwd_editText, R.id.register_app_repwd_editText })
			type(register, id, "123456");
		type(register, R.id.register_app_name_edittext, "李四");
		click(register, R.id.register_app_btn, "该手机号已注册");
	}

	@Test
	public void resetPasswordFromLogin() {
		SharedPreferencesUtil.saveBoolean("directlogin", true);
		LoginAppActivity login = open(LoginAppActivity.class, null);
		login.findViewById(R.id.forget_ped_button).performClick();
		ForgetPwdActivity forget = open(ForgetPwdActivity.class, next(login));
		click(forget, R.id.forget_pwd_commit_btn, "请输入电话号码");
		type(forget, R.id.forget_pwd_phone_edt, "13800000002");
		click(forget, R.id.forget_pwd_commit_btn, "请输入验证码");
		click(forget, R.id.forget_pwd_get_code_btn, "短信已发送");
		type(forget, R.id.forget_pwd_input_code_edt, StubServer.lastSmsCode("13800000002") + "1");
		click(forget, R.id.forget_pwd_commit_btn, "验证码错误");
		type(forget, R.id.forget_pwd_input_code_edt, StubServer.lastSmsCode("13800000002"));
		click(forget, R.id.forget_pwd_commit_btn, null);
		SettingPwdActivity setting = open(SettingPwdActivity.class, next(forget));
		click(setting, R.id.update_pwd_sure_btn, "请输入新密码");
		type(setting, R.id.input_pwd_edt, "654321");
		type(setting, R.id.input_repwd_edt, "654320");
		click(setting, R.id.update_pwd_sure_btn, "输入的密码不一致");
		type(setting, R.id.input_repwd_edt, "654321");
		click(setting, R.id.update_pwd_sure_btn, "修改密码成功");
		assertEquals(MainActivity.class.getName(), next(setting).getComponent().getClassName());
		assertSaved("13800000002", "654321", "李四");
		assertEquals("李四", name(myTab()));

		login = open(LoginAppActivity.class, null);
		type(login, R.id.login_app_phone_editText, "13800000002");
		type(login, R.id.login_app_pwd_editText, "123456");
		click(login, R.id.login_app_btn, "密码错误");
	}

	@Test
	public void editNicknameSavesAsWritten() {
		loggedIn("13800000001", "张三", "10001");
		UpdateUserInfoActivity info = open(UpdateUserInfoActivity.class, null);
		type(info, R.id.update_nicheng_edt, "小张");
		click(info, R.id.update_info_save_btn, null);
		waitFor(info::isFinishing);
		assertEquals(3, shadowOf(info).getResultCode());
		assertEquals("", SharedPreferencesUtil.getString("user_name"));
	}

	@Test
	public void blacklistedPhoneIsSentToLogin() {
		loggedIn("13800000003", "王五", "10003");
		MainActivity main = myTab();
		waitFor(() -> "您的账号已被列入黑名单,部分功能受到限制!".equals(ShadowToast.getTextOfLatestToast()));
		Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginAppActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(main.isFinishing());
	}
}
