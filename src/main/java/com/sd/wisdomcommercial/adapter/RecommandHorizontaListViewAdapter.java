package com.sd.wisdomcommercial.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sd.wisdomcommercial.R;
import com.sd.wisdomcommercial.entiy.Product;
import com.sd.wisdomcommercial.util.Common;

import java.util.ArrayList;

/**
 * A merchant's recommended goods, one cell each in the detail screen's horizontal list: the first
 * image, the name and the current price. A null list is treated as empty.
 */
public class RecommandHorizontaListViewAdapter extends BaseAdapter {
	private Context context;

	private ArrayList<Product> list;

	public RecommandHorizontaListViewAdapter(Context context, ArrayList<Product> list) {
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.horizontal_list_item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.img_list_item);
			holder.name = (TextView) convertView.findViewById(R.id.text_list_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Product product = list.get(position);
		String text = product.getGoodsName();
		if (!TextUtils.isEmpty(product.getNowPrice())) {
			text = text + "\n￥" + product.getNowPrice();
		}
		holder.name.setText(text);
		// Only the first image is shown. Without one the cell keeps no stale picture from recycling.
		ArrayList<String> images = product.getGoodsImage();
		if (images != null && images.size() > 0) {
			ImageLoader.getInstance().displayImage(Common.SERVER_FILE_ADDRESSS + images.get(0), holder.image);
		} else {
			ImageLoader.getInstance().cancelDisplayTask(holder.image);
			holder.image.setImageDrawable(null);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView image;
		TextView name;
	}
}
