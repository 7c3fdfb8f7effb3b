package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.Str;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The list of category sub table configurations of a category view set, one CategoryViewSetTable per
 * table, identified by table name.
 */
public class CategoryViewSetTableList extends ListPackManager
{
	/**
	 * Every element of this list pack is a CategoryViewSetTable.
	 */
	protected static final RegistryEntry[] registry =
	{
		new RegistryEntry("List", CategoryViewSetTable.class, "Category View Set Table", true),
	};

	protected CategoryViewSetTableList(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager)
	{
		super(coreData, saver, path, preferences, changeManager);
	}

	/**
	 * The names of the configured tables, in list order. Items without a readable name are left
	 * out.
	 */
	public Set<String> getCategoryViewSetTableNames()
	{
		Set<String> result = new LinkedHashSet<String>();
		int maxSize = coreData.countItems();
		for (int i = 0; i < maxSize; i++)
		{
			try
			{
				String name = CategoryViewSetTable.readName(coreData.getPackageAt(i));
				if (name != null)
				{
					result.add(name);
				}
			}
			catch (JPack.NoSuchElementException e)
			{
				// ignore
			}
		}
		return result;
	}

	/**
	 * Returns the configuration of the given table, or null if the table has none.
	 */
	public CategoryViewSetTable getCategoryViewSetTable(String tableName)
	{
		// On a cache miss every unregistered item is wrapped and registered in one pass, so later
		// lookups hit the cache.
		CategoryViewSetTable table = (CategoryViewSetTable)getBaseManager(tableName);
		if (table == null)
		{
			int maxSize = coreData.countItems();
			for (int i = 0; i < maxSize; i++)
			{
				JPack core = null;
				try
				{
					core = coreData.getPackageAt(i);
				}
				catch (JPack.NoSuchElementException e)
				{
					continue;
				}
				String foundName = CategoryViewSetTable.readName(core);
				if (foundName != null && !isRegistered(foundName))
				{
					CategoryViewSetTable tableTemp = new CategoryViewSetTable(core, saver,
						buildPath(path, CategoryViewSetTable.getPKKeys(), CategoryViewSetTable.getPKValues(foundName)), preferences,
						changeManager);
					register(foundName, i, tableTemp);
					if (table == null && foundName.equals(tableName))
					{
						table = tableTemp;
					}
				}
			}
		}
		return table;
	}

	/**
	 * Returns the configuration of the given table. If the table has none yet, an empty one with
	 * the given display name is appended.
	 */
	public CategoryViewSetTable createCategoryViewSetTable(String tableName, String tableDisplayName)
	{
		CategoryViewSetTable table = getCategoryViewSetTable(tableName);
		if (table == null)
		{
			table = new CategoryViewSetTable(JPack.newRecordPack(), saver,
				buildPath(path, CategoryViewSetTable.getPKKeys(), CategoryViewSetTable.getPKValues(tableName)), preferences,
				changeManager);
			table.setTableName(tableName);
			if (!Str.isEmpty(tableDisplayName))
			{
				table.setTableDisplayName(tableDisplayName);
			}
			int pos = append(table.getPack());
			register(tableName, pos, table);
		}
		return table;
	}

	//Statics
	protected static Class getChildClass(PathEntry pathEntry)
	{
		checkType(pathEntry);
		return CategoryViewSetTable.class;
	}

	protected static boolean hasChildClasses()
	{
		return true;
	}
}
