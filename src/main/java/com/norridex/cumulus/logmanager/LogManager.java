package com.norridex.cumulus.logmanager;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.Pack;
import com.norridex.cumulus.Server;
import com.norridex.cumulus.ServerCatalog;
import com.norridex.cumulus.ServerCatalogs;
import com.norridex.cumulus.prefs.BaseManager;
import com.norridex.cumulus.utils.JPack;

import java.text.Collator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * LogManager is conduit to manipulate a Cumulus Server's
 * log files.
 */
public class LogManager
{
	/**
	 * Shared by every LogManager and CatalogIdentifiers, and built on first use by getCollator.
	 */
	private static Collator collator = null;

	private String defaultLogFolder;
	/**
	 * Keyed by catalog ID as Integer. It is filled once when the manager is opened, so catalogs
	 * added on the server later are not seen until a new manager is opened.
	 */
	private HashMap catalogLogPropertiesMap = new HashMap(2);

	/**
	 * Every request in this class is sent to this server module, and the reply comes back as pack
	 * data.
	 */
	private static final String SERVER_LOG_MODULE_GUID = "{2B0F5130-3B94-11D4-9FE3-0080AD783050}";
	
	Server server = null;

	static final int KEY_MESSAGE = JPack.buildKey("Mess");
	static final int KEY_PARAMETER = JPack.buildKey("Parm");
	static final int KEY_RESULT = JPack.buildKey("Rest");
	
	static final int MESSAGE_GET_DEFAULT_FOLDER = JPack.buildKey("gDef");
	static final int MESSAGE_SET_DEFAULT_FOLDER = JPack.buildKey("sDef");
	static final int MESSAGE_GET_LOG_SETTINGS = JPack.buildKey("gSet");
	static final int MESSAGE_SET_LOG_SETTINGS = JPack.buildKey("sSet");
	
	static final int KEY_LOG_CATALOG_NAME = JPack.buildKey("Name");
	static final int KEY_LOG_DEFAULT_FOLDER = JPack.buildKey("DFld");
	static final int KEY_LOG_FLAGS = JPack.buildKey("Flag");
	static final int KEY_LOG_COLUMNS = JPack.buildKey("Cols");
	static final int KEY_LOG_EVENTS = JPack.buildKey("Evts");
	static final int KEY_LOG_FOLDER_PATH = Pack.buildKey("Fldr");
	
	/**
	 * Bits within the KEY_LOG_FLAGS value. Each setter changes only its own bit.
	 */
	static final int LOG_FLAG_ENABLED = 1;
	static final int LOG_FLAG_DAILY_FILE = 0x2;

	private LogManager(Server server) throws CumulusException
	{
		initLogProperties(server);
	}

	private LogManager(String serverName, String user, String password) throws CumulusException
	{
		initLogProperties(Server.connectToServer(true, serverName, user, password));
	}

	private void initLogProperties(Server server) throws CumulusException
	{
		this.server = server;
		// With no catalog list the map stays empty and defaultLogFolder stays null.
		ServerCatalogs serverCatalogs = server.getServerCatalogs();
		if (serverCatalogs != null) {
			int serverCatalogsCount = serverCatalogs.countServerCatalogs();
			ServerCatalog serverCatalog = null;
			for (int i = 0; i < serverCatalogsCount; i++) {
				serverCatalog = serverCatalogs.getServerCatalog(i);
				// One server round trip per catalog. The map is keyed by ID, but the settings are
				// requested by name.
				catalogLogPropertiesMap.put(new Integer(serverCatalog.getID()),
					new LogManagerCatalogProperties(this, loadLogProperties(serverCatalog.getName())));
			}

			defaultLogFolder = loadDefaultLogFolder();
		}
	}

	/**
	 * Opens a LogManager given the passed Server class from another CP interface.
	 * @param server the server object to use for this connection
	 * @throws CumulusException
	 */
	public static LogManager openConnection(Server server) throws CumulusException
	{
		return new LogManager(server);
	}

