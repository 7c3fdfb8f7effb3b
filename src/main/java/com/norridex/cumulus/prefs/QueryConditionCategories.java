/*
 * Holds a stored condition that tests a field for category membership, and turns it into localized
 * display text and a query string. The mode and a flat array of catalog and item id pairs are kept
 * as options under keys from `dataKeys`. `setCategories` and `getCategories` pack and unpack that
 * array, and both output methods read from it. `toDisplayString` also needs a MultiItemCollection
 * to turn category ids into names.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.AllCategoriesItemCollection;
import com.norridex.cumulus.CategoryItem;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.ItemIdentifier;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.exceptions.ItemNotFoundException;
import com.norridex.cumulus.utils.BundleCache;
import com.norridex.cumulus.utils.InvalidStateException;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.LanguageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class QueryConditionCategories extends QueryConditionBase
{

	private static final BundleCache bundleCache = BundleCache.getCacheInstance(QueryConditionDate.class.getClassLoader(), "cjc");

	/**
	 * Indexes into `registry` and `dataKeys`; they must follow the registry order.
	 */
	private static final int MATCH_MODE = 0;
	private static final int CATEGORIES = 1;

	protected static final BaseManager.RegistryEntry[] registry =
	{
		new BaseManager.RegistryEntry("MaMo", Integer.TYPE, "Match Mode", false),
		new BaseManager.RegistryEntry("EVal", Integer.TYPE, "List of Category IDs", false),
	};

	protected static final int[] dataKeys = new int[registry.length];
	protected static final Map<String, Class> pathEntryToClass = new HashMap<String, Class>();

	public enum MatchMode
	{
		HAS_VALUE(0),
		HAS_NO_VALUE(1),
		CONTAINS(2);

		private int id;

		private MatchMode(int id)
		{
			this.id = id;
		}

		public int getID()
		{
			return (id);
		}

		public static MatchMode find(int id)
		{
			for (MatchMode mode : values())
			{
				if (mode.id == id) return (mode);
			}
			throw (new EnumConstantNotPresentException(MatchMode.class, String.valueOf(id)));
		}
	}

	static
	{
		int dataSize = registry.length;
		for (int i = 0; i < dataSize; ++i)
		{
			dataKeys[i] = JPack.buildKey(registry[i].key);
			if (registry[i].childClass)
			{
				pathEntryToClass.put(registry[i].key, registry[i].clazz);
			}
		}
	}

	@SuppressWarnings("unused")
	QueryConditionCategories(JPack coreData, Saver saver, String path, PreferencesImpl preferences, BaseManager.ChangeManager parentChangeManager)
	{
		super(coreData, saver, path, preferences, parentChangeManager);
	}

	public MatchMode getMatchMode()
	{
		// CONTAINS is passed as the default mode; a stored id outside 0..2 makes `find` throw.
		return (MatchMode.find(getOption(dataKeys[MATCH_MODE], MatchMode.CONTAINS.id)));
	}

	public void setMatchMode(MatchMode mode)
	{
		setOption(dataKeys[MATCH_MODE], mode.id);
	}

	public void setCategories(List<ItemIdentifier> categories)
	{
		// Two ints per category: identifiers (1,5) and (2,9) become [1, 5, 2, 9].
		int[] data = new int[categories.size() * 2];
		for (int i = 0; i < categories.size(); i++)
		{
			ItemIdentifier itemID = categories.get(i);
			data[i * 2 + 0] = itemID.getCatalogID();
			data[i * 2 + 1] = itemID.getItemID();
		}
		setOption(dataKeys[CATEGORIES], data);
	}

	public List<ItemIdentifier> getCategories()
	{
		List<ItemIdentifier> result = new ArrayList<ItemIdentifier>();

		// An empty array is passed as the default, giving an empty list.
		int[] data = getOption(dataKeys[CATEGORIES], new int[0]);
		for (int i = 0; i < data.length; )
		{
			// Java evaluates the arguments left to right, so each pair is read as catalog then
			// item; this relies on the even length that `setCategories` writes.
			result.add(new ItemIdentifier(data[i++], data[i++]));
		}

		return (result);
	}

	public void checkConfiguration(Locale locale) throws InvalidStateException
	{
		// Only CONTAINS needs categories; the presence modes do not.
		if (getMatchMode() == MatchMode.CONTAINS)
		{
			List<ItemIdentifier> categories = getCategories();
			if (categories.isEmpty())
			{
				throw (new InvalidStateException(bundleCache.getStringFromBundle(locale, "querycondition.categories.checkerror.range")));
			}
		}
	}

	public String toDisplayString(Locale locale, FieldDefinition fieldDef, MultiItemCollection multiItemCollection)
	{
		int langID = LanguageManager.getCumulusLanguageId(locale);

		StringBuilder buffer = new StringBuilder(fieldDef.getName(langID, true, false));
		buffer.append(' ');

		MatchMode mode = getMatchMode();
		switch (mode)
		{
			case HAS_VALUE:
				buffer.append(bundleCache.getStringFromBundle(locale, "querycondition.generic.hasvalue"));
				break;

			case HAS_NO_VALUE:
				buffer.append(bundleCache.getStringFromBundle(locale, "querycondition.generic.hasnovalue"));
				break;

			case CONTAINS:
			{
				List<ItemIdentifier> itemIDs = getCategories();

				List<Integer> catalogIDs = multiItemCollection.getCatalogIDs();
				// One category collection per catalog is fetched and cached, so several categories
				// from the same catalog reuse the first lookup.
				Map<Integer, AllCategoriesItemCollection> cicCache = new HashMap<Integer, AllCategoriesItemCollection>(catalogIDs.size());

				buffer.append(bundleCache.getStringFromBundle(locale, "querycondition.generic.is"));

				String separatorOr = bundleCache.getStringFromBundle(locale, "querycondition.generic.or");
				boolean needSeparator = false;
				for (ItemIdentifier itemID : itemIDs)
				{
					buffer.append(' ');
					int catalogID = itemID.getCatalogID();
					// Categories whose catalog is not part of the given collection are left out of
					// the text.
					if (catalogIDs.contains(Integer.valueOf(catalogID)))
					{
						// Look for a cached CIC
						AllCategoriesItemCollection cic = cicCache.get(Integer.valueOf(catalogID));
						if (cic == null)
						{
							cic = multiItemCollection.getItemCollection(catalogID).getCatalog().getAllCategoriesItemCollection();
							// Put into CIC cache
							cicCache.put(Integer.valueOf(catalogID), cic);
						}
						try
						{
							// The separator is written only after a name has been written, so a
							// missing category adds no stray "or".
							if (needSeparator)
							{
								buffer.append(' ');
								buffer.append(separatorOr);
								buffer.append(' ');
							}
							CategoryItem categoryItem = cic.getCategoryItemByID(itemID.getItemID());

							buffer.append('"');
							// A category with no name value is shown as empty quotes.
							buffer.append(categoryItem.hasValue(GUID.UID_CAT_NAME) ? categoryItem.getStringValue(GUID.UID_CAT_NAME) : "");
							buffer.append('"');
							needSeparator = true;
						}
						catch (ItemNotFoundException ignored)
						{
						}
					}
				}

				break;
			}
		}

		return (buffer.toString());
	}

	@Override
	public String toQueryString(Locale locale, FieldDefinition fieldDef)
	{
		StringBuilder buffer = new StringBuilder("(");

		String canonicalFieldName = '"' + fieldDef.getCanonicalFieldReference(false) + ':' + fieldDef.getName() + '"';

		MatchMode mode = getMatchMode();
		switch (mode)
		{
			case HAS_VALUE:
				buffer.append(canonicalFieldName);
				buffer.append(" *");
				break;

			case HAS_NO_VALUE:
				buffer.append(canonicalFieldName);
				buffer.append(" !*");
				break;

			case CONTAINS:
			{
				List<ItemIdentifier> itemIDs = getCategories();

				boolean needSeparator = false;
				// Identifiers (3,17) and (4,2) give (("R:N" == ":U C3 17:") || ("R:N" == ":U C4
				// 2:")).
				for (ItemIdentifier itemID : itemIDs)
				{
					if (needSeparator)
					{
						buffer.append(" || ");
					}
					buffer.append('(');
					buffer.append(canonicalFieldName);
					buffer.append(" == \":U C");
					buffer.append(itemID.getCatalogID());
					buffer.append(' ');
					buffer.append(itemID.getItemID());
					buffer.append(':');
					buffer.append("\")");
					needSeparator = true;
				}

				break;
			}
		}

		// In CONTAINS mode with an empty list nothing is written between the brackets, giving ().
		buffer.append(')');

		return (buffer.toString());
	}

	protected static boolean hasChildClasses()
	{
		return (false);
	}

}
