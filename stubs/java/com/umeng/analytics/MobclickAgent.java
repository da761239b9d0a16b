// Stands in for Umeng analytics' com.umeng.analytics.MobclickAgent: page sessions are timed and written to the log, not sent.
package com.umeng.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	private static String sPage;
	private static long sResumedAt;

	/** A page (the given activity) comes to the front. */
	public static synchronized void onResume(Context context) {
		sPage = context.getClass().getName();
		sResumedAt = SystemClock.elapsedRealtime();
		Log.i(TAG, "resume " + sPage);
	}

	/** The page leaves the front; its time on screen is logged. */
	public static synchronized void onPause(Context context) {
		if (sPage != null) {
			Log.i(TAG, "pause " + sPage + " after " + (SystemClock.elapsedRealtime() - sResumedAt) + " ms");
			sPage = null;
		}
	}

	/** Called just before the process is killed: the open session is closed. */
	public static synchronized void onKillProcess(Context context) {
		onPause(context);
		Log.i(TAG, "session ends");
	}
}
