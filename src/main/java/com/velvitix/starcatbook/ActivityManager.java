/*
 * Keeps one process-wide list of opened activities behind a lazily created instance; addActivity
 * appends on every call, so the same activity added twice appears twice.
 */
package com.velvitix.starcatbook;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存打开的绘本页面
 */
public class ActivityManager {
	private static ActivityManager instance;
	private final List<Activity> activities = new ArrayList<Activity>();

	public static ActivityManager getInstance() {
		if (instance == null)
			instance = new ActivityManager();
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}
}
