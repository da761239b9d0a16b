/*
 * Pairs a merchant id with a list of image strings; ImageURLResponse carries one of these as its
 * data field.
 */
package com.sd.wisdomcommercial.entiy;

import java.util.ArrayList;

/***
 * 轮播图类
 */
public class Advert {
	private String merId;
	private ArrayList<String> merImage;

	public ArrayList<String> getMerImage() {
		return merImage;
	}

	public void setMerImage(ArrayList<String> merImage) {
		this.merImage = merImage;
	}

	public String getMerId() {
		return merId;
	}

	public void setMerId(String merId) {
		this.merId = merId;
	}

}
