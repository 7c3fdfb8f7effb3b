/*
 * Holds one named record filter as options in a JPack: scope, relation, direction, restriction
 * settings, a query, table names, and per-language descriptions and display names. Simple values
 * go through BaseManager's getOption and setOption with numeric keys that the static block derives
 * from the registry's key strings. The restriction types and the shared-set restrictions list are
 * child managers created lazily and cached with register. The filter name serves as its identity:
 * getID returns it, and the static getPKKeys and getPKValues pair report the SNam key and its
 * value, read from a raw pack through readName. Multilingual text is a record pack keyed by
 * language ID that is read, changed and written back as a whole.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.Str;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Satisfies Item by mapping getID, isDefault and exportSet onto the name, the IDEF flag and the
 * backing pack.
 */
public class RecordFilter extends BaseManager implements Item {

    /**
     * Values for the Scop entry; getScope passes FIRST_LEVEL (0) as its fallback.
     */
    public static final int SCOPE_OPTION_FIRST_LEVEL = 0;
    public static final int SCOPE_OPTION_LAST_LEVEL = 1;
    public static final int SCOPE_OPTION_ALL_LEVELS = 2;
    /**
     * Values for the RMod entry; getRestrictionMode passes INCLUDE (0) as its fallback.
     */
    public static final int RESTRICTION_MODE_OPTION_INCLUDE = 0;
    public static final int RESTRICTION_MODE_OPTION_EXCLUDE = 1;

    /**
     * Entry order must match the index constants below. The trailing space in the Dir key is part
     * of the stored key and must be kept. Only RTyp and SRLs are flagged as child entries. Desc
     * and DNam are typed String here, yet the code stores record packs keyed by language ID under
     * them.
     */
    protected static final RegistryEntry[] registry = {
        new RegistryEntry("SNam", String.class, "Filter Name", false),
        new RegistryEntry("IDEF", Integer.TYPE, "Default Template", false),
        new RegistryEntry("Scop", Integer.TYPE, "Scope", false),
        new RegistryEntry("Rela", GUID.class, "Relation", false),
        new RegistryEntry("Dir ", Integer.TYPE, "Direction", false),
        new RegistryEntry("Rstr", Integer.TYPE, "Apply Restrictions", false),
        new RegistryEntry("RMod", Integer.TYPE, "Restriction Mode", false),
        new RegistryEntry("UQue", Integer.TYPE, "Use Query", false),
        new RegistryEntry("Quer", String.class, "Query String", false),
        new RegistryEntry("RTyp", RecordFilterRestrictionTypes.class, "Restriction Types", true),
        new RegistryEntry("TabN", String.class, "Internal Table Name", false),
        new RegistryEntry("TabD", String.class, "Display Table Name", false),
        new RegistryEntry("Desc", String.class, "Description", false), 
        new RegistryEntry("DNam", String.class, "Display Name", false), 
        new RegistryEntry("IsRe", Integer.TYPE, "Set Sharing is restricted", false), 
        new RegistryEntry("SRLs", RestrictionsList.class, "Shared Set Restrictions List", true), 
    };

    /**
     * Each constant is the position of its registry entry; for example RESTRICTION_TYPES = 9
     * selects RTyp.
     */
    private static final int NAME = 0;
    private static final int DEFAULT = 1;
    private static final int SCOPE = 2;
    private static final int RELATION = 3;
    private static final int DIRECTION = 4;
    private static final int APPLY_RESTRICTIONS = 5;
    private static final int RESTRICTION_MODE = 6;
    private static final int USE_QUERY = 7;
    private static final int QUERY_STRING = 8;
    private static final int RESTRICTION_TYPES = 9;
    private static final int TABLE_NAME = 10;
    private static final int TABLE_DISPLAY_NAME = 11;
    private static final int DESCRIPTION = 12;
    private static final int DISPLAY_NAME = 13;
    private static final int USE_RESTRICTIONS = 14;
    private static final int RESTRICTIONS_LIST = 15;

