// Stand-in for ijkplayer's tv.danmaku.ijk.media.player.pragma.DebugLog: writes to android.util.Log.
package tv.danmaku.ijk.media.player.pragma;

import android.util.Log;

public final class DebugLog {

	private DebugLog() {
	}

	/**
	 * Always logs, unlike ijkplayer's, which checks a debug flag.
	 */
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void dfmt(String tag, String fmt, Object... args) {
		Log.d(tag, String.format(fmt, args));
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}
}
