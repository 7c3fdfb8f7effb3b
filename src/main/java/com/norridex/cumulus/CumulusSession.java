package com.norridex.cumulus;

import com.norridex.cumulus.constants.Feature;
import com.norridex.cumulus.prefs.Preferences;
import com.norridex.cumulus.prefs.PreferencesImpl;
import com.norridex.cumulus.utils.InvalidTypeException;
import com.norridex.cumulus.utils.JPack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Java handle for a native session. The native pointer in m_native alone defines equality and the
 * hash code.
 */
public class CumulusSession
{
    private Map eventListenerList = null;

    /**
     * The public constructor leaves this at 0. Only native code or the private constructor set
     * another value.
     */
    private int m_native = 0;

    public static final String READ_ONLY_SERIAL_NUMBER = "<READ_ONLY_SERIAL_NUMBER>";
    public static final String READ_WRITE_SERIAL_NUMBER = "<READ_WRITE_SERIAL_NUMBER>";

    /**
     * Wraps an existing native pointer instead of creating a new native session.
     */
    private CumulusSession( int ptr )
    {
        m_native = ptr;
    }

    /**
     * Releases the native side on collection. CumulusStop forces finalization before the native
     * shutdown so that this runs in time. Exceptions from super.finalize are ignored.
     */
    protected void finalize()
    {
        finalizeNative();
        try
        {
            super.finalize();
        }
        catch( Throwable t )
        {}

    }

    private native void finalizeNative();

	/**
	 * Constructor.<br>
	 * <p>
	 * This constructor creates a new instance of the <font face="serif"><em>CumulusSession</em></font> object.</p>
	 * <p>
	 * <font face="sans-serif"><strong><font size="2"><!---->Syntax</font></strong></font><font size="2"><!----><font face="sans-serif"><strong>:</strong></font></font></p>
	 * <div align="center"><center><table border="1" cellpadding="5" cellspacing="0">
	 *   <tr>
	 *     <td>public CumulusSession();</td>
	 *   </tr>
	 * </table>
	 * </center></div>
	 */
    public CumulusSession()
    {
        m_native = 0;
        initNative();
    }

    private native boolean initNative();

	/**
	 * Returns current language ID (e.g. USEnglish).<br>
	 * <p>
	 * This method returns the current <em>Language ID</em> of this session. <em>com.norridex.cumulus.Cumulus</em> contains most values for supported languages (using static final variables).</p>
	 * <p>
	 * <font face="sans-serif"><strong><font size="2"><!---->Syntax</font></strong></font><font size="2"><!----><font face="sans-serif"><strong>:</strong></font></font></p>
	 * <div align="center"><center><table border="1" cellpadding="5" cellspacing="0">
	 *   <tr>
	 *     <td>public int getLanguageID();</td>
	 *   </tr>
	 * </table>
	 * </center></div>
	 * @return current language ID.
	 * @see Cumulus 
	 */
    public native int getLanguageID();

    /**
     * Sets current language.<br>
     * <p>
     * This method sets the language ID of this session.<br>
     * The language parameter is an ID from the static members of
     * <em>com.norridex.cumulus.Cumulus</em>, which contains most values for
     * supported languages (using static final variables).</p>
     * <p>
     * <font
     * face="sans-serif"><strong><font size="2"><!---->Syntax</font></strong></font><font
     * size="2"><!---->&nbsp;<font
     * face="sans-serif"><strong>:</strong></font></font></p>
     * <div align="center"><center><table border="1" cellpadding="5"
     * cellspacing="0">
     * <tr>
     * <td>public void setLanguageID(int l);</td>
     * </tr>
     * </table>
     * </center></div>
     *
     * @param l
     *            Language ID.
     */
    public native void setLanguageID(int l);

    /**
     * Two wrappers are equal when they hold the same native pointer. Sessions whose pointer is
     * still 0 all compare equal.
     */
    public boolean equals(Object obj)
    {
        if (obj instanceof CumulusSession)
        {
            return m_native == ((CumulusSession)obj).m_native;
        }
        return false;
    }

