/*
 * Shows a merchant's goods for booking, lets the user pick amounts, then hands the selection on to
 * OrderOnlineActivity. onCreate reads merId from the Intent, wires the confirm button and calls
 * httpPost, whose callback turns the reply into a Company and passes it to setData. setData adds
 * one SelectAmountButton per product, and each button's callback adjusts the shared mTotalF and
 * redraws the total text. appointment reads that total and the button container, so it depends on
 * setData having filled both mProduct and mLinearLayout.
 */
package com.sd.wisdomcommercial.main;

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
 * 预约
 * 
 */
public class AppointmentActivity extends AjaxActivity {
	private TextView mTotalTextView;
	/**
	 * The running total, changed only by the amount-button callbacks, rounded to the fen after
	 * each change (so it comes back to 0 when every item is removed) and shown through fnum.
	 */
	private double mTotalF;
	private String merName;
	private LinearLayout mLinearLayout;
	/**
	 * Always two decimals, so 12.5 shows as 12.50; the same format is used for the totalPrice
	 * extra.
	 */
	private DecimalFormat fnum = new DecimalFormat("0.00");
	private LinearLayout.LayoutParams lp;
	/**
	 * 商家ID
	 */
	private String mMerId;
	ArrayList<Product> mProduct;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appointment_layout);
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Read before httpPost, which sends it as the merId parameter.
		mMerId = getIntent().getStringExtra("merId");
		setTitleText("预约");
		hideNvaImageButton();
		mLinearLayout = (LinearLayout) findViewById(R.id.appointment_item_container_layout);
		mTotalTextView = (TextView) findViewById(R.id.appointment_total_price_textview);
		findViewById(R.id.appointment_select_ok_textview).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						appointment();
					}
				});
		httpPost();
	}

	void httpPost() {
		String url = "http://api.example:8092/json/reserv/food";
		AjaxParams params = new AjaxParams();
		params.put("merId", mMerId);
		httpPost(url, params, new LoadCallback() {

			@Override
			public void success(String result) {
				if (result != null) {
					try {
						JSONObject json = new JSONObject(result);
						// Only code "0" leads to setData; any other code, or a parse failure,
						// leaves the screen unchanged.
						if ("0".equals(json.getString("code"))) {
							Company company = Tools.getBean(
									json.getString("data"), Company.class);
							setData(company);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * 设置信息
	 * 
	 */
	private void setData(Company company) {
		if (company != null) {
			mProduct = company.getGoods();
			if (mProduct != null) {
				merName = company.getMerName();
				((TextView) findViewById(R.id.appointment_name_textview))
						.setText(merName);
				((TextView) findViewById(R.id.appointment_address_textview))
						.setText(company.getMerAddr());
				int length = mProduct.size();
				SelectAmountButton view = null;
				for (int i = 0; i < length; i++) {
					view = new SelectAmountButton(AppointmentActivity.this);
					view.setNameTextView(mProduct.get(i).getGoodsName());
					view.setUnitPriceTextView("￥"
							+ mProduct.get(i).getNowPrice());
					view.setmButtonOnclick(new SelectAmountButton.ButtonOnClickListener() {

						@Override
						public void onClick(double price, int buttonType) {
							switch (buttonType) {
							case SelectAmountButton.REDUCE_BUTTON:
								mTotalF -= price;
								break;
							case SelectAmountButton.PLUS_BUTTON:
							// SIGLE_BUTTON adds like PLUS_BUTTON; any other type leaves the total
							// alone but still rounds and reformats it.
							case SelectAmountButton.SIGLE_BUTTON:
								mTotalF += price;
								break;
							}
							// Rounding here turns drift such as 0.1 + 0.2 = 0.30000000000000004
							// into 30 / 100.0 = 0.3.
							mTotalF = Math.round(mTotalF * 100) / 100.0;
							mTotalTextView.setText(fnum.format(mTotalF));
						}
					});
					mLinearLayout.addView(view, lp);
				}

			}
		}
	}

	/**
	 * 预约
	 */
	private void appointment() {
		// Nothing is booked while the total is zero or below, which covers the case where nothing
		// is selected.
		if (mTotalF <= 0)
			return;
		ArrayList<Product> product = Tools.computerOrderCount(mLinearLayout,
				mProduct);
		// Extras for the next screen: the list from computerOrderCount, the merchant id, the
		// formatted total and the merchant name.
		Intent in = new Intent(this, OrderOnlineActivity.class);
		in.putExtra("orderMenu", product);
		in.putExtra("merId", mMerId);
		in.putExtra("totalPrice", fnum.format(mTotalF));
		in.putExtra("merName", merName);
		startActivity(in);
	}

	@Override
	public void onRefesh(View v) {
		// Re-runs the same request with the current mMerId.
		httpPost();
	}
}
