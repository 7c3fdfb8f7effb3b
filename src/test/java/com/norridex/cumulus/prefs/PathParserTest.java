/*
 * Checks that PathParser splits a preferences path at unescaped slashes into record and list
 * entries. Backslashes keep '/' and ':' inside an entry and are dropped from the returned key. The
 * trailing slash adds no entry.
 */
package com.norridex.cumulus.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PathParserTest {

	@Test
	public void pathSplitsIntoRecordAndListEntries() {
		PathParser parser = new PathParser("/SSET/MoPr/[UID ]:[a\\/b\\:c]/Se\\/t/");
		assertEquals("SSET", parser.nextEntry().getRecordKey());
		assertEquals("MoPr", parser.nextEntry().getRecordKey());
		// an escaped '/' inside a list entry does not split it
		PathEntry list = parser.nextEntry();
		assertTrue(list.isList());
		assertFalse(list.isRecord());
		assertNull(list.getRecordKey());
		PathEntry record = parser.nextEntry();
		assertTrue(record.isRecord());
		assertEquals("Se/t", record.getRecordKey());
		assertFalse(parser.hasMoreEntries());
	}
}
