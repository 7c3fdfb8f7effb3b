package com.norridex.cumulus;

import com.norridex.cumulus.ui.Application;

import java.io.File;
import java.util.ArrayList;

/**
 *  This class provides the CumulusStart() and 
 *  CumulusStop() methods together with global
 *  Cumulus settings and constants.
 */

public class Cumulus
{
  /**
   * <code>CURRENT_JAVA_CLASSES_VERSION</code> The current java classes version string.
   */
  private static final String CURRENT_JAVA_CLASSES_VERSION = "8.1";
  /**
   * <code>CURRENT_JAVA_CLASSES_VERSION_NUM</code> The current java classes version number.
   */
  private static int CURRENT_JAVA_CLASSES_VERSION_NUM = 0;
  /**
   * The version layout puts the major part in bits 24-31, the minor part in 16-23 and the third
   * part in 8-15, so 8.1 is 0x08010000 and 7.5.3 is 0x07050300. Values compare in version order as
   * plain ints.
   */
  public static final int VERSION_NUMBER_7_5   = (7 << 24) + (5 << 16);
  public static final int VERSION_NUMBER_7_5_3 = (7 << 24) + (5 << 16) + (3 << 8);
  public static final int VERSION_NUMBER_7_5_4 = (7 << 24) + (5 << 16) + (4 << 8);
  public static final int VERSION_NUMBER_7_6 = (7 << 24) + (6 << 16);
  public static final int VERSION_NUMBER_8_0 = (8 << 24);
  public static final int VERSION_NUMBER_8_0_1 = (8 << 24) + (0 << 16) + (1 << 8);
  public static final int VERSION_NUMBER_8_0_2 = (8 << 24) + (0 << 16) + (2 << 8);
  public static final int VERSION_NUMBER_8_1   = (8 << 24) + (1 << 16);
  
  /**
  *Number of CumulusStart() calls not yet matched by CumulusStop()
  */
  private static int m_numStarts = 0;

  /**
  *true if the libs have been loaded
  */
  private static boolean m_bLibsLoaded = false;

  /**
  *List of StartStopListeners
  */
  private static ArrayList m_eventListeners = null;

  /**
   * This block must stay after the declaration of CURRENT_JAVA_CLASSES_VERSION_NUM. An initializer
   * placed later in the text would run after this block and reset the sum to 0.
   */
  static
  {
    String[] laParts = CURRENT_JAVA_CLASSES_VERSION.split("\\.");
    for (int i = 0; i < 4; i++)
    {
      if (laParts.length > i)
      {
        // Part i goes to the byte starting at bit 24 - 8*i, so "8.1" gives (8 << 24) + (1 << 16) =
        // 134283264. Parts beyond the fourth are ignored. A part above 255 spills into the next
        // higher byte, and a non-numeric part throws NumberFormatException during class
        // initialization.
        CURRENT_JAVA_CLASSES_VERSION_NUM += Integer.valueOf(laParts[i]).intValue() << (24 - (i * 8));
      }
    }
  }

  /**
   *  Starts up Cumulus for the Java client, so a Cumulus session
   *  or a thread using the Cumulus procedural interface can
   *  be started. The default installation path is used on
   *  the machine (see Cumulus.getInstallPath()).<p>
   *
   *  Code segments of calling threads that are bracketed by
   *  CumulusStart()/Stop() are executed in the context of the
   *  pseudo user "Superuser". No additional authentication is
   *  required to access a catalog in this context.<p>
   *
   *  Whenever Cumulus is started, it also has to be shut down
   *  by a corresponding CumulusStop(). This must happen in the
   *  same thread that also did the matching CumulusStart(), before
   *  this thread is terminated.<p>
   *
   *  @throws CumulusException if an error occurred
   */
  public static void CumulusStart()
  {
    CumulusStart(null);
  }

