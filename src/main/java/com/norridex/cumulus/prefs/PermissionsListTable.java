/*
 * Keeps two ordered lists of user-or-role/permission pairs for one table, grants and removals,
 * each stored under its own option key as a list pack of strings joined by a tab. Every mutator
 * goes through change, which reads a whole list with read, edits it as an ordered set and writes
 * it back only when the set changed.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The permissions a permission template grants or removes on one table, per user or role.
 * Each grant is stored as the string "userOrRole permission" in a list pack.
 */
public class PermissionsListTable extends BaseManager
{
	static final int KEY_TABLE_NAME = JPack.buildKey("TNam");
	private static final int KEY_TABLE_DISPLAY_NAME = JPack.buildKey("TDNm");
	private static final int KEY_ASSIGNMENTS = JPack.buildKey("Perm");
	private static final int KEY_REMOVEMENTS = JPack.buildKey("-Per");
	private static final String SEPARATOR = "\t";

	protected PermissionsListTable(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager)
	{
		super(coreData, saver, path, preferences, changeManager);
	}

	public String getTableName()
	{
		return getOption(KEY_TABLE_NAME, (String) null);
	}

	public String getTableDisplayName()
	{
		// Falls back to the table name when no display name is stored.
		return getOption(KEY_TABLE_DISPLAY_NAME, getTableName());
	}

	public void addPermission(String userOrRole, String permission)
	{
		// A grant also drops any removal of the same pair, so after addPermission("editors",
		// "read") only the assignments list holds that pair.
		change(KEY_ASSIGNMENTS, userOrRole, permission, true);
		change(KEY_REMOVEMENTS, userOrRole, permission, false);
	}

	public void addPermissionRemoval(String userOrRole, String permission)
	{
		change(KEY_REMOVEMENTS, userOrRole, permission, true);
		change(KEY_ASSIGNMENTS, userOrRole, permission, false);
	}

	public void removePermission(String userOrRole, String permission)
	{
		change(KEY_ASSIGNMENTS, userOrRole, permission, false);
	}

	public void removePermissionRemoval(String userOrRole, String permission)
	{
		change(KEY_REMOVEMENTS, userOrRole, permission, false);
	}

	public boolean hasPermission(String userOrRole, String permission)
	{
		return read(KEY_ASSIGNMENTS).contains(userOrRole + SEPARATOR + permission);
	}

	public boolean hasPermissionRemoval(String userOrRole, String permission)
	{
		return read(KEY_REMOVEMENTS).contains(userOrRole + SEPARATOR + permission);
	}

	/**
	 * Every user or role that is granted or denied something on this table.
	 */
	public Collection<String> getUserAndRoleNames()
	{
		Set<String> result = new LinkedHashSet<String>();
		for (String entry : read(KEY_ASSIGNMENTS))
			result.add(entry.substring(0, entry.indexOf(SEPARATOR)));
		for (String entry : read(KEY_REMOVEMENTS))
			result.add(entry.substring(0, entry.indexOf(SEPARATOR)));
		return result;
	}

	private Set<String> read(int key)
	{
		Set<String> result = new LinkedHashSet<String>();
		// An unset key falls back to an empty list pack, so it reads as an empty set.
		JPack list = getOption(key, JPack.newListPack());
		for (int i = 0; i < list.countItems(); i++)
			result.add(list.getStringAt(i));
		return result;
	}

	private void change(int key, String userOrRole, String permission, boolean add)
	{
		Set<String> entries = read(key);
		String entry = userOrRole + SEPARATOR + permission;
		// Set.add is false for a duplicate and Set.remove false for an absent entry, so a no-op
		// writes nothing; otherwise the list is rebuilt in set order, new entries last.
		if (add ? entries.add(entry) : entries.remove(entry))
		{
			JPack list = JPack.newListPack();
			for (String e : entries)
				list.putStringAt(e);
			setOption(key, list);
		}
	}
}
