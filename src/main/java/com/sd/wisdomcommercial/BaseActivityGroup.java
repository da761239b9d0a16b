package com.sd.wisdomcommercial;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;

/**
 * 在容器视图中显示子 Activity，并向 MobclickAgent 上报页面统计
 */
public abstract class BaseActivityGroup extends ActivityGroup {
	protected JkbApplication app;
	private LocalActivityManager mManager;
	private ViewGroup mContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (JkbApplication) getApplication();
	}

	protected String getContainerView(Class<?> paramClass) {
		String str = paramClass.getSimpleName();
		if (mManager == null) {
			mManager = getLocalActivityManager();
		}
		if (mContainer == null) {
			mContainer = getContainer();
		}
		mContainer.removeAllViews();

		if (mManager.getActivity(str) == null) {
			mManager.startActivity(str, initIntent(paramClass));
		}
		mContainer.addView(
				mManager.getActivity(str).getWindow().getDecorView(),
				new LinearLayout.LayoutParams(-1, -1));
		return str;
	}

	/**
	 * 获取根视图容器
	 */
	protected abstract ViewGroup getContainer();

	private Intent initIntent(Class<?> paramClass) {
		return new Intent(this, paramClass)
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
