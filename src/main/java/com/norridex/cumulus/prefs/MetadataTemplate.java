/*
 * Wraps one metadata template's packed record: its name, default flag, per-language descriptions
 * and display names, sharing-restriction flag, and two child lists for template entries and
 * sharing restrictions. Scalar values go through BaseManager's getOption and setOption, using
 * numeric keys built once from the registry table. The child lists are built lazily from the
 * record's sub-packages and registered, so later calls reuse the same object. The name serves as
 * the item ID and as the only primary-key value, which MetadataTemplatesList uses to find, path
 * and register templates.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.LanguageManager;
import com.norridex.cumulus.utils.Str;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A single metadata template including it's description, display name, and a list of its associated fields.
 * <p>
 * This is not a plural class. If you need to extract a set of MetadataTemplates out of binary data, you need to use
 * {@link MetadataTemplatesList}.
 */
public class MetadataTemplate
    extends BaseManager
    implements Item, Iterable<MetadataTemplateEntry>
{
    /**
     * Indexes into registry and dataKeys. Each constant must equal the position of its
     * RegistryEntry, because every accessor reads dataKeys[CONSTANT].
     */
    private final static int NAME = 0;
    private final static int IS_DEFAULT = 1;
    private final static int ENTRY_LIST = 2;
    private final static int DESCRIPTION = 3;
    private final static int DISPLAY_NAME = 4;
    private final static int USE_RESTRICTIONS = 5;
    private final static int RESTRICTIONS_LIST = 6;

    /**
     * The order of entries fixes the index constants above. The fourth argument marks the entries
     * that the static block records in pathEntryToClass.
     */
    @SuppressWarnings( "unused" )
    protected final static RegistryEntry[] registry =
        {
            new RegistryEntry( "SNam", String.class, "Name", false ),
            new RegistryEntry( "IDEF", int.class, "Default Set", false ),
            new RegistryEntry( "Enty", MetadataTemplateEntryList.class, "Entry List", true ),
            new RegistryEntry( "Desc", String.class, "Description", true ),
            new RegistryEntry( "DNam", String.class, "Display Name", false ),
            new RegistryEntry( "IsRe", int.class, "Set Sharing is restricted", false ),
            new RegistryEntry( "SRLs", RestrictionsList.class, "Shared Set Restrictions List", true ),
        };

    /**
     * Numeric keys built with JPack.buildKey in registry order, so dataKeys[i] always belongs to
     * registry[i].
     */
    protected final static int[] dataKeys;
    protected final static Map<String, Class> pathEntryToClass;
    /**
     * Primary-key names used to build paths. It holds only the name key, matching the single value
     * that getPKValues returns.
     */
    private static String[] keys;

    static
    {
        dataKeys = new int[registry.length];
        pathEntryToClass = new HashMap<>();

        for ( int i = 0, dataSize = registry.length; i < dataSize; i++ )
        {
            dataKeys[i] = JPack.buildKey( registry[i].key );
            // Only entries flagged as children are mapped, so getChildClass returns null for
            // scalar keys such as the name or the default flag.
            if ( registry[i].childClass )
                pathEntryToClass.put( registry[i].key, registry[i].clazz );
        }

        // ID = name
        keys = new String[1];
        keys[0] = registry[0].key;
    }

    protected MetadataTemplate( JPack coreData,
                                Saver saver,
                                String path,
                                PreferencesImpl preferences,
                                ChangeManager changeManager )
    {
        super( coreData, saver, path, preferences, changeManager );
    }


    public String getName()
    {
        // The cast selects the String overload of getOption with a null default, so a template
        // with no stored name yields null.
        return getOption( dataKeys[NAME], (String) null );
    }


    public boolean getIsDefault()
    {
        return getOption( dataKeys[IS_DEFAULT], false );
    }


    void setName( String value )
    {
        setOption( dataKeys[NAME], value );
    }


    // same as getName()
    @Override
    public String getID()
    {
        return getName();
    }


    @Override
    public boolean isDefault()
    {
        return getIsDefault();
    }


    void setIsDefault( boolean value )
    {
        setOption( dataKeys[IS_DEFAULT], value );
    }


    @Override
    public String getDescription( int languageID )
    {
        // All descriptions live in one record pack keyed by language ID. A template without any
        // gets an empty pack, so an unknown language falls through to the empty-string return.
        JPack pack = getOption( dataKeys[DESCRIPTION], JPack.newRecordPack() );
        if ( pack.hasItem( languageID ) )
        {
            try
            {
                return pack.getString( languageID );
            }
            catch ( JPack.NoSuchElementException e )
            {
                // should not happen
            }
        }
        return ""; // empty string if no description available
    }


    @Override
    public void setDescription( int languageID, String description )
    {
        // The whole pack is read, changed and written back with setOption. An empty description
        // removes that language's item instead of storing an empty string.
        JPack pack = getOption( dataKeys[DESCRIPTION], JPack.newRecordPack() );
        if ( !Str.isEmpty( description ) )
            pack.putString( languageID, description );
        else
            pack.deleteItem( languageID );
        setOption( dataKeys[DESCRIPTION], pack );
    }


    @Override
    public String getDisplayName( int languageID, boolean fallbackToDefaultName )
    {
        JPack pack = getOption( dataKeys[DISPLAY_NAME], JPack.newRecordPack() );
        String result = null;
        if ( pack.hasItem( languageID ) )
        {
            try
            {
                result = pack.getString( languageID );
            }
            catch ( JPack.NoSuchElementException e )
            {
                // should not happen
            }
        }

        // For example, with no display name stored for the requested language and fallback on, a
        // template named "Press" returns "Press". With fallback off the result stays null, not an
        // empty string.
        if ( Str.isEmpty( result ) && fallbackToDefaultName )
            result = getName();

        return result;
    }


    @Override
    public void setDisplayName( int languageID, String displayName )
    {
        JPack pack = getOption( dataKeys[DISPLAY_NAME], JPack.newRecordPack() );
        if ( !Str.isEmpty( displayName ) ) // ignore empty display names
            pack.putString( languageID, displayName );
        else
            pack.deleteItem( languageID );
        setOption( dataKeys[DISPLAY_NAME], pack );
    }


    void clearDisplayNames()
    {
        // Deletes the entire per-language pack. The copy and rename methods of
        // MetadataTemplatesList call this when display names are not kept.
        deleteOption( dataKeys[DISPLAY_NAME] );
    }


    void clearDescriptions()
    {
        deleteOption( dataKeys[DESCRIPTION] );
    }


    public MetadataTemplateEntryList getMetadataTemplateEntryList()
    {
        // Returns the registered child if one exists. Otherwise it wraps the stored sub-package,
        // or a new empty list pack when the record has none, and registers it so later calls get
        // the same instance.
        MetadataTemplateEntryList metadataTemplateEntryList = (MetadataTemplateEntryList) getBaseManager( dataKeys[ENTRY_LIST] );
        if ( metadataTemplateEntryList == null )
        {
            JPack core;
            try
            {
                core = coreData.getPackage( dataKeys[ENTRY_LIST] );
            }
            catch ( JPack.NoSuchElementException e )
            {
                core = JPack.newListPack();
            }

            // The child's path is this template's path extended by the entry-list registry key.
            metadataTemplateEntryList = new MetadataTemplateEntryList( core, saver, buildPath( registry[ENTRY_LIST].key ), preferences, changeManager );
            register( dataKeys[ENTRY_LIST], metadataTemplateEntryList );
        }
        return metadataTemplateEntryList;
    }


    @Override
    public JPack exportSet()
    {
        // The export form of the set is the pack returned by getPack.
        return getPack();
    }


    @Override
    public boolean isSharingRestricted()
    {
        return getOption( dataKeys[USE_RESTRICTIONS], false );
    }


    @Override
    public void setSharingRestricted( boolean value )
    {
        setOption( dataKeys[USE_RESTRICTIONS], value );
    }

    @Override
    public RestrictionsList getRestrictionsList()
    {
        // Same lazy create-and-register pattern as getMetadataTemplateEntryList, keyed by the
        // restrictions-list key.
        RestrictionsList restrictionsList = (RestrictionsList) getBaseManager( dataKeys[RESTRICTIONS_LIST] );
        if ( restrictionsList == null )
        {
            JPack usersCore = null;
            try
            {
                usersCore = coreData.getPackage( dataKeys[RESTRICTIONS_LIST] );
            }
            catch ( JPack.NoSuchElementException e )
            {
                usersCore = JPack.newListPack();
            }
            restrictionsList = new RestrictionsList( usersCore, saver, buildPath( registry[RESTRICTIONS_LIST].key ), preferences, changeManager );
            register( dataKeys[RESTRICTIONS_LIST], restrictionsList );
        }
        return restrictionsList;
    }


    @Override
    public Iterator<MetadataTemplateEntry> iterator()
    {
        // The entry list and its UID list are captured when the iterator is built, so entries
        // added afterwards are not visited. Each next() resolves the UID through getEntry, which
        // may build entry wrappers on first use.
        return new Iterator<MetadataTemplateEntry>()
        {
            MetadataTemplateEntryList metadataTemplateEntryList = getMetadataTemplateEntryList();
            List<String> uids = metadataTemplateEntryList.getEntryUIDs();
            Iterator<String> internalIt = uids.iterator();


            @Override
            public boolean hasNext()
            {
                return internalIt.hasNext();
            }


            @Override
            public MetadataTemplateEntry next()
            {
                return metadataTemplateEntryList.getEntry( internalIt.next() );
            }


            @Override
            public void remove()
            {
                // Entries are removed through MetadataTemplateEntryList.delete, not through the
                // iterator.
                throw new UnsupportedOperationException();
            }
        };
    }


    @Override
    public String toString()
    {
        // Uses the current language and falls back to the name, so a template lacking a display
        // name in that language still prints its name.
        return getDisplayName( LanguageManager.getInstance().getCumulusLanguageID(), true );
    }


    static String readName( JPack core )
    {
        try
        {
            // Reads the name straight from a raw pack without building a wrapper, returning null
            // when it is absent. The list class uses this to identify records.
            if ( !core.hasItem( dataKeys[NAME] ) )
                return null;
            return core.getString( dataKeys[NAME] );
        }
        catch ( JPack.NoSuchElementException e )
        {
            return null;
        }
    }


    // -----------------------------------------------------------------------------------------------------------------
    // PathEntryInterface
    // -----------------------------------------------------------------------------------------------------------------

    protected static boolean hasChildClasses()
    {
        return true;
    }


    protected static Class getChildClass( PathEntry pathEntry )
    {
        checkType( pathEntry );
        return pathEntryToClass.get( pathEntry.getRecordKey() );
    }


    protected static String[] getPKKeys()
    {
        return keys;
    }


    protected static String[] getPKValues( String name )
    {
        // One value for the single key in getPKKeys: the template name, either given directly or
        // read from a raw pack by the overload below.
        return new String[] { name };
    }


    protected static String[] getPKValues( JPack core )
    {
        return new String[] { readName( core ) };
    }
}
