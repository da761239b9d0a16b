/*
 * Robolectric tests walk the ordering flows that begin on a merchant's detail screen: the menu,
 * table reservation, takeout, hotel booking, and a guest purchase that ends on the pay screen.
 * service opens CompanyDetailActivity and taps one service tile, and next builds the screen that
 * was started after checking its class. The form helpers type text, tap buttons, set dates in the
 * date dialog and compare the latest toast with the expected message. Most flows end by reading
 * the last row the server stored, through last, so the assertions check what was sent and not only
 * what was shown. Some tests edit the server's held goods in place to get decimal prices.
 */
package com.sd.wisdomcommercial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sd.wisdomcommercial.entiy.Company;
import com.sd.wisdomcommercial.main.*;

import stubserver.StubServer;

/** Issue 7: menu, table reservation, takeout, hotel booking, buying a product, the pay screen. */
public class OrderingTest extends ServerTestCase {

	@Test
	public void menuShowsTheMerchantAndItsDishes() {
		// Service position 2 on the merchant's grid starts the menu screen.
		Activity menu = next(MenuActivity.class, service("2001", 2));
		ListView list = menu.findViewById(R.id.company_menu_listview);
		waitFor(() -> list.getCount() == 5);
		assertTrue(texts(menu).containsAll(List.of("巴山味道中餐厅", "巴州区江北大道88号", "周一至周日 10:00-22:00 营业")));
		// Row 3 is the dish priced 16.5, shown with its unit.
		assertEquals("16.5元/份", text(list.getAdapter().getView(3, null, list), R.id.menu_price_textview));
	}

	@Test
	public void tableReservation() {
		loggedIn("13800000001", "张三", "10001");
		Activity a = next(AppointmentActivity.class, service("2001", 0));
		LinearLayout rows = a.findViewById(R.id.appointment_item_container_layout);
		waitFor(() -> rows.getChildCount() == 5);
		click(a, R.id.appointment_select_ok_textview); // nothing chosen: nothing happens
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		click(rows.getChildAt(0), R.id.add_sigle_imageview);
		// The first add sets the amount to 1, and 100 plus taps must stop it at 99.
		for (int i = 0; i < 100; i++) click(rows.getChildAt(0), R.id.plus_imageview); // stops at 99
		click(rows.getChildAt(3), R.id.add_sigle_imageview);
		// 3184.50 is 99 of the first dish at 32 plus one of the fourth at 16.5.
		assertEquals("3184.50", text(a, R.id.appointment_total_price_textview));
		for (int i = 0; i < 97; i++) click(rows.getChildAt(0), R.id.reduce_imageview);
		// After 97 reductions, 2 × 32 + 16.5 = 80.50; these amounts are the 2 of 4001 and 1 of
		// 4004 sent below.
		assertEquals("80.50", text(a, R.id.appointment_total_price_textview));
		click(a, R.id.appointment_select_ok_textview);

		Activity f = next(OrderOnlineActivity.class, null);
		// A visible rect shows the button is laid out on screen, not hidden under the title.
		assertTrue(f.findViewById(R.id.online_order_btn).getGlobalVisibleRect(new Rect())); // the form shows under the title
		submit(f, R.id.online_order_btn, "请输入预定人数");
		type(f, R.id.pople_count_edittext, "4");
		submit(f, R.id.online_order_btn, "请输入您的姓名");
		type(f, R.id.name_edittext, "王");
		type(f, R.id.telephone_edittext, "");
		submit(f, R.id.online_order_btn, "请输入您的手机号");
		type(f, R.id.telephone_edittext, "13800000001");
		// A day in the past is refused with a toast and leaves no time set.
		pick(f, R.id.order_time_textview, -1);
		assertEquals("您选择的时间应大于当前时间", ShadowToast.getTextOfLatestToast());
		String day = pick(f, R.id.order_time_textview, 3);
		click(f, R.id.male_radiobtn);
		click(f, R.id.online_order_btn);
		Activity ok = next(OrderSuccessActivity.class, null);
		assertTrue(texts(ok).contains("人数：4人\n预定时间：" + day + "\n预定人：王 男士\n预定电话：13800000001\n留言："));
		// Only a date is picked, so the stored presetTime carries 00:00. The goods field is
		// compared as JSON text because it is an array.
		assertEquals("10001 王 4 " + day + " 00:00 80.50 [{\"goodsId\":\"4001\",\"amount\":\"2\"},{\"goodsId\":\"4004\",\"amount\":\"1\"}]",
				last("reservations", "userId", "presetPerson", "number", "presetTime", "sumPrice", "goods"));
	}

