/*
 * Searches products by name and shows the results in a paged XListView. A search key on the
 * keyboard runs a first search. Pull-down refresh reloads the first page, and pull-up loading
 * fetches the next page. search builds a query with a limit of 10 and a skip offset and sends it
 * through one of two HTTP helpers. setListViewData then replaces or extends mProductList and
 * attaches a new adapter. Tapping a row opens ProductDetailActivity with that product's id and
 * name.
 */
package com.sd.wisdomcommercial.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.sd.wisdomcommercial.AjaxActivity;
import com.sd.wisdomcommercial.R;
import com.sd.wisdomcommercial.adapter.GoodsListViewAdapter;
import com.sd.wisdomcommercial.afinal.AjaxParams;
import com.sd.wisdomcommercial.entiy.Product;
import com.sd.wisdomcommercial.inface.LoadCallback;
import com.sd.wisdomcommercial.util.FinalHttpUtils;
import com.sd.wisdomcommercial.util.Tools;
import com.sd.wisdomcommercial.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 搜索页面
 */
public class SearchActivity extends AjaxActivity implements View.OnClickListener, XListView.IXListViewListener{
	private EditText mSearchEdt;
	private XListView mXListView;
	/**
	 * Backs the list adapter; it is either replaced by a fresh result list or extended on
	 * load-more.
	 */
	private ArrayList<Product> mProductList = new ArrayList<Product>();
	private Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_layout);
		context = this;
		initView();
	}
	
	private void initView(){
		View searchTitleLayout = getSearchLayout();
		
		mXListView = (XListView) findViewById(R.id.search_list_view);
		mXListView.setPullLoadEnable(true);
		mXListView.setPullRefreshEnable(true);
		mXListView.setXListViewListener(this);
		setSearchVisiable();
		
		mSearchEdt = (EditText) searchTitleLayout.findViewById(R.id.search_edittext);
		searchTitleLayout.findViewById(R.id.search_title_cancel_layout).setOnClickListener(this);
		searchTitleLayout.findViewById(R.id.search_title_cancel).setOnClickListener(this);
		
		mSearchEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean isSearch = false;
				// Fires on the search IME action, an unspecified action, or the hardware search
				// key. Returning true marks the event as handled.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
				        || actionId == EditorInfo.IME_ACTION_UNSPECIFIED
				        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) {
					search(true, false);
					isSearch = true;
				}
				return isSearch;
			}
		});
		mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent in=new Intent();
				in.setClass(context, ProductDetailActivity.class);
				// The position is shifted by one before indexing, so row position 1 maps to
				// mProductList index 0.
				in.putExtra("goodsId", mProductList.get(position-1).getGoodsId());
				in.putExtra("goodsName", mProductList.get(position-1).getGoodsName());
				startActivity(in);
			}
		});
	}
	
	public void hideInputKeyboard(){
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_title_cancel_layout:
		case R.id.search_title_cancel:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * isFirst clears the list and uses httpPost; otherwise FinalHttpUtils.post is used. pull sets
	 * skip to the current list size. For example, with 20 products loaded, load-more sends skip 20
	 * and limit 10. An empty search text sends nothing.
	 */
	private void search(final boolean isFirst, final boolean pull){
		String searchString = mSearchEdt.getText().toString().trim();
		if (!TextUtils.isEmpty(searchString)) {
			int skip = 0;
			if (pull) {
				int size = mProductList.size();
				if (size > 0) {
					skip = size;
				}
			}
			String url = "http://mall.example:8092/json/goods/search";
			AjaxParams params = new AjaxParams();
			params.put("limit", "10");
			params.put("skip", String.valueOf(skip));
			params.put("goodsName", searchString);
			if (isFirst) {
				mProductList.clear();
				httpPost(url, params, new LoadCallback() {
					@Override
					public void success(String t) {
						try {
							JSONObject json = new JSONObject(t);
							// In this branch, a non-"0" code leaves the list and the indicators
							// untouched.
							if ("0".equals(json.getString("code"))) {
								ArrayList<Product> productList = Tools.parseFromJsons(json.getString("data"), new TypeToken<List<Product>>(){}.getType());
								setListViewData(productList, pull);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} else {
				FinalHttpUtils.post(context, url, params, new FinalHttpUtils.FinalHttpLisener() {
					public void response(String result) {
						try {
							JSONObject json = new JSONObject(result);
							if ("0".equals(json.getString("code"))) {
								ArrayList<Product> productList = Tools.parseFromJsons(json.getString("data"), new TypeToken<List<Product>>(){}.getType());
								setListViewData(productList, pull);
							} else {
								// Stops the refresh and load-more indicators when the server
								// reports a non-"0" code.
								onLoad();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
			
		}
	}
	
	private void setListViewData(ArrayList<Product> productList, boolean pull){
		if (productList != null) {
			onLoad();
			// A page with fewer than 10 items is treated as the last one. For example, 7 results
			// turn load-more off. Exactly 10 keeps it on, even if nothing follows.
			if (productList.size() < 10) {//少于一页则不允许上拉加载
				mXListView.setPullLoadEnable(false);
			} else {
				mXListView.setPullLoadEnable(true);
			}
			if (pull) {
				mProductList.addAll(productList);
			} else {
				// The field now points at the parsed list itself, so a later append adds to that
				// list.
				mProductList  = productList;
			}
			// A new adapter over the whole list is set on every load, including appends.
			GoodsListViewAdapter listAdapter = new GoodsListViewAdapter(context, mProductList);
			mXListView.setAdapter(listAdapter);
		}
	}
	@Override
	public void onRefesh(View v) {
		search(true, false);
	}

	@Override
	public void onRefresh() {
		search(false, false);
	}
	@Override
	public void onLoadMore() {
		search(false, true);
	}
	
	/**
	 * Ends both the pull-down and the pull-up indicators together.
	 */
	private void onLoad() {
		mXListView.stopLoadMore();
		mXListView.stopRefresh();
	}
	
}
