package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.Str;

import java.util.HashMap;
import java.util.Map;

/**
 * <code>PrintSet</code> is used to manage the PrintSet preference settings in the Cumulus Server.
 *
 * @see PrintSetsList
 * @see Preferences#getPrintSet(String)
 *
 *
 */
public class PrintSet extends BaseManager implements Item {

    /**
     * Returns the name of this PrintSet or null, if a name has not been set.
     */
    public String getName() {
        return getOption(dataKeys[NAME], (String)null);
    }

    /**
     * Returns the isDefault value of this PrintSet.
     */
    public boolean getIsDefault() {
        return getOption(dataKeys[DEFAULT], false);
    }

    /**
     * Package-private, so the default flag can only be changed from within this package.
     */
    void setIsDefault(boolean value) {
        setOption(dataKeys[DEFAULT], value);
    }

    /**
     * Returns the PageWidth of this PrintSet. Default is 210.
     */
    public double getPageWidth() {
        return getOption(dataKeys[PAGE_WIDTH], 210.0);
    }

    /**
     * Sets the PageWidth of this PrintSet.
     *
     * @param width the PageWidth to be set
     */
    public void setPageWidth(double width) {
        setOption(dataKeys[PAGE_WIDTH], width);
    }

    /**
     * Returns the PageHeight of this PrintSet. Default is 297.
     */
    public double getPageHeight() {
        return getOption(dataKeys[PAGE_HEIGHT], 297.0);
    }

    /**
     * Sets the PageHeight of this PrintSet.
     *
     * @param height the PageHeight to be set
     */
    public void setPageHeight(double height) {
        setOption(dataKeys[PAGE_HEIGHT], height);
    }

    /**
     * Returns the PageFormat of this PrintSet.
     */
    public String getPageFormat() {
        return getOption(dataKeys[PAGE_FORMAT], (String)null);
    }

    /**
     * Sets the PageFormat of this PrintSet.
     *
     * @param format the PageFormat to be set
     */
    public void setPageFormat(String format) {
        setOption(dataKeys[PAGE_FORMAT], format);
    }

    /**
     * Returns the PageMarginTop of this PrintSet. Default is 20.
     */
    public double getPageMarginTop() {
        return getOption(dataKeys[PAGE_MARGIN_TOP], 20.0);
    }

    /**
     * Sets the PageMarginTop of this PrintSet.
     *
     * @param margin the PageMarginTop to be set
     */
    public void setPageMarginTop(double margin) {
        setOption(dataKeys[PAGE_MARGIN_TOP], margin);
    }

    /**
     * Returns the PageMarginBottom of this PrintSet. Default is 20.
     */
    public double getPageMarginBottom() {
        return getOption(dataKeys[PAGE_MARGIN_BOTTOM], 20.0);
    }

    /**
     * Sets the PageMarginBottom of this PrintSet.
     *
     * @param margin the PageMarginBottom to be set
     */
    public void setPageMarginBottom(double margin) {
        setOption(dataKeys[PAGE_MARGIN_BOTTOM], margin);
    }

    /**
     * Returns the PageMarginLeft of this PrintSet. Default is 20.
     */
    public double getPageMarginLeft() {
        return getOption(dataKeys[PAGE_MARGIN_LEFT], 20.0);
    }

    /**
     * Sets the PageMarginLeft of this PrintSet.
     *
     * @param margin the PageMarginLeft to be set
     */
    public void setPageMarginLeft(double margin) {
        setOption(dataKeys[PAGE_MARGIN_LEFT], margin);
    }

    /**
     * Returns the PageMarginRight of this PrintSet. Default is 20.
     */
    public double getPageMarginRight() {
        return getOption(dataKeys[PAGE_MARGIN_RIGHT], 20.0);
    }

    /**
     * Sets the PageMarginRight of this PrintSet.
     *
     * @param margin the PageMarginRight to be set
     */
    public void setPageMarginRight(double margin) {
        setOption(dataKeys[PAGE_MARGIN_RIGHT], margin);
    }

    /**
     * Returns the PageOrientation of this PrintSet.
     */
    public int getPageOrientation() {
        // Falls back to portrait (0) when the option is unset.
        return getOption(dataKeys[PAGE_ORIENTATION], PAGE_ORIENTATION_OPTION_PORTRAIT);
    }

