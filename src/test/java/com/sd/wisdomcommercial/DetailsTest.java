package com.sd.wisdomcommercial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.google.gson.JsonElement;
import com.sd.wisdomcommercial.database.DBHelperMethod;
import com.sd.wisdomcommercial.main.*;
import com.sd.wisdomcommercial.person.LoginAppActivity;
import com.sd.wisdomcommercial.person.MyActivity;
import com.sd.wisdomcommercial.person.MyCollectActivity;
import com.sd.wisdomcommercial.util.Common;
import com.sd.wisdomcommercial.view.XListView;
import com.sd.wisdomcommercial.widget.ViewFlow;

/** Issue 6: merchant and product details, comments, photos, map, discounts, favourites, recently viewed. */
public class DetailsTest extends ServerTestCase {

	static <T extends Activity> T open(Class<T> screen, String... extras) {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), screen);
		for (int i = 0; i < extras.length; i += 2) in.putExtra(extras[i], extras[i + 1]);
		in.putExtra("list", new ArrayList<>());
		return Robolectric.buildActivity(screen, in).setup().get();
	}

	static Intent next(Class<?> screen) {
		Intent in = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(screen.getName(), in.getComponent().getClassName());
		return in;
	}

	static void tap(Activity a, int list, int position) {
		AdapterView<?> v = a.findViewById(list);
		v.performItemClick(null, position, 0);
	}

	@Test
	public void merchantDetailShowsAndOpensItsServices() {
		CompanyDetailActivity d = open(CompanyDetailActivity.class, "merId", "2001", "merName", "巴山味道中餐厅");
		ViewGroup comments = d.findViewById(R.id.comment_linearlayout);
		waitFor(() -> comments.getChildCount() == 3 && texts(d).contains("0827-5261001"));
		List<String> t = texts(d);
		assertTrue(t.toString(), t.containsAll(List.of("巴山味道中餐厅", "￥65/人", "巴州区江北大道88号", "地道川北菜，可预约包间。", "双人套餐\n￥98")));
		String[] screens = { AppointmentActivity.class.getName(), FavorableActivity.class.getName(), MenuActivity.class.getName(), DeliveryActivity.class.getName() };
		for (int i = 0; i < 4; i++) {
			tap(d, R.id.hor_listview, i);
			Intent in = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(screens[i], in.getComponent().getClassName());
			assertEquals("2001", in.getStringExtra("merId"));
		}
		tap(d, R.id.hor_listview2, 0);
		assertEquals("3001", next(ProductDetailActivity.class).getStringExtra("goodsId"));
		d.findViewById(R.id.to_map_layout).performClick();
		Intent map = next(MapActivity.class);
		d.findViewById(R.id.to_tel_layout).performClick();
		assertEquals("tel:0827-5261001", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
		d.findViewById(R.id.comment_more_imageview).performClick();
		assertEquals("2001", next(MoreCommentActivity.class).getStringExtra("merId"));
		d.findViewById(R.id.catering_detaile_imageview).performClick();
		Intent photos = next(ViewPagerActivity.class);
		d.findViewById(R.id.carting_detail_fee_wifi_btn).performClick();
		next(RegistNetworkActivity.class);

		// the map marks the merchant (and, with no location fix yet, nothing else); its marker's window names it
		Common.mBDLocation = null;
		MapActivity m = Robolectric.buildActivity(MapActivity.class, map).setup().get();
		MapView mv = m.findViewById(R.id.baidu_map_view);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(1, mv.getChildCount());
		mv.getChildAt(0).performClick();
		assertEquals("巴山味道中餐厅\r\n巴州区江北大道88号", ((TextView) mv.getChildAt(1)).getText().toString());

		// the photos swipe through the merchant's three images
		ViewPagerActivity p = Robolectric.buildActivity(ViewPagerActivity.class, photos).setup().get();
		assertTrue(texts(p).contains("1/3"));
		((ViewFlow) p.findViewById(R.id.layout)).setSelection(1);
		assertTrue(texts(p).contains("2/3"));

		// a hotel's booking opens the hotel screen; a service without a screen says so
		CompanyDetailActivity hotel = open(CompanyDetailActivity.class, "merId", "2004", "merName", "");
		waitFor(() -> texts(hotel).contains("0827-5261004"));
		tap(hotel, R.id.hor_listview, 0);
		assertEquals("2004", next(HotelAppointmentListActivity.class).getStringExtra("merId"));
		CompanyDetailActivity salon = open(CompanyDetailActivity.class, "merId", "2008", "merName", "");
		waitFor(() -> texts(salon).contains("0827-5261008"));
		tap(salon, R.id.hor_listview, 1);
		assertEquals("正在建设中....", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void favouriteMerchantNeedsLoginThenTogglesOnServerAndLocally() {
		CompanyDetailActivity d = open(CompanyDetailActivity.class, "merId", "2001", "merName", "");
		waitFor(() -> texts(d).contains("0827-5261001"));
		d.getNvaBtn().performClick();
		next(LoginAppActivity.class);

		loggedIn("13800000002", "李四", "10002");
		CompanyDetailActivity e = open(CompanyDetailActivity.class, "merId", "2001", "merName", "");
		waitFor(() -> texts(e).contains("0827-5261001"));
		e.getNvaBtn().performClick();
		waitFor(() -> Boolean.TRUE.equals(e.getNvaBtn().getTag()));
		assertEquals(1, favourites("10002", "merId", "2001"));
		DBHelperMethod db = DBHelperMethod.getInstance(e);
		assertTrue(db.queryCollectCompany("2001", "13800000002"));
		e.getNvaBtn().performClick();
		waitFor(() -> Boolean.FALSE.equals(e.getNvaBtn().getTag()));
		assertEquals(0, favourites("10002", "merId", "2001"));
		assertFalse(db.queryCollectCompany("2001", "13800000002"));
	}

	@Test
	public void productDetailShowsFavouritesAndLeadsOn() {
		loggedIn("13800000002", "李四", "10002");
		ProductDetailActivity d = open(ProductDetailActivity.class, "goodsId", "3001", "goodsName", "双人套餐");
		ViewGroup comments = d.findViewById(R.id.p_comment_linearlayout);
		waitFor(() -> comments.getChildCount() == 2 && texts(d).contains("￥98"));
		assertTrue(texts(d).containsAll(List.of("￥128", "回锅肉、鱼香肉丝、时蔬、米饭两份", "巴山味道中餐厅")));
		assertEquals(2, ((ViewFlow) d.findViewById(R.id.product_viewflow)).getViewsCount());
		d.getNvaBtn().performClick();
		waitFor(() -> Boolean.TRUE.equals(d.getNvaBtn().getTag()));
		assertEquals(1, favourites("10002", "goodsId", "3001"));
		assertTrue(DBHelperMethod.getInstance(d).queryCollectProduct("3001", "13800000002"));
		tap(d, R.id.panic_buying_listview, 0);
		assertEquals("2001", next(CompanyDetailActivity.class).getStringExtra("merId"));
		d.findViewById(R.id.btn_right_now_buy).performClick();
		assertEquals("3001", ((com.sd.wisdomcommercial.entiy.Product) next(CommitOrderActivity.class).getSerializableExtra("goods")).getGoodsId());
		d.findViewById(R.id.p_comment_more_imageview).performClick();
		assertEquals("3001", next(MoreCommentActivity.class).getStringExtra("goodsId"));
	}

	@Test
	public void allCommentsPageToTheEnd() {
		MoreCommentActivity c = open(MoreCommentActivity.class, "merId", "2001");
		XListView list = c.findViewById(R.id.like_list_listview);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 12);
		// header + 10 + footer; the footer loads the next page, the last one, and then no more
		list.getAdapter().getView(11, null, list).performClick();
		waitFor(() -> list.getAdapter().getCount() == 14);
		assertFalse(list.getAdapter().getView(13, null, list).performClick());
	}

	@Test
	public void discountsListTheMerchantsDiscountedGoods() {
		FavorableActivity f = open(FavorableActivity.class, "merId", "2001");
		ListView list = f.findViewById(R.id.favoeable_xlistview);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("双人套餐", ((TextView) row.findViewById(R.id.favorable_name_textview)).getText().toString());
		assertEquals("￥128", ((TextView) row.findViewById(R.id.favorable_old_price_textview)).getText().toString());
		tap(f, R.id.favoeable_xlistview, 1);
		assertEquals("3002", next(ProductDetailActivity.class).getStringExtra("goodsId"));
	}

	@Test
	public void myFavouritesFromTheMyTab() {
		loggedIn("13800000001", "张三", "10001");
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		ViewGroup rows = my.findViewById(R.id.person_item_layout_group);
		for (int type = 0; type < 2; type++) {
			rows.getChildAt(1).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(type);
			Intent in = next(MyCollectActivity.class);
			assertEquals(type, in.getIntExtra("type", -1));
			MyCollectActivity c = Robolectric.buildActivity(MyCollectActivity.class, in).setup().get();
			ListView list = c.findViewById(R.id.my_collect_listview);
			waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
			tap(c, R.id.my_collect_listview, 0);
			Intent row = next(type == 0 ? ProductDetailActivity.class : CompanyDetailActivity.class);
			assertEquals(type == 0 ? "3003" : "2002", row.getStringExtra(type == 0 ? "goodsId" : "merId"));
		}
	}

	private static int favourites(String userId, String key, String id) {
		int n = 0;
		for (JsonElement f : server.held("favorites").getAsJsonArray())
			if (f.toString().contains("\"userId\":\"" + userId + "\"") && f.toString().contains("\"" + key + "\":\"" + id + "\"")) n++;
		return n;
	}
}
