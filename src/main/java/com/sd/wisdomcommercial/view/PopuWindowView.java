/*
 * Shows a two-column drop-down picker: the left list holds groups from `list`, and the right list
 * holds the child entries of the group at `titlePosition`. `showPop` calls `init` to inflate the
 * layout and wire both lists, then opens a `PopupWindow` half a screen tall below the anchor.
 * Tapping a group that has children swaps the right list and re-highlights rows. Tapping a
 * childless group or any child closes the window, reports (`type`, code) to the listener and
 * writes the chosen name into the given `TextView`. `titlePosition`, `clickItem`, `type` and
 * `window` are shared between the click handlers, the dismiss handler and `ListviewAdapter`, which
 * reads them when it draws rows.
 */
package com.sd.wisdomcommercial.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sd.wisdomcommercial.R;
import com.sd.wisdomcommercial.adapter.CityAreaListviewAdapter;
import com.sd.wisdomcommercial.entiy.Contents;
import com.sd.wisdomcommercial.util.Tools;

import java.util.ArrayList;

public class PopuWindowView 
{
	private View popuView;
	PopupWindow window;
	private ListView titleListView,itemListView;
	/**
	 * Half the screen height, computed once in the constructor and used as the popup's fixed
	 * height.
	 */
	private int Height;
	/**
	 * Index of the group whose children fill the right list. It must be a valid index into `list`
	 * when `init` runs, or `list.get` throws `IndexOutOfBoundsException`.
	 */
	private int titlePosition = 0;
	/**
	 * Group toggled by the last click, or -1 for none. It is reset when the window is dismissed.
	 */
	private  int clickItem = -1;
	private Context context;
	private ArrayList<Contents> list;
	private String type;
	private PopuWindowClickLinster popuWindowLisenter;

	public PopuWindowView(Context context,ArrayList<Contents> list,int mSelectPosition) 
	{
		super();
		this.context = context;
		this.list = list;
		this.titlePosition = mSelectPosition;
		Height = Tools.computerScreenHeight(context)/2;
	}

	public void init(final TextView text)
	{
		// With a null or empty list nothing is inflated, and `showPop` opens no window while
		// `popuView` is null.
		if(list == null || list.size() <1)
			return;
		
		popuView = LayoutInflater.from(context).inflate(R.layout.list_layout, null);
		titleListView = (ListView) popuView.findViewById(R.id.title_listview);
		itemListView = (ListView) popuView.findViewById(R.id.item_listview);
		// For a null group the right list gets no adapter and `type` keeps its previous value,
		// which is null the first time.
		if(list.get(titlePosition) != null)
		{
			type = list.get(titlePosition).getCode();
			itemListView.setAdapter(new CityAreaListviewAdapter(context, list.get(titlePosition).getContents()));
		}
		final ListviewAdapter adapter = new ListviewAdapter();
		titleListView.setAdapter(adapter);
		// Scrolls the group list so the preselected row is visible.
		titleListView.setSelection(titlePosition);
		titleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				if((list.get(position).getContents() != null) && (list.get(position).getContents().size() > 0))
				{
					// type starts as the initial group's code and changes only here.
					type = list.get(position).getCode();
					titlePosition = position;
					itemListView.setAdapter(new CityAreaListviewAdapter(context, list.get(titlePosition).getContents()));
					// Toggles the selection: clicking the same group twice clears it. Example:
					// `clickItem` -1, click 2 gives 2, click 2 again gives -1. Row 2 stays white
					// because `titlePosition` is still 2.
					if(position != clickItem)
					{
						clickItem = position;
					}else {
						clickItem = -1;
					}
					// Redraws the group rows so the highlight follows `titlePosition` and
					// `clickItem`.
					adapter.notifyDataSetChanged();
				}else{
					if(window != null && window.isShowing())
					{
						window.dismiss();
					}
					
					Log.e("", "msg titlePosition = " + titlePosition + "   position = " + position) ;
					if(popuWindowLisenter != null)
					{
						// For a childless group, type still holds the last group with children, or
						// the initial group.
						popuWindowLisenter.onPopuCick(type,list.get(position).getCode());
					}
					text.setText(list.get(position).getName());
					Log.i("默认选择的的确id是", list.get(position).getCode()+
							list.get(position).getName());
				}
				
			}
		});
		itemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) 
			{
				if(window != null && window.isShowing())
				{
					window.dismiss();
				}
				Log.e("", "msg titlePosition = " + titlePosition + "   position = " + position) ;
				if(popuWindowLisenter != null)
				{
					// Reports the code of the child at this row within the group at
					// `titlePosition`, paired with that group's code in `type`.
					popuWindowLisenter.onPopuCick(type,list.get(titlePosition).getContents().get(position).getCode());
				}
				text.setText(list.get(titlePosition).getContents().get(position).getName());
			}
		});
	}
	
	public void showPop(final View anchor,TextView text)
	{
		init(text);
		// Each call re-inflates the views and builds a new focusable window.
		if(popuView != null)
		{
			window =
					new PopupWindow(popuView,
							ViewGroup.LayoutParams.WRAP_CONTENT,
							Height,true);
			window.setOnDismissListener(new PopupWindow.OnDismissListener() 
			{
				
				@Override
				public void onDismiss() 
				{
					// Clears the toggle so the next opening highlights only `titlePosition`.
					clickItem = -1;
					anchor.setBackgroundResource(R.drawable.filter_off);
				}
			});
			
			// A background drawable together with `setOutsideTouchable` lets a touch outside the
			// popup dismiss it.
			window.setBackgroundDrawable(new BitmapDrawable());
			window.setOutsideTouchable(true);
			window.showAsDropDown(anchor,0,0);
		}
	}
	
	/**
	 * Adapter for the group column. A row is white when it is `titlePosition` or `clickItem`, and
	 * uses the line colour otherwise.
	 */
	class ListviewAdapter extends BaseAdapter
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		@Override
		public int getCount() {
			return list == null ? 0: list.size();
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
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ViewHolder holder = null;
			if (convertView == null) 
			{
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.site_listview_item_select_layout, null);
				holder.tv = ((TextView) convertView
						.findViewById(R.id.site_title_listview_textview));
				convertView.setTag(holder);
			} else 
			{
				holder = (ViewHolder) convertView.getTag();
			}
			if(clickItem == position || titlePosition == position)
				holder.tv.setBackgroundColor(context.getResources().getColor(R.color.white));
			else {
				holder.tv.setBackgroundColor(context.getResources().getColor(R.color.site_popuwindow_item_line));
			}
			// A keyed tag stores the position without replacing the `ViewHolder` kept in the
			// untagged slot.
			convertView.setTag(R.drawable.ad1, position);
			holder.tv.setText(list.get(position).getName());
			return convertView;
		}
		class ViewHolder 
		{
			TextView tv;
		}
	}
	
	
	public void setPopuWindowLisenter(PopuWindowClickLinster popuWindowLisenter) 
	{
		this.popuWindowLisenter = popuWindowLisenter;
	}
	
	/**
	 * Receives the selected group's code as `type` and the picked item's code as `id`.
	 */
	public interface PopuWindowClickLinster
	{
		public void onPopuCick(String type,String id);
	}
}
