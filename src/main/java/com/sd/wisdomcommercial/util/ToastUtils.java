/*
 * Shows short toasts through one lazily created shared instance that reuses a single Toast, so a
 * new message replaces the text of the current toast instead of queuing another.
 */
package com.sd.wisdomcommercial.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast工具类
 */
public class ToastUtils
{

	private static ToastUtils toastUtils;
	private Toast mToast;

	public static ToastUtils getInstance()
	{
		if (null == toastUtils)
		{
			toastUtils = new ToastUtils();
		}
		return toastUtils;
	}

	public void toastShowMsg(Context context, String msg)
	{
		if (null == mToast)
		{
			// The context from the first call stays with this toast for all later messages.
			mToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		}
		else
		{
			mToast.setDuration(Toast.LENGTH_SHORT);
			mToast.setText(msg);
		}
		mToast.show();
	}

	public void toastShowMsg(Context context, int resId)
	{
		 toastShowMsg(context, context.getString(resId));
	}

}
