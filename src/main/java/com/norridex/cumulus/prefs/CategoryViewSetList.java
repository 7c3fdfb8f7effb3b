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

public class CategoryViewSetList extends ListPackManager implements ItemManager
{
  /**
   * Every element of this list pack is a CategoryViewSet.
   */
  protected static final RegistryEntry[] registry = 
    {
      new RegistryEntry( "List", CategoryViewSet.class, "Category View Set", true),
    };

  protected CategoryViewSetList( JPack coreData, Saver saver, String path, PreferencesImpl preferences,
    ChangeManager changeManager)
  {
    super( coreData, saver, path, preferences, changeManager);
  }

  /**
   * same as copy(String, Item, boolean, boolean) with both copy options set to false
   *
   * @see #copy(String, Item, boolean, boolean)
   */
  public synchronized CategoryViewSet copy( String newName, CategoryViewSet copySource)
    throws CumulusException, InvalidNameException
  {
    return copy( newName, copySource, false, false);
  }

  /**
   * Creates a copy of the source set.
   *
   * @param newName names the new category view set. May not be {@code null}.
   * @param copySource the category view set to copy.
   * @param copyDisplayNames if this is <tt>true</tt> the display names of the copied item are kept
   * @param copyDescriptions if this is <tt>true</tt> the descriptions names of the copied item are kept
   * @return describes the copied category view set.
   * @throws NullPointerException If {@code newName} or {@code copySource} are {@code null}
   * @throws InvalidNameException If the name is empty or cannot be used for a new set.
   */
  public synchronized CategoryViewSet copy( String newName, CategoryViewSet copySource, boolean copyDisplayNames,
    boolean copyDescriptions) throws CumulusException, InvalidNameException
  {
    CategoryViewSet newSet = null;
    // The null check comes before Str.isEmpty so that a null name throws NullPointerException, as
    // documented, and not InvalidNameException.
    if ( copySource == null || newName == null)
    {
      throw new NullPointerException( "source or name is null");
    }
    if ( Str.isEmpty( newName))
    {
      throw new InvalidNameException( "Empty name not allowed.");
    }
    else
    {
      // The set is created on the server first; if that call throws, nothing below runs and the
      // local list stays unchanged.
      preferences.createNamedSet( ServerSettings.dataKeys[2], newName, isShared(), copySource.getPack());
    }
    // A new pack is built from the source's data so that newSet does not share copySource's pack
    // object.
    JPack binary = new JPack( copySource.getPack().getData());
    newSet = new CategoryViewSet( binary, saver,
      buildPath( path, CategoryViewSet.getPKKeys(), CategoryViewSet.getPKValues( newName)), preferences,
      changeManager);
    // The name is set before appending so the stored pack carries newName. The path above is
    // already built from newName.
    newSet.setName( newName);
    newSet.setIsDefault( false); //do not create it as default option
    if ( !copyDisplayNames)
    {
      newSet.clearDisplayNames();
    }
    if ( !copyDescriptions)
    {
      newSet.clearDescriptions();
    }
    //save it back to server
    int pos = append( newSet.getPack());
    // Registered under its name at the index where it was appended.
    register( newName, pos, newSet);
    return newSet;
  }