    protected static final int[] dataKeys = new int[registry.length];
    protected static final Map<String, Class> pathEntryToClass =
            new HashMap<String, Class>();

    /**
     * Primary-key list returned by getPKKeys. It holds only the SNam key, so a filter is
     * identified by its name alone.
     */
    private static String[] keys;

    static {
        int dataSize = registry.length;
        for (int i = 0; i < dataSize; ++i) {
            dataKeys[i] = JPack.buildKey(registry[i].key);
            if (registry[i].childClass) {
                pathEntryToClass.put(registry[i].key, registry[i].clazz);
            }
        }

        // Set after the loop; registry is already initialized because its declaration comes
        // earlier in the class.
        keys = new String[1];
        keys[0] = registry[NAME].key;
    }

    /* ---------------------------------------------------------------------- */
    /* Constructors                                                           */
    /* ---------------------------------------------------------------------- */

    protected RecordFilter(JPack coreData, Saver saver, String path,
                           PreferencesImpl preferences, ChangeManager changeManager) {
        super(coreData, saver, path, preferences, changeManager);
    }

    /* ---------------------------------------------------------------------- */
    /* Properties                                                             */
    /* ---------------------------------------------------------------------- */

    public String getName() {
        return getOption(dataKeys[NAME], (String) null);
    }

    /**
     * Package-private. Because the name is also getID and the primary-key value, renaming a filter
     * changes its identity.
     */
    void setName(String newName) {
        setOption(dataKeys[NAME], newName);
    }

    public boolean getIsDefault() {
        return getOption(dataKeys[DEFAULT], false);
    }

    void setIsDefault(boolean isDefault) {
        setOption(dataKeys[DEFAULT], isDefault);
    }

    public int getScope() {
        return getOption(dataKeys[SCOPE], SCOPE_OPTION_FIRST_LEVEL);
    }

    public void setScope(int scope) {
        setOption(dataKeys[SCOPE], scope);
    }

    public int getDirection() {
        // 0 is the fallback; this class defines no named constants for direction values.
        return getOption(dataKeys[DIRECTION], 0);
    }

    public void setDirection(int direction) {
        setOption(dataKeys[DIRECTION], direction);
    }

    public GUID getRelation() {
        // The cast on null selects the GUID overload of getOption.
        return getOption(dataKeys[RELATION], (GUID) null);
    }

    public void setRelation(GUID newRelation) {
        setOption(dataKeys[RELATION], newRelation);
    }

    public boolean getApplyRestrictions() {
        return getOption(dataKeys[APPLY_RESTRICTIONS], false);
    }

    public void setApplyRestrictions(boolean apply) {
        setOption(dataKeys[APPLY_RESTRICTIONS], apply);
    }

    public int getRestrictionMode() {
        return getOption(dataKeys[RESTRICTION_MODE], RESTRICTION_MODE_OPTION_INCLUDE);
    }

    public void setRestrictionMode(int newMode) {
        setOption(dataKeys[RESTRICTION_MODE], newMode);
    }

    /**
     * Delegates to the RecordFilterRestrictionTypes child, so the first call on any of these three
     * methods may build and register that child.
     */
    public List getRestrictedTypes() {
        return getRestrictionTypes().getRestrictions();
    }

    public void addRestrictedType(GUID restrictedType) {
        getRestrictionTypes().addRestrictedType(restrictedType);
    }

    public void removeRestrictedType(GUID restrictedType) {
        getRestrictionTypes().removeRestrictedType(restrictedType);
    }

    public boolean getUseQuery() {
        return getOption(dataKeys[USE_QUERY], false);
    }

    public void setUseQuery(boolean useQuery) {
        setOption(dataKeys[USE_QUERY], useQuery);
    }

    public String getQuery() {
        return getOption(dataKeys[QUERY_STRING], (String) null);
    }

    public void setQuery(String query) {
        setOption(dataKeys[QUERY_STRING], query);
    }

