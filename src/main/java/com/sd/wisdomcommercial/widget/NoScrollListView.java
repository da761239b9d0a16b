package com.sd.wisdomcommercial.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that never scrolls inside a scrolling parent: there it is given no height limit, and
 * it then takes the height of all its rows so the parent scrolls them. Given a bounded height (as
 * the Home page's own list is), it scrolls its rows itself like any ListView.
 */
public class NoScrollListView extends ListView {

	public NoScrollListView(Context context) {
		super(context);
	}

	public NoScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, allRows(heightMeasureSpec));
	}

	/** A ListView or GridView measures only one row under UNSPECIFIED; AT_MOST a huge size measures all. */
	static int allRows(int heightMeasureSpec) {
		return MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
				? MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST) : heightMeasureSpec;
	}
}
