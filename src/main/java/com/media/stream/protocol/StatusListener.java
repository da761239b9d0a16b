package com.media.stream.protocol;

/**
 * The gateway's answer to StatusClient.requestStatus, told on a worker thread. status 0: allowed,
 * data is the 16-byte key mask; -51: unknown account; 3: wrong password; -54 or -55: this player
 * is not bound to the account; any other value, including -1 for no answer: failure, data null.
 */
public interface StatusListener {
	void onStatus(int status, byte[] data);
}
