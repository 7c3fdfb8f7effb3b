/*
 * Builds, once per process, the list of languages the native runtime reports, each as a descriptor
 * holding its locale, a collator for that locale and a display name. The first getInstance call
 * constructs the singleton, whose constructor runs prepareForWork. That method counts languages
 * through native calls, fetches a descriptor for each language ID, sorts them by display name and
 * also indexes them by ID. The lookup methods then read the list and the ID map, and
 * getCumulusLanguageId maps a Java locale back to an ID by scanning the sorted list.
 */
package com.norridex.cumulus.utils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

/**
 * Provides the available languages and their locales.
 */
public final class LanguageManager {

    /**
     * Carries one language; the collator is created once, in the last constructor, from the
     * locale, so each descriptor sorts text by its own language's rules.
     */
    public static class LanguageDescriptor {
        private int languageID;
        private Locale locale;
        private String localeString;
        private Collator collator;
        private String displayName;
        private String infoPList;
        private boolean fullySupported;

        /**
         * An entry that is not one of the runtime's languages, e.g. a default or dynamic language
         * offered in a chooser; fullySupported says whether it counts as fully supported.
         */
        public LanguageDescriptor(int languageID, String localeString, String displayName, boolean fullySupported) {
            // Chaining with a null info list means isFullySupported rests only on the flag set
            // next.
            this(languageID, localeString, displayName, (String) null);
            this.fullySupported = fullySupported;
        }

        public LanguageDescriptor(int languageID, String localeString, String displayName, String infoPList) {
            // Parses the string with createLocale, so "de_CH" gives language de and country CH.
            this(languageID, createLocale(localeString), localeString, displayName, infoPList);
        }

        public LanguageDescriptor(int languageID, Locale locale, String localeString, String displayName, String infoPList) {
            this.languageID = languageID;
            this.locale = locale;
            this.localeString = localeString;
            this.displayName = displayName;
            this.infoPList = infoPList;
            collator = Collator.getInstance(locale);
        }

        public int getLanguageID() {
            return languageID;
        }

        public Locale getLocale() {
            return locale;
        }

        public Collator getCollator() {
            return collator;
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getInfoPList() {
            return infoPList;
        }

        public String getLocaleString() {
            return localeString;
        }

        /** The language's name in the given locale. */
        public String getDisplayLanguage(Locale inLocale) {
            return locale.getDisplayLanguage(inLocale);
        }

        /** The country's name in the given locale; empty for a locale without country. */
        public String getDisplayCountry(Locale inLocale) {
            return locale.getDisplayCountry(inLocale);
        }

        /** A language the application ships its own resources for has an info property list. */
        public boolean isFullySupported() {
            return fullySupported || (infoPList != null && infoPList.length() > 0);
        }

        @Override
        public String toString() {
            return getDisplayName();
        }
    }

    private List<LanguageDescriptor> languages;

    /**
     * The same descriptors keyed by language ID; unlike the list, it also keeps entries whose
     * display names tie.
     */
    private Map<Integer, LanguageDescriptor> languageIDToDescriptor;
    private static LanguageManager instance;

    private LanguageManager() {
        prepareForWork();
    }

    /**
     * Synchronized so that concurrent first calls build only one instance; the first call also
     * pays for the native queries.
     */
    public static synchronized LanguageManager getInstance() {
        if (instance == null) {
            instance = new LanguageManager();
        }

        return instance;
    }

    private native int countAvailableLanguages1();

    private native int getLanguageID1(int languageIndex);

    private native String getLocaleForLanguageID1(int lang);
    private native LanguageDescriptor getLocaleDescriptorLanguageID1(int lang);