  /**
   * Import view set
   *
   * @param data
   * @param duplicatesMode
   * @return the imported set, or {@code null} if it could not be imported
   * @throws CumulusException
   */
  public synchronized CategoryViewSet importSet( JPack data, SetImportDuplicatesMode duplicatesMode) throws
    CumulusException,
    PermissionDeniedException
  {
    // Only admin users may import; nothing is built or sent before this check.
    if ( !preferences.getCumulusSession().getUserContext().isAdmin())
    {
      throw new PermissionDeniedException( "You must be admin user to import sets.", 0, 0, null, 0, null, null, null);
    }
    CategoryViewSet result = null;
    // The path comes from the name stored inside data.
    CategoryViewSet newSet = new CategoryViewSet( data, saver,
      buildPath( path, CategoryViewSet.getPKKeys(), CategoryViewSet.getPKValues( data)), preferences,
      changeManager);
    newSet.setIsDefault( false);
    //write this to server
    try
    {
      // The local entry is built from the pack the server returns, not from newSet.
      JPack serverResult = preferences.createNamedSet( ServerSettings.dataKeys[2], newSet.getName(), isShared(),
        newSet.getPack());
      result = new CategoryViewSet( serverResult, saver,
        buildPath( path, CategoryViewSet.getPKKeys(), CategoryViewSet.getPKValues( serverResult)), preferences,
        changeManager);
      int pos = append( result.getPack());
      register( result.getName(), pos, result);
    }
    catch (InvalidNameException e)
    {
      //the set with such name already exists
      String baseName;
      // An InvalidNameException from createNamedSet is taken to mean the name is already in use.
      switch (duplicatesMode)
      {
        case ADD_NUMBER:
        {
          boolean foundValidName = false;
          // Tries "base 1", "base 2" and so on, until the server accepts one. Only
          // InvalidNameException triggers another try; any other CumulusException ends the import.
          int nameSuffix = 1;
          baseName = newSet.getName();
          while (!foundValidName)
          {
            try
            {
              //trying to add numeric suffix to the name in order to find available name
              String newName = new StringBuilder( baseName).append( ' ').append( nameSuffix++).toString();
              newSet.setName( newName);
              JPack newSetPackage = preferences.createNamedSet( ServerSettings.dataKeys[2], newSet.getName(),
                isShared(), newSet.getPack());
              result = new CategoryViewSet( newSetPackage, saver,
                buildPath( path, CategoryViewSet.getPKKeys(), CategoryViewSet.getPKValues( newSetPackage)), preferences,
                changeManager);
              int pos = append( result.getPack());
              register( result.getName(), pos, result);
              foundValidName = true;
            }
            catch (InvalidNameException e1)
            {
              //OK, continue
            }
          }
          break;
        }
        case REPLACE:
        {
          //get the set to replace
          CategoryViewSet existingSet = getCategoryViewSet( newSet.getName());
          // The replacement keeps the default flag of the set it replaces.
          if ( existingSet.isDefault())
          {
            newSet.setIsDefault( true);
          }
          //if exists - immediately replace
          remove( newSet.getName());
          //now adding to the end
          int pos = append( newSet.getPack());
          //registring it
          register( newName(newSet), pos, newSet);
          //and saving
          //this is needed to hard-set the complete data to the server
          save( true);
          result = newSet;
          break;
        }
        // Any other mode leaves result null, so the import returns null.
        default:
          break;
      }
    }

    return result;
  }

  private static String newName( CategoryViewSet set)
  {
    return set.getName();
  }

  /**
   * Sets this new set as the default set and all other as not default
   */
  public void setAsDefault( CategoryViewSet newDefaultSet)
  {
    // All sets, including newDefaultSet if it is listed, are cleared before the flag is set, so
    // exactly the given set ends up as default.
    List<String> names = getCategoryViewSetNames();
    for (String name : names)
    {
      CategoryViewSet unsetDefault = getCategoryViewSet( name);
      unsetDefault.setIsDefault( false);
    }
    newDefaultSet.setIsDefault( true);
  }

  /**
   * same as rename(String, Item, boolean, boolean) with both flags set to false
   *
   * @see #rename(String, Item, boolean, boolean)
   */
  public synchronized void rename( String newName, CategoryViewSet setToRename)
    throws CumulusException, InvalidNameException
  {
    rename( newName, setToRename, false, false);
  }

  /**
   * Renames an existing view set
   * @throws CumulusException
   * @throws javax.naming.InvalidNameException
   */
  public synchronized void rename( String newName, CategoryViewSet setToRename, boolean keepDisplayNames,
    boolean keepDescriptions) throws CumulusException, InvalidNameException
  {
    String oldName = setToRename.getName();
    // The position is read before removal so the renamed set goes back at the same index.
    int pos = getPos( oldName);

    // The server rename runs first; if it throws, the local name and the list are left unchanged.
    preferences.renameNamedSet( ServerSettings.dataKeys[2], oldName, newName);
    setToRename.setName( newName);
    if ( !keepDisplayNames)
    {
      setToRename.clearDisplayNames();
    }
    if ( !keepDescriptions)
    {
      setToRename.clearDescriptions();
    }

    // The entry is removed under the old name and registered again under the new one, because sets
    // are keyed by name.
    remove( oldName);
    insert( setToRename.getPack(), pos);
    register( newName, pos, setToRename);
  }

  /**
   * deletes this catVS
   *
   * @param setToDelete CategoryViewSet
   * @throws CumulusException if deleting from server was not possible
   */
  public void delete( CategoryViewSet setToDelete)
    throws CumulusException
  {
    // The server deletion runs first; if it throws, the local entry is kept.
    preferences.deleteNamedSet( ServerSettings.dataKeys[2], setToDelete.getName());
    remove( setToDelete.getName());
  }

