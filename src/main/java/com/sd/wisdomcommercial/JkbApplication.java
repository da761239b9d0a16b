/*
 * Sets up shared state when the app starts: the preferences helper, then the shared image loader.
 * It also keeps a list of open activities. Screens add and remove themselves from it, and
 * finishAllActivity closes whatever is still listed.
 */
package com.sd.wisdomcommercial;

import android.app.Activity;
import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sd.wisdomcommercial.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口: 初始化图片加载和配置存储, 并记录打开的界面以便一起关闭
 */
public class JkbApplication extends Application {

	private final List<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		SharedPreferencesUtil.init(this);
		// The shared loader is only configured the first time, so a loader that is already set up
		// keeps its configuration.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		}
	}

	/** 记录一个打开的界面 */
	public void addAcrivity(Activity activity) {
		// Adding the same activity twice leaves a single entry.
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	/** 移除并关闭一个界面(在 onDestroy 中调用时只移除) */
	public void finishActivity(Activity activity) {
		activities.remove(activity);
		if (!activity.isFinishing() && !activity.isDestroyed()) {
			activity.finish();
		}
	}

	/** 关闭所有记录的界面 */
	public void finishAllActivity() {
		// Loops over a copy and empties the list first, so entries removed while finishing cannot
		// disturb the loop.
		List<Activity> list = new ArrayList<Activity>(activities);
		activities.clear();
		for (Activity activity : list) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

}
