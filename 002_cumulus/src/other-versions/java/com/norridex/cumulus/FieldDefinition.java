/*
 * Gives Java access to one field's definition: its IDs, type, index bits, per-language names,
 * editing rules and field-linking flags, all read from a packed property record tied to a native
 * object. The constructor reads the scalar values once and wraps three nested packs in small
 * caching helpers that the getters then consult. Layout and session come from native calls on
 * first use and are kept after that. Each setter finds the matching CatalogField in the layout's
 * catalog settings by table name, changes it and saves the settings root. The two string-enum
 * helper classes edit enum entries along the same path.
 */
package com.norridex.cumulus;

import com.norridex.cumulus.constants.FieldValueMode;
import com.norridex.cumulus.exceptions.InvalidArgumentException;
import com.norridex.cumulus.modules.Module;
import com.norridex.cumulus.modules.ModuleRegistry;
import com.norridex.cumulus.prefs.CatalogField;
import com.norridex.cumulus.prefs.CatalogFieldEnumListValueContainer;
import com.norridex.cumulus.prefs.CatalogFieldList;
import com.norridex.cumulus.prefs.CatalogLinkedField;
import com.norridex.cumulus.prefs.CatalogSettingsRoot;
import com.norridex.cumulus.prefs.FallbackProvider;
import com.norridex.cumulus.prefs.FieldLinkingList;
import com.norridex.cumulus.utils.CollectionUtilities;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.ListPackWrapper;
import com.norridex.cumulus.utils.RecordPackWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The getters report values captured at construction. The setters write only to the catalog
 * settings, so after a setter runs this instance still returns its old values.
 */
public class FieldDefinition extends RecordPackWrapper implements FieldTypes
{
    /**
     * Keys into the core record pack. The constructor reads each one a single time.
     */
    private static final int FIELD_PROP_KEY_INDEX_TYPE_FLAGS = 33;
    private static final int FIELD_PROP_KEY_FIELD_ID = 34;
    private static final int FIELD_PROP_KEY_GLOB_FIELD_ID = 44;
    private static final int FIELD_PROP_KEY_FIELD_TYPE = 36;
    private static final int FIELD_PROP_KEY_FIELD_TABLE_NAME = 37;
    private static final int FIELD_PROP_KEY_ADDITIONAL_PROPS = 46;

    /**
     * Key of the nested record pack that maps language IDs to display names and is wrapped by
     * Names.
     */
    private static final int FIELD_PROP_KEY_FIELD_NAMES = JPack.buildKey( "Nmes" ); 	

	/**
	 * Key of the string list of user and role UIDs that isEditable checks when the edit-restricted
	 * flag is set.
	 */
	private static final int CAT_PREF_FIELD_EDIT_RESTRICTIONS_LIST = JPack.buildKey("ERLs"); 	// string list


    private int m_native = 0;	// Pointer to the native object
 
    /**
     * Declared volatile because getLayout reads it outside the lock, as double-checked locking
     * requires.
     */
    private volatile Layout layout = null;
    
    /**
     * Null when the pack has no global field ID entry. Otherwise used as the lookup key for every
     * settings write, as a string.
     */
    private GUID fieldUID;
    /**
     * Is -1 when the pack holds no short ID.
     */
    private int shortID;
	private int fieldType;
	private int indexType;
	private String valueTableName;

	/**
	 * The three wrappers are built once in the constructor and are never replaced afterwards.
	 */
	private AdditionalFieldProperties additionalFieldProperties;
	private Names names;
	private RestrictionsList restrictionsList;

    /**
     * Declared volatile for the same double-checked locking that getLayout uses.
     */
    private volatile CumulusSession cumulusSession = null;

	
	/**
	 * Stores the native pointer and reads every property from coreData straight away. Later
	 * getters do not touch the pack again, except getAdditionalFieldProperties.
	 */
	private FieldDefinition( int ptr, JPack coreData )
	{
		super( coreData );
		m_native = ptr;    
		
		// Each read supplies a default for a missing key: null for the UID and table name, -1 for
		// the short ID, 0 for the type and index flags.
		fieldUID = getOption( FIELD_PROP_KEY_GLOB_FIELD_ID, (GUID) null );
		shortID  = getOption( FIELD_PROP_KEY_FIELD_ID, -1 );
		fieldType = getOption( FIELD_PROP_KEY_FIELD_TYPE, 0 );
		indexType = getOption( FIELD_PROP_KEY_INDEX_TYPE_FLAGS, 0 );
	
		valueTableName = getOption( FIELD_PROP_KEY_FIELD_TABLE_NAME, (String) null );

		// When a nested pack is missing, FallbackProvider supplies a substitute, so each wrapper
		// constructor is always handed a pack.
		additionalFieldProperties = new AdditionalFieldProperties( getOption( FIELD_PROP_KEY_ADDITIONAL_PROPS, FallbackProvider.getRecordPack() ) );
		names = new Names( getOption( FIELD_PROP_KEY_FIELD_NAMES, FallbackProvider.getRecordPack() ) );
		restrictionsList = new RestrictionsList( getOption( CAT_PREF_FIELD_EDIT_RESTRICTIONS_LIST, FallbackProvider.getListPackFallback() ) );
	}

	public GUID getFieldUID()
	{
		return fieldUID;
	}

