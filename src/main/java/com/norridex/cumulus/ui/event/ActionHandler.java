package com.norridex.cumulus.ui.event;

import java.awt.event.ActionEvent;

/**
 * Handles the command of a menu item or toolbar button.
 */
public interface ActionHandler {

	void handleAction(ActionEvent event);
}
