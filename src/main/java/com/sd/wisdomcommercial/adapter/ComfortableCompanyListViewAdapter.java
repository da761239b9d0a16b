package com.sd.wisdomcommercial.adapter;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.sd.wisdomcommercial.R;
import com.sd.wisdomcommercial.entiy.Company;
import com.sd.wisdomcommercial.util.Common;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * The merchants that sell a product, on the product detail screen: name, stars, address, the
 * distance from the user's last known location, and a phone button that opens the dialler. A null
 * list is treated as empty.
 */
public class ComfortableCompanyListViewAdapter extends BaseAdapter {
	private Context context;

	private ArrayList<Company> list;

	public ComfortableCompanyListViewAdapter(Context context, ArrayList<Company> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.panic_buying_listview_item_layot, null);
			holder.name = (TextView) convertView.findViewById(R.id.panic_buying_title);
			holder.distance = (TextView) convertView.findViewById(R.id.panic_buying_distance);
			holder.rating = (RatingBar) convertView.findViewById(R.id.panic_buying_ratingbar);
			holder.tel = convertView.findViewById(R.id.panic_buying_call_tel);
			holder.address = (TextView) convertView.findViewById(R.id.panic_buying_address);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Company company = list.get(position);
		holder.name.setText(company.getMerName());
		holder.address.setText(company.getMerAddr());
		// evaluation is on a 10-point scale, the rating bar shows 5 stars
		if (!TextUtils.isEmpty(company.getMerEvaluate())) {
			holder.rating.setRating(Float.parseFloat(company.getMerEvaluate()) / 2);
		} else {
			holder.rating.setRating(0);
		}
		String distance = distance(company);
		if (distance == null) {
			holder.distance.setVisibility(View.GONE);
		} else {
			holder.distance.setVisibility(View.VISIBLE);
			holder.distance.setText(distance);
		}
		if (TextUtils.isEmpty(company.getMerPhone())) {
			holder.tel.setVisibility(View.GONE);
		} else {
			holder.tel.setVisibility(View.VISIBLE);
			holder.tel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//打开拨号界面
					Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + company.getMerPhone().trim()));
					context.startActivity(dial);
				}
			});
		}
		return convertView;
	}

	/**
	 * The distance from the last location fix (Common.mBDLocation) to the merchant's coordinates
	 * (merGPSY latitude, merGPSX longitude), as "850 m" or "1.25 km". Null without a fix or without
	 * numeric coordinates.
	 */
	private String distance(Company company) {
		if (Common.mBDLocation == null || TextUtils.isEmpty(company.getMerGPSX()) || TextUtils.isEmpty(company.getMerGPSY())) {
			return null;
		}
		float[] metres = new float[1];
		try {
			Location.distanceBetween(Common.mBDLocation.getLatitude(), Common.mBDLocation.getLongitude(),
					Double.parseDouble(company.getMerGPSY()), Double.parseDouble(company.getMerGPSX()), metres);
		} catch (NumberFormatException e) {
			return null;
		}
		if (metres[0] >= 1000) {
			return new DecimalFormat("0.00").format(metres[0] / 1000) + " km";
		}
		return Math.round(metres[0]) + " m";
	}

	class ViewHolder {
		TextView name, distance, address;
		RatingBar rating;
		View tel;
	}
}
