/*
 * Wraps the record pack that describes one catalog field. The constructor copies the field's
 * identity, type and index flags into fields, hands the names and extra-properties sub-records to
 * the Names and AdditionalFieldProperties helpers, and removes those sub-records from its own
 * pack. Read accessors answer from these copies, while the layout and session come from native
 * calls and are cached after the first non-null result. The deprecated setters and the string-enum
 * helpers write through the settings of the layout's catalog, only for the AssetRecords and
 * Categories tables, and save those settings after each change.
 */
package com.norridex.cumulus;

import com.norridex.cumulus.constants.FieldValueMode;
import com.norridex.cumulus.constants.MultipleLanguagesFieldType;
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
import com.norridex.cumulus.utils.TableDescriptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One field of a layout, built by the native side through the private constructor and read mostly
 * from values captured at construction; fields other than layout and session are not reassigned
 * after the constructor.
 */
public class FieldDefinition extends RecordPackWrapper implements FieldTypes
{
    /**
     * Option keys of the field record pack; each is read once in the constructor, and the two
     * sub-record keys are then removed from the pack.
     */
    private static final int FIELD_PROP_KEY_INDEX_TYPE_FLAGS = 0x00000021;
    private static final int FIELD_PROP_KEY_FIELD_ID = 0x00000022;
    private static final int FIELD_PROP_KEY_GLOB_FIELD_ID = 0x0000002C;
    private static final int FIELD_PROP_KEY_FIELD_TYPE = 0x00000024;
    private static final int FIELD_PROP_KEY_FIELD_TABLE_NAME = 0x00000025;
    private static final int FIELD_PROP_KEY_ADDITIONAL_PROPS = 0x0000002E;
    /**
     * Key of the names sub-record, built from a four-character code like the keys in
     * AdditionalFieldProperties.
     */
    private static final int FIELD_PROP_KEY_FIELD_NAMES = JPack.buildKey( "Nmes" );

    /** used by ceo side */
    private long m_native = 0;

    /**
     * Filled on first use by getLayout through the native getLayout1; volatile so a value written
     * under the lock is seen by threads that read it without locking.
     */
    private volatile Layout layout = null;

    /**
     * Read from the pack in the constructor and null when the key is absent; equals, hashCode and
     * every settings write that looks the field up by getFieldUID().toString() depend on it.
     */
    private GUID fieldUID;
    /**
     * Defaults to -1 when the pack has no short ID.
     */
    private int shortID;
    private int fieldType;
    /**
     * Bit set read by the is...Indexed methods: 1 sort, 2 content, 4 word, 8 content without word
     * break.
     */
    private int indexType;
    /**
     * Null when the pack carries no table name.
     */
    private String valueTableName;

    /**
     * Built from the extra-properties sub-record, or from the fallback record pack when the key is
     * missing, so it is never null after construction.
     */
    private AdditionalFieldProperties additionalFieldProperties;
    /**
     * Built like additionalFieldProperties, from the names sub-record or the fallback record pack.
     */
    private Names names;

    /**
     * Cached like layout; filled on first use by getCumulusSession, which every language-less
     * overload relies on for its language ID.
     */
    private volatile CumulusSession cumulusSession = null;


    /**
     * Only native code can call this private constructor, passing the native pointer kept in
     * m_native and the field record pack.
     */
    private FieldDefinition( long ptr, JPack coreData )
    {
        super( coreData );

        m_native = ptr;

        // Each getOption returns the given default when the key is absent, so a sparse pack still
        // yields a usable object.
        fieldUID = getOption( FIELD_PROP_KEY_GLOB_FIELD_ID, (GUID) null );
        this.shortID = getOption( FIELD_PROP_KEY_FIELD_ID, -1 );
        this.fieldType = getOption( FIELD_PROP_KEY_FIELD_TYPE, 0 );
        indexType = getOption( FIELD_PROP_KEY_INDEX_TYPE_FLAGS, 0 );
        valueTableName = getOption( FIELD_PROP_KEY_FIELD_TABLE_NAME, (String) null );

        // The sub-records are read before they are deleted below; turning the two steps round
        // would leave the helpers built from fallback packs.
        additionalFieldProperties = new AdditionalFieldProperties( getOption( FIELD_PROP_KEY_ADDITIONAL_PROPS, FallbackProvider.getRecordPack() ) );
        names = new Names( getOption( FIELD_PROP_KEY_FIELD_NAMES, FallbackProvider.getRecordPack() ) );

        // After the helpers hold the sub-records, the keys are taken out of this wrapper's pack;
        // hasOption guards each delete so a pack without the key is left untouched.
        if( hasOption( FIELD_PROP_KEY_ADDITIONAL_PROPS ) )
            deleteOption( FIELD_PROP_KEY_ADDITIONAL_PROPS );
        if( hasOption( FIELD_PROP_KEY_FIELD_NAMES ) )
            deleteOption( FIELD_PROP_KEY_FIELD_NAMES );
    }

    public GUID getFieldUID( )
    { return fieldUID; }

    /**
     * For a base field of a multi-language group, returns the GUID that
     * GUID.createLanguageFieldGUID derives from this field's UID and its content language; for all
     * other field types, returns the field's own UID.
     */
    public GUID getCanonicalFieldUID( )
    {
        if( getMultipleLanguagesFieldType() == MultipleLanguagesFieldType.BASE_FIELD )
            return getFieldUID().createLanguageFieldGUID( getMultipleLanguagesFieldLanguage() );
        return getFieldUID();
    }

    /**
     * Builds a textual reference from the layout's table name and the canonical UID. With table
     * "AssetRecords/Sub": includeRootTable=true gives "AssetRecords/Sub/<uid>" and false gives
     * "Sub/<uid>", the part after the first slash. With table "AssetRecords": true gives
     * "AssetRecords/<uid>" and false gives only "<uid>".
     */
    public String getCanonicalFieldReference( boolean includeRootTable )
    {
        final String tableName = getLayout().getTableName();
        final int rootTableSeparatorIndex = tableName.indexOf( '/' );
        // A prefix is needed either when the caller asks for the root table or when the table is a
        // sub-table, whose name contains a slash.
        if( includeRootTable || rootTableSeparatorIndex > -1 )
        {
            final StringBuilder sb = new StringBuilder();
            // Inside this branch a missing slash means includeRootTable is true, so the full table
            // name is used; otherwise only the part after the first slash is kept.
            if( includeRootTable || rootTableSeparatorIndex <= -1 )
                sb.append( tableName );
            else
                sb.append( tableName.substring( rootTableSeparatorIndex + 1) );
            sb.append( '/' );
            sb.append( getCanonicalFieldUID().toString() );
            return sb.toString();
        }
        else
            return getCanonicalFieldUID().toString();
    }

    public int getShortID( )
    { return shortID; }

    public int getFieldType( )
    { return fieldType; }

    /**
     * Answered from the value cached in AdditionalFieldProperties, which falls back to 0 when the
     * key is absent.
     */
    public int getValueInterpretation( )
    { return additionalFieldProperties.getValueInterpretation(); }

    public int getIndexing( )
    { return indexType; }

    /**
     * Returns the whole raw flag word, the same bits that the flag-based accessors below test one
     * at a time.
     */
    public int getFlags( )
    { return additionalFieldProperties.getFieldFlags(); }

    /**
     * Tests bit 1 of indexType; the three methods after it test bits 2, 8 and 4.
     */
    public boolean isSortIndexed( )
    { return (indexType & 1) != 0; }

    public boolean isContentIndexed( )
    { return (indexType & 2) != 0; }

    public boolean isContentIndexedNoWordBreak( )
    { return (indexType & 8) != 0; }

    public boolean isWordIndexed( )
    { return (indexType & 4) != 0; }

