package com.zaldaro;

/**
 * Called on the thread that built the NBPVideoView.
 */
public interface OnVideoPlayListener {
	void OnPlayerEvent(NBPPlayerEvent event);

	void OnPlayerPrepared();

	void OnPlayerError(NBPError error);
}
