package com.sd.wisdomcommercial.widget;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.sd.wisdomcommercial.view.ProgressDialogView;

/**
 * Small dialogs used by several screens.
 */
public class DialogUtil {

	/** Told which item of a spinner dialog was picked. */
	public interface selectLisener {
		public void select(int position);
	}

	/** Shows items as a list dialog; picking one closes it and reports its index. */
	public static void spinner(Context context, String[] items, final selectLisener lisener) {
		new AlertDialog.Builder(context).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (lisener != null) {
					lisener.select(which);
				}
			}
		}).show();
	}

	/** A light-themed wait dialog with msg, not yet shown; the caller shows and dismisses it. */
	public static ProgressDialog progressBarLight(Context context, String msg) {
		return new ProgressDialogView(context, ProgressDialog.THEME_HOLO_LIGHT, msg);
	}
}
