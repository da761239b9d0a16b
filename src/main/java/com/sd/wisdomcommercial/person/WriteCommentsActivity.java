/*
 * Lets the user rate and review the goods of one order, which arrives in the intent as a
 * serialized Order under "order". Submitting checks for a star rating and at least ten characters
 * of text, then posts the comment with the user, merchant, goods and order ids. The result code
 * tells the caller how the screen closed: RESULT_OK after the server answers code 0, 1 from the
 * title back button and 2 from the hardware back key.
 */
package com.sd.wisdomcommercial.person;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.sd.wisdomcommercial.BaseActivity;
import com.sd.wisdomcommercial.R;
import com.sd.wisdomcommercial.afinal.AjaxParams;
import com.sd.wisdomcommercial.entiy.Order;
import com.sd.wisdomcommercial.util.FinalHttpUtils;
import com.sd.wisdomcommercial.util.SharedPreferencesUtil;
import com.sd.wisdomcommercial.util.Tools;

import org.json.JSONObject;

public class WriteCommentsActivity extends BaseActivity implements OnClickListener {
	

	private Context context;
	Order order;
	RatingBar rating;
	EditText contentEdt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.write_comments_layout);
		context = this;
		initView();
	}

	
	
	private void initView(){
		
		// The "order" extra is read and used straight away; its goods name fills the header and
		// later supplies goodsName and goodsID.
		order = (Order)getIntent().getSerializableExtra("order");
		((TextView)findViewById(R.id.write_comments_name_textview)).setText(order.getGoods().getGoodsName());
		
		((TextView)findViewById(R.id.title_other_center_texteview)).setText("写评价");

		findViewById(R.id.title_other_right_imagebutton).setVisibility(View.INVISIBLE);
		
		rating = (RatingBar)findViewById(R.id.write_comments_ratingbar);
		contentEdt = (EditText)findViewById(R.id.write_comments_description_edt);
		
		findViewById(R.id.commit_comments_btn).setOnClickListener(this);
		
		findViewById(R.id.title_back_layout).setOnClickListener(this);
		
		
	}
	
	
	private void  gotoComments(){
		
		float ratingF = rating.getRating();
		// A rating of zero means the user picked no stars.
		if(ratingF <= 0){
			Tools.tosat(context, "请选择星级");
		}else{
			String content = contentEdt.getText().toString().trim();
			// Length is counted after trimming, so "   good food   " becomes 9 characters and is
			// rejected.
			if(TextUtils.isEmpty(content) || content.length() < 10){
				Tools.tosat(context, "评论需要10字才能提交哦");
			}else{
				
				String url = "http://api.example:8092/json/user/comment/add";
				AjaxParams params = new AjaxParams();
				
				params.put("content", content);
				params.put("userID", SharedPreferencesUtil.getString("user_id"));
				params.put("merchantID", order.getMerchant().getMerId());
				params.put("userName", SharedPreferencesUtil.getString("user_name"));
				// The float rating is sent as text, so four stars goes out as "4.0".
				params.put("mark",String.valueOf(ratingF));
				params.put("goodsID", order.getGoods().getGoodsId());
				params.put("goodsName", order.getGoods().getGoodsName());
				params.put("orderId", order.getOrderId());
				FinalHttpUtils.post(context, url, params, new FinalHttpUtils.FinalHttpLisener() {
					
					@Override
					public void response(String result) {
						if(!TextUtils.isEmpty(result)){
							try {
								JSONObject json = new JSONObject(result);
								// Only code "0" closes the form with RESULT_OK; any other code
								// leaves it open with no message, and a bad body or missing key
								// shows the failure toast.
								if("0".equals(json.getString("code"))){
									Tools.tosat(context, "谢谢您的评价");
									Intent in = new Intent();
									WriteCommentsActivity.this.setResult(RESULT_OK, in);
									finish();
								}
								
								
							} catch (Exception e) {
								e.printStackTrace();
								Tools.tosat(context, "评论失败！");
							}
						}
					}
				});
			}
		}

	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_layout:
			Intent in = new Intent();
			// 此时的所作的事情需要回传给主线
			this.setResult(1, in);
			finish();
			break;
		case R.id.commit_comments_btn:
			gotoComments();
			break;
			default:
				break;
		}
		
	}
	
	

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Acting only when the repeat count is 0 handles just the first press of a held back key,
		// and it returns result 2, unlike the title button's 1.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
				Intent in = new Intent();
			// 此时的所作的事情需要回传给主线
			this.setResult(2, in);
			finish();
		}
		return false;
	}


}