    public int hashCode()
    {
        // Consistent with equals because it uses the same pointer value.
        return m_native;
    }

	/**************************************************************************/
	/***                                                                    ***/
	/**                                                                      **/
	/***  Methods, which deliver references to other Objects                **/
	/**                                                                      **/
	/***                                                                    ***/
	/**************************************************************************/

	/**
	 * Connects to an available server using the Canto Cumulus serial number.<br>
	 * <p>
	 * This is a <em>convenience method</em> for <font face="serif"><em>Server.connectToServer(com.norridex.cumulus.Cumulus.getSerialNumber(writeAccess), writeAccess, server, username, password);</em></font>. It calls the <font face="serif"><em>Server.connectToServer(String, boolean, String, String, String)</em></font> method, getting the serial number from the application instance and using the static serial numbers, if the application instance is <font face="serif"><em>null</em></font>.</p>
	 * <p>
	 * <font face="sans-serif"><strong><font size="2"><!---->Syntax</font></strong></font><font size="2"><!----><font face="sans-serif"><strong>:</strong></font></font></p>
	 * <div align="center"><center><table border="1" cellpadding="5" cellspacing="0">
	 *   <tr>
	 *     <td>public Server connectToServer(boolean writeAccess, String server, String username, String password) throws CumulusException;</td>
	 *   </tr>
	 * </table>
	 * </center></div>
	 * @param writeAccess
	 *            <font face="serif"><em>true</em></font> requests a read/write connection to the DB Engine.<br><font face="serif"><em>false</em></font> requests a read-only connection.
	 * @param server
	 *            server name (Networkname or IP-address) where to connect.
	 * @param user
	 *            user name.
	 * @param password
	 *            password.
	 * @return the <em>Server</em> object.
	 * @exception CumulusException
	 *                    A <em>Cumulus</em> exception has occurred.
	 * @see Server#connectToServer(String, boolean, String, String, String)
	 */
	public Server connectToServer(boolean writeAccess, String server, String user, String password) throws CumulusException
	{
		// getSerialNumber returns null for unrecognised application types, and that null goes
		// straight to Server.connectToServer.
		return Server.connectToServer(Cumulus.getSerialNumber(writeAccess), writeAccess, server, user, password);
	}

	/**
	 * Connects to an available server using the given serial number.<br>
	 * <p>
	 * <font face="sans-serif"><strong><font size="2"><!---->Syntax</font></strong></font><font size="2"><!----><font face="sans-serif"><strong>:</strong></font></font></p>
	 * <div align="center"><center><table border="1" cellpadding="5" cellspacing="0">
	 *   <tr>
	 *     <td>public Server connectToServer(String servicenumber, boolean writeAccess, String server, String username, String password) throws CumulusException;</td>
	 *   </tr>
	 * </table>
	 * </center></div>
	 * @param sSerialNumber
	 *            Cumulus service number (serial number) of the database for which we are requesting a connection.
	 * @param writeAccess
	 *            <font face="serif"><em>true</em></font> requests a read/write connection to the DB Engine.<br><font face="serif"><em>false</em></font> requests a read-only connection.
	 * @param server
	 *            server name (Networkname or IP-address) where to connect.
	 * @param user
	 *            user name.
	 * @param password
	 *            password.
	 * @return the <em>Server</em> object.
	 * @exception CumulusException
	 *                    A <em>Cumulus</em> exception has occurred.
	 */
	public Server connectToServer(String sSerialNumber, boolean writeAccess, String server, String user, String password) throws CumulusException
	{
		return Server.connectToServer(sSerialNumber, writeAccess, server, user, password);
	}

