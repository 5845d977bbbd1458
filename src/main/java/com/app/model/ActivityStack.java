/*
 * Keeps a lazily created, duplicate-free list of activities in one process-wide instance so they
 * can all be finished together, either directly or through exitApp.
 */
package com.app.model;

import android.app.Activity;

import java.util.Stack;

public class ActivityStack {
	private static ActivityStack instance = null;

	private static Stack<Activity> activities = null;
	
	private ActivityStack() {
		
	}
	
	public static ActivityStack getInstance() {
		if (instance == null) {
			instance = new ActivityStack();
		}
		return instance;
	}
	
	public void addActivity(Activity activity) {
		if (activities == null) {
			activities = new Stack<Activity>();
		}
		// Adding an activity that is already held is ignored.
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public void finishAll() {
		try {
			if (activities != null) {
				int size = activities.size();
				// Finishes the oldest-added activity first, then empties the list so finished
				// activities are no longer held.
				for (int i = 0; i < size; ++i) {
					if (null != activities.get(i)) {
						activities.get(i).finish();
					}
				}
				activities.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void exitApp() {
		try {
			finishAll();
		} catch (Exception e) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
}
