/*
 * Stand-in for the APICloud app engine: the app's resource ids by name.
 */
package com.uzmap.pkg.uzcore;

import android.app.ActivityThread;
import android.app.Application;

public class UZResourcesIDFinder {

	public static int getResDrawableID(String name) {
		return getResID(name, "drawable");
	}

	public static int getResRawID(String name) {
		return getResID(name, "raw");
	}

	private static int getResID(String name, String type) {
		Application app = ActivityThread.currentApplication();
		return app.getResources().getIdentifier(name, type, app.getPackageName());
	}
}
