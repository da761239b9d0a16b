package com.sd.wisdomcommercial.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sd.wisdomcommercial.R;
import com.sd.wisdomcommercial.entiy.MerServiceType;

import java.util.ArrayList;

/**
 * The services a merchant offers, one cell each in the detail screen's horizontal list. The
 * service carries only its number, so the icon and label come from it: 1001 预约, 1002 优惠,
 * 1003 点菜, 1004 外卖 (the numbers the detail screens switch on). A null list is treated as empty.
 */
public class CompanyServerHorizontaListViewAdapter extends BaseAdapter {
	private Context context;

	private ArrayList<MerServiceType> list;

	public CompanyServerHorizontaListViewAdapter(Context context, ArrayList<MerServiceType> list) {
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
			holder.icon = (ImageView) convertView.findViewById(R.id.img_list_item);
			holder.name = (TextView) convertView.findViewById(R.id.text_list_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String no = list.get(position).getNo();
		if ("1001".equals(no)) {
			holder.icon.setImageResource(R.drawable.icon_appointment);
			holder.name.setText("预约");
		} else if ("1002".equals(no)) {
			holder.icon.setImageResource(R.drawable.icon_tj);
			holder.name.setText("优惠");
		} else if ("1003".equals(no)) {
			holder.icon.setImageResource(R.drawable.icon_order);
			holder.name.setText("点菜");
		} else if ("1004".equals(no)) {
			holder.icon.setImageResource(R.drawable.icon_delivery);
			holder.name.setText("外卖");
		} else {
			// A service the app has no screen for: the detail screen answers its tap with a toast.
			holder.icon.setImageResource(R.drawable.icon_more);
			holder.name.setText("更多");
		}
		return convertView;
	}

	class ViewHolder {
		ImageView icon;
		TextView name;
	}
}
