/*
 * Robolectric tests for the identityValidator module's file helpers and liveness check, called
 * through an EngineHost. The helpers read a Base64 file or a JSON result file by path. The
 * liveness tests start StartLiveControllActivity through the module, hand it a result as
 * MainActivity would, and read the result file the module reports. A licence server is started so
 * that the SDK's licence request is refused and no further screen opens.
 */
package com.meldelor.plugin.identityValidator.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.apicloud.example.EngineHost;
import com.apicloud.example.HostRunner;
import com.meldelor.plugin.identityValidator.activity.StartLiveControllActivity;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import licence.LicenceServer;

@RunWith(HostRunner.class)
public class IdentityValidatorModuleTest {
	private EngineHost host;

	@Before
	public void startApp() throws Exception {
		host = new EngineHost().start("example/config.xml");
	}

	/**
	 * Writes the content to a new temp file as UTF-8 and returns its path for the methods that
	 * take one.
	 */
	private static String file(String content) throws Exception {
		File file = File.createTempFile("identity", ".txt");
		Files.write(file.toPath(), content.getBytes("UTF-8"));
		return file.getPath();
	}

	@Test
	public void doTestAndTheResultFiles() throws Exception {
		// doTest answers with success false and a fixed msg.
		host.call("identityValidator", "doTest", new JSONObject());
		assertFalse(host.last().getBoolean("success"));
		assertEquals("hahaha", host.last().getString("msg"));

		// The trailing CR LF is dropped from the Base64 text returned.
		host.call("identityValidator", "getBase64ByPath", new JSONObject().put("path", file("QUJD\r\n")));
		assertEquals("QUJD", host.last().getString("imageBase64"));
		// A missing path gives the file-not-found message, as it does for the JSON helper below.
		host.call("identityValidator", "getBase64ByPath", new JSONObject().put("path", "/no/such/file"));
		assertEquals("文件不存在", host.last().getString("msg"));

		// A JSON file's keys come back as fields of the answer.
		String result = file("{\"p1\":\"a\",\"p2\":\"b\",\"p3\":\"c\"}");
		host.call("identityValidator", "getLiveControlResultImagesByPath", new JSONObject().put("path", result));
		assertEquals("a", host.last().getString("p1"));
		assertEquals("c", host.last().getString("p3"));
		host.call("identityValidator", "getLiveControlResultImagesByPath", new JSONObject().put("path", "/no/such"));
		assertEquals("文件不存在", host.last().getString("msg"));
		// A file that is not JSON gives the general failure message.
		host.call("identityValidator", "getLiveControlResultImagesByPath", new JSONObject().put("path", file("p1")));
		assertEquals("操作失败", host.last().getString("msg"));
	}

	/** Starts the liveness check through the module; the licence server refuses, so nothing more starts. */
	private StartLiveControllActivity startLiveControl() throws Exception {
		// Only cpid and md5num are passed; the intent still carries five thresholds and a
		// three-step order, filled in by the module.
		host.call("identityValidator", "startLiveControl", new JSONObject().put("cpid", "cp").put("md5num", "m5"));
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(StartLiveControllActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(5, intent.getFloatArrayExtra("threshold").length);
		assertEquals(3, intent.getIntArrayExtra("order").length);
		StartLiveControllActivity activity = Robolectric.buildActivity(StartLiveControllActivity.class, intent)
				.setup().get();
		// Gives the SDK time to ask the licence server and be refused.
		Thread.sleep(1000);
		assertNull(shadowOf(activity).getNextStartedActivity());
		return activity;
	}

	/** Hands the activity what MainActivity returns. */
	private void liveResult(Activity activity, Intent data) {
		// Request code 3000 and result code 200 are passed by reflection because onActivityResult
		// is protected.
		ReflectionHelpers.callInstanceMethod(activity, "onActivityResult", ClassParameter.from(int.class, 3000),
				ClassParameter.from(int.class, 200), ClassParameter.from(Intent.class, data));
	}

	@Test
	public void startLiveControlReportsTheResultFile() throws Exception {
		LicenceServer.start();
		// Without cpid and md5num the call fails.
		host.call("identityValidator", "startLiveControl", new JSONObject());
		assertEquals("身份认证失败", host.last().getString("msg"));

		// Result 1000 with three images succeeds, and the answer names a result file holding them.
		liveResult(startLiveControl(), new Intent().putExtra("result", "1000").putExtra("p1", "e1")
				.putExtra("p2", "e2").putExtra("p3", "e3"));
		// The second answer, after the earlier failure.
		assertTrue(host.awaitAnswers(2, 3000));
		assertTrue(host.last().getBoolean("success"));
		host.call("identityValidator", "getLiveControlResultImagesByPath",
				new JSONObject().put("path", host.last().getString("resultFilePath")));
		assertEquals("e2", host.last().getString("p2"));

		// Result 1008 fails with its posture message; four answers count the failure, the success,
		// the file read and this one.
		liveResult(startLiveControl(), new Intent().putExtra("result", "1008"));
		assertTrue(host.awaitAnswers(4, 3000));
		assertFalse(host.last().getBoolean("success"));
		assertEquals("姿势不规范", host.last().getString("msg"));
	}
}
