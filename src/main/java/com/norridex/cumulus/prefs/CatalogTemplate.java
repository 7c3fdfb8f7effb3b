/*
 * Wraps a catalog creation template stored as a JPack record: its name, default flag, layout,
 * per-language descriptions and display names, and sharing restrictions. A static block turns each
 * registry key string into the integer key used for lookups, and the getters and setters read and
 * write options through those keys. The layout and the restrictions list are created lazily on
 * first request and registered, so later calls get the same wrapper back. The primary key used to
 * build paths is the template name alone.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.Str;

import java.util.HashMap;
import java.util.Map;

/**
 * Catalog Creation Template used for
 * creating new catalogs.
 */
public class CatalogTemplate extends BaseManager implements Item {
    /**
     * Indexes into both registry and dataKeys, so their order must match the order of the registry
     * entries.
     */
    protected static final int NAME = 0;
    protected static final int DEFAULT = 1;
    protected static final int LAYOUT = 2;
    protected static final int DESCRIPTION = 3;
    protected static final int DISPLAY_NAME = 4;
    private static final int USE_RESTRICTIONS = 5;
    private static final int RESTRICTIONS_LIST = 6;
        
    /**
     * Each entry gives the stored key, the value type, a readable label and whether the entry is a
     * nested child class.
     */
    protected static final RegistryEntry[] registry = {
        new RegistryEntry("SNam", String.class, "Template Name", false),
        new RegistryEntry("IDEF", int.class, "Default Template", false),
        new RegistryEntry("Layo", CatalogTemplateLayout.class, "Catalog Layout", true),
        new RegistryEntry("Desc", String.class, "Description", true),
        new RegistryEntry("DNam", String.class, "Display Name", false),
        new RegistryEntry("IsRe", int.class, "Set Sharing is restricted", false),
        new RegistryEntry("SRLs", RestrictionsList.class, "Shared Set Restrictions List", true)
    };
    /**
     * Filled in the static block below, position for position with registry, so dataKeys[LAYOUT]
     * is the integer key for "Layo".
     */
    protected static final int[] dataKeys = new int[registry.length];
    protected static final Map<String, Class> pathEntryToClass = new HashMap<String, Class>();
    static {
        int dataSize = registry.length;
        for(int i = 0; i < dataSize; i++) {
            dataKeys[i] = JPack.buildKey(registry[i].key);
            // Only the flagged entries ("Layo", "Desc", "SRLs") are mapped, letting a path segment
            // be resolved to its wrapper class.
            if(registry[i].childClass) {
                pathEntryToClass.put(registry[i].key, registry[i].clazz);
            }
        } // for
    }

    protected CatalogTemplate(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager) {
        super(coreData, saver, path, preferences, changeManager);
    }
    
    public String getName() {
        return getOption(dataKeys[NAME], (String)null);
    }
    
    void setName(String newName) {
        setOption(dataKeys[NAME], newName);
    }

    public boolean getIsDefault() {
        return getOption(dataKeys[DEFAULT], false);
    }
    
    public CatalogTemplateLayout getLayout() {
        // A registered wrapper is reused; otherwise the stored package is wrapped, or a new empty
        // record pack if the item is absent.
        CatalogTemplateLayout layout = (CatalogTemplateLayout)getBaseManager(dataKeys[LAYOUT]);
        if(layout == null) {
            JPack core;
            try {core = coreData.getPackage(dataKeys[LAYOUT]);} catch(JPack.NoSuchElementException e) {core = JPack.newRecordPack();}
            layout = new CatalogTemplateLayout(core, saver, buildPath(registry[LAYOUT].key), preferences, changeManager);
            register(dataKeys[LAYOUT], layout);
        }

        return layout;
    }
    
    @Override
    public String getID() {
        return getName();
    }
    
    @Override
    public boolean isDefault() { return getIsDefault(); }
    
    @Override
    public String getDescription(int languageID) {
        // Descriptions are a record pack keyed by language ID; a missing pack or language gives ""
        // rather than null.
        JPack pack = getOption(dataKeys[DESCRIPTION], JPack.newRecordPack());
        if(pack.hasItem(languageID)) {
            try {
                return pack.getString(languageID);
            }
            catch(JPack.NoSuchElementException e) {
                return "";
            }
        }
        return "";
    }