    /**
     * Sets the PageOrientation of this PrintSet.
     *
     * @param orientation the PageOrientation to be set
     */
    public void setPageOrientation(int orientation) {
        setOption(dataKeys[PAGE_ORIENTATION], orientation);
    }

    /**
     * Returns the DisplayUnit of this PrintSet.
     */
    public int getDisplayUnit() {
        // Falls back to UNIT_DISPLAY_OPTION_CM (0) when the option is unset.
        return getOption(dataKeys[UNIT_DISPLAY], UNIT_DISPLAY_OPTION_CM);
    }

    /**
     * Sets the DisplayUnit of this PrintSet.
     *
     * @param unit the DisplayUnit to be set
     */
    public void setDisplayUnit(int unit) {
        setOption(dataKeys[UNIT_DISPLAY], unit);
    }

    /**
     * Returns the PrintMode of this PrintSet. One of {@link #PRINT_MODE_OPTION_SIMPLE},
     * {@link #PRINT_MODE_OPTION_ADVANCED}
     */
    public int getPrintMode() {
        return getOption(dataKeys[PRINT_MODE], PRINT_MODE_OPTION_SIMPLE);
    }

    /**
     * Sets the PrintMode of this PrintSet.
     *
     * @param mode one of {@link #PRINT_MODE_OPTION_SIMPLE}, {@link #PRINT_MODE_OPTION_ADVANCED}
     */
    public void setPrintMode(int mode) {
        setOption(dataKeys[PRINT_MODE], mode);
    }

    /**
     * Returns the SimpleMode of this PrintSet. One of {@link #SIMPLE_MODE_RVS_MODE_OPTION_CURRENT_RVS},
     * {@link #SIMPLE_MODE_RVS_MODE_OPTION_SPECIFIC_RVS}.
     */
    public int getSimpleMode() {
        return getOption(dataKeys[SIMPLE_MODE_RVS_MODE], SIMPLE_MODE_RVS_MODE_OPTION_CURRENT_RVS);
    }

    /**
     * Sets the SimpleMode of this PrintSet.
     *
     * @param mode one of {@link #SIMPLE_MODE_RVS_MODE_OPTION_CURRENT_RVS},
     * {@link #SIMPLE_MODE_RVS_MODE_OPTION_SPECIFIC_RVS}.
     */
    public void setSimpleMode(int mode) {
        setOption(dataKeys[SIMPLE_MODE_RVS_MODE], mode);
    }

    /**
     * Returns the SimpleModeRecordViewSet of this PrintSet.
     */
    public String getSimpleModeRecordViewSet() {
        return getOption(dataKeys[SIMPLE_MODE_SPECIFIC_RVS], (String)null);
    }

    /**
     * Sets the SimpleModeRecordViewSet
     *
     * @param rvs the SimpleModeRecordViewSet to be set.
     */
    public void setSimpleModeRecordViewSet(String rvs) {
        setOption(dataKeys[SIMPLE_MODE_SPECIFIC_RVS], rvs);
    }

    /**
     * Sets the name of this PrintSet.
     *
     * @param value the new name of the PrintSet
     */
    void setName(String value) {
        setOption(dataKeys[NAME], value);
    }

    /**
     * Returns the SimpleModeViewModeName of this PrintSet.
     */
    public String getSimpleModeViewModeName() {
        return getOption(dataKeys[SIMPLE_MODE_VIEW_MODE], (String)null);
    }

    /**
     * Sets the SimpleModeViewModeName of this PrintSet.
     *
     * @param value the SimpleModeViewModeName to be set.
     */
    public void setSimpleModeViewModeName(String value) {
        setOption(dataKeys[SIMPLE_MODE_VIEW_MODE], value);
    }

    /**
     * Returns the PrintSetAdvanced attached to this PrintSet.
     *
     * @return the PrintSetAdvanced attached to this PrintSet
     */
    public PrintSetAdvanced getPrintSetAdvanced() {
        // Created on first access and kept through register, so later calls return the same
        // object.
        PrintSetAdvanced printSetAdvanced = (PrintSetAdvanced)getBaseManager(dataKeys[ADVANCED_SETTINGS]);
        if (printSetAdvanced == null) {
            JPack core = null;
            try {
                core = coreData.getPackage(dataKeys[ADVANCED_SETTINGS]);
            } catch (JPack.NoSuchElementException e) {
                // A set without advanced settings gets a fresh empty record pack instead of an
                // error.
                core = JPack.newRecordPack();
            }
            // registry[ADVANCED_SETTINGS].key is "Advc", the same key that maps to
            // PrintSetAdvanced in pathEntryToClass.
            printSetAdvanced = new PrintSetAdvanced(core, saver, buildPath(registry[ADVANCED_SETTINGS].key),
                    preferences, changeManager);
            // We always have to register, because this is a single packed element!
            register(dataKeys[ADVANCED_SETTINGS], printSetAdvanced);
        }
        return printSetAdvanced;
    }

