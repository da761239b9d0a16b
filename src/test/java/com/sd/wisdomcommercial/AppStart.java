package com.sd.wisdomcommercial;

import static org.robolectric.Shadows.shadowOf;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Intent;

/**
 * The README's start: opens the launcher activity as Android would, lets the splash move on,
 * and prints the screen that shows and its texts. Run with `mvn -q test -Dtest=AppStart`.
 */
public class AppStart extends ServerTestCase {
	@Test
	public void start() throws Exception {
		Activity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		waitFor(() -> true);
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		System.out.println("Texts: " + texts(screen));
	}
}
