/*
 * Copies the gateway status reply's data into authData, then posts MSG_AUTH_DONE with the status.
 */
package com.zaldaro;

import android.os.Message;

import com.media.stream.protocol.StatusListener;

@SuppressWarnings("unused")
final class StreamDataCallback implements StatusListener {
	final NBPVideoView videoView;
	StreamDataCallback(NBPVideoView view) {
		videoView = view;
	}

	@Override
	public final void onStatus(int status, byte[] data) {
		Message message = new Message();
		message.what = NBPVideoView.MSG_AUTH_DONE;
		message.arg1 = status;
		// Copying before posting lets the handler find the data ready; a null payload leaves
		// earlier authData in place.
		if (data != null) {
			videoView.authData = new byte[data.length];
			System.arraycopy(data, 0, videoView.authData, 0, data.length);
		}
		videoView.eventHandler.sendMessage(message);
	}
}