    public String getTableDisplayName() {
        return getOption(dataKeys[TABLE_DISPLAY_NAME], (String) null);
    }

    public void setTableDisplayName(String displayName) {
        setOption(dataKeys[TABLE_DISPLAY_NAME], displayName);
    }

    public String getTableName() {
        return getOption(dataKeys[TABLE_NAME], (String) null);
    }

    public void setTableName(String tableName) {
        setOption(dataKeys[TABLE_NAME], tableName);
    }

    /**
     * Identity is the filter name, so getID returns null when no name is stored.
     */
    public String getID() {
        return getName();
    }

    public boolean isDefault() {
        return getIsDefault();
    }

    /**
     * Exports this filter as the pack returned by BaseManager's getPack.
     */
    public JPack exportSet() {
        return getPack();
    }

    /**
     * Retrieves the description of this record filter for language
     * <code>languageID</code>.
     *
     * @param languageID The identifier of the requested language.
     * @return The description of this filter, or the empty string, if there is no
     *         description for the language.
     */
    public String getDescription(int languageID) {
        // A new record pack is passed as the fallback, so when no descriptions are stored the
        // hasItem check fails and the method returns the empty string.
        JPack pack = getOption(dataKeys[DESCRIPTION], JPack.newRecordPack());
        if (pack.hasItem(languageID)) {
            try {
                // A NoSuchElementException here is swallowed, and the method falls through to the
                // empty string.
                return pack.getString(languageID);
            } catch (JPack.NoSuchElementException e) {
            }
        }
        return "";
    }

    /**
     * Sets the description of this filter for language <code>languageID</code>.
     *
     * @param languageID  The identifier of the requested language.
     * @param description A <code>String</code> with the description.
     *                    <p/>
     *                    If the <code>description</code> argument is empty or
     *                    null, the description is deleted for the given
     *                    language.
     */
    public void setDescription(int languageID, String description) {
        // Read-modify-write: the fetched pack gets the language entry added or removed, then the
        // whole pack is stored under Desc. On first use the fallback pack becomes the stored
        // value.
        JPack pack = getOption(dataKeys[DESCRIPTION], JPack.newRecordPack());
        if (!Str.isEmpty(description)) {
            pack.putString(languageID, description);
        } else {
            pack.deleteItem(languageID);
        }
        setOption(dataKeys[DESCRIPTION], pack);
    }

    /**
     * Returns the multilingual display name for language
     * <code>languageID</code>.
     *
     * @param languageID             The identifier of the requested language.
     * @param fallbackToInternalName If <code>true</code> and no display name
     *                               exists for the language, the filter name is returned.
     * @return The localized display name, the filter name, or <code>null</code>.
     */
    public String getDisplayName(int languageID, boolean fallbackToInternalName) {
        // Unlike getDescription, this returns null rather than the empty string when nothing is
        // found and no fallback is requested.
        JPack pack = getOption(dataKeys[DISPLAY_NAME], JPack.newRecordPack());
        String result = null;
        if (pack.hasItem(languageID)) {
            try {
                result = pack.getString(languageID);
            } catch (JPack.NoSuchElementException e) {
            }
        }

        // For example, with no entry for the language and fallbackToInternalName true, the SNam
        // value from getName is returned; with false, result stays null. A stored empty string is
        // treated the same as a missing entry.
        if (Str.isEmpty(result) && fallbackToInternalName) {
            result = getName();
        }
        return result;
    }

    /**
     * Sets the display name for language <code>languageID</code>.
     *
     * @param languageID  The identifier of the requested language.
     * @param displayName A <code>String</code> with the display name.
     *                    <p/>
     *                    If the <code>displayName</code> argument is empty or
     *                    null, the display name is deleted for the given
     *                    language.
     */
    public void setDisplayName(int languageID, String displayName) {
        // Same read-modify-write as setDescription, applied to the DNam pack.
        JPack pack = getOption(dataKeys[DISPLAY_NAME], JPack.newRecordPack());
        if (!Str.isEmpty(displayName)) {
            pack.putString(languageID, displayName);
        } else {
            pack.deleteItem(languageID);
        }
        setOption(dataKeys[DISPLAY_NAME], pack);
    }