	/**
	 * Opens a <em>CatalogCollection</em> and calls the <span style="font-style: italic">find</span> method with an empty criteria from the given <em>File</em> using the Canto Cumulus serial number.<br>
	 * <p>
	 * <font face="sans-serif"><strong><font size="2"><!---->Syntax</font></strong></font><font size="2"><!----><font face="sans-serif"><strong>:</strong></font></font></p>
	 * <div align="center"><center><table border="1" cellpadding="5" cellspacing="0">
	 *   <tr>
	 *     <td>public CatalogCollection openCollection(File collectionFile, boolean writeAccess, String user, String password, String writeAccessPassword) throws CumulusException;</td>
	 *   </tr>
	 * </table>
	 * </center></div>
	 * @param collectionFile
	 *            path name for the <em>CatalogCollection</em> saved in a file.
	 * @param writeAccess
	 *            <font face="serif"><em>true</em></font> requests a read/write connection to the DB Engine.<br><font face="serif"><em>false</em></font> requests a read-only connection.
	 * @param user
	 *            username, used to try a connection to the server.
	 * @param password
	 *            user password, used to try a connection to the server.
	 * @param writeAccessPassword
	 *            Write Access Password for the catalog in case of write mode or <font face="serif"><em>null</em></font> if you request a read-only connection.
	 * @return the catalog collection.
	 * @exception CumulusException
	 *                    A <em>Cumulus</em> exception has occurred.
	 * @exception FileNotFoundException
	 *                    The file could not be found.
	 * @exception IOException
	 *                    An I/O exception of some sort has occurred.
	 */
	public CatalogCollection openCollection(File collectionFile, boolean writeAccess, String user, String password, String writeAccessPassword) throws CumulusException, FileNotFoundException, IOException
	{
		return openCollection(collectionFile, Cumulus.getSerialNumber(writeAccess), writeAccess, user, password, writeAccessPassword);
	}

	/**
	 * Opens a <em>CatalogCollection</em> and calls the <span style="font-style: italic">find</span> method with an empty criteria from the given <em>File</em> using the given serial number.<br>
	 * <p>
	 * <font face="sans-serif"><strong><font size="2"><!---->Syntax</font></strong></font><font size="2"><!----><font face="sans-serif"><strong>:</strong></font></font></p>
	 * <div align="center"><center><table border="1" cellpadding="5" cellspacing="0">
	 *   <tr>
	 *     <td>public CatalogCollection openCollection(File collectionFile, String sSerialNumber, boolean writeAccess, String user, String password, String writeAccessPassword) throws CumulusException;</td>
	 *   </tr>
	 * </table>
	 * </center></div>
	 * @param collectionFile
	 *            path name for the <em>CatalogCollection</em> saved in a file.
	 * @param sSerialNumber
	 *            Cumulus service number (serial number) of the database for which we are requesting a connection.
	 * @param writeAccess
	 *            <font face="serif"><em>true</em></font> requests a read/write connection to the DB Engine.<br><font face="serif"><em>false</em></font> requests a read-only connection.
	 * @param user
	 *            username, used to try a connection to the server.
	 * @param password
	 *            user password, used to try a connection to the server.
	 * @param writeAccessPassword
	 *            Write Access Password for the catalog in case of write mode or <font face="serif"><em>null</em></font> if you request a read-only connection.
	 * @return the Catalog Collection.
	 * @exception CumulusException
	 *                    A <em>Cumulus</em> exception has occurred.
	 * @exception FileNotFoundException
	 *                    The file could not be found.
	 * @exception IOException
	 *                    An I/O exception of some sort has occurred.
	 */
	public CatalogCollection openCollection(File collectionFile, String sSerialNumber, boolean writeAccess, String user, String password, String writeAccessPassword) throws CumulusException, FileNotFoundException, IOException
	{
		// Only this overload checks existence up front. The multi-catalog variant relies on
		// FileInputStream throwing FileNotFoundException.
		if (!collectionFile.exists()) throw new FileNotFoundException();

		FileInputStream f = new FileInputStream(collectionFile);
		byte[] buffer;
		try
		{
			// available() is taken as the file length. The first 22 bytes are a header that is read
			// and dropped, and the rest is parsed. A 1000-byte file gives a 978-byte payload. A file
			// shorter than 22 bytes makes the array size negative and throws
			// NegativeArraySizeException.
			int size = f.available();

			byte[] header = new byte[22];
			f.read(header);

			buffer = new byte[size - 22];
			f.read(buffer);
		}
		finally
		{
			f.close();
		}

		// The payload holds a "DBSP" package with the server address "Addr" and the catalog spec
		// "Orig", plus "ATCL" with the record IDs to add.
		Pack collPack = new Pack(buffer);
		Pack dbSpec = collPack.getPackage(Pack.buildKey("DBSP"));
		String sServer = dbSpec.getString(Pack.buildKey("Addr"));
		Server server = connectToServer(writeAccess, sServer, user, password);
		ServerCatalogs serverCatalogs = server.getServerCatalogs();
		Pack dbOrigSpec = dbSpec.getPackage(Pack.buildKey("Orig"));
		ServerCatalog serverCatalog = serverCatalogs.getServerCatalog(dbOrigSpec);
		CatalogCollection collection = serverCatalog.open(writeAccessPassword);
		collection.find("", 0);
		collection.addRecordsByID(collPack.getIntArray(Pack.buildKey("ATCL")));
		return collection;
	}

