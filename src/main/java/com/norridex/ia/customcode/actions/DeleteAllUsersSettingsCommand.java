/*
 * Deletes a product's per-user settings folder, found under an OS-specific application-data path,
 * recursively. When $CLEANUP_USER$ is "all", it deletes it for every folder beside the current
 * home directory; otherwise only for the current user. main runs the all-users cleanup for the
 * folder given as the first argument.
 */
package com.norridex.ia.customcode.actions;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

public class DeleteAllUsersSettingsCommand extends CustomCodeAction {

	public void install(InstallerProxy ip) throws InstallException {
		deleteSettingsInAllSubFolders(ip.substitute("$PRODUCT_FOLDER$"), ip.substitute("$CLEANUP_USER$"));

	}

	public void uninstall(UninstallerProxy up) throws InstallException {
		deleteSettingsInAllSubFolders(	installerProxy.substitute("$PRODUCT_FOLDER$"),
										installerProxy.substitute("$CLEANUP_USER$"));
	}

	public String getInstallStatusMessage() {
		return "DeleteAllUsersSettings Command";
	}

	public String getUninstallStatusMessage() {
		return "DeleteAllUsersSettings UninstallCommand";
	}
	
	private static void deleteSettingsInAllSubFolders(String productFolder, String cleanupUser) {
		File userFolder = new File(System.getProperty("user.home"));
		// The parent of the home directory is taken as the folder holding every user's home, e.g.
		// /Users on macOS.
		File userFolders = userFolder.getParentFile();
		
		String settingsPath;
		// Any os.name containing "Mac" uses the Library path; every other system gets the roaming
		// AppData path.
		if (System.getProperty("os.name").indexOf("Mac") > -1) {
			settingsPath = "Library/Application Support/Canto/" + productFolder;
		}
		else {
			settingsPath = "AppData/Roaming/Canto/" + productFolder;
		}
		
		if (cleanupUser.equals("all")) {
			if (userFolders.exists() && userFolders.isDirectory()) {
				deleteSettingsOfAllUsers(userFolders, settingsPath);
			}
		}
		else {
			File file = new File(userFolder, settingsPath);
			deleteFile(file);
		}
	}

	private static void deleteSettingsOfAllUsers(File userFolders, String settingsPath) {
		File[] allUserFolders = userFolders.listFiles();
		// Every entry in the parent folder is tried, including plain files; where the settings
		// path does not exist, nothing is deleted.
		for (int i = 0; i < allUserFolders.length; i++) {
			File file = new File(allUserFolders[i], settingsPath);
			
			deleteFile(file);
		}
	}
	
	/**
	 * Depth-first: children are deleted before the directory itself, because File.delete removes
	 * only empty directories; failed deletions are ignored.
	 */
	private static void deleteFile(File file) {
		if (file.exists()) {
			if (file.isDirectory()) {
				File[] files = file.listFiles();
				for (int j = 0; files != null && j < files.length; j++) {
					deleteFile(files[j]);
				}
			}
			file.delete();
		}
	}
	
	public static void main(String[] args) {
		if (args.length > 0) {
			deleteSettingsInAllSubFolders(args[0], "all");
		}
	}

}
