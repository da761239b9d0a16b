/*
 * Keeps two scroll values: mNextX, the wanted scroll, is changed by gestures and the scroller, and
 * mCurrentX is the scroll last laid out. Each onLayout clamps mNextX into 0..mMaxX and turns the
 * difference into a shift dx. It then drops children that the shift pushes off screen, queueing
 * them for reuse, and adds adapter views on the right and left to fill the gaps. Finally it lays
 * out the children in a row moved by dx. While a fling runs, a layout request is posted after each
 * pass, which moves the list frame by frame.
 */
package com.sd.wisdomcommercial.widget;

import java.util.LinkedList;
import java.util.Queue;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A list laid out left to right that scrolls and flings sideways. Only the views on screen are
 * children; those scrolled off are reused as convert views. A tap on a view reports its adapter
 * index as the position to the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/** Adapter index of the view just left of the first child. */
	private int mLeftViewIndex = -1;
	/** Adapter index of the next view to add on the right. */
	private int mRightViewIndex = 0;
	/**
	 * mCurrentX and mNextX are scroll offsets in pixels measured from the list's start.
	 */
	private int mCurrentX;
	private int mNextX;
	/**
	 * The scroll limit is unknown until the last item has been added; fillListRight sets it then.
	 */
	private int mMaxX = Integer.MAX_VALUE;
	/** Left edge of the first child. */
	private int mDisplayOffset = 0;
	private Scroller mScroller;
	private GestureDetector mGesture;
	/**
	 * Views removed from either side wait here until the adapter gets them back as convert views.
	 */
	private final Queue<View> mRemovedViewQueue = new LinkedList<View>();
	private boolean mDataChanged = false;

	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// onLayout rebuilds the children from the start and then restores this scroll
			// position.
			mDataChanged = true;
			invalidate();
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			// An invalidated data set starts over at the beginning.
			reset();
			invalidate();
			requestLayout();
		}
	};

	/**
	 * Posted rather than called directly, so the next layout runs after the current pass ends.
	 */
	private final Runnable mRequestLayout = new Runnable() {
		@Override
		public void run() {
			requestLayout();
		}
	};

	public HorizontalListView(Context context) {
		super(context);
		init();
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mScroller = new Scroller(getContext());
		mGesture = new GestureDetector(getContext(), mOnGesture);
	}

	/**
	 * Empties the children but keeps the queue of reusable views.
	 */
	private void reset() {
		mLeftViewIndex = -1;
		mRightViewIndex = 0;
		mDisplayOffset = 0;
		mCurrentX = 0;
		mNextX = 0;
		mMaxX = Integer.MAX_VALUE;
		mScroller.forceFinished(true);
		removeAllViewsInLayout();
		requestLayout();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		// The old adapter's views must not reach the new adapter as convert views.
		mRemovedViewQueue.clear();
		reset();
	}

	/** No item is ever selected: the list is for touch. */
	@Override
	public View getSelectedView() {
		return null;
	}

	/** Selection is not kept (see getSelectedView). */
	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		// Super's measurement stands when the height is exact or there is no item to size by.
		if (heightMode == MeasureSpec.EXACTLY || mAdapter == null || mAdapter.getCount() == 0) {
			return;
		}
		// wrap_content: as tall as the first item.
		View child = getChildCount() > 0 ? getChildAt(0) : null;
		if (child == null) {
			// Item 0 is made only to read its height, then handed back to the queue so it is
			// reused later.
			child = mAdapter.getView(0, mRemovedViewQueue.poll(), this);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			int childHeightSpec = params != null && params.height >= 0
					? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
			mRemovedViewQueue.offer(child);
		}
		int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
		if (heightMode == MeasureSpec.AT_MOST) {
			height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
		}
		setMeasuredDimension(getMeasuredWidth(), height);
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		// Items default to their own width and the list's height.
		return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}

	private void addAndMeasureChild(View child, int viewPos) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = generateDefaultLayoutParams();
		}
		addViewInLayout(child, viewPos, params, true);
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// An item with no fixed width may be as wide as the list.
		int widthSpec = params.width >= 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST);
		int heightSpec;
		if (params.height >= 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
		} else if (params.height == ViewGroup.LayoutParams.MATCH_PARENT) {
			heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		} else {
			heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
		}
		child.measure(widthSpec, heightSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			return;
		}
		if (mDataChanged) {
			// Rebuild from the start, then scroll back to where the list was.
			int oldCurrentX = mCurrentX;
			reset();
			mNextX = oldCurrentX;
			mDataChanged = false;
		}
		if (mScroller.computeScrollOffset()) {
			mNextX = mScroller.getCurrX();
		}
		if (mNextX <= 0) {
			mNextX = 0;
			mScroller.forceFinished(true);
		}
		if (mNextX >= mMaxX) {
			mNextX = mMaxX;
			mScroller.forceFinished(true);
		}
		// dx is positive when the content moves right. Example: mCurrentX 100 and mNextX 130 give
		// dx = -30, which moves every child 30px left.
		int dx = mCurrentX - mNextX;
		removeNonVisibleItems(dx);
		fillList(dx);
		positionItems(dx);
		mCurrentX = mNextX;
		if (!mScroller.isFinished()) {
			post(mRequestLayout);
		}
	}

	private void fillList(int dx) {
		int edge = 0;
		View child = getChildAt(getChildCount() - 1);
		if (child != null) {
			edge = child.getRight();
		}
		fillListRight(edge, dx);
		edge = 0;
		child = getChildAt(0);
		if (child != null) {
			edge = child.getLeft();
		}
		fillListLeft(edge, dx);
	}

	private void fillListRight(int rightEdge, int dx) {
		// Adds items while the right edge after the shift still lies inside the width and the
		// adapter has more.
		while (rightEdge + dx < getWidth() && mRightViewIndex < mAdapter.getCount()) {
			View child = mAdapter.getView(mRightViewIndex, mRemovedViewQueue.poll(), this);
			addAndMeasureChild(child, -1);
			rightEdge += child.getMeasuredWidth();
			if (mRightViewIndex == mAdapter.getCount() - 1) {
				// The last item's right edge fixes how far the list can scroll.
				mMaxX = Math.max(0, mCurrentX + rightEdge - getWidth());
			}
			mRightViewIndex++;
		}
	}

	private void fillListLeft(int leftEdge, int dx) {
		// A left edge still above 0 after the shift leaves a gap, which the item before the first
		// child fills while one exists.
		while (leftEdge + dx > 0 && mLeftViewIndex >= 0) {
			View child = mAdapter.getView(mLeftViewIndex, mRemovedViewQueue.poll(), this);
			addAndMeasureChild(child, 0);
			leftEdge -= child.getMeasuredWidth();
			mLeftViewIndex--;
			// The offset moves left by the added width, so positionItems starts the row at the new
			// first child.
			mDisplayOffset -= child.getMeasuredWidth();
		}
	}

	private void removeNonVisibleItems(int dx) {
		View child = getChildAt(0);
		// A child whose right edge ends at or before 0 is off screen. The next child becomes
		// first, so the offset grows by the removed width.
		while (child != null && child.getRight() + dx <= 0) {
			mDisplayOffset += child.getMeasuredWidth();
			mRemovedViewQueue.offer(child);
			removeViewInLayout(child);
			mLeftViewIndex++;
			child = getChildAt(0);
		}
		child = getChildAt(getChildCount() - 1);
		while (child != null && child.getLeft() + dx >= getWidth()) {
			mRemovedViewQueue.offer(child);
			removeViewInLayout(child);
			// Stepping the index back makes fillListRight fetch this item again when it returns to
			// view.
			mRightViewIndex--;
			child = getChildAt(getChildCount() - 1);
		}
	}

	private void positionItems(int dx) {
		if (getChildCount() == 0) {
			return;
		}
		// The offset takes the shift, and the children are then placed one after another from it.
		mDisplayOffset += dx;
		int left = mDisplayOffset;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int childWidth = child.getMeasuredWidth();
			child.layout(left, getPaddingTop(), left + childWidth, getPaddingTop() + child.getMeasuredHeight());
			left += childWidth;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		// The detector sees every event even when a child handled it; the event counts as handled
		// if either did.
		handled |= mGesture.onTouchEvent(ev);
		return handled;
	}

	private final GestureDetector.SimpleOnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			// A touch stops any fling. Returning true keeps the detector receiving the rest of the
			// gesture.
			mScroller.forceFinished(true);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// The velocity is negated because a leftward swipe, which has negative velocity,
			// should increase the scroll.
			mScroller.fling(mNextX, 0, (int) -velocityX, 0, 0, mMaxX == Integer.MAX_VALUE ? mNextX : mMaxX, 0, 0);
			requestLayout();
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (Math.abs(distanceX) > Math.abs(distanceY)) {
				// A page that scrolls vertically must leave this sideways drag to the list.
				ViewParent parent = getParent();
				if (parent != null) {
					parent.requestDisallowInterceptTouchEvent(true);
				}
			}
			// distanceX is the previous x minus the current x, so it is positive when the finger
			// moves left, and the scroll grows.
			mNextX += (int) distanceX;
			requestLayout();
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			Rect viewRect = new Rect();
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				child.getHitRect(viewRect);
				if (viewRect.contains((int) e.getX(), (int) e.getY())) {
					// The first child is item mLeftViewIndex + 1. With mLeftViewIndex 4, the third
					// child (i = 2) is position 7.
					int position = mLeftViewIndex + 1 + i;
					performItemClick(child, position, mAdapter.getItemId(position));
					return true;
				}
			}
			return false;
		}
	};
}
