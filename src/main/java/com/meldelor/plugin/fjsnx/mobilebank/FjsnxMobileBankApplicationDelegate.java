/*
 * Hooks the host application's lifecycle only to write a debug log line, tagged with the class's
 * simple name, at each event; it keeps no state and changes no behaviour.
 */
package com.meldelor.plugin.fjsnx.mobilebank;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.uzmap.pkg.uzcore.uzmodule.ApplicationDelegate;

/**
 * 应用生命周期代理, 仅记录日志
 */
public class FjsnxMobileBankApplicationDelegate extends ApplicationDelegate {
    /* FjsnxMobileBankApplicationDelegate类的TAG(用于写日志时, 作为标识) */
    private final String TAG = FjsnxMobileBankApplicationDelegate.class.getSimpleName();

    /**
     * TAG is set by its initializer before the constructor body runs, so this first log line
     * already carries the class name.
     */
    public FjsnxMobileBankApplicationDelegate() {
        Log.d(TAG, "instance");
    }

    public void onActivityResume(final Activity activity) {
        Log.d(TAG, "onActivityResume");
    }

    public void onActivityPause(final Activity activity) {
        Log.d(TAG, "onActivityPause");
    }

    public void onActivityFinish(final Activity activity) {
        Log.d(TAG, "onActivityFinish");
    }

    public void onApplicationCreate(final Context context) {
        Log.d(TAG, "onApplicationCreate");
    }
}
