/*
 * Stand-in for the natives of Pane in the client's runtime (see standin.NativesAgent).
 */
package com.norridex.cumulus.ui;

public class PaneNatives {
	public static void finalizeNative1(Pane self) {
	}
}
