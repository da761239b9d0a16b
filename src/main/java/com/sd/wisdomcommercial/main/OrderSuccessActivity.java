/*
 * Displays a booking confirmation whose merchant name and details arrive as the Intent extras
 * "name" and "info"; the title's back area closes the screen.
 */
package com.sd.wisdomcommercial.main;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sd.wisdomcommercial.BaseActivity;
import com.sd.wisdomcommercial.R;

/**
 * 预定成功页面：显示预定的商家和预定信息（人数、时间、预定人、电话、留言）
 */
public class OrderSuccessActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_success_layout);
		findViewById(R.id.title_back_layout).setOnClickListener(this);
		((TextView) findViewById(R.id.title_other_center_texteview)).setText("预约成功");
		// INVISIBLE keeps the unused button's space, so the centered title does not shift.
		findViewById(R.id.title_other_right_imagebutton).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.oreder_success_chantname_textview)).setText(getIntent().getStringExtra("name"));
		((TextView) findViewById(R.id.order_response_textview)).setText(getIntent().getStringExtra("info"));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_back_layout) {
			finish();
		}
	}
}
