/*
 * Keeps one manager per Server and uses it to load and list scheduler modules on that server.
 * getInstance returns the live manager for a server or registers a new one. getSchedulerESP goes
 * through getClassLoaderCacheEntry, which loads a GUID's class once through an
 * ESPRemoteClassloader and caches it in the manager. It then instantiates that class on every
 * call. getSchedulerESPsAvailable sends a JPack message to the scheduler module and decodes the
 * reply as a list of GUIDs.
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
 * This class manages action. All this occurs on the server side.
 *
 */
public class SchedulerManager
{
    // scheduler module.
    private static final String SERVER_MODULE = "{0076195E-2BC9-4e31-95FC-5687494EBD90}";

    // keys
    private static final int KEY_MESSAGE = JPack.buildKey("Mess");

    // values
    private static final int MSG_GET_ACTIONS = JPack.buildKey("Acti");

    /**
     * A raw map from Server to WeakReference of a manager. Weak keys and weak values mean that
     * neither a server nor its manager is kept alive by this registry.
     */
    private static Map instances = new WeakHashMap();

    private Server server;
    // cache of loaded SchedulerESP classes
    private Map remoteMirrorModuleCache;

    /**
     * Only getInstance calls this; a null server fails with a NullPointerException before any
     * manager exists.
     */
    private SchedulerManager(Server server)
    {
        remoteMirrorModuleCache = new HashMap();

        if(server == null)
        {
            throw new NullPointerException("server must be not null.");
        }

        this.server = server;
    }

    /**
     * returns SchedulerManager instance for the given server.
     *
     * @param server The server
     *
     * @return The SchedulerManager instance for the given server
     */
    public static synchronized SchedulerManager getInstance(Server server)
    {
        SchedulerManager result = null;
        // The raw map returns Object, so the value is cast back to WeakReference. Its get()
        // returns null when the manager has been collected, and that case is handled like no entry
        // at all.
        WeakReference ref = (WeakReference)instances.get(server);

        if(ref != null)
        {
            result = (SchedulerManager)ref.get();
        }
        if(result == null)
        {
            result = new SchedulerManager(server);
            instances.put(server, new WeakReference(result));
        }
        return result;
    }

    /**
     * returns SchedulerESP of the specific class corresponding with the given GUID.
     *
     * @param guid The GUID of the action
     *
     * @return The SchedulerESP corresponding with the given GUID
     *
     * @throws CumulusException
     * @throws ClassNotFoundException
     * @throws InvalidStateException
     */
    public SchedulerESP getSchedulerESP(GUID guid) throws CumulusException, ClassNotFoundException, InvalidStateException
    {
        // Loading is cached per GUID, but every call creates a fresh SchedulerESP from the cached
        // class.
        ClassLoaderCacheEntry cacheEntry = getClassLoaderCacheEntry(guid);
        SchedulerESP instance = null;

        try
        {
            // Uses the class's no-argument constructor. Its reflective failures are turned into
            // ClassNotFoundException below, keeping the original exception as the cause.
            Object obj = cacheEntry.getClazz().newInstance();

            // Guards the cast below: a loaded class of the wrong type gives an
            // InvalidStateException naming that class instead of a ClassCastException.
            if(obj instanceof SchedulerESP == false)
            {
                throw new InvalidStateException("Loaded class " + cacheEntry.getClassName()
                    + " is not of type " + SchedulerESP.class.getName());
            }
            instance = (SchedulerESP)obj;
        }
        catch(InstantiationException ex)
        {
            throw new ClassNotFoundException(ex.getMessage(), ex);
        }
        catch(IllegalAccessException ex)
        {
            throw new ClassNotFoundException(ex.getMessage(), ex);
        }
        return instance;
    }

    /**
     * Synchronized so that a GUID is loaded only once per manager even under concurrent calls.
     * Nothing is put into the cache if getESPClassName or loadClass throws, so a later call
     * retries the whole load.
     */
    private synchronized ClassLoaderCacheEntry getClassLoaderCacheEntry(GUID guid) throws CumulusException, ClassNotFoundException
    {
        // The raw cache map needs the cast back to ClassLoaderCacheEntry.
        ClassLoaderCacheEntry cacheEntry = (ClassLoaderCacheEntry)remoteMirrorModuleCache.get(guid);

        if(cacheEntry == null)
        {
            ESPRemoteClassloader espClassloader = new ESPRemoteClassloader(getClass().getClassLoader(),
                server, guid, SERVER_MODULE);
            String mirrorClassName = espClassloader.getESPClassName(guid);
            Class loadedClass = espClassloader.loadClass(mirrorClassName);

            cacheEntry = new ClassLoaderCacheEntry(guid, espClassloader, loadedClass, mirrorClassName);
            remoteMirrorModuleCache.put(guid, cacheEntry);
        }
        return cacheEntry;
    }

    /**
     * returns the GUIDs of SchedulerESP that are available on the server.
     *
     * @return The GUIDs of SchedulerESP that are available on the server
     *
     * @throws CumulusException
     * @throws InvalidStateException
     */
    public GUID[] getSchedulerESPsAvailable() throws CumulusException, InvalidStateException
    {
        JPack msg = JPack.newRecordPack();
        byte[] bytes;
        GUID[] result = null;

        msg.putInt(KEY_MESSAGE, MSG_GET_ACTIONS);
        // The message carries Mess set to the Acti value and goes to the scheduler module through
        // sendMessage.
        bytes = server.sendMessage(SERVER_MODULE, msg.getData());
        // With no reply the method returns null; an empty pack gives a zero-length array.
        if(bytes != null)
        {
            JPack pack = new JPack(bytes);
            int count = pack.countItems();

            result = new GUID[count];
            for(int i = 0; i < count; i++)
            {
                try
                {
                    // Any item that is not a GUID aborts the whole result. For item 1 with an
                    // unreadable type, the message is "Invalid entry 1 0".
                    result[i] = pack.getGuidAt(i);
                }
                catch(JPack.NoSuchElementException ex)
                {
                    int itemTypeAt = 0;

                    try
                    {
                        itemTypeAt = pack.getItemTypeAt(i);
                    }
                    catch(JPack.NoSuchElementException ex2)
                    {
                    }

                    throw new InvalidStateException("Invalid entry " + i + " " + itemTypeAt);
                }
            }
        }
        return result;
    }

    /**
     * Keeps together the remote loader, the loaded class, its GUID and the class name reported
     * when the class is not a SchedulerESP.
     */
    private static final class ClassLoaderCacheEntry
    {
        ESPRemoteClassloader espClassloader;
        private Class clazz;
        GUID actionUID;
        String className;

        /**
         * Creates a new ClassLoaderCacheEntry instance.
         */
        public ClassLoaderCacheEntry(GUID actionUID,
            ESPRemoteClassloader espClassloader, Class clazz, String className)
        {
            this.actionUID = actionUID;
            this.espClassloader = espClassloader;
            this.clazz = clazz;
            this.className = className;
        }

        public Class getClazz()
        {
            return clazz;
        }

        public GUID getActionUID()
        {
            return actionUID;
        }

        public ESPRemoteClassloader getClassloader()
        {
            return espClassloader;
        }

        public String getClassName()
        {
            return className;
        }
    }
}
