/*
 * Base activity that wraps every content layout under a shared title bar. Both setContentView
 * overloads inflate the title layout, append the content after it, install the result and then
 * bind the title-bar views. Subclasses use the public helpers to set the title, restyle or hide
 * the right button, hide the back control, or swap the bar for a search layout. These helpers
 * require setContentView to have run first, because the fields are only assigned there.
 */
package com.sd.wisdomcommercial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TitleActivity extends BaseActivity {

	private TextView title;
	private ImageButton nvaBtn;
	private LinearLayout backLayout;
	private View companySelectLayout;
	private View searchLayout;
	private View baseTitleLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	@Override
	public void setContentView(int layoutResID) {
		// The local variable shadows the field; initView later sets the field to the view with id
		// title_loading_page_layout, not to this root.
		LinearLayout baseTitleLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.title_loading_layout, null);
		View contentView = LayoutInflater.from(this).inflate(layoutResID, null);
		baseTitleLayout.addView(contentView);
		
		super.setContentView(baseTitleLayout);
		
		// Must follow super.setContentView, because initView finds several views through the
		// activity's own findViewById, which only sees the installed layout.
		initView(baseTitleLayout);
	}

	@Override
	public void setContentView(View view) {
		LinearLayout baseTitleLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.title_loading_layout, null);
		
		baseTitleLayout.addView(view);
		
		super.setContentView(baseTitleLayout);
		
		initView(baseTitleLayout);
	}
	
	/**
	 * 初始化控件
	 */
	private void initView(LinearLayout layout){
		title = (TextView) layout.findViewById(R.id.title_load_center_texteview);
		nvaBtn = (ImageButton) layout.findViewById(R.id.title_load_right_imagebutton);
		backLayout = (LinearLayout) findViewById(R.id.title_load_back_layout);
		
		companySelectLayout = findViewById(R.id.company_select_type_include);
		searchLayout = findViewById(R.id.search_include);
		baseTitleLayout = findViewById(R.id.title_loading_page_layout);
		// Both the back layout and its image view close the activity, so either tap target works.
		backLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.title_load_back_imageview).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * 设置title的文字内容
	 * @param title
	 */
	public void setTitleText(String title){
		this.title.setText(title);
	}
	
	/**
	 * 隐藏右边的按钮
	 */
	public void hideNvaImageButton(){
		nvaBtn.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * 设置右边按钮的背景
	 * @param resId
	 */
	public void setNvaImageButtonBackground(int resId){
		nvaBtn.setBackgroundResource(resId);
	}

	
	
	public ImageButton getNvaBtn() {
		return nvaBtn;
	}
	public void setNvaBtn(ImageButton nvaBtn) {
		this.nvaBtn = nvaBtn;
	}
	public LinearLayout getBackLayout() {
		return backLayout;
	}
	public void setBackLayout(LinearLayout backLayout) {
		this.backLayout = backLayout;
	}
	
	public void setCompanySelectVisiable(){
		companySelectLayout.setVisibility(View.VISIBLE);
	}
	
	public void setSearchVisiable(){
		// Hides the normal title layout so that the search layout replaces it instead of stacking
		// with it.
		baseTitleLayout.setVisibility(View.GONE);
		searchLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 隐藏返回按钮
	 */
	public void hideBackLayout(){
		backLayout.setVisibility(View.INVISIBLE);
	}
	
	public View getSearchLayout() {
		return searchLayout;
	}
	public void setSearchLayout(View searchLayout) {
		this.searchLayout = searchLayout;
	}
}
