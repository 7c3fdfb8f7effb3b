/*
 * Manages the metadata templates stored in preferences as named sets, keyed by template name.
 * Copy, rename, delete and a normal import first call the matching preferences named-set operation
 * and only then update the local list pack and registry, so an exception from that call leaves the
 * local list as it was. Template wrappers are built lazily from the list's records and registered
 * with their positions. The generic Item methods check the type and delegate to the
 * template-specific versions.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.exceptions.PermissionDeniedException;
import com.norridex.cumulus.utils.InvalidParameterException;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.Str;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.naming.InvalidNameException;

public class MetadataTemplatesList
    extends ListPackManager
    implements ItemManager
{
    protected final static RegistryEntry[] registry =
        {
            new RegistryEntry( "List", MetadataTemplate.class, "Metadata Template", true )
        };

    protected MetadataTemplatesList( JPack coreData,
                                     Saver saver,
                                     String path,
                                     PreferencesImpl preferences,
                                     ChangeManager changeManager )
    {
        super( coreData, saver, path, preferences, changeManager );
    }


    public synchronized MetadataTemplate copy( String newName, MetadataTemplate copySource )
        throws CumulusException, InvalidNameException
    {
        return copy( newName, copySource, false, false );
    }


    /**
     * A null argument is rejected with NullPointerException and an empty name with
     * InvalidNameException before anything is sent to preferences.
     */
    public synchronized MetadataTemplate copy( String newName, MetadataTemplate copySource, boolean copyDisplayNames, boolean copyDescriptions )
        throws CumulusException, InvalidNameException
    {
        // validate args
        if ( ( copySource == null ) || ( newName == null ) )
            throw new NullPointerException( "source or name is null" );

        if ( Str.isEmpty( newName ) )
            throw new InvalidNameException( "Empty name not allowed." );

        // package source set
        MetadataTemplate newSet;
        // Preferences creates the named set from the source's pack under the new name, using the
        // same type key that getItemType returns. The returned pack, not the source's, backs the
        // copy.
        JPack binary = preferences.createNamedSet( ServerSettings.dataKeys[5], newName, isShared(), copySource.getPack() );

        newSet = new MetadataTemplate( binary, saver, buildPath( path, MetadataTemplate.getPKKeys(), MetadataTemplate.getPKValues( newName ) ), preferences, changeManager );
        // The name is set again and the default flag cleared, so a copy never inherits the
        // source's default status.
        newSet.setName( newName );
        newSet.setIsDefault( false );

        if ( !copyDisplayNames )
            newSet.clearDisplayNames();

        if ( !copyDescriptions )
            newSet.clearDescriptions();

        // add to list
        int pos = append( newSet.getPack() );
        register( newName, pos, newSet );

        return newSet;
    }


    public synchronized MetadataTemplate importSet( JPack data, SetImportDuplicatesMode duplicatesMode )
        throws CumulusException, PermissionDeniedException
    {

        // Only admin users may import. The check runs before the incoming data is wrapped or
        // changed.
        if ( !preferences.getCumulusSession().getUserContext().isAdmin() )
            throw new PermissionDeniedException( "You must be admin user to import sets.", 0,//
                                                 0, null, 0, null, null, null );

        // Create the MetadataTemplate instance.
        MetadataTemplate newSet = new MetadataTemplate( data, saver, buildPath( path, MetadataTemplate.getPKKeys(), MetadataTemplate.getPKValues( data ) ), preferences, changeManager );

        // The default flag is cleared before sending, so an imported set becomes default only
        // through the REPLACE branch below.
        newSet.setIsDefault( false );
        MetadataTemplate result = null;

        try
        {
            JPack serverResult = preferences.createNamedSet( ServerSettings.dataKeys[5],
                                                             newSet.getName(),
                                                             isShared(),
                                                             newSet.getPack() );

            // The local wrapper is built from the pack that preferences returned, and its primary
            // key is read from that pack.
            result = new MetadataTemplate( serverResult, saver, buildPath( path, MetadataTemplate.getPKKeys(), MetadataTemplate.getPKValues( serverResult ) ), preferences, changeManager );
            int pos = append( result.getPack() );
            register( result.getName(), pos, result );
        }

        // this exception will be called if a template with the same name already exists on the server
        catch ( InvalidNameException e )
        {
            // avoid duplicates according the given duplication-rules
            switch ( duplicatesMode )
            {
                // Tries the base name plus a space and a rising number until createNamedSet
                // accepts one. For example, with "Press" and "Press 1" both taken, the attempts
                // are "Press 1", which is rejected, and then "Press 2", which is kept. Each
                // rejection just moves to the next number.
                case ADD_NUMBER:
                    // Create a template with  a unique name
                    boolean foundValidName = false;
                    int nameSuffix = 1;
                    String baseName = newSet.getName();
                    while ( !foundValidName )
                    {
                        try
                        {
                            String newName = new StringBuilder( baseName ).append( ' ' )
                                                                          .append( nameSuffix++ )
                                                                          .toString();
                            // The numbered name is written into newSet's pack before the call, so
                            // the set is created under that name.
                            newSet.setName( newName );
                            JPack newSetPackage = preferences.createNamedSet( ServerSettings.dataKeys[5], newSet.getName(), isShared(),
                                                                              newSet.getPack() );
                            result = new MetadataTemplate( newSetPackage, saver, buildPath( path, MetadataTemplate.getPKKeys(), MetadataTemplate.getPKValues( newSetPackage ) ),
                                                           preferences, changeManager );
                            int pos = append( result.getPack() );
                            register( result.getName(), pos, result );
                            foundValidName = true;
                        }
                        catch ( InvalidNameException invalidName )
                        {
                            //Catch exception and continue
                            continue;
                        }
                    }
                    break;

                case REPLACE:
                    // REPLACE does not call createNamedSet again. The existing local template is
                    // looked up by name so its default flag can carry over, then it is removed and
                    // the new set is appended in its place, after which save(true) is called.
                    MetadataTemplate existingSet = getMetadataTemplate( newSet.getName() );
                    // if the existing set is the default set, than the new set should be set to default
                    if ( existingSet.isDefault() )
                    {
                        newSet.setIsDefault( true );
                    }

                    // first remove the old set
                    remove( newSet.getName() );

                    // then append the new set
                    int pos = append( newSet.getPack() );
                    register( newSet.getName(), pos, newSet );
                    save( true );

                    result = newSet;
            }
        }
        // Null when the name clashed and duplicatesMode is neither ADD_NUMBER nor REPLACE.
        return result;
    }


    public synchronized void rename( String newName, MetadataTemplate setToRename )
        throws CumulusException, InvalidNameException
    {
        rename( newName, setToRename, false, false );
    }


    public synchronized void rename( String newName, MetadataTemplate setToRename, boolean keepDisplayNames, boolean keepDescriptions )
        throws CumulusException, InvalidNameException
    {
        // remember data
        String oldName = setToRename.getName();
        // The position is taken before removal, so the renamed template goes back into the same
        // slot and the list order is kept.
        int pos = getPos( oldName );

        // rename on server
        preferences.renameNamedSet( ServerSettings.dataKeys[5], oldName, newName );
        // This runs only after renameNamedSet returns, so a rename that throws leaves the local
        // name and list untouched.
        setToRename.setName( newName );

        if ( !keepDisplayNames )
            setToRename.clearDisplayNames();

        if ( !keepDescriptions )
            setToRename.clearDescriptions();

        // replace in manager
        remove( oldName );
        insert( setToRename.getPack(), pos );
        register( newName, pos, setToRename );
    }

    public void delete( MetadataTemplate setToDelete ) throws CumulusException
    {
        // Server deletion comes first. If it throws, the local entry stays in the list.
        preferences.deleteNamedSet( ServerSettings.dataKeys[5], setToDelete.getName() );
        remove( setToDelete.getName() );
    }

    public List<String> getMetadataTemplateNames()
    {
        List<String> result = new ArrayList<String>();
        // Reads names in list order straight from the raw packs, without building wrappers.
        int maxSize = coreData.countItems();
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
            result.add( MetadataTemplate.readName( core ) );
        }
        return result;
    }

    public MetadataTemplate getMetadataTemplate( String name )
    {
        // Same lazy scan as MetadataTemplateEntryList.getEntry: a miss registers every
        // unregistered record under its name and index, and null is returned when no name matches.
        MetadataTemplate metadataTemplate = (MetadataTemplate) getBaseManager( name );
        if ( null == metadataTemplate )
        {
            // Try to build it up from the binary data
            int maxSize = coreData.countItems();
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
                String foundName = MetadataTemplate.readName( core );
                if ( !isRegistered( foundName ) )
                {
                    MetadataTemplate metadataTemplateTemp = new MetadataTemplate( core,
                                                                                  saver,
                                                                                  buildPath( path, MetadataTemplate.getPKKeys(), MetadataTemplate.getPKValues( foundName ) ),
                                                                                  preferences,
                                                                                  changeManager );
                    register( foundName, i, metadataTemplateTemp );
                    // Empty names never match, and the null check keeps the first matching record.
                    if ( ( null == metadataTemplate ) && !Str.isEmpty( foundName ) && foundName.equals( name ) )
                    {
                        metadataTemplate = metadataTemplateTemp;
                    }
                }

            }
        }
        return metadataTemplate;
    }

    public void setAsDefault( MetadataTemplate newDefaultSet )
    {
        // Unset as default for all other configurations
        List<String> names = getMetadataTemplateNames();

        MetadataTemplate unsetDefault;

        // Every listed template has its flag cleared, including the new default, before the
        // argument is set. The argument therefore ends up as the only template in this list marked
        // default.
        for ( String name : names )
        {
            unsetDefault = getMetadataTemplate( name );
            unsetDefault.setIsDefault( false );
        }

        // Set new default
        newDefaultSet.setIsDefault( true );
    }


    @Override
    public Item copy( String newID, Item src, boolean copyDisplayNames, boolean copyDescriptions )
        throws InvalidNameException, CumulusException
    {
        // Only MetadataTemplate instances are accepted. Anything else, including null, raises
        // InvalidParameterException.
        if ( src instanceof MetadataTemplate )
        {
            MetadataTemplate metadataTemplate = (MetadataTemplate) src;
            return copy( newID, metadataTemplate, copyDisplayNames, copyDescriptions );
        }
        throw new InvalidParameterException( "Given item is not of type MetadataTemplate" );
    }


    @Override
    public void delete( Item item )
        throws CumulusException
    {
        if ( item instanceof MetadataTemplate )
        {
            MetadataTemplate metadataTemplate = (MetadataTemplate) item;
            delete( metadataTemplate );
            return;
        }
        throw new InvalidParameterException( "Given item is not of type MetadataTemplate" );
    }


    @Override
    public Item getItem( String id )
    {
        return getMetadataTemplate( id );
    }


    @Override
    public Collection<String> getItemIDs()
    {
        return getMetadataTemplateNames();
    }


    public List<MetadataTemplate> getMetadataTemplates()
    {
        // The order follows getMetadataTemplateNames, which is the list position.
        Collection<String> itemIDs = getItemIDs();
        List<MetadataTemplate> result = new ArrayList<MetadataTemplate>( itemIDs.size() );
        for ( String itemID : itemIDs )
        {
            result.add( getMetadataTemplate( itemID ) );
        }
        return result;
    }

    @Override
    public void rename( String newID, Item item, boolean keepDisplayNames, boolean keepDescriptions )
        throws InvalidNameException, CumulusException
    {
        if ( item instanceof MetadataTemplate )
        {
            MetadataTemplate metadataTemplate = (MetadataTemplate) item;
            rename( newID, metadataTemplate, keepDisplayNames, keepDescriptions );
            return;
        }
        throw new InvalidParameterException( "Given item is not of type MetadataTemplate" );
    }

    @Override
    public void setAsDefault( Item item )
    {
        if ( item instanceof MetadataTemplate )
        {
            MetadataTemplate metadataTemplate = (MetadataTemplate) item;
            setAsDefault( metadataTemplate );
            return;
        }
        throw new InvalidParameterException( "Given item is not of type MetadataTemplate" );
    }


    @Override
    public String getPath()
    {
        return path;
    }


    @Override
    public int getItemType()
    {
        // The same named-set type key that every preferences call in this class passes.
        return ServerSettings.dataKeys[5];
    }


    protected static Class getChildClass( PathEntry pathEntry )
    {
        checkType( pathEntry );
        // After the type check, every child path of this list resolves to the template class.
        return MetadataTemplate.class;
    }


    protected static boolean hasChildClasses()
    {
        return true;
    }
}
