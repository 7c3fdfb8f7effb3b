package com.norridex.cumulus;

import com.norridex.cumulus.exceptions.LoginFailedException;
import com.norridex.cumulus.exceptions.PasswordExpiredException;
import com.norridex.cumulus.exceptions.PermissionDeniedException;
import com.norridex.cumulus.exceptions.ServerNotFoundException;
import com.norridex.cumulus.utils.CollectionUtilities;
import com.norridex.cumulus.utils.Configuration;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.RecordPackWrapper;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Equality and hashing are based on the native handle in m_native.
 */
public final class Server
{
    // keys of a base web URL entry
    private final static int KEY_BASE_WEB_URL_NAME = JPack.buildKey("VNam");
    private final static int KEY_BASE_WEB_URL_URL = JPack.buildKey("WURL");

    // native pointer
    private int   m_native = 0;
    
    private volatile CumulusSession cumulusSession = null;

    /**
     * Read-only view of a catalog's info pack. A missing name or location reads as an empty
     * string.
     */
    public static final class CatalogInfo extends RecordPackWrapper
    {
        private final static int KEY_CATALOG_INFO_NAME = JPack.buildKey("Name");
        private final static int KEY_CATALOG_INFO_LOCATION = JPack.buildKey("Loca");
        private final static int KEY_CATALOG_INFO_IS_DAMAGED = JPack.buildKey("Damg");
        private final static int KEY_CATALOG_INFO_IS_SHARED = JPack.buildKey("Shar");
        private final static int KEY_CATALOG_INFO_IS_PUBLISHED_TO_INTERNET = JPack.buildKey("Inet");
        private final static int KEY_CATALOG_INFO_CAN_MIGRATE = JPack.buildKey("CMig");

        private int catalogID;

        /**
         * The ID is stored from the caller because none of the keys read here supplies it.
         */
        private CatalogInfo(int catalogID, JPack coreData)
        {
            super(coreData);
            this.catalogID = catalogID;
        }

        public int getCatalogID()
        {
            return catalogID;
        }

        public String getCatalogName()
        {
            return getOption(KEY_CATALOG_INFO_NAME, "");
        }

        @Override
        public String toString()
        {
            return getCatalogName();
        }

        public String getCatalogLocation()
        {
            return getOption(KEY_CATALOG_INFO_LOCATION, "");
        }

        public boolean isDamaged()
        {
            return getOption(KEY_CATALOG_INFO_IS_DAMAGED, false, true);
        }

        public boolean isShared()
        {
            return getOption(KEY_CATALOG_INFO_IS_SHARED, false, true);
        }

        public boolean isPublishedToInternet()
        {
            return getOption(KEY_CATALOG_INFO_IS_PUBLISHED_TO_INTERNET, false, true);
        }

        public boolean canMigrate()
        {
            return getOption(KEY_CATALOG_INFO_CAN_MIGRATE, false, true);
        }
    }

    /*
     * Server methods
     */

    /**
     * Connects to server. Do not use in new development, use <code>openConnection(...)</code> instead.
     *
     * @param fWriteAccess if read/write access is to be used
     * @param sServer server address, either name (e.g. "server.example" or IP address (e.g. 203.0.113.65)
     * @param sUserName user name
     * @param sPassword password
     * @return Server
     * @throws CumulusException
     */
    public static Server connectToServer(boolean fWriteAccess, String sServer, String sUserName, String sPassword) throws CumulusException
    {
        // Legacy overload: each of the three login failures is rethrown as a plain
        // CumulusException that carries all of the original error details.
        try
        {
            return openConnection(Cumulus.getSerialNumber(fWriteAccess), fWriteAccess, sServer, sUserName, sPassword);
        }
        catch (LoginFailedException e)
        {
            throw new CumulusException(e.getMessage(), e.getErrorNumber(), e.getNativeErrorNumber(),
                                       e.getFileName(), e.getLineNumber(), e.getModuleName(),
                                       e.getMessageFormatString(), e.getMessageParam());
        }
        catch (PasswordExpiredException e)
        {
            throw new CumulusException(e.getMessage(), e.getErrorNumber(), e.getNativeErrorNumber(),
                                       e.getFileName(), e.getLineNumber(), e.getModuleName(),
                                       e.getMessageFormatString(), e.getMessageParam());
        }
        catch (ServerNotFoundException e)
        {
            throw new CumulusException(e.getMessage(), e.getErrorNumber(), e.getNativeErrorNumber(),
                                       e.getFileName(), e.getLineNumber(), e.getModuleName(),
                                       e.getMessageFormatString(), e.getMessageParam());
        }
    }

