/*
 * Bridges a native host application to Java: one Application object exists per run, built by
 * initialize and returned by getInstance until shutdown clears it. Most public methods forward to
 * private native methods, and the menu bar, toolbar and record collections are cached after their
 * first fetch. Listeners come in two kinds. The ui.event listeners are wrapped and kept in an
 * EventManager, and native forwarding is switched on when one is added and off when the last is
 * removed. The generic ui.events listeners sit in copy-on-write lists and are called directly by
 * the protected fire methods. Toolbar commands are sent to ToolbarButtons held in a static map
 * keyed by command ID.
 */
package com.norridex.cumulus.ui;

import com.norridex.cumulus.CatalogCollection;
import com.norridex.cumulus.Cumulus;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Server;
import com.norridex.cumulus.eventmanager.CatalogListenerWrapper;
import com.norridex.cumulus.eventmanager.CatalogingListenerWrapper;
import com.norridex.cumulus.eventmanager.CategorySelectionListenerWrapper;
import com.norridex.cumulus.eventmanager.Event;
import com.norridex.cumulus.eventmanager.EventManager;
import com.norridex.cumulus.eventmanager.FrontCollectionListenerWrapper;
import com.norridex.cumulus.eventmanager.Listener;
import com.norridex.cumulus.eventmanager.RecordSelectionListenerWrapper;
import com.norridex.cumulus.ui.event.CatalogEvent;
import com.norridex.cumulus.ui.event.CatalogListener;
import com.norridex.cumulus.ui.event.CatalogingEvent;
import com.norridex.cumulus.ui.event.CatalogingListener;
import com.norridex.cumulus.ui.event.CatalogingProcess;
import com.norridex.cumulus.ui.event.ContextMenuEvent;
import com.norridex.cumulus.ui.event.ContextMenuListener;
import com.norridex.cumulus.ui.event.FrontCollectionEvent;
import com.norridex.cumulus.ui.event.FrontCollectionListener;
import com.norridex.cumulus.ui.event.SelectionEvent;
import com.norridex.cumulus.ui.event.SelectionListener;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registers itself with Cumulus as a start/stop listener so that beforeShutdown can drop the
 * static instance.
 */
public class Application implements com.norridex.cumulus.StartStopListener {

  private static Application g_application = null;
  private static String g_recListeners = "Record Listeners";
  private static String g_catListeners = "Category Listeners";
  /**
   * The int handle passed to initialize, kept unchanged for the life of the object.
   */
  private int m_native = 0;

  /**
   * Caches filled on first access by the matching getter; null means not fetched yet, or that
   * native code returned null, in which case the next call asks again.
   */
  private MenuBar menuBar = null;
  private Toolbar toolBar = null;
  private RecordCollections recordCollections = null;

  /**
   * Holds the wrapped ui.event listeners, keyed by wrapper class, and receives the events the
   * older fire methods queue.
   */
  private EventManager m_eventManager = null;

  /**
   * These lists are copy-on-write, so each dispatch loop walks a snapshot. A listener added or
   * removed during dispatch causes no ConcurrentModificationException and only affects later
   * events.
   */
  private List<com.norridex.cumulus.ui.events.CollectionWindowListener<Application>> m_collectionWindowListeners = new CopyOnWriteArrayList<com.norridex.cumulus.ui.events.CollectionWindowListener<Application>>();
  private List<com.norridex.cumulus.ui.events.SelectionListener<Application>> m_selectionListeners = new CopyOnWriteArrayList<com.norridex.cumulus.ui.events.SelectionListener<Application>>();
  private List<com.norridex.cumulus.ui.events.ContextMenuListener<Application>> m_contextMenuListeners = new CopyOnWriteArrayList<com.norridex.cumulus.ui.events.ContextMenuListener<Application>>();
  private List<com.norridex.cumulus.ui.events.CatalogListener<Application>> m_catalogListeners = new CopyOnWriteArrayList<com.norridex.cumulus.ui.events.CatalogListener<Application>>();

  /**
   * Toolbar buttons that handle their command in Java, by command ID.
   */
  private static Map<Integer, ToolbarButton> g_toolbarButtonHandlers = new HashMap<Integer, ToolbarButton>();