    /**
     * The ID of the Item. Equivalent to {@link #getName()}
     */
    @Override
    public String getID() {
        return getName();
    }

    /**
     * Specifies whether this Item is the default Item.
     */
    @Override
    public boolean isDefault() {
        return getIsDefault();
    }

    /**
     * Returns the description that is stored with the given language ID.
     *
     * The description is an optional feature that defaults to an empty string.
     *
     * @param languageID the language id of the description
     * @return the description of the PrintSet
     */
    @Override
    public String getDescription(int languageID) {
        // The fallback is a new empty pack, so a set with no descriptions returns "" for every
        // language.
        JPack pack = getOption(dataKeys[DESCRIPTION], JPack.newRecordPack());
        if (pack.hasItem(languageID)) {
            try {
                return pack.getString(languageID);
            } catch (JPack.NoSuchElementException e) {
                return "";
            }
        } else {
            // Fallback shall be empty.
            return "";
        }
    }

    /**
     * Sets a description for one specific language.
     *
     * @param languageID the language ID of the description
     * @param description the description of the PrintSet
     */
    @Override
    public void setDescription(int languageID, String description) {
        JPack pack = getOption(dataKeys[DESCRIPTION], JPack.newRecordPack());
        // An empty description deletes that language's entry rather than storing "".
        if (!Str.isEmpty(description)) {
            pack.putString(languageID, description);
        } else {
            pack.deleteItem(languageID);
        }
        // The pack is written back even when getOption handed out the fallback pack, so the first
        // description creates the option.
        setOption(dataKeys[DESCRIPTION], pack);
    }

    /**
     * Returns the displayName of this PrintSet stored with the language ID. {@link CumulusSession#getLanguageID()}
     *
     * @param languageID    id of the Language from which a displayName should
     *                      be returned.
     * @param fallbackToDefaultName
     *                      True to fallback to default name. Otherwise
     *                      null is returned.
     * @return The displayName.
     */
    @Override
    public String getDisplayName(int languageID, boolean fallbackToDefaultName) {
        // A missing language entry leaves result null.
        JPack pack = getOption(dataKeys[DISPLAY_NAME], JPack.newRecordPack());
        String result = null;
        if (pack.hasItem(languageID)) {
            try {
                result = pack.getString(languageID);
            } catch (JPack.NoSuchElementException e) {
                // Stays null.
            }
        }
        // An empty stored value counts as missing, so it also triggers the fallback. getName()
        // itself may still be null.
        if (Str.isEmpty(result) && fallbackToDefaultName) {
            result = getName();
        }
        return result;
    }

    /**
     * Sets the displayName of this PrintSet stored with the language ID. {@link CumulusSession#getLanguageID()}
     *
     * @param languageID   id of the Language to which a displayName should
     *                     be set.
     * @param displayName  The displayName to be set.
     */
    @Override
    public void setDisplayName(int languageID, String displayName) {
        JPack pack = getOption(dataKeys[DISPLAY_NAME], JPack.newRecordPack());
        // An empty display name deletes that language's entry, and the whole pack is then written
        // back.
        if (!Str.isEmpty(displayName)) {
            pack.putString(languageID, displayName);
        } else {
            pack.deleteItem(languageID);
        }
        setOption(dataKeys[DISPLAY_NAME], pack);
    }

    /**
     * Removes the Display Name.
     */
    void clearDisplayNames() {
        // Deletes the whole option, every language at once.
        deleteOption(dataKeys[DISPLAY_NAME]);
    }

    /**
     * Removes the Description.
     */
    void clearDescriptions() {
        // Deletes the whole option, every language at once.
        deleteOption(dataKeys[DESCRIPTION]);
    }

    /**
     * Exports this PrintSet, so it can be imported into the preferences of some other Cumulus Server.
     *
     * @return the content of this Item
     */
    @Override
    public JPack exportSet() {
        return getPack();
    }

