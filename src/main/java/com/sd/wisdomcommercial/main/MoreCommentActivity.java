/*
 * Lists user comments for either a merchant or a product, ten per page, with pull-to-refresh and
 * load-more. getData takes the id from the launching intent and computes the paging offset. It
 * posts through httpPost for the first load and through FinalHttpUtils.post for list gestures.
 * Successful pages go to setListViewData, which appends to or replaces the comment list. onLoad
 * stops both XListView spinners and runs inside setListViewData and on any response code other
 * than "0".
 */
package com.sd.wisdomcommercial.main;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.sd.wisdomcommercial.AjaxActivity;
import com.sd.wisdomcommercial.R;
import com.sd.wisdomcommercial.adapter.CommentAdapter;
import com.sd.wisdomcommercial.afinal.AjaxParams;
import com.sd.wisdomcommercial.entiy.Comments;
import com.sd.wisdomcommercial.inface.LoadCallback;
import com.sd.wisdomcommercial.util.FinalHttpUtils;
import com.sd.wisdomcommercial.util.Tools;
import com.sd.wisdomcommercial.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 网友点评
 */
public class MoreCommentActivity extends AjaxActivity implements XListView.IXListViewListener
{
	/**
	 * Backing list for the adapter; it is replaced outright on reload, which is why the adapter is
	 * rebuilt at that point.
	 */
	private ArrayList<Comments>comment=new ArrayList<Comments>();
	CommentAdapter adapter;
	private Context context;
	private XListView mListView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.like_list_layout);
		context=this;
		mListView=(XListView) findViewById(R.id.like_list_listview);
		setTitleText("网友点评");
		hideNvaImageButton();
		
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);
		adapter=new CommentAdapter(context,comment);
		mListView.setAdapter(adapter);
		getData(true,false);
	}

	private void getData(boolean first,final boolean pull) {
		String url="http://api.commerce.example:8092/json/user/comment/mlist";
		int skip = 0;
		
		// With 30 comments held, load-more asks for skip=30; a refresh always asks for skip=0.
		if (pull) {
			int size = comment.size();
			if (size>0) {
				skip = size;
			}
		}
		AjaxParams params=new AjaxParams();
		// merId takes priority: when the intent carries it, goodsId is not sent even if it is also
		// present.
		if (getIntent().hasExtra("merId")) {
			params.put("merId", getIntent().getStringExtra("merId"));
		}else {
			params.put("goodsId", getIntent().getStringExtra("goodsId"));
		}
		
		params.put("skip", skip+"");
		params.put("limit", "10");
		if (first) {
			httpPost(url, params, new LoadCallback() {
				@Override
				public void success(String result) {
					try {
						JSONObject json=new JSONObject(result);
						// Only a code of "0" counts as success; any other code just stops the
						// spinners.
						if ("0".equals(json.getString("code"))) {
							ArrayList<Comments>commentList=Tools.parseFromJsons(json.getString("data"),new TypeToken<List<Comments>>() {}.getType());
							setListViewData(commentList, pull);
							}else {
								onLoad();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
				}
			});
		}else {
			FinalHttpUtils.post(context, url, params, new FinalHttpUtils.FinalHttpLisener() {
				@Override
				public void response(String result) {
					try {
						JSONObject json=new JSONObject(result);
						if ("0".equals(json.getString("code"))) {
							ArrayList<Comments>commentList=Tools.parseFromJsons(json.getString("data"),new TypeToken<List<Comments>>() {}.getType());
							setListViewData(commentList, pull);
							}else {
								onLoad();
							}
					} catch (Exception e) {
						e.printStackTrace();
						onLoad();
					}
				}
			});
		}
	}

	@Override
	public void onRefesh(View v) {
		getData(true,false);
	}
	
	@Override
	public void onRefresh() {
		// Pull-to-refresh reloads from offset 0.
		getData(false,false);
	}
	
	
	@Override
	public void onLoadMore() {
		// Load-more fetches the page after the comments already shown.
		getData(false,true);
	}

	private void setListViewData(ArrayList<Comments> commentsList,boolean pull) {
		// The spinners are stopped before the null check, so even a null page ends the refresh or
		// load-more animation.
		onLoad();
		if (commentsList!=null) {
			// Fewer than 10 rows marks the last page: 4 comments disable load-more, while 10 leave
			// it on.
			if (commentsList.size()<10) {
				mListView.setPullLoadEnable(false);
			}else {
				mListView.setPullLoadEnable(true);
			}
			if (pull) {
				comment.addAll(commentsList);
				adapter.notifyDataSetChanged();
			} else{
				// The old adapter still references the previous list, so a new adapter is built
				// for the replaced list and bound to the view.
				comment=commentsList;
				adapter=new CommentAdapter(context, comment);
				mListView.setAdapter(adapter);
			}
		}
	}
	
	private void onLoad() {
		mListView.stopLoadMore();
		mListView.stopRefresh();
	}
}
