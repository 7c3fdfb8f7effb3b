package com.norridex.cumulus.utils;

import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.MultiCatalogCollection;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.Pack;
import com.norridex.cumulus.Server;
import com.norridex.cumulus.ui.Application;

import java.awt.Font;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.prefs.Preferences;

/**
 * Static facade whose public methods delegate to private native counterparts, some with argument
 * conversion or guards.
 */
public class PlatformUtils {
	
	public static String[] getFontFamilyNames() {
		return getFontFamilyNames1();
	}
	
	private static native String[] getFontFamilyNames1();

	private static volatile Font defaultSystemFont;
	
	/**
	 * Double-checked locking. The field is volatile so other threads never see a partly built
	 * Font. Name and size are read once, and later system changes are not picked up.
	 */
	public static Font getDefaultSystemFont() {
		if (defaultSystemFont == null) {
			synchronized (PlatformUtils.class) {
				if (defaultSystemFont == null) {
					defaultSystemFont = new Font(getDefaultSystemFontName(), Font.PLAIN, getDefaultSystemFontSize());
				}
			}
		}
		return defaultSystemFont;
	}
	
	public static String getDefaultSystemFontName() {
		return getDefaultSystemFontName1();
	}
	
	private static native String getDefaultSystemFontName1();
	
	public static int getDefaultSystemFontSize() {
		return getDefaultSystemFontSize1();
	}
	
	private static native int getDefaultSystemFontSize1();
	
	public static int getVerticalScreenResolution() {
		return getVerticalScreenResolution1();
	}
	
	private static native int getVerticalScreenResolution1();
	
	public static boolean supportsColorMatching() {
		return supportsColorMatching1();
	}
	
	private static native boolean supportsColorMatching1();
	
	public static String[] getPrinterProfileNames() {
		return getPrinterProfileNames1();
	}
	
	private static native String[] getPrinterProfileNames1();
	
	public static boolean isQuickTimeAvailable() {
		return isQuickTimeAvailable1();
	}
	
	private static native boolean isQuickTimeAvailable1();
	
	public static Pack showAudioSettingsDialog(Pack settings) {
		// Converts between Pack and JPack through their raw data in both directions.
		return new Pack(showAudioSettingsDialog(new JPack(settings.getData())).getData());
	}
	
	public static JPack showAudioSettingsDialog(JPack settings) {
		return showAudioSettingsDialog1(settings);
	}
	
	private static native JPack showAudioSettingsDialog1(JPack settings);

	public static String showRemoteFileDialog(Server server, String title, int mode, boolean catalog, String startFolder, StringBuilder resultingDisplayPath) {
		// Without an Application instance no dialog is shown, null is returned and
		// resultingDisplayPath is left untouched.
		if (Application.getInstance() != null) {
			String[] remoteFileInfos = showRemoteFileDialog2(server, title, mode, catalog, startFolder);
			
			// Set the resultingDisplayPath
			if (resultingDisplayPath != null) {
				// Cleared first so a reused builder keeps no old text; it stays empty when the
				// dialog gives back fewer than two entries.
				resultingDisplayPath.setLength(0);
				
				if (remoteFileInfos != null) {
					if (remoteFileInfos.length > 1) {
						resultingDisplayPath.append(remoteFileInfos[1]);
					}
					
				}
			}
			
			// Entry 0 is the chosen path. A null or empty array, or a first entry that Str.isEmpty
			// accepts, gives null.
			return ((remoteFileInfos != null) && (remoteFileInfos.length > 0)) ? (Str.isEmpty(remoteFileInfos[0]) ? null : remoteFileInfos[0]) : null;
		}
		else {
			return null;
		}
	}
	
	private static native String[] showRemoteFileDialog2(Server server, String title, int mode, boolean catalog, String startFolder);

	public static String showRemoteFileDialog(String title, int mode, String startFolder, String server, String login, String password) {
		// Same guard as above: with no Application instance, no dialog and a null result.
		if (Application.getInstance() != null) {
			return showRemoteFileDialog1(title, mode, startFolder, server, login, password);
		}
		else {
			return null;
		}
	}
	
	private static native String showRemoteFileDialog1(String title, int mode, String startFolder, String server, String login, String password);
	
	public static String getPOSIXPath(String hfsPath) {
		return getPOSIXPath1(hfsPath);
	}
	
	private static native String getPOSIXPath1(String hfsPath);
	
