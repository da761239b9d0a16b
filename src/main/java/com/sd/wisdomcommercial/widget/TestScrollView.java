/*
 * A ScrollView that stops intercepting a move once the finger has travelled over 100 pixels on
 * both axes from the press point. Such diagonal drags are then left to child views.
 */
package com.sd.wisdomcommercial.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class TestScrollView extends ScrollView {
	
	int downX = 0;
	int downY = 0;

	public TestScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		switch (ev.getAction())
		{
			case (MotionEvent.ACTION_MOVE):
				if (Math.abs(ev.getX()-downX)>100 && Math.abs(ev.getY()-downY)>100)
				{
					return false;
				}
				break;
				
			case (MotionEvent.ACTION_DOWN):
				// The press point is recorded here for later move comparisons.
				downX = (int) ev.getX();
				downY = (int) ev.getY();
				break;
		
			default:
			break;
		}
		
		return super.onInterceptTouchEvent(ev);
	}
}
