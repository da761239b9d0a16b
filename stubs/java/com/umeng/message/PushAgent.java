// Stands in for Umeng push's com.umeng.message.PushAgent: keeps the app's push switch (no push service is reached).
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class PushAgent {
	private static final String TAG = "PushAgent";
	private static final String PREFS = "umeng_push";
	private static final String KEY_ENABLED = "enabled";

	private final SharedPreferences mPrefs;

	private PushAgent(Context context) {
		mPrefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** The switch is kept in the app's own preferences, so every instance sees the same state. */
	public static PushAgent getInstance(Context context) {
		return new PushAgent(context);
	}

	/** Marks an app start (counted by Umeng for push statistics). */
	public void onAppStart() {
		Log.i(TAG, "app start, push " + (isEnabled() ? "enabled" : "disabled"));
	}

	public void enable() {
		mPrefs.edit().putBoolean(KEY_ENABLED, true).commit();
	}

	public void disable() {
		mPrefs.edit().putBoolean(KEY_ENABLED, false).commit();
	}

	public boolean isEnabled() {
		return mPrefs.getBoolean(KEY_ENABLED, false);
	}
}