	@Test
	public void takeout() {
		Activity a = next(DeliveryActivity.class, service("2001", 3));
		LinearLayout rows = a.findViewById(R.id.item_container_layout);
		waitFor(() -> rows.getChildCount() == 5);
		// The packing box selector sits outside the dish rows; one box at 1.5 plus one dish at 32
		// gives 33.50.
		click(a.findViewById(R.id.item_selectamountbutton), R.id.add_sigle_imageview);
		click(rows.getChildAt(0), R.id.add_sigle_imageview);
		assertEquals("33.50", text(a, R.id.total_price_textview));
		click(a, R.id.select_ok_textview);

		Activity f = next(DeliveryOrderActivity.class, null);
		assertTrue(f.findViewById(R.id.delivery_order_address).getGlobalVisibleRect(new Rect()));
		assertTrue(texts(f).containsAll(List.of("打包盒", "￥1.5x1", "回锅肉", "￥32x1", "￥33.50")));
		submit(f, R.id.delivery_order_button, "请输入您的地址");
		type(f, R.id.delivery_order_address, "巴州区江北大道1号");
		submit(f, R.id.delivery_order_button, "请输入您的手机号");
		type(f, R.id.delivery_order_telephone_edt, "13900000009");
		String day = pick(f, R.id.delivery_order_time, 1);
		click(f, R.id.delivery_order_button);
		// A successful takeout returns to the merchant's detail screen, carrying its id and name,
		// and toasts success.
		Intent back = nextStart();
		assertEquals(CompanyDetailActivity.class.getName() + " 2001 巴山味道中餐厅 提交成功！", back.getComponent().getClassName() + " "
				+ back.getStringExtra("merId") + " " + back.getStringExtra("merName") + " " + ShadowToast.getTextOfLatestToast());
		// packageNum 1 is the one box added, and orderStatus 3 is the value the server stored.
		assertEquals("13900000009 " + day + " 00:00 1 33.50 3", last("takeouts", "phoneNo", "presetTime", "packageNum", "sumPrice", "orderStatus"));
	}

	@Test
	public void decimalPricesAddedThenRemovedOrderNothing() {
		// The server's goods are edited in place, so 4005, the fifth row, is priced 2.3 for this
		// test only.
		for (Object g : server.held("goods").getAsJsonArray())
			if (((JsonObject) g).get("goodsId").getAsString().equals("4005")) ((JsonObject) g).addProperty("nowPrice", "2.3");
		for (Activity a : List.of(next(AppointmentActivity.class, service("2001", 0)), next(DeliveryActivity.class, service("2001", 3)))) {
			LinearLayout rows = a.findViewById(a instanceof DeliveryActivity ? R.id.item_container_layout : R.id.appointment_item_container_layout);
			waitFor(() -> rows.getChildCount() == 5);
			click(rows.getChildAt(3), R.id.add_sigle_imageview); // 16.5
			click(rows.getChildAt(4), R.id.add_sigle_imageview); // 2.3
			click(rows.getChildAt(3), R.id.reduce_imageview);
			click(rows.getChildAt(4), R.id.reduce_imageview);
			// After adding 16.5 and 2.3 and removing both, the total must read exactly 0.00.
			assertEquals("0.00", text(a, a instanceof DeliveryActivity ? R.id.total_price_textview : R.id.appointment_total_price_textview));
			click(a, a instanceof DeliveryActivity ? R.id.select_ok_textview : R.id.appointment_select_ok_textview);
			// With nothing left chosen, the OK button must start no screen.
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		}
	}

