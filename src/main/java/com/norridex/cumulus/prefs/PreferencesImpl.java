/*
 * Loads and saves a tree of preference data through native calls tied to one session, and turns
 * each loaded JPack into a typed object by walking the path's entries from ServerRoot via
 * reflection. Most lookups search the shared list under "/SSET" first and then the same list under
 * the current user's base path. Name and object listings join both lists, shared entries first.
 * Typed objects save back through SaverImpl to the same session. A static, synchronized registry
 * keeps one native notification container and a set of Java listeners per path for each session,
 * and preferencesChanged fans changes out to those listeners. The class also moves items between
 * shared and user managers, and filters items to those allowed in every catalog of a selection.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.ItemIdentifier;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.UserContext;
import com.norridex.cumulus.exceptions.InvalidArgumentException;
import com.norridex.cumulus.utils.InvalidParameterException;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.Str;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.naming.InvalidNameException;

/**
 * Implements load and save access to preferences.
 */
public class PreferencesImpl implements Preferences {

    /**
     * Registry shared by all instances, keyed by session. A wrapper is created when the first
     * listener for that session is added, and removed once its last path has no listeners. It is
     * read and changed only inside the static synchronized methods below, which all lock on the
     * class.
     */
    private static Map<CumulusSession, NotifyPrefsContainerWrapper> listenerForNativeSession =
            new HashMap<CumulusSession, NotifyPrefsContainerWrapper>();
    /**
     * One shared listener for ModulePreferences accessors that require a PackListener. Each caller
     * below that passes it to a getter removes it again right after the call.
     */
    private static final NopPackListener NOP_PACK_LISTENER = new NopPackListener();

    /**
     * Base Saver that keeps change listeners and broadcasts pre- and post-change events to them;
     * subclasses only have to implement save.
     */
    public static abstract class SaverAdapter implements Saver {

        /**
         * Copy-on-write list, so a listener may add or remove listeners while an event is being
         * fired. Each fire loop walks a snapshot taken when the loop starts.
         */
        private List<Saver.ChangeListener> changeListeners = new CopyOnWriteArrayList<Saver.ChangeListener>();

        @Override
        public void addChangeListener(Saver.ChangeListener changeListener) {
            changeListeners.add(changeListener);
        }
        @Override
        public void removeChangeListener(Saver.ChangeListener changeListener) {
            changeListeners.remove(changeListener);
        }
        @Override
        public void firePreChange(BaseManager changedBaseManager) {
            // Listeners are called in the order they were added; an exception thrown by one stops
            // the listeners after it.
            for (Saver.ChangeListener changeListener: changeListeners) {
                changeListener.preChange(changedBaseManager);
            }
        }
        @Override
        public void firePostChange(BaseManager changedBaseManager) {
            for (Saver.ChangeListener changeListener: changeListeners) {
                changeListener.postChange(changedBaseManager);
            }
        }
    }

    /**
     * Non-static inner class, so save reaches the enclosing instance and writes with the session
     * that loaded the data.
     */
    class SaverImpl extends SaverAdapter {

        /**
         * Only PreferencesImpl creates savers. getPreferences makes a new one for every typed
         * object it builds, so change listeners are never shared between objects.
         */
        private SaverImpl() {}

        @Override
        public void save(String path, JPack pack) {
            savePreferences(path, pack);
        }
    }

    /**
     * Session passed to every native call made by this instance; set once by the constructor.
     */
    private CumulusSession m_session;


    public PreferencesImpl(CumulusSession session) {
        m_session = session;
    }

    private void savePreferences(String path, JPack pack) {
        // Stores the pack under the same path string the object was loaded from, because
        // getPreferences hands storagePath to the typed object.
        savePreferences1(m_session, path, pack);
    }
    /**
     * Stores the given preferences in the given path.
     */
    private native void savePreferences1(CumulusSession cumulusSession, String path, JPack pack);

    @Override
    public CumulusSession getCumulusSession() {
        return m_session;
    }

    @Override
    public Object getPreferences(String storagePath) {
        // Native load first. A null pack is returned as null before any path parsing, so every
        // caller that casts the result must handle null.
        JPack coreObject = loadPreferences1(m_session, storagePath);
        if (coreObject == null)
            return null;
        // The walk starts at ServerRoot. For each path entry, the current class's static
        // hasChildClasses says whether it has typed children, and its static getChildClass picks
        // the class for that entry.
        PathParser pathParser	= new PathParser(storagePath);
        Class clazz				= ServerRoot.class;
        boolean hasChildren		= true;
        // The loop stops when the entries run out, when a class reports no children, or when a
        // lookup has failed and clazz is null.
        while (pathParser.hasMoreEntries() && clazz != null && hasChildren) {
            PathEntry pathEntry		= pathParser.nextEntry();
            try {
                // Both static methods are invoked with a null receiver. They may be declared on a
                // superclass, which extractMethodFromClass also searches.
                Method methodHasChildClasses = extractMethodFromClass(clazz, "hasChildClasses", new Class[] {});
                if (Boolean.TRUE.equals(methodHasChildClasses.invoke(null))) {
                    Method methodGetChildClass = extractMethodFromClass(clazz, "getChildClass", new Class[] {PathEntry.class});
                    // getChildClass may return null for an entry it does not know; that ends the
                    // loop and leads to the "(1)" exception.
                    clazz = (Class)methodGetChildClass.invoke(null, pathEntry);
                } else {
                    hasChildren = false;
                }
            } catch (Throwable e) {
                // Any failure in this step is treated as an unknown path: a missing method, an
                // exception thrown by the invoked method, or a failed cast.
                clazz = null;
            }
        }
        // Example with entries A/B: ServerRoot has children, so clazz becomes the class for A. If
        // that class has no children, B sets hasChildren to false and the raw JPack is returned.
        // With only A, the loop ends with hasChildren true and an instance of A's class is built
        // instead.
        if (!hasChildren) {
            return coreObject;
        } else if (clazz == null) {
            throw new InvalidParameterException("Invalid path specification (1): " + storagePath);
        } else {
            try {
                // Every typed class on the walk must have a constructor taking (JPack, Saver,
                // String, PreferencesImpl, BaseManager.ChangeManager). The change manager is
                // passed as null here.
                Constructor constructor = extractConstructor(clazz, new Class[] {JPack.class, Saver.class, String.class, PreferencesImpl.class, BaseManager.ChangeManager.class});
                return constructor.newInstance(coreObject, new SaverImpl(), storagePath, this, null);
            } catch (Throwable e) {
                System.out.println("SHIT");
                // Reached when the constructor cannot be found or throws; the path is reported as
                // invalid either way.
                throw new InvalidParameterException("Invalid path specification (2): " + storagePath);
            }
        }
    }

    private native JPack loadPreferences1(CumulusSession cumulusSession, String path);


    /**
     * Works like Class.getMethod but also finds non-public methods. It tries getDeclaredMethod on
     * the class, then on each superclass in turn, and the most derived declaration wins. If no
     * class declares the method, the exception from the first class tried is rethrown. A null
     * clazz returns null without throwing.
     */
    private Method extractMethodFromClass(Class clazz, String methodName, Class[] parameterTypes) throws NoSuchMethodException {
        Method foundMethod							= null;
        Class tempClazz								= clazz;
        NoSuchMethodException firstNoSuchMethodException	= null;
        while (tempClazz != null) {
            try {
                foundMethod = tempClazz.getDeclaredMethod(methodName, parameterTypes);
                // Clearing tempClazz ends the loop on the first match, so superclasses above the
                // match are never examined.
                tempClazz = null;
            } catch (NoSuchMethodException e) {
                if (firstNoSuchMethodException == null)
                    firstNoSuchMethodException = e;
                tempClazz = tempClazz.getSuperclass();
            }
        }
        if (foundMethod == null && firstNoSuchMethodException != null)
            throw firstNoSuchMethodException;
        return foundMethod;
    }

