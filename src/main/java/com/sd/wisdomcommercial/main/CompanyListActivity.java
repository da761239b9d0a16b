/*
 * Shows a paged merchant list filtered by a category id and an area code, both first taken from
 * the launching intent and later replaced by choices in two popup pickers. Each filter change
 * clears the list and requests the first page again. Pull-to-refresh also requests the first page,
 * and pull-up asks for the next ten, using the current list size as the skip offset. Responses are
 * parsed into Company objects and are either appended to the list or swapped in with a new
 * adapter. Tapping a row puts that merchant at the front of a shared recently-explored list,
 * writes the list to a file and opens the detail screen.
 */
package com.sd.wisdomcommercial.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.sd.wisdomcommercial.AjaxActivity;
import com.sd.wisdomcommercial.R;
import com.sd.wisdomcommercial.adapter.CompanyListViewAdapter;
import com.sd.wisdomcommercial.afinal.AjaxParams;
import com.sd.wisdomcommercial.database.DBHelperMethod;
import com.sd.wisdomcommercial.entiy.Company;
import com.sd.wisdomcommercial.entiy.Contents;
import com.sd.wisdomcommercial.inface.LoadCallback;
import com.sd.wisdomcommercial.util.Common;
import com.sd.wisdomcommercial.util.FileUtils;
import com.sd.wisdomcommercial.util.FinalHttpUtils;
import com.sd.wisdomcommercial.util.Tools;
import com.sd.wisdomcommercial.view.PopuWindowView;
import com.sd.wisdomcommercial.view.XListView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 界面：   商铺列表
 */
public class CompanyListActivity extends AjaxActivity implements View.OnClickListener, XListView.IXListViewListener {
	private Context mCxt;

	private LinearLayout mNearLayout, // 附近的
			mClassifyLayout, // 分类
			mMoreLayout; // 更多
	private PopuWindowView mCityPopu; // 半市展示、分类选择
	private PopuWindowView mPopuView; // 半市展示、分类选择
	private TextView mNearText, mClassifyText, mMoreText; // 选择的text

	private XListView mListview;
	private ArrayList<Company> mCompanyList = new ArrayList<Company>();
	private CompanyListViewAdapter listAdapter;
	private String mClassifyId;// 分类id

	private String mSiteCode;// 站点编号

