package com.norridex.cumulus.c6.prefs.ui.panels.usersettings;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;

/**
 * A panel that shows one of several registered pages. Subclasses register each page under an id
 * and fetch it again by that id when the user picks it.
 */
public class ReconfigurablePanel extends JPanel
{
	protected Map<Integer, JPanel> panelRegistry = new HashMap<Integer, JPanel>();

	protected void registerPanel(int id, JPanel panel)
	{
		panelRegistry.put(id, panel);
	}

	/**
	 * Null when no page is registered under the id.
	 */
	protected JPanel getPanel(int id)
	{
		return panelRegistry.get(id);
	}
}
