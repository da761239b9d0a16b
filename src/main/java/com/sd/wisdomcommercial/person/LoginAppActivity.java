/*
 * Logs a user in by phone and password and records the session through SharedPreferencesUtil.
 * login checks both fields and shows an ActivityDialog while posting to the login endpoint. On
 * code "0" it stores the login flag, phone, password, user name and id. When connected to a
 * matching Wi-Fi network, it also stores the MAC address and SSID. It then opens MainActivity and
 * finishes. The forgot-password and register screens are started for result, and a result code of
 * 3 from either makes this activity return 3 to its own caller and finish.
 */
package com.sd.wisdomcommercial.person;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sd.wisdomcommercial.MainActivity;
import com.sd.wisdomcommercial.R;
import com.sd.wisdomcommercial.afinal.AjaxParams;
import com.sd.wisdomcommercial.entiy.User;
import com.sd.wisdomcommercial.util.FinalHttpUtils;
import com.sd.wisdomcommercial.util.Logs;
import com.sd.wisdomcommercial.util.SharedPreferencesUtil;
import com.sd.wisdomcommercial.util.Tools;
import com.sd.wisdomcommercial.widget.ActivityDialog;

import org.json.JSONObject;

/**
 * 登陆
 */

public class LoginAppActivity extends Activity implements View.OnClickListener {

	private EditText phoneEdt, pwdEdt;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_app_layout);
		context = this;
		initView();
	}

	private void initView() {
		findViewById(R.id.login_app_btn).setOnClickListener(this);
		phoneEdt = (EditText) findViewById(R.id.login_app_phone_editText);
		pwdEdt = (EditText) findViewById(R.id.login_app_pwd_editText);
		findViewById(R.id.title_back_layout).setOnClickListener(this);
		// Hides the shared title bar's right button and sets the title from the user_login string
		// resource.
		findViewById(R.id.title_other_right_imagebutton).setVisibility(
				View.INVISIBLE);
		((TextView) findViewById(R.id.title_other_center_texteview))
				.setText(getResources().getString(
						R.string.user_login));
		findViewById(R.id.register_app_btn).setOnClickListener(this);
		findViewById(R.id.forget_ped_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_app_btn:
			
			login();
			break;
		case R.id.forget_ped_button:
			Intent in = new Intent();
			in.setClass(context, ForgetPwdActivity.class);
			// Both child screens use request code 1, which onActivityResult does not distinguish.
			startActivityForResult(in, 1);
			break;
		case R.id.register_app_btn:
			Intent registerIntent = new Intent();
			registerIntent.setClass(context, RegisterFirstActivity.class);
			startActivityForResult(registerIntent, 1);
			break;
		case R.id.title_back_layout:
			finish();
			break;
		default:
			break;
		}
	}

	private void login() {
		final String phone = phoneEdt.getText().toString().trim();
		// Both values are trimmed, so leading and trailing spaces never reach the server or the
		// stored preferences.
		final String pwds = pwdEdt.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(context, "请输入手机号码", Toast.LENGTH_SHORT).show();
		} else {
			if (TextUtils.isEmpty(pwds)) {
				Toast.makeText(context, "请输入密码", Toast.LENGTH_SHORT).show();
			} else {
				String url = "http://shop.example:8092/json/login";
				AjaxParams params = new AjaxParams();
				params.put("phonoNo", phone);
				params.put("loginPwd", pwds);
				// The dialog is shown before the request. It is dismissed in both response and
				// failure, so it cannot outlive the call.
				final ActivityDialog ad = new ActivityDialog(context,R.style.MyDialogStyle);
				ad.show();
				FinalHttpUtils.posts(this, url, params, new FinalHttpUtils.FinalHttpLiseners() {
					@Override
					public void response(String result) {
						Logs.i("登录成功后返回的数据信息是loginActivity", " msg  " + result);
						// Dismissed first, so every branch below, including a null result, closes
						// the dialog.
						ad.dismiss();
						if (result != null) {
							try {
								JSONObject json = new JSONObject(result);
								if ("0".equals(json.getString("code"))) {
									// The Wi-Fi state, SSID and MAC address are read before
									// anything is saved, because the SSID check below depends on
									// them.
									ConnectivityManager manager = (ConnectivityManager)getSystemService(Activity.CONNECTIVITY_SERVICE);
							        NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
							        NetworkInfo.State wifi = wifiInfo.getState();
							        String mAPSSID = Tools.getAPSSID(LoginAppActivity.this);
									String macAddress = Tools.getMACAddress(LoginAppActivity.this);
									SharedPreferencesUtil.saveBoolean("is_login",true);
									SharedPreferencesUtil.saveString(
									"user_phone", phone);
									SharedPreferencesUtil.saveString(
									"user_pwd", pwds);
									User user = Tools.getBean(json.getString("data"),User.class);
									// If data cannot be parsed into a User, the name and id are
									// not saved, while is_login, phone and password still are.
									if(user!=null){
										SharedPreferencesUtil.saveString("user_name",user.getRealName());
										SharedPreferencesUtil.saveString("user_id",user.getUserId());
									}
									// contains is case-sensitive. For example, an SSID of
									// "Mall-WIFI" matches "-WIFI", but "mall-wifi" matches neither
									// substring. Without a match, the earlier user_ids and
									// user_names values stay as they were.
									if (wifi ==NetworkInfo.State.CONNECTED && (mAPSSID.contains("-WIFI") || mAPSSID.contains("zhihuibazhong-wifi"))) {
										SharedPreferencesUtil.saveString("user_ids",macAddress);
										SharedPreferencesUtil.saveString("user_names",mAPSSID);
									}
									// Both branches open MainActivity. The only difference is that
									// when directlogin is false, which is also the default, "type"
									// is saved as "1" first.
									if(SharedPreferencesUtil.getBoolean("directlogin", false)){
										Intent dataIntent = new Intent(LoginAppActivity.this, MainActivity.class);
										startActivity(dataIntent);
									}else{
										Intent dataIntent = new Intent(LoginAppActivity.this, MainActivity.class);
										SharedPreferencesUtil.saveString("type", "1");
										startActivity(dataIntent);
									}
									// Finishing removes the login screen, so going back from
									// MainActivity does not return here.
									finish();
								} else {
									Tools.tosat(context, json.getString("rmsg"));
								}
							} catch (Exception e) {
								e.printStackTrace();
								ad.dismiss();
							}
						}
					}
					@Override
					public void failure(String result) {
						ad.dismiss();
						Toast.makeText(LoginAppActivity.this, "网络出现问题！",Toast.LENGTH_LONG).show();
					}
				});
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is ignored. Any child returning 3 makes this screen return 3, with an
		// Intent naming MyActivity as the result data.
		if (resultCode == 3) {
			Intent dataIntent = new Intent(this, MyActivity.class);
			setResult(3, dataIntent);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
