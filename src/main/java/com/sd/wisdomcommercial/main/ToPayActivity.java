/*
 * Reads a Serializable Order from the Intent extra "order" and fills the pay screen. The goods
 * name becomes the title, each non-empty detail gets one key/value row, and the amount due is
 * shown. The original total is struck through when it differs from the amount due.
 */
package com.sd.wisdomcommercial.main;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sd.wisdomcommercial.BaseActivity;
import com.sd.wisdomcommercial.R;
import com.sd.wisdomcommercial.entiy.Order;
import com.sd.wisdomcommercial.entiy.Product;

/**
 * 支付页面：显示传入的订单（商品、数量、订单号、金额）。应用中没有在线支付服务，这里只展示订单。
 */
public class ToPayActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.to_pay_layout);
		findViewById(R.id.title_back_layout).setOnClickListener(this);
		((TextView) findViewById(R.id.title_other_center_texteview)).setText("订单支付");
		findViewById(R.id.title_other_right_imagebutton).setVisibility(View.INVISIBLE);
		showOrder((Order) getIntent().getSerializableExtra("order"));
	}

	private void showOrder(Order order) {
		TextView title = (TextView) findViewById(R.id.pay_title);
		TextView orgPrice = (TextView) findViewById(R.id.pay_org_price);
		TextView price = (TextView) findViewById(R.id.pay_price);
		// Without an order there is nothing to price, so only a notice is shown and no rows are
		// added.
		if (order == null) {
			title.setText("没有订单信息");
			orgPrice.setVisibility(View.GONE);
			return;
		}
		Product goods = order.getGoods();
		title.setText(goods == null ? "" : goods.getGoodsName());
		// The order's details, one key/value row each, below the goods name.
		ViewGroup details = (ViewGroup) title.getParent();
		addRow(details, "订单号", order.getOrderNum());
		// An amount of "3" shows as "3份"; no goods or an empty amount gives "", which addRow
		// skips.
		addRow(details, "数量", goods == null || TextUtils.isEmpty(goods.getAmount()) ? "" : goods.getAmount() + "份");
		// The amount to pay is payPrice when the server gives one, else the order total. The total
		// is shown struck through only when it differs from what is to be paid.
		String sum = order.getSumPrice();
		String pay = TextUtils.isEmpty(order.getPayPrice()) ? sum : order.getPayPrice();
		price.setText("￥" + (pay == null ? "" : pay));
		// For example, payPrice "80" with sumPrice "88" shows ￥80 and a struck ￥88; an empty
		// payPrice makes pay equal sum, so the struck price is hidden.
		if (TextUtils.isEmpty(sum) || sum.equals(pay)) {
			orgPrice.setVisibility(View.GONE);
		} else {
			orgPrice.setVisibility(View.VISIBLE);
			orgPrice.setText("￥" + sum);
			// setFlags replaces every paint flag, so anti-aliasing is set again alongside the
			// strike-through.
			orgPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		}
	}

	private void addRow(ViewGroup parent, String key, String value) {
		if (TextUtils.isEmpty(value)) {
			return;
		}
		View row = LayoutInflater.from(this).inflate(R.layout.pay_linear_item_layout, parent, false);
		((TextView) row.findViewById(R.id.pay_key_textview)).setText(key);
		((TextView) row.findViewById(R.id.pay_value_textview)).setText(value);
		parent.addView(row);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_back_layout) {
			finish();
		}
	}
}