    /**
     * Returns true, if sharing of this Item is restricted.
     *
     * When sharing is restricted, items must not be transfered to Cumulus Clients where the currently logged in user
     * matches one of the restrictions defined in the Restrictions List ({@link #getRestrictionsList()} ).
     *
     * @return true, if sharing of this Item is restricted
     */
    @Override
    public boolean isSharingRestricted() {
        return getOption(dataKeys[USE_RESTRICTIONS], false);
    }

    /**
     * Sets true, if sharing of this Item is restricted.
     *
     * When sharing is restricted, items must not be shared to Cumulus Clients where the currently logged in user matches
     * one of the restrictions defined in the Restrictions List ({@link #getRestrictionsList()} ).
     *
     * @param value true, to restrict sharing to only the entries of getRestrictionsList()
     */
    @Override
    public void setSharingRestricted(boolean value) {
        setOption(dataKeys[USE_RESTRICTIONS], value);
    }

    /**
     * Returns the Restrictions List for this Item.
     *
     * The Restrictions List is used if
     * {@link #isSharingRestricted()} returns true. When sharing is restricted, items must not be transfered to Cumulus
     * Clients where the currently logged in user matches one of these restrictions.
     *
     * @return the Restrictions List for this Item
     */
    @Override
    public RestrictionsList getRestrictionsList() {
        // Created on first access and kept through register, like the advanced settings.
        RestrictionsList restrictionsList = (RestrictionsList)getBaseManager(dataKeys[RESTRICTIONS_LIST]);
        if (restrictionsList == null) {
            JPack usersCore = null;
            try {
                usersCore = coreData.getPackage(dataKeys[RESTRICTIONS_LIST]);
            } catch (JPack.NoSuchElementException e) {
                // not existing packages apparently are OK
                // new up if no package was read
                usersCore = JPack.newListPack();
            }
            // registry[RESTRICTIONS_LIST].key is "SRLs". A missing package becomes an empty list
            // pack, not a record pack.
            restrictionsList = new RestrictionsList(usersCore, saver, buildPath(registry[RESTRICTIONS_LIST].key),
                    preferences, changeManager);
            // We always have to register, because this is a single packed element!
            register(dataKeys[RESTRICTIONS_LIST], restrictionsList);
        }
        return restrictionsList;
    }


