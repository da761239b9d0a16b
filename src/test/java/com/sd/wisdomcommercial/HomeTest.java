/*
 * Robolectric tests drive the Home screen, the city list, the merchant list, search,
 * guess-you-like and the push list against the test server, checking what each screen shows and
 * which screen each tap starts. Each test builds its screens with Robolectric.buildActivity, waits
 * with the inherited waitFor for asynchronous loads, and then reads adapters, toasts, started
 * intents and the local tables through DBHelperMethod. host runs before every test to grant the
 * location permission, fetch the LocationManager whose shadow later feeds fixes, and clear the
 * static Common.mBDLocation. CityGeocoder replaces Geocoder so that latitude alone decides the
 * city name. The helpers at the end pick from filter pop-ups, tap load-more footers, join row
 * names and check started screens.
 */
package com.sd.wisdomcommercial;

import static org.junit.Assert.*;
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
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.*;

import com.google.gson.JsonArray;
import com.sd.wisdomcommercial.adapter.GoodsListViewAdapter;
import com.sd.wisdomcommercial.adapter.GridviewAdapter;
import com.sd.wisdomcommercial.afinal.AjaxParams;
import com.sd.wisdomcommercial.database.DBHelperMethod;
import com.sd.wisdomcommercial.entiy.*;
import com.sd.wisdomcommercial.main.*;
import com.sd.wisdomcommercial.util.Common;
import com.sd.wisdomcommercial.util.SharedPreferencesUtil;
import com.sd.wisdomcommercial.util.Tools;
import com.sd.wisdomcommercial.view.PopuWindowView;
import com.sd.wisdomcommercial.widget.NoScrollListView;
import com.sd.wisdomcommercial.widget.ViewFlow;

/** Issue 5: Home tab, choosing a city, merchants by category, search, guess you like, push list, info pages. */
@Config(shadows = HomeTest.CityGeocoder.class)
public class HomeTest extends ServerTestCase {
	/**
	 * lm and db are set in host for every test; list, grid and banner are set only by home(), so a
	 * test that skips home() must not read them.
	 */
	private LocationManager lm;
	private DBHelperMethod db;
	private ListView list; // Home's products
	private GridView grid; // Home's recommendations
	private ViewFlow banner;

	/** The host's geocoder: a fix south of 31.5° lies in Chengdu, others in Bazhong. */
	@Implements(Geocoder.class)
	public static class CityGeocoder {
		/**
		 * Reporting a geocoder as present lets callers that check isPresent go on to geocode.
		 */
		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		/**
		 * The listener overload answers synchronously with one Address whose only field is the
		 * locality, and max is ignored. For example, 30.672 is below 31.5 and gives 成都市, while
		 * 31.8588 gives 巴中市.
		 */
		@Implementation
		protected void getFromLocation(double lat, double lng, int max, Geocoder.GeocodeListener l) {
			Address a = new Address(Locale.CHINA);
			a.setLocality(lat < 31.5 ? "成都市" : "巴中市");
			l.onGeocode(List.of(a));
		}
	}

	@Before
	public void host() {
		// The grant is made before any screen is built, so location requests from the activities
		// are allowed from the start.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		db = new DBHelperMethod(RuntimeEnvironment.getApplication());
		// mBDLocation is static, so without this reset a fix set in an earlier test would carry
		// into the next one.
		Common.mBDLocation = null;
	}

