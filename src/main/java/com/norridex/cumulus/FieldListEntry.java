package com.norridex.cumulus;

import com.norridex.cumulus.utils.CollectionUtilities;

import java.util.List;
import java.util.Set;

/**
 * A field that a module offers (see {@link com.norridex.cumulus.modules.NativeModule#getAvailableRecordFields}).
 * Entries are created by native code.
 */
public class FieldListEntry
{
	// native pointer
	private long m_native;

	private FieldListEntry(long ptr)
	{
		m_native = ptr;
	}

	public GUID getFieldUID()
	{
		return getFieldUID1();
	}
	private native GUID getFieldUID1();

	/** The name in the current language. */
	public String getName()
	{
		return getName1();
	}
	private native String getName1();

	public String getName(int languageID)
	{
		return getName2(languageID);
	}
	private native String getName2(int languageID);

	public int getFieldType()
	{
		return getFieldType1();
	}
	private native int getFieldType1();

	public int getValueInterpretation()
	{
		return getValueInterpretation1();
	}
	private native int getValueInterpretation1();

	public int getIndexKind()
	{
		return getIndexKind1();
	}
	private native int getIndexKind1();

	public boolean allowUserToEdit()
	{
		return allowUserToEdit1();
	}
	private native boolean allowUserToEdit1();

	public boolean isAtomicField()
	{
		return isAtomicField1();
	}
	private native boolean isAtomicField1();

	public boolean isActive()
	{
		return isActive1();
	}
	private native boolean isActive1();

	/** The UID of the module that offers this field. */
	public GUID getModuleClassUID()
	{
		return getModuleClassUID1();
	}
	private native GUID getModuleClassUID1();

	/** The module's name in the current language. */
	public String getModuleName()
	{
		return getModuleName1();
	}
	private native String getModuleName1();

	public String getModuleName(int languageID)
	{
		return getModuleName2(languageID);
	}
	private native String getModuleName2(int languageID);

	/** The IDs of the string list values that have a name in the given language. */
	public List<Integer> getStringEnumIDs(int languageID)
	{
		return CollectionUtilities.toList(getStringEnumIDs1(languageID));
	}
	private native int[] getStringEnumIDs1(int languageID);

	public String getStringEnumName(int stringEnumID, int languageID)
	{
		return getStringEnumName1(stringEnumID, languageID);
	}
	private native String getStringEnumName1(int stringEnumID, int languageID);

	/** For a table field: the UIDs of the fields of its table. */
	public Set<GUID> getTableFieldUIDs()
	{
		return CollectionUtilities.toSet(getTableFieldUIDs1());
	}
	private native GUID[] getTableFieldUIDs1();

	public String getDefaultMasterCategoryName()
	{
		return getDefaultMasterCategoryName1();
	}
	private native String getDefaultMasterCategoryName1();

	@Override
	protected void finalize()
	{
		finalizeNative1();
		try
		{
			super.finalize();
		}
		catch (Throwable t)
		{
		}
	}
	private native void finalizeNative1();
}
