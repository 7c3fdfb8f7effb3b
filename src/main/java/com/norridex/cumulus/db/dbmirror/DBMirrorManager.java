package com.norridex.cumulus.db.dbmirror;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Server;
import com.norridex.cumulus.db.utils.ESPRemoteClassloader;
import com.norridex.cumulus.server.esp.modules.dbmirror.DBMirrorESP;
import com.norridex.cumulus.utils.InvalidStateException;
import com.norridex.cumulus.utils.JPack;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * This Class is responsible for the creation of {@link DBMirrorESP}s which
 * in turn are ESP-modules that are loaded from the server, which do the
 * actual mirroring. They are loaded dynamically from the server as any other
 * ESP-Module.
 */
public class DBMirrorManager {
	/**
	 * Every server request in this class is addressed to this module id, and the classloader is
	 * given it too.
	 */
	private static final String SERVER_MODULE = "{11C4C434-B854-416d-8A35-C3C5C817C9A0}";
	private static final int
	KEY_MESSAGE = JPack.buildKey("Mess"),
	MSG_GET_MIRRORS = JPack.buildKey("Mirr"),
	MSG_DB_MIRROR_GET_MIRRORING_INFO = JPack.buildKey("MiIn");
	
	private static final int
	KEY_MIRRORING_CATALOG_UID = JPack.buildKey("CUID");
	
	/**
	 * One instance per server.
	 */
	private static Map instances = new WeakHashMap();
	
	/**
	 * The server.
	 */
	private Server server;
	
	/**
	 * A map holding references to our classloaders and esp-classes. This is a cache.
	 * This map maps mirror-guids to
	 * {@link ClassLoaderCacheEntry}s which in turn have a reference to the DBMirrorESP class for that
	 * mirror (the class is loaded from the server) and to the esp-classloader that loaded this class.
	 */
	private Map remoteMirrorModuleCache = new HashMap();
	
	/**
	 * Creates a new DBMirrorManager.
	 * Instances are managed internally and should be retrieved via the getInstance method.
	 */
	private DBMirrorManager(Server server) {
		if (server == null) {
			throw new NullPointerException("server must be not null.");
		}
		this.server = server;
	}
	
	/**
	 * Retrieves the instances of the DBMirrorManager-singleton for a given server.
	 * @param server The server (the return value depends on this).
	 * @return The singleton for server.
	 */
	public static synchronized DBMirrorManager getInstance(Server server) {
		DBMirrorManager result = null;
		// Values are WeakReferences so that a manager, which holds its server, does not keep its
		// own WeakHashMap key reachable. A manager therefore lives only while a caller holds it.
		WeakReference ref = (WeakReference) instances.get(server);
		if (ref != null) {
			result = (DBMirrorManager) ref.get();
		}
		// Covers both a server seen for the first time and a manager whose reference has been
		// cleared. A fresh manager starts with an empty class cache.
		if (result == null) {
			result = new DBMirrorManager(server);
			instances.put(server, new WeakReference(result));
		}
		return result;
	}
	
	/**
	 * This loads a {@link DBMirrorESP}-instance from the server for the given catalogUID.
	 * @param catalogUID The catalog on the server for which we want a DBMirrorESP to do our mirroring for.
	 * @return The DBMirrorESP.
	 * @throws CumulusException if there is a problem talking to the server while loading
	 * @throws ClassNotFoundException if no DBMirrorESP for the catalog can be found on the server.
	 * @throws InvalidStateException if the DBMirrorESP found is not of the expected esp type. 
	 */
	public DBMirrorESP getMirrorESP(GUID catalogUID)
	throws CumulusException, ClassNotFoundException, InvalidStateException {
		// The class is loaded from the server once per GUID and then reused, but each call returns
		// a new instance.
		ClassLoaderCacheEntry cacheEntry = getClassLoaderCacheEntry(catalogUID);
		try {
			// Needs an accessible no-argument constructor. Failures here are reported to the
			// caller as ClassNotFoundException.
			Object obj = cacheEntry.getClazz().newInstance();
			if (!(obj instanceof DBMirrorESP)) {
				// dbMirrorESPClass is filled on first use, only for this message. If that class
				// cannot be found, the caller gets a NoClassDefFoundError instead.
				throw new InvalidStateException(
						"Loaded class " + cacheEntry.getClassName() + " is not of type "
					  + (dbMirrorESPClass == null ? (dbMirrorESPClass = classForName("com.norridex.cumulus.server.esp.modules.dbmirror.DBMirrorESP")) : dbMirrorESPClass).getName());
			}
			DBMirrorESP instance = (DBMirrorESP) obj;
			return instance;
		} catch (InstantiationException e) {
			throw new ClassNotFoundException(e.getMessage(), e);
		} catch (IllegalAccessException e) {
			throw new ClassNotFoundException(e.getMessage(), e);
		}
	}
	