	/**
	 * Opens a LogManager connection with the passed parameters.
	 * @param serverName the name of the Cumulus server to connect with
	 * @param userName the login username
	 * @param password the login password
	 * @throws CumulusException
	 */
	public static LogManager openConnection(String serverName, String userName, String password) throws CumulusException
	{
		return new LogManager(serverName, userName, password);
	}

	/**
	 * Commits all the changes made by the setters to the Cumulus Server.
	 * @throws CumulusLogManagerException
	 */
	public void save() throws CumulusException, CumulusLogManagerException
	{
		// Collects the messages of catalogs that failed, so one failure does not stop the others
		// from being saved.
		StringBuffer concatExceptionMessages = null;

		// The default folder is written first. A CumulusException here or in any catalog save ends
		// save at once, and later catalogs are not sent.
		saveDefaultLogFolder(defaultLogFolder);
		// This is HashMap order, so catalogs are saved in no defined order.
		Iterator iterator = catalogLogPropertiesMap.values().iterator();
		while (iterator.hasNext()) {
			try {
				((LogManagerCatalogProperties)iterator.next()).saveLogCatalogProperties();
			} catch (CumulusLogManagerException e) {
				if (concatExceptionMessages == null) {
					concatExceptionMessages = new StringBuffer(e.getMessage());
				} else {
					// Messages are joined one per line and thrown as a single exception after
					// every catalog has been tried.
					concatExceptionMessages.append("\r\n");
					concatExceptionMessages.append(e.getMessage());
				}
			}
		}
		if (concatExceptionMessages != null) {
			throw new CumulusLogManagerException(concatExceptionMessages.toString());
		}
	}

	/**
	 * Retrieves the default folder to store new log files if the log
	 * folder for a Catalog is not valid.
	 * @return the default log folder
	 */
	public String getDefaultLogFolder()
	{
		// Null if the server reply had no result or the catalog list was unavailable.
		return defaultLogFolder;
	}

	/**
	 * Sets the default folder to store new log files if the log folder
	 * for a Catalog is not valid.  The new default folder path is not
	 * written to the Cumulus Server until the save method is called.
	 *
	 * @param  defaultLogFolder the path to a folder to store new log files
	 */
	public void setDefaultLogFolder(String defaultLogFolder)
	{
		// Only stored locally; save sends it.
		this.defaultLogFolder = defaultLogFolder;
	}

	/**
	 * Returns an indicator of whether the Cumulus server should
	 * log activity while the given database is connected.
	 *
	 * @param  catalogID the ID of the Cumulus database to get
	 *           the logging status for
	 * @return true if logging is enabled
	 */
	public boolean getEnableLogging(Integer catalogID)
	{
		// catalogID must be a key of the map, as returned by getCatalogIdentifiers. Any other ID
		// gives a NullPointerException here and in every per-catalog accessor below.
		return ((LogManagerCatalogProperties)catalogLogPropertiesMap.get(catalogID)).getEnableLogging();
	}
	
	/**
	 * Sets an indicator of whether activity of the given database
	 * should be logged while the database is connected to the Cumulus
	 * Server.  The new values are not written to the Cumulus Server
	 * until the save method is called.
	 *
	 * @param  catalogID the ID of the Cumulus database to set
	 *           logging status for
	 * @param  enableLogging true to enable logging
	 */
	public void setEnableLogging(Integer catalogID, boolean enableLogging)
	{
		((LogManagerCatalogProperties)catalogLogPropertiesMap.get(catalogID)).setEnableLogging(enableLogging);
	}

	/**
	 * Returns the path to the folder where the Cumulus Server
	 * stores the log files.
	 *
	 * @return the folder where the Cumulus Server
	 *           stores the logs
	 */
	public String getLogFolder(Integer catalogID)
	{
		return ((LogManagerCatalogProperties)catalogLogPropertiesMap.get(catalogID)).getLogFolder();
	}

