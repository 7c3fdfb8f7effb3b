/*
 * Stores, validates and renders a query condition on an enumerated string field, where the chosen
 * values are kept as integer IDs. The match mode and the ID list live in the inherited packed
 * store under keys built in the static block, and the getters supply defaults when these are
 * unset. checkConfiguration requires at least one ID for the contains modes. toDisplayString
 * resolves each ID to a localized name through the field definition, and toQueryString compares
 * the field's GUID with the raw IDs.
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
	private static final BundleCache bundleCache = BundleCache.getCacheInstance(QueryConditionStringEnum.class.getClassLoader(), "cjc");
	
	private static final int MATCH_MODE			= 0;
	private static final int ENUM_ID_LIST_VALUES	= 1;
	/**
	 * Order must match MATCH_MODE and ENUM_ID_LIST_VALUES. Both entries have childClass false, so
	 * pathEntryToClass stays empty.
	 */
	protected static final BaseManager.RegistryEntry[] registry =
	{
		new BaseManager.RegistryEntry("MaMo", int.class, "Match Mode", false),
		new BaseManager.RegistryEntry("LVal", int[].class, "List of Selected IDs", false),
	};
	
	/**
	 * The ids are persisted. find throws for an unknown stored id.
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
	 * Static fields initialize in textual order, so registry must stay declared above this array,
	 * which takes its length.
	 */
	protected static final int[] dataKeys = new int[registry.length];
	protected static final Map<String, Class> pathEntryToClass = new HashMap<>();
	static
	{
		int dataSize = registry.length;
		for(int i = 0; i < dataSize; i++)
		{
			dataKeys[i] = JPack.buildKey(registry[i].key);
			if(registry[i].childClass)
				pathEntryToClass.put(registry[i].key, registry[i].clazz);
		}
	}
	
	QueryConditionStringEnum(JPack coreData, Saver saver, String path, PreferencesImpl preferences, BaseManager.ChangeManager changeManager)
	{
		super(coreData, saver, path, preferences, changeManager);
	}
	
	public MatchMode getMatchMode()
	{
		// An unset match mode reads as CONTAINS.
		return MatchMode.find(getOption(dataKeys[MATCH_MODE], MatchMode.CONTAINS.id));
	}
	
	public void setMatchMode(MatchMode matchMode)
	{
		setOption(dataKeys[MATCH_MODE], matchMode.id);
	}
	
	public List<Integer> getEnumIDListValues()
	{
		// When no list is stored, the empty-array default yields an empty list.
		return CollectionUtilities.toList(getOption(dataKeys[ENUM_ID_LIST_VALUES], new int[0]));
	}
	
	public void setEnumIDListValues(List<Integer> values)
	{
		setOption(dataKeys[ENUM_ID_LIST_VALUES], CollectionUtilities.toIntArray(values));
	}
	
	public void checkConfiguration(Locale locale) throws InvalidStateException
	{
		// Only the contains modes need a selection; HAS_VALUE and HAS_NO_VALUE pass.
		if((getMatchMode() == MatchMode.CONTAINS) || (getMatchMode() == MatchMode.DOESNT_CONTAIN))
		{
			if(getEnumIDListValues().isEmpty())
				throw new InvalidStateException(bundleCache.getStringFromBundle(locale, "querycondition.itemlist.checkerror.selectavalue"));
		}
	}
	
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
			case CONTAINS:
			case DOESNT_CONTAIN:
			{
				boolean containsMode = matchMode == MatchMode.CONTAINS;
				List<Integer> listValues = getEnumIDListValues();
				String currentSeparator = ' ' + (containsMode? bundleCache.getStringFromBundle(locale, "querycondition.generic.or") : bundleCache.getStringFromBundle(locale, "querycondition.generic.and"));
				String currentOperator = ' ' + (containsMode? bundleCache.getStringFromBundle(locale, "querycondition.generic.is") : bundleCache.getStringFromBundle(locale, "querycondition.generic.isnot")) + ' ';
				boolean appended = false;
				for (Integer listValue : listValues)
				{
					// Marks where this value's text starts, so that a failed name lookup can
					// remove the separator and operator it just added.
					int lengthBefore = stringBuilder.length();
					if (appended)
						stringBuilder.append(currentSeparator);
					stringBuilder.append(currentOperator);
					try
					{
						stringBuilder.append(fieldDefinition.getStringEnumName(listValue, cumulusLanguageId));
						appended = true;
					}
					catch (Exception e)
					{
						// The unresolved ID is dropped and appended is left as it was. For IDs 3,
						// 9 and 5 with 9 failing, the text reads "is <3's name> or is <5's name>"
						// without a stray separator.
						stringBuilder.setLength(lengthBefore);
					}
				}
				break;
			}
		}
		return stringBuilder.toString();
	}
	
	@Override
	public String toQueryString(Locale locale, FieldDefinition fieldDefinition)
	{
		StringBuilder stringBuilder = new StringBuilder("(");
		String fieldUID = fieldDefinition.getFieldUID().toString();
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
				// When the value interpretation equals 7, the containment operators ? and !? are
				// used instead of == and !=.
				boolean multipleValue = fieldDefinition.getValueInterpretation() == 7;
				List<Integer> listValues = getEnumIDListValues();
				// For CONTAINS the ID tests are joined by OR, and for DOESNT_CONTAIN by AND. For
				// example, DOESNT_CONTAIN with IDs [2, 4] on a field whose interpretation is not 7
				// gives "(G != 2 && G != 4)". An empty list gives "(G)".
				String currentSeparator = matchesMode? " || " : " && ";
				String currentOperator;
				if (multipleValue)
					currentOperator = matchesMode? " ? " : " !? ";
				else
					currentOperator = matchesMode? " == " : " != ";
				boolean appended = false;
				for (Integer listValue : listValues)
				{
					// Each later comparison repeats the GUID, because the first one was already
					// written before the switch.
					if (appended)
						stringBuilder.append(currentSeparator).append(fieldUID);
					stringBuilder.append(currentOperator).append(listValue.intValue());
					appended = true;
				}
				break;
			}
		}
		stringBuilder.append(')');
		return stringBuilder.toString();
	}
	
	/**
	 * Consistent with the registry having no child-class entries.
	 */
	protected static boolean hasChildClasses()
	{
		return false;
	}
}