	/**
	 * Get a ClassLoaderCacheEntry for a mirror. If the mirror is already in {@link #remoteMirrorModuleCache} it is
	 * returned, if not the returned entry is created by this method, saved in the cache, and returned.
	 * @param mirrorUID
	 * @return The ClassLoaderCacheEntry with all information available for mirror.
	 * @throws CumulusException
	 * @throws ClassNotFoundException
	 */
	private synchronized ClassLoaderCacheEntry getClassLoaderCacheEntry(GUID mirrorUID)
	throws CumulusException, ClassNotFoundException {
		// Entries are keyed by the mirror GUID and are never removed while this manager lives.
		ClassLoaderCacheEntry cacheEntry = (ClassLoaderCacheEntry) remoteMirrorModuleCache.get(mirrorUID);
		if (cacheEntry == null) {
			ESPRemoteClassloader espClassloader =
				new ESPRemoteClassloader(
					getClass().getClassLoader(),
					server,
					mirrorUID,
					SERVER_MODULE);
			// The entry is cached only after both the class name lookup and the loading succeed. A
			// failure leaves nothing cached, so the next call starts again with a new classloader.
			String mirrorClassName = espClassloader.getESPClassName(mirrorUID);
			Class mirrorClass = espClassloader.loadClass(mirrorClassName);
			cacheEntry = new ClassLoaderCacheEntry(
					mirrorUID,
					espClassloader,
					mirrorClass,
					mirrorClassName
					);
			remoteMirrorModuleCache.put(mirrorUID, cacheEntry);
		}
		return cacheEntry;
	}
	
	public MirroringInfo getMirroringInfo(GUID catalogUID)
	throws CumulusException {
		// The request carries only the message id and the catalog GUID.
		JPack msg = JPack.newRecordPack();
		msg.putInt(KEY_MESSAGE, MSG_DB_MIRROR_GET_MIRRORING_INFO);
		msg.putGUID(KEY_MIRRORING_CATALOG_UID, catalogUID);
		JPack result = new JPack(server.sendMessage(SERVER_MODULE, msg.getData()));
		return new MirroringInfo(result);
	}
	
	/**
	 * Retrieves from the server a guid for each mirror that is available.
	 * @return A guid for each mirror that is available.
	 * @throws CumulusException
	 * @throws InvalidStateException
	 */
	public GUID[] getMirrorsAvailable()
	throws CumulusException, InvalidStateException {
		JPack msg = JPack.newRecordPack();
		GUID [] result = null;
		msg.putInt(KEY_MESSAGE, MSG_GET_MIRRORS);
		byte [] bytes = server.sendMessage(SERVER_MODULE, msg.getData());
		// With no reply the method returns null, not an empty array, so callers must check for
		// null.
		if (bytes != null) {
			JPack p = new JPack(bytes);
			// Every item of the reply must be a GUID. The first item that is not aborts the whole
			// call.
			int count = p.countItems();
			result = new GUID[count];
			for (int i=0; i<count; i++) {
				try {
					result[i] = p.getGuidAt(i); 
				} catch (JPack.NoSuchElementException e) {
					// Stays 0 when the item type cannot be read either, so the message still names
					// the failing index.
					int itemTypeAt = 0;
					try {
						itemTypeAt = p.getItemTypeAt(i);
					} catch (JPack.NoSuchElementException e1) {
					}
					throw new InvalidStateException("Invalid entry " + i + " " + itemTypeAt);
				}
			}
		}
		return result;
	}
	
	/**
	 * An entry in the cache which maps mirrors to the essential objects needed in
	 * {@link DBMirrorManager#getMirrorESP(GUID)}.
	 */
	private static final class ClassLoaderCacheEntry {
		ESPRemoteClassloader espClassloader;
		private Class clazz;
		GUID mirrorUID;
		String className;
		public ClassLoaderCacheEntry(
				GUID mirrorUID,
				ESPRemoteClassloader espClassloader,
				Class clazz, String className) {
			this.mirrorUID = mirrorUID;
			this.espClassloader = espClassloader;
			this.clazz = clazz;
			this.className = className;
		}
		/**
		 * @return Returns the clazz.
		 */
		public Class getClazz() {
			return clazz;
		}
		/**
		 * @return Returns the mirrorUID.
		 */
		public GUID getMirrorUID() {
			return mirrorUID;
		}
		public ESPRemoteClassloader getClassloader() {
			return espClassloader;
		}
		public String getClassName() {
			return className;
		}
	}
	
	/**
	 * Filled lazily by getMirrorESP and shared by all managers.
	 */
	static Class dbMirrorESPClass;
	
	/**
	 * Loads a class by name, turning a {@link ClassNotFoundException} into a {@link NoClassDefFoundError}.
	 * @param className
	 * @return The class for className. Never null.
	 */
	static Class classForName(String className) {
		try {
			// A missing class is treated as a fatal error rather than a checked exception.
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		} 
	}
}
