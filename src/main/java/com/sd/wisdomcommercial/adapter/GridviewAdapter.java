/*
 * Shows Product entries as grid cells, inflating gridview_item_layout only for cells that are not
 * recycled and caching the name, price, old-price and image views in a ViewHolder kept as the tag.
 * getView fills the name and current price, shows the original price only when the product has
 * one, and loads the first image from Common.SERVER_FILE_ADDRESSS through the shared ImageLoader.
 * A null product list counts as empty in getCount.
 */
package com.sd.wisdomcommercial.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sd.wisdomcommercial.R;
import com.sd.wisdomcommercial.entiy.Product;
import com.sd.wisdomcommercial.util.Common;

import java.util.ArrayList;

public class GridviewAdapter extends BaseAdapter {
	private Context context;

	private ArrayList<Product> pList;

	public GridviewAdapter(Context context, ArrayList<Product> pList) {
		super();
		this.context = context;
		this.pList = pList;
	}

	@Override
	public int getCount() {
		return pList == null ? 0 : pList.size();
	}

	@Override
	public Object getItem(int position) {
		return pList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.gridview_item_layout, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.p_name_textview);
			holder.nowPrice = (TextView) convertView.findViewById(R.id.p_nowprice_textview);
			holder.oldPrice = (TextView) convertView.findViewById(R.id.p_oldprice_textview);
			holder.priceLayout = (RelativeLayout) convertView.findViewById(R.id.p_oldprice_layout);
			holder.imageView = (ImageView) convertView.findViewById(R.id.p_imageview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(pList.get(position).getGoodsName());
		holder.nowPrice.setText("￥" + pList.get(position).getNowPrice());
		String oldPrice = pList.get(position).getGoodsPrice();
		// An empty original price hides its whole layout; a recycled cell gets it made visible
		// again when a price exists.
		if (TextUtils.isEmpty(oldPrice)) {
			holder.priceLayout.setVisibility(View.GONE);
		} else {
			holder.priceLayout.setVisibility(View.VISIBLE);
			holder.oldPrice.setText("￥" + oldPrice);
		}
		// Only the first image is loaded, and only when the list is non-null and non-empty. Else an
		// empty uri clears the recycled cell and cancels its pending load.
		if (pList.get(position).getGoodsImage() != null) {
			if (pList.get(position).getGoodsImage().size() > 0) {
				ImageLoader.getInstance().displayImage(Common.SERVER_FILE_ADDRESSS + pList.get(position).getGoodsImage().get(0), holder.imageView);
				// Returning here skips the clearing call below, which only runs when no image was
				// found.
				return convertView;
			}
		}
		ImageLoader.getInstance().displayImage(null, holder.imageView);
		return convertView;
	}

	class ViewHolder {
		TextView name, nowPrice, oldPrice;
		ImageView imageView;
		RelativeLayout priceLayout;
	}
}
