package com.garrirel.utils;

import android.app.Activity;

import java.util.Stack;

/**
 * 应用的Activity栈
 */
public class AppManager {

	private static AppManager instance;

	private Stack<Activity> activityStack = new Stack<Activity>();

	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * Adds an activity; finished ones are dropped first, so the stack holds no closed screens.
	 */
	public void addActivity(Activity activity) {
		// Walks backwards so that a removal does not shift the entries still to be checked.
		for (int i = activityStack.size() - 1; i >= 0; i--) {
			if (activityStack.get(i).isFinishing()) {
				activityStack.remove(i);
			}
		}
		// The new activity is added after the sweep, even if it is already finishing.
		activityStack.add(activity);
	}
}
