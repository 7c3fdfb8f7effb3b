/*
 * Holds a 128 bit id as two longs and a display name that takes no part in identity. A GUID can be
 * parsed from text, built from its binary layout, drawn at random, or derived from another GUID
 * plus a language ID. toString writes the same text layout that the string constructor reads, so a
 * lower-case string round-trips unchanged. Upper-case hex comes back in lower case, and the name
 * is preserved.
 */
package com.norridex.cumulus;

import com.norridex.cumulus.utils.InvalidParameterException;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * A 128 bit unique id. Its text form is "{xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx}" in hex, either
 * case, optionally followed by ":name". The name is kept for display and printed back by
 * toString, but equality and hashing use the 128 bits only.
 */
public class GUID {

	/**
	 * These constants are parsed by the string constructor when the class initializes; none
	 * carries a name, so each prints as bare hex.
	 */
	public static final GUID UID_ACTION_MANAGER							= new GUID("{c609c386-120c-4612-9f2d-86cb341414ae}");
	public static final GUID UID_ASSET_RELATION_CONTAINS					= new GUID("{0246adc6-499f-43a6-8ec6-d3a19e2146f8}");
	public static final GUID UID_ASSET_RELATION_IS_ALTERNATE				= new GUID("{47f8f6e0-a86a-4ea3-89d6-594af305f74b}");
	public static final GUID UID_ASSET_RELATION_IS_VARIATION				= new GUID("{e67dede8-230a-4dc4-b88a-99c9f9398048}");
	public static final GUID UID_ASSET_RELATION_REFERENCES				= new GUID("{09541067-cf4a-4a8e-acc7-c9af7b3e4da5}");
	public static final GUID UID_ASSET_USAGE								= new GUID("{bde27ddf-c5eb-43d8-b3e5-f49048d4978e}");
	public static final GUID UID_ASSET_USAGE_HISTORY						= new GUID("{096ee48a-eaa5-4103-a0ec-9f040aee2539}");
	public static final GUID UID_AS_MAC_FILE								= new GUID("{f628f60c-552a-45ff-88c3-dafa58d61ec7}");
	public static final GUID UID_AS_MPEG									= new GUID("{60d9fff7-8661-485d-9764-bdd22309e149}");
	public static final GUID UID_AS_NATIVE_FILE							= new GUID("{9f516c28-60c1-48b4-9f38-4d2397432ca1}");
	public static final GUID UID_AS_PIXEL_CONVERTER						= new GUID("{9a58ba86-ee93-4970-9072-1fc74b69a97e}");
	public static final GUID UID_AS_URL									= new GUID("{0ffc2e15-e95e-4bfd-86f6-217765a63103}");
	public static final GUID UID_AS_VAULT								= new GUID("{b447345f-e180-4bea-8180-0f5ef3e1ea88}");
	public static final GUID UID_AS_WIN_FILE								= new GUID("{cff6ba99-5f70-4acf-82a8-83126a2536fe}");
	public static final GUID UID_CAT_NAME								= new GUID("{ef4c9a82-2596-4273-be6a-97d20e508ad8}");
	public static final GUID UID_CAT_ORIGINAL_ID							= new GUID("{3c6387d9-6c35-4237-86f3-38278a6cd87a}");
	public static final GUID UID_CAT_PARENT_ID							= new GUID("{6c31fd69-f273-42ce-9087-1ad0f308c725}");
	public static final GUID UID_CAT_TYPE								= new GUID("{6ecaf0ca-9d4c-464b-9a8c-a12d0d0b5d6c}");
	public static final GUID UID_CAT_URL_FOLDER_PATH						= new GUID("{876a5ff8-5563-40ce-83c8-cecbeb6078d0}");
	public static final GUID UID_CAT_WIN_FOLDER_PATH						= new GUID("{b9add536-2f35-43f8-b177-25fcfdd82202}");
	public static final GUID UID_HOST_ITEM_ID							= new GUID("{cd4e092f-3362-4863-8309-ec4ae0aa2b36}");
	public static final GUID UID_ITEM_ID									= new GUID("{0611a64a-7575-43ba-9175-ef40bdaffad4}");
	public static final GUID UID_REC_ASSET_CREATION_DATE					= new GUID("{4819c0b9-1a89-41d3-9971-692e041ed9b1}");
	public static final GUID UID_REC_ASSET_DATA_SIZE						= new GUID("{390cd9e4-56f7-4316-a3a6-d17c9073608b}");
	public static final GUID UID_REC_ASSET_NAME							= new GUID("{92f1d878-ac3e-4ddd-bcf6-6f3a4ac32640}");
	public static final GUID UID_REC_ASSET_REFERENCE						= new GUID("{0b7d2662-db92-4191-ab22-e16562809b9b}");
	public static final GUID UID_REC_CATALOG_NAME						= new GUID("{d60ab438-74cf-4841-947e-e77e60f7aaba}");
	public static final GUID UID_REC_CATEGORIES							= new GUID("{0a54f4b7-c469-46c4-b35f-e45015dc6814}");
	public static final GUID UID_REC_CHECKOUT_LOCATION					= new GUID("{77f12259-a442-4693-8dee-81ec47f27c2d}");
	public static final GUID UID_REC_CONTAINED_ASSET						= new GUID("{5d24986d-7c04-49c6-8d0b-c21ba74956a3}");
	public static final GUID UID_REC_CONTAINER_ASSET						= new GUID("{e028ce22-629d-4faa-b6d1-72740f4cbf90}");
	public static final GUID UID_REC_FILE_FORMAT_IDENTIFIER				= new GUID("{f586762f-cd41-4cec-8f70-791ae2e6c81d}");
	public static final GUID UID_REC_FOLDER_NAME							= new GUID("{9e466752-c54d-4c27-99c6-d079f070424b}");
	public static final GUID UID_REC_FORMAT								= new GUID("{af4b2e0d-5f6a-11d2-8f20-0000c0e166dc}");
	public static final GUID UID_REC_HEIGHT								= new GUID("{567f1b06-243e-4717-a558-689840c29c2a}");
	public static final GUID UID_REC_HORIZONTAL_RESOLUTION				= new GUID("{42736f71-8482-4083-918d-0adf8475d90a}");
	public static final GUID UID_REC_NOTES								= new GUID("{fd6d688a-1a90-4333-ac05-74ada1a32ccc}");
	public static final GUID UID_REC_RATING								= new GUID("{a0ebcd75-9aed-4b21-8a47-5e47db2485c6}");
	public static final GUID UID_REC_RECORD_ID							= new GUID("{dc4c6581-fa85-40ce-9c1a-83ef790fdbe4}");
	public static final GUID UID_REC_RECORD_NAME							= new GUID("{deba4417-7b20-48b1-986e-15d2135603ef}");
	public static final GUID UID_REC_RELATED_MASTER_ASSETS				= new GUID("{de160b30-6a71-4b79-9d47-03b4815e78b3}");
	public static final GUID UID_REC_RELATED_SUB_ASSETS					= new GUID("{a266c37d-11ab-43d5-bcf0-dae95fa1d501}");
	public static final GUID UID_REC_THUMBNAIL							= new GUID("{af4b2e0a-5f6a-11d2-8f20-0000c0e166dc}");
	public static final GUID UID_REC_THUMBNAIL_ROTATION					= new GUID("{436226e4-7ca2-4b40-bdac-a4f589469d19}");
	public static final GUID UID_REC_VERTICAL_RESOLUTION					= new GUID("{8e302b52-ab1d-4429-9795-edc923ed589c}");
	public static final GUID UID_REC_WIDTH								= new GUID("{6d6d3e38-f6dd-452f-bcc3-3ee99e9a6438}");
	public static final GUID UID_REC_XMP_METADATA						= new GUID("{f832398d-c53b-45b4-996b-081d8ef30386}");
	public static final GUID UID_SELECTOR_CUE							= new GUID("{17b268e2-d9cf-4368-b5fa-c9ba86eac2dc}");

