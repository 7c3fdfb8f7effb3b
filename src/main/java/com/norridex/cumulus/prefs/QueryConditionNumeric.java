package com.norridex.cumulus.prefs;

import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.db.statistics.FieldData;
import com.norridex.cumulus.utils.BundleCache;
import com.norridex.cumulus.utils.InvalidStateException;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.LanguageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Base of the query conditions on a field whose value is stored as a number (an int, long or double core
 * value). The field matches a range (either bound may be left out), one of a list of values or one of the
 * values picked from the existing field data. V is the type of the list values, D that of the field data.
 * Subclasses keep the typed range and list accessors and the formatting of a core value.
 */
public abstract class QueryConditionNumeric<V, D extends FieldData> extends QueryConditionBase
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

	private static final BundleCache bundleCache = BundleCache.getCacheInstance(QueryConditionNumeric.class.getClassLoader(), "cjc");

	/**
	 * These indices select from both registry and dataKeys, so they must follow the order of the
	 * registry array.
	 */
	private static final int MATCH_MODE					= 0;
	private static final int COMPARISON_MODE			= 1;
	protected static final int COMPARISON_RANGE_FROM_VALUE	= 2;
	protected static final int COMPARISON_RANGE_TO_VALUE	= 3;
	protected static final int COMPARISON_LIST_VALUES		= 4;
	private static final int COMPARISON_EXISTING_VALUES	= 5;

	/**
	 * The range bounds hold an int, long or double and the list an array of one of them, as the
	 * subclass stores it.
	 */
	protected static final BaseManager.RegistryEntry[] registry =
	{
		new BaseManager.RegistryEntry("MaMo", Integer.TYPE, "Match Mode", false),
		new BaseManager.RegistryEntry("Comp", Integer.TYPE, "Comparison Mode", false),
		new BaseManager.RegistryEntry("FrVa", Number.class, "Range From Value", false),
		new BaseManager.RegistryEntry("ToVa", Number.class, "Range To Value", false),
		new BaseManager.RegistryEntry("LVal", Object.class, "List of Values", false),
		new BaseManager.RegistryEntry("EVal", JPack.class, "List of existing Values", false),
	};

	protected static final int[] dataKeys = new int[registry.length];
	static
	{
		int dataSize = registry.length;
		for (int i = 0; i < dataSize; ++i)
		{
			dataKeys[i] = JPack.buildKey(registry[i].key);
		}
	}

	protected QueryConditionNumeric(JPack coreData, Saver saver, String path, PreferencesImpl preferences, BaseManager.ChangeManager changeManager)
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

	/**
	 * False where the field offers no existing values: EXISTING_VALUES is then no comparison mode of
	 * the condition and reads as an unknown one.
	 */
	protected boolean hasExistingValues()
	{
		return true;
	}

	public ComparisonMode getComparisonMode()
	{
		ComparisonMode comparisonMode = ComparisonMode.find(getOption(dataKeys[COMPARISON_MODE], ComparisonMode.RANGE.getID()));
		if ((comparisonMode == ComparisonMode.EXISTING_VALUES) && !hasExistingValues())
		{
			throw new EnumConstantNotPresentException(ComparisonMode.class, String.valueOf(comparisonMode.getID()));
		}
		return comparisonMode;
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

	public void invalidateComparisonRangeFromValue()
	{
		deleteOption(dataKeys[COMPARISON_RANGE_FROM_VALUE]);
	}

	public boolean isComparisonRangeToValueValid()
	{
		return hasOption(dataKeys[COMPARISON_RANGE_TO_VALUE]);
	}

	public void invalidateComparisonRangeToValue()
	{
		deleteOption(dataKeys[COMPARISON_RANGE_TO_VALUE]);
	}

	/**
	 * The range bound stored at COMPARISON_RANGE_FROM_VALUE or COMPARISON_RANGE_TO_VALUE, boxed; an
	 * unset bound reads as 0.
	 */
	protected abstract Number getComparisonRangeValue(int index);

	/**
	 * Returns a new list, empty while no values are stored.
	 */
	public abstract List<V> getComparisonListValues();

	protected abstract Number getCoreValue(V value);

	/**
	 * Wraps one entry of the stored existing values.
	 */
	protected abstract D newFieldData(JPack pack);

	/**
	 * A core value as the condition shows it.
	 */
	protected String toDisplayValue(Number coreValue, Locale locale)
	{
		return String.valueOf(coreValue);
	}

	/**
	 * A core value as the query writes it.
	 */
	protected String toQueryValue(Number coreValue)
	{
		return String.valueOf(coreValue);
	}

	/**
	 * Returns an empty list when the option is unset or the condition has no existing values. An
	 * entry that cannot be read is left out.
	 */
	public List<D> getComparisonExistingValues()
	{
		List<D> result = new ArrayList<D>();
		if (hasExistingValues() && hasOption(dataKeys[COMPARISON_EXISTING_VALUES]))
		{
			JPack foundValueList = getOption(dataKeys[COMPARISON_EXISTING_VALUES], FallbackProvider.getListPackFallback());
			int valueCount = foundValueList.countItems();
			for (int i = 0; i < valueCount; i++)
			{
				try
				{
					result.add(newFieldData(foundValueList.getPackageAt(i)));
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
	public void setComparisonExistingValues(List<D> values)
	{
		JPack listOfValues = JPack.newListPack();
		for (D value : values)
		{
			listOfValues.putPackageAt(value.getPack());
		}
		setOption(dataKeys[COMPARISON_EXISTING_VALUES], listOfValues);
	}

	@Override
	public boolean isFieldDataMode()
	{
		return hasExistingValues() && (getComparisonMode() == ComparisonMode.EXISTING_VALUES);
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
							stringBuilder.append(toDisplayValue(getComparisonRangeValue(COMPARISON_RANGE_FROM_VALUE), locale));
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
							stringBuilder.append(toDisplayValue(getComparisonRangeValue(COMPARISON_RANGE_TO_VALUE), locale));
						}
						break;
					case LIST:
						boolean appended = false;
						for (V value : getComparisonListValues())
						{
							if (appended)
							{
								stringBuilder.append(separator);
							}
							stringBuilder.append(operator);
							stringBuilder.append(toDisplayValue(getCoreValue(value), locale));
							appended = true;
						}
						break;
					case EXISTING_VALUES:
						appended = false;
						for (D value : getComparisonExistingValues())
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
							stringBuilder.append(toQueryValue(getComparisonRangeValue(COMPARISON_RANGE_FROM_VALUE)));
						}
						if (isComparisonRangeToValueValid())
						{
							if (fromValid)
							{
								stringBuilder.append(matchesMode ? " && " : " || ");
								stringBuilder.append(fieldUID);
							}
							stringBuilder.append(matchesMode ? " <= " : " > ");
							stringBuilder.append(toQueryValue(getComparisonRangeValue(COMPARISON_RANGE_TO_VALUE)));
						}
						break;
					case LIST:
						boolean appended = false;
						for (V value : getComparisonListValues())
						{
							if (appended)
							{
								stringBuilder.append(separator);
							}
							stringBuilder.append(fieldUID);
							stringBuilder.append(matchesMode ? " == " : " != ");
							stringBuilder.append(toQueryValue(getCoreValue(value)));
							appended = true;
						}
						break;
					case EXISTING_VALUES:
						appended = false;
						for (D value : getComparisonExistingValues())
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
