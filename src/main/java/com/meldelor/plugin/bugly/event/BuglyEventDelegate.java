/*
 * Reads the Bugly settings from the app's feature configuration at application start. It builds a
 * CrashReport.UserStrategy with ANR monitoring, native-crash monitoring, log upload and the app's
 * version name, then initializes crash reporting and sets the shared BuglyUZModule.isInit flag.
 * The JavaScript methods in BuglyUZModule check that flag, so they fail until this hook has
 * completed. The other lifecycle hooks only write a log line.
 */
package com.meldelor.plugin.bugly.event;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.meldelor.plugin.bugly.module.BuglyUZModule;
import com.tencent.bugly.crashreport.CrashReport;
import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzcore.uzmodule.AppInfo;
import com.uzmap.pkg.uzcore.uzmodule.ApplicationDelegate;

/**
 * 在程序启动时, 初始化Bugly
 */
public class BuglyEventDelegate extends ApplicationDelegate {
    public BuglyEventDelegate() {
        Log.d("APICloud", "EasDelegate : instance");
    }

    public void onActivityResume(final Activity activity) {
        Log.d("APICloud", "EasDelegate : onActivityResume");
    }

    public void onActivityPause(final Activity activity) {
        Log.d("APICloud", "EasDelegate : onActivityPause");
    }

    public void onActivityFinish(final Activity activity) {
        Log.d("APICloud", "EasDelegate : onActivityFinish");
    }

    public void onApplicationCreate(final Context context) {
        Log.d("APICloud", "EasDelegate : onApplicationCreate");
    }

    /**
     * 初始化Bugly
     */
    public void onApplicationCreate(final Context context, final AppInfo appInfo) {
        // The version name is later passed to setAppVersion, so a missing or empty one aborts
        // start-up with a RuntimeException and crash reporting is not initialized.
        String appVersion = UZCoreUtil.getAppVersionName();
        String appId = appInfo.getFeatureValue("bugly", "appIdAndroid");
        // Boolean.valueOf yields true only for the text "true" in any letter case, so a missing or
        // misspelled isDebug value means false.
        Boolean isDebug = Boolean.valueOf(appInfo.getFeatureValue("bugly", "isDebug"));

        if(appVersion == null || appVersion.length() == 0){
            throw new RuntimeException("appVersion不能为空");
        }

        if(appId == null || appId.length() == 0){
            throw new RuntimeException("appId不能为空");
        }

        //CrashReport.UserStrategy用于自定义一些配置，包括监控选项等
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);

        //1. 设置开启ANR采集
        strategy.setEnableANRCrashMonitor(true);

        //2. 设置进行Native异常捕获
        strategy.setEnableNativeCrashMonitor(true);

        //3. 自定义版本号
        strategy.setAppVersion(appVersion);

        //4. 开启Bugly日志上报
        strategy.setBuglyLogUpload(true);

        //5. 进行Bugly的初始化。
        CrashReport.initCrashReport(context, appId, isDebug, strategy);

        //6. 标记初始状态
        BuglyUZModule.isInit = true;
    }
}
