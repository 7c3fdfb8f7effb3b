/*
 * Lists the installed products during an install step. install builds InstalledProducts from the
 * installer proxy, fetches its list and prints one space-separated line per entry, while uninstall
 * does nothing.
 */
package com.norridex.ia.customcode.actions;

import com.norridex.ia.customcode.utils.CantoProductInfo;
import com.norridex.ia.customcode.utils.InstalledProducts;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.util.ArrayList;
import java.util.List;

import org.jdom.JDOMException;

public class FindInstalledProductsCommand extends CustomCodeAction {

	/**
	 * Prints the name, version and id of each installed product to standard output. No installer
	 * variables are set.
	 */
	public void install(InstallerProxy ip) throws InstallException {
		InstalledProducts products = new InstalledProducts(ip);
		// The empty default means that when getInstalledProducts throws JDOMException, the trace
		// is printed, the loop runs zero times and install returns without error.
		List productsList = new ArrayList();
		try {
			productsList = products.getInstalledProducts();
		} catch (JDOMException e) {
			e.printStackTrace();
		}
		
		for (int i = 0; i < productsList.size(); i++) {
			// The list elements are CantoProductInfo objects.
			CantoProductInfo pi = (CantoProductInfo)productsList.get(i);			
			System.out.println(pi.getName() + " " + pi.getVersion() + " " + pi.getId());
		}
	}

	public void uninstall(UninstallerProxy up) throws InstallException {}

	/**
	 * Both status messages are null.
	 */
	public String getInstallStatusMessage() {
		return null;
	}

	public String getUninstallStatusMessage() {
		return null;
	}

}
