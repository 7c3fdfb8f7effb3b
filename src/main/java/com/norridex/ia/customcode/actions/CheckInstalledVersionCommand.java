/*
 * Checks whether the product version recorded in versions.txt lies within
 * $MIN_VERSION$..$MAX_VERSION$. It searches the comma-separated $PRODUCTS_TO_CHECK$ list in order
 * and uses the first product that has an entry, then writes "yes" or "no" to $VERSION_OK$.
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

/*
*	$MIN_VERSION$ & $MAX_VERSION$ = installed product's version must be inclusive min/max to return yes
*	$PRODUCTS_TO_CHECK$ = comma-separated list of product names to check in versions.txt
*	$VERSION_OK$=yes, if the installed version is within $MIN_VERSION$..$MAX_VERSION$
* 	$VERSION_OK$=no otherwise
*/
public class CheckInstalledVersionCommand extends CustomCodeAction {
	public void install(InstallerProxy ip) throws InstallException {
		String	productsToCheck = ip.substitute("$PRODUCTS_TO_CHECK$");
		String	minVersionString = ip.substitute("$MIN_VERSION$");
		String	maxVersionString = ip.substitute("$MAX_VERSION$");
		String	installDir = ip.substitute("$USER_INSTALL_DIR$");
		// Stays "no" when the min version, max version or install directory is empty.
		String	result = "no";
		if (!minVersionString.equals("") && !maxVersionString.equals("") && !installDir.equals("")) {
			Version minVersion = new Version(minVersionString);
			Version maxVersion = new Version(maxVersionString);
			Version productVersion = getProductVersion(productsToCheck, installDir);
			// Here Version.equals returns an int; the test passes only when both calls return a
			// non-negative value, first product against min, then max against product.
			if (productVersion != null && productVersion.equals(minVersion) >= 0 && maxVersion.equals(productVersion) >= 0)
				result = "yes";
			else
				result = "no";
		}
		ip.setVariable("$VERSION_OK$", result);
	}

	public void uninstall(UninstallerProxy up) throws InstallException {
	}

	public String getInstallStatusMessage() {
		return null;
	}

	public String getUninstallStatusMessage() {
		return null;
	}
	
	/**
	 * Returns the version of the first comma-separated id that has a product version key, closing
	 * the stream in a finally block after loading. It returns null when the file is missing,
	 * cannot be read or no id matches; an empty productId yields no tokens and so null.
	 */
	private Version getProductVersion(String productId, String installDir) {
		Properties p = new Properties();
		File	f = new File(installDir, "versions.txt");
		if (f.exists()) {
			try {
				FileInputStream in = new FileInputStream(f);
				try { p.load(in); } finally { in.close(); }
				// StringTokenizer skips empty tokens, so "a,,b" checks a, then b.
				StringTokenizer st = new StringTokenizer(productId, ",");
				String	curProductId = null;
				while(st.hasMoreElements()) {
					curProductId = st.nextToken();
					if (p.getProperty("com.norridex.product." + curProductId + ".version") != null)
						return new Version(p.getProperty("com.norridex.product." + curProductId + ".version"));
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
