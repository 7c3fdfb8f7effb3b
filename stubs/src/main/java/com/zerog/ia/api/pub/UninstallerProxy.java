// Stand-in for the installer's UninstallerProxy (the installer API is not served by any registry):
// gives an action at uninstall time what it wrote to the install log at install time.
package com.zerog.ia.api.pub;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class UninstallerProxy {
	private final File m_logFile;
	private DataInputStream m_logInput;

	/**
	 * @param logFile the install log written through InstallerProxy.getLogOutput
	 */
	public UninstallerProxy(File logFile) {
		m_logFile = logFile;
	}

	/**
	 * The install log from its start; a missing log reads as empty.
	 */
	public DataInput getLogInput() {
		if (m_logInput == null) {
			InputStream in;
			try {
				in = new FileInputStream(m_logFile);
			} catch (FileNotFoundException e) {
				in = new ByteArrayInputStream(new byte[0]);
			}
			m_logInput = new DataInputStream(in);
		}
		return m_logInput;
	}
}
