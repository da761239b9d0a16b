/*
 * Shows the user's favourites of one kind, products or merchants, chosen by the type extra.
 * myCollect posts the user id and type to the server. On code "0", setAdapter parses the data
 * array into entities and binds the matching adapter and click handler. A background thread then
 * replaces the local collection records of that type with the fetched ones. onRefesh repeats the
 * request.
 */
package com.sd.wisdomcommercial.person;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.sd.wisdomcommercial.AjaxActivity;
import com.sd.wisdomcommercial.R;
import com.sd.wisdomcommercial.adapter.CompanyListViewAdapter;
import com.sd.wisdomcommercial.adapter.GoodsListViewAdapter;
import com.sd.wisdomcommercial.afinal.AjaxParams;
import com.sd.wisdomcommercial.database.DBHelperMethod;
import com.sd.wisdomcommercial.entiy.Collect;
import com.sd.wisdomcommercial.entiy.Company;
import com.sd.wisdomcommercial.entiy.Product;
import com.sd.wisdomcommercial.inface.LoadCallback;
import com.sd.wisdomcommercial.main.CompanyDetailActivity;
import com.sd.wisdomcommercial.main.ProductDetailActivity;
import com.sd.wisdomcommercial.util.SharedPreferencesUtil;
import com.sd.wisdomcommercial.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyCollectActivity extends AjaxActivity {
	private Context context;
	private ListView mListView;
	private DBHelperMethod method;
	private int type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_collect_layout);
		context = this;
		
		initView();
		
		myCollect();
	}
	private void initView() {
		method = new DBHelperMethod(context);
		mListView = (ListView) findViewById(R.id.my_collect_listview);
		// 设置标题
		type = getIntent().getIntExtra("type", -1);
		if (type == 0) {
			setTitleText(getResources().getString(R.string.my_collect_product));
		} else if (type == 1) {
			setTitleText(getResources().getString(R.string.my_collect_company));
		}
		// 隐藏下载按钮
		hideNvaImageButton();
	}
	/**
	 * 我的收藏
	 */
	private void myCollect() {
		String url = "http://server.example:8092/json/user/collect";
		AjaxParams params = new AjaxParams();
		params.put("userId", SharedPreferencesUtil.getString("user_id"));
		params.put("favoriteType", String.valueOf(type));//0:商品1:商家
		httpPost(url, params, new LoadCallback() {
			@Override
			public void success(String t) {
				try {
					JSONObject json = new JSONObject(t);
					// getString turns a numeric code into text, so both "0" and 0 match. Other
					// codes and parse errors leave the list unchanged, and an error only prints
					// its stack trace.
					if("0".equals(json.getString("code"))){
						setAdapter(json.getString("data"),type);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * 按类型显示收藏列表
	 */
	private void setAdapter(String data,int type){
		if(type==0){//商品
			// The same parsed list backs the adapter, the click handler and the local copy, so
			// list positions line up across all three.
			final ArrayList<Product> product = Tools.parseFromJsons(data, new TypeToken<List<Product>>(){}.getType());
			GoodsListViewAdapter adapter = new GoodsListViewAdapter(context, product);
			mListView.setAdapter(adapter);
			productOnItemClick(product);
			/**
			 * 将收藏记录保存到本地数据库，避免进入详情页的时候，不显示收藏信息
			 */
			new Thread(new Runnable() {
				@Override
				public void run() {
					//先删除原有收藏记录
					method.deleteCollectAllRecoderByType("0");//0：商品1：商家
					// One record per product, with an empty merchant id, type "0" and the
					// userPhone value. It runs off the UI thread after the old type-0 rows are
					// deleted, so the local table ends up mirroring this response.
					for(Product p : product){
						Collect c = new Collect();
						c.setProductId(p.getGoodsId());
						c.setMerId("");
						c.setPhone(userPhone);
						c.setType("0");
						method.insertCollect(c);
					}
				}
			}).start();
		}else if(1 == type){//商家
			final ArrayList<Company> company = Tools.parseFromJsons(data, new TypeToken<List<Company>>(){}.getType());
			CompanyListViewAdapter adapter = new CompanyListViewAdapter(context, company);
			mListView.setAdapter(adapter);
			companyOnItemClick(company);
			/**
			 * 将收藏记录保存到本地数据库，避免进入详情页的时候，不显示收藏信息
			 */
			new Thread(new Runnable() {
				@Override
				public void run() {
					//先删除原有收藏记录
					method.deleteCollectAllRecoderByType("1");//0：商品1：商家
					// Merchant counterpart of the product loop: empty product id, the merchant's
					// merId and type "1".
					for(Company p : company){
						Collect c = new Collect();
						c.setProductId("");
						c.setMerId(p.getMerId());
						c.setPhone(userPhone);
						c.setType("1");
						method.insertCollect(c);
					}
				}
			}).start();

		}

	}

	/**
	 * 处理收藏的商品项点击
	 * @param product
	 */
	private void productOnItemClick(final ArrayList<Product> product){
		// Position indexes the list given to the adapter, so it maps to the tapped product.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent in = new Intent(context, ProductDetailActivity.class);
				in.putExtra("goodsId", product.get(position).getGoodsId());
				in.putExtra("goodsName", product.get(position).getGoodsName());
				startActivity(in);
			}
		});
	}

	/**
	 * 处理收藏的商家项点击
	 * @param company
	 */
	private void companyOnItemClick(final ArrayList<Company> company){
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Passes merId and merName, plus a bundle whose list entry is a new empty list.
				Intent in = new Intent(context, CompanyDetailActivity.class);
				in.putExtra("merId",company.get(position).getMerId());
				Bundle bundle = new Bundle();
				ArrayList<Company> list = new ArrayList<>();
				bundle.putSerializable("list", list);
				in.putExtras(bundle);
				in.putExtra("merName", company.get(position).getMerName());
				startActivity(in);

			}
		});
	}
	
	@Override
	public void onRefesh(View v) {
		// Refresh re-fetches with the type read in initView.
		myCollect();
	}
}
