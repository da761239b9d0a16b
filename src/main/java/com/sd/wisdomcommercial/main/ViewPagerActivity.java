/*
 * Pages through a merchant's images with a ViewFlow and keeps the title in step as
 * "current/total". The image paths come from the Intent extra "imageurl" and are held in one list
 * that both the adapter and the title read. Each path is joined to the file server address when
 * its page loads.
 */
package com.sd.wisdomcommercial.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sd.wisdomcommercial.BaseActivity;
import com.sd.wisdomcommercial.R;
import com.sd.wisdomcommercial.util.Common;
import com.sd.wisdomcommercial.widget.ViewFlow;

import java.util.ArrayList;

/**
 * 商家图片浏览：全屏左右滑动查看商家的全部图片，标题显示当前是第几张
 */
public class ViewPagerActivity extends BaseActivity implements View.OnClickListener {

	private ArrayList<String> images;

	private TextView titleText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewpager_layout);
		findViewById(R.id.title_back_layout).setOnClickListener(this);
		findViewById(R.id.title_other_right_imagebutton).setVisibility(View.INVISIBLE);
		titleText = (TextView) findViewById(R.id.title_other_center_texteview);

		// Paths relative to the file server; the extra may be missing when the merchant has none.
		images = getIntent().getStringArrayListExtra("imageurl");
		if (images == null) {
			images = new ArrayList<String>();
		}
		// Sets the title for page 0 directly, matching the start index passed to setAdapter below.
		showPosition(0);
		ViewFlow viewFlow = (ViewFlow) findViewById(R.id.layout);
		viewFlow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {
			@Override
			public void onSwitched(View view, int position) {
				showPosition(position);
			}
		});
		viewFlow.setAdapter(new ImageAdapter(), 0);
	}

	/** The title shows "current/total", or that there is nothing to show. */
	private void showPosition(int position) {
		if (images.isEmpty()) {
			titleText.setText("暂无图片");
		} else {
			// Positions are zero-based, so the first of 5 images shows "1/5".
			titleText.setText((position + 1) + "/" + images.size());
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_back_layout) {
			finish();
		}
	}

	/** One whole image a page, scaled to fit the screen. */
	class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object getItem(int position) {
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView image;
			// The ImageView is kept in the row's tag, so recycled rows skip findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(ViewPagerActivity.this).inflate(R.layout.view_pager_item, parent, false);
				image = (ImageView) convertView.findViewById(R.id.img);
				convertView.setTag(image);
			} else {
				image = (ImageView) convertView.getTag();
			}
			// Each call issues a new load for this ImageView, so a recycled row shows the current
			// page's image; the path is appended to the server address with no separator added.
			ImageLoader.getInstance().displayImage(Common.SERVER_FILE_ADDRESSS + images.get(position), image);
			return convertView;
		}
	}
}
