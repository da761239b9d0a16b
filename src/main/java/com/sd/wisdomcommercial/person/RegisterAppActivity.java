/*
 * Final registration step: it shows the phone number passed from the previous step and collects a
 * verification code, a password entered twice, and a name. register validates these locally, then
 * posts them. When the reply code is "0", it stores the login flag, phone, password and the
 * returned user's name and id in SharedPreferences. If the "directlogin" flag is set, it then
 * opens MainActivity and finishes every activity; otherwise it returns result code 3, which
 * RegisterFirstActivity watches for. MyTextWatch keeps copies of three fields as the user types.
 */
package com.sd.wisdomcommercial.person;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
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

import org.json.JSONObject;

public class RegisterAppActivity extends RegisterBaseActivity {

	private EditText mCodeEdt,pwdEdt,rePwdEdt,nameEdt;
	/**
	 * mCode, mPwd and mrePwd are set only by MyTextWatch; register reads the EditTexts directly
	 * instead.
	 */
	private String mPhone,mPwd,mrePwd,mCode;
	private Context context;
	private Button registerBtn;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_app_layout);
		context = this;
		// Highlights the third step label of the header built by RegisterBaseActivity.
		setTitleSelect(3);
		initView();
	};
	
	public void initView(){
		mPhone = getIntent().getStringExtra("phone");
		registerBtn = (Button)findViewById(R.id.register_app_btn);
		registerBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				register();
			}
		});
		TextView phoneEdt = (TextView)findViewById(R.id.register_app_phone_text);
		phoneEdt.setText(mPhone);
		pwdEdt = (EditText)findViewById(R.id.register_app_pwd_editText);
		nameEdt = (EditText)findViewById(R.id.register_app_name_edittext);
		rePwdEdt = (EditText)findViewById(R.id.register_app_repwd_editText);
		mCodeEdt = (EditText)findViewById(R.id.register_app_code_editText);
		mCodeEdt.addTextChangedListener(new MyTextWatch(1));
		pwdEdt.addTextChangedListener(new MyTextWatch(2));
		rePwdEdt.addTextChangedListener(new MyTextWatch(3));
	}
	
	/**
	 * Checks, in order, the code, the password, that both passwords match, and the name; the first
	 * failure shows a toast and stops. Values are trimmed first, so "abc " and "abc" count as
	 * matching.
	 */
	public void register(){
		String code = mCodeEdt.getText().toString().trim();
		if(TextUtils.isEmpty(code)){
			Toast.makeText(context, "请输入验证码", Toast.LENGTH_SHORT).show();
			return;
		}
		final String pwds = pwdEdt.getText().toString().trim();
		if(TextUtils.isEmpty(pwds)){
			Toast.makeText(context, "请输入密码", Toast.LENGTH_SHORT).show();
			return;
		}
		String repwd = rePwdEdt.getText().toString().trim();
		if(!pwds.equals(repwd)){
			Toast.makeText(context, "请输入的密码不一致", Toast.LENGTH_SHORT).show();
			return;
		}
		String name = nameEdt.getText().toString().trim();
		if(TextUtils.isEmpty(name)){
			Toast.makeText(context, "请输入用户姓名", Toast.LENGTH_SHORT).show();
			return;
		}
		
		Tools.getMD5(pwds);
		String url = "http://api.shop.example:8092/json/register";
		AjaxParams params = new AjaxParams();
		// The key names are those the register endpoint reads, spelled as they stand.
		params.put("phonoNo", mPhone);
		params.put("loginPwd", pwds);
		params.put("vCode", code);
		params.put("realName", name);
		FinalHttpUtils.post(context, url, params, new FinalHttpUtils.FinalHttpLisener() {
			
			@Override
			public void response(String result) {
				// A null reply is ignored and the screen stays open for another try.
				if(result!=null){
					Logs.i("", " msg  "+result);
					try {
						JSONObject json = new JSONObject(result);
						if("0".equals(json.getString("code"))){
							// All of these are written before the branch below, so both exits see
							// the user as logged in.
							SharedPreferencesUtil.saveBoolean("is_login", true);
							SharedPreferencesUtil.saveString("user_phone", mPhone);
							SharedPreferencesUtil.saveString("user_pwd", pwds);
							User user = Tools.getBean(json.getString("data"), User.class);
							if(user!=null){
								SharedPreferencesUtil.saveString("user_name", user.getUserName());
								SharedPreferencesUtil.saveString("user_id", user.getUserId());
							}
							// With "directlogin" set, MainActivity starts and finishAllActivity
							// closes the whole registration stack.
							if(SharedPreferencesUtil.getBoolean("directlogin", false)){
								Intent in = new Intent(context,MainActivity.class);
								startActivity(in);
								app.finishAllActivity();
							}else{
								Intent in = new Intent(context,MyActivity.class);
								// Result code 3 is the value
								// RegisterFirstActivity.onActivityResult checks before finishing
								// itself.
								RegisterAppActivity.this.setResult(3, in);
							}
							// Runs on both branches, so a successful registration always closes
							// this screen.
							RegisterAppActivity.this.finish();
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
	
	/**
	 * Text watcher tagged by index: 1 tracks the code field, 2 the password and 3 the repeated
	 * password; any other index updates none of them before the button background is set.
	 */
	class MyTextWatch implements TextWatcher{

		int index;
		
		public MyTextWatch(int index) {
			this.index = index;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			switch (index) {
			case 1:
				mCode = mCodeEdt.getText().toString().trim();
				break;
			case 2:
				mPwd = pwdEdt.getText().toString().trim();
				break;
			case 3:
				mrePwd = rePwdEdt.getText().toString().trim();
				break;
			default:
				break;
			}
			if(TextUtils.isEmpty(mCode) || TextUtils.isEmpty(mPwd) || TextUtils.isEmpty(mrePwd)){
				registerBtn.setBackgroundResource(R.drawable.btn_press_selector);
			}else{
				registerBtn.setBackgroundResource(R.drawable.btn_press_selector);
			}
		}
		
	}
	
	
}
