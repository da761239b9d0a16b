/*
 * Runs the playback setup steps on the handler's thread as the callback classes post messages.
 * MSG_AUTH_DONE with status 0 reports success and starts the local M3u8Downloader with the stored
 * authData; other statuses become errors, and two codes may start device binding instead.
 * MSG_BIND_DONE with status 0 retries prepareOrAuthenticate, and MSG_LISTEN_DONE switches the view
 * to the local playlist.
 */
package com.zaldaro;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.text.DecimalFormat;

import com.streaming.core.auth.LoginClient;
import com.dallalor.cache.M3u8Downloader;

@SuppressWarnings("unused")
final class PlayerEventHandler extends Handler {
	final NBPVideoView videoView;
	PlayerEventHandler(NBPVideoView view) {
		videoView = view;
	}
	
	@Override
	public final void handleMessage(Message message) {
		super.handleMessage(message);
		switch (message.what) {
		case NBPVideoView.MSG_AUTH_DONE:
			if (message.arg1 == 0) {
				if (videoView.authListener != null) {
					videoView.authListener.onAuthSuccess();
				}
				// authData must already be stored, which StreamDataCallback does before posting
				// this message.
				videoView.proxyServer = new M3u8Downloader(
					videoView.videoUri.toString(),
					videoView.streamIndex);
				videoView.proxyServer.start(
					videoView.authData,
					videoView.localServerCallback);
			} else {
				// Failures are only handled with an auth listener set; without one, binding is
				// never attempted either.
				if (videoView.authListener != null) {
					// status codes reported by the gateway
					NBPError error = NBPError.UA_INNER;
					// Unlisted codes keep UA_INNER.
					switch (message.arg1) {
					case -51:
						error = NBPError.UA_INVALID_ACCOUNT;
						break;
					case 3:
						error = NBPError.UA_INVALID_PASSWORD;
						break;
					case -55:
					case -54:
						// The listener decides whether this device should be bound automatically
						// with the token.
						if (videoView.authListener.onAutoBindingDeviceRequest(
								NBPConfig.token)) {
							NBPVGInfo vgInfo = NBPConfig.vgInfo;
							new LoginClient(
								vgInfo.getIPAddr(), vgInfo.getPort())
									.login(videoView.userName, videoView.password,
											NBPConfig.token,
											vgInfo.getDevID(), videoView.bindListener);
							// the binding result arrives as MSG_BIND_DONE
							error = null;
						} else {
							error = NBPError.UA_NO_BINDING;
						}
						break;
					}
					if (error != null) {
						videoView.authListener.onAuthError(error);
					}
				}
			}
			break;
		case NBPVideoView.MSG_BIND_DONE:
			if (message.arg1 == 0) {
				videoView.prepareOrAuthenticate();
			} else {
				if (videoView.authListener != null) {
					NBPError error = NBPError.UA_INNER;
					// Unlisted codes report UA_INNER.
					switch (message.arg1) {
					case -59:
					case -58:
						error = NBPError.UA_OVER_LIMIT;
						break;
					case -57:
						error = NBPError.UA_INVALID_PASSWORD;
						break;
					}
					videoView.authListener.onAuthError(error);
				}
			}
			break;
		case NBPVideoView.MSG_LISTEN_DONE:
			// Four-digit name: port 1199 and streamIndex 1 give path /0001.m3u8 on the loopback
			// address.
			DecimalFormat decf = new DecimalFormat("0000");
			StringBuilder builder = new StringBuilder("http://");
			builder.append("127.0.0.1:").append(NBPConfig.localPort)
				.append("/").append(decf.format(videoView.streamIndex))
				.append(".m3u8");
			videoView.setVideoUri(Uri.parse(builder.toString()));
			break;
		}
	}
}
