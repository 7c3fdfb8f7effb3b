/*
 * Stores one condition on a text field as options in a JPack-backed preference node and renders it
 * two ways: as a localized sentence for display and as a parenthesized query expression. The
 * getters and setters read and write those options through keys that the static block builds from
 * the registry, and each enum's numeric ID is the value that gets stored. checkConfiguration
 * rejects a comparing condition that has no operand or no picked values. toDisplayString and
 * toQueryString both branch first on the match mode, then on the master comparison mode, and then
 * on the comparison mode.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.FieldDefinition;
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
import java.util.regex.Pattern;

public class QueryConditionString extends QueryConditionBase
{
	/**
	 * The id of each constant is the value persisted by setMatchMode, so existing ids must stay
	 * unchanged for stored conditions to read back correctly.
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

		public int getID()
		{
		  return id;
		}

		/**
		 * Scans the constants one by one, so a stored id that no constant has, such as 9, throws
		 * EnumConstantNotPresentException instead of returning null; bad stored data therefore
		 * surfaces in the getters.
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

	/**
	 * Used only when the master mode is CUSTOM_VALUE_COMPARISON_MODE; in EXISTING_VALUES mode the
	 * stored comparison mode is ignored by both renderers.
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

	/**
	 * Selects between comparing against the typed operand string and comparing against values
	 * picked from existing field data.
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

		public int getID()
		{
			return id;
		}

		public static MasterComparisonMode find(int id)
		{
			for (MasterComparisonMode masterComparisonMode : values())
			{
				if (masterComparisonMode.id == id)
				{
					return masterComparisonMode;
				}
			}
			throw new EnumConstantNotPresentException(MasterComparisonMode.class, String.valueOf(id));
		}
	}
	/**
	 * Supplies the localized error messages and phrase fragments, which are looked up per locale
	 * under "querycondition.*" keys.
	 */
	private static final BundleCache bundleCache = BundleCache.getCacheInstance(QueryConditionString.class.getClassLoader(), "cjc");


	/**
	 * These indexes point into registry and dataKeys, so each one must equal the position of its
	 * entry in registry.
	 */
	private static final int MATCH_MODE				= 0;
	private static final int OPERAND_STRING			= 1;	// custom string operand
	private static final int COMPARISON_MODE		= 2;
	private static final int MASTER_COMPARISON_MODE	= 3;
	private static final int COMPARISON_EXISTING_VALUES	= 4;   // list of existing string field values

	/**
	 * Every entry passes false as its last flag, so none is a child class and pathEntryToClass
	 * stays empty.
	 */
	protected static final BaseManager.RegistryEntry[] registry =
	{
		new BaseManager.RegistryEntry("MaMo", Integer.TYPE, "Match Mode", false),
		new BaseManager.RegistryEntry("Oprd", String.class, "Operand String", false),
		new BaseManager.RegistryEntry("Comp", Integer.TYPE, "Comparison Mode", false),
		new BaseManager.RegistryEntry("MCmp", Integer.TYPE, "Master Comparison Mode", false),
		new BaseManager.RegistryEntry("EVal", JPack.class, "List of existing StringData Values", false),
	};

	protected static final int[] dataKeys = new int[registry.length];
	protected static final Map<String,Class> pathEntryToClass = new HashMap<String,Class>();
	/**
	 * Builds each registry key once, when the class loads; every getter and setter then uses
	 * dataKeys[index] rather than the raw string.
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

	/**
	 * Splits on a semicolon or a space, so "a;b c" gives a, b and c, while "a  b" gives an empty
	 * word between the two spaces.
	 */
	private static final Pattern WORD_SPLIT_PATTERN = Pattern.compile("[; ]");
	/**
	 * Each double quote or backslash is replaced by a backslash plus the matched character, so the
	 * text say "hi" becomes say \"hi\" inside a quoted query operand.
	 */
	private static final Pattern PATTERN_ESCAPE_QUOTES = Pattern.compile("(\"|\\\\)");


	QueryConditionString(	JPack coreData,
							Saver saver,
							String path,
							PreferencesImpl preferences,
							BaseManager.ChangeManager changeManager)
	{
		super(coreData, saver, path, preferences, changeManager);
	}

	/**
	 * Returns false, which agrees with the registry, where no entry is flagged as a child class.
	 */
	protected static boolean hasChildClasses()
	{
		return false;
	}

	public MatchMode getMatchMode()
	{
		// Passes the id of MATCHES as the default value to getOption.
		return MatchMode.find(getOption(dataKeys[MATCH_MODE], MatchMode.MATCHES.getID()));
	}

	public void setMatchMode(MatchMode matchMode)
	{
		setOption(dataKeys[MATCH_MODE], matchMode.getID());
	}

	public String getOperandString()
	{
		return getOption(dataKeys[OPERAND_STRING], "");
	}

	public void setOperandString(String queryString)
	{
		setOption(dataKeys[OPERAND_STRING], queryString);
	}

	public ComparisonMode getComparisonMode()
	{
		// Passes CONTAINS_PHRASE as the default value for the comparison mode.
		return ComparisonMode.find(getOption(dataKeys[COMPARISON_MODE], ComparisonMode.CONTAINS_PHRASE.getID()));
	}

	public void setComparisonMode(ComparisonMode comparisonMode)
	{
		setOption(dataKeys[COMPARISON_MODE], comparisonMode.getID());
	}

	public MasterComparisonMode getMasterComparisonMode()
	{
		return MasterComparisonMode.find(getOption(dataKeys[MASTER_COMPARISON_MODE], MasterComparisonMode.CUSTOM_VALUE_COMPARISON_MODE.getID()));
	}

	public void setMasterComparisonMode(MasterComparisonMode masterComparisonMode)
	{
		setOption(dataKeys[MASTER_COMPARISON_MODE], masterComparisonMode.getID());
	}

	/**
	 * Builds a new list on every call and returns it empty when the option is absent. A stored
	 * item whose package throws NoSuchElementException is skipped without any notice, so the
	 * result can be shorter than countItems.
	 */
	public List<StringFieldData> getComparisonExistingValues()
	{
		List<StringFieldData> result = new ArrayList<StringFieldData>();
		if (hasOption(dataKeys[COMPARISON_EXISTING_VALUES]))
		{
			JPack foundValueList = getOption(dataKeys[COMPARISON_EXISTING_VALUES], FallbackProvider.getListPackFallback());
			int valueCount = foundValueList.countItems();
			for (int i = 0; i < valueCount; i++)
			{
				try
				{
					result.add(new StringFieldData(foundValueList.getPackageAt(i)));
				}
				catch (JPack.NoSuchElementException ex)
				{
				}
			}
		}
		return result;
	}

	/**
	 * Replaces the entire stored list; an empty input stores an empty list pack rather than
	 * removing the option, so hasOption stays true afterwards.
	 */
	public void setComparisonExistingValues(List<StringFieldData> values)
	{
		JPack listOfValues = JPack.newListPack();
		for (StringFieldData value : values)
		{
			listOfValues.putPackageAt(value.getPack());
		}
		setOption(dataKeys[COMPARISON_EXISTING_VALUES], listOfValues);
	}

	/**
	 * HAS_VALUE and HAS_NO_VALUE always pass this check. For the two comparing modes,
	 * EXISTING_VALUES needs at least one picked value; any other master mode needs a non-empty
	 * operand string, whatever the comparison mode is.
	 */
	public void checkConfiguration(Locale locale) throws InvalidStateException
	{
		if ((getMatchMode() == MatchMode.MATCHES) || (getMatchMode() == MatchMode.DOESNT_MATCH))
		{
			if (getMasterComparisonMode() == MasterComparisonMode.EXISTING_VALUES)
			{
				if (getComparisonExistingValues().isEmpty())
				{
					throw new InvalidStateException(	bundleCache.getStringFromBundle(
															locale,
															"querycondition.string.checkerror.existingvaluefromtree"));
				}
			}
			else if (getOperandString().length() == 0)
			{
				throw new InvalidStateException(	bundleCache.getStringFromBundle(
														locale,
														"querycondition.string.checkerror.value"));
			}
		}
	}

	@Override
	public boolean isFieldDataMode()
	{
		// When this is true, callers read the condition's values from getFieldData, which returns
		// the picked existing values.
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
	 * Builds the sentence by taking the field's localized name and appending localized phrase
	 * fragments; the quoted values are not escaped here, unlike in toQueryString.
	 */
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
			case DOESNT_MATCH:
			case MATCHES:
			{
				boolean matchesMode = matchMode == MatchMode.MATCHES;

				MasterComparisonMode masterComparisonMode = getMasterComparisonMode();
				switch (masterComparisonMode)
				{
					case CUSTOM_VALUE_COMPARISON_MODE:
					{
						String customValue = getOperandString();
						String[] strings = null;

						switch (getComparisonMode())
						{
							case CONTAINS_ALL_WORDS:
							{
								currentOperator = ' ' + (matchesMode ? bundleCache.getStringFromBundle(locale, "querycondition.generic.contains") :
									bundleCache.getStringFromBundle(locale, "querycondition.generic.doesntcontains")) + ' ';
								// Each word becomes its own quoted term, joined by a localized
								// "and" or "or". For example, all-words with "red blue" reads Name
								// contains "red" and "blue". Empty pieces are kept and show up as
								// "".
								strings = WORD_SPLIT_PATTERN.split(customValue);
								currentSeparator = ' ' + bundleCache.getStringFromBundle(locale, "querycondition.generic.and") + ' ';
								break;
							}
							case CONTAINS_ANY_WORD:
							{
								currentOperator = ' ' + (matchesMode ? bundleCache.getStringFromBundle(locale, "querycondition.generic.contains") :
									bundleCache.getStringFromBundle(locale, "querycondition.generic.doesntcontains")) + ' ';
								strings = WORD_SPLIT_PATTERN.split(customValue);
								currentSeparator = ' ' + bundleCache.getStringFromBundle(locale, "querycondition.generic.or") + ' ';
								break;
							}
							case CONTAINS_PHRASE:
							{
								currentOperator = ' ' + (matchesMode ? bundleCache.getStringFromBundle(locale, "querycondition.generic.contains") :
									bundleCache.getStringFromBundle(locale, "querycondition.generic.doesntcontains")) + ' ';
								break;
							}
							case IS_IDENTICAL:
							{
								currentOperator = ' ' + (matchesMode ? bundleCache.getStringFromBundle(locale, "querycondition.generic.is") :
									bundleCache.getStringFromBundle(locale, "querycondition.generic.isnot")) + ' ';
								break;
							}
							case STARTS_WITH:
							{
								currentOperator = ' ' + (matchesMode ? bundleCache.getStringFromBundle(locale, "querycondition.generic.startswith") :
									bundleCache.getStringFromBundle(locale, "querycondition.generic.doesntstartswith")) + ' ';
								break;
							}
							default:
								break;
						}
						// For the phrase, identical and starts-with modes, strings is still null,
						// so the whole operand is quoted once, below.
						stringBuilder.append(currentOperator);
						if (strings != null)
						{
							for (int i=0; i<strings.length; i++)
							{
								String string = strings[i];
								if (i > 0)
								{
									stringBuilder.append(currentSeparator);
								}
								stringBuilder.append('"');
								stringBuilder.append(string);
								stringBuilder.append('"');
							}
							return stringBuilder.toString();
						}
						stringBuilder.append('"');
						stringBuilder.append(customValue);
						stringBuilder.append('"');
						return stringBuilder.toString();
					}
					case EXISTING_VALUES:
					{
						List<StringFieldData> comparisonExistingValues = getComparisonExistingValues();
						// The separator has no trailing space because the operator starts with
						// one. Each value repeats the operator, as in Name is "A" or is "B", and
						// DOESNT_MATCH joins with "and" instead. An empty list leaves only the
						// field name.
						currentSeparator = ' ' + (matchesMode ? bundleCache.getStringFromBundle(locale, "querycondition.generic.or") : bundleCache.getStringFromBundle(locale, "querycondition.generic.and"));
						currentOperator = ' ' + (matchesMode ? bundleCache.getStringFromBundle(locale, "querycondition.generic.is") : bundleCache.getStringFromBundle(locale, "querycondition.generic.isnot")) + ' ';

						boolean appended = false;
						for (StringFieldData value : comparisonExistingValues)
						{
							if (appended)
							{
								stringBuilder.append(currentSeparator);
							}
							stringBuilder.append(currentOperator);
							stringBuilder.append('"');
							stringBuilder.append(value.getDisplayString());
							stringBuilder.append('"');
							appended = true;
						}
						return stringBuilder.toString();
					}
					default:
						break;
				}
				// Any master mode that is not handled above falls out of the switch and returns
				// just the field name.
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
		// The whole expression is wrapped in parentheses so the caller can combine it with other
		// conditions.
		StringBuilder stringBuilder = new StringBuilder("(");
		// The field is referenced as a quoted "canonicalReference:name" pair, written again before
		// each extra term.
		String fieldUID = '"'+fieldDefinition.getCanonicalFieldReference(false)+':'+fieldDefinition.getName()+'"';

		String currentSeparator = null;
		String currentOperator = null;

		MatchMode matchMode = getMatchMode();
		switch (matchMode)
		{
			case HAS_VALUE:
			{
				stringBuilder.append(fieldUID);
				// The " *" operator tests that the field has a value and " !*" that it has none,
				// so with the field reference "f" the result is ("f" *).
				stringBuilder.append(" *");
				break;
			}
			case HAS_NO_VALUE:
			{
				stringBuilder.append(fieldUID);
				stringBuilder.append(" !*");
				break;
			}
			case DOESNT_MATCH:
			case MATCHES:
			{
				boolean matchesMode = matchMode == MatchMode.MATCHES;

				MasterComparisonMode masterComparisonMode = getMasterComparisonMode();
				switch (masterComparisonMode)
				{
					case CUSTOM_VALUE_COMPARISON_MODE:
					{
						stringBuilder.append(fieldUID);
						ComparisonMode comparisonMode = getComparisonMode();
						// Escaping is done before splitting, so each word is already escaped when
						// it is written between quotes.
						String operandString = PATTERN_ESCAPE_QUOTES.matcher(getOperandString()).replaceAll("\\\\$0");
						switch (comparisonMode)
						{
							case CONTAINS_ALL_WORDS:
							case CONTAINS_ANY_WORD:
							{
								// For DOESNT_MATCH, each word gets its own negated contains,
								// joined by && for any-word and by || for all-words.
								currentOperator = " !? \"";
								currentSeparator = " || ";
								if (matchesMode)
								{
									currentOperator = " ? \"";
								}
								// This is true for all-words with MATCHES and for any-word with
								// DOESNT_MATCH. For example, MATCHES all-words on "red blue" gives
								// ("f" ? "red" && "f" ? "blue").
								if ((comparisonMode == ComparisonMode.CONTAINS_ALL_WORDS) == matchesMode)
								{
									currentSeparator = " && ";
								}
								String [] values = WORD_SPLIT_PATTERN.split(operandString);
								boolean appended = false;
								for (String value : values)
								{
									// Empty words, which come from adjacent or trailing
									// separators, are skipped. The separator and the repeated
									// field reference go only between written words, so an operand
									// made only of separators leaves ("f").
									if (!Str.isEmpty(value))
									{
										if (appended)
										{
											stringBuilder.append(currentSeparator);
											stringBuilder.append(fieldUID);
										}
										stringBuilder.append(currentOperator);
										stringBuilder.append(value);
										stringBuilder.append('"');
										appended = true;
									}
								}
								break;
							}
							case CONTAINS_PHRASE:
							{
								if (matchesMode)
								{
									// "?" is the contains operator and "!?" is its negation; the
									// phrase is written as a single quoted operand without being
									// split.
									stringBuilder.append(" ? \"");
								}
								else
								{
									stringBuilder.append(" !? \"");
								}
								stringBuilder.append(operandString);
								stringBuilder.append('"');
								break;
							}
							case IS_IDENTICAL:
							{
								if (matchesMode)
								{
									// The equality operators compare the whole value, so MATCHES
									// with x"y gives ("f" == "x\"y").
									stringBuilder.append(" == \"");
								}
								else
								{
									stringBuilder.append(" != \"");
								}
								stringBuilder.append(operandString);
								stringBuilder.append('"');
								break;
							}
							case STARTS_WITH:
							{
								if (matchesMode)
								{
									// The operator "^" tests for a prefix and "!^" for its
									// negation, and the same operators are reused for the prefixes
									// in EXISTING_VALUES mode.
									stringBuilder.append(" ^ \"");
								}
								else
								{
									stringBuilder.append(" !^ \"");
								}
								stringBuilder.append(operandString);
								stringBuilder.append('"');
								break;
							}
							default:
								break;
						}
						break;
					}

					case EXISTING_VALUES:
					{
						// Each picked value becomes a starts-with test on the common prefix of its
						// min and max values. Min "Apple" and max "Apricot" give ("f" ^ "Ap"), and
						// equal min and max give the whole value. A value with no common prefix,
						// including an empty min or max, emits nothing. Separators go only between
						// emitted tests. The prefix is escaped like the custom operand.
						List<StringFieldData> listValues = getComparisonExistingValues();
						// MATCHES accepts any of the picked values, so it joins the prefix tests
						// with ||; DOESNT_MATCH must exclude all of them, so it joins the negated
						// tests with &&.
						currentSeparator = (matchesMode ? " || " : " && ");
						currentOperator = (matchesMode ? " ^ " : " !^ ");
						boolean appended = false;
						for (StringFieldData listValue : listValues)
						{
							int identicalStartLength = 0;
							String minValue = listValue.getMinValue();
							String maxValue = listValue.getMaxValue();
							int minValueLength = minValue.length();
							int maxValueLength = maxValue.length();
							// Stops at the end of the shorter string or at the first differing
							// character, so identicalStartLength never exceeds either length and
							// substring stays in range.
							while ((identicalStartLength < minValueLength) && (identicalStartLength < maxValueLength) && (minValue.charAt(identicalStartLength) == maxValue.charAt(identicalStartLength)))
							{
								identicalStartLength++;
							}
							if (identicalStartLength > 0)
							{
								if (appended)
								{
									stringBuilder.append(currentSeparator);
								}
								stringBuilder.append('(');
								stringBuilder.append(fieldUID);
								stringBuilder.append(currentOperator);
								stringBuilder.append('"');
								stringBuilder.append(PATTERN_ESCAPE_QUOTES.matcher(minValue.substring(0, identicalStartLength)).replaceAll("\\\\$0"));
								stringBuilder.append("\")");
								appended = true;
							}
						}
						break;
					}
					default:
						break;
				}
				break;
			}
			default:
				break;
		}
		// The closing parenthesis is always added, so a mode that writes nothing still yields "()"
		// or "(" plus the field reference plus ")".
		stringBuilder.append(')');
		return stringBuilder.toString();
	}
}
