/*
 * Callback that receives a child screen's request code, result code and result Intent.
 */
package com.sd.wisdomcommercial.widget;

import android.content.Intent;

public interface ActivityForResultLinsener {
	
	/**
	 * 在子页面 finish() 之前 得回参数
	 */
	public abstract void onActivity(int requestingCode, int resultCode,Intent data);
}
