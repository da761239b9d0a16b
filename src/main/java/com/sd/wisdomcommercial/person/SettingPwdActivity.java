/*
 * Final step of a password reset. It shows the phone number passed in the "phone" extra, checks
 * that the new password and its repeat match, and posts the phone and password to the reset
 * endpoint. When the server answers with a "code" of "0", it stores the login flag, phone,
 * password and the returned user's name and id in shared preferences. It then either opens
 * MainActivity and closes every activity, when "directlogin" is set, or returns result 3 to the
 * caller. Any other code shows the server's "rmsg" text as a toast.
 */
package com.sd.wisdomcommercial.person;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sd.wisdomcommercial.MainActivity;
import com.sd.wisdomcommercial.R;
import com.sd.wisdomcommercial.afinal.AjaxParams;
import com.sd.wisdomcommercial.entiy.User;
import com.sd.wisdomcommercial.util.FinalHttpUtils;
import com.sd.wisdomcommercial.util.SharedPreferencesUtil;
import com.sd.wisdomcommercial.util.Tools;

import org.json.JSONObject;

public class SettingPwdActivity extends RegisterBaseActivity implements View.OnClickListener{
	
	private Context context;
	private EditText mPwd;
	private EditText mPpwd;
	private Button   mSureBtn;
	private TextView mPhoneText;
	private String mPhone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_pwd_second_layout);
		context  = this;
		setTitleSelect(3);
		setTitleText("安全验证", "修改绑定","忘记密码");
		initView();
	}

	private void initView() {
		// The phone comes only from the launching intent. It is null if the extra is absent, and
		// the same value is both displayed and sent as "phonoNo".
		mPhone = getIntent().getStringExtra("phone");
		mSureBtn   = (Button) findViewById(R.id.update_pwd_sure_btn);
		mPwd       = (EditText) findViewById(R.id.input_pwd_edt);
		mPpwd      = (EditText) findViewById(R.id.input_repwd_edt);
		mPhoneText = (TextView) findViewById(R.id.update_phone_textview);
		mPhoneText.setText(mPhone);
		mSureBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.update_pwd_sure_btn:
			sure();
			break;

		default:
			break;
		}
		// Every click, including the confirm button, is also passed to RegisterBaseActivity's
		// handler after the local switch.
		super.onClick(v);
	}
	
	private void sure(){
		// Both inputs are trimmed before comparing, so " abc " and "abc" count as the same
		// password.
		final String pwds = mPwd.getText().toString().trim();
		String   repwd    = mPpwd.getText().toString().trim();
		// Only the first field is checked for emptiness. If it is filled and the repeat is empty,
		// the mismatch branch catches it.
		if(TextUtils.isEmpty(pwds)){
			Tools.tosat(context, "请输入新密码");
		}else if(!pwds.equals(repwd)){
			Tools.tosat(context, "输入的密码不一致");
		}else{
			Tools.getMD5(pwds);
			String url = "http://shop.example:8092/json/pwd/reset";
			AjaxParams params = new AjaxParams();
			params.put("phonoNo", mPhone);
			params.put("loginPwd",pwds);
			FinalHttpUtils.post(context, url, params, new FinalHttpUtils.FinalHttpLisener() {
				
				@Override
				public void response(String result) {
					// A null response is ignored with no message. JSON errors are only printed.
					if(result!=null){
						try {
							JSONObject json = new JSONObject(result);
							if("0".equals(json.getString("code"))){
								
								Tools.tosat(context,"修改密码成功");

								SharedPreferencesUtil.saveBoolean("is_login",true);
								SharedPreferencesUtil.saveString("user_phone",mPhone);
								SharedPreferencesUtil.saveString("user_pwd", pwds);
	                            // The "data" field is parsed into a User. If that yields null, any
	                            // earlier stored user name and id stay in place.
	                            User user = Tools.getBean(json.getString("data"), User.class);
								if(user!=null){
									SharedPreferencesUtil.saveString("user_name", user.getUserName());
									SharedPreferencesUtil.saveString("user_id",user.getUserId());
								}

								// The "directlogin" flag picks between restarting at MainActivity
								// and simply returning result 3.
								if(SharedPreferencesUtil.getBoolean("directlogin", false)){
			                         Intent in = new Intent(context,  MainActivity.class);
									 startActivity(in);
									 app.finishAllActivity();
								}else{
									 setResult(3);
								}
								// Reached on both branches, so this screen always closes after a
								// successful reset.
								finish();
							}else{
								Tools.tosat(context,json.getString("rmsg"));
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
