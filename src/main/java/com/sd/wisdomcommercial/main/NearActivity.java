/*
 * Shows nearby merchants in a pull-to-refresh list, fetched ten at a time from a GPS listing
 * endpoint around the device location or a fixed fallback point. nearCompanyList builds each
 * request, and both response paths end in setListViewData, which replaces or extends mCompanyList
 * and stops the list's refresh and load-more indicators. Tapping a row adds that merchant to the
 * shared Common.recentExploreCompanyList, writes that list to a file and opens
 * NearCompanyDetailActivity with the merchant id, the name and the whole loaded list.
 */
package com.sd.wisdomcommercial.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.sd.wisdomcommercial.AjaxActivity;
import com.sd.wisdomcommercial.R;
import com.sd.wisdomcommercial.adapter.CompanyListViewAdapter;
import com.sd.wisdomcommercial.afinal.AjaxParams;
import com.sd.wisdomcommercial.entiy.Company;
import com.sd.wisdomcommercial.inface.LoadCallback;
import com.sd.wisdomcommercial.util.Common;
import com.sd.wisdomcommercial.util.FileUtils;
import com.sd.wisdomcommercial.util.FinalHttpUtils;
import com.sd.wisdomcommercial.util.Tools;
import com.sd.wisdomcommercial.view.XListView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * @Describe: 附近商家界面
 */
public class NearActivity extends AjaxActivity implements View.OnClickListener,
		XListView.IXListViewListener {
	
	private XListView mXListView;
	
	private Context context;
	
	/**
	 * Replaced, not cleared, on a non-append load, so the adapter has to be rebuilt around the new
	 * list at that point.
	 */
	private ArrayList<Company> mCompanyList = new ArrayList<Company>();
	private CompanyListViewAdapter listAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.near_layout);
		context = this;
		initView();
		
		nearCompanyList(true, false);
	}

	/**
	 * 
	 * @return void
	 * @Describe 初始化UI
	 */
	private void initView() {
		setTitleText(getResources().getString(R.string.near_text));
		mXListView = (XListView) findViewById(R.id.near_x_listview);
		mXListView.setPullRefreshEnable(true);
		mXListView.setXListViewListener(this);
		mXListView.setPullLoadEnable(true);
		mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row 0 is not a merchant, so the data index is position - 1; for example a tap on
				// position 3 opens mCompanyList.get(2).
				if (position != 0) {
					Company commpeny = mCompanyList.get(position - 1);
					// 添加最近浏览过的商家
					boolean exist = false;
					// Entries are de-duplicated by merId, and a new one goes to the front so the
					// newest merchant is first; if the shared list is null, nothing is recorded.
					if (Common.recentExploreCompanyList != null) {
						for (Company c : Common.recentExploreCompanyList) {
							if (commpeny.getMerId().equals(c.getMerId())) {
								exist = true;
								break;
							}
						}
						if (!exist) {
							Common.recentExploreCompanyList.add(0, commpeny);
						}
					}
					
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// The full list goes along so the detail screen can forward it to the map
					// screen.
					bundle.putSerializable("list",mCompanyList);
					intent.putExtras(bundle);
					
					intent.setClass(context, NearCompanyDetailActivity.class);
					intent.putExtra("merId", commpeny.getMerId());
					intent.putExtra("merName", commpeny.getMerName());
					startActivity(intent);
					
					// Runs on every tap, even when the merchant was already recorded, so the file
					// keeps the current list as JSON.
					FileUtils.write(Tools.toJson(Common.recentExploreCompanyList), FileUtils.zhsh_recent_explore + "/explore.txt");
				}
			}
			
		});
		hideNvaImageButton();
		hideBackLayout();
	}
	
	/**
	 * 
	 * @param objects
	 * @param addMore
	 *            void
	 * @Describe 设置数据到适配器中
	 */
	private void setListViewData(ArrayList<Company> objects, boolean addMore) {
		// The indicators stop first, so a null result still ends the pull animation.
		onLoad();
		if (objects != null) {
			// A page shorter than the request limit of 10 is taken as the last one: 7 results turn
			// load-more off, and 10 keep it on.
			if (objects.size() < 10) {
				mXListView.setPullLoadEnable(false);
			} else {
				mXListView.setPullLoadEnable(true);
			}
			
			// Appending needs listAdapter to exist already, so a first replacing load has to
			// happen before any load-more.
			if (addMore) {
				mCompanyList.addAll(objects);
				listAdapter.notifyDataSetChanged();
			} else {
				mCompanyList = objects;
				listAdapter = new CompanyListViewAdapter(context, mCompanyList);
				mXListView.setAdapter(listAdapter);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	private void onLoad() {
		mXListView.stopRefresh();
		mXListView.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		// A pull refresh reloads from skip 0 without a dialog; load-more below asks for the rows
		// after those already held.
		nearCompanyList(false, false);
	}

	@Override
	public void onLoadMore() {
		nearCompanyList(false, true);
	}

	@Override
	public void onRefesh(View v) {
		nearCompanyList(true, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		onRefreshs();
	}

	public void onRefreshs() {

	}

	private void nearCompanyList(boolean isShowDialog, final boolean isLoadMore) {
		
		// The offset equals the number of rows loaded: with 20 merchants held, skip=20 and
		// limit=10 request the 21st to 30th.
		int skip = 0;
		if (isLoadMore) {
			int size = mCompanyList.size();
			if ( size > 0) {
				skip = size;
			}
		}
		
		String url = "http://merchant-api.example:8092/json/merchant/listgps";
		AjaxParams params = new AjaxParams();
		params.put("distance", "5000");
		
		// Used only while Common.mBDLocation is null, that is before any location fix.
		String lat = "30.67";
		String lng = "104.06";
		
		if (Common.mBDLocation != null) {
			lat = String.valueOf(Common.mBDLocation.getLatitude());
			lng = String.valueOf(Common.mBDLocation.getLongitude());
		}
		
		// gpsY carries the latitude and gpsX the longitude.
		params.put("gpsY", lat);
		params.put("gpsX", lng);
		params.put("limit", "10");
		params.put("skip", skip + "");

		// The dialog path goes through httpPost and calls setListViewData only when the code is
		// "0"; the silent path below also stops the indicators on any other code or on a parse
		// error.
		if (isShowDialog) {
			httpPost(url, params, new LoadCallback() {
				
				@Override
				public void success(String t) {
					Log.i("获取附近返回的接口数据是NearActivity", t);
					try {
						JSONObject json = new JSONObject(t);
						// The server marks success with the string code "0", and the merchant
						// array is in "data".
						if ("0".equals(json.getString("code"))) {

							String dataString = json.getString("data");
							
							ArrayList<Company> companyList = Tools
									.parseFromJsons(dataString,
											new TypeToken<ArrayList<Company>>() {
											}.getType());
							setListViewData(companyList,isLoadMore);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

		} else {
			FinalHttpUtils.post(context, url, params,
					new FinalHttpUtils.FinalHttpLisener() {

						@Override
						public void response(String result) {
							try {
								JSONObject json = new JSONObject(result);
								if ("0".equals(json.getString("code"))) {
									String dataString = json.getString("data");
									
									ArrayList<Company> companyList = Tools
											.parseFromJsons(dataString,
													new TypeToken<ArrayList<Company>>() {
													}.getType());
									setListViewData(companyList,isLoadMore);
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
}