    /**
     * Package-private, so print sets are only constructed inside this package.
     */
    PrintSet(JPack coreData, Saver saver, String path, PreferencesImpl preferences,
            BaseManager.ChangeManager changeManager) {
        super(coreData, saver, path, preferences, changeManager);
    }
    /**
     * Returns null when core has no name item or the name cannot be read. This lets path keys be
     * built from a bare pack.
     */
    static String readName(JPack core) {
        try {
            if (!core.hasItem(dataKeys[NAME])) {
                return null;
            }
            return core.getString(dataKeys[NAME]);
        } catch (JPack.NoSuchElementException e) {
            // couldn't read name, just return null
            return null;
        }
    }
    protected static Class getChildClass(PathEntry pathEntry) {
        checkType(pathEntry);
        // Only entries flagged as child classes in registry are in the map: "Advc", "Desc" and
        // "SRLs". Any other record key gives null.
        return pathEntryToClass.get(pathEntry.getRecordKey());
    }
    protected static boolean hasChildClasses() {
        return true;
    }
    /**
     * Order matters. Each entry's index is the constant of the same position below (NAME = 0
     * through RESTRICTIONS_LIST = 19), so inserting or moving an entry shifts every dataKeys
     * lookup.
     */
    protected static final BaseManager.RegistryEntry[] registry = {
        new BaseManager.RegistryEntry("SNam", String.class, "Filter Name", false),
        new BaseManager.RegistryEntry("IDEF", int.class, "Default Template", false),
        new BaseManager.RegistryEntry("Advc", PrintSetAdvanced.class, "Advanced Settings", true),
        new BaseManager.RegistryEntry("PgFt", String.class, "Page Format", false),
        new BaseManager.RegistryEntry("PgWt", double.class, "Page Width", false),
        new BaseManager.RegistryEntry("PgHt", double.class, "Page Height", false),
        new BaseManager.RegistryEntry("PMTp", double.class, "Page Margins: Top", false),
        new BaseManager.RegistryEntry("PMLf", double.class, "Page Margins: Left", false),
        new BaseManager.RegistryEntry("PMBt", double.class, "Page Margins: Bottom", false),
        new BaseManager.RegistryEntry("PMRt", double.class, "Page Margins: Right", false),
        new BaseManager.RegistryEntry("POrt", int.class, "Page Orientation", false),
        new BaseManager.RegistryEntry("Unit", int.class, "Display Unit", false),
        new BaseManager.RegistryEntry("Mode", int.class, "Print Mode", false),
        new BaseManager.RegistryEntry("SpMd", int.class, "Simple Mode", false),
        new BaseManager.RegistryEntry("SSpS", String.class, "Simple Mode: Specific Record View Set", false),
        new BaseManager.RegistryEntry("SSpV", String.class, "Simple Mode: View Mode", false),
        new BaseManager.RegistryEntry("Desc", String.class, "Description", true),
        new BaseManager.RegistryEntry("DNam", String.class, "Display Name", false),
        new BaseManager.RegistryEntry("IsRe", int.class, "Set Sharing is restricted", false),
        new BaseManager.RegistryEntry("SRLs", RestrictionsList.class, "Shared Set Restrictions List", true)
    };
    /**
     * Filled by the static block below. registry is declared earlier, so it is already set up when
     * the block runs.
     */
    protected static final int[] dataKeys = new int[registry.length];
    // maps a record pack key to a class if the subpackage is a PathEntry record
    protected static final Map<String, Class> pathEntryToClass = new HashMap<String, Class>();
    static {
        int dataSize = registry.length;
        for (int i = 0; i < dataSize; ++i) {
            // Each four-character key is converted once. For example, dataKeys[NAME] holds
            // JPack.buildKey("SNam").
            dataKeys[i] = JPack.buildKey(registry[i].key);
            if (registry[i].childClass) {
                pathEntryToClass.put(registry[i].key, registry[i].clazz);
            }
        }
    }
    /**
     * Indices into registry and dataKeys. They must follow the registry order exactly.
     */
    private final static int
        NAME                = 0,
        DEFAULT             = 1,
        ADVANCED_SETTINGS   = 2,
        PAGE_FORMAT         = 3,
        PAGE_WIDTH          = 4,
        PAGE_HEIGHT         = 5,
        PAGE_MARGIN_TOP     = 6,
        PAGE_MARGIN_LEFT    = 7,
        PAGE_MARGIN_BOTTOM  = 8,
        PAGE_MARGIN_RIGHT   = 9,
        PAGE_ORIENTATION    = 10,
        UNIT_DISPLAY        = 11,
        PRINT_MODE          = 12,
        SIMPLE_MODE_RVS_MODE = 13,
        SIMPLE_MODE_SPECIFIC_RVS = 14,
        SIMPLE_MODE_VIEW_MODE = 15,
        DESCRIPTION         = 16,
        DISPLAY_NAME        = 17,
        USE_RESTRICTIONS    = 18,
        RESTRICTIONS_LIST   = 19;

    /**
     * Values stored for orientation, unit, print mode and simple mode. Each pair uses 0 and 1, and
     * the 0 value is the getter's default.
     */
    public final static int
        PAGE_ORIENTATION_OPTION_PORTRAIT = 0,
        PAGE_ORIENTATION_OPTION_LANDSCAPE = 1,

        UNIT_DISPLAY_OPTION_CM = 0,
        UNIT_DISPLAY_OPTION_INCH = 1,

        PRINT_MODE_OPTION_SIMPLE = 0,
        PRINT_MODE_OPTION_ADVANCED = 1,

        SIMPLE_MODE_RVS_MODE_OPTION_CURRENT_RVS = 0,
        SIMPLE_MODE_RVS_MODE_OPTION_SPECIFIC_RVS = 1;

    /**
     * The only primary key is the name ("SNam"), so a path identifies a print set by its name
     * alone.
     */
    private static String[] keys = { registry[0].key };
    protected static String[] getPKKeys() {
        return keys;
    }
    /**
     * Returns one value per key in getPKKeys, which here means just the name.
     */
    protected static String[] getPKValues(String name) {
        return new String[]{ name };
    }
    protected static String[] getPKValues(JPack core) {
        // readName may return null, and that null then becomes the key value.
        return new String[]{ readName(core) };
    }
}
