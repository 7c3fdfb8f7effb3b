/*
 * Holds a stored condition on a yes/no field and turns it into localized display text and a query
 * string. Only one option, the match mode, is kept under its packed key. Both output methods
 * switch on that mode, so they must gain a case each when a mode is added.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.utils.BundleCache;
import com.norridex.cumulus.utils.InvalidStateException;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.LanguageManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class QueryConditionBoolean extends QueryConditionBase
{

	/**
	 * Shared by every instance for the localized texts of the display string.
	 */
	private static final BundleCache bundleCache = BundleCache.getCacheInstance(QueryConditionDataSize.class.getClassLoader(), "cjc");

	private static final int MATCH_MODE = 0;

	/**
	 * A single entry, so `dataKeys` has exactly one key, at index MATCH_MODE.
	 */
	protected static final BaseManager.RegistryEntry[] registry =
	{
		new BaseManager.RegistryEntry("MaMo", Integer.TYPE, "Match Mode", false),
	};

	protected static final int[] dataKeys = new int[registry.length];
	protected static final Map<String, Class> pathEntryToClass = new HashMap<String, Class>();

	public enum MatchMode
	{
		HAS_VALUE(0),
		HAS_NO_VALUE(1),
		IS_TRUE(2),
		IS_FALSE(3),
		;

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
		 * Linear search; an id with no constant, such as 5, throws
		 * EnumConstantNotPresentException.
		 */
		public static MatchMode find(int id)
		{
			for (MatchMode mode : values())
			{
				if (mode.id == id) return (mode);
			}
			throw (new EnumConstantNotPresentException(MatchMode.class, String.valueOf(id)));
		}
	}

	/**
	 * Runs once at class load so `dataKeys` is filled before `getMatchMode` or `setMatchMode` can
	 * read it.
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
	QueryConditionBoolean(JPack coreData, Saver saver, String path, PreferencesImpl preferences, BaseManager.ChangeManager parentChangeManager)
	{
		super(coreData, saver, path, preferences, parentChangeManager);
	}

	public MatchMode getMatchMode()
	{
		// IS_TRUE is passed as the default mode; a stored id outside 0..3 makes `find` throw.
		return (MatchMode.find(getOption(dataKeys[MATCH_MODE], MatchMode.IS_TRUE.id)));
	}

	public void setMatchMode(MatchMode mode)
	{
		setOption(dataKeys[MATCH_MODE], mode.id);
	}

	public void checkConfiguration(Locale locale) throws InvalidStateException
	{
		// No check needed
	}

	public String toDisplayString(Locale locale, FieldDefinition fieldDef)
	{
		int langID = LanguageManager.getCumulusLanguageId(locale);

		StringBuilder buffer = new StringBuilder(fieldDef.getName(langID, true, false));
		// The space is added before the switch, so every mode's text follows the field name.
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

			case IS_TRUE:
				buffer.append(bundleCache.getStringFromBundle(locale, "querycondition.boolean.istrue"));
				break;

			case IS_FALSE:
				buffer.append(bundleCache.getStringFromBundle(locale, "querycondition.boolean.isfalse"));
				break;
		}

		return (buffer.toString());
	}

	@Override
	public String toQueryString(Locale locale, FieldDefinition fieldDef)
	{
		// A field with canonical reference R and name N in IS_FALSE mode gives ("R:N" == false);
		// HAS_NO_VALUE gives ("R:N" !*).
		StringBuilder buffer = new StringBuilder("(\"");

		buffer.append(fieldDef.getCanonicalFieldReference(false));
		buffer.append(':');
		buffer.append(fieldDef.getName());
		buffer.append('"');

		MatchMode mode = getMatchMode();
		switch (mode)
		{
			case HAS_VALUE:
				buffer.append(" *");
				break;

			case HAS_NO_VALUE:
				buffer.append(" !*");
				break;

			case IS_TRUE:
				buffer.append(" == true");
				break;

			case IS_FALSE:
				buffer.append(" == false");
				break;
		}

		buffer.append(')');

		return (buffer.toString());
	}

	protected static boolean hasChildClasses()
	{
		return (false);
	}

}
