/*
 * Lists recently browsed companies kept in the shared Common.recentExploreCompanyList, and lets
 * the user open one or clear them all. When that list is empty in memory, it is reloaded from
 * explore.txt under FileUtils.zhsh_recent_explore. If it is still empty, an empty list is
 * installed and the empty-state layout is shown instead of the list. A tap opens
 * CompanyDetailActivity for that merchant. The navigation button clears the memory list and the
 * file together.
 */
package com.sd.wisdomcommercial.person;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.sd.wisdomcommercial.R;
import com.sd.wisdomcommercial.TitleActivity;
import com.sd.wisdomcommercial.adapter.CompanyListViewAdapter;
import com.sd.wisdomcommercial.entiy.Company;
import com.sd.wisdomcommercial.main.CompanyDetailActivity;
import com.sd.wisdomcommercial.util.Common;
import com.sd.wisdomcommercial.util.FileUtils;
import com.sd.wisdomcommercial.util.Tools;

import java.util.ArrayList;
import java.util.List;

public class RecentExploreActivity extends TitleActivity implements View.OnClickListener {

    private ListView mListView;
    private Context context;
    
    LinearLayout noLayout;
    
    private CompanyListViewAdapter listAdapter;
    
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.my_collect_layout);
	context = this;
	initView();
    }

    private void initView() {
	setTitleText(getResources().getString(R.string.recent_explore));
	mListView = (ListView) findViewById(R.id.my_collect_listview);
	noLayout = (LinearLayout) findViewById(R.id.no_explore_layout);
	getNvaBtn().setOnClickListener(this);
	setNvaImageButtonBackground(R.drawable.icon_del);
	// The in-memory list wins over the file; the file is read only when the list is null or has no
	// entries.
	if(Common.recentExploreCompanyList == null || Common.recentExploreCompanyList.size() < 1 ){
	    String exploresString = FileUtils.readFileSdcard(FileUtils.zhsh_recent_explore +"/explore.txt");
	    Common.recentExploreCompanyList = Tools.parseFromJsons(exploresString, new TypeToken<List<Company>>() {}.getType());
	    if(Common.recentExploreCompanyList == null || Common.recentExploreCompanyList.size() < 1){
		Common.recentExploreCompanyList = new ArrayList<Company>();// 列表要留着，之后浏览的商家还要加进来
		noLayout.setVisibility(View.VISIBLE);
        	// This early return skips the adapter and item listener, so listAdapter stays null
        	// here and delete must check it.
        	return;
	    }
	}
	// The adapter receives the shared list instance that delete later clears.
	listAdapter = new CompanyListViewAdapter(context, Common.recentExploreCompanyList);
	mListView.setAdapter(listAdapter);
	mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		intent.setClass(context, CompanyDetailActivity.class);
		Bundle bundle = new Bundle();
		ArrayList<Company> list = new ArrayList<Company>();
		bundle.putSerializable("list", list);
		intent.putExtras(bundle);
		// position indexes the shared list directly, the same list handed to the adapter.
		intent.putExtra("merId", Common.recentExploreCompanyList.get(position).getMerId());
		intent.putExtra("merName", Common.recentExploreCompanyList.get(position).getMerName());
		startActivity(intent);
	    }
	});
    }

    @Override
    public void onClick(View v) {
	if(v == getNvaBtn()){
	    delete();
	}
    }

    /**
     * Clears the memory list first, then refreshes the adapter if one was set, then removes the
     * file.
     */
    private void delete() {
	if(Common.recentExploreCompanyList != null){
	    Common.recentExploreCompanyList.clear();
	}
	if(listAdapter != null){
	    listAdapter.notifyDataSetChanged();
	}
	
	// Removing the file keeps the next initView from reloading the cleared entries.
	FileUtils.deleteFile(FileUtils.zhsh_recent_explore + "/explore.txt");
	noLayout.setVisibility(View.VISIBLE);
    }
}