  /**
   * List of existent in List Pack CategoryViewSet names
   * They are member CategoryViewSet
   *
   * @see CategoryViewSet
   */
  public List<String> getCategoryViewSetNames()
  {
    List<String> result = new ArrayList<String>();
    // One entry per item in list order; an item without a readable name contributes null.
    int maxSize = coreData.countItems();
    for (int i = 0; i < maxSize; i++)
    {
      JPack core = null;
      try
      {
        core = coreData.getPackageAt( i);
      }
      catch (JPack.NoSuchElementException e)
      {
        // ignore
      }
      result.add( CategoryViewSet.readName( core));
    }
    return result;
  }

  /**
   * Reteurn the CategoryViewSet object with name "name"
   *
   * @see  CategoryViewSet
   */
  public CategoryViewSet getCategoryViewSet( String name)
  {
    // On a cache miss, every unregistered item is wrapped and registered in one pass, so later
    // lookups hit the cache. The first item whose name matches is returned; null if none matches.
    // An empty name never matches.
    CategoryViewSet categoryViewSet = (CategoryViewSet)getBaseManager( name);
    if ( categoryViewSet == null)
    {

      int maxSize = coreData.countItems();
      for (int i = 0; i < maxSize; i++)
      {
        JPack core = null;
        try
        {
          core = coreData.getPackageAt( i);
        }
        catch (JPack.NoSuchElementException e)
        {
          // ignore
        }
        String foundName = CategoryViewSet.readName( core);
        if ( !isRegistered( foundName))
        {
          CategoryViewSet categoryViewSetTemp = new CategoryViewSet( core, saver,
            buildPath( path, CategoryViewSet.getPKKeys(), CategoryViewSet.getPKValues( foundName)), preferences,
            changeManager);
          register( foundName, i, categoryViewSetTemp);
          if ( categoryViewSet == null && !Str.isEmpty( foundName) && foundName.equals( name))
          {
            categoryViewSet = categoryViewSetTemp;
          }
        }
      }
    }
    return categoryViewSet;
  }

  /**
   * List of existent in List Pack CategoryViewSet objects
   * They are member CategoryViewSet
   *
   * @see CategoryViewSet
   */
  public List<CategoryViewSet> getCategoryViewSets()
  {
    // Sets are returned in list order, each looked up by its name.
    Collection<String> itemIDs = getItemIDs();
    List<CategoryViewSet> result = new ArrayList<CategoryViewSet>( itemIDs.size());
    for ( String itemID : itemIDs)
    {
      result.add( getCategoryViewSet( itemID));
    }
    return result;
  }

  @Override
  public Item copy( String newID, Item src, boolean copyDisplayNames, boolean copyDescriptions)
    throws InvalidNameException, CumulusException
  {
    // Items of any other type are rejected with InvalidParameterException.
    if ( !(src instanceof CategoryViewSet))
    {
      throw new InvalidParameterException( "Given item is not of type CategoryViewSet");
    }
    return copy( newID, (CategoryViewSet)src, copyDisplayNames, copyDescriptions);
  }

  @Override
  public void delete( Item item)
    throws CumulusException
  {
    if ( !(item instanceof CategoryViewSet))
    {
      throw new InvalidParameterException( "Given item is not of type CategoryViewSet");
    }
    delete( (CategoryViewSet)item);
  }

  @Override
  public Item getItem( String id)
  {
    return getCategoryViewSet( id);
  }

  @Override
  public Collection<String> getItemIDs()
  {
    return getCategoryViewSetNames();
  }

  @Override
  public void rename( String newID, Item item, boolean keepDisplayNames, boolean keepDescriptions)
    throws InvalidNameException, CumulusException
  {
    if ( !(item instanceof CategoryViewSet))
    {
      throw new InvalidParameterException( "Given item is not of type CategoryViewSet");
    }
    rename( newID, (CategoryViewSet)item, keepDisplayNames, keepDescriptions);
  }

  @Override
  public void setAsDefault( Item item)
  {
    if ( !(item instanceof CategoryViewSet))
    {
      throw new InvalidParameterException( "Given item is not of type CategoryViewSet");
    }
    setAsDefault( (CategoryViewSet)item);
  }

  @Override
  public String getPath()
  {
    return path;
  }

  @Override
  public int getItemType()
  {
    // This is the same key that is passed to the named-set calls on preferences.
    return ServerSettings.dataKeys[2];
  }
  
  //Statics
  protected static Class getChildClass( PathEntry pathEntry)
  {
    checkType( pathEntry);
    return CategoryViewSet.class;
  }
  
  protected static boolean hasChildClasses()
  {
    return true;
  }
}
