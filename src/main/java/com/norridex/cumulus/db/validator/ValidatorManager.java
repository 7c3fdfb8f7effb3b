package com.norridex.cumulus.db.validator;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Server;
import com.norridex.cumulus.db.utils.ESPRemoteClassloader;
import com.norridex.cumulus.server.esp.modules.validator.ValidatorESP;
import com.norridex.cumulus.utils.InvalidStateException;
import com.norridex.cumulus.utils.JPack;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Gives the field validators of one server: their GUIDs, and instances of their classes loaded
 * from the server, like the scheduler and report generator managers.
 */
public class ValidatorManager
{
	// field validator module (its id appears nowhere else in the client)
	private static final String SERVER_MODULE = "{BF48C01B-4822-4024-A743-63D38E189F6E}";

	// keys
	private static final int KEY_MESSAGE = JPack.buildKey("Mess");

	// values
	private static final int MSG_GET_VALIDATORS = JPack.buildKey("GetV");

	private static Map<Server, WeakReference<ValidatorManager>> instances = new WeakHashMap<Server, WeakReference<ValidatorManager>>();

	private Server server;
	// loaded validator classes by GUID
	private Map<GUID, Class> remoteModuleCache = new HashMap<GUID, Class>();

	private ValidatorManager(Server server)
	{
		if (server == null)
			throw new NullPointerException("server must be not null.");
		this.server = server;
	}

	public static synchronized ValidatorManager getInstance(Server server)
	{
		ValidatorManager result = null;
		WeakReference<ValidatorManager> ref = instances.get(server);
		if (ref != null)
			result = ref.get();
		if (result == null)
		{
			result = new ValidatorManager(server);
			instances.put(server, new WeakReference<ValidatorManager>(result));
		}
		return result;
	}

	/**
	 * Returns a new instance of the validator's class, which is loaded from the server once.
	 */
	public ValidatorESP getValidator(GUID guid) throws CumulusException, ClassNotFoundException, InvalidStateException
	{
		Class clazz;
		synchronized (remoteModuleCache)
		{
			clazz = remoteModuleCache.get(guid);
			if (clazz == null)
			{
				ESPRemoteClassloader espClassloader = new ESPRemoteClassloader(getClass().getClassLoader(), server, guid, SERVER_MODULE);
				clazz = espClassloader.loadClass(espClassloader.getESPClassName(guid));
				remoteModuleCache.put(guid, clazz);
			}
		}
		try
		{
			Object obj = clazz.newInstance();
			if (!(obj instanceof ValidatorESP))
				throw new InvalidStateException("Loaded class " + clazz.getName() + " is not of type " + ValidatorESP.class.getName());
			return (ValidatorESP)obj;
		}
		catch (InstantiationException ex)
		{
			throw new ClassNotFoundException(ex.getMessage(), ex);
		}
		catch (IllegalAccessException ex)
		{
			throw new ClassNotFoundException(ex.getMessage(), ex);
		}
	}

	/**
	 * Returns the GUIDs of the validators the server offers, in its order; empty without a reply.
	 */
	public Set<GUID> getValidatorUIDsAvailable() throws CumulusException, InvalidStateException
	{
		JPack msg = JPack.newRecordPack();
		Set<GUID> result = new LinkedHashSet<GUID>();

		msg.putInt(KEY_MESSAGE, MSG_GET_VALIDATORS);
		byte[] bytes = server.sendMessage(SERVER_MODULE, msg.getData());
		if (bytes != null)
		{
			JPack pack = new JPack(bytes);
			int count = pack.countItems();
			for (int i = 0; i < count; i++)
			{
				try
				{
					result.add(pack.getGuidAt(i));
				}
				catch (JPack.NoSuchElementException ex)
				{
					throw new InvalidStateException("Invalid entry " + i);
				}
			}
		}
		return result;
	}
}