	/**
	 * Sets the path to the folder where the Cumulus Server
	 * stores the log files.  The new path value is not written
	 * to the Cumulus Server until the save method is called.
	 *
	 * @param  logFolder the path to a folder to store the
	 *           log files
	 */
	public void setLogFolder(Integer catalogID, String logFolder)
	{
		((LogManagerCatalogProperties)catalogLogPropertiesMap.get(catalogID)).setLogFolder(logFolder);
	}

	/**
	 * Returns an indicator of whether the log files should
	 * use one file each day log files or one log file
	 * for all log files.
	 * @param  catalogID the ID of the Cumulus database to get
	 *           the daily logging status for
	 * @return true if daily log files are used
	 */
	public boolean getDailyLogFile(Integer catalogID)
	{
		return ((LogManagerCatalogProperties)catalogLogPropertiesMap.get(catalogID)).getDailyLogFile();
	}

	/**
	 * Sets an indicator of whether the log files should
	 * use one file each day log files or one log file
	 * for all log files.  The new values are not written to the
	 * Cumulus Server until the save method is called.
	 * @param  catalogID the ID of the Cumulus database to set
	 *           the daily logging status for
	 * @param  dailyLogFile true to use daily log files
	 */
	public void setDailyLogFile(Integer catalogID, boolean dailyLogFile)
	{
		((LogManagerCatalogProperties)catalogLogPropertiesMap.get(catalogID)).setDailyLogFile(dailyLogFile);
	}

	/**
	 * Returns the list of fields to associated with an event to log.
	 *
	 * @param  catalogID the ID of the Cumulus database to get
	 *           the list of log columns for
	 * @return the list of columns to associate in the log
	 */
	public String getLogColumns(Integer catalogID)
	{
		return ((LogManagerCatalogProperties)catalogLogPropertiesMap.get(catalogID)).getLogColumns();
	}

	/**
	 * Sets the list of columns to associate with each logged event.
	 * The new values are not written to the Cumulus Server until
	 * the save method is called.
	 *
	 * @param  catalogID the ID of the Cumulus database to set
	 *           the list of log columns for
	 * @param  logColumns the list of columns to associate in
	 *           the log
	 */
	public void setLogColumns(Integer catalogID, String logColumns)
	{
		((LogManagerCatalogProperties)catalogLogPropertiesMap.get(catalogID)).setLogColumns(logColumns);
	}

	/**
	 * Returns the list of flags and events to log.
	 *
	 * @param  catalogID the ID of the Cumulus database to get the list of
	 *           event flags for
	 * @return the list of events to log
	 */
	public String getLogEventFilter(Integer catalogID)
	{
		return ((LogManagerCatalogProperties)catalogLogPropertiesMap.get(catalogID)).getLogEventFilter();
	}

	/**
	 * Sets the list of event types associated with each logged record.
	 * @param  catalogID the ID of the Cumulus database to set
	 *           the list of log events for
	 * @param  logEventFilter the string representation of the list of log event flags
	 */
	public void setLogEventFilter(Integer catalogID, String logEventFilter)
	{
		((LogManagerCatalogProperties)catalogLogPropertiesMap.get(catalogID)).setLogEventFilter(logEventFilter);
	}

	/**
	 * Retrieve the catalogName and CatalogID for each catalog connected.
	 * @return an array of CatalogIdentifiers which contains the Catalog Name and 
	 * CatalogID for each catalog on the server, sorted by name.
	 */
	public CatalogIdentifiers[] getCatalogIdentifiers() {
		// Ordered by compareTo, so names that are equal under the collator, such as two differing
		// only in case, are ordered by catalog ID.
		TreeSet catalogIdentifiers = new TreeSet();

		Iterator iterator = catalogLogPropertiesMap.keySet().iterator();
		while (iterator.hasNext()) {
			Integer catalogID = (Integer)iterator.next();
			LogManagerCatalogProperties prop = (LogManagerCatalogProperties)catalogLogPropertiesMap.get(catalogID);
			catalogIdentifiers.add(new CatalogIdentifiers(catalogID, prop.getCatalogName()));
		}
		
		// An empty array when no catalogs were loaded.
		return (CatalogIdentifiers[]) catalogIdentifiers.toArray(new CatalogIdentifiers[0]);
	}

