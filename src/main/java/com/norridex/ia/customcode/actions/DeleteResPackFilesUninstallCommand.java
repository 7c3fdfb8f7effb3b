/*
 * Records the chosen install directory during installation, then reads it back during
 * uninstallation and deletes localized .res and .pack files beneath it. Installation must write
 * exactly one UTF string to the installer log, because uninstallation reads one string back and
 * uses it as the root of a recursive walk.
 */
package com.norridex.ia.customcode.actions;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.NonfatalInstallException;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.File;
import java.io.IOException;

public class DeleteResPackFilesUninstallCommand extends CustomCodeAction {
	public DeleteResPackFilesUninstallCommand() {
	}

	public void install(InstallerProxy ip) throws InstallException {
		String xmlDir = ip.substitute("$OVERWRITE_USER_INSTALL_DIR$");
		// An empty or null override falls back to the default install directory, so the override
		// is logged only when it is actually set.
		if (xmlDir == null || xmlDir.equals("")) {
			xmlDir = ip.substitute("$USER_INSTALL_DIR$");
		}
		DataOutput logger = ip.getLogOutput();
		try {
			logger.writeUTF(xmlDir);
		} catch (IOException e) {
			System.err.println("DeleteResPackFilesUninstallCommand: ");
			e.printStackTrace();
			throw new NonfatalInstallException("DeleteResPackFilesUninstallCommand ERROR");
		}
	}
	
	// *.res for inside *.lproj folder
	// *.pack for inside conf folder
	private static void deleteResPackFilesRecursively(File f, boolean isInResFolder, boolean isInConfFolder)
	{
		if (f.isDirectory()) {
			// The .lproj suffix is matched case-sensitively, while conf is matched in any case.
			if (f.getName().endsWith(".lproj")) {
				isInResFolder = true;
			}
			if (f.getName().equalsIgnoreCase("conf")) {
				isInConfFolder = true;
			}
			File[] children = f.listFiles();
			for (int i = 0; i < children.length; i++) {
				deleteResPackFilesRecursively(children[i], isInResFolder, isInConfFolder);
			}
		}
		else {
			if ((isInResFolder && f.getName().endsWith(".res"))
					|| (isInConfFolder && f.getName().endsWith(".pack"))) {
				f.delete();
			}
		}
	}
	
	public static void main(String[] args)
	{
		deleteResPackFilesRecursively(new File("V:\\Test"), false, false);
	}

	public void uninstall(UninstallerProxy up) throws InstallException {
		DataInput logger = up.getLogInput();
		try {
			String xmlDir = logger.readUTF();
			deleteResPackFilesRecursively(new File(xmlDir), false, false);
			
		} catch (IOException e) {
			System.err.println("DeleteResPackFilesUninstallCommand: ");
			e.printStackTrace();
			throw new NonfatalInstallException("DeleteResPackFilesUninstallCommand ERROR");
		}
	}

	public String getInstallStatusMessage() {
		return null;
	}

	public String getUninstallStatusMessage() {
		return null;
	}
}
