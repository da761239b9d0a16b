/*
 * Shows a list of Company entries as list rows, inflating company_list_item_layout only when no
 * recycled row is passed in and caching its child views in a ViewHolder kept as the row's tag.
 * getView then fills the name, address, per-person price, a star rating and the first image on
 * each call, whether the row is new or recycled. Images load through the shared ImageLoader from
 * paths appended to Common.SERVER_FILE_ADDRESSS. A null list counts as empty in getCount.
 */
package com.sd.wisdomcommercial.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sd.wisdomcommercial.R;
import com.sd.wisdomcommercial.entiy.Company;
import com.sd.wisdomcommercial.util.Common;

import java.util.ArrayList;

public class CompanyListViewAdapter extends BaseAdapter {
	private Context context;

	private ArrayList<Company> list;

	public CompanyListViewAdapter(Context context, ArrayList<Company> list) {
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
		return list == null ? 0 : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are looked up once per inflated row; a recycled row reuses the holder from
		// its tag instead of searching again.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.company_list_item_layout, null);
			holder.area = (TextView) convertView.findViewById(R.id.company_address_area);
			holder.merName = (TextView) convertView.findViewById(R.id.company_name);
			holder.per_price = (TextView) convertView.findViewById(R.id.company_list_per_price);
			holder.rating = (RatingBar) convertView.findViewById(R.id.company_list_rating);
			holder.image = (ImageView) convertView.findViewById(R.id.company_listview_item_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.merName.setText(list.get(position).getMerName());
		holder.area.setText(list.get(position).getMerAddr());
		holder.per_price.setText("￥" + list.get(position).getMerPrice() + "/人");
		// An empty evaluation resets the bar to 0, so a recycled row does not keep the previous
		// company's stars.
		if(!TextUtils.isEmpty(list.get(position).getMerEvaluate())){
			// evaluation is on a 10-point scale, the rating bar shows 5 stars
			float evaluate = Float.parseFloat(list.get(position).getMerEvaluate());
			// For example, "8.6" parses to 8.6 and shows 4.3 stars.
			holder.rating.setRating(evaluate/2);
		}else{
			holder.rating.setRating(0);
		}
		ArrayList<String> comImage = list.get(position).getMerImage();
		// With a null or empty image list the path stays empty, so only the server prefix is
		// passed to the loader.
		String image = "";
		if (comImage != null) {
			if (comImage.size() > 0) {
				image = comImage.get(0);
			}
		}
		ImageLoader.getInstance().displayImage(Common.SERVER_FILE_ADDRESSS + image, holder.image);
		return convertView;
	}

	class ViewHolder {
		TextView merName, area, per_price;
		ImageView image;
		RatingBar rating;
	}
}
