/*
 * Wraps a categories field value kept in native memory and reached through the m_native handle.
 * Each public method forwards to a private native counterpart. Java sets of category IDs are
 * flattened into int arrays before crossing into native code, and the int arrays that come back
 * are turned into a Set or a List. Native resources are released when the object is finalized.
 */
package com.norridex.cumulus.fieldvalue;

import com.norridex.cumulus.exceptions.InvalidArgumentException;
import com.norridex.cumulus.utils.CollectionUtilities;

import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Class which represents a Categories field value.
 */
public class CategoriesFieldValue implements FieldValue {

	/**
	 * Native handle that every native call below works on; the private constructor stores it as
	 * given.
	 */
	private long m_native;

	private CategoriesFieldValue(long nativePointer) {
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
		// The locale is passed by its toString name, so a null locale throws NullPointerException
		// here before any native call.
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

	public java.util.Set<Integer> getIDs() {
		// The native int array becomes a Set, so any repeated ID appears only once in the result.
		return CollectionUtilities.toSet(getIDs1());
	}

	private native int[] getIDs1();

	// -----------

	/**
	 * Get the category IDs as a sorted list.
	 */
	public java.util.List<Integer> getSortedIDs() {
		// Returns a List rather than a Set, so the order produced by the native call is kept.
		return CollectionUtilities.toList(getSortedIDs1());
	}

	private native int[] getSortedIDs1();

	// -----------

	public void setIDs(java.util.Set<Integer> categoryIDs) throws InvalidArgumentException {
		// The set is flattened to an int array first; for a HashSet the element order in that
		// array is not defined.
		setIDs1(CollectionUtilities.toIntArray(categoryIDs));
	}

	private native void setIDs1(int[] categoryIDs);

	// -----------

	/**
	 * Add more IDs to existing set
	 */
	public void addIDs(java.util.Set<Integer> categoryIDs) throws InvalidArgumentException {
		addIDs1(CollectionUtilities.toIntArray(categoryIDs));
	}

	private native void addIDs1(int[] categoryIDs);

	// -------------


	public void addID(int categoryID) throws InvalidArgumentException {
		addID1(categoryID);
	}

	private native void addID1(int categoryID);

	// -----------

	public void removeID(int categoryID) throws InvalidArgumentException {
		removeID1(categoryID);
	}

	private native void removeID1(int categoryID);

	// -----------

	public void removeIDs(java.util.Set<Integer> categoryIDs) throws InvalidArgumentException {
		removeIDs1(CollectionUtilities.toIntArray(categoryIDs));
	}

	private native void removeIDs1(int[] categoryIDs);

	// ---------------------------------------------------------------------------------------------

	@Override
	public String toString() {
		return getDisplayString();
	}

	// ------------------------------------
	// Finalizer
	// ------------------------------------

	@Override
	protected void finalize() {
		// Native resources are released before super.finalize(), and any Throwable from the
		// superclass is swallowed so it cannot escape finalization.
		finalizeNative1();
		try {
			super.finalize();
		} catch (Throwable t) {
		}
	}

	private native void finalizeNative1();
}