    public boolean isMandatory( )
    { return additionalFieldProperties.isMandatory(); }

    public boolean isVisibleInSortPopup( )
    { return additionalFieldProperties.isVisibleInSortPopup(); }

    public boolean isVisibleInFindWindow( )
    { return additionalFieldProperties.isVisibleInFindWindow(); }

    /**
     * Needs a session, fetched lazily through the native call, to pick the current language ID.
     */
    public String getName( )
    { return getName( getCumulusSession().getLanguageID() ); }

    /**
     * Delegates to Names, which falls back to the language-independent entry (key 0) or "" when
     * the language has no name.
     */
    public String getName( int languageID )
    { return names.getName( languageID ); }

    /**
     * Prepends the sub-table display name and " - " when showParentTables is set and either the
     * root table is wanted or the table name contains a slash. For example, table
     * "AssetRecords/Sub" with showParentTables gives "<display name> - <field name>", while the
     * plain "AssetRecords" table with includeRootTable=false gives only the field name.
     */
    public String getName( int languageID, boolean showParentTables, boolean includeRootTable )
    {
        StringBuilder sb = new StringBuilder();
        if( showParentTables )
        {
            Layout layout = getLayout();
            Catalog catalog = layout.getCatalog();
            String tableName = layout.getTableName();
            // lastIndexOf only detects whether a slash is present here; its position is not used.
            if( includeRootTable || tableName.lastIndexOf( '/' ) > -1 )
            {
                sb.append( TableDescriptor.getSubTableDisplayName(
                        catalog, tableName, true, includeRootTable ) );
                sb.append( " - " );
            }
        }
        sb.append( names.getName( languageID ) );
        return sb.toString();
    }

    /**
     * Descriptions use the same per-language lookup and fallback as names, held in the
     * descriptions Names inside AdditionalFieldProperties.
     */
    public String getDescription( )
    { return additionalFieldProperties.getDescription( getCumulusSession().getLanguageID() ); }

    public String getDescription( int languageID )
    { return additionalFieldProperties.getDescription( languageID ); }

    /**
     * Decides editability for the session user. A field without the editable flag, or whose value
     * mode is FORMULA_VALUE, is never editable, not even for an admin. Otherwise admins may always
     * edit, and unrestricted fields are editable for everyone.
     */
    public boolean isEditable( )
    {
        if( !additionalFieldProperties.isEditable()
            || additionalFieldProperties.getValueMode() == FieldValueMode.FORMULA_VALUE )
        {
            return false;
        }

        // The session and its user context are fetched only after the cheap flag checks have
        // passed.
        CumulusSession session = getCumulusSession();
        UserContext userContext = session.getUserContext();

        if( userContext.isAdmin() )
            return true;

        // With edit restrictions the user may edit only if the user's unique ID or one of the
        // user's role UIDs appears in the allowed UIDs. For example, roles {r1, r2}, user u7 and
        // allowed {r2} leave {r2} after retainAll, so the result is true.
        if( additionalFieldProperties.isEditableRestricted() )
        {
            // A new HashSet is built so retainAll does not change the collection the user context
            // returned.
            Set<String> strings = new HashSet<>( userContext.getRoleUIDs() );
            strings.add( userContext.getUniqueUserID() );
            strings.retainAll( additionalFieldProperties.getRestrictionsList().getAllowedUIDs() );
            return !strings.isEmpty();
        }
        else
            return true;
    }

    public FieldValueMode getValueMode( )
    { return additionalFieldProperties.getValueMode(); }


    public String getFormula( )
    { return additionalFieldProperties.getFormula(); }

    public String getInitialValue( )
    { return additionalFieldProperties.getInitialValue(); }

    /**
     * Uses the session's language; the three-argument form makes the native call and turns the
     * returned int array into a List.
     */
    public List<Integer> getStringEnumIDs( ) throws InvalidArgumentException
    { return getStringEnumIDs( getCumulusSession().getLanguageID() ); }

    /**
     * Each call goes through the native getStringEnumIDs1; the result is not cached, so repeated
     * calls fetch the IDs again.
     */
    public List<Integer> getStringEnumIDs( int languageID ) throws InvalidArgumentException
    { return CollectionUtilities.toList( getStringEnumIDs1( languageID ) ); }

    private native int[] getStringEnumIDs1( int languageID );

    public String getStringEnumName( int enumID ) throws InvalidArgumentException
    { return getStringEnumName( enumID, getCumulusSession().getLanguageID() ); }

    /**
     * Goes straight to the native lookup for one enum ID in one language.
     */
    public String getStringEnumName( int enumID, int languageID ) throws InvalidArgumentException
    { return getStringEnumName1( enumID, languageID ); }

    private native String getStringEnumName1( int enumID, int languageID );


    /** @deprecated use getLayout */
    public Object getParent( )
    { return getLayout(); }

    /**
     * Double-checked lazy load: the first check skips locking once a layout is cached, and the
     * check inside the lock keeps two threads from both running the native call. If getLayout1
     * returns null, the next call tries again.
     */
    public Layout getLayout( )
    {
        if( layout == null )
        {
            synchronized( this )
            {
                if( layout == null )
                    layout = getLayout1();
            }
        }
        return layout;
    }

    private native Layout getLayout1();


    /**
     * Same lazy pattern as getLayout, applied to the native session lookup.
     */
    public CumulusSession getCumulusSession( )
    {
        if( cumulusSession == null )
        {
            synchronized( this )
            {
                if( cumulusSession == null )
                    cumulusSession = getCumulusSession1();
            }
        }
        return cumulusSession;
    }

    private native CumulusSession getCumulusSession1();


    /**
     * These six accessors each read one bit of the field flags through AdditionalFieldProperties.
     */
    public boolean getUseFieldLinkingForAdding( )
    { return additionalFieldProperties.getUseFieldLinkingForAdding(); }

    public boolean getFieldLinkingForAddingUseAllInputValues( )
    { return additionalFieldProperties.getFieldLinkingForAddingUseAllInputValues(); }

    public boolean getUseFieldLinkingForUpdating( )
    { return additionalFieldProperties.getUseFieldLinkingForUpdating(); }

    public boolean getFieldLinkingForUpdatingUseAllInputValues( )
    { return additionalFieldProperties.getFieldLinkingForUpdatingUseAllInputValues(); }

    public boolean getUseFieldLinkingForSaving( )
    { return additionalFieldProperties.getUseFieldLinkingForSaving(); }

    public boolean getFieldLinkingUseAllMatchingFields( )
    { return additionalFieldProperties.getFieldLinkingUseAllMatchingFields(); }


    /**
     * Releases the native side through finalizeNative1 before the superclass finalizer runs;
     * anything thrown by super.finalize is discarded.
     */
    @Override
    protected void finalize( )
    {
        finalizeNative1();
        try
        { super.finalize(); }
        catch( Throwable t )
        { }
    }

    private native void finalizeNative1();



    /**
     * Two definitions are equal when their class, field type, index flags, short ID, UID and
     * layout all match; the layout comparison may trigger the native layout lookup on both
     * objects.
     */
    public boolean equals( Object o )
    {
        if( this == o )
            return true;
        if( o == null || getClass() != o.getClass() ) return false;

        FieldDefinition that = (FieldDefinition) o;

        if( fieldType != that.fieldType ) return false;
        if( indexType != that.indexType ) return false;
        if( shortID != that.shortID ) return false;
        if( !fieldUID.equals( that.fieldUID ) ) return false;
        // Handles a null layout on either side: two null layouts count as equal, and a null
        // matched against a non-null layout does not.
        if( getLayout() != null ? !getLayout().equals( that.getLayout() ) : that.getLayout() != null ) return false;

        return true;
    }