	/**
	 * Retrieve the <em>Preferences</em> object for the given session.<br>
	 * <p>
	 * <font face="sans-serif"><strong><font size="2"><!---->Syntax</font></strong></font><font size="2"><!----><font face="sans-serif"><strong>:</strong></font></font></p>
	 * <div align="center"><center><table border="1" cellpadding="5" cellspacing="0">
	 *   <tr>
	 *     <td>public Preferences getPreferences();</td>
	 *   </tr>
	 * </table>
	 * </center></div>
	 * @return the preferences of this session.
	 */
	public Preferences getPreferences()
	{
		return new PreferencesImpl(this);
	}

	/**
	 * Returns the user context.<br>
	 * <p>
	 * <font face="sans-serif"><strong><font size="2"><!---->Syntax</font></strong></font><font size="2"><!----><font face="sans-serif"><strong>:</strong></font></font></p>
	 * <div align="center"><center><table border="1" cellpadding="5" cellspacing="0">
	 *   <tr>
	 *     <td>public UserContext getUserContext();</td>
	 *   </tr>
	 * </table>
	 * </center></div>
	 * @return the current <em>UserContext</em> instance.
	 */
    public native UserContext getUserContext();

	/**
	 * Tells whether the licence of the session includes the given feature.
	 */
	public boolean getHasFeature(Feature feature)
	{
		return getHasFeature(feature.getID());
	}

	/**
	 * Tells whether the licence of the session includes the feature with the given ID.
	 */
	public native boolean getHasFeature(int featureID);

	/**
	 * @return <em>true</em> if the session works on a server over the network.
	 */
	public native boolean isRemoteSession();

	/**
	 * Returns all asset handling sets for this session.<br>
	 * @return the current asset handling sets.
	 */
	public String[] getAssetHandlingSets()
	{
		// The zero-length array only fixes the element type, and toArray allocates one of the
		// right size.
		return getPreferences().getAssetHandlingSetNames().toArray(new String[0]);
	}

    public native MultiCatalogCollection newMultiCatalogCollection();	

    public native MultiCategoryItemCollection newMultiCategoryItemCollection();

    public CatalogCollection newCatalogCollection(java.io.File arg)
    {
        // The path is resolved against the JVM working directory before it crosses into native
        // code.
        return newCatalogCollection(arg.getAbsolutePath());
    }

    private native CatalogCollection newCatalogCollection(String arg);

