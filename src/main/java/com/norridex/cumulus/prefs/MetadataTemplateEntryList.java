/*
 * Manages the entries inside one metadata template, each identified by a field UID string. Entry
 * wrappers are built lazily from the list's packed sub-records and registered with their list
 * position, so repeated lookups of one UID return the same object. Creation appends a new record
 * and registers it, while deletion hands the UID to the base class's remove.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.utils.JPack;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MetadataTemplateEntryList
    extends ListPackManager
{
    @SuppressWarnings( "unused" )
    protected final static RegistryEntry[] registry = {
        new RegistryEntry( "List", MetadataTemplateEntry.class, "Metadata Template Entry", true ),
    };

    protected MetadataTemplateEntryList( JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager )
    {
        super( coreData, saver, path, preferences, changeManager );
    }


    public int countEntries()
    {
        return coreData.countItems();
    }


    public List<String> getEntryUIDs()
    {
        // Walks the records in stored order and reads each UID from the raw pack. The result order
        // therefore matches list positions, and no wrappers are built.
        int maxSize = coreData.countItems();
        ArrayList<String> result = new ArrayList<>( maxSize );
        for ( int i = 0; i < maxSize; i++ )
        {
            JPack core = null;
            try
            {
                core = coreData.getPackageAt( i );
            }
            catch ( JPack.NoSuchElementException e )
            {
                // can't really happen
            }
            result.add( MetadataTemplateEntry.readUID( core ) );
        }
        return result;
    }

    public Set<GUID> getEntryGUIDs()
    {
        int maxSize = coreData.countItems();
        Set<GUID> result = new HashSet<>( maxSize );
        for ( int i = 0; i < maxSize; i++ )
        {
            try
            {
                // Any exception while reading or parsing a UID is swallowed, so a record whose UID
                // cannot become a GUID is left out instead of failing the call. Duplicate UIDs
                // collapse into one set element.
                result.add( new GUID( MetadataTemplateEntry.readUID( coreData.getPackageAt( i ) ) ) );
            }
            catch ( Exception ignored )
            {
                // can't really happen
            }
        }
        return result;
    }

    public List<MetadataTemplateEntry> getEntries()
    {
        // Each UID is resolved through getEntry, so the first call builds and registers wrappers
        // for the records.
        List<String> entryGUIDs = getEntryUIDs();
        List<MetadataTemplateEntry> result = new ArrayList<>( entryGUIDs.size() );
        for ( String entryGUID : entryGUIDs )
        {
            result.add( getEntry( entryGUID ) );
        }
        return result;
    }



    public MetadataTemplateEntry getEntry( String uid )
    {
        // On a cache miss the loop registers every not-yet-registered record under its UID and
        // index, not only the one asked for, so a single miss fills the cache. The result is null
        // when no record carries that UID.
        MetadataTemplateEntry entry = (MetadataTemplateEntry) getBaseManager( uid );
        if ( entry == null )
        {
            // Try to build it up from the binary data
            String tempGUID;
            MetadataTemplateEntry tempCatalogField;
            JPack corePack;
            int maxSize = coreData.countItems();

            for ( int i = 0; i < maxSize; i++ )
            {
                corePack = null;
                try
                {
                    corePack = coreData.getPackageAt( i );
                }
                catch ( JPack.NoSuchElementException e )
                {
                    // can't really happen
                }

                tempGUID = MetadataTemplateEntry.readUID( corePack );

                if ( !isRegistered( tempGUID ) )
                {
                    // The entry's path is this list's path extended by the entry's primary key
                    // built from its UID.
                    tempCatalogField = new MetadataTemplateEntry( corePack, saver, buildPath( path, MetadataTemplateEntry.getPKKeys(), MetadataTemplateEntry.getPKValues(
                        tempGUID ) ), preferences, changeManager );
                    register( tempGUID, i, tempCatalogField );
                    if ( tempGUID.equals( uid ) )
                    {
                        entry = tempCatalogField;
                    }
                }
            }
        }
        return entry;
    }


    public MetadataTemplateEntry createEntry( String uid,
                                              String name,
                                              int fieldType,
                                              int valueIntepretation )
    {
        // An existing entry with this UID is returned unchanged. The name, field type and value
        // interpretation given here apply only when a new entry is created.
        MetadataTemplateEntry metadataTemplateEntry = getEntry( uid );
        if ( null == metadataTemplateEntry )
        {
            JPack pack = JPack.newRecordPack();
            metadataTemplateEntry = new MetadataTemplateEntry( pack, saver, buildPath( path, MetadataTemplateEntry.getPKKeys(), MetadataTemplateEntry.getPKValues( uid ) ),
                                                               preferences, changeManager );
            metadataTemplateEntry.setFieldUID( uid );
            metadataTemplateEntry.setName( name );
            metadataTemplateEntry.setFieldType( fieldType );
            metadataTemplateEntry.setValueInterpretation( valueIntepretation );
            // The record is appended first so that register receives the position that append
            // returned.
            int pos = append( pack );
            register( uid, pos, metadataTemplateEntry );
        }
        return metadataTemplateEntry;
    }

    public MetadataTemplateEntry createEntry( FieldDefinition fieldDefinition )
    {
        // The canonical field UID is the key, so definitions sharing a canonical UID map to one
        // entry, which keeps the first one's settings.
        String uid = fieldDefinition.getCanonicalFieldUID().toString();
        MetadataTemplateEntry metadataTemplateEntry = getEntry( uid );
        if ( null == metadataTemplateEntry )
        {
            JPack pack = JPack.newRecordPack();
            metadataTemplateEntry = new MetadataTemplateEntry( pack, saver, buildPath( path, MetadataTemplateEntry.getPKKeys(), MetadataTemplateEntry.getPKValues( uid ) ),
                                                               preferences, changeManager );
            metadataTemplateEntry.setFieldUID( uid );
            metadataTemplateEntry.setName( fieldDefinition.getName() );
            metadataTemplateEntry.setFieldType( fieldDefinition.getFieldType() );
            metadataTemplateEntry.setValueInterpretation( fieldDefinition.getValueInterpretation() );
            int pos = append( pack );
            register( uid, pos, metadataTemplateEntry );
        }
        return metadataTemplateEntry;
    }


    public void delete( MetadataTemplateEntry templateEntry )
    {
        // Removes by the entry's field UID, the same key used when it was registered.
        super.remove( templateEntry.getFieldUID() );
    }


    protected static Class getChildClass( PathEntry pathEntry )
    {
        checkType( pathEntry );
        // After the type check, every child path of this list resolves to the entry class.
        return MetadataTemplateEntry.class;
    }


    protected static boolean hasChildClasses()
    {
        return true;
    }
}
