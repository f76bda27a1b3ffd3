/*
 * Stand-in for the CBSR face anti-spoofing engine: makes an engine.
 */
package com.cbsr.antifake;

public class FaceProductionIndustory_ {

	/** The kind is ignored: there is one stand-in engine. */
	public static FaceProduction_ createFaceProduction(int kind) {
		return new FaceProduction_();
	}
}