    /**
     * Same search as extractMethodFromClass, but for constructors. A constructor found on a
     * superclass builds an instance of that superclass, not of the class that was asked for.
     */
    private Constructor extractConstructor(Class clazz, Class[] parameterTypes) throws NoSuchMethodException {
        Constructor constructor							= null;
        Class tempClazz								= clazz;
        NoSuchMethodException firstNoSuchMethodException	= null;
        while (tempClazz != null) {
            try {
                constructor = tempClazz.getDeclaredConstructor(parameterTypes);
                tempClazz = null;
            } catch (NoSuchMethodException e) {
                if (firstNoSuchMethodException == null)
                    firstNoSuchMethodException = e;
                tempClazz = tempClazz.getSuperclass();
            }
        }
        if (constructor == null && firstNoSuchMethodException != null)
            throw firstNoSuchMethodException;
        return constructor;
    }

    /**
     * Reads the user's module settings pack and uses its mode value to choose where the template
     * name comes from. Mode 0 reads the single simple package; any other value scans the advanced
     * list for the entry whose catalog name equals catalogName. If the settings are missing,
     * catalogName is null or no value is found, the server-wide default is returned, which may
     * itself be null.
     */
    @Override
    public String getDefaultPermissionTemplate(String catalogName) {
        String result					= null;
        // The cast below expects getPreferences to return the untyped JPack for this path. A typed
        // object here would throw ClassCastException.
        String pathToSettings	= getUserSettingsBasePath() + "/MoPr/[UID ]:[com.norridex.application.cumulus]/SOpG";
        JPack settings			= (JPack)getPreferences(pathToSettings);
        if (settings != null && catalogName != null) {
            try {
                // Each four-character tag is turned into an integer item key by JPack.buildKey;
                // the same tags must be used wherever this pack is written.
                int modeKey			= JPack.buildKey("AHSC");
                int simpleKey		= JPack.buildKey("AHSS");
                int advancedKey		= JPack.buildKey("AHSA");
                int catalogingKey	= JPack.buildKey("PeTC");
                if (settings.hasItem(modeKey)) {
                    int mode		= settings.getInt(modeKey);
                    if (mode == 0) {
                        if (settings.hasItem(simpleKey)) {
                            JPack simplePack	= settings.getPackage(simpleKey);
                            if (simplePack.hasItem(catalogingKey))
                                result = simplePack.getString(catalogingKey);
                        }
                    } else {
                        if (settings.hasItem(advancedKey)) {
                            int advancedCatalogNameKey	= JPack.buildKey("CNam");
                            JPack advancedPack			= settings.getPackage(advancedKey);
                            int advancedEntries			= advancedPack.countItems();
                            // The first entry with a matching name and a template value wins, and
                            // the loop stops once result is set. A matching entry that lacks the
                            // template key is skipped and the scan goes on.
                            for (int i = 0; i < advancedEntries && result == null; i++) {
                                JPack advancedPackEntry	= advancedPack.getPackageAt(i);
                                if (advancedPackEntry.hasItem(advancedCatalogNameKey)) {
                                    String foundCatalogName	= advancedPackEntry.getString(advancedCatalogNameKey);
                                    if (catalogName.equals(foundCatalogName) && advancedPackEntry.hasItem(catalogingKey))
                                        result = advancedPackEntry.getString(catalogingKey);
                                }
                            }
                        }
                    }
                }
            } catch (JPack.NoSuchElementException e) {
                // A missing element is printed rather than rethrown, and the method then falls
                // back to the server default.
                System.out.println(e.getMessage());
            }
        }
        if (result == null) 
        	result = getDefaultPermissionTemplate();
        return result;
    }

    /**
     * Follows the same mode and lookup path as getDefaultPermissionTemplate(String). Here
     * forCataloging picks which key is read from the simple package or from the matching advanced
     * entry.
     */
    @Override
    public String getDefaultAssetHandlingSet(String catalogName, boolean forCataloging) {
        String result					= null;
        String pathToSettings	= getUserSettingsBasePath() + "/MoPr/[UID ]:[com.norridex.application.cumulus]/SOpG";
        JPack settings			= (JPack) getPreferences(pathToSettings);

        if (settings != null && catalogName != null) {
            try {
                int modeKey			= JPack.buildKey("AHSC");
                int simpleKey		= JPack.buildKey("AHSS");
                int advancedKey		= JPack.buildKey("AHSA");
                int catalogingKey	= JPack.buildKey("AHSC");
                int accessKey		= JPack.buildKey("AHSA");

                if (settings.hasItem(modeKey)) {
                    int mode		= settings.getInt(modeKey);
                    if (mode == 0) {
                        if (settings.hasItem(simpleKey)) {
                            JPack simplePack	= settings.getPackage(simpleKey);
                            // Example: with mode 0 and forCataloging false, the value stored under
                            // accessKey in the simple package is returned, if it is present.
                            int localKey		= forCataloging ? catalogingKey : accessKey;
                            if (simplePack.hasItem(localKey))
                                result = simplePack.getString(localKey);
                        }
                    } else {
                        if (settings.hasItem(advancedKey)) {
                            int advancedCatalogNameKey	= JPack.buildKey("CNam");
                            int localKey				= forCataloging ? catalogingKey : accessKey;
                            JPack advancedPack			= settings.getPackage(advancedKey);
                            int advancedEntries			= advancedPack.countItems();
                            // Matches catalog names with equals, which is case-sensitive, and
                            // stops at the first entry that has a value for localKey.
                            for (int i = 0; i < advancedEntries && result == null; i++) {
                                
                            	JPack advancedPackEntry	= advancedPack.getPackageAt(i);
                                if (advancedPackEntry.hasItem(advancedCatalogNameKey)) {
                                    String foundCatalogName	= advancedPackEntry.getString(advancedCatalogNameKey);
                                    if (catalogName.equals(foundCatalogName) && advancedPackEntry.hasItem(localKey))
                                        result = advancedPackEntry.getString(localKey);
                                }
                            }
                        }
                    }
                }
            } catch (JPack.NoSuchElementException e) {
                System.out.println(e.getMessage());
            }
        }
        
        // The fallback is the shared default set; forCataloging plays no part in it.
        if (result == null) 
        	result = getDefaultAssetHandlingSet();
        return result;
    }

    /**
     * Builds the per-user root from the session user's unique ID, passed through
     * Str.escapePathItem before it is placed between the brackets. All the user-level paths in
     * this class are built on this root.
     */
    private String getUserSettingsBasePath() {
        return "/USRS/[UUID]:[" + Str.escapePathItem(m_session.getUserContext().getUniqueUserID()) + ']';
    }
    
    @Override
    public CumulusApplicationGeneralPrefs getCumulusApplicationGeneralPrefs() {
        // Assumes the user's module list exists. A null from getPreferences makes the next call
        // throw NullPointerException.
        String pathToSettings			= getUserSettingsBasePath() + "/MoPr";
        ModulePreferencesList modulePreferencesList = (ModulePreferencesList) getPreferences(pathToSettings);
        ModulePreferences modulePreferences = modulePreferencesList.createModulePreferences("com.norridex.application.cumulus", 0);
        // The getter needs a PackListener, so the no-op one is passed and removed again at once; a
        // listener left registered would stay on the module object.
        JPack generalPrefs = modulePreferences.getGeneralPrefs(NOP_PACK_LISTENER);
        modulePreferences.removePackListener(NOP_PACK_LISTENER);
        return  new CumulusApplicationGeneralPrefs(generalPrefs); 
    }

    @Override
    public CumulusApplicationDisplayPrefs getCumulusApplicationDisplayPrefs() {
        // Same steps as getCumulusApplicationGeneralPrefs, but wraps the display pack.
        String pathToSettings			= getUserSettingsBasePath() + "/MoPr";
        ModulePreferencesList modulePreferencesList = (ModulePreferencesList) getPreferences(pathToSettings);
        ModulePreferences modulePreferences = modulePreferencesList.createModulePreferences("com.norridex.application.cumulus", 0);
        JPack displayPrefs = modulePreferences.getDisplayPrefs(NOP_PACK_LISTENER);
        modulePreferences.removePackListener(NOP_PACK_LISTENER);
        return  new CumulusApplicationDisplayPrefs(displayPrefs); 
    }

