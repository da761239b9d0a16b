/*
 * Collects a hotel booking for one room product (room count, check-in and check-out dates, guest,
 * phone and a note), then submits it. The Product and merchant id come from the list screen's
 * intent. Picking a date or editing the room count calls totalPrice, which turns the chosen dates
 * into whole nights and stores the amount that is shown and later sent. post checks the fields in
 * a fixed order and stops at the first problem with a toast. The screen finishes only when the
 * server answers with code "0".
 */
package com.sd.wisdomcommercial.main;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sd.wisdomcommercial.BaseActivity;
import com.sd.wisdomcommercial.R;
import com.sd.wisdomcommercial.afinal.AjaxParams;
import com.sd.wisdomcommercial.entiy.Product;
import com.sd.wisdomcommercial.util.FinalHttpUtils;
import com.sd.wisdomcommercial.util.SharedPreferencesUtil;
import com.sd.wisdomcommercial.util.Tools;

import net.simonvt.datepicker.DatePickDialog;

import org.json.JSONObject;

public class HotelReservationActivity extends BaseActivity implements View.OnClickListener {
	private String mMerId;
	private Product mProduct;
	private String mEnterTime;
	private String mExitTime;
	private TextView mSumPriceTextView;
	/**
	 * Last total from totalPrice, rounded to a whole number and sent as sumPrice, so it only has a
	 * value after both dates and a room count are set.
	 */
	private int mSumPrice;
	private EditText mUseEdt;
	private EditText mPhoneEdt;
	private EditText mRoomsEdt;
	private EditText mExtraEdt;
	private TextView mEnterTextView;
	private TextView mExitTextView;
	private Context context;
	private String orderDate;
	/**
	 * Millisecond forms of the chosen dates from Tools.getSystemMill; they stay 0 until picked,
	 * which totalPrice treats as not chosen.
	 */
	private long exitMill;
	private long enterMill;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_reservation_layout);
		context = this;
		initView();
	}

	private void initView() {
		TextView textView = (TextView) findViewById(R.id.title_other_center_texteview);
		textView.setText("酒店预约");
		findViewById(R.id.title_other_right_imagebutton).setVisibility(View.INVISIBLE);
		findViewById(R.id.title_back_layout).setOnClickListener(this);
		this.mMerId = this.getIntent().getStringExtra("merId");
		mProduct = (Product) getIntent().getSerializableExtra("product");

		if (mProduct != null) {
			TextView nameTextView = (TextView) findViewById(R.id.hotel_reserver_name_textview);
			nameTextView.setText(mProduct.getGoodsName());
		}

		mRoomsEdt = (EditText) findViewById(R.id.hotel_room_count_textview);
		mUseEdt = (EditText) findViewById(R.id.hotel_enter_user_textview);
		mPhoneEdt = (EditText) findViewById(R.id.hotel_user_phones_textview);
		mExtraEdt = (EditText) findViewById(R.id.hotel_extra_xin_edittext);
		mSumPriceTextView = (TextView) findViewById(R.id.hotel_totalprice_textview);
		mEnterTextView = (TextView) findViewById(R.id.hotel_enter_time_textview);
		mExitTextView = (TextView) findViewById(R.id.hotel_exit_time_textview);
		findViewById(R.id.hotel_reserver_goto_button).setOnClickListener(this);
		mEnterTextView.setOnClickListener(this);
		mExitTextView.setOnClickListener(this);
		// Only afterTextChanged does work, so the total is recomputed once per edit of the room
		// count.
		mRoomsEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				totalPrice();
			}
		});
	}

	/**
	 * 提交数据
	 */
	private void post() {
		// Without a product from the intent, a tap on the submit button does nothing.
		if (mProduct != null) {
			String countString = mRoomsEdt.getText().toString().trim();
			if (TextUtils.isEmpty(countString)) {
				Tools.tosat(context, "请输入预定房间人数");
				return;
			}

			if (TextUtils.isEmpty(mEnterTime)) {
				Tools.tosat(context, "请选择入住时间");
				return;
			}

			if (TextUtils.isEmpty(mExitTime)) {
				Tools.tosat(context, "请选择退房时间");
				return;
			}

			// Checked again here because the check-in date can be changed after check-out was
			// picked, and the check-out picker only compared against the check-in date of that
			// moment.
			if (exitMill <= enterMill) {
				Tools.tosat(context, "您选择的时间应大于入住时间");
				return;
			}

			String userString = mUseEdt.getText().toString().trim();
			if (TextUtils.isEmpty(userString)) {
				Tools.tosat(context, "请输入入住人");
				return;
			}

			String phoneString = mPhoneEdt.getText().toString().trim();
			if (TextUtils.isEmpty(phoneString)) {
				Tools.tosat(context, "请输入电话号码");
				return;
			}
			String extraString = mExtraEdt.getText().toString().trim();

			String url = "http://mall.example:8092/json/reserv/hotel/add";
			AjaxParams params = new AjaxParams();
			params.put("merId", mMerId);

			params.put("goodsId", mProduct.getGoodsId());
			params.put("userId", SharedPreferencesUtil.getString("user_id"));
			params.put("amount", countString);
			params.put("sumPrice", String.valueOf(mSumPrice));
			params.put("phoneNo", phoneString);
			params.put("presetTime", Tools.getSystemMill(mEnterTime));
			params.put("endTime", Tools.getSystemMill(mExitTime));
			params.put("message", extraString == null ? "" : (extraString));
			params.put("presetPerson", userString);

			FinalHttpUtils.post(context, url, params, new FinalHttpUtils.FinalHttpLisener() {
				
				@Override
				public void response(String result) {
					if (result != null) {
						try {
							JSONObject json = new JSONObject(result);
							if ("0".equals(json.getString("code"))) {
								Tools.tosat(context, "恭喜你，预约成功！");
								finish();
							}else{
								Tools.tosat(context, "对不起，预约失败！");
							}
						} catch (Exception e) {
							e.printStackTrace();
							Tools.tosat(context, "对不起，预约失败！");
						}
					}
				}
			});
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_back_layout:
			finish();
			break;
		case R.id.hotel_reserver_goto_button:
			post();
			break;

		case R.id.hotel_enter_time_textview:
			// Today's date is captured each time the picker opens, and a check-in date is accepted
			// only when Tools.compareTime approves it against today; otherwise the dialog stays
			// open with a toast.
			orderDate = Tools.getCurrentDate();
			final DatePickDialog dialog = new DatePickDialog(context, "选择日期", "确定", "取消");
			dialog.setSelectL(new DatePickDialog.SelectDateLisener() {

				@Override
				public void date(String date) {
					if (Tools.compareTime(orderDate, date)) {
						mEnterTextView.setText(date);
						mEnterTime = date;
						enterMill = Long.valueOf(Tools.getSystemMill(mEnterTime));
						totalPrice();
						dialog.dismiss();
					} else {
						Tools.tosat(context, "您选择的时间应大于当前时间");
						return;
					}
				}
			});
			dialog.show();
			break;
		case R.id.hotel_exit_time_textview:
			final DatePickDialog dialogs = new DatePickDialog(context, "选择日期", "确定", "取消");
			dialogs.setSelectL(new DatePickDialog.SelectDateLisener() {

				@Override
				public void date(String date) {
					// With no check-in chosen yet, today is the lower bound; a date equal to the
					// bound is rejected, so check-out always falls on a later day than its bound.
					String enter = TextUtils.isEmpty(mEnterTime) ? Tools.getCurrentDate() : mEnterTime;
					if (Tools.compareTime(enter, date) && !enter.equals(date)) {
						mExitTextView.setText(date);
						mExitTime = date;
						exitMill = Long.valueOf(Tools.getSystemMill(mExitTime));
						totalPrice();
						dialogs.dismiss();
					} else {
						Tools.tosat(context, "您选择的时间应大于入住时间");
						return;
					}
				}
			});
			dialogs.show();
			break;
		default:
			break;
		}
	}

	private void totalPrice() {
		// Both dates must be picked and check-out must not be earlier; otherwise the shown total
		// is left as it was.
		if (exitMill > 0 && enterMill > 0 && exitMill >= enterMill) {
			String countString = mRoomsEdt.getText().toString().trim();
			if (TextUtils.isEmpty(countString)) {
				return;
			}
			// Nights are whole days rounded up. For example, 36 hours is 129600 seconds, which is
			// 1 full day plus a 43200-second remainder, so 2 nights; at a now price of 100 and 3
			// rooms the total is 600.
			long time = exitMill - enterMill;
			int day = (int) (time / 1000 / (24 * 60 * 60));
			if ((time / 1000) % (24 * 60 * 60) > 0) {
				day++;
			}

			// Zero nights happens only when both dates are equal, and then the previous total
			// stays in place.
			if (day >= 1) {
				mSumPrice = (int) Math.round(Double.valueOf(mProduct.getNowPrice()) * day * Integer.valueOf(countString));
				mSumPriceTextView.setText("￥" + mSumPrice);
			}
		}
	}
}
