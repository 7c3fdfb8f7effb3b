/*
 * Hands out one manager per Server and uses it to reach that server's report generator module.
 * getInstance finds or builds the manager. getReportGeneratorESP asks getClassLoaderCacheEntry for
 * a class loaded through an ESPRemoteClassloader bound to the server, the GUID and SERVER_MODULE,
 * then creates a new object from that class on every call. Loaded classes are cached per GUID
 * inside the manager, so the cache lasts only as long as the manager does.
 * getReportGeneratorESPsAvailable sends a JPack request to the same module and turns the reply
 * into an array of GUIDs.
 */
package com.norridex.cumulus.db.reportgenerator;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Server;
import com.norridex.cumulus.db.utils.ESPRemoteClassloader;
import com.norridex.cumulus.server.esp.modules.reportgenerator.ReportGeneratorESP;
import com.norridex.cumulus.utils.InvalidStateException;
import com.norridex.cumulus.utils.JPack;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * This class manages report generator. All this occurs on the server side.
 *
 */
public class ReportGeneratorManager
{
    // report generator module.
    private static final String SERVER_MODULE = "{5BACA955-ED6B-4b6b-A1D5-47F4B8B13D07}";

    // keys
    private static final int KEY_MESSAGE = JPack.buildKey("Mess");

    // values
    private static final int MSG_GET_REPORT_GENERATORS = JPack.buildKey("GetR");

    /**
     * The WeakHashMap holds each Server key weakly and each manager through a WeakReference, so
     * this map keeps neither alive. Once a manager is collected, the next getInstance call builds
     * a new one with an empty class cache.
     */
    private static Map<Server, WeakReference> instances = new WeakHashMap<Server, WeakReference>();

    private Server server;
    // cache of loaded ReportGeneratorESP classes
    private Map<GUID, ClassLoaderCacheEntry> remoteModuleCache;

    /**
     * Private, so getInstance is the only way to get a manager; a null server is rejected with a
     * NullPointerException.
     */
    private ReportGeneratorManager(Server server)
    {
        remoteModuleCache = new HashMap<GUID, ClassLoaderCacheEntry>();

        if(server == null)
        {
            throw new NullPointerException("server must be not null.");
        }

        this.server = server;
    }

    /**
     * returns ReportGeneratorManager instance for the given server.
     *
     * @param server The server
     *
     * @return The ReportGeneratorManager instance for the given server
     */
    public static synchronized ReportGeneratorManager getInstance(Server server)
    {
        ReportGeneratorManager result = null;
        // A missing entry and a cleared reference both leave result null, and both lead to a new
        // manager being created and registered below.
        WeakReference ref = instances.get(server);

        if(ref != null)
        {
            result = (ReportGeneratorManager)ref.get();
        }
        if(result == null)
        {
            result = new ReportGeneratorManager(server);
            instances.put(server, new WeakReference(result));
        }
        return result;
    }

    /**
     * returns ReportGeneratorESP of the specific class corresponding with the given GUID.
     *
     * @param guid The GUID of the report generator
     *
     * @return The ReportGeneratorESP corresponding with the given GUID
     *
     * @throws CumulusException
     * @throws ClassNotFoundException
     * @throws InvalidStateException
     */
    public ReportGeneratorESP getReportGeneratorESP(GUID guid) throws CumulusException, ClassNotFoundException, InvalidStateException
    {
        // The class is loaded at most once per GUID per manager, but the instantiation below runs
        // on every call, so each caller gets its own ESP object.
        ClassLoaderCacheEntry cacheEntry = getClassLoaderCacheEntry(guid);
        ReportGeneratorESP instance = null;

        try
        {
            // newInstance runs the loaded class's no-argument constructor. InstantiationException
            // and IllegalAccessException are rethrown as ClassNotFoundException with the cause
            // kept, so callers only handle the declared exceptions.
            Object obj = cacheEntry.getClazz().newInstance();

            // A class that loads but does not implement ReportGeneratorESP is reported as an
            // InvalidStateException that names the loaded class.
            if(obj instanceof ReportGeneratorESP == false)
            {
                throw new InvalidStateException("Loaded class " + cacheEntry.getClassName()
                    + " is not of type " + ReportGeneratorESP.class.getName());
            }
            instance = (ReportGeneratorESP)obj;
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
     * Synchronized on the manager, so two threads asking for the same uncached GUID do not both
     * build a loader. The remote loader is parented to this class's own loader, asked for the
     * GUID's ESP class name, then made to load that class. The entry is stored only after both
     * steps succeed, so a failed load leaves nothing cached and the next call tries again.
     */
    private synchronized ClassLoaderCacheEntry getClassLoaderCacheEntry(GUID guid) throws CumulusException, ClassNotFoundException
    {
        ClassLoaderCacheEntry cacheEntry = remoteModuleCache.get(guid);

        if(cacheEntry == null)
        {
            ESPRemoteClassloader espClassloader = new ESPRemoteClassloader(getClass().getClassLoader(),
                server, guid, SERVER_MODULE);
            String mirrorClassName = espClassloader.getESPClassName(guid);
            Class loadedClass = espClassloader.loadClass(mirrorClassName);

            cacheEntry = new ClassLoaderCacheEntry(guid, espClassloader, loadedClass, mirrorClassName);
            remoteModuleCache.put(guid, cacheEntry);
        }
        return cacheEntry;
    }

    /**
     * returns the GUIDs of ReportGeneratorESP that are available on the server.
     *
     * @return The GUIDs of ReportGeneratorESP that are available on the server
     *
     * @throws CumulusException
     * @throws InvalidStateException
     */
    public GUID[] getReportGeneratorESPsAvailable() throws CumulusException, InvalidStateException
    {
        JPack msg = JPack.newRecordPack();
        byte[] bytes;
        GUID[] result = null;

        // The request is a record pack with the single key Mess set to the GetR value.
        msg.putInt(KEY_MESSAGE, MSG_GET_REPORT_GENERATORS);
        bytes = server.sendServerModuleMessage(SERVER_MODULE, msg.getData());

        // A null reply yields a null result, while a reply with zero items yields an empty array.
        if(bytes != null)
        {
            JPack pack = new JPack(bytes);
            int count = pack.countItems();

            result = new GUID[count];
            for(int i = 0; i < count; i++)
            {
                try
                {
                    // Every item must be a GUID. If, say, item 2 of 4 has another type, the loop
                    // stops with "Invalid entry 2 t", where t is that item's type, or 0 when the
                    // type cannot be read.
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
     * Bundles what one GUID's load used and produced: the remote loader, the loaded class and the
     * class name used in error messages.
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
