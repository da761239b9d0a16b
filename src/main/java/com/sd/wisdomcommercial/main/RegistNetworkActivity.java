/*
 * Registers a phone number for network use and then logs the same credentials in to a second
 * server. The user first requests an SMS code; only a reply whose "code" is "0" enables the start
 * button. Pressing that button checks the fields and the agreement box, then posts the
 * registration, and a "0" reply chains straight into login. The MAC address read at startup and
 * the IP fetched on a background thread are kept in fields, and login later sends both.
 */
package com.sd.wisdomcommercial.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.sd.wisdomcommercial.BaseActivity;
import com.sd.wisdomcommercial.R;
import com.sd.wisdomcommercial.afinal.AjaxCallBack;
import com.sd.wisdomcommercial.afinal.AjaxParams;
import com.sd.wisdomcommercial.afinal.FinalHttp;
import com.sd.wisdomcommercial.util.CountDownTimeUtil;
import com.sd.wisdomcommercial.util.Tools;

import org.json.JSONObject;

/**
 * 认证网络
 */
public class RegistNetworkActivity extends BaseActivity implements View.OnClickListener{
	private ProgressDialog pd;
	private CheckBox mBox;
	private Context mCxt;
	private EditText phoneEdt, passwordEdt, smsEdt;
	private Button getSmsBtn, useNetBtn;
	/**
	 * mac is set synchronously in getIPandMAC, ip asynchronously; both are only consumed by login.
	 */
	private String TAG = "RegistNetworkActivity", ip, mac;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCxt = this;
		setContentView(R.layout.regist_network_layout);
		
