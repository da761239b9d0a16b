/*
 * Splash screen that goes fullscreen, creates the cache folder when external storage is present,
 * fades the layout in and then routes the user onward. Navigation is scheduled from
 * onAnimationStart with a 500 ms delay, so it does not wait for the fade to finish. toHome picks
 * the guide, login or main screen from saved preferences and then finishes the splash.
 */
package com.sd.wisdomcommercial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;

import com.sd.wisdomcommercial.main.GuideActivity;
import com.sd.wisdomcommercial.person.LoginAppActivity;
import com.sd.wisdomcommercial.util.FileUtils;
import com.sd.wisdomcommercial.util.SharedPreferencesUtil;

/**
 * 欢迎界面，之后跳转到引导页、登录页或主页
 */
public class WelcomeActivity extends Activity {
	
	private Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		View view = View.inflate(this, R.layout.welcom_layout, null);
		setContentView(view);
		
		//创建缓存文件夹
		FileUtils.hasSDCard = FileUtils.SDCardExist();
		if (FileUtils.hasSDCard) {
			FileUtils.makeDir();
		}
		
		//渐变展示启动屏
		Animation fadeIn = AnimationUtils.loadAnimation(this,R.anim.fade_in);
		view.startAnimation(fadeIn);
		fadeIn.setAnimationListener(new AnimationListener()  {   
            @Override   
            public void onAnimationEnd(Animation animation)  {
            }   
            @Override   
            public void onAnimationRepeat(Animation animation)  {
            }              
            @Override   
            public void onAnimationStart(Animation animation)  {
            	handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						toHome();
					}
				}, 500);
            }   
        });
	}
	
	private void toHome() {
		Intent intent = null;
		
		boolean isFirst = SharedPreferencesUtil.getBoolean("start_first");
		// start_first is never written in this class; as long as it reads false, the guide screen
		// opens instead of login or main.
		if(!isFirst){//第一次安装应用，显示引导页
			intent = new Intent(this, GuideActivity.class);
			startActivity(intent);
		}else{
			String username = SharedPreferencesUtil.getString("user_name");
			if(TextUtils.isEmpty(username)){
				//跳转到登陆页面
				Intent loginIntent = new Intent(this, LoginAppActivity.class);
				// The directlogin flag is saved as true only on this path, just before the login
				// screen starts.
				SharedPreferencesUtil.saveBoolean("directlogin", true);
				startActivity(loginIntent);
			}else {
			//跳转到主页面
			intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			}
		}
		// Finishing on every path keeps the splash screen out of the back stack.
		finish();
	}
}
