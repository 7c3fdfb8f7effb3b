/*
 * Splits the path in $CC_PATH$ at its last platform file separator, writing the parent back to
 * $CC_PATH$ and the final name to $CC_FILENAME$.
 */
package com.norridex.ia.customcode.actions;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class GetPathAndFileName extends CustomCodeAction {

	public GetPathAndFileName() {
		super();
	}

	public void install(InstallerProxy ip) throws InstallException {
		String oldPath = ip.substitute("$CC_PATH$");
		String newPath = "";
		int index = oldPath.lastIndexOf(System.getProperty("file.separator"));
		// An index of 0 or -1 leaves both variables untouched: on Unix, "/app" keeps its value,
		// while "/opt/app" becomes "/opt" and "app".
		if (index > 0) {
			String filenameTemp = oldPath.substring(index+1);
			newPath = oldPath.substring(0, index);
			ip.setVariable("$CC_PATH$", newPath);
			ip.setVariable("$CC_FILENAME$", filenameTemp);
		}
	}

	public void uninstall(UninstallerProxy up) throws InstallException {}

	public String getInstallStatusMessage() {
		return null;
	}

	public String getUninstallStatusMessage() {
		return null;
	}

}
