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

/**
 * A list of RecordViewSets. You can get RecordViewSets by their name
 * subscript; the RecordViewSets themselves are cached.
 * 
 */
public class RecordViewSetList extends ListPackManager implements ItemManager
{
	/**
	 * The only child entry is the "List" xpath, and every element under it is a RecordViewSet.
	 */
	protected static final RegistryEntry[] registry = 
		{ new RegistryEntry("List", // xpath
				RecordViewSet.class, "Record View Set", true) };

	protected RecordViewSetList(JPack coreData, Saver saver, String path,
			PreferencesImpl preferences, ChangeManager changeManager)
	{
		super(coreData, saver, path, preferences, changeManager);
	}

	/**
	 * Create and register a copy of this Record View set. 
	 * 
	 * @see com.norridex.cumulus.prefs.RecordViewSetList#copy(String, RecordViewSet, boolean, boolean)
	 * 
	 * @param newName the name
	 * @param copySource the original Record View to copy
	 * @return the new Record View
	 */
	public synchronized RecordViewSet copy(String newName, RecordViewSet copySource) 
		throws CumulusException, InvalidNameException
	{
		return copy(newName, copySource, false, false);
	}
	
	/**
	 * Create and register a copy of this Record View set. 
	 * 
	 * @param newName the name
	 * @param copySource the original Record View to copy
	 * @param copyDisplayNames should the copy contain the current localized display names or should these
	 * 					names be dropped.
	 * @param copyDescriptions should the copy contain the descriptions or should these be dropped.
	 * @return the new Record View
	 */
	public synchronized RecordViewSet copy(String newName,
			RecordViewSet copySource, boolean copyDisplayNames, boolean copyDescriptions)
			throws CumulusException, InvalidNameException
	{
		// The server call comes before any local change, so a rejected name leaves this list and
		// its cache untouched.
		if (copySource == null || newName == null)
			throw new NullPointerException("source or name is null");
		if (Str.isEmpty(newName))
			throw new InvalidNameException("Empty name not allowed.");

		// create a copy of the JPack. Otherwise, the cached RecordView set based
		// on copySource will be modified as well. It is prepared without a path, so no change of
		// it is pending for a save when the server refuses the name.
		JPack tmp = new JPack(copySource.getPack().getData());
		RecordViewSet newSet = new RecordViewSet(tmp, saver, null, preferences, null);
		newSet.setName(newName);
		newSet.setIsDefault(false);
		if (!copyDisplayNames)
			newSet.clearDisplayNames();
		if (!copyDescriptions)
			newSet.clearDescriptions();
		// The set is registered on the server under newName from the prepared copy, using the same
		// item type key that getItemType returns.
		preferences.createNamedSet(ServerSettings.dataKeys[1], newName,
				isShared(), newSet.getPack());
		newSet = new RecordViewSet(tmp, saver, buildPath(path,
				RecordViewSet.getPKKeys(), RecordViewSet
						.getPKValues(newName)), preferences, changeManager);
		// The cache index is the position where append put the pack, so the cached entry and
		// coreData stay aligned.
		int pos = append(newSet.getPack());
		register(newName, pos, newSet);
		return newSet;
	}
	
	/**
	 * Import the data as a new RecordView set into the Record View set list.
	 */	
	public synchronized RecordViewSet importSet(JPack data,	SetImportDuplicatesMode duplicatesMode) 
			throws CumulusException, PermissionDeniedException
	{
		// Only admin users may import, and this is checked before anything is built or sent to the
		// server.
		if (!preferences.getCumulusSession().getUserContext().isAdmin())
		{
			throw new PermissionDeniedException("You must be admin user to import sets.", 0, 0, null, 0, null, null, null);
		}
		
		RecordViewSet result = null;
		RecordViewSet newSet = new RecordViewSet(data, saver, buildPath(path,
				RecordViewSet.getPKKeys(), RecordViewSet
						.getPKValues(data)), preferences, changeManager);
		newSet.setIsDefault(false);
		try
		{
			// On success the cached set is built from the pack the server returns, not from the
			// imported data.
			JPack serverResult = preferences.createNamedSet(
			ServerSettings.dataKeys[1], newSet.getName(),
			isShared(), newSet.getPack());
			
			result = new RecordViewSet(serverResult, saver, buildPath(path,
					RecordViewSet.getPKKeys(), RecordViewSet
							.getPKValues(serverResult)), preferences, changeManager);
			int pos = append(result.getPack());
			register(result.getName(), pos, result);
		}
		catch (InvalidNameException e)
		{				
			switch (duplicatesMode)
			{	
				case ADD_NUMBER:
				{
					boolean foundValidName = false;
					int nameSuffix = 1;
					String baseName = newSet.getName();
					while (!foundValidName)
					{
						try
						{
							// The suffix grows on every attempt, for example "Standard 1", then
							// "Standard 2", until the server accepts one.
							String newName = new StringBuilder(baseName).append(' ').append(nameSuffix++).toString();
							newSet.setName(newName);
							JPack newSetPackage = preferences.createNamedSet(
									ServerSettings.dataKeys[1], newSet.getName(),
									isShared(), newSet.getPack());
							
							result = new RecordViewSet(newSetPackage, saver, buildPath(path,
									RecordViewSet.getPKKeys(), RecordViewSet
											.getPKValues(newSetPackage)), preferences, changeManager);
							int pos = append(result.getPack());
							register(result.getName(), pos, result);
						
							foundValidName = true;
						}
						catch (InvalidNameException e2)
						{
							// name taken, try the next suffix
						}
					}
					break;
				}
					
				// Here the server is not asked to create anything; the existing local entry is
				// swapped for the import and the whole list is saved.
				case REPLACE:
				{
					RecordViewSet existingSet = getRecordViewSet(newSet.getName());
					// The replacement keeps the default flag of the set it replaces.
					if (existingSet.isDefault())
						newSet.setIsDefault(true);
					remove(newSet.getName());
					int pos = append(newSet.getPack());
					register(newSet.getName(), pos, newSet);
					save(true);
					result = newSet;
					break;
				}					
				// SKIP and any other mode return null, and nothing is imported.
				case SKIP:
				default:
					break;
			}
		}
		return result;
	}

