/*
 * Stand-in for the natives of NotifyPrefsContainer in the client's runtime library (see
 * standin.NativesAgent). PreferencesImplNatives tells PreferencesImpl of every saved path, and
 * PreferencesImpl picks the listeners by path itself, so the registered paths need no record here.
 */
package com.norridex.cumulus.prefs;

public class NotifyPrefsContainerNatives {

	public static void addPreferencesChangeListener1(NotifyPrefsContainer self, String listenerPath) {
	}

	public static void removePreferencesChangeListener1(NotifyPrefsContainer self, String listenerPath) {
	}
}
