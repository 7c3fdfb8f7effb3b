/*
 * Keeps one manager per Server and uses it to reach the server's scheduler module. getSchedulerESP
 * resolves a GUID through a remote class loader, caches the loaded class per GUID, and creates a
 * fresh SchedulerESP instance on each call. getSchedulerESPsAvailable sends a get-actions record
 * to the same module and decodes the GUIDs in the reply. The class cache belongs to each manager
 * and is filled under the manager's lock.
 */
package com.norridex.cumulus.db.scheduler;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Server;
import com.norridex.cumulus.db.utils.ESPRemoteClassloader;
import com.norridex.cumulus.server.esp.modules.scheduler.SchedulerESP;
import com.norridex.cumulus.utils.InvalidStateException;
import com.norridex.cumulus.utils.JPack;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Management facade for scheduler service.
 */
public class SchedulerManager {

    private final static String SERVER_MODULE = "{0076195E-2BC9-4e31-95FC-5687494EBD90}";
                        
    // Packages Keys
    private static final int KEY_MESSAGE = JPack.buildKey("Mess");

    // Messages
    private static final int MSG_GET_ACTIONS = JPack.buildKey("Acti");

    /**
     * Keys are Server objects held weakly. Each manager is wrapped in a WeakReference because the
     * manager holds its server strongly, and a strong map value would keep its own key reachable.
     */
    private static Map instances = new WeakHashMap();

    private Server server;
    
   
    /**
     * Maps a GUID to its ClassLoaderCacheEntry. Nothing removes entries, so each GUID's class is
     * loaded at most once per manager.
     */
    private Map remoteMirrorModuleCache = new HashMap();

    private SchedulerManager(Server server) {
        if (server == null)
            throw new NullPointerException("server must be not null.");
        this.server = server;
    }

    /**
     * A stored reference whose manager has already been collected returns null from get(). In that
     * case a new manager is created and replaces the stale entry for the same server.
     */
    public static synchronized SchedulerManager getInstance(Server server) {
        SchedulerManager result = null;
        WeakReference ref = (WeakReference) instances.get(server);
        if (ref != null)
            result = (SchedulerManager) ref.get();

        if (result == null) {
            result = new SchedulerManager(server);
            instances.put(server, new WeakReference(result));
        }
        return result;
    }

    /**
     * Returns an instance of the scheduler ESP with the specified GUID.
     * The ESP class is loaded via a remote class loader and cached per GUID.
     * @param guid The GUID of the scheduler ESP to load.
     * @return The loaded ESP.
     */
    public SchedulerESP getSchedulerESP(GUID guid) throws CumulusException, ClassNotFoundException, InvalidStateException {
        // Only the class is cached; the code below creates a new object on every call.
        ClassLoaderCacheEntry cacheEntry = getClassLoaderCacheEntry(guid);

        SchedulerESP instance = null;

        // If the loaded class is not a SchedulerESP, the error names both the loaded class and
        // SchedulerESP. The SchedulerESP class is resolved lazily into schedulerESPClass.
        try {
            // create an instance from the loaded a class
            Object obj = cacheEntry.getClazz().newInstance();
            // make sure that this is a SchedulerESP
            if (obj instanceof SchedulerESP)
                instance = (SchedulerESP)obj;
            else
                throw new InvalidStateException("Loaded class " + cacheEntry.getClassName() +
                        " is not of type " + (schedulerESPClass == null ? (schedulerESPClass = classForName("com.norridex.cumulus.server.esp.modules.scheduler.SchedulerESP")) : schedulerESPClass).getName());

        } catch (InstantiationException e) {
            // Instantiation failures are rethrown as ClassNotFoundException with the original
            // cause, so callers handle a single exception type.
            throw new ClassNotFoundException(e.getMessage(), e);
        } catch (IllegalAccessException e) {
            throw new ClassNotFoundException(e.getMessage(), e);
        }

        return instance;
    }

    /**
     * Synchronized so that two threads asking for an uncached GUID do not both build a class
     * loader and both store an entry.
     */
    private synchronized ClassLoaderCacheEntry getClassLoaderCacheEntry(GUID guid) throws CumulusException, ClassNotFoundException {
        ClassLoaderCacheEntry cacheEntry = (ClassLoaderCacheEntry)remoteMirrorModuleCache.get(guid);

        if (cacheEntry == null) {

            ESPRemoteClassloader espClassloader = new ESPRemoteClassloader(
                    getClass().getClassLoader(),
                    server,
                    guid,
                    SERVER_MODULE);

            // The class name comes from the remote loader for this GUID and must be known before
            // loadClass can be called.
            String mirrorClassName = espClassloader.getESPClassName(guid);
            Class mirrorClass = espClassloader.loadClass(mirrorClassName);

            cacheEntry = new ClassLoaderCacheEntry(guid, espClassloader, mirrorClass, mirrorClassName);

            remoteMirrorModuleCache.put(guid, cacheEntry);

        }

        return cacheEntry;
    }
    /**
     * Returns a list of the unique ID's of the scheduled actions supported by
     * the server Scheduler.
     *
     */
    public GUID[] getSchedulerESPsAvailable() throws CumulusException, InvalidStateException {
        JPack msg = JPack.newRecordPack();
        GUID[] result = null;
        msg.putInt(KEY_MESSAGE, MSG_GET_ACTIONS);
        // The request is a record pack holding only the message key set to MSG_GET_ACTIONS. A null
        // reply makes the method return null, not an empty array.
        byte[] bytes = server.sendMessage(SERVER_MODULE, msg.getData());

        if (bytes != null) {
            JPack pack = new JPack(bytes);
            int count = pack.countItems();
            result = new GUID[count];

            for(int i=0; i<count; i++) {
                try {
                    result[i] = pack.getGuidAt(i);
                } catch (JPack.NoSuchElementException e) {
                    // Stays 0 when even the item type cannot be read, so the error message then
                    // reports type 0.
                    int itemTypeAt = 0;
                    try {
                        itemTypeAt = pack.getItemTypeAt(i);
                    } catch (JPack.NoSuchElementException e1) {
                        // ignored
                    }
                    throw new InvalidStateException("Invalid entry " + i + " " + itemTypeAt);
                }
            }

        }

        return result;
    }


    /**
     * Set lazily and without locking; it is only used to build the error message in
     * getSchedulerESP.
     */
    static Class schedulerESPClass;

    /**
     * Turns a checked ClassNotFoundException into NoClassDefFoundError so the caller does not have
     * to declare it.
     */
    static Class classForName(String s) {
        try {
            return Class.forName(s);
        }
        catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }


    /**
     * Keeps the remote class loader in the same entry as the class it loaded, so the loader stays
     * reachable for as long as the entry is cached.
     */
    private final static class ClassLoaderCacheEntry {
        ESPRemoteClassloader espClassloader;
        private Class clazz;
        GUID actionUID;

        String className;

        public ClassLoaderCacheEntry(GUID actionUID,
                                     ESPRemoteClassloader espClassloader,
                                     Class clazz,
                                     String className) {
            this.actionUID = actionUID;
            this.espClassloader = espClassloader;
            this.clazz = clazz;
            this.className = className;
        }

        public Class getClazz() {
            return clazz;
        }

        public GUID getActionUID() {
            return actionUID;
        }

        public ESPRemoteClassloader getClassloader() {
            return espClassloader;
        }

        public String getClassName() {
            return className;
        }
    }
}
