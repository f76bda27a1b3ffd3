/*
 * Stand-in for the APICloud app engine (a host program that no registry serves): the engine's
 * window, reduced to the Activity it was made with.
 */
package com.uzmap.pkg.uzcore;

import android.app.Activity;

public class UZWebView {
	private final Activity activity;

	public UZWebView(Activity activity) {
		this.activity = activity;
	}

	public Activity getContext() {
		return activity;
	}
}
