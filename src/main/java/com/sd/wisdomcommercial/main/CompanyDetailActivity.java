/*
 * Shows one merchant's detail screen. onCreate reads the merchant id, name and a serializable
 * merchant list from the launching intent, then asks the server for the merchant record and its
 * first three comments. When the merchant reply arrives, freshUI fills the header, rating, service
 * strip, recommended-goods strip and favourite button; the comment reply rebuilds the comment
 * rows. The favourite button keeps its state as a Boolean tag, which onClick reads to choose
 * between collect and cancelCollect, and both of those keep the local database row in step.
 * onRefesh repeats both requests.
 */
package com.sd.wisdomcommercial.main;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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
import com.sd.wisdomcommercial.util.Common;
import com.sd.wisdomcommercial.util.FinalHttpUtils;
import com.sd.wisdomcommercial.util.SharedPreferencesUtil;
import com.sd.wisdomcommercial.util.Tools;
import com.sd.wisdomcommercial.widget.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * userPhone and isLogin are not declared here, so they come from AjaxActivity, as do the title,
 * the nav button and httpPost.
 */
public class CompanyDetailActivity extends AjaxActivity implements View.OnClickListener{
	private Context context;
	private TextView mTelephoneText;
	private HorizontalListView serverListView;
	private HorizontalListView recommandListView;
	
