/*
 * Quantity selector for one priced item: an "add" image shows until tapped, then a plus/minus
 * counter with an amount field replaces it. The first tap parses the unit price from the price
 * text and adds it to the running total `totalNum`. Plus and minus step the count shown in the
 * text field. Each change reaches `ButtonOnClickListener` together with one of the button-type
 * constants. `setUnitPriceTextView` must set the price before the add tap, or `unitPrice` stays 0.
 */
package com.sd.wisdomcommercial.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sd.wisdomcommercial.R;

import java.text.DecimalFormat;

public class SelectAmountButton extends LinearLayout implements View.OnClickListener {

	/**
	 * Button-type codes passed as the listener's second argument.
	 */
	public static final int PLUS_BUTTON = 256;
	public static final int REDUCE_BUTTON = 272;
	public static final int SIGLE_BUTTON = 288;

	private ImageView mSigleImageView;
	private ImageView mPlusImageView;
	private ImageView mReduceImageView;
	
	private TextView mUnitPriceTextView;
	private TextView mAmountTextView;
	private TextView mNameTextView;

	private int mUnitPriceValue;
	private int mTotalPriceValue;
	/**
	 * Running price total. Each add tap adds one `unitPrice`, and plus and minus add or subtract
	 * one.
	 */
	private double totalNum;
	private double unitPrice;

	private final String mDefaultValue = "1";
	private LinearLayout mButtonLayout;

	DecimalFormat df = new DecimalFormat("#####0.00");  
	
	private ButtonOnClickListener mButtonOnclick;
	
	public SelectAmountButton(Context context) {
		super(context);
		// In the layout editor nothing is inflated, so every view field stays null there.
		if (!isInEditMode()) {
			init(context);
		}
	}

	public SelectAmountButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			init(context);
		}
	}

	public SelectAmountButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode()) {
			init(context);
		}
	}

	/**
	 * 初始化界面
	 * @param context
	 */
	private void init(Context context) {

		View v = LayoutInflater.from(context).inflate(R.layout.delivery_item_layout, null);
		mSigleImageView = (ImageView) v.findViewById(R.id.add_sigle_imageview);
		mPlusImageView = (ImageView) v.findViewById(R.id.plus_imageview);
		mReduceImageView = (ImageView) v.findViewById(R.id.reduce_imageview);
		mAmountTextView = (TextView) v.findViewById(R.id.edittext_count);
		mButtonLayout = (LinearLayout) v.findViewById(R.id.count_selector_layout);
		mUnitPriceTextView = (TextView) v.findViewById(R.id.menu_price_textview);
		mNameTextView = (TextView) v.findViewById(R.id.menu_box_textview);

		mSigleImageView.setOnClickListener(this);
		mPlusImageView.setOnClickListener(this);
		mReduceImageView.setOnClickListener(this);
		addView(v);
	}

	@Override
	public void onClick(View v) {
				
		switch (v.getId()) {
		case R.id.add_sigle_imageview:
			showButtonLayout();
			break;
		case R.id.reduce_imageview:
			// Without a listener, `plus` and `reduce` are never called, so those taps leave the
			// count unchanged.
			if(mButtonOnclick!=null){
				mButtonOnclick.onClick(reduce(),REDUCE_BUTTON);
			}
			break;
		case R.id.plus_imageview:
			if(mButtonOnclick!=null){
				mButtonOnclick.onClick(plus(),PLUS_BUTTON);
			}
			break;

		default:
			break;
		}

	}
	
	private void hideButtonLayout(){
		mButtonLayout.setVisibility(View.GONE);
		mSigleImageView.setVisibility(View.VISIBLE);
	}
	
	private void showButtonLayout(){
		mButtonLayout.setVisibility(View.VISIBLE);
		mSigleImageView.setVisibility(View.GONE);
		
		// The count restarts at 1 each time the counter is shown.
		mAmountTextView.setText(mDefaultValue);
		
		String unitPriceString = mUnitPriceTextView.getText().toString().trim();
		if(!TextUtils.isEmpty(unitPriceString)){
			// Example: "￥12.50" becomes "12.50" and parses to 12.5. `totalNum` then grows by 12.5
			// and is sent with `SIGLE_BUTTON`. Text that is not a number throws
			// `NumberFormatException`.
			String priceString = unitPriceString.replace("￥", "");
			unitPrice = Double.parseDouble(priceString);
			totalNum = totalNum +unitPrice;
			if(mButtonOnclick!=null){
				mButtonOnclick.onClick(totalNum, SIGLE_BUTTON);
			}
		}
	}

	/**
	 * Returns the price change: 0 at the cap of 99.
	 */
	public double plus() {
		String currentValueString = mAmountTextView.getText().toString().trim();
		// The amount text must hold an integer, or `Integer.valueOf` throws
		// `NumberFormatException`.
		int currentValue = Integer.valueOf(currentValueString);
		if (currentValue >= 99) {
			// Plus stays disabled at the cap until `reduce` re-enables it.
			mPlusImageView.setClickable(false);
			return 0;
		} else {
			currentValue++;
			mAmountTextView.setText(String.valueOf(currentValue));
			totalNum=totalNum+unitPrice;
			// Example: count 3 with `unitPrice` 12.5 becomes 4, and `totalNum` grows by 12.5,
			// which is also returned.
			return unitPrice;
		}
	}

	public double reduce() {
		String currentValueString = mAmountTextView.getText().toString().trim();
		int currentValue = Integer.valueOf(currentValueString);
		// Count 1 steps to 0 and stays visible, returning `unitPrice`. The next tap sees 0,
		// collapses back to the add image and returns the running total.
		if (currentValue <= 0) {
			hideButtonLayout();
			return totalNum;
		} else {
			mPlusImageView.setClickable(true);
			currentValue--;
			mAmountTextView.setText(String.valueOf(currentValue));
			totalNum=totalNum-unitPrice;
			return unitPrice;
		}
	}

	public interface ButtonOnClickListener{
		
		/**
		 * `amount` is the running total for `SIGLE_BUTTON` and for a collapsing reduce, otherwise
		 * the one-step price (0 at the cap).
		 */
		public void onClick(double amount,int buttonType);
	}
	
	public void setmButtonOnclick(ButtonOnClickListener mButtonOnclick) {
		this.mButtonOnclick = mButtonOnclick;
	}
	/**
	 * 设置商品标题
	 * @param name
	 */
	public void setNameTextView(String name){
		this.mNameTextView.setText(name);
	}
	/**
	 * 设置商品单价
	 * @param vlaue
	 */
	public void setUnitPriceTextView(String vlaue){
		this.mUnitPriceTextView.setText(vlaue);
	}

	public TextView getmAmountTextView() {
		return mAmountTextView;
	}

	public TextView getmNameTextView() {
		return mNameTextView;
	}

	public LinearLayout getmButtonLayout() {
		return mButtonLayout;
	}

	public ImageView getmSigleImageView() {
		return mSigleImageView;
	}

	/**
	 * Only the field is replaced. Show and hide toggle the new view from then on, and no click
	 * listener is attached to it here.
	 */
	public void setmSigleImageView(ImageView mSigleImageView) {
		this.mSigleImageView = mSigleImageView;
	}
	
}