    /**
     * Combines exactly the values that equals compares, so equal definitions give equal hashes;
     * each step multiplies the running result by 31 and adds the next value.
     */
    public int hashCode( )
    {
        int result = getLayout() != null ? getLayout().hashCode() : 0;
        result = 31 * result + fieldUID.hashCode();
        result = 31 * result + shortID;
        result = 31 * result + fieldType;
        result = 31 * result + indexType;
        return result;
    }

    public String getValueTableName( )
    { return valueTableName; }



    /**
     * @deprecated Method has moved
     * @see isEditable()
     */
    public boolean getAllowUserToEdit( )
    { return isEditable(); }

    /**
     * @deprecated Method has moved
     * @see isEditable()
     */
    public void setAllowUserToEdit( boolean allow )
    {
        // Looks up this field in the catalog settings and sets its user-editable flag. Only the
        // AssetRecords and Categories tables have a field list here, so for any other table
        // nothing is changed or saved.
        Layout layout = getLayout();
        String tableName = layout.getTableName();
        CatalogSettingsRoot catalogSettingsRoot = layout.getCatalog().getProperties();

        CatalogFieldList fieldList = null;

        if( tableName.equals( "AssetRecords" ) )
        {
            fieldList = catalogSettingsRoot.getCatalogRecordFieldList();
        }
        else if( tableName.equals( "Categories" ) )
        {
            fieldList = catalogSettingsRoot.getCatalogCategoryFieldList();
        }

        if( fieldList != null )
        {
            // The settings entry is found by the string form of the field UID; the change is saved
            // straight away through the settings root.
            CatalogField catalogField = fieldList.getCatalogField(
                    getFieldUID().toString() );
            catalogField.setUserEditable( allow );

            catalogSettingsRoot.save();
        }
    }

    /**
     * @deprecated Method has moved
     * @see getIndexing
     */
    public int getIndexKind( )
    { return getIndexing(); }

    /**
     * @deprecated Method has moved
     * @see isSortIndexed
     */
    public boolean getIsSortIndexed( )
    { return isSortIndexed(); }

    /**
     * @deprecated Method has moved
     * @see isContentIndexed
     */
    public boolean getIsContentIndexed( )
    { return isContentIndexed(); }

    /**
     * @deprecated Method has moved
     */
    public void setIndexKind( int kind )
    {
        // Writes the index flags to the catalog settings for AssetRecords and Categories fields
        // only.
        Layout layout = getLayout();
        String tableName = layout.getTableName();
        CatalogSettingsRoot catalogSettingsRoot = layout.getCatalog().getProperties();

        CatalogFieldList fieldList = null;

        if( tableName.equals( "AssetRecords" ) )
        {
            fieldList = catalogSettingsRoot.getCatalogRecordFieldList();
        }
        else if( tableName.equals( "Categories" ) )
        {
            fieldList = catalogSettingsRoot.getCatalogCategoryFieldList();
        }

        if( fieldList != null )
        {
            // Only bits 1, 2 and 4 of kind are applied, so kind 5 turns on sort and word indexing
            // and turns off content indexing; bit 8 is not read here.
            boolean setSortIndex = (kind & 1) != 0;
            boolean setContentIndex = (kind & 2) != 0;
            boolean setWordIndex = (kind & 4) != 0;

            CatalogField catalogField = fieldList.getCatalogField(
                    getFieldUID().toString() );
            catalogField.setSortedIndex( setSortIndex );
            catalogField.setContainsIndex( setContentIndex );
            catalogField.setWordIndex( setWordIndex );

            // The cached indexType of this object is not updated, so isSortIndexed and the like
            // keep returning the values read at construction.
            catalogSettingsRoot.save();
        }
    }

    /**
     * @deprecated Method has moved
     */
    public void setInitialValue( String value )
    {
        // Stores a new initial value in the catalog settings for AssetRecords and Categories
        // fields; getInitialValue still returns the value cached at construction.
        Layout layout = getLayout();
        String tableName = layout.getTableName();
        CatalogSettingsRoot catalogSettingsRoot = layout.getCatalog().getProperties();

        CatalogFieldList fieldList = null;

        if( tableName.equals( "AssetRecords" ) )
        {
            fieldList = catalogSettingsRoot.getCatalogRecordFieldList();
        }
        else if( tableName.equals( "Categories" ) )
        {
            fieldList = catalogSettingsRoot.getCatalogCategoryFieldList();
        }

        if( fieldList != null )
        {
            CatalogField catalogField = fieldList.getCatalogField( getFieldUID().toString() );
            catalogField.setInitialValue( value );

            catalogSettingsRoot.save();
        }
    }

    /**
     * @deprecated Method has moved
     */
    public boolean getLinkToAllMatchingFields( )
    { return getFieldLinkingUseAllMatchingFields(); }

    /**
     * @deprecated Method has moved
     */
    public boolean getLinkToAllMatchingField( )
    { return getLinkToAllMatchingFields(); }

    /**
     * @deprecated Method has moved
     */
    public void setLinkToAllMatchingFields( boolean link )
    {
        // Sets the link-to-all-matching-fields setting through setAutoExtendMatchingFieldList,
        // again only for AssetRecords and Categories fields.
        Layout layout = getLayout();
        String tableName = layout.getTableName();
        CatalogSettingsRoot catalogSettingsRoot = layout.getCatalog().getProperties();

        CatalogFieldList fieldList = null;

        if( tableName.equals( "AssetRecords" ) )
        {
            fieldList = catalogSettingsRoot.getCatalogRecordFieldList();
        }
        else if( tableName.equals( "Categories" ) )
        {
            fieldList = catalogSettingsRoot.getCatalogCategoryFieldList();
        }

        if( fieldList != null )
        {
            CatalogField catalogField = fieldList.getCatalogField(
                    getFieldUID().toString() );
            catalogField.setAutoExtendMatchingFieldList( link );

            catalogSettingsRoot.save();
        }
    }

    /**
     * @deprecated Method has moved
     */
    public void setLinkToAllMatchingField( boolean link )
    { setLinkToAllMatchingFields( link ); }

