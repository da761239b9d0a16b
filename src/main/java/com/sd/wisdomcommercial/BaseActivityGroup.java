/*
 * Host screen that embeds child activities in a container view through the LocalActivityManager
 * and reports resume and pause to MobclickAgent. getContainerView shows one child at a time. It
 * starts a child on first use and reuses it afterwards. Subclasses supply the container through
 * getContainer.
 */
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

	/**
	 * Each child is keyed by the simple name of its class, so a class is started once and later
	 * calls reuse it. Two classes with the same simple name would share one slot. The container is
	 * emptied first, so only the requested child's decor view is shown, filling the container.
	 */
	protected String getContainerView(Class<?> activityClass) {
		String id = activityClass.getSimpleName();
		if (mManager == null) {
			mManager = getLocalActivityManager();
		}
		if (mContainer == null) {
			// getContainer must return a non-null view by the first call. The result is cached for
			// later calls.
			mContainer = getContainer();
		}
		mContainer.removeAllViews();

		if (mManager.getActivity(id) == null) {
			mManager.startActivity(id, initIntent(activityClass));
		}
		mContainer.addView(
				mManager.getActivity(id).getWindow().getDecorView(),
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		return id;
	}

	/**
	 * 获取根视图容器
	 */
	protected abstract ViewGroup getContainer();

	private Intent initIntent(Class<?> activityClass) {
		return new Intent(this, activityClass)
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
