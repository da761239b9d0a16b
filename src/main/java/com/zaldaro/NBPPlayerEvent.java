package com.zaldaro;

/**
 * PREPARE_PLAY: the upstream URL is played directly. VERIFY_AUTH: the gateway is asked first.
 */
public enum NBPPlayerEvent {
	PREPARE_PLAY, VERIFY_AUTH
}
