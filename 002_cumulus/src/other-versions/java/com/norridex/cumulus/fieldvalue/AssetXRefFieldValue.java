/*
 * Wraps a native Asset XRef field value, in which references are item ids grouped under relation
 * GUIDs. Public methods forward to private natives. The collection getters copy native arrays or
 * packs into fresh Java sets and maps, so changing a returned collection does not alter the field
 * itself. Locale overloads pass a Cumulus language id obtained from LanguageManager.
 */
package com.norridex.cumulus.fieldvalue;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.exceptions.InvalidArgumentException;
import com.norridex.cumulus.utils.CollectionUtilities;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.LanguageManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * This class represents an <b>Asset XRef</b> field value.
 */
public class AssetXRefFieldValue implements FieldValue
{
	private int m_native;

	/**
	 * Constructs a new field value of type <b>Asset XRef</b>.
	 */
	public AssetXRefFieldValue(byte[] coreValue)
	{
		// The Java side does not assign m_native here; setting up the native value from coreValue
		// is left to initNative1.
		initNative1( coreValue );
	}

	private native void initNative1(byte[] coreValue);

	private AssetXRefFieldValue(int ptr)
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

	public Set<GUID> getRelations() 
	{
		Set<GUID> result = new HashSet<GUID>();
		// Duplicate relation GUIDs in the native array collapse into one set entry, and the set
		// does not keep the array's order.
		result.addAll( Arrays.asList( this.getRelations1() ) );
		return result;
	}

	private native GUID[] getRelations1();

	public Set<Integer> getReferences(GUID relationID) 
	{
		Set<Integer> result = new HashSet<Integer>();
		// Each int is boxed one at a time because Arrays.asList on an int[] would yield a
		// one-element list holding the array itself.
		for (int anInt : getReferences1(relationID)) {
			result.add( anInt );
		}
		return result;
	}
	private native int[] getReferences1(GUID relationID);

	public boolean containsReference(GUID relationID, int itemID) 
	{
		return this.containsReference1( relationID, itemID );
	}

	private native boolean containsReference1(GUID relationID, int itemID);

	public Map<Integer, String> getReferencedItemNames(Set<Integer> itemIDs) 
	{
		Map<Integer, String> result = new HashMap<Integer, String>();
		// The requested ids go to native code as an int array and come back as a JPack keyed by
		// item id; the loop reads the j-th key, then the string under it. An entry whose string
		// cannot be read is skipped without error, so the map can hold fewer entries than the
		// pack. For example, if the pack holds keys 5 and 9 but getString fails for 9, the result
		// is {5=name}.
		int[] ids = CollectionUtilities.toIntArray(itemIDs);
		JPack itemNames1 = this.getReferencedItemNames1(ids);
		int foundItems = itemNames1.countItems();
		for (int j = 0; j < foundItems; j++)
		{
		try {
				int key = itemNames1.getIndKey(j);
				String name = itemNames1.getString(key);
				result.put(key, name);
		} catch (JPack.NoSuchElementException e) { }
		}
		return result;
	}
	private native JPack getReferencedItemNames1(int[] itemIDs);

	public void addReference(GUID relationID, int itemID, String itemName) 
	{
		this.addReference1( relationID, itemID, itemName );
	}

	private native void addReference1(GUID relationID, int itemID, String itemName);

	public void removeReference(GUID relationID, int itemID) 
	{
		this.removeReference1( relationID, itemID );
	}

	private native void removeReference1(GUID relationID, int itemID);

	public void removeAllReferences(GUID relationID) 
	{
		this.removeAllReferences1( relationID );
	}

	private native void removeAllReferences1(GUID relationID);

	public String toString() {
		// Printing the value gives the default-language display string rather than the handle.
		return this.getDisplayString();
	}

	protected void finalize() {
		this.finalizeNative1();
		try { super.finalize(); } catch (Throwable t) {}
	}

	private native void finalizeNative1();
}