	@Deprecated
	public static String convertQuickSearchToComplexQuery(String quickSearch, CumulusSession cumulusSession, MultiCatalogCollection multiClient) {
		return convertQuickSearchToComplexQuery1(quickSearch, multiClient.getMultiRecordItemCollection());
	}
	
	public static String convertQuickSearchToComplexQuery(String quickSearch, MultiItemCollection multiItemCollection) {
		return convertQuickSearchToComplexQuery1(quickSearch, multiItemCollection);
	}
	
	private static native String convertQuickSearchToComplexQuery1(String quickSearch, MultiItemCollection multiClient);
	
	public static String convertQuickSearchToComplexQuery(String quickSearch, Set<String> textualFieldNames, MultiItemCollection multiClient) {
		return convertQuickSearchToComplexQuery(quickSearch, textualFieldNames, null, multiClient);
	}
	
	public static String convertQuickSearchToComplexQuery(String quickSearch, Set<String> textualFieldNames, Collection<LanguageManager.LanguageDescriptor> languageIDs, MultiItemCollection multiClient) {
		// Sized to the collection, so null or empty language lists leave a zero-length array.
		int[] langIDs = new int[(languageIDs != null ? languageIDs.size() : 0)];
		int i = 0;
		if (languageIDs != null) {
			for (LanguageManager.LanguageDescriptor currentLanguageID : languageIDs) {
				langIDs[i] = currentLanguageID.getLanguageID();
				++i;
			}
		}
		// An empty language array is passed to native code as null. textualFieldNames must not be
		// null.
		return convertQuickSearchToComplexQuery2(quickSearch, textualFieldNames.toArray(new String[textualFieldNames.size()]), (langIDs.length > 0 ? langIDs : null), multiClient);
	}
	
	private static native String convertQuickSearchToComplexQuery2(String quickSearch, String[] textualFieldNames, int[] languageIDs, MultiItemCollection multiClient);
	
