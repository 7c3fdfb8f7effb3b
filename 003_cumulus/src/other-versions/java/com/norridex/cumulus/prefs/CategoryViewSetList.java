/*
 * Manages the list of category view sets stored as child packs of coreData and implements the
 * generic ItemManager operations on it. Each set is a CategoryViewSet wrapped around one child
 * pack, with a path built from its name. Wrappers are created on demand and kept in a registry
 * keyed by name and list position. Copy, rename and delete first call the matching PreferencesImpl
 * operation and only then change the local list and registry. The Item overloads check the runtime
 * type and forward to the typed methods.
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

/**
 * Class implementing a list of CategoryViewSet.
 */
public class CategoryViewSetList extends ListPackManager implements ItemManager
{
	protected CategoryViewSetList(JPack coreData, Saver saver, String path,
			PreferencesImpl preferences, ChangeManager changeManager)
	{
		super(coreData, saver, path, preferences, changeManager);
	}

	/**
	 * Copy the category view set
	 * 
	 * @param name New set name
	 * @param source Set to copy
	 * @throws InvalidNameException
	 * @throws CumulusException
	 *             Exception thrown from OS or system error
	 */
	public synchronized CategoryViewSet copy(String name, CategoryViewSet source)
			throws CumulusException, InvalidNameException
	{
		// Both checks run before preferences is touched, so bad input creates nothing.
		if (source == null)
		{
			throw new NullPointerException("source is null");
		}
		
		if (Str.isEmpty(name))
		{
			throw new InvalidNameException("Empty name not allowed.");
		}

		// The preferences side is created first; if it throws, nothing is added to the local list.
		preferences.createCategoryViewSet(name, isShared(), source);

		// The copy gets its own JPack built from the source's data, so renaming and clearing the
		// default flag below act on the copy, not on the source.
		JPack cpack = new JPack(source.getPack().getData());
		CategoryViewSet set = new CategoryViewSet(cpack, saver,
				BaseManager.buildPath(path, CategoryViewSet.getPKKeys(),
						CategoryViewSet.getPKValues(name)), preferences,
				changeManager);

		set.setName(name);
		// Only one set is meant to carry the default flag, so a copy never inherits it.
		set.setIsDefault(false);
		// The position returned by append is what register stores, tying the name to the new
		// pack's index.
		int pos = append(set.getPack());
		register(name, pos, set);
		return set;
	}

	/**
	 * Clears the default flag of all sets and makes the given set the default.
	 * 
	 * @param set the set to become the default
	 */
	public void setAsDefault(CategoryViewSet set)
	{
		// Each set is fetched by name so that every child pack, even one not yet wrapped, gets its
		// flag cleared before the given set is marked.
		List names = getCategoryViewSetNames();
		for (Iterator iter = names.iterator(); iter.hasNext();)
		{
			String type = (String) iter.next();
			CategoryViewSet categoryViewSet = getCategoryViewSet(type);
			categoryViewSet.setIsDefault(false);
		}

		set.setIsDefault(true);
	}

	/**
	 * Renames a category view set
	 * 
	 * @param name New set name
	 * @param set Set to rename
	 * @throws InvalidNameException
	 * @throws CumulusException
	 *             Exception thrown from OS or system error
	 */
	public synchronized void rename(String name, CategoryViewSet set)
			throws CumulusException, InvalidNameException
	{
		String oldName = set.getName();
		// The position must be read before remove drops the old name; insert then puts the pack
		// back at the same index so list order is kept.
		int pos = getPos(oldName);
		// If the preferences rename throws, the local name, list and registry stay unchanged.
		preferences.renameCategoryViewSet(oldName, name);
		set.setName(name);
		remove(oldName);
		insert(set.getPack(), pos);
		register(name, pos, set);
	}

	/**
	 * Removes a category view set
	 * 
	 * @param set Set to remove
	 * @throws CumulusException
	 *             Exception thrown from OS or system error
	 */
	public void delete(CategoryViewSet set) throws CumulusException
	{
		preferences.deleteCategoryViewSet(set.getName());
		remove(set.getName());
	}

	public List getCategoryViewSetNames()
	{
		List result = new ArrayList();
		// Returns one entry per child pack in list order, for example three packs give three
		// names.
		int max = coreData.countItems();
		for (int i = 0; i < max; i++)
		{
			JPack core = null;
			try
			{
				core = coreData.getPackageAt(i);
			}
			catch (JPack.NoSuchElementException e)
			{
			}
			result.add(CategoryViewSet.readName(core));
		}
		return result;
	}

	public CategoryViewSet getCategoryViewSet(String name)
	{
		// Registered wrappers are returned directly; otherwise every child pack is scanned once.
		CategoryViewSet type = (CategoryViewSet) getBaseManager(name);

		if (type == null)
		{
			int max = coreData.countItems();
			for (int i = 0; i < max; i++)
			{
				JPack core = null;
				try
				{
					core = coreData.getPackageAt(i);
				}
				catch (JPack.NoSuchElementException e)
				{
				}
				String foundName = CategoryViewSet.readName(core);
				// Every unregistered pack found in the scan is wrapped and registered at its
				// index, so later lookups hit the registry. The name match is case-sensitive and
				// the first match wins.
				if (!isRegistered(foundName))
				{
					CategoryViewSet temp = new CategoryViewSet(core, saver,
							BaseManager.buildPath(path, CategoryViewSet
									.getPKKeys(), CategoryViewSet
									.getPKValues(foundName)), preferences,
							changeManager);
					register(foundName, i, temp);
					if (type == null && !Str.isEmpty(foundName)
							&& foundName.equals(name))
					{
						type = temp;
					}
				}
			}
		}

		return type;
	}

	public Item copy(String newname, Item item) throws InvalidNameException,
			CumulusException
	{
		// A null item fails the instanceof test and so also gets InvalidParameterException.
		if (item instanceof CategoryViewSet)
		{
			CategoryViewSet set = (CategoryViewSet) item;
			return copy(newname, set);
		}
		else
		{
			throw new InvalidParameterException(
					"Given item is not of type CategoryViewSet");
		}
	}

	public void delete(Item item) throws CumulusException
	{
		if (item instanceof CategoryViewSet)
		{
			CategoryViewSet set = (CategoryViewSet) item;
			delete(set);
		}
		else
		{
			throw new InvalidParameterException(
					"Given item is not of type CategoryViewSet");
		}
	}

	public Item getItem(String item)
	{
		return getCategoryViewSet(item);
	}

	public Collection getItemIDs()
	{
		return getCategoryViewSetNames();
	}

	public void rename(String newItem, Item item) throws InvalidNameException,
			CumulusException
	{
		if (item instanceof CategoryViewSet)
		{
			CategoryViewSet set = (CategoryViewSet) item;
			rename(newItem, set);
		}
		else
		{
			throw new InvalidParameterException(
					"Given item is not of type CategoryViewSet");
		}
	}

	public void setAsDefault(Item item)
	{
		if (item instanceof CategoryViewSet)
		{
			CategoryViewSet set = (CategoryViewSet) item;
			setAsDefault(set);
		}
		else
		{
			throw new InvalidParameterException(
					"Given item is not of type CategoryViewSet");
		}
	}

	protected static Class getChildClass(PathEntry pathEntry)
	{
		// checkType runs before the class is returned; every child of this list is a
		// CategoryViewSet.
		checkType(pathEntry);
		return CategoryViewSet.class;
	}

	protected static boolean hasChildClasses()
	{
		return true;
	}
}