    /**
     * Connects to server. Do not use in new development, use <code>openConnection(...)</code> instead.
     * This connects to a Cumulus server using the given serial number.
     *
     * @param snr serial number
     * @param fWriteAccess if read/write access is to be used
     * @param sServer server address, either name (e.g. "server.example" or IP address (e.g. 203.0.113.65)
     * @param sUserName user name
     * @param sPassword password
     * @return Server
     * @throws CumulusException
     */
    public static Server connectToServer(String snr, boolean fWriteAccess, String sServer, String sUserName, String sPassword) throws CumulusException
    {
        try
        {
            return openConnection(snr, fWriteAccess, sServer, sUserName, sPassword);
        }
        catch (LoginFailedException e)
        {
            throw new CumulusException(e.getMessage(), e.getErrorNumber(), e.getNativeErrorNumber(),
                                       e.getFileName(), e.getLineNumber(), e.getModuleName(),
                                       e.getMessageFormatString(), e.getMessageParam());
        }
        catch (PasswordExpiredException e)
        {
            throw new CumulusException(e.getMessage(), e.getErrorNumber(), e.getNativeErrorNumber(),
                                       e.getFileName(), e.getLineNumber(), e.getModuleName(),
                                       e.getMessageFormatString(), e.getMessageParam());
        }
        catch (ServerNotFoundException e)
        {
            throw new CumulusException(e.getMessage(), e.getErrorNumber(), e.getNativeErrorNumber(),
                                       e.getFileName(), e.getLineNumber(), e.getModuleName(),
                                       e.getMessageFormatString(), e.getMessageParam());
        }
    }

    /**
     * Connects to server.
     *
     * @param fWriteAccess if read/write access is to be used
     * @param server server address, either name (e.g. "server.example" or IP address (e.g. 203.0.113.65)
     * @param user user name
     * @param password password
     * @return Server
     * @throws CumulusException
     * @throws LoginFailedException
     * @throws PasswordExpiredException
     * @throws ServerNotFoundException
     */
    public static Server openConnection(boolean fWriteAccess, String server, String user, String password)
        throws LoginFailedException, PasswordExpiredException, ServerNotFoundException, CumulusException
    {
        // The serial number is picked by Cumulus according to the requested access mode.
        return openConnection1(Cumulus.getSerialNumber(fWriteAccess), fWriteAccess, server, user, password);
    }
    
    /**
     * Connects to server.
     *
     * @param snr serial number
     * @param fWriteAccess if read/write access is to be used
     * @param server server address (name or IP address)
     * @param user user name
     * @param password password
     * @return Server
     * @throws CumulusException
     * @throws LoginFailedException
     * @throws PasswordExpiredException
     * @throws ServerNotFoundException
     */
    public static Server openConnection(String snr, boolean fWriteAccess, String server, String user, String password)
        throws LoginFailedException, ServerNotFoundException, PasswordExpiredException, CumulusException
    {
        return openConnection1(snr, fWriteAccess, server, user, password);
    }
    private static native Server openConnection1(String snr, boolean fWriteAccess, String server, String user, String password) throws CumulusException;
    
    public CumulusSession getCumulusSession()
    {
        // Same double-checked lazy load as other native lookups. A null result is fetched again on
        // the next call.
        if (cumulusSession == null)
        {
            synchronized (this)
            {
                if (cumulusSession == null)
                {
                    cumulusSession = getCumulusSession1();
                }
            }
        }
        return cumulusSession;
    }
    private native CumulusSession getCumulusSession1();

