package com.norridex.ia.customcode.utils;

import java.util.StringTokenizer;

/**
 * A product version "major.minor.revision[...]" as written in versions.txt. Parts that are
 * missing or do not start with digits count as 0; parts after the revision are not compared.
 */
public class Version {
	private final String versionString;
	private final int majorNumber;
	private final int minorNumber;
	private final int revisionNumber;

	public Version(String version) {
		versionString = version;
		int[] numbers = new int[3];
		StringTokenizer st = new StringTokenizer(version, ".");
		for (int i = 0; i < numbers.length && st.hasMoreTokens(); i++) {
			numbers[i] = leadingNumber(st.nextToken().trim());
		}
		majorNumber = numbers[0];
		minorNumber = numbers[1];
		revisionNumber = numbers[2];
	}

	public int getMajorNumber() {
		return majorNumber;
	}

	public int getMinorNumber() {
		return minorNumber;
	}

	public int getRevisionNumber() {
		return revisionNumber;
	}

	/**
	 * Compares by major, then minor, then revision number: negative if this version is lower than
	 * the other, 0 if the same, positive if higher.
	 */
	public int equals(Version other) {
		if (majorNumber != other.majorNumber)
			return majorNumber < other.majorNumber ? -1 : 1;
		if (minorNumber != other.minorNumber)
			return minorNumber < other.minorNumber ? -1 : 1;
		if (revisionNumber != other.revisionNumber)
			return revisionNumber < other.revisionNumber ? -1 : 1;
		return 0;
	}

	/**
	 * The version as given, which is what an installer variable holding a Version shows.
	 */
	public String toString() {
		return versionString;
	}

	private static int leadingNumber(String part) {
		int end = 0;
		while (end < part.length() && end < 9 && Character.isDigit(part.charAt(end)))
			end++;
		return end == 0 ? 0 : Integer.parseInt(part.substring(0, end));
	}
}
