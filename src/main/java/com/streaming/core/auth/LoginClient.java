package com.streaming.core.auth;

import com.jalnobex.HttpDownloader;
import com.jalnobex.SegmentCodec;
import com.media.stream.protocol.AuthListener;

/**
 * Binds a player to a user's account on the gateway.
 *
 * POST http://host:port/auth/bind, a form with user, password, player and device (the gateway's
 * device ID). The answer is text: the status code on its first line.
 */
public final class LoginClient {
	private final String host;
	private final int port;

	public LoginClient(String host, int port) {
		this.host = host;
		this.port = port;
	}

	/**
	 * Returns at once; the answer goes to listener on a worker thread.
	 */
	public void login(String user, String password, String playerId, String devId,
			final AuthListener listener) {
		final String url = "http://" + host + ":" + port + "/auth/bind";
		final byte[] body = ("user=" + SegmentCodec.encode(user)
				+ "&password=" + SegmentCodec.encode(password)
				+ "&player=" + SegmentCodec.encode(playerId)
				+ "&device=" + SegmentCodec.encode(devId)).getBytes();
		new Thread("LoginClient") {
			@Override
			public void run() {
				int status = -1;
				byte[] answer = HttpDownloader.post(url, body, 5000);
				if (answer != null) {
					try {
						status = Integer.parseInt(new String(answer).trim().split("\n")[0].trim());
					} catch (NumberFormatException e) {
						status = -1;
					}
				}
				listener.onAuthResult(status);
			}
		}.start();
	}
}
