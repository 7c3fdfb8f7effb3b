package com.norridex.cumulus;

import com.norridex.cumulus.ui.Application;

import java.io.File;
import java.util.ArrayList;

/**
 * Static entry point. It counts start and stop calls for the native runtime, fires start/stop
 * events to listeners, and holds the constant tables.
 */
public class Cumulus
{
    // Cumulus must be initialized with one of the following serial numbers
    static final String SINGLE_USER_SERIAL_NUMBER = "<SINGLE_USER_SERIAL_NUMBER>";
    static final String WORKGROUP_CLIENT_SERIAL_NUMBER = "<WORKGROUP_CLIENT_SERIAL_NUMBER>";
    static final String ENTERPRISE_CLIENT_SERIAL_NUMBER = "<ENTERPRISE_CLIENT_SERIAL_NUMBER>";
    static final String SUPER_CLIENT_SERIAL_NUMBER = "<SUPER_CLIENT_SERIAL_NUMBER>";

    public static final String READ_ONLY_SERIAL_NUMBER = "<READ_ONLY_SERIAL_NUMBER>";
    public static final String READ_WRITE_SERIAL_NUMBER = "<READ_WRITE_SERIAL_NUMBER>";

    private static final String CURRENT_JAVA_CLASSES_VERSION = "7.1";


    /**************************************************************************/
    /***                                                                    ***/
    /**                                                                      **/
    /***  Dokumentations Konstanten für Cumulus:                            ***/
    /**   - diese sollen verhindern,dass der User irgendwelche magic        **/
    /***    numbers verwendet                                                ***/
    /**                                                                      **/
    /***                                                                    ***/
    /**************************************************************************/

    public static final int NoLanguage = 0;
    public static final int USEnglish = 1;
    public static final int German = 2;
    public static final int Japanese = 3;
    public static final int French = 4;
    public static final int Italian = 5;
    public static final int PortugueseBrazilian = 6;
    public static final int Spanish = 7;
    public static final int Dutch = 8;
    public static final int Korean = 9;

    public static final int AddOnly = 0;
    public static final int AddOrUpdate = 1;
    public static final int UpdateOnly = 2;

    public static final int NormalQuality = 0;
    public static final int HighQuality = 1;
    
	public static final int Always = 2;
    public static final int AsCatalogingOption = 1;
    public static final int Never = 0;
    
    public static final int WriteMetadataNever = 0;
    public static final int WriteMetadataSilent = 1;
    public static final int WriteMetadataWithUI = 2;

	public static final int Ascending = 0;
	public static final int Descending = 1;
	
	public static final int FindNew = 0;
	public static final int FindAgain = 1;
	public static final int FindExtend = 2;
	
	/**
	 * These flags sit above the low 16 bits so they can be combined with other values. The ERROR
	 * variants are zero, which is what applies when no flag is set.
	 */
	public static final int FIND_MISSING_FIELDS_ARE_ERROR = 0x00000;
	public static final int FIND_MISSING_FIELDS_FIND_NOTHING = 0x10000;
	public static final int FIND_MISSING_FIELDS_REPLACE = 0x20000;
	
	public static final int FIND_MISSING_STRING_LIST_VALUES_ARE_ERROR = 0x00000;
	public static final int FIND_MISSING_STRING_LIST_VALUES_REPLACE = 0x80000;

    public static final int FromEntireAsset = 0;
    public static final int FromStoredThumbnail = 1;
    public static final int FromStoredThumbnailIfLargeEnough = 2; 
		
	/**
	 * These are bit values: SortContentIndexed (3) is Sort (1) plus Content (2), which
	 * FieldDefinition tests bit by bit.
	 */
	public static final int IndexKindNotIndexed = 0;
	public static final int IndexKindSortIndexed = 1;
	public static final int IndexKindContentIndexed = 2;
	public static final int IndexKindSortContentIndexed = 3;
	
