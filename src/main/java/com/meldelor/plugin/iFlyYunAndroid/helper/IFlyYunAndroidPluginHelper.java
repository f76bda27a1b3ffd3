/*
 * Builds a JSON result holding success, msg and every entry of an optional params map, and
 * delivers it on the module context's success channel. If building or delivering throws, it logs
 * the message. It then reports on the error channel instead, passing the same result object
 * changed to success false together with a second object that carries errorCode. The five-argument
 * overload passes deleteAfterSuccess as false.
 */
package com.meldelor.plugin.iFlyYunAndroid.helper;

import android.util.Log;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;

public class IFlyYunAndroidPluginHelper {

	private static final String TAG = IFlyYunAndroidPluginHelper.class.getSimpleName();
	
	/**
	 * @param errorCode 错误码
	 * @param errorMsg 错误消息
	 * @param success 是否执行成功
	 * @param params 返回参数  Map<String, Object>
	 */
	public static void callback(UZModuleContext uzModuleContext, int errorCode, String errorMsg,
			boolean success, Map<String, Object> params) {
		callback(uzModuleContext,errorCode,errorMsg,success,params,false);
	}
	public static void callback(UZModuleContext uzModuleContext, int errorCode, String errorMsg,
			boolean success, Map<String, Object> params,boolean deleteAfterSuccess) {
		JSONObject ret = new JSONObject();
		try {
			ret.put("success", success);
			ret.put("msg", errorMsg);
			if (params != null) {
				Iterator<Entry<String, Object>> iterator = params.entrySet().iterator();
				while (iterator.hasNext()) {
					Entry<String, Object> next = iterator.next();
					// Params are added after success and msg, so a params key named "success" or
					// "msg" overwrites those values.
					ret.put(next.getKey(), next.getValue());
				}
			}
			uzModuleContext.success(ret, deleteAfterSuccess);
		} catch (Exception e) {
			String message = e.getMessage();
			if (message == null) {
				message = e.toString();
			}
			JSONObject err = new JSONObject();
			Log.e(TAG, message);
			try {
				ret.put("success", false);
				ret.put("msg", message);
				err.put("code", errorCode);
				err.put("msg", e.getMessage());
			} catch (JSONException e1) {
				Log.e(TAG, e.getMessage());
			}
			// The error path passes the same deleteAfterSuccess flag as the success path.
			uzModuleContext.error(ret, err, deleteAfterSuccess);
		}
	}
}
