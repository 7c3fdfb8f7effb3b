/*
 * Discovers the modules exposed by the native layer, wraps each in a type-specific Java object and
 * keeps them in per-type lists plus a UID map, all filled lazily on the first getModules call.
 * Every module lookup (getModule, findModuleByID, the typed getters and the field-list builders)
 * goes through getModules, so the scan always happens before any of them reads a cache. Record and
 * category fields are merged from all modules into sorted, deduplicated lists on first request. A
 * start/stop listener registered in the private constructor nulls every cache after shutdown, so
 * the next call scans again.
 */
package com.norridex.cumulus.modules;

import com.norridex.cumulus.Cumulus;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.FieldList;
import com.norridex.cumulus.FieldListEntry;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.StartStopListener;
import com.norridex.cumulus.prefs.AssetFormatsList;
import com.norridex.cumulus.prefs.ModulePreferencesList;
import com.norridex.cumulus.utils.JPack;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * This class allows you to access instances of Module objects registered with Cumulus.
 */
public class ModuleRegistry {
    /**
     * Singleton created lazily by getInstance and never reset, so its constructor registers the
     * shutdown listener once.
     */
    private static ModuleRegistry instance = null;
    
    /**
     * Besides holding the module that supports MODULE_APPLICATION, a null value here is what makes
     * getModules run the native scan, so clearing it forces a rescan.
     */
    private Module applicationModule = null;
    /**
     * Maps each UID returned by the native scan to one wrapper; when a module supports several
     * types, the wrapper created last in the scan order replaces the earlier ones.
     */
    private Map<GUID,Module> moduleCache = null;
    private List<FilterModule> modulesCacheForFilters = null;
    private List<AssetStorageModule> modulesCacheForAS = null;
    private List<Module> modulesCacheForAP = null;
    private List<AssetMetadataModule> modulesCacheForMD = null;
    private List<AssetActionProcessorModule> modulesCacheForAssetActionsProcessors = null;
    private List<AssetActionPackerModule> modulesCacheForAssetActionsPacker = null;
    private List<AssetActionSaverModule> modulesCacheForAssetActionsSaver = null;
    
    /**
     * Merged field lists, built three at a time by initRecordFieldCaches or
     * initCategoryFieldCaches; null until first requested and again after shutdown.
     */
    private List<FieldListEntry> availableRecordFields = null;
    private List<FieldListEntry> availableDistinctNamedRecordFields = null;
    private List<FieldListEntry> availableDistinctNamedSortableRecordFields = null;
    private List<FieldListEntry> availableCategoryFields = null;
    private List<FieldListEntry> availableDistinctNamedCategoryFields = null;
    private List<FieldListEntry> availableDistinctNamedSortableCategoryFields = null;
    
    private ModuleRegistry() {
        // listen for shutdowns in order to clear caches
        Cumulus.addStartStopListener(new StartStopListener() {
            @Override
            public void beforeStartup(boolean bFirstStartup) { }
            @Override
            public void afterStartup() { }
            @Override
            public void beforeShutdown() { }
            // Resetting applicationModule is what makes the next getModules call rescan; the field
            // lists are nulled too so they are rebuilt from the new module set rather than served
            // from the previous run.
            @Override
            public void afterShutdown() { 
                applicationModule = null;
                moduleCache = null;
                modulesCacheForFilters = null;
                modulesCacheForAS = null;
                modulesCacheForAP = null;
                modulesCacheForMD = null;
                modulesCacheForAssetActionsProcessors = null;
                modulesCacheForAssetActionsPacker = null;
                modulesCacheForAssetActionsSaver = null;
                
                availableRecordFields = null;
                availableDistinctNamedRecordFields = null;
                availableDistinctNamedSortableRecordFields = null;
                availableCategoryFields = null;
                availableDistinctNamedCategoryFields = null;
                availableDistinctNamedSortableCategoryFields = null;
            }
        });
    }
    
    /**
     * Synchronized so that concurrent first calls cannot create two registries and register two
     * shutdown listeners.
     */
    public static synchronized ModuleRegistry getInstance() {
        if (instance == null) {
            instance = new ModuleRegistry();
        }
        return instance;
    }

