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
 * A list of user settings for PRINT SETS.
 */
public class PrintSetsList extends ListPackManager implements ItemManager {

	protected static final BaseManager.RegistryEntry[] registry = { 
		new BaseManager.RegistryEntry("List", PrintSet.class,
			"Print Set", true) 
	};

    /**
	 * Constructor
     *
	 * @param coreData   The JPack with the actual data
     * @param saver      Saver for saving changes immediately
     * @param path       Path under which this object is registered
	 * @param preferences The preferences at the root of the tree
     * @param changeManager the change manager
	 */
	protected PrintSetsList(JPack coreData, Saver saver, String path, PreferencesImpl preferences,
                            BaseManager.ChangeManager changeManager) {
		super(coreData, saver, path, preferences, changeManager);
	}

	/**
	 * Copy the given source set with the given new name
     * 
	 * @param newName			name of the copy
	 * @param copySource		set which shall be copied
	 *
	 * @return 		the copy
	 *
	 * @throws CumulusException transport exception
	 * @throws InvalidNameException the name you choose was empty or already taken
	 */
	public synchronized PrintSet copy(String newName, PrintSet copySource)
			throws CumulusException, InvalidNameException {
		return copy(newName, copySource, false, false);
	}

	/**
	 * Copy the given source set with the given new name
	 * 
	 * @param newName			name of the copy
	 * @param copySource		set which shall be copied
	 * @param copyDisplayNames	Copy Display Names
	 * @param copyDescriptions	Copy Descriptions
	 *
	 * @return 		the copy
	 *
	 * @throws CumulusException transport exception
	 * @throws InvalidNameException the name you choose was empty or already taken
	 */
	public synchronized PrintSet copy(String newName, PrintSet copySource,
									  boolean copyDisplayNames, boolean copyDescriptions)
			throws CumulusException, InvalidNameException {
		if (copySource == null) {
			throw new NullPointerException("source is null");
		}
		// Empty names are rejected locally, before any server call.
		if (Str.isEmpty(newName)) {
			throw new InvalidNameException("Empty name not allowed.");
		}
		
		// write the corePack of the newSet to the Server
		JPack data = preferences.createNamedSet(ServerSettings.dataKeys[9],
				newName, isShared(), copySource.getPack());
		// create a suitable set for the rest of this method
		PrintSet newSet = new PrintSet(data, saver, buildPath(path,PrintSet.getPKKeys(),
                                                              PrintSet.getPKValues(newName)), preferences, changeManager);
		newSet.setName(newName);
		// A copy never inherits the default flag, so the source stays the only default.
		newSet.setIsDefault(false);
		if (!copyDisplayNames) {
			newSet.clearDisplayNames();
		}
		if (!copyDescriptions) {
			newSet.clearDescriptions();
		}
		// write the set to the list
		int pos = append(newSet.getPack());
		// The list position from append is registered with the name so getPrintSet finds this
		// wrapper instead of creating another.
		register(newName, pos, newSet);
		return newSet;
	}

