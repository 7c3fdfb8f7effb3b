/*
 * Checks the GUID text form, equality and hashing, the refusal of malformed text, and derived
 * language GUIDs. The text form is a braced hex value with an optional ":name" suffix; equality
 * and hash codes ignore that name and the case of the hex digits.
 */
package com.norridex.cumulus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class GUIDTest {

	@Test
	public void textFormParsesAndPrintsBack() {
		String plain = "{af4b2e01-5f6a-11d2-8f20-0000c0e166dc}";
		String named = plain + ":Record Creation Date";
		assertEquals(plain, new GUID(plain).toString());
		assertEquals(named, new GUID(named).toString());
		// the name and the case of the hex digits do not count for equality
		assertEquals(new GUID(plain), new GUID(named));
		assertEquals(new GUID(plain), new GUID(plain.toUpperCase()));
		assertEquals(new GUID(plain).hashCode(), new GUID(named).hashCode());
		// The numeric constructor takes the first group as one int, the next two groups as 16-bit
		// values and the last eight as single bytes.
		assertEquals(new GUID(plain), new GUID(0xaf4b2e01, 0x5f6a, 0x11d2, 0x8f, 0x20, 0x00, 0x00, 0xc0, 0xe1, 0x66, 0xdc));
		assertNotEquals(new GUID(plain), new GUID("{af4b2e02-5f6a-11d2-8f20-0000c0e166dc}"));
		GUID random = new GUID();
		// A random GUID survives printing and parsing, and two random ones differ.
		assertEquals(random, new GUID(random.toString()));
		assertFalse(random.equals(new GUID()));
	}

	@Test
	public void malformedTextIsRefused() {
		// Covers null, empty text, missing braces, a last group one digit short or long, a wrong
		// separator, a non-hex digit, and text after the brace without a colon; each must throw
		// IllegalArgumentException.
		String[] bad = { null, "", "af4b2e01-5f6a-11d2-8f20-0000c0e166dc", "{af4b2e01-5f6a-11d2-8f20-0000c0e166d}",
				"{af4b2e01-5f6a-11d2-8f20-0000c0e166dcx}", "{af4b2e01+5f6a-11d2-8f20-0000c0e166dc}",
				"{zf4b2e01-5f6a-11d2-8f20-0000c0e166dc}", "{af4b2e01-5f6a-11d2-8f20-0000c0e166dc}Name" };
		for (String text : bad) {
			try {
				new GUID(text);
				fail("accepted " + text);
			} catch (IllegalArgumentException expected) {
				// callers catch Exception and drop the value
			}
		}
	}

	@Test
	public void languageFieldGUIDDependsOnBaseAndLanguage() {
		GUID base = new GUID("{af4b2e01-5f6a-11d2-8f20-0000c0e166dc}");
		// The derived GUID depends only on the base value and the language id: equal bases give
		// equal results, while another id or the base itself differs.
		assertEquals(base.createLanguageFieldGUID(2), new GUID(base.toString()).createLanguageFieldGUID(2));
		assertNotEquals(base.createLanguageFieldGUID(2), base.createLanguageFieldGUID(3));
		assertNotEquals(base, base.createLanguageFieldGUID(2));
	}
}
