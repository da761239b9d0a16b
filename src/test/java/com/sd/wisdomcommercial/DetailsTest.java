/*
 * Exercises merchant and product details, the Near tab, maps, photo pages, discounts, favourites
 * and recently viewed merchants under Robolectric, with data from the server the base class holds.
 * Screens are built from intents popped off the application's started-activity queue, so each next
 * call uses up one start and checks its target class. Location comes from a simulated GPS fix that
 * reaches Common.mBDLocation, and map screens add their markers as MapView children after a delay
 * that the tests cover by idling the main looper for two seconds.
 */
package com.sd.wisdomcommercial;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.baidu.mapapi.map.MapView;
import com.google.gson.JsonObject;
import com.sd.wisdomcommercial.database.DBHelperMethod;
import com.sd.wisdomcommercial.entiy.Company;
import com.sd.wisdomcommercial.entiy.Product;
import com.sd.wisdomcommercial.main.*;
import com.sd.wisdomcommercial.person.*;
import com.sd.wisdomcommercial.util.Common;
import com.sd.wisdomcommercial.view.XListView;
import com.sd.wisdomcommercial.widget.ViewFlow;

/** Issue 6: merchant and product details, Near tab, comments, photos, maps, discounts, favourites, recently viewed. */
public class DetailsTest extends ServerTestCase {

	static <T extends Activity> T open(Class<T> screen, String... extras) {
		// Every screen gets an empty "list" extra besides the given pairs, which alternate key and
		// value; e.g. ("merId", "2001") adds one string extra.
		Intent in = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("list", new ArrayList<>());
		for (int i = 0; i < extras.length; i += 2) in.putExtra(extras[i], extras[i + 1]);
		return Robolectric.buildActivity(screen, in).setup().get();
	}

	static Intent next(Class<?> screen) {
		// Pops the next start the application recorded, so two next calls in a row check two
		// different starts.
		Intent in = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(screen.getName(), in.getComponent().getClassName());
		return in;
	}

	static void tap(Activity a, int list, int position) {
		// Clicks the row at that adapter position with no view and id 0, as the list's item
		// listener would receive it.
		a.<AdapterView<?>>findViewById(list).performItemClick(null, position, 0);
	}

	/** Gives the host this fix; the tab host's Home takes it, as at the app's start. */
	static MainActivity located(double latitude, double longitude) {
		Application app = RuntimeEnvironment.getApplication();
		// The permission and the fix come before the tab host is built, so a fix is already there
		// when it starts.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		here.setTime(System.currentTimeMillis());
		shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(here);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits on this latitude rather than on any fix, so a location left by an earlier test
		// does not end the wait early.
		waitFor(() -> Common.mBDLocation != null && Common.mBDLocation.getLatitude() == latitude);
		return main;
	}

