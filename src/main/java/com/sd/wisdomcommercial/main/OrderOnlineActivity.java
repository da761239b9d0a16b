/*
 * Collects a reservation for a merchant and submits it. The merchant id, total price and chosen
 * products arrive as intent extras, and the screen gathers headcount, name, phone, an optional
 * message, sex and a date from a picker. commit checks the required fields and posts everything
 * together with the stored user id. On success it builds a summary text and opens
 * OrderSuccessActivity with it. The sex field is updated by the radio group and read only when
 * that summary is built.
 */
package com.sd.wisdomcommercial.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.sd.wisdomcommercial.BaseActivity;
import com.sd.wisdomcommercial.R;
import com.sd.wisdomcommercial.afinal.AjaxParams;
import com.sd.wisdomcommercial.entiy.Product;
import com.sd.wisdomcommercial.util.FinalHttpUtils;
import com.sd.wisdomcommercial.util.SharedPreferencesUtil;
import com.sd.wisdomcommercial.util.Tools;

import java.util.ArrayList;

import net.simonvt.datepicker.DatePickDialog;

import org.json.JSONObject;

/**
 * 预定页面
 * 
 */
public class OrderOnlineActivity extends BaseActivity implements
		View.OnClickListener {

	private Context context;
	private EditText nameEdt;
	private EditText phoneEdt;
	private EditText countEdt;
	private EditText extralEdt;
	private RadioButton maleRadioButton;
	private RadioButton femaleRadioButton;
	// 预定时间
	private String orderDate;
	private TextView orderTime;
	// 性别
	private int sex = 1;
	private String mMerId;
	private String mTotalPrice;
	/**
	 * Products from the "orderMenu" extra, sent to the server as JSON under goods.
	 */
	private ArrayList<Product> mProduct;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_online_layout);
		context = this;
		mMerId = getIntent().getStringExtra("merId");
		mTotalPrice = getIntent().getStringExtra("totalPrice");
		mProduct = (ArrayList<Product>) getIntent().getSerializableExtra(
				"orderMenu");
		initView();
	}

	private void initView() {
		orderDate = Tools.getCurrentDate();
		findViewById(R.id.title_back_layout).setOnClickListener(this);
		femaleRadioButton = (RadioButton) findViewById(R.id.female_radiobtn);
		maleRadioButton = (RadioButton) findViewById(R.id.male_radiobtn);
		TextView texteview = (TextView) findViewById(R.id.title_other_center_texteview);
		texteview.setText("预约");
		findViewById(R.id.online_order_btn).setOnClickListener(this);
		findViewById(R.id.title_other_right_imagebutton).setVisibility(
				View.INVISIBLE);
		nameEdt = (EditText) findViewById(R.id.name_edittext);
		phoneEdt = (EditText) findViewById(R.id.telephone_edittext);
		extralEdt = (EditText) findViewById(R.id.extral_edittext);
		countEdt = (EditText) findViewById(R.id.pople_count_edittext);
		orderTime = (TextView) findViewById(R.id.order_time_textview);
		orderTime.setText(orderDate);
		orderTime.setOnClickListener(this);

		// Prefills the phone with the stored user phone; the user may still edit it.
		phoneEdt.setText(SharedPreferencesUtil.getString("user_phone"));
		RadioGroup sexRadioGroup = (RadioGroup) findViewById(R.id.sex_radiogroup);
		sexRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == femaleRadioButton.getId()) {
							sex = 1;
						}
						if (checkedId == maleRadioButton.getId()) {
							sex = 2;
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_layout:// 返回
			finish();
			break;
		case R.id.order_time_textview:// 选择日期
			final DatePickDialog dialog = new DatePickDialog(context, "选择日期",
					"确定", "取消");
			dialog.setSelectL(new DatePickDialog.SelectDateLisener() {

				@Override
				public void date(String date) {
					Log.i("选择日期后的格式是date", date);
					// The picked date is shown and the dialog closed only when Tools.compareTime
					// approves it against today's date; otherwise the dialog stays open and a
					// toast is shown.
					boolean compareTime = Tools.compareTime(orderDate, date);
					if (compareTime) {
						orderTime.setText(date);
						dialog.dismiss();
					} else {
						Tools.tosat(context, "您选择的时间应大于当前时间");
					}
				}
			});
			dialog.show();
			break;
		case R.id.online_order_btn:// 预定
			commit();
			break;
		default:
			break;
		}
	}

	private void commit() {
		// Checks run in the order headcount, name, phone; the first empty one toasts and returns
		// without a request. The message may be left empty.
		final String count = countEdt.getText().toString().trim();
		if (TextUtils.isEmpty(count)) {
			Toast.makeText(context, "请输入预定人数", Toast.LENGTH_SHORT).show();
			return;
		}
		final String name = nameEdt.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(context, "请输入您的姓名", Toast.LENGTH_SHORT).show();
			return;
		}
		final String phone = phoneEdt.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(context, "请输入您的手机号", Toast.LENGTH_SHORT).show();
			return;
		}

		final String extral = extralEdt.getText().toString().trim();
		String url = "http://api.shop.example:8092/json/reserv/food/add";

		AjaxParams params = new AjaxParams();
		params.put("merId", mMerId);
		params.put("userId", SharedPreferencesUtil.getString("user_id"));
		params.put("sumPrice", mTotalPrice);
		params.put("number", count);
		// The reservation time comes from the displayed text, today or the last accepted pick,
		// converted by Tools.getSystemMill.
		params.put("presetTime", Tools.getSystemMill(orderTime.getText().toString()));
		params.put("goods", Tools.toJson(mProduct));
		params.put("phoneNo", phone);
		params.put("presetPerson", name);
		params.put("message", extral == null ? "" : extral);

		FinalHttpUtils.post(context, url, params,
				new FinalHttpUtils.FinalHttpLisener() {

					@Override
					public void response(String result) {
						Log.i("外卖预约成功了吗result", result);
						if (!TextUtils.isEmpty(result)) {
							try {
								JSONObject json = new JSONObject(result);
								// JSONObject.getString also turns a numeric code into text, so
								// both 0 and "0" count as success; any other code toasts a
								// failure.
								if ("0".equals(json.getString("code"))) {
									// Builds the summary line by line; for a headcount of 4 the
									// first line reads 人数：4人, followed by time, name with
									// salutation, phone and message.
									StringBuffer buffer = new StringBuffer();
									buffer.append("人数：")
											.append(count).append("人")
											.append("\n");
									buffer.append("预定时间：")
											.append(orderTime.getText()
													.toString().trim())
											.append("\n");

									String salutation = "";
									if (sex == 1) {
										salutation = " 女士";
									} else {
										salutation = " 男士";
									}
									buffer.append("预定人：")
											.append(name + salutation)
											.append("\n");
									buffer.append("预定电话：").append(phone)
											.append("\n");
									buffer.append("留言：").append(extral);
									Intent in = new Intent(context,
											OrderSuccessActivity.class);
									in.putExtra("info", buffer.toString());
									// The merchant name is read from the launching intent at
									// success time; it is not one of the fields sent in the
									// request.
									in.putExtra("name", "您已成功预定  \""
											+ getIntent().getStringExtra(
													"merName") + "\"");
									startActivity(in);
								} else {
									Tools.tosat(context, "对不起，预约失败");
								}

							} catch (Exception e) {
								// Parse errors are only printed, so the user gets no feedback for
								// a malformed reply.
								e.printStackTrace();
							}
						}
					}
				});
	}
}