    private native GUID[] getNativeModuleUIDs1();
    private native NativeModule getNativeModule1(GUID moduleUID);
    public Collection<Module> getAssetStorageModules(CumulusSession session) {
        return getModules(session, Module.MODULE_ASSET_STORAGE);
    }
    public Collection<Module> getAssetProcessorModules(CumulusSession session) {
        return getModules(session, Module.MODULE_ASSET_PROCESSOR);
    }
    public Collection<Module> getAssetMetadataModules(CumulusSession session) {
        return getModules(session, Module.MODULE_ASSET_METADATA);
    }
    public Collection<Module> getFilterModules(CumulusSession session) {
        return getModules(session, Module.MODULE_FILTER);
    }

    /**
     * typeMask is a bitwise OR of Module type constants; the result is a fresh list that
     * concatenates the matching caches in a fixed order (application, storage, processor,
     * metadata, filter, action processor, packer, saver), so a module supporting two requested
     * types appears twice, as two separate wrappers. A mask of 0 only fills the caches and returns
     * an empty list. Synchronized, so a scan never interleaves with another caller's scan or read.
     */
    public synchronized Collection<Module> getModules(CumulusSession session, int typeMask) {
        // scan & cache all modules if necessary
        if (applicationModule == null) {
            // create cache
            moduleCache = new HashMap<GUID, Module>();
            modulesCacheForFilters = new ArrayList<FilterModule>();
            modulesCacheForAS = new ArrayList<AssetStorageModule>();
            modulesCacheForAP = new ArrayList<Module>();
            modulesCacheForMD = new ArrayList<AssetMetadataModule>();
            modulesCacheForAssetActionsProcessors = new ArrayList<AssetActionProcessorModule>();
            modulesCacheForAssetActionsPacker = new ArrayList<AssetActionPackerModule>();
            modulesCacheForAssetActionsSaver = new ArrayList<AssetActionSaverModule>();

            // scan & extract
            GUID moduleUIDs[] = getNativeModuleUIDs1();
            // Each native module is tested against every type bit independently, not as exclusive
            // cases; for example a module supporting both storage and filter is added to
            // modulesCacheForAS and modulesCacheForFilters, and moduleCache ends up holding its
            // FilterModuleImpl because that put comes later.
            for (int i=0; i < moduleUIDs.length; i++) {
                GUID moduleUID = moduleUIDs[i];
                NativeModule nativeModule = getNativeModule1(moduleUID);
                
                // cache module according to its type
                if (nativeModule.supportsType(Module.MODULE_APPLICATION)) {
                    // If more than one module supports MODULE_APPLICATION, the last one scanned is
                    // the one kept.
                    applicationModule = new ModuleImpl(nativeModule, Module.MODULE_APPLICATION);
                    moduleCache.put(moduleUID, applicationModule);
                }
                if (nativeModule.supportsType(Module.MODULE_ASSET_STORAGE)) {
                    GUID nativeModuleGUID = nativeModule.getGUID();
                    AssetStorageModule module = null;
                    // The concrete storage class is chosen by the module's own GUID, not the UID
                    // it was listed under: the MPEG and native-file modules get subclasses with
                    // extra operations, every other storage module gets the generic
                    // implementation.
                    if (nativeModuleGUID.equals(GUID.UID_AS_MPEG))
                        module = new AssetStorageMPEGModuleImpl(nativeModule, Module.MODULE_ASSET_STORAGE);
                    else if (nativeModuleGUID.equals(GUID.UID_AS_NATIVE_FILE))
                        module = new NativeFileAssetStorageModuleImpl(nativeModule, Module.MODULE_ASSET_STORAGE);
                    else
                        module = new AssetStorageModuleImpl(nativeModule, Module.MODULE_ASSET_STORAGE);

                    modulesCacheForAS.add( module );
                    moduleCache.put(moduleUID, module);
                }
                if (nativeModule.supportsType(Module.MODULE_ASSET_PROCESSOR)) {
                    ModuleImpl module = new ModuleImpl(nativeModule, Module.MODULE_ASSET_PROCESSOR);
                    modulesCacheForAP.add(module);
                    moduleCache.put(moduleUID, module);
                }
                if (nativeModule.supportsType(Module.MODULE_ASSET_METADATA)) {
                    AssetMetadataModuleImpl module = new AssetMetadataModuleImpl(nativeModule, Module.MODULE_ASSET_METADATA);
                    modulesCacheForMD.add(module);
                    moduleCache.put(moduleUID, module);
                }
                if (nativeModule.supportsType(Module.MODULE_FILTER)) {
                    FilterModuleImpl module = new FilterModuleImpl(nativeModule, Module.MODULE_FILTER);
                    modulesCacheForFilters.add(module);
                    moduleCache.put(moduleUID, module);
                }
                if (nativeModule.supportsType(Module.MODULE_ASSET_ACTION_PROCESSOR)) {
                    AssetActionProcessorModuleImpl module = new AssetActionProcessorModuleImpl(nativeModule, Module.MODULE_ASSET_ACTION_PROCESSOR);
                    modulesCacheForAssetActionsProcessors.add(module);
                    moduleCache.put(moduleUID, module);
                }
                if (nativeModule.supportsType(Module.MODULE_ASSET_ACTION_PACKER)) {
                    AssetActionPackerModuleImpl module = new AssetActionPackerModuleImpl(nativeModule, Module.MODULE_ASSET_ACTION_PACKER);
                    modulesCacheForAssetActionsPacker.add(module);
                    moduleCache.put(moduleUID, module);
                }
                if (nativeModule.supportsType(Module.MODULE_ASSET_ACTION_SAVER)) {
                    AssetActionSaverModuleImpl module = new AssetActionSaverModuleImpl(nativeModule, Module.MODULE_ASSET_ACTION_SAVER);
                    modulesCacheForAssetActionsSaver.add(module);
                    moduleCache.put(moduleUID, module);
                }
            }
        }

        // return module(s) according to requested type
        List<Module> list = new ArrayList<Module>();
        if ((typeMask & Module.MODULE_APPLICATION) != 0)
            list.add(applicationModule);
        if ((typeMask & Module.MODULE_ASSET_STORAGE) != 0)
            list.addAll(modulesCacheForAS);
        if ((typeMask & Module.MODULE_ASSET_PROCESSOR) != 0)
            list.addAll(modulesCacheForAP);
        if ((typeMask & Module.MODULE_ASSET_METADATA) != 0)
            list.addAll(modulesCacheForMD);
        if ((typeMask & Module.MODULE_FILTER) != 0)
            list.addAll(modulesCacheForFilters);
        if ((typeMask & Module.MODULE_ASSET_ACTION_PROCESSOR) != 0)
            list.addAll(modulesCacheForAssetActionsProcessors);
        if ((typeMask & Module.MODULE_ASSET_ACTION_PACKER) != 0)
            list.addAll(modulesCacheForAssetActionsPacker);
        if ((typeMask & Module.MODULE_ASSET_ACTION_SAVER) != 0)
            list.addAll(modulesCacheForAssetActionsSaver);
        return list;
    }
    
