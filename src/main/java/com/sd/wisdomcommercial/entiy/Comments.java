/*
 * Read-only review entry whose fields have getters only, so values can only arrive through
 * reflection, such as Gson parsing.
 */
package com.sd.wisdomcommercial.entiy;

/**
 * 网友点评
 */
public class Comments {
	private String userName;
	private String content;
	private String date;

	public String getUserName() {
		return userName;
	}

	public String getContent() {
		return content;
	}

	public String getDate() {
		return date;
	}

}
