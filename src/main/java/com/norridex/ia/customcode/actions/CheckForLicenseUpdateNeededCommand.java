/*
 * Decides whether a license update is needed. It reads the versions.txt properties file in the
 * install directory and takes the version of the first listed product id found there. It compares
 * that version with $LICENSE_VERSION$ by major, then minor, then revision number, and writes "yes"
 * or "no" to $LICENSE_UPDATE_NEEDED$.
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
*	$LICENSE_UPDATE_NEEDED$=no, if versions.txt has the same or a later version than $LICENSE_VERSION$
* 	$LICENSE_UPDATE_NEEDED$=yes otherwise
*/
public class CheckForLicenseUpdateNeededCommand extends CustomCodeAction {
	public void install(InstallerProxy ip) throws InstallException {
		String	productId = ip.substitute("$VERSIONS_TXT_PRODUCT_ID$");
		String	installDir = ip.substitute("$USER_INSTALL_DIR$");
		String	curVersionString = ip.substitute("$LICENSE_VERSION$");
		// Defaults to "yes"; it stays so when the product id list or install directory is empty,
		// or when no product version is found.
		String	result = "yes";
		if (!productId.equals("") && !installDir.equals("")) {
			Version curVersion = new Version(curVersionString);
			Version productVersion = getProductVersion(productId, installDir);
			// The comparison is ordered by field: installed 6.1.0 against license 6.0.9 gives "no"
			// because minor 1 > 0, while 6.0.2 against 6.0.3 keeps "yes".
			if (productVersion != null && (productVersion.getMajorNumber() > curVersion.getMajorNumber() || 
				(productVersion.getMajorNumber() == curVersion.getMajorNumber() &&
				(productVersion.getMinorNumber() > curVersion.getMinorNumber() || 
				(productVersion.getMinorNumber() == curVersion.getMinorNumber() &&
				productVersion.getRevisionNumber() >= curVersion.getRevisionNumber())))))
				result = "no";
		}
		ip.setVariable("$LICENSE_UPDATE_NEEDED$", result);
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
	 * Splits productId on commas and returns the version of the first token that has a product
	 * version key. It returns null when the file is missing, cannot be read or no token matches.
	 */
	private Version getProductVersion(String productId, String installDir) {
		Properties p = new Properties();
		File	f = new File(installDir, "versions.txt");
		if (f.exists()) {
			try {
				p.load(new FileInputStream(f));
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