    /**
     * Removes the whole DNam option, all languages at once; setDisplayName with an empty value
     * removes only one language.
     */
    void clearDisplayNames() {
        deleteOption(dataKeys[DISPLAY_NAME]);
    }

    void clearDescriptions() {
        deleteOption(dataKeys[DESCRIPTION]);
    }

    /* ---------------------------------------------------------------------- */
    /* Methods                                                                */
    /* ---------------------------------------------------------------------- */

    private RecordFilterRestrictionTypes getRestrictionTypes() {
        // Returns the cached child if there is one. Otherwise it wraps the stored RTyp sub-pack,
        // or a new list pack when getPackage throws, and registers the result under the same
        // numeric key so later calls reuse it.
        RecordFilterRestrictionTypes restrictionTypes =
                (RecordFilterRestrictionTypes) getBaseManager(dataKeys[RESTRICTION_TYPES]);
        if (restrictionTypes == null) {
            JPack core = null;
            try {
                core = coreData.getPackage(dataKeys[RESTRICTION_TYPES]);
            } catch (JPack.NoSuchElementException e) {
                core = JPack.newListPack();
            }
            restrictionTypes = new RecordFilterRestrictionTypes(
                    core, saver, buildPath(registry[RESTRICTION_TYPES].key), preferences,
                    changeManager);
            register(dataKeys[RESTRICTION_TYPES], restrictionTypes);
        }
        return restrictionTypes;
    }

    public boolean isSharingRestricted() {
        return getOption(dataKeys[USE_RESTRICTIONS], false);
    }

    public void setSharingRestricted(boolean restrictSharing) {
        setOption(dataKeys[USE_RESTRICTIONS], restrictSharing);
    }

    public RestrictionsList getRestrictionsList() {
        // Same lazy pattern as getRestrictionTypes, applied to the SRLs sub-pack and its child
        // path.
        RestrictionsList restrictionsList = (RestrictionsList) getBaseManager(dataKeys[RESTRICTIONS_LIST]);
        if (restrictionsList == null) {
            JPack usersCore = null;
            try {
                usersCore = coreData.getPackage(dataKeys[RESTRICTIONS_LIST]);
            } catch (JPack.NoSuchElementException e) {
                usersCore = JPack.newListPack();
            }
            restrictionsList = new RestrictionsList(usersCore, saver,
                    buildPath(registry[RESTRICTIONS_LIST].key), preferences, changeManager);
            register(dataKeys[RESTRICTIONS_LIST], restrictionsList);
        }
        return restrictionsList;
    }

    /**
     * Static, so the name can be read from a raw pack without an instance, as getPKValues(JPack)
     * does. It returns null both when SNam is absent and when getString throws.
     */
    static String readName(JPack core) {
        try {
            if (!core.hasItem(dataKeys[NAME])) {
                return null;
            }
            return core.getString(dataKeys[NAME]);
        } catch (JPack.NoSuchElementException e) {
            return null;
        }
    }

    /* ---------------------------------------------------------------------- */
    /* Interface BaseManager                                                   */
    /* ---------------------------------------------------------------------- */

    protected static boolean hasChildClasses() {
        return false;
    }

    protected static String[] getPKKeys() {
        return keys;
    }

    /**
     * Wraps a name into the one-element array matching getPKKeys; a null name gives an array
     * holding null.
     */
    protected static String[] getPKValues(String name) {
        return new String[]{name};
    }

    /**
     * Same as getPKValues(String), but reads the name from a raw pack through readName, so a pack
     * without SNam yields an array holding null.
     */
    protected static String[] getPKValues(JPack core) {
        return new String[]{readName(core)};
    }

}
