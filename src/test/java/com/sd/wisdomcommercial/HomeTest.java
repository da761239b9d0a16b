package com.sd.wisdomcommercial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.sd.wisdomcommercial.database.DBHelperMethod;
import com.sd.wisdomcommercial.entiy.City;
import com.sd.wisdomcommercial.entiy.Contents;
import com.sd.wisdomcommercial.entiy.Product;
import com.sd.wisdomcommercial.main.CityListActivity;
import com.sd.wisdomcommercial.main.HomeActivity;
import com.sd.wisdomcommercial.main.WebViewActivity;
import com.sd.wisdomcommercial.util.Common;
import com.sd.wisdomcommercial.util.SharedPreferencesUtil;
import com.sd.wisdomcommercial.widget.NoScrollListView;
import com.sd.wisdomcommercial.widget.ViewFlow;

/** Issue 5: the Home tab, choosing a city, the info pages. */
@Config(shadows = HomeTest.CityGeocoder.class)
public class HomeTest extends ServerTestCase {
	private LocationManager lm;
	private DBHelperMethod db;

	/** The host's geocoder: a fix south of 31.5° lies in Chengdu, others in Bazhong. */
	@Implements(Geocoder.class)
	public static class CityGeocoder {
		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected void getFromLocation(double lat, double lng, int max, Geocoder.GeocodeListener l) {
			Address a = new Address(Locale.CHINA);
			a.setLocality(lat < 31.5 ? "成都市" : "巴中市");
			l.onGeocode(List.of(a));
		}
	}

	@Before
	public void host() {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		db = new DBHelperMethod(app);
		Common.mBDLocation = null;
	}

	private static Location fix(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		return l;
	}

