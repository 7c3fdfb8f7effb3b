package com.norridex.cumulus.fieldvalue;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.exceptions.InvalidArgumentException;
import com.norridex.cumulus.utils.CollectionUtilities;
import com.norridex.cumulus.utils.JPack;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Class which can be used to access asset cross-reference field values.
 */
public class AssetXRefFieldValue implements FieldValue {

	private long m_native;

	/**
	 * The bytes are handed to native code for initialisation; Java does not interpret them.
	 */
	public AssetXRefFieldValue(byte[] value) {
		initNative1(value);
	}

	private native void initNative1(byte[] value);

	/**
	 * Wraps an existing native handle without creating a new native object.
	 */
	private AssetXRefFieldValue(long nativePointer) {
		this.m_native = nativePointer;
	}

	// ---------------------------------------------------------------------------------------------


	public boolean hasValue() {
		return hasValue1();
	}

	private native boolean hasValue1();

	public void clearValue() {
		clearValue1();
	}

	private native void clearValue1();

	// ---------------------------------------------------------------------------------------------

	public String getDisplayString() {
		return getDisplayString1();
	}

	private native String getDisplayString1();

	public String getDisplayString(java.util.Locale locale) {
		// A null locale throws NullPointerException; unlike DataSizeFieldValue, there is no
		// platform-locale fallback.
		return getDisplayString2(locale.toString());
	}

	private native String getDisplayString2(String localeName);

	public void setFromDisplayString(String displayString) throws InvalidArgumentException {
		setFromDisplayString1(displayString);
	}

	private native void setFromDisplayString1(String displayString);

	public void setFromDisplayString(java.util.Locale locale, String displayString) throws InvalidArgumentException {
		setFromDisplayString2(locale.toString(), displayString);
	}

	private native void setFromDisplayString2(String localeName, String displayString);

	// ---------------------------------------------------------------------------------------------

	/**
	 * Get all the relations that this xref field references.
	 *
	 * @return GUIDs of the relations that the xref field (and hence the asset) references.
	 */
	public java.util.Set<GUID> getRelations() {
		// Returns a new mutable HashSet that the caller may change without affecting this value.
		// Array order is not kept.
		java.util.Set<GUID> result = new java.util.HashSet<GUID>();
		result.addAll(java.util.Arrays.asList(getRelations1()));
		return result;
	}

	private native GUID[] getRelations1();

	// --------------------

	/**
	 * Get the ids of all the items that the passed relation references.
	 *
	 * @param relationID Relation to fetch references for.
	 * @return Set of ids of the items that the passed relation references.
	 */
	public java.util.Set<Integer> getReferences(GUID relationID) {
		java.util.Set<Integer> result = new java.util.HashSet<Integer>();
		int[] foundIDs = getReferences1(relationID);
		// Ids are boxed into a set, so duplicates collapse to one entry and order is lost.
		for (int id : foundIDs) {
			result.add(id);
		}
		return result;
	}

	private native int[] getReferences1(GUID relationID);

	// --------------------

	public boolean containsReference(GUID relationID, int itemID) {
		return containsReference1(relationID, itemID);
	}

	private native boolean containsReference1(GUID relationID, int itemID);

	// --------------------

	/**
	 * Get the names for the passed referenced items.
	 *
	 * @param itemIDs Ids to find names for.
	 * @return The names for the passed referenced items. The key is the id of the items that the names belong to, and the value is the name.
	 */
	public java.util.Map<Integer, String> getReferencedItemNames(java.util.Set<Integer> itemIDs) {
		java.util.Map<Integer, String> result = new java.util.HashMap<Integer, String>();
		// The order of the int array follows the iteration order of the passed set.
		int[] _itemIDs = com.norridex.cumulus.utils.CollectionUtilities.toIntArray(itemIDs);
		JPack itemNames = getReferencedItemNames1(_itemIDs);
		final int foundItems = itemNames.countItems();
		for (int j = 0; j < foundItems; j++) {
			// An entry whose key or name lookup fails is skipped. The map can therefore hold fewer
			// entries than ids requested, and missing ids are simply absent.
			try {
				int key = itemNames.getIndKey(j);
				String name = itemNames.getString(key);
				result.put(key, name);
			} catch (JPack.NoSuchElementException ignored) {
			}
		}
		return result;
	}

	private native JPack getReferencedItemNames1(int[] itemIDs);

	// --------------------

	public void addReference(GUID relationID, int itemID, String itemName) {
		addReference1(relationID, itemID, itemName);
	}

	private native void addReference1(GUID relationID, int itemID, String itemName);

	// --------------------

	public void removeReference(GUID relationID, int itemID) {
		removeReference1(relationID, itemID);
	}

	private native void removeReference1(GUID relationID, int itemID);

	// --------------------

	public void removeAllReferences(GUID relationID) {
		removeAllReferences1(relationID);
	}

	private native void removeAllReferences1(GUID relationID);


	// ------------------------------------

	@Override
	public String toString() {
		return getDisplayString();
	}

	// ------------------------------------
	// Finalizer
	// ------------------------------------

	@Override
	protected void finalize() {
		finalizeNative1();
		try {
			super.finalize();
		} catch (Throwable t) {
		}
	}

	private native void finalizeNative1();
}
