package com.sd.wisdomcommercial.widget;

import android.app.Dialog;
import android.content.Context;

import com.sd.wisdomcommercial.R;

/**
 * Loading dialog shown while a request runs (a spinner and a message). Back and outside touches
 * don't close it: the code that shows it dismisses it when the answer comes.
 */
public class ActivityDialog extends Dialog {

	public ActivityDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.loading_dialog_layout);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}
}
