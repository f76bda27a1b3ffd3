/*
 * Robolectric tests for two identityValidator helpers: ToastUtil, which keeps one toast on screen
 * and can show a fixed message while finishing the activity, and the manifest receiver for package
 * added and removed broadcasts, found through the package manager and called directly.
 */
package com.meldelor.plugin.identityValidator.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Toast;

import com.apicloud.app.R;
import com.apicloud.example.HostRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(HostRunner.class)
public class ToastAndReceiverTest {

	@Test
	public void toastUtilShowsOneToastAtATime() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The two-argument get shows a toast with the given text.
		ToastUtil.get(activity, "first");
		Toast first = ShadowToast.getLatestToast();
		// showToast cancels the toast still showing before showing its own.
		ToastUtil.showToast(activity, "second");
		assertTrue(shadowOf(first).isCancelled());
		assertEquals("second", ShadowToast.getTextOfLatestToast());

		// The one-argument get shows the wifi_available string and finishes the activity.
		ToastUtil.get(activity);
		assertEquals(activity.getString(R.string.wifi_available), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	/**
	 * Robolectric registers manifest receivers without their data scheme, so it does not deliver a
	 * package broadcast itself: the package manager resolves it, and the receiver gets it as the
	 * system hands it on.
	 */
	@Test
	public void monitorSysReceiverGetsPackageAddedAndRemoved() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Keeps the real stream so it can be restored.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Captures what the receiver prints; autoflush passes each println through at once.
		System.setOut(new PrintStream(printed, true));
		try {
			for (String action : new String[] {Intent.ACTION_PACKAGE_ADDED, Intent.ACTION_PACKAGE_REMOVED}) {
				Intent intent = new Intent(action, Uri.parse("package:com.example.a"));
				// Exactly one manifest receiver must resolve for each action with the package:
				// data URI.
				List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
				assertEquals(1, receivers.size());
				// Creates the receiver from its class name through its public no-argument
				// constructor, as the system does for manifest receivers.
				BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name)
						.getConstructor().newInstance();
				receiver.onReceive(app, intent);
			}
		} finally {
			// Restored in finally so a failing assert does not leave System.out captured for later
			// tests.
			System.setOut(out);
		}
		// split with limit -1 keeps trailing empty pieces, so pieces minus one counts the marker
		// even at the very end: text ending with it splits into two pieces, counting one. Two
		// receipts must give two.
		assertEquals(2, printed.toString().split("接收到广播", -1).length - 1);
	}
}
