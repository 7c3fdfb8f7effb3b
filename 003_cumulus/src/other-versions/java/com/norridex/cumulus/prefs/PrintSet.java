/*
 * Wraps one print set record held in a JPack and exposes page size, margins, orientation, display
 * unit and print mode as typed options, read and written through the inherited getOption and
 * setOption. The set's name serves as its single primary-key value and as its ID. Advanced
 * settings live in a nested package, which is wrapped on first request by a PrintSetAdvanced child
 * registered with the base manager. A static table tells the base manager that the advanced record
 * key maps to the PrintSetAdvanced class.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

import java.util.HashMap;
import java.util.Map;

public class PrintSet extends BaseManager implements Item
{
    /**
     * String forms are kept for the name and advanced keys because the primary-key table, the
     * class table and buildPath use the string, while option access uses the int from
     * JPack.buildKey.
     */
    private static final String KEY_NAME_STRING = "SNam";
    private static final int KEY_NAME = JPack.buildKey(KEY_NAME_STRING);

    private static final String KEY_DEFAULT_STRING = "IDEF";
    private static final int KEY_DEFAULT = JPack.buildKey(KEY_DEFAULT_STRING);

    private static final String KEY_ADVANCED_STRING = "Advc";
    private static final int KEY_ADVANCED = JPack.buildKey(KEY_ADVANCED_STRING);

    private static final int KEY_PAGE_FORMAT = JPack.buildKey("PgFt");
    private static final int KEY_PAGE_WIDTH = JPack.buildKey("PgWt");
    private static final int KEY_PAGE_HEIGHT = JPack.buildKey("PgHt");
    private static final int KEY_PAGE_MARGIN_TOP = JPack.buildKey("PMTp");
    private static final int KEY_PAGE_MARGIN_LEFT = JPack.buildKey("PMLf");
    private static final int KEY_PAGE_MARGIN_BOTTOM = JPack.buildKey("PMBt");
    private static final int KEY_PAGE_MARGIN_RIGHT = JPack.buildKey("PMRt");
    private static final int KEY_PAGE_ORIENTATION = JPack.buildKey("POrt");
    private static final int KEY_UNIT_DISPLAY = JPack.buildKey("Unit");
    private static final int KEY_PRINT_MODE = JPack.buildKey("Mode");
    private static final int KEY_SIMPLE_MODE_RVS_MODE = JPack.buildKey("SpMd");
    private static final int KEY_SIMPLE_MODE_SPECIFIC_RVS =
	JPack.buildKey("SSpS");
    private static final int KEY_SIMPLE_MODE_VIEW_MODE = JPack.buildKey("SSpV");

    /**
     * Values for the display unit; getDisplayUnit passes UNIT_CM as its fallback.
     */
    public static final int UNIT_CM = 0;
    public static final int UNIT_INCH = 1;

    // public members for print mode
    public static final int PRINT_MODE_SIMPLE = 0;
    public static final int PRINT_MODE_ADVANCED = 1;

    // Maps record keys to the classes of the corresponding entry types
    protected static Map pathEntryToClass = new HashMap();

    /**
     * Names of the primary-key fields: one entry, the name key, so each getPKValues overload
     * returns an array of length one in the same order.
     */
    private static String[] keys;
    static Class metadataTemplateEntryListClass;

    static
    {
	// metadataTemplateEntryListClass is still null when this static block runs, so the class is
	// loaded here by name; if it is missing, loadClass throws NoClassDefFoundError during class
	// initialisation.
	pathEntryToClass.put(KEY_ADVANCED_STRING,
	    metadataTemplateEntryListClass == null ?
	    (metadataTemplateEntryListClass = loadClass("com.norridex.cumulus.prefs.PrintSetAdvanced")) :
	    metadataTemplateEntryListClass);
    }

    static
    {
	keys = new String[1];
	keys[0] = KEY_NAME_STRING;
    }

    protected static String[] getPKKeys()
    {
	return keys;
    }

    protected static String[] getPKValues(String record_id)
    {
	String[] values = new String[1];
	values[0] = record_id;
	return values;
    }

    protected static String[] getPKValues(JPack core_data)
    {
	String[] values = new String[1];
	// Can be null when the record carries no name, since readName returns null in that case.
	values[0] = readName(core_data);
	return values;
    }

    protected PrintSet(JPack core_data, Saver saver, String path,
	PreferencesImpl preferences, ChangeManager changeManager)
    {
	super(core_data, saver, path, preferences, changeManager);
    }

    public String getName()
    {
	return getOption(KEY_NAME, (String) null);
    }

    public boolean getIsDefault()
    {
	return getOption(KEY_DEFAULT, false);
    }

    public void setIsDefault(boolean is_default)
    {
	setOption(KEY_DEFAULT, is_default);
    }

    public double getPageWidth()
    {
	// Passes 210 as the fallback to getOption; height uses 297, each margin 20 and orientation 0.
	return getOption(KEY_PAGE_WIDTH, 210d);
    }

    public double getPageHeight()
    {
	return getOption(KEY_PAGE_HEIGHT, 297d);
    }

    public void setPageWidth(double width)
    {
	setOption(KEY_PAGE_WIDTH, width);
    }

    public void setPageHeight(double height)
    {
	setOption(KEY_PAGE_HEIGHT, height);
    }

    public String getPageFormat()
    {
	return getOption(KEY_PAGE_FORMAT, (String) null);
    }

    public void setPageFormat(String format)
    {
	setOption(KEY_PAGE_FORMAT, format);
    }

    public double getPageMarginTop()
    {
	return getOption(KEY_PAGE_MARGIN_TOP, 20d);
    }

    public void setPageMarginTop(double margin)
    {
	setOption(KEY_PAGE_MARGIN_TOP, margin);
    }

    public double getPageMarginBottom()
    {
	return getOption(KEY_PAGE_MARGIN_BOTTOM, 20d);
    }

    public void setPageMarginBottom(double margin)
    {
	setOption(KEY_PAGE_MARGIN_BOTTOM, margin);
    }

    public double getPageMarginLeft()
    {
	return getOption(KEY_PAGE_MARGIN_LEFT, 20d);
    }

    public void setPageMarginLeft(double margin)
    {
	setOption(KEY_PAGE_MARGIN_LEFT, margin);
    }

    public double getPageMarginRight()
    {
	return getOption(KEY_PAGE_MARGIN_RIGHT, 20d);
    }

    public int getPageOrientation()
    {
	return getOption(KEY_PAGE_ORIENTATION, 0);
    }

    public void setPageOrientation(int orientation)
    {
	setOption(KEY_PAGE_ORIENTATION, orientation);
    }

    public void setPageMarginRight(double margin)
    {
	setOption(KEY_PAGE_MARGIN_RIGHT, margin);
    }

    public int getDisplayUnit()
    {
	return getOption(KEY_UNIT_DISPLAY, UNIT_CM);
    }

    public void setDisplayUnit(int unit)
    {
	setOption(KEY_UNIT_DISPLAY, unit);
    }

    public int getPrintMode()
    {
	return getOption(KEY_PRINT_MODE, PRINT_MODE_SIMPLE);
    }

    public void setPrintMode(int mode)
    {
	setOption(KEY_PRINT_MODE, mode);
    }

    public int getSimpleMode()
    {
	return getOption(KEY_SIMPLE_MODE_RVS_MODE, 0);
    }

    public void setSimpleMode(int mode)
    {
	setOption(KEY_SIMPLE_MODE_RVS_MODE, mode);
    }

    public String getSimpleModeRecordViewSet()
    {
	return getOption(KEY_SIMPLE_MODE_SPECIFIC_RVS, (String) null);
    }

    public void setSimpleModeRecordViewSet(String rvs)
    {
	setOption(KEY_SIMPLE_MODE_SPECIFIC_RVS, rvs);
    }

    /**
     * Package-private, so only this package can rename a set; because getID returns the name,
     * renaming also changes the set's ID.
     */
    void setName(String name)
    {
	setOption(KEY_NAME, name);
    }

    public String getSimpleModeViewModeName()
    {
	return getOption(KEY_SIMPLE_MODE_VIEW_MODE, (String) null);
    }

    public void setSimpleModeViewModeName(String value)
    {
	setOption(KEY_SIMPLE_MODE_VIEW_MODE, value);
    }

    public PrintSetAdvanced getPrintSetAdvanced()
    {
	// Reuses the child already registered under the advanced key, so repeated calls return the
	// same object.
	PrintSetAdvanced printSet =
	    (PrintSetAdvanced) getBaseManager(KEY_ADVANCED);
	if (printSet == null)
	{
	    JPack core = null;
	    try
	    {
		core = coreData.getPackage(KEY_ADVANCED);
	    }
	    catch (JPack.NoSuchElementException ex)
	    {
		// A record with no advanced package gets a new record pack, so the caller still receives a
		// PrintSetAdvanced.
		core = JPack.newRecordPack();
	    }
	    printSet = new PrintSetAdvanced(core,
		saver, buildPath(KEY_ADVANCED_STRING),
		preferences, changeManager);
	    // Registering before returning lets the next call find this child at the first step
	    // instead of building a second wrapper over the same data.
	    register(KEY_ADVANCED, printSet);
	}
	return printSet;
    }

    static String readName(JPack core_data)
    {
	try
	{
	    // Checks hasItem and also catches NoSuchElementException, so a missing name yields null
	    // rather than an exception.
	    return core_data.hasItem(KEY_NAME) ?
		core_data.getString(KEY_NAME) : null;
	}
	catch (JPack.NoSuchElementException e)
	{
	    return null;
	}
    }

    public String getID()
    {
	// The ID is the name, matching the name-only primary key from getPKKeys.
	return getName();
    }

    public boolean isDefault()
    {
	return getIsDefault();
    }


    protected static Class getChildClass(PathEntry path_entry)
    {
	// Runs checkType on the entry before the lookup; any record key other than the advanced one is
	// absent from the map and gives null.
	checkType(path_entry);
	return (Class) pathEntryToClass.get(path_entry.getRecordKey());
    }

    protected static boolean hasChildClasses()
    {
	// True because the advanced settings form a child, whose class getChildClass supplies.
	return true;
    }

    static Class loadClass(String name)
    {
	try
	{
	    return Class.forName(name);
	}
	catch (ClassNotFoundException e)
	{
	    // Turns the checked ClassNotFoundException into an error so it can escape a static
	    // initialiser, keeping the original message.
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }
}
