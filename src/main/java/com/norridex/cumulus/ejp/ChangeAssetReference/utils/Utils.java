/*
 * Builds a new asset reference string from the settings store and the asset's current reference
 * info, using separators chosen once by operating system when the class loads. The result is a
 * prefix (server and volume, or a local drive or volume), then a folder part picked by folder
 * mode, then the file name. A caller-supplied one-element flag array reports which separator style
 * the folder part used.
 */
package com.norridex.cumulus.ejp.ChangeAssetReference.utils;

import com.norridex.common.utils.generic.OSTools;
import com.norridex.cumulus.ejp.ChangeAssetReference.panels.SettingsPanel;
import com.norridex.cumulus.utils.Str;

public class Utils {
	public static String pathDivider;
	public static String pathDividerAllAssets;

	static {
		// On Windows both dividers are a backslash; elsewhere reference segments are joined with a
		// colon, while a new folder for all assets is joined with a slash.
		if (OSTools.isWin()) {
			pathDivider = "\\";
			pathDividerAllAssets = "\\";
		} else {
			pathDivider = ":";
			pathDividerAllAssets = "/";
		}
	}

	public static String generateAssetReference(
			SettingsPanel.Store store,
			boolean[] unixPath) {
		SettingsPanel.ReferenceInfo refInfo = store.getReferenceInfo();
		StringBuffer newPath = new StringBuffer();

		if (store.getServerMode() == SettingsPanel.SERVER_MODE_NETWORK_LOCATION) { // server path
			if (OSTools.isWin()) {
				// Two leading backslashes start a Windows network path before the server name.
				newPath.append("\\\\");
			}
			if (store.isUseNewServer()) {
				newPath.append(store.getNewServer());
			} else if (refInfo != null && refInfo.isServer()) {
				newPath.append(store.getReferenceInfo().getServerName());
			} else {
				// An unknown server is written as "???" rather than failing.
				newPath.append("???");
			}

			newPath.append(pathDivider);
			if (store.isUseNewVolume()) {
				newPath.append(store.getNewVolume());
			} else if (OSTools.isWin()) {
				if (refInfo != null && refInfo.isServer()) {
					newPath.append(refInfo.getVolumeName());
				} else {
					newPath.append("???");
				}
			} else {
				// Outside Windows the volume name comes from the reference info even when it is
				// not a server reference.
				if (refInfo != null) {
					newPath.append(refInfo.getVolumeName());
				}
			}
			newPath.append(pathDivider);
		} else { // We are working with local path
			if (store.isUseLocalPath()) {
				newPath.append(store.getLocalPath());
				if (OSTools.isWin()) {
					newPath.append(':');
				}
			} else if (refInfo != null && !refInfo.isServer()) {
				if (OSTools.isWin()) {
					newPath.append(refInfo.getDriveLetter()).append(':');
				} else {
					newPath.append(refInfo.getVolumeName());
				}
			} else {
				newPath.append("???");
			}
			newPath.append(pathDivider);
		}

		StringBuffer path = new StringBuffer();
		if (store.getFolderMode() == SettingsPanel.FOLDER_MODE_DO_NOTHING) { // use folder as is
			if (refInfo != null) {
				path.append(refInfo.getPathName());
			}
		} else if (store.getFolderMode() == SettingsPanel.FOLDER_MODE_ADD_PARENT) { // add parent folder
			path.append(store.getAddParent());
			// For example, on Windows, parent "Archive" with path "Jobs" gives "Archive\Jobs".
			if (refInfo != null && refInfo.getPathName().length() > 0) {
				path.append(pathDivider).append(refInfo.getPathName());
			}
		} else if (store.getFolderMode() == SettingsPanel.FOLDER_MODE_CHANGE_PARENT) { // change parent folder
			if (refInfo != null && refInfo.getPathName().length() > 0) {
				path.append(Str.replace(refInfo.getPathName(), store.getChangeParentSource(), store.getChangeParentTarget()));
			}
		} else if (store.getFolderMode() == SettingsPanel.FOLDER_MODE_NEW_FOLDER) { // new parent folder for all assets
			path.append(store.getNewParent());
		}

		// An empty folder part puts the file name straight after the prefix and leaves the flag
		// unchanged.
		if (path.length() > 0) {
			if (store.getFolderMode() != SettingsPanel.FOLDER_MODE_NEW_FOLDER) {
				newPath.append(path);
				newPath.append(pathDivider);
				if (unixPath != null && unixPath.length > 0) {
					unixPath[0] = false;
				}
			} else {
				// a path ending in '/' replaces the whole prefix as is
				if (path.toString().endsWith("/")) {
					// In new-folder mode the server or drive prefix is discarded;
					// "/Volumes/Shared/" with file "a.jpg" yields "/Volumes/Shared/a.jpg".
					newPath = path;
				} else {
					newPath = new StringBuffer();
					newPath.append(path);
					newPath.append(pathDividerAllAssets);
				}
				if (unixPath != null && unixPath.length > 0) {
					unixPath[0] = true;
				}
			}
		}

		// Without reference info no file name is appended.
		if (refInfo != null) {
			newPath.append(refInfo.getFileName());
		}
		
		return newPath.toString();
	}

}
