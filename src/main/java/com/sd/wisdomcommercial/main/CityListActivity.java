/*
 * Shows a city picker. Cities are loaded from a local database, sorted by their pinyin field and
 * shown in a pinned-section list, with a header row inserted wherever the pinyin value changes. A
 * side letter index jumps to those header rows through alphaIndexer, which every ListAdapter
 * construction rebuilds, and shows a letter bubble added straight to the window manager. Typing in
 * the search box rebuilds the adapter from cities whose name contains the text or whose full or
 * abbreviated pinyin starts with it. Baidu location runs while the screen is resumed and fills a
 * tappable current-city row; picking a city returns it with result code 2 and finishes.
 */
package com.sd.wisdomcommercial.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.sd.wisdomcommercial.BaseActivity;
import com.sd.wisdomcommercial.R;
import com.sd.wisdomcommercial.database.DBHelperMethod;
import com.sd.wisdomcommercial.entiy.City;
import com.sd.wisdomcommercial.inface.OnSoftKeyboardListener;
import com.sd.wisdomcommercial.util.SharedPreferencesUtil;
import com.sd.wisdomcommercial.view.MyLetterListView;
import com.sd.wisdomcommercial.view.PinnedSectionListView;
import com.sd.wisdomcommercial.widget.DPRelativeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 城市列表
 * 
 */

public class CityListActivity extends BaseActivity {
	private Context mCtx;
	private PinnedSectionListView mCityLit;
	private ArrayList<City> mCityNames;
	private BaseAdapter adapter;

	/**
	 * Values are row indexes in the adapter's expanded list, header rows included, not indexes
	 * into mCityNames; the map is replaced whenever a ListAdapter is built, so it always matches
	 * the list currently shown, filtered or not.
	 */
	private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置

	private MyLetterListView letterListView; // 字母索引
	private Handler handler;
	/**
	 * One shared Runnable instance so handler.removeCallbacks can cancel a hide that was posted
	 * earlier.
	 */
	private OverlayThread overlayThread; // 内部类(隐藏index的弹窗)

	private TextView overlay; // 对话框首字母textview

	private WindowManager windowManager; // 设置对话框弹出框

	private EditText serchEditText; // 搜索城市
	private ImageView mClearVImageView; // 清除文本

	// 定位
	private LocationClient mLocationClient;
	private MyLocationListener mMyLocationListener;
	private Animation info_getting_anim;

	private LinearLayout location_city; // 定位当前城市

	private ImageView dingweiintg_image; // 定位中图标 动画

