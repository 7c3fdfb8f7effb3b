// Stand-in for the installer's InstallerProxy (the installer API is not served by any registry):
// holds the installer variables, replaces "$NAME$" in text by their values and writes the install
// log that the uninstall reads back (UninstallerProxy).
package com.zerog.ia.api.pub;

import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class InstallerProxy {
	/** variable name (without the dollars) to value */
	final Map m_variables = new HashMap();
	/** names set through setVariable, in the order set */
	final Set m_setNames = new LinkedHashSet();
	private final File m_logFile;
	private DataOutputStream m_logOutput;

	/**
	 * @param variables the variables known at start, names with or without the dollars
	 * @param logFile the install log, written anew by the first getLogOutput
	 */
	public InstallerProxy(Map variables, File logFile) {
		if (variables != null) {
			for (Iterator it = variables.entrySet().iterator(); it.hasNext();) {
				Map.Entry e = (Map.Entry)it.next();
				m_variables.put(bareName((String)e.getKey()), e.getValue());
			}
		}
		m_logFile = logFile;
		CustomCodeAction.installerProxy = this;
	}

	/**
	 * Replaces each "$NAME$" by the value of the variable NAME, and by "" where NAME is not set.
	 * A "$" not followed by a name and a closing "$" stays as it is.
	 */
	public String substitute(String text) {
		if (text == null)
			return null;
		StringBuffer buf = new StringBuffer();
		int pos = 0;
		while (pos < text.length()) {
			int start = text.indexOf('$', pos);
			int end = start < 0 ? -1 : text.indexOf('$', start + 1);
			if (end < 0) {
				buf.append(text.substring(pos));
				break;
			}
			String name = text.substring(start + 1, end);
			buf.append(text.substring(pos, start));
			if (isName(name)) {
				Object value = m_variables.get(name);
				buf.append(value == null ? "" : value.toString());
				pos = end + 1;
			} else {
				buf.append('$');
				pos = start + 1;
			}
		}
		return buf.toString();
	}

	/**
	 * Sets a variable; the name may be given with or without the dollars.
	 */
	public void setVariable(String name, Object value) {
		name = bareName(name);
		m_variables.put(name, value);
		m_setNames.add(name);
	}

	/**
	 * The install log; what an action writes here its uninstall reads back in the same order.
	 */
	public DataOutput getLogOutput() {
		if (m_logOutput == null) {
			try {
				m_logOutput = new DataOutputStream(new FileOutputStream(m_logFile));
			} catch (FileNotFoundException e) {
				throw new IllegalStateException("cannot write the install log " + m_logFile + ": " + e.getMessage());
			}
		}
		return m_logOutput;
	}

	Object getVariable(String name) {
		return m_variables.get(bareName(name));
	}

	static String bareName(String name) {
		if (name.length() > 1 && name.startsWith("$") && name.endsWith("$"))
			return name.substring(1, name.length() - 1);
		return name;
	}

	private static boolean isName(String name) {
		if (name.length() == 0)
			return false;
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (!Character.isLetterOrDigit(c) && c != '_' && c != '.' && c != '-')
				return false;
		}
		return true;
	}
}
