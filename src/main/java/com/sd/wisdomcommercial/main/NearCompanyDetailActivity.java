/*
 * Shows one merchant, chosen by the "merId" intent extra: on create and on refresh it requests the
 * merchant record and its three newest comments, then fills the screen in freshUI and
 * setCommentInfromation. The favourite button keeps its state as a Boolean tag, first set from the
 * local database and then overridden by the server's favoriteId; collect and cancelCollect change
 * it on the server and mirror the result in the local database. Taps on service items route by a
 * numeric service code, and other clicks open the map, the dialer, all comments, the photo pager
 * or network registration.
 */
package com.sd.wisdomcommercial.main;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sd.wisdomcommercial.AjaxActivity;
import com.sd.wisdomcommercial.R;
import com.sd.wisdomcommercial.adapter.CompanyServerHorizontaListViewAdapter;
import com.sd.wisdomcommercial.adapter.RecommandHorizontaListViewAdapter;
import com.sd.wisdomcommercial.afinal.AjaxParams;
import com.sd.wisdomcommercial.database.DBHelperMethod;
import com.sd.wisdomcommercial.entiy.Collect;
import com.sd.wisdomcommercial.entiy.Comments;
import com.sd.wisdomcommercial.entiy.Company;
import com.sd.wisdomcommercial.inface.LoadCallback;
import com.sd.wisdomcommercial.person.LoginAppActivity;
import com.sd.wisdomcommercial.person.MapsActivity;
import com.sd.wisdomcommercial.util.Common;
import com.sd.wisdomcommercial.util.FinalHttpUtils;
import com.sd.wisdomcommercial.util.SharedPreferencesUtil;
import com.sd.wisdomcommercial.util.Tools;
import com.sd.wisdomcommercial.widget.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NearCompanyDetailActivity extends AjaxActivity implements
		View.OnClickListener {
	private HorizontalListView recommendListView;
	private HorizontalListView serverListView;
	/*数据库操作对象*/
	private DBHelperMethod mDBHelper;
	/*上下文*/
	private Context context;
	private TextView mTelephoneText;
	/*商家实体类*/
	private Company mCompany;

	private String mMerId;
	/**
	 * Server id of this favourite, required by cancelCollect; set from the merchant record or from
	 * a successful collect.
	 */
	private String mFavoriteId;

	private LinearLayout mCommentLayout;
	/*外层列表数据*/
	private ArrayList<Company> mCompanyList;
	/**
	 * Count of the comment rows most recently drawn.
	 */
	private int commentSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.catering_detail_layout);
		context = this;

		initView();
		//网络请求商家详情数据
		getCompanyServer();
		//网络请求商家评论数据
		getCommentData();
	}

	/**初始化UI*/
	private void initView() {
		mMerId = getIntent().getStringExtra("merId");
		String merName = getIntent().getStringExtra("merName");
		// getExtras() returns null when the screen is started with no extras at all, and this line
		// would then throw; NearActivity always sets the "list" bundle.
		mCompanyList = (ArrayList<Company>) getIntent().getExtras().getSerializable("list");
		
		setTitleText(merName);
		setNvaImageButtonBackground(R.drawable.icon_sc);
		mDBHelper = DBHelperMethod.getInstance(context);

		/*服务对应的列表*/
		serverListView = (HorizontalListView) findViewById(R.id.hor_listview);
		/*推荐对应的列表*/
		recommendListView = (HorizontalListView) findViewById(R.id.hor_listview2);

		//服务选项的点击事件
		serverListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes the same service list the adapter shows; a code that is not
				// numeric throws NumberFormatException in Integer.valueOf.
				String no = mCompany.getMerServiceType().get(position).getNo();
				
				switch (Integer.valueOf(no)) {
				case 1001: {
					Intent intent = new Intent();
					String merType = mCompany.getMerType();
					// With an empty merchant type, nothing is started for code 1001; the type
					// prefix only picks between the two appointment screens.
					if (!TextUtils.isEmpty(merType)) {
						if (merType.startsWith("821760")) {
							intent.setClass(context,
									HotelAppointmentListActivity.class);
						}else {
							intent.setClass(context, AppointmentActivity.class);
						}
						intent.putExtra("merId", mCompany.getMerId());
						startActivity(intent);
					}
				}
					break;
				case 1002: {
					Intent in = new Intent();
					in.setClass(context, FavorableActivity.class);
					in.putExtra("merId", mCompany.getMerId());
					startActivity(in);
				}
					break;
				case 1003: {
					Intent intent = new Intent();
					intent.setClass(context, MenuActivity.class);
					intent.putExtra("merId", mCompany.getMerId());
					startActivity(intent);
				}
					break;
				case 1004:
					Intent intent = new Intent();
					intent.setClass(context, DeliveryActivity.class);
					intent.putExtra("merId", mCompany.getMerId());
					startActivity(intent);
					break;
				default:
					Tools.tosat(context, "正在建设中....");
					break;
				}
			}

		});

		//精品推荐item的点击事件
		recommendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position maps into mCompany.getGoods(), the same list given to the
				// recommendation adapter in freshUI.
				Intent in = new Intent(context,
						ProductDetailActivity.class);
				in.putExtra("goodsId", mCompany.getGoods().get(position)
						.getGoodsId());
				in.putExtra("goodsName", mCompany.getGoods().get(position)
						.getGoodsName());
				startActivity(in);
			}
		});
		
		//收藏按钮的点击事件
		getNvaBtn().setOnClickListener(this);
		
		// Initial favourite state comes from the local record for this merchant and the inherited
		// userPhone, so the button is correct before the network reply; freshUI overrides it
		// later.
		boolean isCollect =  mDBHelper.queryCollectCompany(mMerId, userPhone);
		if (isCollect) {
			getNvaBtn().setTag(Boolean.valueOf(true));
			getNvaBtn().setBackgroundResource(R.drawable.icon_sc_yes);
		}else {
			getNvaBtn().setTag(Boolean.valueOf(false));
			setNvaImageButtonBackground(R.drawable.icon_sc);
		}
		//查看所有评论按钮的点击事件
		findViewById(R.id.comment_more_imageview).setOnClickListener(this);
		
		mTelephoneText = (TextView) findViewById(R.id.catering_detail_tel_textview);
		mTelephoneText.setOnClickListener(this);
		findViewById(R.id.to_map_layout).setOnClickListener(this);
		
		((TextView) findViewById(R.id.carting_detail_fee_wifi_btn)).setOnClickListener(this);

		mCommentLayout = (LinearLayout) findViewById(R.id.comment_linearlayout);

	}

	@Override
	public void onResume() {
		// Read again on every resume, so coming back from the login screen lets the favourite
		// button work without reopening this screen.
		isLogin  = SharedPreferencesUtil.getBoolean("is_login");
		super.onResume();
	}
	
	/**刷新UI*/
	private void freshUI() {

		//服务类型列表数据
		if (mCompany.getMerServiceType() != null
				&& mCompany.getMerServiceType().size() >= 1) {
			// A null or empty service list hides the whole section instead of showing an empty
			// strip; the goods section below follows the same rule.
			findViewById(R.id.mer_server_listview_layout).setVisibility(
					View.VISIBLE);
			CompanyServerHorizontaListViewAdapter serverListViewAdapter = new CompanyServerHorizontaListViewAdapter(
					context, mCompany.getMerServiceType());
			serverListView.setAdapter(serverListViewAdapter);
		} else {
			findViewById(R.id.mer_server_listview_layout).setVisibility(
					View.GONE);
		}

		//精品推荐列表数据
		if (mCompany.getGoods() != null && mCompany.getGoods().size() >= 1) {
			findViewById(R.id.recommand_include).setVisibility(
					View.VISIBLE);
			RecommandHorizontaListViewAdapter recommandListviewAdapter = new RecommandHorizontaListViewAdapter(
					context, mCompany.getGoods());
			recommendListView.setAdapter(recommandListviewAdapter);
		} else {
			findViewById(R.id.recommand_include).setVisibility(
					View.GONE);
		}
		/*商家图像*/
		ImageView comImage = (ImageView) findViewById(R.id.catering_detaile_imageview);
		/*商家地址*/
		TextView companyAdrssText = (TextView) findViewById(R.id.company_address_detail_textview);
		companyAdrssText.setText(mCompany.getMerAddr());
		
		if (mCompany.getMerImage() != null && mCompany.getMerImage().size() > 0) {
			// Only the first merchant image is shown here; with no images the bare server address
			// is passed to the loader.
			ImageLoader.getInstance().displayImage(Common.SERVER_FILE_ADDRESSS
					+ mCompany.getMerImage().get(0), comImage);
		}else {
			ImageLoader.getInstance().displayImage(Common.SERVER_FILE_ADDRESSS, comImage);
		}
		
		comImage.setOnClickListener(this);
		/*商家电话号码*/
		mTelephoneText.setText(mCompany.getMerPhone());
		/*商家名字*/
		((TextView) findViewById(R.id.product_name_textview)).setText(mCompany
				.getMerName());
		
		String evaluateText = mCompany.getMerEvaluate();
		// The score is parsed as a float and halved for the bar: "8" shows 4 stars, an empty score
		// shows 0, and a non-numeric one throws, which the caller's catch block swallows.
		float rating = TextUtils.isEmpty(evaluateText) ? 0 : Float.parseFloat(evaluateText);
		((RatingBar) findViewById(R.id.carting_detail_ratingbar)).setRating(rating/2);
		/*商家人均价钱*/
		((TextView) findViewById(R.id.product_price_textview)).setText("￥"
				+ mCompany.getMerPrice() + "/人");
		/*商家简介*/
		((TextView) findViewById(R.id.company_description)).setText(mCompany
				.getMerRemarks());
		//显示是否收藏
		mFavoriteId = mCompany.getFavoriteId();
		// The server's favourite id takes precedence over the local database state set in
		// initView.
		if (!TextUtils.isEmpty(mFavoriteId)) {
			getNvaBtn().setTag(Boolean.valueOf(true));
			getNvaBtn().setBackgroundResource(R.drawable.icon_sc_yes);
		} else {
			getNvaBtn().setTag(Boolean.valueOf(false));
			setNvaImageButtonBackground(R.drawable.icon_sc);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.to_map_layout:
			Intent intent = new Intent();
			intent.setClass(context, MapsActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("lists",mCompanyList);
			intent.putExtras(bundle);
			intent.putExtra("merchant", mCompany);
			startActivity(intent);
			break;
		case R.id.to_tel_layout:
		case R.id.catering_detail_tel_textview:
			// ACTION_DIAL only opens the dialer with the number filled in, so no call permission
			// is needed.
			Intent dialIntent = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:" + mTelephoneText.getText().toString()
							.trim()));
			startActivity(dialIntent);
			break;
		case R.id.comment_more_imageview:
			Intent moreCommentIntent = new Intent(context, MoreCommentActivity.class);
			moreCommentIntent.putExtra("merId", mMerId);
			startActivity(moreCommentIntent);
			break;
		case R.id.catering_detaile_imageview:
			Intent photoIntent = new Intent(context, ViewPagerActivity.class);
			photoIntent.putStringArrayListExtra("imageurl", mCompany.getMerImage());
			startActivity(photoIntent);
			break;
			
		case R.id.carting_detail_fee_wifi_btn:
			Intent networkIntent = new Intent(context, RegistNetworkActivity.class);
			startActivity(networkIntent);
			break;
			
		default:
			// The favourite button has no case of its own in the switch, so it is matched by
			// reference here.
			if (v == getNvaBtn()) {
				if (isLogin) {
					// The tag is set in initView before any click can arrive, so the cast always
					// finds a Boolean; true means "already favourited" and leads to cancelling.
					if ((Boolean) getNvaBtn().getTag() != true) {
						collect();
					} else {
						cancelCollect();
					}
				} else {
					Intent loginIntent = new Intent(context, LoginAppActivity.class);
					startActivity(loginIntent);
				}
			}
			break;
		}
	}

	/**商家服务接口请求数据*/
	private void getCompanyServer() {

		String url = "http://merchant-api.example:8092/json/merchant";
		AjaxParams param = new AjaxParams();
		param.put("userId", SharedPreferencesUtil.getString( "user_id"));
		param.put("merId", mMerId);

		httpPost(url, param, new LoadCallback() {

			@Override
			public void success(String t) {
				try {
					JSONObject json = new JSONObject(t);
					if ("0".equals(json.getString("code"))) {
						//网络请求商家详情数据，解析json
						mCompany = Tools.getBean(json.getString("data"),
								Company.class);
						if (mCompany != null) {
							//刷新UI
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

	/**收藏商家*/
	private void collect() {

		String url = "http://merchant-api.example:8092/json/user/collect/add";
		AjaxParams params = new AjaxParams();
		params.put("userId", SharedPreferencesUtil.getString( "user_id"));
		params.put("favoriteType", "1");
		params.put("merId", mMerId);

		FinalHttpUtils.progressDialogPost(getResources().getString(
				R.string.loading), context, url, params,
				new FinalHttpUtils.FinalHttpLisener() {

			@Override
			public void response(String result) {
				try {
					JSONObject json = new JSONObject(result);
					if ("0".equals(json.getString("code"))) {
						Company company = Tools.getBean(
								json.getString("data"), Company.class);
						if (company == null) {
							Tools.tosat(context, "收藏失败！");
						} else {
							Tools.tosat(context, "收藏成功！");
							// Stored at once, so a cancel right after a favourite sends the new
							// id.
							mFavoriteId = company.getFavoriteId();
							getNvaBtn().setTag(Boolean.valueOf(true));
							getNvaBtn().setBackgroundResource(R.drawable.icon_sc_yes);
							
							//保存到数据库
							Collect c = new Collect();
							c.setMerId(mMerId);
							c.setPhone(userPhone);
							c.setProductId("");
							c.setType("1");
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

	/**取消收藏*/
	private void cancelCollect() {

		String url = "http://merchant-api.example:8092/json/user/collect/del";
		AjaxParams params = new AjaxParams();
		// Only the favourite id is sent, so cancelling works only after mFavoriteId has been
		// filled by freshUI or collect.
		params.put("favoriteId", mFavoriteId);

		FinalHttpUtils.progressDialogPost(getResources().getString(
				R.string.loading), context, url, params,
				new FinalHttpUtils.FinalHttpLisener() {

			@Override
			public void response(String result) {
				try {
					JSONObject json = new JSONObject(result);
					if ("0".equals(json.getString("code"))) {
						Tools.tosat(context, "取消收藏！");
						getNvaBtn().setTag(Boolean.valueOf(false));
						getNvaBtn().setBackgroundResource(R.drawable.icon_sc);
						
						//从数据库删除
						mDBHelper.deleteCollectCompany(mMerId, userPhone);
					} else {
						Tools.tosat(context, json.getString("rmsg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/*刷新*/
	@Override
	public void onRefesh(View v) {
		// Both requests are sent again, and freshUI and setCommentInfromation rebuild their views
		// from the new replies.
		getCompanyServer();
		getCommentData();
	}

	/**评论列表接口请求数据（字段：merId，skip，limit）*/
	private void getCommentData() {

		String url = "http://merchant-api.example:8092/json/user/comment/mlist";
		AjaxParams params = new AjaxParams();
		params.put("merId", mMerId);
		// Only the three newest comments are requested here; the "more" button opens
		// MoreCommentActivity for the rest.
		params.put("skip", "0");
		params.put("limit", "3");

		FinalHttpUtils.post(context, url, params,
				new FinalHttpUtils.FinalHttpLisener() {

					@Override
					public void response(String result) {
						try {
							JSONObject json = new JSONObject(result);
							if ("0".equals(json.getString("code"))) {
								ArrayList<Comments> comment = Tools
										.parseFromJsons(json.getString("data"),
												new TypeToken<List<Comments>>() {
												}.getType());
								//设置评论数据
								setCommentInfromation(comment);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

	}

	/*设置评论数据*/
	private void setCommentInfromation(ArrayList<Comments> comment) {
		if (comment != null) {
			findViewById(R.id.comment_title_layout).setVisibility(View.VISIBLE);
			// Old rows are cleared first, so a refresh replaces the comments instead of adding to
			// them; a null list leaves the previous rows and the title as they were.
			mCommentLayout.removeAllViews();
			commentSize = comment.size();

			for (int i = 0; i < commentSize; i++) {

				View v = getView(comment.get(i));
				mCommentLayout.addView(v);
			}
		}
	}

	/*评论列表的item*/
	private View getView(Comments comment) {

		// Inflating with a null parent drops the layout parameters of the item's root element, so
		// the LinearLayout applies its own defaults when the row is added.
		View view = LayoutInflater.from(context).inflate(
				R.layout.comment_item_layout, null);
		TextView userName = (TextView) view
				.findViewById(R.id.comment_title_textview);
		TextView commentContent = (TextView) view
				.findViewById(R.id.comment_content_textview);
		TextView date = (TextView) view.findViewById(R.id.comment_date_textview);

		userName.setText(comment.getUserName());// 用户名字
		commentContent.setText(comment.getContent());// 用户评论
		date.setText(comment.getDate());// 创建时间

		return view;
	}

}
