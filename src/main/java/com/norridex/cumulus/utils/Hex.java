package com.norridex.cumulus.utils;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Hexadecimal text for binary data, two digits per byte.
 */
public final class Hex {
	private static final char[] DIGITS = "0123456789abcdef".toCharArray();

	private Hex() {
	}

	/**
	 * @return two lower-case digits per byte, high half first
	 */
	public static String encode(byte[] data) {
		StringBuffer b = new StringBuffer(data.length * 2);
		for (int i = 0; i < data.length; i++) {
			b.append(DIGITS[(data[i] >> 4) & 0xF]).append(DIGITS[data[i] & 0xF]);
		}
		return b.toString();
	}

	/**
	 * Writes the bytes that <code>hex</code> spells (either case) to <code>out</code>.
	 *
	 * @throws IOException for an odd number of digits or a character that is no hex digit
	 */
	public static void decode(String hex, OutputStream out) throws IOException {
		if (hex.length() % 2 != 0) {
			throw new IOException("odd number of hex digits");
		}
		for (int i = 0; i < hex.length(); i += 2) {
			int high = Character.digit(hex.charAt(i), 16);
			int low = Character.digit(hex.charAt(i + 1), 16);
			if (high < 0 || low < 0) {
				throw new IOException("not a hex digit at " + i);
			}
			out.write((high << 4) | low);
		}
	}
}
