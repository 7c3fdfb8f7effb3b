/*
 * Manages the permission templates held as record packs in one list pack, wrapping each in a
 * PermissionTemplate that is registered under its name with its list position. Copy, rename and
 * delete first change the named set in preferences under KEY_PERMISSION_TEMPLATES, then update the
 * local list and registry to match. Lookups check the registry first and, on a miss, wrap and
 * register every unregistered entry in one pass. The ItemManager methods check the item's type and
 * forward to the typed methods.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.utils.InvalidParameterException;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.Str;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.naming.InvalidNameException;

public class PermissionTemplatesList extends ListPackManager implements ItemManager {
    private static final String KEY_PERMISSION_TEMPLATES_STRING = "PeTL";
    private static final int KEY_PERMISSION_TEMPLATES =
        JPack.buildKey(KEY_PERMISSION_TEMPLATES_STRING);

    /**
     * Filled in by getChildClass on its first call and reused after that.
     */
    static Class permissionTemplateClass;
    
    
    protected PermissionTemplatesList(JPack coreData, Saver saver, 
            String path, PreferencesImpl preferences, BaseManager.ChangeManager changeManager) 
    {
        super( coreData, saver, path, preferences, changeManager );
    }

    public synchronized PermissionTemplate copy(
            String newName, PermissionTemplate copySource) 
    throws CumulusException, InvalidNameException  {
        // Both checks run before any backend call, so a null source or an empty name leaves
        // preferences and the list untouched.
        if ( copySource == null ) {
            throw new NullPointerException("source is null");
        } else if ( Str.isEmpty( newName ) ) {
            throw new InvalidNameException("Empty name not allowed.");
        }


        // The backend creates the named set from the source's pack and returns the new pack, which
        // is then wrapped with a path built from the new name's primary-key values.
        JPack binary = preferences.createNamedSet(
                KEY_PERMISSION_TEMPLATES, newName, isShared(), copySource.getPack());
       
        PermissionTemplate newSet = 
            new PermissionTemplate(binary, saver, 
                    buildPath( path, PermissionTemplate.getPKKeys(),
                               PermissionTemplate.getPKValues(newName)), 
                    preferences, changeManager );
        // The name is written into the pack before it is appended, so the stored entry already
        // carries it when it is registered at the position append returned.
        newSet.setName( newName );
    	
        int pos = append( newSet.getPack() );
        register( newName, pos, newSet );
        return newSet;

    }

    public synchronized void rename( String newName, PermissionTemplate setToRename ) 
    throws CumulusException, InvalidNameException 
    {
        String oldName = setToRename.getName();
        // The position is read before the old entry is removed, so the template is inserted back
        // into the same slot and the list order is kept. The backend rename runs first, so if it
        // throws, nothing local has changed yet.
        int pos = getPos( oldName );
        preferences.renameNamedSet( KEY_PERMISSION_TEMPLATES, oldName, newName );
        setToRename.setName( newName );
        
        remove( oldName );
        insert( setToRename.getPack(), pos );
        register( newName, pos, setToRename );       
    }

    public void delete( PermissionTemplate setToDelete ) 
    throws CumulusException {
        // The backend delete runs first; if it throws, the template stays in the local list.
        preferences.deleteNamedSet( 
                KEY_PERMISSION_TEMPLATES, setToDelete.getName() );
        remove( setToDelete.getName() );
	}


    public List getPermissionTemplateNames() {
        List result = new ArrayList();
        // One name is returned per stored item, in list order, so index i matches the position
        // used by register.
        int maxSize = coreData.countItems();
        for ( int i = 0; i < maxSize; i++ ) {
            JPack core = null;
            try {
                core = coreData.getPackageAt( i );
            } catch ( JPack.NoSuchElementException e ) {
            }
            result.add( PermissionTemplate.readName( core ) );
        }
        return result;
    }

    public PermissionTemplate getPermissionTemplate( final String name ) {
        PermissionTemplate permissionTemplate = 
            (PermissionTemplate) getBaseManager( name );
        
        // On a miss, each entry not yet registered is wrapped and registered at its index i, so
        // later lookups hit the registry. Only a non-empty name can match, the first match wins,
        // and the result is null when no entry has this name.
        if ( permissionTemplate == null ) {
            int maxSize = coreData.countItems();
        
            for ( int i = 0; i < maxSize; i++ ) {
                JPack core = null;
                try {
                    core = coreData.getPackageAt( i );
                } catch ( JPack.NoSuchElementException e ) {
                }
                String foundName = PermissionTemplate.readName( core );
                if ( isRegistered( foundName ) ) {
                    continue;
                }
                PermissionTemplate permissionTemplateTemp = 
                    new PermissionTemplate(
                            core, saver, 
                            buildPath( this.path, 
                                PermissionTemplate.getPKKeys(), 
                                PermissionTemplate.getPKValues(foundName)), 
                                preferences, changeManager);
                register( foundName, i, permissionTemplateTemp );
                if (permissionTemplate == null
                        && ! Str.isEmpty(foundName)
                        && foundName.equals(name) ) {
                    permissionTemplate = permissionTemplateTemp;
                }                        
            }
        }
        return permissionTemplate;
    }
    
    public void setAsDefault( PermissionTemplate newDefaultSet ) {
        // Every listed template is cleared first and the target is set last, so if the target is
        // in the list it ends up as the only default.
        List names = getPermissionTemplateNames();
        Iterator iterator = names.iterator();
        while ( iterator.hasNext() ) {
            String s = (String) iterator.next();
            PermissionTemplate unsetDefault = getPermissionTemplate( s );
            unsetDefault.setIsDefault( false );
        }    
        newDefaultSet.setIsDefault( true );
    }


	/**
	 * Items of any other type throw InvalidParameterException.
	 */
	public Item copy(String id, Item item) throws InvalidNameException, CumulusException {
		if ( item instanceof PermissionTemplate ) {
			PermissionTemplate permissionTemplate = (PermissionTemplate) item;
            return copy( id, permissionTemplate );
		} else {
			throw new InvalidParameterException( "Given item is not of type PermissionTemplate" );
		}
	}


	public void delete(Item item) throws CumulusException {
		if ( item instanceof PermissionTemplate ) {
			PermissionTemplate permissionTemplate = (PermissionTemplate) item;
			delete( permissionTemplate );
		} else {
			throw new InvalidParameterException( "Given item is not of type PermissionTemplate" );
		}
		
	}


	public Item getItem(String id) {
		return getPermissionTemplate( id );
	}


	public Collection getItemIDs() {
		return getPermissionTemplateNames();
	}


	public void rename(String newID, Item item) throws InvalidNameException, CumulusException {
		if ( item instanceof PermissionTemplate ) {
			PermissionTemplate permissionTemplate = (PermissionTemplate) item;
			rename( newID, permissionTemplate );
		} else {
			throw new InvalidParameterException( "Given item is not of type PermissionTemplate" );
		}
		
	}


	public void setAsDefault(Item item) {
		if ( item instanceof PermissionTemplate ) {
			PermissionTemplate permissionTemplate = (PermissionTemplate) item;
			this.setAsDefault( permissionTemplate );
		} else {
			throw new InvalidParameterException( "Given item is not of type PermissionTemplate" );
		}
		
	}

	protected static Class getChildClass(PathEntry pathEntry) {
		checkType( pathEntry );
        // Every child path entry maps to PermissionTemplate, whatever the entry holds.
        return (permissionTemplateClass == null) ? 
            (permissionTemplateClass =
                classForName("com.norridex.cumulus.prefs.PermissionTemplate") )
            : permissionTemplateClass;
	}

	protected static boolean hasChildClasses() {
		return true;
	}
    
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // The checked ClassNotFoundException is turned into an Error, so getChildClass needs
            // no throws clause.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
