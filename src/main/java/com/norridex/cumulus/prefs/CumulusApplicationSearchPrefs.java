/*
 * Reads and writes the application's search settings as typed values in one record pack, using
 * BaseManager's option accessors, and each getter supplies the value used when nothing is stored.
 * The quick search fields are a list pack of records, and each record holds a field GUID and a
 * name. QuickSeachFieldList is an inner class, so its changes go through the enclosing prefs'
 * setOption, and the whole list is stored again after each add or remove. QuickSearchField objects
 * only hold the two strings read and are not tied to the pack.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.constants.SortDirection;
import com.norridex.cumulus.utils.JPack;

import java.util.ArrayList;
import java.util.List;

/**
 * Typed view of the application's search settings, the search pack of the application's
 * ModulePreferences. Values are read from and written to that pack directly.
 */
public class CumulusApplicationSearchPrefs extends BaseManager
{
	private static final int KEY_MATCH_AT_LEAST_ONE_OR_ALL = JPack.buildKey("MaAO");
	private static final int KEY_SEARCH_FINDS_ABOVE = JPack.buildKey("SFAb");
	private static final int KEY_SEARCH_FINDS_BELOW = JPack.buildKey("SFBe");
	private static final int KEY_SEARCH_FINDS_RELATED = JPack.buildKey("SFRe");
	private static final int KEY_USE_QUICK_SEARCH_FIELD_LIST = JPack.buildKey("UQSL");
	private static final int KEY_QUICK_SEARCH_FIND_IN_ALL_LANGUAGES = JPack.buildKey("QSAL");
	private static final int KEY_KEEP_SELECTION = JPack.buildKey("KeSe");
	private static final int KEY_KEEP_SORTING = JPack.buildKey("KeSo");
	private static final int KEY_AUTOMATICALLY_SORT_NEWLY_OPENED_CATALOG = JPack.buildKey("ASNC");
	private static final int KEY_AUTOMATICALLY_SORT_NEWLY_OPENED_CATALOG_FIELD_GUID = JPack.buildKey("ASFG");
	private static final int KEY_AUTOMATICALLY_SORT_NEWLY_OPENED_CATALOG_FIELD_NAME = JPack.buildKey("ASFN");
	private static final int KEY_DEFAULT_SORT_DIRECTION = JPack.buildKey("DSoD");
	private static final int KEY_QUICK_SEARCH_FIELDS = JPack.buildKey("QSFL");
	private static final int KEY_FIELD_GUID = JPack.buildKey("FUID");
	private static final int KEY_FIELD_NAME = JPack.buildKey("FNam");

	public CumulusApplicationSearchPrefs(JPack coreData)
	{
		super(coreData, null);
	}

	public int getMatchAtLeastOneOrAll()
	{
		return getOption(KEY_MATCH_AT_LEAST_ONE_OR_ALL, 0);
	}

	public void setMatchAtLeastOneOrAll(int value)
	{
		setOption(KEY_MATCH_AT_LEAST_ONE_OR_ALL, value);
	}

	public boolean getSearchFindsAbove()
	{
		return getOption(KEY_SEARCH_FINDS_ABOVE, false);
	}

	public void setSearchFindsAbove(boolean value)
	{
		setOption(KEY_SEARCH_FINDS_ABOVE, value);
	}

	public boolean getSearchFindsBelow()
	{
		// Defaults to true, like keep-sorting; the other flags here default to false.
		return getOption(KEY_SEARCH_FINDS_BELOW, true);
	}

	public void setSearchFindsBelow(boolean value)
	{
		setOption(KEY_SEARCH_FINDS_BELOW, value);
	}

	public boolean getSearchFindsRelated()
	{
		return getOption(KEY_SEARCH_FINDS_RELATED, false);
	}

	public void setSearchFindsRelated(boolean value)
	{
		setOption(KEY_SEARCH_FINDS_RELATED, value);
	}

	public boolean useQuickSearchFieldList()
	{
		return getOption(KEY_USE_QUICK_SEARCH_FIELD_LIST, false);
	}

	public void setUseQuickSearchFieldList(boolean value)
	{
		setOption(KEY_USE_QUICK_SEARCH_FIELD_LIST, value);
	}

	public boolean getQuickSearchFindInAllLanguages()
	{
		return getOption(KEY_QUICK_SEARCH_FIND_IN_ALL_LANGUAGES, false);
	}

	public void setQuickSearchFindInAllLanguages(boolean value)
	{
		setOption(KEY_QUICK_SEARCH_FIND_IN_ALL_LANGUAGES, value);
	}

	public boolean isKeepSelection()
	{
		return getOption(KEY_KEEP_SELECTION, false);
	}

	public void setKeepSelection(boolean value)
	{
		setOption(KEY_KEEP_SELECTION, value);
	}

	public boolean isKeepSorting()
	{
		return getOption(KEY_KEEP_SORTING, true);
	}

