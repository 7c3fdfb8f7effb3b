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
 * The named sets of one kind, on the server ("/SSET/...") or of a user, looked up by name and
 * cached once wrapped. Copy, rename and delete go to the server first under the list's item type,
 * as in RecordViewSetList, so a rejected name leaves the list unchanged.
 */
public abstract class NamedSetList extends ListPackManager implements ItemManager
{
	protected NamedSetList(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager)
	{
		super(coreData, saver, path, preferences, changeManager);
	}

	/**
	 * Wraps one element of this list.
	 */
	protected abstract NamedSet createSet(JPack core, String path);

	/**
	 * The class of the sets of this list; items of other classes are rejected.
	 */
	protected abstract Class getSetClass();

	/**
	 * The names in list order, read without wrapping any set.
	 */
	protected List<String> getSetNames()
	{
		List<String> result = new ArrayList<String>();
		int maxSize = coreData.countItems();
		for (int i = 0; i < maxSize; i++)
			result.add(NamedSet.readName(coreData.getPackageAt(i)));
		return result;
	}

	/**
	 * Returns the set with the given name, or null. A cache miss wraps and registers every
	 * unregistered element in one pass.
	 */
	protected NamedSet getSet(String name)
	{
		NamedSet set = (NamedSet)getBaseManager(name);
		if (set == null)
		{
			int maxSize = coreData.countItems();
			for (int i = 0; i < maxSize; i++)
			{
				JPack core = coreData.getPackageAt(i);
				String foundName = NamedSet.readName(core);
				if (foundName != null && !isRegistered(foundName))
				{
					NamedSet temp = createSet(core, buildSetPath(foundName));
					register(foundName, i, temp);
					if (set == null && !Str.isEmpty(foundName) && foundName.equals(name))
						set = temp;
				}
			}
		}
		return set;
	}

	private String buildSetPath(String name)
	{
		return buildPath(path, NamedSet.getPKKeys(), NamedSet.getPKValues(name));
	}

	private NamedSet checkItem(Item item)
	{
		if (item == null || item.getClass() != getSetClass())
			throw new InvalidParameterException("Given item is not of the type of this list");
		return (NamedSet)item;
	}

	public synchronized Item copy(String newName, Item source, boolean copyDisplayNames, boolean copyDescriptions)
		throws InvalidNameException, CumulusException
	{
		NamedSet copySource = checkItem(source);
		if (newName == null)
			throw new NullPointerException("name is null");
		if (Str.isEmpty(newName))
			throw new InvalidNameException("Empty name not allowed.");

		preferences.createNamedSet(getItemType(), newName, isShared(), copySource.getPack());

		// A copy of the pack, so the source set stays as it is.
		NamedSet newSet = createSet(new JPack(copySource.getPack().getData()), buildSetPath(newName));
		newSet.setName(newName);
		newSet.setIsDefault(false);
		if (!copyDisplayNames)
			newSet.clearDisplayNames();
		if (!copyDescriptions)
			newSet.clearDescriptions();
		int pos = append(newSet.getPack());
		register(newName, pos, newSet);
		return newSet;
	}

	/**
	 * Adds an exported set (admins only). A name the server already knows is handled by the
	 * mode: ADD_NUMBER tries "Name 1", "Name 2", ... until one is free; REPLACE puts the set in
	 * place of the one with that name; SKIP adds nothing and returns null.
	 */
	public synchronized NamedSet importSet(JPack data, SetImportDuplicatesMode duplicatesMode)
		throws CumulusException, PermissionDeniedException
	{
		if (!preferences.getCumulusSession().getUserContext().isAdmin())
			throw new PermissionDeniedException("You must be admin user to import sets.", 0, 0, null, 0, null, null, null);

		NamedSet newSet = createSet(data, buildSetPath(NamedSet.readName(data)));
		newSet.setIsDefault(false);
		String baseName = newSet.getName();
		for (int suffix = 1; ; suffix++)
		{
			try
			{
				JPack serverResult = preferences.createNamedSet(getItemType(), newSet.getName(), isShared(), newSet.getPack());
				NamedSet result = createSet(serverResult, buildSetPath(NamedSet.readName(serverResult)));
				register(result.getName(), append(result.getPack()), result);
				return result;
			}
			catch (InvalidNameException e)
			{
				switch (duplicatesMode)
				{
					case ADD_NUMBER:
						newSet.setName(baseName + ' ' + suffix);
						break;
					case REPLACE:
						NamedSet existingSet = getSet(baseName);
						if (existingSet != null && existingSet.isDefault())
							newSet.setIsDefault(true);
						remove(baseName);
						register(baseName, append(newSet.getPack()), newSet);
						save(true);
						return newSet;
					default:
						return null;
				}
			}
		}
	}

	/**
	 * The renamed set keeps its position in the list.
	 */
	public synchronized void rename(String newName, Item item, boolean keepDisplayNames, boolean keepDescriptions)
		throws InvalidNameException, CumulusException
	{
		NamedSet setToRename = checkItem(item);
		String oldName = setToRename.getName();
		int pos = getPos(oldName);

		preferences.renameNamedSet(getItemType(), oldName, newName);
		setToRename.setName(newName);
		if (!keepDisplayNames)
			setToRename.clearDisplayNames();
		if (!keepDescriptions)
			setToRename.clearDescriptions();

		remove(oldName);
		insert(setToRename.getPack(), pos);
		register(newName, pos, setToRename);
	}

	public void delete(Item item) throws CumulusException
	{
		NamedSet setToDelete = checkItem(item);
		preferences.deleteNamedSet(getItemType(), setToDelete.getName());
		remove(setToDelete.getName());
	}

	/**
	 * Clears the default flag of every other set.
	 */
	public void setAsDefault(Item item)
	{
		NamedSet newDefaultSet = checkItem(item);
		for (String name : getSetNames())
			getSet(name).setIsDefault(false);
		newDefaultSet.setIsDefault(true);
	}

	public Item getItem(String id)
	{
		return getSet(id);
	}

	public Collection<String> getItemIDs()
	{
		return getSetNames();
	}

	public String getPath()
	{
		return path;
	}

	protected static boolean hasChildClasses()
	{
		return true;
	}
}
