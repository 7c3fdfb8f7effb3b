/*
 * Stand-in for the natives of Cumulus in the client's runtime library (see standin.NativesAgent).
 */
package com.norridex.cumulus;

import standin.Model;

public class CumulusNatives {
	public static int getLanguageID() {
		return Model.languageID;
	}

	public static void CumulusStart1(String path) {
		Model.starts++;
	}

	public static void CumulusStop1() {
		Model.starts--;
	}

	public static void requestGarbageCollection1() {
		System.gc();
	}
}
