/*
 * Stand-in for the natives of LanguageManager in the client's runtime (see standin.NativesAgent):
 * the languages the client offers, by language ID (entry 0 is the runtime's "no language").
 */
package com.norridex.cumulus.utils;

public class LanguageManagerNatives {
	/** locale, display name, info property list of the client's own resources (none: partly supported) */
	private static final String[][] LANGUAGES = {{"", "", ""}, {"en", "English", "en.lproj/InfoPlist.strings"},
			{"de", "Deutsch", "de.lproj/InfoPlist.strings"}, {"fr", "Fran\u00e7ais", "fr.lproj/InfoPlist.strings"}, {"ja", "\u65e5\u672c\u8a9e", ""}};

	public static int countAvailableLanguages1(LanguageManager self) {
		return LANGUAGES.length;
	}

	public static int getLanguageID1(LanguageManager self, int index) {
		return index;
	}

	public static String getLocaleForLanguageID1(LanguageManager self, int languageID) {
		return LANGUAGES[languageID][0];
	}

	public static LanguageManager.LanguageDescriptor getLocaleDescriptorLanguageID1(LanguageManager self, int languageID) {
		String[] language = LANGUAGES[languageID];
		return new LanguageManager.LanguageDescriptor(languageID, language[0], language[1], language[2]);
	}
}
