package com.norridex.cumulus.prefs;

import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.db.statistics.DataSizeFieldData;
import com.norridex.cumulus.db.statistics.FieldData;
import com.norridex.cumulus.fieldvalue.DataSizeFieldValue;
import com.norridex.cumulus.utils.BundleCache;
import com.norridex.cumulus.utils.InvalidStateException;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.LanguageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Query condition on a data size field (long integer core value). The field matches a range (either bound may be left out), one of a
 * list of values or one of the values picked from the existing field data.
 */
public class QueryConditionDataSizeLong extends QueryConditionBase
{
	public enum MatchMode
	{
		HAS_VALUE(0),
		HAS_NO_VALUE(1),
		MATCHES(2),
		DOESNT_MATCH(3);

		private int id;

		MatchMode(int id)
		{
			this.id = id;
		}

		public int getID()
		{
			return id;
		}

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

	public enum ComparisonMode
	{
		RANGE(0),
		LIST(1),
		EXISTING_VALUES(2);

		private int id;

		ComparisonMode(int id)
		{
			this.id = id;
		}

		public int getID()
		{
			return id;
		}

		public static ComparisonMode find(int id)
		{
			for (ComparisonMode comparisonMode : values())
			{
				if (comparisonMode.id == id)
				{
					return comparisonMode;
				}
			}
			throw new EnumConstantNotPresentException(ComparisonMode.class, String.valueOf(id));
		}
	}

	private static final BundleCache bundleCache = BundleCache.getCacheInstance(QueryConditionDataSizeLong.class.getClassLoader(), "cjc");

	/**
	 * These indices select from both registry and dataKeys, so they must follow the order of the
	 * registry array.
	 */
	private static final int MATCH_MODE					= 0;
	private static final int COMPARISON_MODE			= 1;
	private static final int COMPARISON_RANGE_FROM_VALUE	= 2;
	private static final int COMPARISON_RANGE_TO_VALUE		= 3;
	private static final int COMPARISON_LIST_VALUES		= 4;
	private static final int COMPARISON_EXISTING_VALUES	= 5;

