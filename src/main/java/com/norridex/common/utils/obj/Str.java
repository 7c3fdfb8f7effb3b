package com.norridex.common.utils.obj;

/**
 * String helpers.
 */
public class Str {
	/**
	 * True for null and "".
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