	/**
	 * m_high packs the first three groups (8+4+4 hex digits = 64 bits); m_low packs the last two
	 * (4+12 = 64 bits).
	 */
	private final long m_high;
	private final long m_low;
	/**
	 * Null when no ":name" was given; equals and hashCode ignore it.
	 */
	private final String m_name;

	/**
	 * Creates a new random GUID.
	 */
	public GUID() {
		UUID uuid = UUID.randomUUID();
		m_high = uuid.getMostSignificantBits();
		m_low = uuid.getLeastSignificantBits();
		m_name = null;
	}

	/**
	 * Parses the text form. A null, a missing brace, a wrong group length or a non hex digit
	 * throws InvalidParameterException.
	 */
	public GUID(String guid) {
		// 38 characters is the brace, 32 digits, four dashes and the closing brace, so '}' must
		// sit at index 37. Anything longer needs ':' at index 38, and the name is everything after
		// it, e.g. a 40 character input ending in ":x" gets the name "x".
		if (guid == null || guid.length() < 38 || guid.charAt(0) != '{' || guid.charAt(37) != '}'
				|| (guid.length() > 38 && guid.charAt(38) != ':'))
			throw new InvalidParameterException("Invalid GUID: " + guid);
		long[] parts = new long[5];
		int pos = 1;
		// These digit counts add up to 32, which with the four dashes fills indexes 1 to 36
		// exactly.
		int[] lengths = { 8, 4, 4, 4, 12 };
		for (int i = 0; i < lengths.length; i++) {
			if (i > 0) {
				// A dash must precede each group after the first, which puts the dashes at indexes
				// 9, 14, 19 and 24.
				if (guid.charAt(pos) != '-')
					throw new InvalidParameterException("Invalid GUID: " + guid);
				pos++;
			}
			long value = 0;
			for (int j = 0; j < lengths[i]; j++, pos++) {
				// Character.digit with radix 16 takes 'a'-'f' and 'A'-'F' alike and returns -1 for
				// a character that is not a digit in that radix.
				int digit = Character.digit(guid.charAt(pos), 16);
				if (digit < 0)
					throw new InvalidParameterException("Invalid GUID: " + guid);
				// Each digit shifts in 4 bits; the longest group has 12 digits, which is 48 bits,
				// so the long cannot overflow.
				value = (value << 4) | digit;
			}
			parts[i] = value;
		}
		// For the groups 12345678, 9abc and def0 this gives m_high = 0x123456789abcdef0.
		m_high = (parts[0] << 32) | (parts[1] << 16) | parts[2];
		// The 16 bit fourth group takes the top of m_low and the 48 bit fifth group fills the
		// rest.
		m_low = (parts[3] << 48) | parts[4];
		m_name = guid.length() > 38 ? guid.substring(39) : null;
	}

