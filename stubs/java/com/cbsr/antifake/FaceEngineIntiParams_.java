/*
 * Stand-in for the CBSR face anti-spoofing engine: the engine's settings.
 */
package com.cbsr.antifake;

import java.io.InputStream;
import java.util.List;

public class FaceEngineIntiParams_ {
	String key;
	int difficultyDegree;
	List<?> orderList;
	int width;
	int height;
	float[] threshold;
	float[] sensitivity;
	float[] faceRect;
	int[] timeController;
	InputStream[] modelInput;
	int cameraType;
	int chance = 1;

	public void setKey(String key) {
		this.key = key;
	}

	public void setDifficultyDegree(int difficultyDegree) {
		this.difficultyDegree = difficultyDegree;
	}

	public void setOrderList(List<?> orderList) {
		this.orderList = orderList;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setThreshold(float[] threshold) {
		this.threshold = threshold;
	}

	public void setSensitivity(float[] sensitivity) {
		this.sensitivity = sensitivity;
	}

	public void setFaceRect(float[] faceRect) {
		this.faceRect = faceRect;
	}

	public void setTimeController(int[] timeController) {
		this.timeController = timeController;
	}

	public void setModelInput(InputStream[] modelInput) {
		this.modelInput = modelInput;
	}

	public void setCameraType(int cameraType) {
		this.cameraType = cameraType;
	}

	public void setChance(int chance) {
		this.chance = chance;
	}
}