    /**
     * Returns the single wrapper stored for the UID (the one of the last-matching type when
     * several apply), or null if the scan did not report that UID.
     */
    public Module getModule(GUID moduleUID) {
        // only makes sure the caches are filled
        getModules(null, 0);
        return moduleCache.get(moduleUID);
    }
    
    /**
     * Matches IDs case-insensitively and returns the first hit in getModules order, so with a mask
     * covering several types a storage module wins over a filter with the same ID; returns null if
     * none matches.
     */
    public Module findModuleByID(CumulusSession session, String id, int type) {
        Collection<Module> foundModules = getModules(session, type);
        for (Module module : foundModules) {
            if (module.getID().equalsIgnoreCase(id)) 
                return module;
        }
        return null;
    }
    
    private native JPack updateAssetFormatsList1(JPack aflPack, boolean addNewFormatsAutomatically, JPack mplPack);
    /**
     * The native call receives the current asset formats and the module preferences as packs and
     * returns a new pack; its data is then loaded back into the caller's own AssetFormatsList
     * pack, so the list object is updated in place rather than replaced.
     */
    public void updateAssetFormatsList(CumulusSession session, AssetFormatsList assetFormatsList, boolean addNewFormatsAutomatically, ModulePreferencesList modulePreferencesList) {
        JPack aflPack = assetFormatsList.getPack();
        JPack mplPack = modulePreferencesList.getPack();
        JPack newAflPack = updateAssetFormatsList1(aflPack, addNewFormatsAutomatically, mplPack);
        aflPack.initializeFromData(newAflPack.getData());
    }

    private native JPack getAvailableAssetFormats1(JPack mplPack);
    /**
     * Unlike updateAssetFormatsList, the native call gets only the module preferences; whatever
     * the list held before is overwritten by the returned pack's data.
     */
    public void getAvailableAssetFormats(CumulusSession session, AssetFormatsList assetFormatsList, ModulePreferencesList modulePreferencesList) {
        JPack aflPack = assetFormatsList.getPack();
        JPack mplPack = modulePreferencesList.getPack();
        JPack newAflPack = getAvailableAssetFormats1(mplPack);
        aflPack.initializeFromData(newAflPack.getData());
    }