  /**
   *  Starts up Cumulus in the Java client, so a Cumulus session
   *  or a thread using the Cumulus procedural interface can
   *  be started.<p>
   *
   *  Code segments of calling threads that are bracketed by
   *  CumulusStart()/Stop() are executed in the context of the
   *  pseudo user "Superuser". <i>No</i> additional authentication is
   *  required to access a catalog in this context.<p>
   *
   *  Whenever Cumulus is started, it also has to be shut down
   *  by a corresponding CumulusStop(). This must happen in the
   *  same thread that also did the matching CumulusStart(), before
   *  this thread is terminated.<p>
   *
   *  @param CumulusPath optional path where the Cumulus installation is,
   *                     so the libraries can be found and the data
   *                     resources be accessed. If no path is passed
   *                     (null), then the default installation path
   *                     is used (see Cumulus.getInstallPath()).
   *  @throws CumulusException if an error occurred
   */
  public static void CumulusStart(String CumulusPath)
  {
    synchronized(Cumulus.class)
    {
      // Starts nest, so only the call that raises the count from 0 loads the libraries and starts
      // the native side, while later calls only count. The lock is shared with CumulusStop and the
      // listener methods.
      if (m_numStarts != 0)
        m_numStarts++;
      else
      {
        // first Start() in this process.
        fireBeforeStartup();

        //test if the library has been manually loaded
        try
        {
          // This native call succeeds only if a library providing it is already loaded, and
          // otherwise its UnsatisfiedLinkError is swallowed. Listeners were notified before this
          // probe, so the flag they received reflects only loading done in an earlier start cycle.
          getLanguageID();
          m_bLibsLoaded = true;
        }
        catch (UnsatisfiedLinkError ule)
        {
          // ignore
        }

        if (!m_bLibsLoaded)
        {
          // A path given by the caller wins. The default is looked up only when the libraries must
          // be loaded.
          if (CumulusPath == null)
            CumulusPath = getInstallPath();

          //On Mac just the jnilib is loaded,
          //on Windows the install path is put onto the path,
          // on unix the library is loaded globally
          if (!System.getProperty("os.name").startsWith("Mac") &&
              !System.getProperty("os.name").startsWith("Windows"))
          {
            //Load the boot library from the install path, falling back to the library path
            boolean bCumulusJCBootLoaded = true;
            try
            {
				// The boot library is tried from the install path first. On any failure it is
				// searched on java.library.path instead, and a failure there propagates out of
				// CumulusStart.
				System.load(CumulusPath + "/lib/libCumulusJCBoot.so");
			} 
            catch (Throwable e1)
            {
            	bCumulusJCBootLoaded = false;
            }
            
            if (bCumulusJCBootLoaded == false)
            {
            	System.loadLibrary("CumulusJCBoot");
            }
            
            // This runs after the boot library is in place, since loadGlobally is a native method
            // and needs a loaded library to bind to.
            loadGlobally(CumulusPath + "/lib/libCantoLib.so");
          }
          else if (System.getProperty("os.name").startsWith("Windows"))
          {
        	  try
        	  {
        		  // Both steps share one try, so if the boot DLL fails to load, the install path
        		  // is not added to PATH. All errors are swallowed.
        		  System.load(CumulusPath + "\\" + "CumulusJCBoot.dll");
        		  addToPathEnvVar(CumulusPath);
        	  }
        	  catch (Throwable e)
        	  {
        		// ignore errors: rely on the library path
        	  }
          }
          
          try
          {
        	  // The main library is loaded by its platform-specific file name first. On failure,
        	  // loadLibrary maps "CumulusJC" to the platform name on java.library.path, and its
        	  // UnsatisfiedLinkError propagates.
        	  if (System.getProperty("os.name").startsWith("Windows"))
        		  System.load(CumulusPath + "\\" + "CumulusJC.dll");
        	  else if (System.getProperty("os.name").startsWith("Mac"))
        		  System.load(CumulusPath + "/lib/libCumulusJC.jnilib");
        	  else	  
        		  System.load(CumulusPath + "/lib/libCumulusJC.so");
          }
          catch (Throwable e)
          {
        	  System.loadLibrary("CumulusJC");
          }

          // CumulusStop never clears this, so a later start cycle in this process skips loading.
          m_bLibsLoaded = true;
        }

        // When the libraries were already loaded, CumulusPath is passed exactly as given and may
        // be null.
        CumulusStart1(CumulusPath);
        m_numStarts++;

        // This fires only after the native start returns, so if CumulusStart1 throws, no
        // afterStartup events fire.
        fireAfterStartup();
      }
    }
  }
  private static native void CumulusStart1(String CumulusPath);

  /**
   * Enforces a garbage collection. Use with caution!
   */
  public static void requestGarbageCollection()
  {
    requestGarbageCollection1();
  }
  private static native void requestGarbageCollection1();

