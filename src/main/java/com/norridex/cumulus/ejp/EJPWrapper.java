/*
 * Holds one loaded EJP and is the EJPContext given to it. load makes an EJPClassLoader for the
 * EJP's URL under the directory loader and creates the main class with its no-argument
 * constructor; getEJP returns null until then. getLocation needs the EJP's class to come from an
 * EJPClassLoader, which load ensures. getDataFolder creates a per-EJP folder once and reuses it.
 */
package com.norridex.cumulus.ejp;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;

public class EJPWrapper implements EJPContext {
	private EJP m_ejp;
	private File m_dataFolder = null;
	
	public void load(URL ejpURL, ClassLoader ejpGlobalClassLoader)
		throws
		NoSuchMethodException,
		ClassNotFoundException,
		IOException,
		InvocationTargetException,
		IllegalAccessException,
		InstantiationException {
		EJPClassLoader ejpClassLoader = new EJPClassLoader(ejpURL, ejpGlobalClassLoader);
		Class ejpMainClass = ejpClassLoader.createMainClass();
		m_ejp = (EJP)ejpMainClass.newInstance();
	}

	public EJP getEJP() {
		return m_ejp;
	}

	// interface EJPContext
	public EJP getEJPByID(String ID) {
		// Goes through the manager singleton, so one EJP can reach any other loaded EJP by ID, or
		// null if there is none.
		EJPWrapper wrapper = EJPManager.getInstance().getEJPWrapperByID(ID);
		return wrapper != null ? wrapper.getEJP() : null;
	}

	/**
	 * Get the location of the EJP.
	 * The location is always specified as an URL.
	 */
	public URL getLocation() {
		EJPClassLoader ejpClassLoader = (EJPClassLoader)m_ejp.getClass().getClassLoader();
		return ejpClassLoader.getEJPURL();
	}
	
	/**
	 * Synchronized so concurrent callers create the folder once. The folder is <appdata
	 * home>/ejp/<last URL segment>, so file:/plugins/foo.ejp maps to <appdata home>/ejp/foo.ejp.
	 */
	public synchronized File getDataFolder() {
		if (m_dataFolder == null) {
			File ejpDataHome = new File(System.getProperty(EJPManager.APPDATA_HOME_PATH), "ejp");
			if (ejpDataHome.exists() == false) {
				ejpDataHome.mkdirs();
			}
			String path = getLocation().getPath();
			m_dataFolder = new File(ejpDataHome, path.substring(path.lastIndexOf('/') + 1));
			if (m_dataFolder.exists() == false) {
				m_dataFolder.mkdirs();
			}
		}
		return m_dataFolder;
	}
}