	@Test
	public void hotelBooking() {
		loggedIn("13800000002", "李四", "10002");
		// Room 5002 gets a decimal price of 368.5 so the total shows whether decimals are kept.
		for (Object g : server.held("goods").getAsJsonArray()) // a price with decimals
			if (((JsonObject) g).get("goodsId").getAsString().equals("5002")) ((JsonObject) g).addProperty("nowPrice", "368.5");
		Activity list = next(HotelAppointmentListActivity.class, service("2004", 0));
		ListView rooms = list.findViewById(R.id.hotel_appointment_listview);
		waitFor(() -> rooms.getCount() == 3);
		// The booking button on row 1 opens the form for room 5002.
		click(rooms.getAdapter().getView(1, null, rooms), R.id.hotel_goto_appointment_textview);

		Activity f = next(HotelReservationActivity.class, null);
		assertTrue(f.findViewById(R.id.hotel_room_count_textview).getGlobalVisibleRect(new Rect()));
		type(f, R.id.hotel_room_count_textview, "");
		submit(f, R.id.hotel_reserver_goto_button, "请输入预定房间人数");
		type(f, R.id.hotel_room_count_textview, "2");
		submit(f, R.id.hotel_reserver_goto_button, "请选择入住时间");
		String in = pick(f, R.id.hotel_enter_time_textview, 1);
		submit(f, R.id.hotel_reserver_goto_button, "请选择退房时间");
		pick(f, R.id.hotel_exit_time_textview, 1);
		assertEquals("您选择的时间应大于入住时间", ShadowToast.getTextOfLatestToast());
		String out = pick(f, R.id.hotel_exit_time_textview, 3);
		// 368.5 × 2 rooms × 2 nights (check-in on day 1, check-out on day 3) = 1474.
		assertEquals("￥1474", text(f, R.id.hotel_totalprice_textview));
		pick(f, R.id.hotel_enter_time_textview, 4); // check-in moved past check-out
		submit(f, R.id.hotel_reserver_goto_button, "您选择的时间应大于入住时间");
		in = pick(f, R.id.hotel_enter_time_textview, 1);
		submit(f, R.id.hotel_reserver_goto_button, "请输入入住人");
		type(f, R.id.hotel_enter_user_textview, "李四");
		submit(f, R.id.hotel_reserver_goto_button, "请输入电话号码");
		type(f, R.id.hotel_user_phones_textview, "13800000002");
		click(f, R.id.hotel_reserver_goto_button);
		// The form finishes itself once the booking is accepted.
		waitFor(f::isFinishing);
		assertEquals("恭喜你，预约成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("10002 5002 2 " + in + " " + out + " 1474", last("hotelBookings", "userId", "goodsId", "amount", "presetTime", "endTime", "sumPrice"));
		// A fresh form built without extras must still close on the title's back button.
		Activity again = Robolectric.buildActivity(HotelReservationActivity.class).setup().get();
		click(again, R.id.title_back_layout);
		assertTrue(again.isFinishing());
	}

	@Test
	public void buyAsAGuestThenPay() {
		Activity detail = Robolectric.buildActivity(ProductDetailActivity.class,
				new Intent().putExtra("goodsId", "3006").putExtra("goodsName", "银耳礼盒")).setup().get();
		waitFor(() -> texts(detail).contains("通江银耳 250g"));
		click(detail, R.id.btn_right_now_buy);
		Activity f = next(CommitOrderActivity.class, null);
		assertTrue(f.findViewById(R.id.buy_count_add_btn).getGlobalVisibleRect(new Rect()));
		// The amount goes from 1 to 2, so a unit price of 68 gives 136.00.
		click(f, R.id.buy_count_add_btn);
		assertEquals("￥136.00", text(f, R.id.commit_total_price));
		type(f, R.id.input_telephone_edittext, "13900000009");
		click(f, R.id.get_indentfy_code_btn);
		waitFor(() -> "短信已发送".equals(ShadowToast.getTextOfLatestToast()));
		// After the code is sent, the button shows a countdown in seconds.
		assertTrue(text(f, R.id.get_indentfy_code_btn).contains("秒"));
		type(f, R.id.input_indentfy_edittext, "x");
		click(f, R.id.commit_order_btn);
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// The code the stub server really sent is read back, so only the right code passes.
		type(f, R.id.input_indentfy_edittext, StubServer.lastSmsCode("13900000009"));
		click(f, R.id.commit_order_btn);
		Activity pay = next(ToPayActivity.class, null);
		// The leading space is the empty userId of a guest order.
		assertEquals(" 13900000009 3006 2 136.00 1", last("orders", "userId", "phoneNo", "goodsId", "amount", "sumPrice", "orderStatus"));
		// The pay screen must show the order number the server stored.
		assertTrue(texts(pay).containsAll(List.of("银耳礼盒", last("orders", "orderNum"), "2份", "￥136.00")));
	}

	/** Opens a merchant's detail and taps its service at pos; returns what that starts. */
	private static Intent service(String merId, int pos) {
		// An empty list extra is passed with the merchant id.
		Activity cda = Robolectric.buildActivity(CompanyDetailActivity.class, new Intent().putExtra("merId", merId)
				.putExtra("list", new ArrayList<Company>())).setup().get();
		AdapterView<?> grid = cda.findViewById(R.id.hor_listview);
		waitFor(() -> grid.getAdapter() != null);
		// pos is passed as both position and id.
		grid.performItemClick(null, pos, pos);
		return nextStart();
	}

	private static Intent nextStart() {
		// The tap may start its screen asynchronously, so this waits on peek and only then
		// consumes the intent with get.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Opens the screen started (in, or the next one started), checking its class. */
	private static <T extends Activity> T next(Class<T> c, Intent in) {
		// A null in means the screen to open is the next one started.
		Intent i = in == null ? nextStart() : in;
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** These fields of the row last added to a table the server holds, space-separated. */
	private static String last(String table, String... keys) {
		JsonArray a = server.held(table).getAsJsonArray();
		JsonObject o = a.get(a.size() - 1).getAsJsonObject();
		// Primitive values are read as plain strings, while arrays and objects are written as JSON
		// text, as the goods list of a reservation is.
		return Stream.of(keys).map(k -> o.get(k).isJsonPrimitive() ? o.get(k).getAsString() : o.get(k).toString()).collect(Collectors.joining(" "));
	}

	private static View find(Object parent, int id) {
		// parent may be an Activity or a View, so ids are looked up in whichever was given.
		return parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
	}

	private static void click(Object parent, int id) {
		find(parent, id).performClick();
	}

	private static void submit(Activity a, int id, String toast) {
		click(a, id);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	private static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	private static String text(Object parent, int id) {
		return ((TextView) find(parent, id)).getText().toString();
	}

	/** Taps the date field, sets the picker days from today and presses OK; returns that day. */
	private static String pick(Activity a, int id, int days) {
		click(a, id);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		DatePicker p = picker(d.getWindow().getDecorView());
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		p.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The returned day uses the same yyyy-MM-dd form the server rows are compared with; a
		// negative days value gives a past date.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
	}

	/**
	 * A depth-first search returns the first DatePicker inside the dialog's views, or null when
	 * there is none.
	 */
	private static DatePicker picker(View v) {
		if (v instanceof DatePicker) return (DatePicker) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			DatePicker p = picker(((ViewGroup) v).getChildAt(i));
			if (p != null) return p;
		}
		return null;
	}
}