  /**
   *  Returns the default installation path of Cumulus on the machine as
   *  retrieved from the "com.norridex.cumulus.path" system property or,
   *  if that is not set, derived from the class path.
   *
   *  @return the installation path of Cumulus
   */
  public static String getInstallPath()
  {
    // Try to learn the installation path from the system property "com.norridex.cumulus.path".
    String CumulusPath = System.getProperty("com.norridex.cumulus.path");

    if (CumulusPath == null)
    {
      // Try to extract relative path from class path.
      String sClassPath = System.getProperty("java.class.path");
      // The directory in front of the first "CumulusJC.jar" is used. Position 0 means the jar is
      // the first entry with no directory, so the current directory is used.
      int nEndPos = sClassPath.indexOf("CumulusJC.jar");
      if (nEndPos <= 0)
        CumulusPath = ".";
      else if (nEndPos > 0)
      {
        // This finds where the class-path entry containing the jar begins. It is -1 for the first
        // entry, which makes nStartPos+1 equal to 0.
        int nStartPos = sClassPath.lastIndexOf(System.getProperty("path.separator"), nEndPos);
        // This is true when the separator sits directly before the jar name, i.e. the entry is a
        // bare "CumulusJC.jar".
        if (nStartPos >= nEndPos-1)
        {
          // Something's wrong with the class path string. Assume the current directory.
          CumulusPath = ".";
        }
        else
        {
          // The file separator before the jar name is dropped. With ':' as the separator,
          // "/a/b.jar:/opt/cumulus/CumulusJC.jar" gives nEndPos 22, nStartPos 8 and
          // "/opt/cumulus".
          CumulusPath = sClassPath.substring(nStartPos+1, nEndPos-1);
        }
      }
    }

    if (CumulusPath != null)
    {
      // If the path starts with a period, append it to the absolute location of the current working directory.
      File f = new File(CumulusPath);
      // getAbsolutePath resolves against the working directory without normalizing, so "." becomes
      // e.g. "/home/u/.".
      CumulusPath = f.getAbsolutePath();

      // Strip the trailing "." from the path.
      if (CumulusPath.endsWith(System.getProperty("file.separator") + "."))
      {
        // The separator and the dot are removed, so "/home/u/." becomes "/home/u". Only one
        // trailing "." is stripped, and ".." and inner dots stay.
        CumulusPath = CumulusPath.substring(0,CumulusPath.length()-2);
      }
    }
    return CumulusPath;
  }

  /**
   * Convenience method for creating a Cumulus session
   * @return a new Cumulus session instance
   */
  public static CumulusSession newSession()
  {
    return new CumulusSession();
  }

  /**
   * Stops the current Cumulus execution context.
   * @throws CumulusException if an error occurred
   */
  public static void CumulusStop()
  {
    // First - get rid of all Cumulus C++ objects which may not yet
    // have been freed.
    requestGarbageCollection();

    synchronized(Cumulus.class)
    {
      // Each call matches an earlier CumulusStart, and only the call that brings the count back
      // to 0 shuts down; a stop after a start that failed finds the count at 0 and does nothing.
      // The garbage collection above runs on every call and outside the lock, so native objects
      // are released before the native stop.
      if (m_numStarts > 0 && --m_numStarts == 0)
      {
        // last Stop() in this process.
        fireBeforeShutdown();

        // Listeners get beforeShutdown while the native side still runs and afterShutdown once it
        // has stopped.
        CumulusStop1();

        fireAfterShutdown();
      }
    }
  }
  private static native void CumulusStop1();

  public static native int getLanguageID();
  public static native String findToken(int anID);

  /**
  *Returns a token ID for a string.
  */
  public static int getTokenID(String sName)
  {
    return getTokenID1(sName);
  }
  private static native int getTokenID1(String sName);
  
  /**
  *Loads the given library globally
  */
  private static native boolean loadGlobally(String libName);

  /**
  *Adds the given directory to the path environment variable
  */
  private static native boolean addToPathEnvVar(String dllPath);
  
  /**
   * @returns a string representing the currently used java class version
   */
  public static String getVersion()
  {
    return CURRENT_JAVA_CLASSES_VERSION;
  }

  // Methods for managing listeners to this module's events
  /**
   * Adds an additional {@link StartStopListener} to the Cumulus module.
   * {@link StartStopListener} registered for Cumulus startup and shutdown events
   * @param poStartStopListener the StartStopListener to add
   */
  public static void addStartStopListener(StartStopListener poStartStopListener)
  {
    synchronized(Cumulus.class)
    {
      // The list is created on first use. The same listener may be added more than once, and each
      // registration is notified separately.
      if (m_eventListeners == null)
      {
        m_eventListeners = new ArrayList();
      }
      m_eventListeners.add(poStartStopListener);
    }
  }