	/**
	 * Import a set from a previous exportSets call
     * @param data the exported set
     * @param duplicatesMode how to handle a set whose name already exists
	 * @return 		the imported set
     * @throws CumulusException transport exception
     * @throws PermissionDeniedException if the user is not an admin
	 */
	public synchronized PrintSet importSet(JPack data, SetImportDuplicatesMode duplicatesMode) throws CumulusException, PermissionDeniedException {
		// Non-admin callers get PermissionDeniedException and nothing is created.
		if (preferences.getCumulusSession().getUserContext().isAdmin()) {
			PrintSet result = null;
			PrintSet newSet = new PrintSet(data, saver, buildPath(path,PrintSet.getPKKeys(),
                                                                  PrintSet.getPKValues(data)), preferences, changeManager);
			newSet.setIsDefault(false);
			try {
				JPack serverResult =
					preferences.createNamedSet(ServerSettings.dataKeys[9],
											   newSet.getName(), isShared(),
											   newSet.getPack());
				result = new PrintSet(serverResult, saver, buildPath(path,PrintSet.getPKKeys(),
                                                                     PrintSet.getPKValues(serverResult)), preferences, changeManager);
				// write the set to the list
				int pos = append(result.getPack());
				register(result.getName(), pos, result);
			} catch (InvalidNameException e) {
				// Reached when the server rejects the name. With a mode other than ADD_NUMBER or
				// REPLACE, result stays null and the method returns null.
				switch (duplicatesMode) {
				case ADD_NUMBER:
					boolean foundValidName = false;
					int i = 1;
					// The base name is captured once, so tries go "Name 1", "Name 2", "Name 3"
					// rather than "Name 1 2"; the loop continues until the server accepts a name.
					String baseName = newSet.getName();
					// append a number until finding a name that does not exist yet
					while (!foundValidName) {
						try {
							StringBuilder newName = new StringBuilder(baseName).append(' ').append(i++);
							newSet.setName(newName.toString());
							JPack newSetPackage =
								preferences.createNamedSet(ServerSettings.dataKeys[9],
														   newSet.getName(), isShared(),
														   newSet.getPack());
							result = new PrintSet(newSetPackage, saver, buildPath(path,PrintSet.getPKKeys(),
                                                                                  PrintSet.getPKValues(newSetPackage)), preferences, changeManager);
							// write the set to the list
							int pos = append(result.getPack());
							register(result.getName(), pos, result);
							foundValidName = true;

						} catch (InvalidNameException e2) {
							// keep trying
						}
					}
					break;
				case REPLACE:
					PrintSet existingSet = getPrintSet(newSet.getName());
					// The replacement takes over the default flag of the set it replaces, so
					// replacing the default set keeps a default.
					if (existingSet.isDefault()) {
						newSet.setIsDefault(true);
					}
					// The old entry is removed and the new one appended, so a replaced set moves
					// to the end of the list.
					remove(newSet.getName());
					int pos = append(newSet.getPack());
					register(newSet.getName(), pos, newSet);
					save(true);
					result = newSet;
					break;
				default:
					break;
				}
			}
			return result;
		}
		throw new PermissionDeniedException("You must be admin user to import sets.", 0, 0, null, 0, null, null, null);
	}

	/**
	 * Rename the given source set with the given new name
     * 
	 * @param newName			new name of the set
	 * @param setToRename		set which shall be renamed
	 *
	 * @throws CumulusException transport exception
	 * @throws InvalidNameException the name you choose was empty or already taken
	 */
	public synchronized void rename(String newName, PrintSet setToRename) 
		throws CumulusException, InvalidNameException {
		rename(newName, setToRename, false, false);
	}

	/**
	 * Rename the given source set with the given new name
	 * 
	 * @param newName			new name of the set
	 * @param setToRename		set which shall be renamed
 	 * @param keepDisplayNames	Keep Display Names
	 * @param keepDescriptions	Keep Descriptions
	 *
	 * @throws CumulusException transport exception
	 * @throws InvalidNameException the name you choose was empty or already taken
	 */
	public synchronized void rename(String newName, PrintSet setToRename,
									boolean keepDisplayNames, boolean keepDescriptions)
			throws CumulusException, InvalidNameException {
		
		String oldName	= setToRename.getName();
		// The position must be read before remove, which drops the entry; reinserting at the same
		// index keeps the list order.
		int pos			= getPos(oldName);

		// write the updated set package to the Server
		// changes the set name
		preferences.renameNamedSet
			(ServerSettings.dataKeys[9],
			 oldName, newName);

		// now set the new name in the set
		setToRename.setName(newName);
		
		// remove name/descriptions from set if necessary
		if(!keepDisplayNames) {
			setToRename.clearDisplayNames();
		}
		if(!keepDescriptions) {
			setToRename.clearDescriptions();
		}

		// Take care that the position of the set in
		// the corePack is not lost in the process
		remove(oldName);
		insert(setToRename.getPack(), pos);
		// now reregister the entire thing under the right name
		register(newName, pos, setToRename);
	}

	/**
	 * Delete the give set.
     * 
	 * @param setToDelete		the set that shall be deleted
	 * @throws CumulusException transport exception
	 */
	public synchronized void delete(PrintSet setToDelete) throws CumulusException {
		// Server first, then the local list; a failing server call leaves the list untouched.
		preferences.deleteNamedSet(ServerSettings.dataKeys[9], 
								   setToDelete.getName());
		remove(setToDelete.getName());
	}

	/**
	 * @return A list of available PrintSet names sorted
	 * with respect to the order in the list.
	 */
	public List<String> getPrintSetNames() {
		// Names come back in coreData order, one per stored entry.
		List<String> result = new ArrayList<String>();
		int maxSize = coreData.countItems();
        for (int i = 0; i < maxSize; i++) {
			JPack core = null;
            try {
                core = coreData.getPackageAt(i);
            } catch (JPack.NoSuchElementException e) {
				// nop, cannot happen as loop is within bounds
			}
			result.add(PrintSet.readName(core));
		}
		return result;
	}