    /**
     * Wraps the shared cached list in a new FieldList for the given session on every call.
     */
    public FieldList getAvailableRecordFields(CumulusSession session) {
        return new ModuleFieldListImpl(session, getAvailableRecordFieldsAsList(session));
    }
    /**
     * The null check runs without the lock; initRecordFieldCaches is synchronized and checks
     * again, so concurrent first callers build the lists only once. All three record getters share
     * that one initialisation.
     */
    public List<FieldListEntry> getAvailableRecordFieldsAsList(CumulusSession session) {
        if (availableRecordFields == null) 
            initRecordFieldCaches(session);
        return availableRecordFields;
    }
    public List<FieldListEntry> getAvailableDistinctNamedRecordFieldsAsList(CumulusSession session) {
        if (availableDistinctNamedRecordFields == null) 
            initRecordFieldCaches(session);
        return availableDistinctNamedRecordFields;
    }
    public List<FieldListEntry> getAvailableDistinctNamedSortableRecordFieldsAsList(CumulusSession session) {
        if (availableDistinctNamedSortableRecordFields == null) 
            initRecordFieldCaches(session);
        return availableDistinctNamedSortableRecordFields;
    }

    /**
     * Same lazy pattern as the record getters, with initCategoryFieldCaches guarded by
     * availableCategoryFields.
     */
    public List<FieldListEntry> getAvailableCategoryFieldsAsList(CumulusSession session) {
        if (availableCategoryFields == null) 
            initCategoryFieldCaches(session);
        return availableCategoryFields;
    }
    public List<FieldListEntry> getAvailableDistinctNamedCategoryFieldsAsList(CumulusSession session) {
        if (availableDistinctNamedCategoryFields == null) 
            initCategoryFieldCaches(session);
        return availableDistinctNamedCategoryFields;
    }
    public List<FieldListEntry> getAvailableDistinctNamedSortableCategoryFieldsAsList(CumulusSession session) {
        if (availableDistinctNamedSortableCategoryFields == null) 
            initCategoryFieldCaches(session);
        return availableDistinctNamedSortableCategoryFields;
    }
    
