/*
 * Stand-in for the natives of PlatformUtils in the client's runtime (see standin.NativesAgent):
 * the operating system's settings, here those of the Java runtime.
 */
package com.norridex.cumulus.utils;

import java.util.Locale;

public class PlatformUtilsNatives {
	/** the locale the system formats dates and numbers with */
	public static String getFormatLocale1() {
		return Locale.getDefault().toString();
	}
}
