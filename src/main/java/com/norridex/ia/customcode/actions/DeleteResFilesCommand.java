/*
 * During install, walks the install directory, or the overwrite directory if one is set, and
 * deletes every .res file found below a directory whose name ends in .lproj. Symbolic links and
 * anything that cannot be resolved are skipped, so a linked tree is not visited twice.
 */
package com.norridex.ia.customcode.actions;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.IOException;

public class DeleteResFilesCommand extends CustomCodeAction {

	public void install(InstallerProxy ip) throws InstallException {
		String overwriteUserInstallDir = ip.substitute("$OVERWRITE_USER_INSTALL_DIR$");
		String installDir = null;

		if (overwriteUserInstallDir != null && !overwriteUserInstallDir.equals("")) {
			installDir = overwriteUserInstallDir;
		} else {
			installDir = ip.substitute("$USER_INSTALL_DIR$");
		}

		// Without canonicalizing the root, a root path through a link or with "." parts would
		// differ from its canonical path, so isLink would reject the root and nothing would be
		// deleted.
		File root = new File(installDir);
		try {
			// resolve the install directory so its children can be compared against canonical paths
			root = root.getCanonicalFile();
		} catch (IOException e) {
			// keep the path as given
		}
		deleteResFilesRecursively(root, false, false);
	}

	public void uninstall(UninstallerProxy up) throws InstallException {
	}

	public String getInstallStatusMessage() {
		return "DeleteResFiles Command";
	}

	public String getUninstallStatusMessage() {
		return "DeleteResFiles UninstallCommand";
	}

	/**
	 * A file counts as a link when its absolute and canonical paths differ; missing files and
	 * resolution errors count as links too.
	 */
	private static boolean isLink(File f) {
		try {
			if (!f.exists()) {
				// treated as a broken link
				return true;
			}

			String canoniPath = f.getCanonicalPath();
			return !f.getAbsolutePath().equals(canoniPath);
		} catch (IOException e) {
			// assume it is a link...
		}
		return true;
	}

	/**
	 * The flags carry down the recursion: once a directory name ends with ".lproj", every .res
	 * file below it qualifies, e.g. a/English.lproj/sub/x.res is deleted but a/x.res is not.
	 */
	private static void deleteResFilesRecursively(File cur, boolean inLproj, boolean inConf) {
		// links are skipped, so res files are only handled once
		if (!isLink(cur)) {
			if (cur.isDirectory()) {
				if (cur.getName().endsWith(".lproj")) {
					inLproj = true;
				}
				if (cur.getName().equalsIgnoreCase("conf")) {
					inConf = true;
				}
				File[] files = cur.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteResFilesRecursively(files[i], inLproj, inConf);
				}
			} else if (inLproj &&
					cur.getName().endsWith(".res")) {
				cur.delete();
			}
		}
	}

	public static void main(String[] args) {
		// Runs the walk on a fixed local test path.
		deleteResFilesRecursively(new File("V:\\Test"), false, false);
	}
}
