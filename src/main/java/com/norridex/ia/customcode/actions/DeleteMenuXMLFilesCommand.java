/*
 * During install, walks the localization folder under the install directory, inside the app bundle
 * on macOS, and deletes every file at any depth whose name starts with "Menu" and ends with
 * ".xml". main runs the same walk on a fixed test path.
 */
package com.norridex.ia.customcode.actions;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

public class DeleteMenuXMLFilesCommand extends CustomCodeAction {

	public void install(InstallerProxy ip) throws InstallException {
		String installDir = ip.substitute("$USER_INSTALL_DIR$");
		String lproj;

		if (System.getProperty("os.name").indexOf("Mac") > -1) {
			lproj = "Cumulus.app/Contents/MacOS/Cumulus.lproj";
		} else {
			lproj = "Cumulus.lproj";
		}

		deleteMenuXMLFilesRecursively(new File(installDir, lproj));
	}

	public void uninstall(UninstallerProxy up) throws InstallException {
	}

	public String getInstallStatusMessage() {
		return "DeleteMenuXMLFiles Command";
	}

	public String getUninstallStatusMessage() {
		return "DeleteMenuXMLFiles UninstallCommand";
	}

	/**
	 * Directories are recursed into; a file is deleted only when both name checks pass, e.g.
	 * MenuMain.xml but not MainMenu.xml.
	 */
	private static void deleteMenuXMLFilesRecursively(File cur) {
		if (cur.isDirectory()) {
			File[] files = cur.listFiles();
			for (int i = 0; i < files.length; i++) {
				deleteMenuXMLFilesRecursively(files[i]);
			}
		} else if (cur.getName().startsWith("Menu") && cur.getName().endsWith(".xml")) {
			cur.delete();
		}
	}

	public static void main(String[] args) {
		deleteMenuXMLFilesRecursively(new File("V:\\Test"));
	}
}