	public int getShortID() { return shortID; }
	public int getFieldType() { return fieldType; }
	/**
	 * The value comes from the additional properties pack, not from the core record.
	 */
	public int getValueInterpretation()
	{
		return additionalFieldProperties.getValueInterpretation();
	}
	public int getIndexing() { return indexType; }
	/**
	 * Returns the raw flag word. AdditionalFieldProperties decodes its bits into the linking,
	 * mandatory, visibility and editing getters.
	 */
	public int getFlags()
	{
		return additionalFieldProperties.getFieldFlags();
	}

	// index type bits: 1 sort, 2 content, 4 word, 8 content without word break
	public boolean isSortIndexed() { return (indexType & 1) != 0; }
	/**
	 * Bit 2 of the index flags. For example, indexType 6 gives content and word indexing but no
	 * sort index.
	 */
	public boolean isContentIndexed() { return ( indexType & 2 ) != 0; }
	/**
	 * Bit 8 is separate from the word bit 4. setIndexKind never writes it.
	 */
	public boolean isContentIndexedNoWordBreak() { return ( indexType & 8 ) != 0; }
	public boolean isWordIndexed() { return (indexType & 4) != 0; }
	
	public boolean isMandatory() 
	{ 
		return additionalFieldProperties.isMandatory();
	}
	
	public boolean isVisibleInSortPopup() 
	{
		return additionalFieldProperties.isVisibleInSortPopup();
	}
	public boolean isVisibleInFindWindow() 
	{
		return additionalFieldProperties.isVisibleInFindWindow();
	}

	/**
	 * Uses the session's language, so the first call triggers the native session lookup.
	 */
	public String getName()
	{ 
		return getName( getCumulusSession().getLanguageID() ); 
	}
	
	/**
	 * Delegates to the Names cache. A language with no entry gets the text stored under key 0.
	 */
	public String getName( int languageID )
	{ 
		return names.getName(languageID);
	}

    /**
     * Checks run in a fixed order. A formula-valued field or a field without the editable bit is
     * refused even for admins. Admins pass every other check. Restricted fields need an overlap
     * between the user's IDs and the allowed list. Example: flags 0x101, roles {R1}, user U,
     * allowed {R1}: the intersection is {R1}, so the result is true. With allowed {R2} the
     * intersection is empty and the result is false.
     */
    public boolean isEditable()
    {
		if( !additionalFieldProperties.isEditable() || additionalFieldProperties.getValueMode() == FieldValueMode.FORMULA_VALUE )
			return false;
		
		final CumulusSession session = getCumulusSession();
		final UserContext userContext = session.getUserContext();

		if( userContext.isAdmin() )
			return true;

		if( additionalFieldProperties.isEditableRestricted() )
		{
			// Copies the role IDs into a new set, so the retainAll below changes only this copy
			// and not the context's collection.
			final Set< String > restrictedUIDs = new HashSet<>( userContext.getRoleUIDs() );
			restrictedUIDs.add( userContext.getUniqueUserID() );

			// Keeps only the caller's IDs that also appear in the field's allowed-UID list.
			restrictedUIDs.retainAll( this.restrictionsList.getAllowedUIDs() );
							
			return !restrictedUIDs.isEmpty();
		}
		else
			return true;
    }

    public FieldValueMode getValueMode()
    {
		return additionalFieldProperties.getValueMode();
    }

    public String getFormula()
    {
		return additionalFieldProperties.getFormula();
    }

	public String getInitialValue()
	{
		return additionalFieldProperties.getInitialValue();
	}

    /**
     * Shorthand that uses the current session language.
     */
    public List< Integer > getStringEnumIDs() throws InvalidArgumentException
    {
    	return getStringEnumIDs( getCumulusSession().getLanguageID() );
    }


    /**
     * The native call returns an int array, which is converted to a List. StringEnumListImpl
     * treats positions in this list as enum positions.
     */
    public List< Integer > getStringEnumIDs( int languageID ) throws InvalidArgumentException
    { 
    	return CollectionUtilities.toList( getStringEnumIDs1( languageID ) ); 
    }
    
    private native int[] getStringEnumIDs1( int languageID );

    /**
     * Shorthand that resolves the enum name in the session language.
     */
    public String getStringEnumName( int enumID ) throws InvalidArgumentException
    {
    	return getStringEnumName( enumID, getCumulusSession().getLanguageID() );
    }
    
    /**
     * Each call goes to native code. Nothing is cached here, unlike field names.
     */
    public String getStringEnumName( int enumID, int languageID ) throws InvalidArgumentException
    { 
    	return getStringEnumName1( enumID, languageID ); 
    }
    
    private native String getStringEnumName1( int enumID, int languageID );

    /**
     * The parent of a field definition is the layout it belongs to.
     */
    public Object getParent()
    {
        return getLayout();
    }

    /**
     * Double-checked locking: the native layout lookup runs at most once while it returns
     * non-null. A null result is not stored, so the next call asks native code again.
     */
    public Layout getLayout() 
    { 
        if (layout == null) 
        { 
        	synchronized (this) 
        	{ 
        		if (layout == null) 
        			layout = getLayout1();
        	} 
        } 
    	
        return layout; 
    }
    
    private native Layout getLayout1();

    /**
     * Same lazy pattern as getLayout: the native session lookup is cached once it returns a
     * non-null session.
     */
    public CumulusSession getCumulusSession() 
    { 
    	if( cumulusSession == null ) 
    	{ 
    		synchronized( this )
    		{ 
    			if ( cumulusSession == null ) 
    				cumulusSession = getCumulusSession1(); 
			} 
    	} 
    	
    	return cumulusSession; 
    }
    
    private native CumulusSession getCumulusSession1();

