/*
 * Hosts the app's four bottom-navigation tabs and embeds the chosen tab's activity in the
 * container view through the activity-group base class. initView restores the last tab from the
 * saved "type" preference. onClick switches tabs and writes that preference back. Both keep
 * selectView, activityString and the label colors in step. activityString is the key that later
 * lookups use to reach the embedded activity, both for refresh calls and for forwarding activity
 * results. Back presses are intercepted so that the app exits only on a second press within the
 * wait window.
 */
package com.sd.wisdomcommercial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.sd.wisdomcommercial.main.HomeActivity;
import com.sd.wisdomcommercial.main.NearActivity;
import com.sd.wisdomcommercial.person.MoreActivity;
import com.sd.wisdomcommercial.person.MyActivity;
import com.sd.wisdomcommercial.util.RequestParams;
import com.sd.wisdomcommercial.util.SharedPreferencesUtil;
import com.sd.wisdomcommercial.widget.ActivityForResultLinsener;
import com.umeng.analytics.MobclickAgent;

public class MainActivity extends BaseActivityGroup implements OnClickListener{

	private View mHomeView;
	private View mNearView;
	private View mVedioView;
	private View mMoreView;
	
	private TextView mHomeTextView;
	private TextView mNearTextView;
	private TextView mVedioTextView;
	private TextView mMoreTextView;
	
