package com.norridex.cumulus.ejp.queryeditor.dialog.panels;

import com.norridex.cumulus.utils.InvalidStateException;

import javax.swing.JPanel;

/**
 * Base of the query editor's per field type panels. Each panel edits its query condition in place;
 * the dialog asks it to check the condition before it accepts OK.
 */
@SuppressWarnings("serial")
public abstract class BasePanel extends JPanel
{
	/**
	 * Throws with a message for the user when the edited condition is not complete.
	 */
	public abstract void checkConfiguration() throws InvalidStateException;
}
