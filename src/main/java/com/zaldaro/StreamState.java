package com.zaldaro;

/**
 * A polled state of the gateway (key "0") or of one service, as StatusParser stores it in
 * NBPConfig.serviceStatus. INVALID_OPERATOR (msgtype 4) means the smart card is not paired with
 * this gateway.
 */
enum StreamState {
	NORMAL,
	NO_SIGNAL,
	INCORRECT_SMART_CARD,
	NO_SMART_CARD,
	INVALID_OPERATOR,
	SEARCHING,
	KICKED,
	NO_ENTITLE,
	NO_SEGMENTS,
	DATA_BUFFERING
}
