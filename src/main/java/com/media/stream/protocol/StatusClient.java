package com.media.stream.protocol;

import com.jalnobex.HttpDownloader;
import com.jalnobex.SegmentCodec;

/**
 * Asks the gateway whether this player may play a service.
 *
 * POST http://host:port/auth/status, a form with service, player and, unless null, user and
 * password. The answer is text: the status code on the first line and, for 0, the 16-byte key
 * mask in hex on the second.
 */
public final class StatusClient {
	private final String host;
	private final int port;

	public StatusClient(String host, int port) {
		this.host = host;
		this.port = port;
	}

	/**
	 * Returns at once; the answer goes to listener on a worker thread. serviceId comes already
	 * encoded (SegmentCodec.encode).
	 */
	public void requestStatus(String serviceId, String user, String password, String playerId,
			final StatusListener listener) {
		StringBuilder form = new StringBuilder("service=").append(serviceId)
			.append("&player=").append(SegmentCodec.encode(playerId));
		if (user != null) {
			form.append("&user=").append(SegmentCodec.encode(user));
		}
		if (password != null) {
			form.append("&password=").append(SegmentCodec.encode(password));
		}
		final String url = "http://" + host + ":" + port + "/auth/status";
		final byte[] body = form.toString().getBytes();
		new Thread("StatusClient") {
			@Override
			public void run() {
				int status = -1;
				byte[] mask = null;
				byte[] answer = HttpDownloader.post(url, body, 5000);
				if (answer != null) {
					String[] lines = new String(answer).trim().split("\n");
					try {
						status = Integer.parseInt(lines[0].trim());
						if (status == 0) {
							mask = fromHex(lines[1].trim());
						}
					} catch (RuntimeException e) {
						// not a number, or a 0 without a mask
						status = -1;
					}
				}
				listener.onStatus(status, mask);
			}
		}.start();
	}

	private static byte[] fromHex(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return bytes;
	}
}
