/*
 * Wraps one stored query condition, held as a JPack record, and exposes its position, table name
 * and field UID as plain options. Each field type's condition details are a child manager, built
 * on first request from the sub-package under its four-character key (or from a new empty record
 * pack) and registered so later calls return the same instance. A static registry fixes, by array
 * index, each key, its value class and whether it names a child class, and dataKeys holds the
 * packed form of each key at the same index. The static helpers at the end read a stored position,
 * map a record key to its child class and supply the position as the single primary key.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.utils.JPack;

import java.util.HashMap;
import java.util.Map;

public class QueryCondition extends BaseManager {
    /**
     * Indices into both registry and dataKeys; each must equal the position of its entry in the
     * registry array, so inserting or reordering entries there would make, for example,
     * dataKeys[FIELD_UID] resolve to a different key.
     */
    private static final int POSITION = 0;
    private static final int TABLE_NAME = 1;
    private static final int FIELD_UID = 2;

    /**
     * Indices 3 to 19 are the seventeen condition-detail entries, the only ones flagged as child
     * classes.
     */
    private static final int STRING_ENUM_CONDITION = 3;
    private static final int DATE_TIME_CONDITION = 4;
    private static final int STRING_CONDITION = 5;
    private static final int BOOLEAN_CONDITION = 6;
    private static final int INTEGER_CONDITION = 7;
    private static final int LONG_CONDITION = 8;
    private static final int DOUBLE_CONDITION = 9;
    private static final int RESOLUTION_CONDITION = 10;
    private static final int DATA_SIZE_CONDITION = 11;
    private static final int DATA_SIZE_LONG_CONDITION = 12;
    private static final int LENGTH_IN_INCH_CONDITION = 13;
    private static final int DATE_ONLY_CONDITION = 14;
    private static final int TIME_ONLY_CONDITION = 15;
    private static final int LABEL_CONDITION = 16;
    private static final int RATING_CONDITION = 17;
    private static final int CATEGORIES_CONDITION = 18;
    private static final int ASSET_XREF_CONDITION = 19;

    /**
     * Each entry holds a record key, the class of its value, a description and a flag saying
     * whether the value is a child manager class.
     */
    protected static final BaseManager.RegistryEntry[] registry;
    /**
     * Packed integer form of each registry key, built once by JPack.buildKey and indexed in
     * parallel with registry; all option and package lookups in this class go through these
     * values.
     */
    protected static final int[] dataKeys;
    /**
     * Record key string to child manager class, filled only for entries whose childClass flag is
     * set; getChildClass reads it.
     */
    protected static final Map<String, Class> pathEntryToClass;

    /**
     * One-element array holding the position key, returned by getPKKeys, so position is the only
     * primary-key column of a condition record.
     */
    private static String[] keys;
    static {
        // Keys are four characters, so "Pos " and "UID " carry a trailing space that is part of
        // the key and must be kept when building or comparing keys.
        registry = new RegistryEntry[] {
                new RegistryEntry("Pos ", Integer.TYPE, "Position", false),
                new RegistryEntry("TNam", GUID.class, "Table Name", false),
                new RegistryEntry("UID ", GUID.class, "Field UID", false),

                new RegistryEntry("StEn", QueryConditionStringEnum.class, "Condition Details for StringEnum Fields", true),
                new RegistryEntry("DaTi", QueryConditionDate.class, "Condition Details for Date/Time Fields", true),
                new RegistryEntry("Strg", QueryConditionString.class, "Condition Details for String Fields", true),
                new RegistryEntry("Bool", QueryConditionBoolean.class, "Condition Details for Boolean Fields", true),
                new RegistryEntry("Intg", QueryConditionInteger.class, "Condition Details for Integer Fields", true),
                new RegistryEntry("Long", QueryConditionLong.class, "Condition Details for Long Fields", true),
                new RegistryEntry("Doub", QueryConditionDouble.class, "Condition Details for Double Fields", true),
                new RegistryEntry("Reso", QueryConditionResolution.class, "Condition Details for Resolution Fields", true),
                new RegistryEntry("DaSi", QueryConditionDataSize.class, "Condition Details for Data Size Fields", true),
                new RegistryEntry("DaSL", QueryConditionDataSizeLong.class, "Condition Details for Data Size Long Fields", true),
                new RegistryEntry("Inch", QueryConditionLengthInInch.class, "Condition Details for Length In Inch Fields", true),
                new RegistryEntry("DatO", QueryConditionDateOnly.class, "Condition Details for Date Only Fields", true),
                new RegistryEntry("TimO", QueryConditionTimeOnly.class, "Condition Details for Time Only Fields", true),
                new RegistryEntry("Labl", QueryConditionLabel.class, "Condition Details for Label Fields", true),
                new RegistryEntry("Rate", QueryConditionRating.class, "Condition Details for Rating Fields", true),
                new RegistryEntry("Cats", QueryConditionCategories.class, "Condition Details for the Categories field", true),
                new RegistryEntry("XRef", QueryConditionAssetXRef.class, "Condition Details for the Related Master/Sub Asset fields", true)
        };
        // Runs after registry is assigned because both dataKeys and the map are sized and filled
        // from it.
        dataKeys = new int[registry.length];
        pathEntryToClass = new HashMap<String, Class>();
        for (int i = 0, dataSize = registry.length; i < dataSize; i++) {
            dataKeys[i] = JPack.buildKey(registry[i].key);
            // The first three entries are flagged false, so "Pos ", "TNam" and "UID " never appear
            // in the map and getChildClass returns null for them.
            if (registry[i].childClass) pathEntryToClass.put(registry[i].key, registry[i].clazz);
        }
        // registry[0] is the "Pos " entry, matching the POSITION index.
        keys = new String[]{registry[0].key};
    }


    /**
     * Hands every argument to BaseManager; the child managers built below reuse the same saver,
     * preferences and change manager.
     */
    protected QueryCondition(final JPack coreData,
                                final Saver saver,
                                final String path,
                                final PreferencesImpl preferences,
                                final ChangeManager changeManager) {
        super(coreData, saver, path, preferences, changeManager);
    }

    /**
     * The position (order) of the condition inside a Query Conditions record.
     * Returns -1 if no position is stored.
     */
    public int getPosition() {
        // The -1 default is what callers see when no position is stored, the same fallback
        // readPosition uses.
        return getOption(dataKeys[POSITION], -1);
    }

    /**
     * Protected rather than public because the position doubles as the primary key of the record.
     */
    protected void setPosition(final int position) {
        setOption(dataKeys[POSITION], position);
    }

    /**
     * The FieldUID of the field for this condition, or null if not set.
     */
    public GUID getFieldUID() {
        // The cast to GUID picks the GUID overload of getOption, with null as the default when the
        // field UID is absent.
        return getOption(dataKeys[FIELD_UID], (GUID) null);
    }

    /**
     * Stores the GUID under the "UID " key.
     */
    public void setFieldUID(final GUID guid) {
        setOption(dataKeys[FIELD_UID], guid);
    }

    /**
     * The Table Name of the field for this condition, or null if not set.
     */
    public String getTableName() {
        // The cast to String selects the String overload of getOption; null is returned when no
        // table name is stored.
        return getOption(dataKeys[TABLE_NAME], (String) null);
    }

    /**
     * Stores the name under the "TNam" key.
     */
    public void setTableName(final String tableName) {
        setOption(dataKeys[TABLE_NAME], tableName);
    }

    /**
     * The condition details for a StringEnum Field.
     */
    public QueryConditionStringEnum getQueryConditionStringEnum() {
        // First looks for a manager already registered under this key; a non-null result is
        // returned as is, so repeated calls share one object.
        QueryConditionStringEnum result = (QueryConditionStringEnum) getBaseManager(dataKeys[STRING_ENUM_CONDITION]);
        if (result == null) {
            JPack core;
            // A stored sub-package is reused so existing details are edited in place; when the key
            // is absent the catch starts from an empty record pack, so this getter does not return
            // null.
            try {
                core = coreData.getPackage(dataKeys[STRING_ENUM_CONDITION]);
            } catch (JPack.NoSuchElementException ex) {
                core = JPack.newRecordPack();
            }
            // The child's path is this manager's path extended with "StEn" by buildPath.
            result = new QueryConditionStringEnum(core, saver, buildPath(registry[STRING_ENUM_CONDITION].key), preferences, changeManager);
            // Registering caches the new manager; without it each call would build a fresh manager
            // over the package, and the next call would not return the instance already handed
            // out.
            register(dataKeys[STRING_ENUM_CONDITION], result);
        }
        return result;
    }

    /**
     * The condition details for the Related Master/Sub Asset fields.
     */
    public QueryConditionAssetXRef getQueryConditionAssetXRef() {
        // Same lazy create-and-register steps as the other getters, keyed by "XRef".
        QueryConditionAssetXRef result = (QueryConditionAssetXRef) getBaseManager(dataKeys[ASSET_XREF_CONDITION]);
        if (result == null) {
            JPack core;
            try {
                core = coreData.getPackage(dataKeys[ASSET_XREF_CONDITION]);
            } catch (JPack.NoSuchElementException ex) {
                core = JPack.newRecordPack();
            }
            result = new QueryConditionAssetXRef(core, saver, buildPath(registry[ASSET_XREF_CONDITION].key), preferences, changeManager);
            register(dataKeys[ASSET_XREF_CONDITION], result);
        }
        return result;
    }


    /**
     * The condition details for a Date/Time Field; same as {@link #getQueryConditionDate()}.
     */
    public QueryConditionDate getQueryConditionDateTime() {
        // Delegates, so both method names share the single manager cached under "DaTi".
        return getQueryConditionDate();
    }

    /**
     * Builds or returns the manager for the "DaTi" sub-package, using the same lookup, fallback
     * and register order as the StringEnum getter.
     */
    public QueryConditionDate getQueryConditionDate() {
        QueryConditionDate result = (QueryConditionDate) getBaseManager(dataKeys[DATE_TIME_CONDITION]);
        if (result == null) {
            JPack core;
            try {
                core = coreData.getPackage(dataKeys[DATE_TIME_CONDITION]);
            } catch (JPack.NoSuchElementException ex) {
                core = JPack.newRecordPack();
            }
            result = new QueryConditionDate(core, saver, buildPath(registry[DATE_TIME_CONDITION].key), preferences, changeManager);
            register(dataKeys[DATE_TIME_CONDITION], result);
        }
        return result;
    }

    /**
     * The condition details for a Date Only Field.
     */
    public QueryConditionDateOnly getQueryConditionDateOnly() {
        // Keyed by "DatO"; kept apart from the "DaTi" details, so date-only and date/time
        // conditions are stored in separate sub-packages.
        QueryConditionDateOnly result = (QueryConditionDateOnly) getBaseManager(dataKeys[DATE_ONLY_CONDITION]);
        if (result == null) {
            JPack core;
            try {
                core = coreData.getPackage(dataKeys[DATE_ONLY_CONDITION]);
            } catch (JPack.NoSuchElementException ex) {
                core = JPack.newRecordPack();
            }
            result = new QueryConditionDateOnly(core, saver, buildPath(registry[DATE_ONLY_CONDITION].key), preferences, changeManager);
            register(dataKeys[DATE_ONLY_CONDITION], result);
        }
        return result;
    }


    /**
     * The condition details for a Time Only Field.
     */
    public QueryConditionTimeOnly getQueryConditionTimeOnly() {
        // Keyed by "TimO", with the same lazy creation as the other getters.
        QueryConditionTimeOnly result = (QueryConditionTimeOnly) getBaseManager(dataKeys[TIME_ONLY_CONDITION]);
        if (result == null) {
            JPack core;
            try {
                core = coreData.getPackage(dataKeys[TIME_ONLY_CONDITION]);
            } catch (JPack.NoSuchElementException ex) {
                core = JPack.newRecordPack();
            }
            result = new QueryConditionTimeOnly(core, saver, buildPath(registry[TIME_ONLY_CONDITION].key), preferences, changeManager);
            register(dataKeys[TIME_ONLY_CONDITION], result);
        }
        return result;
    }

    /**
     * The condition details for a Boolean Field.
     */
    public QueryConditionBoolean getQueryConditionBoolean() {
        // Keyed by "Bool"; an absent sub-package yields a manager over an empty record pack.
        QueryConditionBoolean result = (QueryConditionBoolean) getBaseManager(dataKeys[BOOLEAN_CONDITION]);
        if (result == null) {
            JPack core;
            try {
                core = coreData.getPackage(dataKeys[BOOLEAN_CONDITION]);
            } catch (JPack.NoSuchElementException ex) {
                core = JPack.newRecordPack();
            }
            result = new QueryConditionBoolean(core, saver, buildPath(registry[BOOLEAN_CONDITION].key), preferences, changeManager);
            register(dataKeys[BOOLEAN_CONDITION], result);
        }
        return result;
    }

    /**
     * The condition details for a String Field.
     */
    public QueryConditionString getQueryConditionString() {
        // Keyed by "Strg", which differs from the "StEn" key used for StringEnum details.
        QueryConditionString result = (QueryConditionString) getBaseManager(dataKeys[STRING_CONDITION]);
        if (result == null) {
            JPack core;
            try {
                core = coreData.getPackage(dataKeys[STRING_CONDITION]);
            } catch (JPack.NoSuchElementException ex) {
                core = JPack.newRecordPack();
            }
            result = new QueryConditionString(core, saver, buildPath(registry[STRING_CONDITION].key), preferences, changeManager);
            register(dataKeys[STRING_CONDITION], result);
        }
        return result;
    }

    /**
     * The condition details for the Categories field.
     */
    public QueryConditionCategories getQueryConditionCategories() {
        // Keyed by "Cats"; the first call creates and registers the manager, and later calls
        // return it from getBaseManager.
        QueryConditionCategories result = (QueryConditionCategories) getBaseManager(dataKeys[CATEGORIES_CONDITION]);
        if (result == null) {
            JPack core;
            try {
                core = coreData.getPackage(dataKeys[CATEGORIES_CONDITION]);
            } catch (JPack.NoSuchElementException ex) {
                core = JPack.newRecordPack();
            }
            result = new QueryConditionCategories(core, saver, buildPath(registry[CATEGORIES_CONDITION].key), preferences, changeManager);
            register(dataKeys[CATEGORIES_CONDITION], result);
        }
        return result;
    }

    /**
     * The condition details for an Integer Field.
     */
    public QueryConditionInteger getQueryConditionInteger() {
        // Keyed by "Intg", separate from the "Long" key below.
        QueryConditionInteger result = (QueryConditionInteger) getBaseManager(dataKeys[INTEGER_CONDITION]);
        if (result == null) {
            JPack core;
            try {
                core = coreData.getPackage(dataKeys[INTEGER_CONDITION]);
            } catch (JPack.NoSuchElementException ex) {
                core = JPack.newRecordPack();
            }
            result = new QueryConditionInteger(core, saver, buildPath(registry[INTEGER_CONDITION].key), preferences, changeManager);
            register(dataKeys[INTEGER_CONDITION], result);
        }
        return result;
    }

    /**
     * The condition details for a Long Field.
     */
    public QueryConditionLong getQueryConditionLong() {
        // Keyed by "Long".
        QueryConditionLong result = (QueryConditionLong) getBaseManager(dataKeys[LONG_CONDITION]);
        if (result == null) {
            JPack core;
            try {
                core = coreData.getPackage(dataKeys[LONG_CONDITION]);
            } catch (JPack.NoSuchElementException ex) {
                core = JPack.newRecordPack();
            }
            result = new QueryConditionLong(core, saver, buildPath(registry[LONG_CONDITION].key), preferences, changeManager);
            register(dataKeys[LONG_CONDITION], result);
        }
        return result;
    }

    /**
     * The condition details for a Double Field.
     */
    public QueryConditionDouble getQueryConditionDouble() {
        // Keyed by "Doub".
        QueryConditionDouble result = (QueryConditionDouble) getBaseManager(dataKeys[DOUBLE_CONDITION]);
        if (result == null) {
            JPack core;
            try {
                core = coreData.getPackage(dataKeys[DOUBLE_CONDITION]);
            } catch (JPack.NoSuchElementException ex) {
                core = JPack.newRecordPack();
            }
            result = new QueryConditionDouble(core, saver, buildPath(registry[DOUBLE_CONDITION].key), preferences, changeManager);
            register(dataKeys[DOUBLE_CONDITION], result);
        }
        return result;
    }

    /**
     * The condition details for a Resolution Field.
     */
    public QueryConditionResolution getQueryConditionResolution() {
        // Keyed by "Reso".
        QueryConditionResolution result = (QueryConditionResolution) getBaseManager(dataKeys[RESOLUTION_CONDITION]);
        if (result == null) {
            JPack core;
            try {
                core = coreData.getPackage(dataKeys[RESOLUTION_CONDITION]);
            } catch (JPack.NoSuchElementException ex) {
                core = JPack.newRecordPack();
            }
            result = new QueryConditionResolution(core, saver, buildPath(registry[RESOLUTION_CONDITION].key), preferences, changeManager);
            register(dataKeys[RESOLUTION_CONDITION], result);
        }
        return result;
    }

    /**
     * The condition details for a Data Size Field.
     */
    public QueryConditionDataSize getQueryConditionDataSize() {
        // Keyed by "DaSi"; the long variant below uses its own key "DaSL", so the two are stored
        // independently.
        QueryConditionDataSize result = (QueryConditionDataSize) getBaseManager(dataKeys[DATA_SIZE_CONDITION]);
        if (result == null) {
            JPack core;
            try {
                core = coreData.getPackage(dataKeys[DATA_SIZE_CONDITION]);
            } catch (JPack.NoSuchElementException ex) {
                core = JPack.newRecordPack();
            }
            result = new QueryConditionDataSize(core, saver, buildPath(registry[DATA_SIZE_CONDITION].key), preferences, changeManager);
            register(dataKeys[DATA_SIZE_CONDITION], result);
        }
        return result;
    }

    /**
     * The condition details for a Data Size Long Field.
     */
    public QueryConditionDataSizeLong getQueryConditionDataSizeLong() {
        // Keyed by "DaSL".
        QueryConditionDataSizeLong result = (QueryConditionDataSizeLong) getBaseManager(dataKeys[DATA_SIZE_LONG_CONDITION]);
        if (result == null) {
            JPack core;
            try {
                core = coreData.getPackage(dataKeys[DATA_SIZE_LONG_CONDITION]);
            } catch (JPack.NoSuchElementException ex) {
                core = JPack.newRecordPack();
            }
            result = new QueryConditionDataSizeLong(core, saver, buildPath(registry[DATA_SIZE_LONG_CONDITION].key), preferences, changeManager);
            register(dataKeys[DATA_SIZE_LONG_CONDITION], result);
        }
        return result;
    }

    /**
     * The condition details for a Length In Inches Field.
     */
    public QueryConditionLengthInInch getQueryConditionLengthInInch() {
        // Keyed by "Inch".
        QueryConditionLengthInInch result = (QueryConditionLengthInInch) getBaseManager(dataKeys[LENGTH_IN_INCH_CONDITION]);
        if (result == null) {
            JPack core;
            try {
                core = coreData.getPackage(dataKeys[LENGTH_IN_INCH_CONDITION]);
            } catch (JPack.NoSuchElementException ex) {
                core = JPack.newRecordPack();
            }
            result = new QueryConditionLengthInInch(core, saver, buildPath(registry[LENGTH_IN_INCH_CONDITION].key), preferences, changeManager);
            register(dataKeys[LENGTH_IN_INCH_CONDITION], result);
        }
        return result;
    }

    /**
     * The condition details for a Label Field.
     */
    public QueryConditionLabel getQueryConditionLabel() {
        // Keyed by "Labl".
        QueryConditionLabel result = (QueryConditionLabel) getBaseManager(dataKeys[LABEL_CONDITION]);
        if (result == null) {
            JPack core;
            try {
                core = coreData.getPackage(dataKeys[LABEL_CONDITION]);
            } catch (JPack.NoSuchElementException ex) {
                core = JPack.newRecordPack();
            }
            result = new QueryConditionLabel(core, saver, buildPath(registry[LABEL_CONDITION].key), preferences, changeManager);
            register(dataKeys[LABEL_CONDITION], result);
        }
        return result;

    }

    /**
     * The condition details for a Rating Field.
     */
    public QueryConditionRating getQueryConditionRating() {
        // Keyed by "Rate"; this is the last of the typed getters, and each one follows the same
        // lookup, fallback and register order.
        QueryConditionRating result = (QueryConditionRating) getBaseManager(dataKeys[RATING_CONDITION]);
        if (result == null) {
            JPack core;
            try {
                core = coreData.getPackage(dataKeys[RATING_CONDITION]);
            } catch (JPack.NoSuchElementException ex) {
                core = JPack.newRecordPack();
            }
            result = new QueryConditionRating(core, saver, buildPath(registry[RATING_CONDITION].key), preferences, changeManager);
            register(dataKeys[RATING_CONDITION], result);
        }
        return result;
    }


    /*
     * BaseManager class api methods
     */
    static int readPosition(final JPack core) {
        // Works on a raw JPack without a manager instance; hasItem guards the common absent case,
        // and a NoSuchElementException from getInt is also turned into -1, so the result is either
        // the stored int or -1.
        if (core.hasItem(dataKeys[POSITION])) {
            try {
                return core.getInt(dataKeys[POSITION]);
            } catch (JPack.NoSuchElementException ex) {
                return -1;
            }
        }
        return -1;
    }

    protected static boolean hasChildClasses() {
        // Always true, since seventeen registry entries are flagged as child classes.
        return true;
    }

    protected static Class getChildClass(final PathEntry pathEntry) {
        // checkType runs on the entry before the lookup; the map then returns the condition class
        // for its record key, or null for keys not flagged as children, such as "TNam".
        checkType(pathEntry);
        return pathEntryToClass.get(pathEntry.getRecordKey());
    }

    protected static String[] getPKValues(final int newPos) {
        // Turns a position into the single primary-key value; for example newPos 3 gives {"3"},
        // matching the one key in getPKKeys.
        return new String[]{String.valueOf(newPos)};
    }

    protected static String[] getPKKeys() {
        // Returns the same static array on every call; it holds only "Pos ", paired by index with
        // the value from getPKValues.
        return keys;
    }


}
