/*
 * Wraps a native Categories field value that holds a collection of category ids. Each public
 * method forwards to a private native method, converting Java sets to int arrays on the way in and
 * int arrays to sets or lists on the way out. There is no public constructor, so instances come
 * only through the private handle constructor.
 */
package com.norridex.cumulus.fieldvalue;

import com.norridex.cumulus.exceptions.InvalidArgumentException;
import com.norridex.cumulus.utils.CollectionUtilities;
import com.norridex.cumulus.utils.LanguageManager;

import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * This class represents a field value of type <b>Categories</b>.
 */
public class CategoriesFieldValue implements FieldValue
{
	private int m_native;

	private CategoriesFieldValue(int ptr)
	{
		m_native = ptr;
	}

	public boolean hasValue()
	{
		return this.hasValue1();
	}

	private native boolean hasValue1();

	public void clearValue()
	{
		this.clearValue1();
	}

	private native void clearValue1();

	public String getDisplayString()
	{
		return this.getDisplayString1();
	}

	private native String getDisplayString1();

	public String getDisplayString(Locale locale)
	{
		return this.getDisplayString2( LanguageManager.getCumulusLanguageId(locale) );
	}

	private native String getDisplayString2(int languageId);

	public void setFromDisplayString(String value) throws InvalidArgumentException
	{
		this.setFromDisplayString1( value );
	}

	private native void setFromDisplayString1(String value);

	public void setFromDisplayString(Locale locale, String value) throws InvalidArgumentException
	{
		this.setFromDisplayString2( LanguageManager.getCumulusLanguageId(locale), value );
	}

	private native void setFromDisplayString2(int languageId, String value);

	public Set<Integer> getIDs()
	{
		// The result is built by CollectionUtilities.toSet, so it carries no order; use
		// getSortedIDs when order matters.
		return CollectionUtilities.toSet(this.getIDs1());
	}

	private native int[] getIDs1();

	public List<Integer> getSortedIDs()
	{
		// The sorting is done on the native side; this method only converts the returned array.
		return CollectionUtilities.toList(this.getSortedIDs1());
	}

	private native int[] getSortedIDs1();

	public void setIDs(Set<Integer> categoryIDs) throws InvalidArgumentException
	{
		// Each bulk method converts its Set with CollectionUtilities.toIntArray before the native
		// call, while the single-id methods pass the int directly.
		this.setIDs1(CollectionUtilities.toIntArray(categoryIDs) );
	}

	private native void setIDs1(int[] categoryIDs);

	public void addIDs(Set<Integer> categoryIDs) throws InvalidArgumentException
	{
		this.addIDs1( CollectionUtilities.toIntArray(categoryIDs) );
	}

	private native void addIDs1(int[] categoryIDs);

	public void addID(int categoryID) throws InvalidArgumentException
	{
		this.addID1( categoryID );
	}

	private native void addID1(int categoryID);

	public void removeID(int categoryID) throws InvalidArgumentException
	{
		this.removeID1( categoryID );
	}

	private native void removeID1(int categoryID);

	public void removeIDs(Set<Integer> categoryIDs) throws InvalidArgumentException
	{
		this.removeIDs1( CollectionUtilities.toIntArray(categoryIDs) );
	}

	private native void removeIDs1(int[] categoryIDs);

	public String toString() {
		return this.getDisplayString();
	}

	protected void finalize() {
		this.finalizeNative1();
		try { super.finalize(); } catch (Throwable t) {}
	}

	private native void finalizeNative1();
}