    /**
     * @deprecated Method has moved
     */
    public FieldList getLinkedFieldList( )
    {
        // Exposes this field's linked fields as a FieldList view over two linking lists from the
        // catalog settings: the matching fields come first, then the additional fields. Entries
        // are resolved to module field entries when they are read.
        Layout layout = getLayout();
        final String tableName = layout.getTableName();
        final CatalogSettingsRoot catalogSettingsRoot = layout.getCatalog().getProperties();

        CatalogFieldList fieldList = null;

        if( tableName.equals( "AssetRecords" ) )
        {
            fieldList = catalogSettingsRoot.getCatalogRecordFieldList();
        }
        else if( tableName.equals( "Categories" ) )
        {
            fieldList = catalogSettingsRoot.getCatalogCategoryFieldList();
        }

        // A field of any other table has no linked fields.
        if( fieldList == null )
            return null;

        // The two lists are fetched once, here, and the anonymous FieldList below captures them
        // and the settings root as final locals.
        final CatalogField catalogField = fieldList.getCatalogField( getFieldUID().toString() );
        final FieldLinkingList matchingFieldLinkingList = catalogField.getMatchingFieldLinkingList();
        final List<CatalogLinkedField> matchingFields = matchingFieldLinkingList.getCatalogLinkedFields();

        final FieldLinkingList additionalFieldLinkingList = catalogField.getAdditionalFieldLinkingList();
        final List<CatalogLinkedField> additionalFields = additionalFieldLinkingList.getCatalogLinkedFields();


        // Index layout of the view: positions 0 to m-1 address the matching list of size m, and
        // later positions address the additional list.
        FieldList fl = new FieldList()
        {
            public CumulusSession getCumulusSession( )
            { return FieldDefinition.this.getCumulusSession(); }

            // Adds a linked field to the additional list. The stored name is the module field's
            // name when the module offers a field with this UID for the table, otherwise the UID's
            // string form. Returns the matched module entry, or null when none matched.
            public FieldListEntry addFieldListEntry( GUID moduleUID, GUID fid, int index )
            {
                // The module is looked up in the registry by its UID; its name is also stored with
                // the new linked field.
                Module module = ModuleRegistry.getInstance().getModule( moduleUID );

                FieldListEntry[] moduleFields = null;
                String fieldName = fid.toString();

                FieldListEntry fieldListEntry = null;

                // For tables other than AssetRecords and Categories, moduleFields stays null, the
                // search is skipped and the UID string serves as the name.
                if( tableName.equals( "AssetRecords") )
                {
                    moduleFields = module.getAvailableRecordFields();
                }
                else if( tableName.equals( "Categories") )
                {
                    moduleFields = module.getAvailableCategoryFields();
                }

                if( moduleFields != null )
                {
                    for( int i = 0; i < moduleFields.length; i++ )
                    {
                        if( moduleFields[i].getFieldUID().equals( fid ) )
                        {
                            fieldListEntry = moduleFields[i];
                            fieldName = fieldListEntry.getName();
                            break;
                        }
                    }
                }

                // add new entry to linked fields
                additionalFieldLinkingList.createCatalogLinkedField(
                        moduleUID, module.getName(), fid, fieldName );

                // Each addition is written out at once through the settings root.
                catalogSettingsRoot.save();

                return fieldListEntry;
            }

            // Passes the current size of the additional list as the index.
            public FieldListEntry addFieldListEntry( GUID module, GUID fid )
            { return addFieldListEntry( module, fid, additionalFields.size() ); }

            public void addAllMatchingModuleFields( )
            { }

            // The count covers both lists, matching the index layout used by getFieldListEntry and
            // removeFieldListEntry.
            public int countFieldListEntries( )
            { return matchingFields.size() + additionalFields.size(); }

            // Maps the combined index onto one of the two lists and then finds the module field
            // with the same UID. For example, with 3 matching and 2 additional fields, index 4
            // becomes additional index 1. Returns null when the module has no field with that UID
            // for this table.
            public FieldListEntry getFieldListEntry( int index )
            {
                CatalogLinkedField field;

                if( index < matchingFields.size() )
                {
                    field = matchingFields.get( index );
                }
                else
                {
                    index -= matchingFields.size();
                    field = additionalFields.get( index );
                }

                // Each lookup goes through the module registry using the module GUID stored with
                // the linked field.
                Module module = ModuleRegistry.getInstance().getModule( field.getModuleGUID() );

                FieldListEntry[] moduleFields = null;
                FieldListEntry fieldListEntry = null;

                if( tableName.equals( "AssetRecords" ) )
                {
                    moduleFields = module.getAvailableRecordFields();
                }
                else if( tableName.equals( "Categories") )
                {
                    moduleFields = module.getAvailableCategoryFields();
                }

                if( moduleFields != null )
                {
                    for( int i = 0; i < moduleFields.length; i++ )
                    {
                        if( moduleFields[i].getFieldUID().equals(field.getFieldGUID()) )
                        {
                            fieldListEntry = moduleFields[i];
                            break;
                        }
                    }
                }

                return fieldListEntry;
            }

            public void moveFieldListEntry( int from, int to )
            { }

            // Uses the same split as getFieldListEntry to choose both the list and the entry
            // within it; for example, with 2 matching fields, index 2 removes the first additional
            // entry.
            public void removeFieldListEntry( int index )
            {
                CatalogLinkedField field;
                // The list is chosen before the index is shifted, because the shifted index could
                // no longer tell which list it referred to.
                FieldLinkingList linkingList = index < matchingFields.size() ? matchingFieldLinkingList : additionalFieldLinkingList;

                if( index < matchingFields.size() )
                {
                    field = matchingFields.get( index );
                }
                else
                {
                    index -= matchingFields.size();
                    field = additionalFields.get( index );
                }

                // The entry is removed from the linking list that holds it and the settings are saved
                // immediately.
                linkingList.remove( field );
                catalogSettingsRoot.save();
            }
        };

        return fl;
    }

    /**
     * @deprecated Method has moved
     */
    public boolean getLinkWhenAdding( )
    { return getUseFieldLinkingForAdding(); }

    /**
     * @deprecated Method has moved
     */
    public void setLinkWhenAdding( boolean link )
    {
        // Writes the field-linking-when-adding flag to the catalog settings for AssetRecords and
        // Categories fields only.
        Layout layout = getLayout();
        String tableName = layout.getTableName();
        CatalogSettingsRoot catalogSettingsRoot = layout.getCatalog().getProperties();

        CatalogFieldList fieldList = null;

        if( tableName.equals( "AssetRecords" ) )
        {
            fieldList = catalogSettingsRoot.getCatalogRecordFieldList();
        }
        else if( tableName.equals( "Categories" ) )
        {
            fieldList = catalogSettingsRoot.getCatalogCategoryFieldList();
        }

        if( fieldList != null )
        {
            CatalogField catalogField = fieldList.getCatalogField(
                    getFieldUID().toString() );
            catalogField.setWhenAdding( link );

            catalogSettingsRoot.save();
        }
    }

    /**
     * @deprecated Method has moved
     */
    public boolean getLinkWhenSavingToAsset( )
    { return getUseFieldLinkingForSaving(); }

    /**
     * @deprecated Method has moved
     */
    public void setLinkWhenSavingToAsset( boolean link )
    {
        // Writes the field-linking-when-saving flag, following the same table rule as the other
        // deprecated setters.
        Layout layout = getLayout();
        String tableName = layout.getTableName();
        CatalogSettingsRoot catalogSettingsRoot = layout.getCatalog().getProperties();

        CatalogFieldList fieldList = null;

        if( tableName.equals( "AssetRecords" ) )
        {
            fieldList = catalogSettingsRoot.getCatalogRecordFieldList();
        }
        else if( tableName.equals( "Categories" ) )
        {
            fieldList = catalogSettingsRoot.getCatalogCategoryFieldList();
        }

        if( fieldList != null )
        {
            CatalogField catalogField = fieldList.getCatalogField(
                    getFieldUID().toString() );
            catalogField.setWhenSaving( link );

            catalogSettingsRoot.save();
        }
    }

    /**
     * @deprecated Method has moved
     */
    public boolean getLinkWhenUpdating( )
    { return getUseFieldLinkingForUpdating(); }

    /**
     * @deprecated Method has moved
     */
    public void setLinkWhenUpdating( boolean link )
    {
        // Writes the field-linking-when-updating flag, following the same table rule.
        Layout layout = getLayout();
        String tableName = layout.getTableName();
        CatalogSettingsRoot catalogSettingsRoot = layout.getCatalog().getProperties();

        CatalogFieldList fieldList = null;

        if( tableName.equals( "AssetRecords" ) )
        {
            fieldList = catalogSettingsRoot.getCatalogRecordFieldList();
        }
        else if( tableName.equals( "Categories" ) )
        {
            fieldList = catalogSettingsRoot.getCatalogCategoryFieldList();
        }

        if( fieldList != null )
        {
            CatalogField catalogField = fieldList.getCatalogField(
                    getFieldUID().toString() );
            catalogField.setWhenUpdating( link );

            catalogSettingsRoot.save();
        }
    }

