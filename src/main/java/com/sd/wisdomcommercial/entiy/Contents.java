/*
 * Mutable node of a two-level list: a parent with a code and a name that holds its child entries.
 */
package com.sd.wisdomcommercial.entiy;

import java.util.ArrayList;

/**
 * 分类或区域, contents 为其下的小类或商圈
 */
public class Contents {
	private String code;
	private String name;
	/**
	 * Null until setContents is called or parsing fills it, so check it before iterating.
	 */
	private ArrayList<SubItem> contents;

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

	public ArrayList<SubItem> getContents() {
		return contents;
	}

	public void setContents(ArrayList<SubItem> contents) {
		this.contents = contents;
	}

}
