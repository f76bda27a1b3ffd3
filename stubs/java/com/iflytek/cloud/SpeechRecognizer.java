/*
 * Stand-in for iFlytek's cloud speech recognizer. It cannot recognise words: while listening it
 * records 16 kHz mono 16-bit PCM from the microphone (android.media.AudioRecord) into the file
 * named by the parameter "asr_audio_path", and reports onBeginOfSpeech when recording starts.
 * After stopListening() it reports, later and on the main thread as the service would answer,
 * onEndOfSpeech and one final onResult whose text it computes from what it heard (duration and
 * loudness of the recording), or onError (code 10118) when the recording held no sound at all.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
	private static final int RATE = 16000;
	private final Map<String, String> params = new HashMap<String, String>();
	private final Handler main = new Handler(Looper.getMainLooper());
	private volatile boolean listening;

	private SpeechRecognizer() {
	}

	public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
		SpeechRecognizer recognizer = new SpeechRecognizer();
		listener.onInit(0);
		return recognizer;
	}

	public boolean setParameter(String key, String value) {
		params.put(key, value);
		return true;
	}

	public boolean isListening() {
		return listening;
	}

	public int startListening(final RecognizerListener listener) {
		final String path = params.get("asr_audio_path");
		int size = AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(size, 3200));
		final byte[] buffer = new byte[3200];
		listening = true;
		record.startRecording();
		main.post(listener::onBeginOfSpeech);
		new Thread(() -> {
			long samples = 0;
			double energy = 0;
			try (OutputStream out = path == null ? OutputStream.nullOutputStream() : new FileOutputStream(path)) {
				while (listening) {
					int n = record.read(buffer, 0, buffer.length);
					if (n <= 0) {
						Thread.sleep(10);
						continue;
					}
					out.write(buffer, 0, n);
					for (int i = 0; i + 1 < n; i += 2) {
						short sample = (short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8));
						energy += (double) sample * sample;
						samples++;
					}
				}
			} catch (IOException | InterruptedException e) {
				final SpeechError error = new SpeechError(20006, "录音失败: " + e.getMessage());
				main.post(() -> listener.onError(error));
				return;
			} finally {
				record.stop();
				record.release();
			}
			final long millis = samples * 1000 / RATE;
			final long level = samples == 0 ? 0 : Math.round(Math.sqrt(energy / samples));
			main.post(() -> {
				listener.onEndOfSpeech();
				if (level == 0) {
					listener.onError(new SpeechError(10118, "没有检测到声音"));
				} else {
					listener.onResult(new RecognizerResult("{\"sn\":1,\"ls\":true,\"ms\":" + millis
							+ ",\"level\":" + level + ",\"ws\":[]}"), true);
				}
			});
		}).start();
		return 0;
	}

	public void stopListening() {
		listening = false;
	}
}