	protected static final BaseManager.RegistryEntry[] registry =
	{
		new BaseManager.RegistryEntry("MaMo", Integer.TYPE, "Match Mode", false),
		new BaseManager.RegistryEntry("Comp", Integer.TYPE, "Comparison Mode", false),
		new BaseManager.RegistryEntry("FrVa", long.class, "Range From Value", false),
		new BaseManager.RegistryEntry("ToVa", long.class, "Range To Value", false),
		new BaseManager.RegistryEntry("LVal", long[].class, "List of Values", false),
		new BaseManager.RegistryEntry("EVal", JPack.class, "List of existing Values", false),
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

	QueryConditionDataSizeLong(JPack coreData, Saver saver, String path, PreferencesImpl preferences, BaseManager.ChangeManager changeManager)
	{
		super(coreData, saver, path, preferences, changeManager);
	}

	protected static boolean hasChildClasses()
	{
		return false;
	}

	public MatchMode getMatchMode()
	{
		return MatchMode.find(getOption(dataKeys[MATCH_MODE], MatchMode.MATCHES.getID()));
	}

	public void setMatchMode(MatchMode matchMode)
	{
		setOption(dataKeys[MATCH_MODE], matchMode.getID());
	}

	public ComparisonMode getComparisonMode()
	{
		return ComparisonMode.find(getOption(dataKeys[COMPARISON_MODE], ComparisonMode.RANGE.getID()));
	}

	public void setComparisonMode(ComparisonMode comparisonMode)
	{
		setOption(dataKeys[COMPARISON_MODE], comparisonMode.getID());
	}

	/**
	 * A bound is valid once it has been set and until it is invalidated; an unset bound reads as 0.
	 */
	public boolean isComparisonRangeFromValueValid()
	{
		return hasOption(dataKeys[COMPARISON_RANGE_FROM_VALUE]);
	}

	public long getComparisonRangeFromValue()
	{
		return getOption(dataKeys[COMPARISON_RANGE_FROM_VALUE], 0L);
	}

	public void setComparisonRangeFromValue(long value)
	{
		setOption(dataKeys[COMPARISON_RANGE_FROM_VALUE], value);
	}

	public void invalidateComparisonRangeFromValue()
	{
		deleteOption(dataKeys[COMPARISON_RANGE_FROM_VALUE]);
	}

	public boolean isComparisonRangeToValueValid()
	{
		return hasOption(dataKeys[COMPARISON_RANGE_TO_VALUE]);
	}

	public long getComparisonRangeToValue()
	{
		return getOption(dataKeys[COMPARISON_RANGE_TO_VALUE], 0L);
	}

	public void setComparisonRangeToValue(long value)
	{
		setOption(dataKeys[COMPARISON_RANGE_TO_VALUE], value);
	}

	public void invalidateComparisonRangeToValue()
	{
		deleteOption(dataKeys[COMPARISON_RANGE_TO_VALUE]);
	}

	/**
	 * Returns a new list, empty while no values are stored.
	 */
	public List<DataSizeFieldValue> getComparisonListValues()
	{
		long[] values = getOption(dataKeys[COMPARISON_LIST_VALUES], new long[0]);
		List<DataSizeFieldValue> result = new ArrayList<DataSizeFieldValue>(values.length);
		for (long value : values)
		{
			result.add(new DataSizeFieldValue(value));
		}
		return result;
	}

	/**
	 * Replaces the whole stored list.
	 */
	public void setComparisonListValues(List<DataSizeFieldValue> values)
	{
		long[] array = new long[values.size()];
		int i = 0;
		for (DataSizeFieldValue value : values)
		{
			array[i++] = value.getCoreValue();
		}
		setOption(dataKeys[COMPARISON_LIST_VALUES], array);
	}

	/**
	 * Returns an empty list when the option is unset. An entry that cannot be read is left out.
	 */
	public List<DataSizeFieldData> getComparisonExistingValues()
	{
		List<DataSizeFieldData> result = new ArrayList<DataSizeFieldData>();
		if (hasOption(dataKeys[COMPARISON_EXISTING_VALUES]))
		{
			JPack foundValueList = getOption(dataKeys[COMPARISON_EXISTING_VALUES], FallbackProvider.getListPackFallback());
			int valueCount = foundValueList.countItems();
			for (int i = 0; i < valueCount; i++)
			{
				try
				{
					result.add(new DataSizeFieldData(foundValueList.getPackageAt(i)));
				}
				catch (JPack.NoSuchElementException ex)
				{
				}
			}
		}
		return result;
	}

	/**
	 * Replaces the whole stored list.
	 */
	public void setComparisonExistingValues(List<DataSizeFieldData> values)
	{
		JPack listOfValues = JPack.newListPack();
		for (DataSizeFieldData value : values)
		{
			listOfValues.putPackageAt(value.getPack());
		}
		setOption(dataKeys[COMPARISON_EXISTING_VALUES], listOfValues);
	}

	@Override
	public boolean isFieldDataMode()
	{
		return getComparisonMode() == ComparisonMode.EXISTING_VALUES;
	}

	@Override
	public List<? extends FieldData> getFieldData()
	{
		return getComparisonExistingValues();
	}

	@Override
	public boolean isDoesNotMatchMode()
	{
		return getMatchMode() == MatchMode.DOESNT_MATCH;
	}

	/**
	 * MATCHES and DOESNT_MATCH need a bound in range mode, and at least one value in list and existing values
	 * mode. HAS_VALUE and HAS_NO_VALUE always pass.
	 */
	public void checkConfiguration(Locale locale) throws InvalidStateException
	{
		if ((getMatchMode() == MatchMode.MATCHES) || (getMatchMode() == MatchMode.DOESNT_MATCH))
		{
			switch (getComparisonMode())
			{
				case RANGE:
					if (!isComparisonRangeFromValueValid() && !isComparisonRangeToValueValid())
					{
						throw new InvalidStateException(bundleCache.getStringFromBundle(locale, "querycondition.number.checkerror.range"));
					}
					break;
				case LIST:
					if (getComparisonListValues().isEmpty())
					{
						throw new InvalidStateException(bundleCache.getStringFromBundle(locale, "querycondition.itemlist.checkerror.selectavalue"));
					}
					break;
				case EXISTING_VALUES:
					if (getComparisonExistingValues().isEmpty())
					{
						throw new InvalidStateException(bundleCache.getStringFromBundle(locale, "querycondition.string.checkerror.existingvaluefromtree"));
					}
					break;
			}
		}
	}

	/**
	 * In DOESNT_MATCH the wording is the negation: "prior to F or after T" instead of "from F and
	 * up to T", "is not A and is not B" instead of "is A or is B".
	 */
	public String toDisplayString(Locale locale, FieldDefinition fieldDefinition)
	{
		int cumulusLanguageId = LanguageManager.getCumulusLanguageId(locale);
		StringBuilder stringBuilder = new StringBuilder(fieldDefinition.getName(cumulusLanguageId, true, false));

		MatchMode matchMode = getMatchMode();
		switch (matchMode)
		{
			case HAS_VALUE:
				stringBuilder.append(' ');
				stringBuilder.append(bundleCache.getStringFromBundle(locale, "querycondition.generic.hasvalue"));
				break;
			case HAS_NO_VALUE:
				stringBuilder.append(' ');
				stringBuilder.append(bundleCache.getStringFromBundle(locale, "querycondition.generic.hasnovalue"));
				break;
			case MATCHES:
			case DOESNT_MATCH:
				boolean matchesMode = (matchMode == MatchMode.MATCHES);
				String separator = ' ' + bundleCache.getStringFromBundle(locale, matchesMode ? "querycondition.generic.or" : "querycondition.generic.and");
				String operator = ' ' + bundleCache.getStringFromBundle(locale, matchesMode ? "querycondition.generic.is" : "querycondition.generic.isnot") + ' ';
				switch (getComparisonMode())
				{
					case RANGE:
						boolean fromValid = isComparisonRangeFromValueValid();
						if (fromValid)
						{
							stringBuilder.append(' ');
							stringBuilder.append(bundleCache.getStringFromBundle(locale, matchesMode ? "querycondition.generic.from" : "querycondition.generic.priorto"));
							stringBuilder.append(' ');
							stringBuilder.append(new DataSizeFieldValue(getComparisonRangeFromValue()).getDisplayString(locale));
						}
						if (isComparisonRangeToValueValid())
						{
							if (fromValid)
							{
								stringBuilder.append(' ');
								stringBuilder.append(bundleCache.getStringFromBundle(locale, matchesMode ? "querycondition.generic.and" : "querycondition.generic.or"));
							}
							stringBuilder.append(' ');
							stringBuilder.append(bundleCache.getStringFromBundle(locale, matchesMode ? "querycondition.generic.upto" : "querycondition.generic.after"));
							stringBuilder.append(' ');
							stringBuilder.append(new DataSizeFieldValue(getComparisonRangeToValue()).getDisplayString(locale));
						}
						break;
					case LIST:
						boolean appended = false;
						for (DataSizeFieldValue value : getComparisonListValues())
						{
							if (appended)
							{
								stringBuilder.append(separator);
							}
							stringBuilder.append(operator);
							stringBuilder.append(new DataSizeFieldValue(value.getCoreValue()).getDisplayString(locale));
							appended = true;
						}
						break;
					case EXISTING_VALUES:
						appended = false;
						for (DataSizeFieldData value : getComparisonExistingValues())
						{
							if (appended)
							{
								stringBuilder.append(separator);
							}
							stringBuilder.append(operator);
							stringBuilder.append(value.getDisplayString());
							appended = true;
						}
						break;
				}
				break;
		}
		return stringBuilder.toString();
	}

	/**
	 * Range: ("f" >= F && "f" <= T), or ("f" < F || "f" > T) when not matching; a missing bound
	 * is left out. List: ("f" == A || "f" == B), or ("f" != A && "f" != B).
	 */
	@Override
	public String toQueryString(Locale locale, FieldDefinition fieldDefinition)
	{
		StringBuilder stringBuilder = new StringBuilder("(");
		String fieldUID = '"' + fieldDefinition.getCanonicalFieldReference(false) + ':' + fieldDefinition.getName() + '"';

		MatchMode matchMode = getMatchMode();
		switch (matchMode)
		{
			case HAS_VALUE:
				stringBuilder.append(fieldUID);
				stringBuilder.append(" *");
				break;
			case HAS_NO_VALUE:
				stringBuilder.append(fieldUID);
				stringBuilder.append(" !*");
				break;
			case MATCHES:
			case DOESNT_MATCH:
				boolean matchesMode = (matchMode == MatchMode.MATCHES);
				String separator = (matchesMode ? " || " : " && ");
				switch (getComparisonMode())
				{
					case RANGE:
						boolean fromValid = isComparisonRangeFromValueValid();
						stringBuilder.append(fieldUID);
						if (fromValid)
						{
							stringBuilder.append(matchesMode ? " >= " : " < ");
							stringBuilder.append(String.valueOf(getComparisonRangeFromValue()));
						}
						if (isComparisonRangeToValueValid())
						{
							if (fromValid)
							{
								stringBuilder.append(matchesMode ? " && " : " || ");
								stringBuilder.append(fieldUID);
							}
							stringBuilder.append(matchesMode ? " <= " : " > ");
							stringBuilder.append(String.valueOf(getComparisonRangeToValue()));
						}
						break;
					case LIST:
						boolean appended = false;
						for (DataSizeFieldValue value : getComparisonListValues())
						{
							if (appended)
							{
								stringBuilder.append(separator);
							}
							stringBuilder.append(fieldUID);
							stringBuilder.append(matchesMode ? " == " : " != ");
							stringBuilder.append(String.valueOf(value.getCoreValue()));
							appended = true;
						}
						break;
					case EXISTING_VALUES:
						appended = false;
						for (DataSizeFieldData value : getComparisonExistingValues())
						{
							if (appended)
							{
								stringBuilder.append(separator);
							}
							stringBuilder.append("(");
							stringBuilder.append(fieldUID);
							stringBuilder.append(matchesMode ? " >= " : " < ");
							stringBuilder.append(value.getRawMinValue());
							stringBuilder.append(matchesMode ? " && " : " || ");
							stringBuilder.append(fieldUID);
							stringBuilder.append(matchesMode ? " <= " : " > ");
							stringBuilder.append(value.getRawMaxValue());
							stringBuilder.append(")");
							appended = true;
						}
						break;
				}
				break;
		}
		stringBuilder.append(')');
		return stringBuilder.toString();
	}
}
