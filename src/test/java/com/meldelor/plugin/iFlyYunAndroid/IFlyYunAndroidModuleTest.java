/*
 * Robolectric tests for the iFlyYunAndroid module that call iFlyInit, startListening and
 * stopListening through an EngineHost and check the answers it sends back. A microphone installed
 * through Robolectric's AudioRecord shadow feeds a fixed number of 16-bit samples for the module
 * to record. The tests then check the MP3 file left at the requested path, or reach the module's
 * private static state by reflection. Calls must run in the order init, start, stop, and the tests
 * also check what each refuses when that order or its arguments are wrong.
 */
package com.meldelor.plugin.iFlyYunAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.apicloud.example.EngineHost;
import com.apicloud.example.HostRunner;
import com.iflytek.cloud.SpeechUtility;
import com.meldelor.plugin.iFlyYunAndroid.module.IFlyYunAndroidUZModule;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAudioRecord;

/** The tests play the microphone through Robolectric's AudioRecord shadow. */
@RunWith(HostRunner.class)
public class IFlyYunAndroidModuleTest {
	private EngineHost host;

	@Before
	public void startApp() throws Exception {
		host = new EngineHost().start("example/config.xml");
	}

	@After
	public void unplugMicrophone() {
		ShadowAudioRecord.clearSource();
	}

