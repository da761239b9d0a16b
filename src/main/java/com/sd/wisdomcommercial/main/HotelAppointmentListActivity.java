/*
 * Lists a hotel merchant's bookable rooms under a header with the hotel's name and address, and
 * hands a chosen room to the reservation screen. The merchant id from the launching intent is
 * posted through FinalHttpUtils. A reply with code "0" becomes a Company whose name and address
 * fill the header and whose goods list is given to a new HotelAdapter. Each row's booking button
 * starts HotelReservationActivity with that row's Product and the same merchant id, which that
 * screen reads back from the intent. A refresh repeats the request.
 */
package com.sd.wisdomcommercial.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sd.wisdomcommercial.AjaxActivity;
import com.sd.wisdomcommercial.R;
import com.sd.wisdomcommercial.afinal.AjaxParams;
import com.sd.wisdomcommercial.entiy.Company;
import com.sd.wisdomcommercial.entiy.Product;
import com.sd.wisdomcommercial.util.Common;
import com.sd.wisdomcommercial.util.FinalHttpUtils;
import com.sd.wisdomcommercial.util.Tools;

import java.util.ArrayList;

import org.json.JSONObject;

public class HotelAppointmentListActivity extends AjaxActivity {

	private ListView mListView; // 列表
	private String mMerId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_appointment_list_layout);
		mMerId = this.getIntent().getStringExtra("merId");
		mListView = (ListView) this.findViewById(R.id.hotel_appointment_listview);
		hideNvaImageButton();
		setTitleText("酒店预约");
		httpPost();
	}

	public void httpPost() {
		String url = "http://mall.example:8092/json/reserv/hotel";
		AjaxParams params = new AjaxParams();
		params.put("merId", mMerId);
		// A null reply or a non-"0" code is ignored, but a parse failure also shows the
		// network-error toast.
		FinalHttpUtils.post(this, url, params, new FinalHttpUtils.FinalHttpLisener() {
			
			@Override
			public void response(String result) {
				if (result != null) {
					try {
						JSONObject json = new JSONObject(result);
						if ("0".equals(json.getString("code"))) {
							Company company = Tools.getBean(json.getString("data"), Company.class);
							setData(company);
						}
					} catch (Exception e) {
						e.printStackTrace();
						Tools.tosat(HotelAppointmentListActivity.this, getResources().getString(R.string.network_exception));
					}
				}
			}
		});
	}

	private void setData(Company company) {
		if (company != null) {
			ArrayList<Product> goods = company.getGoods();
			// The header views live in the activity layout, not in the rows, so they are looked up
			// here on each successful reply.
			TextView hotel_name_textview = (TextView) HotelAppointmentListActivity.this
					.findViewById(R.id.hotel_name_textview);
			hotel_name_textview.setText(company.getMerName());

			TextView hotel_address_textview = (TextView) HotelAppointmentListActivity.this
					.findViewById(R.id.hotel_address_textview);
			hotel_address_textview.setText(company.getMerAddr());

			mListView.setAdapter(new HotelAdapter(goods));
		}
	}

	@Override
	public void onRefesh(View v) {
		httpPost();
	}

	class HotelAdapter extends BaseAdapter {

		/**
		 * The adapter keeps its own reference to the goods list, so a refresh that builds a new
		 * adapter does not change the list an older adapter reads.
		 */
		ArrayList<Product> mProduct;

		public HotelAdapter(ArrayList<Product> mProducts) {
			this.mProduct = mProducts;
		}

		@Override
		public int getCount() {

			return mProduct == null ? 0 : mProduct.size();
		}

		@Override
		public Object getItem(int position) {
			return mProduct.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(HotelAppointmentListActivity.this)
						.inflate(R.layout.hotel_appointment_listitem_layout, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.hotel_name_textview);
				holder.remarker = (TextView) convertView.findViewById(R.id.hotel_remarker_textview);
				holder.nowPrice = (TextView) convertView.findViewById(R.id.hotel_nowprice_textview);
				holder.oldPrice = (TextView) convertView.findViewById(R.id.hotel_oldprice_textview);
				holder.appointment = (TextView) convertView.findViewById(R.id.hotel_goto_appointment_textview);
				holder.image = (ImageView) convertView.findViewById(R.id.hotel_imageview);
				holder.oldPriceLayout=convertView.findViewById(R.id.old_price_relayout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			 // Declared final so the click listener below captures this bind's product; the
			 // listener is replaced on every bind because a recycled row would otherwise book the
			 // product it showed before.
			 final Product pro = mProduct.get(position);
			holder.name.setText(pro.getGoodsName());
			holder.remarker.setText(pro.getGoodsRemarks());
			holder.nowPrice.setText("￥" + pro.getNowPrice());
			// Visibility is set in both branches because a recycled row keeps whatever the
			// previous product left; a missing original price hides its whole block.
			if(TextUtils.isEmpty(pro.getGoodsPrice())){
				holder.oldPriceLayout.setVisibility(View.GONE);
			}else{
				holder.oldPriceLayout.setVisibility(View.VISIBLE);
				holder.oldPrice.setText("￥" + pro.getGoodsPrice());
			}
			holder.appointment.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(HotelAppointmentListActivity.this, HotelReservationActivity.class);
					// The Product travels as an intent extra that the reservation screen reads
					// with getSerializableExtra; the merchant id is passed on for its submit
					// request.
					intent.putExtra("product", pro);
					intent.putExtra("merId", mMerId);
					startActivity(intent);
				}
			});

			// Only the first image is loaded; with none, the file-server prefix alone is passed to
			// the image loader.
			ArrayList<String> imageurl = pro.getGoodsImage();
			String url = "";
			if (imageurl != null && imageurl.size() > 0) {
				url = imageurl.get(0);
			}
			ImageLoader.getInstance().displayImage(Common.SERVER_FILE_ADDRESSS + url, holder.image);

			return convertView;

		}

	}

	class ViewHolder {
		ImageView image; // 图片
		TextView name; // 名称
		TextView remarker; // 描述
		TextView nowPrice, oldPrice; // 新老价格
		TextView appointment; // 预定
		 View oldPriceLayout;
	}
}
