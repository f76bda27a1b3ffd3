package com.brarario.huiyuelivejar;

import android.app.Activity;
import android.media.AudioAttributes;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.Map;

/**
 * The resources of one liveness check: the action prompt sounds named by ResourceUtils' music
 * map, loaded by init and freed by release.
 */
public class FaceEngineManager {
	private static FaceEngineManager instance;
	private final Activity activity;
	private SoundPool soundPool;
	private final Map<String, Integer> sounds = new HashMap<String, Integer>();

	private FaceEngineManager(Activity activity) {
		this.activity = activity;
	}

	public static synchronized FaceEngineManager getInstance(Activity activity) {
		if (instance == null || instance.activity != activity) {
			instance = new FaceEngineManager(activity);
		}
		return instance;
	}

	/** Starts the check afresh: no result, no photos, the prompt sounds loaded. */
	public synchronized void init() {
		ResultReporter.getInstance().reset();
		release();
		soundPool = new SoundPool.Builder().setMaxStreams(1).setAudioAttributes(new AudioAttributes.Builder()
				.setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION).build()).build();
		Map<?, ?> music = ResourceUtils.get().getMusicMap();
		if (music != null) {
			for (Map.Entry<?, ?> entry : music.entrySet()) {
				sounds.put((String) entry.getKey(), soundPool.load(activity, (Integer) entry.getValue(), 1));
			}
		}
	}

	/** Plays the prompt of that name from the music map; nothing once released. */
	public synchronized void play(String name) {
		Integer sound = sounds.get(name);
		if (soundPool != null && sound != null) {
			soundPool.play(sound, 1f, 1f, 1, 0, 1f);
		}
	}

	/** 释放所有资源 */
	public synchronized void release() {
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
		sounds.clear();
	}
}