	/**
	 * Bit 0x04 of the field flags.
	 */
	public boolean getUseFieldLinkingForAdding()
	{
		return this.additionalFieldProperties.getUseFieldLinkingForAdding();
	}

	/**
	 * Bit 0x20 of the field flags.
	 */
	public boolean getFieldLinkingForAddingUseAllInputValues()
	{
		return this.additionalFieldProperties.getFieldLinkingForAddingUseAllInputValues();
	}

	/**
	 * Bit 0x08 of the field flags.
	 */
	public boolean getUseFieldLinkingForUpdating()
	{
		return this.additionalFieldProperties.getUseFieldLinkingForUpdating();
	}

	public boolean getFieldLinkingForUpdatingUseAllInputValues()
	{
		return this.additionalFieldProperties.getFieldLinkingForUpdatingUseAllInputValues();
	}

	/**
	 * Bit 0x10 of the field flags.
	 */
	public boolean getUseFieldLinkingForSaving()
	{
		return this.additionalFieldProperties.getUseFieldLinkingForSaving();
	}

	/**
	 * Bit 0x80 of the field flags.
	 */
	public boolean getFieldLinkingUseAllMatchingFields()
	{
		return this.additionalFieldProperties.getFieldLinkingUseAllMatchingFields();
	}
	


    /**
     * Releases the native side first, then runs the superclass finalizer. Anything the superclass
     * finalizer throws is caught and dropped.
     */
    protected void finalize()
    {
    	finalizeNative1();
    	
    	try
    	{
    		super.finalize();
    	}
    	catch( Throwable t )
    	{
    	}
    }
    
    private native void finalizeNative1();

	/**
	 * Equal only when both objects have the same concrete class, type, index flags, short ID and
	 * global UID, and their layouts are equal or both null. The cheap integer checks run before
	 * the layout lookup.
	 */
	public boolean equals( Object o )
	{
		if( this == o )
			return true;
		
		if( o == null || getClass() != o.getClass() )
			return false;

		FieldDefinition that = (FieldDefinition) o;
		
		if( fieldType != that.fieldType )
			return false;
		if( indexType != that.indexType )
			return false;
		if( shortID != that.shortID )
			return false;
		if( !fieldUID.equals( that.fieldUID ) )
			return false;
		
		// Loads the layout through getLayout() on both sides, so the result does not depend on
		// whether it was loaded before.
		return getLayout() != null ? getLayout().equals( that.getLayout() ) : that.getLayout() == null;
	}

	/**
	 * Mixes the same fields that equals compares, which keeps it consistent with equals. Like
	 * equals, it may trigger the native layout lookup.
	 */
	public int hashCode()
	{
		int result = getLayout() != null ? getLayout().hashCode() : 0;
		result = 31 * result + fieldUID.hashCode();
		result = 31 * result + shortID;
		result = 31 * result + fieldType;
		result = 31 * result + indexType;
		return result;
	}

	// Field table name
	public String getValueTableName()
	{
		return valueTableName;
	}

	/**
	 * Same as isEditable, so it includes the session-dependent admin and restriction checks.
	 */
	public boolean getAllowUserToEdit() { return isEditable(); }

	/**
	 * Writes the editable flag into the catalog settings entry for this field. Layouts whose table
	 * is neither AssetRecords nor Categories leave list null and make no change.
	 */
	public void setAllowUserToEdit(boolean allow) {
		Layout layout = getLayout();
		String tableName = layout.getTableName();
		CatalogSettingsRoot root = layout.getCatalog().getProperties();

		CatalogFieldList list = null;
		// The table name selects which field list of the settings root holds this field's entry.
		if (tableName.equals("AssetRecords")) {
			list = root.getCatalogRecordFieldList();
		} else if (tableName.equals("Categories")) {
			list = root.getCatalogCategoryFieldList();
		}

		if (list != null) {
			// The entry is looked up by the string form of the global field UID.
			CatalogField field = list.getCatalogField(getFieldUID().toString());
			field.setUserEditable(allow);
			// Saves the whole settings root, not just this one field.
			root.save();
		}
	}

	public int getIndexKind() { return getIndexing(); }
	public boolean getIsSortIndexed() { return isSortIndexed(); }
	public boolean getIsContentIndexed() { return isContentIndexed(); }

	/**
	 * Maps the low three bits of kind onto the settings entry. Example: kind 5 (binary 101) gives
	 * sort on, contains off and word on. Bit 8 and any higher bits are ignored.
	 */
	public void setIndexKind(int kind)
	{
		Layout layout = getLayout();
		String tableName = layout.getTableName();
		CatalogSettingsRoot root = layout.getCatalog().getProperties();
	
		CatalogFieldList list = null;
		if( tableName.equals( "AssetRecords" ) )
		{
			list = root.getCatalogRecordFieldList();
		}
		else if( tableName.equals( "Categories" ) )
		{
			list = root.getCatalogCategoryFieldList();
		}

		if( list != null )
		{
			boolean sortIndex		= ( ( kind & 1 ) != 0 );
			boolean containsIndex	= ( ( kind & 2 ) != 0 );
			boolean wordIndex		= ( ( kind & 4 ) != 0 );
			
			CatalogField field = list.getCatalogField( getFieldUID().toString() );
			field.setSortedIndex( sortIndex );
			field.setContainsIndex( containsIndex );
			field.setWordIndex( wordIndex );
			root.save();
		}
	}

