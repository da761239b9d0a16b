/*
 * Serializable record of a merchant as returned in a reply: text fields for price, environment,
 * service, date, address and contact, plus a list of image strings. Only some of the fields have
 * setters.
 */
package com.sd.wisdomcommercial.entiy;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 商家返回数据
 * 
 */
public class Merchant implements Serializable {
	private String merPrice; // 价钱
	private String merEnvironment; // 环境
	private String merServer; // 服务
	private String merDate; // 日期
	private String merWlanapmac;
	/**
	 * Stored and returned by reference; null until set.
	 */
	private ArrayList<String> merImage;
	private String merId;
	private String merName;
	private String merPhone;
	private String merAddr; // 地址

	public ArrayList<String> getMerImage() {
		return merImage;
	}

	public void setMerImage(ArrayList<String> merImage) {
		this.merImage = merImage;
	}

	public String getMerWlanapmac() {
		return merWlanapmac;
	}

	public void setMerWlanapmac(String merWlanapmac) {
		this.merWlanapmac = merWlanapmac;
	}

	public String getMerEnvironment() {
		return merEnvironment;
	}

	public void setMerEnvironment(String merEnvironment) {
		this.merEnvironment = merEnvironment;
	}

	public String getMerPrice() {
		return merPrice;
	}

	public void setMerPrice(String merPrice) {
		this.merPrice = merPrice;
	}

	public String getMerDate() {
		return merDate;
	}

	public void setMerDate(String merDate) {
		this.merDate = merDate;
	}

	public String getMerServer() {
		return merServer;
	}

	public void setMerServer(String merServer) {
		this.merServer = merServer;
	}

	/**
	 * merId, merName, merPhone and merAddr have getters but no setters, so code that works through
	 * these methods alone cannot fill them.
	 */
	public String getMerId() {
		return merId;
	}

	public String getMerName() {
		return merName;
	}

	public String getMerPhone() {
		return merPhone;
	}

	public String getMerAddr() {
		return merAddr;
	}

}
