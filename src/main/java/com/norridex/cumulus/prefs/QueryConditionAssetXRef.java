/*
 * Holds one stored query condition for a field of asset relations, and turns it into a localized
 * display text and a query string. A match mode and a list of GUIDs are kept as options under keys
 * from `dataKeys`, using the getOption/setOption calls this class inherits. `checkConfiguration`
 * requires a non-empty GUID list for the two list modes. `toDisplayString` and `toQueryString`
 * both read the mode first and walk the same GUID set, so they stay in step.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.utils.BundleCache;
import com.norridex.cumulus.utils.InvalidStateException;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.LanguageManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class QueryConditionAssetXRef extends QueryConditionBase
{

	/**
	 * Shared by every instance; it looks up the localized texts used by `checkConfiguration` and
	 * `toDisplayString`.
	 */
	private static final BundleCache bundleCache = BundleCache.getCacheInstance(QueryConditionAssetXRef.class.getClassLoader(), "cjc");

	/**
	 * These indexes point into both `registry` and `dataKeys`, so they must follow the order of
	 * the registry entries.
	 */
	private static final int MATCH_MODE = 0;
	private static final int ENUM_ID_LIST_VALUES = 1;

	protected static final BaseManager.RegistryEntry[] registry =
	{
		new BaseManager.RegistryEntry("MaMo", Integer.TYPE, "Match Mode", false),
		new BaseManager.RegistryEntry("LVal", int[].class, "List of Selected IDs", false),
	};

	/**
	 * Filled by the static block with one packed key per registry entry, at the same index.
	 */
	protected static final int[] dataKeys = new int[registry.length];

	protected static final Map<String, Class> pathEntryToClass = new HashMap<String, Class>();

	public enum MatchMode
	{
		HAS_VALUE(0),
		HAS_NO_VALUE(1),
		CONTAINS(2),
		DOESNT_CONTAIN(3);

		private int id;

		private MatchMode(int id)
		{
			this.id = id;
		}

		public int getID()
		{
			return (id);
		}

		/**
		 * Linear search over the ids: `find(2)` returns CONTAINS, while an id with no constant,
		 * such as 7, throws EnumConstantNotPresentException.
		 */
		public static MatchMode find(int id)
		{
			for (MatchMode mode : values())
			{
				if (mode.id == id)
				{
					return (mode);
				}
			}
			throw (new EnumConstantNotPresentException(MatchMode.class, String.valueOf(id)));
		}
	}

	/**
	 * Runs once at class load, before any instance can use `dataKeys`; only entries whose
	 * childClass flag is set are added to `pathEntryToClass`.
	 */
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
	QueryConditionAssetXRef(JPack coreData, Saver saver, String path, PreferencesImpl preferences, BaseManager.ChangeManager parentChangeManager)
	{
		super(coreData, saver, path, preferences, parentChangeManager);
	}

	public MatchMode getMatchMode()
	{
		// CONTAINS is passed as the default mode; a stored id outside 0..3 makes `find` throw.
		return (MatchMode.find(getOption(dataKeys[MATCH_MODE], MatchMode.CONTAINS.id)));
	}

	public void setMatchMode(MatchMode mode)
	{
		setOption(dataKeys[MATCH_MODE], mode.id);
	}

	public Set<GUID> getRelationIDValues()
	{
		// A HashSet collapses duplicate GUIDs from the stored list and does not keep their stored
		// order.
		Set<GUID> filteredValues = new HashSet<GUID>();

		JPack values = getOption(dataKeys[ENUM_ID_LIST_VALUES], FallbackProvider.getListPackFallback());
		int valuesCount = values.countItems();
		for (int i = 0; i < valuesCount; ++i)
		{
			filteredValues.add(values.getGuidAt(i));
		}

		return (filteredValues);
	}

	public void setRelationIDValues(Set<GUID> uids)
	{
		// The whole stored list is replaced, not merged; an empty set stores an empty list pack.
		JPack uidList = JPack.newListPack();
		for (GUID uid : uids)
		{
			uidList.putGUIDAt(uid);
		}

		setOption(dataKeys[ENUM_ID_LIST_VALUES], uidList);
	}

	public void checkConfiguration(Locale locale) throws InvalidStateException
	{
		MatchMode mode = getMatchMode();
		// Only the list modes need values; HAS_VALUE and HAS_NO_VALUE test for presence alone.
		if (mode == MatchMode.CONTAINS || mode == MatchMode.DOESNT_CONTAIN)
		{
			if (getRelationIDValues().isEmpty())
			{
				throw (new InvalidStateException(bundleCache.getStringFromBundle(locale, "querycondition.itemlist.checkerror.selectavalue")));
			}
		}
	}

	public String toDisplayString(Locale locale, FieldDefinition fieldDef)
	{
		int langID = LanguageManager.getCumulusLanguageId(locale);

		StringBuilder buffer = new StringBuilder(fieldDef.getName(langID, true, false));

		MatchMode mode = getMatchMode();
		switch (mode)
		{
			case HAS_VALUE:
				buffer.append(' ');
				buffer.append(bundleCache.getStringFromBundle(locale, "querycondition.generic.hasvalue"));
				break;

			case HAS_NO_VALUE:
				buffer.append(' ');
				buffer.append(bundleCache.getStringFromBundle(locale, "querycondition.generic.hasnovalue"));
				break;

			case CONTAINS:
			case DOESNT_CONTAIN:
			{
				boolean shouldContain = (mode == MatchMode.CONTAINS);

				Set<GUID> listValues = getRelationIDValues();

				// CONTAINS joins values with "or" and DOESNT_CONTAIN with "and"; with values A and
				// B this gives Field contains "A" or contains "B".
				String separatorPart = ' ' + (shouldContain ? bundleCache.getStringFromBundle(locale, "querycondition.generic.or") : bundleCache.getStringFromBundle(locale, "querycondition.generic.and"));
				String operatorPart = ' ' + (shouldContain ? bundleCache.getStringFromBundle(locale, "querycondition.generic.contains") : bundleCache.getStringFromBundle(locale, "querycondition.generic.doesntcontains")) + ' ';

				boolean needsOperator = false;
				for (GUID value : listValues)
				{
					if (needsOperator)
					{
						buffer.append(separatorPart);
					}
					buffer.append(operatorPart);
					try
					{
						buffer.append('"');
						// replace asset fields by names if necessary
						if (fieldDef.getFieldUID().equals(GUID.UID_REC_RELATED_MASTER_ASSETS))
						{
							if (value.equals(GUID.UID_ASSET_RELATION_CONTAINS))
							{
								buffer.append(bundleCache.getStringFromBundle(locale, "querycondition.assetxref.relations.contains"));
							}
							else if (value.equals(GUID.UID_ASSET_RELATION_IS_ALTERNATE))
							{
								buffer.append(bundleCache.getStringFromBundle(locale, "querycondition.assetxref.relations.alternate.master"));
							}
							else if (value.equals(GUID.UID_ASSET_RELATION_IS_VARIATION))
							{
								buffer.append(bundleCache.getStringFromBundle(locale, "querycondition.assetxref.relations.variation.master"));
							}
							else if (value.equals(GUID.UID_ASSET_RELATION_REFERENCES))
							{
								buffer.append(bundleCache.getStringFromBundle(locale, "querycondition.assetxref.relations.references"));
							}
						}
						else if (fieldDef.getFieldUID().equals(GUID.UID_REC_RELATED_SUB_ASSETS))
						{
							if (value.equals(GUID.UID_ASSET_RELATION_CONTAINS))
							{
								buffer.append(bundleCache.getStringFromBundle(locale, "querycondition.assetxref.relations.contains"));
							}
							else if (value.equals(GUID.UID_ASSET_RELATION_IS_ALTERNATE))
							{
								buffer.append(bundleCache.getStringFromBundle(locale, "querycondition.assetxref.relations.alternate.subrecord"));
							}
							else if (value.equals(GUID.UID_ASSET_RELATION_IS_VARIATION))
							{
								buffer.append(bundleCache.getStringFromBundle(locale, "querycondition.assetxref.relations.variation.subrecord"));
							}
							else if (value.equals(GUID.UID_ASSET_RELATION_REFERENCES))
							{
								buffer.append(bundleCache.getStringFromBundle(locale, "querycondition.assetxref.relations.references"));
							}
						}
						else
						{
							buffer.append(value.toString());
						}
						buffer.append('"');
						// Set only after a value was written in full, so the separator goes in
						// front of the second and each later value.
						needsOperator = true;
					}
					catch (Exception ignored)
					{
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

		// Built once and repeated before each extra term, so every alternative names the field
		// itself.
		String canonicalFieldName = '"' + fieldDef.getCanonicalFieldReference(false) + ':' + fieldDef.getName() + '"';

		buffer.append(canonicalFieldName);

		MatchMode mode = getMatchMode();
		switch (mode)
		{
			case HAS_VALUE:
				buffer.append(" *");
				break;

			case HAS_NO_VALUE:
				buffer.append(" !*");
				break;


			case CONTAINS:
			case DOESNT_CONTAIN:
			{
				boolean shouldContain = (mode == MatchMode.CONTAINS);

				Set<GUID> listValues = getRelationIDValues();

				String separatorPart = (shouldContain ? " || " : " && ");
				String operatorPart = (shouldContain ? " ? " : " !? ");

				boolean needsOperator = false;
				// With CONTAINS and GUIDs g1 and g2 the result is ("ref:name" ? g1 || "ref:name" ?
				// g2); an empty set leaves just ("ref:name"); term order follows the HashSet.
				for (GUID value : listValues)
				{
					if (needsOperator)
					{
						buffer.append(separatorPart);
						buffer.append(canonicalFieldName);
					}
					buffer.append(operatorPart);
					buffer.append(value.toString());
					needsOperator = true;
				}
				break;
			}
		}

		buffer.append(')');

		return (buffer.toString());
	}

	protected static boolean hasChildClasses()
	{
		return (false);
	}

}