	public static final int FindContains = 0;
	public static final int FindStartsWith = 1;
	public static final int FindIs = 2;
	public static final int FindIsNot = 3;
	public static final int FindDoesntContain = 4;
	public static final int FindUnder = 5;
	public static final int FindUpTo = 6;
	public static final int FindFrom = 7;
	public static final int FindOver = 8;
	public static final int FindPriorTo = 9;
	public static final int FindAfter = 10;
	public static final int FindThumbSimilar = 11;
	public static final int FindThumbNotSimilar = 12;
	public static final int FindHasNoValue = 13;
	public static final int FindHasValue = 14;
	public static final int FindBoolTrue = 15;
	public static final int FindBoolFalse = 16;
	public static final int FindAnd = 17;
	public static final int FindOr = 18;
	public static final int FindCategoriesField = 19;

	public static final int SmallThumbnails = 1;
	public static final int MediumThumbnails = 2;
	public static final int LargeThumbnails = 3;

	// Field Types
	public static final int FieldTypeString = 0;
	public static final int FieldTypeBool = 1;
	public static final int FieldTypeInteger = 2;
	public static final int FieldTypeDouble = 3;
	public static final int FieldTypeDate = 4;
	public static final int FieldTypeBinary = 5;
	public static final int FieldTypePicture = 6;
	public static final int FieldTypeEnum = 7;
	public static final int FieldTypeAudio = 8;
	public static final int FieldTypeLong = 9;

	/**************************************************************************/
	/***                                                                    ***/
	/**                                                                      **/
	/***  Starts and Stops the Cumulus and prevents the Cumulus-Shutdown    ***/
	/**   if more than one cumulus-object is in this virtual machine        **/
	/***                                                                    ***/
	/**************************************************************************/

	// Counter for calls of CumulusStart().
	// CumulusStop() requires a prior call to CumulusStart().
	private static int m_numStarts = 0;
	/**
	 * Becomes true once the native libraries are present, either preloaded by the host or loaded
	 * here. It is never reset, so a start after a full stop skips loading.
	 */
	private static boolean m_bLibsLoaded = false;

	// We store startstoplisteners in here:
	private static ArrayList m_eventListeners = null;

	/**
	 * Set lazily without a lock. Racing threads resolve the same Class, so all synchronized blocks
	 * below share one monitor.
	 */
	static Class cumulusClass;

	public Cumulus()
	{
	}

	/**
	 * Start the Canto Cumulus runtime libraries.<br>
	 * <p>
	 * This method calls <font face="serif"><em>CumulusStart(String)</em></font> with <font face="serif"><em>null</em></font>, so the installation path is taken from the <font face="serif"><em>com.norridex.cumulus.path</em></font> system property or derived from the class path.</p>
	 * <p>
	 * This method should be called prior to performing actions against Canto Cumulus. Every call should be matched by a call to <font face="serif"><em>CumulusStop()</em></font>.</p>
	 * <p>
	 * <font face="sans-serif"><strong><font size="2"><!---->Syntax</font></strong></font><font size="2"><!----><font face="sans-serif"><strong>:</strong></font></font></p>
	 * <div align="center"><center><table border="1" cellpadding="5" cellspacing="0">
	 *   <tr>
	 *     <td>public static void CumulusStart();</td>
	 *   </tr>
	 * </table>
	 * </center></div>
	 * @see #CumulusStop()
	 */
	public static void CumulusStart()
	{
		CumulusStart(null);
	}