	/**
	 * Set a Record View set as the default.
	 * 
	 * @param newDefaultSet
	 *           the new default Record View set
	 */
	public void setAsDefault(RecordViewSet newDefaultSet)
	{
		// Every default flag is cleared first, so at most one set is left marked as the default;
		// each set is instantiated along the way.
		List<String> names = getRecordViewSetNames();
		for (String name : names)
		{
			RecordViewSet unsetDefault = getRecordViewSet(name);
			unsetDefault.setIsDefault(false);
		}
		newDefaultSet.setIsDefault(true);
	}

	/**
	 * Rename a Record View. Extra sub-items such as display names and descriptions
	 * are lost.
	 * 
	 * @see com.norridex.cumulus.prefs.RecordViewSetList#rename(String, RecordViewSet, boolean, boolean)
	 * 
	 * @param newName the new name of the Record View
	 * @param setToRename the Record View to rename
	 */
	public synchronized void rename(String newName, RecordViewSet setToRename) 
			throws CumulusException, InvalidNameException
	{
		rename(newName, setToRename, false, false);
	}

	/**
	 * Rename a Record View. Extra sub-items such as display names and descriptions
	 * can be copied into the new object if their respective argument is <code>true</code>
	 * 
	 * @param newName the new name of the Record View
	 * @param setToRename the Record View to rename
	 * @param keepDisplayNames if <code>true</code>, the new item will contain display names
	 * @param keepDescriptions if <code>true</code>, the new item will contain descriptions
	 */
	public synchronized void rename(String newName, RecordViewSet setToRename, 
			boolean keepDisplayNames, boolean keepDescriptions) 
			throws CumulusException, InvalidNameException
	{
		String oldName = setToRename.getName();
		// The old position is read before the remove, so the renamed set goes back into the same
		// slot.
		int pos = getPos(oldName);

		// The server rename runs first, so if it fails the local name and position stay as they
		// were.
		preferences.renameNamedSet(ServerSettings.dataKeys[1], oldName, newName);
		setToRename.setName(newName);
		if (!keepDisplayNames)
			setToRename.clearDisplayNames();
		if (!keepDescriptions)
			setToRename.clearDescriptions();

		remove(oldName);
		insert(setToRename.getPack(), pos);
		register(newName, pos, setToRename);
	}

	/**
	 * Delete a Record View.
	 * 
	 * @param setToDelete
	 *           the RecordView to delete
	 */
	public void delete(RecordViewSet setToDelete) throws CumulusException
	{
		// The set is deleted on the server first and then dropped from the local list and cache.
		preferences.deleteNamedSet(ServerSettings.dataKeys[1], setToDelete
				.getName());
		remove(setToDelete.getName());
	}

	/**
	 * Get the names of all available Record View sets.
	 * 
	 * @return a List<String> of all the Record View names
	 */
	public List<String> getRecordViewSetNames() 
	{
		List<String> result = new ArrayList<String>();
		// Names are read straight from coreData in stored order, without instantiating or caching
		// any set.
		int maxSize = coreData.countItems();
		for (int i = 0; i < maxSize; ++i)
		{
			JPack core = null;
			try
			{
				core = coreData.getPackageAt(i);
			}
			catch (JPack.NoSuchElementException e)
			{
				//will not happen, ignore.
			}
			result.add(RecordViewSet.readName(core));
		}
		return result;
	}

