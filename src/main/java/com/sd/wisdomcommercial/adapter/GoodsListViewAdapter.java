/*
 * Shows Product entries as list rows, inflating listview_item_layout once per recycled row and
 * caching its views in a ViewHolder kept as the tag. Each getView call sets every field and
 * visibility again, so values from a recycled row never leak into the next product. Distance,
 * discount and original price are parsed from the product's strings and their layouts are hidden
 * when the data is empty or not positive. round turns a distance into a metre or kilometre label.
 */
package com.sd.wisdomcommercial.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sd.wisdomcommercial.R;
import com.sd.wisdomcommercial.entiy.Product;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class GoodsListViewAdapter extends BaseAdapter {

	private Context context;

	private ArrayList<Product> list;

	public GoodsListViewAdapter(Context context, ArrayList<Product> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_layout, null);
			holder.title = (TextView) convertView.findViewById(R.id.listview_item_title);
			holder.distance = (TextView) convertView.findViewById(R.id.listview_item_distance);
			holder.description = (TextView) convertView.findViewById(R.id.listview_item_description);
			holder.price_now = (TextView) convertView.findViewById(R.id.listview_item_price);
			holder.price_org = (TextView) convertView.findViewById(R.id.listview_item_old);
			holder.reduce = (TextView) convertView.findViewById(R.id.listview_item_rightnow_reduce);
			holder.pic = (ImageView) convertView.findViewById(R.id.listview_item_pic);
			holder.distanceLayout = (LinearLayout) convertView.findViewById(R.id.listview_item_distance_layout);
			holder.orgPriceLayout = (RelativeLayout) convertView.findViewById(R.id.product_org_price_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// getItem is the lookup here, so the cast relies on the list holding Product objects.
		Product product = (Product) getItem(position);
		holder.title.setText(product.getGoodsName());

		ArrayList<String> images = product.getGoodsImage();
		// Image paths from the product are appended directly to this base address.
		String url = "http://images.example:8092/resource";
		if (images != null && images.size() > 0) {
			ImageLoader.getInstance().displayImage(url+images.get(0), holder.pic);
		} else {
			// An empty uri clears the recycled view and cancels its pending load.
			ImageLoader.getInstance().displayImage(null, holder.pic);
		}
		holder.description.setText(product.getGoodsRemarks());

		// The distance layout is hidden when the string is empty or parses to zero or less, and
		// shown otherwise.
		String dis = product.getDistance();
		if (!TextUtils.isEmpty(dis)) {
			float distance = Float.valueOf(dis);
			if (distance <= 0) {
				holder.distanceLayout.setVisibility(View.GONE);
			} else {
				holder.distanceLayout.setVisibility(View.VISIBLE);
				holder.distance.setText(round(distance));
			}
		} else {
			holder.distanceLayout.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(product.getGoodsPrice()) && !TextUtils.isEmpty(product.getNowPrice())) {
			// The discount is original price minus current price; for example "30" and "25.5" give
			// 4.5, shown as "立减4.5元". Zero or negative differences hide the label.
			float reduce = Float.valueOf(product.getGoodsPrice()) - Float.valueOf(product.getNowPrice());
			if (reduce > 0) {
				holder.reduce.setVisibility(View.VISIBLE);
				holder.reduce.setText("立减" + new DecimalFormat("0.0").format(reduce) + "元");
			} else {
				holder.reduce.setVisibility(View.GONE);
			}
		} else {
			holder.reduce.setVisibility(View.GONE);
		}

		holder.price_now.setText("￥" + product.getNowPrice());

		// Without an original price the struck-out price block is hidden; the current price is
		// always shown.
		if (TextUtils.isEmpty(product.getGoodsPrice())) {
			holder.orgPriceLayout.setVisibility(View.GONE);
		} else {
			holder.orgPriceLayout.setVisibility(View.VISIBLE);
			holder.price_org.setText("￥" + product.getGoodsPrice());
		}
		return convertView;
	}

	/**
	 * Distances above 100 are shown in kilometres with two decimals, e.g. 1534 becomes "1.53 km";
	 * 100 or less keep the float's own text, e.g. 85 becomes "85.0 m".
	 */
	public String round(float distance) {
		String s = "";
		if (distance > 100) {
			DecimalFormat fnum = new DecimalFormat("0.00");
			s = fnum.format(distance / 1000) + " km";
		} else {
			s = distance + " m";
		}
		return s;
	}

	class ViewHolder {
		private TextView title, description, price_now, price_org, distance, reduce;
		private ImageView pic;
		private LinearLayout distanceLayout;
		private RelativeLayout orgPriceLayout;
	}
}