	/**
	 * Start the Canto Cumulus runtime libraries, using the given installation path.<br>
	 * <p>
	 * On the first call, this method loads the native Canto Cumulus libraries from the given installation path (or from <font face="serif"><em>getInstallPath()</em></font> if the path is <font face="serif"><em>null</em></font>) and starts the runtime. Further calls only increase the start counter.</p>
	 * <p>
	 * This method should be called before performing any actions against Canto Cumulus. Every call should be matched by a call to <font face="serif"><em>CumulusStop()</em></font>.</p>
	 * <p>
	 * <font face="sans-serif"><strong><font size="2"><!---->Syntax</font></strong></font><font size="2"><!----><font face="sans-serif"><strong>:</strong></font></font></p>
	 * <div align="center"><center><table border="1" cellpadding="5" cellspacing="0">
	 *   <tr>
	 *     <td>public static void CumulusStart(String installpath);</td>
	 *   </tr>
	 * </table>
	 * </center></div>
	 * @param CumulusPath
	 *            the Canto Cumulus installation path.
	 * @see #CumulusStop()
	 */
	public static void CumulusStart(String CumulusPath )
	{
		// Everything below runs under the Cumulus class lock, including the listener callbacks.
		Class c = cumulusClass == null  ? (cumulusClass = classForName("com.norridex.cumulus.Cumulus")) : cumulusClass;

		synchronized(c)
		{
			// Post-increment: only the call that takes the counter from 0 to 1 loads and starts
			// the runtime. Later calls only count.
			if (m_numStarts++ == 0) {
				boolean bStarted = false;
				try {
				// Fire a beforeStartup event:
				fireBeforeStartup();

				// Probe call: a native method throws UnsatisfiedLinkError if no library that
				// provides the Cumulus natives is loaded yet.
				try {
					// Check whether native libraries have already been loaded that contain the needed
					// Canto-Cumulus Java methods.
					getLanguageID();
					m_bLibsLoaded = true;
				} catch (UnsatisfiedLinkError e) { }

				if (m_bLibsLoaded == false)
				{
					if (CumulusPath == null)
					{
						CumulusPath = getInstallPath();
					}

					// Anything that is neither Mac nor Windows is treated as Unix, with .so files
					// under <path>/lib.
					if (!System.getProperty("os.name").startsWith("Mac") && !System.getProperty("os.name").startsWith("Windows"))
					{
						// Preload JCBoot with absolute path if possible.
						try {
							// Tries the absolute path first, then the library search path. This
							// load must succeed before the native loadGlobally call below can
							// link.
							System.load(CumulusPath + "/lib/" + "libCumulusJCBoot" + ".so");
						}
						catch (Throwable t) {
							System.loadLibrary("CumulusJCBoot");
						}

						// Make libCantoLib.so visible to dlopen.
						loadGlobally(CumulusPath + "/lib/" + "libCantoLib.so");
					}
					else if (System.getProperty("os.name").startsWith("Windows"))
					{
						try
						{
							// Windows failures here are swallowed. addToPathEnvVar is native, so
							// it runs only after this DLL has loaded.
							System.load(CumulusPath + "\\"+ "CumulusJCBoot" + ".dll");
							addToPathEnvVar(CumulusPath);
						}
						catch (Throwable t) {}
					}

					// Loads the main library under its platform file name, falling back to a
					// search by name. If that also fails, the error leaves CumulusStart and the
					// counter is taken back.
					try
					{
						if (System.getProperty("os.name").startsWith("Windows"))
						{
							System.load(CumulusPath + "\\"+ "CumulusJC" + ".dll");
						}
						else if (System.getProperty("os.name").startsWith("Mac"))
						{
							System.load(CumulusPath + "/lib/" + "libCumulusJC" + ".jnilib");
						}
						else
						{
							// Try loading CumulusJC with an absolute path first.
							System.load(CumulusPath + "/lib/" + "libCumulusJC" + ".so");
						}
					}
					catch (Throwable t) {
						System.loadLibrary("CumulusJC");
					}
					m_bLibsLoaded = true;
				}
				// Also runs when the libraries were preloaded. In that case the path was never
				// resolved and may still be null.
				CumulusStart1(CumulusPath);
				bStarted = true;

				// Fire an afterStartup event:
				fireAfterStartup();
				} finally {
					if (!bStarted) {
						m_numStarts--;
					}
				}
			}
		}
	}