	private TextView dingwei_city; // 定位城市

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_list_layout);
		this.mCtx = this;
		DBHelperMethod helperMethod = new DBHelperMethod(this.mCtx); // 查询城市列表
		// getCityNames sorts mCityNames in place, so the query result must be assigned before the
		// next line runs.
		mCityNames = helperMethod.queryAllCity();
		mCityNames = getCityNames();
		initView();

		// letterListView is only assigned inside initView, so this registration has to come after
		// it.
		letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
		alphaIndexer = new HashMap<String, Integer>();
		handler = new Handler();
		overlayThread = new OverlayThread();
		setTitle(getResources().getString(R.string.city_chose));
		// Adds the bubble as its own window view; onDestroy removes it again.
		initOverlay();

		// Builds the first ListAdapter, which also replaces the empty alphaIndexer created above.
		setAdapter(mCityNames);

		mCityLit.setOnItemClickListener(new CityListOnItemClick());

		mClearVImageView = (ImageView) findViewById(R.id.clear_button);
		mClearVImageView.setVisibility(View.GONE);
		serchEditText = (EditText) findViewById(R.id.search_city_view);
		mClearVImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				serchEditText.setText("");
			}
		});
		serchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() == 0) {
					CityListActivity.this.mClearVImageView.setVisibility(View.GONE);
				} else {
					CityListActivity.this.mClearVImageView.setVisibility(View.VISIBLE);
				}
				// Every edit, including the clear button setting empty text, rebuilds the adapter
				// through doSearch.
				doSearch(s.toString());
			}
		});

		DPRelativeLayout dpRelativeLayout = (DPRelativeLayout) findViewById(R.id.city_root_layout);
		// The letter index is hidden while the soft keyboard is up and shown again when it closes.
		dpRelativeLayout.setOnSoftKeyboardListener(new OnSoftKeyboardListener() {
			public void onHideSoftKeyboard() {
				Log.i("dsasd", "onHideSoftKeyboard");
				letterListView.setVisibility(View.VISIBLE);
			}

			public void onShowSoftKeyboard() {
				Log.i("dsasd", "onShowSoftKeyboard");
				letterListView.setVisibility(View.GONE);
			}
		});

		// 定位
		info_getting_anim = AnimationUtils.loadAnimation(this, R.anim.info_getting_anim);
		// The spinner keeps animating until MyLocationListener receives its first non-null
		// location.
		dingweiintg_image.setAnimation(info_getting_anim);
		info_getting_anim.start();
		mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener); // 注册监听函数
		// Options are applied to the client before start is called on the next line.
		InitLocation();
		mLocationClient.start();

	}

	private void InitLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("gcj02");// 设置返回的坐标类型为gcj02
		// Requests address data, which getCity in MyLocationListener reads.
		option.setIsNeedAddress(true);
		/*************** 在对location修改之后重新设置到mLocClient中 ********************/
		mLocationClient.setLocOption(option);
	}

	public void onResume() {
		super.onResume();
		// Starts again what onPause stopped; a client already started ignores this.
		if (mLocationClient != null) {
			mLocationClient.start();
		}
	}

	public void initView() {
		TextView mMainTitle = (TextView) findViewById(R.id.title_other_center_texteview);
		mMainTitle.setText("城市选择");

		findViewById(R.id.title_back_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.title_other_right_imagebutton).setVisibility(View.INVISIBLE);

		mCityLit = (PinnedSectionListView) findViewById(R.id.city_list);
		mCityLit.setShadowVisible(false);
		letterListView = (MyLetterListView) findViewById(R.id.cityLetterListView);
		dingwei_city = (TextView) findViewById(R.id.dingwei_city);
		dingweiintg_image = (ImageView) findViewById(R.id.dingweiintg_image);
		location_city = (LinearLayout) findViewById(R.id.location_city);
		location_city.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The listener strips 市 before showing the city, so it is appended again here;
				// e.g. 北京市 is shown as 北京 and returned as 北京市. Empty text means no location has
				// arrived yet, and the tap does nothing.
				String city = dingwei_city.getText().toString();
				if (!TextUtils.isEmpty(city)) {
					Intent intent = new Intent(CityListActivity.this, HomeActivity.class);
					intent.putExtra("city", city + "市");
					// Result code 2 is the same code the list click uses, so the caller gets
					// either path the same way.
					setResult(2, intent);
					finish();
				}

			}
		});
	}

	/**
	 * 搜索
	 * 
	 * @param search
	 */
	protected void doSearch(String search) {
		// Empty text restores the full sorted list, which also rebuilds alphaIndexer for all
		// cities.
		if (search == null || search.equals("")) {
			adapter = new ListAdapter(mCtx, mCityNames);
			mCityLit.setAdapter(adapter);
			return;
		}
		List<City> cList = new ArrayList<City>();
		// Iterating mCityNames keeps the filtered list in sorted order, so ListAdapter can still
		// group equal pinyin values. The checks run in order: name substring, full-pinyin prefix,
		// initials prefix. For 北京, bei matches through isPinYin and bj through isJianPin.
		for (City model : mCityNames) {
			if (model.getName().contains(search)) {
				cList.add(model);
			} else if (isPinYin(model.getName(), search)) {
				cList.add(model);
			} else if (isJianPin(model.getName(), search)) {
				cList.add(model);
			}
		}
		adapter = new ListAdapter(mCtx, cList);
		mCityLit.setAdapter(adapter);
	}

	/**
	 * List中按全拼匹配
	 * 
	 * @param chinese
	 * @param search
	 * @return
	 */
	private boolean isPinYin(String chinese, String search) {
		String pinyin = getPinYin(chinese);
		int searchLen = search.length();
		int pinyinLen = pinyin.length();
		// The pinyin is cut to the search length before comparing, so the match is a
		// case-insensitive prefix test. A search longer than the pinyin compares strings of
		// different lengths and fails, e.g. beijingx against beijing.
		int realLen = Math.min(searchLen, pinyinLen);
		String temp = pinyin.substring(0, realLen);
		return temp.toLowerCase().equals(search.toLowerCase());
	}

	/**
	 * List中按简拼匹配
	 * 
	 * @param chinese
	 * @param search
	 * @return
	 */
	private boolean isJianPin(String chinese, String search) {
		String jianpin = getJianPin(chinese);
		int searchLen = search.length();
		int jianpinLen = jianpin.length();
		int realLen = Math.min(searchLen, jianpinLen);
		// Same prefix rule as isPinYin, applied to the initials string.
		String temp = jianpin.substring(0, realLen);
		return temp.toLowerCase().equals(search.toLowerCase());
	}

	/**
	 * 获取拼音
	 * 
	 * @param chinese
	 * @return
	 */
	public static String getPinYin(String chinese) {
		HanyuPinyinOutputFormat mHanyuPinyinOutputFormat = new HanyuPinyinOutputFormat();
		mHanyuPinyinOutputFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		mHanyuPinyinOutputFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		mHanyuPinyinOutputFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
		try {
			// The empty separator joins syllables, e.g. 北京 becomes beijing; if the format throws,
			// the input is returned unchanged.
			chinese = PinyinHelper.toHanyuPinyinString(chinese, mHanyuPinyinOutputFormat, "");
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		return chinese;
	}

	/**
	 * 获取简拼
	 * 
	 * @param str
	 * @return
	 */
	public static String getJianPin(String str) {
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		defaultFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuffer pybf = new StringBuffer("");
		str = str.trim();
		char[] arr = str.toCharArray();
		try {
			for (int i = 0; i < arr.length; i++) {
				// Takes the first letter of the first reading listed for each character, so a
				// character with several readings always uses its first one.
				pybf.append(PinyinHelper.toHanyuPinyinStringArray(arr[i], defaultFormat)[0].substring(0, 1));
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		return pybf.toString();
	}

	/**
	 * 按拼音比较城市，用于排序
	 */
	Comparator comparator = new Comparator<City>() {
		@Override
		public int compare(City lhs, City rhs) {
			String lhsPinyin = lhs.getPinyin();
			String rhsPinyin = rhs.getPinyin();
			// Plain String.compareTo on the pinyin field, so ordering follows character codes;
			// Collections.sort is stable, so cities with equal pinyin keep their database order.
			int flag = lhsPinyin.compareTo(rhsPinyin);
			if (flag == 0) {
				return lhsPinyin.compareTo(rhsPinyin);
			} else {
				return flag;
			}
		}
	};

	private ArrayList<City> getCityNames() {
		Collections.sort(mCityNames, comparator);
		return mCityNames;
	}

	/**
	 * 设置城市Adapter
	 * 
	 * @param list
	 */
	private void setAdapter(List<City> list) {
		// A null list leaves the previous adapter in place and alphaIndexer untouched.
		if (list != null) {
			adapter = new ListAdapter(this, list);
			mCityLit.setAdapter(adapter);
		}
	}

	/**
	 * 初始化汉语拼音首字母弹出提示框
	 */
	private void initOverlay() {
		overlay = (TextView) LayoutInflater.from(this).inflate(R.layout.overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		// The bubble window neither takes touches nor focus, so gestures pass through to the list
		// and the index beneath it.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}

	public void onSoftKey() {
		// Hides the index when the window's soft input mode equals SOFT_INPUT_STATE_UNSPECIFIED
		// and shows it for any other mode.
		if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
			letterListView.setVisibility(View.GONE);
		} else {
			letterListView.setVisibility(View.VISIBLE);
		}
	}

	/***
	 * 
	 * 适配器
	 * 
	 */
	private class ListAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
		private List<City> list;
		private LayoutInflater inflater;

		private final int type_name = 0x00;

		private final int type_zm = 0x01;

		public ListAdapter(Context context, List<City> list) {
			inflater = LayoutInflater.from(context);
			this.list = new ArrayList<City>();
			City city = null;
			alphaIndexer = new HashMap<String, Integer>();
			List<String> sectionslist = new ArrayList<String>();
			// j counts rows already added to this.list, so it is the index the next header gets.
			// For pinyin values A, A, B the rows are A-header 0, city 1, city 2, B-header 3, city
			// 4, and alphaIndexer becomes {A=0, B=3}.
			for (int i = 0, j = 0; i < list.size(); i++) {
				String currentStr = list.get(i).getPinyin();
				// The single-space start value makes the first city always get a header, unless
				// its pinyin is itself a single space.
				String previewStr = (i - 1) >= 0 ? list.get(i - 1).getPinyin() : " ";
				if (!previewStr.equals(currentStr)) {
					String name = list.get(i).getPinyin();
					alphaIndexer.put(name, j);
					sectionslist.add(name);
					city = new City();
					city.setName(name);
					city.setPinyin(name);
					// Header rows carry ctype type_zm, which CityListOnItemClick treats as
					// unselectable, and use the key as both name and pinyin.
					city.setCtype(type_zm);
					this.list.add(city);
					j++;
				}
				city = new City();
				city.setName(list.get(i).getName());
				city.setPinyin(currentStr);
				city.setCtype(type_name);
				this.list.add(city);
				String name = list.get(i).getName();
				sectionslist.add(name);
				j++;
			}
		}

		@Override
		public int getCount() {
			return this.list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final int type = this.getItemViewType(position);
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item, null);
				holder = new ViewHolder();
				holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Only header rows hide the name view. Because getViewTypeCount and getItemViewType
			// split recycling by type, a header's hidden name view is only reused for another
			// header.
			holder.name.setText(list.get(position).getName());
			String currentStr = list.get(position).getPinyin();
			if (type == type_zm) {
				holder.alpha.setVisibility(View.VISIBLE);
				holder.alpha.setText(currentStr);
				holder.name.setVisibility(View.GONE);
			} else {
				holder.alpha.setVisibility(View.GONE);
			}
			return convertView;
		}

		private class ViewHolder {
			TextView alpha; // 首字母
			TextView name; // 城市名字
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// ListView needs types in the range 0 to getViewTypeCount minus 1; ctype is only ever
			// 0 or 1 here.
			return list.get(position).getCtype();
		}

		@Override
		public boolean isItemViewTypePinned(int viewType) {
			// Header rows stick to the top of the list while their section scrolls.
			return viewType == type_zm;
		}
	}

	class CityListOnItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			// pos indexes the adapter's expanded list, so it can land on a header row as well as a
			// city.
			City cityModel = (City) mCityLit.getAdapter().getItem(pos);
			// 1 为首字母分组项，不可选
			if (cityModel.getCtype() != 1) {
				Intent intent = new Intent(CityListActivity.this, HomeActivity.class);
				String cityName = cityModel.getName();
				intent.putExtra("city", cityName);
				CityListActivity.this.setResult(2, intent);
				// Uses the same key the location listener writes, so the latest choice or fix is
				// the one stored.
				SharedPreferencesUtil.saveString("current_city", cityName);
				CityListActivity.this.finish();
			}
		}
	}

	/**
	 * 字母索引的触摸监听
	 */
	private class LetterListViewListener implements MyLetterListView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(final boolean touching, final String key) {
			// touching is true while a letter is touched. Keys with no city only update the
			// bubble, and any pending hide is cancelled so the bubble stays up.
			if (touching) {
				if (alphaIndexer.get(key) != null) {
					int position = alphaIndexer.get(key);
					// Jumps so the section's header row sits at the top of the list.
					mCityLit.setSelection(position);
				}
				overlay.setText(key);
				overlay.setVisibility(View.VISIBLE);
				handler.removeCallbacks(overlayThread);
			} else {
				// Hides the bubble 100 ms after release; a new touch within that time cancels the
				// hide.
				handler.postDelayed(overlayThread, 100);
			}
		}
	}

	// 设置overlay不可见
	private class OverlayThread implements Runnable {

		@Override
		public void run() {
			// Posted through the Handler created in onCreate, so this runs on the thread that
			// created it rather than a new thread.
			overlay.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onDestroy() {
		// Without this removal the bubble view added in initOverlay would stay attached to the
		// window manager after the activity is gone.
		windowManager.removeView(overlay);
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops location updates; onResume starts them again.
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
	}

	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null location is ignored, so the spinner keeps running until a real fix arrives.
			if (location != null) {
				info_getting_anim.cancel();
				dingweiintg_image.clearAnimation();
				dingweiintg_image.setVisibility(View.GONE);
				String city = location.getCity();
				if (city != null) {
					// Removes every 市 for display; the current-city row adds one 市 back when
					// tapped.
					city = city.replace("市", "");
				}
				dingwei_city.setText((city == null) ? "" : city);
				// Stores the raw getCity value, so the saved name keeps its 市 suffix while the
				// displayed text does not.
				SharedPreferencesUtil.saveString("current_city", location.getCity());
			}
		}

	}
}
