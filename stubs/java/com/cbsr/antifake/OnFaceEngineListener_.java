/*
 * Stand-in for the CBSR face anti-spoofing engine (a native engine no registry serves): what the
 * engine reports to its listener.
 */
package com.cbsr.antifake;

import android.graphics.Bitmap;

public interface OnFaceEngineListener_ {
	void isFakeBody(int code);

	void onAntiFaking(int code);

	void onDoingAction(FaceResult_ result);

	void onErrorImage(Bitmap image, int code);

	void onFaceVerify(Bitmap face);

	void onNoOrderPublished(int code);

	void onOrderPublish(int order);

	void onPrepare(int code);

	void onTerminate(int code);
}