	private static native void CumulusStart1(String CumulusPath );

	public static String getInstallPath()
	{
		// Resolution order: the system property, then the directory of CumulusJC.jar on the class
		// path, then ".".
		String CumulusPath = System.getProperty("com.norridex.cumulus.path");

		if (CumulusPath == null)
		{
			String sClassPath = System.getProperty("java.class.path");
			int endPos = sClassPath.indexOf("CumulusJC.jar");

			// endPos 0 means the class path starts with the jar name and has no directory, so the
			// current directory is used.
			if (endPos <= 0)
			{
				CumulusPath = ".";
			}
			else if (endPos > 0)
			{
				// With no separator before the jar, startPos is -1 and the directory is taken from
				// index 0. For example, "a.jar:/opt/c/CumulusJC.jar" gives endPos 13 and startPos
				// 5, so substring(6, 12) is "/opt/c".
				int startPos = sClassPath.lastIndexOf (System.getProperty("path.separator"), endPos);

				// The separator sits directly before the jar name, as in ":CumulusJC.jar", so
				// there is no directory part.
				if (startPos >= endPos-1)
				{
					CumulusPath = ".";
				}
				else
				{
					CumulusPath = sClassPath.substring(startPos+1, endPos-1);
				}
			}
		}

		if (CumulusPath != null)
		{
			File f = new File(CumulusPath);
			CumulusPath = f.getAbsolutePath();
			// Removes the "/." that getAbsolutePath leaves for ".". For example, "/home/u/."
			// becomes "/home/u".
			if (CumulusPath.endsWith(System.getProperty("file.separator") + "."))
			{
				CumulusPath = CumulusPath.substring(0, CumulusPath.length() - 2);
			}
		}
		return CumulusPath;
	}

	public static CumulusSession newSession()
	{
		return new CumulusSession();
	}

	/**
	 * Stop the Canto Cumulus runtime libraries.<br>
	 * <p>
	 * When this method has been called as often as <em>CumulusStart()</em>, it stops the Canto Cumulus runtime libraries and fires the shutdown events.</p>
	 * <p>
	 * This method should be called prior to exiting the application, but only once for every call made earlier to <em>CumulusStart()</em>.</p>
	 * <p>
	 * <font face="sans-serif"><strong><font size="2"><!---->Syntax</font></strong></font><font size="2"><!----><font face="sans-serif"><strong>:</strong></font></font></p>
	 * <div align="center"><center><table border="1" cellpadding="5" cellspacing="0">
	 *   <tr>
	 *     <td>public static void CumulusStop();</td>
	 *   </tr>
	 * </table>
	 * </center></div>
	 * @see #CumulusStart()
	 * @see #CumulusStart(String)
	 */
	public static void CumulusStop()
	{
		Class c = cumulusClass == null  ? (cumulusClass = classForName("com.norridex.cumulus.Cumulus")) : cumulusClass;
		synchronized(c)
		{
			// Pre-decrement: only the call that brings the counter back to 0 shuts down. An
			// unmatched stop finds the counter at 0 and does nothing.
			if (m_numStarts > 0 && --m_numStarts == 0) {

				// Collect garbage and run finalizers twice before the native shutdown.
				System.gc();
				// Finalizers call finalizeNative, so they have to run while the native runtime is
				// still up.
				System.runFinalization();

				// The second pass catches objects that became unreachable only after the first
				// round of finalizers ran.
				System.gc();
				System.runFinalization();

				// Fire beforeShutdown event
				fireBeforeShutdown();
				// Listeners see beforeShutdown while the runtime still works and afterShutdown
				// once it is gone.
				CumulusStop1();

				// Fire afterShutdown event
				fireAfterShutdown();
			}
		}
	}

	private static native void CumulusStop1();
	
	public static native int getLanguageID();
	public static native String findToken( int token );
	
    private static native boolean loadGlobally(String path);
    private static native boolean addToPathEnvVar(String patch);

