/*
 * Class loader for one EJP. It reads the EJP's manifest, records its Main-Class and adds the EJP's
 * class location as its only URL, delegating everything else to the parent loader given by the
 * caller. createMainClass then loads the recorded main class through it.
 */
package com.norridex.cumulus.ejp;

import com.norridex.common.utils.log.Logging;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.JarURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.apache.log4j.Logger;

public class EJPClassLoader extends URLClassLoader {

	/**
	 * Messages are logged through the logger for the EJPManager class name.
	 */
	private static Logger g_logger = Logging.getLogger((EJPClassLoader.class$com$canto$cumulus$ejp$EJPManager == null) ? (EJPClassLoader.class$com$canto$cumulus$ejp$EJPManager = class$("com.norridex.cumulus.ejp.EJPManager")) : (EJPClassLoader.class$com$canto$cumulus$ejp$EJPManager));

	private URL    m_ejpURL   = null;
	private String m_mainClassName = null;

	/**
	 * A base URL ending in / is treated as an unpacked EJP: its manifest is read from
	 * META-INF/MANIFEST.MF and its classes come from classes/. Any other URL is opened as a jar,
	 * and the jar itself becomes the class path. IO and URL errors are printed and swallowed,
	 * leaving a loader with no URLs of its own.
	 */
	public EJPClassLoader(URL baseURL, ClassLoader parentLoader) throws MalformedURLException {

		super(new URL[0],parentLoader);

		m_ejpURL = baseURL;

		 try {
		 	Manifest manifest;
		 	URL classesURL;

		 	if (baseURL.toString().endsWith("/")) {
				URL manifestURL;
			 	
				manifestURL = new URL(baseURL, "META-INF/MANIFEST.MF");
			 	InputStream manifestStream = manifestURL.openStream();
			 	try {
			 		manifest = new Manifest(manifestStream);
			 	} finally {
			 		manifestStream.close();
			 	}
			 	classesURL = new URL(baseURL, "classes/");

		 	} else {
			 	URL jarURL = new URL("jar","",baseURL.toString() + "!/");			    
			 	JarURLConnection uc = (JarURLConnection)jarURL.openConnection();
			 	manifest = uc.getManifest();
			 	classesURL = baseURL;
		 	}
		 	
		 	// The class location is added only when a manifest was found; without one, or without
		 	// a Main-Class entry, createMainClass returns null.
		 	Attributes attr = (manifest != null) ? manifest.getMainAttributes() : null;

			if (attr != null) {
				m_mainClassName = attr.getValue(Attributes.Name.MAIN_CLASS);
				
				if (g_logger.isDebugEnabled()) {
					g_logger.debug(new StringBuffer()
								.append("create class loader for ")
								.append(baseURL)
								.append(" including ")
								.append(classesURL)
								.toString()
						);
				}

			 	addURL(classesURL);
			}
			
 		} catch (MalformedURLException e) {
 			e.printStackTrace();
 		} catch (IOException e) {
 			e.printStackTrace();
 		}
		
	}

	public URL getEJPURL() {
		return(m_ejpURL);
	}

	/**
	 * Returns the main Class loaded with normal parent-first delegation, so a parent's class of
	 * the same name takes precedence.
	 */
	public Class createMainClass() throws IOException, ClassNotFoundException, NoSuchMethodException, InvocationTargetException {

		if (m_mainClassName != null) {
			return loadClass(m_mainClassName);
		}

		return(null);
	}
	
 	/** generated */
 	static Class class$com$canto$cumulus$ejp$EJPManager;
 	
 	/** generated */
 	static Class<?> class$(String className) {
 		try {
 			return Class.forName(className);
 		} catch (ClassNotFoundException e) {
 			throw new NoClassDefFoundError(e.getMessage());
 		}
 	}
}
