/*
 * First registration step: the user enters a phone number and requests an SMS code. A watcher
 * recolors the request button once the input is exactly 11 characters long. On code "0", the
 * server reply opens RegisterAppActivity for a result, passing the phone number. When that
 * activity returns result code 3, this screen finishes with the same code, passing completion on
 * to its own caller.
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
import android.widget.Toast;

import com.sd.wisdomcommercial.R;
import com.sd.wisdomcommercial.afinal.AjaxCallBack;
import com.sd.wisdomcommercial.afinal.AjaxParams;
import com.sd.wisdomcommercial.afinal.FinalHttp;
import com.sd.wisdomcommercial.util.CountDownTimeUtil;

import org.json.JSONObject;

public class RegisterFirstActivity extends RegisterBaseActivity {

	/**
	 * Set only by the watcher, so it stays null until the first edit.
	 */
	private String mInputPhone;
	private Context context;
	
	private Button mGetCodeBtn;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_first_layout);
		context = this;
		setTitleSelect(1);
		initView();
	}

	private void initView() {
		mGetCodeBtn = (Button) findViewById(R.id.register_gain_code);
		final EditText phoneEdt = (EditText) findViewById(R.id.register_inputs_phone_edt);
		phoneEdt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				mInputPhone = phoneEdt.getText().toString().trim();
				// When the field is cleared, the button keeps whatever color it had last.
				if(!TextUtils.isEmpty(mInputPhone)){
					// For example, a 10-character input gets the default color and an 11-character
					// one gets the highlight.
					if(mInputPhone.length()==11){
						mGetCodeBtn.setBackgroundColor(getResources().getColor(R.color.title_fen_red));
					}else{
						mGetCodeBtn.setBackgroundColor(getResources().getColor(R.color.register_btn_default));
					}
				}
			}
		});
		mGetCodeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getSms();
			}
		});
	}

	private void getSms() {
		// Only emptiness is checked here, so a number of any length is sent.
		if(TextUtils.isEmpty(mInputPhone)){
			Toast.makeText(context, "请输入电话号码！", Toast.LENGTH_SHORT).show();
			return;
		}
		// Starts a 60-second countdown with 1-second ticks on the button before the request, so it
		// runs even if the request fails.
		CountDownTimeUtil time = new CountDownTimeUtil(60*1000, 1000, mGetCodeBtn);
		time.start();
		
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("phonoNo", mInputPhone);
		fh.post("http://api.shop.example:8092/json/sms", params, new AjaxCallBack<Object>() {
			public void onSuccess(Object t) {
				super.onSuccess(t);
				try {
					JSONObject json = new JSONObject(t.toString());
					if("0".equals(json.getString("code"))){
						Intent in = new Intent();
						in.setClass(RegisterFirstActivity.this, RegisterAppActivity.class);
						in.putExtra("phone", mInputPhone);
						// Request code 1; onActivityResult acts on the result code alone.
						startActivityForResult(in, 1);
					}else{
						Toast.makeText(context, json.getString("rmsg"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
			
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// Transport failures show the generic network message rather than a server rmsg.
				Toast.makeText(context, getResources().getString(R.string.network_exception), Toast.LENGTH_SHORT).show();
			};
		});
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result, such as backing out of the next step, leaves this screen open for a
		// new attempt.
		if(resultCode==3){
			RegisterFirstActivity.this.setResult(3);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
