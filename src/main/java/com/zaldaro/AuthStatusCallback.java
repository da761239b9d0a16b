/*
 * Forwards the gateway's binding result to the view's handler as an MSG_BIND_DONE message with the
 * status code in arg1.
 */
package com.zaldaro;

import android.os.Message;

import com.media.stream.protocol.AuthListener;

@SuppressWarnings("unused")
final class AuthStatusCallback implements AuthListener {
	final NBPVideoView videoView;
	AuthStatusCallback(NBPVideoView view) {
		videoView = view;
	}
	
	@Override
	public final void onAuthResult(int status) {
		Message message = new Message();
		message.what = NBPVideoView.MSG_BIND_DONE;
		message.arg1 = status;
		videoView.eventHandler.sendMessage(message);
	}
}
