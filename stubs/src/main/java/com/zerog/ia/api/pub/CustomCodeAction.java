// Stand-in for the installer's CustomCodeAction (the installer API is not served by any registry):
// the base of an action that the installer runs at install time and again at uninstall time.
package com.zerog.ia.api.pub;

public abstract class CustomCodeAction {
	/**
	 * The proxy of the running installation; each new InstallerProxy puts itself here.
	 */
	protected static InstallerProxy installerProxy;

	public CustomCodeAction() {
	}

	public abstract void install(InstallerProxy ip) throws InstallException;

	public abstract void uninstall(UninstallerProxy up) throws InstallException;

	public abstract String getInstallStatusMessage();

	public abstract String getUninstallStatusMessage();
}
