/*
 * Keeps one static Toast so a new message cancels the one still showing instead of queuing behind
 * it. Both get overloads cancel the previous Toast before creating the next, and the show helpers
 * build on them with LENGTH_SHORT; one variant shows a fixed string resource and then finishes the
 * given activity.
 */
package com.meldelor.plugin.identityValidator.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.apicloud.app.R;

/**
 * 防止Toast重复显示Util
 */
@SuppressLint("ShowToast")
public class ToastUtil {

    /**
     * Last Toast created by either get overload; it is replaced on every call and never cleared
     * back to null.
     */
    private static Toast toast;

    /**
     * 用int类型资源ID创建Toast，先取消上一个
     */
    public static Toast get(Context context, int resId, int duration) {

        if (toast == null) {
            toast =Toast.makeText(context, resId, duration);
        } else {
            // Cancelling first removes the earlier message at once, so rapid calls show only the
            // latest text.
            toast.cancel();
            toast = Toast.makeText(context, resId, duration);
        }

        return toast;
    }

    /**
     * 用String类型文本创建Toast，先取消上一个
     */
    public static Toast get(Context context, String text, int duration) {

        if (toast == null) {
            toast =Toast.makeText(context, text, duration);
        } else {
            toast.cancel();
            toast = Toast.makeText(context, text, duration);
        }

        return toast;
    }

    /**
     * 显示String类型文本
     */
    public static void get(Context context, String text) {
        get(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示固定的资源文本并关闭activity
     */
    public static void get(Activity activity) {
        get(activity, R.string.wifi_available, Toast.LENGTH_SHORT).show();
        // The toast is shown before the activity is finished, so the finish does not wait for the
        // message.
        activity.finish();
    }
    /**
     * 显示int类型资源ID
     */
    public static void showToast(Context context, int resID) {

        get(context, resID, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示String类型
     */
    public static void showToast(Context context, String text) {

        get(context, text, Toast.LENGTH_SHORT).show();
    }

}
