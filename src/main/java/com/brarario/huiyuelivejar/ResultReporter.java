package com.brarario.huiyuelivejar;

/**
 * The outcome of the current liveness check: its result code and up to three photos (JPEG).
 */
public class ResultReporter {
	private static final ResultReporter instance = new ResultReporter();
	private String result;
	private final byte[][] photos = new byte[3][];
	private int photoCount;

	private ResultReporter() {
	}

	public static ResultReporter getInstance() {
		return instance;
	}

	/** A new check starts with no result and no photos. */
	synchronized void reset() {
		result = null;
		photos[0] = photos[1] = photos[2] = null;
		photoCount = 0;
	}

	/** Keeps the photo as the next one of the check; past the third it is dropped. */
	synchronized void addPhoto(byte[] jpeg) {
		if (photoCount < photos.length) {
			photos[photoCount++] = jpeg;
		}
	}

	public synchronized void setResultCode(String result) {
		this.result = result;
	}

	public synchronized String getResult() {
		return result;
	}

	public synchronized byte[] getFirstPhoto() {
		return photos[0];
	}

	public synchronized byte[] getSecondPhoto() {
		return photos[1];
	}

	public synchronized byte[] getThirdPhoto() {
		return photos[2];
	}
}
