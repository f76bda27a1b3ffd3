/*
 * Stand-in for iFlytek's cloud speech SDK: the SDK's start with the app's parameters
 * ("appid=...").
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
	private static SpeechUtility utility;
	private final String params;

	private SpeechUtility(String params) {
		this.params = params;
	}

	public static synchronized SpeechUtility createUtility(Context context, String params) {
		utility = new SpeechUtility(params);
		return utility;
	}

	public static SpeechUtility getUtility() {
		return utility;
	}

	public String getServiceVersion() {
		return "stand-in (" + params + ")";
	}
}
