/*
 * Holds the four integer codes of one status entry; each starts at zero until a parser sets it,
 * and only code in this package can read or change them.
 */
package com.zaldaro;

/**
 * One <status> element of status.xml.
 */
final class ChannelStatus {
	/**
	 * Message type code; StreamState ties msgtype 4 to INVALID_OPERATOR.
	 */
	private int msgType;
	private int seqType;
	private int authMode;
	private int mediaType;

	int getMsgType() {
		return msgType;
	}

	void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	int getSeqType() {
		return seqType;
	}

	void setSeqType(int seqType) {
		this.seqType = seqType;
	}

	int getAuthMode() {
		return authMode;
	}

	void setAuthMode(int authMode) {
		this.authMode = authMode;
	}

	void setMediaType(int mediaType) {
		this.mediaType = mediaType;
	}
}
