package com.norridex.cumulus.ejp;

import java.io.File;
import java.net.URL;

/**
 * What a plug-in knows of its host: the other plug-ins, where it was loaded from and its own data
 * folder.
 */
public interface EJPContext {
	public EJP getEJPByID(String id);

	public URL getLocation();

	public File getDataFolder();
}
