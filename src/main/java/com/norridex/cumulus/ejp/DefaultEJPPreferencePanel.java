package com.norridex.cumulus.ejp;

import com.norridex.cumulus.modules.ejpregistries.EJPPreferencePanel;

import javax.swing.Icon;

/**
 * Superclass for preference panels of EJPs. Automatically
 * takes the name of an EJP. The name of the EJP is
 * automatically used as the name of the panel. Make sure
 * to override <code>getName</code> if you need a different
 * panel name. Also, you need to override the method <code>getIcon</code>
 * if you want to return an icon (it always returns <code>null</code>
 * by default).
 *
 */

public abstract class DefaultEJPPreferencePanel implements EJPPreferencePanel {
	/**
	 * Never reassigned here; getName reads it on every call.
	 */
	protected EJP ejp;

	/**
	 * Create new preference panel for given EJP.
	 * @param ejp the EJP this preference panel belongs to
	 */
	public DefaultEJPPreferencePanel(EJP ejp) {
		// Not checked for null; a null EJP makes getName throw NullPointerException.
		this.ejp = ejp;
	}

	/**
	 * @return This implementation always returns <code>null</code>.
	 */
	public Icon getIcon() {
		return null;
	}

	/**
	 * This implementation returns the name of the EJP that is returned
	 * by <code>getName</code>.
	 */
	public String getName() {
		// Follows the EJP's current name rather than a copy taken at construction.
		return ejp.getName();
	}

}
