/*
 * Builds the localized text for a condition on a rating field. The text starts with the field's
 * name, and the rest depends on the match mode. The two value modes render each stored enum ID as
 * a quoted number. Each value gets its own operator text, and separator text joins the values.
 * Words come from a bundle cache shared by all instances.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.utils.BundleCache;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.LanguageManager;

import java.util.List;
import java.util.Locale;

/**
 * Condition on a rating field. Ratings are string enums to the runtime: the condition stores the
 * selected ratings as QueryConditionStringEnum stores enum IDs, and shows them as their numbers.
 */
public class QueryConditionRating extends QueryConditionStringEnum
{
	/**
	 * One cache for every instance, loaded through this class's loader from the "cjc" bundle.
	 */
	private static final BundleCache bundleCache = BundleCache.getCacheInstance(QueryConditionRating.class.getClassLoader(), "cjc");

	QueryConditionRating(	JPack coreData,
								Saver saver,
								String path,
								PreferencesImpl preferences,
								BaseManager.ChangeManager changeManager)
	{
		super(coreData, saver, path, preferences, changeManager);
	}

	@Override
	public String toDisplayString(Locale locale, FieldDefinition fieldDefinition)
	{
		// Field names are looked up by Cumulus language ID, so the locale is mapped first.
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
				// For example, CONTAINS with IDs 3 and 5 yields the name, the is-text, "3", the
				// or-text, the is-text, "5"; DOESNT_CONTAIN uses the and-text and isnot-text
				// instead.
				currentSeparator = ' ' + (containsMode ? bundleCache.getStringFromBundle(locale, "querycondition.generic.or") : bundleCache.getStringFromBundle(locale, "querycondition.generic.and"));
				currentOperator = ' ' + (containsMode ? bundleCache.getStringFromBundle(locale, "querycondition.generic.is") : bundleCache.getStringFromBundle(locale, "querycondition.generic.isnot")) + ' ';
				boolean appended = false;
				for (Integer listValue : listValues)
				{
					// The separator goes only between values, so an empty list leaves just the
					// field name.
					if (appended)
					{
						stringBuilder.append(currentSeparator);
					}
					stringBuilder.append(currentOperator);
					try
					{
						stringBuilder.append('"');
						stringBuilder.append(listValue.intValue());
						stringBuilder.append('"');
						appended = true;
					}
					catch (Exception ex)
					{
					}
				}
				break;
			}
			// Other match modes add nothing after the field name.
			default:
				break;
		}
		return stringBuilder.toString();
	}
}
