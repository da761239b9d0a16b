/*
 * Backs a list or grid with image items stored as maps, inflating one of three layouts chosen by
 * the index mode. Items arrive through addObject, which also sets the adapter-wide source flag and
 * layout mode, so the last call decides how every item renders. getView reads each item's "image"
 * entry in one of two ways: as a path appended to a server base address and loaded by Universal
 * Image Loader, or as a local Drawable.
 */
package com.sd.wisdomcommercial.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sd.wisdomcommercial.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MovieAdapter extends BaseAdapter {

	private List<Map<String, Object>> list;

	private Context context;

	/**
	 * Applies to all items: true means each "image" entry is a path to fetch, false means it is a
	 * Drawable.
	 */
	private boolean isNet;
	
	/**
	 * Layout mode 1, 2 or 3 used by getView; each addObject call overwrites it.
	 */
	private int index;

	public MovieAdapter(Context context) {
		this.context = context;
		list = new ArrayList<Map<String, Object>>();
	}

	@Override
	public int getCount() {
		// An adapter with no items reports zero rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public Map<String, Object> getItem(int location) {
		return list.get(location);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * 
	 * @param map 存储数据的位置
	 * @param isNet 数据是从手机端获得还是从网上获得
	 * @param index 1首页轮播图数据，2节目推荐，团购抢购，3首页下的团购抢购
	 */
	public void addObject(Map<String, Object> map, boolean isNet, int index){
		this.isNet = isNet;
		this.index = index;
		list.add(map);
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int location, View convertView, ViewGroup parent) {
		View view= null;
		TextView freetime = null;
		ImageView image = null;
		TextView name = null;
		// A fresh layout is inflated on every call without reusing convertView; mode 1 is the only
		// one whose layout also binds the times text view.
		switch (index) {
		case 1:
			view = LayoutInflater.from(context).inflate(
					R.layout.movie, null);
			freetime = (TextView) view.findViewById(R.id.movie_text_times);
			image = (ImageView) view.findViewById(R.id.movie_image);
			name = (TextView) view.findViewById(R.id.movie_text);
			break;
		case 2:
			view = LayoutInflater.from(context).inflate(
					R.layout.hor_scrollview_item_layout, null);
			image = (ImageView) view.findViewById(R.id.movie_image);
			name = (TextView) view.findViewById(R.id.movie_text);
			break;
		case 3:
			view = LayoutInflater.from(context).inflate(
					R.layout.painc_buying_horscollview_layout, null);
			image = (ImageView) view.findViewById(R.id.movie_image);
			name = (TextView) view.findViewById(R.id.movie_text);
			break;

		default:
			break;
		}
		
		
		// Base address that each network item's image path is appended to.
		String url = "http://shop.example:8092/resource";
		Map<String, Object> map = getItem(location);
		if (isNet) {
			ImageLoader.getInstance().displayImage(url+map.get("image"), image);
		} else {
			// With local data the stored value must be a Drawable, or this cast fails.
			image.setBackgroundDrawable((Drawable)map.get("image"));
		}
		// In mode 1 only the image is visible; both text views are hidden.
		if (index==1) {
			freetime.setVisibility(View.GONE);
			name.setVisibility(View.GONE);
		}
		return view;
	}
}
