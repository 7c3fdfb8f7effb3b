/*
 * Stores a condition on a field whose values come from a fixed list of enum entries, saved as a
 * match mode and a list of selected integer IDs in a JPack-backed preference node. Both options
 * are read and written through keys that the static block builds from the registry.
 * checkConfiguration requires at least one ID for the two comparing modes. toDisplayString turns
 * each ID into its localized entry name through the field definition, while toQueryString writes
 * the IDs as raw numbers.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.utils.BundleCache;
import com.norridex.cumulus.utils.CollectionUtilities;
import com.norridex.cumulus.utils.InvalidStateException;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.LanguageManager;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class QueryConditionStringEnum extends QueryConditionBase
{
	/**
	 * The id of each constant is what setMatchMode persists, so existing ids must stay unchanged
	 * for stored conditions to read back correctly.
	 */
	public enum MatchMode
	{
		HAS_VALUE(0),
		HAS_NO_VALUE(1),
		CONTAINS(2),
		DOESNT_CONTAIN(3);

		private int id;

		MatchMode(int id)
		{
		  this.id = id;
		}

		public int getID()
		{
		  return id;
		}

		/**
		 * A stored id that no constant has throws EnumConstantNotPresentException instead of
		 * returning null.
		 */
		public static MatchMode find(int id)
		{
			for (MatchMode matchMode : values())
			{
				if (matchMode.id == id)
				{
					return matchMode;
				}
			}
			throw new EnumConstantNotPresentException(MatchMode.class, String.valueOf(id));
		}
	}
	private static final BundleCache bundleCache = BundleCache.getCacheInstance(QueryConditionStringEnum.class.getClassLoader(), "cjc");


	/**
	 * These indexes must match the positions of their entries in registry and in dataKeys.
	 */
	private static final int MATCH_MODE		= 0;
	private static final int ENUM_ID_LIST_VALUES	= 1;   // list of selected enum IDs

	protected static final BaseManager.RegistryEntry[] registry =
	{
		new BaseManager.RegistryEntry("MaMo", Integer.TYPE, "Match Mode", false),
		new BaseManager.RegistryEntry("LVal", int[].class, "List of Selected IDs", false),
	};

	protected static final int[] dataKeys = new int[registry.length];
	protected static final Map<String,Class> pathEntryToClass = new HashMap<String,Class>();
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


	QueryConditionStringEnum(	JPack coreData,
								Saver saver,
								String path,
								PreferencesImpl preferences,
								BaseManager.ChangeManager changeManager)
	{
		super(coreData, saver, path, preferences, changeManager);
	}


	protected static boolean hasChildClasses()
	{
		return false;
	}


	public MatchMode getMatchMode()
	{
		// Passes CONTAINS as the default match mode id.
		return MatchMode.find(getOption(dataKeys[MATCH_MODE], MatchMode.CONTAINS.getID()));
	}

	public void setMatchMode(MatchMode matchMode)
	{
		setOption(dataKeys[MATCH_MODE], matchMode.getID());
	}

	public List<Integer> getEnumIDListValues()
	{
		// Passes an empty int array as the default, so the result is an empty list rather than
		// null when no IDs are given.
		return CollectionUtilities.toList(getOption(dataKeys[ENUM_ID_LIST_VALUES], new int[0]));
	}

	public void setEnumIDListValues(List<Integer> values)
	{
		setOption(dataKeys[ENUM_ID_LIST_VALUES], CollectionUtilities.toIntArray(values));
	}

	public void checkConfiguration(Locale locale) throws InvalidStateException
	{
		// HAS_VALUE and HAS_NO_VALUE need no selected IDs; the two comparing modes fail when the
		// ID list is empty.
		if (((getMatchMode() == MatchMode.CONTAINS) || (getMatchMode() == MatchMode.DOESNT_CONTAIN)) && getEnumIDListValues().isEmpty())
		{
			throw new InvalidStateException(	bundleCache.getStringFromBundle(
													locale,
													"querycondition.itemlist.checkerror.selectavalue"));
		}
	}

	public String toDisplayString(Locale locale, FieldDefinition fieldDefinition)
	{
		int cumulusLanguageId = LanguageManager.getCumulusLanguageId(locale);
		StringBuilder stringBuilder = new StringBuilder(fieldDefinition.getName(cumulusLanguageId, true, false));

		String currentSeparator = null;
		String currentOperator = null;

		MatchMode matchMode = getMatchMode();
		switch (matchMode)
		{
			case HAS_VALUE:
			{
				stringBuilder.append(' ');
				stringBuilder.append(bundleCache.getStringFromBundle(locale, "querycondition.generic.hasvalue"));
				break;
			}
			case HAS_NO_VALUE:
			{
				stringBuilder.append(' ');
				stringBuilder.append(bundleCache.getStringFromBundle(locale, "querycondition.generic.hasnovalue"));
				break;
			}
			case CONTAINS:
			case DOESNT_CONTAIN:
			{
				boolean containsMode = matchMode == MatchMode.CONTAINS;
				List<Integer> listValues = getEnumIDListValues();
				// The separator has no trailing space because the operator starts with one. For
				// example, CONTAINS with names Red and Blue reads Color is "Red" or is "Blue".
				currentSeparator = ' ' + (containsMode ? bundleCache.getStringFromBundle(locale, "querycondition.generic.or") : bundleCache.getStringFromBundle(locale, "querycondition.generic.and"));
				currentOperator = ' ' + (containsMode ? bundleCache.getStringFromBundle(locale, "querycondition.generic.is") : bundleCache.getStringFromBundle(locale, "querycondition.generic.isnot")) + ' ';
				boolean appended = false;
				for (Integer listValue : listValues)
				{
					// If the name lookup throws for an ID, the builder is cut back to this length,
					// which drops that item's separator and operator too. appended stays
					// unchanged, so the next value does not get a stray leading separator.
					int lengthBefore = stringBuilder.length();
					if (appended)
					{
						stringBuilder.append(currentSeparator);
					}
					stringBuilder.append(currentOperator);
					try
					{
						stringBuilder.append('"');
						stringBuilder.append(fieldDefinition.getStringEnumName(listValue.intValue(), cumulusLanguageId));
						stringBuilder.append('"');
						appended = true;
					}
					catch (Exception ex)
					{
						stringBuilder.setLength(lengthBefore);
					}
				}
				break;
			}
			default:
				break;
		}
		return stringBuilder.toString();
	}

	@Override
	public String toQueryString(Locale locale, FieldDefinition fieldDefinition)
	{
		StringBuilder stringBuilder = new StringBuilder("(");
		String fieldUID = '"'+fieldDefinition.getCanonicalFieldReference(false)+':'+fieldDefinition.getName()+'"';

		String currentSeparator = null;
		String currentOperator = null;

		// The field reference is written before the switch, so every mode starts with it; extra
		// IDs add it again after each separator.
		stringBuilder.append(fieldUID);

		MatchMode matchMode = getMatchMode();
		switch (matchMode)
		{
			case HAS_VALUE:
			{
				stringBuilder.append(" *");
				break;
			}
			case HAS_NO_VALUE:
			{
				stringBuilder.append(" !*");
				break;
			}
			case CONTAINS:
			case DOESNT_CONTAIN:
			{
				boolean matchesMode = matchMode == MatchMode.CONTAINS;
				// value interpretation 7 marks a field holding multiple values
				boolean multipleValue = fieldDefinition.getValueInterpretation() == 7;
				List<Integer> listValues = getEnumIDListValues();
				// CONTAINS accepts any selected ID and joins with ||; DOESNT_CONTAIN must exclude
				// every ID and joins with &&.
				currentSeparator = matchesMode ? " || " : " && ";
				if (multipleValue)
				{
					// A multi-valued field is tested with the contains operators; any other field
					// uses equality.
					currentOperator = matchesMode ? " ? " : " !? ";
				}
				else
				{
					currentOperator = matchesMode ? " == " : " != ";
				}
				boolean appended = false;
				// IDs are written as unquoted numbers. For example, CONTAINS on a single-valued
				// field with IDs 3 and 5 gives ("f" == 3 || "f" == 5), and an empty list gives
				// ("f").
				for (Integer enumID : listValues)
				{
					if (appended)
					{
						stringBuilder.append(currentSeparator);
						stringBuilder.append(fieldUID);
					}
					stringBuilder.append(currentOperator);
					stringBuilder.append(enumID.intValue());
					appended = true;
				}
				break;
			}
			default:
				break;
		}
		stringBuilder.append(')');
		return stringBuilder.toString();
	}
}
