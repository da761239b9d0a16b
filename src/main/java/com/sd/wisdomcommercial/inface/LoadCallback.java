/*
 * Receives the result text of a load; AppointmentActivity's implementation ignores a null result.
 */
package com.sd.wisdomcommercial.inface;

public interface LoadCallback {

	void success(String result);
}
