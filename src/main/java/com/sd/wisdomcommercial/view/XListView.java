package com.sd.wisdomcommercial.view;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import com.sd.wisdomcommercial.R;

/**
 * ListView with pull to refresh (header) and load more (footer). The header is always row 0, so
 * adapter item i sits at list position i + 1; the footer row comes after the last item. Neither
 * row is selectable, so item clicks never reach them.
 */
public class XListView extends ListView {

	/** A pull moves the header or footer by the finger's distance divided by this. */
	private static final float OFFSET_RADIO = 1.8f;
	/** The footer must be pulled up this far (px) before release loads more. */
	private static final int PULL_LOAD_MORE_DELTA = 50;
	private static final int SCROLL_DURATION = 400;

	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	private static final int SCROLL_BACK_HEADER = 0;
	private static final int SCROLL_BACK_FOOTER = 1;

	private IXListViewListener mListViewListener;
	private Scroller mScroller;
	private int mScrollBack;
	private float mLastY = -1;

	// header
	private LinearLayout mHeaderView;
	private View mHeaderContainer;
	private View mHeaderContent;
	private View mHeaderArrow;
	private View mHeaderProgress;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private int mHeaderContentHeight;
	private int mHeaderState = STATE_NORMAL;
	private Animation mRotateUp;
	private Animation mRotateDown;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	// footer
	private View mFooterView;
	private View mFooterContent;
	private View mFooterProgress;
	private TextView mFooterHint;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	private boolean mIsFooterReady = false;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mScroller = new Scroller(context);
		LayoutInflater inflater = LayoutInflater.from(context);

		// The inflated header sits in a wrapper whose height is the visible part of the pull.
		mHeaderView = new LinearLayout(context);
		mHeaderView.setGravity(Gravity.BOTTOM);
		mHeaderContainer = inflater.inflate(R.layout.xlistview_header, mHeaderView, false);
		mHeaderView.addView(mHeaderContainer, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0));
		mHeaderContent = mHeaderContainer.findViewById(R.id.xlistview_header_content);
		mHeaderArrow = mHeaderContainer.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = mHeaderContainer.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_time);
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		mHeaderContentHeight = lp != null && lp.height > 0 ? lp.height
				: (int) (60 * getResources().getDisplayMetrics().density);
		addHeaderView(mHeaderView, null, false);
		setHeaderDividersEnabled(false);

		mRotateUp = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateUp.setDuration(180);
		mRotateUp.setFillAfter(true);
		mRotateDown = new RotateAnimation(-180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateDown.setDuration(180);
		mRotateDown.setFillAfter(true);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		// Hidden until setPullLoadEnable(true).
		mFooterContent.setVisibility(View.GONE);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer is added once, on the first adapter, so it stays the last row.
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView, null, false);
			setFooterDividersEnabled(false);
		}
		super.setAdapter(adapter);
	}

	/** Turns pull to refresh on or off; when off the header stays hidden. */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	/** Turns load more on or off; when off the footer is hidden and a pull up does nothing. */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!enable) {
			mPullLoading = false;
			mFooterContent.setVisibility(View.GONE);
			mFooterView.setOnClickListener(null);
		} else {
			mPullLoading = false;
			mFooterContent.setVisibility(View.VISIBLE);
			setFooterState(STATE_NORMAL);
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	/** Ends a refresh: the header scrolls away and its time shows now. */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderTime.setText(new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date()));
			setHeaderState(STATE_NORMAL);
			resetHeaderHeight();
		}
	}

	/** Ends a load more: the footer shows its normal hint again. */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	private int getHeaderVisibleHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
		lp.height = Math.max(0, height);
		mHeaderContainer.setLayoutParams(lp);
	}

	private void setHeaderState(int state) {
		if (state == mHeaderState) {
			return;
		}
		if (state == STATE_LOADING) {
			mHeaderArrow.clearAnimation();
			mHeaderArrow.setVisibility(View.INVISIBLE);
			mHeaderProgress.setVisibility(View.VISIBLE);
			mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		} else {
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderProgress.setVisibility(View.INVISIBLE);
			if (state == STATE_READY) {
				mHeaderArrow.clearAnimation();
				mHeaderArrow.startAnimation(mRotateUp);
				mHeaderHint.setText(R.string.xlistview_header_hint_ready);
			} else {
				if (mHeaderState == STATE_READY) {
					mHeaderArrow.startAnimation(mRotateDown);
				} else {
					mHeaderArrow.clearAnimation();
				}
				mHeaderHint.setText(R.string.xlistview_header_hint_normal);
			}
		}
		mHeaderState = state;
	}

	private void setFooterState(int state) {
		mFooterProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		mFooterHint.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		mFooterHint.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
				: R.string.xlistview_footer_hint_normal);
	}

	private int getFooterPull() {
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterPull(int pull) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.bottomMargin = Math.max(0, pull);
		mFooterContent.setLayoutParams(lp);
	}

	private void updateHeaderHeight(float delta) {
		setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
		if (mEnablePullRefresh && !mPullRefreshing) {
			setHeaderState(getHeaderVisibleHeight() > mHeaderContentHeight ? STATE_READY : STATE_NORMAL);
		}
		setSelection(0); // keeps the header in view while it is pulled
	}

	/** Scrolls the header back: fully away, or to its content height while refreshing. */
	private void resetHeaderHeight() {
		int height = getHeaderVisibleHeight();
		if (height == 0 || (mPullRefreshing && height <= mHeaderContentHeight)) {
			return;
		}
		int finalHeight = mPullRefreshing ? mHeaderContentHeight : 0;
		mScrollBack = SCROLL_BACK_HEADER;
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private void updateFooterHeight(float delta) {
		int pull = getFooterPull() + (int) delta;
		if (mEnablePullLoad && !mPullLoading) {
			setFooterState(pull > PULL_LOAD_MORE_DELTA ? STATE_READY : STATE_NORMAL);
		}
		setFooterPull(pull);
	}

	private void resetFooterHeight() {
		int pull = getFooterPull();
		if (pull > 0) {
			mScrollBack = SCROLL_BACK_FOOTER;
			mScroller.startScroll(0, pull, 0, -pull, SCROLL_DURATION);
			invalidate();
		}
	}

	private void startRefresh() {
		mPullRefreshing = true;
		setHeaderState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (getFirstVisiblePosition() == 0 && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				// at the top and pulling down, or the header is already out
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (getLastVisiblePosition() == getCount() - 1 && mEnablePullLoad
					&& (getFooterPull() > 0 || deltaY < 0)) {
				// at the bottom and pulling up, or the footer is already pulled
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		default: // up or cancel
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				if (mEnablePullRefresh && !mPullRefreshing
						&& getHeaderVisibleHeight() > mHeaderContentHeight) {
					startRefresh();
				}
				resetHeaderHeight();
			}
			if (getLastVisiblePosition() == getCount() - 1) {
				if (mEnablePullLoad && getFooterPull() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			if (mScrollBack == SCROLL_BACK_HEADER) {
				setHeaderVisibleHeight(mScroller.getCurrY());
			} else {
				setFooterPull(mScroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}

	/** Told when the user pulls down to refresh or pulls up (or taps the footer) to load more. */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
