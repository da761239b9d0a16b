package com.zaldaro;

/**
 * The <vstatus> element of status.xml: tuner locked, player kicked off, channel search running.
 */
final class VideoStatus {
	private boolean locked;
	private boolean kicked;
	private boolean searching;

	boolean isLocked() {
		return locked;
	}

	void setLocked(boolean locked) {
		this.locked = locked;
	}

	boolean isKicked() {
		return kicked;
	}

	void setKicked(boolean kicked) {
		this.kicked = kicked;
	}

	boolean isSearching() {
		return searching;
	}

	void setSearching(boolean searching) {
		this.searching = searching;
	}
}