	/**
	 * Stores the initial value text in the settings entry. Whether that value is used depends on
	 * the separate flag set by setUseInitialValue.
	 */
	public void setInitialValue(String value)
	{
		Layout layout = getLayout();
		String tableName = layout.getTableName();
		CatalogSettingsRoot root = layout.getCatalog().getProperties();
	
		CatalogFieldList list = null;
		if( tableName.equals( "AssetRecords" ) )
		{
			list = root.getCatalogRecordFieldList();
		}
		else if( tableName.equals( "Categories" ) )
		{
			list = root.getCatalogCategoryFieldList();
		}

		if( list != null )
		{
			CatalogField field = list.getCatalogField( getFieldUID().toString() );
			field.setInitialValue(value);
			root.save();
		}
	}

	/**
	 * Both spellings read flag 0x80.
	 */
	public boolean getLinkToAllMatchingFields() { return getFieldLinkingUseAllMatchingFields(); }
	public boolean getLinkToAllMatchingField() { return getLinkToAllMatchingFields(); }

	/**
	 * Sets the auto-extend behaviour for matching fields, which getLinkToAllMatchingFields reports
	 * through flag 0x80.
	 */
	public void setLinkToAllMatchingFields(boolean link) {
		Layout layout = getLayout();
		String tableName = layout.getTableName();
		CatalogSettingsRoot root = layout.getCatalog().getProperties();
	
		CatalogFieldList list = null;
		if( tableName.equals( "AssetRecords" ) )
		{
			list = root.getCatalogRecordFieldList();
		}
		else if( tableName.equals( "Categories" ) )
		{
			list = root.getCatalogCategoryFieldList();
		}

		if( list != null )
		{
			CatalogField field = list.getCatalogField( getFieldUID().toString() );
			field.setAutoExtendMatchingFieldList(link);
			root.save();
		}
	}

	public void setLinkToAllMatchingField(boolean link) { setLinkToAllMatchingFields(link); }

	/**
	 * Builds a FieldList view over this field's links. Positions 0 to m-1 address the
	 * matching-field list and later positions address the additional list. Example: with 2
	 * matching and 3 additional links, position 3 maps to additional index 1. Both lists are
	 * fetched once, when this method is called.
	 */
	public FieldList getLinkedFieldList()
	{
		Layout layout = getLayout();
		String tableName = layout.getTableName();
		final CatalogSettingsRoot root = layout.getCatalog().getProperties();
	
		CatalogFieldList list = null;
		if( tableName.equals( "AssetRecords" ) )
		{
			list = root.getCatalogRecordFieldList();
		}
		else if( tableName.equals( "Categories" ) )
		{
			list = root.getCatalogCategoryFieldList();
		}

		final CatalogField field = list.getCatalogField( getFieldUID().toString() );

		FieldLinkingList m_matchingFieldLinkingList = field.getMatchingFieldLinkingList();
		final List< CatalogLinkedField > matchingFields = m_matchingFieldLinkingList.getCatalogLinkedFields();
		final FieldLinkingList m_additionalFieldLinkingList = field.getAdditionalFieldLinkingList();
		final List< CatalogLinkedField > additionalFields = m_additionalFieldLinkingList.getCatalogLinkedFields();

		return new FieldList()
		{
			public CumulusSession getCumulusSession() { return FieldDefinition.this.getCumulusSession(); }
			// Looks up the module's available fields for this table to find the field's display
			// name. If no entry matches, the name falls back to the GUID string and the method
			// returns null. In either case a link is created in the additional list.
			public FieldListEntry addFieldListEntry(GUID module, GUID fid, int pos)
			{
				Module m = ModuleRegistry.getInstance().getModule(module);
				FieldListEntry[] targetFields = null;
				String fieldName = fid.toString();
				FieldListEntry fieldListEntry = null;
				if (tableName.equals("AssetRecords")) {
					targetFields = m.getAvailableRecordFields();
				}
				else if (tableName.equals("Categories")) {
					targetFields = m.getAvailableCategoryFields();
				}

				if (targetFields != null) {
					for (FieldListEntry fle: targetFields) {
						if (fle.getFieldUID().equals(fid)) {
							fieldListEntry = fle;
							fieldName = fieldListEntry.getName();
							break;
						}
					}
				}

				m_additionalFieldLinkingList.createCatalogLinkedField(module, m.getName(), fid, fieldName);
				// Each added link saves the whole settings root right away.
				root.save();
				return fieldListEntry;
			}

			// Passes the current size of the additional list as the position.
			public FieldListEntry addFieldListEntry(GUID module, GUID fid) {
				return addFieldListEntry(module, fid, additionalFields.size());
			}

			public void addAllMatchingModuleFields() {
			}

			// The count covers both lists: matching links first, then additional ones.
			public int countFieldListEntries() {
				return matchingFields.size() + additionalFields.size();
			}

			// Translates the combined position into a list and an index, then resolves the link's
			// module field. It returns null when the module has no field with the stored GUID or
			// the table is not recognised.
			public FieldListEntry getFieldListEntry(int pos) {
				CatalogLinkedField cf = null;
				if (pos < matchingFields.size()) {
					cf = matchingFields.get(pos);
				}
				else {
					// Rebases the position into the additional list once it is past the matching
					// entries.
					pos -= matchingFields.size();
					cf = additionalFields.get(pos);
				}

				Module m = ModuleRegistry.getInstance().getModule(cf.getModuleGUID());
				FieldListEntry[] targetFields = null;
				FieldListEntry fieldListEntry = null;
				if (tableName.equals("AssetRecords")) {
					targetFields = m.getAvailableRecordFields();
				}
				else if (tableName.equals("Categories")) {
					targetFields = m.getAvailableCategoryFields();
				}

				if (targetFields != null) {
					for (FieldListEntry fle: targetFields) {
						if (fle.getFieldUID().equals(cf.getFieldGUID())) {
							fieldListEntry = fle;
							return fieldListEntry;
						}
					}
				}

				return fieldListEntry;
			}

			public void moveFieldListEntry(int srcPos, int destPos) {
			}

			// Uses the same position mapping as getFieldListEntry and removes the link from the
			// FieldLinkingList that owns it before saving.
			public void removeFieldListEntry(int pos) {
				CatalogLinkedField cf = null;
				if (pos < matchingFields.size()) {
					cf = matchingFields.get(pos);
					m_matchingFieldLinkingList.remove(cf);
				}
				else {
					pos -= matchingFields.size();
					cf = additionalFields.get(pos);
					m_additionalFieldLinkingList.remove(cf);
				}

				root.save();
			}
		};
	}

