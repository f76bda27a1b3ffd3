package com.brarario.huiyuelivejar;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Keeps the face picture that the engine hands to MainActivity.onFaceVerify as the next photo of
 * the check.
 */
public class FaceVerifyTask extends Thread {
	private final Bitmap face;

	/** The check's activity is not needed to keep the photo. */
	public FaceVerifyTask(MainActivity activity, Bitmap face) {
		this.face = face;
	}

	@Override
	public void run() {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		face.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		ResultReporter.getInstance().addPhoto(jpeg.toByteArray());
	}
}
