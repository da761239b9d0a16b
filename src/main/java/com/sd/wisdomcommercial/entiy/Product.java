/*
 * Serializable goods record shared by product lists and order lists; only name, current price and
 * amount have setters, and the other fields can only be set by reflection.
 */
package com.sd.wisdomcommercial.entiy;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 商品(也用作外卖、预约订单列表的条目)
 */
public class Product implements Serializable {
	private static final long serialVersionUID = 1L;

	private String goodsId;
	private String goodsName;
	private ArrayList<String> goodsImage;
	private String goodsRemarks;
	private String goodsPrice;
	private String nowPrice;
	/**
	 * distance arrives as a ready-made string, and this class adds no unit to it.
	 */
	private String distance;
	private String favoriteId;
	private ArrayList<Company> merchantGroup;
	/**
	 * Tools.computerOrderCount sets this to the chosen count as a decimal string, for example "2";
	 * ToPayActivity appends 份 when showing it.
	 */
	private String amount;
	private String orderNum;
	private String orderStatus;
	private String sumPrice;

	public String getGoodsId() {
		return goodsId;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public ArrayList<String> getGoodsImage() {
		return goodsImage;
	}

	public String getGoodsRemarks() {
		return goodsRemarks;
	}

	public String getGoodsPrice() {
		return goodsPrice;
	}

	public String getNowPrice() {
		return nowPrice;
	}

	public void setNowPrice(String nowPrice) {
		this.nowPrice = nowPrice;
	}

	public String getDistance() {
		return distance;
	}

	public String getFavoriteId() {
		return favoriteId;
	}

	public ArrayList<Company> getMerchantGroup() {
		return merchantGroup;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public String getSumPrice() {
		return sumPrice;
	}

}
