/*
 * Lists the signed-in user's hotel reservations. On create and on each refresh it posts userId to
 * the reservation list endpoint. When the reply code is "0", it parses the data array into
 * HotelOrder objects, replaces orderList and attaches a new Adapter. Tapping a row reads the order
 * at that position from orderList and opens HotelOrderDetialActivity with its orderNum. Adapter
 * renders each row from orderList and reuses row views through a ViewHolder stored as the view
 * tag. userId and httpPost come from AjaxActivity.
 */
package com.sd.wisdomcommercial.person;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sd.wisdomcommercial.AjaxActivity;
import com.sd.wisdomcommercial.R;
import com.sd.wisdomcommercial.afinal.AjaxParams;
import com.sd.wisdomcommercial.entiy.HotelOrder;
import com.sd.wisdomcommercial.inface.LoadCallback;
import com.sd.wisdomcommercial.util.Common;
import com.sd.wisdomcommercial.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HotelOrderAppointmentListActvity extends AjaxActivity{
	


	private Context context;
	/**
	 * Stays null until the first successful reply. The adapter is only set after this list is
	 * assigned, so row clicks index a loaded list.
	 */
	private ArrayList<HotelOrder> orderList;
	private ListView mListView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order_list_layout);
		context = this;
		initView();
		myOrder();
	}
	
	private void initView(){
		mListView = (ListView) findViewById(R.id.my_order_listview);
		hideNvaImageButton();
		setTitleText("酒店预约");
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HotelOrder order = orderList.get(position);
				Intent intent = new Intent(context,HotelOrderDetialActivity.class);

				intent.putExtra("orderNum", order.getOrderNum());
				startActivity(intent);
			}
		});
	}
	
	private void myOrder(){
		String url = "http://shop.example:8092/json/reserv/hotel/list";
		AjaxParams params = new AjaxParams();
		// userId is inherited from AjaxActivity and sent as-is.
		params.put("userId", userId);
		httpPost(url, params, new LoadCallback() {
			
			@Override
			public void success(String t) {
				try {
					JSONObject json = new JSONObject(t);
					// Any other code leaves the current list and adapter in place, and no message
					// is shown.
					if("0".equals(json.getString("code"))){
						orderList = Tools.parseFromJsons(json.getString("data"),new TypeToken<List<HotelOrder>>() {}.getType());
						// A new adapter is attached on every successful load, so a refresh
						// rebuilds the whole list view from the new orderList.
						mListView.setAdapter(new Adapter());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onRefesh(View v) {
		myOrder();
	}

	class Adapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Reports zero rows while orderList is null, for example before the first reply
			// arrives.
			return orderList==null?0:orderList.size();
		}

		@Override
		public Object getItem(int position) {
			return orderList==null?0:orderList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView==null){
				holder = new ViewHolder();
				// Inflated without a parent, then cached through setTag so recycled rows skip the
				// findViewById calls.
				convertView = LayoutInflater.from(context).inflate(R.layout.my_order_listview_item_layout,null);
				holder.name = (TextView) convertView.findViewById(R.id.my_order_listview_item_title);
				holder.image = (ImageView) convertView.findViewById(R.id.my_order_listview_item_pic);
				holder.payLayout = convertView.findViewById(R.id.listview_item_pay_layout);
				holder.pay = (TextView) convertView.findViewById(R.id.my_order_listview_item_pay_textview);
				holder.price = (TextView) convertView.findViewById(R.id.price_textview);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			HotelOrder order = (HotelOrder) getItem(position);
			holder.name.setText(order.getGoodsName());
			// Builds one line from two fields. For example, sumPrice 300 and amount 2 give
			// "总价：300元     房间数：2".
			holder.price.setText("总价："+order.getSumPrice()+"元     房间数："+order.getAmount());
			holder.pay.setText("到店时间："+order.getPresetTime());
			ArrayList<String> imageurl = order.getGoodsImage();
			// An order with no images keeps url empty, so the loader receives only the
			// SERVER_FILE_ADDRESSS prefix. Otherwise the first image in the list is used.
			String url = "";
			if(imageurl!=null&&imageurl.size()>0){
				url = imageurl.get(0);
			}
			ImageLoader.getInstance().displayImage(Common.SERVER_FILE_ADDRESSS+url, holder.image);
			return convertView;
		}
	}
	/**
	 * Holds one row's views, so getView fills them directly after reading the tag.
	 */
	class ViewHolder{
		TextView name,pay,price;
		ImageView image;
		View payLayout;
	}

}