	public boolean getLinkWhenAdding() { return getUseFieldLinkingForAdding(); }
	/**
	 * Writes the linking-when-adding setting, which getLinkWhenAdding reports through flag 0x04.
	 */
	public void setLinkWhenAdding(boolean link) {
		Layout layout = getLayout();
		String tableName = layout.getTableName();
		CatalogSettingsRoot root = layout.getCatalog().getProperties();
	
		CatalogFieldList list = null;
		if( tableName.equals( "AssetRecords" ) )
		{
			list = root.getCatalogRecordFieldList();
		}
		else if( tableName.equals( "Categories" ) )
		{
			list = root.getCatalogCategoryFieldList();
		}

		if( list != null )
		{
			CatalogField field = list.getCatalogField( getFieldUID().toString() );
			field.setWhenAdding(link);
			root.save();
		}
	}

	public boolean getLinkWhenSavingToAsset() { return getUseFieldLinkingForSaving(); }
	/**
	 * Writes the linking-when-saving setting, which getLinkWhenSavingToAsset reports through flag
	 * 0x10.
	 */
	public void setLinkWhenSavingToAsset(boolean save) {
		Layout layout = getLayout();
		String tableName = layout.getTableName();
		CatalogSettingsRoot root = layout.getCatalog().getProperties();
	
		CatalogFieldList list = null;
		if( tableName.equals( "AssetRecords" ) )
		{
			list = root.getCatalogRecordFieldList();
		}
		else if( tableName.equals( "Categories" ) )
		{
			list = root.getCatalogCategoryFieldList();
		}

		if( list != null )
		{
			CatalogField field = list.getCatalogField( getFieldUID().toString() );
			field.setWhenSaving(save);
			root.save();
		}
	}

	public boolean getLinkWhenUpdating() { return getUseFieldLinkingForUpdating(); }
	/**
	 * Writes the linking-when-updating setting, which getLinkWhenUpdating reports through flag
	 * 0x08.
	 */
	public void setLinkWhenUpdating(boolean update) { 
		Layout layout = getLayout();
		String tableName = layout.getTableName();
		CatalogSettingsRoot root = layout.getCatalog().getProperties();
	
		CatalogFieldList list = null;
		if( tableName.equals( "AssetRecords" ) )
		{
			list = root.getCatalogRecordFieldList();
		}
		else if( tableName.equals( "Categories" ) )
		{
			list = root.getCatalogCategoryFieldList();
		}

		if( list != null )
		{
			CatalogField field = list.getCatalogField( getFieldUID().toString() );
			field.setWhenUpdating(update);
			root.save();
		}
	}

	/**
	 * Changes the stored name for one language. The Names cache of this instance keeps returning
	 * the old text.
	 */
	public void setName(int langID, String name) {
		Layout layout = getLayout();
		String tableName = layout.getTableName();
		CatalogSettingsRoot root = layout.getCatalog().getProperties();
	
		CatalogFieldList list = null;
		if( tableName.equals( "AssetRecords" ) )
		{
			list = root.getCatalogRecordFieldList();
		}
		else if( tableName.equals( "Categories" ) )
		{
			list = root.getCatalogCategoryFieldList();
		}

		if( list != null )
		{
			CatalogField field = list.getCatalogField( getFieldUID().toString() );
			field.setName(langID, name);
			root.save();
		}
	}

	/**
	 * Renames the field in the session's current language.
	 */
	public void setName(String name) {
		setName(getCumulusSession().getLanguageID(), name);
	}

	public boolean getReadAllWhenAdding() { return getFieldLinkingForAddingUseAllInputValues(); }
	/**
	 * Writes the read-all-when-adding setting, which getReadAllWhenAdding reports through flag
	 * 0x20.
	 */
	public void setReadAllWhenAdding(boolean readAll) { 
		Layout layout = getLayout();
		String tableName = layout.getTableName();
		CatalogSettingsRoot root = layout.getCatalog().getProperties();
	
		CatalogFieldList list = null;
		if( tableName.equals( "AssetRecords" ) )
		{
			list = root.getCatalogRecordFieldList();
		}
		else if( tableName.equals( "Categories" ) )
		{
			list = root.getCatalogCategoryFieldList();
		}

		if( list != null )
		{
			CatalogField field = list.getCatalogField( getFieldUID().toString() );
			field.setReadAllWhenAdding(readAll);
			root.save();
		}
	}

	/**
	 * Flag 0x02. The value itself comes from getInitialValue.
	 */
	public boolean getUseInitialValue() {
		return this.additionalFieldProperties.useInitialValue();
	}