		initview();
	}
	
	private void initview(){
		pd = new ProgressDialog(mCxt);
		pd.setMessage("请稍候...");
		
		getSmsBtn = (Button) findViewById(R.id.get_sms_btn);
		getSmsBtn.setOnClickListener(this);
		
		findViewById(R.id.title_back_layout).setOnClickListener(this);
		
		mBox = (CheckBox) findViewById(R.id.get_protal_checkbox);
		
		phoneEdt = (EditText) findViewById(R.id.phone_edittext);
		// Prefills the phone field from Tools.getPhoneNumber so the user may not need to type it.
		phoneEdt.setText(Tools.getPhoneNumber(mCxt));
		
		passwordEdt = (EditText) findViewById(R.id.password_edittext);
		smsEdt = (EditText) findViewById(R.id.sms_code_edittext);
		
		useNetBtn = (Button) findViewById(R.id.start_use_button);
		// Stays disabled until getSms receives a reply with code "0", so toregister cannot be
		// reached from this button before a code has been requested successfully.
		useNetBtn.setEnabled(false);
		useNetBtn.setOnClickListener(this);
		getIPandMAC();
	}

	private void getIPandMAC() {
		mac = Tools.getMACAddress(mCxt);
		// Tools.getIP runs off the main thread and stores its result in the ip field when it
		// finishes.
		new Thread(new Runnable() {
			public void run() {
				ip = Tools.getIP(RegistNetworkActivity.this);
			}
		}).start();
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_layout:
			finish();
			break;
		case R.id.get_sms_btn:
			getSms();
			break;
		case R.id.start_use_button:
			toregister();
			break;
		}
	}
	
	/**
	 * Checks run in a fixed order: phone, SMS code, password, then the agreement checkbox. The
	 * first empty field shows its own prompt and stops. The request is sent only when all three
	 * are non-empty and the box is checked.
	 */
	private void toregister(){
		final String phone = phoneEdt.getText().toString().trim();
		String smsCode = smsEdt.getText().toString().trim();
		final String pwd = passwordEdt.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(mCxt, "请输入电话号码！", Toast.LENGTH_SHORT).show();
		} else if(TextUtils.isEmpty(smsCode)){
			Toast.makeText(mCxt, "请输入验证码！", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(pwd)){
			Toast.makeText(mCxt, "请输入密码！", Toast.LENGTH_SHORT).show();
		} else if(mBox.isChecked()){
			FinalHttp fh = new FinalHttp();
			AjaxParams params = new AjaxParams();
			params.put("phonoNo", phone);
			params.put("loginPwd", pwd);
			params.put("vCode", smsCode);
			fh.post("http://mall.example:8092/json/register", params, new AjaxCallBack<Object>() {
				public void onStart() {
					super.onStart();
					// The dialog is dismissed in both onSuccess and onFailure, so each outcome
					// clears it.
					pd.show();
				}
				public void onSuccess(Object t) {
					super.onSuccess(t);
					pd.dismiss();
					if (t != null) {
						try {
							JSONObject json = new JSONObject(t.toString());
							// A "code" of "0" means success; any other value shows the server's
							// "rmsg" text. A body that is not JSON, or lacks either key, throws
							// and falls into the catch, which shows the generic network error.
							if("0".equals(json.getString("code"))){
								Log.i(TAG, "msg 注册成功 " + t);
								// The trimmed phone and password typed here become the username
								// and password for the login call.
								login(phone, pwd);
							}else{
								Toast.makeText(RegistNetworkActivity.this, json.getString("rmsg"), Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(RegistNetworkActivity.this, getResources().getString(R.string.network_exception), Toast.LENGTH_SHORT).show();
						}
					}
				}
				
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					Log.i(TAG, "msg onFailure" + t);
					pd.dismiss();
					Toast.makeText(RegistNetworkActivity.this, getResources().getString(R.string.network_exception), Toast.LENGTH_SHORT).show();
				}
			});
		}else{
			Toast.makeText(mCxt, "请阅读软件许可及协议", Toast.LENGTH_SHORT).show();
		}
	}
	
	
	private void getSms(){
		String phone = phoneEdt.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(mCxt, "请输入电话号码！", Toast.LENGTH_SHORT).show();
		} else {
			// A 60000 ms countdown in 1000 ms steps gives 60 ticks bound to the SMS button. It
			// starts before the request, so it runs even if the request fails.
			CountDownTimeUtil time = new CountDownTimeUtil(60000, 1000, getSmsBtn);
			time.start();
			FinalHttp fh = new FinalHttp();
			AjaxParams params = new AjaxParams();
			params.put("phonoNo", phone);
			fh.post("http://mall.example:8092/json/sms", params, new AjaxCallBack<Object>() {
				public void onStart() {
					super.onStart();
				}
				public void onSuccess(Object t) {
					super.onSuccess(t);
					Log.i(TAG, "get sms " + t);
					try {
						JSONObject json = new JSONObject(t.toString());
						// A "0" code unlocks the start button; other codes show the server's
						// "rmsg".
						if("0".equals(json.getString("code"))){
							useNetBtn.setEnabled(true);
						}else{
							Toast.makeText(RegistNetworkActivity.this, json.getString("rmsg"), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(RegistNetworkActivity.this, getResources().getString(R.string.network_exception), Toast.LENGTH_SHORT).show();
					}
				}
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					Log.i(TAG, "msg fiaild " + strMsg);
					Toast.makeText(RegistNetworkActivity.this, getResources().getString(R.string.network_exception), Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	/**
	 * Posts a form to the second server with fixed fields logintype "1", page "index" and func
	 * "login", plus the stored mac and ip. Both callbacks only log, so the user gets no on-screen
	 * result.
	 */
	private void login(String username, String password) {
		String url = "http://203.0.113.10:8890/portalv2/portal.jsp";
		String page = "index";
		String func = "login";
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("logintype", "1");
		params.put("username", username);
		params.put("password", password);
		params.put("page", page);
		params.put("func", func);
		params.put("wlanapmac", mac);
		params.put("Wlanuserip", ip);
		params.put("domain", "");
		params.put("OMKKey", "");
		fh.post(url, params, new AjaxCallBack<Object>() {
			public void onSuccess(Object t) {
				super.onSuccess(t);
				Log.i("", "msg login " + t);
				
			}

			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Log.i("", "msg onFailure login " + strMsg);
			}
		});
	}
}
