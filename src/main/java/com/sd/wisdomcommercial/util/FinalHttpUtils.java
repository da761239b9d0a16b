/*
 * Wraps an asynchronous HTTP client behind two listener styles: one reports failure as a null
 * result, the other through a separate failure callback. The single-listener overloads adapt to
 * the two-callback post, which alone talks to the client and logs failures. progressDialogPost
 * wraps that path in a progress dialog the user cannot cancel. A separate synchronous GET serves
 * background threads.
 */
package com.sd.wisdomcommercial.util;

import android.app.ProgressDialog;
import android.content.Context;

import com.sd.wisdomcommercial.afinal.AjaxCallBack;
import com.sd.wisdomcommercial.afinal.AjaxParams;
import com.sd.wisdomcommercial.afinal.FinalHttp;

/**
 * 网络请求工具: 请求在后台线程执行, 结果在 UI 线程回调。
 */
public class FinalHttpUtils {

	private static final String TAG = "FinalHttpUtils";

	/** 响应回调: result 为响应体, 请求失败时为 null */
	public interface FinalHttpLisener {
		void response(String result);
	}

	/** 响应回调: 成功时 response(响应体), 请求失败时 failure(原因) */
	public interface FinalHttpLiseners {
		void response(String result);

		void failure(String strMsg);
	}

	/** 异步 POST 表单, params 可以为 null */
	public static void post(Context context, String url, AjaxParams params, final FinalHttpLisener lisener) {
		post(context, url, params, new FinalHttpLiseners() {
			@Override
			public void response(String result) {
				lisener.response(result);
			}

			@Override
			public void failure(String strMsg) {
				// The reason text is dropped, so a null result is this listener's only sign of
				// failure.
				lisener.response(null);
			}
		});
	}

	/** 异步 POST 表单, 失败时回调 failure */
	public static void post(Context context, final String url, AjaxParams params, final FinalHttpLiseners lisener) {
		// A new client is made for each request, so nothing is shared between calls.
		new FinalHttp().post(url, params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				lisener.response(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// Logged before the listener runs, and only in debug builds through Logs.
				Logs.i(TAG, "POST " + url + " failed: " + errorNo + " " + strMsg);
				lisener.failure(strMsg);
			}
		});
	}

	/** 与 post(Context, String, AjaxParams, FinalHttpLiseners) 相同 */
	public static void posts(Context context, String url, AjaxParams params, FinalHttpLiseners lisener) {
		post(context, url, params, lisener);
	}

	/** 异步 POST, 请求期间显示一个不可取消的进度对话框 */
	public static void progressDialogPost(String message, Context context, String url, AjaxParams params,
			final FinalHttpLisener lisener) {
		// Showing a dialog needs an Activity context; an application context fails to show it.
		final ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		dialog.setCancelable(false);
		dialog.show();
		post(context, url, params, new FinalHttpLisener() {
			@Override
			public void response(String result) {
				// dismiss can throw IllegalArgumentException when the window is already detached;
				// catching it still lets the listener below run.
				try {
					dialog.dismiss();
				} catch (IllegalArgumentException e) {
					// 界面已经关闭
				}
				lisener.response(result);
			}
		});
	}

	/** 异步 GET, 返回响应体(如 HTML), 失败时为 null */
	public static void get(Context context, final String url, final FinalHttpLisener lisener) {
		new FinalHttp().get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				lisener.response(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Logs.i(TAG, "GET " + url + " failed: " + errorNo + " " + strMsg);
				// Any GET failure reaches the caller as null, as with the single-listener POST.
				lisener.response(null);
			}
		});
	}

	/** 同步 GET, 不能在 UI 线程中调用; 失败时返回 null */
	public static String httpGetUitl(String url) {
		return new FinalHttp().getSync(url);
	}

}
