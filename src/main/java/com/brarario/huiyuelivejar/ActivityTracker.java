/*
 * Keeps one shared list of activities, each held once in the order first added; entries are only
 * ever added, under the instance's lock, and never removed here.
 */
package com.brarario.huiyuelivejar;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's activities that have been started.
 */
public class ActivityTracker {
	private static final ActivityTracker instance = new ActivityTracker();
	private final List<Activity> activities = new ArrayList<Activity>();

	private ActivityTracker() {
	}

	public static ActivityTracker getInstance() {
		return instance;
	}

	public synchronized void addActivity(Activity activity) {
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}
}