    @Override
    public CumulusApplicationSearchPrefs getCumulusApplicationSearchPrefs() {
        // Same steps as the general prefs getter, but reads the search pack.
        String pathToSettings			= getUserSettingsBasePath() + "/MoPr";
        ModulePreferencesList modulePreferencesList = (ModulePreferencesList) getPreferences(pathToSettings);
        ModulePreferences modulePreferences = modulePreferencesList.createModulePreferences("com.norridex.application.cumulus", 0);
        JPack displayPrefs = modulePreferences.getSearchPrefs(NOP_PACK_LISTENER);
        modulePreferences.removePackListener(NOP_PACK_LISTENER);
        return  new CumulusApplicationSearchPrefs(displayPrefs); 
    }

    /**
     * Scans only the shared list, in the order of its names, and returns the first name whose set
     * is flagged as default. The result is null when the list is missing or nothing is flagged;
     * user-level sets are never considered.
     */
    @Override
    public String getDefaultAssetHandlingSet() {
        String result			= null;
        String pathToServerAHS = "/SSET/AHST";

        AssetHandlingSetList assetHandlingSetList = (AssetHandlingSetList) getPreferences(pathToServerAHS);
        if (assetHandlingSetList != null) {
            List<String> assetHandlingSetNames = assetHandlingSetList.getAssetHandlingSetNames();
            for (String name : assetHandlingSetNames) {
                AssetHandlingSet assetHandlingSet = assetHandlingSetList.getAssetHandlingSet(name);
                if (assetHandlingSet != null && assetHandlingSet.getIsDefault()) {
                    result = name;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Shared names come first, then user names. A name present in both lists appears twice, since
     * the result is a List and nothing removes duplicates.
     */
    @Override
    public Collection<String> getAssetHandlingSetNames() {
        List<String> result		= new ArrayList<String>();
        String pathToServerAHS	= "/SSET/AHST";
        String pathToUserAHS	= getUserSettingsBasePath() + "/AHST";

        AssetHandlingSetList assetHandlingSetList = (AssetHandlingSetList) getPreferences(pathToServerAHS);
        if (assetHandlingSetList != null)
            result.addAll(assetHandlingSetList.getAssetHandlingSetNames());

        assetHandlingSetList = (AssetHandlingSetList) getPreferences(pathToUserAHS);
        if (assetHandlingSetList != null)
            result.addAll(assetHandlingSetList.getAssetHandlingSetNames());

        return result;
    }

    /**
     * Builds the objects by looking up each listed name in its own list, so every shared set
     * precedes every user set.
     */
    @Override
    public Collection<AssetHandlingSet> getAssetHandlingSets() {
        List<AssetHandlingSet> result = new ArrayList<AssetHandlingSet>();
        String pathToServerAHS        = "/SSET/AHST";
        String pathToUserAHS          = getUserSettingsBasePath() + "/AHST";

        AssetHandlingSetList assetHandlingSetList = (AssetHandlingSetList) getPreferences(pathToServerAHS);
        if (assetHandlingSetList != null) {
            List<String> assetHandlingSetNames = assetHandlingSetList.getAssetHandlingSetNames();
            for (String assetHandlingSetName : assetHandlingSetNames) {
                result.add(assetHandlingSetList.getAssetHandlingSet(assetHandlingSetName));
            }
        }

        assetHandlingSetList = (AssetHandlingSetList) getPreferences(pathToUserAHS);
        if (assetHandlingSetList != null) {
            List<String> assetHandlingSetNames = assetHandlingSetList.getAssetHandlingSetNames();
            for (String assetHandlingSetName : assetHandlingSetNames) {
                result.add(assetHandlingSetList.getAssetHandlingSet(assetHandlingSetName));
            }
        }

        return result;
    }


    /**
     * A shared set shadows a user set of the same name: the user list is loaded only when the
     * shared lookup gives null.
     */
    @Override
    public AssetHandlingSet getAssetHandlingSet(String name) {
        String pathToServerAHS	= "/SSET/AHST";
        String pathToUserAHS	= getUserSettingsBasePath() + "/AHST";
        AssetHandlingSet assetHandlingSet = null;

        AssetHandlingSetList assetHandlingSetList = (AssetHandlingSetList) getPreferences(pathToServerAHS);
        if (assetHandlingSetList != null)
            assetHandlingSet = assetHandlingSetList.getAssetHandlingSet(name);

        if (assetHandlingSet == null){
            assetHandlingSetList = (AssetHandlingSetList) getPreferences(pathToUserAHS);
            if (assetHandlingSetList != null)
                assetHandlingSet = assetHandlingSetList.getAssetHandlingSet(name);
        }

        return assetHandlingSet;
    }

    /**
     * Same default search as getDefaultAssetHandlingSet, over the shared record view sets.
     */
    @Override
    public String getDefaultRecordViewSet() {
        String result			= null;
        String pathToServerAHS	= "/SSET/RCVW";

        RecordViewSetList recordViewSetList = (RecordViewSetList) getPreferences(pathToServerAHS);
        if (recordViewSetList != null) {
            List<String> recordViewSetNames = recordViewSetList.getRecordViewSetNames();
            for (String name : recordViewSetNames) {
                RecordViewSet recordViewSet = recordViewSetList.getRecordViewSet(name);
                if (recordViewSet != null && recordViewSet.getIsDefault()) {
                    result = name;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Concatenates shared and user record view set names in that order, keeping duplicates.
     */
    @Override
    public Collection<String> getRecordViewSetNames() {
        List<String> result		= new ArrayList<String>();
        String pathToServerAHS	= "/SSET/RCVW";
        String pathToUserAHS	= getUserSettingsBasePath() + "/RCVW";

        RecordViewSetList recordViewSetList = (RecordViewSetList) getPreferences(pathToServerAHS);
        if (recordViewSetList != null)
            result.addAll(recordViewSetList.getRecordViewSetNames());

        recordViewSetList = (RecordViewSetList) getPreferences(pathToUserAHS);
        if (recordViewSetList != null)
            result.addAll(recordViewSetList.getRecordViewSetNames());

        return result;
    }


    /**
     * Shared first, then the user list; a user set is returned only when no shared set has that
     * name.
     */
    @Override
    public RecordViewSet getRecordViewSet(String name) {
        String pathToServerAHS	= "/SSET/RCVW";
        String pathToUserAHS	= getUserSettingsBasePath() + "/RCVW";
        RecordViewSet recordViewSet = null;

        RecordViewSetList recordViewSetList = (RecordViewSetList) getPreferences(pathToServerAHS);
        if (recordViewSetList != null)
            recordViewSet = recordViewSetList.getRecordViewSet(name);

        if (recordViewSet == null){
            recordViewSetList = (RecordViewSetList) getPreferences(pathToUserAHS);
            if (recordViewSetList != null)
                recordViewSet = recordViewSetList.getRecordViewSet(name);
        }

        return recordViewSet;
    }



    /**
     * Filters follow the same shadowing rule: the shared list is checked before the user list.
     */
    @Override
    public RecordFilter getRecordFilter(String name) {
        String pathToServerAHS	= "/SSET/RecF";
        String pathToUserAHS	= getUserSettingsBasePath() + "/RecF";
        RecordFilter recordFilter = null;

        RecordFilterList recordFilterList = (RecordFilterList) getPreferences(pathToServerAHS);
        if (recordFilterList != null)
            recordFilter = recordFilterList.getRecordFilter(name);

        if (recordFilter == null) {
            recordFilterList = (RecordFilterList) getPreferences(pathToUserAHS);
            if (recordFilterList != null)
                recordFilter = recordFilterList.getRecordFilter(name);
        }

        return recordFilter;
    }



    /**
     * Shared category view sets take precedence; the user list is loaded only on a miss.
     */
    @Override
    public CategoryViewSet getCategoryViewSet(String name) {
        String pathToServerCVS    = "/SSET/CTVW";
        String pathToUserCVS      = getUserSettingsBasePath() + "/CTVW";
        CategoryViewSet categoryViewSet = null;

        CategoryViewSetList categoryViewSetList = (CategoryViewSetList) getPreferences(pathToServerCVS);
        if (categoryViewSetList != null)
            categoryViewSet = categoryViewSetList.getCategoryViewSet(name);

        if (categoryViewSet == null){
            categoryViewSetList = (CategoryViewSetList) getPreferences(pathToUserCVS);
            if (categoryViewSetList != null)
                categoryViewSet = categoryViewSetList.getCategoryViewSet(name);
        }

        return categoryViewSet;
    }


    /**
     * Names from both category view lists, shared first, duplicates kept.
     */
    @Override
    public Collection<String> getCategoryViewSetNames() {
        List<String> result		= new ArrayList<String>();
        String pathToServerAHS	= "/SSET/CTVW";
        String pathToUserAHS	= getUserSettingsBasePath() + "/CTVW";

        CategoryViewSetList categoryViewSetList = (CategoryViewSetList) getPreferences(pathToServerAHS);
        if (categoryViewSetList != null)
            result.addAll(categoryViewSetList.getCategoryViewSetNames());

        categoryViewSetList = (CategoryViewSetList) getPreferences(pathToUserAHS);
        if (categoryViewSetList != null)
            result.addAll(categoryViewSetList.getCategoryViewSetNames());

        return result;
    }


    /**
     * Returns the name of the first shared asset action flagged as default, or null.
     */
    @Override
    public String getDefaultAssetAction() {

        String result				= null;
        String pathToServerAHS		= "/SSET/AASt";
        AssetActionsList assetActionsList = (AssetActionsList) getPreferences(pathToServerAHS);

        if (assetActionsList != null) {
            List<String> assetActionNames = assetActionsList.getAssetActionNames();
            for (String name : assetActionNames) {
                AssetAction assetAction = assetActionsList.getAssetAction(name);
                if (assetAction != null && assetAction.getIsDefault()) {
                    result = name;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Asset action names from the shared list and then from the user list.
     */
    @Override
    public Collection<String> getAssetActionNames() {
        List<String> result		= new ArrayList<String>();
        String pathToServerAHS	= "/SSET/AASt";
        String pathToUserAHS	= getUserSettingsBasePath() + "/AASt";

        AssetActionsList assetActionsList = (AssetActionsList) getPreferences(pathToServerAHS);
        if (assetActionsList != null)
            result.addAll(assetActionsList.getAssetActionNames());

        assetActionsList = (AssetActionsList) getPreferences(pathToUserAHS);
        if (assetActionsList != null)
            result.addAll(assetActionsList.getAssetActionNames());

        return result;
    }


    /**
     * Each action is fetched by name from the list that reported that name, so both lists are
     * loaded only once.
     */
    @Override
    public Collection<AssetAction> getAssetActions() {
        List<AssetAction> result	= new ArrayList<AssetAction>();
        String pathToServerAHS		= "/SSET/AASt";
        String pathToUserAHS		= getUserSettingsBasePath() + "/AASt";

        AssetActionsList assetActionsList = (AssetActionsList) getPreferences(pathToServerAHS);
        if (assetActionsList != null) {
            List<String> assetActionNames = assetActionsList.getAssetActionNames();
            for (String assetActionName : assetActionNames) {
                result.add(assetActionsList.getAssetAction(assetActionName));
            }
        }

        assetActionsList = (AssetActionsList) getPreferences(pathToUserAHS);
        if (assetActionsList != null) {
            List<String> assetActionNames = assetActionsList.getAssetActionNames();
            for (String assetActionName : assetActionNames) {
                result.add(assetActionsList.getAssetAction(assetActionName));
            }
        }

        return result;
    }


    /**
     * Shared action first, then the user action with the same name.
     */
    @Override
    public AssetAction getAssetAction(String name) {
        String pathToServerAHS	= "/SSET/AASt";
        String pathToUserAHS	= getUserSettingsBasePath() + "/AASt";

        AssetAction set					= null;
        AssetActionsList setList		= (AssetActionsList) getPreferences(pathToServerAHS);
        if (setList != null)
            set = setList.getAssetAction(name);

        if (set == null){
            setList = (AssetActionsList) getPreferences(pathToUserAHS);
            if (setList != null)
                set = setList.getAssetAction(name);
        }

        return set;
    }

    /**
     * Default lookup over shared metadata templates only; user templates cannot be the default.
     */
    @Override
    public String getDefaultMetadataTemplate() {
        String result			= null;
        String pathToServerRQu	= "/SSET/MDTL";

        MetadataTemplatesList metadataTemplatesList		= (MetadataTemplatesList) getPreferences(pathToServerRQu);
        if (metadataTemplatesList != null) {
            List<String> metadataTemplateNames = metadataTemplatesList.getMetadataTemplateNames();
            for (String name : metadataTemplateNames) {
                MetadataTemplate metadataTemplate = metadataTemplatesList.getMetadataTemplate(name);
                if (metadataTemplate != null && metadataTemplate.getIsDefault()) {
                    result = name;
                    break;
                }
            }
        }

        return result;
    }


    /**
     * Also the fallback for both per-catalog lookups above. It searches shared permission
     * templates for the first one flagged as default.
     */
    @Override
    public String getDefaultPermissionTemplate() {
        String result			= null;
        String pathToServerRQu	= "/SSET/PeTL";

        PermissionTemplatesList permissionTemplatesList		= (PermissionTemplatesList) getPreferences(pathToServerRQu);
        if (permissionTemplatesList != null) {
            List<String> templateNames = permissionTemplatesList.getPermissionTemplateNames();
            for (String name : templateNames) {
                PermissionTemplate permissionTemplate = permissionTemplatesList.getPermissionTemplate(name);
                if (permissionTemplate != null && permissionTemplate.getIsDefault()) {
                    result = name;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Template names, shared then user, duplicates kept.
     */
    @Override
    public Collection<String> getMetadataTemplateNames() {
        List<String> result		= new ArrayList<String>();
        String pathToServerRQu	= "/SSET/MDTL";
        String pathToUserRQu	= getUserSettingsBasePath() + "/MDTL";

        MetadataTemplatesList metadataTemplatesList = (MetadataTemplatesList) getPreferences(pathToServerRQu);
        if (metadataTemplatesList != null)
            result.addAll(metadataTemplatesList.getMetadataTemplateNames());

        metadataTemplatesList = (MetadataTemplatesList) getPreferences(pathToUserRQu);
        if (metadataTemplatesList != null)
            result.addAll(metadataTemplatesList.getMetadataTemplateNames());

        return result;
    }

    /**
     * Unlike the name-based listings, this takes each list's getMetadataTemplates result as a
     * whole.
     */
    @Override
    public Collection<MetadataTemplate> getMetadataTemplates() {
        List<MetadataTemplate> result = new ArrayList<MetadataTemplate>();
        String pathToServerAHS        = "/SSET/MDTL";
        String pathToUserAHS          = getUserSettingsBasePath() + "/MDTL";

        MetadataTemplatesList metadataTemplatesList = (MetadataTemplatesList) getPreferences(pathToServerAHS);
        if (metadataTemplatesList != null) {
            result.addAll( metadataTemplatesList.getMetadataTemplates() );
        }

        metadataTemplatesList = (MetadataTemplatesList) getPreferences(pathToUserAHS);
        if (metadataTemplatesList != null) {
            result.addAll( metadataTemplatesList.getMetadataTemplates() );
        }

        return result;
    }


    /**
     * Catalog template names from the shared list and then the user list.
     */
    @Override
    public Collection<String> getCatalogTemplateNames() {
        List<String> result		= new ArrayList<String>();
        String pathToServerRQu	= "/SSET/CaTp";
        String pathToUserRQu	= getUserSettingsBasePath() + "/CaTp";

        CatalogTemplateList catalogTemplateList = (CatalogTemplateList) getPreferences(pathToServerRQu);
        if (catalogTemplateList != null)
            result.addAll(catalogTemplateList.getCatalogTemplateNames());

        catalogTemplateList = (CatalogTemplateList) getPreferences(pathToUserRQu);
        if (catalogTemplateList != null)
            result.addAll(catalogTemplateList.getCatalogTemplateNames());

        return result;
    }

    /**
     * A shared catalog template hides a user template of the same name.
     */
    @Override
    public CatalogTemplate getCatalogTemplate(String name) {
        String pathToServerAHS	= "/SSET/CaTp";
        String pathToUserAHS	= getUserSettingsBasePath() + "/CaTp";
        CatalogTemplate catalogTemplate = null;

        CatalogTemplateList catalogTemplateList = (CatalogTemplateList) getPreferences(pathToServerAHS);
        if (catalogTemplateList != null)
            catalogTemplate = catalogTemplateList.getCatalogTemplate(name);

        if (catalogTemplate == null){
            catalogTemplateList = (CatalogTemplateList) getPreferences(pathToUserAHS);
            if (catalogTemplateList != null)
                catalogTemplate = catalogTemplateList.getCatalogTemplate(name);
        }

        return catalogTemplate;
    }


    /**
     * Shared collection sets take precedence over user ones with the same name.
     */
    @Override
    public CollectionSet getCollectionSet(String name) {
        String pathToServerAHS	= "/SSET/Cols";
        String pathToUserAHS	= getUserSettingsBasePath() + "/Cols";
        CollectionSet collectionSet = null;

        CollectionSetList collectionSetList = (CollectionSetList) getPreferences(pathToServerAHS);
        if (collectionSetList != null)
            collectionSet = collectionSetList.getCollectionSet(name);

        if (collectionSet == null){
            collectionSetList = (CollectionSetList) getPreferences(pathToUserAHS);
            if (collectionSetList != null)
                collectionSet = collectionSetList.getCollectionSet(name);
        }

        return collectionSet;
    }


    /**
     * One lookup per listed name in each list; shared sets come first in the result.
     */
    @Override
    public Collection<CollectionSet> getCollectionSets() {
        List<CollectionSet> result = new ArrayList<CollectionSet>();
        String pathToServerAHS        = "/SSET/Cols";
        String pathToUserAHS          = getUserSettingsBasePath() + "/Cols";

        CollectionSetList collectionSetList = (CollectionSetList) getPreferences(pathToServerAHS);
        if (collectionSetList != null) {
            for (String name : collectionSetList.getCollectionSetNames()){
                result.add(   collectionSetList.getCollectionSet(name) );
            }
        }

        collectionSetList = (CollectionSetList) getPreferences(pathToUserAHS);
        if (collectionSetList != null) {
            for (String name : collectionSetList.getCollectionSetNames())
                result.add(   collectionSetList.getCollectionSet(name) );
        }

        return result;
    }



    /**
     * Collection set names, shared then user.
     */
    @Override
    public Collection<String> getCollectionSetNames() {
        List<String> result		= new ArrayList<String>();
        String pathToServerRQu	= "/SSET/Cols";
        String pathToUserRQu	= getUserSettingsBasePath() + "/Cols";

        CollectionSetList collectionSetList = (CollectionSetList) getPreferences(pathToServerRQu);
        if (collectionSetList != null)
            result.addAll(collectionSetList.getCollectionSetNames());

        collectionSetList = (CollectionSetList) getPreferences(pathToUserRQu);
        if (collectionSetList != null)
            result.addAll(collectionSetList.getCollectionSetNames());

        return result;
    }


    /**
     * Same result as getQuery(String); both read the record query lists.
     */
    @Override
    public Query getRecordQuery(String name) {
        String pathToServerAHS	= "/SSET/RQry";
        String pathToUserAHS	= getUserSettingsBasePath() + "/RQry";
        Query query = null;

        RecordQueriesList recordQueriesList = (RecordQueriesList) getPreferences(pathToServerAHS);
        if (recordQueriesList != null)
            query = recordQueriesList.getQuery(name);

        if (query == null){
            recordQueriesList = (RecordQueriesList) getPreferences(pathToUserAHS);
            if (recordQueriesList != null)
                query = recordQueriesList.getQuery(name);
        }

        return query;
    }



    /**
     * Both query listings share getQueries, which differs only in the two paths.
     */
    @Override
    public  Collection<Query> getRecordQueries() {
        return getQueries("/SSET/RQry", getUserSettingsBasePath() + "/RQry");
    }

    @Override
    public  Collection<Query> getCategoryQueries() {
        return getQueries("/SSET/CQry", getUserSettingsBasePath() + "/CQry");
    }

    /**
     * Both record and category query lists are cast to BaseQueriesList, so each must be an
     * instance of it; otherwise the cast throws ClassCastException.
     */
    private List<Query>  getQueries(String pathToServerAHS, String pathToUserAHS) {
        List<Query> result = new ArrayList<Query>();

        BaseQueriesList baseQueriesList = (BaseQueriesList) getPreferences(pathToServerAHS);
        if (baseQueriesList != null) {

            List<String> queryNames = baseQueriesList.getQueriesNames();
            for (String queryName : queryNames) {
                result.add(baseQueriesList.getQuery(queryName));
            }
        }

        baseQueriesList = (BaseQueriesList) getPreferences(pathToUserAHS);
        if (baseQueriesList != null){
            List<String> queryNames = baseQueriesList.getQueriesNames();
            for (String queryName : queryNames) {
                result.add(baseQueriesList.getQuery(queryName));
            }
        }

        return result;
    }

    /**
     * Record query names, shared then user.
     */
    @Override
    public Collection<String> getRecordQueryNames() {
        List<String> result		= new ArrayList<String>();
        String pathToServerRQu	= "/SSET/RQry";
        String pathToUserRQu	= getUserSettingsBasePath() + "/RQry";

        RecordQueriesList recordQueriesList = (RecordQueriesList) getPreferences(pathToServerRQu);
        if (recordQueriesList != null)
            result.addAll(recordQueriesList.getQueriesNames());

        recordQueriesList = (RecordQueriesList) getPreferences(pathToUserRQu);
        if (recordQueriesList != null)
            result.addAll(recordQueriesList.getQueriesNames());

        return result;
    }

    /**
     * Category query names, shared then user.
     */
    @Override
    public Collection<String> getCategoryQueryNames() {
        List<String> result		= new ArrayList<String>();
        String pathToServerCQu	= "/SSET/CQry";
        String pathToUserCQu	= getUserSettingsBasePath() + "/CQry";

        CategoryQueriesList categoryQueriesList = (CategoryQueriesList) getPreferences(pathToServerCQu);
        if (categoryQueriesList != null)
            result.addAll(categoryQueriesList.getQueriesNames());

        categoryQueriesList = (CategoryQueriesList) getPreferences(pathToUserCQu);
        if (categoryQueriesList != null)
            result.addAll(categoryQueriesList.getQueriesNames());

        return result;
    }


    /**
     * Returns the name of the first shared print set flagged as default, or null.
     */
    @Override
    public String getDefaultPrintSet() {
        String result			= null;
        String pathToServerRQu	= "/SSET/PrtS";

        PrintSetsList printSetsList		= (PrintSetsList) getPreferences(pathToServerRQu);
        if (printSetsList != null) {
            List<String> printSetNames = printSetsList.getPrintSetNames();
            for (String name : printSetNames) {
                PrintSet printSet = printSetsList.getPrintSet(name);
                if (printSet != null && printSet.getIsDefault()) {
                    result = name;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Print set names, shared then user.
     */
    @Override
    public Collection<String> getPrintSetNames() {
        List<String> result		= new ArrayList<String>();
        String pathToServerCQu	= "/SSET/PrtS";
        String pathToUserCQu	= getUserSettingsBasePath() + "/PrtS";

        PrintSetsList printSetsList = (PrintSetsList) getPreferences(pathToServerCQu);
        if (printSetsList != null)
            result.addAll(printSetsList.getPrintSetNames());

        printSetsList = (PrintSetsList) getPreferences(pathToUserCQu);
        if (printSetsList != null)
            result.addAll(printSetsList.getPrintSetNames());

        return result;
    }

    /**
     * Shared print set first; the user list is read only when the shared lookup gives null.
     */
    @Override
    public PrintSet getPrintSet(String name) {
        PrintSet printSet		= null;
        String pathToServerCQu	= "/SSET/PrtS";
        String pathToUserCQu	= getUserSettingsBasePath() + "/PrtS";

        PrintSetsList printSetsList = (PrintSetsList) getPreferences(pathToServerCQu);

        if (printSetsList != null)
            printSet = printSetsList.getPrintSet(name);

        if (printSet == null) {
            printSetsList = (PrintSetsList) getPreferences(pathToUserCQu);
            if (printSetsList != null)
                printSet = printSetsList.getPrintSet(name);
        }

        return printSet;
    }

    /**
     * Adds each list's getPrintSets result whole, shared list first.
     */
    @Override
    public Collection<PrintSet> getPrintSets() {
        List<PrintSet> result         = new ArrayList<PrintSet>();
        String pathToServerAHS        = "/SSET/PrtS";
        String pathToUserAHS          = getUserSettingsBasePath() + "/PrtS";


        PrintSetsList printSetsList = (PrintSetsList) getPreferences(pathToServerAHS);
        if (printSetsList != null) {
            result.addAll(printSetsList.getPrintSets());
        }

        printSetsList = (PrintSetsList) getPreferences(pathToUserAHS);
        if (printSetsList != null){
            result.addAll(printSetsList.getPrintSets());
        }

        return result;
    }

    /**
     * Record filter names, shared then user.
     */
    @Override
    public Collection<String> getRecordFilterNames() {
        List<String> result		= new ArrayList<String>();
        String pathToServerCQu	= "/SSET/RecF";
        String pathToUserCQu	= getUserSettingsBasePath() + "/RecF";

        RecordFilterList recordFilterList = (RecordFilterList) getPreferences(pathToServerCQu);
        if (recordFilterList != null)
            result.addAll(recordFilterList.getRecordFilterNames());

        recordFilterList = (RecordFilterList) getPreferences(pathToUserCQu);
        if (recordFilterList != null)
            result.addAll(recordFilterList.getRecordFilterNames());

        return result;
    }

    /**
     * Permission template names, shared then user.
     */
    @Override
    public Collection<String> getPermissionTemplateNames() {
        List<String> result		= new ArrayList<String>();
        String pathToServerPTL	= "/SSET/PeTL";
        String pathToUserPTL	= getUserSettingsBasePath() + "/PeTL";

        PermissionTemplatesList permissionTemplatesList = (PermissionTemplatesList) getPreferences(pathToServerPTL);
        if (permissionTemplatesList != null)
            result.addAll(permissionTemplatesList.getPermissionTemplateNames());

        permissionTemplatesList = (PermissionTemplatesList) getPreferences(pathToUserPTL);
        if (permissionTemplatesList != null)
            result.addAll(permissionTemplatesList.getPermissionTemplateNames());

        return result;
    }

    /**
     * Builds the objects by name from each list, shared first.
     */
    @Override
    public Collection<PermissionTemplate> getPermissionTemplates() {
        List<PermissionTemplate> result = new ArrayList<PermissionTemplate>();
        String pathToServerAHS        = "/SSET/PeTL";
        String pathToUserAHS          = getUserSettingsBasePath() + "/PeTL";

        PermissionTemplatesList permissionTemplatesList = (PermissionTemplatesList) getPreferences(pathToServerAHS);
        if (permissionTemplatesList != null) {
            List<String> permissionTemplateNames = permissionTemplatesList.getPermissionTemplateNames();
            for (String name : permissionTemplateNames) {
                result.add( permissionTemplatesList.getPermissionTemplate(name));
            }
        }

        permissionTemplatesList = (PermissionTemplatesList) getPreferences(pathToUserAHS);
        if (permissionTemplatesList != null) {
            List<String> permissionTemplateNames = permissionTemplatesList.getPermissionTemplateNames();
            for (String name : permissionTemplateNames) {
                result.add( permissionTemplatesList.getPermissionTemplate(name));
            }
        }

        return result;
    }




    /**
     * A shared permission template hides a user one of the same name.
     */
    @Override
    public PermissionTemplate getPermissionTemplate(String name) {
        String pathToServerAHS	= "/SSET/PeTL";
        String pathToUserAHS	= getUserSettingsBasePath() + "/PeTL";
        PermissionTemplate permissionTemplate = null;

        PermissionTemplatesList permissionTemplatesList = (PermissionTemplatesList) getPreferences(pathToServerAHS);
        if (permissionTemplatesList != null)
            permissionTemplate = permissionTemplatesList.getPermissionTemplate(name);

        if (permissionTemplate == null){
            permissionTemplatesList = (PermissionTemplatesList) getPreferences(pathToUserAHS);
            if (permissionTemplatesList != null)
                permissionTemplate = permissionTemplatesList.getPermissionTemplate(name);
        }

        return permissionTemplate;
    }


    /**
     * Workspace names, shared then user.
     */
    @Override
    public Collection<String> getWorkspaceNames() {
        List<String> result		= new ArrayList<String>();
        String pathToServerPTL	= "/SSET/WrkS";
        String pathToUserPTL	= getUserSettingsBasePath() + "/WrkS";

        WorkspaceList workspaceList = (WorkspaceList) getPreferences(pathToServerPTL);
        if (workspaceList != null)
            result.addAll(workspaceList.getWorkspaceNames());

        workspaceList = (WorkspaceList) getPreferences(pathToUserPTL);
        if (workspaceList != null)
            result.addAll(workspaceList.getWorkspaceNames());

        return result;
    }

    /**
     * Report sets are read only through the shared server settings object; there is no user-level
     * list. A null from getPreferences throws NullPointerException at the next call.
     */
    @Override
    public Collection<String> getReportSetNames() {
        ServerSettings serverSettings = (ServerSettings)getPreferences("/SSET");
        ReportSetList reportSetList = serverSettings.getReportSetList();
        return reportSetList.getReportSetNames();
    }

    @Override
    public ReportSet getReportSet(String name) {

        // Same access path as getReportSetNames, returning the set with the given name.
        ServerSettings serverSettings = (ServerSettings)getPreferences("/SSET");
        ReportSetList reportSetList = serverSettings.getReportSetList();

        ReportSet reportSet = reportSetList.getReportSet(name);

        return reportSet;
    }

    /**
     * Shared workspace first, then the user workspace with the same name.
     */
    @Override
    public Workspace getWorkspace(String name) {
        String pathToServerAHS	= "/SSET/WrkS";
        String pathToUserAHS	= getUserSettingsBasePath() + "/WrkS";
        Workspace workspace = null;

        WorkspaceList workspaceList = (WorkspaceList) getPreferences(pathToServerAHS);
        if (workspaceList != null)
            workspace = workspaceList.getWorkspace(name);

        if (workspace == null) {
            workspaceList = (WorkspaceList) getPreferences(pathToUserAHS);
            if (workspaceList != null)
                workspace = workspaceList.getWorkspace(name);
        }

        return workspace;
    }


    /**
     * Record queries: the shared list is searched before the user list.
     */
    @Override
    public Query getQuery(String name){
        Query result			= null;
        String pathToServerRQu	= "/SSET/RQry";
        String pathToUserRQu	= getUserSettingsBasePath() + "/RQry";

        RecordQueriesList recordQueriesList = (RecordQueriesList) getPreferences(pathToServerRQu);
        if (recordQueriesList != null)
            result = recordQueriesList.getQuery(name);

        if (result == null) {
            recordQueriesList = (RecordQueriesList) getPreferences(pathToUserRQu);
            if (recordQueriesList != null)
                result = recordQueriesList.getQuery(name);
        }

        return result;
    }


    /**
     * Category queries: the shared list is searched before the user list.
     */
    @Override
    public Query getCategoryQuery(String name){
        Query result			= null;
        String pathToServerRQu	= "/SSET/CQry";
        String pathToUserRQu	= getUserSettingsBasePath() + "/CQry";

        CategoryQueriesList categoryQueriesList = (CategoryQueriesList) getPreferences(pathToServerRQu);
        if (categoryQueriesList != null)
            result = categoryQueriesList.getQuery(name);

        if (result == null) {
            categoryQueriesList = (CategoryQueriesList) getPreferences(pathToUserRQu);
            if (categoryQueriesList != null)
                result = categoryQueriesList.getQuery(name);
        }

        return result;
    }


    /**
     * Shared metadata template first, then the user template with that name.
     */
    @Override
    public MetadataTemplate getMetadataTemplate(String name){
        MetadataTemplate result			= null;
        String pathToServerMDTL	= "/SSET/MDTL";
        String pathToUserMDTL	= getUserSettingsBasePath() + "/MDTL";

        MetadataTemplatesList metadataTemplatesList = (MetadataTemplatesList) getPreferences(pathToServerMDTL);
        if (metadataTemplatesList != null)
            result = metadataTemplatesList.getMetadataTemplate(name);

        if (result == null) {
            metadataTemplatesList = (MetadataTemplatesList) getPreferences(pathToUserMDTL);
            if (metadataTemplatesList != null)
                result = metadataTemplatesList.getMetadataTemplate(name);
        }

        return result;
    }


    /**
     * The whole user root is returned as User, or null when nothing is stored for this user.
     */
    @Override
    public User getUserSettings() {
        return (User)getPreferences(getUserSettingsBasePath());
    }

    @Override
    public JPack getModulePreferences(String moduleUID, boolean sharedSettings) {
        // sharedSettings picks the shared module list or the current user's list. Nothing is saved
        // by this getter.
        String pathToSettings = sharedSettings ? "/SSET/MoPr" : getUserSettingsBasePath() + "/MoPr";
        ModulePreferencesList modulePreferencesList = (ModulePreferencesList) getPreferences(pathToSettings);
        ModulePreferences modulePreferences = modulePreferencesList.createModulePreferences(moduleUID, 1);
        JPack generalPrefs = modulePreferences.getGeneralPrefs(NOP_PACK_LISTENER);
        modulePreferences.removePackListener(NOP_PACK_LISTENER);
        return generalPrefs;
    }

    @Override
    public void setModulePreferences(String moduleUID, boolean sharedSettings, JPack preferencesPack) {
        String pathToSettings = sharedSettings ? "/SSET/MoPr" : getUserSettingsBasePath() + "/MoPr";
        ModulePreferencesList modulePreferencesList = (ModulePreferencesList) getPreferences(pathToSettings);
        ModulePreferences modulePreferences = modulePreferencesList.getModulePreferences(moduleUID);
        // When the module entry has to be created, the list that holds it is saved, so the new
        // entry is stored. Otherwise only the existing module entry is saved.
        boolean saveParent = false;
        if (modulePreferences == null) {
            modulePreferences = modulePreferencesList.createModulePreferences(moduleUID, 1);
            saveParent = true;
        }
        // The current general prefs are read before they are replaced; the returned pack is not
        // used.
        modulePreferences.getGeneralPrefs(NOP_PACK_LISTENER);
        modulePreferences.setGeneralPrefs(NOP_PACK_LISTENER, preferencesPack);

        if (saveParent)
            modulePreferencesList.save();
        else
            modulePreferences.save();
    }

    /**
     * Maps one native error, module "CumulusComponents" with number 504, to InvalidNameException
     * and rethrows every other CumulusException unchanged. Both branches throw, so a call to this
     * method never returns normally.
     */
    private void checkCumulusException(CumulusException e) throws InvalidNameException, CumulusException {
        if ("CumulusComponents".equals(e.getModuleName()) && e.getErrorNumber() == 504)
            throw new InvalidNameException();
        else
            throw e;
    }

    /**
     * Creates a named set natively under the given key in the shared or the user area and returns
     * the native result. Name errors come out as InvalidNameException.
     */
    JPack createNamedSet(int key, String newName, boolean shared, JPack data)
            throws InvalidNameException, CumulusException {
        try {
            return createNamedSet1(m_session, key, newName, shared, data);
        } catch (CumulusException e) {
            checkCumulusException(e);
            // Never reached, because checkCumulusException always throws. The return only gives
            // this catch branch a result, which Java requires.
            return null;
        }
    }

    private native JPack createNamedSet1(CumulusSession cumulusSession, int key, String newName, boolean shared, JPack data) throws CumulusException;


    /**
     * Renames a named set natively, with the same error mapping as createNamedSet.
     */
    void renameNamedSet(int key, String oldName, String newName)
            throws InvalidNameException, CumulusException {
        try {
            renameNamedSet1(m_session, key, oldName, newName);
        } catch (CumulusException e) {
            checkCumulusException(e);
        }
    }

    private native void renameNamedSet1(CumulusSession cumulusSession, int key, String oldName, String newName) throws CumulusException;

    /**
     * Unlike create and rename, native errors pass through here without mapping.
     */
    void deleteNamedSet(int key, String name) throws CumulusException {
        deleteNamedSet1(m_session, key, name);
    }
    private native void deleteNamedSet1(CumulusSession cumulusSession, int key, String name) throws CumulusException;

    /**
     * Forwards to the static version, so all PreferencesImpl objects for the same session share
     * one registry entry and one native container.
     */
    @Override
    public void addPreferencesChangeListener(PreferencesChangeListener preferencesChangeListener, String listenerPath) {
        addPreferencesChangeListener(m_session, preferencesChangeListener, listenerPath);
    }

    @Override
    public void removePreferencesChangeListener(PreferencesChangeListener preferencesChangeListener, String listenerPath) {
        removePreferencesChangeListener(m_session, preferencesChangeListener, listenerPath);
    }

    /**
     * The native container is created the first time a listener is added for a session. A path is
     * registered natively only when it gets its first Java listener, so the native side sees each
     * path once, however many listeners share it.
     */
    private static synchronized void addPreferencesChangeListener(
            CumulusSession cumulusSession,
            PreferencesChangeListener preferencesChangeListener,
            String listenerPath
    ) {
        NotifyPrefsContainerWrapper notifyPrefsContainer = listenerForNativeSession.get(cumulusSession);
        if (notifyPrefsContainer == null) {
            notifyPrefsContainer = new NotifyPrefsContainerWrapper(createNotifyPrefsContainer1(cumulusSession));
            listenerForNativeSession.put(cumulusSession, notifyPrefsContainer);
        }
        Map<String, Set<PreferencesChangeListener>> listenersForPaths = notifyPrefsContainer.getListeners();
        Set<PreferencesChangeListener> listenersForPath = listenersForPaths.get(listenerPath);
        if (listenersForPath == null) {
            listenersForPath = new HashSet<PreferencesChangeListener>();
            listenersForPaths.put(listenerPath, listenersForPath);
        }
        // Checked before the add: an empty set here can only be one just created, because removal
        // deletes sets once they are empty. Adding the same listener twice leaves the HashSet
        // unchanged and does not register the path again.
        if (listenersForPath.isEmpty())
            notifyPrefsContainer.getNotifyPrefsContainer().addPreferencesChangeListener(listenerPath);
        listenersForPath.add(preferencesChangeListener);
    }

    private static native NotifyPrefsContainer createNotifyPrefsContainer1(CumulusSession cumulusSession);

    /**
     * Mirrors the add. The path is unregistered natively only when its last listener leaves, and
     * the session's wrapper is dropped once no paths remain. An unknown session, path or listener
     * is ignored.
     */
    private static synchronized void removePreferencesChangeListener(
            CumulusSession cumulusSession,
            PreferencesChangeListener preferencesChangeListener,
            String listenerPath
    ) {
        NotifyPrefsContainerWrapper notifyPrefsContainer = listenerForNativeSession.get(cumulusSession);
        if (notifyPrefsContainer != null) {
            Map<String, Set<PreferencesChangeListener>> listeners = notifyPrefsContainer.getListeners();

            Set<PreferencesChangeListener> listenersForPath = listeners.get(listenerPath);
            if (listenersForPath != null) {
                listenersForPath.remove(preferencesChangeListener);
                if (listenersForPath.isEmpty()) {
                    notifyPrefsContainer.getNotifyPrefsContainer().removePreferencesChangeListener(listenerPath);
                    listeners.remove(listenerPath);
                    if (listeners.isEmpty()) {
                        notifyPrefsContainer = null;
                        listenerForNativeSession.remove(cumulusSession);
                    }
                }
            }
        }
    }

    /**
     * Notifies every listener set whose registered path is a prefix of changedPath, or has
     * changedPath as its prefix. A non-null listenerPath narrows this to the set with exactly that
     * path. Example: with "/SSET" and "/SSET/RCVW/a" registered, a change at "/SSET/RCVW" reaches
     * both; with listenerPath "/SSET", only the first.
     */
    private static synchronized void preferencesChanged(CumulusSession cumulusSession, String changedPath, String listenerPath)  {
        NotifyPrefsContainerWrapper notifyPrefsContainer = listenerForNativeSession.get(cumulusSession);
        if (notifyPrefsContainer != null) {
            for (Map.Entry<String, Set<PreferencesChangeListener>> entry: notifyPrefsContainer.getListeners().entrySet()) {
                String registeredListenerPath = entry.getKey();
                // The prefix test compares plain strings, not path entries, so "/SSET/RC" also
                // matches "/SSET/RCVW".
                if (changedPath.startsWith(registeredListenerPath) || registeredListenerPath.startsWith(changedPath)) {
                    if (listenerPath == null || listenerPath.equals(registeredListenerPath)) {
                        Set<PreferencesChangeListener> listenersForPath = entry.getValue();
                        if (listenersForPath != null) {
                            // The set is iterated directly while the class lock is held. A
                            // callback that adds or removes a listener for this same path changes
                            // the set mid-iteration, and HashSet then throws
                            // ConcurrentModificationException.
                            for (PreferencesChangeListener preferencesChangeListener: listenersForPath) {
                                preferencesChangeListener.preferencesChanged(changedPath, registeredListenerPath);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Pairs a session's native container with its map from path to listeners. Only the
     * synchronized static methods above use it.
     */
    static class NotifyPrefsContainerWrapper {

        NotifyPrefsContainer notifyPrefsContainer;
        Map<String, Set<PreferencesChangeListener>> listeners;

        public NotifyPrefsContainerWrapper(NotifyPrefsContainer notifyPrefsContainer) {
            this.notifyPrefsContainer = notifyPrefsContainer;
            listeners = new HashMap<String, Set<PreferencesChangeListener>>();
        }

        public Map<String, Set<PreferencesChangeListener>> getListeners() {
            return listeners;
        }

        public NotifyPrefsContainer getNotifyPrefsContainer() {
            return notifyPrefsContainer;
        }
    }

    /**
     * Asks the native layer to write the preferences of the local user for this session.
     */
    public void writePreferencesForLocalUser() throws CumulusException {
        writePreferencesForLocalUser1(m_session);
    }

    private native void writePreferencesForLocalUser1(CumulusSession cumulusSession) throws CumulusException;

    /**
     * Looks the item up by ID in the old manager. If the ID is unknown, the other overload
     * receives null and throws NullPointerException on item.getID().
     */
    public void setItemSharing(String itemID, ItemManager itemManagerOld, ItemManager itemManagerNew) {
        Item item = itemManagerOld.getItem(itemID);
        setItemSharing(item, itemManagerOld, itemManagerNew);
    }

    /**
     * Moves an item between a shared manager, whose path starts with "/SSET", and a user manager.
     * The ID must be non-empty and known to the old manager. Both managers must be
     * ListPackManagers of the same class, and the item must be a BaseManager. If both paths are
     * shared, or neither is, nothing is changed.
     */
    public void setItemSharing(final Item item, final ItemManager itemManagerOld, final ItemManager itemManagerNew) {
        String itemID = item.getID();
        if (!Str.isEmpty(itemID) && itemManagerOld.getItem(itemID) != null) {
            if (itemManagerOld.getClass().equals(itemManagerNew.getClass())
                    && itemManagerOld instanceof ListPackManager && itemManagerNew instanceof ListPackManager
                    && item instanceof BaseManager) {
                ListPackManager managerOld = (ListPackManager) itemManagerOld;
                ListPackManager managerNew = (ListPackManager) itemManagerNew;

                String oldPath = itemManagerOld.getPath();
                String newPath = itemManagerNew.getPath();
                boolean oldIsShared = oldPath.startsWith("/SSET");
                boolean newIsShared = newPath.startsWith("/SSET");
                if (oldIsShared != newIsShared) {
                    // The native sharing flag is set first. If that call throws, the Java-side
                    // move below never happens and both managers stay as they were.
                    setItemSharing1(m_session, itemManagerOld.getItemType(), itemID, newIsShared);
                    final BaseManager baseItem = (BaseManager)item;
                    managerOld.remove(itemID);
                    // append returns the new pack's position in the new manager, and register then
                    // ties the item's ID to that position.
                    int pos = managerNew.append(baseItem.getPack());
                    managerNew.register(itemID, pos, baseItem);
                    // Rewrites the item's stored paths from the old manager's path to the new one,
                    // so later saves go to the new location.
                    baseItem.updateParentPath(oldPath, newPath);
                }
            } else {
                throw new InvalidArgumentException("ItemManager must have same implementation class");
            }
        } else {
            throw new InvalidArgumentException("Given item does not match given old manager.");
        }
    }

    private native void setItemSharing1(CumulusSession cumulusSession, int itemType, String itemID, boolean shared);

    /**
     * Supplies the IDs of the items of one type that are allowed for a user in a given catalog.
     */
    public interface ItemIDProvider {
        Collection<String> getItemIDs(UserContext userContext, Catalog catalog);
    }

    /**
     * Restricts the given items to those whose itemIDs the given provider returns for every catalog
     * that the records/items of the given {@link MultiItemCollection} belong to.
     *
     * @param items the items that need to be restricted
     * @param multiItemCollection the collection of records/items from which the catalogs can be found
     * @param itemIDProvider the thing that actually computes the itemIDs of the item type in question
     * @return the list of items whose itemIDs occur in all of the computation results for each of the catalogs in the
     *     multiItemCollection. If the multiItemCollection is null, this method returns all items merely converted
     *     into a list. The items' order is the same as in the items collection.
     */
    public static <T extends Item> List<T> restrictItemsToCatalog(Collection<T> items, MultiItemCollection multiItemCollection, ItemIDProvider itemIDProvider) {
        // Works on a copy, so the caller's collection is not changed and the order is kept.
        List<T> itemsResult = new ArrayList<T>(items);
        if (multiItemCollection != null) {
            int selectedItemCount = multiItemCollection.getItemCount();
            // Used only as a target count: scanning stops once every catalog the collection
            // reports has been seen among the items.
            HashSet<Integer> catalogsInCollection = new HashSet<Integer>(multiItemCollection.getCatalogIDs());
            HashSet<Integer> foundCatalogs = new HashSet<Integer>();
            int i = 0;
            // Reads item IDs in batches of up to 4096, starting at i. Example: 10,000 items in two
            // catalogs, both seen in the first batch, take one call. If every item is in one of
            // the two catalogs, all three batches, starting at 0, 4096 and 8192, are read.
            while (i < selectedItemCount && foundCatalogs.size() < catalogsInCollection.size()) {
                List<ItemIdentifier> selection = multiItemCollection.getItemIDs(i, 4096);
                for (ItemIdentifier itemIdentifier: selection) {
                    foundCatalogs.add(itemIdentifier.getCatalogID());
                }
                i += selection.size();
            }
            Set<String> allowedSetNames = new HashSet<String>();
            Iterator<Integer> iteratorCatalogIDs = foundCatalogs.iterator();
            CumulusSession cumulusSession = multiItemCollection.getCumulusSession();
            UserContext userContext = cumulusSession.getUserContext();
            // The first catalog's IDs seed the allowed set, and each further catalog intersects
            // it. Example: {a,b,c} and {b,c,d} leave {b,c}. If no catalog was found, the set stays
            // empty and every item is removed below.
            if (iteratorCatalogIDs.hasNext()) {
                allowedSetNames.addAll(itemIDProvider.getItemIDs(userContext, multiItemCollection.getItemCollection(iteratorCatalogIDs.next()).getCatalog()));
            }
            while (iteratorCatalogIDs.hasNext()) {
                allowedSetNames.retainAll(itemIDProvider.getItemIDs(userContext, multiItemCollection.getItemCollection(iteratorCatalogIDs.next()).getCatalog()));
            }
            // Keeps only items whose ID is allowed in every catalog found, preserving their order.
            for (Iterator<T> iterator = itemsResult.iterator(); iterator.hasNext();) {
                Item item = iterator.next();
                if (!allowedSetNames.contains(item.getID()))
                    iterator.remove();
            }
        }
        return itemsResult;
    }

    /**
     * Pack listener that does nothing.
     */
    private static class NopPackListener implements PackListener {

        /**
         * Empty on purpose: the listener only fills the parameter of accessors that require one.
         */
        @Override
        public void prepareToSavePack() {

        }

        /**
         * Empty for the same reason: save events need no handling here.
         */
        @Override
        public void packSaved() {

        }
    }

}