    /**
     * Returns the server address.
     *
     * @return the server address, either name (e.g. "server.example" or IP address (e.g. 203.0.113.12)
     */
    public String getServerAddress()
    {
        return getServerAddress1();
    }
    private native String getServerAddress1();

    /**
     * Returns if the server is alive.
     *
     * @return true/false
     */
    public boolean isAlive()
    {
        // Any CumulusException from the probe counts as not alive. Other exceptions propagate.
        try
		{
			isAlive1();
		}
		catch (CumulusException e)
		{
			return false;
		}
        return true;
    }
    private native void isAlive1() throws CumulusException;

    /**
     * Returns the Catalog IDs.
     *
     * @param bShared true for shared catalogs, false for all catalogs
     * @param fireWall true for catalogs published to the internet, false for all catalogs
     * @return set of Catalog IDs
     */
    public Set<Integer> getCatalogIDs(boolean bShared, boolean fireWall)
    {
    	Set<Integer> result = new HashSet<Integer>();
    	int[] catalogIDs = getCatalogIDs1(bShared, fireWall);
		// A null array gives an empty set. Duplicate IDs collapse into one entry.
		if (catalogIDs != null) // native function may return null
		{
			for (int i=0; i<catalogIDs.length; ++i)
			{
				result.add(catalogIDs[i]);
			}
		}
		return result;
    }
    private native int[] getCatalogIDs1(boolean bShared, boolean fireWall);

    /**
     * Returns the info of a catalog.
     *
     * @param nID Catalog ID
     * @return CatalogInfo
     */
    public CatalogInfo getCatalogInfo(int nID) throws CumulusException
    {
        // The catalog ID passed in is the one reported by getCatalogID, not a value read from the
        // pack.
        return new CatalogInfo(nID, getCatalogInfo1(nID));
    }
    private native JPack getCatalogInfo1(int nID);

    public String getCatalogDescription(int nCatalgID, int languageID) throws CumulusException
    {
        return getCatalogDescription1(nCatalgID, languageID);
    }
    private native String getCatalogDescription1(int nCatalgID, int languageID);

    public void setSharing(int nCatalgID, boolean bShared, boolean bInternet) throws PermissionDeniedException, CumulusException
    {
        setSharing1(nCatalgID, bShared, bInternet);
    }
    private native void setSharing1(int nCatalgID, boolean bShared, boolean bInternet);

    /**
     * Finds the catalog ID by name.
     *
     * @param catalogName name of the catalog to find the ID for
     * @return the catalog ID
     */
    public int findCatalogID(String catalogName) throws CumulusException
    {
        return findCatalogID1(catalogName);
    }
    private native int findCatalogID1(String catalogName) throws CumulusException;

    /**
     * Finds the catalog ID by reference.
     *
     * @param jpackRef reference to use
     * @return the catalog ID
     */
    public int findCatalogID(JPack jpackRef) throws CumulusException
    {
        return findCatalogID2(jpackRef);
    }
    private native int findCatalogID2(JPack jpackRef);

    /**
     * Finds the catalog's ID using its given location.
     *
     * @param catalogLocation location of the catalog
     * @return the catalog ID
     */
    public int findCatalogIDByLocation(String catalogLocation)
    {
        return findCatalogIDByLocation1(catalogLocation);
    }
    private native int findCatalogIDByLocation1(String catalogLocation);

    /**
     * Opens the given catalog.
     *
     * @param catalogID catalog ID
     * @return the catalog
     */
    public Catalog openCatalog(int catalogID)
    {
        return openCatalog1(catalogID);
    }
    private native Catalog openCatalog1(int catalogID);

    /**
     * Creates a MultiItemCollection of the given table name.
     *
     * @param tableName the table name
     * @return the new MultiItemCollection
     * @throws CumulusException
     */
    public MultiItemCollection newMultiItemCollection(String tableName) throws CumulusException
    {
        return newMultiItemCollection1(tableName);
    }
    private native MultiItemCollection newMultiItemCollection1(String tableName);

