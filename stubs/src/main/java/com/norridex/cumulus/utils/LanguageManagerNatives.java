/*
 * Stand-in for the language natives of LanguageManager in the client's runtime (see
 * standin.NativesAgent): the runtime here knows one language, the session's.
 */
package com.norridex.cumulus.utils;

import standin.Model;

public class LanguageManagerNatives {
	public static int countAvailableLanguages1(LanguageManager self) {
		return 1;
	}

	public static int getLanguageID1(LanguageManager self, int languageIndex) {
		return Model.languageID;
	}

	public static String getLocaleForLanguageID1(LanguageManager self, int lang) {
		return "en";
	}

	public static LanguageManager.LanguageDescriptor getLocaleDescriptorLanguageID1(LanguageManager self, int lang) {
		return new LanguageManager.LanguageDescriptor(lang, "en", "English", "en");
	}
}
