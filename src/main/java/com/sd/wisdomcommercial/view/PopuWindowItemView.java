/*
 * Shows a list of strings in a drop-down PopupWindow under a given view. Each showPopu call builds
 * a new list view and adapter through init() and sizes the window to half the screen height. A
 * tapped row passes its string to the listener, if one is set.
 */
package com.sd.wisdomcommercial.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sd.wisdomcommercial.R;
import com.sd.wisdomcommercial.util.Tools;

import java.util.ArrayList;

public class PopuWindowItemView {

	
	private Context context;
	PopupWindow window;
	ArrayList<String> list;
	View item;
	private PopuwindowOnclickLisener popuwindowLinserner;
	/**
	 * Half of the screen height as computed by Tools, set in init() and used as the window height.
	 */
	private int Height;
	public PopuWindowItemView(Context context,ArrayList<String> list){
		this.context = context;
		this.list = list;
	}
	
	private void init(){
		
		// Runs on each showPopu, so every popup gets a fresh view and adapter reading the current
		// list.
		item = LayoutInflater.from(context).inflate(R.layout.item_popuwindow_layout,null);
		ListView listview = (ListView) item.findViewById(R.id.item_listview);
		listview.setAdapter(new listItemAdapter());
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(popuwindowLinserner != null){
					// The string returned by the listener is not used here, and the window stays
					// open after the tap.
					popuwindowLinserner.onPopuClick(list.get(position));
				}
			}
		});
		Height = Tools.computerScreenHeight(context)/2;

	}

	
	public void showPopu(View v){
		init();
		// The final true makes the window focusable.
		window = new PopupWindow(item,ViewGroup.LayoutParams.MATCH_PARENT, Height,true);
		// A background drawable is set together with outside touches turned off.
		window.setBackgroundDrawable(new BitmapDrawable());
		window.setOutsideTouchable(false);
		window.showAsDropDown(v, 0, 0);
	}
	
	
	/**
	 * 设置popu弹窗的监听
	 * @param popuwindowLinserner
	 */
	public void setPopuwindowLinserner(PopuwindowOnclickLisener popuwindowLinserner){
		this.popuwindowLinserner = popuwindowLinserner;
	}
	interface PopuwindowOnclickLisener{
		public String onPopuClick(String text);
	}
	
	class listItemAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// A null list shows zero rows instead of failing.
			return list == null?0:list.size();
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
			// Reuses a recycled row and its ViewHolder from the tag, so findViewById runs only
			// when a row is first inflated.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.site_listview_item_layout, null);
				holder.tv = (TextView) convertView.findViewById(R.id.site_listview_textview);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// Stores the row position under a keyed tag, with a resource id as the key, separate
			// from the ViewHolder tag.
			convertView.setTag(R.drawable.ad1, position);
			holder.tv.setText(list.get(position));
			
			return convertView;
		}
		
		class ViewHolder{
			TextView tv;
		}
		
		
	}
	
}
