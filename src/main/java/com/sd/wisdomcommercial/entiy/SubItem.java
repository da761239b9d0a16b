/*
 * Mutable child entry of a Contents list, holding its own code and name plus a link to its parent.
 */
package com.sd.wisdomcommercial.entiy;

/**
 * 小类或商圈; contentsCode 为所属分类或区域的 code(从数据库读出时设置)
 */
public class SubItem {
	private String code;
	private String name;
	private String contentsCode;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setContentsCode(String contentsCode) {
		this.contentsCode = contentsCode;
	}

}
