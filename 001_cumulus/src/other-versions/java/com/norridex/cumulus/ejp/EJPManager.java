package com.norridex.cumulus.ejp;

import com.norridex.common.utils.log.LogConfigFilter;
import com.norridex.common.utils.log.Logging;
import com.norridex.cumulus.Cumulus;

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

import javax.swing.UIManager;

import org.apache.log4j.Logger;

public class EJPManager {

	private static final Logger g_logger;
	
	static {
		// the filter has to be installed before the first logger is requested
		Logging.setConfigFilter(new ConfigurationFilter());
		// The logger is requested for the class looked up by its full name through class$, and the
		// result is cached in the static field declared further down.
		g_logger = Logging.getLogger((EJPManager.class$com$canto$cumulus$ejp$EJPManager == null) ? (EJPManager.class$com$canto$cumulus$ejp$EJPManager = class$("com.norridex.cumulus.ejp.EJPManager")) : EJPManager.class$com$canto$cumulus$ejp$EJPManager);
	}
	
	/**
	 * System property keys: this one gives the EJP root directory read by startup, and the next
	 * three supply the values substituted for the log configuration placeholders.
	 */
	public static final String EJP_DIRECTORY_PATH  = "com.norridex.cumulus.ejp.directory.path";	
	public static final String APP_HOME_PATH       = "com.norridex.cumulus.application.home";
	public static final String APPDATA_HOME_PATH   = "com.norridex.cumulus.appdata.home";
	public static final String LOGS_HOME_PATH      = "com.norridex.cumulus.logs.home";

	/**
	 * Wrappers of the EJPs that loaded, and after initEJPs also initialized, successfully, kept in
	 * load order; it stays null until start runs, which is why stop checks for null.
	 */
	private ArrayList g_ejpList;

	/**
	 * Created eagerly when the class initializes, after g_logger because static initializers run
	 * in textual order; the private constructor leaves this as the only instance.
	 */
	private static EJPManager g_ejpManager = new EJPManager();

	private EJPManager() {
		/* protect against the use of new */
	}
	
	/**
	 * Builds a URLClassLoader over baseDir's classes/ directory, if present, followed by every
	 * .jar (matched case-insensitively) in baseDir/lib, and delegates to parentLoader. A jar whose
	 * URL cannot be formed is logged and skipped. An error forming the classes/ URL is logged, and
	 * the loader is returned with whatever URLs were collected, possibly none.
	 */
	private ClassLoader getGlobalClassLoader(File baseDir, ClassLoader parentLoader) {
		
		File   ejpLibDir     = new File(baseDir,"lib");
		ArrayList urlList = new ArrayList(0);

		try {
			URL     ejpClassesURL  = new URL(baseDir.toURL(), "classes/");
			File    ejpClassesDir  = new File(ejpClassesURL.getPath());

			if (ejpClassesDir.exists() && ejpClassesDir.isDirectory()) {
				urlList.add(ejpClassesURL);
			}

			File[] jarFiles = ejpLibDir.listFiles( new FilenameFilter() {
				public boolean accept(File dir, String name) {
					return(name.toLowerCase().endsWith(".jar"));
				}});

			// listFiles returns null when lib is absent or is not a directory, so such a folder
			// contributes only its classes/ entry.
			if (jarFiles != null) {
				for (int i=0; i<jarFiles.length; i++) {
					try {
						if (g_logger.isDebugEnabled()) {
							g_logger.debug(new StringBuffer()
												.append("add ")
												.append(jarFiles[i])
												.append(" to global class loader ")
												.toString());
						}
						urlList.add(jarFiles[i].toURL());

					} catch (MalformedURLException e) {
						g_logger.error(new StringBuffer()
											.append("Error using file ")
											.append(jarFiles[i])
											.toString(),
									e
							);
					}
				}
			}

		} catch (MalformedURLException e) {
			g_logger.error("Error initializing global class loader", e);
		}

		// URLs are searched in list order, so classes/ is searched before the jars.
		return(new URLClassLoader((URL[])urlList.toArray(new URL[0]), parentLoader));
	}

	/**
	 * Any Throwable during loading, including linkage errors, is logged, and the EJP is then
	 * simply left out of g_ejpList.
	 */
	private void loadEJP(File ejp, ClassLoader ejpGlobalClassLoader) {

		try {
			if (g_logger.isDebugEnabled()) {
				g_logger.debug(new StringBuffer()
						.append("trying to load EJP ")
						.append(ejp)
						.toString());
			}

			EJPWrapper    ejpWrapper = new EJPWrapper();

			ejpWrapper.load(ejp.toURL(), ejpGlobalClassLoader);
			g_ejpList.add(ejpWrapper);

		} catch (Throwable t) {
			g_logger.error(
						new StringBuffer()
							.append("Error loading ")
							.append(ejp)
							.toString(),
						t);
		}
	}
	
