/*
 * Read-only user profile; being Serializable lets it travel inside an Order that is passed between
 * screens.
 */
package com.sd.wisdomcommercial.entiy;

import java.io.Serializable;

/**
 * 用户信息(登录、注册返回的 data, 订单中的 forwardUser)
 */
public class User implements Serializable {
	/**
	 * A fixed version id keeps older serialized User data readable when fields are added.
	 */
	private static final long serialVersionUID = 1L;

	private String userId;
	private String userName;
	private String realName;
	private String phonoNo;
	private String userAddress;

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getRealName() {
		return realName;
	}

	public String getPhonoNo() {
		return phonoNo;
	}

	public String getUserAddress() {
		return userAddress;
	}

}
