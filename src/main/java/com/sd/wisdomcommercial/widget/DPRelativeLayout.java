package com.sd.wisdomcommercial.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.sd.wisdomcommercial.inface.OnSoftKeyboardListener;

/**
 * Root layout that tells when the soft keyboard opens or closes. With the window resized for
 * the keyboard, the layout shrinks by the keyboard's height when it opens and grows back when it
 * closes; a height change of more than 100dp at the same width counts as one of those.
 */
public class DPRelativeLayout extends RelativeLayout {

	private OnSoftKeyboardListener mListener;
	private boolean mKeyboardShown;

	public DPRelativeLayout(Context context) {
		super(context);
	}

	public DPRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DPRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnSoftKeyboardListener(OnSoftKeyboardListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (oldw == 0 || oldh == 0 || w != oldw) {
			return; // first layout or a rotation, not the keyboard
		}
		int threshold = (int) (100 * getResources().getDisplayMetrics().density);
		if (oldh - h > threshold && !mKeyboardShown) {
			mKeyboardShown = true;
			notifyListener(true);
		} else if (h - oldh > threshold && mKeyboardShown) {
			mKeyboardShown = false;
			notifyListener(false);
		}
	}

	private void notifyListener(final boolean shown) {
		if (mListener == null) {
			return;
		}
		// After this layout pass, since the listener may change what is laid out.
		post(new Runnable() {
			@Override
			public void run() {
				if (mListener == null) {
					return;
				}
				if (shown) {
					mListener.onShowSoftKeyboard();
				} else {
					mListener.onHideSoftKeyboard();
				}
			}
		});
	}
}
