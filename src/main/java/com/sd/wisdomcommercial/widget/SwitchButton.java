/*
 * Measures and paints the switch itself, with no drawables: a rounded track and a round knob, both
 * chosen from isChecked.
 */
package com.sd.wisdomcommercial.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * On/off slide switch. A tap toggles it (CompoundButton), which calls the
 * OnCheckedChangeListener; the track is green with the knob on the right when on, grey with the
 * knob on the left when off.
 */
public class SwitchButton extends CompoundButton {

	private static final int COLOR_ON = 0xFF4CD964;
	private static final int COLOR_OFF = 0xFFCCCCCC;
	private static final int COLOR_THUMB = 0xFFFFFFFF;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();

	public SwitchButton(Context context) {
		super(context);
		init();
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setClickable(true);
		setFocusable(true);
	}

	@Override
	public void setChecked(boolean checked) {
		// The drawing reads isChecked, so a change has to trigger a redraw.
		super.setChecked(checked);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// Wants 52x30dp plus padding; resolveSize lets an exact or limiting spec from the parent
		// take over.
		int width = (int) (52 * density) + getPaddingLeft() + getPaddingRight();
		int height = (int) (30 * density) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float right = getWidth() - getPaddingRight();
		float bottom = getHeight() - getPaddingBottom();
		float height = bottom - top;
		if (right <= left || height <= 0) {
			return;
		}
		// A radius of half the height rounds the track's ends fully. Example: 30dp at density 2 is
		// 60px, so the radius is 30, the inset 6, and the knob radius 24.
		float radius = height / 2;
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(isChecked() ? COLOR_ON : COLOR_OFF);
		mRect.set(left, top, right, bottom);
		canvas.drawRoundRect(mRect, radius, radius, mPaint);
		float inset = height / 10;
		// The knob's centre sits one radius in from the right edge when on and from the left edge
		// when off.
		float cx = isChecked() ? right - radius : left + radius;
		mPaint.setColor(COLOR_THUMB);
		canvas.drawCircle(cx, top + radius, radius - inset, mPaint);
	}
}
