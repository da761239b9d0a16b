/*
 * When the local HLS cache server reports it is ready, posts MSG_LISTEN_DONE so the handler points
 * playback at the local playlist.
 */
package com.zaldaro;

import android.os.Message;

import com.streaming.core.hls.CacheListener;

@SuppressWarnings("unused")
final class LocalServerCallback implements CacheListener {
	NBPVideoView videoView;
	LocalServerCallback(NBPVideoView videoView) {
		this.videoView = videoView;
	}
	
	@Override
	public final void onServerReady() {
		Message message = new Message();
		message.what = NBPVideoView.MSG_LISTEN_DONE;
		videoView.eventHandler.sendMessage(message);
	}
}
