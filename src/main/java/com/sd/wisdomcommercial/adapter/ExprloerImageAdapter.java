package com.sd.wisdomcommercial.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sd.wisdomcommercial.R;
import com.sd.wisdomcommercial.util.Common;

import java.util.ArrayList;

/**
 * One page per image path for a ViewFlow: the banner on Home and the product images. Paths are
 * relative to the file server. A null list is treated as empty.
 */
public class ExprloerImageAdapter extends BaseAdapter {
	private Context context;

	private ArrayList<String> imagePaths;

	public ExprloerImageAdapter(Context context, ArrayList<String> imagePaths) {
		super();
		this.context = context;
		this.imagePaths = imagePaths;
	}

	@Override
	public int getCount() {
		return imagePaths == null ? 0 : imagePaths.size();
	}

	@Override
	public Object getItem(int position) {
		return imagePaths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.advert_image_item, null);
			image = (ImageView) convertView.findViewById(R.id.imgView);
			convertView.setTag(image);
		} else {
			image = (ImageView) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage(Common.SERVER_FILE_ADDRESSS + imagePaths.get(position), image);
		return convertView;
	}
}
