/*
 * Drives MainActivity through whole liveness checks on Robolectric. Each test starts the activity
 * with an order of actions, pushes synthetic NV21 frames through the shadow camera's preview
 * callback, idles the main looper, and then checks the hint text, the playbacks recorded on
 * FaceEngineManager's sound pool, and the result intent with its photos. fillResources runs before
 * startCheck so that the activity's init finds the music map when it loads the pool. Frames differ
 * only in brightness: alternating brightness passes every action, while constant brightness ends
 * in the repeat prompt and then 1009.
 */
package com.brarario.huiyuelivejar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.apicloud.example.EngineHost;
import com.apicloud.example.HostRunner;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** MainActivity fed with camera frames through Robolectric's camera shadow. */
@RunWith(HostRunner.class)
public class LivenessCheckTest {
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private Camera camera;
	private SoundPool prompts;

	/** ResourceUtils filled as StartLiveControllActivity fills it. */
	@Before
	public void fillResources() {
		// Every prompt name the tasks play, mapped to the raw resource ids that the engine's
		// resource finder returns.
		Map<String, Integer> music = new HashMap<String, Integer>();
		for (String name : new String[] {"diantou", "leftrightyaotou", "openclosemouth", "updownhead", "yangtou",
				"youyaotou", "zhayan", "zuoyaotou"}) {
			music.put(name, UZResourcesIDFinder.getResRawID("mo_identity_verify_" + name));
		}
		Map<String, Integer> face = new HashMap<String, Integer>();
		for (String name : new String[] {"authen_blink100", "authen_detect100", "faceaam"}) {
			face.put(name, UZResourcesIDFinder.getResRawID("mo_identity_verify_" + name));
		}
		ResourceUtils.get().setMusicMap(music);
		ResourceUtils.get().setFaceMap(face);
	}

	/** Starts the check with the extras that StartLiveSDK.startSDK puts. */
	private void startCheck(int... orders) {
		// As the first test shows, order 18, 15, 13 leads to the diantou, yangtou and
		// openclosemouth prompts, in that order; the threshold array must hold five floats, as
		// LivenessSdkTest shows.
		Intent intent = new Intent().putExtra("order", orders).putExtra("cameraType", 1)
				.putExtra("threshold", new float[] {0.25f, 0.2f, 0.2f, 0.2f, 0.001f})
				.putExtra("headHintRes", R.drawable.identity_verify_shape);
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		activity = controller.get();
		// Both fields are private and read by reflection; the camera is read again after a pause
		// and resume, which may replace it.
		camera = ReflectionHelpers.getField(activity, "camera");
		prompts = ReflectionHelpers.getField(FaceEngineManager.getInstance(activity), "soundPool");
	}

	/** One 640x480 NV21 frame of the given luminance. */
	private void frame(int luminance) {
		// An NV21 frame is a full luminance plane followed by interleaved chroma at quarter size:
		// 307200 + 153600 = 460800 bytes.
		byte[] nv21 = new byte[640 * 480 * 3 / 2];
		Arrays.fill(nv21, 0, 640 * 480, (byte) luminance);
		// 128 is neutral chroma, so the frame is a flat grey of the given brightness.
		Arrays.fill(nv21, 640 * 480, nv21.length, (byte) 128);
		shadowOf(camera).invokePreviewCallback(nv21);
		// Idling after each frame lets posted UI work land before the test reads the hint.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private TextView hint() {
		return ReflectionHelpers.getField(activity, "hintView");
	}

	private boolean played(String sound, int times) throws InterruptedException {
		int id = UZResourcesIDFinder.getResRawID("mo_identity_verify_" + sound);
		// The shadow pool records playbacks per raw resource id; polling with the looper idling,
		// for at most 2 s, allows for a play that happens after the frame returns.
		return EngineHost.idleUntil(() -> shadowOf(prompts).getResourcePlaybacks(id).size() == times, 2000);
	}

	@Test
	public void changingFramesPassTheCheckWithThreePhotos() throws Exception {
		startCheck(18, 15, 13);
		for (int i = 0; i < 10; i++) {
			frame(40);
		}
		assertEquals("请点头", hint().getText().toString());
		assertEquals(View.VISIBLE, hint().getVisibility());
		// After 1.3 s of looper time the hint is hidden again, so it shows only for a bounded
		// time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
		assertEquals(View.INVISIBLE, hint().getVisibility());

		List<String> hints = new ArrayList<String>();
		for (int i = 10; i < 60 && !activity.isFinishing(); i++) {
			// Frames 10 to 19 stay at 40; from frame 20 on, odd frames switch to 200, giving
			// alternating brightness.
			frame(i < 20 || i % 2 == 0 ? 40 : 200);
			if (!hints.contains(hint().getText().toString())) {
				hints.add(hint().getText().toString());
			}
			Thread.sleep(i < 20 ? 0 : 100); // lets each photo be kept before the next frame
		}
		// Each text is kept once, in order of first appearance, so this checks both the order and
		// that no other hint appeared.
		assertEquals(List.of("请点头", "请仰头", "请张闭嘴"), hints);
		assertTrue(played("diantou", 1) && played("yangtou", 1) && played("openclosemouth", 1));

		ShadowActivity shadow = shadowOf(activity);
		assertTrue(activity.isFinishing());
		assertEquals(200, shadow.getResultCode());
		Intent result = shadow.getResultIntent();
		assertEquals("1000", result.getStringExtra("result"));
		ResultReporter photos = ResultReporter.getInstance();
		byte[][] kept = {photos.getFirstPhoto(), photos.getSecondPhoto(), photos.getThirdPhoto()};
		for (int i = 0; i < 3; i++) {
			// Each kept photo begins with the JPEG start-of-image bytes FF D8.
			assertArrayEquals(new byte[] {(byte) 0xff, (byte) 0xd8}, Arrays.copyOf(kept[i], 2));
			// p1 to p3 carry each photo encrypted by RequestEncryptor, on one line because it
			// encodes with NO_WRAP.
			assertEquals(RequestEncryptor.encrypt(kept[i]), result.getStringExtra("p" + (i + 1)));
			assertFalse(result.getStringExtra("p" + (i + 1)).contains("\n"));
		}
	}

	@Test
	public void stillFramesGetTheRepeatPromptAndThen1009() throws Exception {
		startCheck(13);
		// 51 still frames bring the repeat hint and a second openclosemouth playback; up to 31
		// more then end the check.
		for (int i = 0; i < 10 + 10 + 1 + 30; i++) {
			frame(90);
		}
		assertEquals("请再次张嘴", hint().getText().toString());
		assertTrue(played("openclosemouth", 2));
		for (int i = 0; i < 31 && !activity.isFinishing(); i++) {
			frame(90);
		}
		assertTrue(activity.isFinishing());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals("1009", result.getStringExtra("result"));
		// A failed check hands back no photos.
		assertNull(result.getStringExtra("p1"));
	}

	@Test
	public void aPauseWithoutStopRestartsThePreview() {
		startCheck(13);
		// The surface callback is called by the test itself, with a null texture, before the
		// preview is checked.
		activity.onSurfaceTextureAvailable(null, 480, 640); // as the TextureView reports it
		assertTrue(shadowOf(camera).isPreviewing());
		// This pauses without stopping; reading the camera again and asserting requires the
		// preview to be running again after resume.
		controller.pause().resume(); // e.g. a dialog over the screen
		camera = ReflectionHelpers.getField(activity, "camera");
		assertTrue(shadowOf(camera).isPreviewing());
	}
}
