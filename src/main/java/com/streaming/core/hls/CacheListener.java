package com.streaming.core.hls;

import com.dallalor.cache.Callback;

/**
 * Told when the local proxy has enough segments to be played. It is the downloader's Callback
 * under the proxy's name.
 */
public interface CacheListener extends Callback {
	void onServerReady();

	@Override
	default void onReady() {
		onServerReady();
	}
}
