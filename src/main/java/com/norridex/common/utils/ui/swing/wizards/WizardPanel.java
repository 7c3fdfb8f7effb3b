package com.norridex.common.utils.ui.swing.wizards;

import java.util.Map;

import javax.swing.Action;
import javax.swing.JPanel;

/**
 * A page of a wizard. The WizardManager calls initData when the page is shown and store when it
 * is left; both work on the data map shared by all pages. A page may supply its own
 * Next/Previous/Cancel actions (null means the manager's default ones) and decides which of
 * them are enabled.
 */
public abstract class WizardPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	public abstract void initData(WizardManager wizardManager, Map dataStore);

	public abstract void store(Map dataStore);

	public abstract String getTitleHeader();

	public abstract String getTitleDescription();

	public abstract String getNextButtonLabel();

	public abstract String getPreviousButtonLabel();

	public abstract String getCancelButtonLabel();

	public boolean allowNext() {
		return true;
	}

	public boolean allowPrevious() {
		return true;
	}

	public boolean allowCancel() {
		return true;
	}

	public Action getNextAction() {
		return null;
	}

	public Action getPreviousAction() {
		return null;
	}

	public Action getCancelAction() {
		return null;
	}
}
