/*
 * Shows a dialog with a progress bar and a rate label: setProgress sets the bar directly and posts
 * the "value/100" text through a handler.
 */
package com.sd.wisdomcommercial.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sd.wisdomcommercial.R;

public class CustomProgressDialog extends Dialog{
	
	private ProgressBar bar = null;
	private TextView size;
	private TextView rate;
	public CustomProgressDialog( Context context, int theme) {
		super(context, theme);
		this.setContentView(R.layout.my_progress_dialog);
		this.bar = (ProgressBar) findViewById(R.id.progress_dialog);
		this.size = (TextView) findViewById(R.id.size);
		this.rate = (TextView) findViewById(R.id.rate);
	}
	public CustomProgressDialog(Context context){
		this(context,R.style.CustomProgressDialog);
	}
	 
	 
	/**
	 * Created during construction, so it is bound to the looper of the thread that built the
	 * dialog, and label updates run there.
	 */
	private Handler myHandler =new Handler();
	public void setProgress(int value){
		this.bar.setProgress(value);
		// A value of 45 gives the label 45/100.
		final String rateString = String.valueOf(value)
				+ "/100";
		myHandler.post(new Runnable(){
	        @Override
	        public void run() {
	        	rate.setText(rateString);
	        }
	    });
	
	}
}
