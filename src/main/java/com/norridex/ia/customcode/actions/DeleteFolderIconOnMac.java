/*
 * Deletes every regular file whose name starts with "Icon" directly inside $FOLDER_WITH_ICON$,
 * without going into subfolders; main does the same for a path argument.
 */
package com.norridex.ia.customcode.actions;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

public class DeleteFolderIconOnMac extends CustomCodeAction {

	public void install(InstallerProxy ip) throws InstallException {
		deleteIconInFolder(ip.substitute("$FOLDER_WITH_ICON$"));

	}

	public void uninstall(UninstallerProxy up) throws InstallException {
		deleteIconInFolder(installerProxy.substitute("$FOLDER_WITH_ICON$"));
	}

	public String getInstallStatusMessage() {
		return "DeleteFolderIconOnMac InstallCommand";
	}

	public String getUninstallStatusMessage() {
		return "DeleteFolderIconOnMac UninstallCommand";
	}
	
	private static void deleteIconInFolder(String folderPath) {
		File[] files = (new File(folderPath)).listFiles();
		// listFiles returns null when the path is not a readable directory, and then nothing
		// happens.
		if (files == null) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			if (files[i].exists() && 
				!files[i].isDirectory() &&
				files[i].getName().indexOf("Icon") == 0) {
				files[i].delete();
			}
		}
	}

	public static void main(String[] args) {
		if (args.length > 0) {
			deleteIconInFolder(args[0]);
		}
	}

}