	public void setUseInitialValue(boolean use) {
		Layout layout = getLayout();
		String tableName = layout.getTableName();
		CatalogSettingsRoot root = layout.getCatalog().getProperties();
	
		CatalogFieldList list = null;
		if( tableName.equals( "AssetRecords" ) )
		{
			list = root.getCatalogRecordFieldList();
		}
		else if( tableName.equals( "Categories" ) )
		{
			list = root.getCatalogCategoryFieldList();
		}

		if( list != null )
		{
			CatalogField field = list.getCatalogField( getFieldUID().toString() );
			field.setUseInitialValue(use);
			root.save();
		}
	}

	/**
	 * Returns a new list wrapper on each call. The wrapper reads its enum IDs from native code on
	 * demand.
	 */
	public StringEnumList getStringEnumList() throws CumulusException { return new StringEnumListImpl(this); }

	/**
	 * Writes the interpretation code into settings. getValueInterpretation on this instance still
	 * returns the value read at construction.
	 */
	public void setValueInterpretation(int valueInterpretation) {
		Layout layout = getLayout();
		String tableName = layout.getTableName();
		CatalogSettingsRoot root = layout.getCatalog().getProperties();
	
		CatalogFieldList list = null;
		if( tableName.equals( "AssetRecords" ) )
		{
			list = root.getCatalogRecordFieldList();
		}
		else if( tableName.equals( "Categories" ) )
		{
			list = root.getCatalogCategoryFieldList();
		}

		if( list != null )
		{
			CatalogField field = list.getCatalogField( getFieldUID().toString() );
			field.setValueInterpretation(valueInterpretation);
			root.save();
		}
	}

	/**
	 * Inverse of isVisibleInSortPopup, which means flag 0x400 is set.
	 */
	public boolean getHideFieldInSortPopup() { return !additionalFieldProperties.isVisibleInSortPopup(); }
	public boolean isMandatoryField() { return isMandatory(); }

	/**
	 * Reads the raw nested pack from the core record again on each call, rather than returning the
	 * cached wrapper.
	 */
	public JPack getAdditionalFieldProperties() {
		return getOption(FIELD_PROP_KEY_ADDITIONAL_PROPS, FallbackProvider.getRecordPack());
	}

	/**
	 * Returns the name in the session language, so printing the object needs a live session.
	 */
	public String toString()
	{
		return getName();
	}

	/**
	 * Per-language names keyed by language ID. Key 0 holds the text used for languages that have
	 * no entry of their own.
	 */
	private static class Names extends RecordPackWrapper
	{
		/**
		 * Field initializers run after super(coreData), so countOptions and getOption already see
		 * the pack here.
		 */
		private Map<Integer, String>	cache		   = new HashMap<>( countOptions() );
		private String					noLanguageFallback = getOption( 0, "" );
		
		private Names( JPack coreData )
		{
			super( coreData );
		}
		
		/**
		 * Each language is read from the pack once. Later calls for that language, including ones
		 * that fell back, are answered from the cache.
		 */
		public String getName( int languageID )
		{
			Integer key    = languageID;
			String  result = cache.get( key );
			
			if( result == null )
			{
				result = getOption( languageID, this.noLanguageFallback );
				cache.put( key, result );
			}
			
			return result;
		}
	}
	
	/**
	 * The allowed user and role UIDs for restricted editing, copied once into a set.
	 */
	private static class RestrictionsList extends ListPackWrapper
	{
		private Set< String > cache;
		
		private RestrictionsList( JPack coreData )
		{
			super( coreData );
			
			final int itemCount = countOptions();
			cache = new HashSet<>( itemCount );
			
			// Walks the list by index from 0 up to the option count.
			for( int i = 0; i < itemCount; i++ )
			{
				try
				{
					// Elements that cannot be read as strings are skipped, so the set can be
					// smaller than the list.
					cache.add( coreData.getStringAt( i ) );
				}
				catch( JPack.NoSuchElementException e )
				{
					// silently ignore
				}
			}
		}
		
		/**
		 * A read-only view of the cached set, so callers such as isEditable cannot change it.
		 */
		public Set< String > getAllowedUIDs()
		{
			return Collections.unmodifiableSet( cache );
		}
	}

	/**
	 * Decodes the additional properties pack once: value interpretation, flag word, value mode,
	 * formula and initial value.
	 */
	private static class AdditionalFieldProperties extends RecordPackWrapper
	{
		/**
		 * Keys into the additional properties pack. Two of them are given as plain integers
		 * instead of being built from strings.
		 */
		private static int CTL_KEY_FIELD_VALUE_INTERPRETATION = JPack.buildKey("fVlI");
		private static int CTL_KEY_FIELD_FLAGS = 1715891303;
		private static int CTL_KEY_FIELD_INITIAL_VALUE = 1716082284;
		private static int CTL_KEY_FIELD_VALUE_MODE = JPack.buildKey("FVMd");
		private static int CTL_KEY_FIELD_FORMULA = JPack.buildKey("DFFm");

