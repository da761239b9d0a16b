/*
 * Builds a takeout ordering screen for one merchant, fetched by merId, with one quantity button
 * per good under a fixed packaging-box button. Every plus, minus or single tap on any button
 * adjusts one running total, which is rounded to cents and shown with two decimals. Confirming
 * with a positive total collects the chosen goods and the box count. It passes them, with the
 * total and the box unit price, to the order form.
 */
package com.sd.wisdomcommercial.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sd.wisdomcommercial.AjaxActivity;
import com.sd.wisdomcommercial.R;
import com.sd.wisdomcommercial.afinal.AjaxParams;
import com.sd.wisdomcommercial.entiy.Company;
import com.sd.wisdomcommercial.entiy.Product;
import com.sd.wisdomcommercial.inface.LoadCallback;
import com.sd.wisdomcommercial.util.Tools;
import com.sd.wisdomcommercial.view.SelectAmountButton;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 外送界面
 */
public class DeliveryActivity extends AjaxActivity implements View.OnClickListener {
	private Context context;
	private LinearLayout mContainerLayout;
	private LinearLayout.LayoutParams lp;
	private TextView mTotalTextView;

	/**
	 * Running total shared by the box button and every product button.
	 */
	private double mTotalF = 0;
	private String mMerId;

	private String packagePrice;

	private SelectAmountButton mButotn; // 打包盒子
	ArrayList<Product> mProduct;

	DecimalFormat fnum = new DecimalFormat("0.00");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.delivery_layout);
		context = this;
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		initView();

	}

	private void initView() {
		mMerId = getIntent().getStringExtra("merId");
		setTitleText("外送");
		hideNvaImageButton();
		mTotalTextView = (TextView) findViewById(R.id.total_price_textview);
		findViewById(R.id.select_ok_textview).setOnClickListener(this);
		mContainerLayout = (LinearLayout) findViewById(R.id.item_container_layout);

		mButotn = (SelectAmountButton) findViewById(R.id.item_selectamountbutton);

		mButotn.setNameTextView("外卖必点打包盒");

		// Buttons report their unit price and which control was pressed: plus and single add the
		// price, and minus subtracts it.
		mButotn.setmButtonOnclick(new SelectAmountButton.ButtonOnClickListener() {

			@Override
			public void onClick(double price, int type) {
				switch (type) {
				case SelectAmountButton.PLUS_BUTTON:
					mTotalF += price;

					break;
				case SelectAmountButton.REDUCE_BUTTON:
					mTotalF -= price;

					break;
				case SelectAmountButton.SIGLE_BUTTON:
					mTotalF += price;

					break;

				default:
					break;
				}
				// Rounding to cents stops double drift: 0.1 + 0.2 gives 0.30000000000000004, and
				// round(30.000000000000004) is 30, so the total becomes 0.3 and shows as "0.30".
				mTotalF = Math.round(mTotalF * 100) / 100.0;
				mTotalTextView.setText(fnum.format(mTotalF));
			}
		});
		getData();

	}

	private void getData() {
		String url = "http://api.example:8092/json/takeout";
		AjaxParams params = new AjaxParams();
		params.put("merId", mMerId);
		httpPost(url, params, new LoadCallback() {
			@Override
			public void success(String result) {
				if (result != null) {
					try {
						JSONObject json = new JSONObject(result);
						String code = json.getString("code");
						// Only code "0" fills the screen; other codes, a null result or a parse
						// error leave it without goods.
						if ("0".equals(code)) {
							Company company = Tools.getBean(json.getString("data"),
									Company.class);
							setData(company);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		});

	}

	private void setData(Company company) {
		if (company != null) {
			// Kept as the response string and passed unchanged to the order screen.
			packagePrice = company.getPackagePrice();
			mButotn.setUnitPriceTextView("￥" + packagePrice);
			((TextView) findViewById(R.id.delivery_name_textview))
					.setText(company.getMerName());
			((TextView) findViewById(R.id.delivery_address_textview))
					.setText(company.getMerAddr());
			mProduct = company.getGoods();

			if (mProduct != null) {

				int size = mProduct.size();
				// Buttons are added in list order, so the container's children follow the same
				// order as mProduct when the order is collected.
				for (int i = 0; i < size; i++) {
					SelectAmountButton button = new SelectAmountButton(context);
					button.setNameTextView(mProduct.get(i).getGoodsName());
					button.setUnitPriceTextView("￥"
							+ mProduct.get(i).getNowPrice());
					button.setmButtonOnclick(new SelectAmountButton.ButtonOnClickListener() {

						@Override
						public void onClick(double price, int type) {
							switch (type) {
							case SelectAmountButton.PLUS_BUTTON:
								mTotalF += price;

								break;
							case SelectAmountButton.REDUCE_BUTTON:
								mTotalF -= price;

								break;
							case SelectAmountButton.SIGLE_BUTTON:
								mTotalF += price;

								break;

							default:
								break;
							}
							mTotalF = Math.round(mTotalF * 100) / 100.0;
							mTotalTextView.setText(fnum.format(mTotalF));
						}
					});
					mContainerLayout.addView(button, lp);
				}
			}
		}
	}

	@Override
	public void onRefesh(View view) {
		getData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_ok_textview:
			// A zero or negative total ignores the tap.
			if (mTotalF <= 0) {
				return;
			}
			ArrayList<Product> products = Tools
					.computerOrderCount(mContainerLayout, mProduct);
			String amount = null;
			// The box count is read only while the box button's amount layout is visible;
			// otherwise null is passed, which the order screen shows as "0".
			if (mButotn.getmButtonLayout().getVisibility() == View.VISIBLE) {
				amount = mButotn.getmAmountTextView().getText().toString()
						.trim();
			}
			Intent in = new Intent(context, DeliveryOrderActivity.class);
			in.putExtra("order", products);
			in.putExtra("totalprice", fnum.format(mTotalF));
			in.putExtra("merId", mMerId);
			in.putExtra("merName", ((TextView) findViewById(R.id.delivery_name_textview)).getText().toString());
			in.putExtra("packageamount", amount);
			in.putExtra("packageString", packagePrice);
			startActivity(in);
			break;

		default:
			break;
		}
	}

}
