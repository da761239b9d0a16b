package com.sd.wisdomcommercial.adapter;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sd.wisdomcommercial.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The networks of the last Wi-Fi scan: name, signal icon (five levels) and signal strength in
 * dBm. It starts empty; refresh replaces the rows.
 */
public class WifiAdapter extends BaseAdapter {
	private static final int[] SIGNAL_ICONS = { R.drawable.stat_sys_wifi_signal_0, R.drawable.stat_sys_wifi_signal_1,
			R.drawable.stat_sys_wifi_signal_2, R.drawable.stat_sys_wifi_signal_3, R.drawable.stat_sys_wifi_signal_4 };

	private List<ScanResult> list = new ArrayList<ScanResult>();

	/**
	 * Shows the given scan results in place of the current rows. A null list (no scan yet, or Wi-Fi
	 * off) empties the list.
	 */
	public void refresh(List<ScanResult> results) {
		list = results == null ? new ArrayList<ScanResult>() : results;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ScanResult getItem(int position) {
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
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wifi_list, parent, false);
			holder.signal = (ImageView) convertView.findViewById(R.id.imageView);
			holder.ssid = (TextView) convertView.findViewById(R.id.textView);
			holder.strength = (TextView) convertView.findViewById(R.id.signal_strenth);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ScanResult result = list.get(position);
		holder.ssid.setText(result.SSID);
		holder.signal.setImageResource(SIGNAL_ICONS[WifiManager.calculateSignalLevel(result.level, SIGNAL_ICONS.length)]);
		holder.strength.setText(result.level + "dBm");
		return convertView;
	}

	class ViewHolder {
		ImageView signal;
		TextView ssid, strength;
	}
}
