/*
 * Serializable holder for one merchant's detail record: text fields such as name, address, phone,
 * coordinates and prices, plus lists of service types, Product goods and image strings.
 * AppointmentActivity passes the data field of a JSON reply and Company.class to Tools.getBean,
 * then reads the name, address and goods from the result. Every field is a plain property with no
 * checks.
 */
package com.sd.wisdomcommercial.entiy;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 餐厅详细信息
 * 
 */
public class Company implements Serializable {
	private String merAddr;
	private String merEvaluate;
	private String merEnvironment;
	private String merRemarks;
	private String merId;
	private String merPhone;
	/**
	 * Both coordinates are kept as text, so any numeric use has to parse them first.
	 */
	private String merGPSX;
	private String merGPSY;
	private String merName;
	/**
	 * Prices are text too; AppointmentActivity prices each item from its Product rather than from
	 * these fields.
	 */
	private String packagePrice;
	private String merPrice;
	private String prompt;
	private String favoriteId;
	private String merType;
	/**
	 * Setters store the given list itself and getters hand it back, so a change through either
	 * reference shows in this object; each list is null until set.
	 */
	private ArrayList<MerServiceType> merServiceType;
	private ArrayList<Product> goods;
	private ArrayList<String> merImage;

	public String getMerName() {
		return merName;
	}

	public void setMerName(String merName) {
		this.merName = merName;
	}

	public String getMerGPSX() {
		return merGPSX;
	}

	public void setMerGPSX(String merGPSX) {
		this.merGPSX = merGPSX;
	}

	public String getMerGPSY() {
		return merGPSY;
	}

	public void setMerGPSY(String merGPSY) {
		this.merGPSY = merGPSY;
	}

	public ArrayList<String> getMerImage() {
		return merImage;
	}

	public void setMerImage(ArrayList<String> merImage) {
		this.merImage = merImage;
	}

	public String getMerAddr() {
		return merAddr;
	}

	public void setMerAddr(String merAddr) {
		this.merAddr = merAddr;
	}

	public String getMerPrice() {
		return merPrice;
	}

	public void setMerPrice(String merPrice) {
		this.merPrice = merPrice;
	}

	public String getMerEvaluate() {
		return merEvaluate;
	}

	public void setMerEvaluate(String merEvaluate) {
		this.merEvaluate = merEvaluate;
	}

	public String getMerEnvironment() {
		return merEnvironment;
	}

	public void setMerEnvironment(String merEnvironment) {
		this.merEnvironment = merEnvironment;
	}

	public String getMerRemarks() {
		return merRemarks;
	}

	public void setMerRemarks(String merRemarks) {
		this.merRemarks = merRemarks;
	}

	public ArrayList<MerServiceType> getMerServiceType() {
		return merServiceType;
	}

	public void setMerServiceType(ArrayList<MerServiceType> merServiceType) {
		this.merServiceType = merServiceType;
	}

	/**
	 * AppointmentActivity builds no item rows when this returns null.
	 */
	public ArrayList<Product> getGoods() {
		return goods;
	}

	public void setGoods(ArrayList<Product> goods) {
		this.goods = goods;
	}

	public String getMerPhone() {
		return merPhone;
	}

	public void setMerPhone(String merPhone) {
		this.merPhone = merPhone;
	}

	public String getMerId() {
		return merId;
	}

	public void setMerId(String merId) {
		this.merId = merId;
	}

	public String getFavoriteId() {
		return favoriteId;
	}

	public void setFavoriteId(String favoriteId) {
		this.favoriteId = favoriteId;
	}

	public String getPackagePrice() {
		return packagePrice;
	}

	public void setPackagePrice(String packagePrice) {
		this.packagePrice = packagePrice;
	}

	public String getPrompt() {
		return prompt;
	}

	public void setPrompt(String prompt) {
		this.prompt = prompt;
	}

	public String getMerType() {
		return merType;
	}

	public void setMerType(String merType) {
		this.merType = merType;
	}

}
