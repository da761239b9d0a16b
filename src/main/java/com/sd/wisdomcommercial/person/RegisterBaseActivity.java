/*
 * Base for the registration screens: it wraps each subclass's layout in a shared frame made of a
 * back-enabled title bar and a step header with three labels and two arrow images. Because the
 * header fields are assigned in setContentView, subclasses must call setContentView before
 * setTitleSelect or setTitleText. The back area finishes the current screen.
 */
package com.sd.wisdomcommercial.person;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sd.wisdomcommercial.BaseActivity;
import com.sd.wisdomcommercial.R;

public class RegisterBaseActivity extends BaseActivity implements View.OnClickListener {

	private TextView text1,text2,text3,titleText;
	private ImageView image1,image2;
	private LinearLayout layout;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	};
	
	@Override
	public void setContentView(int layoutResID) {
		// Both layouts are inflated without a parent, so the child's root layout attributes are
		// not applied when it is added to base_layout.
		View v = LayoutInflater.from(this).inflate(R.layout.register_base_layout, null);
		layout = (LinearLayout) v.findViewById(R.id.base_layout);
		layout.findViewById(R.id.title_back_layout).setOnClickListener(this);
		// Hides the right-hand title button for every registration screen.
		layout.findViewById(R.id.title_other_right_imagebutton).setVisibility(View.INVISIBLE);
		titleText = (TextView) layout.findViewById(R.id.title_other_center_texteview);
		titleText.setText(getResources().getString(R.string.user_register));
		text1 = (TextView) layout.findViewById(R.id.first_text);
		text2 = (TextView) layout.findViewById(R.id.second_text);
		text3 = (TextView) layout.findViewById(R.id.third_text);
		image1 = (ImageView) layout.findViewById(R.id.first_image);
		image2 = (ImageView) layout.findViewById(R.id.second_image);
		View child = LayoutInflater.from(this).inflate(layoutResID, null);
		layout.addView(child);
		// Installs the frame, so findViewById in subclasses reaches both the header and the added
		// child.
		super.setContentView(v);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_layout:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Colors the label for step 1, 2 or 3 and, for steps 1 and 2, swaps in the arrow image; step 3
	 * has no image. Labels colored earlier are not reset.
	 */
	public void setTitleSelect(int index){
		switch (index) {
		case 1:
			text1.setTextColor(getResources().getColor(R.color.title_fen_red));
			image1.setImageResource(R.drawable.icon_arr7);
			break;
		case 2:
			text2.setTextColor(getResources().getColor(R.color.title_fen_red));
			image2.setImageResource(R.drawable.icon_arr7);
			break;
		case 3:
			text3.setTextColor(getResources().getColor(R.color.title_fen_red));
			break;
		default:
			break;
		}
	}
	
	/**
	 * Replaces the first two step labels and the title; the third label keeps its layout text.
	 */
	public void setTitleText(String tv1,String tv2,String title){
		text1.setText(tv1);
		text2.setText(tv2);
		titleText.setText(title);
	}
}