	static <T extends Activity> T list(Class<T> screen, Intent in, int id, int count) {
		T a = Robolectric.buildActivity(screen, in).setup().get();
		ListView l = a.findViewById(id);
		// count is the adapter's count, which includes header and footer rows where the list has
		// them.
		waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() == count);
		return a;
	}

	@Test
	public void merchantDetailAndTheScreensItOpens() {
		CompanyDetailActivity d = open(CompanyDetailActivity.class, "merId", "2001", "merName", "巴山味道中餐厅");
		ViewGroup comments = d.findViewById(R.id.comment_linearlayout);
		// Three comments and the phone number mark the end of the detail's loading.
		waitFor(() -> comments.getChildCount() == 3 && texts(d).contains("0827-5261001"));
		assertTrue(texts(d).containsAll(List.of("巴山味道中餐厅", "￥65/人", "巴州区江北大道88号", "地道川北菜，可预约包间。", "预约", "外卖", "双人套餐\n￥98")));
		// The first four service positions open these screens in order, each given the merchant
		// id; the intent from position 1 is kept to open the discounts later.
		Class<?>[] services = { AppointmentActivity.class, FavorableActivity.class, MenuActivity.class, DeliveryActivity.class };
		Intent discounts = null;
		for (int i = 0; i < 4; i++) {
			tap(d, R.id.hor_listview, i);
			Intent in = next(services[i]);
			assertEquals("2001", in.getStringExtra("merId"));
			if (i == 1) discounts = in;
		}
		tap(d, R.id.hor_listview2, 0);
		assertEquals("3001", next(ProductDetailActivity.class).getStringExtra("goodsId"));
		d.findViewById(R.id.to_map_layout).performClick();
		Intent map = next(MapActivity.class);
		d.findViewById(R.id.to_tel_layout).performClick();
		// Calling goes through a "tel:" intent, read from the detail's own queue of started
		// activities.
		assertEquals("tel:0827-5261001", shadowOf(d).getNextStartedActivity().getDataString());
		d.findViewById(R.id.comment_more_imageview).performClick();
		Intent more = next(MoreCommentActivity.class);
		d.findViewById(R.id.catering_detaile_imageview).performClick();
		Intent photos = next(ViewPagerActivity.class);
		d.findViewById(R.id.carting_detail_fee_wifi_btn).performClick();
		next(RegistNetworkActivity.class);

		// the map marks the merchant, then the user's fix; the merchant's marker window names it
		located(31.8590, 106.7480);
		MapView mv = Robolectric.buildActivity(MapActivity.class, map).setup().get().findViewById(R.id.baidu_map_view);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(2, mv.getChildCount());
		for (int i = 0; i < 2; i++) { // a tap on the window closes it; the marker stays and keeps its name
			mv.getChildAt(0).performClick();
			// The window is the third child, and its text is the name and the address joined by
			// "\r\n".
			assertEquals("巴山味道中餐厅\r\n巴州区江北大道88号", ((TextView) mv.getChildAt(2)).getText().toString());
			mv.getChildAt(2).performClick();
		}

		// the photos go through the merchant's three images
		ViewPagerActivity p = Robolectric.buildActivity(ViewPagerActivity.class, photos).setup().get();
		assertTrue(texts(p).contains("1/3"));
		// Selecting index 1 makes the counter read "2/3", so the counter counts from one.
		p.<ViewFlow>findViewById(R.id.layout).setSelection(1);
		assertTrue(texts(p).contains("2/3"));

		// the discounts: the merchant's discounted goods, a row opens the product
		FavorableActivity f = list(FavorableActivity.class, discounts, R.id.favoeable_xlistview, 2);
		// Two rows, each with a product name and two prices.
		assertTrue(texts(f).containsAll(List.of("双人套餐", "￥98", "￥128", "四人家庭套餐")));
		tap(f, R.id.favoeable_xlistview, 1);
		assertEquals("3002", next(ProductDetailActivity.class).getStringExtra("goodsId"));

		// all 12 comments: a header, 10 rows and the footer, which loads the last page and then no more
		ListView all = list(MoreCommentActivity.class, more, R.id.like_list_listview, 12).findViewById(R.id.like_list_listview);
		// Position 11 is the footer after 1 header and 10 comments; clicking it loads the rest,
		// giving 1 + 12 + 1 = 14 rows.
		all.getAdapter().getView(11, null, all).performClick();
		waitFor(() -> all.getAdapter().getCount() == 14);
		// performClick returns false when the view has no click listener, so the footer no longer
		// loads.
		assertFalse(all.getAdapter().getView(13, null, all).performClick());

		// a hotel's booking opens the hotel screen; a service without a screen says so
		CompanyDetailActivity hotel = open(CompanyDetailActivity.class, "merId", "2004");
		waitFor(() -> texts(hotel).contains("0827-5261004"));
		tap(hotel, R.id.hor_listview, 0);
		// A hotel's first service opens the hotel booking list, where merchant 2001's opened
		// AppointmentActivity.
		assertEquals("2004", next(HotelAppointmentListActivity.class).getStringExtra("merId"));
		CompanyDetailActivity salon = open(CompanyDetailActivity.class, "merId", "2008");
		waitFor(() -> texts(salon).contains("更多"));
		tap(salon, R.id.hor_listview, 1);
		// For merchant 2008, service position 1 has no screen, and only the toast appears.
		assertEquals("正在建设中....", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void merchantWithoutARatingShowsTheRest() {
		// Index 2 of the held merchants is 2003; the test edits the server's own data, first to an
		// empty rating, then to none at all.
		JsonObject m = server.held("merchants").getAsJsonArray().get(2).getAsJsonObject(); // 2003, rated 7
		m.addProperty("merEvaluate", "");
		CompanyDetailActivity d = open(CompanyDetailActivity.class, "merId", "2003");
		waitFor(() -> texts(d).containsAll(List.of("￥18/人", "快餐盖饭，外卖速达。")));
		m.remove("merEvaluate");
		NearCompanyDetailActivity n = open(NearCompanyDetailActivity.class, "merId", "2003");
		waitFor(() -> texts(n).containsAll(List.of("￥18/人", "快餐盖饭，外卖速达。")));
		// The rating is put back so that later reads of the held merchants see it as before.
		m.addProperty("merEvaluate", "7");
	}

	@Test
	public void mapWithoutAFixAndMapLeftEarly() {
		Common.mBDLocation = null; // no fix yet: the merchant is marked alone
		Company c = new Company();
		// GPSX takes the longitude and GPSY the latitude, matching the order of the fix given to
		// located.
		c.setMerGPSX("106.7475");
		c.setMerGPSY("31.8588");
		Intent in = new Intent(RuntimeEnvironment.getApplication(), MapActivity.class).putExtra("lists", new ArrayList<>()).putExtra("merchant", c);
		MapView mv = Robolectric.buildActivity(MapActivity.class, in).setup().get().findViewById(R.id.baidu_map_view);
		// The Near map gets a copy of the same intent, so both maps read the same merchant and
		// list.
		Intent near = new Intent(in).setClass(RuntimeEnvironment.getApplication(), MapsActivity.class);
		MapView ms = Robolectric.buildActivity(MapsActivity.class, near).setup().get().findViewById(R.id.baidu_map_view);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(1, mv.getChildCount());
		assertEquals(1, ms.getChildCount());
		located(31.8590, 106.7480); // left within two seconds: the map marks nothing more
		ActivityController<MapActivity> left = Robolectric.buildActivity(MapActivity.class, in).setup();
		MapView gone = left.get().findViewById(R.id.baidu_map_view);
		left.pause().stop().destroy();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		// Zero children: the destroyed map drew neither the merchant nor the fix.
		assertEquals(0, gone.getChildCount());
	}

	@Test
	public void favouriteMerchantNeedsLoginThenTogglesOnServerAndLocally() {
		CompanyDetailActivity d = open(CompanyDetailActivity.class, "merId", "2001");
		waitFor(() -> texts(d).contains("0827-5261001"));
		// Logged out, the nav button starts the login screen instead of saving a favourite.
		d.getNvaBtn().performClick();
		next(LoginAppActivity.class);

		loggedIn("13800000002", "李四", "10002");
		CompanyDetailActivity e = open(CompanyDetailActivity.class, "merId", "2001");
		waitFor(() -> texts(e).contains("0827-5261001"));
		DBHelperMethod db = DBHelperMethod.getInstance(e);
		// The first pass adds the favourite and the second removes it; each waits for the button's
		// tag to change before checking.
		for (boolean on : new boolean[] { true, false }) {
			e.getNvaBtn().performClick();
			waitFor(() -> Boolean.valueOf(on).equals(e.getNvaBtn().getTag()));
			// Server and local table must both agree with the tag after every toggle.
			assertEquals(on, favourite("10002", "\"merId\":\"2001\""));
			assertEquals(on, db.queryCollectCompany("2001", "13800000002"));
		}
	}

	@Test
	public void productDetailShowsFavouritesAndLeadsOn() {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class).putExtra("goodsId", "3001").putExtra("goodsName", "双人套餐");
		ActivityController<ProductDetailActivity> screen = Robolectric.buildActivity(ProductDetailActivity.class, in).setup();
		ProductDetailActivity d = screen.get();
		ViewGroup comments = d.findViewById(R.id.p_comment_linearlayout);
		waitFor(() -> comments.getChildCount() == 2 && texts(d).contains("￥98"));
		assertTrue(texts(d).containsAll(List.of("￥128", "回锅肉、鱼香肉丝、时蔬、米饭两份", "巴山味道中餐厅")));
		assertEquals(2, d.<ViewFlow>findViewById(R.id.product_viewflow).getViewsCount());
		View title = d.findViewById(R.id.comment_title_p_layout);
		title.setVisibility(View.GONE);
		d.onRefesh(null); // the title refresh shows the comments once
		waitFor(() -> title.getVisibility() == View.VISIBLE);
		// Still two children, so the retry replaced the comments rather than adding a second copy.
		assertEquals(2, comments.getChildCount());
		// logged out, the favourite asks for a login; back from it, the favourite is the user's
		d.getNvaBtn().performClick();
		next(LoginAppActivity.class);
		// Pausing and resuming around loggedIn stands for leaving to the login screen and coming
		// back logged in.
		screen.pause();
		loggedIn("13800000002", "李四", "10002");
		screen.resume();
		d.getNvaBtn().performClick();
		// The tag turns TRUE when the favourite is set; server and local table are then checked.
		waitFor(() -> Boolean.TRUE.equals(d.getNvaBtn().getTag()));
		assertTrue(favourite("10002", "\"goodsId\":\"3001\""));
		assertTrue(DBHelperMethod.getInstance(d).queryCollectProduct("3001", "13800000002"));
		tap(d, R.id.panic_buying_listview, 0);
		assertEquals("2001", next(CompanyDetailActivity.class).getStringExtra("merId"));
		d.findViewById(R.id.btn_right_now_buy).performClick();
		// The buy button passes the whole Product as a serializable "goods" extra, not only its
		// id.
		assertEquals("3001", ((Product) next(CommitOrderActivity.class).getSerializableExtra("goods")).getGoodsId());
		d.findViewById(R.id.p_comment_more_imageview).performClick();
		assertEquals("3001", next(MoreCommentActivity.class).getStringExtra("goodsId"));
	}

	@Test
	public void myFavouritesFromTheMyTab() {
		loggedIn("13800000001", "张三", "10001");
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		String[] ids = { "goodsId", "3003", "merId", "2002" };
		for (int type = 0; type < 2; type++) {
			// The second child of the item group opens a dialog whose item 0 lists favourite goods
			// and item 1 favourite merchants.
			my.<ViewGroup>findViewById(R.id.person_item_layout_group).getChildAt(1).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(type);
			Intent in = next(MyCollectActivity.class);
			assertEquals(type, in.getIntExtra("type", -1));
			tap(list(MyCollectActivity.class, in, R.id.my_collect_listview, 1), R.id.my_collect_listview, 0);
			// ids holds a key and a value for each type: type 0 checks goodsId 3003 on a product
			// detail, type 1 checks merId 2002 on a merchant detail.
			assertEquals(ids[2 * type + 1], next(type == 0 ? ProductDetailActivity.class : CompanyDetailActivity.class).getStringExtra(ids[2 * type]));
		}
	}

	@Test
	public void nearbyMerchantsPageOpenAndMapAroundTheHostsLocation() {
		Common.recentExploreCompanyList = new ArrayList<>(); // a fresh start: nothing viewed yet
		RecentExploreActivity none = Robolectric.buildActivity(RecentExploreActivity.class).setup().get();
		assertEquals(View.VISIBLE, none.findViewById(R.id.no_explore_layout).getVisibility());
		MainActivity main = located(31.8590, 106.7480); // 50 m from 巴山味道中餐厅
		// foot_2 switches the tab host to the Near tab, whose embedded activity is then looked up
		// by id.
		main.findViewById(R.id.foot_2).performClick();
		NearActivity near = (NearActivity) main.getLocalActivityManager().getActivity("NearActivity");
		XListView list = near.findViewById(R.id.near_x_listview);
		// a header, the rows and the load-more footer
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 12);
		ListAdapter rows = list.getAdapter();
		// Position 11 is the footer; clicking it loads the next page, giving 1 + 12 + 1 = 14 rows.
		rows.getView(11, null, list).performClick();
		waitFor(() -> list.getAdapter().getCount() == 14);
		assertSame(rows, list.getAdapter()); // the next page is appended in place
		assertFalse(rows.getView(13, null, list).performClick()); // the last page came: no more to load
		// A refresh sets a new adapter, back to the first page of 12 rows.
		near.onRefresh();
		waitFor(() -> list.getAdapter() != rows);
		assertEquals(12, list.getAdapter().getCount());

		list.performItemClick(null, 1, 0);
		Intent open = next(NearCompanyDetailActivity.class);
		assertEquals("2001", open.getStringExtra("merId"));
		list.performItemClick(null, 2, 0);
		String second = next(NearCompanyDetailActivity.class).getStringExtra("merId");
		// Each opened merchant goes to the front of the shared recent list, so the one opened
		// second comes first.
		assertEquals(List.of(second, "2001"), List.of(Common.recentExploreCompanyList.get(0).getMerId(), Common.recentExploreCompanyList.get(1).getMerId()));

		// the detail's comments are shown once, also after a retry; its map marks all nearby merchants
		NearCompanyDetailActivity d = Robolectric.buildActivity(NearCompanyDetailActivity.class, open).setup().get();
		ViewGroup comments = d.findViewById(R.id.comment_linearlayout);
		waitFor(() -> comments.getChildCount() == 3 && texts(d).contains("0827-5261001"));
		View title = d.findViewById(R.id.comment_title_layout);
		title.setVisibility(View.GONE);
		// A retry after hiding the title must leave three comments, not six.
		d.onRefesh(null);
		waitFor(() -> title.getVisibility() == View.VISIBLE);
		assertEquals(3, comments.getChildCount());
		d.findViewById(R.id.to_map_layout).performClick();
		Intent maps = next(MapsActivity.class);
		MapView mv = Robolectric.buildActivity(MapsActivity.class, maps).setup().get().findViewById(R.id.baidu_map_view);
		// The ten nearby merchant markers are there at once; the user's marker appears only after
		// the two-second idle.
		assertEquals(10, mv.getChildCount());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(11, mv.getChildCount());
		// Child 10 is the user's marker, identified by the drawable resource it was created from.
		assertEquals(R.drawable.my_location, shadowOf(((ImageView) mv.getChildAt(10)).getDrawable()).getCreatedFromResId());
		mv.getChildAt(10).performClick();
		assertEquals("我的位置", ((TextView) mv.getChildAt(11)).getText().toString());
		for (int i = 0; i < 10; i++) { // each merchant's window names it
			mv.getChildAt(i).performClick();
			// Every marker reuses child 11 as its window, with the text "name\r\naddress" and no
			// spaces in either part.
			assertTrue(((TextView) mv.getChildAt(11)).getText().toString().matches("\\S+\r\n\\S+"));
		}
		String name = ((TextView) mv.getChildAt(11)).getText().toString();
		mv.getChildAt(11).performClick(); // a tap on the window closes it; the marker stays and keeps its name
		// The count is back to 11: the window is gone, and the ten merchant markers and the user's
		// marker remain.
		assertEquals(11, mv.getChildCount());
		mv.getChildAt(9).performClick();
		// Marker 9 was the last one clicked in the loop, so its window shows the same text again.
		assertEquals(name, ((TextView) mv.getChildAt(11)).getText().toString());
		// a map left within two seconds draws nothing more
		MapView left = Robolectric.buildActivity(MapsActivity.class, maps).setup().pause().stop().destroy().get().findViewById(R.id.baidu_map_view);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(0, left.getChildCount());

		// recently viewed: newest first, a row opens its detail, delete empties it
		RecentExploreActivity r = Robolectric.buildActivity(RecentExploreActivity.class).setup().get();
		ListView recent = r.findViewById(R.id.my_collect_listview);
		// Row 0 is the merchant opened second in the Near list.
		assertEquals(second, ((Company) recent.getAdapter().getItem(0)).getMerId());
		recent.performItemClick(null, 1, 0);
		// From recently viewed, a row opens the plain merchant detail, not the Near one.
		assertEquals("2001", next(CompanyDetailActivity.class).getStringExtra("merId"));
		r.getNvaBtn().performClick();
		assertEquals(0, recent.getAdapter().getCount());
		assertEquals(View.VISIBLE, r.findViewById(R.id.no_explore_layout).getVisibility());
	}

	/** Whether the server holds a favourite of this user with this "key":"value". */
	private static boolean favourite(String userId, String keyValue) {
		// Matches an object that holds this user id followed, before its closing brace, by the key
		// and value; e.g. {"userId":"10002","merId":"2001"} matches, but the same pair written
		// before userId would not.
		return server.held("favorites").toString().matches(".*\\{[^}]*\"userId\":\"" + userId + "\"[^}]*" + keyValue + ".*");
	}
}
