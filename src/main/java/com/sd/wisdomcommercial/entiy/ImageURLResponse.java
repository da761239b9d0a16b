/*
 * Wraps a reply as a code string, a message string and one Advert as data, with no checks on any
 * field.
 */
package com.sd.wisdomcommercial.entiy;

/***
 * 首页轮播图响应
 */
public class ImageURLResponse {
	private String code;
	private String rmsg;
	private Advert data;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getRmsg() {
		return rmsg;
	}

	public void setRmsg(String rmsg) {
		this.rmsg = rmsg;
	}

	public Advert getData() {
		return data;
	}

	public void setData(Advert data) {
		this.data = data;
	}

}
