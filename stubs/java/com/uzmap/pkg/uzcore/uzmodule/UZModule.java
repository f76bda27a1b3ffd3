/*
 * Stand-in for the APICloud app engine: the base of every module, made once per window.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Intent;

import com.uzmap.pkg.uzcore.UZWebView;

public class UZModule {
	private final UZWebView webView;

	public UZModule(UZWebView webView) {
		this.webView = webView;
	}

	/** Starts an activity from the engine's window. */
	public void startActivity(Intent intent) {
		webView.getContext().startActivity(intent);
	}

	/** The result of an activity the module started for a result. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/** Called when the window closes. */
	protected void onClean() {
	}
}
