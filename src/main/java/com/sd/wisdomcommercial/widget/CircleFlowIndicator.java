/*
 * Draws a row of page dots for a ViewFlow. setViewFlow reads the page count and page width, and
 * the flow then calls onScrolled and onSwitched. onScrolled passes a scroll position that counts
 * as if every page were laid out, and onSwitched passes the new page index. These are stored in
 * mCurrentScroll and mCurrentPosition, which onDraw turns into the active dot's x offset. Each
 * attach and scroll shows the row again and re-posts the fade-out runnable.
 */
package com.sd.wisdomcommercial.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.sd.wisdomcommercial.R;
import com.sd.wisdomcommercial.inface.FlowIndicator;

/**
 * A row of dots for a ViewFlow: one inactive dot per page and an active dot that follows the
 * scroll (or, with snap, jumps to the shown page). With fadeOut (ms) set, the row fades out
 * when the flow has not moved for that long and shows again on the next scroll.
 */
public class CircleFlowIndicator extends View implements FlowIndicator {

	private static final int STYLE_STROKE = 0;
	private static final int STYLE_FILL = 1;

	/**
	 * Both constructors replace this value with 4dp scaled by the screen density.
	 */
	private float mRadius = 4;
	private float mSpacing;
	private boolean mCentered = false;
	/**
	 * Zero or less turns fading off, because resetFadeOut then returns before posting anything.
	 */
	private int mFadeOutTime = 0;
	private boolean mSnap = false;
	private final Paint mPaintInactive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintActive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewFlow mViewFlow;
	/**
	 * Horizontal scroll in pixels, wrapped by onScrolled into the width of all pages together.
	 */
	private int mCurrentScroll = 0;
	private int mFlowWidth = 0;
	private int mCurrentPosition = 0;

	/**
	 * Fades the row out over 500 ms. It then sets INVISIBLE rather than GONE, so the row keeps its
	 * space in the layout.
	 */
	private final Runnable mFadeOut = new Runnable() {
		@Override
		public void run() {
			Animation animation = new AlphaAnimation(1.0f, 0.0f);
			animation.setDuration(500);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation a) {
				}

				@Override
				public void onAnimationRepeat(Animation a) {
				}

				@Override
				public void onAnimationEnd(Animation a) {
					setVisibility(View.INVISIBLE);
				}
			});
			startAnimation(animation);
		}
	};

	public CircleFlowIndicator(Context context) {
		super(context);
		float density = getResources().getDisplayMetrics().density;
		mRadius = 4 * density;
		mSpacing = mRadius;
		initColors(0xFFFFFFFF, 0x44FFFFFF, STYLE_FILL, STYLE_STROKE);
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleFlowIndicator);
		int activeType = a.getInt(R.styleable.CircleFlowIndicator_activeType, STYLE_FILL);
		int activeColor = a.getColor(R.styleable.CircleFlowIndicator_activeColor, 0xFFFFFFFF);
		int inactiveType = a.getInt(R.styleable.CircleFlowIndicator_inactiveType, STYLE_STROKE);
		int inactiveColor = a.getColor(R.styleable.CircleFlowIndicator_inactiveColor, 0x44FFFFFF);
		mRadius = a.getDimension(R.styleable.CircleFlowIndicator_radius, 4 * density);
		mSpacing = a.getDimension(R.styleable.CircleFlowIndicator_spacing, mRadius);
		mFadeOutTime = a.getInt(R.styleable.CircleFlowIndicator_fadeOut, 0);
		mCentered = a.getBoolean(R.styleable.CircleFlowIndicator_centered, false);
		mSnap = a.getBoolean(R.styleable.CircleFlowIndicator_snap, false);
		a.recycle();
		initColors(activeColor, inactiveColor, activeType, inactiveType);
	}

	/**
	 * Any active type other than STYLE_STROKE fills, and any inactive type other than STYLE_FILL
	 * strokes, so an unknown value falls back to the default style.
	 */
	private void initColors(int activeColor, int inactiveColor, int activeType, int inactiveType) {
		mPaintInactive.setStyle(inactiveType == STYLE_FILL ? Paint.Style.FILL : Paint.Style.STROKE);
		mPaintInactive.setColor(inactiveColor);
		mPaintActive.setStyle(activeType == STYLE_STROKE ? Paint.Style.STROKE : Paint.Style.FILL);
		mPaintActive.setColor(activeColor);
	}

	private int getCount() {
		// With no flow attached, three dots are measured and drawn.
		return mViewFlow != null ? mViewFlow.getViewsCount() : 3;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		// Distance from one dot's centre to the next: with radius 4 and spacing 4 it is 12.
		float separation = 2 * mRadius + mSpacing;
		float left = getPaddingLeft() + mRadius;
		if (mCentered) {
			// Example: 3 dots, radius 4, spacing 4 gives rowWidth 24 + 8 = 32; in a 100px view
			// without padding, left becomes 4 + 34 = 38.
			float rowWidth = count * 2 * mRadius + (count - 1) * mSpacing;
			left += (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2;
		}
		float cy = getPaddingTop() + mRadius;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * separation, cy, mRadius, mPaintInactive);
		}
		if (count == 0) {
			return;
		}
		float cx;
		// Without snap, the dot moves in proportion to the scroll: a scroll of 540 over 360px
		// pages is 1.5 pages, or 18px at a separation of 12. A width of 0 would divide by zero, so
		// the page index is used instead.
		if (mSnap || mFlowWidth == 0) {
			cx = mCurrentPosition * separation;
		} else {
			cx = mCurrentScroll * separation / mFlowWidth;
		}
		canvas.drawCircle(left + cx, cy, mRadius, mPaintActive);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		// The extra pixel covers the float-to-int truncation. For 3 dots of radius 4 and spacing 4
		// with no padding, the width is 24 + 8 + 1 = 33.
		int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius
				+ Math.max(0, count - 1) * mSpacing + 1);
		int height = (int) (2 * mRadius + getPaddingTop() + getPaddingBottom() + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	public void setViewFlow(ViewFlow view) {
		mViewFlow = view;
		// This is 0 if the flow has not been laid out yet; onScrolled reads it again later.
		mFlowWidth = view.getChildWidth();
		resetFadeOut();
		requestLayout();
		invalidate();
	}

	@Override
	public void onScrolled(int h, int v, int oldh, int oldv) {
		resetFadeOut();
		// The width is read again on every scroll because the flow's width can change, for example
		// on rotation.
		mFlowWidth = mViewFlow.getChildWidth();
		int total = mViewFlow.getViewsCount() * mFlowWidth;
		// Example: 3 pages of 360 make total 1080, so h = 1200 wraps to 120. An empty flow keeps h
		// as it is, which avoids a modulo by zero.
		mCurrentScroll = total != 0 ? h % total : h;
		invalidate();
	}

	@Override
	public void onSwitched(View view, int position) {
		mCurrentPosition = position;
		// Puts the scroll at the page's start, so the unsnapped dot sits exactly on the page until
		// the next scroll.
		mCurrentScroll = position * mFlowWidth;
		invalidate();
	}

	/** Shows the dots again and restarts the fade-out countdown. */
	private void resetFadeOut() {
		if (mFadeOutTime <= 0) {
			return;
		}
		// Removing the pending runnable and clearing any running fade keeps a single countdown,
		// measured from this call.
		removeCallbacks(mFadeOut);
		clearAnimation();
		setVisibility(View.VISIBLE);
		postDelayed(mFadeOut, mFadeOutTime);
	}
}
