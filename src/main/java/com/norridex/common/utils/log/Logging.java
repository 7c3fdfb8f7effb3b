package com.norridex.common.utils.log;

import com.norridex.common.utils.exceptions.ConfigurationException;
import com.norridex.common.utils.io.FileWatcher;
import com.norridex.cumulus.utils.Str;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.net.URL;
import java.util.Enumeration;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.helpers.NullEnumeration;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * Small utility to configure Log4j.
 *
 * Using Log4j requires a configuration file, possibly specified by a system
 * property (<code>com.norridex.log4j.configuration</code>). If the system property
 * is unset, the file log4j.xml is searched in the classpath, in the current
 * directory and next to the classes directory. A configuration file read from
 * disk is also watched for future changes.
 */
public class Logging {

	static Logger logger = null;
	private static LogConfigFilter configFilter = null;

    /**
     * log4j counts as configured when the root logger or any existing logger has an appender;
     * log4j reports "no appenders" as a NullEnumeration.
     */
    private static boolean isLog4jConfigured() {
    	Enumeration en = Logger.getRoot().getAllAppenders();
    	
        if (en != null && !(en instanceof NullEnumeration)) {
    		return true;
    	}

    	en = LogManager.getCurrentLoggers();
    	while (en.hasMoreElements()) {
    		Logger logger = (Logger)en.nextElement();
    		
            if (!(logger.getAllAppenders() instanceof NullEnumeration)) {
        		return true;
        	}
    	}
    	return false;
    }

	/** Get a logger in given category using preselected logging technology.
	 * 
	 * @param categoryName the category
	 * @return the {@link Logger}
	 */
	public synchronized static Logger getLogger(String categoryName) {
		
		// The static logger doubles as the initialized flag. Because this method is synchronized,
		// configuration is tried at most once here, and never when log4j was already set up
		// elsewhere.
		if (logger == null) {
			if (!isLog4jConfigured()) {
				configureLog4j();
			}
			
			logger = Logger.getLogger(Logging.class.getName());
		}
		
        return Logger.getLogger(categoryName);
	}

	/** Check if the system has been configured with logging.
	 * 
	 * @return true once logging has been initialized by a call to getLogger
	 */
	public static boolean isConfigured() {
		return logger != null;
	}
	
	/** Get a logger in the category of the supplied class name.
	 * 
	 * @param clazz is the class to use for the category name of the logger
	 * @return the {@link Logger}
	 */
	public static Logger getLogger(Class clazz) {
		return getLogger(clazz.getName());
	}
	
	/**
	 * Will load a log4j configuration file. Unless the com.norridex.log4j.configuration system property
	 * is set, the file log4j.xml is searched in the classpath.
	 */
	public static void configureLog4j() {

		String log4jConfig = System.getProperty("com.norridex.log4j.configuration");
		
		// An explicit path wins. If that file does not exist, nothing is configured and no other
		// location is tried.
		if (!Str.isEmpty(log4jConfig)) {
			File file = new File(log4jConfig);
			if (file.exists() && file.isFile()) {
				configureLog4j(file);
			}
		} else {
			
			URL url = Logging.class.getResource("/log4j.xml");
			// A configuration found on the classpath is loaded once and is not watched for
			// changes.
			if (url != null) {
				// The log4j.xml file is in the Classpath.
				DOMConfigurator.configure(url);
			} else {
				
				// check if log4j.xml exists in the current dir
				File file = new File("log4j.xml");
				if (file.exists()) {
					configureLog4j(file);
				} else {
					// The log4j.xml file is not in the Classpath.

					// Check if it is in the parent directory of classes.
					File myfile = null;

					URL classesURL = Logging.class.getResource("/");

					if (classesURL == null) {
						myfile = new File(".");
					}
					else {
						File classes = new File(classesURL.getFile());
						File IDEDirectory = classes.getParentFile();
						myfile = IDEDirectory;
					}

					// Now that we know where we're, try to load the log4j.xml
					// right next to the classes dir
						File conffile = new File(myfile,"log4j.xml");
						String filename = conffile.getAbsolutePath();
						// A missing file is only reported on the console; no exception is thrown,
						// so callers continue with log4j unconfigured.
						if (!conffile.exists()) {
							System.out.println("FATAL: log4j config file not found @ "+filename);
							new ConfigurationException().printStackTrace();
						} else {
							configureLog4j(conffile);
						}
				}
			}
		}
	}
		
	private static void configureLog4j(File file) {

		// Configures first so logging works before the watcher starts; every call starts another
		// watcher.
		reconfigureLog4j(file);

		ConfigFileWatcher watcher = new ConfigFileWatcher(file);
		watcher.start();
	}
		
	private static void reconfigureLog4j(File file) {
		try{	
			Reader in = new FileReader(file);
			try {
				// A filter set after the first load affects only later reloads by the watcher.
				if (configFilter != null) {
					in = configFilter.filterConfiguration(in);
				}
				final DOMConfigurator conf = new DOMConfigurator();
				conf.doConfigure(in, LogManager.getLoggerRepository());
			} finally {
				try {
					// in may by now be the filtered reader, and that is what gets closed; close
					// failures are ignored.
					in.close();
				} catch (IOException e) {
				}
			}
		} catch (FileNotFoundException e) {
			// Before getLogger has run there is no logger, so the error goes to standard error.
			if (logger != null) {
				logger.fatal("Unable to read file " + file.getAbsolutePath(), e);
			} else {
				e.printStackTrace();
			}
		}
	}
	
	public static void setConfigFilter(LogConfigFilter filter) {
		configFilter = filter;
	}

	private static class ConfigFileWatcher extends FileWatcher {

		public ConfigFileWatcher(File file) {
			super(file);
		}

		protected void onFileChange() {
			Logging.reconfigureLog4j(file);
		}
	}
}
