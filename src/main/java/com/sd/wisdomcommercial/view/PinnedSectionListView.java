package com.sd.wisdomcommercial.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that keeps the section row of the rows at the top pinned above them while the list
 * scrolls; the next section row pushes it up. Section rows are those whose view type the adapter
 * reports as pinned. A tap on the pinned copy counts as a tap on its section row.
 */
public class PinnedSectionListView extends ListView {

	/** An adapter whose section rows are told apart by view type. */
	public interface PinnedSectionListAdapter extends ListAdapter {
		boolean isItemViewTypePinned(int viewType);
	}

	private View mPinnedView;
	private int mPinnedPosition = -1;
	private int mPinnedViewType = -1;
	/** How far the next section row pushes the pinned one up (0 or negative). */
	private int mTranslateY;
	private GradientDrawable mShadow;
	private int mShadowHeight;
	private boolean mTouchOnPinned;
	private OnScrollListener mDelegateScrollListener;

	private final OnScrollListener mOnScrollListener = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (mDelegateScrollListener != null) {
				mDelegateScrollListener.onScrollStateChanged(view, scrollState);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (mDelegateScrollListener != null) {
				mDelegateScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
			updatePinned(firstVisibleItem, visibleItemCount);
		}
	};

	public PinnedSectionListView(Context context) {
		super(context);
		init();
	}

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		super.setOnScrollListener(mOnScrollListener);
		setShadowVisible(true);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mDelegateScrollListener = l;
	}

	/** Shows or hides a short shadow under the pinned section row. */
	public void setShadowVisible(boolean visible) {
		if (visible) {
			mShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
					new int[] { 0x66000000, 0x00000000 });
			mShadowHeight = (int) (8 * getResources().getDisplayMetrics().density);
		} else {
			mShadow = null;
			mShadowHeight = 0;
		}
		invalidate();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		clearPinned();
		super.setAdapter(adapter);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		updatePinned(getFirstVisiblePosition(), getChildCount());
	}

	private PinnedSectionListAdapter getPinnedAdapter() {
		ListAdapter adapter = getAdapter();
		return adapter instanceof PinnedSectionListAdapter ? (PinnedSectionListAdapter) adapter : null;
	}

	private boolean isPinnedPosition(PinnedSectionListAdapter adapter, int position) {
		return adapter.isItemViewTypePinned(adapter.getItemViewType(position));
	}

	private void clearPinned() {
		mPinnedView = null;
		mPinnedPosition = -1;
		mPinnedViewType = -1;
		mTranslateY = 0;
	}

	private void updatePinned(int firstVisible, int visibleCount) {
		PinnedSectionListAdapter adapter = getPinnedAdapter();
		if (adapter == null || adapter.getCount() == 0 || visibleCount == 0 || getChildCount() == 0) {
			clearPinned();
			return;
		}
		// A section row lying exactly at the top needs no copy above it.
		int section = -1;
		for (int i = Math.min(firstVisible, adapter.getCount() - 1); i >= 0; i--) {
			if (isPinnedPosition(adapter, i)) {
				section = i;
				break;
			}
		}
		if (section < 0 || (section == firstVisible && getChildAt(0).getTop() >= getPaddingTop())) {
			clearPinned();
			invalidate();
			return;
		}
		if (section != mPinnedPosition || mPinnedView == null) {
			int viewType = adapter.getItemViewType(section);
			View recycled = viewType == mPinnedViewType ? mPinnedView : null;
			View view = adapter.getView(section, recycled, this);
			int width = getWidth() - getPaddingLeft() - getPaddingRight();
			view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
			mPinnedView = view;
			mPinnedPosition = section;
			mPinnedViewType = viewType;
		}
		// The next section row on screen pushes the pinned one up as it reaches it.
		mTranslateY = 0;
		int pinnedBottom = getPaddingTop() + mPinnedView.getHeight();
		for (int i = 1; i < getChildCount(); i++) {
			int position = firstVisible + i;
			if (position >= adapter.getCount()) {
				break;
			}
			if (isPinnedPosition(adapter, position)) {
				int top = getChildAt(i).getTop();
				if (top < pinnedBottom) {
					mTranslateY = top - pinnedBottom;
				}
				break;
			}
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mPinnedView != null) {
			int save = canvas.save();
			canvas.translate(getPaddingLeft(), getPaddingTop() + mTranslateY);
			mPinnedView.draw(canvas);
			if (mShadow != null) {
				mShadow.setBounds(0, mPinnedView.getHeight(), mPinnedView.getWidth(),
						mPinnedView.getHeight() + mShadowHeight);
				mShadow.draw(canvas);
			}
			canvas.restoreToCount(save);
		}
	}

	private boolean isOnPinned(float x, float y) {
		if (mPinnedView == null) {
			return false;
		}
		float top = getPaddingTop() + mTranslateY;
		return y >= top && y < top + mPinnedView.getHeight() && x >= getPaddingLeft()
				&& x < getPaddingLeft() + mPinnedView.getWidth();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_DOWN) {
			mTouchOnPinned = isOnPinned(ev.getX(), ev.getY());
		}
		if (mTouchOnPinned) {
			// The rows under the pinned copy don't get this touch.
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				mTouchOnPinned = false;
				if (action == MotionEvent.ACTION_UP && isOnPinned(ev.getX(), ev.getY())) {
					ListAdapter adapter = getAdapter();
					performItemClick(mPinnedView, mPinnedPosition, adapter.getItemId(mPinnedPosition));
				}
			}
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
}