    /**
     * @deprecated Method has moved
     */
    public void setName( int languageID, String name )
    {
        // Sets the name for one language in the catalog settings. The Names cache of this object
        // is not touched, so getName may keep returning the old text for a language it has already
        // looked up.
        Layout layout = getLayout();
        String tableName = layout.getTableName();
        CatalogSettingsRoot catalogSettingsRoot = layout.getCatalog().getProperties();

        CatalogFieldList fieldList = null;

        if( tableName.equals( "AssetRecords" ) )
        {
            fieldList = catalogSettingsRoot.getCatalogRecordFieldList();
        }
        else if( tableName.equals( "Categories" ) )
        {
            fieldList = catalogSettingsRoot.getCatalogCategoryFieldList();
        }

        if( fieldList != null )
        {
            CatalogField catalogField = fieldList.getCatalogField(
                    getFieldUID().toString() );
            catalogField.setName( languageID, name );

            catalogSettingsRoot.save();
        }
    }

    /**
     * @deprecated Method has moved
     */
    public void setName( String name )
    { setName( getCumulusSession().getLanguageID(), name ); }

    /**
     * @deprecated Method has moved
     */
    public boolean getReadAllWhenAdding( )
    { return getFieldLinkingForAddingUseAllInputValues(); }

    /**
     * @deprecated Method has moved
     */
    public void setReadAllWhenAdding( boolean link )
    {
        // Writes the read-all-when-adding setting for AssetRecords and Categories fields.
        Layout layout = getLayout();
        String tableName = layout.getTableName();
        CatalogSettingsRoot catalogSettingsRoot = layout.getCatalog().getProperties();

        CatalogFieldList fieldList = null;

        if( tableName.equals( "AssetRecords" ) )
        {
            fieldList = catalogSettingsRoot.getCatalogRecordFieldList();
        }
        else if( tableName.equals( "Categories" ) )
        {
            fieldList = catalogSettingsRoot.getCatalogCategoryFieldList();
        }

        if( fieldList != null )
        {
            CatalogField catalogField = fieldList.getCatalogField(
                    getFieldUID().toString() );
            catalogField.setReadAllWhenAdding( link );

            catalogSettingsRoot.save();
        }
    }

    /**
     * Reads the use-initial-value bit from the flags cached at construction.
     */
    public boolean getUseInitialValue( )
    { return additionalFieldProperties.useInitialValue(); }

    /**
     * @deprecated Method has moved
     */
    public void setUseInitialValue( boolean link )
    {
        // Writes the use-initial-value setting for AssetRecords and Categories fields; the cached
        // flags are left as they are.
        Layout layout = getLayout();
        String tableName = layout.getTableName();
        CatalogSettingsRoot catalogSettingsRoot = layout.getCatalog().getProperties();

        CatalogFieldList fieldList = null;

        if( tableName.equals( "AssetRecords" ) )
        {
            fieldList = catalogSettingsRoot.getCatalogRecordFieldList();
        }
        else if( tableName.equals( "Categories" ) )
        {
            fieldList = catalogSettingsRoot.getCatalogCategoryFieldList();
        }

        if( fieldList != null )
        {
            CatalogField catalogField = fieldList.getCatalogField(
                    getFieldUID().toString() );
            catalogField.setUseInitialValue( link );

            catalogSettingsRoot.save();
        }
    }

    /**
     * @deprecated Method has moved
     */
    public StringEnumList getStringEnumList( ) throws CumulusException
    {
        // Returns a new list view on each call; it holds only this definition and reads the enum
        // IDs again whenever it needs them.
        return new StringEnumListImpl( this );
    }

    /**
     * @deprecated Method has moved
     */
    public void setValueInterpretation( int valueInterpretation )
    {
        // Writes the value interpretation to the catalog settings; getValueInterpretation keeps
        // the value read at construction.
        Layout layout = getLayout();
        String tableName = layout.getTableName();
        CatalogSettingsRoot catalogSettingsRoot = layout.getCatalog().getProperties();

        CatalogFieldList fieldList = null;

        if( tableName.equals( "AssetRecords" ) )
        {
            fieldList = catalogSettingsRoot.getCatalogRecordFieldList();
        }
        else if( tableName.equals( "Categories" ) )
        {
            fieldList = catalogSettingsRoot.getCatalogCategoryFieldList();
        }

        if( fieldList != null )
        {
            CatalogField catalogField = fieldList.getCatalogField(
                    getFieldUID().toString() );
            catalogField.setValueInterpretation( valueInterpretation );

            catalogSettingsRoot.save();
        }
    }

    /**
     * @deprecated Method has moved
     * @see isVisibleInSortPopup
     */
    public boolean getHideFieldInSortPopup( )
    { return !additionalFieldProperties.isVisibleInSortPopup(); }

    /**
     * @deprecated Method has moved
     * @see isMandatory
     */
    public boolean isMandatoryField( )
    { return isMandatory(); }

    /**
     * Wraps the data of the extra-properties pack in a new JPack; that pack lacks every key the
     * AdditionalFieldProperties constructor deleted.
     */
    public JPack getAdditionalFieldProperties( )
    {
        return new JPack( additionalFieldProperties.getPack().getData() );
    }

    public String toString( )
    { return getName(); }

    /**
     * True when at least one validator entry was enabled when the properties were read; disabled
     * entries never reach the map.
     */
    boolean hasValidators( )
    { return !additionalFieldProperties.getValidatorConfigurations().isEmpty(); }

    Map<GUID,JPack> getValidatorConfigurations( )
    { return additionalFieldProperties.getValidatorConfigurations(); }

    /**
     * The multi-language getters below read the extra-properties pack on each call, which is why
     * the AdditionalFieldProperties constructor leaves those keys in place.
     */
    public MultipleLanguagesFieldType getMultipleLanguagesFieldType( )
    { return additionalFieldProperties.getMultipleLanguagesFieldType(); }

    public int getMultipleLanguagesFieldLanguage( )
    { return additionalFieldProperties.getMultipleLanguagesFieldLanguage(); }

    /**
     * For a base field, returns the derived language-field GUID; for a child field, its base
     * field's GUID, or null when the pack holds none; for any other type, the field's own UID.
     */
    public GUID getMultipleLanguagesMappedFieldGUID( )
    {
        switch( getMultipleLanguagesFieldType() )
        {
            case BASE_FIELD : return getFieldUID().createLanguageFieldGUID( getMultipleLanguagesFieldLanguage() );
            case CHILD_FIELD : return additionalFieldProperties.getMultipleLanguagesBaseFieldGUID();
            default : return getFieldUID();
        }
    }

    /**
     * Yields the base of the multi-language group: the field itself for a base field, the stored
     * parent for a child field, and the field itself otherwise.
     */
    public GUID getMultipleLanguagesBaseFieldGUID( )
    {
        switch( getMultipleLanguagesFieldType() )
        {
            case BASE_FIELD : return getFieldUID();
            case CHILD_FIELD : return additionalFieldProperties.getMultipleLanguagesBaseFieldGUID();
            default : return getFieldUID();
        }
    }

    /**
     * Per-language string lookup over a record pack keyed by language ID, with key 0 acting as the
     * language-independent fallback.
     */
    private static class Names extends RecordPackWrapper
    {
        /**
         * Sized from the option count; it holds every language asked for so far, including answers
         * that came from the fallback.
         */
        private Map<Integer,String> cache;
        private String noLanguageFallback;


        private Names( JPack coreData )
        {
            super( coreData );
            cache = new HashMap<Integer,String>( countOptions() );

            // Missing key 0 gives "", so getName never returns null while the fallback string is
            // non-null.
            this.noLanguageFallback = getOption( 0x00000000, "" );
        }

        /**
         * The first call for a language reads the pack and stores the result in the cache,
         * fallback included, so later calls for that language skip the pack. For example, with
         * only key 0 set to "Title", getName(7) returns "Title" and caches it under 7.
         */
        public String getName( int languageID )
        {
            Integer cacheKey = languageID;
            String result = cache.get( cacheKey );
            if( result == null )
            {
                result = getOption( languageID, noLanguageFallback );
                cache.put( cacheKey, result );
            }

            return result;
        }
    }

