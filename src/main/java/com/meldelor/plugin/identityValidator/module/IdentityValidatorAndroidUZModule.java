/*
 * Connects JavaScript calls from the UZ web view to three native screens: a live-control check, an
 * ID-card scanner and a camera. Each launching method validates its options, packs them into
 * Intent extras, registers a broadcast receiver for that screen's result action once per module
 * instance, and starts the activity. The receivers turn each broadcast's success flag and result
 * map into a callback on a stored module context. The live-control and file-reading methods report
 * through the static mUZModuleContext, while the scanner and camera share the instance field
 * callbackContext. Two further methods read a text file by path and return its content, either raw
 * as base64 or parsed into p1 to p3.
 */
package com.meldelor.plugin.identityValidator.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.meldelor.plugin.identityValidator.activity.IdCardSkannerActivity;
import com.meldelor.plugin.identityValidator.activity.SsitCameraActivity;
import com.meldelor.plugin.identityValidator.activity.StartLiveControllActivity;
import com.meldelor.plugin.identityValidator.helper.IdentityValidatorAndroidPluginHelper;
import com.meldelor.plugin.identityValidator.helper.StartLiveControl;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.annotation.UzJavascriptMethod;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class IdentityValidatorAndroidUZModule extends UZModule {
	private static final String TAG = IdentityValidatorAndroidUZModule.class
			.getSimpleName();

	/**
	 * Static, so it is shared by every module instance; each live-control or file call overwrites
	 * it, and later results go to the most recent caller.
	 */
	private static UZModuleContext mUZModuleContext;
	/**
	 * Shared by the scanner and camera paths; a new launch replaces it, so a pending earlier
	 * result is delivered to the newest caller.
	 */
	private UZModuleContext callbackContext;
	private static Random random = null;
	private static Map<String, Object> liveResultCache = null;
	public static final String LiveControlActivityAction = "com.meldelor.plugin.identityValidator.activity.IdCardSkannerActivity";
	/**
	 * The action OnLiveControlReciever filters on; on API 33 and later it is registered not
	 * exported, so only broadcasts from this app reach it.
	 */
	public static final String LiveControlRecieverAction = "com.meldelor.plugin.identityValidator.activity.onLiveControlReciever";
	/**
	 * These defaults are overwritten by jsmethod_startLiveControl before any launch uses them.
	 */
	private float zuithreshold = 0.02f;
	private float yaotoureshold = 0.02f;
	private float diantouthreshold = 0.02f;
	private float piantouthreshold = 0.02f;
	private float zhiliangthreshold = 0.001f;
	/**
	 * Filled by jsmethod_startLiveControl; onActivityResult uses its length to decide how many
	 * picture extras to read.
	 */
	private int[] order = null;
	private boolean hasRegistOnLiveControlReciever = false;
	public final static String IMG_FILE_NAME = "com_meldelor_plugin_identityValidator_module_IdentityValidatorAndroidUZModule_IMG.txt";

	public IdentityValidatorAndroidUZModule(UZWebView webView) {
		super(webView);
		this.mWebView = webView;
	}

	/**
	 * Static and assigned in the constructor, so each newly built module replaces the reference
	 * for all instances.
	 */
	private static UZWebView mWebView = null;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a request code and a result code of 30 together are handled; any other result is
		// ignored.
		if (requestCode == 30 && resultCode == 30) {
			if (data != null) {
				String result = data.getStringExtra("result");
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("result", result);
				// Reads the extras p1 up to p(order.length + 1), and the break stops it at p4.
				// Example: with 3 actions, c is 4 and p1 to p4 are read; with 5 actions, c is 6
				// but the loop still stops after p4.
				for (int i = 0, c = order.length + 1; i < c; i++) {
					int index = i + 1;
					if (i > 3) {
						break;
					}
					String picture = "p" + index;
					String p = data.getStringExtra(picture);
					map.put(picture, p);
				}
				IdentityValidatorAndroidPluginHelper.callback(mUZModuleContext, 0, "活体检测结果", true, map);
			} else {
				// A null Intent means the activity returned without data, so a cancel message is
				// sent with success false.
				IdentityValidatorAndroidPluginHelper.callback(mUZModuleContext, 0, "活体检测取消", false,
						null);
			}
		}
	}

	@UzJavascriptMethod
	public void jsmethod_doTest(UZModuleContext moduleContext) {
		mUZModuleContext = moduleContext;
		IdentityValidatorAndroidPluginHelper.callback(moduleContext, 0, "hahaha", false, null);
	}

	@UzJavascriptMethod
	public void jsmethod_getBase64ByPath(UZModuleContext moduleContext) {
		mUZModuleContext = moduleContext;
		String path = moduleContext.optString("path");
		// The helper's null result is treated as a missing file.
		String result = IdentityValidatorAndroidPluginHelper.readTXTFile(path);
		if (result != null) {
			Map<String, Object> resultMap = new HashMap<String, Object>();
			resultMap.put("imageBase64", result);
			IdentityValidatorAndroidPluginHelper.callback(mUZModuleContext, 0, "操作成功", true, resultMap);
		} else {
			IdentityValidatorAndroidPluginHelper.callback(mUZModuleContext, 0, "文件不存在", false, null);
		}
	}

	@UzJavascriptMethod
	public void jsmethod_getLiveControlResultImagesByPath(
			UZModuleContext moduleContext) {
		mUZModuleContext = moduleContext;
		String path = moduleContext.optString("path");
		// The file must hold a JSON object with string fields p1, p2 and p3; if any one is absent,
		// a JSONException is thrown and only a failure callback is sent.
		String result = IdentityValidatorAndroidPluginHelper.readTXTFile(path);
		if (result != null) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				Map<String, Object> resultMap = new HashMap<String, Object>();
				resultMap.put("p1", jsonObject.getString("p1"));
				resultMap.put("p2", jsonObject.getString("p2"));
				resultMap.put("p3", jsonObject.getString("p3"));
				IdentityValidatorAndroidPluginHelper.callback(mUZModuleContext, 0, "操作成功", true,
						resultMap);
			} catch (JSONException e) {
				e.printStackTrace();
				IdentityValidatorAndroidPluginHelper.callback(mUZModuleContext, 0, "操作失败", false, null);
			}
		} else {
			IdentityValidatorAndroidPluginHelper.callback(mUZModuleContext, 0, "文件不存在", false, null);
		}
	}

	@UzJavascriptMethod
	public void jsmethod_startLiveControl(UZModuleContext moduleContext) {
		mUZModuleContext = moduleContext;
		moduleContext.optInt("orderCount", 3);
		// Values come from JavaScript as doubles and are cast to float. The defaults are 0.25 for
		// the first value, 0.2 for the next three and 0.001 for the last.
		zuithreshold = (float) moduleContext.optDouble("zuithreshold", 0.25);
		yaotoureshold = (float) moduleContext.optDouble("yaotoureshold", 0.2f);
		diantouthreshold = (float) moduleContext.optDouble("diantouthreshold", 0.2f);
		piantouthreshold = (float) moduleContext.optDouble("piantouthreshold", 0.2f);
		zhiliangthreshold = (float) moduleContext.optDouble("ziliangthreshold", 0.001f);
		// The result is both sent to the activity and kept in the field for onActivityResult.
		order = StartLiveControl.getActionOrders(3, true);
		// Packed in a fixed order; the activity receives them as one float array under
		// "threshold".
		float[] threshold = { zuithreshold, yaotoureshold, diantouthreshold, piantouthreshold, zhiliangthreshold };
		// Both cpid and md5num must be non-empty; otherwise the call fails before any receiver is
		// registered or any activity is started.
		String cpid = moduleContext.optString("cpid");
		String md5num = moduleContext.optString("md5num");
		// 校验参数
		if (cpid == null || cpid.length() == 0) {
			// 返回失败
			IdentityValidatorAndroidPluginHelper.callback(moduleContext, 0, "身份认证失败", false, null);
			return;
		}
		if (md5num == null || md5num.length() == 0) {
			// 返回失败
			IdentityValidatorAndroidPluginHelper.callback(moduleContext, 0, "身份认证失败", false, null);
			return;
		}
		// The receiver is created and registered only on the first successful call of this
		// instance; later calls reuse it, and it stays registered.
		if (onLiveControlReciever == null) {
			// 注册广播接收
			onLiveControlReciever = new OnLiveControlReciever();
			IntentFilter intentFilter = new IntentFilter();
			// 设置广播的标识
			intentFilter.addAction(LiveControlRecieverAction);
			if (!hasRegistOnLiveControlReciever) {
				registerAppReceiver(mUZModuleContext.getContext(),
						onLiveControlReciever, intentFilter);
				hasRegistOnLiveControlReciever = true;
			}
		}
		// Launched with a plain startActivity, so its result is expected through the
		// LiveControlRecieverAction broadcast.
		Intent intent = new Intent(mUZModuleContext.getContext(),
				StartLiveControllActivity.class);
		intent.putExtra("cpid", cpid);
		intent.putExtra("md5num", md5num);
		intent.putExtra("threshold", threshold);
		intent.putExtra("order", order);
		// This path always requests camera type 1, whatever the JavaScript options say.
		int cameraType = 1;
		intent.putExtra("cameraType", cameraType);
		intent.setAction(LiveControlActivityAction);// 通过acton跳转
		mUZModuleContext.getContext().startActivity(intent);
	}

	@UzJavascriptMethod
	public void jsmethod_startIdCardSkanner(UZModuleContext moduleContext) {
		callbackContext = moduleContext;
		Intent intent = new Intent(moduleContext.getContext(),
				IdCardSkannerActivity.class);
		intent.setAction(IdCardSkannerActivityAction);
		Bundle bundle = new Bundle();
		String apikey = moduleContext.optString("apikey");
		// Defaults apply when an option is absent: a compression rate of 90, a pixel limit of
		// 1400, and 0 for enable, direction and file size.
		Integer compressRate = moduleContext.optInt("compressRate", 90);
		Integer enable = moduleContext.optInt("enable", 0);
		Integer idCardDirec = moduleContext.optInt("idCardDirec", 0);
		Integer pixelsLimit = moduleContext.optInt("pixelsLimit", 1400);
		Integer fileSize = moduleContext.optInt("fileSize", 0);

		// A missing or empty apikey fails before the receiver is registered or the scanner is
		// started.
		if (apikey == null || apikey.isEmpty()) {
			IdentityValidatorAndroidPluginHelper.callback(callbackContext, 0, "apikey不能为空", false, null);
			return;
		}
		bundle.putString("apikey", apikey);
		bundle.putInt("compressRate", compressRate);
		bundle.putInt("enable", enable);
		bundle.putInt("idCardDirec", idCardDirec);
		bundle.putInt("pixelsLimit", pixelsLimit);
		bundle.putInt("fileSize", fileSize);
		intent.putExtras(bundle);
		// 注册
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(IDCardResultRecieverAction);
		// The receiver is created lazily and registered at most once, guarded by
		// hasRegistOnIdSkannerActivityReciever.
		if (onIdSkannerActivityReciever == null) {
			onIdSkannerActivityReciever = new OnIdSkannerActivityReciever();
		}
		if (!hasRegistOnIdSkannerActivityReciever) {
			registerAppReceiver(callbackContext.getContext(),
					onIdSkannerActivityReciever, intentFilter);
			hasRegistOnIdSkannerActivityReciever = true;
		}
		startActivity(intent);
	}

	@UzJavascriptMethod
	public void jsmethod_startSsitCamera(UZModuleContext moduleContext) {
		callbackContext = moduleContext;
		// Camera type defaults to 0, unlike the fixed 1 used by the live-control launch.
		int cameraType = moduleContext.optInt("cameraType", 0);
		Integer compressRate = moduleContext.optInt("compressRate", 90);
		Integer fileSize = moduleContext.optInt("fileSize", 0);
		Intent intent = new Intent(moduleContext.getContext(),
				SsitCameraActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("cameraType", cameraType);
		bundle.putInt("compressRate", compressRate);
		bundle.putInt("fileSize", fileSize);
		intent.putExtras(bundle);

		// 注册广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(SsitCameraRecieverAction);
		if (onSsitCameraActivityReciever == null) {
			onSsitCameraActivityReciever = new OnSsitCameraActivityReciever();
		}
		if (!hasRegistOnSsitCameraActivityReciever) {
			registerAppReceiver(callbackContext.getContext(),
					onSsitCameraActivityReciever, intentFilter);
			hasRegistOnSsitCameraActivityReciever = true;
		}
		startActivity(intent);
	}

	private OnLiveControlReciever onLiveControlReciever = null;

	private class OnLiveControlReciever extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast must carry a serializable map under "resultMap"; a success is only
			// recognised when its "success" entry is Boolean true.
			Map<String, Object> resultMap = (Map<String, Object>) intent
					.getSerializableExtra("resultMap");
			Boolean success = (Boolean) resultMap.get("success");
			if (success != null && success) {
				// When success is true but there is no liveControlResultFilePath key, no callback
				// is sent at all.
				if (resultMap.containsKey("liveControlResultFilePath")) {
					String liveControlResultFilePath = (String) resultMap
							.get("liveControlResultFilePath");
					if (liveControlResultFilePath != null
							&& !liveControlResultFilePath.trim().equals("")) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("resultFilePath", liveControlResultFilePath);
						IdentityValidatorAndroidPluginHelper.callback(
								mUZModuleContext, 0, "操作成功", true,
								map);
					} else {
						IdentityValidatorAndroidPluginHelper.callback(
								mUZModuleContext, 0, "操作失败", false,
								null);
					}
				}
			} else {
				// On failure, a non-empty "msg" from the map replaces the default failure text.
				String msg = "操作失败";
				if (resultMap.containsKey("msg")) {
					String msg0 = (String) resultMap.get("msg");
					if (msg0 != null && !"".equals(msg0)) {
						msg = msg0;
					}
				}
				IdentityValidatorAndroidPluginHelper.callback(mUZModuleContext,
						0, msg, false, null);
			}
		}
	}

	public static final String IDCardResultRecieverAction = "com.meldelor.plugin.identityValidator.activity.OnIDCardResultReciever";
	private OnIdSkannerActivityReciever onIdSkannerActivityReciever;
	public final String IdCardSkannerActivityAction = "com.meldelor.plugin.identityValidator.activity.IdCardSkannerActivity";

	private class OnIdSkannerActivityReciever extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent resIntent) {
			Log.i(TAG, "==com.meldelor.plugin.yolanda.activity.OnCameraActivityReciever==");
			// A missing "success" extra reads as false and is reported as a failure.
			Boolean success = resIntent.getBooleanExtra("success", false);
			if (!success) {
				IdentityValidatorAndroidPluginHelper.callback(callbackContext,
						0, "操作失败", false, null);
			} else {
				// The broadcast's map is passed to JavaScript unchanged as the success payload.
				Map<String, Object> resultMap = (Map<String, Object>) resIntent
						.getSerializableExtra("resultMap");
				IdentityValidatorAndroidPluginHelper.callback(callbackContext,
						0, "操作成功", true, resultMap);
			}
		}

	}

	private boolean hasRegistOnIdSkannerActivityReciever = false;
	private boolean hasRegistOnSsitCameraActivityReciever = false;
	private OnSsitCameraActivityReciever onSsitCameraActivityReciever;
	// 监听识别结果回调
	public final static String SsitCameraRecieverAction = "com.meldelor.plugin.identityValidator.activity.onSsitCameraReciever";

	/**
	 * 自定义广播接收器
	 */
	private class OnSsitCameraActivityReciever extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent resIntent) {
			Log.i(TAG, "==com.meldelor.plugin.yolanda.activity.OnCameraActivityReciever==");
			// Works the same way as the scanner receiver, but listens on SsitCameraRecieverAction.
			Boolean success = resIntent.getBooleanExtra("success", false);
			if (!success) {
				IdentityValidatorAndroidPluginHelper.callback(callbackContext,
						0, "操作失败", false, null);
			} else {
				Map<String, Object> resultMap = (Map<String, Object>) resIntent
						.getSerializableExtra("resultMap");
				IdentityValidatorAndroidPluginHelper.callback(callbackContext,
						0, "操作成功", true, resultMap);
			}
		}
	}

	private static void registerAppReceiver(Context context,
			BroadcastReceiver receiver, IntentFilter filter) {
		// API 33 and later requires an export flag when registering; RECEIVER_NOT_EXPORTED limits
		// delivery to broadcasts from this app.
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(receiver, filter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}

	private String getFilePath() {
		// The path is the external storage root, then a separator, then IMG_FILE_NAME.
		String filePath = Environment.getExternalStorageDirectory().getPath()
				.concat(File.separator).concat(IMG_FILE_NAME);
		return filePath;
	}

	/**
	 * 删除图片文件
	 */
	private void deleteImageFile() {
		// Builds the same path as getFilePath; the file is deleted only if it exists, and the
		// outcome of delete is not checked.
		String filePath = Environment.getExternalStorageDirectory().getPath()
				.concat(File.separator).concat(IMG_FILE_NAME);
		File f = new File(filePath);
		if (f.exists()) {
			f.delete();
		}
	}
}
