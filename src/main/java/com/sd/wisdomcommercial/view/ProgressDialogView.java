/*
 * A `ProgressDialog` with the given theme and message that neither the back key nor an outside
 * touch can cancel.
 */
package com.sd.wisdomcommercial.view;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDialogView extends ProgressDialog {

	
	public ProgressDialogView(Context context, int theme, String message) {
		super(context, theme);
		setMessage(message);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}
	

}