	/**
	 * Get a Record View by name.
	 * 
	 * @return the Record View, or null if not found
	 */
	public RecordViewSet getRecordViewSet(final String name)
	{
		RecordViewSet recordViewSet = (RecordViewSet) getBaseManager(name);
		// On a cache miss, one pass instantiates and registers every unregistered entry, not just
		// the match, so later lookups hit the cache.
		if (recordViewSet == null) // not yet created -> search it
		{
			int maxSize = coreData.countItems();
			for (int i = 0; i < maxSize; ++i)
			{
				JPack core = null;
				try
				{
					core = coreData.getPackageAt(i);
				}
				catch (JPack.NoSuchElementException e)
				{
					//will not happen, ignore.
				}
				String foundName = RecordViewSet.readName(core);
				if (!isRegistered(foundName))
				{
					RecordViewSet recordViewSetTemp = new RecordViewSet(core, saver, 
						buildPath(path, RecordViewSet.getPKKeys(), RecordViewSet.getPKValues(foundName)), preferences, changeManager);
					register(foundName, i, recordViewSetTemp);
					// An empty name never matches, and the first entry found with the name wins.
					if (recordViewSet == null && !Str.isEmpty(foundName) && foundName.equals(name))
						recordViewSet = recordViewSetTemp;
				}
			}
		}
		return recordViewSet;
	}

	/**
	 * Get all known Record View objects.
	 * 
	 * @return a Collection Record Views sets
	 */
	public List<RecordViewSet> getRecordViewSets()
	{
		// The list follows coreData order, and each lookup may create and cache the set.
		Collection<String> itemIDs = getItemIDs();
		List<RecordViewSet> result = new ArrayList<RecordViewSet>(itemIDs
				.size());
		for (String itemID : itemIDs)
			result.add(getRecordViewSet(itemID));
		return result;
	}

	/**
	 * A delegate for RecordViewSetList#copy(String, RecordViewSet, boolean, boolean)
	 * @param newID
	 * @param src
	 * @param copyDisplayNames should the copy contain the current localized display names or should these
	 * 					names be dropped.
	 * @param copyDescriptions should the copy contain the descriptions or should these be dropped.
	 * @throws InvalidNameException
	 * @throws CumulusException 
	 */
	public Item copy(String newID, Item src, boolean copyDisplayNames, boolean copyDescriptions)
			throws InvalidNameException, CumulusException
	{
		// These Item-based methods adapt the generic ItemManager interface; any item that is not a
		// RecordViewSet is rejected with InvalidParameterException.
		if (src instanceof RecordViewSet)
		{
			RecordViewSet recordViewSet = (RecordViewSet) src;
			return copy(newID, recordViewSet, copyDisplayNames, copyDescriptions);
		}
		else
		{
			throw new InvalidParameterException("Given item is not of type RecordViewSet");
		}
	}

	/**
	 * A delegate for RecordViewSetList#delete(RecordViewSet)
	 * @param item
	 * @throws CumulusException
	 */
	public void delete(Item item) throws CumulusException
	{
		if (item instanceof RecordViewSet)
		{
			RecordViewSet recordViewSet = (RecordViewSet) item;
			delete(recordViewSet);
		}
		else
		{
			throw new InvalidParameterException("Given item is not of type RecordViewSet");
		}
	}
	
	/**
	 * A delegate for RecordViewSetList#getRecordViewSet(String);
	 * @param id
	 * @return
	 */
	public Item getItem(String id)
	{
		return getRecordViewSet(id);
	}

	public Collection<String> getItemIDs()
	{
		return getRecordViewSetNames();
	}

	/**
	 * A delegate for RecordViewSetList#rename(String, RecordViewSet, boolean, boolean)
	 * @param newID
	 * @param item
	 * @param keepDisplayNames if <code>true</code>, the renamed item keeps its display names
	 * @param keepDescriptions if <code>true</code>, the renamed item keeps its descriptions
	 * @throws InvalidNameException
	 * @throws CumulusException
	 */
	public void rename(String newID, Item item,	boolean keepDisplayNames, boolean keepDescriptions) 
			throws InvalidNameException, CumulusException
	{
		if (item instanceof RecordViewSet)
		{
			RecordViewSet recordViewSet = (RecordViewSet) item;
			rename(newID, recordViewSet, keepDisplayNames, keepDescriptions);
		}
		else
		{
			throw new InvalidParameterException("Given item is not of type RecordViewSet");
		}
	}
	
	public void setAsDefault(Item item)
	{
		if (item instanceof RecordViewSet)
		{
			RecordViewSet recordViewSet = (RecordViewSet) item;
			setAsDefault(recordViewSet);
		}
		else
		{
			throw new InvalidParameterException("Given item is not of type RecordViewSet");			
		}
		
	}

	@Override
	public String getPath()
	{
		return path;
	}

	@Override
	public int getItemType()
	{
		return ServerSettings.dataKeys[1];
	}

	protected static Class getChildClass(PathEntry pathEntry)
	{
		// The path entry is validated before the child class is reported.
		checkType(pathEntry);
		return RecordViewSet.class;
	}

	protected static boolean hasChildClasses()
	{
		return true;
	}
}
