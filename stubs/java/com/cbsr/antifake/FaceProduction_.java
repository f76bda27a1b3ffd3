/*
 * Stand-in for the CBSR face anti-spoofing engine (a native engine no registry serves). It finds
 * no faces; its verdict comes from the frames alone, by these rules:
 * - initFaceEngine reads the model streams it is given and keeps the settings; start publishes the
 *   first order of the order list (onOrderPublish).
 * - The first frame handled after a publication is the order's reference. An order is done when a
 *   later NV21 frame's luminance differs from the reference by at least the action's threshold
 *   (mean absolute difference over 0..255, as a fraction): threshold[0] for mouth and blink,
 *   [1] for the head shakes, [2] for the nods, [3] for the tilt; without thresholds,
 *   sensitivity[0].
 * - A done order hands that frame, as a grey Bitmap, to onFaceVerify, and the next order is
 *   published; after the last order the following frame gives isFakeBody(0).
 * - An order not done within FRAMES_PER_TRY frames is published again as its repeat code
 *   (order + 8: 21 for 13, 49 for 41, ...) while the chance count (tries of one order in all)
 *   allows, and otherwise ends the check with isFakeBody(36).
 */
package com.cbsr.antifake;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.IOException;
import java.io.InputStream;

public class FaceProduction_ {
	public static final int FRAMES_PER_TRY = 30;
	private OnFaceEngineListener_ listener;
	private FaceEngineIntiParams_ params;
	private boolean running;
	private int orderIndex;
	private int tries;
	private int framesThisTry;
	private byte[] reference;
	private final FaceResult_ result = new FaceResult_();

	public void registListener(OnFaceEngineListener_ listener) {
		this.listener = listener;
	}

	public void unRegistListener(OnFaceEngineListener_ listener) {
		if (this.listener == listener) {
			this.listener = null;
		}
	}

	public void initFaceEngine(Context context, FaceEngineIntiParams_ params) {
		for (InputStream model : params.modelInput) {
			try (InputStream in = model) {
				in.readAllBytes();
			} catch (IOException e) {
				throw new IllegalStateException("model unreadable", e);
			}
		}
		this.params = params;
	}

	public void start() {
		running = params != null && listener != null;
		orderIndex = 0;
		tries = 1;
		if (running) {
			publish(order());
		}
	}

	public void stop() {
		running = false;
	}

	public void destroy() {
		running = false;
		params = null;
	}

	public void handle(byte[] frame, int width, int height, boolean orderActive) {
		if (!running || listener == null) {
			return;
		}
		if (orderIndex == params.orderList.size()) {
			running = false;
			listener.isFakeBody(0);
			return;
		}
		int pixels = width * height;
		if (reference == null) {
			reference = frame.clone();
			return;
		}
		long sum = 0;
		for (int i = 0; i < pixels; i++) {
			sum += Math.abs((frame[i] & 0xff) - (reference[i] & 0xff));
		}
		result.order = order();
		result.difference = sum / (255f * pixels);
		listener.onDoingAction(result);
		if (result.difference >= threshold(result.order)) {
			listener.onFaceVerify(grey(frame, width, height));
			orderIndex++;
			tries = 1;
			if (orderIndex < params.orderList.size()) {
				publish(order());
			}
		} else if (++framesThisTry >= FRAMES_PER_TRY) {
			if (tries < params.chance) {
				tries++;
				publish(order() + 8);
			} else {
				running = false;
				listener.isFakeBody(36);
			}
		}
	}

	private int order() {
		return ((Number) params.orderList.get(orderIndex)).intValue();
	}

	private void publish(int code) {
		reference = null;
		framesThisTry = 0;
		listener.onOrderPublish(code);
	}

	private float threshold(int order) {
		if (params.threshold == null || params.threshold.length < 4) {
			return params.sensitivity[0];
		}
		switch (order) {
		case 13:
		case 41:
			return params.threshold[0];
		case 14:
		case 16:
		case 17:
			return params.threshold[1];
		case 15:
		case 18:
		case 20:
			return params.threshold[2];
		default:
			return params.threshold[3];
		}
	}

	private static Bitmap grey(byte[] frame, int width, int height) {
		int[] colors = new int[width * height];
		for (int i = 0; i < colors.length; i++) {
			int y = frame[i] & 0xff;
			colors[i] = 0xff000000 | (y << 16) | (y << 8) | y;
		}
		return Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
	}
}