  private static final int AVOID_CPLAT_ID_CONFLICT = 500;
  /**
   * Numeric IDs for menus (MENU_MID_) and menu items (MENUITEM_ID_). The two groups share one
   * number space without being unique across it: 13 is both MENUITEM_ID_EDIT_PASTE and
   * MENU_MID_ROTATE_MENU, and 10 is both EDIT_UNDO and SORT_DIRECTION_MENU. Check the kind of ID a
   * call expects before passing one.
   */
  public static final int MENU_MID_FILE_MENU = 37;
  public static final int MENUITEM_ID_FILE_NEW = 38;
  public static final int MENUITEM_ID_FILE_OPEN_DIRECT = 39;
  public static final int MENUITEM_ID_FILE_OPEN_REMOTE = 40;
  public static final int MENUITEM_ID_FILE_QUIT = 47;
  public static final int MENUITEM_ID_FILE_CLOSE = 41;
  public static final int MENUITEM_ID_FILE_SAVE = 221;
  public static final int MENUITEM_ID_FILE_CATALOG_FILES = 75;
  public static final int MENUITEM_ID_FILE_UPDATE = 76;
  public static final int MENUITEM_ID_FILE_CHECK_FILE_REFS = 77;
  public static final int MENUITEM_ID_FILE_SUB_IMPORT = 42;
  public static final int MENUITEM_ID_FILE_SUB_EXPORT = 43;
  public static final int MENUITEM_ID_FILE_ADMINISTRATION = 302;
  public static final int MENU_MID_EDIT_MENU = 48;
  public static final int MENUITEM_ID_EDIT_UNDO = 10;
  public static final int MENUITEM_ID_EDIT_CUT = 11;
  public static final int MENUITEM_ID_EDIT_COPY = 12;
  public static final int MENUITEM_ID_EDIT_PASTE = 13;
  public static final int MENUITEM_ID_EDIT_CLEAR = 14;
  public static final int MENUITEM_ID_EDIT_SELECT_ALL = 15;
  public static final int MENUITEM_ID_EDIT_DESELECT_ALL = 55;
  public static final int MENUITEM_ID_EDIT_SUB_ROTATE_THUMB = 56;
  public static final int MENUITEM_ID_EDIT_OPTIMIZE_THUMB = 57;
  public static final int MENUITEM_ID_PREFERENCES = 58;
  public static final int MENU_MID_VIEW_MENU = 59;
  public static final int MENUITEM_ID_VIEW_PALETTE_VIEW = 282;
  public static final int MENUITEM_ID_VIEW_VIEW_TOOLBAR = 260;
  public static final int MENUITEM_ID_VIEW_VIEW_STATUSBAR = 261;
  public static final int MENUITEM_ID_VIEW_CATEGORIES = 60;
  public static final int MENUITEM_ID_VIEW_RECORDS = 61;
  public static final int MENUITEM_ID_VIEW_DETAILS = 65;
  public static final int MENUITEM_ID_VIEW_THUMBNAILS = 304;
  public static final int MENUITEM_ID_VIEW_PREVIEW = 305;
  public static final int MENUITEM_ID_VIEW_INFO = 306;
  public static final int MENUITEM_ID_VIEW_LARGE_THUMBNAILS = 62;
  public static final int MENUITEM_ID_VIEW_MEDIUM_THUMBNAILS = 63;
  public static final int MENUITEM_ID_VIEW_SMALL_THUMBNAILS = 64;
  public static final int MENUITEM_ID_VIEW_CUSTOMIZE = 66;
  public static final int MENUITEM_ID_VIEW_SUB_SORT_BY = 67;
  public static final int MENUITEM_ID_VIEW_SUB_SORT_ORDER = 68;
  public static final int MENUITEM_ID_VIEW_REFRESH = 311;
  public static final int MENUITEM_ID_VIEW_PAGE_FIRST = 312;
  public static final int MENUITEM_ID_VIEW_PAGE_PREVIOUS = 313;
  public static final int MENUITEM_ID_VIEW_PAGE_NEXT = 314;
  public static final int MENUITEM_ID_VIEW_PAGE_LAST = 315;
  public static final int MENUITEM_ID_VIEW_ZOOM_IN = 316;
  public static final int MENUITEM_ID_VIEW_ZOOM_OUT = 317;
  public static final int MENU_MID_ADMINISTRATION_MENU = 73;
  public static final int MENUITEM_ID_ADMINISTRATION_BACKUP = 81;
  public static final int MENUITEM_ID_ADMINISTRATION_SAVE_AS = 82;
  public static final int MENUITEM_ID_ADMINISTRATION_SET_DEFAULT = 83;
  public static final int MENUITEM_ID_ADMINISTRATION_RESTORE_DEFAULTS = 84;
  public static final int MENUITEM_ID_ADMINISTRATION_EMPTY_COPY = 85;
  public static final int MENUITEM_ID_ADMINISTRATION_COMPRESS = 86;
  public static final int MENUITEM_ID_ADMINISTRATION_REPAIR = 87;
  public static final int MENUITEM_ID_ADMINISTRATION_RECOVER_DELETED_RECS = 88;
  public static final int MENUITEM_ID_ADMINISTRATION_CONVERT_WPP_ICP_30_TRIGGERS = 2027;
  public static final int MENU_MID_FIND_MENU = 118;
  public static final int MENUITEM_ID_FIND_NEW_COLLECTION = 119;
  public static final int MENUITEM_ID_FIND_OPEN_COLLECTION = 120;
  public static final int MENUITEM_ID_FIND_SAVE_COLLECTION = 121;
  public static final int MENUITEM_ID_FIND_SAVE_COLLECTION_AS = 122;
  public static final int MENUITEM_ID_FIND_REMOVE_CATALOG = 303;
  public static final int MENUITEM_ID_FIND_SLIDE_SHOW = 136;
  public static final int MENUITEM_ID_FIND_CATEGORIES_FIND = 124;
  public static final int MENUITEM_ID_FIND_FIND_ALL_CATEGORIES = 125;
  public static final int MENUITEM_ID_FIND_REMOVE_CAT_FROM_COLL = 126;
  public static final int MENUITEM_ID_FIND_FIND = 127;
  public static final int MENUITEM_ID_FIND_FIND_ALL = 129;
  public static final int MENUITEM_ID_FIND_REMOVE_FROM_COLLECTION = 130;
  public static final int MENUITEM_ID_FIND_INSERT_CONDITION = 131;
  public static final int MENUITEM_ID_FIND_APPEND_CONDITION = 132;
  public static final int MENUITEM_ID_FIND_DELETE_CONDITION = 134;
  public static final int MENUITEM_ID_FIND_DELETE_ALL = 135;
  public static final int MENU_MID_CATEGORIES_MENU = 104;
  public static final int MENUITEM_ID_CATEGORIES_PROPERTIES = 105;
  public static final int MENUITEM_ID_CATEGORIES_NEW_SUB = 107;
  public static final int MENUITEM_ID_CATEGORIES_MAKE_ALIAS = 108;
  public static final int MENUITEM_ID_CATEGORIES_SHOW_ORIGINAL = 109;
  public static final int MENUITEM_ID_CATEGORIES_SHOW_RELATED = 110;
  public static final int MENUITEM_ID_CATEGORIES_SHOW_CONTAINING = 111;
  public static final int MENUITEM_ID_CATEGORIES_FIND_MATCHING_RECS = 112;
  public static final int MENUITEM_ID_CATEGORIES_SAVE_MATCHING_ASSETS = 113;
  public static final int MENUITEM_ID_CATEGORIES_EXPAND = 114;
  public static final int MENUITEM_ID_CATEGORIES_EXPAND_ALL = 115;
  public static final int MENUITEM_ID_CATEGORIES_COLLAPSE = 116;
  public static final int MENUITEM_ID_CATEGORIES_COLLAPSE_ALL = 117;
  public static final int MENUITEM_ID_CATEGORIES_SYNCRONIZE_NOW = 318;
  public static final int MENU_MID_RECORD_MENU = 89;
  public static final int MENUITEM_ID_RECORD_INFORMATION = 90;
  public static final int MENUITEM_ID_RECORD_PREVIEW = 92;
  public static final int MENUITEM_ID_RECORD_REVEAL_FILE = 93;
  public static final int MENUITEM_ID_RECORD_OPEN_FILE = 94;
  public static final int MENUITEM_ID_RECORD_PRINT_FILE = 95;
  public static final int MENUITEM_ID_RECORD_COPY_FILE = 96;
  public static final int MENUITEM_ID_RECORD_MOVE_FILE = 97;
  public static final int MENUITEM_ID_RECORD_MAIL_TO = 98;
  public static final int MENUITEM_ID_RECORD_CONVERT_TO = 99;
  public static final int MENUITEM_ID_RECORD_CHECKOUT = 100;
  public static final int MENUITEM_ID_RECORD_UNDO_CHECKOUT = 101;
  public static final int MENUITEM_ID_RECORD_CHECKIN = 102;
  public static final int MENUITEM_ID_RECORD_HISTORY = 103;
  public static final int MENUITEM_ID_RECORD_NEW_EMPTY_RECORD = 2028;
  public static final int MENU_MID_WINDOW_MENU = 183;
  public static final int MENU_MID_UPDATE_MENU = 34;
  public static final int MENUITEM_ID_UPDATE_WHEN_CHANGED = 35;
  public static final int MENUITEM_ID_UPDATE_ALWAYS = 36;
  public static final int MENUITEM_ID_NEW_COLLECTION_MENU = 1;
  public static final int MENUITEM_ID_NEW_COLLECTION_FROM_SELECTION = 284;
  public static final int MENUITEM_ID_NEW_COLLECTION_EMPTY = 285;
  public static final int MENU_MID_SORT_BY_MENU = 9;
  public static final int MENU_MID_SORT_DIRECTION_MENU = 10;
  public static final int MENUITEM_ID_SORT_ASCENDING = 511;
  public static final int MENUITEM_ID_SORT_DESCENDING = 512;
  public static final int MENU_MID_ROTATE_MENU = 13;
  public static final int MENUITEM_ID_ROTATE_RIGHT = 514;
  public static final int MENUITEM_ID_ROTATE_LEFT = 515;
  public static final int MENUITEM_ID_ROTATE180 = 516;
  public static final int MENU_MID_EXPORT_MENU = 20;
  public static final int MENUITEM_ID_EXPORT_SELECTED_RECORDS = 521;
  public static final int MENUITEM_ID_EXPORT_ALL_RECORDS = 522;
  public static final int MENUITEM_ID_EXPORT_SELECTED_CATEGORIES = 523;
  public static final int MENUITEM_ID_EXPORT_ALL_CATEGORIES = 524;
  public static final int MENU_MID_IMPORT_MENU = 17;
  public static final int MENUITEM_ID_IMPORT_RECORDS = 518;
  public static final int MENUITEM_ID_IMPORT_CATEGORIES = 519;
  public static final int MENU_MID_COLLECTION_NEW_MENU = 18;
  public static final int MENUITEM_ID_VIEW_FIRST = 307;
  public static final int MENUITEM_ID_VIEW_PREVIOUS = 308;
  public static final int MENUITEM_ID_VIEW_NEXT = 309;
  public static final int MENUITEM_ID_VIEW_LAST = 310;
  public static final int MENU_MID_HELP_MENU = 24;
  public static final int MENUITEM_ID_HELP = 301;
  public static final int MENUITEM_ID_ABOUT = 319;
  public static final int MENUITEM_ID_LICENSE = 320;
  public static final int TEXT_ID_QUICKSEARCH = 326;
  public static final int BUTTON_ID_QUICKSEARCH = 327;
  /**
   * Application type codes, numbered 0 to 5 with 0 meaning unknown.
   */
  public static final int APP_TYPE_UNKNOWN = 0;
  public static final int APP_TYPE_SINGLE_USER = 1;
  public static final int APP_TYPE_WORKGROUP_CLIENT = 2;
  public static final int APP_TYPE_ENTERPRISE_CLIENT = 3;
  public static final int APP_TYPE_VIEWER = 4;
  public static final int APP_TYPE_SUPER_CLIENT = 5;
  /**
   * Help system names for showHelp(String, String); the one-argument showHelp passes the literal
   * "Help", the same value as HELP_SYSTEM_CUMULUS.
   */
  public static final String HELP_SYSTEM_CUMULUS = "Help";
  public static final String HELP_SYSTEM_SERVER_CONSOLE = "HelpSC";

