/*
 * Common base for screens. Each instance forces a title-less portrait window, registers with the
 * JkbApplication on create, unregisters on destroy, and reports resume and pause to MobclickAgent.
 * The isActive flag and isAppOnForeground together make the stored login be sent again when the
 * activity resumes after the app was in the background. The first resume of each new instance also
 * sends it, because the flag starts false. A server code of "109" on that request opens
 * LoginAppActivity and closes the current screen.
 */
package com.sd.wisdomcommercial;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.sd.wisdomcommercial.afinal.AjaxParams;
import com.sd.wisdomcommercial.person.LoginAppActivity;
import com.sd.wisdomcommercial.util.FinalHttpUtils;
import com.sd.wisdomcommercial.util.Logs;
import com.sd.wisdomcommercial.util.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONObject;

public class BaseActivity extends Activity {
    protected JkbApplication app;

	/**
	 * 应用回到前台后置为 true，进入后台时置为 false
	 */
	private boolean isActive;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// requestWindowFeature must come before any content is set, so subclasses have to call
		// super.onCreate before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        app = (JkbApplication) getApplication();
        app.addAcrivity(this);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        app.finishActivity(this);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
		// Only the first resume of this instance, or a resume after onStop cleared the flag,
		// triggers the login check. Later resumes leave isActive true and send nothing.
		if (!isActive) {
			isActive = true;
			dealLogin();
		}
    }

	/**
	 * 处理软件 回复之后 获取登录信息了接口
	 */
	private void dealLogin() {
		String url = "http://api.example:8092/json/login";
		AjaxParams params = new AjaxParams();
		// The whole request is skipped when no phone number is stored. When one is stored, the
		// saved password is sent with it.
		if (SharedPreferencesUtil.getString("user_phone") != null) {
			params.put("phonoNo", SharedPreferencesUtil.getString("user_phone"));
			params.put("loginPwd", SharedPreferencesUtil.getString("user_pwd"));
			FinalHttpUtils.post(this, url, params,  new FinalHttpUtils.FinalHttpLisener() {
				@Override
				public void response(String result) {
					Logs.i("检查黑名单返回的是什么"," msg  "+ result);
					if (result != null) {
						try {
							JSONObject json = new JSONObject(result);
							// Code "109" shows rmsg with a restricted-features suffix, stores
							// is_login as true, opens the login screen and finishes this activity.
							// Code "0" and any other code change nothing, and parse errors are
							// only printed.
							if ("109".equals(json.getString("code"))) {
								Toast.makeText(BaseActivity.this,json.getString("rmsg") + ",部分功能受到限制!",Toast.LENGTH_SHORT).show();
								SharedPreferencesUtil.saveBoolean("is_login", true);
								startActivity(new Intent (BaseActivity.this,LoginAppActivity.class));
								BaseActivity.this.finish();
							}else if ("0".equals(json.getString("code"))){
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}

	@Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
	/**
	 * Called when you are no longer visible to the user. You will next receive
	 * either {@link #onRestart}, {@link #onDestroy}, or nothing, depending on
	 * later user activity. 当你不再对用户可见时调用，你接下去将收到 onRestart, onDestroy,
	 * 或不会再收到什么，依赖于接下去用户的活动
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// isActive is cleared only when no process of this package is in the foreground at stop
		// time.
		if (!isAppOnForeground()) {
			// app 进入后台
			isActive = false;
		}
	}

	/**
	 * @return : 屏幕是否在app内
	 */
	public boolean isAppOnForeground() {
		ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(
				Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		// A null process list is treated as being in the background.
		if (appProcesses == null) {
			return false;
		}
		// Processes are matched by a name equal to the package name, so only the process with that
		// exact name can count as foreground.
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}
}