	/**
	 * Builds a GUID from its binary layout: a 32 bit value, two 16 bit values and eight bytes.
	 */
	public GUID(int data1, int data2, int data3, int b0, int b1, int b2, int b3, int b4, int b5, int b6, int b7) {
		// The masks stop sign extension. Without & 0xffffL a data2 of -1 would widen to all 64
		// bits set and overwrite data1 after the shift; with it, data2 contributes only 0xffff.
		m_high = ((data1 & 0xffffffffL) << 32) | ((data2 & 0xffffL) << 16) | (data3 & 0xffffL);
		// b0 becomes the most significant byte of m_low and b7 the least.
		m_low = ((b0 & 0xffL) << 56) | ((b1 & 0xffL) << 48) | ((b2 & 0xffL) << 40) | ((b3 & 0xffL) << 32)
				| ((b4 & 0xffL) << 24) | ((b5 & 0xffL) << 16) | ((b6 & 0xffL) << 8) | (b7 & 0xffL);
		m_name = null;
	}

	/**
	 * Returns the GUID of this field's variant for the given content language. The same GUID and
	 * language always give the same result; different languages give different GUIDs.
	 */
	public GUID createLanguageFieldGUID(int languageID) {
		// 20 bytes hold m_high, m_low and the language ID in big-endian order, ByteBuffer's
		// default.
		byte[] bytes = ByteBuffer.allocate(20).putLong(m_high).putLong(m_low).putInt(languageID).array();
		// nameUUIDFromBytes hashes the bytes with MD5 into a version 3 UUID, so the same input
		// always yields the same result. The version and variant bits are overwritten, so the
		// output is not the input bits.
		UUID uuid = UUID.nameUUIDFromBytes(bytes);
		return new GUID(uuid.getMostSignificantBits(), uuid.getLeastSignificantBits());
	}

	/**
	 * Used for derived GUIDs, which therefore never have a name.
	 */
	private GUID(long high, long low) {
		m_high = high;
		m_low = low;
		m_name = null;
	}

	public boolean equals(Object o) {
		// This also returns false for null, since instanceof is false for null.
		if (!(o instanceof GUID))
			return false;
		GUID other = (GUID) o;
		// Only the bits are compared, so "{...}:a" equals "{...}:b" when the hex matches.
		return m_high == other.m_high && m_low == other.m_low;
	}

	public int hashCode() {
		// XOR folds the 128 bits to 64 and then to 32; it reads only the fields that equals
		// compares, so equal GUIDs hash alike.
		long h = m_high ^ m_low;
		return (int) (h >> 32) ^ (int) h;
	}

	/**
	 * The text form in lower case hex, with ":name" if the GUID was parsed with a name.
	 */
	public String toString() {
		// The unsigned shifts and masks keep every argument non-negative, and the zero padding
		// restores leading zeros, e.g. a first group of 0x00000001 prints as 00000001.
		String hex = String.format("{%08x-%04x-%04x-%04x-%012x}", m_high >>> 32, (m_high >>> 16) & 0xffff,
				m_high & 0xffff, m_low >>> 48, m_low & 0xffffffffffffL);
		return m_name != null ? hex + ":" + m_name : hex;
	}
}
