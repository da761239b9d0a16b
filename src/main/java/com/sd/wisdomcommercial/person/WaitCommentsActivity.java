/*
 * Lists the user's orders that are waiting for a comment, in an XListView with pull-to-refresh and
 * load-more, 10 orders per page. getOrderList builds the request from the stored user id and a
 * skip offset. The initial load and onRefesh send it through AjaxActivity.httpPost, while refresh
 * and load-more use FinalHttpUtils.post. setListViewData either replaces or extends the shared
 * comments list and binds a new adapter. Tapping a row's comment view opens WriteCommentsActivity
 * for a result, and a RESULT_OK return removes that order from the list.
 */
package com.sd.wisdomcommercial.person;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.sd.wisdomcommercial.AjaxActivity;
import com.sd.wisdomcommercial.R;
import com.sd.wisdomcommercial.afinal.AjaxParams;
import com.sd.wisdomcommercial.entiy.Order;
import com.sd.wisdomcommercial.inface.LoadCallback;
import com.sd.wisdomcommercial.util.FinalHttpUtils;
import com.sd.wisdomcommercial.util.SharedPreferencesUtil;
import com.sd.wisdomcommercial.util.Tools;
import com.sd.wisdomcommercial.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WaitCommentsActivity extends AjaxActivity implements XListView.IXListViewListener,View.OnClickListener{
	
	private Context      context;
	private XListView    mListView;
	private CommentsAdapter adapter ;
	/**
	 * This list is read by the adapter on every call. Refresh replaces it and load-more appends to
	 * it.
	 */
	private ArrayList<Order> comments=new ArrayList<Order>();
	/**
	 * Set when a row is tapped, and removed from comments by equality when WriteCommentsActivity
	 * returns RESULT_OK.
	 */
	private Order selectOrder; 
	private String selectOrderNumber;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wait_comments_layout);
		context = this;
		initView();
		getOrderList(true,false);
	}


	private void initView() {
		mListView = (XListView) findViewById(R.id.wait_comments_listview);
		setTitleText(getResources().getString(R.string.wait_comments));
		hideNvaImageButton();
		// Both pull directions start enabled. setListViewData later turns load-more off once a
		// short page arrives.
		mListView.setXListViewListener(this);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		adapter = new CommentsAdapter();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_layout:
			finish();
			break;
			
		default:
			break;
		}
	}


	private void getOrderList(final boolean isFirst,final boolean pull){
		// The skip offset is the number of orders already shown, used only for load-more. For
		// example, with 20 loaded, load-more sends skip=20 and asks for orders 21 to 30, while
		// refresh sends 0.
		int skip = 0;
		if(pull){
			int size = comments.size();
			if(size>0){
				skip=size;
			}
		}
		 String url = "http://shop.example:8092/json/noCommentOrder/list";
		 AjaxParams params = new AjaxParams();
		 SharedPreferencesUtil.getString("user_phone");
		 String id=SharedPreferencesUtil.getString("user_id");
		 params.put("userId",id);
		 params.put("limit", "10");
		 params.put("skip", skip+"");
		 params.put("comment", "1");
		 Log.i("点评的参数值是",userId+":  "+skip);
		// The isFirst flag picks the transport. On the httpPost path a non-zero code changes
		// nothing. On the other path it stops the indicators and disables load-more.
		if(isFirst){
			httpPost(url, params, new LoadCallback() {
				
				@Override
				public void success(String result) {
					Log.i("点评条件为真的情况下返回的结果是",result);
					if(!TextUtils.isEmpty(result)){
						try {
							JSONObject json = new JSONObject(result);
							if("0".equals(json.getString("code"))){
								// Gson needs the TypeToken to parse "data" as a typed list of
								// Order.
								ArrayList<Order> commentsList = Tools.parseFromJsons(json.getString("data"), new TypeToken<List<Order>>(){}.getType());
								setListViewData(commentsList,pull);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		}else{
			FinalHttpUtils.post(context, url, params, new FinalHttpUtils.FinalHttpLisener() {
				
				@Override
				public void response(String result) {
					Log.i("点评条件为假的情况下返回的结果是",String.valueOf(result));
					if(!TextUtils.isEmpty(result)){
						try {
							JSONObject json = new JSONObject(result);
							if("0".equals(json.getString("code"))){
								ArrayList<Order> commentsList = Tools.parseFromJsons(json.getString("data"), new TypeToken<List<Order>>(){}.getType());
								setListViewData(commentsList,pull);
							}else{
								// A non-zero code ends both indicators and stops further paging.
								onLoad();
								mListView.setPullLoadEnable(false);
							}
						} catch (Exception e) {
							e.printStackTrace();
							// On a parse failure the indicators are stopped so the list does not
							// keep spinning.
							onLoad();
						}
					}
				}
			});
		}
	}
	
	private void onLoad() {
		// Both are stopped because the same request serves pull-down refresh and load-more.
		mListView.stopRefresh();
        mListView.stopLoadMore();
    }
	
	private void setListViewData(ArrayList<Order> commentsList,boolean pull){
		if(commentsList!=null){
			onLoad();
			// A page shorter than the limit of 10 is treated as the last one. For example, 7
			// orders disable load-more and 10 keep it on.
			if(commentsList.size()<10){
				mListView.setPullLoadEnable(false);
			}else{
				mListView.setPullLoadEnable(true);
			}
			if(pull){
				comments.addAll(commentsList);
			}else{
				// Refresh swaps the list reference. This works because the adapter reads the
				// comments field on each call instead of holding its own copy.
				comments = commentsList;
			}
			// A new adapter is built and set on every load. It is local, so the adapter field
			// keeps the instance created in initView.
			CommentsAdapter adapter = new CommentsAdapter();
			mListView.setAdapter(adapter);
		}
	}
	
	
	/*
	 * 点评后返回 RESULT_OK 从待点评中删除该项目
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==RESULT_OK){
			// List.remove(Object) matches with equals, so the order picked at tap time is dropped
			// from the list.
			comments.remove(selectOrder);
			if(adapter!=null){
				adapter.notifyDataSetChanged();
				mListView.setAdapter(adapter);
			}
		}else{
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Shared by every row, so a tap on any row within 1000 ms of the last accepted tap is ignored.
	 */
	private long lastClickTime ;
	
	@Override
	public void onRefesh(View v) {
		// Goes through the same httpPost path as the initial load and replaces the list.
		getOrderList(true,false);
	}
	
	@Override
	public void onRefresh() {
		// Pull-down refresh sends skip 0 and replaces the list.
		getOrderList(false,false);
	}


	@Override
	public void onLoadMore() {
		// Load-more appends the next page using the current size as the offset.
		getOrderList(false,true);
	}


	class CommentsAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return comments==null?0:comments.size();
		}

		@Override
		public Object getItem(int position) {
			return comments.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			 ViewHolder holder  ;
			 // Row views are recycled. The holder caches the three TextViews so findViewById runs
			 // only on first inflation.
			 if(convertView==null){
				 holder = new ViewHolder();
				 convertView = LayoutInflater.from(context).inflate(R.layout.wait_comments_item_layout, null);
				 holder.title      = (TextView) convertView.findViewById(R.id.wait_comments_item_title);
				 holder.time       = (TextView) convertView.findViewById(R.id.wait_comments_item_time);
				 holder.comments   = (TextView) convertView.findViewById(R.id.wait_to_comments_textview);
				 convertView.setTag(holder);
			 }else{
				 holder = (ViewHolder) convertView.getTag();
			 }
			// Each row shows the name of the order's goods and the order date.
			holder.title.setText(comments.get(position).getGoods().getGoodsName());
			holder.time.setText(comments.get(position).getOrderDate());
			holder.comments.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				     long clickTime = System.currentTimeMillis();
				     // The first tap always passes because lastClickTime starts at 0. Taps at 5000
				     // ms and 5600 ms accept the first and drop the second, since 600 is less than
				     // 1000.
				     if(clickTime-lastClickTime>=1000){
				     lastClickTime = clickTime;
			    	 Intent in = new Intent();
					 in.setClass(context, WriteCommentsActivity.class);
					 // The Order object itself is passed as the "order" extra, and request code 2
					 // is used for the result.
					 in.putExtra("order", comments.get(position));
					 selectOrder = comments.get(position);
					 startActivityForResult(in, 2);
					 selectOrderNumber = comments.get(position).getOrderId();
			       }
				}
			});
			 return convertView;
		}
		
	}
	/**
	 * Holds the title, time and comment views of one row, stored as the row view's tag.
	 */
	class ViewHolder{
		
		TextView title;
		TextView time;
		TextView comments;
		
	}
}
