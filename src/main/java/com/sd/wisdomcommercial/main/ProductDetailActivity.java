/*
 * Shows one product's detail screen. initView reads goodsId and goodsName from the launching
 * Intent, then getProductInfo and getCommentData fetch the product and its first comments; freshUI
 * and setCommentInfromation fill the views from the replies. The favourite button keeps its on/off
 * state as a Boolean view tag. onClick reads that tag to choose collect or cancelCollect, and both
 * keep a local database row in step with the server under the goods id and user phone. mFavoriteId
 * links them: freshUI or collect sets it, and cancelCollect sends it back.
 */
package com.sd.wisdomcommercial.main;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.sd.wisdomcommercial.AjaxActivity;
import com.sd.wisdomcommercial.R;
import com.sd.wisdomcommercial.adapter.ComfortableCompanyListViewAdapter;
import com.sd.wisdomcommercial.adapter.ExprloerImageAdapter;
import com.sd.wisdomcommercial.afinal.AjaxParams;
import com.sd.wisdomcommercial.database.DBHelperMethod;
import com.sd.wisdomcommercial.entiy.Collect;
import com.sd.wisdomcommercial.entiy.Comments;
import com.sd.wisdomcommercial.entiy.Company;
import com.sd.wisdomcommercial.entiy.Product;
import com.sd.wisdomcommercial.inface.LoadCallback;
import com.sd.wisdomcommercial.person.LoginAppActivity;
import com.sd.wisdomcommercial.util.FinalHttpUtils;
import com.sd.wisdomcommercial.util.SharedPreferencesUtil;
import com.sd.wisdomcommercial.util.Tools;
import com.sd.wisdomcommercial.widget.CircleFlowIndicator;
import com.sd.wisdomcommercial.widget.ViewFlow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ProductDetailActivity extends AjaxActivity implements View.OnClickListener {

	private ListView mListView;
	private ViewFlow mViewFlow;
	private int[] img = new int[] { R.drawable.icon_null };
	private Context context;
	private String mGoodsId;
	/**
	 * Server id of this product's favourite. freshUI sets it from the loaded product and collect
	 * sets it from the add reply; cancelCollect sends it. When it is empty at load, the button
	 * starts in the not-favourited state.
	 */
	private String mFavoriteId;
	/**
	 * Backs the merchant rows of mListView. The item click indexes it by row position, so it must
	 * match the adapter that freshUI builds from the same list.
	 */
	private ArrayList<Company> merchantGroup;
	/**
	 * Product parsed by the last successful getProductInfo, and the object handed to
	 * CommitOrderActivity. It stays null until that reply arrives.
	 */
	private Product productNew;
	private DBHelperMethod mDBHelper;
	private LinearLayout mContainer;
	/**
	 * Number of comment rows added by the last setCommentInfromation call.
	 */
	private int commentSize;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.panic_buying_layout);
		context = this;
		
		// initView must run before both requests, because it sets mGoodsId, which both send.
		initView();
		getProductInfo();
		getCommentData();
	}

	private void initView() {
		mDBHelper = DBHelperMethod.getInstance(context);
		mGoodsId = getIntent().getStringExtra("goodsId");
		String goodsName = getIntent().getStringExtra("goodsName");
		setTitleText(goodsName);
		setNvaImageButtonBackground(R.drawable.icon_sc);
		
		mListView = (ListView) findViewById(R.id.panic_buying_listview);
		getNvaBtn().setOnClickListener(this);
		// Gives a first favourite state from the local database so the tag is never unset when
		// onClick casts it. freshUI later overwrites it with the server's answer.
		boolean isCollect = mDBHelper.queryCollectProduct(mGoodsId,userPhone);
		if (isCollect) {
			getNvaBtn().setTag(true);
			getNvaBtn().setBackgroundResource(R.drawable.icon_sc_yes);
		} else {
			getNvaBtn().setTag(false);
			getNvaBtn().setBackgroundResource(R.drawable.icon_sc);
		}
		findViewById(R.id.btn_right_now_buy).setOnClickListener(this);
		mContainer = (LinearLayout) findViewById(R.id.p_comment_linearlayout);
		findViewById(R.id.p_comment_more_imageview).setOnClickListener(this);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent in = new Intent(context, CompanyDetailActivity.class);
				Bundle bundle = new Bundle();
				ArrayList<Company> list = new ArrayList<Company>();
				bundle.putSerializable("list", list);
				in.putExtras(bundle);
				
				// Position indexes merchantGroup directly. The list and its adapter are both set
				// only in freshUI, so rows exist only after a product has loaded.
				in.putExtra("merId", merchantGroup.get(position).getMerId());
				in.putExtra("merName", merchantGroup.get(position).getMerName());
				startActivity(in);
			}
		});
		 mViewFlow = (ViewFlow) findViewById(R.id.product_viewflow);
         CircleFlowIndicator cfi = (CircleFlowIndicator) findViewById(R.id.product_viewflowindic);
         // Links the dot indicator to the image pager so the dots follow the current page.
         mViewFlow.setFlowIndicator(cfi);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Passed on so the image pager can lay itself out again for the new orientation.
		mViewFlow.onConfigurationChanged(newConfig);
	}

	@Override
	public void onResume() {
		// Read again on every resume, so a login finished in LoginAppActivity takes effect when
		// the user comes back: collect() sends userId and stores the local row under userPhone.
		isLogin = SharedPreferencesUtil.getBoolean("is_login");
		userId = SharedPreferencesUtil.getString("user_id");
		userPhone = SharedPreferencesUtil.getString("user_phone");
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_layout:
			finish();
			break;
		case R.id.btn_right_now_buy:
			// The order screen opens only while a network is available; otherwise a network error
			// toast is shown.
			if (Tools.isNetworkAvailable(context)) {
				Intent intents = new Intent(context, CommitOrderActivity.class);
				intents.putExtra("goods", productNew);
				startActivity(intents);				
			} else {
				Tools.tosat(context,getResources().getString(R.string.network_exception));
			}
			break;
		case R.id.p_comment_more_imageview:
			Intent i = new Intent(context,MoreCommentActivity.class);
			i.putExtra("goodsId", mGoodsId);
			startActivity(i);
			break;
		default:
			// The navigation button has no fixed id case, so it is matched by reference here.
			// Logged out, it opens the login screen; onResume rereads the login state on return.
			if (v == getNvaBtn()) {// 收藏
				if (isLogin) {
					// A false tag means not favourited, so a tap adds; a true tag removes.
					if (!(Boolean) getNvaBtn().getTag()) {
						collect();
					} else {
						cancelCollect();
					}
				} else {
					Intent intents = new Intent(context, LoginAppActivity.class);
					startActivity(intents);
				}
			}
		}
	}

	/**
	 * Copies the loaded product into fields and views. The original price row appears only when
	 * goodsPrice is non-empty: "" hides it, "99" shows "￥99". The favourite state from the server
	 * replaces the one initView took from the local database.
	 */
	private void freshUI() {
		if (this.productNew != null) {
			mFavoriteId = productNew.getFavoriteId();
			merchantGroup = productNew.getMerchantGroup();
			mListView.setAdapter(new ComfortableCompanyListViewAdapter(context,merchantGroup));
			((TextView) findViewById(R.id.panic_buy_description_textview)).setText(productNew.getGoodsRemarks()==null?"":productNew.getGoodsRemarks());
			((TextView) findViewById(R.id.panic_buying_price_textview)).setText("￥"+productNew
					.getNowPrice());
			if (!TextUtils.isEmpty(productNew.getGoodsPrice())) {
				findViewById(R.id.org_price_layout).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.panic_buying_org_textview)).setText("￥"+productNew.getGoodsPrice());
			}else {
				findViewById(R.id.org_price_layout).setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(mFavoriteId)) {
				getNvaBtn().setTag(true);
				getNvaBtn().setBackgroundResource(R.drawable.icon_sc_yes);
			} else {
				getNvaBtn().setTag(false);
				setNvaImageButtonBackground(R.drawable.icon_sc);
			}
			// Rebuilds the image pager from the product's images, starting at the first page.
			mViewFlow.setAdapter(new ExprloerImageAdapter(context, productNew.getGoodsImage()), 0);
		}
		
		
	}

	/**
	 * A code of "0" means success: data is parsed into productNew and freshUI runs. Any other code
	 * shows the server's rmsg, and parse errors are only logged. userId is sent with goodsId so
	 * the reply can carry this user's favoriteId.
	 */
	private void getProductInfo() {
		String url = "http://shop.example:8092/json/goods";
		AjaxParams params = new AjaxParams();
		params.put("goodsId", mGoodsId);
		params.put("userId", userId);
		httpPost(url, params, new LoadCallback() {
			
			@Override
			public void success(String result) {
				Log.i("每日推荐里的返回数据是", result);
				try {
					JSONObject json = new JSONObject(result);
					if ("0".equals(json.getString("code"))) {
						productNew = Tools.getBean(json.getString("data"),
								Product.class);
						if (productNew != null) {
							freshUI();
						}
						
					} else {
						Tools.tosat(context, json.getString("rmsg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Adds the product as a favourite with type "0". On success the returned favoriteId is kept
	 * for cancelCollect, the button turns on, and a local Collect row is stored under the goods id
	 * and phone. initView queries that row on the next visit. A null bean in the reply counts as
	 * failure, and the button stays off.
	 */
	private void collect() {
		String url = "http://shop.example:8092/json/user/collect/add";
		AjaxParams params = new AjaxParams();
		params.put("goodsId", mGoodsId);
		params.put("userId", userId);
		params.put("favoriteType", "0");
		FinalHttpUtils.progressDialogPost(getResources().getString(R.string.loading), context, url, params, new FinalHttpUtils.FinalHttpLisener() {
			
			@Override
			public void response(String result) {
				try {
					JSONObject json = new JSONObject(result);
					if ("0".equals(json.getString("code"))) {
						Product pro = Tools.getBean(json.getString("data"), Product.class);
						if (pro == null) {
							Tools.tosat(context, "收藏失败！");
						} else {
							mFavoriteId = pro.getFavoriteId();
							Tools.tosat(context, "收藏成功！");
							getNvaBtn().setBackgroundResource(R.drawable.icon_sc_yes);
							getNvaBtn().setTag(true);
							//收藏成功，本地保存一份
							Collect c = new Collect();
							c.setMerId("");//商品没有商家id
							c.setPhone(userPhone);
							c.setProductId(mGoodsId);
							c.setType("0");
							mDBHelper.insertCollect(c);
						}
						
					} else {
						Tools.tosat(context, json.getString("rmsg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
	}

	/**
	 * Removes the favourite by the id from the last freshUI or collect. On a non-zero code the
	 * server's rmsg is shown and the tag stays true.
	 */
	private void cancelCollect() {
		String url = "http://shop.example:8092/json/user/collect/del";
		AjaxParams params = new AjaxParams();
		params.put("favoriteId", mFavoriteId);
		FinalHttpUtils.progressDialogPost(getResources().getString(R.string.loading),context, url, params, new FinalHttpUtils.FinalHttpLisener() {
			
			@Override
			public void response(String result) {
				try {
					JSONObject json = new JSONObject(result);
					if ("0".equals(json.getString("code"))) {
						Tools.tosat(context, "取消收藏！");
						// A false tag makes the next tap call collect again. The local row is
						// removed by the same goods id and phone that collect stored it under.
						getNvaBtn().setTag(false);
						getNvaBtn().setBackgroundResource(R.drawable.icon_sc);
						//本地数据库也要删除
						mDBHelper.deleteCollectProduct(mGoodsId,userPhone);
					} else {
						Tools.tosat(context, json.getString("rmsg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
	}

	/**
	 * Reloads the product and its comments, as onCreate does.
	 */
	@Override
	public void onRefesh(View v) {
		getProductInfo();
		getCommentData();
	}
	
	/**
	 * 获取评论的信息
	 */
	private void getCommentData() {
		String url = "http://shop.example:8092/json/user/comment/mlist";
				AjaxParams params = new AjaxParams();
				params.put("goodsId", mGoodsId);
				// Only the first three comments are requested here; the more button opens
				// MoreCommentActivity for the rest.
				params.put("skip", "0");
				params.put("limit", "3");
				FinalHttpUtils.post(context, url, params, new FinalHttpUtils.FinalHttpLisener() {
					
					@Override
					public void response(String result) {
						try {
							JSONObject json = new JSONObject(result);
							// A non-zero code is ignored, so earlier comment rows, if any, stay on
							// screen.
							if ("0".equals(json.getString("code"))) {
								ArrayList<Comments> comment = Tools.parseFromJsons(json.getString("data"), new TypeToken<List<Comments>>(){}.getType());
								setCommentInfromation(comment);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 配置评论的信息
	 * @param comment
	 */
	private void setCommentInfromation(ArrayList<Comments> comment) {
		// A null list keeps the comment header hidden. An empty list shows the header with no
		// rows. Each call replaces the rows of mContainer, so a retry does not repeat them.
		if (comment != null) {
			findViewById(R.id.comment_title_p_layout).setVisibility(View.VISIBLE);
			mContainer.removeAllViews();
			commentSize = comment.size();
			for(int i = 0; i < commentSize;i++){
				View v = getView(comment.get(i));
				mContainer.addView(v);
			}
		}
	}
	
	
	private View getView(Comments comment) {
		// The row is inflated without a parent; setCommentInfromation attaches it to mContainer.
		View view = LayoutInflater.from(context).inflate(R.layout.comment_item_layout, null);

		TextView userName = (TextView) view.findViewById(R.id.comment_title_textview);
		TextView commentContent = (TextView) view.findViewById(R.id.comment_content_textview);
		TextView date = (TextView) view.findViewById(R.id.comment_date_textview);
		
		userName.setText(comment.getUserName());
		commentContent.setText(comment.getContent());
		date.setText(comment.getDate());
		return view;
	}
}
