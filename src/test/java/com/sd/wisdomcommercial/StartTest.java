/*
 * Drives the app's start flow against the stub server: where the splash leads on a first and a
 * later start, the guide's last page leading to login, and the tab host's four footer tabs. The
 * preference keys "start_first" and "type", and the saved logged-in account, decide which screen
 * the splash and MainActivity show. shown() finds the current tab by matching the container's
 * single child to a child activity's decor view. The back-key test stops System.exit with a
 * security manager, so the test survives the second Back.
 */
package com.sd.wisdomcommercial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.security.Permission;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sd.wisdomcommercial.main.GuideActivity;
import com.sd.wisdomcommercial.main.HomeActivity;
import com.sd.wisdomcommercial.main.NearActivity;
import com.sd.wisdomcommercial.person.LoginAppActivity;
import com.sd.wisdomcommercial.person.MoreActivity;
import com.sd.wisdomcommercial.person.MyActivity;
import com.sd.wisdomcommercial.util.SharedPreferencesUtil;
import com.sd.wisdomcommercial.widget.ViewFlow;

/** Issue 3: first start, later start, tab host. */
public class StartTest extends ServerTestCase {

	/** Opens the splash and follows it to the screen it starts. */
	private static Intent splash() {
		// setup() takes the splash to resumed. Idling the main looper one second ahead runs any
		// start posted for that span, and the application's next started intent is then the screen
		// the splash opened.
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void firstStartShowsGuideThenLogin() {
		// Nothing is saved before this call, so this is the first-start case.
		assertEquals(GuideActivity.class.getName(), splash().getComponent().getClassName());
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		ViewFlow flow = guide.findViewById(R.id.guide_viewpager);
		// Selection 2 is the third guide page, and the button is looked up on that page's own
		// view.
		flow.setSelection(2);
		flow.getSelectedView().findViewById(R.id.experence_btn).performClick();
		Intent next = shadowOf(guide).getNextStartedActivity();
		assertEquals(LoginAppActivity.class.getName(), next.getComponent().getClassName());
		// Leaving the guide must record the first start and finish the guide.
		assertTrue(SharedPreferencesUtil.getBoolean("start_first"));
		assertTrue(guide.isFinishing());
	}

	@Test
	public void laterStartOpensHomeTab() {
		// A seen guide plus a logged-in account sends the splash to the tab host.
		SharedPreferencesUtil.saveBoolean("start_first", true);
		loggedIn("13800000001", "张三", "10001");
		Intent next = splash();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertEquals(HomeActivity.class, shown(main).getClass());
	}

	@Test
	public void tabsSwitchAreRememberedAndBackExits() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The four arrays are parallel. At i = 0 the test clicks foot_2 and expects NearActivity,
		// its label in the selected color, the footer selected and type "3". The loop ends on
		// foot_1, so Home is the child shown when Back is pressed later.
		int[] foot = { R.id.foot_2, R.id.foot_3, R.id.foot_4, R.id.foot_1 };
		int[] text = { R.id.tv_foot_near, R.id.tv_foot_video, R.id.tv_foot_more, R.id.tv_foot_main };
		Class<?>[] screen = { NearActivity.class, MyActivity.class, MoreActivity.class, HomeActivity.class };
		String[] type = { "3", "1", "4", "2" };
		int selected = main.getResources().getColor(R.color.nav_select_text_color);
		for (int i = 0; i < 4; i++) {
			main.findViewById(foot[i]).performClick();
			assertEquals(screen[i], shown(main).getClass());
			assertEquals(selected, ((TextView) main.findViewById(text[i])).getCurrentTextColor());
			assertTrue(main.findViewById(foot[i]).isSelected());
			assertEquals(type[i], SharedPreferencesUtil.getString("type"));
		}
		// A fresh MainActivity opens on the saved tab: "1" gives MyActivity and "4" gives
		// MoreActivity, while "3" gives HomeActivity, not the NearActivity whose click saved "3"
		// above.
		String[] saved = { "1", "4", "3" };
		Class<?>[] reopened = { MyActivity.class, MoreActivity.class, HomeActivity.class };
		for (int i = 0; i < 3; i++) {
			SharedPreferencesUtil.saveString("type", saved[i]);
			assertEquals(reopened[i], shown(Robolectric.buildActivity(MainActivity.class).setup().get()).getClass());
		}
		// One ACTION_DOWN event is sent twice. The first only raises the toast and leaves the Home
		// child running.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.dispatchKeyEvent(back);
		assertEquals("再按一次返回退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.getLocalActivityManager().getActivity("HomeActivity").isFinishing());
		// checkPermission allows everything, including putting the manager back to null. checkExit
		// throws, so System.exit(0) comes back as a SecurityException carrying the status.
		System.setSecurityManager(new SecurityManager() { // the second back ends the process: stopped here
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			main.dispatchKeyEvent(back);
			fail();
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Removed in finally, so later tests run without the exit trap.
			System.setSecurityManager(null);
		}
		assertTrue(main.getLocalActivityManager().getActivity("HomeActivity").isFinishing());
	}

	/** The child activity whose window fills the tab host's container. */
	private static Activity shown(MainActivity main) {
		// Exactly one child may fill the container. getActivity returns null for a tab id that was
		// never started, and that id is skipped.
		ViewGroup container = main.findViewById(R.id.container);
		assertEquals(1, container.getChildCount());
		for (String id : new String[] { "HomeActivity", "NearActivity", "MyActivity", "MoreActivity" }) {
			Activity a = main.getLocalActivityManager().getActivity(id);
			if (a != null && a.getWindow().getDecorView() == container.getChildAt(0)) return a;
		}
		throw new AssertionError("no tab shown");
	}
}
