/*
 * Looks up the installed version of a product in a properties file named versions.txt in the
 * install directory and stores it, as a Version object, in an installer variable. The lookup is
 * skipped when either the id list or the directory is empty, and the variable is left unset when
 * no version is found.
 */
package com.norridex.ia.customcode.actions;

import com.norridex.ia.customcode.utils.Version;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.StringTokenizer;

public class GetInstalledProductVersionCommand extends CustomCodeAction {
	
	public void install(InstallerProxy ip) throws InstallException {
		String productIdList = ip.substitute("$VERSIONS_TXT_PRODUCT_ID$");  // comma separated product ids
		String installDirectory = ip.substitute("$USER_INSTALL_DIR$");
		Version productVersion = null;
		if (!productIdList.equals("") && !installDirectory.equals("")) {
			productVersion = getProductVersion(productIdList, installDirectory);
			if (productVersion != null) {
				ip.setVariable("$INSTALLED_PRODUCT_VERSION$", productVersion);
			}
		}
	}

	public void uninstall(UninstallerProxy up) throws InstallException {}

	public String getInstallStatusMessage() {
		return null;
	}

	public String getUninstallStatusMessage() {
		return null;
	}
	
	/**
	 * Returns the version of the first id in the list that has an entry in versions.txt. For
	 * "12,7", com.norridex.product.12.version is tried before com.norridex.product.7.version. Returns
	 * null when the file is missing, no id matches, or reading fails.
	 */
	private Version getProductVersion(String productIdList, String installDirectory)
	{
		Properties versions = new Properties();
		File versionFile = new File(installDirectory, "versions.txt");
		if (versionFile.exists()) {
			try {
				FileInputStream versionStream = new FileInputStream(versionFile);
				try {
					// The stream is closed in finally even when load fails; an IOException from
					// either call is caught below and results in null.
					versions.load(versionStream);
				} finally {
					versionStream.close();
				}
				// Tokens are not trimmed, so in "12, 7" the second lookup uses an id with a
				// leading space.
				StringTokenizer productIdTokenizer = new StringTokenizer(productIdList, ",");
				while(productIdTokenizer.hasMoreElements()) {
					String productId = productIdTokenizer.nextToken();
					if (versions.getProperty("com.norridex.product." + productId + ".version") != null) {
						return new Version(versions.getProperty("com.norridex.product." + productId + ".version"));
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
