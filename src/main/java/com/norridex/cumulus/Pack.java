package com.norridex.cumulus;

import com.norridex.cumulus.utils.InvalidTypeException;
import com.norridex.cumulus.utils.JPack;

/**
 * The older form of the typed container. It holds the same data as a JPack (same bytes, same
 * text), and reports a missing item or a wrong type as CumulusException.
 */
public class Pack {
	/** Item type of raw binary data ("Byte"). */
	public static final int PACK_TYPE_BYTE = 0x42797465;

	private final JPack m_pack;

	public Pack(byte[] data) {
		m_pack = new JPack(data);
	}

	private Pack(JPack pack) {
		m_pack = pack;
	}

	public static int buildKey(String key) {
		return JPack.buildKey(key);
	}

	public static Pack newRecordPack() {
		return new Pack(JPack.newRecordPack());
	}

	public byte[] getData() {
		return m_pack.getData();
	}

	public boolean hasItem(int key) {
		return m_pack.hasItem(key);
	}

	public void deleteItem(int key) throws CumulusException {
		try {
			m_pack.deleteItem(key);
		} catch (JPack.NoSuchElementException e) {
			throw new CumulusException(e.getMessage());
		}
	}

	public int getInt(int key) throws CumulusException {
		try {
			return m_pack.getInt(key);
		} catch (JPack.NoSuchElementException e) {
			throw new CumulusException(e.getMessage());
		}
	}

	public void putInt(int key, int value) {
		m_pack.putInt(key, value);
	}

	/**
	 * A byte is kept as an int item.
	 */
	public int getByte(int key) throws CumulusException {
		return getInt(key);
	}

	public void putByte(int key, byte value) {
		m_pack.putInt(key, value);
	}

	public String getString(int key) throws CumulusException {
		try {
			return m_pack.getString(key);
		} catch (JPack.NoSuchElementException e) {
			throw new CumulusException(e.getMessage());
		}
	}

	public void putString(int key, String value) {
		m_pack.putString(key, value);
	}

	public int[] getIntArray(int key) throws CumulusException {
		try {
			return m_pack.getIntArray(key);
		} catch (JPack.NoSuchElementException e) {
			throw new CumulusException(e.getMessage());
		}
	}

	public Pack getPackage(int key) throws CumulusException {
		try {
			return new Pack(m_pack.getPackage(key));
		} catch (JPack.NoSuchElementException e) {
			throw new CumulusException(e.getMessage());
		}
	}

	public byte[] getItemData(int key, int type) throws CumulusException {
		try {
			return m_pack.getItemData(key, type);
		} catch (JPack.NoSuchElementException e) {
			throw new CumulusException(e.getMessage());
		} catch (InvalidTypeException e) {
			throw new CumulusException(e.getMessage());
		}
	}

	/**
	 * The same XML text as JPack.toString(), so new JPack(String) reads it.
	 */
	public String toString() {
		return m_pack.toString();
	}
}
