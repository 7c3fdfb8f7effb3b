package com.norridex.cumulus;

import com.norridex.cumulus.utils.CollectionUtilities;

import java.util.Iterator;
import java.util.Set;

/**
 * The field layout of one table of a catalog. Layouts are created by native code
 * ({@link Catalog#getLayout}, {@link ItemCollection#getLayout}, {@link FieldDefinition#getLayout}).
 * Iterating a layout yields its field definitions. Equality and hashing follow the native handle.
 */
public class Layout implements Iterable<FieldDefinition>
{
	// native pointer
	private long m_native;

	private Catalog catalog;
	private String tableName;

	private Layout(long ptr, Catalog catalog, String tableName)
	{
		m_native = ptr;
		this.catalog = catalog;
		this.tableName = tableName;
	}

	public Catalog getCatalog()
	{
		return catalog;
	}

	public String getTableName()
	{
		return tableName;
	}

	public CumulusSession getCumulusSession()
	{
		return catalog.getCumulusSession();
	}

	public FieldDefinition getFieldDefinition(GUID fieldUID) throws CumulusException
	{
		return getFieldDefinition1(fieldUID);
	}
	private native FieldDefinition getFieldDefinition1(GUID fieldUID);

	public boolean hasFieldDefinition(GUID fieldUID)
	{
		return hasFieldDefinition1(fieldUID);
	}
	private native boolean hasFieldDefinition1(GUID fieldUID);

	/** The UIDs of the fields of this layout, without the hidden ones. The set may be changed. */
	public Set<GUID> getFieldUIDs()
	{
		return getFieldUIDs(false);
	}

	/** The UIDs of the fields of this layout. The set may be changed. */
	public Set<GUID> getFieldUIDs(boolean includeHidden)
	{
		return CollectionUtilities.toSet(getFieldUIDs1(includeHidden));
	}
	private native GUID[] getFieldUIDs1(boolean includeHidden);

	/** The UIDs of the fields that have validators. The set may be changed. */
	public Set<GUID> getFieldUIDsWithValidators()
	{
		return CollectionUtilities.toSet(getFieldUIDsWithValidators1());
	}
	private native GUID[] getFieldUIDsWithValidators1();

	/** Returns the UID of the field with the given short ID, or null. */
	public GUID findFieldUID(int shortID)
	{
		return findFieldUID1(shortID);
	}
	private native GUID findFieldUID1(int shortID);

	public FieldDefinitions getFieldDefinitions()
	{
		return new FieldDefinitions(this);
	}

	public Iterator<FieldDefinition> iterator()
	{
		final Iterator<GUID> fieldUIDs = getFieldUIDs().iterator();
		return new Iterator<FieldDefinition>()
		{
			public boolean hasNext()
			{
				return fieldUIDs.hasNext();
			}

			public FieldDefinition next()
			{
				return getFieldDefinition(fieldUIDs.next());
			}
		};
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		return m_native == ((Layout) o).m_native;
	}

	@Override
	public int hashCode()
	{
		return (int) (m_native ^ (m_native >> 32));
	}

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
