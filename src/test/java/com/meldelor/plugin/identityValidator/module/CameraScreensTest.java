/*
 * Robolectric tests for the card scan screen and the photo screen that the identityValidator
 * module starts, with ShadowNv21YuvImage and ShadowPictureCamera in place of the device classes.
 * Each test calls a module method and builds the activity from the intent the module started. It
 * waits until CameraInterface reports its camera previewing, then presses buttons found by child
 * index and feeds the camera single NV21 frames. The static HWCloudManager.cardText decides what
 * the card service reads. The answers the host collects are checked, along with the Base64 JPEG
 * files they point at.
 */
package com.meldelor.plugin.identityValidator.module;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.apicloud.example.EngineHost;
import com.apicloud.example.HostRunner;
import com.hanvon.HWCloudManager;
import com.meldelor.plugin.identityValidator.activity.SsitCameraActivity;
import com.meldelor.plugin.identityValidator.camera.CameraInterface;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import device.Nv21Jpeg;
import device.ShadowNv21YuvImage;
import device.ShadowPictureCamera;

/** The scan and photo screens, with the device stand-ins playing the camera. */
@RunWith(HostRunner.class)
@Config(shadows = {ShadowNv21YuvImage.class, ShadowPictureCamera.class})
public class CameraScreensTest {
	private EngineHost host;

	@Before
	public void startApp() throws Exception {
		// Registers two cameras, since CameraInfo.facing uses 0 for back and 1 for front: id 0
		// faces back with orientation 90, id 1 faces front with 270.
		ShadowCamera.clearCameraInfo();
		for (int id = 0; id < 2; id++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = id;
			info.orientation = id == 0 ? 90 : 270;
			ShadowCamera.addCameraInfo(id, info);
		}
		host = new EngineHost().start("example/config.xml");
		// Starts each test with a card text holding no name, which scans refuse.
		HWCloudManager.cardText = new JSONObject();
	}

	/** Opens the screen the module started and waits until its camera previews. */
	private Activity openScreen() throws Exception {
		// Takes the intent the module last started; the activity class is loaded from its
		// component name, so either screen opens this way.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		// Polls the private mCamera and isPreviewing fields of the CameraInterface singleton for
		// up to 3 s, because the camera opens some time after the screen starts.
		assertTrue(EngineHost.idleUntil(() -> camera() != null
				&& (Boolean) ReflectionHelpers.getField(CameraInterface.getInstance(), "isPreviewing"), 3000));
		return activity;
	}

	private static Camera camera() {
		return ReflectionHelpers.getField(CameraInterface.getInstance(), "mCamera");
	}

	private static void press(View button) {
		// A down then an up at (1, 1) inside the view makes it perform a click.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	private static View child(Activity activity, int index) {
		ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// Negative indexes count from the end of the root layout: with 6 children, -1 is index 5
		// and -2 is index 4.
		return root.getChildAt(index < 0 ? root.getChildCount() + index : index);
	}

	/** One 640x480 NV21 frame: a bright card on a dark ground, or one plain colour. */
	private static byte[] frame(boolean card) {
		// NV21 holds a full-size luma plane and one interleaved V/U plane at half size each way:
		// 640*480 + 640*480/2 = 460800 bytes.
		byte[] nv21 = new byte[640 * 480 * 3 / 2];
		// A chroma of 128 is neutral, so the frame has no colour.
		Arrays.fill(nv21, 640 * 480, nv21.length, (byte) 128);
		for (int y = 0; y < 480; y++) {
			for (int x = 0; x < 640; x++) {
				// For a card, luma is 220 inside x 101..539 and y 101..379 and 30 outside;
				// otherwise it is 30 everywhere.
				nv21[y * 640 + x] = (byte) (card && x > 100 && x < 540 && y > 100 && y < 380 ? 220 : 30);
			}
		}
		return nv21;
	}