    /**
     * Creates a new MultiRecordItemCollection for the "AssetRecords" table.
     *
     * @return the new MultiRecordItemCollection
     */
    public MultiRecordItemCollection newMultiRecordItemCollection()
    {
        // The table name decides which collection subtype native code returns, so this cast
        // depends on "AssetRecords".
        return (MultiRecordItemCollection) newMultiItemCollection1("AssetRecords");
    }

    /**
     * Creates a new MultiCategoryItemCollection for the "Categories" table.
     *
     * @return a new MultiCategoryItemCollection
     */
    public MultiCategoryItemCollection newMultiCategoryItemCollection()
    {
        // As above, the cast depends on native code returning this subtype for "Categories".
        return (MultiCategoryItemCollection) newMultiItemCollection1("Categories");
    }

    /**
     * Changes the password of the current user.
     *
     * @param oldPassword current password
     * @param newPassword new password
     * @throws CumulusException
     */
    public void changePassword(String oldPassword, String newPassword) throws CumulusException
    {
        changePassword1(oldPassword, newPassword);
    }
    private native void changePassword1(String oldPassword, String newPassword) throws CumulusException;

    /**
     * Changes the password of a given user.
     *
     * @param serverName server
     * @param userName user name
     * @param oldPassword current password
     * @param newPassword new password
     * @throws CumulusException
     */
    public static void changePassword(String serverName, String userName, String oldPassword, String newPassword) throws CumulusException
    {
        // A fixed serial number is passed in. Being static, this overload needs no open connection
        // and takes the server by name.
        changePassword2("lno-gpc-hva-lly-hif-bcu", serverName, userName, oldPassword, newPassword);
    }
    private static native void changePassword2(String serialNumber, String serverName, String userName, String oldPassword, String newPassword) throws CumulusException;

    /**
     * Sends a message to a server module.
     *
     * @param moduleID module identifier
     * @param messageBuffer data buffer with the message
     * @return data buffer with the reply
     * @throws CumulusException
     */
    public byte[] sendServerModuleMessage(String moduleID, byte[] messageBuffer) throws CumulusException
    {
        return sendServerModuleMessage1(moduleID, messageBuffer);
    }
    private native byte[] sendServerModuleMessage1(String moduleID, byte[] messageBuffer);

    /*
     * Catalog related.
     */

    public int addNewCatalog(GUID selector, String dbSpec) throws CumulusException
    {
        return addNewCatalog1(selector, dbSpec);
    }
    private native int addNewCatalog1(GUID selector, String dbSpec) throws CumulusException;

    public int addExistingCatalog(GUID selector, String dbSpec) throws CumulusException
    {
        return addExistingCatalog1(selector, dbSpec);
    }
    private native int addExistingCatalog1(GUID selector, String dbSpec) throws CumulusException;

    public void removeCatalog(int catalogID, int timeout, String message) throws CumulusException
    {
        removeCatalog1(catalogID, timeout, message);
    }
    private native void removeCatalog1(int catalogID, int timeout, String message);

    public void copyCatalog(int srcCatalogID, GUID selectorUID, String newDBSpec) throws CumulusException
    {
        copyCatalog1(srcCatalogID, selectorUID, newDBSpec);
    }
    private native void copyCatalog1(int srcCatalogID, GUID selectorUID, String newDBSpec) throws CumulusException;

    /**
     * Returns the base web URLs of the server.
     *
     * @return a Map of names to URLs
     */
    public Map<String, String> getBaseWebURLs()
    {
        // A TreeMap returns the names sorted. If a name repeats, the later entry's URL wins.
        Map<String, String> result = new TreeMap<String, String>();
        JPack baseWebURLs = getBaseWebURLs1();
        // A null pack from native code gives an empty map.
        if (baseWebURLs != null)
        {
            int itemCount = baseWebURLs.countItems();
            for (int i=0; i<itemCount; ++i)
            {
                try
                {
                    // An entry missing its name or URL throws NoSuchElementException and is
                    // skipped, while the rest are still read.
                    JPack singleEntry = baseWebURLs.getPackageAt(i);
                    String name = singleEntry.getString(KEY_BASE_WEB_URL_NAME);
                    String url = singleEntry.getString(KEY_BASE_WEB_URL_URL);
                    result.put(name, url);
                }
                catch (JPack.NoSuchElementException e)
                {
                    // skip incomplete entries
                }
            }
        }
        return result;
    }
    private native JPack getBaseWebURLs1();

