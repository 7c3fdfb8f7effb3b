/*
 * A typed container that keeps each value as a key, a type tag and the encoded bytes of the value.
 * Typed getters decode on every read, and typed putters encode on every write. Items sit in one
 * ordered list: record items are found by a linear scan for their key, and list items by their
 * position. The same item list feeds the byte form (getData, initializeFromData), the XML form
 * (writeXML, readXML), equals and hashCode, so all of them see item order.
 */
package com.norridex.cumulus.utils;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.GUID;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * A typed container: a record pack holds items under 4-character keys (see buildKey), a list pack
 * holds items by position. Values are stored by copy, so a nested pack read with getPackage must be
 * put back to change the parent. getData() and new JPack(byte[]) convert to and from bytes,
 * getXML()/toString() and new JPack(String) to and from XML text.
 * <p>
 * Bytes: pack type, item count, then per item its key, type, data length and data (big-endian
 * ints). Zero bytes are an empty record pack.
 */
public class JPack {

	/**
	 * Thrown when no item is under the given key or position, or the item there has another type.
	 */
	public static class NoSuchElementException extends RuntimeException {
		public NoSuchElementException() {
		}

		public NoSuchElementException(String message) {
			super(message);
		}
	}

	/**
	 * Pack type tags. initializeFromData and readXML take whatever int the input holds, so getType
	 * can also return a value other than these two.
	 */
	private static final int TYPE_RECORD = 0x7265636F; // "reco"
	private static final int TYPE_LIST = 0x6C697374; // "list"

	/**
	 * Item type tags. A value can only be read back through the getter that uses the same tag.
	 * Tags without a case in encode and decode are handled there as raw bytes.
	 */
	private static final int T_INT = 0x4C6F6E67; // "Long"
	private static final int T_LONG = 0x57696465; // "Wide"
	private static final int T_DOUBLE = 0x446F7562; // "Doub"
	private static final int T_BOOLEAN = 0x426F6F6C; // "Bool"
	private static final int T_STRING = 0x54657874; // "Text"
	private static final int T_GUID = 0x47554944; // "GUID"
	private static final int T_PACK = 0x5061636B; // "Pack"
	private static final int T_BYTES = 0x42797465; // "Byte"
	private static final int T_INT_ARRAY = 0x4C6F6E41; // "LonA"
	private static final int T_LONG_ARRAY = 0x57696441; // "WidA"
	private static final int T_DOUBLE_ARRAY = 0x446F7541; // "DouA"
	private static final int T_GUID_ARRAY = 0x47554941; // "GUIA"

	/**
	 * Items added by position get key 0. Data is the encoded value and is never null once it is
	 * stored.
	 */
	private static class Item {
		int key;
		int type;
		byte[] data;

		Item(int key, int type, byte[] data) {
			this.key = key;
			this.type = type;
			this.data = data;
		}
	}

	private int m_type;
	/**
	 * The order of this list is the list-pack position, and it is also the order of the bytes and
	 * of the XML.
	 */
	private List<Item> m_items = new ArrayList<Item>();

	private JPack(int type) {
		m_type = type;
	}

	public JPack(byte[] data) {
		initializeFromData(data);
	}

