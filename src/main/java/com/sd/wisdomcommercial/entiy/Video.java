/*
 * Holds a merchant id with two string lists, merMedia and mediaImg. Each list is stored and
 * returned by reference and is null until set, and nothing ties their sizes together.
 */
package com.sd.wisdomcommercial.entiy;

import java.util.ArrayList;

/***
 * 视频对象
 */
public class Video {
	private String merId;
	private ArrayList<String> merMedia;
	private ArrayList<String> mediaImg;

	public ArrayList<String> getMediaImg() {
		return mediaImg;
	}

	public void setMediaImg(ArrayList<String> mediaImg) {
		this.mediaImg = mediaImg;
	}

	public String getMerId() {
		return merId;
	}

	public void setMerId(String merId) {
		this.merId = merId;
	}

	public ArrayList<String> getMerMedia() {
		return merMedia;
	}

	public void setMerMedia(ArrayList<String> merMedia) {
		this.merMedia = merMedia;
	}

}