		/**
		 * Single-bit masks for the flag word. The two hide bits are read inverted by the
		 * visibility getters.
		 */
		private static final int CTL_FIELD_FLAG_EDITABLE             = 0x00000001;
		private static final int CTL_FIELD_FLAG_USE_INITIAL_VALUE    = 0x00000002;
		private static final int CTL_FIELD_FLAG_WHEN_ADDING          = 0x00000004;
		private static final int CTL_FIELD_FLAG_WHEN_UPDATING        = 0x00000008;
		private static final int CTL_FIELD_FLAG_WHEN_SAVING          = 0x00000010;
		private static final int CTL_FIELD_FLAG_ADDING_READ_ALL      = 0x00000020;
		private static final int CTL_FIELD_FLAG_UPDATING_READ_ALL    = 0x00000040;
		private static final int CTL_FIELD_FLAG_LINK_TO_ALL_FIELDS   = 0x00000080;
		private static final int CTL_FIELD_FLAG_EDIT_RESTRICTED      = 0x00000100;
		private static final int CTL_FIELD_FLAG_MANDATORY            = 0x00000200;
		private static final int CTL_FIELD_FLAG_HIDE_IN_SORT_POPUP   = 0x00000400;
		private static final int CTL_FIELD_FLAG_HIDE_IN_FIND_WINDOW  = 0x00000800;

		private int valueInterpretation;
		private int fieldFlags;
		private FieldValueMode valueMode;
		private String formula;
		private String initialValue;

		private AdditionalFieldProperties(JPack props)
		{
			super(props);	

			valueInterpretation = getOption(CTL_KEY_FIELD_VALUE_INTERPRETATION, 0);
			fieldFlags = getOption(CTL_KEY_FIELD_FLAGS, 0);
			// A missing key falls back to the USER_VALUE ID, and findType then maps that ID to the
			// enum constant.
			valueMode = FieldValueMode.findType(getOption(CTL_KEY_FIELD_VALUE_MODE, FieldValueMode.USER_VALUE.getID()));
			// A missing formula or initial value is stored as an empty string, not null.
			formula = getOption(CTL_KEY_FIELD_FORMULA, "");
			initialValue = getOption(CTL_KEY_FIELD_INITIAL_VALUE, "");		
		}

		public int getValueInterpretation() { return valueInterpretation; }
		public int getFieldFlags() { return fieldFlags; }

		public boolean getUseFieldLinkingForAdding() { return ((fieldFlags & CTL_FIELD_FLAG_WHEN_ADDING) != 0); }
		public boolean getFieldLinkingForAddingUseAllInputValues() { return ((fieldFlags & CTL_FIELD_FLAG_ADDING_READ_ALL) != 0); }
		public boolean getUseFieldLinkingForUpdating() { return ((fieldFlags & CTL_FIELD_FLAG_WHEN_UPDATING) != 0); }
		public boolean getFieldLinkingForUpdatingUseAllInputValues() { return ((fieldFlags & CTL_FIELD_FLAG_UPDATING_READ_ALL) != 0); }
		public boolean getUseFieldLinkingForSaving() { return ((fieldFlags & CTL_FIELD_FLAG_WHEN_SAVING) != 0); }
		public boolean getFieldLinkingUseAllMatchingFields() { return ((fieldFlags & CTL_FIELD_FLAG_LINK_TO_ALL_FIELDS) != 0); }

		public boolean isMandatory () { return ((fieldFlags & CTL_FIELD_FLAG_MANDATORY ) != 0); }
		/**
		 * Visible unless bit 0x400 is set. Example: flags 0x401 means editable and hidden in the
		 * sort popup.
		 */
		public boolean isVisibleInSortPopup()  { return ((fieldFlags & CTL_FIELD_FLAG_HIDE_IN_SORT_POPUP ) == 0); }
		public boolean isVisibleInFindWindow() { return ((fieldFlags & CTL_FIELD_FLAG_HIDE_IN_FIND_WINDOW) == 0); }
		public boolean isEditable() { return ((fieldFlags & CTL_FIELD_FLAG_EDITABLE) != 0); }
		public boolean isEditableRestricted() { return ((fieldFlags & CTL_FIELD_FLAG_EDIT_RESTRICTED) != 0); }
		public boolean useInitialValue() { return ((fieldFlags & CTL_FIELD_FLAG_USE_INITIAL_VALUE) != 0); }

		public FieldValueMode getValueMode() { return valueMode; }
		public String getFormula() { return formula; }
		public String getInitialValue() { return initialValue; }
	}

	/**
	 * One string-enum entry, identified by enum ID and language. Its text is fetched from native
	 * code on each getString call.
	 */
	static class StringEnumFieldDefinition extends StringEnum
	{
		FieldDefinition fieldDefinition;
		private int stringEnumID;
		private int languageID;

		public StringEnumFieldDefinition(FieldDefinition fieldDefinition, int stringEnumID, int languageID) {
			this.fieldDefinition = fieldDefinition;
			this.stringEnumID = stringEnumID;
			this.languageID = languageID;
		}

		public CumulusSession getCumulusSession() { return fieldDefinition.getCumulusSession(); }

		public int getID() {return this.stringEnumID;}
		public int getLanguageID() {return this.languageID;}
		public String getString() { return fieldDefinition.getStringEnumName(stringEnumID, languageID); }

		/**
		 * Renames this entry's text for its language in the field's enum container, then saves the
		 * settings root.
		 */
		public void setString(String name) {
			Layout layout = fieldDefinition.getLayout();
			String tableName = layout.getTableName();
			CatalogSettingsRoot root = layout.getCatalog().getProperties();
		
			CatalogFieldList list = null;
			if( tableName.equals( "AssetRecords" ) )
			{
				list = root.getCatalogRecordFieldList();
			}
			else if( tableName.equals( "Categories" ) )
			{
				list = root.getCatalogCategoryFieldList();
			}
	
			if( list != null )
			{
				CatalogField field = list.getCatalogField( fieldDefinition.getFieldUID().toString() );
				CatalogFieldEnumListValueContainer container = field.getCatalogFieldEnumListValueContainer();
				container.setEnumName(stringEnumID, languageID, name);
				// Marks the catalog field as modified before the settings root is saved, the same
				// order every enum edit here follows.
				field.setModified();
				root.save();
			}
		}
	}

