/*
 * Collects delivery details for a takeout order and submits it. The goods, total, merchant id, box
 * count and box price arrive in the intent. A packaging-box row is put in front of the goods so it
 * is listed with them, then removed before submission. Submitting checks the address and phone,
 * converts the chosen or current time, and posts the order. On success it returns to the
 * merchant's detail screen and closes this one.
 */
package com.sd.wisdomcommercial.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sd.wisdomcommercial.BaseActivity;
import com.sd.wisdomcommercial.R;
import com.sd.wisdomcommercial.afinal.AjaxParams;
import com.sd.wisdomcommercial.entiy.Company;
import com.sd.wisdomcommercial.entiy.Product;
import com.sd.wisdomcommercial.util.FinalHttpUtils;
import com.sd.wisdomcommercial.util.SharedPreferencesUtil;
import com.sd.wisdomcommercial.util.Tools;

import java.util.ArrayList;

import net.simonvt.datepicker.DatePickDialog;

import org.json.JSONObject;

/**
 * 外送 订单
 */

public class DeliveryOrderActivity extends BaseActivity {
	private Context context;
	private EditText mAddressEdt, mPhoneEdt, mRemarkerEdt;
	private TextView mDeliveryTimeTextView;
	/**
	 * Captured once in onCreate and never refreshed; it serves as the default delivery time and as
	 * the lower bound in the date picker.
	 */
	private String mCurrentTime;
	private ArrayList<Product> mProduct;
	private LinearLayout mLinearLayout;
	private String totalpriceString, mMerId;
	private String packageCount;
	private String packagePrice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.delivery_order_layout);
		context = this;
		mCurrentTime = Tools.getCurrentDate();
		mProduct = (ArrayList<Product>) getIntent().getSerializableExtra(
				"order");
		totalpriceString = getIntent().getStringExtra("totalprice");
		mMerId = getIntent().getStringExtra("merId");

		packageCount = getIntent().getStringExtra("packageamount");
		packagePrice = getIntent().getStringExtra("packageString");

		// The box row carries the box price and count, with a missing count shown as "0".
		Product product = new Product();
		product.setNowPrice(packagePrice);
		product.setAmount(packageCount == null ? "0" : packageCount);
		product.setGoodsName("打包盒");
		// Index 0 is where initView removes the box row after drawing it.
		mProduct.add(0, product);
		initView();

	}

	private void initView() {
		findViewById(R.id.title_back_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		((TextView) findViewById(R.id.title_other_center_texteview))
				.setText("外送");
		findViewById(R.id.title_other_right_imagebutton).setVisibility(
				View.INVISIBLE);
		mLinearLayout = (LinearLayout) findViewById(R.id.delivery_order_linearlayout);

		mAddressEdt = (EditText) findViewById(R.id.delivery_order_address);
		mPhoneEdt = (EditText) findViewById(R.id.delivery_order_telephone_edt);
		mRemarkerEdt = (EditText) findViewById(R.id.delivery_order_remarker);
		mDeliveryTimeTextView = (TextView) findViewById(R.id.delivery_order_time);
		mDeliveryTimeTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getDate();
			}

		});
		findViewById(R.id.delivery_order_button).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						httpPost();
					}
				});

		((TextView) findViewById(R.id.delivery_order_totalprice))
				.setText("￥" + totalpriceString);

		if (mProduct != null) {
			int size = mProduct.size();
			// getView reads mProduct by index, so every row, box included, is drawn before the box
			// row is removed.
			for (int i = 0; i < size; i++) {
				mLinearLayout.addView(getView(i));
			}
			// the package box entry is only shown, not submitted with the goods
			mProduct.remove(0);
		}
	}

	private View getView(int index) {
		View view = LayoutInflater.from(this).inflate(
				R.layout.menu_item_layout, null);
		TextView nameTextView = (TextView) view
				.findViewById(R.id.menu_name_textview);
		TextView priceTextView = (TextView) view
				.findViewById(R.id.menu_price_textview);

		Product product = mProduct.get(index);

		nameTextView.setText(product.getGoodsName());
		// The concatenation sits inside the non-null branch: a null price shows only "￥0",
		// otherwise a price of "12.5" and an amount of "2" give "￥12.5x2".
		priceTextView.setText("￥"
				+ (product.getNowPrice() == null ? "0" : product.getNowPrice()
				+ "x" + product.getAmount()));

		return view;
	}

	private void httpPost() {
		String address = mAddressEdt.getText().toString().trim();
		// Address and phone are both required; an empty one shows a prompt and sends nothing.
		if (TextUtils.isEmpty(address)) {
			Tools.tosat(this, "请输入您的地址");
			return;
		}
		String phone = mPhoneEdt.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			Tools.tosat(this, "请输入您的手机号");
			return;
		}
		// An untouched time field falls back to the creation time, which Tools.getSystemMill turns
		// into the presetTime value.
		String timeString = mDeliveryTimeTextView.getText().length() == 0 ? mCurrentTime
				: mDeliveryTimeTextView.getText().toString();
		String remarker = mRemarkerEdt.getText().toString().trim();

		String url = "http://api.example:8092/json/takeout/add";
		AjaxParams param = new AjaxParams();
		param.put("merId", mMerId);
		// A missing box price is sent as "0" and the count is sent as received; goods holds the
		// products without the box row, as JSON.
		param.put("packagePrice", packagePrice == null ? "0" : packagePrice);
		param.put("packageNum", packageCount);
		param.put("goods", Tools.toJson(mProduct));
		param.put("sumPrice", totalpriceString);
		param.put("userAddress", address);
		param.put("phoneNo", phone);
		param.put("message", remarker == null ? "" : remarker);
		param.put("userId", SharedPreferencesUtil.getString("user_id"));
		param.put("orderStatus", "3");
		param.put("presetTime", Tools.getSystemMill(timeString));

		FinalHttpUtils.post(this, url, param, new FinalHttpUtils.FinalHttpLisener() {

			@Override
			public void response(String result) {
				Log.i("立即下单后返回的数据是result", result);
				if (result != null) {
					try {
						JSONObject json = new JSONObject(result);
						String code = json.getString("code");
						if ("0".equals(code)) {
							Intent in = new Intent(context,
									CompanyDetailActivity.class);
							Bundle b = new Bundle();
							ArrayList<Company> list = new ArrayList<Company>();
							b.putSerializable("list", list);
							in.putExtras(b);
							in.putExtra("merId", mMerId);
							in.putExtra("merName", getIntent().getStringExtra("merName"));
							// CLEAR_TOP with SINGLE_TOP brings an existing detail screen in this
							// task to the front, closes the screens above it and gives the intent
							// to that instance instead of creating a new one.
							in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(in);
							Tools.tosat(context, "提交成功！");
							finish();
						} else {
							Tools.tosat(context, "提交失败！");
						}
					} catch (Exception e) {
						e.printStackTrace();
						Tools.tosat(context, "提交失败！");
					}
				}

			}
		});

	}

	private void getDate() {
		final DatePickDialog dialog = new DatePickDialog(context, "选择日期",
				"确定", "取消");
		dialog.setSelectL(new DatePickDialog.SelectDateLisener() {
			@Override
			public void date(String date) {
				// The dialog stays open until Tools.compareTime accepts the picked date against
				// the creation time, so a rejected pick can be corrected without reopening it.
				boolean flag = Tools.compareTime(mCurrentTime, date);
				if (flag) {
					mDeliveryTimeTextView.setText(date);
					dialog.dismiss();
				} else {
					Tools.tosat(context, "您选择的时间应大于当前时间");
				}
			}
		});
		dialog.show();

	}
}
