/*
 * Mutable record for one locally stored favorite, keyed by a phone number and either a merchant id
 * or a product id.
 */
package com.sd.wisdomcommercial.entiy;

/**
 * 本地收藏记录; type "0" 商品, "1" 商家
 */
public class Collect {
	private String merId;
	private String productId;
	private String phone;
	/**
	 * type is a String, so test it with equals("0") or equals("1"), since == compares references.
	 */
	private String type;

	public String getMerId() {
		return merId;
	}

	public void setMerId(String merId) {
		this.merId = merId;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
