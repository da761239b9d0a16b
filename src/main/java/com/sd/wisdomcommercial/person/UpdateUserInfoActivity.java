/*
 * Nickname edit screen. Back returns result 3 and closes. Save posts the trimmed nickname and,
 * once the callback fires, stores it as "user_name" in shared preferences, returns result 3 and
 * finishes.
 */
package com.sd.wisdomcommercial.person;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sd.wisdomcommercial.BaseActivity;
import com.sd.wisdomcommercial.R;
import com.sd.wisdomcommercial.afinal.AjaxParams;
import com.sd.wisdomcommercial.util.FinalHttpUtils;
import com.sd.wisdomcommercial.util.SharedPreferencesUtil;

public class UpdateUserInfoActivity extends BaseActivity implements View.OnClickListener {

	private EditText mNicEdt;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_userinfo_layout);
		initView();
	}

	private void initView() {
		findViewById(R.id.title_back_layout).setOnClickListener(this);
		((TextView)findViewById(R.id.title_other_center_texteview)).setText(getResources().getString(R.string.update_user_nicheng));
		findViewById(R.id.title_other_right_imagebutton).setVisibility(View.INVISIBLE);
		mNicEdt = (EditText) findViewById(R.id.update_nicheng_edt);
		findViewById(R.id.update_info_save_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_layout:
			// Back sets the same result code as a save, so the caller cannot tell from the code
			// alone whether anything changed.
			setResult(3);
			finish();
			break;
		case R.id.update_info_save_btn:
			save();
			break;

		default:
			break;
		}
	}
	private void save(){
		String nickname = mNicEdt.getText().toString().trim();
		// An empty or blank nickname does nothing and shows no message.
		if(!TextUtils.isEmpty(nickname)){
			AjaxParams params = new AjaxParams();
			params.put("", nickname);
			String url = "http://shop.example:8092";
			FinalHttpUtils.post(this, url, params, new FinalHttpUtils.FinalHttpLisener() {
				
				@Override
				public void response(String result) {
					// The callback never inspects the response body. Whatever the server returns,
					// the local name is overwritten and the screen closes.
					SharedPreferencesUtil.saveString("user_name", nickname);
					setResult(3);
				    finish();
				}
			});
		}
	}
}
