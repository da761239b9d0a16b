/*
 * Real-name edit screen. Tapping the finish text reads the phone stored under "user_phone" and
 * posts it with the trimmed name. A progress dialog stays up until the response arrives. On a
 * "code" of "0", it saves the returned user's real name as "user_name" plus the user id, returns
 * result 4 and closes. Other codes show the server's "rmsg". An empty name only shows a toast.
 */
package com.sd.wisdomcommercial.person;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sd.wisdomcommercial.R;
import com.sd.wisdomcommercial.afinal.AjaxParams;
import com.sd.wisdomcommercial.entiy.User;
import com.sd.wisdomcommercial.util.FinalHttpUtils;
import com.sd.wisdomcommercial.util.Logs;
import com.sd.wisdomcommercial.util.SharedPreferencesUtil;
import com.sd.wisdomcommercial.util.Tools;

import org.json.JSONObject;

public class UpdateUserNameActivity extends Activity implements View.OnClickListener {
	private TextView tv_finish;
	private EditText update_edittext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_username);
		initView();	
	}
	
	private void initView(){
		findViewById(R.id.title_load_back_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		update_edittext = (EditText) findViewById(R.id.update_uesrname_edittext);
		tv_finish = (TextView)findViewById(R.id.title_fininsh);
		tv_finish.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only tv_finish is registered with this listener. Back is handled by its own anonymous
		// listener in initView.
		if(v==tv_finish){ // 如果点击完成
			changeRealName();
		}
	}

	private void changeRealName() {
		final String name = update_edittext.getText().toString().trim();
		// The phone is read from shared preferences, where it was saved by the login or reset
		// flows, rather than entered here.
		final String phone = SharedPreferencesUtil.getString("user_phone");
		// The trimmed text is never null, so in practice only the empty-string check decides this
		// branch.
		if(name!=null&&!name.equals("")){
			 String url = "http://shop.example:8092/json/changerealname";
			 AjaxParams  params = new AjaxParams();
			 params.put("phonoNo",phone);
			 params.put("realName",name);
			final Dialog ad = new Dialog(this);
			ad.setTitle("正在修改中！");
			ad.show();
			 FinalHttpUtils.post(this, url, params, new FinalHttpUtils.FinalHttpLisener() {
				@Override
				public void response(String result) {
					Logs.i("修改数据成功后的返回值是"," msg  "+result );
					// The dialog is dismissed before any parsing, so it closes even on a null
					// response or bad JSON.
					ad.dismiss();
					if(result!=null){

						try {
							JSONObject json = new JSONObject(result);
                        if ("0".equals(json.getString("code"))){
							SharedPreferencesUtil.saveString("user_phone", phone);
							SharedPreferencesUtil.saveBoolean("is_login", true);
                            User user = Tools.getBean(json.getString("data"), User.class);
							if(user!=null){
								// The real name is stored under the same "user_name" key that
								// other screens fill with the user name.
								SharedPreferencesUtil.saveString("user_name", user.getRealName());
								//保存用户id号
								SharedPreferencesUtil.saveString("user_id",user.getUserId());
							}
							Intent dataIntent = new Intent(UpdateUserNameActivity.this, MyActivity.class);
							// The caller tells this outcome apart by result code 4. The intent
							// carries no extras.
							setResult(4, dataIntent);
							finish();
						}else{
							Tools.tosat(UpdateUserNameActivity.this, json.getString("rmsg"));
						}
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		}else{ 
			Toast.makeText(this, "请输入你的新昵称!", Toast.LENGTH_LONG).show();
		}
		
	}
}
