/*
 * Defines an AfinalException subtype for HTTP errors, adding only a serialVersionUID.
 */
package com.sd.wisdomcommercial.afinal;

public class HttpException extends AfinalException {
	private static final long serialVersionUID = 1L;
}
