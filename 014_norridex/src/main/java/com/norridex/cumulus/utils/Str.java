package com.norridex.cumulus.utils;

/**
 * String helpers.
 */
public final class Str {
	private Str() {
	}

	/**
	 * @return true for null, an empty string and a string of white space only
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/**
	 * Replaces every occurrence of <code>from</code> in <code>s</code> by <code>to</code>.
	 */
	public static String replace(String s, String from, String to) {
		if (s == null || from == null || from.length() == 0) {
			return s;
		}
		StringBuffer b = new StringBuffer();
		int oldpos = 0;
		for (int pos; (pos = s.indexOf(from, oldpos)) != -1; oldpos = pos + from.length()) {
			b.append(s.substring(oldpos, pos)).append(to);
		}
		return b.append(s.substring(oldpos)).toString();
	}
}
