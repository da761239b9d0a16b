/*
 * Recovers a forgotten password by phone. The code button posts the trimmed phone number to the
 * SMS endpoint and starts a 60-second countdown handed the code button. The commit button posts
 * the phone plus the typed code to the same endpoint. A reply whose code is "0" opens
 * SettingPwdActivity with the phone, for result. When a result code of 3 comes back, it is passed
 * to this activity's caller and the activity finishes. A non-"0" reply shows the server's rmsg
 * text as a toast.
 */
package com.sd.wisdomcommercial.person;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.sd.wisdomcommercial.R;
import com.sd.wisdomcommercial.afinal.AjaxParams;
import com.sd.wisdomcommercial.util.CountDownTimeUtil;
import com.sd.wisdomcommercial.util.FinalHttpUtils;
import com.sd.wisdomcommercial.util.Tools;

import org.json.JSONObject;

public class ForgetPwdActivity extends RegisterBaseActivity implements View.OnClickListener{
	private EditText mPhoneEdt,mCodeEdt;
	private Button mCommitBtn,mCodeBtn;
	private Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mains_findback_layout);
		context = this;
		setTitleSelect(1);
		setTitleText("安全验证","修改绑定","忘记密码");
		initView();
	}
	private void initView(){
		mPhoneEdt = (EditText) findViewById(R.id.forget_pwd_phone_edt);
		mCodeEdt = (EditText) findViewById(R.id.forget_pwd_input_code_edt);
		mCommitBtn = (Button) findViewById(R.id.forget_pwd_commit_btn);
		mCodeBtn = (Button) findViewById(R.id.forget_pwd_get_code_btn);
		mCommitBtn.setOnClickListener(this);
		mCodeBtn.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.forget_pwd_get_code_btn:
			getSms();
			break;
		case R.id.forget_pwd_commit_btn:
			commit();
			break;
		}
		// Runs after the switch, so the base class also receives every click, including ids this
		// switch does not handle.
		super.onClick(v);
	}
	private void getSms(){
		final String phone = mPhoneEdt.getText().toString().trim();
		if(TextUtils.isEmpty(phone)){
			Tools.tosat(context, "请输入电话号码");
		}else{
			String url = "http://shop.example:8092/json/sms";
			AjaxParams params = new AjaxParams();
			params.put("phonoNo", phone);
			// The countdown starts before the request is sent, so it runs for 60 s in 1 s ticks
			// whether or not the server accepts the number.
			CountDownTimeUtil time = new CountDownTimeUtil(60*1000L, 1000L, mCodeBtn);
			time.start();
			FinalHttpUtils.post(this, url, params, new FinalHttpUtils.FinalHttpLisener() {
				
				@Override
				public void response(String result) {
					// A null result is dropped without a message. A reply that is not JSON, or
					// lacks code or rmsg, throws and is only printed.
					if(result!=null){
						try {
							JSONObject json = new JSONObject(result);
							if("0".equals(json.getString("code"))){
								Tools.tosat(context, "短信已发送");
							}else{
								Tools.tosat(context, json.getString("rmsg"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}
	private void commit(){
		final String phone = mPhoneEdt.getText().toString().trim();
		if(TextUtils.isEmpty(phone)){
			Tools.tosat(context, "请输入电话号码");
		}else{
			String vCode = mCodeEdt.getText().toString().trim();
			if(TextUtils.isEmpty(vCode)){
				Tools.tosat(context, "请输入验证码");
			}else{
				// Same endpoint as getSms. The only difference between the two requests is the
				// extra vCode parameter.
				String url = "http://shop.example:8092/json/sms";
				AjaxParams params = new AjaxParams();
				params.put("phonoNo", phone);
				params.put("vCode", vCode);
				FinalHttpUtils.post(this, url, params, new FinalHttpUtils.FinalHttpLisener() {
					
					@Override
					public void response(String result) {
						if(result!=null){
							try {
								JSONObject json = new JSONObject(result);
								if("0".equals(json.getString("code"))){
									Intent in = new Intent(context, SettingPwdActivity.class);
									in.putExtra("phone",phone);
									// Request code 3 is not checked on return. onActivityResult
									// reacts only to the result code.
									startActivityForResult(in, 3);
								}else{
									Tools.tosat(context, json.getString("rmsg"));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any child returning result 3 ends this screen with result 3. LoginAppActivity, which
		// starts this screen for result, reacts to that same value by finishing as well.
		if(resultCode ==3){
			setResult(3);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