	/**
	 * Null until the merchant reply is parsed. freshUI and the item click handlers read it.
	 */
	private Company company;
	private String merId;
	/**
	 * Comes from the intent under "list" and is passed unchanged to the map screen under "lists".
	 */
	private ArrayList<Company> companyLists;
	private LinearLayout mCommentLayout;
	private int commentSize;
	/**
	 * Set from the merchant record or from the collect reply. cancelCollect sends it as the only
	 * parameter.
	 */
	private String favoriteId;//收藏的id
	private DBHelperMethod mDBHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.catering_detail_layout);
		context=this;
		
		// initView must run before the two requests because both of them send merId, and initView
		// is where merId is read.
		initView();
		getCompanyServer();
		getCommentData();
		
	}

	private void initView() {
		merId = getIntent().getStringExtra("merId");
		String merName = getIntent().getStringExtra("merName");
		// The list is read from the extras bundle, and its size is logged at once.
		companyLists = (ArrayList<Company>) getIntent().getExtras().getSerializable("list");
		Log.i("我得到的当前的集合数据长度是", companyLists.size()+"");
		setTitleText(merName);
		//收藏按钮背景
		setNvaImageButtonBackground(R.drawable.icon_sc);
		mDBHelper=DBHelperMethod.getInstance(context);
		
		
		serverListView = (HorizontalListView) findViewById(R.id.hor_listview);
		recommandListView = (HorizontalListView) findViewById(R.id.hor_listview2);
		//服务项点击
		serverListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes the same merServiceType list that freshUI gave the adapter. The
				// item's number string is parsed to an int to pick the target screen.
				String no=company.getMerServiceType().get(position).getNo();
				int type=Integer.valueOf(no);
				switch (type) {
				case 1001://预约
					Intent intent=new Intent();
					String merType=company.getMerType();
					if(!TextUtils.isEmpty(merType)){
						// Merchant types starting with this prefix open the hotel appointment
						// list, and other types open the general appointment screen. An empty type
						// opens nothing.
						if(merType.startsWith("821760")){
							intent.setClass(context, HotelAppointmentListActivity.class);
						}else{
							intent.setClass(context, AppointmentActivity.class);
						}
						intent.putExtra("merId", company.getMerId());
						startActivity(intent);
					}
					break;
				case 1002://优惠
					Intent in=new Intent();
					in.setClass(context, FavorableActivity.class);
					in.putExtra("merId", company.getMerId());
					startActivity(in);
					break;
				case 1003://点菜
					Intent menuIntent=new Intent();
					menuIntent.setClass(context, MenuActivity.class);
					menuIntent.putExtra("merId", company.getMerId());
					startActivity(menuIntent);
					break;
				case 1004://外卖
					Intent deliveryIntent=new Intent();
					deliveryIntent.setClass(context, DeliveryActivity.class);
					deliveryIntent.putExtra("merId", company.getMerId());
					startActivity(deliveryIntent);
					break;
				// Any number other than the four above only shows an under-construction toast.
				default:
					Tools.tosat(context, "正在建设中....");
					break;
				}
			}
		});
		recommandListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes company.getGoods(), the list that freshUI gave the recommend
				// adapter. The goods id and name are passed on to the product screen.
				Intent in = new Intent(context, ProductDetailActivity.class);
				in.putExtra("goodsId", company.getGoods().get(position).getGoodsId());
				in.putExtra("goodsName",company.getGoods().get(position).getGoodsName());
				startActivity(in);
			}
		});
		
		getNvaBtn().setOnClickListener(this);
		//是否收藏了
		boolean isCollect=mDBHelper.queryCollectCompany(merId, userPhone);
		if(isCollect){
			getNvaBtn().setTag(true);
			getNvaBtn().setBackgroundResource(R.drawable.icon_sc_yes);
		}else{
			getNvaBtn().setTag(false);
			setNvaImageButtonBackground(R.drawable.icon_sc);
		}
		
		findViewById(R.id.comment_more_imageview).setOnClickListener(this);
		mTelephoneText = (TextView) findViewById(R.id.catering_detail_tel_textview);
		mTelephoneText.setOnClickListener(this);
		findViewById(R.id.to_map_layout).setOnClickListener(this);
		((TextView)findViewById(R.id.carting_detail_fee_wifi_btn)).setOnClickListener(this);
		mCommentLayout = (LinearLayout) findViewById(R.id.comment_linearlayout);
	}
	
	@Override
	public void onResume() {
		// isLogin is reread on every resume, so a favourite click made after coming back from the
		// login screen sees the new login state.
		isLogin = SharedPreferencesUtil.getBoolean("is_login");
		super.onResume();
	}

	// 服务器数据代码
	private void freshUI() {
		// The service strip shows only when the list has at least one entry. A null or empty list
		// hides the whole block.
		if (company.getMerServiceType() != null && company.getMerServiceType().size() >= 1) {
			findViewById(R.id.mer_server_listview_layout).setVisibility(View.VISIBLE);
			CompanyServerHorizontaListViewAdapter serverListViewAdapter = new CompanyServerHorizontaListViewAdapter(
					context, company.getMerServiceType());
			serverListView.setAdapter(serverListViewAdapter);
		} else {
			findViewById(R.id.mer_server_listview_layout).setVisibility(View.GONE);
		}
		if (company.getGoods() != null && company.getGoods().size() >= 1) {
			findViewById(R.id.recommand_include).setVisibility(View.VISIBLE);
			RecommandHorizontaListViewAdapter recommandListviewAdapter = new RecommandHorizontaListViewAdapter(
					context, company.getGoods());
			recommandListView.setAdapter(recommandListviewAdapter);
		} else {
			findViewById(R.id.recommand_include).setVisibility(View.GONE);
		}
		ImageView comImage = (ImageView) findViewById(R.id.catering_detaile_imageview);
		TextView adder = (TextView) findViewById(R.id.company_address_detail_textview);
		adder.setText(company.getMerAddr());

		// The first image name is appended to the server file base. With no images, only the base
		// address is passed to the loader.
		if(company.getMerImage()!=null && company.getMerImage().size()>0){
			ImageLoader.getInstance().displayImage(Common.SERVER_FILE_ADDRESSS+company.getMerImage().get(0), comImage);
		}else{
			ImageLoader.getInstance().displayImage(Common.SERVER_FILE_ADDRESSS, comImage);
		}
		comImage.setOnClickListener(this);
		mTelephoneText.setText(company.getMerPhone());
		TextView comNameText = (TextView) findViewById(R.id.product_name_textview);
		comNameText.setText(company.getMerName());
		String evaluate = company.getMerEvaluate();
		// The server score is halved for the star bar, so "8" shows 4 stars. An empty score gives
		// 0.
		float ratingFloat = TextUtils.isEmpty(evaluate) ? 0 : Float.parseFloat(evaluate);
		RatingBar mRatingBar = (RatingBar)findViewById(R.id.carting_detail_ratingbar);
		mRatingBar.setRating(ratingFloat/2f);
		TextView meanPerson_txt = (TextView) findViewById(R.id.product_price_textview);
		meanPerson_txt.setText("￥" + company.getMerPrice()+ "/人");

		TextView comDescriptText = (TextView) findViewById(R.id.company_description);
		comDescriptText.setText(company.getMerRemarks());
		
		// The server's favoriteId overrides the state that initView took from the local table. An
		// empty id means the merchant is not collected.
		favoriteId=company.getFavoriteId();
		if(TextUtils.isEmpty(favoriteId)){
			getNvaBtn().setTag(false);
			setNvaImageButtonBackground(R.drawable.icon_sc);
		}else{//已收藏
			getNvaBtn().setTag(true);
			getNvaBtn().setBackgroundResource(R.drawable.icon_sc_yes);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.to_map_layout://查看地图
			Intent mapIntent=new Intent();
			mapIntent.setClass(context, MapActivity.class);
			Bundle bundle=new Bundle();
			bundle.putSerializable("lists", companyLists);//餐厅集合数据
			mapIntent.putExtras(bundle);	
			mapIntent.putExtra("merchant", company);
			startActivity(mapIntent);
			
			break;

		// Both ids dial. The number is the trimmed text that freshUI put into the telephone view,
		// so it is empty until the merchant reply arrives.
		case R.id.to_tel_layout:
		case R.id.catering_detail_tel_textview:
			//打开拨号界面
			Intent dialIntent = new Intent(Intent.ACTION_DIAL,Uri
					.parse("tel:" + mTelephoneText.getText().toString().trim()));
			startActivity(dialIntent);
			break;

		case R.id.comment_more_imageview://查看更多评论
			Intent moreIntent = new Intent(context,
					MoreCommentActivity.class);
			moreIntent.putExtra("merId", merId);
			startActivity(moreIntent);
			break;

		case R.id.catering_detaile_imageview:
			Intent photoview=new Intent(context,ViewPagerActivity.class);
			photoview.putStringArrayListExtra("imageurl", company.getMerImage());
			startActivity(photoview);
			break;
		case R.id.carting_detail_fee_wifi_btn:
			Intent netWorkInntent = new Intent(context,RegistNetworkActivity.class);
			startActivity(netWorkInntent);
			break;
		// Only the nav button is handled here, and clicks on any other unlisted view do nothing.
		default://收藏
			if(v == getNvaBtn()){
				if (isLogin) {
					// The tag is set in initView and freshUI and after each successful request, so
					// it always holds a Boolean when this branch reads it.
					boolean isCollect = (Boolean) (getNvaBtn().getTag());
					if (!isCollect) {// 发布请求进行收藏
						collect();
					} else {// 发布请求进行取消收藏
						cancelCollect();
					}
				}else{
					Intent loginIntent=new Intent(context,LoginAppActivity.class);
					startActivity(loginIntent);
				}
			}
			break;
		}
	}

	


	/**
	 * 
	 * @Desc: 获取商家数据
	 */
	private void getCompanyServer() {
		// The user id is sent along with merId, and the returned record carries the favoriteId
		// that freshUI reads.
		String url = "http://server.example:8092/json/merchant";
		AjaxParams param = new AjaxParams();
		param.put("userId", SharedPreferencesUtil.getString("user_id"));
		param.put("merId", merId);
		httpPost(url, param, new LoadCallback() {
			@Override
			public void success(String result) {
				try {
					JSONObject json = new JSONObject(result);
					// Code "0" means success. Otherwise the server's rmsg is shown, and any parse
					// error is only printed.
					if ("0".equals(json.getString("code"))) {
						company = Tools.getBean(json.getString("data"), Company.class);//商家信息与收藏信息进行判断，让收藏按钮显示。
						// A reply that does not parse to a merchant leaves the screen as it was.
						if(company!=null){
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
	 * @Desc: 收藏
	 */
	private void collect() {
		String url = "http://server.example:8092/json/user/collect/add";
		AjaxParams params = new AjaxParams();
		params.put("userId", SharedPreferencesUtil.getString("user_id"));
		// favoriteType "1" matches the type "1" written to the local Collect row below.
		params.put("favoriteType", "1");
		params.put("merId", merId);
		FinalHttpUtils.progressDialogPost(getResources().getString(R.string.loading), context, url, params, new FinalHttpUtils.FinalHttpLisener() {
			@Override
			public void response(String result) {
				try {
					JSONObject json = new JSONObject(result);
					if ("0".equals(json.getString("code"))) {
						// This local company hides the field, and only its favoriteId is kept.
						Company company=Tools.getBean(json.getString("data"), Company.class);
						if (company == null) {
							Tools.tosat(context, "收藏失败！");
						} else {
							Tools.tosat(context, "收藏成功！");
							favoriteId = company.getFavoriteId();
							getNvaBtn().setTag(true);
							getNvaBtn().setBackgroundResource(R.drawable.icon_sc_yes);
							//收藏成功后存储本地数据
							Collect item= new Collect();
							item.setMerId(merId);
							item.setPhone(userPhone);
							item.setProductId("");
							item.setType("1");
							mDBHelper.insertCollect(item);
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
	 * Desc: 取消收藏
	 */
	private void cancelCollect() {
		String url = "http://server.example:8092/json/user/collect/del";
		AjaxParams params = new AjaxParams();
		params.put("favoriteId", favoriteId);
		FinalHttpUtils.progressDialogPost(getResources().getString(R.string.loading), context, url, params, new FinalHttpUtils.FinalHttpLisener() {
			@Override
			public void response(String result) {
				try {
					JSONObject json = new JSONObject(result);
					if ("0".equals(json.getString("code"))) {
						Tools.tosat(context, "取消收藏！");
						getNvaBtn().setTag( false);
						getNvaBtn().setBackgroundResource(R.drawable.icon_sc);
						// The local row is deleted by merId and phone, the same keys the collect
						// insert used.
						mDBHelper.deleteCollectCompany(merId,userPhone);
					} else {
						Tools.tosat(context, json.getString("rmsg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onRefesh(View view) {
		// Both requests are sent again. The comment reply clears the old rows before adding the
		// new ones.
		getCompanyServer();
		getCommentData();
	}
	
	/**
	 * 获取评论数据
	 */
	private void getCommentData(){
		String url="http://server.example:8092/json/user/comment/mlist";
		AjaxParams params = new AjaxParams();
		params.put("merId", merId);
		// skip 0 with limit 3 fetches only the first three comments. The more arrow opens the full
		// list.
		params.put("skip", "0");
		params.put("limit", "3");
		FinalHttpUtils.post(context, url, params, new FinalHttpUtils.FinalHttpLisener() {
			@Override
			public void response(String result) {
				try {
					JSONObject json = new JSONObject(result);
					// A non-zero code is ignored without a toast, unlike in the merchant request.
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
	 * 显示评论信息
	 * @param comment
	 */
	private void setCommentInfromation(ArrayList<Comments> comment) {
		// A null list leaves the existing rows and the title as they were. An empty list shows the
		// title and clears the rows.
		if(comment!=null){
			findViewById(R.id.comment_title_layout).setVisibility(View.VISIBLE);
			//刷新时先清除旧的评论
			mCommentLayout.removeAllViews();
			commentSize=comment.size();
			// commentSize holds the number of rows drawn by the last reply.
			for (int i = 0; i < commentSize; i++) {
				mCommentLayout.addView(getView(comment.get(i)));
			}
		}
	}
	private View getView(Comments comment) {
		// Each row is inflated with no parent, and the caller attaches it to mCommentLayout.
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
