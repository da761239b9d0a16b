/*
 * Shows one food reservation order. The order number and goods id from the launching intent are
 * posted to the server. On a code "0" reply, the data object is parsed into an Order and copied
 * field by field into the detail layout. Any other code shows the server's rmsg in a toast, and
 * onRefesh re-runs the same request.
 */
package com.sd.wisdomcommercial.person;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sd.wisdomcommercial.AjaxActivity;
import com.sd.wisdomcommercial.R;
import com.sd.wisdomcommercial.afinal.AjaxParams;
import com.sd.wisdomcommercial.entiy.Order;
import com.sd.wisdomcommercial.inface.LoadCallback;
import com.sd.wisdomcommercial.util.Common;
import com.sd.wisdomcommercial.util.Tools;

import org.json.JSONObject;

public class MyOrderAppointmentDetialActivity extends AjaxActivity {
	private Context context;
	private Order order;
	private String orderNum;
	private String goodsId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detaile_layout);
		context = this;
		initView();
		getOrderInformation();
	}

	private void initView() {
		orderNum = getIntent().getStringExtra("orderNum");
		goodsId = getIntent().getStringExtra("goodsId");
		setTitleText("订单详情");
		hideNvaImageButton();
		//去支付界面
		findViewById(R.id.order_goto_pay_textview).setVisibility(View.GONE);
		findViewById(R.id.order_jiaoyi_number_layout).setVisibility(View.GONE);
	}

	@Override
	public void onRefesh(View v) {
		getOrderInformation();
	}

	/**
	 * 获取订单信息
	 */
	private void getOrderInformation() {
		String url = "http://server.example:8092/json/reserv/food/get";
		AjaxParams params = new AjaxParams();
		params.put("orderNum", orderNum);
		params.put("goodsId", goodsId);
		httpPost(url, params, new LoadCallback() {
			@Override
			public void success(String result) {
				// An empty body is ignored without a message, and parse failures are only printed.
				if(!TextUtils.isEmpty(result)) {
					try {
						JSONObject json = new JSONObject(result);
						// json.get returns the raw value, so only the string "0" matches; a
						// numeric 0 is an Integer, which takes the else branch and shows rmsg.
						if ("0".equals(json.get("code"))) {
							order = Tools.getBean(json.getString("data"), Order.class);
							freshUi(order);
						} else {
							Tools.tosat(context,json.getString("rmsg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * 刷新UI
	 */
	private void freshUi(final Order order) {
		// A null Order leaves the layout as it was.
		if (order != null) {
			ImageView iamge = (ImageView) findViewById(R.id.order_pic_imageview);
			// Goods fields are set only when goods is present. The picture needs a non-empty image
			// list and uses its first entry appended to Common.SERVER_FILE_ADDRESSS. The count
			// reads 数量：2份 for amount 2 and stays empty when amount is null.
			if(null!=order.getGoods()){
				if (order.getGoods().getGoodsImage() != null
						&& order.getGoods().getGoodsImage().size() > 0) {
					ImageLoader.getInstance().displayImage(Common.SERVER_FILE_ADDRESSS
							+ order.getGoods().getGoodsImage().get(0), iamge);
				}
				((TextView) findViewById(R.id.order_name_textview)).setText(order
						.getGoods().getGoodsName());
				((TextView) findViewById(R.id.order_count_textview)).setText(order
						.getGoods().getAmount()==null?"":("数量："+order
								.getGoods().getAmount()+"份"));
			}
			((TextView) findViewById(R.id.order_price_textview))
					.setText(order.getSumPrice()+ "元");
			((TextView) findViewById(R.id.order_user_name_textview))
					.setText(order.getPresetPerson());
			((TextView) findViewById(R.id.order_user_phone_textview))
					.setText(order.getPhoneNo());
			// Merchant name and phone stay unset when the order carries no merchant.
			if(null!=order.getMerchant()){
				((TextView) findViewById(R.id.order_company_name_textview))
						.setText(order.getMerchant().getMerName());
				((TextView) findViewById(R.id.order_company_phone_textview))
						.setText(order.getMerchant().getMerPhone());
			}
			((TextView) findViewById(R.id.order_number_textview))
					.setText(order.getOrderNum());
			((TextView) findViewById(R.id.order_date_textview))
					.setText(order.getOrderDate());
		}
	}

}
