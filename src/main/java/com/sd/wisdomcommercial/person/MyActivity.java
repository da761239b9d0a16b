/*
 * Builds the personal-center tab. It shows the stored login state and user name, and fills a list
 * of menu rows from string arrays. A tap goes either to a feature screen or, when the user is not
 * logged in, to login through the parent activity with request code 1. The isLogin field decides
 * these branches: it is read from preferences in initView and refreshed in onActivity and
 * exitLogin. onCreate also starts a Baidu location client, whose listener keeps the latest fix in
 * Common.mBDLocation, and onDestroy stops it.
 */
package com.sd.wisdomcommercial.person;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.sd.wisdomcommercial.BaseActivity;
import com.sd.wisdomcommercial.R;
import com.sd.wisdomcommercial.util.Common;
import com.sd.wisdomcommercial.util.SharedPreferencesUtil;
import com.sd.wisdomcommercial.widget.ActivityForResultLinsener;
import com.sd.wisdomcommercial.widget.CircularImage;
import com.sd.wisdomcommercial.widget.DialogUtil;

public class MyActivity extends BaseActivity implements View.OnClickListener,
		ActivityForResultLinsener {

	/**
	 * Labels for the collection-type picker shown from the favourites row; the picked index
	 * becomes the type extra for MyCollectActivity.
	 */
	private String[] data;
	private String[] itemText;
	private String[] imageName;
	private LayoutInflater mInflater;
	private LinearLayout mLinear;
	private Context context;
	/**
	 * Cached login flag that only changes when re-read from preferences or set in exitLogin, so
	 * any path that changes the login state has to update it as well.
	 */
	private boolean isLogin;
	private ImageView headImg;
	private LocationClient mLocationClient;
	private MyLocationListener mMyLocationListener;
	private TextView mUserNmaeText;
	private Button mExitBtn;
	private String userName;
	/**
	 * One Intent reused by the row click handlers; each launch retargets it with setClass, while
	 * extras put on it earlier, such as type, stay attached.
	 */
	private Intent intent = new Intent();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_center_layout);
		context = this;
		data = getResources().getStringArray(R.array.my_collect);
		
		mInflater = LayoutInflater.from(context);
		
		initView();
		
		mLocationClient = new LocationClient(getApplicationContext());
		mMyLocationListener = new MyLocationListener();
		
		// The listener is registered and the options applied before start, so fixes use the
		// high-accuracy bd09ll settings and reach the listener.
		mLocationClient.registerLocationListener(mMyLocationListener);
		InitLocation();
		mLocationClient.start();
	}
	
	private void InitLocation(){
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
		option.setCoorType("bd09ll");//返回的定位结果是百度经纬度,默认值gcj02
		option.setIsNeedAddress(true);//返回的定位结果包含地址信息
		mLocationClient.setLocOption(option);
	}

	private void initView() {
		// 隐藏返回按钮
		findViewById(R.id.title_back_layout).setVisibility(View.INVISIBLE);
		// 隐藏右边按钮
		findViewById(R.id.title_other_right_imagebutton).setVisibility(
				View.INVISIBLE);
		// 修改title显示内容
		((TextView) findViewById(R.id.title_other_center_texteview))
				.setText(getResources().getString(R.string.my));
		// The stored name is read even when logged out, but it is only shown in the logged-in
		// branch below.
		userName = SharedPreferencesUtil.getString("user_name");
		Log.i("我的当前打印出来的名称是", userName);
		
		isLogin = SharedPreferencesUtil.getBoolean("is_login");
		mUserNmaeText = (TextView)findViewById(R.id.user_name_textview);
		mExitBtn = (Button)findViewById(R.id.exit_login_button);
		mExitBtn.setOnClickListener(this);
		// Logged out: the name field shows the login prompt and the exit button keeps its layout
		// visibility. Logged in: the stored name and the exit button are shown.
		if(!isLogin) {
			mUserNmaeText.setVisibility(View.VISIBLE);
			mUserNmaeText.setText(getResources().getString(
					R.string.click_to_login));
		} else {
			mUserNmaeText.setText(userName);
			mExitBtn.setVisibility(View.VISIBLE);
		}
		// 用户信息layout
		findViewById(R.id.user_info_layout).setOnClickListener(this);
		// 头像
		((CircularImage) findViewById(R.id.person_title_user_head_imageview))
				.setImageResource(R.drawable.icon_user);

		// item
		itemText = getResources().getStringArray(R.array.person_item);
		// Icon names pair with itemText by index, so this array must be at least as long as
		// person_item or getView runs past its end.
		imageName = getResources().getStringArray(R.array.person_image_name);
		mLinear = (LinearLayout) findViewById(R.id.person_item_layout_group);
		// One inflated row per label; the loop index fixes the row's action in getView.
		for (int i = 0; i < itemText.length; i++) {
			View v = getView(i);
			mLinear.addView(v);
		}
		findViewById(R.id.user_head).setOnClickListener(this);
	}

	/**
	 * Inflates a row without a parent, sets its label and looks up its icon by drawable name. The
	 * captured position picks the click action: 0 orders, 1 favourites, 2 recent browsing, 3
	 * pending reviews; any other index does nothing.
	 */
	private View getView(final int position) {
		View v = mInflater.inflate(R.layout.person_item_layout, null);
		ImageView image = (ImageView) v.findViewById(R.id.person_item_imageview);
		TextView text = (TextView) v.findViewById(R.id.person_item_word_textview);
		text.setText(itemText[position]);
		image.setImageResource(getResources().getIdentifier(imageName[position], "drawable", getPackageName()));
		
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (position) {
				case 0:// 我的订单
					// Login is started through getParent with request 1, so the result goes to the
					// parent activity; this only works while the activity is embedded in a parent.
					if (!isLogin) {
						intent.setClass(context, LoginAppActivity.class);
						getParent().startActivityForResult(intent, 1);
					} else {
						intent.setClass(context, MyOrderActivity.class);
						startActivity(intent);
					}
					
					break;
				case 1:// 我的收藏
					if (!isLogin) {
						intent.setClass(context, LoginAppActivity.class);
						getParent().startActivityForResult(intent, 1);
					} else {
						// Shows the favourites type picker. The inner position is the chosen index
						// in data and is passed on as type, which MyCollectActivity reads as 0
						// products and 1 merchants.
						DialogUtil.spinner(context, data,
								new DialogUtil.selectLisener() {
					
								@Override
								public void select(int position) {
									intent.setClass(context, MyCollectActivity.class);
									intent.putExtra("type", position);
									startActivity(intent);
								}
						});
					}
					
					break;
				case 2:// 最近浏览
				
						// Recent browsing opens whatever the login state.
						intent.setClass(context, RecentExploreActivity.class);
						startActivity(intent);
					break;
				case 3://待评价
					if(isLogin){
						intent.setClass(context, WaitCommentsActivity.class);
						startActivity(intent);
					}else{
						intent.setClass(context, LoginAppActivity.class);
						getParent().startActivityForResult(intent, 1);
					}
					break;
				}
			}
		});
		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Editing the name is offered only when logged in; request code 10 keeps it apart from the
		// login request 1.
		case R.id.user_head:
			if(isLogin) {
				Intent intent = new Intent(context, UpdateUserNameActivity.class);
				getParent().startActivityForResult(intent, 10);
			}
			break;
		case R.id.user_info_layout:
			if(!isLogin) {
				Intent in = new Intent(context, LoginAppActivity.class);
				// Clears directlogin before opening login from the header area.
				SharedPreferencesUtil.saveBoolean("directlogin", false);
				getParent().startActivityForResult(in, 1);
			}
			break;
		case R.id.exit_login_button:
			exitLogin();
			break;
		}

	}

	/**
	 * Re-reads the name and login flag from preferences after a child screen returns; result code
	 * 3 and every other code lead to the same refresh. Example: after a logout, is_login is false,
	 * so the exit button is hidden and the login prompt replaces the empty name.
	 */
	@Override
	public void onActivity(int requestCode, int resultCode, Intent data) {
		if(resultCode == 3){ //修改
			// Re-attaches the head listener that exitLogin removes.
			findViewById(R.id.user_head).setOnClickListener(this);
			mUserNmaeText.setText(SharedPreferencesUtil.getString("user_name"));
			mUserNmaeText.setVisibility(View.VISIBLE);
			this.isLogin = SharedPreferencesUtil.getBoolean("is_login");
			if (isLogin) {
				mExitBtn.setVisibility(View.VISIBLE);
			} else {
				mExitBtn.setVisibility(View.GONE);
				mUserNmaeText.setText(getResources().getString(
						R.string.click_to_login));
			}
		} else {
			findViewById(R.id.user_head).setOnClickListener(this);
			mUserNmaeText.setVisibility(View.VISIBLE);
			mUserNmaeText.setText(SharedPreferencesUtil.getString("user_name"));
			this.isLogin = SharedPreferencesUtil.getBoolean("is_login");
			if (isLogin) {
				mExitBtn.setVisibility(View.VISIBLE);
			} else {
				mExitBtn.setVisibility(View.GONE);
				mUserNmaeText.setText(getResources().getString(
						R.string.click_to_login));
			}
		}
		
	}
	@Override
	protected void onDestroy() {
		// Releases the listener and the client that onCreate started.
		mLocationClient.unRegisterLocationListener(mMyLocationListener);
		mLocationClient.stop();
		super.onDestroy();
	}

	/**
	 * Receives fixes from the client; a null result is ignored, so the last non-null location
	 * stays in the shared Common field.
	 */
	public class MyLocationListener implements BDLocationListener{
		@Override
		public void onReceiveLocation(BDLocation location) {
			if(location == null){
				return;
			}else{
				Common.mBDLocation = location;
			}
		}
		
		
	}
	/**
	 * Logs out by blanking the stored id, name and phone and clearing is_login. It removes the
	 * head click handler so name editing is unavailable, then opens login through the parent with
	 * request 1 and finishes this activity.
	 */
	private void exitLogin() {
		SharedPreferencesUtil.saveString("user_id", "");
		SharedPreferencesUtil.saveString("user_name", "");
		SharedPreferencesUtil.saveString("user_phone", "");
		SharedPreferencesUtil.saveBoolean("is_login", false);
		findViewById(R.id.user_head).setOnClickListener(null);
		this.isLogin = false;
		mExitBtn.setVisibility(View.GONE);
		Intent intent = new Intent(MyActivity.this, LoginAppActivity.class);
		getParent().startActivityForResult(intent, 1);
		finish();
	}
	
	
}
