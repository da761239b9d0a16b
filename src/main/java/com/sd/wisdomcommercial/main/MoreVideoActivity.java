/*
 * Builds a grid of video thumbnails from two parallel Intent lists and opens VedioDetailActivity
 * with the tapped item's picture and address. Each grid item is a map with the keys "image" and
 * "adress"; they are written here and read back in the click handler.
 */
package com.sd.wisdomcommercial.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.sd.wisdomcommercial.BaseActivity;
import com.sd.wisdomcommercial.R;
import com.sd.wisdomcommercial.widget.MovieAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 更多精彩视频：首页视频块的全部视频，点击进入视频播放页
 */
public class MoreVideoActivity extends BaseActivity implements View.OnClickListener {

	private MovieAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_video);
		findViewById(R.id.title_back_layout).setOnClickListener(this);
		((TextView) findViewById(R.id.title_other_center_texteview)).setText("精彩视频");
		// INVISIBLE rather than GONE leaves the title bar's layout unchanged.
		findViewById(R.id.title_other_right_imagebutton).setVisibility(View.INVISIBLE);

		// Thumbnails and videos come as two lists in step, as HomeActivity received them.
		ArrayList<String> imgList = getIntent().getStringArrayListExtra("img");
		ArrayList<String> videoList = getIntent().getStringArrayListExtra("video");
		adapter = new MovieAdapter(this);
		// If either extra is missing, the grid stays empty.
		if (imgList != null && videoList != null) {
			// Only complete pairs are kept: with 5 images and 4 videos, 4 items are added.
			int count = Math.min(imgList.size(), videoList.size());
			for (int i = 0; i < count; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("image", imgList.get(i));
				map.put("adress", videoList.get(i));
				adapter.addObject(map, true, 1);
			}
		}
		GridView gridView = (GridView) findViewById(R.id.gridView1);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The keys read here must match the ones put into each map above.
				Map<String, Object> map = adapter.getItem(position);
				Intent in = new Intent(MoreVideoActivity.this, VedioDetailActivity.class);
				in.putExtra("img", map.get("image").toString());
				in.putExtra("adress", map.get("adress").toString());
				startActivity(in);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_back_layout) {
			finish();
		}
	}
}
