/*
 * Robolectric tests of the order screens against the test server. They cover the order hub and its
 * four lists, goods, takeout, table and hotel details, the pay button, details whose goods have no
 * pictures, and writing a review. open() builds and sets up an activity from an intent, and next()
 * takes the next intent the application started. tap() joins the two: it waits for a list row,
 * clicks it, opens whatever screen the click started and waits for expected text. loggedIn, texts,
 * waitFor and server come from ServerTestCase. The review test places eleven orders over HTTP
 * first, so the waiting list needs a second page before a review is written.
 */
package com.sd.wisdomcommercial.person;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sd.wisdomcommercial.R;
import com.sd.wisdomcommercial.ServerTestCase;
import com.sd.wisdomcommercial.entiy.Order;
import com.sd.wisdomcommercial.main.ToPayActivity;

/** My orders (the hub, the four lists and their details) and writing a review, as 张三 or 李四. */
public class MyOrdersTest extends ServerTestCase {

	private static <T extends Activity> T open(Class<T> c, Intent in) {
		// setup() runs the create, start and resume steps, so the returned screen has already
		// begun loading its data.
		return Robolectric.buildActivity(c, in).setup().get();
	}

	private static Intent next() {
		// Each call takes one intent off the application's queue and returns null when none is
		// left, so calls must follow the clicks in order.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Waits for row i of a list, taps it and opens the screen it starts once that has shown text. */
	private static Activity tap(Activity screen, int listId, int i, String shown) throws Exception {
		ListView list = screen.findViewById(listId);
		// The adapter is filled asynchronously, so the wait ends once it holds more than i rows.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > i);
		// A fresh row view is made only to pass to performItemClick, with i as both position and
		// id.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		Intent in = next();
		// The class is read from the started intent's component, so one helper opens whichever
		// detail screen a list starts.
		Activity a = open(Class.forName(in.getComponent().getClassName()).asSubclass(Activity.class), in);
		waitFor(() -> texts(a).contains(shown));
		return a;
	}

	@Test
	public void hubRowsOpenTheFourLists() {
		loggedIn("13800000001", "张三", "10001");
		MyOrderActivity hub = open(MyOrderActivity.class, new Intent());
		// getGlobalVisibleRect returns true only if part of the last row is actually on screen.
		assertTrue(hub.findViewById(R.id.order_hotel_layout).getGlobalVisibleRect(new Rect())); // the rows show under the title
		int[] rows = {R.id.order_order_layout, R.id.order_appoint_layout, R.id.order_delivery_layout, R.id.order_hotel_layout};
		Class<?>[] lists = {MyOrderListActivity.class, MyOrderAppointmentListActivity.class, MyOrderDeliveryActivity.class,
				HotelOrderAppointmentListActvity.class};
		// rows and lists are parallel arrays, and the i-th row must start the i-th list activity.
		for (int i = 0; i < rows.length; i++) {
			hub.findViewById(rows[i]).performClick();
			assertEquals(lists[i].getName(), next().getComponent().getClassName());
		}
	}

	@Test
	public void goodsOrdersPayOnlyWhenUnpaid() throws Exception {
		loggedIn("13800000001", "张三", "10001");
		Activity list = open(MyOrderListActivity.class, new Intent());
		// The list texts are checked after tap(), because tap() has already waited for the rows to
		// load.
		Activity unpaid = tap(list, R.id.my_collect_listview, 0, "未付款");
		assertTrue(texts(list).containsAll(asList("未付款", "已付款", "总价：38.00元    数量：1")));
		assertTrue(texts(unpaid).containsAll(asList("数量：1份", "38.00元", "20240503000003", "去支付")));
		unpaid.findViewById(R.id.order_goto_pay_textview).performClick();
		Intent pay = next();
		assertEquals(ToPayActivity.class.getName(), pay.getComponent().getClassName());
		// The pay screen receives the whole Order as a Serializable extra and identifies it by its
		// order number.
		assertEquals("20240503000003", ((Order) pay.getSerializableExtra("order")).getOrderNum());

		Activity paid = tap(list, R.id.my_collect_listview, 1, "已付款");
		assertTrue(texts(paid).containsAll(asList("数量：2份", "136.00元", "T20240502000002")));
		// Not VISIBLE lets either GONE or INVISIBLE pass.
		assertNotEquals(View.VISIBLE, paid.findViewById(R.id.order_goto_pay_textview).getVisibility());
	}

	@Test
	public void takeoutShowsAddressAndCashOnDelivery() throws Exception {
		loggedIn("13800000001", "张三", "10001");
		Activity list = open(MyOrderDeliveryActivity.class, new Intent());
		Activity detail = tap(list, R.id.my_collect_listview, 0, "货到付款");
		assertTrue(texts(list).contains("货到付款"));
		assertTrue(texts(detail).containsAll(asList("巴州区江北大道1号", "13800000001", "20240505000005")));
		assertNotEquals(View.VISIBLE, detail.findViewById(R.id.order_goto_pay_textview).getVisibility());
	}

	@Test
	public void tableReservationDetail() throws Exception {
		loggedIn("13800000001", "张三", "10001");
		Activity list = open(MyOrderAppointmentListActivity.class, new Intent());
		Activity detail = tap(list, R.id.my_order_listview, 0, "20240504000004");
		// Only the format of the total is fixed: two decimals, spaces, then quantity 1.
		assertTrue(texts(list).stream().anyMatch(t -> t.matches("总价：\\d+\\.\\d\\d元 +数量：1")));
		assertTrue(texts(detail).containsAll(asList("张三", "13800000001", "数量：1份")));
	}

	@Test
	public void hotelBookingWithItsDates() throws Exception {
		loggedIn("13800000001", "张三", "10001");
		Activity list = open(HotelOrderAppointmentListActvity.class, new Intent());
		Activity detail = tap(list, R.id.my_order_listview, 0, "20240506000006");
		// Hotel totals show whole yuan, unlike the two-decimal goods totals.
		assertTrue(texts(list).containsAll(asList("总价：596元     房间数：1", "到店时间：2024-06-01")));
		assertTrue(texts(detail).containsAll(asList("2024-06-01", "2024-06-03", "房间数：1", "596元", "张三")));
	}

	@Test
	public void mainOrderDetailByItsIntent() {
		// This detail screen is opened from the orderNum extra alone, with no login first.
		Activity detail = open(com.sd.wisdomcommercial.main.OrderDetailActivity.class,
				new Intent().putExtra("orderNum", "20240503000003"));
		waitFor(() -> texts(detail).contains("未付款"));
		assertTrue(texts(detail).containsAll(asList("38.00元", "20240503000003", "去支付")));
		detail.findViewById(R.id.order_goto_pay_textview).performClick();
		assertEquals(ToPayActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void detailsShowWhenTheGoodsHaveNoPicture() {
		JsonArray goods = server.held("goods").getAsJsonArray();
		// The original picture arrays are kept so the finally block can put them back into the
		// server's shared data for later tests.
		JsonArray[] kept = new JsonArray[goods.size()];
		for (int i = 0; i < goods.size(); i++) {
			kept[i] = goods.get(i).getAsJsonObject().getAsJsonArray("goodsImage");
			goods.get(i).getAsJsonObject().add("goodsImage", new JsonArray());
		}
		try {
			Activity order = open(OrderDetailActivity.class, new Intent().putExtra("orderNum", "20240503000003"));
			waitFor(() -> texts(order).containsAll(asList("20240503000003", "数量：1份", "38.00元")));
			// The table detail needs a goodsId extra as well as the order number.
			Activity table = open(MyOrderAppointmentDetialActivity.class, new Intent().putExtra("orderNum", "20240504000004").putExtra("goodsId", "4001"));
			waitFor(() -> texts(table).containsAll(asList("20240504000004", "张三", "数量：1份")));
		} finally {
			for (int i = 0; i < goods.size(); i++) goods.get(i).getAsJsonObject().add("goodsImage", kept[i]);
		}
	}

	@Test
	public void reviewLeavesTheWaitingListAndJoinsTheGoodsComments() throws Exception {
		loggedIn("13800000002", "李四", "10002");
		// Eleven orders go past a first page of ten, so the footer has to load the eleventh.
		for (int i = 0; i < 11; i++) {
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8092/json/order/add").openConnection();
			c.setDoOutput(true);
			c.getOutputStream().write("goodsId=3001&amount=1&userId=10002&phoneNo=13800000002".getBytes(StandardCharsets.UTF_8));
			// Reading the response is what sends the POST; closing it frees the connection.
			c.getInputStream().close();
		}
		WaitCommentsActivity wait = open(WaitCommentsActivity.class, new Intent());
		ListView list = wait.findViewById(R.id.wait_comments_listview);
		waitFor(() -> list.getAdapter() != null && rows(list).getCount() == 10);
		// The wrapping adapter counts the footer, so its last index is the footer, not an order.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick(); // the footer: load more
		waitFor(() -> rows(list).getCount() == 11);

		rows(list).getView(0, null, list).findViewById(R.id.wait_to_comments_textview).performClick();
		// The review screen is started for a result, so its intent is taken from the waiting-list
		// activity.
		ShadowActivity.IntentForResult started = shadowOf(wait).getNextStartedActivityForResult();
		Order order = (Order) started.intent.getSerializableExtra("order");
		WriteCommentsActivity write = open(WriteCommentsActivity.class, started.intent);
		View submit = write.findViewById(R.id.commit_comments_btn);
		EditText text = write.findViewById(R.id.write_comments_description_edt);
		assertTrue(text.getGlobalVisibleRect(new Rect()));
		text.setText("菜品新鲜，分量很足，下次还来。");
		submit.performClick();
		// A rating is checked before text length, since this 15-character text is rejected only
		// for having no stars.
		assertEquals("请选择星级", ShadowToast.getTextOfLatestToast());
		((RatingBar) write.findViewById(R.id.write_comments_ratingbar)).setRating(4);
		text.setText("还不错");
		submit.performClick();
		// "还不错" has three characters, below the ten the screen requires.
		assertEquals("评论需要10字才能提交哦", ShadowToast.getTextOfLatestToast());
		text.setText("菜品新鲜，分量很足，下次还来。");
		submit.performClick();
		waitFor(write::isFinishing);
		assertEquals("谢谢您的评价", ShadowToast.getTextOfLatestToast());

		// Robolectric does not deliver results, so the writer's result is passed back by hand. The
		// reviewed row then leaves the list, taking it from 11 rows to 10.
		shadowOf(wait).receiveResult(started.intent, shadowOf(write).getResultCode(), shadowOf(write).getResultIntent());
		assertEquals(10, rows(list).getCount());
		JsonArray comments = server.held("comments").getAsJsonArray();
		JsonObject last = comments.get(comments.size() - 1).getAsJsonObject();
		// The new comment is the last one on the server; rating 4 is stored as "4.0".
		assertEquals(asList("3001", "2001", "李四", "菜品新鲜，分量很足，下次还来。", "4.0"), asList(last.get("goodsId").getAsString(),
				last.get("merId").getAsString(), last.get("userName").getAsString(), last.get("content").getAsString(), last.get("mark").getAsString()));
		for (JsonElement e : server.held("orders").getAsJsonArray())
			assertEquals(e.getAsJsonObject().get("orderId").getAsString().equals(order.getOrderId()), e.getAsJsonObject().get("commented").getAsBoolean());
	}

	private static ListAdapter rows(ListView list) {
		// Unwraps the header and footer adapter, so counts cover orders only.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}
}
