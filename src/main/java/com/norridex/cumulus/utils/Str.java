package com.norridex.cumulus.utils;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Map;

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

	/**
	 * Puts a backslash before each character that has a meaning in a preferences path
	 * (\ / : [ ]), so that "a]b:c" becomes "a\]b\:c".
	 */
	public static String escapePathItem(String s) {
		StringBuffer b = new StringBuffer(s.length() + 8);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ("\\/:[]".indexOf(c) >= 0) {
				b.append('\\');
			}
			b.append(c);
		}
		return b.toString();
	}

	/**
	 * Escapes text for an XML 1.1 document: markup characters become entities, control characters
	 * character references.
	 */
	public static String escapeForXML11(String s) {
		StringBuffer b = new StringBuffer(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '&') {
				b.append("&amp;");
			} else if (c == '<') {
				b.append("&lt;");
			} else if (c == '>') {
				b.append("&gt;");
			} else if (c == '"') {
				b.append("&quot;");
			} else if (c < 0x20 || (c >= 0x7F && c <= 0x9F)) {
				b.append("&#").append((int) c).append(';');
			} else {
				b.append(c);
			}
		}
		return b.toString();
	}

	/**
	 * Replaces every occurrence of a key of <code>replacements</code> in <code>s</code> by its value,
	 * in one pass from the left; where several keys match, the longest wins.
	 */
	public static String replaceAll(String s, Map replacements) {
		StringBuffer b = new StringBuffer(s.length());
		for (int pos = 0; pos < s.length();) {
			String found = null;
			for (Iterator it = replacements.keySet().iterator(); it.hasNext();) {
				String key = String.valueOf(it.next());
				if (key.length() > 0 && s.startsWith(key, pos) && (found == null || key.length() > found.length())) {
					found = key;
				}
			}
			if (found == null) {
				b.append(s.charAt(pos++));
			} else {
				b.append(replacements.get(found));
				pos += found.length();
			}
		}
		return b.toString();
	}

	/**
	 * @return the UTF-8 text in <code>data</code>
	 */
	public static String decode(byte[] data) {
		try {
			return new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Encodes text for one segment of a URL: the UTF-8 bytes of every character other than
	 * letters, digits and - _ . ~ become %XX.
	 */
	public static String encode(String s) {
		StringBuffer b = new StringBuffer(s.length() + 16);
		byte[] data;
		try {
			data = s.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		for (int i = 0; i < data.length; i++) {
			char c = (char) (data[i] & 0xFF);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "-_.~".indexOf(c) >= 0) {
				b.append(c);
			} else {
				b.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4, 16))).append(Character.toUpperCase(Character.forDigit(c & 0xF, 16)));
			}
		}
		return b.toString();
	}
}
