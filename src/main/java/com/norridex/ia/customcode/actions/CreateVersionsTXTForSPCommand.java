package com.norridex.ia.customcode.actions;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;

public class CreateVersionsTXTForSPCommand extends CustomCodeAction {
	public void install(InstallerProxy ip) throws InstallException {
		String	installDir = ip.substitute("$USER_INSTALL_DIR$");
		File		f = new File(installDir, "versions.txt");
		Properties p = new Properties();
		String	productName = null;
		try {
			if (f.exists()) {
				FileInputStream in = new FileInputStream(f);
				try {
					p.load(in);
				}
				finally {
					in.close();
				}
				// The order matters: if more than one product has a key, the first in this list
				// wins; if none has one, productName stays null and nothing is written.
				String[] productNames = new String[] { "singleuser", "workgroupclient", "viewer", "enterpriseclient" };
				for (int i = 0; i < productNames.length; i++) {
					if (p.getProperty("com.norridex.product." + productNames[i] + ".version") != null) {
						productName = productNames[i];
						break;
					}
				}
			}
			else {
				// determine the product from the license file
				productName = getVersionsProductName(installDir);
			}
			if (productName != null) {
				p.setProperty("com.norridex.product." + productName + ".version", "6.0.3.1");
				p.setProperty("com.norridex.product." + productName + ".about.sp", "Service Pack 1");
				// The file is rewritten in full; Properties.store adds a timestamp comment line
				// and does not keep the original key order or comments.
				FileOutputStream out = new FileOutputStream(f);
				try {
					p.store(out, null);
				}
				finally {
					out.close();
				}
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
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
	 * Reads the license file line by line and returns the product name paired with the first label
	 * found in a line, trying labels in array order for each line. The two arrays are
	 * index-aligned, so both single-user labels map to singleuser. It falls back to singleuser
	 * when the install directory is empty, the file cannot be read or no label matches.
	 */
	private String getVersionsProductName(String installDir) {
		if (!installDir.equals("")) {
			try {
				String[]	productLabels = new String[] { "Cumulus Single User", "Cumulus 6 Single User", "Cumulus Workgroup Client",  "Cumulus Viewer", "Cumulus Enterprise Client" };
				String[]	productNames = new String[] { "singleuser", "singleuser", "workgroupclient", "viewer", "enterpriseclient" };
				// The license path depends on the OS: Windows installs keep it under conf, other
				// systems inside the application bundle.
				String licenseRelativePath = System.getProperty("os.name").toLowerCase().startsWith("win") ? "conf/license.txt" : "Cumulus.app/Contents/MacOS/conf/license.txt";
				for (int i = 0; i < productLabels.length; i++) {
					BufferedReader br = new BufferedReader(new FileReader(new File(installDir, licenseRelativePath)));
					String	line = br.readLine();
					while (line != null) {
						// check for usage type
						for (int j = 0; j < productLabels.length; j++) {
							if (line.indexOf(productLabels[j]) != -1) {
								return productNames[j];
							}
						}
						line = br.readLine();
					}
				}
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		return "singleuser";
	}
}
