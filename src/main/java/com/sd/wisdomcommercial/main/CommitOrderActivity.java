/*
 * Lets a user choose how many of one product to buy, shows the running total, and submits the
 * order to a remote service. The quantity field drives everything: add and reduce rewrite its
 * text, and afterTextChanged then refreshes mBuyCount, the reduce-button image and total from it.
 * If the saved login flag is false, the user must enter a phone number and an SMS code requested
 * through getSms before commit. If it is true, the stored phone and user id are sent instead. A
 * success response opens ToPayActivity with the parsed Order.
 */
package com.sd.wisdomcommercial.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sd.wisdomcommercial.BaseActivity;
import com.sd.wisdomcommercial.R;
import com.sd.wisdomcommercial.afinal.AjaxParams;
import com.sd.wisdomcommercial.entiy.Order;
import com.sd.wisdomcommercial.entiy.Product;
import com.sd.wisdomcommercial.util.CountDownTimeUtil;
import com.sd.wisdomcommercial.util.FinalHttpUtils;
import com.sd.wisdomcommercial.util.SharedPreferencesUtil;
import com.sd.wisdomcommercial.util.Tools;

import java.text.DecimalFormat;

import org.json.JSONObject;

public class CommitOrderActivity extends BaseActivity implements
		View.OnClickListener, TextWatcher {
	private Product mProduct;
	private LinearLayout mSmsLayout;
	private LinearLayout vCodeLayout;
	private Button vCodeBtn;
	private Button mAddBtn;
	private EditText mIndentfyCodeEdt;
	private EditText mPhoneEdt;
	private Button mReduceBtn;
	private EditText mInputBuyCountEdt;

	/**
	 * Holds this activity; used for toasts and as the context of both HTTP calls and their
	 * callbacks.
	 */
	private Context context;

	/**
	 * Trimmed text of the quantity field, kept current by afterTextChanged and read by add, reduce
	 * and commit.
	 */
	private String mBuyCount;
	/**
	 * Unit price parsed from the product's now-price string, or 0 when that string is empty.
	 */
	private Float mNowPrice;
	private boolean isLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commit_order_layout);
		context = this;
		initView();
	}

	private void initView() {
		// Product passed by the caller under the "goods" extra.
		mProduct = (Product) getIntent().getSerializableExtra("goods");
		mSmsLayout = (LinearLayout) findViewById(R.id.indentfy_sms_layout);
		mPhoneEdt = (EditText) findViewById(R.id.input_telephone_edittext);
		vCodeLayout = (LinearLayout) findViewById(R.id.vcode_layout);
		mIndentfyCodeEdt = (EditText) findViewById(R.id.input_indentfy_edittext);
		
		// Decides which inputs show: guests get the SMS and code rows; logged-in users skip them.
		isLogin = SharedPreferencesUtil.getBoolean("is_login");
		if (!isLogin) {
			mSmsLayout.setVisibility(View.VISIBLE);
			vCodeBtn = (Button) findViewById(R.id.get_indentfy_code_btn);
			vCodeBtn.setOnClickListener(this);
			vCodeLayout.setVisibility(View.VISIBLE);
			/* 获取手机号 */
			mPhoneEdt.setText(Tools.getPhoneNumber(context));
		}
		((TextView) findViewById(R.id.title_other_center_texteview))
				.setText(getResources().getString(R.string.commit_order));
		((TextView) findViewById(R.id.commit_description)).setText(mProduct
				.getGoodsName());
		findViewById(R.id.title_other_right_imagebutton).setVisibility(
				View.GONE);
		findViewById(R.id.title_back_layout).setOnClickListener(this);

		findViewById(R.id.commit_order_btn).setOnClickListener(this);
		
		mAddBtn = (Button) findViewById(R.id.buy_count_add_btn);
		mAddBtn.setOnClickListener(this);
		mReduceBtn = (Button) findViewById(R.id.buy_count_reduce_btn);
		mReduceBtn.setOnClickListener(this);

		mInputBuyCountEdt = (EditText) findViewById(R.id.input_buy_count_edittext);
		mInputBuyCountEdt.addTextChangedListener(this);
		// Starts from whatever count the layout puts in the field; the selection call puts the
		// cursor after it.
		mBuyCount = mInputBuyCountEdt.getText().toString();
		mInputBuyCountEdt.setSelection(mBuyCount.length());

		if (mProduct != null) {
			if (!TextUtils.isEmpty(mProduct.getNowPrice())) {
				mNowPrice = Float.valueOf(mProduct.getNowPrice());
			} else {
				mNowPrice = 0f;
			}
			// Example: field "1" and price "12.5" give total 12.5, shown as ￥12.50.
			total = Float.valueOf(mBuyCount) * mNowPrice;

			((TextView) findViewById(R.id.commit_pre_price_textview))
					.setText("￥" + mNowPrice);
			mTotalText = ((TextView) findViewById(R.id.commit_total_price));
			mTotalText.setText("￥" + fnum.format(total));
		}
	}

	/**
	 * Receives the formatted total; assigned only when a product was passed.
	 */
	TextView mTotalText;
	/**
	 * Last computed order sum, recomputed on every quantity change and sent as sumPrice.
	 */
	float total;
	/**
	 * Always two decimals, e.g. 3 × 9.9 shows as 29.70.
	 */
	private DecimalFormat fnum=new DecimalFormat("##0.00");
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buy_count_reduce_btn:
			reduce();
			break;
		case R.id.buy_count_add_btn:
			add();
			break;
		case R.id.get_indentfy_code_btn:
			getSms();
			break;
		case R.id.commit_order_btn:
			commit();
			break;
		case R.id.title_back_layout:
			finish();
			break;
		default:
			break;
		}
	}

	private void getSms() {
		String phone = mPhoneEdt.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(context, "请输入手机号", Toast.LENGTH_SHORT).show();
			return;
		}
		// Counts down 60 000 ms in 1 000 ms ticks on the code button. It starts before the
		// request, so it runs whatever the reply.
		CountDownTimeUtil time = new CountDownTimeUtil(60 * 1000, 1000,
				vCodeBtn);
		time.start();// 倒计时

		String url = "http://api.store.example:8092/json/order/add/sms";
		AjaxParams params = new AjaxParams();
		params.put("phoneNo", phone);
		FinalHttpUtils.post(context, url, params, new FinalHttpUtils.FinalHttpLisener() {

			@Override
			public void response(String result) {
				// An unparsable reply is dropped silently. A non-"0" code shows the server's data
				// text as the message.
				JSONObject json = null;
				try {
					json = new JSONObject(result);
				} catch (Exception e) {
					return;
				}
				try {
					String code = json.getString("code");
					if ("0".equals(code)) {
						Tools.tosat(context, "短信已发送");
					} else {
						String data = json.getString("data");
						Tools.tosat(context, data);
					}
				} catch (Exception e) {
				}
			}
		});
	}

	private void commit() {
		// Rejects an empty or non-positive count before any phone or code checks.
		if (TextUtils.isEmpty(mBuyCount) || Integer.valueOf(mBuyCount) <= 0) {
			Toast.makeText(context, "请输入购买数量", Toast.LENGTH_SHORT).show();
			return;
		}
		
		String code="";
		String phone="";
		if (!isLogin) {
			phone = mPhoneEdt.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				Toast.makeText(context, "请输入手机号", Toast.LENGTH_SHORT).show();
				return;
			}
			code = mIndentfyCodeEdt.getText().toString().trim();
			if (TextUtils.isEmpty(code)) {
				Toast.makeText(context, "请输入验证码", Toast.LENGTH_SHORT).show();
				return;
			}
		}else {
			// Logged-in users send the saved phone, not the field's text.
			phone=SharedPreferencesUtil.getString("user_phone");
		}
		
		if (mProduct != null) {
			String url = "http://api.store.example:8092/json/order/add";
			AjaxParams params = new AjaxParams();
			params.put("goodsId", mProduct.getGoodsId());
			params.put("amount", mBuyCount);
			params.put("goodsPrice", mProduct.getNowPrice());
			// Uses the total from the last recalculation, not one recomputed here.
			params.put("sumPrice", String.valueOf(total));
			
			// Guest orders carry the SMS code; logged-in orders carry the user id instead.
			if (!isLogin) {				
				params.put("vCode",code);
			}else {
				params.put("userId", SharedPreferencesUtil.getString("user_id"));
			}
			params.put("phoneNo",phone);
			params.put("comment", "1");
			FinalHttpUtils.post(context, url, params, new FinalHttpUtils.FinalHttpLisener() {

				@Override
				public void response(String result) {
						
					if (!TextUtils.isEmpty(result)) {
						try {
							JSONObject json=new JSONObject(result);
							// Success needs code to equal the string "0". On success the data
							// object becomes an Order; otherwise rmsg is shown.
							if ("0".equals(json.get("code"))) {
								Order order=Tools.getBean(json.getString("data"),Order.class);
								Intent i=new Intent();
								i.setClass(context, ToPayActivity.class);
								i.putExtra("order", order);
								startActivity(i);	
							}else {
								Tools.tosat(context, json.getString("rmsg"));
							}  
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Also fires when add or reduce call setText, so mBuyCount follows the buttons as well as
		// typing.
		mBuyCount = mInputBuyCountEdt.getText().toString().trim();
		// The pressed minus image marks that the count can still go down, i.e. it is above 1.
		if (!TextUtils.isEmpty(mBuyCount) && Integer.parseInt(mBuyCount) > 1) {
			mReduceBtn.setBackgroundResource(R.drawable.icon_jian_press);
		} else {
			mReduceBtn.setBackgroundResource(R.drawable.icon_jian);
		}
		
		// An empty field shows ￥0.00 rather than the previous sum.
		if (TextUtils.isEmpty(mBuyCount)) {
			total = 0;
		}else {
			total = Integer.valueOf(mBuyCount) * mNowPrice;
		}
		mTotalText.setText("￥" + fnum.format(total));
	}

	private void reduce() {
		if (!TextUtils.isEmpty(mBuyCount)) {
			int count = Integer.valueOf(mBuyCount);
			// One is the floor: at 1 or below the count is left unchanged and only the image is
			// reset.
			if (count <= 1) {
				mReduceBtn.setBackgroundResource(R.drawable.icon_jian);
			} else {
				count--;
				String content=String.valueOf(count);
				mInputBuyCountEdt.setText(content);
				mInputBuyCountEdt.setSelection(content.length());
				// Recomputes total directly; the text change above already triggered the same
				// recomputation in afterTextChanged.
				total = count * mNowPrice;
				mTotalText.setText("￥" + fnum.format(total));
			}
		}
	}

	private void add() {
		// Does nothing while the field is empty; otherwise increments with no upper bound, e.g. 2
		// becomes 3 and the total becomes 3 × price.
		if (!TextUtils.isEmpty(mBuyCount)) {
			int count = Integer.valueOf(mBuyCount);
			count++;
			String content=String.valueOf(count);
			mInputBuyCountEdt.setText(content);
			mInputBuyCountEdt.setSelection(content.length());

			if (count > 1) {
				mReduceBtn.setBackgroundResource(R.drawable.icon_jian_press);
			} else {
				mReduceBtn.setBackgroundResource(R.drawable.icon_jian);
			}
			total = count * mNowPrice;
			mTotalText.setText("￥" + fnum.format(total));
		}
	}
}
