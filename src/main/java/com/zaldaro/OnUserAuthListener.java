package com.zaldaro;

/**
 * Called on the thread that built the NBPVideoView.
 */
public interface OnUserAuthListener {
	void onAuthSuccess();

	void onAuthError(NBPError error);

	/**
	 * The gateway does not know this player yet. Returning true binds it to the user's account,
	 * after which the authentication is repeated; false reports UA_NO_BINDING.
	 */
	boolean onAutoBindingDeviceRequest(String playerId);
}