    @Override
    public void setDescription(int languageID, String description) {
        JPack pack = getOption(dataKeys[DESCRIPTION], JPack.newRecordPack());
        // A null or empty text removes that language's entry instead of storing an empty string,
        // and the whole pack is then written back.
        if(!Str.isEmpty(description)) {
            pack.putString(languageID, description);
        }
        else {
            pack.deleteItem(languageID);
        }
        setOption(dataKeys[DESCRIPTION], pack);
    }

    @Override
    public String getDisplayName(int languageID, boolean fallbackToDefaultName) {
        JPack pack = getOption(dataKeys[DISPLAY_NAME], JPack.newRecordPack());
        String result = null;

        // Unlike getDescription, a missing entry yields null. For example, with no entry for the
        // language and fallback true, the template name is returned instead.
        if(pack.hasItem(languageID)) {
            try {
                result = pack.getString(languageID);
            } catch(JPack.NoSuchElementException e) {}
        }

        if(Str.isEmpty(result) && fallbackToDefaultName) {
            result = getName();
        }

        return result;
    }

    @Override
    public void setDisplayName(int languageID, String displayName) {
        JPack pack = getOption(dataKeys[DISPLAY_NAME], JPack.newRecordPack());
        if(!Str.isEmpty(displayName)) {
            pack.putString(languageID, displayName);
        }
        else {
            pack.deleteItem(languageID);
        }
        setOption(dataKeys[DISPLAY_NAME], pack);
    }
    
    void clearDisplayNames() {
        // Drops the whole per-language pack, so every language loses its display name at once.
        deleteOption(dataKeys[DISPLAY_NAME]);
    }
    
    void clearDescriptions() {
        deleteOption(dataKeys[DESCRIPTION]);
    }

    void setIsDefault(boolean value) {
        setOption(dataKeys[DEFAULT], value);
    }
    
    @Override
    public JPack exportSet() {
        return getPack();
    }
    
    @Override
    public boolean isSharingRestricted() {
        return getOption(dataKeys[USE_RESTRICTIONS], false);
    }
    
    @Override
    public void setSharingRestricted(boolean value) {
        setOption(dataKeys[USE_RESTRICTIONS], value);
    }

    @Override
    public RestrictionsList getRestrictionsList() {
        RestrictionsList restrictionsList = (RestrictionsList)getBaseManager(dataKeys[RESTRICTIONS_LIST]);
        if(restrictionsList == null) {
            JPack usersCore = null;
            // The restrictions default to an empty list pack, while the layout defaults to an
            // empty record pack.
            try {usersCore = coreData.getPackage(dataKeys[RESTRICTIONS_LIST]);} catch(JPack.NoSuchElementException e) {usersCore = JPack.newListPack();}
            restrictionsList = new RestrictionsList(usersCore, saver, buildPath(registry[RESTRICTIONS_LIST].key), preferences, changeManager);
            register(dataKeys[RESTRICTIONS_LIST], restrictionsList);
        }

        return restrictionsList;
    }

    /**
     * Reads the name straight from a raw pack without wrapping it, returning null when the name
     * item is missing or cannot be read.
     */
    static String readName(JPack core) {
        try {
            if(!core.hasItem(dataKeys[NAME])) return null;
            return core.getString(dataKeys[NAME]);
        }
        catch(JPack.NoSuchElementException e) {
            return null;
        }
    }
    
    protected static boolean hasChildClasses() {
        return true;
    }
    
    private static String[] keys;
    static {
        // The primary key is only the name, so each getPKValues variant returns a one-element
        // array that lines up with this array.
        keys = new String[1];
        keys[0] = registry[NAME].key;
    }
    protected static String[] getPKKeys() { return keys; }
    protected static String[] getPKValues(String name) {return new String[] { name };}
    protected static String[] getPKValues(JPack core) {return new String[] { readName(core) };}
}