	/**
	 * Recurses through ejpDir. Each entry whose name ends in .ejp, whether a file or a directory,
	 * is loaded with the current loader. Every other subdirectory except lib is searched with a
	 * new loader layered over the current one. Example: root/a/x.ejp sees classes from root/a/lib
	 * and root/lib, while anything under root/b cannot see root/a/lib. Load order follows
	 * listFiles, which gives no ordering guarantee.
	 */
	private void loadEJPs(File ejpDir, ClassLoader ejpGlobalClassLoader) {
		
		File [] files = ejpDir.listFiles();

		if (files != null) {
			for (int i=0; i<files.length; i++) {
				String sLowerName = files[i].getName().toLowerCase();

				if (sLowerName.endsWith(".ejp")) {
					loadEJP(files[i], ejpGlobalClassLoader);

				} else if (files[i].isDirectory() && !sLowerName.equals("lib")) {
					loadEJPs(files[i], getGlobalClassLoader(files[i], ejpGlobalClassLoader));
				}
			}
		}
	}

	/**
	 * Calls initialize on each loaded EJP, passing its wrapper. One that throws is logged and
	 * removed through the iterator, so only initialized EJPs remain for call and closeEJPs.
	 */
	private void initEJPs() {
		for (Iterator iterator = g_ejpList.iterator(); iterator.hasNext(); ) {
			EJPWrapper ejpWrapper = (EJPWrapper) iterator.next();

			try {
				ejpWrapper.getEJP().initialize(ejpWrapper);

			} catch (Throwable t) {
				g_logger.error(
							new StringBuffer()
								.append("Error initializing EJP ")
								.append(ejpWrapper.getLocation())
								.toString(),
							t);

				iterator.remove();
			}
		}
	}

	/**
	 * Closes in reverse load order, so EJPs loaded later are closed first; a failed close is
	 * logged and the remaining EJPs are still closed.
	 */
	private void closeEJPs() {
		for (int i=g_ejpList.size()-1; i>=0; i--) {
			EJPWrapper ejpWrapper = (EJPWrapper) g_ejpList.get(i);

			try {
				ejpWrapper.getEJP().close();

			} catch (Throwable t) {
				g_logger.error(
							new StringBuffer()
								.append("Error closing EJP ")
								.append(ejpWrapper.getLocation())
								.toString(),
							t);
			}
		}
	}

	/**
	 * Replaces the list and builds the root loader over the manager's own class loader. It then
	 * loads every EJP before initializing any, so each initialize runs only after all loading is
	 * done.
	 */
	public void start(File baseDir) {

		g_ejpList = new ArrayList();

		loadEJPs(baseDir, getGlobalClassLoader(baseDir, getClass().getClassLoader()));
		initEJPs();
	}
	
	/**
	 * Skips closing when start never ran, but Cumulus.CumulusStop is called either way; clearing
	 * the list means later lookups find nothing.
	 */
	public void stop() {

		if (g_ejpList != null) {
			closeEJPs();
			g_ejpList.clear();
		}

		Cumulus.CumulusStop();
	}	

	/**
	 * Resolves the target by ID first and falls back to name, so an ID match wins; when only the
	 * name matches, getEJPWrapperByID has already logged a not-found warning. Returns null when
	 * nothing matches, which a caller cannot tell apart from a command that returned null. Command
	 * failures are logged with the EJP location and rethrown unchanged.
	 */
	public String call(String sEJPIDorName, String sCommand) throws Throwable {

		EJPWrapper ejpWrapper;

		if (null == (ejpWrapper = getEJPWrapperByID(sEJPIDorName))) {
			ejpWrapper = getEJPWrapperByName(sEJPIDorName);
		}
		
		if (ejpWrapper == null)  {
			return(null);
		}

		String sReturn = null;

		try {
			sReturn = ejpWrapper.getEJP().executeScriptingCommand(sCommand);

		} catch (Throwable t) {
			if (g_logger != null) {
				g_logger.error(
						new StringBuffer()
						.append("Error calling EJP ")
						.append(ejpWrapper.getLocation())
						.toString(),
						t);
			}

			throw t;
		}

		return(sReturn);
	}

	public static EJPManager getInstance() {
		return(g_ejpManager);
	}
	
	/**
	 * Returns the first wrapper whose EJP ID equals sEJPID. Wrappers whose getEJP or getID throws
	 * are skipped silently. A null argument or no match returns null and logs a warning.
	 */
	public EJPWrapper getEJPWrapperByID(String sEJPID) {
		EJPWrapper result = null;

		if (sEJPID != null) {

			Iterator iterator = g_ejpList.iterator();

			while (iterator.hasNext() && (result == null)) {
				EJPWrapper ejpWrapper = (EJPWrapper) iterator.next();

				try {
					if (sEJPID.equals(ejpWrapper.getEJP().getID())) {
						result = ejpWrapper;
					}

				} catch (Throwable t) {
					/* do nothing */
				}
			}
		}

		if ((g_logger != null) && (result == null)) {
			g_logger.warn(new StringBuffer()
								.append("EJP id ")
								.append(sEJPID)
								.append(" not found")
								.toString()
					);
		}

		return(result);
	}

