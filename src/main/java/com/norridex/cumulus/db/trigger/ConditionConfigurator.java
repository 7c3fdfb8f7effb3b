package com.norridex.cumulus.db.trigger;

import javax.swing.JPanel;

/**
 * Lets the user set up a condition: an optional panel, a validity check, and commit or cancel.
 */
public interface ConditionConfigurator
{
	String getDisplayString();

	boolean hasConfigurationPanel();

	JPanel getConfigurationPanel();

	boolean configurationIsValid();

	void finishConfiguration(boolean commit);
}
