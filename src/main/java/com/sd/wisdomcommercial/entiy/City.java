/*
 * Mutable data holder for one row of a city list, with a getter and setter for each field.
 */
package com.sd.wisdomcommercial.entiy;

/**
 * 城市; ctype 只用于列表显示: 0 城市, 1 字母标题
 */
public class City {
	private String code;
	private String name;
	private String pinyin;
	/**
	 * An int field defaults to 0, so a City never given setCtype counts as a city row.
	 */
	private int ctype;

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

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public int getCtype() {
		return ctype;
	}

	public void setCtype(int ctype) {
		this.ctype = ctype;
	}

}
