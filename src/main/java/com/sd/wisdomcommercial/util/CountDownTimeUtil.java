/*
 * Drives a countdown on a button: each tick shows the remaining whole seconds and keeps the button
 * disabled, and finish restores the prompt text and enables it again.
 */
package com.sd.wisdomcommercial.util;

import android.os.CountDownTimer;
import android.widget.Button;

public class CountDownTimeUtil extends CountDownTimer {
	private Button btn;

	public CountDownTimeUtil(long millisInFuture, long countDownInterval,Button btn) {
		super(millisInFuture, countDownInterval);
		this.btn = btn;
	}

	public void onTick(long millisUntilFinished) {
		// Integer division truncates, so 59,500 ms left shows 59.
		btn.setText(millisUntilFinished / 1000 + "秒后重发");
		btn.setEnabled(false);
	}

	public void onFinish() {
		btn.setText("获取验证码");
		btn.setEnabled(true);
	}

}