    private void prepareForWork() {
        List<LanguageDescriptor> languages = new ArrayList<LanguageDescriptor>();
        languageIDToDescriptor = new HashMap<Integer, LanguageDescriptor>();

        // The set orders by display name using a collator for the default locale, not each
        // language's own, and puts null descriptors last. Because a TreeSet treats a compare
        // result of 0 as a duplicate, a descriptor whose display name ties with an earlier one is
        // left out of the list but still goes into the ID map.
        Set<LanguageDescriptor> set = new TreeSet<LanguageDescriptor>(new Comparator<LanguageDescriptor>() {

            Collator collator = Collator.getInstance(Locale.getDefault());

            public int compare(LanguageDescriptor o1, LanguageDescriptor o2) {
                if (o1 == null && o2 == null) {
                    return 0;
                }

                if (o1 == null) {
                    return 1;
                }

                if (o2 == null) {
                    return -1;
                }

                return collator.compare(o1.getDisplayName(), o2.getDisplayName());
            }

        });

        // If fewer than two languages are reported, the loop starting at 1 never runs and both the
        // list and the map stay empty.
        int length = countAvailableLanguages1();
        // index 0 is skipped
        for (int j = 1; j < length; ++j ) {
            int langID = getLanguageID1(j);
            LanguageDescriptor languageDescriptor = getLocaleDescriptorLanguageID1(langID);
            set.add(languageDescriptor);
            languageIDToDescriptor.put(langID, languageDescriptor);
        }

        languages.addAll(set);

        this.languages = Collections.unmodifiableList(languages);
    }
    
    public int getAvailableLanguages()
    {
    	return languages.size();
    }

    public List<LanguageDescriptor> getLanguages() {
        return languages;
    }


    /**
     * Splits on underscores and skips empty pieces. Three pieces give language, country and
     * variant; two give language and country; one, or more than three, keep only the first as the
     * language. For example, en__US yields en and US. An empty string yields no pieces, so
     * tokens[0] throws ArrayIndexOutOfBoundsException.
     */
    public static Locale createLocale(final String locString) {
        StringTokenizer tok = new StringTokenizer(locString, "_");
        String[] tokens = new String[tok.countTokens()];
        Locale loc = null;
        int i = 0;
        while (tok.hasMoreTokens()) {
            tokens[i++] = tok.nextToken();
        }
        if (tokens.length == 3) {
            loc = new Locale(tokens[0], tokens[1], tokens[2]);
        } else if (tokens.length == 2) {
            loc = new Locale(tokens[0], tokens[1], "");
        } else {
            loc = new Locale(tokens[0], "", "");
        }

        return loc;
    }

    public Collator getCollator(int languageID) {
        LanguageDescriptor des = languageIDToDescriptor.get(languageID);

        if (des != null) {
            return des.getCollator();
        }

        return null;
    }

    public Locale getLocale(int languageID) {
        LanguageDescriptor des = languageIDToDescriptor.get(languageID);

        if (des != null) {
            return des.getLocale();
        }

        return null;
    }

    public LanguageDescriptor getLanguageDescriptor(int languageID) {
        return languageIDToDescriptor.get(languageID);
    }

    /**
     * The language ID for the default locale.
     */
    public int getCumulusLanguageID() {
        return getCumulusLanguageId(Locale.getDefault());
    }

    /**
     * Both candidate locales drop the variant, so a descriptor whose locale has a variant never
     * matches. The list is scanned in display-name order, so the first match wins. For example,
     * de_CH yields de and de_CH, and a descriptor for plain de matches.
     */
    public static int getCumulusLanguageId(Locale locale) {
        LanguageManager lm = LanguageManager.getInstance();
        List<LanguageManager.LanguageDescriptor> langs = lm.getLanguages();
        Locale l1 = new Locale(locale.getLanguage());
        Locale l2 = new Locale(locale.getLanguage(), locale.getCountry());
        for (LanguageManager.LanguageDescriptor lang : langs) {
            // match on language alone or on language and country;
            // if nothing matches, language ID 1 is returned
            if (lang.getLocale().equals(l1) || lang.getLocale().equals(l2)) {
                return lang.getLanguageID();
            }
        }
        return 1;
    }
}
