package com.norridex.cumulus.utils;

/**
 * Access to configuration values held by the native configuration storage.
 */
public class Configuration
{

	/**
	 * These strings are the lookup names in the configuration storage; changing the text changes
	 * which stored value is read.
	 */
	public final static String KEY_DBMIRROR_QUEUE_ROOT_DIR = "DBMirrorQueueRootDir";
	
	/**
	 * Key controlling whether a GUI element for the selection of a value interpretation for field rendering is displayed.
	 */
	public final static String KEY_PREFS_SHOW_VALUE_INTERPRETATION_CHOOSER = "PrefsShowValueInterpretationChooser";
	
	/**
	 * Key controlling whether the "Select Field Dialog" UI component is (by default) used to display fields with "advanced view".
	 */
	public final static String KEY_PREFS_USE_ADVANCED_FIELD_VIEW = "PrefsUseAdvancedFieldView";

	/**
	 * Key to disable some of the client's optimizations that may interfere with rendering.
	 */
	public final static String KEY_PREFS_SKIP_OPTIMIZATION = "PrefsSkipOptimization";
	
	/**
	 * Key controlling whether the state of a Cumulus Mirror slave database is cleared.
	 */
	public final static String KEY_CUMULUS_MIRROR_CLEAR_SLAVE_STATE         = "CumulusMirrorClearSlaveState";
	
	/**
	 * Key to override the enforced user editability.
	 */
	public final static String KEY_PREFS_OVERRIDE_USER_EDITABILITY = "PrefsOverrideUserEditability";

	/**
	 * store the port number for remote control
	 */
	public final static String KEY_PORT_NUMBER = "PortNumber";
	
    /**
	 *
	 * @param key          the key to access the configuration storage.
	 * @return             the string value.
	 */
	public static String getStringValue( String key )
	{
		// The value comes from native code. The library holding the native methods must be loaded
		// before the first call, or an UnsatisfiedLinkError is thrown.
		return  getStringValue1( key );
	}
	
	
	/**
	 * The native implementation is bound by class and method name, so renaming or moving these
	 * declarations breaks the link.
	 */
	private static native String getStringValue1( String key );

	
    /**
     * 
     * @param key          the key to access the configuration storage.
     * @return             the integer value.
     */
	public static int getIntegerValue( String key)
	{
		return  getIntegerValue1( key );
	}
	
	private static native int getIntegerValue1( String key );

	/**
	 * @param key          the key to access the configuration storage.
	 * @return             the boolean value.
	 */
	public static boolean getBooleanValue( String key )
    {
        return getBooleanValue1( key );
    }
	
	private static native boolean getBooleanValue1(String key );
}
