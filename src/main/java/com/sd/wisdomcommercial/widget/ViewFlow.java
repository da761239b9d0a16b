package com.sd.wisdomcommercial.widget;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import com.sd.wisdomcommercial.R;
import com.sd.wisdomcommercial.inface.FlowIndicator;

/**
 * Horizontal pager: one adapter view fills the width, and a swipe or fling moves to the next or
 * previous one. Only the current view and up to sidebuffer views on each side are kept as
 * children; views leaving that window are handed back to the adapter as convert views.
 */
public class ViewFlow extends AdapterView<Adapter> {

	private static final int SNAP_VELOCITY = 1000;
	private static final int INVALID_SCREEN = -1;
	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;

	/** Told when the shown view changes. */
	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	private final LinkedList<View> mLoadedViews = new LinkedList<View>();
	/** Adapter position of mLoadedViews' first view. */
	private int mFirstLoaded;
	/** Index in mLoadedViews of the view shown. */
	private int mCurrentBufferIndex;
	/** Adapter position of the view shown. */
	private int mCurrentAdapterIndex;
	private int mSideBuffer = 2;
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchState = TOUCH_STATE_REST;
	private float mLastMotionX;
	private float mLastMotionY;
	private int mTouchSlop;
	private int mMaximumVelocity;
	private int mNextScreen = INVALID_SCREEN;
	private Adapter mAdapter;
	private AdapterDataSetObserver mDataSetObserver;
	private FlowIndicator mIndicator;
	private ViewSwitchListener mViewSwitchListener;
	private int mLastOrientation = -1;

	public ViewFlow(Context context) {
		super(context);
		init();
	}

