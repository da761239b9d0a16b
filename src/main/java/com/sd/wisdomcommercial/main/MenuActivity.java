/*
 * Loads one merchant's menu using the merId extra and shows the merchant's name, address, an
 * optional notice, and a list of dishes with prices. post sends the request through httpPost. When
 * the response code is "0", the data is turned into a Company, and refreshUi passes its goods to a
 * new MenuAdapter. onRefesh repeats the same request, and each successful response binds a fresh
 * adapter.
 */
package com.sd.wisdomcommercial.main;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sd.wisdomcommercial.AjaxActivity;
import com.sd.wisdomcommercial.R;
import com.sd.wisdomcommercial.afinal.AjaxParams;
import com.sd.wisdomcommercial.entiy.Company;
import com.sd.wisdomcommercial.entiy.Product;
import com.sd.wisdomcommercial.inface.LoadCallback;
import com.sd.wisdomcommercial.util.Tools;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 菜单
 */
public class MenuActivity extends AjaxActivity
{
	private Context context;
	private ListView mListView;
	private String mMerId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_layout);
		context=this;
		mMerId=getIntent().getStringExtra("merId");
		mListView=(ListView) findViewById(R.id.company_menu_listview);
		setTitleText("菜单");
		hideNvaImageButton();
		
		post();
	}
	
	private void post()
	{
		String url="http://api.commerce.example:8092/json/goods/menu";
		AjaxParams params=new AjaxParams();
		params.put("merId", mMerId);
		httpPost(url, params, new LoadCallback() {
			@Override
			public void success(String result) {
				// A null result, a code other than "0", or a parse error all leave the screen
				// unchanged.
				if (result!=null) {
					try {
						JSONObject json=new JSONObject(result);
						if ("0".equals(json.getString("code"))) {
							Company company=Tools.getBean(json.getString("data"),Company.class);
							refreshUi(company);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private void refreshUi(final Company company)
	{
		if (company!=null) {
			((TextView)findViewById(R.id.company_name_textview)).setText(company.getMerName());
			((TextView)findViewById(R.id.company_address_textview)).setText(company.getMerAddr());
			// The notice row is hidden when the prompt is null or empty and shown again otherwise,
			// so a refresh that drops the prompt also hides the row.
			if (TextUtils.isEmpty(company.getPrompt())) {
				findViewById(R.id.notice_layout).setVisibility(View.GONE);
			}else {
				findViewById(R.id.notice_layout).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.company_remark_textview)).setText(company.getPrompt());
			}
			// A null goods list is tolerated here because getCount reports 0 for it.
			mListView.setAdapter(new MenuAdapter(company.getGoods()));
		}
	}

	@Override
	public void onRefesh(View v) {
		post();
	}
		
	class MenuAdapter extends BaseAdapter {
		
		ArrayList<Product>mProduct;
		
		public MenuAdapter(ArrayList<Product> product) {
			mProduct=product;
		}
		
		
		@Override
		public int getCount() {
			return mProduct==null?0:mProduct.size();
		}

		@Override
		public Object getItem(int position) {
			return mProduct.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			  // Rows are recycled: a row view is inflated only when convertView is null, and its
			  // two TextViews are cached in a ViewHolder tag so recycled rows skip the lookups.
			  if (convertView == null) {  
		           convertView = LayoutInflater.from(context).inflate(  R.layout.menu_item_layout, null);  
		           holder=new ViewHolder();
		           holder.name=(TextView) convertView.findViewById(R.id.menu_name_textview);
		           holder.price=(TextView) convertView.findViewById(R.id.menu_price_textview);
		           convertView.setTag(holder);
			  } else {  
		           holder = (ViewHolder) convertView.getTag();  
			  }  
			  holder.name.setText(mProduct.get(position).getGoodsName());
			  // The price is shown as the product's current price with the unit 元/份 appended.
			  holder.price.setText(mProduct.get(position).getNowPrice()+"元/份");
			return convertView;
		}
		
	}
	
	/**
	 * Holds the name and price views of one menu row, stored as the row view's tag.
	 */
	class ViewHolder{
		TextView name,price;
	}
}