	/**
	 * The footer view currently marked selected; each tab switch clears its selected state before
	 * replacing it, so only one footer item shows as selected.
	 */
	private View selectView;
	//容器中当前Activity的标识
	private String activityString;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.group_layout);
		
		initView();
		// The server's file address and app version are fetched whichever tab opens first.
		RequestParams.getSystemParams(this);
	}

	
	
	private void initView() {
		mHomeView = findViewById(R.id.foot_1);
		mNearView = findViewById(R.id.foot_2);
		mVedioView = findViewById(R.id.foot_3);
		mMoreView = findViewById(R.id.foot_4);
		
		mHomeTextView = (TextView) findViewById(R.id.tv_foot_main);
		mNearTextView = (TextView) findViewById(R.id.tv_foot_near);
		mVedioTextView = (TextView) findViewById(R.id.tv_foot_video);
		mMoreTextView = (TextView) findViewById(R.id.tv_foot_more);
		
		mHomeView.setOnClickListener(this);
		mNearView.setOnClickListener(this);
		mVedioView.setOnClickListener(this);
		mMoreView.setOnClickListener(this);
		
		// Saved "type" values map to tabs as 1 personal, 2 home and 4 more. The value "3", which
		// onClick saves for the near tab, has no branch here, so it reopens on the home tab like
		// any other value.
		if(SharedPreferencesUtil.getString("type").equals("1")){
			activityString = getContainerView(MyActivity.class);
			selectView = mVedioView;
			mVedioView.setSelected(true);
			exchangeTextColor(3);
		}else if(SharedPreferencesUtil.getString("type").equals("4")){
			activityString = getContainerView(MoreActivity.class);
			selectView = mMoreView;
			mMoreView.setSelected(true);
			exchangeTextColor(4);
		}else if(SharedPreferencesUtil.getString("type").equals("2")){
			activityString = getContainerView(HomeActivity.class);
			mHomeView.setSelected(true);
			selectView = mHomeView;
			exchangeTextColor(1);
		}else{
			activityString = getContainerView(HomeActivity.class);
			mHomeView.setSelected(true);
			selectView = mHomeView;
			exchangeTextColor(1);
		}
	}
	@Override
	protected ViewGroup getContainer() {
		// Gives the base class the group layout's container view.
		return (ViewGroup)findViewById(R.id.container);
	}
	
	/**
	 * 通知首页刷新数据
	 */
	private void notifyHome() {
		// Looks up the embedded activity by activityString, so the caller must set it to the
		// HomeActivity key first; with another tab's key the cast fails.
		HomeActivity homeActivity = (HomeActivity) getLocalActivityManager().getActivity(activityString);
		homeActivity.onRefresh();
	}
	
	private void notifyNear(){
		NearActivity nearActivity = (NearActivity) getLocalActivityManager().getActivity(activityString);
		nearActivity.onRefreshs();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Every case clears the previous selection, marks the tapped footer, recolors the labels,
		// saves the tab's "type" code and embeds its activity. Home and near then also refresh,
		// and they must do so after activityString is reassigned, because the refresh looks the
		// activity up by that key.
		case R.id.foot_1:
			selectView.setSelected(false);
			selectView = v;
			v.setSelected(true);
			exchangeTextColor(1);
			SharedPreferencesUtil.saveString("type", "2");
			activityString = getContainerView(HomeActivity.class);
			notifyHome();
			break;
		
		case R.id.foot_2:
			selectView.setSelected(false);
			selectView = v;
			v.setSelected(true);
			SharedPreferencesUtil.saveString("type", "3");
			exchangeTextColor(2);
			activityString = getContainerView(NearActivity.class);
			notifyNear();
			break;
			
		case R.id.foot_3:
			selectView.setSelected(false);
			selectView = v;
			v.setSelected(true);
			SharedPreferencesUtil.saveString("type", "1");
			exchangeTextColor(3);
			activityString = getContainerView(MyActivity.class);
			break;
			
		case R.id.foot_4:
			selectView.setSelected(false);
			selectView = v;
			v.setSelected(true);
			exchangeTextColor(4);
			SharedPreferencesUtil.saveString("type", "4");
			activityString = getContainerView(MoreActivity.class);
			break;

		default:
			break;
		}	
	}
	
	/**
	 * 切换底部导航文字颜色
	 * @param select 选中的导航项：1主页，2附近，3个人，4更多
	 */
	private void exchangeTextColor(int select) {
		// Colors the chosen label with the selected color and the other three with the default
		// color; the mVedio views belong to the personal tab. Values outside 1 to 4 leave every
		// color unchanged.
		switch (select) {
		case 1://主页
			mHomeTextView.setTextColor(getResources().getColor(R.color.nav_select_text_color));
			mNearTextView.setTextColor(getResources().getColor(R.color.nav_default_text_color));
			mVedioTextView.setTextColor(getResources().getColor(R.color.nav_default_text_color));
			mMoreTextView.setTextColor(getResources().getColor(R.color.nav_default_text_color));
			break;
		case 2://附近
			mHomeTextView.setTextColor(getResources().getColor(R.color.nav_default_text_color));
			mNearTextView.setTextColor(getResources().getColor(R.color.nav_select_text_color));
			mVedioTextView.setTextColor(getResources().getColor(R.color.nav_default_text_color));
			mMoreTextView.setTextColor(getResources().getColor(R.color.nav_default_text_color));
			break;
		case 3://个人
			mHomeTextView.setTextColor(getResources().getColor(R.color.nav_default_text_color));
			mNearTextView.setTextColor(getResources().getColor(R.color.nav_default_text_color));
			mVedioTextView.setTextColor(getResources().getColor(R.color.nav_select_text_color));
			mMoreTextView.setTextColor(getResources().getColor(R.color.nav_default_text_color));
			break;
		case 4://更多
			mHomeTextView.setTextColor(getResources().getColor(R.color.nav_default_text_color));
			mNearTextView.setTextColor(getResources().getColor(R.color.nav_default_text_color));
			mVedioTextView.setTextColor(getResources().getColor(R.color.nav_default_text_color));
			mMoreTextView.setTextColor(getResources().getColor(R.color.nav_select_text_color));
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the currently embedded tab is offered the result, and only when it is HomeActivity
		// or MyActivity; the cast requires both of them to implement ActivityForResultLinsener.
		// The result still goes to super in every case.
		Activity activity = getLocalActivityManager().getActivity(activityString);
		
		if(activity instanceof HomeActivity || activity instanceof MyActivity){
			((ActivityForResultLinsener)activity).onActivity(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Time of the last back press that showed the exit hint; because it starts at 0, the first
	 * press always shows the hint.
	 */
	long exitTime = 0;
	long waitTime = 2000;
	@Override  
	public boolean dispatchKeyEvent(KeyEvent event) { 
		boolean handled = false;  

		if (event.getAction() == KeyEvent.ACTION_DOWN) {  
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				// Example: a press at 10000 ms shows the hint and stores 10000. A second press at
				// 11500 gives 1500, which is not above 2000, so the app exits. A second press at
				// 12500 gives 2500, so the hint shows again and the window restarts.
				if((System.currentTimeMillis()-exitTime) > waitTime){
					Toast.makeText(this, "再按一次返回退出程序", Toast.LENGTH_SHORT).show();
					exitTime = System.currentTimeMillis();
				} else {
					app.finishAllActivity();
					//友盟的流统计(杀死进程)
					MobclickAgent.onKillProcess(this);
					System.exit(0);
				}
				// Back-key down events are consumed on both paths; key-up events and all other
				// keys still go to the default dispatch.
				handled = true;
			} else {  
				handled = super.dispatchKeyEvent(event);  
			}
		} else {  
			handled = super.dispatchKeyEvent(event);  
		}  

		return handled;  
	}
}