  /**
   * Removes given {@link StartStopListener} from the list of listeners to be notified on Cumulus startup and shutdown.
   * @param poStartStopListener the StartStopListener to remove
   */
  public static void removeStartStopListener(StartStopListener poStartStopListener)
  {
    synchronized(Cumulus.class)
    {
      if (m_eventListeners == null) return;
      // remove the last registration of the listener
      int nIndex = m_eventListeners.lastIndexOf(poStartStopListener);
      // Only the most recent registration of a listener added twice is removed. A listener that
      // was never added is ignored.
      if (nIndex >= 0) m_eventListeners.remove(nIndex);
    }
  }

  private static void fireBeforeStartup()
  {
    if (m_eventListeners != null)
    {
      // The most recently added listener is notified first, and all fire methods use this order
      // under the lock held by start and stop. Going backward by index lets a listener remove
      // itself during its callback. A listener added during a callback is not notified in this
      // round.
      for (int i = m_eventListeners.size()-1; i >= 0; i--)
      {
        StartStopListener oStartStopListener = (StartStopListener)m_eventListeners.get(i);
        if (oStartStopListener != null)
        {
          oStartStopListener.beforeStartup(!m_bLibsLoaded);
        }
      }
    }
  }

  private static void fireAfterStartup()
  {
   if (m_eventListeners != null)
    {
      for (int i = m_eventListeners.size()-1; i >= 0; i--)
      {
        StartStopListener oStartStopListener = (StartStopListener)m_eventListeners.get(i);
        if (oStartStopListener != null)
        {
          oStartStopListener.afterStartup();
        }
      }
    }
  }

  private static void fireBeforeShutdown()
  {
    if (m_eventListeners != null)
    {
      for (int i = m_eventListeners.size()-1; i >= 0; i--)
      {
        StartStopListener oStartStopListener = (StartStopListener)m_eventListeners.get(i);
        if (oStartStopListener != null)
        {
          oStartStopListener.beforeShutdown();
        }
      }
    }
  }

  private static void fireAfterShutdown()
  {
    if (m_eventListeners != null)
    {
      for (int i = m_eventListeners.size()-1; i >= 0; i--)
      {
        StartStopListener oStartStopListener = (StartStopListener)m_eventListeners.get(i);
        if (oStartStopListener != null)
        {
          oStartStopListener.afterShutdown();
        }
      }
    }
  }
  /**
  *Sets the maximum number of tools.
  */
  public static native void setMaxTools(int anValue);
  
  /**
  *Sets the tool timeout.
  */
  public static native void setToolTimeout(int anValue);

  /**
   * Sets whether automatic garbage collection is turned on or off.
   */
  public static native void setAutomaticGarbageCollection(int anValue);
 
  /**
  *Sets the automatic garbage collection interval
  */
  public static void setAutomaticGarbageCollectionInterval(int anValue)
  {
    setAutomaticGarbageCollectionInterval1(anValue);
  }
  private static native void setAutomaticGarbageCollectionInterval1(int anValue);


  static final String SINGLE_USER_SERIAL_NUMBER = "SINGLE-USER-SERIAL-PLACEHOLDER";
  static final String CLIENT_SERIAL_NUMBER = "CLIENT-SERIAL-PLACEHOLDER";
  static final String CROSS_CLIENT_SERIAL_NUMBER = "CROSS-CLIENT-SERIAL-PLACEHOLDER";
  static final String ENTERPRISE_CLIENT_SERIAL_NUMBER = "ENTERPRISE-CLIENT-SERIAL-PLACEHOLDER";
  static final String MEDIADEX_SERIAL_NUMBER = "MEDIADEX-SERIAL-PLACEHOLDER";
  static final String MEDIADEX_PRO_SERIAL_NUMBER = "MEDIADEX-PRO-SERIAL-PLACEHOLDER";
  
  public final static String READ_ONLY_SERIAL_NUMBER="READ-ONLY-SERIAL-PLACEHOLDER";
  public final static String READ_WRITE_SERIAL_NUMBER="READ-WRITE-SERIAL-PLACEHOLDER";

