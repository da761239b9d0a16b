package com.sd.wisdomcommercial.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sd.wisdomcommercial.R;
import com.sd.wisdomcommercial.entiy.Comments;

import java.util.ArrayList;

/**
 * Binds each comment to a row: the writer's name, the text and the date. The list is kept by
 * reference, so rows the caller adds show after notifyDataSetChanged. A null list is treated as
 * empty.
 */
public class CommentAdapter extends BaseAdapter {
	private Context context;

	private ArrayList<Comments> list;

	public CommentAdapter(Context context, ArrayList<Comments> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.comment_item_layout, null);
			holder.userName = (TextView) convertView.findViewById(R.id.comment_title_textview);
			holder.content = (TextView) convertView.findViewById(R.id.comment_content_textview);
			holder.date = (TextView) convertView.findViewById(R.id.comment_date_textview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Comments comment = list.get(position);
		holder.userName.setText(comment.getUserName());
		holder.content.setText(comment.getContent());
		holder.date.setText(comment.getDate());
		return convertView;
	}

	class ViewHolder {
		TextView userName, content, date;
	}
}
