/*
 * Stores a command and its working directory at install time and runs that command when the
 * product is uninstalled. install writes the two values as UTF strings to the installer log,
 * command first and directory second, and uninstall must read them back in that same order. During
 * uninstallation, two threads drain the process's error and output streams into buffers, which are
 * printed to standard output once it ends.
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
import java.io.InputStream;
import java.io.StringWriter;

public class ExecuteUninstallCommand extends CustomCodeAction {

	public ExecuteUninstallCommand() {
		super();
	}

	public void install(InstallerProxy ip) throws InstallException {
		try {
			String command = ip.substitute("$COMMAND_TO_EXECUTE$");
			String commandDir = ip.substitute("$COMMAND_DIR$");
			// Empty values are only reported, not rejected, so empty strings are still logged and
			// reach exec at uninstall time.
			if (command.equals("")) {
				System.err.println("ExecuteUninstallCommand: $COMMAND_TO_EXECUTE$ not set!");
			}
			if (commandDir.equals("")) {
				System.err.println("ExecuteUninstallCommand: $COMMAND_DIR$ not set!");
			}
			DataOutput logger = ip.getLogOutput();
			logger.writeUTF(command);
			logger.writeUTF(commandDir);
		} catch (Exception e) {
			System.err.println("ExecuteUninstallCommand: ");
			e.printStackTrace();
			throw new NonfatalInstallException("ExecuteUninstallCommand ERROR");
		}
	}

	public void uninstall(UninstallerProxy up) throws InstallException {
		try {
			DataInput logger = up.getLogInput();
			String command = logger.readUTF();
			String commandDir = logger.readUTF();
			// The null environment argument makes the command inherit the uninstaller's
			// environment, and the stored directory becomes its working directory.
			final Process p = Runtime.getRuntime().exec(command, null, new File(commandDir));

			final StringWriter errWriter = new StringWriter();
			final StringWriter outWriter = new StringWriter();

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
			System.out.println();
			System.out.println("Please wait while executing: " + command);
			errorStream.start();
			outputStream.start();

			// Blocks with no time limit for the process, then gives each reader at most 2 s to read
			// the rest of its stream, so that the text printed below is whole.
			p.waitFor();
			errorStream.join(2000);
			outputStream.join(2000);

			String errMessage = errWriter.toString();
			String outMessage = outWriter.toString();

			System.out.println(errMessage);
			System.out.println(outMessage);

			// Only an exit value of exactly 1 stops the whole uninstaller through System.exit; any
			// other value lets it continue.
			if (p.exitValue() == 1) {
				System.exit(1);
			}

		} catch (Exception e) {
			System.err.println("ExecuteUninstallCommand: ");
			e.printStackTrace();
		}
	}

	public String getInstallStatusMessage() {
		return "ExecuteUninstallCommand";
	}

	public String getUninstallStatusMessage() {
		return "ExecuteUninstallCommand";
	}

}
