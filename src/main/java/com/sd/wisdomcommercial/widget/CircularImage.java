/*
 * Clips the ImageView's normal drawing to the largest circle centred in the padded content area.
 * The circle path is rebuilt on every draw.
 */
package com.sd.wisdomcommercial.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView drawn inside the largest circle that fits its content area (a round head picture).
 */
public class CircularImage extends ImageView {

	/**
	 * One path reused on every draw, so no allocation happens while drawing.
	 */
	private final Path mClip = new Path();

	public CircularImage(Context context) {
		super(context);
	}

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircularImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// An area with no room draws nothing at all.
		if (width <= 0 || height <= 0) {
			return;
		}
		mClip.reset();
		// Example: a 200x100 content area with no padding gives centre (100, 50) and radius 50.
		mClip.addCircle(getPaddingLeft() + width / 2f, getPaddingTop() + height / 2f,
				Math.min(width, height) / 2f, Path.Direction.CW);
		// Restoring to this count removes the clip before later drawing on the same canvas.
		int save = canvas.save();
		canvas.clipPath(mClip);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
