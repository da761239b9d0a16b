package com.zaldaro;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.Security;
import java.util.function.BooleanSupplier;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/**
 * What an Android device does for the library and Robolectric does not:
 * - a crypto provider with AES/CBC/PKCS7Padding;
 * - the media decoder: a source plays when it is an HLS playlist whose first segment loads and
 *   is MPEG-TS (a sync byte every 188 bytes); anything else fails to open;
 * - the window, which creates and destroys a view's surface;
 * - the decoder's report of the video size.
 */
final class PlayerHost {
	static volatile MediaPlayer lastPlayer;
	/** The last source the decoder opened. */
	static volatile String lastSource;

	static void install() {
		if (Security.getProvider("BC") == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			String url = ReflectionHelpers.getField(source, "dataSource");
			lastSource = url;
			return isPlayable(url) ? new ShadowMediaPlayer.MediaInfo(24 * 3600 * 1000, 0) : null;
		});
		ShadowMediaPlayer.setCreateListener((player, shadow) -> lastPlayer = player);
	}

	static boolean isPlayable(String playlistUrl) {
		try {
			String playlist = new String(get(playlistUrl), "UTF-8");
			for (String line : playlist.split("\n")) {
				if (line.trim().endsWith(".ts")) {
					byte[] ts = get(new URL(new URL(playlistUrl), line.trim()).toString());
					boolean synced = ts.length > 0 && ts.length % 188 == 0;
					for (int i = 0; synced && i < ts.length; i += 188) {
						synced = ts[i] == 0x47;
					}
					return synced;
				}
			}
		} catch (Exception e) {
			// unreachable or not HLS
		}
		return false;
	}

	static byte[] get(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(3000);
		connection.setReadTimeout(3000);
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			return body.toByteArray();
		} finally {
			connection.disconnect();
		}
	}

	static void createSurface(NBPVideoView view) {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
	}

	static void destroySurface(NBPVideoView view) {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceDestroyed(holder);
		}
	}

	/** The decoder has found the frame size of the playing source. */
	static void reportVideoSize(int width, int height) {
		MediaPlayer player = lastPlayer;
		ReflectionHelpers.setField(shadowOf(player), "videoWidth", width);
		ReflectionHelpers.setField(shadowOf(player), "videoHeight", height);
		MediaPlayer.OnVideoSizeChangedListener listener =
			ReflectionHelpers.getField(player, "mOnVideoSizeChangedListener");
		listener.onVideoSizeChanged(player, width, height);
	}

	/** Runs the main looper until condition holds, for up to timeoutMs. */
	static boolean await(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(10);
		}
	}
}
