package com.media.stream.protocol;

/**
 * The gateway's answer to LoginClient.login, told on a worker thread. status 0: bound; -57: wrong
 * account or password; -58: the account has all the players it may have; -59: the gateway has;
 * any other value, including -1 for no answer: failure.
 */
public interface AuthListener {
	void onAuthResult(int status);
}
