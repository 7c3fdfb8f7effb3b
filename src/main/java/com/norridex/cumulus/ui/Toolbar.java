package com.norridex.cumulus.ui;

/**
 * Wraps the application's native toolbar; see Application.getToolbar.
 */
public class Toolbar {
	private int m_native = 0;

	private Toolbar(int i) {
		m_native = i;
	}
}