  /**
   * The number is chosen by application type when an Application instance exists, and otherwise by
   * the requested access. An unlisted application type returns null.
   */
  static String getSerialNumber(boolean bWriteAccess)
  {
    String sn = null;

    // Without an Application instance the server branch applies, which never returns null.
    if (Application.getInstance()!=null) {
      switch (Application.getInstance().getApplicationType()) {
      case 1:
        sn = SINGLE_USER_SERIAL_NUMBER;
        break;
      case 2:
        sn = CLIENT_SERIAL_NUMBER;
        break;
      case 5:
        sn = CROSS_CLIENT_SERIAL_NUMBER;
        break;
      case 3:
        sn = ENTERPRISE_CLIENT_SERIAL_NUMBER;
        break;
      case 6:
        sn = MEDIADEX_SERIAL_NUMBER;
        break;
      case 7:
    	   sn = MEDIADEX_PRO_SERIAL_NUMBER;
    	   break;
      default:
        //other application types
      }
    }
    else {
      //for Server
      if (bWriteAccess)
        sn = READ_WRITE_SERIAL_NUMBER;
      else
        sn = READ_ONLY_SERIAL_NUMBER;
    }

    return sn;
  }
  
  /**
   * Gets the version of the Cumulus java classes
   * @returns the version of the Cumulus java classes
   */
  public static int getVersionNumber()
  {
    return CURRENT_JAVA_CLASSES_VERSION_NUM;
  }

  /**
  *Languages
  */
  public static final int NoLanguage       = 0;
  public static final int USEnglish        = 1;
  public static final int German           = 2;
  public static final int Japanese         = 3;
  public static final int French           = 4;
  public static final int Italian          = 5;
  public static final int PortugueseBrazilian = 6;
  public static final int Spanish          = 7;
  public static final int Dutch            = 8;
  public static final int Korean           = 9;

  /**
  * ServerReplicationType
  */
  public static final int AddOnly = 0;
  public static final int AddOrUpdate = 1;
  public static final int UpdateOnly = 2;

  /**
  * AssetIOQuality
  */
  public static final int NormalQuality = 0;
  public static final int HighQuality = 1;

  /**
  * UpdateStatus
  */
  public static final int Never = 0;
  public static final int AsCatalogingOption = 1;
  public static final int Always = 2;
  public static final int AlwaysAndExclusive = 3;

  public static final int WriteMetadataNever = 0;
  public static final int WriteMetadataSilent = 1;
  public static final int WriteMetadataWithUI = 2;

  /**
  * SortOrder
  */
  public static final int Ascending = 0;
  public static final int Descending = 1;

  /**
  * FindCommandType
  */
  public static final int FindNew = 0;
  public static final int FindAgain = 1;
  public static final int FindExtend = 2;

  /**
   *  Find Missing String Fields Are Error (default)
   */
  public static final int FIND_MISSING_FIELDS_ARE_ERROR = 0x0;

  /**
   *  Find Missing Value Fields Find Nothing
   */
  public static final int FIND_MISSING_FIELDS_FIND_NOTHING = 0x10000;

  /**
   *  Find Missing Value Fields Replace
   */
  public static final int FIND_MISSING_FIELDS_REPLACE	= 0x20000;

  /**
   *  Find Missing String Field Values are Error (default)
   */
  public static final int FIND_MISSING_STRING_LIST_VALUES_ARE_ERROR = 0x0;

  /**
   *  Find Missing String Field Values Replace
   */
  public static final int FIND_MISSING_STRING_LIST_VALUES_REPLACE	= 0x80000;


  /**
  * ThumbnailQuality
  */
  public static final int FromEntireAsset = 0;
  public static final int FromStoredThumbnail = 1;
  public static final int FromStoredThumbnailIfLargeEnough = 2;

  /**
  * IndexKind
  */
  public static final int IndexKindNotIndexed = 0;
  public static final int IndexKindSortIndexed = 1;
  public static final int IndexKindContentIndexed = 2;
  /**
   * This is numerically the OR of IndexKindSortIndexed (1) and IndexKindContentIndexed (2). The
   * values 4 and 8 are further single bits.
   */
  public static final int IndexKindSortContentIndexed = 3;
  public static final int IndexKindWordIndexed = 4;
  public static final int IndexKindSortContentNoWordBreakIndexed = 8;
  

  /**
  * FindCriteria
  */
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

  /**
  * ThumbnailSize
  */
  public static final int SmallThumbnails = 1;
  public static final int MediumThumbnails = 2;
  public static final int LargeThumbnails = 3;

  /**
  * FieldType
  */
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

  /**
   *  Name of the main database table containing asset records
   */
  public static final String TABLE_NAME_ASSET_RECORDS = "AssetRecords";

  /**
   *  Name of the database table containing categorize fields records
   */
  public static final String TABLE_NAME_CATEGORIES = "Categories";
}