	/**
	 * Uses a <em>File</em> object to open a <em>MultiCatalogCollection</em> that was saved previously.<br>
	 * <p>
	 * <font face="sans-serif"><strong><font size="2"><!---->Syntax</font></strong></font><font size="2"><!----><font face="sans-serif"><strong>:</strong></font></font></p>
	 * <div align="center"><center><table border="1" cellpadding="5" cellspacing="0">
	 *   <tr>
	 *     <td>public MultiCatalogCollection openCollection(java.io.File collectionFile) throws CumulusException;</td>
	 *   </tr>
	 * </table>
	 * </center></div>
	 * @param collectionFile
	 *            a <em>File</em> for the MultiCatalogCollection to open.
	 * @return the <em>MultiCatalogCollection</em> opened from a file.
	 * @exception CumulusException
	 *                    A <em>Cumulus</em> exception has occurred.
	 * @see #newCatalogCollection(java.io.File)
	 * @see #newMultiCatalogCollection()
	 */
    public MultiCatalogCollection openCollection(java.io.File collectionFile) throws CumulusException
    {
        // Same absolute-path resolution as newCatalogCollection(File).
        return openCollectionN(collectionFile.getAbsolutePath());
    }

    private native MultiCatalogCollection openCollectionN(String collectionFile) throws CumulusException;

	/**
	 * Opens a <em>MultiCatalogCollection</em> and calls the <span style="font-style: italic">find</span> method with an empty criteria from the given <em>File</em> using the Canto Cumulus serial number.<br>
	 * <p>
	 * <font face="sans-serif"><strong><font size="2"><!---->Syntax</font></strong></font><font size="2"><!----><font face="sans-serif"><strong>:</strong></font></font></p>
	 * <div align="center"><center><table border="1" cellpadding="5" cellspacing="0">
	 *   <tr>
	 *     <td>public MultiCatalogCollection openCollection(File collectionFile, boolean writeAccess, String user, String password) throws CumulusException;</td>
	 *   </tr>
	 * </table>
	 * </center></div>
	 * @param collectionFile
	 *            path name for the <em>MultiCatalogCollection</em> saved in a file.
	 * @param writeAccess
	 *            <font face="serif"><em>true</em></font> requests a read/write connection to the DB Engine.<br><font face="serif"><em>false</em></font> requests a read-only connection.
	 * @param user
	 *            username, used to try a connection to the server.
	 * @param password
	 *            user password, used to try a connection to the server.
	 * @return the <em>MultiCatalogCollection</em> from the file.
	 * @exception CumulusException
	 *                    A <em>Cumulus</em> exception has occurred.
	 * @exception FileNotFoundException
	 *                    The file could not be found.
	 * @exception IOException
	 *                    An I/O exception of some sort has occurred.
	 */
	public MultiCatalogCollection openCollection(File collectionFile, boolean writeAccess, String user, String password) throws CumulusException, FileNotFoundException, IOException
	{
		return openCollection(collectionFile, Cumulus.getSerialNumber(writeAccess), writeAccess, user, password);
	}

