package com.dallalor.cache;

/**
 * Told from the loader thread when a started M3u8Downloader has stored its second segment.
 */
public interface Callback {
	void onReady();
}
