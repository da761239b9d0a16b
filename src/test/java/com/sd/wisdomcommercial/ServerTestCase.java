package com.sd.wisdomcommercial;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.Application.ActivityLifecycleCallbacks;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.sd.wisdomcommercial.util.SharedPreferencesUtil;

import stubserver.StubServer;

/** Runs a test class against stubs/server, started in-process on loopback with its seed data. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestCase {
	protected static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// The portal's fixed IP is reached through the proxy setting; the named hosts resolve to loopback.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(StubServer.PORT));
		System.setProperty("http.nonProxyHosts", "localhost|127.*|[::1]|*.example");
		server = new StubServer();
		server.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/**
	 * For the tab host's children (LocalActivityManager): their launch goes through an SDK-sandbox check that asks
	 * a package manager call Robolectric does not answer, so that check's flag is turned off; and Robolectric answers
	 * getParent() from a field that only its own controller sets, so each child gets the parent it was attached to.
	 */
	@Before
	public void localActivities() {
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks((ActivityLifecycleCallbacks) Proxy.newProxyInstance(
				ActivityLifecycleCallbacks.class.getClassLoader(), new Class<?>[] { ActivityLifecycleCallbacks.class }, (proxy, method, args) -> {
					if (method.getName().equals("onActivityPreCreated"))
						shadowOf((Activity) args[0]).setParent(ReflectionHelpers.getField(args[0], "mParent"));
					return null;
				}));
	}

	/** Runs the main looper until cond holds: answers come back from worker threads. A cond that throws (a view not filled yet) does not hold. */
	protected static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				if (cond.getAsBoolean()) return;
			} catch (RuntimeException e) {
				if (System.currentTimeMillis() > end) throw e;
			}
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
		}
	}

	/** Saves a seeded account as logged in, as LoginAppActivity does. */
	protected static void loggedIn(String phone, String name, String id) {
		SharedPreferencesUtil.saveBoolean("is_login", true);
		SharedPreferencesUtil.saveString("user_phone", phone);
		SharedPreferencesUtil.saveString("user_pwd", "123456");
		SharedPreferencesUtil.saveString("user_name", name);
		SharedPreferencesUtil.saveString("user_id", id);
	}

	/** The texts of the visible TextViews (buttons and edits too) of a screen, in layout order. */
	protected static List<String> texts(Activity activity) {
		List<String> out = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
	}
}
