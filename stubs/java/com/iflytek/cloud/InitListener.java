/*
 * Stand-in for iFlytek's cloud speech SDK (no registry serves it, and it needs iFlytek's servers).
 */
package com.iflytek.cloud;

public interface InitListener {
	void onInit(int code);
}
