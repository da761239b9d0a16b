/*
 * Shows a full-screen confirmation popup with a message and negative and positive buttons, and
 * reports the choice to a PopClickLisenner. The constructor inflates and wires the content view
 * once. show or updatePopshow then wraps that view in a new PopupWindow, so one of them must run
 * before dissmiss, isPopShowing or a button tap, since all of these use that window. Tapping the
 * backdrop dismisses the popup unless setOutSiteClickFalse has been called, and touches inside the
 * dialog body are consumed there.
 */
package com.sd.wisdomcommercial.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sd.wisdomcommercial.R;

public class MyPopWindow implements View.OnClickListener {
	
	public interface PopClickLisenner{
		void onNegative();
		void onPositive();
	}

	private Context mContext;
	private PopupWindow popupWindow;
	private View contentView;
	private View negetive;
	private PopClickLisenner popClickLisenner;

	public MyPopWindow(Context context,CharSequence message,PopClickLisenner popClickLisenner){
		mContext = context;
		this.popClickLisenner = popClickLisenner;
		contentView = LayoutInflater.from(mContext).inflate(R.layout.my_pop_window, null);
		
		contentView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});
		View pop_view = contentView.findViewById(R.id.pop_view);
		// Consumes every touch on the dialog body so it never reaches the backdrop listener that
		// dismisses the popup.
		pop_view.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v,MotionEvent event) {
				return true;
			}
		});
		
		TextView title = (TextView) contentView.findViewById(R.id.title);
		title.setText(message);
		negetive = contentView.findViewById(R.id.negetive);
		negetive.setOnClickListener(this);
		View positive = contentView.findViewById(R.id.positive);
		positive.setOnClickListener(this);
	}
	
	public void show() {
		// A new window is built on each call and replaces the reference the other methods use.
		popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(false);
		popupWindow.setFocusable(true);
		popupWindow.showAtLocation(contentView, Gravity.CENTER, 0,0);
	}
	
	public void updatePopshow(){
		popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(false);
		// Same as show except that the window is not focusable.
		popupWindow.setFocusable(false);
		popupWindow.showAtLocation(contentView, Gravity.CENTER, 0,0);
	}
	
	public void dissmiss(){
		if (this.popupWindow.isShowing()) {
			this.popupWindow.dismiss();
		}
	}
	
	public void setOutSiteClickFalse(){
		// Clearing clickable stops the backdrop click listener from firing, so only the buttons
		// close the popup.
		this.contentView.setClickable(false);
	}
	
	public boolean isPopShowing(){
		return this.popupWindow.isShowing();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.negetive:
			// The listener runs before the popup is dismissed.
			popClickLisenner.onNegative();
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			break;
		case R.id.positive:
			popClickLisenner.onPositive();
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			break;
		}
	}

	public void setNegetiveText(String text){
		Button tv = (Button) contentView.findViewById(R.id.negetive);
		tv.setText(text);
	}
	
	public void setPositiveText(String text){
		Button tv = (Button) contentView.findViewById(R.id.positive);
		tv.setText(text);
	}

	public View getNegetive() {
		return negetive;
	}

	public void setNegetive(View negetive) {
		this.negetive = negetive;
	}

}