	/**
	 * Opens a <em>MultiCatalogCollection</em> and calls the <span style="font-style: italic">find</span> method with an empty criteria from the given <em>File</em> using the given serial number.<br>
	 * <p>
	 * Returns <font face="serif"><em>null</em></font> if the file does not contain the expected collection data.</p>
	 * <p>
	 * <font face="sans-serif"><strong><font size="2"><!---->Syntax</font></strong></font><font size="2"><!----><font face="sans-serif"><strong>:</strong></font></font></p>
	 * <div align="center"><center><table border="1" cellpadding="5" cellspacing="0">
	 *   <tr>
	 *     <td>public MultiCatalogCollection openCollection(File collectionFile, String sSerialNumber, boolean writeAccess, String user, String password) throws CumulusException;</td>
	 *   </tr>
	 * </table>
	 * </center></div>
	 * @param collectionFile
	 *            path name for the <em>MultiCatalogCollection</em> saved in a file.
	 * @param sSerialNumber
	 *            Cumulus service number (serial number) of the server which the collection belongs to.
	 * @param writeAccess
	 *            <font face="serif"><em>true</em></font> requests a read/write connection to the DB Engine.<br><font face="serif"><em>false</em></font> requests a read-only connection.
	 * @param user
	 *            username, used to try a connection to the server.
	 * @param password
	 *            user password, used to try a connection to the server.
	 * @return the <em>MultiCatalogCollection</em> from the file.
	 * @exception CumulusException
	 *                    A <em>Cumulus</em> exception has occurred.
	 * @exception FileNotFoundException
	 *                    The file could not be found.
	 * @exception IOException
	 *                    An I/O exception of some sort has occurred.
	 */
    public MultiCatalogCollection openCollection(File collectionFile, String sSerialNumber, boolean writeAccess, String user, String password) throws CumulusException, FileNotFoundException, IOException
    {
        // Stays null, and is returned as null, when DBSP has no entries or when a key is missing
        // or has the wrong type.
        MultiCatalogCollection col = null;

        FileInputStream f = new FileInputStream(collectionFile);
        byte[] buffer;
        try
        {
            // Same layout as the single-catalog overload: a 22-byte header is skipped, and a file
            // shorter than that throws NegativeArraySizeException.
            int size = f.available();

            byte[] header = new byte[22];
            f.read(header);

            buffer = new byte[size - 22];
            f.read(buffer);
        }
        finally
        {
            f.close();
        }
        final JPack collPack = new JPack(buffer);

        try
        {
            final JPack dbSpecs = collPack.getPackage(Pack.buildKey("DBSP"));
            final int colCount = dbSpecs.countItems();
            // Maps each catalog's position in DBSP to its catalog ID once opened, because ATCL
            // refers to catalogs by position.
            final Map index2CatID = new HashMap(colCount);

            for (int i=0;i<colCount;i++)
            {
                // Each DBSP item is a nested package describing one catalog.
                final JPack catSpec = new JPack(dbSpecs.getItemDataAt(i, Pack.PACK_TYPE_BYTE));
                final String sServer = catSpec.getString(Pack.buildKey("Addr"));
                // Connects once per catalog entry, even when several entries name the same server.
                final Server server = Server.connectToServer(sSerialNumber, writeAccess, sServer, user, password);
                // The multi-collection comes from the first server connected. Catalogs from any
                // later server are added to that same collection.
                if (col == null)
                {
            		col = server.newMultiCatalogCollection();
                }

        		final ServerCatalogs serverCatalogs = server.getServerCatalogs();
        		JPack dbOrigSpec = catSpec.getPackage(Pack.buildKey("Orig"));
        		// Re-wrapped as a Pack because getServerCatalog takes a Pack, as in the
        		// single-catalog overload.
        		final ServerCatalog serverCatalog = serverCatalogs.getServerCatalog(new Pack(dbOrigSpec.getData()));
                // Opened without a write-access password, unlike the single-catalog overload.
                CatalogCollection catCol = serverCatalog.open();
                catCol.find("", 0);
                col.addCatalogCollection(catCol);
                index2CatID.put(new Integer(i), new Integer(catCol.getCatalog().getID()));
            }

            // Pairs of (catalog index, record ID)
    		int[] catRecIDs = collPack.getIntArray(Pack.buildKey("ATCL"));
            // ATCL is flat: index, record, index, record, and so on. An odd trailing element is
            // ignored. For example, {0, 17, 1, 42} adds record 17 to the catalog at DBSP position
            // 0 and record 42 to the catalog at position 1.
            for (int i=0;i<catRecIDs.length / 2;i++)
            {
                // A position missing from the map makes get return null, and intValue then throws
                // NullPointerException, which the catches below do not handle.
                int catID = ((Integer)index2CatID.get(new Integer(catRecIDs[2*i]))).intValue();
                int recID = catRecIDs[2*i+1];
                col.addRecord(catID, recID);
            }
        }
        catch (JPack.NoSuchElementException e)
        {
            col = null;
        } catch (InvalidTypeException e)
        {
            col = null;
        }
        return col;
    }
}
