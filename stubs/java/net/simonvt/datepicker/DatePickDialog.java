// Stands in for SimonVT's net.simonvt.datepicker.DatePickDialog: a date dialog on android.widget.DatePicker that hands back the picked day as "yyyy-MM-dd".
package net.simonvt.datepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import java.util.Locale;

public class DatePickDialog extends AlertDialog {
	public interface SelectDateLisener {
		/** The picked day as "yyyy-MM-dd". */
		void date(String date);
	}

	private final DatePicker mDatePicker;
	private SelectDateLisener mSelectL;

	/** The picker starts on today. The negative button closes the dialog; the positive one does not. */
	public DatePickDialog(Context context, String title, String positive, String negative) {
		super(context);
		mDatePicker = new DatePicker(context);
		setTitle(title);
		setView(mDatePicker);
		setButton(BUTTON_POSITIVE, positive, (DialogInterface.OnClickListener) null);
		setButton(BUTTON_NEGATIVE, negative, (DialogInterface.OnClickListener) null);
	}

	public void setSelectL(SelectDateLisener selectL) {
		mSelectL = selectL;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the closing click: the caller decides whether the picked date is accepted and dismisses.
		getButton(BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDatePicker.clearFocus();
				if (mSelectL != null) {
					mSelectL.date(String.format(Locale.US, "%04d-%02d-%02d", mDatePicker.getYear(),
							mDatePicker.getMonth() + 1, mDatePicker.getDayOfMonth()));
				}
			}
		});
	}
}
