/*
 * Callbacks with no arguments, one for the soft keyboard showing and one for it hiding.
 */
package com.sd.wisdomcommercial.inface;

/**
 * 软键盘的打开和关闭监听
 * 
 */
public interface OnSoftKeyboardListener {
	public void onShowSoftKeyboard();

	public void onHideSoftKeyboard();
}
