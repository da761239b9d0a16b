package com.sd.wisdomcommercial.entiy;

import java.io.Serializable;

/**
 * 商家提供的服务; no: 1001 预约, 1002 优惠, 1003 点菜, 1004 外卖
 */
public class MerServiceType implements Serializable {
	private static final long serialVersionUID = 1L;

	private String no;

	public String getNo() {
		return no;
	}

}
