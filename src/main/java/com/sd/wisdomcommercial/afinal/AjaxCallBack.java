package com.sd.wisdomcommercial.afinal;

/**
 * 请求回调, 所有方法都在 UI 线程中调用。
 * 
 * @param <T> 响应内容的类型, 本项目中为 String 或 Object(都收到响应体字符串)
 */
public abstract class AjaxCallBack<T> {

	/** 请求开始前 */
	public void onStart() {
	}

	/** 请求成功, t 为响应体 */
	public void onSuccess(T t) {
	}

	/**
	 * 请求失败
	 * 
	 * @param errorNo HTTP 状态码, 网络错误时为 0
	 */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}

}
