/*
 * Stand-in for the platform natives of PlatformUtils in the client's runtime (see
 * standin.NativesAgent): what the Java platform itself knows.
 */
package com.norridex.cumulus.utils;

import java.awt.GraphicsEnvironment;
import java.util.Locale;

public class PlatformUtilsNatives {
	public static String[] getFontFamilyNames1() {
		return GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
	}

	public static String getDefaultSystemFontName1() {
		return java.awt.Font.DIALOG;
	}

	public static int getDefaultSystemFontSize1() {
		return 12;
	}

	public static String getFormatLocale1() {
		return Locale.getDefault().toString();
	}

	/** no colour management here */
	public static String[] getPrinterProfileNames1() {
		return new String[0];
	}

	public static boolean supportsColorMatching1() {
		return false;
	}
}
