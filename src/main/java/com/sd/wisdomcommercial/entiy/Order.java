/*
 * Read-only order record; being Serializable, it can be passed as an Intent extra, as
 * ToPayActivity reads it under the key "order".
 */
package com.sd.wisdomcommercial.entiy;

import java.io.Serializable;

/**
 * 订单
 */
public class Order implements Serializable {
	/**
	 * A fixed version id keeps a serialized Order readable after fields are added.
	 */
	private static final long serialVersionUID = 1L;

	private String orderId;
	private String orderNum;
	private String orderStatus;
	private String orderDate;
	private String sumPrice;
	/**
	 * ToPayActivity shows payPrice as the amount due and falls back to sumPrice when payPrice is
	 * empty.
	 */
	private String payPrice;
	private String transactionNo;
	private String phoneNo;
	private String presetPerson;
	private String presetTime;
	private String endTime;
	/**
	 * Nested objects are serialized along with the order, so each must itself be Serializable;
	 * Product and User are.
	 */
	private Product goods;
	private Merchant merchant;
	private User forwardUser;

	public String getOrderId() {
		return orderId;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public String getOrderDate() {
		return orderDate;
	}

	public String getSumPrice() {
		return sumPrice;
	}

	public String getPayPrice() {
		return payPrice;
	}

	public String getTransactionNo() {
		return transactionNo;
	}

	public String getPhoneNo() {
		return phoneNo;
	}

	public String getPresetPerson() {
		return presetPerson;
	}

	public String getPresetTime() {
		return presetTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public Product getGoods() {
		return goods;
	}

	public Merchant getMerchant() {
		return merchant;
	}

	public User getForwardUser() {
		return forwardUser;
	}

}