	/**
	 * Index of the preselected entry in the category popup; it also picks a fallback title when no
	 * category name is passed.
	 */
	private int mSelectPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.catering_layout);
		mCxt = this;
		initView();

		// First page for the intent's filters, sent through the same request path as a filter
		// change.
		getCompanyListData(true, false);
	}

	private void initView() {
		String classifyName = getIntent().getStringExtra("classifyName");
		hideNvaImageButton();
		mClassifyId = getIntent().getStringExtra("classifyid");
		Log.i("id是什么呢", mClassifyId + classifyName);
		mSiteCode = getIntent().getStringExtra("cityId");
		mSelectPosition = getIntent().getIntExtra("select", 0);
		mListview = (XListView) findViewById(R.id.catering_lstv);

		DBHelperMethod db = new DBHelperMethod(mCxt);
		ArrayList<Contents> classifyList;
		ArrayList<Contents> areaList = db.queryAllArea();
		classifyList = db.queryAllClass();
		// 初始化半市，分类选择pop
		mPopuView = new PopuWindowView(mCxt, classifyList, mSelectPosition);
		mPopuView
				.setPopuWindowLisenter(new PopuWindowView.PopuWindowClickLinster() {

					@Override
					public void onPopuCick(String name, String classifyId) {
						// Choosing a category replaces the filter id and starts again from the
						// first page, so any load-more offset is dropped.
						mClassifyId = classifyId;
						mCompanyList.clear();
						Log.i("id是什么呢onPopuCick", name + classifyId);

						getCompanyListData(true, false);
					}
				});
		mCityPopu = new PopuWindowView(mCxt, areaList, 0);
		mCityPopu.setPopuWindowLisenter(new PopuWindowView.PopuWindowClickLinster() {

			@Override
			public void onPopuCick(String name, String code) {
				// Choosing an area works like choosing a category: the area code is replaced and
				// the first page is requested again.
				mSiteCode = code;
				mCompanyList.clear();
				Log.i("id是什么呢onPopuCick城市列表", name + code);
				getCompanyListData(true, false);

			}
		});
		setCompanySelectVisiable();

		mNearLayout = (LinearLayout) findViewById(R.id.catering_near_layout);
		mClassifyLayout = (LinearLayout) findViewById(R.id.catering_classify_layout);
		mMoreLayout = (LinearLayout) findViewById(R.id.catering_more_layout);
		mNearText = (TextView) findViewById(R.id.near_select_textview);

		mClassifyText = (TextView) findViewById(R.id.classify_select_textview);

		// Only positions 0, 3 and 4 have a fallback name; any other position leaves the title as
		// the empty or null extra.
		if (TextUtils.isEmpty(classifyName)) {
			switch (mSelectPosition) {
			case 0:
				classifyName = "餐饮";
				break;
			case 3:
				classifyName = "生活";
				break;
			case 4:
				classifyName = "休闲";
			default:
				break;
			}

		}
		setTitleText(classifyName);
		mClassifyText.setText(classifyName);

		mMoreText = (TextView) findViewById(R.id.more_select_textview);

		mNearLayout.setOnClickListener(this);
		mClassifyLayout.setOnClickListener(this);
		mMoreLayout.setOnClickListener(this);

		mListview.setXListViewListener(this);
		mListview.setPullLoadEnable(true); // 是否允许加载更多
		mListview.setPullRefreshEnable(true);

		listAdapter = new CompanyListViewAdapter(mCxt, mCompanyList);
		mListview.setAdapter(listAdapter);
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row 0 is not a company, and row n maps to list index n-1, so the first company
				// sits at position 1.
				if (position == 0) {
					return;
				}
				Company company = mCompanyList.get(position - 1);
				boolean explored = false;
				// The merchant is added at index 0 only if no entry with the same merId exists;
				// nothing is recorded when the shared list is null.
				if (Common.recentExploreCompanyList != null) {
					for (Company com : Common.recentExploreCompanyList) {
						if (company.getMerId().equals(com.getMerId())) {
							explored = true;
							break;
						}
					}
					if (explored == false) {
						Common.recentExploreCompanyList.add(0, company);
					}
				}
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				ArrayList<Company> list = new ArrayList<Company>();
				// The detail screen gets an empty list under "list" plus the merchant's id and
				// name.
				bundle.putSerializable("list", list);
				intent.putExtras(bundle);
				intent.setClass(mCxt, CompanyDetailActivity.class);
				intent.putExtra("merId", company.getMerId());
				intent.putExtra("merName", company.getMerName());
				startActivity(intent);
				// The whole recent list, not just this merchant, is serialised to JSON and
				// rewrites the file after the detail screen is started.
				FileUtils.write(Tools.toJson(Common.recentExploreCompanyList),
						FileUtils.zhsh_recent_explore + "/explore.txt");
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.catering_near_layout:
			// Each filter tab opens its popup anchored to the tab and highlights that tab; the
			// "more" tab only changes the highlight.
			mCityPopu.showPop(mNearLayout, mNearText);
			setimage(1);

			break;
		case R.id.catering_classify_layout:

			mPopuView.showPop(mClassifyLayout, mClassifyText);
			setimage(2);
			break;

		case R.id.catering_more_layout:
			setimage(3);
			break;
		case R.id.title_back_layout:
			finish();
			break;
		case R.id.title_other_right_imagebutton:
			Toast.makeText(mCxt, "正在建设中...", Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}
	}

	/**
	 * Exactly one of the three tabs gets the "on" background; values other than 1 to 3 leave all
	 * backgrounds unchanged.
	 */
	private void setimage(int i) {
		switch (i) {
		case 1:
			mNearLayout.setBackgroundResource(R.drawable.filter_on);
			mClassifyLayout.setBackgroundResource(R.drawable.filter_off);
			mMoreLayout.setBackgroundResource(R.drawable.filter_off);
			break;
		case 2:
			mNearLayout.setBackgroundResource(R.drawable.filter_off);
			mClassifyLayout.setBackgroundResource(R.drawable.filter_on);
			mMoreLayout.setBackgroundResource(R.drawable.filter_off);
			break;
		case 3:
			mNearLayout.setBackgroundResource(R.drawable.filter_off);
			mClassifyLayout.setBackgroundResource(R.drawable.filter_off);
			mMoreLayout.setBackgroundResource(R.drawable.filter_on);
			break;
		default:
			break;
		}
	}

	/**
	 * 获取列表数据
	 * 
	 * @param initial
	 *            初始化
	 * @param isSkip
	 *            跳过
	 */
	private void getCompanyListData(final boolean initial, final boolean isSkip) {
		// Only a load-more call uses the current size as offset: with 20 companies shown it sends
		// skip=20 and limit=10, while every other call sends skip=0.
		int skip = 0;
		if (isSkip) {// 跳过
			int size = mCompanyList.size();
			if (size > 0) {
				skip = size;
			}
		}
		String httpUrl = "http://api.example:8092/json/merchant/list";
		AjaxParams param = new AjaxParams();
		param.put("limit", "10");
		param.put("merType", mClassifyId);
		param.put("skip", String.valueOf(skip));
		param.put("areaId", mSiteCode);
		// The initial path goes through the base class httpPost. The pull path uses FinalHttpUtils
		// and calls onLoad itself on a non-zero code or a parse failure, so the refresh and
		// load-more indicators stop.
		if (initial) {

			httpPost(httpUrl, param, new LoadCallback() {
				@Override
				public void success(String result) {
					try {
						JSONObject json = new JSONObject(result);
						String code = json.getString("code");
						// Code "0" marks success; other codes are ignored on this path.
						if ("0".equals(code)) {
							ArrayList<Company> companyList = Tools.parseFromJsons(json.getString("data"),
									new TypeToken<ArrayList<Company>>() {
									}.getType());
							setListViewData(companyList, isSkip);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

		} else {
			FinalHttpUtils.post(mCxt, httpUrl, param,
					new FinalHttpUtils.FinalHttpLisener() {

						@Override
						public void response(String result) {
							try {
								JSONObject json = new JSONObject(result);
								String code = json.getString("code");
								if ("0".equals(code)) {
									ArrayList<Company> companyList = Tools.parseFromJsons(json.getString("data"),
											new TypeToken<ArrayList<Company>>() {
											}.getType());
									setListViewData(companyList, isSkip);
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
	 * 刷新和加载更多之后，属性重置
	 */
	private void onLoad() {
		mListview.stopRefresh();
		mListview.stopLoadMore();
	}

	private void setListViewData(ArrayList<Company> companyList, boolean isAdd) {
		// Indicators stop before anything else; a null list then leaves the current rows as they
		// are.
		onLoad();
		if (companyList != null) {
			// Fewer rows than the limit of 10 sent in the request means there is no further page:
			// 7 rows turn pull-up loading off, while 10 rows keep it on.
			if (companyList.size() < 10) {// 如果加载的数据少于规定数目，禁止加载
				mListview.setPullLoadEnable(false);
			} else {
				mListview.setPullLoadEnable(true);
			}
			// isAdd receives the request's isSkip flag, so only load-more appends and every
			// first-page response replaces the list.
			if (isAdd) {// 需要添加
				mCompanyList.addAll(companyList);
				listAdapter.notifyDataSetChanged();
			} else {
				// The field is reassigned rather than refilled, and the row click handler reads
				// this field, so clicks stay aligned with the new adapter.
				mCompanyList = companyList;
				listAdapter = new CompanyListViewAdapter(mCxt, mCompanyList);
				mListview.setAdapter(listAdapter);
			}
		}
	}

	@Override
	public void onRefresh() {
		getCompanyListData(false, false);
	}

	@Override
	public void onLoadMore() {
		getCompanyListData(false, true);
	}

	/**
	 * Requests the first page again through the initial path, the same way onCreate does.
	 */
	@Override
	public void onRefesh(View view) {
		getCompanyListData(true, false);
	}
}
