/*
 * Order hub screen: each registered row opens a list for one kind of order through a shared
 * Intent, and the back row finishes the activity.
 */
package com.sd.wisdomcommercial.person;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sd.wisdomcommercial.BaseActivity;
import com.sd.wisdomcommercial.R;

/**
 * 我的订单界面
 */
public class MyOrderActivity extends BaseActivity implements
		View.OnClickListener {
	private Context context;
	/**
	 * Shared Intent that setClass retargets for each launch; the which extra added in
	 * startActivity(int) stays on it for any later launch from onClick.
	 */
	private Intent intent = new Intent();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order_layout);
		context = this;

		initView();
	}

	private void initView() {
		((TextView) findViewById(R.id.title_other_center_texteview))
				.setText(getResources().getString(R.string.my_order));
		// 隐藏下载按钮
		findViewById(R.id.title_other_right_imagebutton).setVisibility(
				View.INVISIBLE);
		// 返回
		findViewById(R.id.title_back_layout).setOnClickListener(this);
		// 提前订
		findViewById(R.id.order_tiqianding_layout).setOnClickListener(this);
		// 我的预定
		findViewById(R.id.order_order_layout).setOnClickListener(this);
		// 我的预购
		findViewById(R.id.order_appoint_layout).setOnClickListener(this);
		// 送货上门
		findViewById(R.id.order_delivery_layout).setOnClickListener(this);
		// 酒店点餐
		findViewById(R.id.order_hotel_layout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_layout:
			finish();
			break;
		case R.id.order_order_layout:
			intent.setClass(context, MyOrderListActivity.class);
			startActivity(intent);
			break;
		case R.id.order_appoint_layout:
			intent.setClass(context, MyOrderAppointmentListActivity.class);
			startActivity(intent);
			break;
		case R.id.order_delivery_layout:
			intent.setClass(context, MyOrderDeliveryActivity.class);
			startActivity(intent);
			break;
		case R.id.order_hotel_layout:
			intent.setClass(context, HotelOrderAppointmentListActvity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Overload taking an index: opens the appointment list with that index as the which extra,
	 * reusing the shared Intent.
	 */
	public void startActivity(int index) {
		intent.setClass(context, MyOrderAppointmentListActivity.class);
		intent.putExtra("which", index);
		startActivity(intent);
	}

}