	/** Opens Home and waits until it has synced the tables and shown banner, grid and list. */
	private HomeActivity home() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The product list is found by type, as the first NoScrollListView in a depth-first walk
		// of the decor view.
		list = find(home.getWindow().getDecorView(), NoScrollListView.class);
		grid = home.findViewById(R.id.gridview_layout);
		banner = home.findViewById(R.id.viewflow);
		// Home counts as ready only when every sync has landed: 8 cities, 5 classes with 2
		// children in the fifth, 3 areas with 1 child in the third, a banner adapter, 3
		// recommendations and 14 product rows.
		waitFor(() -> db.queryAllCity().size() == 8 && db.queryAllClass().size() == 5 && db.queryAllClass().get(4).getContents().size() == 2
				&& db.queryAllArea().size() == 3 && db.queryAllArea().get(2).getContents().size() == 1 && banner.getAdapter() != null
				&& grid.getAdapter().getCount() == 3 && list.getAdapter().getCount() == 14);
		return home;
	}

	@Test
	public void homeSyncsShowsAndFollowsTheFix() {
		home();
		waitFor(() -> grid.getChildCount() == 3); // the third recommendation is laid out too, on a second row
		assertEquals(2, banner.getAdapter().getCount()); // no AP: the default adverts
		// A fix in Chengdu: the list comes again by distance, and the located city's areas are synced.
		shadowOf(lm).simulateLocation(fix(30.672, 104.065));
		// The wait needs two things: a Chengdu product at item 1, and the first stored area now
		// being one of Chengdu's. The second shows that areas were synced again for the located
		// city.
		waitFor(() -> "川菜双人餐".equals(((Product) list.getAdapter().getItem(1)).getGoodsName()) && db.queryAllArea().get(0).getName().equals("锦江区"));
	}

	@Test
	public void homeTilesOpenTheirScreens() {
		HomeActivity home = home();
		// With a null view, performItemClick still reaches the item click listener with position
		// 0.
		grid.performItemClick(null, 0, 0);
		Intent i = next(home, "ProductDetailActivity");
		assertEquals(((Product) grid.getAdapter().getItem(0)).getGoodsName(), i.getStringExtra("goodsName"));
		list.performItemClick(null, 2, 0);
		assertEquals(((Product) list.getAdapter().getItem(2)).getGoodsId(), next(home, "ProductDetailActivity").getStringExtra("goodsId"));
		int[] tiles = { R.id.catering_imageview, R.id.shenghuo_imageview, R.id.xiuxian_imageview };
		// Each expected string is classifyid, classifyName, the select extra and cityId joined by
		// spaces. Only select differs in kind per tile (0, 3, 4); cityId stays the same.
		String[] kinds = { "821750 餐饮 0 635500", "821780 生活 3 635500", "821790 休闲 4 635500" };
		for (int t = 0; t < 3; t++) {
			home.findViewById(tiles[t]).performClick();
			i = next(home, "CompanyListActivity");
			assertEquals(kinds[t], i.getStringExtra("classifyid") + " " + i.getStringExtra("classifyName") + " " + i.getIntExtra("select", -1) + " " + i.getStringExtra("cityId"));
		}
		home.findViewById(R.id.yule_imageview).performClick();
		next(home, "WifiLoginActivity");
		home.findViewById(R.id.look_more_textview).performClick();
		next(home, "LikeListActivity");
		int[] info = { R.id.zw_imageview, R.id.ms_imageview, R.id.jt_imageview, R.id.gd_imageview };
		// Each entry is the page title followed by the URL the WebView last loaded.
		String[] pages = { "政务 http://www.cnbz.gov.cn/", "民生 http://egov.bzszw.gov.cn/10942/index.shtml", "交通 http://www.bz122.gov.cn/",
				"下载地址 http://test.example:8080/download/" };
		for (int t = 0; t < 4; t++) {
			home.findViewById(info[t]).performClick();
			// The started intent is used to build the WebViewActivity, so the page reads the same
			// extras the tap put in.
			Activity web = Robolectric.buildActivity(WebViewActivity.class, next(home, "WebViewActivity")).setup().get();
			assertEquals(pages[t], text(web, R.id.title_load_center_texteview) + " " + shadowOf((WebView) web.findViewById(R.id.content_webview)).getLastLoadedUrl());
		}
		// With no active network the category tile must only toast and start no screen, which the
		// next assertions check.
		shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		home.findViewById(R.id.catering_imageview).performClick();
		assertEquals("亲，网络不给力", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void cityListFiltersAndReturnsTheChosenCity() {
		home();
		// 31.8588 is at or above 31.5, so CityGeocoder names this last known fix 巴中市.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(31.8588, 106.7475));
		CityListActivity cities = Robolectric.buildActivity(CityListActivity.class).setup().get();
		ListView list = cities.findViewById(R.id.city_list);
		// The section letters appear among the rows because rows reads every non-merchant,
		// non-product item through City.getName.
		assertEquals("B 巴中市 北京市 C 成都市 重庆市 D 达州市 G 广元市 M 绵阳市 N 南充市", rows(list, 0));
		EditText search = cities.findViewById(R.id.search_city_view);
		// Each pair is what is typed and the rows expected: a Chinese character, a pinyin prefix,
		// pinyin initials, and a letter that matches nothing, which gives an empty string.
		String[][] typed = { { "北", "B 北京市" }, { "bazh", "B 巴中市" }, { "gy", "G 广元市" }, { "x", "" } };
		for (String[] t : typed) {
			search.setText(t[0]);
			assertEquals(t[1], rows(list, 0));
		}
		cities.findViewById(R.id.clear_button).performClick();
		// After clearing, position 4 is 成都市: B, 巴中市, 北京市 and C come before it.
		list.performItemClick(null, 4, 0);
		assertEquals(2, shadowOf(cities).getResultCode());
		assertEquals("成都市", shadowOf(cities).getResultIntent().getStringExtra("city"));
		// The chosen city is also stored under current_city, not only returned in the result
		// intent.
		assertEquals("成都市", SharedPreferencesUtil.getString("current_city"));
		// The located city, shown without "市", is chosen by its row.
		Activity again = Robolectric.buildActivity(CityListActivity.class).setup().get();
		// Locating is asynchronous, so the wait lasts until the located city shows as 巴中.
		waitFor(() -> text(again, R.id.dingwei_city).equals("巴中"));
		again.findViewById(R.id.location_city).performClick();
		assertEquals("巴中市", shadowOf(again).getResultIntent().getStringExtra("city"));
	}

	@Test
	public void cityListLocatesAfterLeavingBeforeAFix() {
		// The pause and resume happen before any fix exists; the fix simulated afterwards must
		// still reach the screen.
		Activity cities = Robolectric.buildActivity(CityListActivity.class).setup().pause().resume().get();
		shadowOf(lm).simulateLocation(fix(31.8588, 106.7475));
		waitFor(() -> text(cities, R.id.dingwei_city).equals("巴中"));
		// Once the city is shown, the locating image is hidden.
		assertEquals(View.GONE, cities.findViewById(R.id.dingweiintg_image).getVisibility());
	}

	@Test
	public void merchantsByCategoryFilterAndPage() {
		HomeActivity home = home();
		home.findViewById(R.id.catering_imageview).performClick();
		// The intent from the tile click is used to build the list, so it carries the class and
		// city extras checked in the tiles test.
		CompanyListActivity shops = Robolectric.buildActivity(CompanyListActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		ListView list = shops.findViewById(R.id.catering_lstv);
		// A header of 1 skips the first adapter row and drops the footer at the end.
		waitFor(() -> rows(list, 1).equals("巴山味道中餐厅 川北火锅 好滋味快餐 老街面馆"));
		assertTrue(texts(shops).contains("餐饮"));
		shops.findViewById(R.id.catering_near_layout).performClick();
		pick(0, 1); // 巴州区 → 老城
		waitFor(() -> rows(list, 1).equals("川北火锅 老街面馆"));
		shops.findViewById(R.id.catering_classify_layout).performClick();
		pick(-1, 2); // 餐饮 → 快餐小吃
		waitFor(() -> rows(list, 1).equals("老街面馆"));
		assertEquals("老城 快餐小吃", text(shops, R.id.near_select_textview) + " " + text(shops, R.id.classify_select_textview));
		// After both filters one merchant is left, so the footer offers no further page.
		assertFalse(more(list));
		// The recent list is cleared so that index 0 can only be the merchant tapped next.
		Common.recentExploreCompanyList.clear();
		// Position 1 is the first merchant, past the header row, which is 老街面馆 after the filters.
		list.performItemClick(null, 1, 0);
		Intent d = next(shops, "CompanyDetailActivity");
		assertEquals("2012 老街面馆 2012", d.getStringExtra("merId") + " " + d.getStringExtra("merName") + " " + Common.recentExploreCompanyList.get(0).getMerId());
		// Without a class (Home's table not synced yet): all of the city's merchants, 10 a page.
		Intent all = new Intent(home, CompanyListActivity.class).putExtra("select", 3).putExtra("cityId", "635500");
		ListView page = Robolectric.buildActivity(CompanyListActivity.class, all).setup().get().findViewById(R.id.catering_lstv);
		// A count of 12 is one header, 10 merchants and the footer. The second page brings it to
		// 14, which is 12 merchants, and then more returns false.
		waitFor(() -> page.getAdapter().getCount() == 12);
		assertTrue(more(page));
		waitFor(() -> page.getAdapter().getCount() == 14);
		assertFalse(more(page));
		// A child of the group shown first reports that group, as after a click on it.
		String[] got = new String[1];
		// Index 4 makes the fifth class group the one shown first, with no click on the left list.
		PopuWindowView pop = new PopuWindowView(shops, db.queryAllClass(), 4);
		pop.setPopuWindowLisenter((type, id) -> got[0] = type + " " + id);
		pop.showPop(shops.findViewById(R.id.catering_classify_layout), new TextView(shops));
		// Group -1 keeps the shown group, so only item 1 on the right is tapped.
		pick(-1, 1);
		Contents shown = db.queryAllClass().get(4);
		// The listener must get the shown group's code with its child's code, as if that group had
		// been clicked.
		assertEquals(shown.getCode() + " " + shown.getContents().get(1).getCode(), got[0]);
	}

	/** A recycled grid cell or list row bound to a product without pictures shows none, not the last product's. */
	@Test
	public void recycledRowsDropTheLastPicture() {
		Context c = RuntimeEnvironment.getApplication();
		// Only the first product has an image; the second has none, so rebinding to it must clear
		// the picture.
		ArrayList<Product> two = new ArrayList<>(List.of(Tools.getBean("{goodsName:'双人套餐',nowPrice:'98',goodsImage:['/img/g3001a.png']}", Product.class),
				Tools.getBean("{goodsName:'无图',nowPrice:'1'}", Product.class)));
		BaseAdapter[] adapters = { new GridviewAdapter(c, two), new GoodsListViewAdapter(c, two) };
		int[] pics = { R.id.p_imageview, R.id.listview_item_pic };
		for (int i = 0; i < 2; i++) {
			// Binding position 0 with a null convertView inflates a fresh row whose picture loads
			// asynchronously.
			View row = adapters[i].getView(0, null, null);
			ImageView pic = row.findViewById(pics[i]);
			waitFor(() -> pic.getDrawable() != null);
			// The same row view is rebound to position 1, as a recycled view would be.
			adapters[i].getView(1, row, null);
			assertNull(pic.getDrawable());
		}
	}

	@Test
	public void searchGoodsByKeyword() {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		ListView list = search.findViewById(R.id.search_list_view);
		EditText keyword = search.findViewById(R.id.search_edittext);
		// A keyword of spaces only must send no request, so the loading view stays gone.
		keyword.setText("  ");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> true);
		assertEquals(View.GONE, search.mLoadView.getVisibility()); // nothing sent
		keyword.setText("套餐");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// A header of 1 skips the first row; the three results come after it.
		waitFor(() -> rows(list, 1).equals("双人套餐 四人家庭套餐 洗剪吹套餐"));
		// Position 3 is the third result, past the header, whose goodsId is 3009.
		list.performItemClick(null, 3, 0);
		assertEquals("3009", next(search, "ProductDetailActivity").getStringExtra("goodsId"));
		// A reply that is no JSON ends the loading as an empty one does.
		search.httpPost("http://shop.example:8092/resource/appHtml/help.html", new AjaxParams(), r -> fail(r));
		waitFor(() -> search.mLoadView.findViewById(R.id.cj_vi_empty).getVisibility() == View.VISIBLE);
	}

	@Test
	public void guessYouLikeAndPushListPage() {
		Activity like = Robolectric.buildActivity(LikeListActivity.class).setup().get();
		ListView list = like.findViewById(R.id.like_list_listview);
		// The first page fills 12 adapter rows, header and footer included; one more page brings
		// it to 15.
		waitFor(() -> list.getAdapter().getCount() == 12);
		assertTrue(texts(like).contains("猜你喜欢"));
		assertTrue(more(list));
		waitFor(() -> list.getAdapter().getCount() == 15);
		assertFalse(more(list));
		list.performItemClick(null, 13, 0);
		assertEquals("川菜双人餐", next(like, "ProductDetailActivity").getStringExtra("goodsName"));
		Activity push = Robolectric.buildActivity(PushActivity.class).setup().get();
		ListView pushed = push.findViewById(R.id.push_xlistview);
		// The push list also has a leading header row, skipped by rows.
		waitFor(() -> rows(pushed, 1).equals("欢唱三小时 银耳礼盒 双人套餐"));
		assertFalse(more(pushed));
		pushed.performItemClick(null, 2, 0);
		assertEquals("3006", next(push, "ProductDetailActivity").getStringExtra("goodsId"));
		// Back on the push screen starts MainActivity rather than simply closing.
		push.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		next(push, "MainActivity");
		// with 12 messages, the next page is appended in place
		JsonArray msgs = server.held("push").getAsJsonArray();
		// Nine copies of the first message are added to the three originals, making 12. That is
		// one full page of 10 with 2 left over.
		for (int i = 0; i < 9; i++) msgs.add(msgs.get(0).deepCopy());
		ListView paged = Robolectric.buildActivity(PushActivity.class).setup().get().findViewById(R.id.push_xlistview);
		waitFor(() -> paged.getAdapter() != null && paged.getAdapter().getCount() == 12);
		ListAdapter rows = paged.getAdapter();
		assertTrue(more(paged));
		waitFor(() -> paged.getAdapter().getCount() == 14);
		// The same adapter instance proves the second page was appended rather than a new adapter
		// set.
		assertSame(rows, paged.getAdapter());
		// Removing index 3 nine times drops the copies appended after the three originals, leaving
		// the held list as it was.
		for (int i = 0; i < 9; i++) msgs.remove(3);
	}

	private static Location fix(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		// The fix is stamped with the current time rather than left without one.
		l.setTime(System.currentTimeMillis());
		return l;
	}

	/** In the filter drop-down: a group on the left (-1 keeps the shown one), then an item on the right. */
	private static void pick(int group, int item) {
		// The pop-up is the latest one the application shadow recorded, which is the one opened
		// just before pick is called.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (group >= 0) ((ListView) pop.getContentView().findViewById(R.id.title_listview)).performItemClick(null, group, 0);
		((ListView) pop.getContentView().findViewById(R.id.item_listview)).performItemClick(null, item, 0);
		// Choosing an item on the right must close the pop-up.
		assertFalse(pop.isShowing());
	}

	/** Taps the list's "load more" footer; false when the list has reached its end. */
	private static boolean more(ListView l) {
		// The last adapter row is the footer. performClick reports whether a click listener ran,
		// so the result rests on whether the footer has one.
		return l.getAdapter().getView(l.getAdapter().getCount() - 1, null, l).performClick();
	}

	/** The names of the rows, past the first `header` rows and before an XListView's footer. */
	private static String rows(ListView l, int header) {
		StringBuilder b = new StringBuilder();
		// The loop ends header rows before the end, so it drops the footer when header is 1 and
		// reads every row when header is 0. A null adapter gives an empty string.
		for (int i = header; l.getAdapter() != null && i < l.getAdapter().getCount() - header; i++) {
			Object o = l.getAdapter().getItem(i);
			b.append(i > header ? " " : "").append(o instanceof Company ? ((Company) o).getMerName()
					: o instanceof Product ? ((Product) o).getGoodsName() : ((City) o).getName());
		}
		return b.toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Intent next(Activity a, String screen) {
		Intent i = shadowOf(a).getNextStartedActivity();
		// Everything up to the last dot is stripped, so only the simple class name is compared.
		assertEquals(screen, i.getComponent().getShortClassName().replaceAll(".*\\.", ""));
		return i;
	}

	/**
	 * The search is depth-first and returns the first view of the type, or null when there is
	 * none.
	 */
	private static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) return type.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), type);
			if (t != null) return t;
		}
		return null;
	}
}
