package com.norridex.cumulus.prefs;

/**
 * The native side's registry of the preference paths a session listens to. The runtime creates it
 * (PreferencesImpl.createNotifyPrefsContainer1) and calls PreferencesImpl.preferencesChanged when a
 * registered path changes.
 */
public class NotifyPrefsContainer
{
	/**
	 * Handle to the native object, set by the runtime.
	 */
	private long m_native = 0;

	private NotifyPrefsContainer(long nativePointer)
	{
		m_native = nativePointer;
	}

	public void addPreferencesChangeListener(String listenerPath)
	{
		addPreferencesChangeListener1(listenerPath);
	}

	private native void addPreferencesChangeListener1(String listenerPath);

	public void removePreferencesChangeListener(String listenerPath)
	{
		removePreferencesChangeListener1(listenerPath);
	}

	private native void removePreferencesChangeListener1(String listenerPath);
}
