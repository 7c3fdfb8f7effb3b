package com.norridex.cumulus.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.norridex.common.utils.generic.PackConverter;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Pack;

import java.io.ByteArrayOutputStream;
import java.util.Date;

import org.junit.Test;

public class JPackTest {
	private static final int KEY_NUMBER = JPack.buildKey("Numb");
	private static final int KEY_TEXT = JPack.buildKey("Text");
	private static final int KEY_FIELD = JPack.buildKey("GUID");
	private static final int KEY_DATE = JPack.buildKey("Date");
	private static final int KEY_DATA = JPack.buildKey("Data");
	private static final int KEY_LIST = JPack.buildKey("List");
	private static final GUID FIELD = new GUID("{af4b2e01-5f6a-11d2-8f20-0000c0e166dc}:Record Name");
	private static final Date DATE = new Date(1234567890123L);

	private static JPack sample() {
		JPack list = JPack.newListPack();
		list.putStringAt("first");
		JPack entry = JPack.newRecordPack();
		entry.putInt(17, -5);
		list.putPackageAt(entry);
		list.putGUIDAt(FIELD);

		JPack pack = JPack.newRecordPack();
		pack.putInt(KEY_NUMBER, 42);
		pack.putString(KEY_TEXT, "a <b> & \"c\"\r\n\u0001 \u00e9\u20ac");
		pack.putGUID(KEY_FIELD, FIELD);
		pack.putLong(KEY_DATE, DATE.getTime());
		pack.putItemData(KEY_DATA, Pack.PACK_TYPE_BYTE, new byte[] { 0, -1, 127, -128 });
		pack.putPackage(KEY_LIST, list);
		return pack;
	}

	private static void check(JPack pack) throws Exception {
		assertEquals(42, pack.getInt(KEY_NUMBER));
		assertEquals("a <b> & \"c\"\r\n\u0001 \u00e9\u20ac", pack.getString(KEY_TEXT));
		assertEquals(FIELD, pack.getGUID(KEY_FIELD));
		assertEquals(FIELD.toString(), pack.getGUID(KEY_FIELD).toString());
		assertEquals(DATE, new Date(pack.getLong(KEY_DATE)));
		assertArrayEquals(new byte[] { 0, -1, 127, -128 }, pack.getItemData(KEY_DATA, Pack.PACK_TYPE_BYTE));
		JPack list = pack.getPackage(KEY_LIST);
		assertEquals(1818850164, list.getType());
		assertEquals(3, list.countItems());
		assertEquals("first", list.getStringAt(0));
		assertEquals(-5, list.getPackageAt(1).getInt(17));
		assertEquals(FIELD, list.getGuidAt(2));
		assertEquals(sample(), pack);
	}

	@Test
	public void roundTrips() throws Exception {
		check(sample());
		check(new JPack(sample().getData()));
		check(new JPack(sample().toString()));
		// one plug-in sends a pack to another as Pack text, the other reads it as a JPack
		check(new JPack(PackConverter.toPack(sample()).toString()));
		// the query editor sends the bytes hex-encoded
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		Hex.decode(Hex.encode(sample().getData()).toUpperCase(), bytes);
		check(new JPack(bytes.toByteArray()));
	}

	@Test
	public void numericKeysRoundTripAsText() throws Exception {
		JPack pack = JPack.newRecordPack();
		pack.putInt(150, 1);
		pack.putInt(-15, 2);
		JPack read = new JPack(pack.getXML());
		assertEquals(1, read.getInt(150));
		assertEquals(2, read.getInt(-15));
	}

	@Test
	public void missingOrWrongItems() throws Exception {
		JPack pack = sample();
		try {
			pack.getString(JPack.buildKey("None"));
			fail();
		} catch (JPack.NoSuchElementException expected) {
		}
		try {
			pack.getPackageAt(0);
			fail();
		} catch (JPack.NoSuchElementException expected) {
		}
		try {
			pack.getItemData(KEY_NUMBER, Pack.PACK_TYPE_BYTE);
			fail();
		} catch (InvalidTypeException expected) {
		}
		pack.deleteItem(KEY_NUMBER);
		assertFalse(pack.hasItem(KEY_NUMBER));
		try {
			Hex.decode("0g", new ByteArrayOutputStream());
			fail();
		} catch (java.io.IOException expected) {
		}
	}
}
