/*
 * Shows the details of one order, fetched from the server by the order number the launching intent
 * carries under "orderNum". onCreate reads that number and wires the pay button before the first
 * request, and onRefesh repeats the same request. A reply whose code is "0" is parsed into the
 * order field and drawn by freshUi. The pay button later forwards that same field to
 * ToPayActivity. Any other code shows the server's rmsg text as a toast and leaves the screen as
 * it was.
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

public class OrderDetailActivity extends AjaxActivity {

	private String orderNum;
	private Context context;
	
	/**
	 * Last order parsed from a successful reply; it stays null until the first reply with code "0"
	 * arrives.
	 */
	Order order;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detaile_layout);
		context = this;
		initView();
		// Must follow initView, because initView reads the orderNum that this request sends.
		getOrderInformation();
	};
	
	private void initView(){
		orderNum = getIntent().getStringExtra("orderNum");
		setTitleText("订单详情");
		hideNvaImageButton();
		// freshUi shows this button for status "1" and hides it for status "2".
		findViewById(R.id.order_goto_pay_textview).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent in = new Intent(context,ToPayActivity.class);
				in.putExtra("order", order);
				startActivity(in);
			}
		});
	}

	@Override
	public void onRefesh(View v) {
		getOrderInformation();
	}

	private void getOrderInformation() {
		String url = "http://api.shop.example:8092/json/order";
		AjaxParams params = new AjaxParams();
		params.put("orderNum", orderNum);
		httpPost(url, params, new LoadCallback() {
			@Override
			public void success(String result) {
				// A null or empty reply is ignored, so whatever the screen showed before stays.
				if(TextUtils.isEmpty(result)) return;
				try {
					JSONObject json = new JSONObject(result);
					// get returns the raw JSON value, so this matches only when code is the string
					// "0"; a numeric 0 is an Integer and falls to the rmsg branch.
					if("0".equals(json.get("code"))){
						order = Tools.getBean(json.getString("data"), Order.class);
						freshUi(order);
					}else{
						Tools.tosat(context, json.getString("rmsg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Fills the views from the order and does nothing for null; only the first goods image is
	 * loaded, with Common.SERVER_FILE_ADDRESSS prepended to its path.
	 */
	private void freshUi(Order order) {
		if(order!=null){
			ImageView iamge = (ImageView) findViewById(R.id.order_pic_imageview);
			if(order.getGoods()!=null){
				if(order.getGoods().getGoodsImage()!=null && order.getGoods().getGoodsImage().size()>0){
					ImageLoader.getInstance().displayImage(Common.SERVER_FILE_ADDRESSS+order.getGoods().getGoodsImage().get(0), iamge);
				}
				
				((TextView)findViewById(R.id.order_name_textview)).setText(order.getGoods().getGoodsName());
			}
			// For a status other than "1" or "2", state stays null, so the status text is cleared
			// and the pay button keeps its previous visibility.
			String state = null;
			if("1".equals(order.getOrderStatus())){
				state = "未付款";
				((TextView)findViewById(R.id.order_goto_pay_textview)).setVisibility(View.VISIBLE);
			}else if("2".equals(order.getOrderStatus())){
				state = "已付款";
				((TextView)findViewById(R.id.order_goto_pay_textview)).setVisibility(View.INVISIBLE);
			}
			((TextView)findViewById(R.id.order_pay_textview)).setText(state);
			((TextView)findViewById(R.id.order_count_textview)).setText(order.getGoods()==null||order.getGoods().getAmount()==null?"":"数量："+order.getGoods().getAmount()+"份");
			((TextView)findViewById(R.id.order_price_textview)).setText(order.getSumPrice()+"元");
			// When there is no forwarding user or no merchant, those views keep their layout
			// defaults.
			if(order.getForwardUser()!=null){
				((TextView)findViewById(R.id.order_user_name_textview)).setText(order.getForwardUser().getUserName());
				((TextView)findViewById(R.id.order_user_phone_textview)).setText(order.getForwardUser().getPhonoNo());
			}
			if(order.getMerchant()!=null){
				((TextView)findViewById(R.id.order_company_name_textview)).setText(order.getMerchant().getMerName());
				((TextView)findViewById(R.id.order_company_phone_textview)).setText(order.getMerchant().getMerPhone());
			}
			((TextView)findViewById(R.id.order_number_textview)).setText(order.getOrderNum());
			((TextView)findViewById(R.id.order_jiaoyi_number_textview)).setText(order.getTransactionNo());
			((TextView)findViewById(R.id.order_date_textview)).setText(order.getOrderDate());
			
		}
	}
}
