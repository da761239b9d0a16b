package com.sd.wisdomcommercial.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sd.wisdomcommercial.R;
import com.sd.wisdomcommercial.entiy.SubItem;

import java.util.ArrayList;

/**
 * The right-hand list of the filter popup: the sub-items (business districts or sub-classes) of
 * the group picked on the left, by name. A null list is treated as empty.
 */
public class CityAreaListviewAdapter extends BaseAdapter {
	private Context context;

	private ArrayList<SubItem> list;

	public CityAreaListviewAdapter(Context context, ArrayList<SubItem> list) {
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
		TextView name;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.site_listview_item_layout, null);
			name = (TextView) convertView.findViewById(R.id.site_listview_textview);
			convertView.setTag(name);
		} else {
			name = (TextView) convertView.getTag();
		}
		name.setText(list.get(position).getName());
		return convertView;
	}
}