	/**
	 * Ordering looks at the name first; the ID only breaks ties in compareTo.
	 */
	public class CatalogIdentifiers implements Comparable {
		private String catalogName;
		private Integer catalogID;
	
		public CatalogIdentifiers(Integer catalogID, String catalogName) {
			this.catalogID = catalogID;
			this.catalogName = catalogName;
		}
	
		/**
		 * @return Returns the catalogName.
		 */
		public String getCatalogName() {
			return catalogName;
		}
		/**
		 * @param catalogName The catalogName to set.
		 */
		public void setCatalogName(String catalogName) {
			this.catalogName = catalogName;
		}
		/**
		 * @return Returns the catalogID.
		 */
		public Integer getCatalogID() {
			return catalogID;
		}
		/**
		 * @param catalogID The catalogID to set.
		 */
		public void setCatalogID(Integer catalogID) {
			this.catalogID = catalogID;
		}
	
		public String toString() {
			return catalogName;
		}
	
		public int compareTo(Object obj) {
			int result = getCollator().compare(catalogName, ((CatalogIdentifiers) obj).getCatalogName());
			return (result != 0) ? result : catalogID.compareTo(((CatalogIdentifiers) obj).getCatalogID());
		}
	}

	protected static Collator getCollator()
	{
		if (collator == null) {
			// Built lazily with the rules of the default locale.
			collator = Collator.getInstance();
			// SECONDARY strength ignores case but keeps accent differences, so "abc" and "ABC"
			// compare equal while "e" and "é" do not.
			collator.setStrength(Collator.SECONDARY);
		}
		return collator;
	}

	protected String loadDefaultLogFolder() throws CumulusException {
		JPack commandPack = JPack.newRecordPack();
		commandPack.putInt(KEY_MESSAGE, MESSAGE_GET_DEFAULT_FOLDER);
		String defaultLogFolder = null;
		try {
			// The reply is parsed into the same pack, replacing the request items.
			commandPack.initializeFromData(server.sendMessage(SERVER_LOG_MODULE_GUID, commandPack.getData()));
			// A missing result, or a NoSuchElementException while reading it, leaves the return
			// value null.
			if (commandPack.hasItem(KEY_RESULT))
				defaultLogFolder = commandPack.getString(KEY_RESULT);
		} catch (com.norridex.cumulus.utils.JPack.NoSuchElementException e) {
		}
		return defaultLogFolder;
	}

	protected void saveDefaultLogFolder(String defaultLogFolder) throws CumulusException {
		JPack commandPack = JPack.newRecordPack();
		commandPack.putInt(KEY_MESSAGE, MESSAGE_SET_DEFAULT_FOLDER);
		commandPack.putString(KEY_PARAMETER, defaultLogFolder);
		// The reply is not read.
		server.sendMessage(SERVER_LOG_MODULE_GUID, commandPack.getData());
	}

	protected JPack loadLogProperties(String catalog) throws CumulusException {
		JPack commandPack = JPack.newRecordPack();
		commandPack.putInt(KEY_MESSAGE, MESSAGE_GET_LOG_SETTINGS);
		// With a null catalog no parameter is sent.
		if (catalog != null)
			commandPack.putString(KEY_PARAMETER, catalog);
		JPack result = null;
		try {
			commandPack.initializeFromData(server.sendMessage(SERVER_LOG_MODULE_GUID, commandPack.getData()));
			if (commandPack.hasItem(KEY_RESULT))
				result = commandPack.getPackage(KEY_RESULT);
		} catch (com.norridex.cumulus.utils.JPack.NoSuchElementException e) {
		}
	 	// Null when the reply has no result package.
	 	return result;
	}

