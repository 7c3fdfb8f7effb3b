/*
 * Callback for a single, argument-free notice that some state has changed.
 */
package com.norridex.common.utils.ui.swing.dialogs.itemeditor.utils;

import java.util.EventListener;

public interface StateChangeListener extends EventListener {
	void stateChanged();
}
