/*
 * Keeps the settings of one date query condition in a keyed pack through the inherited option
 * methods, and turns them into a localized display text and a query string. Each setting is
 * reached by an index into the registry, whose four-letter keys are converted to pack keys once in
 * the static block. Getters turn stored ids back into enum constants through find methods, which
 * throw on an id with no matching constant. The comparison mode decides which stored values count:
 * date bounds, date-time bounds, a static range, a custom range built from unit, direction and
 * amount, or a list of existing date values. checkConfiguration, toDisplayString and toQueryString
 * all read this same stored state, so any setter call shows up in each of them on their next call.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.db.statistics.DateFieldData;
import com.norridex.cumulus.db.statistics.FieldData;
import com.norridex.cumulus.utils.BundleCache;
import com.norridex.cumulus.utils.InvalidStateException;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.LanguageManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class QueryConditionDate extends QueryConditionBase {

	/**
	 * One cache is shared by this class and all its nested enums, and it supplies every localized
	 * label, connector word and error message used below.
	 */
	private static final BundleCache bundleCache =
		BundleCache.getCacheInstance(QueryConditionDate.class.getClassLoader(), "cjc");

	/**
	 * Each index must equal the position of its entry in registry, because dataKeys is filled in
	 * registry order; for example COMPARISON_MODE_STATIC_RANGE = 6 selects the seventh entry,
	 * "SRng".
	 */
	private static final int MATCH_MODE = 0;
	private static final int COMPARISON_MODE = 1;
	private static final int COMPARISON_MODE_DATE_TIME_FROM_VALUE = 2;
	private static final int COMPARISON_MODE_DATE_TIME_TO_VALUE = 3;
	private static final int COMPARISON_MODE_DATE_FROM_VALUE = 4;
	private static final int COMPARISON_MODE_DATE_TO_VALUE = 5;
	private static final int COMPARISON_MODE_STATIC_RANGE = 6;
	private static final int COMPARISON_MODE_CUSTOM_DIRECTION = 7;
	private static final int COMPARISON_MODE_CUSTOM_RANGE_AMOUNT = 8;
	private static final int COMPARISON_MODE_CUSTOM_RANGE_UNIT = 9;
	private static final int COMPARISON_MODE_EXISTING_VALUES = 10;


	/**
	 * The order of these entries fixes the index constants above. Renaming a key changes the pack
	 * key that is derived from it, so values stored under the old key are no longer found.
	 */
	protected static final BaseManager.RegistryEntry [] registry = {
		new BaseManager.RegistryEntry("MaMo", int.class, "Match Mode", false),
		new BaseManager.RegistryEntry("Comp", int.class, "Comparison Mode", false),
		new BaseManager.RegistryEntry("FrDt", long.class, "Date / Time From Value", false),
		new BaseManager.RegistryEntry("ToDt", long.class, "Date / Time To Value", false),
		new BaseManager.RegistryEntry("FrVa", long.class, "Date From Value", false),
		new BaseManager.RegistryEntry("ToVa", long.class, "Date To Value", false),
		new BaseManager.RegistryEntry("SRng", int.class, "Static Range", false),
		new BaseManager.RegistryEntry("LsNx", int.class, "Custom Range: Last or Next", false),
		new BaseManager.RegistryEntry("RAmo", int.class, "Custom Range: Range Amount", false),
		new BaseManager.RegistryEntry("RUnt", int.class, "Custom Range: Range Unit", false),
		new BaseManager.RegistryEntry("EVal", JPack.class, "List of existing Date Values", false),
	};


	/**
	 * Parallel to registry: dataKeys[i] is the pack key built from registry[i].key, and every
	 * getter and setter goes through it.
	 */
	protected static final int[] dataKeys;
	protected static final Map<String, Class> pathEntryToClass;
	static {
		// Runs once when the class loads, so the keys exist before any instance reads or writes an
		// option.
		int dataSize = registry.length;
		dataKeys = new int[dataSize];
		//map registry keys
		pathEntryToClass = new HashMap<String, Class>();
		for (int i = 0; i < dataSize; i++) {
			dataKeys[i] = JPack.buildKey(registry[i].key);

			//mapping for child accessor generation
			if (registry[i].childClass) {
				pathEntryToClass.put(registry[i].key, registry[i].clazz);
			}
		}
	}

	/**
	 * The ids are what gets stored, so they must stay stable. find scans every constant and throws
	 * EnumConstantNotPresentException when the id is unknown, and that exception reaches the
	 * caller of getMatchMode.
	 */
	public enum MatchMode {
		HAS_VALUE(0), HAS_NO_VALUE(1), MATCHES(2), DOESNT_MATCH(3);

		private int id;

		MatchMode(int id) {
			this.id = id;
		}

		public int getID() {
			return id;
		}

		public static MatchMode find(int id) {
			for (MatchMode matchMode : values()) {
				if (matchMode.id == id) {
					return matchMode;
				}
			}
			throw new EnumConstantNotPresentException(MatchMode.class, String.valueOf(id));
		}
	}

	/**
	 * The stored ids select the branch taken in checkConfiguration, toDisplayString and
	 * toQueryString. find throws for any id with no constant.
	 */
	public enum ComparisonMode {
		DATE(0), DATE_TIME(1), STATIC_RANGE(2), CUSTOM_RANGE(3), EXISTING_VALUES(4);

		private int id;

		ComparisonMode(int id) {
			this.id = id;
		}

		public int getID() {
			return id;
		}

		public static ComparisonMode find(int id) {
			for (ComparisonMode comparisonMode : values()) {
				if (comparisonMode.id == id) {
					return comparisonMode;
				}
			}
			throw new EnumConstantNotPresentException(ComparisonMode.class, String.valueOf(id));
		}
	}

	/**
	 * Each constant holds two expressions that toQueryString writes verbatim as a half-open range:
	 * field >= start and field < end. For example, YESTERDAY gives >= 'startofday() - days(1)' and
	 * < 'startofday()', which covers exactly the previous day and excludes midnight of today.
	 */
	public enum StaticRange {
		IN_THE_LAST_HOUR(0, "now() - hours(1)", "now()", "querycondition.date.staticrange.in.the.last.hour"),
		TODAY(1, "startofday()", "startofday() + days(1)", "querycondition.date.staticrange.today"),
		THIS_WEEK(2, "startofweek()", "startofweek() + weeks(1)", "querycondition.date.staticrange.this.week"),
		THIS_MONTH(3, "startofmonth()", "startofmonth() + months(1)", "querycondition.date.staticrange.this.month"),
		THIS_YEAR(4, "startofyear()", "startofyear() + years(1)", "querycondition.date.staticrange.this.year"),

		YESTERDAY(5, "startofday() - days(1)", "startofday()", "querycondition.date.staticrange.yesterday"),
		LAST_WEEK(6, "startofweek() - weeks(1)", "startofweek()", "querycondition.date.staticrange.last.week"),
		LAST_MONTH(7, "startofmonth() - months(1)", "startofmonth()", "querycondition.date.staticrange.last.month"),
		LAST_YEAR(8, "startofyear() - years(1)", "startofyear()", "querycondition.date.staticrange.last.year"),

		TOMORROW(9, "startofday() + days(1)", "startofday() + days(2)", "querycondition.date.staticrange.tomorrow"),
		NEXT_WEEK(10, "startofweek() + weeks(1)", "startofweek() + weeks(2)", "querycondition.date.staticrange.next.week"),
		NEXT_MONTH(11, "startofmonth() + months(1)", "startofmonth() + months(2)", "querycondition.date.staticrange.next.month"),
		NEXT_YEAR(12, "startofyear() + years(1)", "startofyear() + years(2)", "querycondition.date.staticrange.next.year");

		private int id;
		private String startRange;
		private String endRange;
		private String displayStringKey;

		StaticRange(int id, String startRange, String endRange, String displayStringKey) {
			this.id = id;
			this.startRange = startRange;
			this.endRange = endRange;
			this.displayStringKey = displayStringKey;
		}

		public int getID() {
			return id;
		}

		public String getStartRange() {
			return startRange;
		}

		public String getEndRange() {
			return endRange;
		}

		/**
		 * Looks up the label without naming a locale; getDisplayString below does the same lookup
		 * for a given locale.
		 */
		@Override
        public String toString() {
			return bundleCache.getStringFromBundle(displayStringKey);
		}

		public String getDisplayString(Locale locale) {
			return bundleCache.getStringFromBundle(locale, displayStringKey);
		}

		public static StaticRange find(int id) {
			for (StaticRange staticRange : values()) {
				if (staticRange.id == id) {
					return staticRange;
				}
			}
			throw new EnumConstantNotPresentException(StaticRange.class, String.valueOf(id));
		}
	}

	/**
	 * Each unit has a backward start prefix that is completed with an amount and ")", a fixed
	 * backward end, a fixed forward start and a forward end prefix that is completed with an
	 * amount. Backward DAYS with amount 3 runs from 'startofday() - days(3)' to 'startofday()',
	 * the three complete days before today. DAYS_UP_TO_NOW ends at 'now()' instead.
	 * DAYS_PLUS_CURRENT ends at 'startofday() + days(1)', so today is included.
	 */
	public enum CustomRangeUnit {
		HOURS(0, "startofhour() - hours(", "startofhour()", "startofhour() + hours(1)", "startofhour() + hours("),
		HOURS_UP_TO_NOW(1, "startofhour() - hours(", "now()", "now()", "startofhour() + hours("),
		HOURS_PLUS_CURRENT(2, "startofhour() - hours(", "startofhour() + hours(1)", "startofhour()", "startofhour() + hours("),

		DAYS(3, "startofday() - days(", "startofday()", "startofday() + days(1)", "startofday() + days("),
		DAYS_UP_TO_NOW(4, "startofday() - days(", "now()", "now()", "startofday() + days("),
		DAYS_PLUS_CURRENT(5, "startofday() - days(", "startofday() + days(1)", "startofday()", "startofday() + days("),

		WEEKS(6, "startofweek() - weeks(", "startofweek()", "startofweek() + weeks(1)", "startofweek() + weeks("),
		WEEKS_UP_TO_NOW(7, "startofweek() - weeks(", "now()", "now()", "startofweek() + weeks("),
		WEEKS_PLUS_CURRENT(8, "startofweek() - weeks(", "startofweek() + weeks(1)", "startofweek()", "startofweek() + weeks("),

		MONTHS(9, "startofmonth() - months(", "startofmonth()", "startofmonth() + months(1)", "startofmonth() + months("),
		MONTHS_UP_TO_NOW(10, "startofmonth() - months(", "now()", "now()", "startofmonth() + months("),
		MONTHS_PLUS_CURRENT(11, "startofmonth() - months(", "startofmonth() + months(1)", "startofmonth()", "startofmonth() + months("),

		YEARS(12, "startofyear() - years(", "startofyear()", "startofyear() + years(1)", "startofyear() + years("),
		YEARS_UP_TO_NOW(13, "startofyear() - years(", "now()", "now()", "startofyear() + years("),
		YEARS_PLUS_CURRENT(14, "startofyear() - years(", "startofyear() + years(1)", "startofyear()", "startofyear() + years(");

		private int id;
		private String startRangeBackward;
		/**
		 * The two closing suffixes are fixed fields and are not constructor arguments. The
		 * builders and the matchers below both use them, which keeps building and parsing
		 * symmetric.
		 */
		private String startRangeSuffixBackward = ")";
		private String endRangeBackward;
		private String startRangeForward;
		private String endRangeForward;
		private String endRangeSuffixForward = ")";

		CustomRangeUnit(int id, String startRangeBackward, String endRangeBackward, String startRangeForward, String endRangeForward) {
			this.id = id;
			this.startRangeBackward = startRangeBackward;
			this.endRangeBackward = endRangeBackward;
			this.startRangeForward = startRangeForward;
			this.endRangeForward = endRangeForward;
		}

		/**
		 * Concatenates prefix, amount and suffix without checking the amount: HOURS with 5 gives
		 * "startofhour() - hours(5)", and a negative amount is written with its minus sign, as in
		 * "hours(-2)".
		 */
		public String getStartRangeBackward(int amount) {
			StringBuilder stringBuilder = new StringBuilder(this.startRangeBackward);
			stringBuilder.append(amount);
			stringBuilder.append(this.startRangeSuffixBackward);
			return stringBuilder.toString();
		}
        
        public String getEndRangeBackward() {
			return this.endRangeBackward;
		}
        
        /**
         * Built the same way as the backward start. toQueryString passes amount + 1 here, so this
         * number is one more than the stored amount.
         */
        public String getEndRangeForward(int amount) {
        	StringBuilder stringBuilder = new StringBuilder(this.endRangeForward);
        	stringBuilder.append(amount);
        	stringBuilder.append(this.endRangeSuffixForward);
        	return stringBuilder.toString();
        }

		public String getStartRangeForward() {
			return this.startRangeForward;
		}

		/**
		 * Exact string comparison. Within each unit group the forward start strings differ (for
		 * example "startofday() + days(1)", "now()" and "startofday()"), so this tells the three
		 * variants apart when their end prefixes are the same.
		 */
		public boolean matchesStartRangeForward(String value) {
			return startRangeForward.equals(value);
		}

		/**
		 * Reverses getEndRangeForward: when the value has this unit's prefix and ")", the text
		 * between them is parsed as an int. On no match or a parse failure it returns
		 * Integer.MIN_VALUE as a sentinel. For DAYS, "startofday() + days(4)" yields 4, which is
		 * stored amount 3 plus one. HOURS and HOURS_PLUS_CURRENT share this prefix, so both return
		 * 4 for such a string.
		 */
		public int matchesEndRangeForward(String value) {
			int result = Integer.MIN_VALUE;
			if (value.startsWith(this.endRangeForward) && value.endsWith(this.endRangeSuffixForward)) {
				try {
					result = Integer.parseInt(
						value.substring(this.endRangeForward.length(), value.length() - this.endRangeSuffixForward.length()));
				} catch (Exception e) {
					//nothing to do, we want to return Integer.MIN_VALUE in this case here
				}
			}
			return result;
		}

		/**
		 * Reverses getStartRangeBackward with the same Integer.MIN_VALUE sentinel. For DAYS,
		 * "startofday() - days(3)" yields 3. All three units of one group share this prefix, so
		 * matchesEndRangeBackward is what separates them.
		 */
		public int matchesStartRangeBackward(String value) {
			int result = Integer.MIN_VALUE;
			if (value.startsWith(this.startRangeBackward) && value.endsWith(this.startRangeSuffixBackward)) {
				try {
					result = Integer.parseInt(
						value.substring(this.startRangeBackward.length(), value.length() - this.startRangeSuffixBackward.length()));
				} catch (Exception e) {
					//nothing to do, we want to return Integer.MIN_VALUE in this case here
				}
			}
			return result;
		}

		/**
		 * Exact comparison against the fixed backward end, for example "now()" for the UP_TO_NOW
		 * variants.
		 */
		public boolean matchesEndRangeBackward(String value) {
            return this.endRangeBackward.equals(value);
		}

        /**
         * The bundle key is built from the direction id and the unit id, and the amount is passed
         * as the message argument. FORWARD (1) with DAYS (3) and amount 2 looks up
         * "querycondition.date.customrange.1.3.label" with argument 2.
         */
        public String getDisplayString(CustomRangeDirection direction, int value) {
	        StringBuilder stringBuilder = new StringBuilder("querycondition.date.customrange.");
	        stringBuilder.append(direction.getID());
	        stringBuilder.append('.');
	        stringBuilder.append(this.id);
	        stringBuilder.append(".label");
	        return bundleCache.getStringFromBundle(stringBuilder.toString(), new Object[]{Integer.valueOf(value)});
        }

        /**
         * Builds the same key as the overload above, but looks it up for the given locale;
         * toDisplayString uses this variant.
         */
        public String getDisplayString(Locale locale, CustomRangeDirection direction, int value) {
	        StringBuilder stringBuilder = new StringBuilder("querycondition.date.customrange.");
	        stringBuilder.append(direction.getID());
	        stringBuilder.append('.');
	        stringBuilder.append(this.id);
	        stringBuilder.append(".label");
	        return bundleCache.getStringFromBundle(locale, stringBuilder.toString(), false, Integer.valueOf(value));
        }

		public static CustomRangeUnit find(int id) {
			for (CustomRangeUnit customRangeUnit : values()) {
				if (customRangeUnit.id == id) {
					return customRangeUnit;
				}
			}
			throw new EnumConstantNotPresentException(CustomRangeUnit.class, String.valueOf(id));
		}
        
        public int getID() {
        	return this.id;
        }
	}

	/**
	 * The stored id decides in toQueryString whether the amount goes into the start expression
	 * (BACKWARDS) or into the end expression (FORWARD).
	 */
	public enum CustomRangeDirection {
		BACKWARDS(0), FORWARD(1);

		private int id;

		CustomRangeDirection(int id) {
			this.id = id;
		}

		public static CustomRangeDirection find(int id) {
			for (CustomRangeDirection rangeDirection : values()) {
				if (rangeDirection.id == id) {
					return rangeDirection;
				}
			}
			throw new EnumConstantNotPresentException(CustomRangeDirection.class, String.valueOf(id));
		}
        
        public int getID() {
        	return this.id;
        }
	}

	/**
	 * All storage, saving and change tracking stay in the base class; this class only picks keys
	 * and converts values.
	 */
	QueryConditionDate(JPack coreData, Saver saver, String path, PreferencesImpl preferences, BaseManager.ChangeManager changeManager) {
		super(coreData, saver, path, preferences, changeManager);
	}

	/**
	 * With nothing stored the default is MATCHES, so a new condition gets compared by value rather
	 * than by presence.
	 */
	public MatchMode getMatchMode() {
		return MatchMode.find(super.getOption(dataKeys[MATCH_MODE], MatchMode.MATCHES.getID()));
	}

	public void setMatchMode(MatchMode matchMode) {
		super.setOption(dataKeys[MATCH_MODE], matchMode.getID());
	}

	/**
	 * Defaults to DATE when nothing is stored.
	 */
	public ComparisonMode getComparisonMode() {
		return ComparisonMode.find(super.getOption(dataKeys[COMPARISON_MODE], ComparisonMode.DATE.getID()));
	}

	public void setComparisonMode(ComparisonMode comparisonMode) {
		super.setOption(dataKeys[COMPARISON_MODE], comparisonMode.getID());
	}

	/**
	 * With no stored value this returns the current time rather than null, so a Date from here
	 * does not show whether a bound was set. toDisplayString and toQueryString check
	 * hasComparisonModeDateTimeFromValue first for that reason.
	 */
	public Date getComparisonModeDateTimeFromValue() {
		Date result;
		if (super.hasOption(dataKeys[COMPARISON_MODE_DATE_TIME_FROM_VALUE])) {
			result = new Date(super.getOption(dataKeys[COMPARISON_MODE_DATE_TIME_FROM_VALUE], 0L));
		} else {
			result = new Date();
		}
		return result;
	}

	/**
	 * The value is stored as epoch milliseconds. A null date cannot be passed here;
	 * clearComparisonModeDateTimeFromValue is the way to remove the bound.
	 */
	public void setComparisonModeDateTimeFromValue(Date date) {
		super.setOption(dataKeys[COMPARISON_MODE_DATE_TIME_FROM_VALUE], date.getTime());
	}

	/**
	 * Same fallback to the current time as the from value when nothing is stored.
	 */
	public Date getComparisonModeDateTimeToValue() {
		Date result;
		if (super.hasOption(dataKeys[COMPARISON_MODE_DATE_TIME_TO_VALUE])) {
			result = new Date(super.getOption(dataKeys[COMPARISON_MODE_DATE_TIME_TO_VALUE], 0L));
		} else {
			result = new Date();
		}
		return result;
	}

	public void setComparisonModeDateTimeToValue(Date date) {
		super.setOption(dataKeys[COMPARISON_MODE_DATE_TIME_TO_VALUE], date.getTime());
	}

	/**
	 * This check, and not the getter, is what marks the date lower bound as set; the getter never
	 * returns null.
	 */
	public boolean hasComparisonModeDateFromValue() {
		return super.hasOption(dataKeys[COMPARISON_MODE_DATE_FROM_VALUE]);
	}

	public void clearComparisonModeDateFromValue() {
		super.deleteOption(dataKeys[COMPARISON_MODE_DATE_FROM_VALUE]);
	}

	public boolean hasComparisonModeDateToValue() {
		return super.hasOption(dataKeys[COMPARISON_MODE_DATE_TO_VALUE]);
	}

	public void clearComparisonModeDateToValue() {
		super.deleteOption(dataKeys[COMPARISON_MODE_DATE_TO_VALUE]);
	}

	public boolean hasComparisonModeDateTimeFromValue() {
		return super.hasOption(dataKeys[COMPARISON_MODE_DATE_TIME_FROM_VALUE]);
	}

	public void clearComparisonModeDateTimeFromValue() {
		super.deleteOption(dataKeys[COMPARISON_MODE_DATE_TIME_FROM_VALUE]);
	}

	public boolean hasComparisonModeDateTimeToValue() {
		return super.hasOption(dataKeys[COMPARISON_MODE_DATE_TIME_TO_VALUE]);
	}

	public void clearComparisonModeDateTimeToValue() {
		super.deleteOption(dataKeys[COMPARISON_MODE_DATE_TIME_TO_VALUE]);
	}

	/**
	 * Returns the stored milliseconds as a Date, or the current time when unset. Only the calendar
	 * day matters later, because toQueryString formats it as yyyy-MM-dd.
	 */
	public Date getComparisonModeDateFromValue() {
		Date result;
		if (super.hasOption(dataKeys[COMPARISON_MODE_DATE_FROM_VALUE])) {
			result = new Date(super.getOption(dataKeys[COMPARISON_MODE_DATE_FROM_VALUE], 0L));
		} else {
			result = new Date();
		}
		return result;
	}

	/**
	 * A null date removes the option instead of storing something, so
	 * hasComparisonModeDateFromValue then reports false and the bound disappears from display and
	 * query.
	 */
	public void setComparisonModeDateFromValue(Date date) {
		if (date != null) {
			super.setOption(dataKeys[COMPARISON_MODE_DATE_FROM_VALUE], date.getTime());
		} else {
			clearComparisonModeDateFromValue();
		}
	}

	public Date getComparisonModeDateToValue() {
		Date result;
		if (super.hasOption(dataKeys[COMPARISON_MODE_DATE_TO_VALUE])) {
			result = new Date(super.getOption(dataKeys[COMPARISON_MODE_DATE_TO_VALUE], 0L));
		} else {
			result = new Date();
		}
		return result;
	}

	/**
	 * Same null handling as the from value: null clears the upper bound.
	 */
	public void setComparisonModeDateToValue(Date date) {
		if (date != null) {
			super.setOption(dataKeys[COMPARISON_MODE_DATE_TO_VALUE], date.getTime());
		} else {
			clearComparisonModeDateToValue();
		}
	}

	/**
	 * Defaults to IN_THE_LAST_HOUR when no range is stored.
	 */
	public StaticRange getComparisonModeStaticRange() {
		return StaticRange.find(super.getOption(dataKeys[COMPARISON_MODE_STATIC_RANGE], StaticRange.IN_THE_LAST_HOUR.getID()));
	}

	public void setComparisonModeStaticRange(StaticRange staticRange) {
		super.setOption(dataKeys[COMPARISON_MODE_STATIC_RANGE], staticRange.getID());
	}

	/**
	 * Defaults to BACKWARDS, which together with the defaults for unit and amount gives the last 1
	 * week.
	 */
	public CustomRangeDirection getComparisonModeCustomRangeDirection() {
		return CustomRangeDirection.find(super.getOption(dataKeys[COMPARISON_MODE_CUSTOM_DIRECTION], CustomRangeDirection.BACKWARDS.getID()));
	}

	public void setComparisonModeCustomRangeDirection(CustomRangeDirection direction) {
		super.setOption(dataKeys[COMPARISON_MODE_CUSTOM_DIRECTION], direction.getID());
	}

	/**
	 * Defaults to 1. The value is stored as given, with no range check.
	 */
	public int getComparisonModeCustomRangeAmount() {
		return super.getOption(dataKeys[COMPARISON_MODE_CUSTOM_RANGE_AMOUNT], 1);
	}

	public void setComparisonModeCustomRangeAmount(int amount) {
		super.setOption(dataKeys[COMPARISON_MODE_CUSTOM_RANGE_AMOUNT], amount);
	}

	/**
	 * Defaults to WEEKS.
	 */
	public CustomRangeUnit getComparisonModeCustomRangeUnit() {
		return CustomRangeUnit.find(super.getOption(dataKeys[COMPARISON_MODE_CUSTOM_RANGE_UNIT], CustomRangeUnit.WEEKS.getID()));
	}

	public void setComparisonModeCustomRangeUnit(CustomRangeUnit rangeUnit) {
		super.setOption(dataKeys[COMPARISON_MODE_CUSTOM_RANGE_UNIT], rangeUnit.getID());
	}

	/**
	 * Builds a fresh list on each call, wrapping each sub-pack of the stored list pack in a
	 * DateFieldData, in stored order. Entries that throw NoSuchElementException are dropped, so
	 * the list can be shorter than countItems. When the option is absent the result is empty, not
	 * null.
	 */
	public List<DateFieldData> getComparisonExistingValues() {
		List<DateFieldData> result = new ArrayList<DateFieldData>();
		if (super.hasOption(dataKeys[COMPARISON_MODE_EXISTING_VALUES])) {
			JPack foundValueList = super.getOption(dataKeys[COMPARISON_MODE_EXISTING_VALUES], FallbackProvider.getListPackFallback());
			int valueCount = foundValueList.countItems();
			for (int i = 0; i < valueCount; i++) {
				try {
					result.add(new DateFieldData(foundValueList.getPackageAt(i)));
				} catch (JPack.NoSuchElementException nsee) {
					//missing entries are skipped
				}
			}
		}
		return result;
	}

	/**
	 * Replaces the whole stored list with a new list pack in the order given. An empty list stores
	 * an empty pack, and checkConfiguration rejects that in EXISTING_VALUES mode.
	 */
	public void setComparisonExistingValues(List<DateFieldData> values) {
		JPack listOfValues = JPack.newListPack();
		for (DateFieldData value : values) {
			listOfValues.putPackageAt(value.getPack());
		}
		super.setOption(dataKeys[COMPARISON_MODE_EXISTING_VALUES], listOfValues);
	}

	/**
	 * Only MATCHES and DOESNT_MATCH are checked, because the presence modes need no values. DATE
	 * and DATE_TIME need at least one bound, EXISTING_VALUES needs a non-empty list, and
	 * STATIC_RANGE and CUSTOM_RANGE always pass because their getters fall back to defaults. The
	 * error text is localized with the given locale.
	 */
	public void checkConfiguration(Locale locale) throws InvalidStateException {
		if (getMatchMode() == MatchMode.MATCHES || getMatchMode() == MatchMode.DOESNT_MATCH) {
			if (getComparisonMode() == ComparisonMode.DATE) {
				if (!hasComparisonModeDateFromValue() && !hasComparisonModeDateToValue()) {
					throw new InvalidStateException(bundleCache.getStringFromBundle(locale, "querycondition.date.checkerror.range"));
				}
			} else if (getComparisonMode() == ComparisonMode.DATE_TIME) {
				if (!hasComparisonModeDateTimeFromValue() && !hasComparisonModeDateTimeToValue()) {
					throw new InvalidStateException(bundleCache.getStringFromBundle(locale, "querycondition.date.checkerror.range"));
				}
			} else if (getComparisonMode() == ComparisonMode.EXISTING_VALUES && getComparisonExistingValues().isEmpty()) {
				throw new InvalidStateException(
					bundleCache.getStringFromBundle(locale, "querycondition.date.checkerror.existingvaluefromtree"));
			}
		}
	}

	/**
	 * True only in EXISTING_VALUES mode; getFieldData returns the stored list whatever the mode.
	 */
	@Override
	public boolean isFieldDataMode() {
		return this.getComparisonMode().equals(ComparisonMode.EXISTING_VALUES);
	}

	@Override
	public List<? extends FieldData> getFieldData() {
		return this.getComparisonExistingValues();
	}

	@Override
	public boolean isDoesNotMatchMode() {
		return getMatchMode() == MatchMode.DOESNT_MATCH;
	}

	/**
	 * Starts with the field's localized name and appends localized words from the bundle, so the
	 * result is meant for people rather than for query parsing. For DATE with both bounds, MATCHES
	 * reads as name, "from", d1, "and", "upto", d2, while DOESNT_MATCH uses "priorto", "or" and
	 * "after", matching the inverted comparisons in toQueryString.
	 */
	public String toDisplayString(Locale locale, FieldDefinition fieldDefinition) {
		int cumulusLanguageId = LanguageManager.getCumulusLanguageId(locale);
		//conditionType date
		StringBuilder stringBuilder = new StringBuilder(fieldDefinition.getName(cumulusLanguageId, true, false));
		// The formatters are created on each call, using the given locale and the JVM default time
		// zone. The month and year patterns are used only for existing values of level 2 and level
		// 1.
		DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
		DateFormat dateMonthFormat = new SimpleDateFormat("MMMM yyyy", locale);
		DateFormat dateYearFormat = new SimpleDateFormat("yyyy", locale);
		DateFormat dateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, locale);
		switch (getMatchMode()) {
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
				// One flag drives every word choice below, so MATCHES and DOESNT_MATCH produce
				// mirrored phrases.
				boolean matchesMode = (getMatchMode() == MatchMode.MATCHES);
				switch (getComparisonMode()) {
					case DATE:
						boolean rangeFromValueValid = hasComparisonModeDateFromValue();
						boolean rangeToValueValid = hasComparisonModeDateToValue();
						Date fromValue = getComparisonModeDateFromValue();
						Date toValue = getComparisonModeDateToValue();
						// The getters above fall back to the current time, so only bounds
						// confirmed by the has checks are printed; with neither bound set, nothing
						// follows the field name.
						if (rangeFromValueValid) {
							stringBuilder.append(' ');
							stringBuilder.append(
								matchesMode
								? bundleCache.getStringFromBundle(locale, "querycondition.generic.from")
								: bundleCache.getStringFromBundle(locale, "querycondition.generic.priorto"));
							stringBuilder.append(' ');
							stringBuilder.append(dateFormat.format(fromValue));
						}
						if (rangeToValueValid) {
							// The connector word is added only when a lower bound was already
							// written, which avoids a dangling "and" or "or".
							if (rangeFromValueValid) {
								stringBuilder.append(' ');
								stringBuilder.append(
									matchesMode
									? bundleCache.getStringFromBundle(locale, "querycondition.generic.and")
									: bundleCache.getStringFromBundle(locale, "querycondition.generic.or"));
							}
							stringBuilder.append(' ');
							stringBuilder.append(
								matchesMode
								? bundleCache.getStringFromBundle(locale, "querycondition.generic.upto")
								: bundleCache.getStringFromBundle(locale, "querycondition.generic.after"));
							stringBuilder.append(' ');
							stringBuilder.append(dateFormat.format(toValue));
						}
						break;
					case DATE_TIME:
						// Reuses the variables from the DATE case, with the date-time values and
						// the date-time formatter, so seconds appear in the text.
						rangeFromValueValid = hasComparisonModeDateTimeFromValue();
						rangeToValueValid = hasComparisonModeDateTimeToValue();
						fromValue = getComparisonModeDateTimeFromValue();
						toValue = getComparisonModeDateTimeToValue();
						if (rangeFromValueValid) {
							stringBuilder.append(' ');
							stringBuilder.append(
								matchesMode
								? bundleCache.getStringFromBundle(locale, "querycondition.generic.from")
								: bundleCache.getStringFromBundle(locale, "querycondition.generic.priorto"));
							stringBuilder.append(' ');
							stringBuilder.append(dateTimeFormat.format(fromValue));
						}
						if (rangeToValueValid) {
							if (rangeFromValueValid) {
								stringBuilder.append(' ');
								stringBuilder.append(
									matchesMode
									? bundleCache.getStringFromBundle(locale, "querycondition.generic.and")
									: bundleCache.getStringFromBundle(locale, "querycondition.generic.or"));
							}
							stringBuilder.append(' ');
							stringBuilder.append(
								matchesMode
								? bundleCache.getStringFromBundle(locale, "querycondition.generic.upto")
								: bundleCache.getStringFromBundle(locale, "querycondition.generic.after"));
							stringBuilder.append(' ');
							stringBuilder.append(dateTimeFormat.format(toValue));
						}
						break;
					case STATIC_RANGE:
						stringBuilder.append(' ');
						stringBuilder.append(bundleCache.getStringFromBundle(locale, "querycondition.generic.is"));
						stringBuilder.append(" '");
						// The static range label is quoted and localized for the given locale.
						stringBuilder.append(getComparisonModeStaticRange().getDisplayString(locale));
						stringBuilder.append('\'');
						break;
					case CUSTOM_RANGE:
						stringBuilder.append(' ');
						stringBuilder.append(bundleCache.getStringFromBundle(locale, "querycondition.generic.is"));
						stringBuilder.append(" '");
						// The label key comes from direction and unit, and the stored amount fills
						// its placeholder.
						stringBuilder.append(getComparisonModeCustomRangeUnit().getDisplayString(locale, getComparisonModeCustomRangeDirection(), getComparisonModeCustomRangeAmount()));
						stringBuilder.append('\'');
						break;
					case EXISTING_VALUES:
						List<DateFieldData> comparisonExistingValues = getComparisonExistingValues();
						// The connectors are swapped on purpose: MATCHES lists alternatives with
						// "or" ("is A or is B"), and DOESNT_MATCH needs every exclusion to hold,
						// so it uses "and" ("is not A and is not B").
						String currentSeparator = ' ' + (matchesMode ? bundleCache.getStringFromBundle(locale, "querycondition.generic.or")
								: bundleCache.getStringFromBundle(locale, "querycondition.generic.and"));
						String currentOperator = ' ' + (matchesMode ? bundleCache.getStringFromBundle(locale, "querycondition.generic.is")
								: bundleCache.getStringFromBundle(locale, "querycondition.generic.isnot")) + ' ';
						boolean appended = false;
						for (DateFieldData listValue : comparisonExistingValues) {
							if (appended) {
								stringBuilder.append(currentSeparator);
							}
							stringBuilder.append(currentOperator);
							Date minValue = listValue.getMinValue();
							//shift date to current timezone by an offset
							int timeZoneOffsetForCurrentDate = TimeZone.getDefault().getOffset(minValue.getTime()) / 1000;
							int timeZoneOffsetStoredInListValue = listValue.getTimeZoneOffset();
							int diff = timeZoneOffsetStoredInListValue - timeZoneOffsetForCurrentDate; //in seconds
							minValue = new Date(minValue.getTime() + diff * 1000L);
							// Level 1 prints only the year and level 2 the month and year; any
							// other level prints the medium date.
							switch (listValue.getLevel()) {
								case 1: //year
									stringBuilder.append(dateYearFormat.format(minValue));
									break;
								case 2: //month
									stringBuilder.append(dateMonthFormat.format(minValue));
									break;
								default:
									stringBuilder.append(dateFormat.format(minValue));
									break;
							}
							appended = true;
						}
						break;
				}
				break;
		}
		return stringBuilder.toString();
	}

	/**
	 * The result is always wrapped in parentheses. HAS_VALUE writes the quoted field followed by
	 * "*" and HAS_NO_VALUE by "!*". With EXISTING_VALUES and an empty list only "()" is returned.
	 */
	@Override
	public String toQueryString(Locale locale, FieldDefinition fieldDefinition) {
		StringBuilder stringBuilder = new StringBuilder("(");
		// The field reference is quoted as "<canonical reference>:<name>" and repeated before
		// every comparison, because each comparison needs its own left-hand side.
		String fieldUID = '"' + fieldDefinition.getCanonicalFieldReference(false) + ':' + fieldDefinition.getName() + '"';

		// Both patterns write ASCII digits (Locale.ROOT) in the default time zone.
		SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
		SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm:ss", Locale.ROOT);

		switch (getMatchMode()) {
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
				// For DOESNT_MATCH every comparison is inverted and the joins flip between && and
				// ||, which expresses the complement of the MATCHES range.
				boolean matchesMode = (getMatchMode() == MatchMode.MATCHES);
				switch (getComparisonMode()) {
					case DATE:
						boolean rangeFromValueValid = hasComparisonModeDateFromValue();
						boolean rangeToValueValid = hasComparisonModeDateToValue();
						Date fromValue = getComparisonModeDateFromValue();
						Date toValue = getComparisonModeDateToValue();
						stringBuilder.append(fieldUID);
						// MATCHES with both bounds gives field >= from && field <= to, both
						// inclusive; DOESNT_MATCH gives field < from || field > to. Date values
						// are written without quotes.
						if (rangeFromValueValid) {
							stringBuilder.append(matchesMode ? " >= " : " < ");
							stringBuilder.append(sdfDate.format(fromValue));
						}
						if (rangeToValueValid) {
							if (rangeFromValueValid) {
								stringBuilder.append(matchesMode ? " && " : " || ");
								stringBuilder.append(fieldUID);
							}
							stringBuilder.append(matchesMode ? " <= " : " > ");
							stringBuilder.append(sdfDate.format(toValue));
						}
						break;
					case DATE_TIME:
						rangeFromValueValid = hasComparisonModeDateTimeFromValue();
						rangeToValueValid = hasComparisonModeDateTimeToValue();
						fromValue = getComparisonModeDateTimeFromValue();
						toValue = getComparisonModeDateTimeToValue();
						stringBuilder.append(fieldUID);
						if (rangeFromValueValid) {
							// Date-time values are quoted because the date and the time are
							// separated by a space.
							stringBuilder.append(matchesMode ? " >= \"" : " < \"");
							stringBuilder.append(sdfDate.format(fromValue));
							stringBuilder.append(' ');
							stringBuilder.append(sdfTime.format(fromValue));
							stringBuilder.append('"');
						}
						if (rangeToValueValid) {
							if (rangeFromValueValid) {
								stringBuilder.append(matchesMode ? " && " : " || ");
								stringBuilder.append(fieldUID);
							}
							stringBuilder.append(matchesMode ? " <= \"" : " > \"");
							stringBuilder.append(sdfDate.format(toValue));
							stringBuilder.append(' ');
							stringBuilder.append(sdfTime.format(toValue));
							stringBuilder.append('"');
						}
						break;
					// The expressions are written verbatim inside single quotes as a half-open
					// range; this branch does not read matchesMode.
					case STATIC_RANGE:
						StaticRange staticRange = getComparisonModeStaticRange();
						stringBuilder.append(fieldUID);
						stringBuilder.append(" >= '");
						stringBuilder.append(staticRange.getStartRange());
						stringBuilder.append("' && ");
						stringBuilder.append(fieldUID);
						stringBuilder.append(" < '");
						stringBuilder.append(staticRange.getEndRange());
						stringBuilder.append('\'');
						break;
					// BACKWARDS puts the amount into the start and keeps the end fixed. FORWARD
					// keeps the start fixed and passes amount + 1 to the end. WEEKS forward with
					// amount 2 gives 'startofweek() + weeks(1)' to 'startofweek() + weeks(3)', the
					// next two whole weeks; backward with amount 2 gives 'startofweek() -
					// weeks(2)' to 'startofweek()'.
					case CUSTOM_RANGE:
						StringBuilder startRange = new StringBuilder();
						StringBuilder endRange = new StringBuilder();
						CustomRangeUnit customRangeUnit = getComparisonModeCustomRangeUnit();
						int customRangeAmount = getComparisonModeCustomRangeAmount();
						if (getComparisonModeCustomRangeDirection() == QueryConditionDate.CustomRangeDirection.BACKWARDS) {
							startRange.append(customRangeUnit.getStartRangeBackward(customRangeAmount));
							endRange.append(customRangeUnit.getEndRangeBackward());
						} else {
							startRange.append(customRangeUnit.getStartRangeForward());
							endRange.append(customRangeUnit.getEndRangeForward(customRangeAmount + 1));
						}
						stringBuilder.append(fieldUID);
						stringBuilder.append(" >= '");
						stringBuilder.append(startRange);
						stringBuilder.append("' && ");
						stringBuilder.append(fieldUID);
						stringBuilder.append(" < '");
						stringBuilder.append(endRange);
						stringBuilder.append('\'');
						break;
					// Each value becomes a parenthesized inclusive span ( field >= "min" && field
					// <= "max" ), and spans are joined with ||. DOESNT_MATCH gives ( field < "min"
					// || field > "max" ) joined with &&. The minimum and maximum are formatted in
					// the default time zone without the offset shift used in toDisplayString.
					case EXISTING_VALUES:
						List<DateFieldData> existingValues = getComparisonExistingValues();
						String currentSeparator = (matchesMode ? " || " : " && ");
						String currentSeparatorInternal = (matchesMode ? "\" && " : "\" || ");
						String currentOperatorLower = (matchesMode ? " >= \"" : " < \"");
						String currentOperatorUpper = (matchesMode ? " <= \"" : " > \"");
						boolean appended = false;
						for (DateFieldData listValue : existingValues) {
							if (appended) {
								stringBuilder.append(currentSeparator);
							}
							stringBuilder.append(" ( ");

							stringBuilder.append(fieldUID);
							stringBuilder.append(currentOperatorLower);
							Date minimumValue = listValue.getMinValue();
							stringBuilder.append(sdfDate.format(minimumValue));
							stringBuilder.append(' ');
							stringBuilder.append(sdfTime.format(minimumValue));
							stringBuilder.append(currentSeparatorInternal);
							stringBuilder.append(fieldUID);
							stringBuilder.append(currentOperatorUpper);
							Date maximumValue = listValue.getMaxValue();
							stringBuilder.append(sdfDate.format(maximumValue));
							stringBuilder.append(' ');
							stringBuilder.append(sdfTime.format(maximumValue));
							stringBuilder.append("\" ) ");
							appended = true;
						}
						break;
				}
				break;
		}
		// Closes the parenthesis opened at the start, so the whole condition stays one group when
		// combined with others.
		stringBuilder.append(')');
		return stringBuilder.toString();
	}

	/**
	 * Returns false for this condition type.
	 */
	protected static boolean hasChildClasses() {
		return false;
	}

}
