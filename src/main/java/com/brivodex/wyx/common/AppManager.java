/*
 * Keeps a process-wide stack of activities that callers register with addActivity, and finishes
 * them one at a time, by class, or all at once. Finishing also removes the activity from the
 * stack, so the bulk loops iterate over a snapshot array.
 */
package com.brivodex.wyx.common;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

/**
 * 已打开的 Activity 栈，用于关闭页面和退出
 */
public class AppManager {

	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static AppManager instance;

	private AppManager() {
	}

	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * 入栈
	 */
	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * 出栈并关闭
	 */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			// An activity already finishing is only removed, not finished a second time.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * 关闭这个类的所有 Activity
	 */
	public void finishActivity(Class<?> cls) {
		Object[] all = activityStack.toArray();
		for (Object o : all) {
			Activity activity = (Activity) o;
			// Exact class match only; a subclass of cls is left open.
			if (activity.getClass().equals(cls)) {
				finishActivity(activity);
			}
		}
	}

	/**
	 * 退出：关闭所有 Activity（不结束进程）
	 */
	public void AppExit(Context context) {
		Object[] all = activityStack.toArray();
		for (Object o : all) {
			finishActivity((Activity) o);
		}
		activityStack.clear();
	}
}
