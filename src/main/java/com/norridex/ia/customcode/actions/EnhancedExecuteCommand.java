/*
 * Runs the command held in an installer variable and captures its standard error and standard
 * output into two installer variables. One thread waits for the process while two others drain its
 * streams byte by byte into string buffers. The install thread joins the waiter for up to a
 * configurable timeout, then gives each reader at most two seconds before reading the buffers.
 */
package com.norridex.ia.customcode.actions;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.NonfatalInstallException;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

public class EnhancedExecuteCommand extends CustomCodeAction {
	/**
	 * This is the default timeout; join(0) waits with no time limit, so install blocks until the
	 * process ends unless $COMMAND_TIMEOUT_MS$ is set.
	 */
	static final int TIMEOUT_MILLIS = 0;

	public EnhancedExecuteCommand() {
		super();
	}

	public void install(InstallerProxy ip) throws InstallException {
		try {
			int timeoutmillis = TIMEOUT_MILLIS;
			String timeout = ip.substitute("$COMMAND_TIMEOUT_MS$");
			if (!timeout.equals("")) {
				// A non-numeric value throws NumberFormatException, which the outer catch reports
				// as a nonfatal install error.
				timeoutmillis = Integer.parseInt(timeout);
			}
			String command = ip.substitute("$COMMAND_TO_EXECUTE$");
			if (command.equals("")) {
				System.err.println("EnhancedExecuteCommand: $COMMAND_TO_EXECUTE$ not set!");
				return;
			}

			final Process p = Runtime.getRuntime().exec(command);

			Thread process = new Thread() {
				public void run() {
					try {
						p.waitFor();
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
			};

			final StringWriter errWriter = new StringWriter();
			final StringWriter outWriter = new StringWriter();

			// Each stream is drained on its own thread so that unread output does not fill the
			// pipe and stall the process while it is being waited for.
			Thread errorStream = new Thread() {
				public void run() {
					InputStream is = p.getErrorStream();
					int i = 0;
					try {
						while ((i = is.read()) >= 0)
							errWriter.write(i);
					} catch (IOException e) {
					}
				}
			};

			Thread outputStream = new Thread() {
				public void run() {
					InputStream is = p.getInputStream();
					int i = 0;
					try {
						while ((i = is.read()) >= 0)
							outWriter.write(i);
					} catch (IOException e) {
					}
				}
			};

			process.start();
			errorStream.start();
			outputStream.start();

			// If the timeout elapses first, the variables receive whatever text has been read so
			// far, and the process is left running.
			process.join(timeoutmillis);
			errorStream.join(2000);
			outputStream.join(2000);
			String errMessage = errWriter.toString();
			String outMessage = outWriter.toString();

			ip.setVariable("CC_STD_ERR", errMessage);
			ip.setVariable("CC_STD_OUT", outMessage);

		} catch (Exception e) {
			throw new NonfatalInstallException("Execute Command Custom Code Failed while reading Error Stream");
		}

	}

	public void uninstall(UninstallerProxy up) throws InstallException {

	}

	public String getInstallStatusMessage() {
		return "Execute Command";
	}

	public String getUninstallStatusMessage() {
		return "Execute Command";
	}
}