    /**
     * Holds the allowed user and role UIDs of a field's edit restrictions as a set of strings.
     */
    private static class RestrictionsList extends ListPackWrapper
    {
        private Set<String> cache;

        private RestrictionsList( JPack coreData )
        {
            super( coreData );

            // Every string item of the list is copied into the set; positions that throw
            // NoSuchElementException are skipped, and duplicate strings collapse to one entry.
            int itemCount = countOptions();
            cache = new HashSet<String>( itemCount );
            for( int i = 0; i < itemCount; i++ )
            {
                try
                { cache.add( coreData.getStringAt( i ) ); }
                catch( JPack.NoSuchElementException nsee )
                { }
            }

            coreData = JPack.newListPack();
        }

        /**
         * The returned read-only view lets isEditable read the set but not change it.
         */
        public Set<String> getAllowedUIDs( )
        { return Collections.unmodifiableSet( cache ); }
    }

    /**
     * Parses the field's extra-properties record: scalar settings, the flag word, the value mode,
     * the edit restrictions, the enabled validators and the descriptions are read once in the
     * constructor, while the multi-language settings stay in the pack and are read on demand.
     */
    private static class AdditionalFieldProperties extends RecordPackWrapper
    {
        /**
         * Option keys; some are built from four-character codes and two are plain integers.
         * Several of them are only ever deleted in the constructor and never read.
         */
        private static int  CTL_KEY_FIELD_VALUE_INTERPRETATION = JPack.buildKey( "fVlI" );
        private static int  CTL_KEY_FIELD_FLAGS = 1715891303;
        private static int  CTL_KEY_FIELD_INITIAL_VALUE = 1716082284;
        private static int  CTL_KEY_FIELD_VALUE_MODE = JPack.buildKey( "FVMd" ); // the value mode e.g. UserValue, Formula, FallbackValue
        private static int  KEY_FALLBACK_VALUE = JPack.buildKey( "FalV" );
        private static int  KEY_DYNAMIC_FIELDVALUE_ERROR_MODE_VALUE = JPack.buildKey( "DEFB" );
        private static int  CTL_KEY_FIELD_FORMULA = JPack.buildKey( "DFFm" ); // the formula string


        /**
         * Record keys of restriction lists, descriptions and validators. The validator list key
         * and the per-entry configuration key are built from the same code but are looked up in
         * different packs.
         */
        private static final int CAT_PREF_FIELD_EDIT_RESTRICTIONS_LIST =
                JPack.buildKey( "ERLs" );
        private static final int CAT_PREF_FIELD_VIEW_RESTRICTIONS_LIST =
                JPack.buildKey( "VRLs" );
        private static final int CAT_PREF_FIELD_DESCRIPTIONS_LIST =
                JPack.buildKey( "Desc" );
        private static final int CAT_PREF_FIELD_VALIDATOR_CONFIGURATION_LIST =
                JPack.buildKey( "VlCn" ); // record entry of field property record: validator list

        private static final int CAT_PREF_FIELD_VALIDATOR_CONFIGURATION_ENTRY_GUID =
                JPack.buildKey( "GUID" ); //  validator record guid key
        private static final int CAT_PREF_FIELD_VALIDATOR_CONFIGURATION_ENTRY_ENABLED =
                JPack.buildKey( "Enbl" ); //  key id to validator record: enable flag
        private static final int CAT_PREF_FIELD_VALIDATOR_CONFIGURATION_ENTRY_CONFIGURATION =
                JPack.buildKey( "VlCn" ); //  validator record configuration key

        private static final int CAT_PREF_FIELD_MULTIPLE_LANGUAGES_FIELD_TYPE =
                JPack.buildKey( "MlFT" ); // key id to the type of the multiple languages field

        private static final int CAT_PREF_FIELD_MULTIPLE_LANGUAGES_CONTENT_LANGUAGE =
                JPack.buildKey( "Lang" ); // the  known content language id

        private static final int CAT_PREF_FIELD_MULTIPLE_LANGUAGES_PARENT_BASE_FIELD =
                JPack.buildKey( "MLPF" ); // a guid

        private static final int CAT_PREF_FIELD_SORTING_PACK =
                JPack.buildKey( "fESL" );

        private static final int CAT_PREF_FIELD_LINKING_MATCHINGS =
                JPack.buildKey( "fMtL" );

        private static final int CAT_PREF_FIELD_LINKING_ADDITIONAL =
                JPack.buildKey( "fLnk" );


        // field flag bits
        private static final int CTL_FIELD_FLAG_EDITABLE = 1;                  // flag 1 (shows if active)
        /**
         * Single-bit masks over fieldFlags; each accessor below tests one of them with a bitwise
         * AND.
         */
        private static final int CTL_FIELD_FLAG_USE_INITIAL_VALUE = 1 << 1;   // flag 2 (shows if active)
        private static final int CTL_FIELD_FLAG_WHEN_ADDING = 1 << 2;          // flag 3 (shows if active)
        private static final int CTL_FIELD_FLAG_WHEN_UPDATING = 1 << 3;        // flag 4 (shows if active)
        private static final int CTL_FIELD_FLAG_WHEN_SAVING = 1 << 4;          // flag 5 (shows if active)
        private static final int CTL_FIELD_FLAG_ADDING_READ_ALL = 1 << 5;      // flag 6 (shows if active)
        private static final int CTL_FIELD_FLAG_UPDATING_READ_ALL = 1 << 6;    // flag 7 (shows if active)
        private static final int CTL_FIELD_FLAG_LINK_TO_ALL_FIELDS = 1 << 7;   // flag 8 (shows if active)

        /**
         * With this bit set, isEditable admits only users or roles named in the restrictions list.
         */
        private static final int CTL_FIELD_FLAG_EDIT_RESTRICTED = 1 << 8;      // flag 9(shows if enabled)
        private static final int CTL_FIELD_FLAG_MANDATORY = 1 << 9;            // flag 10  (shows if enabled)
        private static final int CTL_FIELD_FLAG_HIDE_IN_SORT_POPUP = 1 << 10;  // flag 11  (shows if enabled)
        /**
         * Unlike most bits, a set bit means hidden: isVisibleInFindWindow returns true only when
         * the bit is clear, and the sort-popup bit above works the same way.
         */
        private static final int CTL_FIELD_FLAG_HIDE_IN_FIND_WINDOW = 1 << 11; // flag 12 (shows if not enabled)

        private int  valueInterpretation;
        private int fieldFlags;
        private FieldValueMode valueMode;
        private String formula;
        private String initialValue;
        private RestrictionsList restrictionsList;
        private Map<GUID,JPack> validatorConfigurations;
        private Names descriptions;