	/** Presses scan, hands the camera one frame and waits for the spinner to give way. */
	private static void scan(Activity screen, boolean card) throws Exception {
		// The last child is the scan button.
		press(child(screen, -1));
		shadowOf(camera()).invokePreviewCallback(frame(card));
		// The scan ends either by finishing the screen or by replacing the spinner with another
		// dialog.
		assertTrue(EngineHost.idleUntil(() -> screen.isFinishing()
				|| !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog), 5000));
	}

	private static byte[] jpegAt(String path) throws Exception {
		// Result files hold Base64 text; decoding gives the JPEG bytes.
		return Base64.decode(new String(java.nio.file.Files.readAllBytes(new java.io.File(path).toPath())), Base64.DEFAULT);
	}

	@Test
	public void idCardSkannerScansOneFrame() throws Exception {
		host.call("identityValidator", "startIdCardSkanner", new JSONObject());
		// Without apikey the call fails at once.
		assertEquals("apikey不能为空", host.last().getString("msg"));

		// pixelsLimit and compressRate are what the result width and JPEG quality are checked
		// against below.
		host.call("identityValidator", "startIdCardSkanner", new JSONObject().put("apikey", "k").put("enable", 1)
				.put("pixelsLimit", 400).put("compressRate", 80));
		Activity screen = openScreen();
		// With no cameraType given, the back camera opens.
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());

		// A plain frame fails, leaving the screen open for another try.
		scan(screen, false);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("识别失败！"));
		assertFalse(screen.isFinishing());
		// a front side that the service read without a name is refused too
		scan(screen, true);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("识别失败！"));
		assertFalse(screen.isFinishing());

		HWCloudManager.cardText = new JSONObject().put("name", "张三").put("gender", "男").put("address", "福州");
		scan(screen, true);
		// Two answers so far, the apikey failure and this success; the refused scans sent none.
		assertTrue(host.awaitAnswers(2, 5000));
		JSONObject result = host.last();
		assertEquals("操作成功", result.getString("msg"));
		JSONObject skan = new JSONObject(result.getString("skanResult"));
		assertEquals("0", skan.getString("code"));
		// The reported width is the pixelsLimit.
		assertEquals(400, skan.getInt("width"));
		// refused scans leave no byte limit behind: the picture is the frame at quality 80
		ByteArrayOutputStream expected = new ByteArrayOutputStream();
		Nv21Jpeg.compress(frame(true), 640, 480, 80, expected);
		assertArrayEquals(expected.toByteArray(), jpegAt(result.getString("idCardBase64Path")));
		// The result path is readable by the module's own getBase64ByPath.
		host.call("identityValidator", "getBase64ByPath", new JSONObject().put("path", result.getString("idCardBase64Path")));
		assertTrue(host.last().getBoolean("success"));

		// A scan screen left with the back key answers failure, the fourth answer after the
		// getBase64ByPath one.
		host.call("identityValidator", "startIdCardSkanner", new JSONObject().put("apikey", "k"));
		screen = openScreen();
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(host.awaitAnswers(4, 3000));
		assertEquals("操作失败", host.last().getString("msg"));
	}

	@Test
	public void ssitCameraTakesRetakesAndConfirms() throws Exception {
		// cameraType 0 opens camera 0, the back one.
		host.call("identityValidator", "startSsitCamera", new JSONObject().put("cameraType", 0));
		Activity screen = openScreen();
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		// Gives the camera a frame before take is pressed.
		shadowOf(camera()).invokePreviewCallback(frame(true));
		press(child(screen, 4)); // take
		press(child(screen, -2)); // confirm
		assertTrue(host.awaitAnswers(1, 3000));
		assertEquals("操作成功", host.last().getString("msg"));
		byte[] jpeg = jpegAt(host.last().getString("imageBase64Path"));
		// A JPEG starts with the FF D8 start-of-image marker, so its second byte is 0xd8.
		assertEquals((byte) 0xd8, jpeg[1]);

		// front camera: take, retake drops the photo, so back reports failure
		host.call("identityValidator", "startSsitCamera", new JSONObject().put("cameraType", 1));
		screen = openScreen();
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		shadowOf(camera()).invokePreviewCallback(frame(true));
		// On the front-camera screen take sits at index 3 rather than 4.
		press(child(screen, 3));
		press(child(screen, -1)); // retake
		// Retake hides the confirm button again.
		assertEquals(View.INVISIBLE, child(screen, -2).getVisibility());
		press(child(screen, 2)); // back
		assertTrue(host.awaitAnswers(2, 3000));
		assertEquals("操作失败", host.last().getString("msg"));

		// a back-camera start after a front-camera one opens the back camera again; a photo left
		// unconfirmed by a double tap on back is not reported
		host.call("identityValidator", "startSsitCamera", new JSONObject().put("cameraType", 0));
		screen = openScreen();
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		shadowOf(camera()).invokePreviewCallback(frame(true));
		// Take, then back twice.
		press(child(screen, 4));
		press(child(screen, 2));
		press(child(screen, 2));
		assertTrue(host.awaitAnswers(3, 3000));
		assertEquals("操作失败", host.last().getString("msg"));
		// Idles 100 ms so that a late second answer from the double tap would be counted.
		EngineHost.idleUntil(() -> false, 100);
		assertEquals(3, host.answers.size());
	}

	@Test
	public void ssitCameraOpensOnlyWhileTheScreenShows() throws Exception {
		host.call("identityValidator", "startSsitCamera", new JSONObject().put("cameraType", 0));
		// Builds the screen through a controller, so its pause and resume can be driven by hand.
		ActivityController<SsitCameraActivity> controller = Robolectric.buildActivity(SsitCameraActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		controller.pause(); // within the half second before the camera opens
		// 800 ms covers the half-second delay, yet no camera opened after the pause.
		EngineHost.idleUntil(() -> false, 800);
		assertNull(camera());
		// A resume followed at once by a pause opens no camera either.
		controller.resume().pause();
		EngineHost.idleUntil(() -> false, 800);
		assertNull(camera());

		controller.resume();
		// Left resumed, the camera opens and previews.
		assertTrue(EngineHost.idleUntil(() -> camera() != null && shadowOf(camera()).isPreviewing(), 3000));
		// the preview started again, as on a surface change, keeps running
		SurfaceView surface = (SurfaceView) child(controller.get(), 0);
		// Restarts preview on the screen's own surface at 1080x1920.
		CameraInterface.getInstance().doStartPreview(surface.getHolder(), 1080, 1920);
		assertTrue(shadowOf(camera()).isPreviewing());
		controller.pause();
	}

	@Test
	public void leavingTheScanScreenWhileAScanRunsShowsAndSendsNothingMore() throws Exception {
		// The card text has a name, so a card frame would be accepted if the screen stayed open.
		HWCloudManager.cardText = new JSONObject().put("name", "张三").put("gender", "男").put("address", "福州");
		// One pass with a plain frame and one with a card.
		for (boolean card : new boolean[] {false, true}) {
			host.call("identityValidator", "startIdCardSkanner", new JSONObject().put("apikey", "k").put("enable", 1));
			Activity screen = openScreen();
			press(child(screen, -1));
			shadowOf(camera()).invokePreviewCallback(frame(card));
			// Back is pressed right after the frame, while the scan is still running.
			screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			// the scan ends with its spinner gone and no dialog over the closed screen
			assertTrue(EngineHost.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000));
		}
		// One answer per screen, and the card pass still ends in failure because its screen was
		// closed.
		assertEquals(2, host.answers.size());
		assertEquals("操作失败", host.last().getString("msg"));
	}
}
