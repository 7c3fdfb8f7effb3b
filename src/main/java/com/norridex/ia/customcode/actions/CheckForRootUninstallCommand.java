/*
 * In uninstall only, runs the external id command and collects its standard output on a reader
 * thread. Unless that output starts with "uid=0(", meaning the user is root, it prints a message
 * and exits the JVM with status 1; install does nothing.
 */
package com.norridex.ia.customcode.actions;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

public class CheckForRootUninstallCommand extends CustomCodeAction {
	public void install(InstallerProxy ip) throws InstallException {
	}

	public void uninstall(UninstallerProxy up) throws InstallException {
		try {
			Process p = Runtime.getRuntime().exec("id");
			final StringWriter outWriter = new StringWriter();
			// Output is drained on a separate thread so the child process cannot block on a full
			// pipe while waitFor waits for it.
			Thread t = new Thread() {
				public void run() {
					InputStream inputStream = p.getInputStream();
					int c;
					try {
						while((c = inputStream.read()) >= 0) {
							outWriter.write(c);
						}
					} catch (IOException e) {
					}
				}
			};
			t.start();
			p.waitFor();
			// After the process ends, waits at most 2 seconds for the reader to finish before the
			// collected text is inspected.
			t.join(2000);
			if (!outWriter.toString().startsWith("uid=0(")) {
				System.out.println("");
				System.out.println("You must be superuser to run the uninstaller.");
				System.out.println("");
				System.out.flush();
				System.exit(1);
			}
		} catch (IOException e) {
			// If id cannot be run or the wait is interrupted, the trace is printed and the
			// uninstall continues without the check.
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public String getInstallStatusMessage() {
		return "CheckForRootUninstallCommand";
	}

	public String getUninstallStatusMessage() {
		return "CheckForRootUninstallCommand";
	}
}
