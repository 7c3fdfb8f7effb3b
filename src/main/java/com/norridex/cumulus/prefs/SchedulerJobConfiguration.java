package com.norridex.cumulus.prefs;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.utils.JPack;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Manager for one scheduler job's settings record. Its only child record is the catalog list under
 * "Cats"; the rest are plain options.
 */
public class SchedulerJobConfiguration
        extends BaseManager
{
    /**
     * The string forms are kept because they double as path entries and as keys of
     * pathEntryToClass. The int keys built from them are used for pack access.
     */
    private static final String KEY_NAME_STRING = "SNam"; // (String)
    private static final String KEY_CATALOGS_STRING = "Cats"; // (String)

    /**
     * Jobs are keyed by name alone. readName and getPKValues(JPack) both read this key.
     */
    private static final int KEY_NAME = JPack.buildKey(KEY_NAME_STRING); // string
    private static final int KEY_CATALOGS = JPack.buildKey(KEY_CATALOGS_STRING); // record
    private static final int KEY_NEWSTART = JPack.buildKey("nwst"); // boolean
    private static final int KEY_TIME_SPECIFICATION_MODE = JPack.buildKey("TSpc"); // number
    private static final int KEY_SIMPLE_SPEC_DAYS_OF_WEEK = JPack.buildKey("Days"); // number
    private static final int KEY_CRON_TEXT = JPack.buildKey("cron"); // string
    private static final int KEY_START_DATE = JPack.buildKey("Strt"); // date (number)
    private static final int KEY_IS_ACTIVE = JPack.buildKey("isAc"); // boolean
    /**
     * Read by isAllCatalogs with a default of true, so a job with no stored value covers all
     * catalogs.
     */
    private static final int KEY_ALL_CATALOGS = JPack.buildKey("cAll"); // boolean - whether the job applies to all catalogs
    private static final int KEY_MODULE_UID = JPack.buildKey("MUID"); // guid -> used to decide which scheduler job module will be executed
    private static final int KEY_MODULE_CONFIG = JPack.buildKey("ModC");


    // Values for the KEY_TIME_SPECIFICATION_MODE option.
    public static final int
            TIME_SPEC_SIMPLE = 0,
            TIME_SPEC_CRON = 1;

    /**
     * Maps a child record key string to the manager class that getChildClass returns for it.
     */
    protected static Map pathEntryToClass = new HashMap();


    /**
     * Primary key field names, here only the name. Returns null if called before the static block
     * below has run.
     */
    protected static String[] getPKKeys()
    {
        return keys;
    }

    /**
     * Takes a name and wraps it as a one-element array that lines up with getPKKeys.
     */
    protected static String[] getPKValues(String PKAttributes)
    {
        return new String[]{PKAttributes};
    }

    /**
     * Same shape as the String overload, but the name is read from the pack. The element is null
     * when the pack has no name.
     */
    protected static String[] getPKValues(JPack corePack)
    {
        return new String[]{readName(corePack)};
    }

    /**
     * Runs at class initialization and also fills catalogListClass. A missing class raises
     * NoClassDefFoundError here and stops the class from loading.
     */
    static
    {
        pathEntryToClass.put(KEY_CATALOGS_STRING, catalogListClass = loadClass("com.norridex.cumulus.prefs.CatalogList"));
    }

    private static String[] keys;

    static
    {
        keys = new String[]{KEY_NAME_STRING};
    }

    // --------------------------------------------------------

    // Constructor, not to be used directly by clients.

    protected SchedulerJobConfiguration(JPack corePack,
            Saver saver, String path,
            PreferencesImpl prefs,
            ChangeManager manager)
    {
        super(corePack, saver, path, prefs, manager);
    }

    // --------------------------------------------------------

    public boolean isAllCatalogs()
    {
        // Unset reads as true: every catalog unless the flag was cleared.
        return getOption(KEY_ALL_CATALOGS, true, true);
    }

    public void setAllCatalogs(boolean allCatalogs)
    {
        setOption(KEY_ALL_CATALOGS, allCatalogs, true);
    }

    // --------------------------------------------------------
    // Record simple attrs. (boolean, string, number)


    /**
     * Returns whether the job is currently active.
     */
    public boolean isActive()
    {
        // Unset reads as inactive.
        return getOption(KEY_IS_ACTIVE, false, true);
    }

    /**
     * Sets whether this job should be active or not.
     */
    public void setActive(boolean active)
    {
        setOption(KEY_IS_ACTIVE, active, true);
    }


    /**
     * Returns whether job should be executed as soon as it is activated, no matter if
     * the start date has already been reached or not.
     */
    public boolean isNewStart()
    {
        return getOption(KEY_NEWSTART, false, true);
    }

    /**
     * Sets whether the job should be executed as soon as it is activated, no matter if
     * the start date has already been reached or not.
     */
    public void setNewStart(boolean ns)
    {
        setOption(KEY_NEWSTART, ns, true);
    }

    /**
     * @return get the time specification mode.
     */
    public int getTimeSpecificationMode()
    {
        // Unset reads as TIME_SPEC_SIMPLE (0). setTimeSpecificationMode stores any int without
        // checking it.
        return getOption(KEY_TIME_SPECIFICATION_MODE, TIME_SPEC_SIMPLE);
    }

    /**
     * Sets the time specification mode.
     *
     * @param mode specifies which time specification mode to use: TIME_SPEC_SIMPLE=0, TIME_SPEC_CRON=1
     */
    public void setTimeSpecificationMode(int mode)
    {
        setOption(KEY_TIME_SPECIFICATION_MODE, mode);
    }

    /**
     * returns the cron text.
     *
     * @return cron text
     */

    public String getCronText()
    {
        // Unset reads as a six-field cron string starting with seconds, which fires every day at
        // 00:00:00.
        return getOption(KEY_CRON_TEXT, "0 0 0 * * ?");
    }

    /**
     * Sets the cron text.
     *
     * @param newText the text string for the time scheduling
     */
    public void setCronText(String newText)
    {
        setOption(KEY_CRON_TEXT, newText);
    }


    /**
     * @return Catalog List for this job configuration
     */
    public CatalogList getCatalogList()
    {
        // Reuses the registered manager so that all callers share one CatalogList instance.
        CatalogList catalogList = (CatalogList) get(KEY_CATALOGS);
        if (catalogList == null)
        {
            // No known instance for these data.
            // Build a new manager and register it.
            catalogList = new CatalogList(
                    getOption(KEY_CATALOGS, FallbackProvider.getListPackFallback()),
                    saver, buildPath(KEY_CATALOGS_STRING), preferences, changeManager);
            // Registered so the next call takes the cached branch above.
            register(KEY_CATALOGS, catalogList);
        }
        return catalogList;
    }

    /**
     * Get the days of the week when the specified job should be run, as a bit mask.
     *
     * @return an integer constructed from the set of flags
     */
    public int getSimpleSpecDaysOfWeek()
    {
        // Unset reads as 0, an empty day mask.
        return getOption(KEY_SIMPLE_SPEC_DAYS_OF_WEEK, 0);
    }

    /**
     * Set the days of the week when the specified job should be run, as a bit mask.
     */
    public void setSimpleSpecDaysOfWeek(int val)
    {
        setOption(KEY_SIMPLE_SPEC_DAYS_OF_WEEK, val);
    }

    /**
     * Returns the Date value of KEY_START_DATE
     */
    public Date getStartDate()
    {
        // -1 marks "unset". A stored value of exactly -1 ms also reads as unset.
        long longval = getOption(KEY_START_DATE, -1L);
        if (longval == -1L)
        {
            // in case this value isn't set yet, return the current date
            return new Date();
        }
        return new Date(longval);
    }

    /**
     * Sets the Date value of KEY_START_DATE
     */
    public void setStartDate(Date newDate)
    {
        // A null date throws NullPointerException before anything is stored.
        setOption(KEY_START_DATE, newDate.getTime());
    }


    // --------------------------------------------------------
    // Module to execute.

    /**
     * Sets the UID of the module which should be executed for this
     * scheduler job.
     */
    public void setModuleUID(GUID uid)
    {
        setOption(KEY_MODULE_UID, uid);
    }


    /**
     * Returns the UID of the module which should be executed for this
     * scheduler job. Can return null.
     */
    public GUID getModuleUID()
    {
        // Null when no module has been assigned.
        return getOption(KEY_MODULE_UID, (GUID) null);
    }


    //---------------

    public JPack getModulePreferences(PackListener pl)
    {
        // A listener is added only when given. A null listener just reads the data.
        if (pl != null)
        {
            addPackListener(pl);
        }
        // When unset, each call returns a new empty record pack.
        JPack result = getOption(KEY_MODULE_CONFIG, JPack.newRecordPack());
        return result;
    }

    public void setModulePreferences(PackListener pl, JPack data)
    {
        // Removes the listener added by getModulePreferences before storing, so the two calls are
        // used as a pair.
        removePackListener(pl);
        setOption(KEY_MODULE_CONFIG, data);
    }


    // ------------------------------------------------------------


    // Reads the job name from a core pack; null if the pack has none.

    static String readName(JPack corePack)
    {
        try
        {
            // Null both when the key is absent and when the lookup throws.
            return !corePack.hasItem(KEY_NAME) ? null : corePack.getString(KEY_NAME);
        }
        catch (JPack.NoSuchElementException e)
        {
            return null;
        }
    }


    // --------------------------------------------------------
    // Hook up the child.Class methods so the Manager facility can find
    // and instantiate the correct classes for the list members.

    /**
     * @param pathEntry a path entry (an identifying key)
     * @return the class that matches the path entry
     */

    static protected Class getChildClass(PathEntry pathEntry)
    {
        checkType(pathEntry);
        // Null for any record key not put into pathEntryToClass, which holds only "Cats".
        return (Class) pathEntryToClass.get(pathEntry.getRecordKey());
    }


    /**
     * Overrides the baseclasses method to indicate that there ARE some child classes
     *
     * @return true, as there are child classes
     */
    static protected boolean hasChildClasses()
    {
        return true;
    }

    // ------------------------------------------------------------
    // on-demand cache and loader for each required class.

    static Class catalogListClass;

    /**
     * Compares this object to another one to detect if the two objects represent the
     * same configuration.
     *
     * @param otherConfig the configuration to use for the comparison
     * @return boolean true, if the configuration is the same as this one
     */
    public boolean sameConfiguration(SchedulerJobConfiguration otherConfig)
    {
        if (otherConfig == null)
        {
            return false;
        }
        else
        {
            // Configurations match when their whole packs are equal, name included. Null never
            // matches.
            return (this.getPack().equals(otherConfig.getPack()));
        }
   }

    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            // Rethrown as an Error, so a failure during static initialization aborts loading of
            // the class.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