	/**
	 * A list view whose positions index into the native enum ID list of the field definition. That
	 * list is fetched again on each call.
	 */
	static class StringEnumListImpl extends StringEnumList
	{
		FieldDefinition fieldDefinition;
		StringEnumListImpl(FieldDefinition fieldDef)
		{
			this.fieldDefinition = fieldDef;
		}

		public CumulusSession getCumulusSession() { return fieldDefinition.getCumulusSession(); }

		/**
		 * Creates a new enum entry and returns the ID the container assigned to it. The result
		 * stays -1 when the layout's table is neither AssetRecords nor Categories.
		 */
		public int	addString(String name, int index) {
			int result = -1;
			Layout layout = fieldDefinition.getLayout();
			String tableName = layout.getTableName();
			CatalogSettingsRoot root = layout.getCatalog().getProperties();
		
			CatalogFieldList list = null;
			if( tableName.equals( "AssetRecords" ) )
			{
				list = root.getCatalogRecordFieldList();
			}
			else if( tableName.equals( "Categories" ) )
			{
				list = root.getCatalogCategoryFieldList();
			}
	
			if( list != null )
			{
				CatalogField field = list.getCatalogField( fieldDefinition.getFieldUID().toString() );
				CatalogFieldEnumListValueContainer container = field.getCatalogFieldEnumListValueContainer();
				result = container.createEnumEntry(name);
				field.setModified();
				root.save();
			}

			return result;
		}

		public int	addString(String name) {
			return addString(name, -1);
		}

		/**
		 * Makes one native ID lookup per call.
		 */
		public int	countStrings() {
			return fieldDefinition.getStringEnumIDs().size();
		}

		public int	getID() { return -1; }
		/**
		 * Maps a position to an enum ID through the native ID list. Example: for IDs [7, 9, 12],
		 * position 1 gives the entry with ID 9.
		 */
		public StringEnum	getString(int pos, int languageID) {
			return new StringEnumFieldDefinition(fieldDefinition, fieldDefinition.getStringEnumIDs().get(pos), languageID);
		}

		public StringEnum getString(int pos) {
			return getString(pos, getCumulusSession().getLanguageID());
		}

		/**
		 * Wraps the given ID without checking that it exists. The native name lookup happens only
		 * when getString is called.
		 */
		public StringEnum	getStringByID(int enumID, int languageID) throws CumulusException {
			return new StringEnumFieldDefinition(fieldDefinition, enumID, languageID);
		}

		public StringEnum getStringByID(int enumID) throws CumulusException {
			return getStringByID(enumID, getCumulusSession().getLanguageID());
		}

		public String getName() { return fieldDefinition.getName(); }
		/**
		 * Both arguments are positions in the container's enum key list, not IDs. Example: keys
		 * [10, 11, 12], enumIndex 0 and replaceEnumIndex 2 delete ID 10 with 12 as its
		 * replacement.
		 */
		public void removeString(int enumIndex, int replaceEnumIndex) {
			Layout layout = fieldDefinition.getLayout();
			String tableName = layout.getTableName();
			CatalogSettingsRoot root = layout.getCatalog().getProperties();
		
			CatalogFieldList list = null;
			if( tableName.equals( "AssetRecords" ) )
			{
				list = root.getCatalogRecordFieldList();
			}
			else if( tableName.equals( "Categories" ) )
			{
				list = root.getCatalogCategoryFieldList();
			}
	
			if( list != null )
			{
				CatalogField field = list.getCatalogField( fieldDefinition.getFieldUID().toString() );
				CatalogFieldEnumListValueContainer container = field.getCatalogFieldEnumListValueContainer();

				List<Integer> keys = container.getEnumKeys();

				int enumID = keys.get(enumIndex);
				int replacementID = keys.get(replaceEnumIndex);
				container.deleteEnumEntry(enumID, replacementID);
				field.setModified();
				root.save();
			}
		}

		/**
		 * The first argument is an enum ID, while the replacement is still a position in the
		 * container's key list.
		 */
		public void removeStringByID(int enumID, int replaceEnumIndex) throws CumulusException {
			Layout layout = fieldDefinition.getLayout();
			String tableName = layout.getTableName();
			CatalogSettingsRoot root = layout.getCatalog().getProperties();
		
			CatalogFieldList list = null;
			if( tableName.equals( "AssetRecords" ) )
			{
				list = root.getCatalogRecordFieldList();
			}
			else if( tableName.equals( "Categories" ) )
			{
				list = root.getCatalogCategoryFieldList();
			}
	
			if( list != null )
			{
				CatalogField field = list.getCatalogField( fieldDefinition.getFieldUID().toString() );
				CatalogFieldEnumListValueContainer container = field.getCatalogFieldEnumListValueContainer();

				List<Integer> keys = container.getEnumKeys();

				int replacementID = keys.get(replaceEnumIndex);
				container.deleteEnumEntry(enumID, replacementID);
				field.setModified();
				root.save();
			}
		}

		/**
		 * Builds a snapshot list in the session language. Each getString call fetches the native
		 * ID list again, so an enum with c entries makes c+1 native ID lookups.
		 */
		public Collection getStringEnums() {
			int c = countStrings();
			List<StringEnum> enums = new ArrayList<StringEnum>(c);
			for (int i = 0; i < c; ++i) {
				enums.add(getString(i));
			}

			return enums;
		}
	}
}
