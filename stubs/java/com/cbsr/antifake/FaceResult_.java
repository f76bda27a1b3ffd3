/*
 * Stand-in for the CBSR face anti-spoofing engine: the state of the action being done.
 */
package com.cbsr.antifake;

public class FaceResult_ {
	/** The action's code, and how far the frame differs from the one at its publication (0 to 1). */
	public int order;
	public float difference;
}