        /**
         * Reads all cached values first and deletes their keys afterwards; every getOption has to
         * come before the deleteOption calls at the end, or it would only get its default.
         */
        private AdditionalFieldProperties( JPack coreData )
        {
            super( coreData );

            valueInterpretation = getOption( CTL_KEY_FIELD_VALUE_INTERPRETATION, 0 );
            fieldFlags = getOption( CTL_KEY_FIELD_FLAGS, 0 );

            // Without a value-mode key the mode is the one with USER_VALUE's ID;
            // FieldValueMode.findType maps the stored ID to the enum.
            valueMode = FieldValueMode.findType(getOption( CTL_KEY_FIELD_VALUE_MODE, FieldValueMode.USER_VALUE.getID() ));
            formula = getOption( CTL_KEY_FIELD_FORMULA, "" );
            initialValue = getOption( CTL_KEY_FIELD_INITIAL_VALUE, "" );

            // create filter object
            restrictionsList = new RestrictionsList(
                    getOption( CAT_PREF_FIELD_EDIT_RESTRICTIONS_LIST, FallbackProvider.getListPackFallback() ));

            // create validator configuration map
            JPack listOfValidators = getOption( CAT_PREF_FIELD_VALIDATOR_CONFIGURATION_LIST, FallbackProvider.getListPackFallback() );
            int numValidatorConfigs = listOfValidators.countItems();

            // With no validator entries the shared empty map is used instead of building a
            // HashMap.
            if( numValidatorConfigs > 0 )
            {
                Map<GUID,JPack> validatorConfigurationsTemp = new HashMap<GUID, JPack> ( numValidatorConfigs );
                for( int i = 0; i < numValidatorConfigs; i++ )
                {
                    JPack validatorPackage = listOfValidators.getPackageAt( i );
                    // An entry counts only if it has the enabled key with a non-zero value;
                    // entries without the key are skipped. The configuration is null when the
                    // entry has none, and a repeated GUID keeps the later entry's configuration.
                    if( validatorPackage.hasItem( CAT_PREF_FIELD_VALIDATOR_CONFIGURATION_ENTRY_ENABLED ) )
                    {
                        if( validatorPackage.getInt( CAT_PREF_FIELD_VALIDATOR_CONFIGURATION_ENTRY_ENABLED ) != 0 )
                        {
                            GUID guid = validatorPackage.getGUID( CAT_PREF_FIELD_VALIDATOR_CONFIGURATION_ENTRY_GUID );
                            JPack config = validatorPackage.hasItem( CAT_PREF_FIELD_VALIDATOR_CONFIGURATION_ENTRY_CONFIGURATION )
                                    ? validatorPackage.getPackage( CAT_PREF_FIELD_VALIDATOR_CONFIGURATION_ENTRY_CONFIGURATION ) : null;
                            validatorConfigurationsTemp.put( guid, config );
                        }
                    }
                }

                // Wrapped read-only, so callers of getValidatorConfigurations cannot change the
                // map.
                validatorConfigurations = Collections.unmodifiableMap( validatorConfigurationsTemp );
            }
            else
                validatorConfigurations = Collections.emptyMap();

            // Descriptions use the same Names lookup as field names, falling back to the
            // language-0 entry.
            descriptions = new Names( getOption( CAT_PREF_FIELD_DESCRIPTIONS_LIST, FallbackProvider.getRecordPack() ) );

            // Keys read into fields above, and several others that are never read here, are
            // removed. The multi-language keys are deliberately left, since their getters read the
            // pack on every call.
            deleteOption( CTL_KEY_FIELD_VALUE_INTERPRETATION );
            deleteOption( CTL_KEY_FIELD_FLAGS );
            deleteOption( CTL_KEY_FIELD_VALUE_MODE );
            deleteOption( CTL_KEY_FIELD_FORMULA );
            deleteOption( KEY_FALLBACK_VALUE );
            deleteOption( KEY_DYNAMIC_FIELDVALUE_ERROR_MODE_VALUE );
            deleteOption( CTL_KEY_FIELD_INITIAL_VALUE );
            deleteOption( CAT_PREF_FIELD_EDIT_RESTRICTIONS_LIST );
            deleteOption( CAT_PREF_FIELD_VIEW_RESTRICTIONS_LIST );
            deleteOption( CAT_PREF_FIELD_DESCRIPTIONS_LIST );
            deleteOption( CAT_PREF_FIELD_VALIDATOR_CONFIGURATION_LIST );
            deleteOption( CAT_PREF_FIELD_SORTING_PACK );
            deleteOption( CAT_PREF_FIELD_LINKING_MATCHINGS );
            deleteOption( CAT_PREF_FIELD_LINKING_ADDITIONAL );

        }

        public JPack getPack( )
        { return super.getPack(); }

        public String getDescription( int cumulusLanguageID )
        { return descriptions.getName( cumulusLanguageID ); }

        /**
         * Reads the type on each call; a missing key gives the type with NO_MULTIPLE_LANGUAGE's
         * ID.
         */
        public MultipleLanguagesFieldType getMultipleLanguagesFieldType( )
        {
            return MultipleLanguagesFieldType.find(
                    getOption( CAT_PREF_FIELD_MULTIPLE_LANGUAGES_FIELD_TYPE,
                            MultipleLanguagesFieldType.NO_MULTIPLE_LANGUAGE.getID() ) );
        }

        /**
         * Returns 0 when no content language is stored.
         */
        public int getMultipleLanguagesFieldLanguage( )
        { return getOption( CAT_PREF_FIELD_MULTIPLE_LANGUAGES_CONTENT_LANGUAGE, 0 ); }

        /**
         * Returns the parent base field only for child fields, and null for every other type or
         * when the key is absent.
         */
        public GUID getMultipleLanguagesBaseFieldGUID()
        {
            if( getMultipleLanguagesFieldType() != MultipleLanguagesFieldType.CHILD_FIELD )
                return null;

            return getOption( CAT_PREF_FIELD_MULTIPLE_LANGUAGES_PARENT_BASE_FIELD, (GUID) null );
        }

        public int getValueInterpretation( )
        { return valueInterpretation; }

        public int getFieldFlags( )
        { return fieldFlags; }

        public boolean getUseFieldLinkingForAdding( )
        { return (fieldFlags & CTL_FIELD_FLAG_WHEN_ADDING ) != 0; }

        public boolean getFieldLinkingForAddingUseAllInputValues( )
        { return(fieldFlags & CTL_FIELD_FLAG_ADDING_READ_ALL) != 0; }

        public boolean getUseFieldLinkingForUpdating( )
        { return (fieldFlags & CTL_FIELD_FLAG_WHEN_UPDATING) != 0; }

        public boolean getFieldLinkingForUpdatingUseAllInputValues( )
        { return (fieldFlags & CTL_FIELD_FLAG_UPDATING_READ_ALL ) != 0; }

        public boolean getUseFieldLinkingForSaving( )
        { return (fieldFlags & CTL_FIELD_FLAG_WHEN_SAVING) != 0; }

        public boolean getFieldLinkingUseAllMatchingFields( )
        { return (fieldFlags & CTL_FIELD_FLAG_LINK_TO_ALL_FIELDS) != 0; }

        public boolean isMandatory( )
        { return (fieldFlags & CTL_FIELD_FLAG_MANDATORY) != 0; }

        public boolean isVisibleInSortPopup( )
        { return (fieldFlags & CTL_FIELD_FLAG_HIDE_IN_SORT_POPUP) == 0; }

        public boolean isVisibleInFindWindow( )
        { return (fieldFlags & CTL_FIELD_FLAG_HIDE_IN_FIND_WINDOW) == 0; }

        public boolean isEditable( )
        { return (fieldFlags & CTL_FIELD_FLAG_EDITABLE) != 0; }

        public boolean isEditableRestricted( )
        { return (fieldFlags & CTL_FIELD_FLAG_EDIT_RESTRICTED) != 0; }

        public RestrictionsList getRestrictionsList( )
        { return restrictionsList; }

        public boolean useInitialValue( )
        { return (fieldFlags & CTL_FIELD_FLAG_USE_INITIAL_VALUE) != 0; }

        public FieldValueMode getValueMode( )
        { return valueMode; }

        public String getFormula( )
        { return formula; }

        public String getInitialValue( )
        { return initialValue; }

        public Map<GUID,JPack> getValidatorConfigurations( )
        { return validatorConfigurations; }
    }

    /**
     * A single string-enum value tied to one ID and one language; reads go to the native lookup
     * and writes go to the catalog settings.
     */
    static class StringEnumFieldDefinition extends StringEnum
    {
        FieldDefinition fieldDefinition;
        private int stringEnumID;
        private int languageID;

