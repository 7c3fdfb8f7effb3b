/*
 * Stores, validates and renders one query condition on a string field. Its five options (match
 * mode, operand text, comparison mode, master comparison mode and a list of existing values) are
 * kept in the inherited packed store and read and written through getOption/setOption with numeric
 * keys built once in the static block. Each enum getter turns the stored int back into a constant
 * and falls back to a default when the option is unset. checkConfiguration rejects a matching
 * condition that has nothing to match against. toDisplayString builds a localized sentence, and
 * toQueryString builds a parenthesized expression keyed by the field's GUID, which it cannot do
 * for existing-value conditions.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.db.statistics.FieldData;
import com.norridex.cumulus.db.statistics.StringFieldData;
import com.norridex.cumulus.utils.BundleCache;
import com.norridex.cumulus.utils.InvalidStateException;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.LanguageManager;
import com.norridex.cumulus.utils.Str;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class QueryConditionString extends QueryConditionBase
{
	/**
	 * Shared cache for the localized texts used in configuration errors and display strings.
	 */
	private static final BundleCache bundleCache = BundleCache.getCacheInstance(QueryConditionString.class.getClassLoader(), "cjc");
	
	/**
	 * Indexes into registry and dataKeys, so they must stay in the same order as the registry
	 * entries.
	 */
	private static final int MATCH_MODE					= 0;
	private static final int OPERAND_STRING				= 1;
	private static final int COMPARISON_MODE			= 2;
	private static final int MASTER_COMPARISON_MODE		= 3;
	private static final int COMPARISON_EXISTING_VALUES	= 4;
	/**
	 * All five entries have childClass false, so the static block leaves pathEntryToClass empty,
	 * which matches hasChildClasses returning false.
	 */
	protected static final BaseManager.RegistryEntry[] registry =
	{
		new BaseManager.RegistryEntry("MaMo", int.class, "Match Mode", false),
		new BaseManager.RegistryEntry("Oprd", String.class, "Operand String", false),
		new BaseManager.RegistryEntry("Comp", int.class, "Comparison Mode", false),
		new BaseManager.RegistryEntry("MCmp", int.class, "Master Comparison Mode", false),
		new BaseManager.RegistryEntry("EVal", JPack.class, "List of existing StringData Values", false),
	};
	
	protected static final int[] dataKeys = new int[registry.length];
	protected static final Map<String, Class> pathEntryToClass = new HashMap<>();
	static
	{
		int dataSize = registry.length;
		for(int i = 0; i < dataSize; i++)
		{
			// The packed key built here is the one every getter and setter below passes to
			// getOption, setOption or hasOption.
			dataKeys[i] = JPack.buildKey(registry[i].key);
			if(registry[i].childClass)
				pathEntryToClass.put(registry[i].key, registry[i].clazz);
		}
	}
	
	/**
	 * The ids are what gets persisted, so changing one changes the meaning of saved conditions;
	 * find throws EnumConstantNotPresentException for an unknown stored id instead of falling back
	 * to a default.
	 */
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
		
		public int getID() { return id; }
		
		public static MatchMode find(int id)
		{
			for(MatchMode matchMode : MatchMode.values())
				if(matchMode.id == id)
					return matchMode;
			throw new EnumConstantNotPresentException(MatchMode.class, String.valueOf(id));
		}
	}
	
	/**
	 * Only consulted when the master comparison mode is CUSTOM_VALUE_COMPARISON_MODE.
	 */
	public enum ComparisonMode
	{
		STARTS_WITH(0),
		IS_IDENTICAL(1),
		CONTAINS_PHRASE(2),
		CONTAINS_ANY_WORD(3),
		CONTAINS_ALL_WORDS(4);
		
		private int id;
		
		ComparisonMode(int id)
		{
			this.id = id;
		}
		
		public int getID() { return id; }
		
		public static ComparisonMode find(int id)
		{
			for(ComparisonMode comparisonMode : ComparisonMode.values())
				if(comparisonMode.id == id)
					return comparisonMode;
			throw new EnumConstantNotPresentException(ComparisonMode.class, String.valueOf(id));
		}
	}
	
	/**
	 * Chooses between comparing with the typed operand string and comparing with the stored list
	 * of existing values.
	 */
	public enum MasterComparisonMode
	{
		CUSTOM_VALUE_COMPARISON_MODE(0),
		EXISTING_VALUES(1);
		
		private int id;
		
		MasterComparisonMode(int id)
		{
			this.id = id;
		}
		
		public int getID() { return id; }
		
		public static MasterComparisonMode find(int id)
		{
			for(MasterComparisonMode masterComparisonMode : MasterComparisonMode.values())
				if(masterComparisonMode.id == id)
					return masterComparisonMode;
			throw new EnumConstantNotPresentException(MasterComparisonMode.class, String.valueOf(id));
		}
	}
	
	QueryConditionString(JPack coreData, Saver saver, String path, PreferencesImpl preferences, BaseManager.ChangeManager changeManager)
	{
		super(coreData, saver, path, preferences, changeManager);
	}
	
	public MatchMode getMatchMode()
	{
		// An unset match mode reads as MATCHES.
		return MatchMode.find(getOption(dataKeys[MATCH_MODE], MatchMode.MATCHES.id));
	}
	
	public void setMatchMode(MatchMode matchMode)
	{
		setOption(dataKeys[MATCH_MODE], matchMode.id);
	}
	
	public String getOperandString()
	{
		// Defaults to the empty string, which checkConfiguration rejects in the custom-value
		// matching modes.
		return getOption(dataKeys[OPERAND_STRING], "");
	}
	
	public void setOperandString(String queryString)
	{
		setOption(dataKeys[OPERAND_STRING], queryString);
	}
	
	public ComparisonMode getComparisonMode()
	{
		// An unset comparison mode reads as CONTAINS_PHRASE.
		return ComparisonMode.find(getOption(dataKeys[COMPARISON_MODE], ComparisonMode.CONTAINS_PHRASE.id));
	}
	
	public void setComparisonMode(ComparisonMode comparisonMode)
	{
		setOption(dataKeys[COMPARISON_MODE], comparisonMode.id);
	}
	
	public MasterComparisonMode getMasterComparisonMode()
	{
		// An unset master mode reads as CUSTOM_VALUE_COMPARISON_MODE, so existing values are only
		// used after being selected explicitly.
		return MasterComparisonMode.find(getOption(dataKeys[MASTER_COMPARISON_MODE], MasterComparisonMode.CUSTOM_VALUE_COMPARISON_MODE.id));
	}
	
	public void setMasterComparisonMode(MasterComparisonMode masterComparisonMode)
	{
		setOption(dataKeys[MASTER_COMPARISON_MODE], masterComparisonMode.id);
	}
	
	public List<StringFieldData> getComparisonExistingValues()
	{
		List<StringFieldData> result = new ArrayList<>();
		// With no stored list the result is an empty, newly built list rather than null.
		if (hasOption(dataKeys[COMPARISON_EXISTING_VALUES]))
		{
			JPack foundValueList = getOption(dataKeys[COMPARISON_EXISTING_VALUES], FallbackProvider.getListPackFallback());
			int valueCount = foundValueList.countItems();
			for (int i = 0; i < valueCount; i++)
			{
				try {
					// An entry that cannot be fetched is skipped, so the result can hold fewer
					// items than countItems reports.
					result.add(new StringFieldData(foundValueList.getPackageAt(i)));
				}
				catch (JPack.NoSuchElementException ex) {}
			}
		}
		return result;
	}
	
	public void setComparisonExistingValues(List<StringFieldData> values)
	{
		// A new list pack is built on each call, so the stored list is replaced as a whole, in the
		// order of values.
		JPack listOfValues = JPack.newListPack();
		for (StringFieldData value : values)
			listOfValues.putPackageAt(value.getPack());
		
		setOption(dataKeys[COMPARISON_EXISTING_VALUES], listOfValues);
	}
	
	public void checkConfiguration(Locale locale) throws InvalidStateException
	{
		// HAS_VALUE and HAS_NO_VALUE need no operand, so they always pass.
		if((getMatchMode() == MatchMode.MATCHES) || (getMatchMode() == MatchMode.DOESNT_MATCH))
		{
			if(getMasterComparisonMode() == MasterComparisonMode.EXISTING_VALUES)
			{
				if(getComparisonExistingValues().isEmpty())
					throw new InvalidStateException(bundleCache.getStringFromBundle(locale, "querycondition.string.checkerror.existingvaluefromtree"));
			}
			else
			{
				if(getOperandString().length() == 0)
					throw new InvalidStateException(bundleCache.getStringFromBundle(locale, "querycondition.string.checkerror.value"));
			}
		}
	}
	
	/**
	 * True in existing-values mode, which is the case where toQueryString throws for MATCHES and
	 * DOESNT_MATCH.
	 */
	@Override
	public boolean isFieldDataMode()
	{
		return getMasterComparisonMode() == MasterComparisonMode.EXISTING_VALUES;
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
	 * Starts with the field name in the locale's language and a space. For CONTAINS_ANY_WORD with
	 * operand "red;blue", the localized "contains" follows, then "red" and "blue" in quotes joined
	 * by the localized "or".
	 */
	public String toDisplayString(Locale locale, FieldDefinition fieldDefinition)
	{
		int cumulusLanguageId = LanguageManager.getCumulusLanguageId(locale);
		StringBuilder stringBuilder = new StringBuilder(fieldDefinition.getName(cumulusLanguageId));
		stringBuilder.append(' ');
		MatchMode matchMode = getMatchMode();
		switch (matchMode)
		{
			case HAS_VALUE:
			{
				stringBuilder.append(bundleCache.getStringFromBundle(locale, "querycondition.generic.hasvalue"));
				break;
			}
			case HAS_NO_VALUE:
			{
				stringBuilder.append(bundleCache.getStringFromBundle(locale, "querycondition.generic.hasnovalue"));
				break;
			}
			case MATCHES:
			case DOESNT_MATCH:
			{
				boolean matchesMode = matchMode == MatchMode.MATCHES;
				switch(getMasterComparisonMode())
				{
					case CUSTOM_VALUE_COMPARISON_MODE:
					{
						String customValue = getOperandString();
						String prefix = null;
						String[] strings = null;
						String stringsOperator = null;
						switch (getComparisonMode())
						{
							case CONTAINS_ALL_WORDS:
								prefix = ' ' + bundleCache.getStringFromBundle(locale, "querycondition.generic.contains") + ' ';
								// Splits on each semicolon or space. Adjacent separators yield
								// empty pieces, which are shown here as empty quotes, whereas
								// toQueryString drops them.
								strings = customValue.split("[; ]");
								stringsOperator = ' ' + bundleCache.getStringFromBundle(locale, "querycondition.generic.and") + ' ';
								break;
							case CONTAINS_ANY_WORD:
								prefix = ' ' + bundleCache.getStringFromBundle(locale, "querycondition.generic.contains") + ' ';
								strings = customValue.split("[; ]");
								stringsOperator = ' ' + bundleCache.getStringFromBundle(locale, "querycondition.generic.or") + ' ';
								break;
							case CONTAINS_PHRASE:
								prefix = ' ' + bundleCache.getStringFromBundle(locale, "querycondition.generic.contains") + ' ';
								break;
							case IS_IDENTICAL:
								prefix = ' ' + bundleCache.getStringFromBundle(locale, "querycondition.generic.is") + ' ';
								break;
							case STARTS_WITH:
								prefix = ' ' + bundleCache.getStringFromBundle(locale, "querycondition.generic.startswith") + ' ';
								break;
						}
						stringBuilder.append(prefix);
						// strings is non-null only for the two word modes. The phrase, identical
						// and starts-with modes quote the whole operand once.
						if(strings != null)
						{
							for (int i = 0; i < strings.length; i++)
							{
								String string = strings[i];
								if (i > 0)
									stringBuilder.append(stringsOperator);
								stringBuilder.append('"');
								stringBuilder.append(string);
								stringBuilder.append('"');
							}
							return stringBuilder.toString();
						}
						else
						{
							stringBuilder.append('"');
							stringBuilder.append(customValue);
							stringBuilder.append('"');
							return stringBuilder.toString();
						}
					}
				// Each value is preceded by "is" or "is not". Values are joined by "or" when
				// matching and by "and" when not matching, so an empty list leaves just the field
				// name.
				case EXISTING_VALUES:
					{
						List<StringFieldData> comparisonExistingValues = getComparisonExistingValues();
						String currentSeparator = ' ' + (matchesMode? bundleCache.getStringFromBundle(locale, "querycondition.generic.or") : bundleCache.getStringFromBundle(locale, "querycondition.generic.and"));
						String currentOperator = ' ' + (matchesMode? bundleCache.getStringFromBundle(locale, "querycondition.generic.is") : bundleCache.getStringFromBundle(locale, "querycondition.generic.isnot")) + ' ';
						boolean appended = false;
						for (StringFieldData listValue : comparisonExistingValues)
						{
							if (appended)
								stringBuilder.append(currentSeparator);
							stringBuilder.append(currentOperator);
							stringBuilder.append(listValue.getDisplayString());
							appended = true;
						}
						return stringBuilder.toString();
					}
				}
			}
		}
		// Reached only for HAS_VALUE and HAS_NO_VALUE, since the matching branches return earlier.
		return stringBuilder.toString();
	}
	
	/**
	 * Returns, for example, "(G *)" for HAS_VALUE, where G is the field's GUID text, or "(G ==
	 * \"abc\")" for IS_IDENTICAL matching "abc". The operand is placed between the quotes as it
	 * stands.
	 */
	@Override
	public String toQueryString(Locale locale, FieldDefinition fieldDefinition)
	{
		StringBuilder stringBuilder = new StringBuilder("(");
		GUID fieldUID = fieldDefinition.getFieldUID();
		MatchMode matchMode = getMatchMode();
		switch (matchMode)
		{
			case HAS_VALUE:
			{
				stringBuilder.append(fieldUID.toString()).append(" *");
				break;
			}
			case HAS_NO_VALUE:
			{
				stringBuilder.append(fieldUID.toString()).append(" !*");
				break;
			}
			case MATCHES:
			case DOESNT_MATCH:
			{
				boolean matchesMode = matchMode == MatchMode.MATCHES;
				switch(getMasterComparisonMode())
				{
					case CUSTOM_VALUE_COMPARISON_MODE:
					{
						stringBuilder.append(fieldUID.toString());
						ComparisonMode comparisonMode = getComparisonMode();
						switch (comparisonMode)
						{
							case CONTAINS_ALL_WORDS:
							case CONTAINS_ANY_WORD:
							{
								// These start as the not-matching, any-word values and are
								// switched below. Negation swaps the separator: not any word
								// joins the negated tests by &&, not all words by ||.
								String currentOperator = " !? \"";
								String currentSeparator = " || ";
								if (matchMode == MatchMode.MATCHES)
									currentOperator = " ? \"";
								if ((comparisonMode == ComparisonMode.CONTAINS_ALL_WORDS) == matchesMode)
									currentSeparator = " && ";
								// For example, DOESNT_MATCH with CONTAINS_ALL_WORDS and "red blue"
								// keeps " !? \"" and " || ", giving (G !? "red" || G !? "blue").
								String[] values = getOperandString().split("[; ]");
								boolean appended = false;
								for (String value : values)
								{
									// Empty pieces from adjacent separators are skipped. If every
									// piece is empty, only "(G)" remains.
									if (!Str.isEmpty(value))
									{
										// Each later test repeats the GUID because every
										// comparison names its own field.
										if (appended)
											stringBuilder.append(currentSeparator).append(fieldUID.toString());
										stringBuilder.append(currentOperator).append(value).append('"');
										appended = true;
									}
								}
								break;
							}
							case CONTAINS_PHRASE:
							{
								if (matchMode == MatchMode.MATCHES)
									stringBuilder.append(" ? \"");
								else
									stringBuilder.append(" !? \"");
								stringBuilder.append(getOperandString()).append('"');
								break;
							}
							case IS_IDENTICAL:
							{
								if (matchMode == MatchMode.MATCHES)
									stringBuilder.append(" == \"");
								else
									stringBuilder.append(" != \"");
								stringBuilder.append(getOperandString()).append('"');
								break;
							}
							case STARTS_WITH:
							{
								if (matchMode == MatchMode.MATCHES)
									stringBuilder.append(" ^ \"");
								else
									stringBuilder.append(" !^ \"");
								stringBuilder.append(getOperandString()).append('"');
								break;
							}
						}
						break;
					}
					case EXISTING_VALUES:
					{
						// Use isFieldDataMode to detect this case before calling; the existing
						// values are exposed through getFieldData instead.
						throw new UnsupportedOperationException("not supported for existing values");
					}
				}
				break;
			}
		}
		stringBuilder.append(')');
		return stringBuilder.toString();
	}
	
	protected static boolean hasChildClasses()
	{
		return false;
	}
}
