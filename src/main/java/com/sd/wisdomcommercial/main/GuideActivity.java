/*
 * Shows a fixed set of full-screen guide pictures in a ViewFlow. A button on the last picture
 * records that the guide was seen and opens either the login screen or the main screen. The
 * adapter decides for each page whether that button is shown, and finishGuide picks the next
 * screen from the saved user name.
 */
package com.sd.wisdomcommercial.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;

import com.sd.wisdomcommercial.MainActivity;
import com.sd.wisdomcommercial.R;
import com.sd.wisdomcommercial.person.LoginAppActivity;
import com.sd.wisdomcommercial.util.SharedPreferencesUtil;
import com.sd.wisdomcommercial.widget.ViewFlow;

/**
 * 引导页：第一次安装后由欢迎界面打开，滑动浏览三张引导图，最后一页点击"立即体验"进入登录页或主页
 */
public class GuideActivity extends Activity {

	/**
	 * Pages appear in array order; the last entry is the page that carries the start button.
	 */
	private static final int[] PAGES = { R.drawable.guide_one, R.drawable.guide_two, R.drawable.guide_three };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before setContentView, so the guide is laid out without the status bar.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.circle_layout);
		ViewFlow viewFlow = (ViewFlow) findViewById(R.id.guide_viewpager);
		viewFlow.setAdapter(new GuideAdapter(), 0);
	}

	/**
	 * The guide has been seen: it is not shown again, and the app goes on as WelcomeActivity does
	 * after the first start.
	 */
	private void finishGuide() {
		SharedPreferencesUtil.saveBoolean("start_first", true);
		String username = SharedPreferencesUtil.getString("user_name");
		// An empty saved user name means no one has logged in, so the login screen comes next.
		if (TextUtils.isEmpty(username)) {
			//跳转到登陆页面
			SharedPreferencesUtil.saveBoolean("directlogin", true);
			startActivity(new Intent(this, LoginAppActivity.class));
		} else {
			//跳转到主页面
			startActivity(new Intent(this, MainActivity.class));
		}
		// Finishing removes the guide from the back stack, so Back from the next screen does not
		// return here.
		finish();
	}

	/**
	 * One full-screen picture a page; only the last page shows the button that ends the guide.
	 */
	class GuideAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return PAGES.length;
		}

		@Override
		public Object getItem(int position) {
			return PAGES[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(GuideActivity.this).inflate(R.layout.image_item, parent, false);
			}
			// Set on every call because a recycled view may still show another page's picture.
			convertView.setBackgroundResource(PAGES[position]);
			View start = convertView.findViewById(R.id.experence_btn);
			if (position == PAGES.length - 1) {
				start.setVisibility(View.VISIBLE);
				start.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finishGuide();
					}
				});
			} else {
				// Hiding is needed as well, because a view recycled from the last page would
				// otherwise keep its button.
				start.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
}
