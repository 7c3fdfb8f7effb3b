/*
 * Reports a fixed major and minor version number as decimal strings, as uppercase hexadecimal
 * strings prefixed with 0x, and as one dotted string.
 */
package com.norridex.common.utils;

/**
 * Diverse Utilities
 */
public class Utils {
	private static final int minorVersion = 43;
	private static final int majorVersion = 1;

    /**
     * Example: 43 becomes "2b" from toHexString, which is uppercased and prefixed to give "0x2B".
     */
    public static String getMinorVersionAsHex() {
		return new StringBuffer("0x").append(Integer.toHexString(minorVersion).toUpperCase()).toString();
	}

	public static String getMajorVersionAsHex() {
		return new StringBuffer("0x").append(Integer.toHexString(majorVersion).toUpperCase()).toString();
	}

	public static String getMinorVersion() {
		return String.valueOf(minorVersion);
	}

	public static String getMajorVersion() {
		return String.valueOf(majorVersion);
	}

	/**
	 * The literal is not built from the two constants, so changing either constant leaves this
	 * result as it is.
	 */
	public static String getVersion() {
		return "1.43";
	}
}
