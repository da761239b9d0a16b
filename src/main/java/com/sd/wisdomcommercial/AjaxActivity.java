/*
 * Base screen that overlays a shared LoadingView on each content layout and runs POST requests
 * whose progress drives that view. onCreate reads the stored user fields and builds the hidden
 * loading view. setContentView attaches the view to the layout root. httpPost moves it between
 * loading, no-data, network-error and hidden states, and passes successful responses to the
 * caller's callback. Subclasses implement onRefesh, which the loading view calls because this
 * activity registers itself as the view's refresh handler.
 */
package com.sd.wisdomcommercial;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.sd.wisdomcommercial.afinal.AjaxCallBack;
import com.sd.wisdomcommercial.afinal.AjaxParams;
import com.sd.wisdomcommercial.afinal.FinalHttp;
import com.sd.wisdomcommercial.inface.LoadCallback;
import com.sd.wisdomcommercial.inface.Refresh;
import com.sd.wisdomcommercial.util.SharedPreferencesUtil;
import com.sd.wisdomcommercial.view.LoadingView;

import org.json.JSONObject;

public abstract class AjaxActivity extends TitleActivity implements Refresh {
	public String userId;
	public String userPhone;
	public boolean isLogin;
	public LoadingView mLoadView;

	public AjaxActivity() {
		super();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userPhone = SharedPreferencesUtil.getString("user_phone");
		userId = SharedPreferencesUtil.getString("user_id");
		isLogin = SharedPreferencesUtil.getBoolean("is_login");
		// Must run before any setContentView call, because both overloads add mLoadView to the
		// layout root. The view stays hidden until a request starts.
		mLoadView = new LoadingView(this, "正在加载....");
		mLoadView.setRefesh(this);
		mLoadView.setVisibility(View.GONE);
	}

	public LoadingView getmLoadView() {
		return mLoadView;
	}

	public void setmLoadView(LoadingView mLoadView) {
		this.mLoadView = mLoadView;
	}

	@Override
	public void setContentView(int layoutResID) {
		// The inflated root must be a RelativeLayout or the cast throws. Adding the loading view
		// as the last child draws it above the page content. A view can have only one parent, so a
		// second call on the same activity fails when mLoadView is added again.
		RelativeLayout v = (RelativeLayout) LayoutInflater.from(this)
				.inflate(layoutResID, null);
		v.addView(mLoadView);
		super.setContentView(v);
	}

	@Override
	public void setContentView(View view) {
		RelativeLayout v = (RelativeLayout) view;
		v.addView(mLoadView);
		super.setContentView(v);
	}

	@Override
	public abstract void onRefesh(View view);

	/**
	 * 
	 * @param url  : 地址
	 * @param params : 封装参数
	 * @param callback ：回调函数
	 */
	public void httpPost(String url, AjaxParams params,
			final LoadCallback callback) {

		new FinalHttp().post(url, params, new AjaxCallBack<String>() {
			@Override
			public void onStart() {
				mLoadView.setVisibility(View.VISIBLE);
				mLoadView.cortrolLoad(null, LoadingView.LoadingType.AGAIN, "");
				super.onStart();
			}

			@Override
			public void onSuccess(String t) {
				Log.i("", "msg  ajaxActivity   " + t);
				if (TextUtils.isEmpty(t)) {
					mLoadView.cortrolLoad(null, LoadingView.LoadingType.NODATA, "");
				} else {
					try {
						JSONObject json = new JSONObject(t);
						String msg = json.optString("rmsg");
						// Only a code of "0" counts as success. Any other code shows the server's
						// rmsg text in the no-data state, and the callback is not called. Because
						// callback.success runs inside the try, an exception thrown by the
						// callback also ends in the no-data state.
						if ("0".equals(json.getString("code"))) {
							mLoadView.cortrolLoad(null, LoadingView.LoadingType.SUCCESS, "");
							mLoadView.setVisibility(View.GONE);
							callback.success(t);
						} else {
							mLoadView.cortrolLoad(null, LoadingView.LoadingType.NODATA, msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						mLoadView.cortrolLoad(null, LoadingView.LoadingType.NODATA, "");
					}
					super.onSuccess(t);

				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// The loading view stays visible in the network-error state and shows strMsg.
				mLoadView.cortrolLoad(null, LoadingView.LoadingType.NETWORKERROR, strMsg);
				super.onFailure(t, errorNo, strMsg);
			}
		});

	}

}