	public ViewFlow(Context context, int sideBuffer) {
		super(context);
		mSideBuffer = sideBuffer;
		init();
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewFlow);
		mSideBuffer = a.getInt(R.styleable.ViewFlow_sidebuffer, 2);
		a.recycle();
		init();
	}

	private void init() {
		mScroller = new Scroller(getContext());
		ViewConfiguration configuration = ViewConfiguration.get(getContext());
		mTouchSlop = configuration.getScaledTouchSlop();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	/**
	 * Public (View's is protected) so that an activity handling configuration changes itself can
	 * pass them on: after an orientation change the pages are laid out at the new width and the
	 * shown page is scrolled back into place.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation != mLastOrientation) {
			mLastOrientation = newConfig.orientation;
			requestLayout();
		}
	}

	/** Number of adapter views. */
	public int getViewsCount() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	/** Width of one page. */
	public int getChildWidth() {
		return getWidth();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, 0, child.getLayoutParams().height);
			child.measure(childWidthSpec, childHeightSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		int height;
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else if (heightMode == MeasureSpec.AT_MOST) {
			height = Math.min(maxHeight, heightSize);
		} else {
			height = maxHeight;
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childLeft = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				int childWidth = child.getMeasuredWidth();
				child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
				childLeft += childWidth;
			}
		}
		// Unless a scroll is under way, keep the shown page exactly in view (the width may have
		// changed, or views before it may have been added or removed).
		if (mScroller.isFinished() && mTouchState == TOUCH_STATE_REST) {
			scrollTo(mCurrentBufferIndex * getWidth(), 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (getChildCount() == 0) {
			return false;
		}
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = ev.getX();
			mLastMotionY = ev.getY();
			mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
			obtainVelocityTracker().addMovement(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			obtainVelocityTracker().addMovement(ev);
			float dx = Math.abs(ev.getX() - mLastMotionX);
			float dy = Math.abs(ev.getY() - mLastMotionY);
			if (dx > mTouchSlop && dx > dy) {
				startDragging(ev);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTouchState = TOUCH_STATE_REST;
			recycleVelocityTracker();
			break;
		default:
			break;
		}
		return mTouchState == TOUCH_STATE_SCROLLING;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getChildCount() == 0) {
			return false;
		}
		obtainVelocityTracker().addMovement(ev);
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = ev.getX();
			mLastMotionY = ev.getY();
			mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mTouchState != TOUCH_STATE_SCROLLING && Math.abs(ev.getX() - mLastMotionX) > mTouchSlop) {
				startDragging(ev);
			}
			if (mTouchState == TOUCH_STATE_SCROLLING) {
				int deltaX = (int) (mLastMotionX - ev.getX());
				mLastMotionX = ev.getX();
				int scrollX = getScrollX();
				int maxScroll = (getChildCount() - 1) * getWidth();
				int target = Math.max(0, Math.min(maxScroll, scrollX + deltaX));
				scrollBy(target - scrollX, 0);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mTouchState == TOUCH_STATE_SCROLLING) {
				mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
				int velocityX = (int) mVelocityTracker.getXVelocity();
				if (velocityX > SNAP_VELOCITY && mCurrentBufferIndex > 0) {
					snapToScreen(mCurrentBufferIndex - 1);
				} else if (velocityX < -SNAP_VELOCITY && mCurrentBufferIndex < getChildCount() - 1) {
					snapToScreen(mCurrentBufferIndex + 1);
				} else {
					snapToDestination();
				}
			}
			mTouchState = TOUCH_STATE_REST;
			recycleVelocityTracker();
			break;
		case MotionEvent.ACTION_CANCEL:
			snapToDestination();
			mTouchState = TOUCH_STATE_REST;
			recycleVelocityTracker();
			break;
		default:
			break;
		}
		return true;
	}

	private void startDragging(MotionEvent ev) {
		mTouchState = TOUCH_STATE_SCROLLING;
		mLastMotionX = ev.getX();
		// A list or scroll view holding this flow must not take the horizontal drag.
		ViewParent parent = getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(true);
		}
	}

	private VelocityTracker obtainVelocityTracker() {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		return mVelocityTracker;
	}

	private void recycleVelocityTracker() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	@Override
	protected void onScrollChanged(int h, int v, int oldh, int oldv) {
		super.onScrollChanged(h, v, oldh, oldv);
		if (mIndicator != null) {
			// The indicator sees the scroll as if every adapter view were laid out.
			int hPerceived = h + (mCurrentAdapterIndex - mCurrentBufferIndex) * getChildWidth();
			mIndicator.onScrolled(hPerceived, v, oldh, oldv);
		}
	}

	private void snapToDestination() {
		int width = getWidth();
		if (width == 0) {
			return;
		}
		snapToScreen((getScrollX() + width / 2) / width);
	}

	private void snapToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		mNextScreen = whichScreen;
		int delta = whichScreen * getWidth() - getScrollX();
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		} else if (mNextScreen != INVALID_SCREEN) {
			int next = mNextScreen;
			mNextScreen = INVALID_SCREEN;
			if (next != mCurrentBufferIndex) {
				showAdapterPosition(mFirstLoaded + next);
			}
		}
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		setAdapter(adapter, 0);
	}

	/** Sets the adapter and shows its view at initialPosition. */
	public void setAdapter(Adapter adapter, int initialPosition) {
		if (mAdapter != null && mDataSetObserver != null) {
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
		}
		recycleAll(null);
		mAdapter = adapter;
		if (mAdapter != null) {
			mDataSetObserver = new AdapterDataSetObserver();
			mAdapter.registerDataSetObserver(mDataSetObserver);
		}
		if (mIndicator != null) {
			// the number of dots follows the adapter
			mIndicator.setViewFlow(this);
		}
		if (mAdapter == null || mAdapter.getCount() == 0) {
			mCurrentAdapterIndex = 0;
			mCurrentBufferIndex = 0;
			requestLayout();
			return;
		}
		setSelection(initialPosition);
	}

	@Override
	public View getSelectedView() {
		return mCurrentBufferIndex < mLoadedViews.size() ? mLoadedViews.get(mCurrentBufferIndex) : null;
	}

	@Override
	public int getSelectedItemPosition() {
		return mCurrentAdapterIndex;
	}

	/** Shows the adapter view at position at once, without scrolling to it. */
	@Override
	public void setSelection(int position) {
		mNextScreen = INVALID_SCREEN;
		mScroller.forceFinished(true);
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return;
		}
		showAdapterPosition(position);
	}

	/** Attaches the indicator, which then follows this flow's scroll and switches. */
	public void setFlowIndicator(FlowIndicator flowIndicator) {
		mIndicator = flowIndicator;
		mIndicator.setViewFlow(this);
	}

	public void setOnViewSwitchListener(ViewSwitchListener l) {
		mViewSwitchListener = l;
	}

	/**
	 * Makes position the shown view: keeps loaded views still inside the new window, loads the
	 * missing ones (reusing those that fell out), scrolls to it and tells the indicator and the
	 * listener.
	 */
	private void showAdapterPosition(int position) {
		int count = mAdapter.getCount();
		position = Math.max(0, Math.min(position, count - 1));
		int first = Math.max(0, position - mSideBuffer);
		int last = Math.min(count - 1, position + mSideBuffer);
		List<View> recycled = new ArrayList<View>();
		int loadedLast = mFirstLoaded + mLoadedViews.size() - 1;
		if (mLoadedViews.isEmpty() || first > loadedLast || last < mFirstLoaded) {
			recycleAll(recycled);
			mFirstLoaded = first;
		}
		while (!mLoadedViews.isEmpty() && mFirstLoaded < first) {
			View v = mLoadedViews.removeFirst();
			removeViewInLayout(v);
			recycled.add(v);
			mFirstLoaded++;
		}
		while (!mLoadedViews.isEmpty() && mFirstLoaded + mLoadedViews.size() - 1 > last) {
			View v = mLoadedViews.removeLast();
			removeViewInLayout(v);
			recycled.add(v);
		}
		if (mLoadedViews.isEmpty()) {
			mFirstLoaded = first;
		}
		while (mFirstLoaded > first) {
			mFirstLoaded--;
			View v = makeView(mFirstLoaded, recycled, 0);
			mLoadedViews.addFirst(v);
		}
		while (mFirstLoaded + mLoadedViews.size() - 1 < last) {
			int p = mFirstLoaded + mLoadedViews.size();
			View v = makeView(p, recycled, -1);
			mLoadedViews.addLast(v);
		}
		mCurrentAdapterIndex = position;
		mCurrentBufferIndex = position - mFirstLoaded;
		if (getWidth() > 0) {
			// Place the pages now, so the shown one doesn't jump until the next layout pass.
			measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
			layout(getLeft(), getTop(), getRight(), getBottom());
		}
		requestLayout();
		View current = mLoadedViews.get(mCurrentBufferIndex);
		if (mIndicator != null) {
			mIndicator.onSwitched(current, mCurrentAdapterIndex);
		}
		if (mViewSwitchListener != null) {
			mViewSwitchListener.onSwitched(current, mCurrentAdapterIndex);
		}
	}

	private View makeView(int position, List<View> recycled, int index) {
		View convert = recycled.isEmpty() ? null : recycled.remove(0);
		View child = mAdapter.getView(position, convert, this);
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, 0);
		}
		addViewInLayout(child, index, params, true);
		return child;
	}

	private void recycleAll(List<View> into) {
		for (View v : mLoadedViews) {
			removeViewInLayout(v);
			if (into != null) {
				into.add(v);
			}
		}
		mLoadedViews.clear();
	}

	private class AdapterDataSetObserver extends DataSetObserver {
		@Override
		public void onChanged() {
			// Reload every view, keeping the shown position where it still exists.
			recycleAll(null);
			if (mIndicator != null) {
				mIndicator.setViewFlow(ViewFlow.this);
			}
			if (mAdapter.getCount() > 0) {
				showAdapterPosition(mCurrentAdapterIndex);
			} else {
				requestLayout();
			}
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	}
}
