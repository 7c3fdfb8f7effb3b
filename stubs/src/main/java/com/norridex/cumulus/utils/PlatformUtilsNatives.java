/*
 * Stand-in for the natives of PlatformUtils in the client's runtime (see standin.NativesAgent):
 * the system's font as Java's look and feel has it.
 */
package com.norridex.cumulus.utils;

import javax.swing.UIManager;

public class PlatformUtilsNatives {
	public static String getDefaultSystemFontName1() {
		return UIManager.getFont("Label.font").getName();
	}

	public static int getDefaultSystemFontSize1() {
		return UIManager.getFont("Label.font").getSize();
	}
}
