/*
 * Stand-in for the APICloud app engine: one JavaScript call, its parameters (a JSON object) and
 * its callback. Once a callback was answered with delete=true, later answers are dropped, as in
 * the engine. The host that makes the call receives the answers through onAnswer.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;

import org.json.JSONObject;

public class UZModuleContext {
	private final JSONObject params;
	private final Context context;
	private boolean deleted;

	public UZModuleContext(JSONObject params, Context context) {
		this.params = params;
		this.context = context;
	}

	public String optString(String name) {
		return params.optString(name);
	}

	public String optString(String name, String fallback) {
		return params.optString(name, fallback);
	}

	public int optInt(String name, int fallback) {
		return params.optInt(name, fallback);
	}

	public double optDouble(String name, double fallback) {
		return params.optDouble(name, fallback);
	}

	public boolean optBoolean(String name, boolean fallback) {
		return params.optBoolean(name, fallback);
	}

	public Context getContext() {
		return context;
	}

	public void success(JSONObject ret, boolean delete) {
		answer(true, ret, null, delete);
	}

	public void error(JSONObject ret, JSONObject err, boolean delete) {
		answer(false, ret, err, delete);
	}

	private synchronized void answer(boolean success, JSONObject ret, JSONObject err, boolean delete) {
		if (deleted) {
			return;
		}
		deleted = delete;
		onAnswer(success, ret, err);
	}

	/** Hands an answer to the JavaScript side; the host overrides it. */
	protected void onAnswer(boolean success, JSONObject ret, JSONObject err) {
	}
}
