/*
 * Unchecked base exception for this HTTP helper package; AjaxParams wraps its encoding failure in
 * it.
 */
package com.sd.wisdomcommercial.afinal;

/**
 * afinal 的运行时异常基类
 */
public class AfinalException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public AfinalException() {
		super();
	}

	public AfinalException(String msg) {
		super(msg);
	}

	public AfinalException(Throwable ex) {
		super(ex);
	}

	public AfinalException(String msg, Throwable ex) {
		super(msg, ex);
	}

}
