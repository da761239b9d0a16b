package com.zaldaro;

/**
 * How a service is authenticated: NONE plays the upstream URL directly, COMMON asks the gateway
 * without the user's credentials, USER_AUTH with them.
 */
public enum NBPAuthType {
	NONE, COMMON, USER_AUTH
}