	/**
	 * Two caches because the same locale string maps to different pattern lists with and without
	 * time. Entries are never removed.
	 */
	private static Map<String,List<SimpleDateFormat>> dateFormatDateTimeParsersCache = new HashMap<>();
	private static Map<String,List<SimpleDateFormat>> dateFormatDateParsersCache = new HashMap<>();
	/**
	 * Method creates (or takes from the cache) and returns a list of
	 * SimpleDateFormat for a given localeString. With time included, the
	 * patterns are in the following order:
	 * <ol>
	 * <li>short date + medium time</li>
	 * <li>short date + short time</li>
	 * <li>medium date + medium time</li>
	 * <li>medium date + short time</li>
	 * </ol>
	 * Without time, the patterns are short date, then medium date.
	 *
	 * @param localeString the locale the patterns are taken from
	 * @param dateIncludingTime whether the patterns include the time
	 * @return returns a list of SimpleDateFormat
	 */
	private static List<SimpleDateFormat> getDateFormatParsers(String localeString, boolean dateIncludingTime){
		// Picks the cache matching dateIncludingTime, so both variants of one locale are cached
		// independently.
		Map<String, List<SimpleDateFormat>> cache = dateIncludingTime ? dateFormatDateTimeParsersCache : dateFormatDateParsersCache;
		List<SimpleDateFormat> formats = cache.get(localeString);
		if (formats == null){
			Locale locale = LanguageManager.createLocale(localeString);
			SimpleDateFormat mediumDateInstance = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
			SimpleDateFormat shortDateInstance = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, locale);
			SimpleDateFormat mediumTimeInstance = (SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.MEDIUM, locale);
			SimpleDateFormat shortTimeInstance = (SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.SHORT, locale);
			String mediumDatePattern = mediumDateInstance.toPattern();
			String mediumTimePattern = mediumTimeInstance.toPattern();
			String shortDatePattern = shortDateInstance.toPattern();
			String shortTimePattern = shortTimeInstance.toPattern();
			String[] parsers;
			// Order matters: parseDate tries the formats in list order and keeps the first that
			// succeeds. That gives four formats with time and two without.
			if (dateIncludingTime) {
				parsers = new String[] {
						shortDatePattern + ' ' + mediumTimePattern,
						shortDatePattern + ' ' + shortTimePattern,
						mediumDatePattern + ' ' + mediumTimePattern,
						mediumDatePattern + ' ' + shortTimePattern
				};
			} else {
				parsers = new String[] {
						shortDatePattern, 
						mediumDatePattern
				};
			}
			formats = new ArrayList<>(parsers.length);
			for (String parser: parsers){
				formats.add(new SimpleDateFormat(parser, locale));
			}
			// Built once per locale string and cache; later calls get the same list instance.
			cache.put(localeString, formats);
		}
		return formats;
	}

	@Deprecated
	public static synchronized Date parseDate(String dateString, String locale, boolean includingTime) {
		Date result = null;
		List<SimpleDateFormat> dateFormats = getDateFormatParsers(locale,
				includingTime);
		Iterator<SimpleDateFormat> it = dateFormats.iterator();
		// Stops at the first format that parses. If none succeeds, the result is null.
		// SimpleDateFormat.parse only needs a leading match, so trailing text is ignored.
		while (it.hasNext() && result == null) {
			SimpleDateFormat format = it.next();
			try {
				result = format.parse(dateString);
			} catch (ParseException pe) {
				result = null;
			}
		}
		return result;
	}
	
	private static volatile Locale formatLocale = null;
	/**
	 * Informs the caller of the current locale preference of the Operating System.
	 * 
	 * @return the current locale preference
	 */
	public static Locale getFormatLocale() {
		// Double-checked locking on the volatile field. The OS locale is read once and kept for
		// the life of the class, so later OS changes are not seen.
		if (formatLocale == null) {
			synchronized (PlatformUtils.class) {
				if (formatLocale == null) {
					String formatLocaleString = getFormatLocale1();
					formatLocale = com.norridex.cumulus.utils.LanguageManager.createLocale(formatLocaleString);
				}
			}
		}
		return formatLocale;
	}

    /**
     * Calls the operating system and return the currently set locale for formatting dates.
     *
     * @return String representation of the locale.
     */
    private static native String getFormatLocale1();
    
	/**
	 * Fixed preference key under this package's user node. Changing it loses previously stored
	 * values.
	 */
	private static final String DYNAMIC_FIELD_VALUE_LANGUAGE_PREFS_KEY = "{41f6e88d-b4b2-441e-9173-10e0dc8af878}";
	/**
	 * Returns the value of the preference key
	 * <code>DYNAMIC_FIELD_VALUE_LANGUAGE_PREFS_KEY</code>.
	 * This is the language which values of dynamic fields should be displayed
	 * in.
	 * 
	 * @return value of the preference key
	 */
	public static int getDynamicFieldValueLanguage() {
		// Falls back to the current Cumulus language ID while no value has been stored.
		return Preferences.userNodeForPackage(PlatformUtils.class)
				.getInt(DYNAMIC_FIELD_VALUE_LANGUAGE_PREFS_KEY,
						LanguageManager.getInstance().getCumulusLanguageID());
	}

	/**
	 * Sets the value of the preference key
	 * <code>DYNAMIC_FIELD_VALUE_LANGUAGE_PREFS_KEY</code>.
	 * This is the language which values of dynamic fields should be displayed
	 * in.
	 * 
	 * @param dynamicFieldValueLanguage
	 *            the new value of the preference key
	 */
	private static void setDynamicFieldValueLanguage(
			int dynamicFieldValueLanguage) {
		Preferences
				.userNodeForPackage(PlatformUtils.class).putInt(
						DYNAMIC_FIELD_VALUE_LANGUAGE_PREFS_KEY,
						dynamicFieldValueLanguage);
	}
	
    
    /**
     * <p>
     * This returns a query tree as a {@link JPack}.
     * The default locale is used if {@code locale} is passed as {@code null}.
     * </p>
     * @param query
     *            the Cumulus query to parse into a JPack
     * @param multiItemCollection
     *            the {@link MultiItemCollection} to search in
     * @param locale
     *            the {@link Locale} the query is specified in; may be null
     * @return {@link JPack} containing the query tree
     */
    public static JPack getQueryAsPack(String query, MultiItemCollection multiItemCollection, Locale locale) {
        // A null locale becomes the JVM default locale's string form, for example "en_US", so
        // native code always receives a non-null locale.
        String localeRepresentation = (locale == null ? Locale.getDefault().toString() : locale.toString());
        return getQueryAsPack1(query, multiItemCollection, localeRepresentation);
    }
    
    private static native JPack getQueryAsPack1(final String query, final MultiItemCollection multiItemCollection, final String locale);
}
