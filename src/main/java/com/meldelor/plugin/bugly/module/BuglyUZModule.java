/*
 * Exposes Bugly crash reporting to JavaScript. reportError posts a caught exception built from the
 * caller's msg, and three test methods trigger a Java, native or ANR crash through CrashReport.
 * Each method checks the static isInit flag, which BuglyEventDelegate sets after initializing
 * CrashReport. reportError, testNativeCrash and testANRCrash catch any failure and reply with
 * success false and the message.
 */
package com.meldelor.plugin.bugly.module;

import android.util.Log;

import com.meldelor.plugin.bugly.helper.BuglyPluginHelper;
import com.tencent.bugly.crashreport.CrashReport;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.annotation.UzJavascriptMethod;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

public class BuglyUZModule extends UZModule {
    private final String TAG = BuglyUZModule.class.getSimpleName();

    /**
     * bugly的初始化状态
     */
    public static boolean isInit;


    public BuglyUZModule(UZWebView webView) {
        super(webView);
    }

    @Override
    protected void onClean() {

    }

    /**
     * 手动上报异常
     * <p>
     * bugly.reportError({"msg":"手动上报异常"});
     * 失败时回调 {"success": false,"msg":错误信息}
     */
    @UzJavascriptMethod
    public void jsmethod_reportError(UZModuleContext moduleContext) {
        try {
            String msg = moduleContext.optString("msg");

            if (msg == null || msg.length() == 0) {
                throw new RuntimeException("msg不能为空");
            }

            // isInit stays false if the start-up hook threw or never ran, for example when
            // appIdAndroid is missing from the configuration.
            if (isInit == false) {
                throw new RuntimeException("bugly未初始化");
            }

            // The text is wrapped in a new RuntimeException so Bugly records it as a caught Java
            // exception with the stack of this call.
            CrashReport.postCatchedException(new RuntimeException(msg));

            BuglyPluginHelper.callback(moduleContext, 0, "postCatchedException执行成功", true, null);
        } catch (Exception e) {
            String msg = e.getMessage();

            if (msg == null) {
                msg = e.toString();
            }

            Log.e(TAG, msg);

            // In the failure reply JavaScript sees success false and msg; the code -1 is used only
            // if delivering that reply itself throws.
            BuglyPluginHelper.callback(moduleContext, -1, msg, false, null);
        }
    }

    /**
     * 测试Java异常
     * <p>
     * bugly.testCrash();
     */
    @UzJavascriptMethod
    public void jsmethod_testCrash(UZModuleContext moduleContext) {
        // This check sits outside any try block, so the exception propagates to the caller of the
        // JavaScript method instead of producing a failure reply.
        if (isInit == false) {
            throw new RuntimeException("bugly未初始化");
        }

        // The reply below is sent only if control returns from testJavaCrash.
        CrashReport.testJavaCrash();

        BuglyPluginHelper.callback(moduleContext, 0, "testJavaCrash执行成功", true, null);
    }

    /**
     * 测试Native异常
     * <p>
     * bugly.testNativeCrash();
     * 失败时回调 {"success": false,"msg":错误信息}
     */
    @UzJavascriptMethod
    public void jsmethod_testNativeCrash(UZModuleContext moduleContext) {
        try {
            if (isInit == false) {
                throw new RuntimeException("bugly未初始化");
            }

            CrashReport.testNativeCrash();

            BuglyPluginHelper.callback(moduleContext, 0, "testNativeCrash执行成功", true, null);
        } catch (Exception e) {
            String msg = e.getMessage();

            if (msg == null) {
                msg = e.toString();
            }

            Log.e(TAG, msg);

            BuglyPluginHelper.callback(moduleContext, -1, msg, false, null);
        }
    }

    /**
     * 测试ANR异常
     * <p>
     * bugly.testANRCrash();
     * 失败时回调 {"success": false,"msg":错误信息}
     */
    @UzJavascriptMethod
    public void jsmethod_testANRCrash(UZModuleContext moduleContext) {
        try {
            if (isInit == false) {
                throw new RuntimeException("bugly未初始化");
            }

            CrashReport.testANRCrash();

            BuglyPluginHelper.callback(moduleContext, 0, "testANRCrash执行成功", true, null);
        } catch (Exception e) {
            String msg = e.getMessage();

            if (msg == null) {
                msg = e.toString();
            }

            Log.e(TAG, msg);

            BuglyPluginHelper.callback(moduleContext, -1, msg, false, null);
        }
    }
}
