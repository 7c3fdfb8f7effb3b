package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.Str;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The list of record sub table configurations of a record view set, one RecordViewSetTable per
 * table, identified by table name.
 */
public class RecordViewSetTableList extends ListPackManager
{
	/**
	 * Every element of this list pack is a RecordViewSetTable.
	 */
	protected static final RegistryEntry[] registry =
	{
		new RegistryEntry("List", RecordViewSetTable.class, "Record View Set Table", true),
	};

	protected RecordViewSetTableList(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager)
	{
		super(coreData, saver, path, preferences, changeManager);
	}

	/**
	 * The names of the configured tables, in list order. Items without a readable name are left
	 * out.
	 */
	public Set<String> getRecordViewSetTableNames()
	{
		Set<String> result = new LinkedHashSet<String>();
		int maxSize = coreData.countItems();
		for (int i = 0; i < maxSize; i++)
		{
			try
			{
				String name = RecordViewSetTable.readName(coreData.getPackageAt(i));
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
	public RecordViewSetTable getRecordViewSetTable(String tableName)
	{
		// On a cache miss every unregistered item is wrapped and registered in one pass, so later
		// lookups hit the cache.
		RecordViewSetTable table = (RecordViewSetTable)getBaseManager(tableName);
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
				String foundName = RecordViewSetTable.readName(core);
				if (foundName != null && !isRegistered(foundName))
				{
					RecordViewSetTable tableTemp = new RecordViewSetTable(core, saver,
						buildPath(path, RecordViewSetTable.getPKKeys(), RecordViewSetTable.getPKValues(foundName)), preferences,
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
	public RecordViewSetTable createRecordViewSetTable(String tableName, String tableDisplayName)
	{
		RecordViewSetTable table = getRecordViewSetTable(tableName);
		if (table == null)
		{
			table = new RecordViewSetTable(JPack.newRecordPack(), saver,
				buildPath(path, RecordViewSetTable.getPKKeys(), RecordViewSetTable.getPKValues(tableName)), preferences,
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

	/**
	 * Removes the configuration of the given table.
	 */
	public void deleteRecordViewSetTable(RecordViewSetTable table)
	{
		remove(table.getTableName());
	}

	//Statics
	protected static Class getChildClass(PathEntry pathEntry)
	{
		checkType(pathEntry);
		return RecordViewSetTable.class;
	}

	protected static boolean hasChildClasses()
	{
		return true;
	}
}