	/** A microphone that hears totalBytes of 16-bit samples (a tone, or silence), then nothing. */
	private static void microphone(final int totalBytes, final boolean tone) {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			// Bytes handed out so far; it stays even because every read returns an even count.
			private int given;

			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				// Gives as much as asked up to what is left, rounded down to whole two-byte
				// samples: with 100 bytes left and size 4097, n is 100; with 5000 left it is 4096.
				// Once all bytes are given it returns 0.
				int n = Math.min(size, totalBytes - given) & ~1;
				for (int i = 0; i < n; i += 2) {
					// Sample index counted across reads, so the tone continues without a jump from
					// one read to the next.
					int t = (given + i) / 2;
					// A 440 Hz sine at 16000 samples per second peaking at 8000, well inside the
					// 16-bit range; silence is all zeros.
					short s = tone ? (short) (8000 * Math.sin(2 * Math.PI * 440 * t / 16000.0)) : 0;
					// Little-endian PCM: the low byte first, then the high byte.
					data[offset + i] = (byte) s;
					data[offset + i + 1] = (byte) (s >> 8);
				}
				given += n;
				return n;
			}
		});
	}

	/** A failed init sets up no recognizer, so the next init starts the SDK with its own appid. */
	@Test
	public void iFlyInitNeedsAnAppid() throws Exception {
		// mIat is static, and static state outlives a single test, so it is cleared before the
		// first init.
		Field recognizer = IFlyYunAndroidUZModule.class.getDeclaredField("mIat");
		recognizer.setAccessible(true);
		recognizer.set(null, null); // as in a new process
		host.call("iFlyYunAndroid", "iFlyInit", new JSONObject());
		assertEquals("讯飞模块初始化失败", host.last().getString("msg"));
		// The failed init answers exactly once.
		assertEquals(1, host.answers.size());

		host.call("iFlyYunAndroid", "iFlyInit", new JSONObject().put("appid", "a7"));
		assertTrue(host.last().getBoolean("success"));
		assertEquals("讯飞模块初始化成功", host.last().getString("msg"));
		assertTrue(SpeechUtility.getUtility().getServiceVersion().contains("appid=a7"));
	}

	@Test
	public void startListeningRefusesWithoutInitOrAbsolutePath() throws Exception {
		// An init without appid fails, and the following startListening reports that init failure
		// instead of starting.
		host.call("iFlyYunAndroid", "iFlyInit", new JSONObject());
		host.call("iFlyYunAndroid", "startListening", new JSONObject().put("path", "/tmp/a.mp3"));
		assertEquals("讯飞模块初始化失败", host.last().getString("msg"));

		host.call("iFlyYunAndroid", "iFlyInit", new JSONObject().put("appid", "a1"));
		// Empty and relative paths are refused with two different messages; x.mp3 has no leading
		// slash.
		host.call("iFlyYunAndroid", "startListening", new JSONObject().put("path", ""));
		assertEquals("请输入存储路径", host.last().getString("msg"));
		host.call("iFlyYunAndroid", "startListening", new JSONObject().put("path", "x.mp3"));
		assertEquals("请输入正确路径", host.last().getString("msg"));

		// stopListening with nothing recording answers with the startListening failure message.
		host.call("iFlyYunAndroid", "stopListening", new JSONObject().put("isMyStopListening", "true"));
		assertEquals("讯飞模块startListening失败！", host.last().getString("msg"));
	}

	@Test
	public void aRecordingComesBackAsMp3AtThePath() throws Exception {
		File mp3 = new File(Environment.getExternalStorageDirectory(), "records/out.mp3");
		// 32000 bytes are 16000 two-byte samples, one second at 16 kHz.
		microphone(32000, true); // one second of a 440 Hz tone
		host.call("iFlyYunAndroid", "iFlyInit", new JSONObject().put("appid", "a1"));
		host.call("iFlyYunAndroid", "startListening", new JSONObject().put("path", mp3.getPath())
				.put("isMyStartListening", true));
		// Two answers: one for iFlyInit and one from startListening with isMyStartListening set.
		assertTrue(host.awaitAnswers(2, 2000));
		assertEquals("讯飞模块初始化成功！", host.last().getString("msg"));
		// Lets the recording thread drain the microphone before stopping.
		Thread.sleep(300);

		host.call("iFlyYunAndroid", "stopListening", new JSONObject().put("isMyStopListening", "true"));
		// The third answer is the recognition result, allowed up to 5 s for the MP3 conversion.
		assertTrue(host.awaitAnswers(3, 5000));
		JSONObject result = host.last();
		assertEquals("识别成功", result.getString("msg"));
		assertEquals(mp3.getPath(), result.getString("path"));
		assertTrue(result.getDouble("duration") > 0);
		// The recorded second shows up as 1000 ms in the results.
		assertTrue(result.get("recordResults").toString().contains("\"ms\":1000"));

		byte[] bytes = Files.readAllBytes(mp3.toPath());
		// an MPEG audio frame sync at the start, and about one second at LAME's default ratio (about 3.2 kB)
		assertEquals(0xff, bytes[0] & 0xff);
		// The 0xe0 mask keeps the top three bits, which with the 0xff byte make the 11 set bits of
		// an MPEG frame sync.
		assertEquals(0xe0, bytes[1] & 0xe0);
		assertTrue(bytes.length > 2000 && bytes.length < 8000);
	}

	@Test
	public void aLostRecordingFileFails() throws Exception {
		// The same one-second tone as the recording test.
		microphone(32000, true);
		host.call("iFlyYunAndroid", "iFlyInit", new JSONObject().put("appid", "a1"));
		File mp3 = new File(Environment.getExternalStorageDirectory(), "lost.mp3");
		host.call("iFlyYunAndroid", "startListening", new JSONObject().put("path", mp3.getPath()));
		Thread.sleep(200);
		// tempFilePath is static, so it is read with a null receiver; it names the recording
		// before conversion.
		Field pcm = IFlyYunAndroidUZModule.class.getDeclaredField("tempFilePath");
		pcm.setAccessible(true);
		assertTrue(new File((String) pcm.get(null)).delete()); // the recording, before it is converted
		host.call("iFlyYunAndroid", "stopListening", new JSONObject().put("isMyStopListening", "true"));
		assertTrue(host.awaitAnswers(2, 5000));
		assertFalse(host.last().getBoolean("success"));
		assertEquals("识别失败", host.last().getString("msg"));
		// A recording lost before conversion leaves no MP3 at the requested path.
		assertFalse(mp3.exists());
	}

	@Test
	public void aSilentRecordingFails() throws Exception {
		// 16000 bytes of zeros, half a second of silence.
		microphone(16000, false);
		host.call("iFlyYunAndroid", "iFlyInit", new JSONObject().put("appid", "a1"));
		File mp3 = new File(Environment.getExternalStorageDirectory(), "silent.mp3");
		host.call("iFlyYunAndroid", "startListening", new JSONObject().put("path", mp3.getPath()));
		Thread.sleep(200);
		host.call("iFlyYunAndroid", "stopListening", new JSONObject().put("isMyStopListening", "true"));
		assertTrue(host.awaitAnswers(2, 5000));
		JSONObject result = host.last();
		assertFalse(result.getBoolean("success"));
		// The silent take fails with an error code and description passed through in the answer.
		assertEquals(10118, result.getInt("errorCode"));
		assertEquals("没有检测到声音", result.getString("errorDescription"));
		assertFalse(mp3.exists());
	}
}
