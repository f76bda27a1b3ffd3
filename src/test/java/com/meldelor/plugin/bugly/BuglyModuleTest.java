/*
 * Exercises the bugly JavaScript module through EngineHost. Starting the app through the delegates
 * must set BuglyUZModule.isInit, and until it is set, each method either answers "bugly未初始化" or
 * throws it. isInit is static, so openWindow clears it before each test; a fresh EngineHost reads
 * module.json and creates the module on its first call. Results are read through host.last(), the
 * ret of the newest callback.
 */
package com.meldelor.plugin.bugly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.apicloud.example.EngineHost;
import com.apicloud.example.HostRunner;
import com.meldelor.plugin.bugly.module.BuglyUZModule;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(HostRunner.class)
public class BuglyModuleTest {
	private EngineHost host;

	@Before
	public void openWindow() throws Exception {
		// Without this reset, a test run after a started one would see isInit already set.
		BuglyUZModule.isInit = false;
		host = new EngineHost();
	}

	@Test
	public void appStartInitialisesBuglyAndReportErrorPostsTheException() throws Exception {
		// start alone must set isInit, since no module call has been made yet.
		host.start("example/config.xml");
		assertTrue(BuglyUZModule.isInit);

		host.call("bugly", "reportError", new JSONObject().put("msg", "手动上报异常"));
		assertTrue(host.last().getBoolean("success"));
		assertEquals("postCatchedException执行成功", host.last().getString("msg"));

		// With no msg, the call answers with success false rather than throwing.
		host.call("bugly", "reportError", new JSONObject());
		assertFalse(host.last().getBoolean("success"));
		assertEquals("msg不能为空", host.last().getString("msg"));
		host.close();
	}

	@Test
	public void emptyAppIdStopsTheAppStart() throws Exception {
		File config = File.createTempFile("config", ".xml");
		// A config whose bugly feature has an empty appIdAndroid; start must throw before isInit
		// is set.
		Files.write(config.toPath(), ("<widget><feature name=\"bugly\"><param name=\"appIdAndroid\" value=\"\"/>"
				+ "</feature></widget>").getBytes("UTF-8"));
		try {
			// start calls the delegate hooks directly, so their RuntimeException reaches here
			// unwrapped.
			host.start(config.getPath());
			fail("started without appId");
		} catch (RuntimeException e) {
			assertEquals("appId不能为空", e.getMessage());
		}
		assertFalse(BuglyUZModule.isInit);
	}

	@Test
	public void everyMethodRefusesBeforeTheAppStart() throws Exception {
		// These three answer through a callback before start; testCrash throws instead, so it is
		// checked on its own.
		for (String method : new String[] {"reportError", "testNativeCrash", "testANRCrash"}) {
			host.call("bugly", method, new JSONObject().put("msg", "m"));
			assertEquals(method, "bugly未初始化", host.last().getString("msg"));
		}
		try {
			host.call("bugly", "testCrash", new JSONObject());
			fail("testCrash ran before the app start");
		} catch (RuntimeException e) {
			assertEquals("bugly未初始化", e.getMessage());
		}
	}

	@Test
	public void testCrashesRunBuglysOwnTests() throws Exception {
		host.start("example/config.xml");
		try {
			host.call("bugly", "testCrash", new JSONObject());
			fail("Bugly's Java crash did not happen");
		} catch (RuntimeException e) {
			// call rethrows the method's own exception, and testCrash throws before answering, so
			// no callback was recorded.
			assertTrue(host.answers.isEmpty());
		}

		host.call("bugly", "testNativeCrash", new JSONObject());
		assertEquals("testNativeCrash执行成功", host.last().getString("msg"));

		// Bugly's ANR test blocks its caller for minutes: run it aside and bound the wait
		Thread anr = new Thread(() -> {
			try {
				host.call("bugly", "testANRCrash", new JSONObject());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// As a daemon, the thread does not keep the JVM alive if the ANR test is still blocking
		// when the run ends.
		anr.setDaemon(true);
		anr.start();
		// Waits at most 1.5 s; a thread still alive afterwards shows that the call blocks.
		anr.join(1500);
		assertTrue("the ANR test returned at once", anr.isAlive());
		// Only testNativeCrash's answer is recorded; the ANR call has not answered yet.
		assertEquals(1, host.answers.size());
	}
}