	public Object getParent()
	{
		return getCumulusSession();
	}

	@Override
	public boolean equals(Object o)
    {
		if (this == o)
        {
			return true;
		}
        // Equality requires the exact same class and the same native handle. hashCode returns that
        // handle, so the two stay consistent.
        if (o == null || getClass() != o.getClass())
        {
			return false;
		}
        Server server = (Server) o;
        return m_native == server.m_native;
	}

	@Override
	public int hashCode()
	{
		return m_native;
	}

    @Override
	protected void finalize()
    {
        // The native release runs before super.finalize. A Throwable from super.finalize is
        // dropped.
        finalizeNative1();
        try
        {
            super.finalize();
        }
        catch (Throwable throwable)
        {
            // ignore
        }
    }
    private native void finalizeNative1();

    /*
     * MultiRecordItemCollection related.
     */

    /**
     * Opens a MultiRecordItemCollection.
     *
     * @param collectionSetName display name of the collection
     * @return a MultiRecordItemCollection
     * @throws CumulusException
     */
    public MultiRecordItemCollection openMultiRecordItemCollection(String collectionSetName) throws CumulusException
    {
        return openMultiRecordItemCollection1(collectionSetName);
    }
    private native MultiRecordItemCollection openMultiRecordItemCollection1(String collectionSetName);
    
    /**
     * Returns the names of the stored CollectionSets.
     *
     * @return a Set of collection names
     */
    public Set<String> getCollectionNames()
    {
        return CollectionUtilities.toSet(getCollectionNames1());
    }
    private native String[] getCollectionNames1();

    /**
     * Creates a new, empty catalog by using another catalog.
     *
     * @param srcCatalogID ID of the catalog which is to be used as the template
     * @param nAffectedData what data shall be copied
     * @param dstDatabase the database path of the new catalog
     * @return ID of the new catalog
     */
    public int addNewEmptyCatalog(int srcCatalogID, GUID nAffectedData, String dstDatabase) throws CumulusException
    {
        return addNewEmptyCatalog1(srcCatalogID, nAffectedData, dstDatabase);
    }
    private native int addNewEmptyCatalog1(int srcCatalogID, GUID nAffectedData, String dstDatabase);

    /**
     * Creates a new MultiCatalogCollection.
     *
     * @return a new MultiCatalogCollection
     */
    public MultiCatalogCollection newMultiCatalogCollection()
    {
        // Goes through the public wrapper, so declared CumulusExceptions reach the caller
        // unchanged.
        return new MultiCatalogCollection(this, (MultiRecordItemCollection) newMultiItemCollection("AssetRecords"));
    }

    /**
     * Opens a previously created MultiCatalogCollection.
     *
     * @param name given name of the MultiCatalogCollection
     * @return the opened MultiCatalogCollection
     */
    public MultiCatalogCollection openMultiCatalogCollection(String name)
    {
        return new MultiCatalogCollection(this, openMultiRecordItemCollection(name));
    }

    public ServerCatalogs getServerCatalogs()
    {
        return new ServerCatalogs(this);
    }
    
    /**
     * Checks if the current user is an administrator.
     * 
     * @return true if the current user is an administrator, false otherwise
     */
    public boolean getIsAdministrator()
	{
		// Triggers the lazy session load on first use.
		return getCumulusSession().getUserContext().isAdmin();
	}

	public boolean getIsEnterpriseServer()
	{
		// Always false for this class.
		return false;
	}

