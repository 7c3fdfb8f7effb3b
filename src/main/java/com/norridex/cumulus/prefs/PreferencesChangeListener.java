package com.norridex.cumulus.prefs;

/**
 * Told when preferences change at, below or above the path it was registered for.
 */
public interface PreferencesChangeListener
{
	/**
	 * @param changedPath the path that changed
	 * @param listenerPath the path the listener was registered for
	 */
	void preferencesChanged(String changedPath, String listenerPath);
}
