/*
 * Checks that ListPackWrapper finds registered entries by name and shifts later positions when one
 * is removed. It ignores removal of an unknown name, and on save writes each entry's current pack
 * at its position.
 */
package com.norridex.cumulus.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ListPackWrapperTest {

	private static final int KEY_NAME = JPack.buildKey("Name");

	private static JPack named(String name) {
		JPack pack = JPack.newRecordPack();
		pack.putString(KEY_NAME, name);
		return pack;
	}

	private static class Entry extends RecordPackWrapper {
		Entry(JPack core) { super(core); }
		void rename(String name) { setOption(KEY_NAME, name); }
	}

	private static class Names extends ListPackWrapper {
		Names() { super(null); }
	}

	@Test
	public void removeShiftsLaterEntriesAndSaveWritesThemAtTheirPositions() {
		Names list = new Names();
		Entry a = new Entry(named("a")), b = new Entry(named("b")), c = new Entry(named("c"));
		// append returns the position the pack was added at, and register ties that position to
		// the name and the wrapper.
		list.register("a", list.append(a.getPack()), a);
		list.register("b", list.append(b.getPack()), b);
		list.register("c", list.append(c.getPack()), c);
		assertSame(b, list.getPackWrapper("b"));

		// Removing a, at position 0, moves b and c to positions 0 and 1, where the saved pack is
		// checked for them.
		list.remove("a");
		list.remove("unknown");
		assertFalse(list.isRegistered("a"));
		assertTrue(list.isRegistered("c"));
		assertEquals(2, list.countOptions());

		// The rename happens after registration, yet the saved pack shows c2, so saving reads each
		// entry's current content.
		c.rename("c2");
		JPack saved = list.savePack();
		assertEquals(2, saved.countItems());
		assertEquals("b", saved.getPackageAt(0).getString(KEY_NAME));
		assertEquals("c2", saved.getPackageAt(1).getString(KEY_NAME));
	}
}