	/**
	 * @return A list of PrintSet objects 
	 * sorted with respect to the order in the list
	 */
	public List<PrintSet> getPrintSets() {
		// first get the names, which is cheap, then get the objects
		List<String> names = getPrintSetNames();
		List<PrintSet> result = new ArrayList<PrintSet>(names.size());
        for (String name : names) {
            result.add(getPrintSet(name));
        }
		return result;
	}
	
	/**
	 * @param name name of the print set
	 * @return A print set for the given name or null if no set found.
	 */
	public PrintSet getPrintSet(String name) {
		// returns a reference to the Template instance if it was already 
		// returned before.
		PrintSet printSetTemplate = (PrintSet) getBaseManager(name);

		// otherwise, find the template in the packList and create the object
		if (null == printSetTemplate) {
			// On a cache miss, every not-yet-registered entry is wrapped and registered in one
			// pass, so later lookups hit getBaseManager directly. Returns null when no entry
			// matches; an empty name never matches.
			int maxSize = coreData.countItems();
            for (int i = 0; i < maxSize; i++) {
				JPack core = null;
                try {
                    core = coreData.getPackageAt(i);
                } catch (JPack.NoSuchElementException e) {
					// nop, cannot happen as loop is within bounds
				}
				String foundName = PrintSet.readName(core);
				if (!isRegistered(foundName)) {
					PrintSet printSetTemplateTemp = 
						new PrintSet(core, saver, buildPath(path,PrintSet.getPKKeys(),
                                                            PrintSet.getPKValues(foundName)), preferences, changeManager);
					register(foundName, i, printSetTemplateTemp);
					// remember the one that is requested
					if (printSetTemplate == null && !Str.isEmpty(foundName) && foundName.equals(name)) {
						printSetTemplate = printSetTemplateTemp;
					}
				}
			}
		}
		return printSetTemplate;
	}
	
	/** Set the given PrintSet as new default
	 * @param newDefaultSet which should be set as default.
	 */
	public void setAsDefault(PrintSet newDefaultSet) {
		// Every set is cleared first, so at most one set is default afterwards when newDefaultSet
		// is in this list.
		List<String> names = getPrintSetNames();
        for (String name : names) {
            PrintSet unsetDefault = getPrintSet(name);
            unsetDefault.setIsDefault(false);
        }
		newDefaultSet.setIsDefault(true);
	}

	protected static Class getChildClass(PathEntry pathEntry) {
		checkType(pathEntry);
		// Every child of this list is a PrintSet, whatever the path entry.
		return PrintSet.class;
	}

	protected static boolean hasChildClasses() {
		return true;
	}

    @Override
    public Item copy(String id, Item item, boolean copyDisplayNames, boolean copyDescriptions)
            throws InvalidNameException, CumulusException {
        // Items of any other type are rejected with InvalidParameterException, as in the other
        // Item overloads below.
        if (item instanceof PrintSet) {
            PrintSet printSet = (PrintSet) item;
            return copy(id, printSet, copyDisplayNames, copyDescriptions);
        } else {
            throw new InvalidParameterException("Given item is not of type PrintSet");
        }
    }

    @Override
    public void delete(Item item) throws CumulusException {
        if (item instanceof PrintSet) {
            PrintSet printSet = (PrintSet) item;
            delete(printSet);
        } else {
            throw new InvalidParameterException("Given item is not of type PrintSet");
        }
    }

    @Override
    public Item getItem(String id) {
        return getPrintSet(id);
    }

    @Override
    public Collection<String> getItemIDs() {
        return getPrintSetNames();
    }

    @Override
    public void rename(String newID, Item item, boolean keepDisplayNames, boolean keepDescriptions)
            throws InvalidNameException, CumulusException {
        if (item instanceof PrintSet) {
            PrintSet printSet = (PrintSet) item;
            rename(newID, printSet, keepDisplayNames, keepDescriptions);
        } else {
            throw new InvalidParameterException("Given item is not of type PrintSet");
        }
    }

    @Override
    public void setAsDefault(Item item) {
        if (item instanceof PrintSet) {
            PrintSet printSet = (PrintSet) item;
            setAsDefault(printSet);
        } else {
            throw new InvalidParameterException("Given item is not of type PrintSet");
        }
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public int getItemType() {
        // The same item type value passed to every server call in this class.
        return ServerSettings.dataKeys[9];
    }

}
