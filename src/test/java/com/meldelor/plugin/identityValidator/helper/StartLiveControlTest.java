/*
 * Unit tests for StartLiveControl: one checks which argument sets startLiveControl refuses with an
 * ErrorInfo code before starting the SDK, the other checks the action orders getActionOrders
 * returns in random and fixed mode.
 */
package com.meldelor.plugin.identityValidator.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.apicloud.example.HostRunner;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import licence.LicenceServer;

@RunWith(HostRunner.class)
public class StartLiveControlTest {
	/**
	 * Five thresholds, the count the passing calls use; the four-element array below is refused.
	 */
	private static final float[] FIVE = {0.25f, 0.2f, 0.2f, 0.2f, 0.001f};

	@Test
	public void startLiveControlChecksItsArgumentsThenStartsTheSdk() throws Exception {
		// Starts the local licence server that the SDK asks once the arguments pass.
		LicenceServer.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		StartLiveControl control = new StartLiveControl(activity);
		// A null order and an empty cp string both give EL1001.
		assertEquals(ErrorInfo.EL1001, control.startLiveControl(null, FIVE, "cp", "md5", 1, false));
		assertEquals(ErrorInfo.EL1001, control.startLiveControl(new int[] {13}, FIVE, "", "md5", 1, false));
		// Four actions give EL1006, while three pass in the last call.
		assertEquals(ErrorInfo.EL1006, control.startLiveControl(new int[] {13, 15, 18, 41}, FIVE, "cp", "md5", 1, false));
		assertEquals(ErrorInfo.EL1001, control.startLiveControl(new int[] {13}, new float[4], "cp", "md5", 1, false));
		// the SDK starts and asks the licence server, which refuses: nothing more starts
		assertEquals("", control.startLiveControl(new int[] {13, 15, 18}, FIVE, "cp", "md5", 1, false));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void getActionOrders() {
		// The seven action codes a random order may draw from.
		List<Integer> actions = List.of(41, 15, 17, 18, 16, 19, 13);
		int[] random = StartLiveControl.getActionOrders(3, true);
		// distinct and filter together show that all three codes differ and come from that set.
		assertEquals(3, Arrays.stream(random).distinct().filter(actions::contains).count());
		// With random off the order is fixed: two actions give 18, then 15.
		assertArrayEquals(new int[] {18, 15}, StartLiveControl.getActionOrders(2, false));
	}
}
