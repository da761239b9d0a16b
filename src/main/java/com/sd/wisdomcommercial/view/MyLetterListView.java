/*
 * Draws the 26 letters A–Z in equal rows down the padded height and turns touches into letter
 * callbacks. onTouchEvent maps the finger's y to a row, stores it in mChoose and sets mTouching;
 * onDraw reads both to tint the chosen letter and shade the background. A press reports its letter
 * at once, a move reports only when the row changes, and up or cancel reports the last chosen
 * letter with touching false before clearing the choice.
 */
package com.sd.wisdomcommercial.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.sd.wisdomcommercial.R;

/**
 * 字母索引条: the letters A–Z from top to bottom. Touching or sliding over a letter reports it
 * with touching = true; lifting the finger reports the last letter with touching = false.
 */
public class MyLetterListView extends View {

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
			"L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private OnTouchingLetterChangedListener mListener;
	/**
	 * -1 means no letter is chosen, so onDraw highlights none and up or cancel skips the final
	 * report.
	 */
	private int mChoose = -1;
	private boolean mTouching;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mTextSize;

	public MyLetterListView(Context context) {
		this(context, null);
	}

	public MyLetterListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyLetterListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float defaultSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				getResources().getDisplayMetrics());
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyLetterListView);
		// Uses mltextSize from XML, otherwise 12sp converted to pixels for the current screen.
		mTextSize = a.getDimension(R.styleable.MyLetterListView_mltextSize, defaultSize);
		a.recycle();
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mTouching) {
			canvas.drawColor(0x40000000);
		}
		int width = getWidth();
		float rowHeight = (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / LETTERS.length;
		mPaint.setTextSize(mTextSize);
		for (int i = 0; i < LETTERS.length; i++) {
			mPaint.setColor(i == mChoose ? Color.parseColor("#3399ff") : Color.parseColor("#666666"));
			mPaint.setFakeBoldText(i == mChoose);
			float x = (width - mPaint.measureText(LETTERS[i])) / 2;
			// Puts the baseline at the row's middle plus half the text size; for example rowHeight
			// 20 and mTextSize 12 put row 0's baseline 16px below the top padding.
			float y = getPaddingTop() + rowHeight * i + (rowHeight + mTextSize) / 2;
			canvas.drawText(LETTERS[i], x, y, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// The height guard avoids dividing by zero before layout. Example: padded height 520 and y
		// 130 below the top padding give 130 / 520 * 26 = 6.5, truncated to 6 ("G"); touches above
		// or below the bar are clamped to A or Z on the next line.
		int index = height <= 0 ? 0 : (int) ((event.getY() - getPaddingTop()) / height * LETTERS.length);
		index = Math.max(0, Math.min(LETTERS.length - 1, index));
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mTouching = true;
			mChoose = index;
			if (mListener != null) {
				mListener.onTouchingLetterChanged(true, LETTERS[index]);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			if (index != mChoose) {
				mChoose = index;
				if (mListener != null) {
					mListener.onTouchingLetterChanged(true, LETTERS[index]);
				}
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTouching = false;
			if (mListener != null && mChoose >= 0) {
				mListener.onTouchingLetterChanged(false, LETTERS[mChoose]);
			}
			mChoose = -1;
			invalidate();
			break;
		default:
			break;
		}
		// Returns true for every action so this view keeps getting the move and up events of the
		// same gesture.
		return true;
	}

	public interface OnTouchingLetterChangedListener {
		/** touching is true while a letter is touched and false when the finger lifts. */
		public void onTouchingLetterChanged(boolean touching, String letter);
	}
}
