/*
 * Builds the JSON reply for a JavaScript call: success and msg keys plus every entry of the
 * optional extra map, delivered through moduleContext.success. If building or sending throws, it
 * logs the message. It then delivers the same object, now with success false and the exception
 * text as msg, through moduleContext.error, together with an object holding the given code.
 */
package com.meldelor.plugin.bugly.helper;

import android.util.Log;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 插件开发, 辅助类
 */
public class BuglyPluginHelper {
    private final static String TAG = BuglyPluginHelper.class.getSimpleName();

    /**
     * 普通回调, 立即返回
     *
     * @param moduleContext 回调方法
     * @param code          错误代码
     * @param errorMsg      消息
     * @param isSuccess     是否正确
     * @param paramMap      额外参数
     */
    public static void callback(UZModuleContext moduleContext, int code, String errorMsg, boolean isSuccess, Map<String, Object> paramMap) {
        JSONObject ret = new JSONObject();

        try {
            ret.put("success", isSuccess);
            ret.put("msg", errorMsg);

            // Extra entries are copied after success and msg, so a map key named success or msg
            // overwrites those two values.
            if (paramMap != null) {
                Iterator<Map.Entry<String, Object>> iterator = paramMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Object> entry = iterator.next();
                    ret.put(entry.getKey(), entry.getValue());
                }
            }

            moduleContext.success(ret, false);
        } catch (Exception e) {
            String msg = e.getMessage();

            // getMessage can be null, for example for a bare NullPointerException; toString then
            // yields at least the class name, so the log line and msg are not empty.
            if (msg == null) {
                msg = e.toString();
            }

            JSONObject err = new JSONObject();

            Log.e(TAG, msg);

            //错误绑定
            try {
                ret.put("success", false);
                ret.put("msg", msg);

                err.put("code", code);
                err.put("msg", e.getMessage());
            } catch (JSONException e2) {
                Log.e(TAG, e.getMessage());
            }

            moduleContext.error(ret, err, false);
        }
    }
}
