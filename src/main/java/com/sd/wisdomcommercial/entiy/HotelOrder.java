/*
 * Read-only row of a booking order list; with getters only, its fields are set by reflection such
 * as Gson.
 */
package com.sd.wisdomcommercial.entiy;

import java.util.ArrayList;

/**
 * 酒店预约订单
 */
public class HotelOrder {
	private String orderNum;
	private String goodsName;
	/**
	 * Several image paths for the goods; null when the source omits them.
	 */
	private ArrayList<String> goodsImage;
	private String sumPrice;
	private String amount;
	private String presetTime;

	public String getOrderNum() {
		return orderNum;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public ArrayList<String> getGoodsImage() {
		return goodsImage;
	}

	public String getSumPrice() {
		return sumPrice;
	}

	public String getAmount() {
		return amount;
	}

	public String getPresetTime() {
		return presetTime;
	}

}
