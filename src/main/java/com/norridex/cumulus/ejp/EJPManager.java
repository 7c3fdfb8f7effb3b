/*
 * Loads EJP plug-ins from a directory tree, keeps them in one list, initializes them, routes
 * scripting calls to them by ID or name, and closes them in reverse order. The static initializer
 * installs a log filter that replaces ${...} placeholders with system properties, then creates the
 * single instance. startup starts the Cumulus runtime, reads the EJP directory from a system
 * property and calls start. The lookups and call read the list that start fills. stop closes the
 * EJPs, empties the list and stops the runtime.
 */
package com.norridex.cumulus.ejp;

import com.norridex.common.utils.log.LogConfigFilter;
import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.ui.swing.theme.CantoTheme;
import com.norridex.cumulus.Cumulus;
import com.norridex.cumulus.utils.Str;

import java.io.BufferedReader;
import java.io.File;
import java.io.FilenameFilter;
import java.io.Reader;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class EJPManager {
	private static final Logger g_logger;
	
	// to be used only inside of this class
	private ArrayList g_ejpList;
	/**
	 * Created once in the static initializer and returned by getInstance.
	 */
	private static EJPManager g_ejpManager;
	
	// ------------------------------------------------------------------------
	// static initializer
	// ------------------------------------------------------------------------
	
	static {
		// Registered before getLogger so the filter is in place when this class obtains its
		// logger.
		Logging.setConfigFilter(new ConfigurationFilter());
		g_logger = Logging.getLogger(EJPManager.class);
		
		// create EJP manager instance
		g_ejpManager = new EJPManager();
	}
	
	// ------------------------------------------------------------------------
	// constructor
	// ------------------------------------------------------------------------
	
	/**
	 * This is a singleton class. So the constructor is private.
	 */
	private EJPManager() {}
	
	// ------------------------------------------------------------------------
	// implementation
	// ------------------------------------------------------------------------
	
	/**
	 * Get the class loader for the given directory. It provides access to the classes
	 * inside its "classes" folder and inside all jar files of its "lib" folder.
	 */
	private ClassLoader getGlobalClassLoader(File dir, ClassLoader parent) {
		File ejpLibDir = new File(dir, "lib");
		ArrayList urls = new ArrayList(0);
		try {
			// File.toURL ends an existing directory with '/', so "classes/" resolves inside it,
			// for example file:/ejp/tools/ becomes file:/ejp/tools/classes/.
			URL ejpClassesURL = new URL(dir.toURL(), "classes/");
			File ejpClassesDir = new File(ejpClassesURL.getPath());
			// The classes folder is added only if it exists as a directory.
			if (ejpClassesDir.exists() && ejpClassesDir.isDirectory()) {
				urls.add(ejpClassesURL);
			}
			File jarFiles[] = ejpLibDir.listFiles(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					return name.toLowerCase().endsWith(".jar");
				}
			});;
			// listFiles returns null when there is no lib folder, and then no jars are added.
			if (jarFiles != null) {
				for (int i = 0; i < jarFiles.length; ++i) {
					try {
						if (g_logger.isDebugEnabled()) {
							g_logger.debug("add " + jarFiles[i] + " to global class loader ");
						}

						URL url = jarFiles[i].toURL();
						String urlString = url.toString();
						// escape spaces in the URL for the URLClassLoader
						if (urlString.indexOf(' ') != -1) {
							// File.toURL does not escape spaces, so for example file:/My
							// Plugins/lib/a.jar becomes file:/My%20Plugins/lib/a.jar.
							url = new URL(Str.replace(urlString, " ", "%20"));
						}
						urls.add(url);
					}
					catch (MalformedURLException e) {
						// A jar whose URL fails is logged and skipped, and the other jars are
						// still added.
						g_logger.error("Error using file " + jarFiles[i], e);
					}
				}
			}
		}
		catch (MalformedURLException e) {
			g_logger.error("Error initializing global class loader", e);
		}
		// Even after an error the loader is built from the URLs collected so far, which may be
		// none, leaving only the parent.
		return new URLClassLoader((URL[])urls.toArray(new URL[0]), parent);
	}
	
	private void loadEJP(File ejp, ClassLoader ejpGlobalClassLoader) {
		try {
			if (g_logger.isDebugEnabled()) {
				g_logger.debug("trying to load EJP " + ejp);
			}
			EJPWrapper ejpWrapper = new EJPWrapper();
			// Any Throwable from loading is caught below, so one broken .ejp file does not stop
			// the others from loading; it is just left out of the list.
			ejpWrapper.load(ejp.toURL(), ejpGlobalClassLoader);
			g_ejpList.add(ejpWrapper);
		}
		catch (Throwable t) {
			g_logger.error("Error loading " + ejp, t);
		}
	}

	/**
	 * Walks ejpDir recursively. Each *.ejp entry is loaded with the current loader, and each other
	 * subdirectory except "lib" gets its own loader whose parent is the current one. For
	 * base/a.ejp, base/tools/b.ejp and base/tools/lib/x.jar, b can use x.jar and base's classes,
	 * but a cannot use x.jar.
	 */
	private void loadEJPs(File ejpDir, ClassLoader ejpGlobalClassLoader) {
		File files[] = ejpDir.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				String sLowerName = files[i].getName().toLowerCase();
				// The name test comes first, so a directory named like *.ejp is loaded as an EJP
				// instead of being searched.
				if (sLowerName.endsWith(".ejp")) {
					loadEJP(files[i], ejpGlobalClassLoader);
				}
				else if (files[i].isDirectory() && sLowerName.equals("lib") == false) {
					loadEJPs(files[i], getGlobalClassLoader(files[i], ejpGlobalClassLoader));
				}
			}
		}
	}
	
	private void initEJPs() {
		for (Iterator iterator = g_ejpList.iterator(); iterator.hasNext();) {
			EJPWrapper ejpWrapper = (EJPWrapper) iterator.next();
			try {
				// Each wrapper is handed to its EJP as the EJPContext.
				ejpWrapper.getEJP().initialize(ejpWrapper);
			}
			catch (Throwable t) {
				g_logger.error("Error initializing EJP " + ejpWrapper.getLocation(), t);
				// An EJP that fails to initialize is removed, so later lookups, calls and close
				// never reach it.
				iterator.remove();
			}
		}
	}
	
	private void closeEJPs() {
		// Closes in the reverse of load order; a failing close is logged and the rest still run.
		for (int i = g_ejpList.size() - 1; i >= 0; i--) {
			EJPWrapper ejpWrapper = (EJPWrapper) g_ejpList.get(i);
			try {
				ejpWrapper.getEJP().close();
			}
			catch (Throwable t) {
				g_logger.error("Error closing EJP " + ejpWrapper.getLocation(), t);
			}
		}
	}
	
	public void start(File baseDir) {
		// A fresh list on each start; the base loader's parent is the loader of this class.
		g_ejpList = new ArrayList();
		loadEJPs(baseDir, getGlobalClassLoader(baseDir, getClass().getClassLoader()));
		initEJPs();
	}
	
	/**
	 * Without a prior start the list is null and only the runtime is stopped.
	 */
	public void stop() {
		if (g_ejpList != null) {
			closeEJPs();
			g_ejpList.clear();
		}
		// The runtime is stopped whether or not start ran.
		Cumulus.CumulusStop();
	}
	
	public String call(String ejpIDorName, String message) throws Throwable {
		// Tries the ID first, then the name. When neither matches, or the EJP itself answers null,
		// the result is null. A lookup by name therefore also logs the "id not found" warning
		// first.
		EJPWrapper wrapper = getEJPWrapperByID(ejpIDorName);
		if (wrapper == null) {
			wrapper = getEJPWrapperByName(ejpIDorName);
		}
		String result = null;
		if (wrapper != null) {
			try {
				result = wrapper.getEJP().executeScriptingCommand(message);
			}
			catch (Throwable t) {
				if (g_logger != null) {
					g_logger.error("Error calling EJP " + wrapper.getLocation(), t);
				}
				// The error is logged and then rethrown to the caller unchanged.
				throw t;
			}
		}
		return result;
	}
	
	// ------------------------------------------------------------------------
	// public methods
	// ------------------------------------------------------------------------
	
	/**
	 * Access to the EJP manager instance
	 */
	public static EJPManager getInstance() {
		return g_ejpManager;
	}
	
	public EJPWrapper getEJPWrapperByID(String id) {
		EJPWrapper result = null;
		if (id != null) {
			// Stops at the first match. Errors from a wrapper's getEJP or getID are ignored, so
			// one faulty EJP does not break the search. A null id finds nothing and logs a
			// warning.
			for (Iterator iterator = g_ejpList.iterator(); iterator.hasNext() && result == null;) {
				EJPWrapper wrapper = (EJPWrapper) iterator.next();
				try {
					if (id.equals(wrapper.getEJP().getID())) {
						result = wrapper;
					}
				}
				catch (Throwable t) {
				}
			}
		}
		if (g_logger != null && result == null) {
			g_logger.warn("EJP id " + id + " not found");
		}
		return result;
	}

	public EJPWrapper getEJPWrapperByName(String name) {
		EJPWrapper result = null;
		if (name != null) {
			// When names repeat, the first EJP in load order wins.
			for (Iterator iterator = g_ejpList.iterator(); iterator.hasNext() && result == null;) {
				EJPWrapper wrapper = (EJPWrapper) iterator.next();
				try {
					if (name.equals(wrapper.getEJP().getName())) {
						result = wrapper;
					}
				}
				catch (Throwable t) {
				}
			}
		}
		if (g_logger != null && result == null) {
			g_logger.warn("EJP \"" + name + "\" not found");
		}
		return result;
	}

	// ------------------------------------------------------------------------
	// startup, shutdown and calls
	// ------------------------------------------------------------------------
	
	public static void startup() throws Throwable {
		CantoTheme.installUISpecials();
		try {
			Cumulus.CumulusStart();
			String sEJPDirectoryPath = System.getProperty(EJP_DIRECTORY_PATH);
			g_ejpManager.start(new File(sEJPDirectoryPath));
		}
		finally {
			// The native notification runs in the finally block even when the runtime or EJP
			// startup throws; the exception still reaches the caller.
			setInited1();
		}
	}
	
	public static void shutdown() {
		getInstance().stop();
	}
	
	public static String callEJP(String ejpIDorName, String message) throws Throwable {
		return getInstance().call(ejpIDorName, message);
	}
	
	private static native void setInited1();

	// ------------------------------------------------------------------------
	// changing of log configuration file
	// ------------------------------------------------------------------------

	private static class ConfigurationFilter implements LogConfigFilter { 
		/**
		 * Rewrites the log configuration line by line. At each step it finds the earliest
		 * placeholder at or after oldpos, copies the text before it, appends the property value
		 * and moves past the placeholder, so inserted values are never scanned again. With logs
		 * home /var/l, "f=${LOGS_HOME}/a.log" becomes "f=/var/l/a.log". An unset property appends
		 * "null", as StringBuffer does for a null String. On an error it returns the reader it was
		 * given.
		 */
		public Reader filterConfiguration(Reader in) {
			final String list[][] = {
					{"${APPLICATION_HOME}", System.getProperty(APP_HOME_PATH)},
					{"${APPDATA_HOME}", System.getProperty(APPDATA_HOME_PATH)},
					{"${LOGS_HOME}", System.getProperty(LOGS_HOME_PATH)},
			};
			try {
				BufferedReader r = new BufferedReader(in);
				StringBuffer b = new StringBuffer();
				for (String s; (s = r.readLine()) != null; ) {
					int oldpos = 0;
					int pos;
					do {
						pos = -1;
						int key = 0;
						for (int i = 0; i < list.length; ++i) {
							int foundpos = s.indexOf(list[i][0], oldpos);
							if (foundpos != -1 && (foundpos < pos || pos == -1)) {
								pos = foundpos;
								key = i;
							}
						}
						if (pos != -1) {
							b.append(s.substring(oldpos, pos));
							b.append(list[key][1]);
							oldpos = pos + list[key][0].length();
						}
					} while (pos != -1);
					// The rest of the line after the last placeholder; every line ends with "\n".
					b.append(s.substring(oldpos)).append("\n");
				}
				return new StringReader(b.toString());
			}
			catch (Exception e) {
				e.printStackTrace();
				System.err.println("Error reading log configuration" + e.getMessage());
			}
			return in;
		}
	}

	// ------------------------------------------------------------------------
	// keys used from the environment
	// ------------------------------------------------------------------------

	public static final String EJP_DIRECTORY_PATH = "com.norridex.cumulus.ejp.directory.path";
	/**
	 * System property keys. The app-data home is also read by EJPWrapper to place EJP data
	 * folders.
	 */
	public static final String APP_HOME_PATH = "com.norridex.cumulus.application.home";
	public static final String APPDATA_HOME_PATH = "com.norridex.cumulus.appdata.home";
	public static final String LOGS_HOME_PATH = "com.norridex.cumulus.logs.home";
	
}
