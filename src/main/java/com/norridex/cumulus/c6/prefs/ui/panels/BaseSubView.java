package com.norridex.cumulus.c6.prefs.ui.panels;

/**
 * The editor a set panel shows for one set. BasePanel disables it when the user may not change
 * the set and destroys it when the dialog closes.
 */
public interface BaseSubView
{
	public void setChildsEnabled(boolean enabled);

	public void destroy();
}