	/**
	 * Parses the XML text that toString() and getXML() write.
	 */
	public JPack(String xml) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// With this feature set, a document that has a DOCTYPE fails to parse. A parser that
			// lacks the feature throws here, and that error is reported as
			// IllegalArgumentException.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Element root = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)))
					.getDocumentElement();
			readXML(root);
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalArgumentException("not a pack: " + e.getMessage(), e);
		}
	}

	public static JPack newRecordPack() {
		return new JPack(TYPE_RECORD);
	}

	public static JPack newListPack() {
		return new JPack(TYPE_LIST);
	}

	/**
	 * Packs the first four characters of <code>key</code> into an int, the first in the highest
	 * byte; a shorter key is padded with blanks.
	 */
	public static int buildKey(String key) {
		// Example: buildKey("ab") shifts in 'a', 'b', ' ', ' ' and gives 0x61622020. Characters
		// above 0xFF keep only their low byte, and an empty key gives four blanks.
		int result = 0;
		for (int i = 0; i < 4; i++) {
			result = (result << 8) | ((i < key.length() ? key.charAt(i) : ' ') & 0xFF);
		}
		return result;
	}

	/**
	 * @return buildKey("list") for a list pack, buildKey("reco") for a record pack
	 */
	public int getType() {
		return m_type;
	}

	public int countItems() {
		return m_items.size();
	}

	public boolean hasItem(int key) {
		return indexOf(key) >= 0;
	}

	/**
	 * @return the key of the item at <code>index</code>
	 */
	public int getIndKey(int index) throws NoSuchElementException {
		// For items added by position this returns 0.
		return itemAt(index).key;
	}

	public int getItemType(int key) throws NoSuchElementException {
		return item(key).type;
	}

	public int getItemTypeAt(int index) throws NoSuchElementException {
		return itemAt(index).type;
	}

	public void deleteItem(int key) throws NoSuchElementException {
		// The first item with the key is removed. If no item has the key, the call throws instead
		// of doing nothing, unlike putString(key, null).
		m_items.remove(item(key));
	}

	public void deleteItemAt(int index) throws NoSuchElementException {
		m_items.remove(itemAt(index));
	}

	// ----- record items

	public int getInt(int key) throws NoSuchElementException {
		// A missing item and an item of another type both end in NoSuchElementException. checked
		// decodes by the requested tag, so the cast cannot fail.
		return ((Integer) get(key, T_INT)).intValue();
	}

	public void putInt(int key, int value) {
		// An existing item with the key is replaced where it stands. A new key is appended at the
		// end.
		put(key, T_INT, Integer.valueOf(value));
	}

	public long getLong(int key) throws NoSuchElementException {
		return ((Long) get(key, T_LONG)).longValue();
	}

	public void putLong(int key, long value) {
		put(key, T_LONG, Long.valueOf(value));
	}

	public double getDouble(int key) throws NoSuchElementException {
		return ((Double) get(key, T_DOUBLE)).doubleValue();
	}

	public void putDouble(int key, double value) {
		put(key, T_DOUBLE, Double.valueOf(value));
	}

	public boolean getBoolean(int key) throws NoSuchElementException {
		return ((Boolean) get(key, T_BOOLEAN)).booleanValue();
	}

	public void putBoolean(int key, boolean value) {
		put(key, T_BOOLEAN, Boolean.valueOf(value));
	}

	public String getString(int key) throws NoSuchElementException {
		return (String) get(key, T_STRING);
	}

	/**
	 * A null value removes the item; the same holds for the other object values.
	 */
	public void putString(int key, String value) {
		put(key, T_STRING, value);
	}

	public GUID getGUID(int key) throws NoSuchElementException {
		return (GUID) get(key, T_GUID);
	}

	public void putGUID(int key, GUID value) {
		put(key, T_GUID, value);
	}

	public JPack getPackage(int key) throws NoSuchElementException {
		return (JPack) get(key, T_PACK);
	}

	public void putPackage(int key, JPack value) {
		// The pack is encoded at this call, so later changes to value do not reach this pack
		// unless it is put again.
		put(key, T_PACK, value);
	}

	public int[] getIntArray(int key) throws NoSuchElementException {
		return (int[]) get(key, T_INT_ARRAY);
	}

	public void putIntArray(int key, int[] value) {
		put(key, T_INT_ARRAY, value);
	}

	public long[] getLongArray(int key) throws NoSuchElementException {
		return (long[]) get(key, T_LONG_ARRAY);
	}

	public void putLongArray(int key, long[] value) {
		put(key, T_LONG_ARRAY, value);
	}

	public double[] getDoubleArray(int key) throws NoSuchElementException {
		return (double[]) get(key, T_DOUBLE_ARRAY);
	}

	public void putDoubleArray(int key, double[] value) {
		put(key, T_DOUBLE_ARRAY, value);
	}

	public GUID[] getGUIDArray(int key) throws NoSuchElementException {
		return (GUID[]) get(key, T_GUID_ARRAY);
	}

	/**
	 * @return the item's data as stored; a nested pack gives its getData()
	 * @throws InvalidTypeException when the item has another type than <code>type</code>
	 */
	public byte[] getItemData(int key, int type) throws NoSuchElementException, InvalidTypeException {
		// Unlike the typed getters, a type mismatch here throws the checked InvalidTypeException.
		// The result is a copy, so changing it leaves the pack unchanged.
		return data(item(key), type);
	}

	/**
	 * Stores raw data under the given item type, e.g. buildKey("Byte") for binary data.
	 */
	public void putItemData(int key, int type, byte[] data) {
		set(key, new Item(key, type, copy(data)));
	}

	// ----- list items

	public String getStringAt(int index) throws NoSuchElementException {
		return (String) getAt(index, T_STRING);
	}

	public void putStringAt(String value) {
		// A null value is ignored. The new item gets key 0.
		add(T_STRING, value, m_items.size());
	}

	public GUID getGuidAt(int index) throws NoSuchElementException {
		return (GUID) getAt(index, T_GUID);
	}

	public void putGUIDAt(GUID value) {
		add(T_GUID, value, m_items.size());
	}

	public JPack getPackageAt(int index) throws NoSuchElementException {
		return (JPack) getAt(index, T_PACK);
	}

	public void putPackageAt(JPack value) {
		add(T_PACK, value, m_items.size());
	}

	/**
	 * Inserts the pack at <code>index</code>; the items from there on move up one.
	 */
	public void putPackageAt(JPack value, int index) {
		// index must lie in 0..countItems(), or the list throws IndexOutOfBoundsException.
		add(T_PACK, value, index);
	}

	public byte[] getItemDataAt(int index, int type) throws NoSuchElementException, InvalidTypeException {
		return data(itemAt(index), type);
	}

	/**
	 * Iterates over the values of all items in order (a JPack for a nested pack, a String for a
	 * string, and so on).
	 */
	public Iterator getListItemsIterator() {
		// Every item is decoded up front, so the iterator works on a snapshot. Later changes to
		// the pack, or remove() on the iterator, do not affect each other.
		List values = new ArrayList(m_items.size());
		for (Item item : m_items) {
			values.add(decode(item.type, item.data));
		}
		return values.iterator();
	}

	// ----- whole pack

	public byte[] getData() {
		// Example: an empty record pack gives 8 bytes (type and count). After one putInt it gives
		// 24 bytes, because the item adds 12 header bytes and 4 data bytes.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			out.writeInt(m_type);
			out.writeInt(m_items.size());
			for (Item item : m_items) {
				out.writeInt(item.key);
				out.writeInt(item.type);
				out.writeInt(item.data.length);
				out.write(item.data);
			}
		} catch (IOException e) {
			// A ByteArrayOutputStream does not fail on write. This only satisfies the checked
			// IOException.
			throw new IllegalStateException(e);
		}
		return bytes.toByteArray();
	}

	public int getDataSize() {
		// The whole pack is serialized again on every call.
		return getData().length;
	}

	/**
	 * Replaces the whole content by the pack in <code>data</code>, as written by getData().
	 *
	 * @throws CumulusException when <code>data</code> is not a pack
	 */
	public void initializeFromData(byte[] data) {
		// The old state is cleared first. A parse that fails partway leaves the type and the items
		// read before the failure.
		m_type = TYPE_RECORD;
		m_items.clear();
		if (data == null || data.length == 0) {
			return;
		}
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		try {
			m_type = in.readInt();
			// The count loop runs down, so a count of zero or less yields no items. Bytes after
			// the last item are ignored.
			for (int i = in.readInt(); i > 0; i--) {
				int key = in.readInt();
				int type = in.readInt();
				// A negative length (NegativeArraySizeException) or truncated data (EOFException)
				// lands in the catch below.
				byte[] itemData = new byte[in.readInt()];
				in.readFully(itemData);
				m_items.add(new Item(key, type, itemData));
			}
		} catch (Exception e) {
			throw new CumulusException("not a pack: " + e);
		}
	}

	/**
	 * Writes the pack as XML 1.1 text. Keys show as their 4 characters where these are printable,
	 * else as a decimal number, a short one with leading zeros and never of 4 characters.
	 */
	public String getXML() {
		StringBuffer b = new StringBuffer("<?xml version=\"1.1\" encoding=\"UTF-8\"?>\n");
		writeXML(b);
		return b.toString();
	}

	public String toString() {
		return getXML();
	}

	public boolean equals(Object o) {
		// Both packs are serialized and compared byte by byte. The same items in another order are
		// therefore unequal, and nested packs are compared by their bytes.
		return o instanceof JPack && Arrays.equals(getData(), ((JPack) o).getData());
	}

	public int hashCode() {
		// This is built from the same bytes as equals, so equal packs hash alike.
		return Arrays.hashCode(getData());
	}

	// ----- internals

	private int indexOf(int key) {
		// Only the first match counts. Duplicate keys can occur, from list items with key 0 or
		// from bytes or XML input, and then put and delete reach only the first one.
		for (int i = 0; i < m_items.size(); i++) {
			if (m_items.get(i).key == key) {
				return i;
			}
		}
		return -1;
	}

	private Item item(int key) throws NoSuchElementException {
		int index = indexOf(key);
		if (index < 0) {
			throw new NoSuchElementException("no item " + keyString(key));
		}
		return m_items.get(index);
	}

	private Item itemAt(int index) throws NoSuchElementException {
		if (index < 0 || index >= m_items.size()) {
			throw new NoSuchElementException("no item at " + index + " of " + m_items.size());
		}
		return m_items.get(index);
	}

	private Object get(int key, int type) throws NoSuchElementException {
		return checked(item(key), type);
	}

	private Object getAt(int index, int type) throws NoSuchElementException {
		return checked(itemAt(index), type);
	}

	private static Object checked(Item item, int type) throws NoSuchElementException {
		// Example: getInt on a string item under buildKey("Name") throws "item Name is Text, not
		// Long".
		if (item.type != type) {
			throw new NoSuchElementException("item " + keyString(item.key) + " is " + keyString(item.type) + ", not " + keyString(type));
		}
		return decode(type, item.data);
	}

	private void put(int key, int type, Object value) {
		// A null value removes the first item with the key. If there is none, nothing happens.
		if (value == null) {
			int index = indexOf(key);
			if (index >= 0) {
				m_items.remove(index);
			}
		} else {
			set(key, new Item(key, type, encode(type, value)));
		}
	}

	private void set(int key, Item item) {
		int index = indexOf(key);
		if (index >= 0) {
			m_items.set(index, item);
		} else {
			m_items.add(item);
		}
	}

	private void add(int type, Object value, int index) {
		// A null value is dropped without an error.
		if (value != null) {
			m_items.add(index, new Item(0, type, encode(type, value)));
		}
	}

	private static byte[] data(Item item, int type) throws InvalidTypeException {
		if (item.type != type) {
			throw new InvalidTypeException("item " + keyString(item.key) + " is " + keyString(item.type) + ", not " + keyString(type));
		}
		return copy(item.data);
	}

	private static byte[] copy(byte[] data) {
		// A null array becomes an empty one, so putItemData(key, type, null) stores an empty item
		// instead of removing it.
		return data == null ? new byte[0] : data.clone();
	}

	private static byte[] encode(int type, Object value) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			switch (type) {
				case T_INT:
					out.writeInt(((Integer) value).intValue());
					break;
				case T_LONG:
					out.writeLong(((Long) value).longValue());
					break;
				case T_DOUBLE:
					out.writeDouble(((Double) value).doubleValue());
					break;
				case T_BOOLEAN:
					out.writeBoolean(((Boolean) value).booleanValue());
					break;
				case T_STRING:
					// No length prefix is written. The item length given in getData marks where
					// the text ends.
					out.write(((String) value).getBytes("UTF-8"));
					break;
				case T_GUID:
					// The GUID is stored as its text, and decode rebuilds it with new
					// GUID(String).
					out.write(value.toString().getBytes("UTF-8"));
					break;
				case T_PACK:
					out.write(((JPack) value).getData());
					break;
				case T_INT_ARRAY:
					for (int v : (int[]) value) {
						out.writeInt(v);
					}
					break;
				case T_LONG_ARRAY:
					for (long v : (long[]) value) {
						out.writeLong(v);
					}
					break;
				case T_DOUBLE_ARRAY:
					for (double v : (double[]) value) {
						out.writeDouble(v);
					}
					break;
				case T_GUID_ARRAY:
					for (GUID v : (GUID[]) value) {
						// writeUTF puts a 2-byte length before each GUID text, which lets decode
						// split the entries apart again.
						out.writeUTF(v.toString());
					}
					break;
				default:
					// For an unknown tag, value must be a byte[]; otherwise this cast fails.
					out.write((byte[]) value);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return bytes.toByteArray();
	}

	private static Object decode(int type, byte[] data) {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		try {
			switch (type) {
				case T_INT:
					return Integer.valueOf(in.readInt());
				case T_LONG:
					return Long.valueOf(in.readLong());
				case T_DOUBLE:
					return Double.valueOf(in.readDouble());
				case T_BOOLEAN:
					return Boolean.valueOf(in.readBoolean());
				case T_STRING:
					return new String(data, "UTF-8");
				case T_GUID:
					return new GUID(new String(data, "UTF-8"));
				case T_PACK:
					return new JPack(data);
				case T_INT_ARRAY: {
					// The array length is the data length divided by the element size. Example: 10
					// bytes give 2 ints, and the last 2 bytes are skipped.
					int[] result = new int[data.length / 4];
					for (int i = 0; i < result.length; i++) {
						result[i] = in.readInt();
					}
					return result;
				}
				case T_LONG_ARRAY: {
					long[] result = new long[data.length / 8];
					for (int i = 0; i < result.length; i++) {
						result[i] = in.readLong();
					}
					return result;
				}
				case T_DOUBLE_ARRAY: {
					double[] result = new double[data.length / 8];
					for (int i = 0; i < result.length; i++) {
						result[i] = in.readDouble();
					}
					return result;
				}
				case T_GUID_ARRAY: {
					List<GUID> result = new ArrayList<GUID>();
					// On a ByteArrayInputStream, available() is the number of bytes left, so
					// entries are read until the data ends.
					while (in.available() > 0) {
						result.add(new GUID(in.readUTF()));
					}
					return result.toArray(new GUID[result.size()]);
				}
				default:
					return copy(data);
			}
		} catch (IOException e) {
			// Truncated data ends here as an IllegalArgumentException. UTF-8 is always supported,
			// so the encoding cannot fail.
			throw new IllegalArgumentException("bad item data: " + e, e);
		}
	}

	// ----- XML

	private static String keyString(int key) {
		StringBuffer b = new StringBuffer(4);
		for (int shift = 24; shift >= 0; shift -= 8) {
			char c = (char) ((key >> shift) & 0xFF);
			// A key with any byte outside printable ASCII is written as a number, padded so that
			// parseKey never takes it for four characters. Examples: 0 gives "00", 65 gives "065",
			// 123 gives "00123", 1234 gives "01234", and -5 gives "-05".
			if (c < 0x20 || c > 0x7E) {
				String s = Integer.toString(key);
				String zeros = s.length() == 3 ? "00" : "0";
				return s.length() >= 5 ? s : (key < 0 ? "-" + zeros + s.substring(1) : zeros + s);
			}
			b.append(c);
		}
		return b.toString();
	}

	private static int parseKey(String s) {
		// Exactly four characters are read as a character key. Any other length is parsed as a
		// decimal number, which matches what keyString writes.
		return s.length() == 4 ? buildKey(s) : Integer.parseInt(s);
	}

	private void writeXML(StringBuffer b) {
		b.append("<pack type=\"");
		b.append(Str.escapeForXML11(keyString(m_type)));
		b.append("\">\n");
		for (Item item : m_items) {
			b.append("<item");
			// List items carry no key attribute, and readXML gives them 0 again.
			if (m_type != TYPE_LIST) {
				b.append(" key=\"");
				b.append(Str.escapeForXML11(keyString(item.key)));
				b.append('"');
			}
			b.append(" type=\"");
			b.append(Str.escapeForXML11(keyString(item.type)));
			b.append("\">");
			switch (item.type) {
				case T_INT:
				case T_LONG:
				case T_DOUBLE:
				case T_BOOLEAN:
				case T_STRING:
				case T_GUID:
					// Scalars are written as their toString text. readXML parses them back with
					// the valueOf method of the matching type.
					b.append(Str.escapeForXML11(decode(item.type, item.data).toString()));
					break;
				case T_PACK:
					// A nested pack is written as a nested pack element inside its item.
					new JPack(item.data).writeXML(b);
					break;
				default:
					// Any type not listed above is written as hex digits of its stored bytes.
					b.append(Hex.encode(item.data));
			}
			b.append("</item>\n");
		}
		b.append("</pack>");
	}

	private void readXML(Element element) throws Exception {
		// The root element, and each nested one, must be a pack element.
		if (!"pack".equals(element.getTagName())) {
			throw new IllegalArgumentException("not a pack: <" + element.getTagName() + ">");
		}
		m_type = parseKey(element.getAttribute("type"));
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			// Text nodes, such as the line breaks between items, are skipped.
			if (n.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element e = (Element) n;
			// A missing key attribute gives key 0, as for list items.
			int key = e.hasAttribute("key") ? parseKey(e.getAttribute("key")) : 0;
			int type = parseKey(e.getAttribute("type"));
			String text = e.getTextContent();
			Object value;
			switch (type) {
				case T_INT:
					value = Integer.valueOf(text);
					break;
				case T_LONG:
					value = Long.valueOf(text);
					break;
				case T_DOUBLE:
					value = Double.valueOf(text);
					break;
				case T_BOOLEAN:
					// Any text other than "true", in any case, reads as false.
					value = Boolean.valueOf(text);
					break;
				case T_STRING:
					value = text;
					break;
				case T_GUID:
					value = new GUID(text);
					break;
				case T_PACK: {
					// The child pack element sets the real type through its own type attribute. If
					// there are several pack children, their items are all appended to this one
					// pack.
					JPack pack = newRecordPack();
					for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
						if (c.getNodeType() == Node.ELEMENT_NODE) {
							pack.readXML((Element) c);
						}
					}
					value = pack;
					break;
				}
				default: {
					// For types without a case, the text is expected as hex digits. Hex.decode
					// throws IOException for an odd count or a non-hex character.
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					Hex.decode(text, bytes);
					value = bytes.toByteArray();
				}
			}
			// Values are encoded the same way put encodes them.
			m_items.add(new Item(key, type, encode(type, value)));
		}
	}
}