    /**
     * Builds all three record lists in one pass over every module of every type, so a module
     * registered under several types contributes its fields once per wrapper and the TreeSets
     * absorb the repeats. allFields treats entries as equal when module class UID and field UID
     * both match; the two named sets use collated name, then field UID. For example a field with
     * the same UID and name offered by two module classes stays twice in allFields but once in the
     * named sets.
     */
    private synchronized void initRecordFieldCaches(CumulusSession session) {
        if (availableRecordFields == null) {
            Set<FieldListEntry> allFields = new TreeSet<FieldListEntry>(new ModuleFieldListComparator());
            Set<FieldListEntry> setOfDistinctNamesOfFields = new TreeSet<FieldListEntry>(new FieldListEntryComparator());
            Set<FieldListEntry> setOfDistinctlyNamedSortableFields = new TreeSet<FieldListEntry>(new FieldListEntryComparator());

            Collection<Module> modules = getModules(null, Module.MODULE_TYPE_MASK_ALL);
            for (Module module : modules) {
                FieldListEntry[] fields = module.getAvailableRecordFields();
                List<FieldListEntry> fieldList = Arrays.asList(fields);
                allFields.addAll(fieldList);
                setOfDistinctNamesOfFields.addAll(fieldList);

                // gather unique names of fields that can be sorted
                for (FieldListEntry f : fields) {
                    // Only the seven scalar types listed count as sortable; any other field type
                    // falls through the switch and is left out of the sortable set.
                    switch (f.getFieldType()) {
                    case Cumulus.FieldTypeString:
                    case Cumulus.FieldTypeBool:
                    case Cumulus.FieldTypeInteger:
                    case Cumulus.FieldTypeDouble:
                    case Cumulus.FieldTypeDate:
                    case Cumulus.FieldTypeEnum:
                    case Cumulus.FieldTypeLong:
                        setOfDistinctlyNamedSortableFields.add(f);
                        break;
                    }
                }
            }
            
            // Each list is copied from its TreeSet and so keeps the comparator's order: module
            // class UID then field UID for allFields, name then field UID for the other two.
            availableRecordFields = new ArrayList<FieldListEntry>(allFields);
            availableDistinctNamedRecordFields = Collections.unmodifiableList(new ArrayList<FieldListEntry>(setOfDistinctNamesOfFields));
            availableDistinctNamedSortableRecordFields = Collections.unmodifiableList(new ArrayList<FieldListEntry>(setOfDistinctlyNamedSortableFields));
        }
    }
    /**
     * Category counterpart of initRecordFieldCaches: same sets, comparators and sortable-type
     * filter, but fed from each module's getAvailableCategoryFields.
     */
    private synchronized void initCategoryFieldCaches(CumulusSession session) {
        if (availableCategoryFields == null) {
            Set<FieldListEntry> allFields = new TreeSet<FieldListEntry>(new ModuleFieldListComparator());
            Set<FieldListEntry> setOfDistinctNamesOfFields = new TreeSet<FieldListEntry>(new FieldListEntryComparator());
            Set<FieldListEntry> setOfDistinctlyNamedSortableFields = new TreeSet<FieldListEntry>(new FieldListEntryComparator());

            Collection<Module> modules = getModules(null, Module.MODULE_TYPE_MASK_ALL);
            for (Module module : modules) {
                FieldListEntry[] fields = module.getAvailableCategoryFields();
                List<FieldListEntry> fieldList = Arrays.asList(fields);
                allFields.addAll(fieldList);
                setOfDistinctNamesOfFields.addAll(fieldList);
                
                // gather unique names of fields that can be sorted
                for (FieldListEntry f : fields) {
                    switch (f.getFieldType()) {
                    case Cumulus.FieldTypeString:
                    case Cumulus.FieldTypeBool:
                    case Cumulus.FieldTypeInteger:
                    case Cumulus.FieldTypeDouble:
                    case Cumulus.FieldTypeDate:
                    case Cumulus.FieldTypeEnum:
                    case Cumulus.FieldTypeLong:
                        setOfDistinctlyNamedSortableFields.add(f);
                        break;
                    }
                }
            }

            // Same ordering as the record lists; the two named lists are read-only views over
            // fresh copies.
            availableCategoryFields = new ArrayList<FieldListEntry>(allFields);
            availableDistinctNamedCategoryFields = Collections.unmodifiableList(new ArrayList<FieldListEntry>(setOfDistinctNamesOfFields));
            availableDistinctNamedSortableCategoryFields = Collections.unmodifiableList((new ArrayList<FieldListEntry>(setOfDistinctlyNamedSortableFields)));
        }
    }

    /**
     * Like getAvailableRecordFields, builds a new FieldList around the cached category list each
     * time.
     */
    public FieldList getAvailableCategoryFields(CumulusSession session) {
        return new ModuleFieldListImpl(session, getAvailableCategoryFieldsAsList(session));
    }

    /**
     * Delegates straight to the native license call and returns its boolean result unchanged.
     */
    public boolean allocateModuleLicense(CumulusSession session, int productID) {
        return allocateModuleLicense1(session, productID);
    }
    private native boolean allocateModuleLicense1(CumulusSession session, int productID);

    public void releaseModuleLicense(CumulusSession session, int productID) {
        releaseModuleLicense1(session, productID);
    }
    private native void releaseModuleLicense1(CumulusSession session, int productID);

    /**
     * Orders by field name through the default-locale Collator, then by the string form of the
     * field UID, so two entries compare equal, and a TreeSet keeps only one of them, only when
     * both match.
     */
    protected class FieldListEntryComparator implements Comparator<FieldListEntry> {
        Collator coll = Collator.getInstance();
        
        @Override
        public int compare(FieldListEntry f1, FieldListEntry f2) {
            int result = coll.compare(f1.getName(), f2.getName());
            // if the names are the same, sort by fieldUID
            if (result == 0)
                result = coll.compare(f1.getFieldUID().toString(), f2.getFieldUID().toString());
            return result;
        }
    }
    /**
     * Orders by module class UID string first, then field UID string, so the same field offered by
     * different module classes stays as separate entries.
     */
    protected static class ModuleFieldListComparator implements Comparator<FieldListEntry> {
        Collator coll = Collator.getInstance();
        
        @Override
        public int compare(FieldListEntry f1, FieldListEntry f2) {
            int result = coll.compare(f1.getModuleClassUID().toString(), f2.getModuleClassUID().toString());
            if (result == 0)
                result = coll.compare(f1.getFieldUID().toString(), f2.getFieldUID().toString());
            return result;
        }
    }
}
