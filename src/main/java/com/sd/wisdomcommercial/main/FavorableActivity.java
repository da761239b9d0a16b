/*
 * Shows a merchant's discounted goods in a list, and opens a product detail screen when a row is
 * tapped. onCreate reads the merchant id from the launching intent, sets up the list, then posts
 * that id to the discount endpoint. A reply whose code is "0" becomes a Company whose goods list
 * is stored in mProduct and shown through a fresh FavorableAdapter. The adapter and the click
 * listener both read mProduct by position. A refresh re-runs the same request.
 */
package com.sd.wisdomcommercial.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.sd.wisdomcommercial.inface.LoadCallback;
import com.sd.wisdomcommercial.util.Common;
import com.sd.wisdomcommercial.util.Tools;

import java.util.ArrayList;

import org.json.JSONObject;

public class FavorableActivity extends AjaxActivity implements View.OnClickListener {

	private Context context;
	private ListView mListView;
	private String mMerId;
	/**
	 * Goods from the last successful reply; null until then, which the adapter reports as zero
	 * rows.
	 */
	private ArrayList<Product> mProduct;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorable_layout);
		context = this;
		mMerId = getIntent().getStringExtra("merId");
		initView();
		httpPost();
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.favoeable_xlistview);
		getNvaBtn().setVisibility(View.INVISIBLE);
		setTitleText("优惠信息");

		// The position indexes straight into mProduct, which matches the tapped row only because
		// the adapter shows that same list in the same order; the detail screen receives the goods
		// id and name as extras.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, ProductDetailActivity.class);
				intent.putExtra("goodsId", mProduct.get(position).getGoodsId());
				intent.putExtra("goodsName", mProduct.get(position).getGoodsName());
				startActivity(intent);
			}
		});
	}

	public void httpPost() {
		String url = "http://mall.example:8092/json/goods/discount";
		AjaxParams params = new AjaxParams();
		params.put("merId", mMerId);
		// A null reply, a code other than "0", or a parse failure leaves the current list
		// untouched; parse errors are only printed.
		httpPost(url, params, new LoadCallback() {
			
			@Override
			public void success(String result) {
				if (result != null) {
					try {
						JSONObject json = new JSONObject(result);
						if ("0".equals(json.getString("code"))) {
							Company company = Tools.getBean(json.getString("data"), Company.class);
							setData(company);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	void setData(Company company) {
		if (company != null) {
			mProduct = company.getGoods();
			// A new adapter is set each time rather than notifying the old one, so a refresh
			// rebinds every row from the new list.
			mListView.setAdapter(new FavorableAdapter());
		}
	}

	@Override
	public void onClick(View v) {

	}
	
	@Override
	public void onRefesh(View v) {
		httpPost();
	}

	class FavorableAdapter extends BaseAdapter {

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
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a row is inflated and its views cached in a ViewHolder tag only
			// once, and later binds reuse that tag.
			if (view == null) {
				view = LayoutInflater.from(context).inflate(R.layout.favorable_listview_item_layout, null);
				holder = new ViewHolder();
				holder.image = (ImageView) view.findViewById(R.id.favorable_image_textview);
				holder.remarker = (TextView) view.findViewById(R.id.favorable_remarker_textview);
				holder.nowPrice = (TextView) view.findViewById(R.id.favorable_now_price_textview);
				holder.oldPrice = (TextView) view.findViewById(R.id.favorable_old_price_textview);
				holder.oldPriceLayout=view.findViewById(R.id.favorable_old_price_layoutw);
				holder.name = (TextView) view.findViewById(R.id.favorable_name_textview);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			Product p = mProduct.get(position);
			holder.name.setText(p.getGoodsName());
			holder.remarker.setText(p.getGoodsRemarks());
			holder.nowPrice.setText("￥" + p.getNowPrice());
			String oldprice = p.getGoodsPrice();
			// Both branches set visibility because a recycled row may still carry the state of the
			// product it last showed; an empty or null original price hides the whole old-price
			// block.
			if(TextUtils.isEmpty(oldprice)){
				holder.oldPriceLayout.setVisibility(View.GONE);
			}else{
				holder.oldPriceLayout.setVisibility(View.VISIBLE);
				holder.oldPrice.setText("￥" + oldprice);
			}
			// Only the first image is shown; with no images the empty string leaves just the
			// server file prefix as the address.
			ArrayList<String> imageUrl = p.getGoodsImage();
			String url = "";
			if (imageUrl != null && imageUrl.size() > 0) {
				url = imageUrl.get(0);
			}
			ImageLoader.getInstance().displayImage(Common.SERVER_FILE_ADDRESSS + url, holder.image);

			return view;
		}

	}

	class ViewHolder {
		ImageView image;
		TextView remarker;
		TextView nowPrice, oldPrice;
		TextView name;
		View oldPriceLayout;

	}
}