	/** Opens Home and waits until it has synced the tables and shown its parts. */
	private HomeActivity home() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView list = find(home.getWindow().getDecorView(), NoScrollListView.class);
		GridView grid = home.findViewById(R.id.gridview_layout);
		ViewFlow banner = home.findViewById(R.id.viewflow);
		waitFor(() -> db.queryAllCity().size() == 8 && db.queryAllClass().size() == 5 && names(db.queryAllArea()).equals("巴州区恩阳区通江县")
				&& banner.getAdapter() != null && grid.getAdapter().getCount() == 3 && list.getAdapter().getCount() == 14);
		return home;
	}

	@Test
	public void homeSyncsShowsAndFollowsTheFix() {
		Common.VERSION_NUMBER = "";
		HomeActivity home = home();
		assertEquals("1", Common.VERSION_NUMBER);
		assertEquals(2, ((ViewFlow) home.findViewById(R.id.viewflow)).getAdapter().getCount()); // no AP: the default adverts
		assertEquals(3, db.queryAllClass().get(0).getContents().size());
		// A fix in Chengdu: the list comes again by distance, and the located city's areas are synced.
		ListView list = find(home.getWindow().getDecorView(), NoScrollListView.class);
		shadowOf(lm).simulateLocation(fix(30.672, 104.065));
		waitFor(() -> "川菜双人餐".equals(((Product) list.getAdapter().getItem(1)).getGoodsName()) && names(db.queryAllArea()).equals("锦江区青羊区"));
		assertEquals(104.065, Common.mBDLocation.getLongitude(), 1e-6);
	}

	@Test
	public void homeTilesOpenTheirScreens() {
		HomeActivity home = home();
		GridView grid = home.findViewById(R.id.gridview_layout);
		grid.performItemClick(null, 0, 0);
		Product p = (Product) grid.getAdapter().getItem(0);
		Intent i = next(home, "ProductDetailActivity");
		assertEquals(p.getGoodsId(), i.getStringExtra("goodsId"));
		assertEquals(p.getGoodsName(), i.getStringExtra("goodsName"));
		ListView list = find(home.getWindow().getDecorView(), NoScrollListView.class);
		list.performItemClick(null, 2, 0);
		p = (Product) list.getAdapter().getItem(2);
		assertEquals(p.getGoodsId(), next(home, "ProductDetailActivity").getStringExtra("goodsId"));
		int[] tiles = { R.id.catering_imageview, R.id.shenghuo_imageview, R.id.xiuxian_imageview };
		String[] names = { "餐饮", "生活", "休闲" };
		int[] select = { 0, 3, 4 };
		for (int t = 0; t < 3; t++) {
			home.findViewById(tiles[t]).performClick();
			i = next(home, "CompanyListActivity");
			assertEquals(names[t], i.getStringExtra("classifyName"));
			assertEquals(db.queryAllClass().get(select[t]).getCode(), i.getStringExtra("classifyid"));
			assertEquals(select[t], i.getIntExtra("select", -1));
			assertEquals("635500", i.getStringExtra("cityId"));
		}
		home.findViewById(R.id.yule_imageview).performClick();
		next(home, "WifiLoginActivity");
		home.findViewById(R.id.look_more_textview).performClick();
		next(home, "LikeListActivity");
		int[] info = { R.id.zw_imageview, R.id.ms_imageview, R.id.jt_imageview, R.id.gd_imageview };
		String[] pages = { "政务 http://www.cnbz.gov.cn/", "民生 http://egov.bzszw.gov.cn/10942/index.shtml", "交通 http://www.bz122.gov.cn/",
				"下载地址 http://test.example:8080/download/" };
		for (int t = 0; t < 4; t++) {
			home.findViewById(info[t]).performClick();
			WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, next(home, "WebViewActivity")).setup().get();
			assertEquals(pages[t], ((TextView) web.findViewById(R.id.title_load_center_texteview)).getText() + " "
					+ shadowOf((android.webkit.WebView) web.findViewById(R.id.content_webview)).getLastLoadedUrl());
		}
		// No network: a category tile only says so.
		shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		home.findViewById(R.id.catering_imageview).performClick();
		assertEquals("亲，网络不给力", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void cityListFiltersAndReturnsTheChosenCity() {
		home();
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(31.8588, 106.7475));
		CityListActivity cities = Robolectric.buildActivity(CityListActivity.class).setup().get();
		ListView list = cities.findViewById(R.id.city_list);
		assertEquals("B 巴中市 北京市 C 成都市 重庆市 D 达州市 G 广元市 M 绵阳市 N 南充市", rows(list));
		EditText search = cities.findViewById(R.id.search_city_view);
		String[][] typed = { { "北", "B 北京市" }, { "bazh", "B 巴中市" }, { "gy", "G 广元市" }, { "x", "" } };
		for (String[] t : typed) {
			search.setText(t[0]);
			assertEquals(t[1], rows(list));
		}
		cities.findViewById(R.id.clear_button).performClick();
		assertEquals(14, list.getAdapter().getCount());
		list.performItemClick(null, 4, 0);
		assertEquals(2, shadowOf(cities).getResultCode());
		assertEquals("成都市", shadowOf(cities).getResultIntent().getStringExtra("city"));
		assertEquals("成都市", SharedPreferencesUtil.getString("current_city"));
		// The located city, shown without "市", is chosen by its row.
		cities = Robolectric.buildActivity(CityListActivity.class).setup().get();
		TextView located = cities.findViewById(R.id.dingwei_city);
		waitFor(() -> located.getText().toString().equals("巴中"));
		cities.findViewById(R.id.location_city).performClick();
		assertEquals("巴中市", shadowOf(cities).getResultIntent().getStringExtra("city"));
	}

	private static Intent next(Activity a, String screen) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(screen, i.getComponent().getShortClassName().replaceAll(".*\\.", ""));
		return i;
	}

	private static String rows(ListView list) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			b.append(i > 0 ? " " : "").append(((City) list.getAdapter().getItem(i)).getName());
		return b.toString();
	}

	private static String names(ArrayList<Contents> l) {
		StringBuilder b = new StringBuilder();
		for (Contents c : l) b.append(c.getName());
		return b.toString();
	}

	static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) return type.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), type);
				if (t != null) return t;
			}
		return null;
	}
}
