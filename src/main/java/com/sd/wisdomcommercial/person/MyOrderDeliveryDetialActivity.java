/*
 * Shows one takeout order in full and, while it is unpaid, lets the user go to payment with it.
 * initView reads the order number, goods id and status from the launching intent and sets up the
 * pay button from that status. getOrderInformation then posts the number and goods id. On code "0"
 * the reply's data becomes the order field and freshUi fills the screen from it; otherwise the
 * server's rmsg is shown as a toast. The pay handler reads the order field only when it is
 * clicked, so it sends the result of the latest successful fetch.
 */
package com.sd.wisdomcommercial.person;

import android.content.Context;
import android.content.Intent;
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
import com.sd.wisdomcommercial.main.ToPayActivity;
import com.sd.wisdomcommercial.util.Common;
import com.sd.wisdomcommercial.util.Tools;

import org.json.JSONObject;

/**
 * @Description:外卖订单详情details
 * @Package:com.sd.wisdomcommercial.person
 */

public class MyOrderDeliveryDetialActivity extends AjaxActivity {
	/**
	 * Activity reference used inside the callbacks to build the payment intent and the toast.
	 */
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.delivery_order_detaile_layout);
		context = this;
		initView();
		getOrderInformation();
	}

	/**
	 * These three fields are copied from the intent once, in initView. The number and the goods id
	 * key the fetch, and the status only sets the button's starting state.
	 */
	private String orderNum;
	private String goodsId;
	private String orderStaus;

	private void initView() {
		orderNum = getIntent().getStringExtra("orderNum");
		goodsId = getIntent().getStringExtra("goodsId");
		orderStaus = getIntent().getStringExtra("orderStaus");
		setTitleText("订单详情");
		hideNvaImageButton();
		// A click handler is attached only for status "1" (unpaid). Every other status removes the
		// button with GONE, so it takes no space.
		if ("1".equals(orderStaus)) {
			findViewById(R.id.order_goto_pay_textview).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,
									ToPayActivity.class);
							// putExtra accepts Order here only because Order is Serializable or
							// Parcelable.
							intent.putExtra("order", order);
							startActivity(intent);
						}
					});
		} else {
			findViewById(R.id.order_goto_pay_textview).setVisibility(View.GONE);
		}
	}

	@Override
	public void onRefesh(View v) {

		getOrderInformation();
	}

	/**
	 * Set only by a successful fetch, and read by the pay button's click handler.
	 */
	Order order;

	/**
	 * 描 述：获取订单信息 方法名：getOrderInformation
	 */
	private void getOrderInformation() {
		String url = "http://api.shop.example:8092/json/takeout/get";
		AjaxParams params = new AjaxParams();
		params.put("orderNum", orderNum);
		params.put("goodsId", goodsId);
		httpPost(url, params, new LoadCallback() {
			@Override
			public void success(String result) {
				// An empty reply is ignored without any message.
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject json = new JSONObject(result);
						// The raw value is compared, so the code must arrive as the JSON string
						// "0"; a numeric 0 goes to the else branch instead.
						if ("0".equals(json.get("code"))) {
							order = Tools.getBean(json.getString("data"),
									Order.class);
							freshUi(order);
						} else {
							// If rmsg is missing, getString throws, and the catch only logs it.
							Tools.tosat(context, json.getString("rmsg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

	}

	/**
	 * 描 述：刷新UI 参数：@param order 方法名：freshUi
	 */
	private void freshUi(Order order) {
		// A null order leaves every field showing the layout's defaults.
		if (order != null) {
			ImageView iamge = (ImageView) findViewById(R.id.order_pic_imageview);
			// Without goods, the picture and the name keep their layout defaults.
			if (order.getGoods() != null) {
				if (order.getGoods().getGoodsImage() != null
						&& order.getGoods().getGoodsImage().size() > 0) {
					ImageLoader.getInstance().displayImage(
							Common.SERVER_FILE_ADDRESSS
									+ order.getGoods().getGoodsImage().get(0),
							iamge);
				}
				((TextView) findViewById(R.id.order_name_textview)) // 外卖名
						.setText(order.getGoods().getGoodsName());
			}
			// state stays null for statuses outside "1" to "3", and setText(null) then shows an
			// empty field.
			String state = null;
			if ("1".equals(order.getOrderStatus())) {
				state = "未付款";
				((TextView) findViewById(R.id.order_goto_pay_textview))
						.setVisibility(View.VISIBLE);
			} else if ("2".equals(order.getOrderStatus())) {
				// For paid and cash-on-delivery orders the button is hidden with INVISIBLE, which
				// keeps its space, unlike the GONE used in initView.
				state = "已付款";
				((TextView) findViewById(R.id.order_goto_pay_textview))
						.setVisibility(View.INVISIBLE);
			} else if ("3".equals(order.getOrderStatus())) {
				state = "货到付款";
				((TextView) findViewById(R.id.order_goto_pay_textview))
						.setVisibility(View.INVISIBLE);
			}
			((TextView) findViewById(R.id.order_pay_textview)) // 支付状态
					.setText(state);
			((TextView) findViewById(R.id.order_count_textview)) // 数量
					.setText(order.getGoods() == null || order.getGoods().getAmount() == null ? "" : "数量："
							+ order.getGoods().getAmount() + "份");
			((TextView) findViewById(R.id.order_price_textview)) // 价格
					.setText(order.getSumPrice() + "元");
			// The user's name and address are written only when a forwarding user is present; the
			// phone below comes from the order itself.
			if (order.getForwardUser() != null) {
				((TextView) findViewById(R.id.order_user_name_textview)) // 用户名
						.setText(order.getForwardUser().getUserName());
				((TextView) findViewById(R.id.order_user_address_textview)) // 地址
						.setText(order.getForwardUser().getUserAddress());
			}
			((TextView) findViewById(R.id.order_user_phone_textview)) // 电话
					.setText(order.getPhoneNo());
			// The merchant's name and phone are written only when merchant data came back.
			if (order.getMerchant() != null) {
				((TextView) findViewById(R.id.order_company_name_textview)) // 商家名称
						.setText(order.getMerchant().getMerName());
				((TextView) findViewById(R.id.order_company_phone_textview)) // 商家电话
						.setText(order.getMerchant().getMerPhone());
			}
			((TextView) findViewById(R.id.order_number_textview)) // 订单号
					.setText(order.getOrderNum());
			((TextView) findViewById(R.id.order_jiaoyi_number_textview)) // 交易号
					.setText(order.getTransactionNo());
			((TextView) findViewById(R.id.order_date_textview)) // 订单日期
					.setText(order.getOrderDate());
		}
	}
}
