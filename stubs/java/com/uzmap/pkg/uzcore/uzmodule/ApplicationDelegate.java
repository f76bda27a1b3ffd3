/*
 * Stand-in for the APICloud app engine: the application hooks that the engine calls on each
 * module's delegate.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.content.Context;

public abstract class ApplicationDelegate {

	public void onApplicationCreate(Context context) {
	}

	public void onApplicationCreate(Context context, AppInfo appInfo) {
	}

	public void onActivityResume(Activity activity) {
	}

	public void onActivityPause(Activity activity) {
	}

	public void onActivityFinish(Activity activity) {
	}
}
