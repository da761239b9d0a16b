package com.sd.wisdomcommercial.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that takes the height of all its rows when its parent gives it no height limit, as a
 * list header does; a plain GridView measures only its first row there.
 */
public class NoScrollGridView extends GridView {

	public NoScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, NoScrollListView.allRows(heightMeasureSpec));
	}
}