	protected JPack saveLogProperties(JPack cmdParam) throws CumulusException {
		JPack commandPack = JPack.newRecordPack();
		commandPack.putInt(KEY_MESSAGE, MESSAGE_SET_LOG_SETTINGS);
		// A null parameter is left out of the request.
		if (cmdParam != null)
			commandPack.putPackage(KEY_PARAMETER, cmdParam);
		// The parsed reply is returned. saveLogCatalogProperties treats a message item in it as an
		// error.
		commandPack.initializeFromData(server.sendMessage(SERVER_LOG_MODULE_GUID, commandPack.getData()));
		return commandPack;
	}

	/**
	 * Log settings of a single catalog.
	 */
	private static class LogManagerCatalogProperties extends BaseManager {

		private final LogManager logManager;

		public LogManagerCatalogProperties(LogManager logManager, JPack coreData) {
			super(coreData, null);
			this.logManager = logManager;
		}
		
		public boolean getEnableLogging() {
			// A missing flags item reads as 0, so every flag reads false.
			return ((getOption(KEY_LOG_FLAGS, 0) & LOG_FLAG_ENABLED) != 0);
		}
		
		public void setEnableLogging(boolean enableLogging) {
			// Read-modify-write keeps the other bits. Flags 3 with logging disabled become 2, and
			// flags 0 with logging enabled become 1.
			setOption(KEY_LOG_FLAGS, (enableLogging ? (getOption(KEY_LOG_FLAGS, 0) | LOG_FLAG_ENABLED) : (getOption(KEY_LOG_FLAGS, 0) & ~(LOG_FLAG_ENABLED))));
		}
		
		public String getLogFolder() {
			// Empty string when no folder is stored.
			return getOption(KEY_LOG_FOLDER_PATH, "");
		}
		
		public void setLogFolder(String logFolder) {
			setOption(KEY_LOG_FOLDER_PATH, logFolder);
		}
		
		public boolean getDailyLogFile() {
			return ((getOption(KEY_LOG_FLAGS, 0) & LOG_FLAG_DAILY_FILE) != 0);
		}
		
		public void setDailyLogFile(boolean dailyLogFile) {
			setOption(KEY_LOG_FLAGS, (dailyLogFile ? (getOption(KEY_LOG_FLAGS, 0) | LOG_FLAG_DAILY_FILE) : (getOption(KEY_LOG_FLAGS, 0) & ~(LOG_FLAG_DAILY_FILE))));
		}
		
		public String getLogColumns() {
			// Bytes are decoded with the platform default charset, matching the encoding used in
			// setLogColumns.
			return new String(getOption(KEY_LOG_COLUMNS, new byte[0]));
		}
		
		public void setLogColumns(String logColumns) {
			setOption(KEY_LOG_COLUMNS, logColumns.getBytes());
		}
	
		public String getCatalogName() {
			return getOption(KEY_LOG_CATALOG_NAME, "");
		}
	
		public String getLogEventFilter() {
			// Same platform-charset round trip as the log columns.
			return new String(getOption(KEY_LOG_EVENTS, new byte[0]));
		}

		public void setLogEventFilter(String logEventFilter) {
			setOption(KEY_LOG_EVENTS, logEventFilter.getBytes());
		}
	
		public void saveLogCatalogProperties() throws CumulusException, CumulusLogManagerException 
		{
			// Sends the whole local pack, including edits not yet on the server.
			JPack result = logManager.saveLogProperties(getPack());
			if (result != null) {
				// a message in the reply signals an error; reload the settings from the server
				if (result.hasItem(KEY_MESSAGE)) {
					String errorMessage = null;
					try {
						// Reloading first discards local edits and restores the server's values
						// before the error is reported.
						coreData = logManager.loadLogProperties(getCatalogName());
						// If the message cannot be read, the settings are still reloaded and the
						// exception carries only the catalog name.
						errorMessage = result.getString(KEY_MESSAGE);
						throw new CumulusLogManagerException(getCatalogName() + ": " + errorMessage);
					} catch (com.norridex.cumulus.utils.JPack.NoSuchElementException e) {
						throw new CumulusLogManagerException(getCatalogName());
					}
				}
			}
		}
	}
}
