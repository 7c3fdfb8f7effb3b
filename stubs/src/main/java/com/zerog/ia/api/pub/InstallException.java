// Stand-in for the installer's InstallException (the installer API is not served by any registry):
// the failure a custom code action reports to the installer.
package com.zerog.ia.api.pub;

public class InstallException extends Exception {
	public InstallException(String message) {
		super(message);
	}
}
