package com.sd.wisdomcommercial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sd.wisdomcommercial.database.DBHelperMethod;
import com.sd.wisdomcommercial.entiy.Company;
import com.sd.wisdomcommercial.entiy.Product;
import com.sd.wisdomcommercial.main.CompanyListActivity;
import com.sd.wisdomcommercial.main.HomeActivity;
import com.sd.wisdomcommercial.main.LikeListActivity;
import com.sd.wisdomcommercial.main.PushActivity;
import com.sd.wisdomcommercial.main.SearchActivity;
import com.sd.wisdomcommercial.util.Common;

/** Issue 5: merchants by category, search, guess you like, the push list. */
public class ListsTest extends ServerTestCase {

	@Test
	public void merchantsByCategoryFilterAndPage() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		DBHelperMethod db = new DBHelperMethod(home);
		waitFor(() -> db.queryAllClass().size() == 5 && db.queryAllClass().get(4).getContents().size() == 2
				&& db.queryAllArea().size() == 3 && db.queryAllArea().get(2).getContents().size() == 1);
		home.findViewById(R.id.catering_imageview).performClick();
		CompanyListActivity shops = Robolectric.buildActivity(CompanyListActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		ListView list = shops.findViewById(R.id.catering_lstv);
		waitFor(() -> rows(list).equals("巴山味道中餐厅 川北火锅 好滋味快餐 老街面馆"));
		assertTrue(texts(shops).contains("餐饮"));
		// Area filter: 巴州区 → 老城; then the class filter: 快餐小吃.
		shops.findViewById(R.id.catering_near_layout).performClick();
		pick(0, 1);
		waitFor(() -> rows(list).equals("川北火锅 老街面馆"));
		shops.findViewById(R.id.catering_classify_layout).performClick();
		pick(-1, 2);
		waitFor(() -> rows(list).equals("老街面馆"));
		assertEquals("老城", ((TextView) shops.findViewById(R.id.near_select_textview)).getText().toString());
		assertEquals("快餐小吃", ((TextView) shops.findViewById(R.id.classify_select_textview)).getText().toString());
		assertFalse(more(list));
		Common.recentExploreCompanyList.clear();
		list.performItemClick(null, 1, 0);
		Intent detail = next(shops, "CompanyDetailActivity");
		assertEquals("2012", detail.getStringExtra("merId"));
		assertEquals("老街面馆", detail.getStringExtra("merName"));
		assertEquals("2012", Common.recentExploreCompanyList.get(0).getMerId());
		// Without a class: all of the city's merchants, 10 a page.
		Intent all = new Intent(home, CompanyListActivity.class).putExtra("select", 3).putExtra("cityId", "635500");
		CompanyListActivity life = Robolectric.buildActivity(CompanyListActivity.class, all).setup().get();
		ListView page = life.findViewById(R.id.catering_lstv);
		waitFor(() -> count(page) == 10);
		assertTrue(texts(life).contains("生活"));
		assertTrue(more(page));
		waitFor(() -> count(page) == 12);
		assertFalse(more(page));
	}

	@Test
	public void searchGoodsByKeyword() {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		ListView list = search.findViewById(R.id.search_list_view);
		EditText keyword = search.findViewById(R.id.search_edittext);
		keyword.setText("  ");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> true);
		assertEquals(View.GONE, search.mLoadView.getVisibility()); // nothing sent
		keyword.setText("套餐");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> rows(list).equals("双人套餐 四人家庭套餐 洗剪吹套餐"));
		list.performItemClick(null, 3, 0);
		assertEquals("3009", next(search, "ProductDetailActivity").getStringExtra("goodsId"));
		search.findViewById(R.id.search_title_cancel).performClick();
		assertTrue(search.isFinishing());
	}

	@Test
	public void guessYouLikePagesAndOpensProducts() {
		Common.mBDLocation = null;
		LikeListActivity like = Robolectric.buildActivity(LikeListActivity.class).setup().get();
		ListView list = like.findViewById(R.id.like_list_listview);
		waitFor(() -> count(list) == 10);
		assertTrue(texts(like).contains("猜你喜欢"));
		assertTrue(more(list));
		waitFor(() -> count(list) == 13);
		assertFalse(more(list));
		list.performItemClick(null, 13, 0);
		Intent i = next(like, "ProductDetailActivity");
		assertEquals("3013", i.getStringExtra("goodsId"));
		assertEquals("川菜双人餐", i.getStringExtra("goodsName"));
	}

	@Test
	public void pushListOpensProductsAndBackGoesHome() {
		PushActivity push = Robolectric.buildActivity(PushActivity.class).setup().get();
		ListView list = push.findViewById(R.id.push_xlistview);
		waitFor(() -> rows(list).equals("欢唱三小时 银耳礼盒 双人套餐"));
		assertTrue(texts(push).contains("通江银耳礼盒特惠，送礼佳品"));
		assertFalse(more(list));
		list.performItemClick(null, 2, 0);
		assertEquals("3006", next(push, "ProductDetailActivity").getStringExtra("goodsId"));
		push.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		next(push, "MainActivity");
	}

	/** In the filter drop-down: a group on the left (-1 keeps the shown one), then an item on the right. */
	private static void pick(int group, int item) {
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		if (group >= 0) ((ListView) pop.getContentView().findViewById(R.id.title_listview)).performItemClick(null, group, 0);
		((ListView) pop.getContentView().findViewById(R.id.item_listview)).performItemClick(null, item, 0);
		assertFalse(pop.isShowing());
	}

	/** Taps the list's "load more" footer; false when the list has reached its end. */
	private static boolean more(ListView l) {
		return l.getAdapter().getView(l.getAdapter().getCount() - 1, null, l).performClick();
	}

	/** Rows between the pull header and the load-more footer. */
	private static int count(ListView l) {
		return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - 2;
	}

	private static String rows(ListView l) {
		StringBuilder b = new StringBuilder();
		for (int i = 1; i <= count(l); i++) {
			Object o = l.getAdapter().getItem(i);
			b.append(i > 1 ? " " : "").append(o instanceof Company ? ((Company) o).getMerName() : ((Product) o).getGoodsName());
		}
		return b.toString();
	}

	private static Intent next(Activity a, String screen) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(screen, i.getComponent().getShortClassName().replaceAll(".*\\.", ""));
		return i;
	}
}