	/**
	 * Same search as getEJPWrapperByID, but it compares getName instead of getID.
	 */
	public EJPWrapper getEJPWrapperByName(String sEJPName) {
		EJPWrapper result = null;

		if (sEJPName != null) {
			
			Iterator iterator = g_ejpList.iterator();

			while (iterator.hasNext() && (result == null)) {
				EJPWrapper ejpWrapper = (EJPWrapper) iterator.next();

				try {
					if (sEJPName.equals(ejpWrapper.getEJP().getName())) {
						result = ejpWrapper;
					}

				} catch (Throwable t) {
					/* do nothing */
				}
			}
		}

		if ((g_logger != null) && (result == null)) {
			g_logger.warn(new StringBuffer()
								.append("EJP \"")
								.append(sEJPName)
								.append("\" not found")
								.toString()
					);
	}

		return(result);
}

	/**
	 * Sets the system look and feel, ignoring failures, calls CumulusStart, then starts from the
	 * directory named by the EJP_DIRECTORY_PATH property. setInited runs in finally, so it is
	 * reached whether startup succeeds or throws. An unset property makes new File throw
	 * NullPointerException, which is rethrown after setInited.
	 */
	public static void startup() throws Throwable {
		
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch(Exception x) {
			/* do nothing */
		}
		
		try {
			com.norridex.cumulus.Cumulus.CumulusStart();
			
			String sEJPDirectoryPath = System.getProperty(EJP_DIRECTORY_PATH);

			getInstance().start(new File(sEJPDirectoryPath));

		} catch (Throwable t) {
			throw t;

		} finally {
			setInited();
		}
	}
	
	public static void shutdown() {
		getInstance().stop();
	}

	public static String callEJP(String sEJPIDorName, String sCommand) throws Throwable {
		return(getInstance().call(sEJPIDorName, sCommand));
	}

	/**
	 * Delegates to the native setInitedN; startup reaches this on success and on failure alike.
	 */
	public static void setInited() {
		setInitedN();
	}

	private static native void setInitedN();

	/**
	 * Loads a class by name, turning ClassNotFoundException into NoClassDefFoundError so it can be
	 * used from a static initializer.
	 */
	static Class class$(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	static Class class$com$canto$cumulus$ejp$EJPManager;

	/**
	 * Rewrites the log configuration so that ${APPLICATION_HOME}, ${APPDATA_HOME} and ${LOGS_HOME}
	 * become the values of the matching system properties.
	 */
	private static class ConfigurationFilter implements LogConfigFilter {

		public Reader filterConfiguration(Reader inConfiguration) {

			String aPlaceholders[][] = new String[][] {
					{"${APPLICATION_HOME}", System.getProperty(APP_HOME_PATH)    },
					{"${APPDATA_HOME}"    , System.getProperty(APPDATA_HOME_PATH)},
					{"${LOGS_HOME}"       , System.getProperty(LOGS_HOME_PATH)   }
			};

			try {
				BufferedReader reader = new BufferedReader(inConfiguration);
				StringBuffer   buffer = new StringBuffer();
				String         sLine;

				// Each line is scanned left to right. At each step the earliest placeholder at or
				// after startPos is replaced, the text before it is copied, and scanning resumes
				// after it. Example: "${LOGS_HOME}/a-${APPDATA_HOME}.log" first matches LOGS_HOME
				// at 0, and startPos becomes 12. It then copies "/a-", replaces APPDATA_HOME at 15
				// and sets startPos to 30, then copies ".log".
				while (null != (sLine = reader.readLine())) {
					int startPos = 0;
					int bestPos;

					do {
						bestPos = -1;
						int bestIndex = 0;
						
						for (int i = 0; i < aPlaceholders.length; i++) {
							int pos = sLine.indexOf(aPlaceholders[i][0], startPos);

							// Skips placeholders that are not found and those not earlier than the
							// current best, so on equal positions the one listed first wins.
							if ((pos == -1) || ((pos >= bestPos) && (bestPos != -1))) {
								continue;
							}

							bestPos = pos;
							bestIndex = i;
						}

						if (bestPos != -1) {
							buffer.append(sLine.substring(startPos, bestPos));
							// The inserted value is not rescanned for placeholders, and an unset
							// property is appended by StringBuffer as the text null.
							buffer.append(aPlaceholders[bestIndex][1]);

							startPos = bestPos + aPlaceholders[bestIndex][0].length();
						}
					} while(bestPos != -1);
					
					// Every line, the last included, ends with a single newline in the result,
					// whatever its original line ending.
					buffer.append(sLine.substring(startPos)).append("\n");
				}

				return(new StringReader(buffer.toString()));
				
			} catch (Exception e) {
				e.printStackTrace();
				System.err.println(new StringBuffer()
						.append("Error reading log configuration")
						.append(e.getMessage())
						.toString()
				);
			}

			// On a read error the original reader is returned instead of the rewritten text.
			return(inConfiguration);
		}
	}
}