	public static String getVersion()
	{
		return CURRENT_JAVA_CLASSES_VERSION;
	}

	public static void addStartStopListener(StartStopListener listener)
	{
		Class c = cumulusClass == null  ? (cumulusClass = classForName("com.norridex.cumulus.Cumulus")) : cumulusClass;
		synchronized(c)
		{
			if (m_eventListeners == null) {
				m_eventListeners = new ArrayList();
			}
			m_eventListeners.add(listener);
		}
	}

	public static void removeStartStopListener(StartStopListener listener)
	{
		Class c = cumulusClass == null  ? (cumulusClass = classForName("com.norridex.cumulus.Cumulus")) : cumulusClass;
		synchronized(c)
		{
			if (m_eventListeners == null) {
				return;
			}
			// Removes the most recently added occurrence only, so a listener added twice needs two
			// removals.
			int index = m_eventListeners.lastIndexOf(listener);
			if (index >= 0) {
				m_eventListeners.remove(index);
			}
		}
	}

	/**
	 * Each fire method walks the list from the last registration to the first and skips null
	 * entries, since addStartStopListener accepts null.
	 */
	private static void fireBeforeStartup()
	{
		if (m_eventListeners != null) {
			for (int i = m_eventListeners.size() - 1; i >= 0; --i) {
				StartStopListener listener = (StartStopListener)m_eventListeners.get(i);
				if (listener != null) {
					// Passes true only when loading is still pending. After a stop the loaded flag
					// stays true, so listeners get false on a restart.
					listener.beforeStartup(!m_bLibsLoaded);
				}
			}
		}
	}

	private static void fireAfterStartup()
	{
		if (m_eventListeners != null) {
			for (int i = m_eventListeners.size() - 1; i >= 0; --i) {
				StartStopListener listener = (StartStopListener)m_eventListeners.get(i);
				if (listener != null) {
					listener.afterStartup();
				}
			}
		}
	}

	private static void fireBeforeShutdown()
	{
		if (m_eventListeners != null) {
			for (int i = m_eventListeners.size() - 1; i >= 0; --i) {
				StartStopListener listener = (StartStopListener)m_eventListeners.get(i);
				if (listener != null) {
					listener.beforeShutdown();
				}
			}
		}
	}

	private static void fireAfterShutdown()
	{
		if (m_eventListeners != null) {
			for (int i = m_eventListeners.size() - 1; i >= 0; --i) {
				StartStopListener listener = (StartStopListener)m_eventListeners.get(i);
				if (listener != null) {
					listener.afterShutdown();
				}
			}
		}
	}

    public static native void setMaxTools(int max);

    public static native void setToolTimeout(int timeout);


    /**
     * Sets the mode for automatic garbage collection within Cumulus Java Objects.
     *
     * @param meth
     *            the method to perform
     */
    public static native void setAutomaticGarbageCollection(int meth);

	// Picks the serial number matching the running application type,
	// or the read-only/read-write one if no application is running.
	static String getSerialNumber(boolean bWriteAccess)
	{
		String sn;
		if (Application.getInstance() != null)
		{
			switch (Application.getInstance().getApplicationType())
			{
				case 1:
					sn = SINGLE_USER_SERIAL_NUMBER;
					break;
				case 2:
					sn = WORKGROUP_CLIENT_SERIAL_NUMBER;
					break;
				case 3:
					sn = ENTERPRISE_CLIENT_SERIAL_NUMBER;
					break;
				case 5:
					sn = SUPER_CLIENT_SERIAL_NUMBER;
					break;
				// Unlisted application types, including 4, yield null. Callers pass that null on
				// to the server connection unchanged.
				default:
					return null;
			}
		}
		else
		{
			sn = bWriteAccess ? READ_WRITE_SERIAL_NUMBER : READ_ONLY_SERIAL_NUMBER;
		}
		return sn;
	}

    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            // Turns the checked exception into an Error so static callers need no throws clause.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
