// Stand-in for the installer's CustomCodePanelProxy (the installer API is not served by any
// registry): gives a custom code panel the installer's variables, its texts and its window.
package com.zerog.ia.api.pub;

import java.awt.Frame;

public class CustomCodePanelProxy {
	private final InstallerProxy m_installerProxy;
	private final Frame m_frame;

	/**
	 * @param installerProxy holds the variables, which also give the panel's texts (getValue)
	 * @param frame the installer's window
	 */
	public CustomCodePanelProxy(InstallerProxy installerProxy, Frame frame) {
		m_installerProxy = installerProxy;
		m_frame = frame;
	}

	/**
	 * The GUIAccess service; null for any other.
	 */
	public Object getService(Class serviceClass) {
		if (serviceClass != GUIAccess.class)
			return null;
		return new GUIAccess() {
			public Frame getFrame() {
				return m_frame;
			}
		};
	}

	/**
	 * The text stored under the key (a variable of that name), or null.
	 */
	public String getValue(String key) {
		Object value = m_installerProxy.getVariable(key);
		return value == null ? null : value.toString();
	}

	public String substitute(String text) {
		return m_installerProxy.substitute(text);
	}

	public void setVariable(String name, Object value) {
		m_installerProxy.setVariable(name, value);
	}
}
