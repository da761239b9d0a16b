/*
 * Shows a paged list of recommended products, ten per request. getPushMessage works out the skip
 * offset and posts the request, and setAdapter either replaces the list and its adapter or appends
 * the new page. The first load and the title refresh go through httpPost; pull-to-refresh and
 * load-more go through FinalHttpUtils.post and stop the list indicators on failure. Tapping a row
 * opens ProductDetailActivity, and the back key or back title opens MainActivity.
 */
package com.sd.wisdomcommercial.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sd.wisdomcommercial.AjaxActivity;
import com.sd.wisdomcommercial.MainActivity;
import com.sd.wisdomcommercial.R;
import com.sd.wisdomcommercial.afinal.AjaxParams;
import com.sd.wisdomcommercial.entiy.Product;
import com.sd.wisdomcommercial.inface.LoadCallback;
import com.sd.wisdomcommercial.util.Common;
import com.sd.wisdomcommercial.util.FinalHttpUtils;
import com.sd.wisdomcommercial.util.Tools;
import com.sd.wisdomcommercial.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PushActivity extends AjaxActivity implements View.OnClickListener,AdapterView.OnItemClickListener,XListView.IXListViewListener {

	private Context context;
	private XListView mXListView;
	/**
	 * Rows shown by Adapter, which reads this field directly. A refresh replaces it and a
	 * load-more appends to it.
	 */
	private ArrayList<Product> product = new ArrayList<Product>();
	/**
	 * Created each time a non-pull reply arrives; load-more replies only notify it.
	 */
	private Adapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_layout);
		context = this;
		initView();
		getPushMessage(true,false);
	}
	private void initView() {
		mXListView = (XListView) findViewById(R.id.push_xlistview);
		setTitleText("每日推荐");
		hideNvaImageButton();
		mXListView.setOnItemClickListener(this);
		mXListView.setXListViewListener(this);
		// Both gestures start enabled; setAdapter turns load-more off once a page returns fewer
		// than ten items.
		mXListView.setPullLoadEnable(true);
		mXListView.setPullRefreshEnable(true);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_layout:
			Intent in=new Intent();
			in.setClass(context, MainActivity.class);
			startActivity(in);
			break;
		default:
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is skipped and the rest shift by one, so position 1 opens product 0.
		if (position > 0) {
			Intent intent = new Intent();
			intent.putExtra("goodsId",product.get(position - 1).getGoodsId());
			intent.putExtra("goodsName",product.get(position - 1).getGoodsName());
			intent.setClass(context, ProductDetailActivity.class);
			startActivity(intent);
		}	
	}
	
	private void getPushMessage(boolean first,boolean pull) {
		// Load-more continues after the rows already held: with 20 products loaded the skip is 20.
		// A refresh or first load always uses 0.
		int skip = 0;
		if (pull) {
			int size = product.size();
			if (size > 0) {
				skip = size;
			}
		}
		String url = "http://shop.example:8092/json/goods/advert";
		AjaxParams params = new AjaxParams();
		params.put("limit", "10");
		params.put("skip", skip + "");
		// The first-load path handles only a successful reply. The gesture path below also stops
		// the indicators on a non-zero code or a parse error, so the list does not stay in a
		// loading state.
		if (first) {
			httpPost(url, params, new LoadCallback() {
				
				@Override
				public void success(String result) {
					try {
						JSONObject json = new JSONObject(result);
						if ("0".equals(json.getString("code"))) {
							ArrayList<Product> productList = Tools.parseFromJsons(json.getString("data"),new TypeToken<List<Product>>(){}.getType());
							setAdapter(productList,pull);	
						}		
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			FinalHttpUtils.post(context, url, params, new FinalHttpUtils.FinalHttpLisener() {
				
				@Override
				public void response(String result) {
					try {
						JSONObject json = new JSONObject(result);
						if ("0".equals(json.getString("code"))) {
							ArrayList<Product> productList = Tools.parseFromJsons(json.getString("data"),new TypeToken<List<Product>>(){}.getType());
							setAdapter(productList,pull);
							
						} else {
							onLoad();
						}
					
					} catch (Exception e) {
						e.printStackTrace();
						onLoad();
					}
				}
			});
		}
	}
	/**
	 * Stops both the header and the footer indicator, whichever gesture started the request.
	 */
	private void onLoad() {
		mXListView.stopRefresh();
		mXListView.stopLoadMore();
	}
	/**
	 * 适配器
	 * @param productList
	 * @param pull
	 */
	private void setAdapter(ArrayList<Product> productList, boolean pull) {
		// Runs before the null check so the indicators stop even when parsing gave no list.
		onLoad();
		 if (productList != null) {
			 // A short page means the end was reached: 7 items turn load-more off. Exactly 10
			 // keeps it on, so the next load-more may come back empty.
			 if(productList.size() < 10){
				mXListView.setPullLoadEnable(false);
		    } else {
		    	mXListView.setPullLoadEnable(true);
		    }
			 if (pull) {
				 product.addAll(productList);
				 adapter.notifyDataSetChanged();
			} else {
				// Replaces the whole list on refresh and binds a new adapter to it.
				product = productList;
				adapter = new Adapter();
				mXListView.setAdapter(adapter);
			}
		}
	}
	class Adapter extends BaseAdapter{
		@Override
		public int getCount() {
			return product.size();
		}

		@Override
		public Object getItem(int position) {
			return product.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated once; its views are found once and kept in a ViewHolder stored in
			// the tag, then reused when Android recycles the row.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView  = LayoutInflater.from(context).inflate(R.layout.push_listview_item_layout, null);
				holder.name = (TextView) convertView.findViewById(R.id.push_listview_item_title);
				holder.address = (TextView) convertView.findViewById(R.id.push_listview_item_address);
				holder.description = (TextView) convertView.findViewById(R.id.push_listview_item_description);
				holder.price = (TextView) convertView.findViewById(R.id.push_listview_item_price);
				holder.sold = (TextView) convertView.findViewById(R.id.push_soled_textview);
				holder.image = (ImageView) convertView.findViewById(R.id.push_listview_item_pic);
				convertView.setTag(holder);
				
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Product p = product.get(position);
			holder.name.setText(p.getGoodsName());
			holder.description.setText(p.getGoodsRemarks());
			holder.price.setText(p.getNowPrice());
			// Only the first image is shown, prefixed with the file server address; a product without
			// images clears the recycled row's picture.
			if ((p.getGoodsImage()!=null) && (p.getGoodsImage().size() > 0)) {
				ImageLoader.getInstance().displayImage(Common.SERVER_FILE_ADDRESSS + p.getGoodsImage().get(0), holder.image);
			} else {
				ImageLoader.getInstance().displayImage(null, holder.image);
			}
			
			return convertView;
		}
		
	}
	

	
	 
	 /**
	  * Holds the views of one inflated row so getView does not search for them again.
	  */
	 class ViewHolder{
		 // 图片
		  ImageView image;
		  // 名称
		  TextView name;
		  // 详细信息
		  TextView description;
		  // 门店地址
		  TextView address;
		  // 现价
		  TextView price;
		  //销量
		  TextView sold;
	}
	 
	 
	 @Override 
		public boolean onKeyDown(int keyCode, KeyEvent event){ 
			 // On the down action of any key, MainActivity opens. Returning true for every key
			 // code marks each key event as handled here.
			 if(event.getAction()==KeyEvent.ACTION_DOWN){
				 Intent in=new Intent();
					in.setClass(context, MainActivity.class);
					startActivity(in);
			 }
		 return true; 
		} 
	@Override
	public void onRefesh(View v) {
		// The title refresh reloads the first page through the same path as onCreate.
		getPushMessage(true,false);
	}
	@Override
	public void onRefresh() {
		// Pull-to-refresh asks again from skip 0 and replaces the list.
		getPushMessage(false,false);
	}
	@Override
	public void onLoadMore() {
		// Load-more asks for the page after the current rows and appends it.
		getPushMessage(false,true);
		
	}
}
