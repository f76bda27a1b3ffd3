/*
 * Checks StartLiveSDK's entry points and TestActivity's camera set-up on Robolectric. get returns
 * null for a null activity, a blank cp, an empty md5, an empty order, a four-element threshold and
 * a zero hint resource. With the licence server refusing, startSDK returns 0 and starts no
 * activity. TestActivity opens the front camera with display orientation 90 and a 640-wide
 * preview, registers itself as the preview callback, and keeps previewing across a pause without a
 * stop.
 */
package com.brarario.huiyuelivejar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.view.TextureView;

import com.apicloud.example.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import licence.LicenceServer;

@RunWith(HostRunner.class)
public class LivenessSdkTest {
	/**
	 * The five thresholds that get accepts; the four-element array below is refused.
	 */
	private static final float[] FIVE = {0.25f, 0.2f, 0.2f, 0.2f, 0.001f};

	@Test
	public void getRefusesBadArguments() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		int hint = R.drawable.identity_verify_shape;
		assertNull(StartLiveSDK.get(null, "cp", "md5", 1, new int[] {13}, FIVE, hint));
		assertNull(StartLiveSDK.get(activity, " ", "md5", 1, new int[] {13}, FIVE, hint));
		assertNull(StartLiveSDK.get(activity, "cp", "", 1, new int[] {13}, FIVE, hint));
		assertNull(StartLiveSDK.get(activity, "cp", "md5", 1, new int[0], FIVE, hint));
		assertNull(StartLiveSDK.get(activity, "cp", "md5", 1, new int[] {13}, new float[4], hint));
		// 0 is never a valid resource id, so the hint counts as missing.
		assertNull(StartLiveSDK.get(activity, "cp", "md5", 1, new int[] {13}, FIVE, 0));
	}

	@Test
	public void theLicenceServerRefusesAndNothingStarts() throws Exception {
		// Started before the SDK is built, so that startSDK's licence request is refused.
		LicenceServer.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		StartLiveSDK sdk = StartLiveSDK.get(activity, "cp", "md5", 1, new int[] {13}, FIVE,
				R.drawable.identity_verify_shape);
		assertEquals(0, sdk.startSDK());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void testActivityShowsTheFrontCameraPreview() {
		ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class).setup();
		TestActivity activity = controller.get();
		TextureView preview = activity.findViewById(R.id.textureView1);
		assertNotNull(preview);
		Camera camera = ReflectionHelpers.getField(activity, "camera");
		assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
		assertEquals(90, shadowOf(camera).getDisplayOrientation());
		assertEquals(640, camera.getParameters().getPreviewSize().width);
		// The activity itself receives the frames, through Camera.PreviewCallback's
		// onPreviewFrame.
		assertSame(activity, ReflectionHelpers.getField(shadowOf(camera), "previewCallback"));

		activity.onSurfaceTextureAvailable(null, 480, 640);
		assertTrue(shadowOf(camera).isPreviewing());
		controller.pause().resume(); // paused but not stopped, e.g. under a dialog
		// Read again, since the camera in use before the pause may have been replaced.
		camera = ReflectionHelpers.getField(activity, "camera");
		assertTrue(shadowOf(camera).isPreviewing());
	}
}