	/**
	 * Gets the name associated with this connector.
	 * 
	 * @return the name associated with this connector.
	 */
	public String getName()
	{
		return getServerAddress();
	}

    public byte[] sendMessage(String sDestination, byte[] aData) throws CumulusException
	{
		return sendServerModuleMessage(sDestination, aData);
	}

    /*
     * Static methods.
     */

	/**
	 * This function sends a broadcast message to the local network to direct any
	 * CumulusServers that are listening to send a reply, this reply may be
	 * evaluated and used in connection with the connectToServer method.
	 * 
	 * @param timeout the time (in milliseconds) to wait for replies.
	 * @return the Set of SocketAddresses.
	 */ 
	public static Set<SocketAddress> findServer(int timeout)
	{
		Set<SocketAddress> foundServer = new HashSet<SocketAddress>();

		DatagramSocket socket = null;
		try
		{
			// Every failure is swallowed. The caller gets whatever replies arrived, possibly none,
			// and the socket is always closed.
			socket = new DatagramSocket();
			// A negative timeout makes setSoTimeout throw, which the outer catch swallows, so the
			// result is empty. A timeout of 0 leaves the deadline equal to now, so the loop never
			// runs.
			socket.setSoTimeout(timeout);

			// Construct message
			JPack pack = JPack.newRecordPack();
			// message ID
			pack.putInt(JPack.buildKey("bMID"), 1936675409); 
			pack.putGUID(JPack.buildKey("bSOC"), new GUID("{D9EB8A00-47EF-11D2-AB9E-008048E82F96}")); 
			pack.putGUID(JPack.buildKey("bCPC"), new GUID("{4AEBFA90-2AC4-11D2-83CF-008048E85C63}"));
			// service ID
			pack.putInt(JPack.buildKey("bSer"), 1433691424); 

			byte [] msg = pack.getData();

			// prefix the message with its length (big-endian)
			int input = msg.length;
			// Four-byte big-endian length prefix followed by the pack, e.g. length 300 =
			// 0x0000012C gives 00 00 01 2C.
			byte [] dataToSend = new byte[msg.length+4];
			int offset=0;
			// Shifts of 24, 16, 8 and 0 write the bytes most significant first.
			for (int i=24; i >=0; i -= 8)
			{
				dataToSend[offset++] = (byte)(input >> i);
			}
			// The payload starts right after the 4-byte prefix.
			System.arraycopy(msg, 0, dataToSend, 4, input);

			// The limited broadcast address reaches only the local network segment.
			InetAddress address = InetAddress.getByName("255.255.255.255");

            // The target port comes from the "PortNumber" configuration value.
            DatagramPacket packet = new DatagramPacket(dataToSend, 0, dataToSend.length, address, Configuration.getIntegerValue("PortNumber"));
			socket.send(packet);

			// 0x8000 = 32768 bytes. Longer datagrams are truncated, but only the sender address is
			// used.
			byte [] byteStore = new byte[0x8000];

			// loop here to see if the servers reply 
			long endtime = System.currentTimeMillis() + timeout;
			// The loop is bounded by a wall-clock deadline. A receive that starts just before the
			// deadline can still block for a full timeout, so the total wait can reach about twice
			// the timeout.
			while (endtime > System.currentTimeMillis())
			{
				// A fresh packet is made each pass because receive shrinks a packet's length to
				// the last datagram's size.
				packet = new DatagramPacket(byteStore, byteStore.length);
				try
				{
					// A receive timeout is an IOException. It is ignored, and the loop rechecks
					// the deadline.
					socket.receive(packet);
					if (packet.getLength() > 0)
					{
						// Zero-length replies are skipped. The set keeps one entry per sender
						// address even if a server replies more than once.
						foundServer.add(packet.getSocketAddress());
					}
				}
				catch (IOException e)
				{
				    // ignore
				}
			}
		}
		catch (Exception e)
		{
		    // ignore
		}
		finally
		{
			if (socket != null)
			{
				socket.close();
			}
		}
        return foundServer;
	}
}
