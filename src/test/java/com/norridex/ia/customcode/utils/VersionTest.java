/*
 * Checks Version parsing and ordering. equals returns an int: zero for equal, positive when the
 * left version is greater, negative when it is smaller. Only major, minor and revision are
 * compared, so a fourth part is ignored and missing parts count as zero.
 */
package com.norridex.ia.customcode.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VersionTest {
	@Test
	public void comparesMajorThenMinorThenRevision() {
		assertEquals(0, new Version("6.1.2").equals(new Version("6.1.2")));
		assertEquals(0, new Version("6.1.2.9").equals(new Version("6.1.2")));
		assertEquals(0, new Version("7").equals(new Version("7.0.0")));
		assertTrue(new Version("6.1.10").equals(new Version("6.1.9")) > 0);
		assertTrue(new Version("6.2").equals(new Version("6.1.9")) > 0);
		assertTrue(new Version("5.9.9").equals(new Version("6")) < 0);
		assertTrue(new Version("6.0.3").equals(new Version("6.1.0")) < 0);
	}

	@Test
	public void partsWithoutDigitsCountAsZero() {
		// b has no digits and gives 0; 3rc1 gives 3, not 31, so only the leading digits count,
		// while toString keeps the text as given.
		Version v = new Version("6.b.3rc1.1");
		assertEquals(6, v.getMajorNumber());
		assertEquals(0, v.getMinorNumber());
		assertEquals(3, v.getRevisionNumber());
		assertEquals("6.b.3rc1.1", v.toString());
	}
}
