/*
 * Robolectric tests that drive the fjsnxMobileBank module through an EngineHost and play the bank
 * app by reading the module's request broadcasts and sending its replies. Each test calls a module
 * method with host.call and inspects what the module broadcast or started through the Application
 * shadow. It then sends a reply and waits for the host to collect the answer with awaitAnswers and
 * last. A new host is started before each test, so no test sees another's pending call.
 */
package com.meldelor.plugin.fjsnx.mobilebank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.apicloud.example.EngineHost;
import com.apicloud.example.HostRunner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

/** The tests play the bank app: they read its request broadcasts and send its replies. */
@RunWith(HostRunner.class)
public class FjsnxMobileBankModuleTest {
	/**
	 * The Robolectric application; its shadow records the broadcasts sent and activities started
	 * during a test.
	 */
	private Application app;
	private EngineHost host;

	@Before
	public void startApp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Every test calls modules through this host, so it must be started before any call.
		host = new EngineHost().start("example/config.xml");
	}

	@Test
	public void delegateHooksRun() {
		// The test expects that closing the host has driven the application delegate through its
		// later lifecycle hooks, so the log holds the pause and finish messages as well as the
		// create ones.
		host.close();
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FjsnxMobileBankApplicationDelegate")) {
			messages.add(item.msg);
		}
		// containsAll ignores order and repeats, so the check only asks that each hook logged at
		// least once; the full list is printed as the failure message.
		assertTrue(messages.toString(), messages.containsAll(List.of("instance", "onApplicationCreate",
				"onActivityResume", "onActivityPause", "onActivityFinish")));
	}

	@Test
	public void getClientIdAsksTheBankAndAnswersItsReply() throws Exception {
		host.call("fjsnxMobileBank", "getClientId", new JSONObject().put("sign", "s1"));
		// The shadow keeps every broadcast sent so far in order, so the last entry is the request
		// this call just sent.
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		Intent request = sent.get(sent.size() - 1);
		assertEquals("com.meldelor.plugin.broadcast.getClientId.request", request.getAction());
		assertEquals("getClientId", request.getStringExtra("action"));
		assertEquals("s1", request.getStringExtra("sign"));

		// Plays the bank's reply; the answer carries the reply's clientId and its own sign s2, not
		// the request's s1.
		app.sendBroadcast(new Intent("com.meldelor.plugin.broadcast.getClientId")
				.putExtra("clientId", "c9").putExtra("sign", "s2"));
		// Waits up to 2000 ms for the first answer.
		assertTrue(host.awaitAnswers(1, 2000));
		assertTrue(host.last().getBoolean("success"));
		assertEquals("c9", host.last().getString("clientId"));
		assertEquals("s2", host.last().getString("sign"));
	}

	@Test
	public void aReplyWithoutClientIdGivesNoCallback() throws Exception {
		host.call("fjsnxMobileBank", "getClientId", new JSONObject().put("sign", "s1"));
		// A reply carrying a sign but no clientId.
		app.sendBroadcast(new Intent("com.meldelor.plugin.broadcast.getClientId").putExtra("sign", "s2"));
		// No answer within 300 ms is taken as no callback at all.
		assertFalse(host.awaitAnswers(1, 300));
	}

	@Test
	public void payStartsTheBankScreenAndBringsTheCallerBack() throws Exception {
		// Gives the caller package a MAIN/LAUNCHER activity for the module to bring to the front
		// after the pay reply.
		ComponentName caller = new ComponentName("com.example.caller", "com.example.caller.Main");
		ShadowPackageManager packages = shadowOf(app.getPackageManager());
		packages.addActivityIfNotPresent(caller);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		packages.addIntentFilterForActivity(caller, launcher);

		// packageNameCalled is passed with surrounding spaces, yet the caller brought back below
		// is com.example.caller, so the module is expected to trim it.
		host.call("fjsnxMobileBank", "pay", new JSONObject().put("packageName", "com.example.bank")
				.put("className", "com.example.bank.PayActivity").put("clientId", "c1").put("billNo", "b1")
				.put("sign", "s1").put("packageNameCalled", " com.example.caller "));
		// The pay call starts the named bank activity by explicit component, copying clientId,
		// billNo and sign as extras.
		Intent pay = shadowOf(app).getNextStartedActivity();
		assertEquals(new ComponentName("com.example.bank", "com.example.bank.PayActivity"), pay.getComponent());
		assertEquals("c1", pay.getStringExtra("clientId"));
		assertEquals("b1", pay.getStringExtra("billNo"));
		assertEquals("s1", pay.getStringExtra("sign"));

		// The pay reply: its returnMsg comes back as msg, while returnCode and sign keep their
		// names.
		app.sendBroadcast(new Intent("com.meldelor.plugin.broadcast.pay").putExtra("returnCode", "0000")
				.putExtra("returnMsg", "支付成功").putExtra("sign", "s3"));
		assertTrue(host.awaitAnswers(1, 2000));
		assertEquals("支付成功", host.last().getString("msg"));
		assertEquals("0000", host.last().getString("returnCode"));
		assertEquals("s3", host.last().getString("sign"));
		// After answering, the module starts the caller again; FLAG_ACTIVITY_REORDER_TO_FRONT
		// brings an existing instance forward instead of stacking a new one.
		Intent front = shadowOf(app).getNextStartedActivity();
		assertEquals("com.example.caller", front.getComponent().getPackageName());
		assertTrue((front.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
	}

	@Test
	public void appsWithoutTheBankPermissionNeitherHearTheRequestNorAnswer() throws Exception {
		// Installs a second package and takes a Context for it, so its receiver and broadcasts
		// carry that package's identity rather than the app's.
		PackageInfo otherApp = new PackageInfo();
		otherApp.packageName = "com.example.other";
		otherApp.applicationInfo = new ApplicationInfo();
		otherApp.applicationInfo.packageName = otherApp.packageName;
		shadowOf(app.getPackageManager()).installPackage(otherApp);
		Context other = app.createPackageContext("com.example.other", 0);
		List<Intent> heard = new ArrayList<Intent>();
		// Listens for the request action from the other package, which lacks the bank permission
		// the test expects delivery to need.
		other.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				heard.add(intent);
			}
		}, new IntentFilter("com.meldelor.plugin.broadcast.getClientId.request"));
		host.call("fjsnxMobileBank", "getClientId", new JSONObject().put("sign", "s1"));
		host.call("fjsnxMobileBank", "pay", new JSONObject().put("packageName", "com.example.bank")
				.put("className", "com.example.bank.PayActivity").put("sign", "s1"));
		// The condition never holds, so this just runs the looper for 100 ms, giving any queued
		// broadcast time to reach the listener before the check.
		EngineHost.idleUntil(() -> false, 100);
		assertTrue(heard.isEmpty());

		// Replies for both actions sent from the other package.
		other.sendBroadcast(new Intent("com.meldelor.plugin.broadcast.getClientId")
				.putExtra("clientId", "forged").putExtra("sign", "s2"));
		other.sendBroadcast(new Intent("com.meldelor.plugin.broadcast.pay").putExtra("returnCode", "0000")
				.putExtra("sign", "s3"));
		// Neither reply from the other package may produce an answer.
		assertFalse(host.awaitAnswers(1, 300));

		// The reply from the app itself still completes the pending getClientId call, so the
		// earlier reply neither answered nor consumed it.
		app.sendBroadcast(new Intent("com.meldelor.plugin.broadcast.getClientId")
				.putExtra("clientId", "c9").putExtra("sign", "s2"));
		assertTrue(host.awaitAnswers(1, 2000));
		assertEquals("c9", host.last().getString("clientId"));
	}
}
