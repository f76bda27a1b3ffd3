/*
 * Lets JavaScript exchange requests with a separate mobile banking app through Android broadcasts
 * and an explicit activity launch. getClientId sends a request broadcast and pay starts the bank's
 * payment activity. Each first stores its module context and registers a receiver for the matching
 * reply action, with both directions guarded by a shared permission. When a reply arrives, its
 * receiver unregisters itself, pay optionally brings a named app back to the front, and the stored
 * context is answered with the reply's extras as JSON. onClean unregisters receivers still waiting
 * when the page closes.
 */
package com.meldelor.plugin.fjsnx.mobilebank;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.util.Log;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.annotation.UzJavascriptMethod;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机银行插件
 */
public class FjsnxMobileBankUZModule extends UZModule {
    /* FjsnxMobileBankUZModule类的TAG(用于写日志时, 作为标识) */
    private final String TAG = FjsnxMobileBankUZModule.class.getSimpleName();

    //请求获取手机银行客户Id
    private static final String ACTION_NAME_getClientId_request = "com.meldelor.plugin.broadcast.getClientId.request";
    //反馈手机银行客户Id
    private static final String ACTION_NAME_getClientId = "com.meldelor.plugin.broadcast.getClientId";
    //与手机银行互发广播所需的权限(签名级, 见AndroidManifest.xml)
    private static final String PERMISSION_NAME_mobileBank = "com.meldelor.plugin.permission.MOBILE_BANK";

    /**
     * Context of the latest pay call; a later call replaces it, so only the newest caller receives
     * the pay result.
     */
    private UZModuleContext mJsCallback;
    private UZModuleContext mClientIdCallback;

    /**
     * One receiver per module, registered on each getClientId call and unregistered on its first
     * reply, so it listens only while a request is pending.
     */
    private BroadcastReceiver broadcastReceiverGetClientIdResponse = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // unregister已注册的Receiver
            if (broadcastReceiverGetClientIdResponse != null) {
                // Unregistering first makes the receiver one-shot: a second broadcast with this
                // action is not handled until getClientId registers it again.
                mClientIdCallback.getContext().unregisterReceiver(broadcastReceiverGetClientIdResponse);
            }

