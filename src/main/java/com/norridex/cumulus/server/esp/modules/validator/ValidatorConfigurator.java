package com.norridex.cumulus.server.esp.modules.validator;

import javax.swing.JPanel;

/**
 * Edits the configuration pack a ValidatorESP was created with.
 */
public interface ValidatorConfigurator
{
	JPanel getConfigurationPanel();

	/**
	 * Writes the settings into the configuration pack.
	 */
	void finishConfiguration();
}
