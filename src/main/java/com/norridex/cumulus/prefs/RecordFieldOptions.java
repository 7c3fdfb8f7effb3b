/*
 * Stores the display options for a record field view as keyed entries in a JPack, exposed through
 * typed getters and setters built on BaseManager's getOption and setOption. A static block turns
 * each registry entry's key string into a numeric key once, and the private index constants pick
 * entries from both registry and dataKeys by position. The field list and the per-platform
 * field-name fonts are nested packs wrapped in child managers. Each child manager is created on
 * first access from its sub-pack in coreData and registered, so later calls reuse the same
 * instance. The font getters that do not name a platform choose the Mac, Windows or Unix entry
 * from OSTools each time they are called.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.OSTools;

import java.util.HashMap;
import java.util.Map;

public class RecordFieldOptions extends BaseManager {

    /**
     * Values for the LCMd entry; getLabelColorBackgroundMode passes ENTIRE_RECORD (0) to getOption
     * as its fallback.
     */
    public static final int LABEL_COLOR_BACKGROUND_MODE_OPTION_ENTIRE_RECORD = 0;
    public static final int LABEL_COLOR_BACKGROUND_MODE_OPTION_RECORD_NAME_IF_AVAILABLE = 1;

    /**
     * Values for the FNAl entry; getFieldNameAlignment passes LEFT (0) as its fallback.
     */
    public static final int FIELD_NAME_ALIGNMENT_LEFT = 0;
    public static final int FIELD_NAME_ALIGNMENT_RIGHT = 1;

    /**
     * Each entry pairs a storage key with its value type, a label and a flag. The flag marks a
     * nested pack handled by a child manager, and only those entries go into pathEntryToClass. Ten
     * entries are flagged: the field list and the nine FontDetail entries. Order matters, because
     * the index constants below address this array and dataKeys by position, so inserting an entry
     * shifts every later index.
     */
    protected static final RegistryEntry[] registry = {
        new RegistryEntry("FUID", RecordFieldList.class, "Field List", true),
        new RegistryEntry("BKCL", Integer.TYPE, "Background Color", false),
        new RegistryEntry("UsLC", Integer.TYPE, "Use Label Color as Background", false),
        new RegistryEntry("LCMd", Integer.TYPE, "Label Color Background Mode", false),
        new RegistryEntry("LCFU", String.class, "Label Color Background Field UID", false),
        new RegistryEntry("IMSP", Integer.TYPE, "Spacing", false),
        new RegistryEntry("SHFR", Integer.TYPE, "Show Frame", false),
        new RegistryEntry("SHFN", Integer.TYPE, "Show Field Names", false),
        new RegistryEntry("SHFV", Integer.TYPE, "Show Field Values", false),
        new RegistryEntry("WINF", FontDetail.class, "Field Names: Font Windows", true),
        new RegistryEntry("MACF", FontDetail.class, "Field Names: Font Mac", true),
        new RegistryEntry("UNXF", FontDetail.class, "Field Names: Font Unix", true),
        new RegistryEntry("UABC", Integer.TYPE, "Use Alternate Rows Background Color", false),
        new RegistryEntry("AlBC", Integer.TYPE, "Alternate Rows Background Color", false),
        new RegistryEntry("UFFF", Integer.TYPE, "Use Field Fonts For Field Names", false),
        new RegistryEntry("UFVO", Integer.TYPE, "Use Overlay For Field Values", false),
        new RegistryEntry("ShTR", Integer.TYPE, "Show Thumbnail in Report View", false),
        new RegistryEntry("FNAl", Integer.TYPE, "Field Name Alignment", false),
        new RegistryEntry("WIN2", FontDetail.class, "Field Names: Font 2 Windows", true),
        new RegistryEntry("MAC2", FontDetail.class, "Field Names: Font 2 Mac", true),
        new RegistryEntry("UNX2", FontDetail.class, "Field Names: Font 2 Unix", true),
        new RegistryEntry("WIN3", FontDetail.class, "Field Names: Font 3 Windows", true),
        new RegistryEntry("MAC3", FontDetail.class, "Field Names: Font 3 Mac", true),
        new RegistryEntry("UNX3", FontDetail.class, "Field Names: Font 3 Unix", true),

        new RegistryEntry("DynL", Integer.TYPE, "Allow dynamic language switch for fields supporting multiple languages", false),
        new RegistryEntry("SEMT", Integer.TYPE, "Show Embedded Metadata Tags", false),
    };

    /**
     * Each constant must equal the position of its entry in registry; for example FONT_WIN = 9
     * selects WINF, the tenth element.
     */
    private static final int FIELD_LIST = 0;
    private static final int BG_COLOR = 1;
    private static final int USE_LABEL_COLOR_AS_BACKGROUND = 2;
    private static final int LABEL_COLOR_BACKGROUND_MODE = 3;
    private static final int LABEL_COLOR_BACKGROUND_FIELD_UID = 4;
    private static final int SPACING = 5;
    private static final int SHOW_FRAME = 6;
    private static final int SHOW_FIELD_NAMES = 7;
    private static final int SHOW_FIELD_VALUES = 8;
    private static final int FONT_WIN = 9;
    private static final int FONT_MAC = 10;
    private static final int FONT_UNIX = 11;
    private static final int USE_ALTERNATE_BG_COLOR = 12;
    private static final int ALTERNATE_BG_COLOR = 13;
    private static final int USE_FIELD_FONTS_FOR_FIELD_NAMES = 14;
    private static final int USE_FIELD_VALUES_OVERLAY = 15;
    private static final int SHOW_THUMBNAIL_IN_REPORT_VIEW = 16;
    private static final int FIELD_NAME_ALIGNMENT = 17;
    private static final int FONT2_WIN = 18;
    private static final int FONT2_MAC = 19;
    private static final int FONT2_UNIX = 20;
    private static final int FONT3_WIN = 21;
    private static final int FONT3_MAC = 22;
    private static final int FONT3_UNIX = 23;

    /**
     * The blank line inside registry does not count as a position, so DynL is index 24 and SEMT is
     * index 25.
     */
    private static final int ALLOW_DYNAMIC_LANGUAGE_SWITCH_FOR_FIELDS_SUPPORTING_MULTIPLE_LANGUAGES = 24;

    private static final int SHOW_EMBEDDED_METADATA_TAGS = 25;

    /**
     * Passed as the fallback by both getBackgroundColor and getBackgroundColorForAlternateRows.
     */
    private static final int BGCOLOR_FALLBACK_VALUE = 0xFFEEEEEE;

    /**
     * Filled by the static block so that dataKeys[i] is the numeric form of registry[i].key.
     * Accessors use dataKeys[CONST] for storage and registry[CONST].key when building a child
     * path.
     */
    protected static final int[] dataKeys = new int[registry.length];
    /**
     * Maps a registry key string to the class of its child manager; getChildClass looks path
     * entries up here.
     */
    protected static final Map<String, Class> pathEntryToClass =
            new HashMap<String, Class>();

    static {
        // Runs once at class load, before any instance exists, so every accessor sees a complete
        // dataKeys array.
        int dataSize = registry.length;
        for (int i = 0; i < dataSize; ++i) {
            dataKeys[i] = JPack.buildKey(registry[i].key);
            if (registry[i].childClass) {
                pathEntryToClass.put(registry[i].key, registry[i].clazz);
            }
        }
    }

    /**
     * All arguments go straight to BaseManager, and the same saver, preferences and changeManager
     * are later handed to each child manager this class creates.
     */
    protected RecordFieldOptions(JPack coreData, Saver saver, String path,
            PreferencesImpl preferences, ChangeManager changeManager) {
        super(coreData, saver, path, preferences, changeManager);
    }

    public int getBackgroundColor() {
        return getOption(dataKeys[BG_COLOR], BGCOLOR_FALLBACK_VALUE);
    }

    public void setBackgroundColor(int value) {
        setOption(dataKeys[BG_COLOR], value);
    }

    /**
     * Boolean options sit under entries the registry types as Integer.TYPE; the boolean overloads
     * of getOption and setOption are used for them.
     */
    public boolean getUseSecondColorForAlternateRows() {
        return getOption(dataKeys[USE_ALTERNATE_BG_COLOR], false);
    }

    public boolean getAllowDynamicLanguageSwitchForFieldsSupportingMultipleLanguages() {
        return getOption(dataKeys[ALLOW_DYNAMIC_LANGUAGE_SWITCH_FOR_FIELDS_SUPPORTING_MULTIPLE_LANGUAGES], false);
    }

    public void setAllowDynamicLanguageSwitchForFieldsSupportingMultipleLanguages(boolean newValue) {
        setOption(dataKeys[ALLOW_DYNAMIC_LANGUAGE_SWITCH_FOR_FIELDS_SUPPORTING_MULTIPLE_LANGUAGES], newValue);
    }

    /**
     * Only this option, SHOW_FRAME and the report thumbnail option pass true as the fallback;
     * every other boolean getter here passes false.
     */
    public boolean getShowEmbeddedMetadataTags() {
        return getOption(dataKeys[SHOW_EMBEDDED_METADATA_TAGS], true);
    }

    public void setShowEmbeddedMetadataTags(boolean newValue) {
        setOption(dataKeys[SHOW_EMBEDDED_METADATA_TAGS], newValue);
    }

    public void setUseSecondColorForAlternateRows(boolean useAltColor) {
        setOption(dataKeys[USE_ALTERNATE_BG_COLOR], useAltColor);
    }

    public int getBackgroundColorForAlternateRows() {
        return getOption(dataKeys[ALTERNATE_BG_COLOR], BGCOLOR_FALLBACK_VALUE);
    }

    public void setBackgroundColorForAlternateRows(int value) {
        setOption(dataKeys[ALTERNATE_BG_COLOR], value);
    }

    public boolean getShowReportThumbnail() {
        return getOption(dataKeys[SHOW_THUMBNAIL_IN_REPORT_VIEW], true);
    }

    public void setShowReportThumbnail(boolean showIt) {
        setOption(dataKeys[SHOW_THUMBNAIL_IN_REPORT_VIEW], showIt);
    }

    public boolean getUseLabelColorAsBackground() {
        return getOption(dataKeys[USE_LABEL_COLOR_AS_BACKGROUND], false);
    }

    public void setUseLabelColorAsBackground(boolean value) {
        setOption(dataKeys[USE_LABEL_COLOR_AS_BACKGROUND], value);
    }

    public int getLabelColorBackgroundMode() {
        return getOption(dataKeys[LABEL_COLOR_BACKGROUND_MODE], LABEL_COLOR_BACKGROUND_MODE_OPTION_ENTIRE_RECORD);
    }

    public void setLabelColorBackgroundMode(int value) {
        setOption(dataKeys[LABEL_COLOR_BACKGROUND_MODE], value);
    }

    public String getLabelColorBackgroundField() {
        // The cast on null selects the String overload of getOption.
        return getOption(dataKeys[LABEL_COLOR_BACKGROUND_FIELD_UID], (String) null);
    }

    public void setLabelColorBackgroundField(String value) {
        setOption(dataKeys[LABEL_COLOR_BACKGROUND_FIELD_UID], value);
    }

    public int getSpacing() {
        return getOption(dataKeys[SPACING], 0);
    }

    public void setSpacing(int spacing) {
        setOption(dataKeys[SPACING], spacing);
    }

    public boolean getShowFrame() {
        return getOption(dataKeys[SHOW_FRAME], true);
    }

    public void setShowFrame(boolean showFrame) {
        setOption(dataKeys[SHOW_FRAME], showFrame);
    }

    public boolean getShowFieldNames() {
        return getOption(dataKeys[SHOW_FIELD_NAMES], false);
    }

    public void setShowFieldNames(boolean showFieldNames) {
        setOption(dataKeys[SHOW_FIELD_NAMES], showFieldNames);
    }

    public int getFieldNameAlignment() {
        return getOption(dataKeys[FIELD_NAME_ALIGNMENT], FIELD_NAME_ALIGNMENT_LEFT);
    }

    public void setFieldNameAlignment(int alignment) {
        setOption(dataKeys[FIELD_NAME_ALIGNMENT], alignment);
    }

    public boolean getUseFieldFontsForFieldNames() {
        return getOption(dataKeys[USE_FIELD_FONTS_FOR_FIELD_NAMES], false);
    }

    public void setUseFieldFontsForFieldNames(boolean useFieldFonts) {
        setOption(dataKeys[USE_FIELD_FONTS_FOR_FIELD_NAMES], useFieldFonts);
    }

    public boolean getShowFieldValues() {
        return getOption(dataKeys[SHOW_FIELD_VALUES], false);
    }

    public void setShowFieldValues(boolean showFieldValues) {
        setOption(dataKeys[SHOW_FIELD_VALUES], showFieldValues);
    }

    public boolean getUseFieldValuesOverlay() {
        return getOption(dataKeys[USE_FIELD_VALUES_OVERLAY], false);
    }

    /**
     * Writes the UFVO entry, the same one getUseFieldValuesOverlay reads.
     */
    public void setUseFieldNamesOverlay(boolean useFieldNamesOverlay) {
        setOption(dataKeys[USE_FIELD_VALUES_OVERLAY], useFieldNamesOverlay);
    }

    /**
     * Returns the cached child manager if getBaseManager has one. Otherwise it wraps the stored
     * FUID sub-pack, or a new list pack when getPackage throws NoSuchElementException. Registering
     * the result under the same numeric key makes later calls return this instance instead of
     * wrapping the pack again.
     */
    public RecordFieldList getRecordFieldList() {
        RecordFieldList recordFieldList = (RecordFieldList)getBaseManager(dataKeys[FIELD_LIST]);
        if (recordFieldList == null) {
            JPack recordFieldListCore = null;
            try {
                recordFieldListCore = coreData.getPackage(dataKeys[FIELD_LIST]);
            } catch (JPack.NoSuchElementException e1) {
                recordFieldListCore = JPack.newListPack();
            }
            // The child path is this manager's path extended with the FUID key through buildPath;
            // getChildClass maps that key back to RecordFieldList.
            recordFieldList = new RecordFieldList(
                    recordFieldListCore, saver, buildPath(registry[FIELD_LIST].key), preferences,
                    changeManager);
            register(dataKeys[FIELD_LIST], recordFieldList);
        }
        return recordFieldList;
    }

    /**
     * These accessors name a platform explicitly and do not depend on the running OS. They share
     * their cache with getFont, getFont2 and getFont3, so getFontMac on a Mac returns the same
     * instance as getFont.
     */
    public FontDetail getFontMac() {
        return getFontDetail(dataKeys[FONT_MAC], registry[FONT_MAC].key);
    }

    public FontDetail getFontWin() {
        return getFontDetail(dataKeys[FONT_WIN], registry[FONT_WIN].key);
    }

    public FontDetail getFontMac2() {
        return getFontDetail(dataKeys[FONT2_MAC], registry[FONT2_MAC].key);
    }

    public FontDetail getFontWin2() {
        return getFontDetail(dataKeys[FONT2_WIN], registry[FONT2_WIN].key);
    }

    public FontDetail getFontMac3() {
        return getFontDetail(dataKeys[FONT3_MAC], registry[FONT3_MAC].key);
    }

    public FontDetail getFontWin3() {
        return getFontDetail(dataKeys[FONT3_WIN], registry[FONT3_WIN].key);
    }

    /**
     * Mac is tested first, then Windows, and any other system gets the Unix entry. The numeric key
     * and the key string are always taken from the same index, so the cache key and the child path
     * agree.
     */
    public FontDetail getFont() {
        int key;
        String keyString;
        if (OSTools.isMac()) {
            key = dataKeys[FONT_MAC];
            keyString = registry[FONT_MAC].key;
        } else if (OSTools.isWin()) {
            key = dataKeys[FONT_WIN];
            keyString = registry[FONT_WIN].key;
        } else {
            key = dataKeys[FONT_UNIX];
            keyString = registry[FONT_UNIX].key;
        }
        return getFontDetail(key, keyString);
    }

    /**
     * Same platform choice as getFont, applied to the second set of font entries.
     */
    public FontDetail getFont2() {
        int key;
        String keyString;
        if (OSTools.isMac()) {
            key = dataKeys[FONT2_MAC];
            keyString = registry[FONT2_MAC].key;
        } else if (OSTools.isWin()) {
            key = dataKeys[FONT2_WIN];
            keyString = registry[FONT2_WIN].key;
        } else {
            key = dataKeys[FONT2_UNIX];
            keyString = registry[FONT2_UNIX].key;
        }
        return getFontDetail(key, keyString);
    }

    /**
     * Same platform choice as getFont, applied to the third set of font entries.
     */
    public FontDetail getFont3() {
        int key;
        String keyString;
        if (OSTools.isMac()) {
            key = dataKeys[FONT3_MAC];
            keyString = registry[FONT3_MAC].key;
        } else if (OSTools.isWin()) {
            key = dataKeys[FONT3_WIN];
            keyString = registry[FONT3_WIN].key;
        } else {
            key = dataKeys[FONT3_UNIX];
            keyString = registry[FONT3_UNIX].key;
        }
        return getFontDetail(key, keyString);
    }

    /**
     * Shared lazy loader for all nine font entries. It checks the cache first, then reads the
     * sub-pack only when hasItem reports it, and otherwise falls back to a new record pack rather
     * than the list pack used for the field list. Callers must pass a matching pair from dataKeys
     * and registry, because key is the cache key and pathKeyString names the child path.
     */
    private FontDetail getFontDetail(int key, String pathKeyString) {
        FontDetail fd = (FontDetail)getBaseManager(key);
        if (fd == null) {
            JPack core = null;
            try {
                // When hasItem is false, getPackage is not called and core stays null, which is
                // the same outcome as getPackage throwing.
                if (coreData.hasItem(key)) {
                    core = coreData.getPackage(key);
                }
            } catch (JPack.NoSuchElementException e) {
                // Managed in the next check
            }

            // The key has not been found
            if (core == null) {
                core = JPack.newRecordPack();
            }
            fd = new FontDetail(core, saver, buildPath(pathKeyString), preferences,
                    changeManager);
            // Registered under key, so every later request for this font returns this same
            // FontDetail.
            register(key, fd);
        }
        return fd;
    }

    /* ---------------------------------------------------------------------- */
    /* Interface BaseManager                                                   */
    /* ---------------------------------------------------------------------- */

    protected static boolean hasChildClasses() {
        // Returns true because registry flags the field list and the font entries as child
        // entries, whose classes getChildClass supplies.
        return true;
    }

    protected static Class getChildClass(PathEntry pathEntry) {
        // checkType runs before the lookup. A key not in pathEntryToClass, such as a plain option
        // like BKCL, makes HashMap.get return null.
        checkType(pathEntry);
        return pathEntryToClass.get(pathEntry.getRecordKey());
    }
}
