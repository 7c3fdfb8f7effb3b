// Stand-in for the installer's NonfatalInstallException (the installer API is not served by any
// registry): a failure after which the installation goes on.
package com.zerog.ia.api.pub;

public class NonfatalInstallException extends InstallException {
	public NonfatalInstallException(String message) {
		super(message);
	}
}