  /**
   * Private, and called in this class only by initialize. It sets the static instance itself, so
   * getInstance works even while initialize is still assigning the result. It also adds itself as
   * a start/stop listener, which makes beforeShutdown reset that instance later.
   */
  private Application(int nativeObject) {
    m_native = nativeObject;

    Application.g_application = this;
    m_eventManager = new EventManager();
    Cumulus.addStartStopListener(this);
  }

  /**
   * Creates the single instance for the given native handle. A second call replaces the instance
   * that getInstance returns.
   */
  private static void initialize(int nativeObject) {
    Application.g_application = new Application(nativeObject);
  }

  /**
   * Releases native resources first, then runs the superclass finalizer. Anything thrown by the
   * superclass step is swallowed, so finalization never propagates an error.
   */
  protected void finalize() {
    finalizeNative();
    try {
            super.finalize();
    } catch (Throwable t) {
    }
  }
  
  private native void finalizeNative();

  /**
   * Null before initialize has run and again after beforeShutdown. Callers, including
   * fireFrontCollectionChanged, must expect that.
   */
  public static Application getInstance() {
    return g_application;
  }

  public native void quit();

  /**
   * Equality is by class alone. Any two Application objects compare equal, which fits a class
   * meant to have one live instance; a subclass instance is not equal because getClass must match
   * exactly.
   */
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if ((obj != null) && (obj.getClass() == getClass())) {
      return true;
    }
    return false;
  }

  public native int hashCode();

  /**
   * The application is the top of the UI hierarchy, so there is never a parent.
   */
  public Object getParent() {
    return null;
  }

  /**
   * Fetches the menu bar from native code once and returns the same object afterwards. Later
   * changes on the native side are seen only through that cached object.
   */
  public MenuBar getMenuBar() {
    if (menuBar == null) {
      menuBar = getMenuBar1();
    }
    return menuBar;
  }

  private native MenuBar getMenuBar1();

  /**
   * Same caching as getMenuBar: the first non-null native toolbar is kept for every later call.
   */
  public Toolbar getToolbar() {
    if (toolBar == null) {
      toolBar = getToolbar1();
    }
    return toolBar;
  }

  private native Toolbar getToolbar1();

  public native RecordCollection getCurrentRecordCollection();

  /**
   * Same caching as getMenuBar, for the set of record collections.
   */
  public RecordCollections getRecordCollections() {
    if (recordCollections == null) {
      recordCollections = getRecordCollections1();
    }
    return recordCollections;
  }

  private native RecordCollections getRecordCollections1();

  /**
   * Converts the file to its absolute path before handing it to native code, so relative files
   * resolve against the JVM's working directory. A null file throws NullPointerException.
   */
  public RecordCollection newRecordCollection(File catalog) {
    return newRecordCollection(catalog.getAbsolutePath());
  }

  private native RecordCollection newRecordCollection(String catalogPath);

  /**
   * The public overload only delegates; the native variant has a different name so it does not
   * clash with the path-based native overload.
   */
  public RecordCollection newRecordCollection(Server server,
                                                                         CatalogCollection coll) {
    return newRecordCollection1(server, coll);
  }

  private native RecordCollection newRecordCollection1(Server server,
                                                                       CatalogCollection collection);

  public native int getApplicationType();

  /**
   * Uses the default "Help" system; call the two-argument form to choose another system, such as
   * HELP_SYSTEM_SERVER_CONSOLE.
   */
  public void showHelp(String topic) {
    showHelp1("Help", topic);
  }

  public void showHelp(String helpSystem, String topic) {
    showHelp1(helpSystem, topic);
  }

  private native void showHelp1(String helpSystem, String topic);

  /**
   * Opens by absolute path, so a relative file resolves against the working directory. A
   * CumulusException raised by native code passes through unchanged, and a null file throws
   * NullPointerException.
   */
  public RecordCollection openCollection(File collectionFile) throws com.norridex.cumulus.CumulusException {
    return openCollectionN(collectionFile.getAbsolutePath());
  }



  private native RecordCollection openCollectionN(String collectionPath) throws com.norridex.cumulus.CumulusException;

  public void setModal(boolean modal) {
    setModal1(modal);
  }

  private native void setModal1(boolean modal);

  /**
   * Both flags go straight to native code: preview chooses preview over printing, and
   * selectionOnly limits the output to the selection.
   */
  public void printOrPreviewPrintSet(String printSet, boolean preview, boolean selectionOnly) {
    printOrPreviewPrintSet1(printSet, preview, selectionOnly);
  }

  private native void printOrPreviewPrintSet1(String printSet, boolean preview, boolean selectionOnly);

  /**
   * A null listener is ignored. Each non-null add wraps the listener, stores it under the
   * cataloging wrapper key and enables native cataloging callbacks again, even when they are
   * already on.
   */
  public void addCatalogingListener(CatalogingListener listener) {
    if (listener != null) {
      m_eventManager.addListener(catalogingListenerWrapperClass == null ? (catalogingListenerWrapperClass = classLiteral("com.norridex.cumulus.eventmanager.CatalogingListenerWrapper")) : catalogingListenerWrapperClass,
                                 new CatalogingListenerWrapper(listener));
      useCustomCatalogingListener(true);
    }
  }

  /**
   * Removes using a freshly built wrapper, so whether the stored entry is found depends on how
   * EventManager compares wrappers. Once the count for the key reaches zero, native cataloging
   * callbacks are turned off.
   */
  public void removeCatalogingListener(CatalogingListener listener) {
    m_eventManager.removeListener(catalogingListenerWrapperClass == null ? (catalogingListenerWrapperClass = classLiteral("com.norridex.cumulus.eventmanager.CatalogingListenerWrapper")) : catalogingListenerWrapperClass,
                                  new CatalogingListenerWrapper(listener));
    if (m_eventManager.countListeners(catalogingListenerWrapperClass == null ? (catalogingListenerWrapperClass = classLiteral("com.norridex.cumulus.eventmanager.CatalogingListenerWrapper")) : catalogingListenerWrapperClass) == 0) {
      useCustomCatalogingListener(false);
    }
  }

  /**
   * Unwraps each stored Listener back to the CatalogingListener it holds; with no listeners the
   * array has length zero.
   */
  public CatalogingListener[] getCatalogingListeners() {
    java.util.List listeners = m_eventManager.getListeners(catalogingListenerWrapperClass == null ? (catalogingListenerWrapperClass = classLiteral("com.norridex.cumulus.eventmanager.CatalogingListenerWrapper")) : catalogingListenerWrapperClass);
    CatalogingListener[] result = new CatalogingListener[listeners.size()];
    for (int i = 0; i < listeners.size(); i++) {
      result[i] = (CatalogingListener) ((Listener) listeners.get(i)).
          getListener();
    }
    return result;
  }

  private native void useCustomCatalogingListener(boolean bUse);

  /**
   * Builds a new CatalogingProcess for the ID and copies the application's current cataloging
   * listeners onto that process's own EventManager, then queues the started event there. Because
   * the copy happens here, a listener added to the application after this call does not receive
   * events for a process already started.
   */
  protected void fireCatalogingStarted(int processID, CatalogCollection
                                       collection) {
    CatalogingProcess process = new CatalogingProcess(processID, collection);
    CatalogingEvent event = new CatalogingEvent(this,
        process);
    CatalogingListener[] listeners = getCatalogingListeners();
    for (int i = 0; i < listeners.length; i++) {
      process.getEventManager().addListener(catalogingListenerWrapperClass == null ? (catalogingListenerWrapperClass = classLiteral("com.norridex.cumulus.eventmanager.CatalogingListenerWrapper")) : catalogingListenerWrapperClass,
                                            new
                                            CatalogingListenerWrapper(listeners[i]));
    }
    // The started event goes to the process's manager, not to m_eventManager, so only the
    // listeners copied above receive it.
    process.getEventManager().addEvent(catalogingListenerWrapperClass == null ? (catalogingListenerWrapperClass = classLiteral("com.norridex.cumulus.eventmanager.CatalogingListenerWrapper")) : catalogingListenerWrapperClass, new Event(event, CatalogingListenerWrapper.kEventCatalogingStarted));
  }

  /**
   * Looks the process up by ID. An unknown ID, for example one whose start was never reported,
   * makes the call do nothing instead of throwing.
   */
  protected void fireCatalogingFinished(int processID) {
    CatalogingProcess process = CatalogingProcess.getProcessByID(processID);
    if (process != null) {
      CatalogingEvent event = new CatalogingEvent(this, process);
      process.getEventManager().addEvent(catalogingListenerWrapperClass == null ? (catalogingListenerWrapperClass = classLiteral("com.norridex.cumulus.eventmanager.CatalogingListenerWrapper")) : catalogingListenerWrapperClass, new Event(event, CatalogingListenerWrapper.kEventCatalogingFinished));
    }
  }

  /**
   * Returns whatever CatalogingProcess holds for the ID, which may be null.
   */
  public CatalogingProcess getCatalogingProcess(int processID) {
    return CatalogingProcess.getProcessByID(processID);
  }

  /**
   * A null listener is ignored. Catalog listeners share the CatalogListenerWrapper key with
   * context menu listeners, and each add turns native catalog callbacks on.
   */
  public void addCatalogListener(CatalogListener listener) {
    if (listener != null) {
      m_eventManager.addListener(catalogListenerWrapperClass == null ? (catalogListenerWrapperClass = classLiteral("com.norridex.cumulus.eventmanager.CatalogListenerWrapper")) : catalogListenerWrapperClass,
                                 new CatalogListenerWrapper(listener));
      useCustomCatalogListener(true);
    }
  }

  /**
   * The count passes the CatalogListener class as well as the shared key; that second argument is
   * what keeps context menu listeners from being counted here. Native catalog callbacks are turned
   * off when no catalog listener remains.
   */
  public void removeCatalogListener(CatalogListener listener) {
    m_eventManager.removeListener(catalogListenerWrapperClass == null ? (catalogListenerWrapperClass = classLiteral("com.norridex.cumulus.eventmanager.CatalogListenerWrapper")) : catalogListenerWrapperClass, new CatalogListenerWrapper(listener));
    if (m_eventManager.countListeners(catalogListenerWrapperClass == null ? (catalogListenerWrapperClass = classLiteral("com.norridex.cumulus.eventmanager.CatalogListenerWrapper")) : catalogListenerWrapperClass,
                                      catalogListenerClass == null ? (catalogListenerClass = classLiteral("com.norridex.cumulus.ui.event.CatalogListener")) : catalogListenerClass) == 0) {
      useCustomCatalogListener(false);
    }
  }

  /**
   * Lists entries under the shared wrapper key, narrowed by the CatalogListener class, and unwraps
   * each one; an empty list gives a zero-length array.
   */
  public CatalogListener[] getCatalogListeners() {
    java.util.List listeners = m_eventManager.getListeners(
        catalogListenerWrapperClass == null ? (catalogListenerWrapperClass = classLiteral("com.norridex.cumulus.eventmanager.CatalogListenerWrapper")) : catalogListenerWrapperClass,
        catalogListenerClass == null ? (catalogListenerClass = classLiteral("com.norridex.cumulus.ui.event.CatalogListener")) : catalogListenerClass);
    CatalogListener[] result = new CatalogListener[listeners.size()];
    for (int i = 0; i < listeners.size(); i++) {
      result[i] = (CatalogListener) ( (Listener) listeners.get(i)).getListener();
    }
    return result;
  }

  /**
   * An opened event always carries false for the last-catalog flag; only fireCatalogClosed passes
   * a real value.
   */
  protected void fireCatalogOpened(int catalogID, RecordCollection
                                   collection) {
    CatalogEvent event = new CatalogEvent(this, catalogID, collection, false);
    m_eventManager.addEvent(catalogListenerWrapperClass == null ? (catalogListenerWrapperClass = classLiteral("com.norridex.cumulus.eventmanager.CatalogListenerWrapper")) : catalogListenerWrapperClass, new Event(event, CatalogListenerWrapper.kEventCatalogOpened));
  }

  /**
   * Passes bLast through to the event so listeners can tell when the closed catalog was the last
   * one.
   */
  protected void fireCatalogClosed(int catalogID, RecordCollection
                                   collection, boolean bLast) {
      CatalogEvent event = new CatalogEvent(this, catalogID, collection, bLast);
      m_eventManager.addEvent(catalogListenerWrapperClass == null ? (catalogListenerWrapperClass = classLiteral("com.norridex.cumulus.eventmanager.CatalogListenerWrapper")) : catalogListenerWrapperClass, new Event(event, CatalogListenerWrapper.kEventCatalogClosed));
  }

  /**
   * Private wrapper so the native switch is reached through a single Java method.
   */
  private void useCustomCatalogListener(boolean bUse) {
    useCustomCatalogListenerN(bUse);
  }

  private native void useCustomCatalogListenerN(boolean bUse);

  public native void catalogClosedOver(int catalogID, RecordCollection
                                       collection);

  /**
   * A null listener is ignored. The listener is stored under the same CatalogListenerWrapper key
   * as catalog listeners, and native context menu callbacks are switched on.
   */
  public void addContextMenuListener(ContextMenuListener listener) {
    if (listener != null) {
      m_eventManager.addListener(catalogListenerWrapperClass == null ? (catalogListenerWrapperClass = classLiteral("com.norridex.cumulus.eventmanager.CatalogListenerWrapper")) : catalogListenerWrapperClass, new CatalogListenerWrapper(listener));
      useCustomContextMenuListener(true);
    }
  }

  /**
   * Counts only entries of the ContextMenuListener class under the shared key before switching
   * native context menu callbacks off.
   */
  public void removeContextMenuListener(ContextMenuListener listener) {
    m_eventManager.removeListener(catalogListenerWrapperClass == null ? (catalogListenerWrapperClass = classLiteral("com.norridex.cumulus.eventmanager.CatalogListenerWrapper")) : catalogListenerWrapperClass, new CatalogListenerWrapper(listener));
    if (m_eventManager.countListeners(catalogListenerWrapperClass == null ? (catalogListenerWrapperClass = classLiteral("com.norridex.cumulus.eventmanager.CatalogListenerWrapper")) : catalogListenerWrapperClass,
                                      contextMenuListenerClass == null ? (contextMenuListenerClass = classLiteral("com.norridex.cumulus.ui.event.ContextMenuListener")) : contextMenuListenerClass) == 0) {
      useCustomContextMenuListener(false);
    }
  }

  /**
   * Filters the shared key by the ContextMenuListener class, so catalog listeners stored under the
   * same key are not returned.
   */
  public ContextMenuListener[] getContextMenuListeners() {
    java.util.List listeners = m_eventManager.getListeners(
        catalogListenerWrapperClass == null ? (catalogListenerWrapperClass = classLiteral("com.norridex.cumulus.eventmanager.CatalogListenerWrapper")) : catalogListenerWrapperClass,
        contextMenuListenerClass == null ? (contextMenuListenerClass = classLiteral("com.norridex.cumulus.ui.event.ContextMenuListener")) : contextMenuListenerClass);
    ContextMenuListener[] result = new ContextMenuListener[listeners.size()];
    for (int i = 0; i < listeners.size(); i++) {
      result[i] = (ContextMenuListener) ( (Listener) listeners.get(i)).getListener();
    }
    return result;
  }

  /**
   * The event source is the category collection when one is given and the record collection
   * otherwise. A record-pane menu therefore has its RecordCollection as the source, and both
   * collections are still passed to the event.
   */
  protected void fireContextMenuCreated(RecordCollection recCollection,
                                        CategoryCollection catCollection,
                                        com.norridex.cumulus.ui.Menu contextMenu,
                                        boolean bSelection) {
    ContextMenuEvent event = new ContextMenuEvent( (catCollection ==
        null) ?
                                                  (Object) recCollection :
                                                  (Object) catCollection,
                                                  recCollection,
                                                  catCollection, contextMenu,
                                                  bSelection);
    m_eventManager.addEvent(catalogListenerWrapperClass == null ? (catalogListenerWrapperClass = classLiteral("com.norridex.cumulus.eventmanager.CatalogListenerWrapper")) : catalogListenerWrapperClass, new Event(event, CatalogListenerWrapper.kEventContextMenuCreated));
  }

  /**
   * Builds the event exactly as fireContextMenuCreated does and differs only in the event code
   * queued.
   */
  protected void fireContextMenuDeleted(RecordCollection recCollection,
                                        CategoryCollection catCollection,
                                        Menu contextMenu, boolean bSelection) {
    ContextMenuEvent event = new ContextMenuEvent( (catCollection ==
        null) ?
                                                  (Object) recCollection :
                                                  (Object) catCollection,
                                                  recCollection,
                                                  catCollection, contextMenu,
                                                  bSelection);
    m_eventManager.addEvent(catalogListenerWrapperClass == null ? (catalogListenerWrapperClass = classLiteral("com.norridex.cumulus.eventmanager.CatalogListenerWrapper")) : catalogListenerWrapperClass, new Event(event, CatalogListenerWrapper.kEventContextMenuDeleted));
  }

  private void useCustomContextMenuListener(boolean bUse) {
    useCustomContextMenuListenerN(bUse);
  }

  private native void useCustomContextMenuListenerN(boolean bUse);

  /**
   * A null listener is ignored. Each add stores a wrapper under the front-collection key and turns
   * native front-collection callbacks on.
   */
  public void addFrontCollectionListener(FrontCollectionListener listener) {
    if (listener != null) {
      m_eventManager.addListener(frontCollectionListenerWrapperClass == null ? (frontCollectionListenerWrapperClass = classLiteral("com.norridex.cumulus.eventmanager.FrontCollectionListenerWrapper")) : frontCollectionListenerWrapperClass,
                                 new FrontCollectionListenerWrapper(listener));
      useCustomFrontCollectionListener(true);
    }
  }

  /**
   * Turns native front-collection callbacks off once no listener remains under the key.
   */
  public void removeFrontCollectionListener(FrontCollectionListener listener) {
    m_eventManager.removeListener(frontCollectionListenerWrapperClass == null ? (frontCollectionListenerWrapperClass = classLiteral("com.norridex.cumulus.eventmanager.FrontCollectionListenerWrapper")) : frontCollectionListenerWrapperClass,
                                  new FrontCollectionListenerWrapper(listener));
    if (m_eventManager.countListeners(frontCollectionListenerWrapperClass == null ? (frontCollectionListenerWrapperClass = classLiteral("com.norridex.cumulus.eventmanager.FrontCollectionListenerWrapper")) : frontCollectionListenerWrapperClass) == 0) {
      useCustomFrontCollectionListener(false);
    }
  }

  /**
   * Unwraps every stored front-collection listener; with none registered the array is empty.
   */
  public FrontCollectionListener[] getFrontCollectionListeners() {
    java.util.List listeners = m_eventManager.getListeners(frontCollectionListenerWrapperClass == null ? (frontCollectionListenerWrapperClass = classLiteral("com.norridex.cumulus.eventmanager.FrontCollectionListenerWrapper")) : frontCollectionListenerWrapperClass);
    FrontCollectionListener[] result = new FrontCollectionListener[
        listeners.size()];
    for (int i = 0; i < listeners.size(); i++) {
      result[i] = (FrontCollectionListener) ( (Listener) listeners.get(i)).
          getListener();
    }
    return result;
  }

  private void useCustomFrontCollectionListener(boolean bUse) {
    useCustomFrontCollectionListenerN(bUse);
  }

  private native void useCustomFrontCollectionListenerN(boolean bUse);

  /**
   * The event carries the record collection that is current at the moment this runs, not one
   * passed in by the caller.
   */
  protected void fireFrontCollectionChanged() {
    // Goes through getInstance rather than this, so a call after beforeShutdown has cleared the
    // instance throws NullPointerException.
    RecordCollection collection = getInstance().getCurrentRecordCollection();
    FrontCollectionEvent event = new FrontCollectionEvent(this, collection);
    m_eventManager.addEvent(frontCollectionListenerWrapperClass == null ? (frontCollectionListenerWrapperClass = classLiteral("com.norridex.cumulus.eventmanager.FrontCollectionListenerWrapper")) : frontCollectionListenerWrapperClass, new Event(event, FrontCollectionListenerWrapper.kEventFrontCollectionChanged));
  }

  /**
   * Record and category selection use the same SelectionListener interface but separate wrapper
   * keys, so a listener receives only the kind it was added for. A listener added to both is
   * stored twice.
   */
  public void addRecordSelectionListener(SelectionListener listener) {
    if (listener != null) {
      m_eventManager.addListener(recordSelectionListenerWrapperClass == null ? (recordSelectionListenerWrapperClass = classLiteral("com.norridex.cumulus.eventmanager.RecordSelectionListenerWrapper")) : recordSelectionListenerWrapperClass,
                                 new RecordSelectionListenerWrapper(listener));
      useCustomRecordSelectionListener(true);
    }
  }

  /**
   * Native record selection callbacks are turned off only when the record selection key is empty;
   * category selection listeners do not count.
   */
  public void removeRecordSelectionListener(SelectionListener listener) {
    m_eventManager.removeListener(recordSelectionListenerWrapperClass == null ? (recordSelectionListenerWrapperClass = classLiteral("com.norridex.cumulus.eventmanager.RecordSelectionListenerWrapper")) : recordSelectionListenerWrapperClass,
                                  new RecordSelectionListenerWrapper(listener));
    if (m_eventManager.countListeners(recordSelectionListenerWrapperClass == null ? (recordSelectionListenerWrapperClass = classLiteral("com.norridex.cumulus.eventmanager.RecordSelectionListenerWrapper")) : recordSelectionListenerWrapperClass) == 0) {
      useCustomRecordSelectionListener(false);
    }
  }

  public SelectionListener[] getRecordSelectionListeners() {
    java.util.List listeners = m_eventManager.getListeners(recordSelectionListenerWrapperClass == null ? (recordSelectionListenerWrapperClass = classLiteral("com.norridex.cumulus.eventmanager.RecordSelectionListenerWrapper")) : recordSelectionListenerWrapperClass);
    SelectionListener[] result = new SelectionListener[listeners.size()];
    for (int i = 0; i < listeners.size(); i++) {
      result[i] = (SelectionListener) ( (Listener) listeners.get(i)).
          getListener();
    }
    return result;
  }

  private void useCustomRecordSelectionListener(boolean bUse) {
    useCustomRecordSelectionListenerN(bUse);
  }

  private native void useCustomRecordSelectionListenerN(boolean bUse);

  /**
   * The event source is the application, and the changed collection travels inside the event.
   */
  protected void fireRecordSelectionChanged(RecordCollection collection) {
    SelectionEvent event = new SelectionEvent(this, collection);
    m_eventManager.addEvent(recordSelectionListenerWrapperClass == null ? (recordSelectionListenerWrapperClass = classLiteral("com.norridex.cumulus.eventmanager.RecordSelectionListenerWrapper")) : recordSelectionListenerWrapperClass, new Event(event, RecordSelectionListenerWrapper.kEventSelectionChanged));
  }

  /**
   * A null listener is ignored. This key is kept apart from record selection, and each add turns
   * native category selection callbacks on.
   */
  public void addCategorySelectionListener(SelectionListener listener) {
    if (listener != null) {
      m_eventManager.addListener(categorySelectionListenerWrapperClass == null ? (categorySelectionListenerWrapperClass = classLiteral("com.norridex.cumulus.eventmanager.CategorySelectionListenerWrapper")) : categorySelectionListenerWrapperClass,
                                 new CategorySelectionListenerWrapper(listener));
      useCustomCategorySelectionListener(true);
    }
  }

  /**
   * Only category selection entries are counted before native category selection callbacks are
   * switched off.
   */
  public void removeCategorySelectionListener(SelectionListener listener) {
    m_eventManager.removeListener(categorySelectionListenerWrapperClass == null ? (categorySelectionListenerWrapperClass = classLiteral("com.norridex.cumulus.eventmanager.CategorySelectionListenerWrapper")) : categorySelectionListenerWrapperClass,
                                  new CategorySelectionListenerWrapper(listener));
    if (m_eventManager.countListeners(categorySelectionListenerWrapperClass == null ? (categorySelectionListenerWrapperClass = classLiteral("com.norridex.cumulus.eventmanager.CategorySelectionListenerWrapper")) : categorySelectionListenerWrapperClass) == 0) {
      useCustomCategorySelectionListener(false);
    }
  }

  public SelectionListener[] getCategorySelectionListeners() {
    java.util.List listeners = m_eventManager.getListeners(categorySelectionListenerWrapperClass == null ? (categorySelectionListenerWrapperClass = classLiteral("com.norridex.cumulus.eventmanager.CategorySelectionListenerWrapper")) : categorySelectionListenerWrapperClass);
    SelectionListener[] result = new SelectionListener[listeners.size()];
    for (int i = 0; i < listeners.size(); i++) {
      result[i] = (SelectionListener) ( (Listener) listeners.get(i)).
          getListener();
    }
    return result;
  }

  private void useCustomCategorySelectionListener(boolean bUse) {
    useCustomCategorySelectionListenerN(bUse);
  }

  private native void useCustomCategorySelectionListenerN(boolean bUse);

  /**
   * Mirrors fireRecordSelectionChanged but queues the event under the category selection key with
   * that wrapper's event code.
   */
  protected void fireCategorySelectionChanged(CategoryCollection collection) {
    SelectionEvent event = new SelectionEvent(this, collection);
    m_eventManager.addEvent(categorySelectionListenerWrapperClass == null ? (categorySelectionListenerWrapperClass = classLiteral("com.norridex.cumulus.eventmanager.CategorySelectionListenerWrapper")) : categorySelectionListenerWrapperClass, new Event(event, CategorySelectionListenerWrapper.kEventSelectionChanged));
  }

  /**
   * The window in front, or null when no collection window is open.
   */
  public native CollectionWindow getCurrentCollectionWindow();

  /**
   * The open window with this ID, or null.
   */
  public native CollectionWindow getCollectionWindow(int collectionWindowID);

  /**
   * The ID of the front collection window, as native code reports it.
   */
  public native int getCurrentCollectionWindowID();

  /**
   * The IDs of all open collection windows, in the order native code lists them.
   */
  public Set<Integer> getCollectionWindowIDs() {
    // A LinkedHashSet keeps the native order and drops repeated IDs: native [4, 7, 4] gives {4,
    // 7}.
    Set<Integer> result = new LinkedHashSet<Integer>();
    int[] ids = getCollectionWindowIDs1();
    for (int i = 0; i < ids.length; i++) {
      result.add(Integer.valueOf(ids[i]));
    }
    return result;
  }

  private native int[] getCollectionWindowIDs1();

  /**
   * A null listener is ignored. The listeners of the generic kinds are called on the thread that
   * reports the event, in the order they were added.
   */
  public void addCollectionWindowListener(com.norridex.cumulus.ui.events.CollectionWindowListener<Application> listener) {
    // A listener added twice is stored twice and called twice per event; remove takes out one
    // occurrence at a time.
    if (listener != null) {
      m_collectionWindowListeners.add(listener);
    }
  }

  public void removeCollectionWindowListener(com.norridex.cumulus.ui.events.CollectionWindowListener<Application> listener) {
    // Unknown or null listeners are simply not found, and nothing else happens.
    m_collectionWindowListeners.remove(listener);
  }

  /**
   * Called from native code: kind 0 opened, 1 closing, 2 brought to front.
   */
  protected void fireCollectionWindowEvent(int kind, int collectionWindowID) {
    // One event object is built and shared by all listeners for this dispatch.
    com.norridex.cumulus.ui.events.CollectionWindowEventObject<Application> event =
        new com.norridex.cumulus.ui.events.CollectionWindowEventObject<Application>(this, collectionWindowID);
    for (com.norridex.cumulus.ui.events.CollectionWindowListener<Application> listener : m_collectionWindowListeners) {
      // Each listener runs in its own try block, so an Exception in one is printed and the rest
      // are still called. Errors are not caught and end the loop.
      try {
        // Any kind other than 0 or 1 falls through to the front-window branch; kind 5, for
        // example, calls frontCollectionWindowChanged.
        if (kind == 0) {
          listener.collectionWindowOpened(event);
        } else if (kind == 1) {
          listener.collectionWindowClosing(event);
        } else {
          listener.frontCollectionWindowChanged(event);
        }
      } catch (Exception e) {
        // Catch errors from custom listeners
        e.printStackTrace();
      }
    }
  }

  /**
   * A null listener is ignored. Duplicates are kept, so adding the same listener twice gives two
   * calls per selection change.
   */
  public void addSelectionListener(com.norridex.cumulus.ui.events.SelectionListener<Application> listener) {
    if (listener != null) {
      m_selectionListeners.add(listener);
    }
  }

  public void removeSelectionListener(com.norridex.cumulus.ui.events.SelectionListener<Application> listener) {
    // Removes one occurrence; a missing or null listener leaves the list unchanged.
    m_selectionListeners.remove(listener);
  }

  /**
   * Called from native code when the selection of a pane has changed.
   */
  protected void fireSelectionChanged(int collectionWindowID, GUID paneID) {
    com.norridex.cumulus.ui.events.SelectionChangedEventObject<Application> event =
        new com.norridex.cumulus.ui.events.SelectionChangedEventObject<Application>(this, collectionWindowID, paneID);
    // Listeners run in the order they were added, and an Exception from one is printed without
    // stopping the others.
    for (com.norridex.cumulus.ui.events.SelectionListener<Application> listener : m_selectionListeners) {
      try {
        listener.selectionChanged(event);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * This overload takes the generic listener type and uses a plain list, separate from the
   * EventManager-based ContextMenuListener overload above. Adding here does not switch any native
   * callback on.
   */
  public void addContextMenuListener(com.norridex.cumulus.ui.events.ContextMenuListener<Application> listener) {
    if (listener != null) {
      m_contextMenuListeners.add(listener);
    }
  }

  public void removeContextMenuListener(com.norridex.cumulus.ui.events.ContextMenuListener<Application> listener) {
    // Removes only from the generic list; listeners added through the older overload are
    // unaffected.
    m_contextMenuListeners.remove(listener);
  }

  /**
   * Called from native code when a pane's context menu was built (bCreated) or is discarded.
   */
  protected void fireContextMenuEvent(boolean bCreated, int collectionWindowID, GUID paneID, Menu contextMenu, boolean bSelection) {
    // The same event object goes to every listener for both created and deleted calls.
    com.norridex.cumulus.ui.events.ContextMenuEventObject<Application> event =
        new com.norridex.cumulus.ui.events.ContextMenuEventObject<Application>(this, collectionWindowID, paneID, contextMenu, bSelection);
    for (com.norridex.cumulus.ui.events.ContextMenuListener<Application> listener : m_contextMenuListeners) {
      try {
        // bCreated picks contextMenuCreated when true and contextMenuDeleted when false; one
        // boolean serves both native notifications.
        if (bCreated) {
          listener.contextMenuCreated(event);
        } else {
          listener.contextMenuDeleted(event);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Kept separate from the EventManager-based catalog listeners; a null listener is ignored and
   * duplicates are stored.
   */
  public void addCatalogListener(com.norridex.cumulus.ui.events.CatalogListener<Application> listener) {
    if (listener != null) {
      m_catalogListeners.add(listener);
    }
  }

  public void removeCatalogListener(com.norridex.cumulus.ui.events.CatalogListener<Application> listener) {
    // Affects only the generic catalog listener list.
    m_catalogListeners.remove(listener);
  }

  /**
   * Called from native code when a catalog was opened in (bOpened) or is closing in a window.
   */
  protected void fireCatalogEvent(boolean bOpened, int collectionWindowID, int catalogID) {
    com.norridex.cumulus.ui.events.CatalogEventObject<Application> event =
        new com.norridex.cumulus.ui.events.CatalogEventObject<Application>(this, collectionWindowID, catalogID);
    // bOpened picks catalogOpened or catalogClosing for every listener, and per-listener
    // Exceptions are printed so the loop continues.
    for (com.norridex.cumulus.ui.events.CatalogListener<Application> listener : m_catalogListeners) {
      try {
        if (bOpened) {
          listener.catalogOpened(event);
        } else {
          listener.catalogClosing(event);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * A button is registered for its command while it has an ActionHandler; null unregisters the
   * command.
   */
  public static synchronized void setToolbarButtonCommandHandler(int command, ToolbarButton button) {
    // A later registration for the same command replaces the earlier button, so each command maps
    // to at most one handler.
    if (button != null) {
      g_toolbarButtonHandlers.put(Integer.valueOf(command), button);
    } else {
      g_toolbarButtonHandlers.remove(Integer.valueOf(command));
    }
  }

  /**
   * Called from native code when a toolbar command runs. Returns false if no button handles the
   * command in Java, so native code runs its default action.
   */
  protected static boolean fireToolbarButtonCommand(int command, int modifiers) {
    ToolbarButton button;
    // Static synchronized methods lock Application.class, so this block reads the map under the
    // same lock as setToolbarButtonCommandHandler.
    synchronized (Application.class) {
      button = g_toolbarButtonHandlers.get(Integer.valueOf(command));
    }
    // No registered button means Java does not handle the command; returning false leaves the
    // action to native code.
    if (button == null) {
      return false;
    }
    // The handler runs outside the lock, so it can register or unregister buttons without blocking
    // on this class's monitor.
    button.fireHandleAction(command, modifiers);
    return true;
  }

  /**
   * Startup callbacks need no work here; the instance is already set by the time it is registered.
   */
  public void beforeStartup(boolean bFirstStartup) {
  }

  public void afterStartup() {
  }

  /**
   * Clearing the static instance makes getInstance return null from here on. The object itself
   * stays reachable through any references callers still hold.
   */
  public void beforeShutdown() {
    Application.g_application = null;
  }

  public void afterShutdown() {
  }
  
  /**
   * Class objects looked up lazily by classLiteral and cached in these fields. They are used as
   * EventManager keys, and the ListenerClass fields also serve as filters for the shared catalog
   * key.
   */
  static Class catalogingListenerWrapperClass;
  static Class catalogListenerWrapperClass;
  static Class catalogListenerClass;
  static Class contextMenuListenerClass;
  static Class frontCollectionListenerWrapperClass;
  static Class recordSelectionListenerWrapperClass;
  static Class categorySelectionListenerWrapperClass;

  /**
   * Loads a class by name the first time a key is needed; the callers store the result in the
   * static fields above so later lookups skip reflection.
   */
  static Class classLiteral(String className) {
    try {
      return Class.forName(className);
    }
    catch(ClassNotFoundException e) {
      // A missing class is reported as NoClassDefFoundError, an Error rather than a checked
      // exception, so callers do not need throws clauses.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