        public StringEnumFieldDefinition(
                FieldDefinition fieldDefinition, int stringEnumID, int languageID )
        {
            this.fieldDefinition = fieldDefinition;
            this.stringEnumID = stringEnumID;
            this.languageID = languageID;
        }

        public CumulusSession getCumulusSession( )
        { return fieldDefinition.getCumulusSession(); }

        public int getID( )
        { return stringEnumID; }

        public int getLanguageID( )
        { return languageID; }

        /**
         * Looked up again on every call through the definition's native lookup, so the text is not
         * held in this object.
         */
        public String getString( )
        { return fieldDefinition.getStringEnumName( stringEnumID, languageID ); }

        /**
         * Renames this enum value for its language inside the field's enum container, marks the
         * catalog field modified and saves; for fields outside AssetRecords and Categories nothing
         * happens.
         */
        public void setString( String value )
        {
            Layout layout = fieldDefinition.getLayout();
            String tableName = layout.getTableName();
            CatalogSettingsRoot catalogSettingsRoot = layout.getCatalog().getProperties();

            CatalogFieldList fieldList = null;

            if( tableName.equals( "AssetRecords" ) )
            {
                fieldList = catalogSettingsRoot.getCatalogRecordFieldList();
            }
            else if( tableName.equals( "Categories" ) )
            {
                fieldList = catalogSettingsRoot.getCatalogCategoryFieldList();
            }

            if( fieldList != null )
            {
                CatalogField catalogField = fieldList.getCatalogField(
                        fieldDefinition.getFieldUID().toString() );

                CatalogFieldEnumListValueContainer listValueContainer =
                        catalogField.getCatalogFieldEnumListValueContainer();
                listValueContainer.setEnumName( stringEnumID, languageID, value );

                catalogField.setModified();

                catalogSettingsRoot.save();
            }
        }
    }

    /**
     * List view over a field's string enums, addressed either by position in the current ID list
     * or by enum ID.
     */
    static class StringEnumListImpl extends StringEnumList
    {
        FieldDefinition fieldDefinition;

        StringEnumListImpl( FieldDefinition fieldDefinition )
        {
            this.fieldDefinition = fieldDefinition;
        }

        public CumulusSession getCumulusSession( )
        { return fieldDefinition.getCumulusSession(); }

        /**
         * Creates a new enum entry and returns the ID that createEnumEntry reports, or -1 when the
         * table is neither AssetRecords nor Categories.
         */
        public int addString( String value, int index )
        {
            int result = -1;

            Layout layout = fieldDefinition.getLayout();
            String tableName = layout.getTableName();
            CatalogSettingsRoot catalogSettingsRoot = layout.getCatalog().getProperties();

            CatalogFieldList fieldList = null;

            if( tableName.equals( "AssetRecords" ) )
            {
                fieldList = catalogSettingsRoot.getCatalogRecordFieldList();
            }
            else if( tableName.equals( "Categories" ) )
            {
                fieldList = catalogSettingsRoot.getCatalogCategoryFieldList();
            }

            if( fieldList != null )
            {
                CatalogField catalogField = fieldList.getCatalogField(
                        fieldDefinition.getFieldUID().toString() );

                CatalogFieldEnumListValueContainer listValueContainer =
                        catalogField.getCatalogFieldEnumListValueContainer();
                result = listValueContainer.createEnumEntry( value );

                catalogField.setModified();

                catalogSettingsRoot.save();
            }

            return result;
        }

        public int addString( String value )
        { return addString( value, -1 ); }

        /**
         * Fetches the ID list through the native call each time, so the count follows the native
         * state.
         */
        public int countStrings( )
        { return fieldDefinition.getStringEnumIDs().size(); }

        /**
         * The list itself has no enum ID and always reports -1.
         */
        public int getID( )
        { return -1; }

        /**
         * The position is resolved to an ID through a freshly fetched ID list; a position outside
         * the list makes List.get throw IndexOutOfBoundsException.
         */
        public StringEnum getString( int index, int language )
        {
            return new StringEnumFieldDefinition(
                    fieldDefinition, fieldDefinition.getStringEnumIDs().get( index ), language );
        }

        public StringEnum getString( int index )
        { return getString( index, getCumulusSession().getLanguageID() ); }

        /**
         * No check is made that the ID exists; the new object simply carries it.
         */
        public StringEnum getStringByID( int id, int language ) throws CumulusException
        { return new StringEnumFieldDefinition( fieldDefinition, id, language ); }

        public StringEnum getStringByID( int id ) throws CumulusException
        { return getStringByID( id, getCumulusSession().getLanguageID() ); }

        public String getName( )
        { return fieldDefinition.getName(); }

        /**
         * Both arguments are positions in the container's enum keys, turned into IDs before
         * deletion. For example, with keys [10, 20, 30], removeString(0, 2) deletes ID 10 and
         * passes 30 as the replacement.
         */
        public void removeString( int index, int replace )
        {
            Layout layout = fieldDefinition.getLayout();
            String tableName = layout.getTableName();
            CatalogSettingsRoot catalogSettingsRoot = layout.getCatalog().getProperties();

            CatalogFieldList fieldList = null;

            if( tableName.equals( "AssetRecords" ) )
            {
                fieldList = catalogSettingsRoot.getCatalogRecordFieldList();
            }
            else if( tableName.equals( "Categories" ) )
            {
                fieldList = catalogSettingsRoot.getCatalogCategoryFieldList();
            }

            if( fieldList != null )
            {
                CatalogField catalogField = fieldList.getCatalogField(
                        fieldDefinition.getFieldUID().toString() );

                CatalogFieldEnumListValueContainer listValueContainer =
                        catalogField.getCatalogFieldEnumListValueContainer();

                List<Integer> integerList = listValueContainer.getEnumKeys();
                int idToRemove = integerList.get( index ).intValue();
                int replaceID = integerList.get( replace ).intValue();

                listValueContainer.deleteEnumEntry( idToRemove, replaceID );

                catalogField.setModified();

                catalogSettingsRoot.save();
            }
        }

        /**
         * Here id is an enum ID, but replace is still a position in the container's key list, as
         * in removeString.
         */
        public void removeStringByID( int id, int replace ) throws CumulusException
        {
            Layout layout = fieldDefinition.getLayout();
            String tableName = layout.getTableName();
            CatalogSettingsRoot catalogSettingsRoot = layout.getCatalog().getProperties();

            CatalogFieldList fieldList = null;

            if( tableName.equals( "AssetRecords" ) )
            {
                fieldList = catalogSettingsRoot.getCatalogRecordFieldList();
            }
            else if( tableName.equals( "Categories" ) )
            {
                fieldList = catalogSettingsRoot.getCatalogCategoryFieldList();
            }

            if( fieldList != null )
            {
                CatalogField catalogField = fieldList.getCatalogField(
                        fieldDefinition.getFieldUID().toString() );

                CatalogFieldEnumListValueContainer listValueContainer =
                        catalogField.getCatalogFieldEnumListValueContainer();

                List<Integer> integerList = listValueContainer.getEnumKeys();
                int replaceID = integerList.get( replace ).intValue();

                listValueContainer.deleteEnumEntry( id, replaceID );

                catalogField.setModified();

                catalogSettingsRoot.save();
            }
        }

        /**
         * Builds a snapshot list of enum objects in the current language; each getString(i)
         * fetches the ID list again, so the list is read count+1 times in all.
         */
        public Collection getStringEnums( )
        {
            int count = countStrings();
            List<StringEnum> result = new ArrayList<StringEnum>( count );
            for( int i = 0; i < count; i++ )
                result.add( getString( i ) );
            return result;
        }
    }
}
