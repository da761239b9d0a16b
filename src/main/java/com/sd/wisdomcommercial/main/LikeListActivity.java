/*
 * Shows a pageable list of recommended products for this device and, when a location fix exists,
 * its position, fetched ten at a time from a JSON endpoint. getListData builds the request and
 * uses its first flag to pick one of two HTTP helpers. Both helpers pass the parsed product list
 * to setListViewData, which either appends a page or replaces the whole list and binds a new
 * adapter. The XListView pull-to-refresh and load-more callbacks, and the onRefesh hook, all lead
 * back into getListData.
 */
package com.sd.wisdomcommercial.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.sd.wisdomcommercial.AjaxActivity;
import com.sd.wisdomcommercial.R;
import com.sd.wisdomcommercial.adapter.GoodsListViewAdapter;
import com.sd.wisdomcommercial.afinal.AjaxParams;
import com.sd.wisdomcommercial.entiy.Product;
import com.sd.wisdomcommercial.inface.LoadCallback;
import com.sd.wisdomcommercial.inface.Refresh;
import com.sd.wisdomcommercial.util.Common;
import com.sd.wisdomcommercial.util.FinalHttpUtils;
import com.sd.wisdomcommercial.util.Tools;
import com.sd.wisdomcommercial.view.XListView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 猜你喜欢
 */
public class LikeListActivity extends AjaxActivity implements View.OnClickListener,XListView.IXListViewListener, Refresh 
{
	private Context context;
	/**
	 * Backing list handed to the adapter; onItemClick reads from it directly, so it must hold the
	 * same rows the adapter shows.
	 */
	private ArrayList<Product>mProductList=new ArrayList<Product>();
	private GoodsListViewAdapter goodsAdapter;
	private XListView mXListView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.like_list_layout);
		context=this;
		initView();
		getListData(true,false);
	}

	private void initView() 
	{
		setTitleText("猜你喜欢");
		hideNvaImageButton();
		
		mXListView=(XListView) findViewById(R.id.like_list_listview);
		mXListView.setPullRefreshEnable(true);
		mXListView.setPullLoadEnable(true);
		mXListView.setXListViewListener(this);
		goodsAdapter=new GoodsListViewAdapter(context,mProductList);
		mXListView.setAdapter(goodsAdapter);
		mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position is offset by one for the list header
				Intent intent=new Intent(context, ProductDetailActivity.class);
				// The first list position is taken by the header, so tapping the first product
				// gives position 1 and reads index 0.
				intent.putExtra("goodsId", mProductList.get(position-1).getGoodsId());
				intent.putExtra("goodsName", mProductList.get(position-1).getGoodsName());
				startActivity(intent);
			}
		});
	}

			
	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.title_back_layout:
			finish();
			break;
		}
	}


	/**
	 * first selects httpPost over FinalHttpUtils.post; pull means append the next page rather than
	 * reload from the start.
	 */
	private void getListData(boolean first,final boolean pull) {
		String url="http://api.commerce.example:8092/json/goods/master";
		int skip = 0;
		
		// The paging offset equals the rows already held: with 20 products loaded, load-more sends
		// skip=20 and limit=10, while a refresh always sends skip=0.
		if (pull) {
			int size = mProductList.size();
			if (size>0) {
				skip = size;
			}
		}
		AjaxParams params=new AjaxParams();
		params.put("limit", "10");
		params.put("merWlanapmac", Tools.getMACAddress(context));
		params.put("skip", skip+"");
		// Coordinates are sent only once a location fix exists; gpsX carries longitude and gpsY
		// carries latitude.
		if (Common.mBDLocation!=null) {
			double lng=Common.mBDLocation.getLongitude();
			double lat=Common.mBDLocation.getLatitude();
			params.put("gpsX", lng+"");
			params.put("gpsY", lat+"");
		}
		if (first) {
			httpPost(url, params, new LoadCallback() {
				@Override
				public void success(String result) {
					try {
						JSONObject json=new JSONObject(result);
						// Only a code of "0" counts as success; any JSON or parse error is printed
						// and the list is left as it was.
						if ("0".equals(json.getString("code"))) {
							ArrayList<Product>proList=Tools.parseFromJsons(json.getString("data"),new TypeToken<ArrayList<Product>>() {}.getType());
							setListViewData(proList, pull);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
				}
			});
		}else {
			FinalHttpUtils.post(context, url, params, new FinalHttpUtils.FinalHttpLisener() {
				@Override
				public void response(String result) {
					try {
						JSONObject json=new JSONObject(result);
						if ("0".equals(json.getString("code"))) {
							ArrayList<Product>proList=Tools.parseFromJsons(json.getString("data"),new TypeToken<ArrayList<Product>>() {}.getType());
							setListViewData(proList, pull);
							}else {
								onLoad();
							}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		
	}

	private void setListViewData(ArrayList<Product> productList,boolean pull) {
		if (productList!=null) {
			onLoad();
			// A page shorter than the limit of 10 means nothing follows, so load-more is switched
			// off; for example, 7 returned rows disable it and 10 keep it on.
			if (productList.size()<10) {
				mXListView.setPullLoadEnable(false);
			}else {
				mXListView.setPullLoadEnable(true);
			}
			if (pull) {
				mProductList.addAll(productList);
				// An appended page changes the list the adapter already holds, so a data-set
				// notification is enough to show the new rows.
				goodsAdapter.notifyDataSetChanged();
			} else{
				// On reload the fetched list replaces the backing field, and the old adapter still
				// points at the previous list, so a new adapter is built and bound instead of
				// notifying the old one.
				mProductList=productList;
				goodsAdapter=new GoodsListViewAdapter(context, mProductList);
				mXListView.setAdapter(goodsAdapter);
			}
		}
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh reloads from offset 0 through FinalHttpUtils.post.
		getListData(false,false);
	}

	@Override
	public void onLoadMore() {
		// Load-more requests the page that follows the rows already shown.
		getListData(false,true);
	}
	
	private void onLoad() {
		mXListView.stopLoadMore();
		mXListView.stopRefresh();
	}

	@Override
	public void onRefesh(View v) {
		getListData(true,false);
	}
}
