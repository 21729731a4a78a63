package com.pelredor.bdp;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

/**
 * Keeps the open activities so that one can be finished later or all of them on exit.
 */
public class ActivitiesManager {

	private static final Stack<Activity> activityStack = new Stack<Activity>();
	private static final ActivitiesManager instance = new ActivitiesManager();

	public static ActivitiesManager getAppManager() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void finishActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * Finishes every activity still open, which ends the app.
	 */
	public void AppExit(Context context) {
		while (!activityStack.isEmpty()) {
			finishActivity(activityStack.peek());
		}
	}
}
