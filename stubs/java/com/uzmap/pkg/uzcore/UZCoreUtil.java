/*
 * Stand-in for the APICloud app engine: the one utility the modules call.
 */
package com.uzmap.pkg.uzcore;

import android.app.ActivityThread;
import android.app.Application;
import android.content.pm.PackageManager;

public class UZCoreUtil {

	/** The app's versionName from the package manager, or null when it cannot be read. */
	public static String getAppVersionName() {
		Application app = ActivityThread.currentApplication();
		try {
			return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