	public void setKeepSorting(boolean value)
	{
		setOption(KEY_KEEP_SORTING, value);
	}

	public boolean automaticallySortNewlyOpenedCatalog()
	{
		return getOption(KEY_AUTOMATICALLY_SORT_NEWLY_OPENED_CATALOG, false);
	}

	public void setAutomaticallySortNewlyOpenedCatalog(boolean value)
	{
		setOption(KEY_AUTOMATICALLY_SORT_NEWLY_OPENED_CATALOG, value);
	}

	public String getAutomaticallySortNewlyOpenedCatalogFieldGUID()
	{
		// Null when nothing is stored; the GUID and the name are kept under separate keys and set
		// independently.
		return getOption(KEY_AUTOMATICALLY_SORT_NEWLY_OPENED_CATALOG_FIELD_GUID, (String) null);
	}

	public void setAutomaticallySortNewlyOpenedCatalogFieldGUID(String value)
	{
		setOption(KEY_AUTOMATICALLY_SORT_NEWLY_OPENED_CATALOG_FIELD_GUID, value);
	}

	public String getAutomaticallySortNewlyOpenedCatalogFieldName()
	{
		return getOption(KEY_AUTOMATICALLY_SORT_NEWLY_OPENED_CATALOG_FIELD_NAME, (String) null);
	}

	public void setAutomaticallySortNewlyOpenedCatalogFieldName(String value)
	{
		setOption(KEY_AUTOMATICALLY_SORT_NEWLY_OPENED_CATALOG_FIELD_NAME, value);
	}

	public SortDirection getDefaultSortDirection()
	{
		// With nothing stored, ASCENDING's ID is looked up, so ascending is the default.
		return SortDirection.find(getOption(KEY_DEFAULT_SORT_DIRECTION, SortDirection.ASCENDING.getID()));
	}

	public void setDefaultSortDirection(SortDirection direction)
	{
		setOption(KEY_DEFAULT_SORT_DIRECTION, direction.getID());
	}

	/**
	 * The user's quick search fields; changes to it are written into this pack.
	 */
	public QuickSeachFieldList getQuickSeachFieldList()
	{
		// Creates and stores an empty list first, so the wrapper below holds the stored pack,
		// which its add and remove then write back.
		if (!hasOption(KEY_QUICK_SEARCH_FIELDS))
			setOption(KEY_QUICK_SEARCH_FIELDS, JPack.newListPack());
		return new QuickSeachFieldList(getOption(KEY_QUICK_SEARCH_FIELDS, (JPack)null));
	}

	/**
	 * One quick search field: the field's GUID in text form and its name.
	 */
	public static class QuickSearchField
	{
		private String m_guid;
		private String m_name;

		QuickSearchField(String guid, String name)
		{
			m_guid = guid;
			m_name = name;
		}

		public String getGUID()
		{
			return m_guid;
		}

		public String getName()
		{
			return m_name;
		}
	}

	/**
	 * The list pack of quick search fields, one record pack per field.
	 */
	public class QuickSeachFieldList
	{
		private JPack m_list;

		QuickSeachFieldList(JPack list)
		{
			m_list = list;
		}

		public List<QuickSearchField> getFields()
		{
			List<QuickSearchField> result = new ArrayList<QuickSearchField>();
			// Records missing the GUID or the name throw from getString and are left out, so the
			// result can be shorter than countItems.
			for (int i = 0; i < m_list.countItems(); i++)
			{
				try
				{
					JPack entry = m_list.getPackageAt(i);
					result.add(new QuickSearchField(entry.getString(KEY_FIELD_GUID), entry.getString(KEY_FIELD_NAME)));
				}
				catch (JPack.NoSuchElementException e)
				{
					// skip broken entries
				}
			}
			return result;
		}

		public QuickSearchField addField(String guid, String name)
		{
			// Appended at the end with no check for a GUID already in the list, so the same field
			// can appear twice.
			JPack entry = JPack.newRecordPack();
			entry.putString(KEY_FIELD_GUID, guid);
			entry.putString(KEY_FIELD_NAME, name);
			m_list.putPackageAt(entry);
			// Stored again after every change; the returned object is a new value, not linked to
			// the record.
			setOption(KEY_QUICK_SEARCH_FIELDS, m_list);
			return new QuickSearchField(guid, name);
		}

		public void removeField(QuickSearchField field)
		{
			for (int i = 0; i < m_list.countItems(); i++)
			{
				try
				{
					// Matches on the GUID only and ignores the name; only the first matching
					// record is removed, nothing is stored when none matches, and a field with a
					// null GUID throws NullPointerException here.
					if (field.getGUID().equals(m_list.getPackageAt(i).getString(KEY_FIELD_GUID)))
					{
						m_list.deleteItemAt(i);
						setOption(KEY_QUICK_SEARCH_FIELDS, m_list);
						return;
					}
				}
				catch (JPack.NoSuchElementException e)
				{
					// skip broken entries
				}
			}
		}
	}
}