            if (intent != null) {
                String action = intent.getAction();

                //反馈手机银行客户Id
                if (ACTION_NAME_getClientId.equals(action)) {
                    String clientId = intent.getStringExtra("clientId");
                    String sign = intent.getStringExtra("sign");

                    // A reply missing clientId or sign is dropped, and the JavaScript callback
                    // does not fire.
                    if (clientId != null && sign != null && mClientIdCallback != null) {
                        Map<String, Object> paramMap = new HashMap<>();

                        paramMap.put("clientId", clientId);
                        paramMap.put("sign", sign);

                        // Example: extras clientId=C1 and sign=S1 reach JavaScript as success
                        // true, the fixed msg text, clientId "C1" and sign "S1".
                        callback(mClientIdCallback, 0, "获取手机银行客户ID结果", true, paramMap);
                    }
                }
            }
        }
    };

    //支付请求
    private static final String ACTION_NAME_pay_request = "com.yitong.plugin.broadcast.paypages";
    //支付回调
    private static final String ACTION_NAME_pay = "com.meldelor.plugin.broadcast.pay";

    /**
     * Package of the app to bring to the front after payment, taken from the latest pay call;
     * static, so it is shared by all instances of this module.
     */
    private static String packageNameCalled = "";

    private BroadcastReceiver broadcastReceiverPayResponse = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // unregister已注册的Receiver
            if (broadcastReceiverPayResponse != null) {
                mJsCallback.getContext().unregisterReceiver(broadcastReceiverPayResponse);
            }

            if (intent != null) {
                String action = intent.getAction();

                //反馈支付结果
                if (ACTION_NAME_pay.equals(action)) {
                    String returnCode = intent.getStringExtra("returnCode");
                    String returnMsg = intent.getStringExtra("returnMsg");
                    String sign = intent.getStringExtra("sign");

                    // returnMsg may be null; JSONObject.put with a null value leaves the key out,
                    // so the reply then has neither msg nor returnMsg.
                    if (returnCode != null && sign != null && mJsCallback != null) {

                        //支付被调用方存在时, 将被调用方切回前台
                        if (packageNameCalled != null && packageNameCalled.length() > 0) {
                            PackageManager packageManager = mJsCallback.getContext().getPackageManager();
                            Intent launchIntent = packageManager.getLaunchIntentForPackage(packageNameCalled);
                            if (launchIntent != null) {
                                // SINGLE_TOP with REORDER_TO_FRONT moves an existing activity of
                                // that app to the top instead of stacking a new copy.
                                launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                startActivity(launchIntent);
                            }
                        }

                        Map<String, Object> paramMap = new HashMap<>();

                        paramMap.put("returnCode", returnCode);
                        paramMap.put("returnMsg", returnMsg);
                        paramMap.put("sign", sign);

                        callback(mJsCallback, 0, returnMsg, true, paramMap);
                    }
                }
            }
        }
    };

    public FjsnxMobileBankUZModule(UZWebView webView) {
        super(webView);
    }

    /**
     * 获取手机银行客户ID
     */
    @UzJavascriptMethod
    public void jsmethod_getClientId(UZModuleContext moduleContext) {
        //样例
        //fjsnxMobileBank.getClientId({"sign": "000000000000000000000000000000"});
        mClientIdCallback = moduleContext;

        String sign = moduleContext.optString("sign");

        // 自定义 IntentAction 显示传播信息
        Intent myIntent = new Intent(ACTION_NAME_getClientId_request);
        myIntent.putExtra("action", "getClientId");
        myIntent.putExtra("sign", sign);

        // 使用sendBroadcast
        Context currentContext = moduleContext.getContext();
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(ACTION_NAME_getClientId);

        // 注册广播
        currentContext.registerReceiver(broadcastReceiverGetClientIdResponse, myIntentFilter, PERMISSION_NAME_mobileBank, null);
        // Sent only after the reply receiver is registered, so an immediate reply is not missed;
        // only receivers holding the permission get the request.
        currentContext.sendBroadcast(myIntent, PERMISSION_NAME_mobileBank);
    }

    @UzJavascriptMethod
    public void jsmethod_pay(UZModuleContext moduleContext) {
        //样例
        //fjsnxMobileBank.pay({"packageName":"com.example.bank", "className":"com.example.bank.PayActivity", "clientId": "000000000000000000000000000000", "billNo":"000000000000000000000000000000", "sign": "000000000000000000000000000000"});
        mJsCallback = moduleContext;

        String packageName = moduleContext.optString("packageName");
        String className = moduleContext.optString("className");
        String clientId = moduleContext.optString("clientId");
        String billNo = moduleContext.optString("billNo");
        String sign = moduleContext.optString("sign");
        // trim() makes a value of only spaces count as empty, which skips the bring-to-front step
        // after payment.
        packageNameCalled = moduleContext.optString("packageNameCalled").trim();

        // 启动指定的支付页面
        Intent intent = new Intent();

        //显式启动
        ComponentName cn = new ComponentName(packageName, className);

        intent.setComponent(cn);
        intent.putExtra("clientId", clientId);
        intent.putExtra("billNo", billNo);
        intent.putExtra("sign", sign);

        Context currentContext = moduleContext.getContext();
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(ACTION_NAME_pay);

        // 注册广播
        currentContext.registerReceiver(broadcastReceiverPayResponse, myIntentFilter, PERMISSION_NAME_mobileBank, null);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The pay result arrives later as a broadcast, not here; until then
        // broadcastReceiverPayResponse stays registered.
        startActivity(intent);
    }

    /**
     * A receiver already unregistered by its reply makes unregisterReceiver throw
     * IllegalArgumentException, which unregister swallows.
     */
    @Override
    protected void onClean() {
        // 页面关闭时, 注销仍在等待手机银行反馈的Receiver
        unregister(mClientIdCallback, broadcastReceiverGetClientIdResponse);
        unregister(mJsCallback, broadcastReceiverPayResponse);
    }

    /**
     * A null context means the matching request was never made by this module, so there is nothing
     * to unregister.
     */
    private void unregister(UZModuleContext moduleContext, BroadcastReceiver receiver) {
        try {
            if (moduleContext != null) {
                moduleContext.getContext().unregisterReceiver(receiver);
            }
        } catch (IllegalArgumentException e) {
            // 已在收到反馈时注销
        }
    }

    /**
     * Same reply shape as BuglyPluginHelper.callback. On failure, though, the raw exception
     * message is used as msg and a code of 0 is turned into -1.
     */
    private void callback(UZModuleContext moduleContext, int code, String errorMsg, boolean isSuccess, Map<String, Object> paramMap) {
        JSONObject ret = new JSONObject();

        try {
            ret.put("success", isSuccess);
            ret.put("msg", errorMsg);

            if (paramMap != null) {
                Iterator<Map.Entry<String, Object>> iterator = paramMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Object> entry = iterator.next();
                    ret.put(entry.getKey(), entry.getValue());
                }
            }

            moduleContext.success(ret, false);
        } catch (Exception e) {
            JSONObject err = new JSONObject();

            Log.e(TAG, e.getMessage());

            //错误绑定
            try {
                ret.put("success", false);
                ret.put("msg", e.getMessage());

                // 0 accompanies every success reply in this module, so a failed reply never
                // reports 0.
                if (code == 0) {
                    code = -1;
                }

                err.put("code", code);
                err.put("msg", e.getMessage());
            } catch (JSONException e2) {
                Log.e(TAG, e.getMessage());
            }

            moduleContext.error(ret, err, false);
        }
    }
}
