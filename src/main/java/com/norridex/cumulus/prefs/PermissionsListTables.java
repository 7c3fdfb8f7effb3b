/*
 * Wraps each table record of the list pack in a PermissionsListTable, found by matching its stored
 * table name. getTable caches one wrapper per position through register, so repeated lookups
 * return the same object, and createPermissionsListTable reuses an existing entry before appending
 * a new record.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

import java.util.Set;
import java.util.TreeSet;

/**
 * The table specific permissions of a permission template, one entry per table name.
 */
public class PermissionsListTables extends ListPackManager
{
	protected PermissionsListTables(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager)
	{
		super(coreData, saver, path, preferences, changeManager);
	}

	public Set<String> getPermissionsListTableNames()
	{
		// The TreeSet returns the names sorted and drops repeats.
		Set<String> result = new TreeSet<String>();
		for (int i = 0; i < coreData.countItems(); i++)
			result.add(getTable(i).getTableName());
		return result;
	}

	/**
	 * Null when the template has no entry for the table.
	 */
	public PermissionsListTable getPermissionsListTable(String tableName)
	{
		for (int i = 0; i < coreData.countItems(); i++)
		{
			PermissionsListTable table = getTable(i);
			if (tableName.equals(table.getTableName()))
				return table;
		}
		return null;
	}

	/**
	 * The existing entry of the table, or a new empty one.
	 */
	public PermissionsListTable createPermissionsListTable(String tableName, String tableDisplayName)
	{
		PermissionsListTable table = getPermissionsListTable(tableName);
		if (table == null)
		{
			// The new record holds the keys PermissionsListTable reads for its name and display
			// name, so the wrapper from getTable sees both at once.
			JPack pack = JPack.newRecordPack();
			pack.putString(PermissionsListTable.KEY_TABLE_NAME, tableName);
			pack.putString(JPack.buildKey("TDNm"), tableDisplayName);
			table = getTable(append(pack));
		}
		return table;
	}

	public void deletePermissionsListTable(PermissionsListTable table)
	{
		String tableName = table.getTableName();
		// Nothing is removed when no entry has the table's name; a match is removed by name.
		for (int i = 0; i < coreData.countItems(); i++)
		{
			if (tableName.equals(getTable(i).getTableName()))
			{
				remove(tableName);
				return;
			}
		}
	}

	private PermissionsListTable getTable(int pos)
	{
		PermissionsListTable table = (PermissionsListTable) getBaseManager(pos);
		if (table == null)
		{
			JPack core = coreData.getPackageAt(pos);
			String name = core.getString(PermissionsListTable.KEY_TABLE_NAME);
			table = new PermissionsListTable(core, saver, buildPath(name), preferences, changeManager);
			register(name, pos, table);
		}
		return table;
	}

	protected static boolean hasChildClasses()
	{
		return false;
	}
}
