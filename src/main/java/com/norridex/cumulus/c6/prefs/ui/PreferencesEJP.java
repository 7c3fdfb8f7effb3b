/*
 * Registers the preferences dialog and related menu actions with the host application, and warms
 * caches in the background so the dialog opens faster. The constructor starts background threads
 * that preload classes, fonts, theme details and module or field lists. `initialize` then wires
 * menu items, context menus and catalog, selection and window listeners to the local action
 * handlers. Those handlers open the preferences dialog, run print or PDF jobs through a
 * `PrintProcessor`, update records or assets on background threads, or apply a category name
 * filter. The `lock` flag is shared by the local preferences dialog and the remote preferences
 * item, so only one of those dialogs opens at a time.
 */
package com.norridex.cumulus.c6.prefs.ui;

import com.norridex.common.utils.generic.CumulusUtils;
import com.norridex.common.utils.generic.OSTools;
import com.norridex.common.utils.helper.PermissionHelper;
import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.ui.swing.dialogs.AbstractDialog;
import com.norridex.common.utils.ui.swing.dialogs.logindialog.LoginDialog;
import com.norridex.common.utils.ui.swing.dialogs.splashs.ProgressSplash;
import com.norridex.common.utils.ui.swing.dialogs.splashs.SmartProgressSplash;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.theme.CantoTheme;
import com.norridex.cumulus.Cumulus;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.ItemCollection;
import com.norridex.cumulus.ItemIdentifier;
import com.norridex.cumulus.MultiCategoryItemCollection;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.MultiRecordItemCollection;
import com.norridex.cumulus.Server;
import com.norridex.cumulus.UserContext;
import com.norridex.cumulus.c6.prefs.ui.utils.CommandWrapper;
import com.norridex.cumulus.c6.prefs.ui.utils.ui.dialogs.printing.PDFConfigurationDialog;
import com.norridex.cumulus.c6.prefs.ui.utils.ui.dialogs.printing.PrintSetChooser;
import com.norridex.cumulus.c6.prefs.ui.utils.ui.dialogs.updateassets.UpdateAssetsConfigurationDialog;
import com.norridex.cumulus.c6.prefs.ui.utils.ui.dialogs.updaterecords.UpdateRecordsConfigurationDialog;
import com.norridex.cumulus.common.printprocessor.PercentSignsPlaceHolderProvider;
import com.norridex.cumulus.common.printprocessor.PrintProcessor;
import com.norridex.cumulus.common.printprocessor.PrintProgress;
import com.norridex.cumulus.ejp.AbstractEJP;
import com.norridex.cumulus.ejp.EJPClassLoader;
import com.norridex.cumulus.ejp.EJPContext;
import com.norridex.cumulus.events.CatalogingEventObject;
import com.norridex.cumulus.events.CatalogingListener;
import com.norridex.cumulus.exceptions.CumulusExceptionDetails;
import com.norridex.cumulus.exceptions.LoginFailedException;
import com.norridex.cumulus.exceptions.PasswordExpiredException;
import com.norridex.cumulus.exceptions.ServerNotFoundException;
import com.norridex.cumulus.modules.ModuleRegistry;
import com.norridex.cumulus.prefs.AssetHandlingSet;
import com.norridex.cumulus.prefs.PreferencesChangeListener;
import com.norridex.cumulus.prefs.PrintSet;
import com.norridex.cumulus.prefs.PrintSetsList;
import com.norridex.cumulus.prefs.ServerRoot;
import com.norridex.cumulus.prefs.User;
import com.norridex.cumulus.ui.Application;
import com.norridex.cumulus.ui.CategoriesPane;
import com.norridex.cumulus.ui.CollectionWindow;
import com.norridex.cumulus.ui.Menu;
import com.norridex.cumulus.ui.MenuBar;
import com.norridex.cumulus.ui.MenuItem;
import com.norridex.cumulus.ui.MultiItemPane;
import com.norridex.cumulus.ui.event.ActionHandler;
import com.norridex.cumulus.ui.events.CatalogEventObject;
import com.norridex.cumulus.ui.events.CatalogListener;
import com.norridex.cumulus.ui.events.CollectionWindowEventObject;
import com.norridex.cumulus.ui.events.CollectionWindowListener;
import com.norridex.cumulus.ui.events.ContextMenuEventObject;
import com.norridex.cumulus.ui.events.ContextMenuListener;
import com.norridex.cumulus.ui.events.SelectionChangedEventObject;
import com.norridex.cumulus.ui.events.SelectionListener;
import com.norridex.cumulus.utils.Configuration;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.PlatformUtils;
import com.norridex.cumulus.utils.Str;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.net.URL;
import java.text.Collator;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileFilter;

import org.apache.log4j.Logger;

/**
 * plugin registering the preferences dialog and related menu items (Use Configuration.java properties to
 * configure the dialog and its components)
 * 
 */
public final class PreferencesEJP extends AbstractEJP implements ActionHandler {
	/**
	 * Resolves the UI strings in this class from the "preferences" bundle, loaded through this
	 * plugin's own class loader, including those used by the static nested classes.
	 */
	private static final BundleHelper bundleHelper = BundleHelper.getInstance(PreferencesEJP.class.getClassLoader(), "preferences");
	private static final Logger log = Logging.getLogger(PreferencesEJP.class);

	/**
	 * Returned by `getID()`; it matches this class's fully qualified name.
	 */
	public static final String EJP_ID = "com.norridex.cumulus.c6.prefs.ui.PreferencesEJP";

	/**
	 * Stays null until `initialize` runs, so any handler that uses it depends on `initialize`
	 * having been called first.
	 */
	private Application application = null;
	/**
	 * Created on the first PDF export and then reused, so later exports start from the file and
	 * folder chosen last time.
	 */
	private JFileChooser fileChooser = null;

	/**
	 * Starts three preload threads unless the `PrefsSkipOptimization` setting is true; none of
	 * them blocks construction, and failures inside them are only logged.
	 */
	public PreferencesEJP() {
		log.debug("Loading PreferencesEJP");

		/**
		 * load all needed classes as fast as possible to increase the performance
		 */
		if (!Configuration.getBooleanValue("PrefsSkipOptimization")) {

			// This thread only posts `buildFontCache` to the event dispatch thread, because the
			// `JLabel` and font work must run there; unlike the two threads below, it is not
			// marked as a daemon.
			new Thread(new Runnable() {
				public void run() {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							buildFontCache();
						}
					});
				}
			}, "Font-Cache").start();

			// A daemon thread, so class preloading never keeps the JVM alive on exit; it checks
			// the skip flag again in case it changed after the thread was queued.
			Thread t = new Thread(new Runnable() {
				public void run() {
					if (!Configuration.getBooleanValue("PrefsSkipOptimization")) {
						optimizeLoading();
					}
				}
			}, "Class-Cache");
			t.setDaemon(true);
			t.start();

			// Installs the theme extras on the event dispatch thread, then loads modules and field
			// lists on this background thread so that slow lookups do not block the UI.
			t = new Thread(new Runnable() {
				public void run() {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							CantoTheme.installUISpecials();
						}
					});
					optimizeFilterLoading();
				}
			}, "FilterPreLoader");
			t.setDaemon(true);
			t.start();
		}

	}

	/**
	 * Loads every class from the plugin jar, from each jar in the plugin's lib folder, and from
	 * two shared jars two levels up, adding up the count across all of them for a single timing
	 * log line.
	 */
	private void optimizeLoading() {
		try {
			int counter = 0;

			long startTime = System.currentTimeMillis();

			// Assumes this class was defined by an `EJPClassLoader`; if it was not, the cast
			// throws and the outer catch only logs the error.
			EJPClassLoader classLoader = (EJPClassLoader) getClass().getClassLoader();

			URL ejpURL = classLoader.getEJPURL();

			String file = ejpURL.getFile();

			if (file != null) {
				counter = loadClasses(file, counter);

				/**
				 * new preferences part
				 */
				file = file.substring(0, file.lastIndexOf('/'));

				// With an example jar path "/a/b/c/Prefs.jar", the strip above leaves "/a/b/c", so
				// the lib folder searched is "/a/b/c/lib".
				File prefsLibFolder = new File(file + "/lib");

				if (prefsLibFolder.exists() && prefsLibFolder.isDirectory()) {
					File[] files = prefsLibFolder.listFiles();
					for (File libFile : files) {
						String absolutePath = libFile.getAbsolutePath();
						if (absolutePath.endsWith(".jar")) {
							counter = loadClasses(absolutePath, counter);
						}
					}
				}

				/**
				 * at last load the canto utils and cumulusjc
				 */
				file = file.substring(0, file.lastIndexOf('/'));
				file = file.substring(0, file.lastIndexOf('/'));
				// Continuing the example, the two strips turn "/a/b/c" into "/a", so the shared
				// jars are looked for in "/a/EJPManager/lib/".
				String basePath = file + "/EJPManager/lib/";
				String cantoutils = basePath + "canto-utils.jar";
				String cjc = basePath + "CumulusJC.jar";

				// If either shared jar is missing, `loadClasses` logs a warning and returns the
				// counter unchanged, so the total still reflects the jars that did load.
				counter = loadClasses(cantoutils, counter);
				counter = loadClasses(cjc, counter);
			}

			long loadEnd = System.currentTimeMillis();

			log.info("Preloaded " + counter + " classes in " + (loadEnd - startTime) + "ms");
		} catch (Throwable t) {
			log.error(t.getMessage(), t);
		}
	}

	/**
	 * Queries the module registry with a new session purely so that its results get cached; the
	 * list sizes are used only in the log messages, each timed as its own stage.
	 */
	private void optimizeFilterLoading() {
		try {
			long startTime = System.currentTimeMillis();

			ModuleRegistry instance = ModuleRegistry.getInstance();

			CumulusSession cumulusSession = new CumulusSession();

			// The size of the returned list is the only thing kept; the number passed as the
			// second argument is used as given.
			int counter = instance.getModules(cumulusSession, 127).size();

			long modulesEnd = System.currentTimeMillis();

			log.info("Preloaded " + counter + " modules in " + (modulesEnd - startTime) + "ms");

			counter = instance.getAvailableRecordFieldsAsList(cumulusSession).size();

			long recordFieldsEnd = System.currentTimeMillis();

			log.info("Preloaded " + counter + " record fields in " + (recordFieldsEnd - modulesEnd) + "ms");

			counter = instance.getAvailableCategoryFieldsAsList(cumulusSession).size();

			long categoryFieldsEnd = System.currentTimeMillis();

			log.info("Preloaded " + counter + " category fields in " + (categoryFieldsEnd - recordFieldsEnd) + "ms");
		} catch (Throwable t) {
			log.error(t.getMessage(), t);
		}
	}

	/**
	 * Returns the incoming counter plus the number of classes from this jar that loaded without
	 * error; jars whose path contains "bcmail-" or "bcprov-" are skipped and add nothing.
	 */
	private int loadClasses(String file, int counter) {
		try {
			if (!file.contains("bcmail-") && !file.contains("bcprov-")) {
				log.debug("Caching file " + file);
				JarFile jarFile = new JarFile(file);
				try {

					Enumeration en = jarFile.entries();

					while (en.hasMoreElements()) {
						JarEntry jarEntry = (JarEntry) en.nextElement();

						// Turns a jar entry path into a binary class name, e.g. "com/x/Y.class"
						// becomes "com.x.Y.class", and the next step cuts it to "com.x.Y".
						String name = jarEntry.getName().replace('/', '.');

						if (name.endsWith(".class")) {
							String nameToLoad = name.substring(0, name.indexOf(".class"));
							try {
								// The single-argument `Class.forName` loads and initializes the
								// class through the caller's class loader, which is this plugin's
								// loader, so static initializers of every loaded class run here.
								Class.forName(nameToLoad);
								counter++;
							} catch (Throwable e) {
								String message = e.getMessage();
								// Failures whose message mentions "apple/laf" are passed over
								// without logging; every other failure is logged and the scan goes
								// on with the next entry.
								if (!Str.isEmpty(message) && message.indexOf("apple/laf") != -1) {
									// known problem, but will be ignored
									continue;
								}
								log.error("Error loading " + nameToLoad + " - " + message, e);
							}
						}
					}
				} finally {
					// Closing in `finally` releases the jar file handle even when an entry scan
					// throws.
					jarFile.close();
				}
			}
		} catch (Throwable e) {
			log.warn(e.getMessage(), e);
		}

		return counter;
	}

	/**
	 * Forces the fonts to be created and measured by setting each family name on a throwaway
	 * label, so the font lookups are already done when font choosers open later.
	 */
	private void buildFontCache() {

		JLabel dummy = new JLabel("s");

		long startTime = System.currentTimeMillis();
		String[] availableFontFamilyNames = PlatformUtils.getFontFamilyNames();

		// Sorting with the default locale's `Collator` makes the warm-up run in the same order as
		// a locale-sorted font list.
		Arrays.sort(availableFontFamilyNames, Collator.getInstance());

		for (String availableFontFamilyName : availableFontFamilyNames) {

			// On macOS only names whose first character is not an ASCII letter are created:
			// "Arial" is skipped, while a name that starts with a digit or a non-Latin script is
			// instantiated.
			if (OSTools.isMac()) {
				char c = availableFontFamilyName.charAt(0);

				// on Mac only fonts whose name does not start with a latin letter are cached
				if (!(c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z')) {
					Font font = new Font(availableFontFamilyName, Font.PLAIN, 14);
					dummy.setText(font.getFamily());
					continue;
				}

				continue;
			}


			// On every other platform each family is created at 14 point plain style.
			Font font = new Font(availableFontFamilyName, Font.PLAIN, 14);
			dummy.setText(font.getFamily());
		}

		long e = System.currentTimeMillis();

		log.info("FontOptimization done in " + (e - startTime) + "ms");
	}

	public String getID() {
		return EJP_ID;
	}

	public String getName() {
		return "Cumulus Preferences";
	}

	/**
	 * Wires every menu hook this plugin provides; it must run before any handler fires, because
	 * those handlers read the `application` field that is set here.
	 */
	public void initialize(EJPContext context) {
		super.initialize(context);

		// With advanced field view turned on, a "Quicksearch Categories..." item is added directly
		// below the built-in categories find command; if that command is not found, nothing is
		// added.
		if (Configuration.getBooleanValue("PrefsUseAdvancedFieldView")) {
			MenuBar menuBar = Application.getInstance().getMenuBar();

			Menu findMenu = menuBar.findMenu(Application.MENU_MID_FIND_MENU);

			int cc = findMenu.countMenuItems();

			for (int i = 0; i < cc; i++) {
				MenuItem menuItem = findMenu.getMenuItem(i);

				if (menuItem.getCommand() == Application.MENUITEM_ID_FIND_CATEGORIES_FIND) {
					// Created once per `initialize`, so every quick search dialog opened from this
					// item adds and removes its filter under the same ID.
					final GUID filterID = new GUID();

					MenuItem categoryQuickSearch = new MenuItem("Quicksearch Categories...");
					categoryQuickSearch.setActionHandler(new ActionHandler() {
						public void handleAction(ActionEvent event) {
							new CategoriesQuickSearchDialog(filterID).showDialogAndKeepMinimumSize(new Dimension(400, 10));
						}
					});

					findMenu.addMenuItem(i + 1, categoryQuickSearch);

					break;
				}
			}
		}

		MenuItem menuItem;

		log.debug("Initializing PreferencesEJP");

		// Main registrations
		application = Application.getInstance();
		MenuBar menuBar = application.getMenuBar();

		menuItem = menuBar.findMenuItem(Application.MENUITEM_ID_PREFERENCES);
		if (null != menuItem) {
			final MenuItem menuItemRef = menuItem;

			// The main preferences item is routed to this class's `handleAction`, which opens the
			// dialog for the current collection window.
			menuItem.setActionHandler(this);
			// Enables the preferences item only while a collection window exists, and checks this
			// again on each selection change, because `showDialog` needs a current window.
			application.addSelectionListener(new SelectionListener<Application>() {
				public void selectionChanged(SelectionChangedEventObject<Application> e) {
					menuItemRef.setEnabled(application.getCurrentCollectionWindow() != null);
				}
			});

			// Do we want the remote preferences menu item?
			if (Configuration.getBooleanValue("PrefsShowRemotePreferences")) {
				// The remote preferences item is only added when the item found by this ID exists;
				// it is inserted at index 1 of that item's menu.
				MenuItem serverConsoleMenuItem = menuBar.findMenuItem(2014);

				// Find the place where to put the menu item?
				if (null != serverConsoleMenuItem) {
					Menu administrationMenu = serverConsoleMenuItem.getMenu();
					MenuItem remotePreferencesMenuItem = new MenuItem("Remote Preferences...");
					remotePreferencesMenuItem.setActionHandler(new ActionHandler() {
						public void handleAction(ActionEvent event) {
							// Uses the same `lock` as `showDialog`, so while either dialog is open
							// a second request returns at once instead of opening another dialog.
							synchronized (PreferencesEJP.this) {
								if (lock) {
									return;
								} else {
									lock = true;
								}
							}

							try {
								// Show admin login
								LoginDialog loginDialog = new LoginDialog(null, true);

								loginDialog.showLogin();


								// Get out and leave if cancel
								if (loginDialog.isDoneWithOk()) {
									// Login data is saved only after OK, before the connection is
									// tried, so it is kept even if the connection then fails.
									loginDialog.saveLoginData(); // Remember the provided data

									// Login and allocate all shared data
									Server server = Server.openConnection(true, loginDialog.getServerName(), loginDialog.getLoginName(), loginDialog.getPassword());
									// The dialog gets a fresh connection, record collection and
									// session built from the entered server and credentials, not
									// from the session of an open collection window.
									MultiRecordItemCollection multiRecordItemCollection = server.newMultiRecordItemCollection();
									CumulusSession cumulusSession = server.getCumulusSession();
									ServerRoot root = (ServerRoot) cumulusSession.getPreferences().getPreferences("/");

									// Show preferences dialog
									Preferences dialog = new Preferences(null, server, server.getServerAddress(), true, root, multiRecordItemCollection,
										cumulusSession, null);
									dialog.showDialogAndKeepMinimumSize();
								}
							} catch (ServerNotFoundException e) {
								log.error(e.getMessage(), e);
							} catch (LoginFailedException e) {
								log.error(e.getMessage(), e);
							} catch (PasswordExpiredException e) {
								log.error(e.getMessage(), e);
							} finally {
								synchronized (PreferencesEJP.this) {
									lock = false;
								}
							}
						}
					});
					remotePreferencesMenuItem.setShortcut(',', 5);

					administrationMenu.addMenuItem(1, remotePreferencesMenuItem);
				}
			}
		}

		// Items registered with `SomeSelection` mode are handed to the permission helper, which
		// governs their state according to that mode.
		PermissionHelper permissionHelper = PermissionHelper.getInstance();

		menuItem = menuBar.findMenuItem(2023);
		if (null != menuItem) {
			menuItem.setActionHandler(new ActionHandler() {
				public void handleAction(ActionEvent actionEvent) {
					// Acts on the record pane that last had focus in the current window; the call
					// is deferred to the event dispatch thread so the menu event finishes first.
					final MultiItemPane multiItemPane = (MultiItemPane) application.getCurrentCollectionWindow().getPane(application.getCurrentCollectionWindow().getLastFocusedRecordItemPaneID());
					if (null != multiItemPane) {
						ComponentHelper.invokeLaterOnEventDispatchThread(new Runnable() {
							public void run() {
								// This item previews only the selected records, passing
								// `selectionOnly=true`, `doPrint=false` and `useSelection=true`.
								printOrPreview(multiItemPane, true, false, true);
							}
						}
						);
					}
				}
			}
			);
			permissionHelper.registerMenuItem(menuItem, PermissionHelper.SelectionMode.SomeSelection);
		}
		
		menuItem = menuBar.findMenuItem(2024);
		if (null != menuItem) {
			menuItem.setActionHandler(new ActionHandler() {
				public void handleAction(ActionEvent actionEvent) {
					final MultiItemPane multiItemPane = (MultiItemPane) application.getCurrentCollectionWindow().getPane(application.getCurrentCollectionWindow().getLastFocusedRecordItemPaneID());
					if (null != multiItemPane) {
						ComponentHelper.invokeLaterOnEventDispatchThread(new Runnable() {
							public void run() {
								// This item previews all records, with every flag false.
								printOrPreview(multiItemPane, false, false, false);
							}
						}
						);
					}
				}
			}
			);
			permissionHelper.registerMenuItem(menuItem, PermissionHelper.SelectionMode.SomeSelection);
		}
		
		menuItem = menuBar.findMenuItem(2021);
		if (null != menuItem) {
			menuItem.setActionHandler(new ActionHandler() {
				public void handleAction(ActionEvent actionEvent) {
					final MultiItemPane multiItemPane = (MultiItemPane) application.getCurrentCollectionWindow().getPane(application.getCurrentCollectionWindow().getLastFocusedRecordItemPaneID());
					if (null != multiItemPane) {
						ComponentHelper.invokeLaterOnEventDispatchThread(new Runnable() {
							public void run() {
								// This item prints only the selected records.
								printOrPreview(multiItemPane, true, true, true);
							}
						}
						);
					}
				}
			}
			);
			permissionHelper.registerMenuItem(menuItem, PermissionHelper.SelectionMode.SomeSelection);
		}
		
		menuItem = menuBar.findMenuItem(2022);
		if (null != menuItem) {
			menuItem.setActionHandler(new ActionHandler() {
				public void handleAction(ActionEvent actionEvent) {
					final MultiItemPane multiItemPane = (MultiItemPane) application.getCurrentCollectionWindow().getPane(application.getCurrentCollectionWindow().getLastFocusedRecordItemPaneID());
					if (null != multiItemPane) {
						ComponentHelper.invokeLaterOnEventDispatchThread(new Runnable() {
							public void run() {
								// This item prints all records.
								printOrPreview(multiItemPane, false, true, false);
							}
						}
						);
					}
				}
			}
			);
			permissionHelper.registerMenuItem(menuItem, PermissionHelper.SelectionMode.SomeSelection);
		}

		/**
		 * preferences for updating records
		 */
		registerUpdateRecordsMenuItem(menuBar);

		/**
		 * preferences for update assets
		 */
		registerUpdateAssetsMenuItem(menuBar);

		// The "done" message is logged before the advanced XMP item is added below, so that last
		// step happens after this log line.
		log.debug("Initializing PreferencesEJP done");

		// Inserts an "XMP Metadata" viewer item just before the first separator in the menu with
		// ID 100; if the menu or a separator is missing, nothing is added.
		if (Configuration.getBooleanValue("PrefsUseAdvancedFieldView")) {
			Menu metadataMenu = menuBar.findMenu(100);

			if (metadataMenu != null) {
				int cc = metadataMenu.countMenuItems();

				for (int i = 0; i < cc; i++) {
					MenuItem menuItem1 = metadataMenu.getMenuItem(i);

					if (menuItem1.isSeparator()) {

						MenuItem xmlMenuItem = new MenuItem("XMP Metadata");
						xmlMenuItem.setActionHandler(new ActionHandler() {
							public void handleAction(ActionEvent event) {
								XMLViewer xmlViewer = new XMLViewer();

								xmlViewer.showDialogAndKeepMinimumSize(new Dimension(400, 300));
							}
						});

						metadataMenu.addMenuItem(i, xmlMenuItem);

						break;
					}
				}


			}

		}
	}

	/**
	 * The update assets item starts disabled and is re-enabled only by
	 * `checkUpdateAssetsMenuItemState` or by the catalog closing logic, which are triggered by
	 * catalog, window and preference events.
	 */
	private void registerUpdateAssetsMenuItem(MenuBar menuBar) {
		final MenuItem updateAssets = menuBar.findMenuItem(2044);

		if (null != updateAssets) {
			updateAssets.setEnabled(false);
			updateAssets.setActionHandler(new ActionHandler() {
				public void handleAction(ActionEvent arg0) {
					// Works on the main record pane of the current window; the dialog collects the
					// fields to write and the asset handling set to use.
					final MultiItemPane multiItemPane = Application.getInstance().getCurrentCollectionWindow().getMainRecordPane();

					UpdateAssetsConfigurationDialog updateAssetsConfigurationDialog = new UpdateAssetsConfigurationDialog(null, true, multiItemPane);

					updateAssetsConfigurationDialog.showDialogAndKeepMinimumSize(new Dimension(400, 300));

					if (updateAssetsConfigurationDialog.isDoneWithOk()) {
						final Set<GUID> fieldsToUpdate = updateAssetsConfigurationDialog.getFieldsToUpdate();
						final String assetHandlingSet = updateAssetsConfigurationDialog.getAssetHandlingSet();

						// The progress range runs from 0 to the selected item count, and the
						// worker advances it by one per item.
						final SmartProgressSplash smartProgressSplash = new SmartProgressSplash((Frame) null, true, 0, multiItemPane.getSelectedItemCount(),
							bundleHelper.getStringFromBundle("prefs.dialog.updateassets.progress.dialog.label"),
							bundleHelper.getStringFromBundle("prefs.dialog.updateassets.progress.dialog.title"), true,
							bundleHelper.getStringFromBundle("prefs.dialog.cancel.label"));

						smartProgressSplash.setWorker(new Runnable() {
							public void run() {
								try {
									Iterator iterator = multiItemPane.iterator();
									// Cancellation is checked before each item, so the item being
									// processed when the user cancels still finishes.
									while (iterator.hasNext() && !smartProgressSplash.isCanceled()) {
										Item item = (Item) iterator.next();

										item.updateAsset(assetHandlingSet, fieldsToUpdate);

										smartProgressSplash.next();
									}
								} finally {
									// Setting done in `finally` lets the splash close even if
									// `updateAsset` throws part way through the selection.
									smartProgressSplash.setDone(true);
								}
							}
						});

						smartProgressSplash.start();
					}
				}
			});

			application.addCatalogListener(new CatalogListener<Application>() {
				public void catalogOpened(CatalogEventObject<Application> catalogEventObject) {
					checkUpdateAssetsMenuItemState(updateAssets);
				}

				// Works out the item's state as if the closing catalog were already gone: its ID
				// is removed from the list before the allowed sets are intersected, and the item
				// is disabled when no catalog remains.
				public void catalogClosing(CatalogEventObject<Application> catalogEventObject) {
					try {
						final CollectionWindow collectionWindow = application.getCollectionWindow(application.getCurrentCollectionWindowID());

						final MultiItemCollection multiItemCollection = collectionWindow.getMainRecordPane().getMultiItemCollection();
						final CumulusSession cumulusSession = multiItemCollection.getCumulusSession();
						UserContext userContext = cumulusSession.getUserContext();
						com.norridex.cumulus.prefs.Preferences preferences = cumulusSession.getPreferences();

						List<Integer> catalogIDs = multiItemCollection.getCatalogIDs();

						// `remove(Integer)` removes by value, not by index; passing an `int` would
						// remove by position instead.
						catalogIDs.remove(Integer.valueOf(catalogEventObject.getCatalogID()));

						if (!catalogIDs.isEmpty()) {

							// `remove(0)` both seeds the set with the first catalog's allowed
							// names and drops that catalog from the loop, so each catalog is
							// counted once in the intersection.
							Set<String> allowedAHS = new HashSet<String>(
								userContext.getAssetHandlingSetNames(multiItemCollection.getItemCollection(catalogIDs.remove(0)).getCatalog()));

							for (int catalogID : catalogIDs) {
								allowedAHS.retainAll(userContext.getAssetHandlingSetNames(multiItemCollection.getItemCollection(catalogID).getCatalog()));
							}

							Iterator<String> iterator = allowedAHS.iterator();

							while (iterator.hasNext()) {
								String ahs = iterator.next();
								AssetHandlingSet assetHandlingSet = preferences.getAssetHandlingSet(ahs);

								if (assetHandlingSet.getWriteMDToAssets() == Cumulus.WriteMetadataNever) {
									iterator.remove();
								}
							}

							updateAssets.setEnabled(!allowedAHS.isEmpty());
						} else {
							updateAssets.setEnabled(false);
						}
					} catch (Exception e) {
						// Any failure, such as a missing window or pane, leaves the item disabled.
						updateAssets.setEnabled(false);
					}
				}
			});

			// Keeps one preferences listener per collection window ID, so that closing a window
			// can unregister exactly the listener that window registered.
			application.addCollectionWindowListener(new CollectionWindowListener<Application>() {
				private Map<Integer, PreferencesChangeListener> preferencesChangeListeners = new HashMap<Integer, PreferencesChangeListener>();

				public void collectionWindowOpened(CollectionWindowEventObject<Application> collectionWindowEventObject) {
					checkUpdateAssetsMenuItemState(updateAssets);

					int collectionWindowID = collectionWindowEventObject.getCollectionWindowID();
					CollectionWindow collectionWindow = application.getCollectionWindow(collectionWindowID);
					final CumulusSession cumulusSession = collectionWindow.getMainRecordPane().getMultiItemCollection().getCumulusSession();
					com.norridex.cumulus.prefs.Preferences preferences = cumulusSession.getPreferences();


					PreferencesChangeListener preferencesChangeListener = new PreferencesChangeListener() {
						public void preferencesChanged(String changedPath, String listenerPath) {
							checkUpdateAssetsMenuItemState(updateAssets);
						}
					};

					preferencesChangeListeners.put(Integer.valueOf(collectionWindowID), preferencesChangeListener);

					// Listens both on the shared asset handling set path and on the current user's
					// own path, so that a change to either re-checks the item.
					preferences.addPreferencesChangeListener(preferencesChangeListener, "/SSET/AHST");
					preferences.addPreferencesChangeListener(preferencesChangeListener, CumulusUtils.createPreferencesPathForUser(cumulusSession).append("/AHST").toString());
				}

				public void collectionWindowClosing(CollectionWindowEventObject<Application> collectionWindowEventObject) {
					// Disables the item while the window closes; the next open or front-window
					// event computes its state again.
					updateAssets.setEnabled(false);
					int collectionWindowID = collectionWindowEventObject.getCollectionWindowID();

					final PreferencesChangeListener preferencesChangeListener = preferencesChangeListeners.remove(Integer.valueOf(collectionWindowID));

					if (preferencesChangeListener != null) {
						CollectionWindow collectionWindow = application.getCollectionWindow(collectionWindowID);
						final CumulusSession cumulusSession = collectionWindow.getMainRecordPane().getMultiItemCollection().getCumulusSession();
						com.norridex.cumulus.prefs.Preferences preferences = cumulusSession.getPreferences();

						preferences.removePreferencesChangeListener(preferencesChangeListener, "/SSET/AHST");
						preferences.removePreferencesChangeListener(preferencesChangeListener, CumulusUtils.createPreferencesPathForUser(cumulusSession).append("/AHST").toString());
					}
				}

				// Switching windows can change the set of catalogs in play, so the state is
				// computed again for the new front window.
				public void frontCollectionWindowChanged(CollectionWindowEventObject<Application> collectionWindowEventObject) {
					checkUpdateAssetsMenuItemState(updateAssets);
				}
			});
		}
	}

	/**
	 * Sets up the update records action both in the menu bar and in the main record view's context
	 * menu, each with its own new handler instance.
	 */
	private void registerUpdateRecordsMenuItem(MenuBar menuBar) {
		MenuItem menuItemUpdateRecords = menuBar.findMenuItem(2043);
		if (null != menuItemUpdateRecords) {
			menuItemUpdateRecords.setEnabled(true);
			menuItemUpdateRecords.setActionHandler(new UpdateRecordsActionHandler());
		}

		// Context menus are built on demand, so the handler is attached every time one is created;
		// only menus of the main record view are changed.
		application.addContextMenuListener(new ContextMenuListener<Application>() {
			public void contextMenuCreated(ContextMenuEventObject<Application> contextMenuEventObject) {
				Menu contextMenu = contextMenuEventObject.getMenu();

				if (contextMenuEventObject.getPaneID().equals(CollectionWindow.PANE_ID_MAIN_RECORD_VIEW)) {
					MenuItem menuItem = contextMenu.findMenuItem(2043);
					if (null != menuItem) {
						menuItem.setEnabled(true);
						menuItem.setActionHandler(new UpdateRecordsActionHandler());
					}
				}
			}

			public void contextMenuDeleted(ContextMenuEventObject<Application> contextMenuEventObject) {
			}
		});
	}

	/**
	 * Enables the item only when some asset handling set is allowed in every catalog of the
	 * current window and does not have `WriteMetadataNever`. Example: catalog A allows {X,Y,Z} and
	 * B allows {Y,Z}, so the intersection is {Y,Z}; if Z never writes metadata, {Y} remains and
	 * the item is enabled.
	 */
	private void checkUpdateAssetsMenuItemState(final MenuItem updateAssets) {
		try {
			final CollectionWindow collectionWindow = application.getCollectionWindow(application.getCurrentCollectionWindowID());

			final MultiItemCollection multiItemCollection = collectionWindow.getMainRecordPane().getMultiItemCollection();
			final CumulusSession cumulusSession = multiItemCollection.getCumulusSession();
			UserContext userContext = cumulusSession.getUserContext();
			com.norridex.cumulus.prefs.Preferences preferences = cumulusSession.getPreferences();

			List<Integer> catalogIDs = multiItemCollection.getCatalogIDs();

			// With an empty catalog list, `remove(0)` throws, and the catch below disables the
			// item.
			Set<String> allowedAHS = new HashSet<String>(userContext.getAssetHandlingSetNames(multiItemCollection.getItemCollection(catalogIDs.remove(0)).getCatalog()));

			for (int catalogID : catalogIDs) {
				allowedAHS.retainAll(userContext.getAssetHandlingSetNames(multiItemCollection.getItemCollection(catalogID).getCatalog()));
			}

			Iterator<String> iterator = allowedAHS.iterator();

			while (iterator.hasNext()) {
				String ahs = iterator.next();
				AssetHandlingSet assetHandlingSet = preferences.getAssetHandlingSet(ahs);

				if (assetHandlingSet.getWriteMDToAssets() == Cumulus.WriteMetadataNever) {
					iterator.remove();
				}
			}

			updateAssets.setEnabled(!allowedAHS.isEmpty());
		} catch (Exception e) {
			// Every failure, including a null window or a missing set, shows up as a disabled item
			// rather than as an error.
			updateAssets.setEnabled(false);
		}
	}

	/**
	 * Prints the specified records or opens a preview dialog.
	 * 
	 * @param multiItemPane
	 *            the pane
	 * @param selectionOnly
	 *            true to process only the selected items,
	 *            false to process all items
	 * @param doPrint
	 *            true to print, false to open the preview
	 * @param useSelection
	 *            true if only the selected records are supposed to be printed or previewed
	 */
	private void printOrPreview(final MultiItemPane multiItemPane, boolean selectionOnly, boolean doPrint, boolean useSelection) {
		// Only a `ServerRoot` preferences root leads anywhere; with any other root type the method
		// does nothing.
		Object root = multiItemPane.getMultiItemCollection().getCumulusSession().getPreferences().getPreferences("/");
		if (root instanceof ServerRoot) {
			ServerRoot serverRoot = (ServerRoot) root;
			PrintSetsList printSetsList = serverRoot.getServerSettings().getPrintSetsList();
			User user = serverRoot.getUsers().getUserByUID(serverRoot.getCurrentActiveUserUID());
			PrintSetsList printSetsListUser = user.getPrintSetsList();

			// Print sets are taken from both the server settings and the active user; only when
			// both lists are empty does the user see a message instead of the chooser.
			if ((printSetsList.getItemIDs().isEmpty()) && (printSetsListUser.getItemIDs().isEmpty())) {
				JOptionPane.showMessageDialog(null, bundleHelper.getStringFromBundle("prefs.dialog.printsets.printproc.no.set.available"));
			} else {
				PrintSetChooser printSetChooser = new PrintSetChooser(null, true, multiItemPane.getMultiItemCollection(), printSetsList, printSetsListUser, doPrint,
					doPrint ? bundleHelper.getStringFromBundle("print.preview.chooser.print.label")
						: bundleHelper.getStringFromBundle("print.preview.chooser.preview.label"));

				printSetChooser.showDialogAndKeepMinimumSize(new Dimension(300, 50));

				if (printSetChooser.isDoneWithOk()) {
					final PrintSet printSet = printSetChooser.getSelection();

					// Sets in simple mode are handed to the application's built-in print or
					// preview, which uses `useSelection`; every other mode goes through the local
					// preview dialog or a `PrintProcessor`.
					if (printSet.getPrintMode() == PrintSet.PRINT_MODE_OPTION_SIMPLE) {
						Application.getInstance().printOrPreviewPrintSet(printSet.getName(), !doPrint, useSelection);
					} else {
						if (!doPrint) {
							final PrintPreviewDialog printPreviewDialog = new PrintPreviewDialog(multiItemPane, selectionOnly, printSet);
							printPreviewDialog.showDialogAndKeepMinimumSize(new Dimension(300, 424));
						} else {
							final int printTarget = printSetChooser.getPrintTarget();
							// For a selection-only job the processor gets the selection from index
							// 0 to the selected count; otherwise it gets null and handles the
							// whole collection.
							final PrintProcessor printProcessor = new PrintProcessor(printSet, multiItemPane.getMultiItemCollection(), selectionOnly ? multiItemPane.getSelection(0,
								multiItemPane.getSelectedItemCount()) : null);

							// Formatting uses the platform format locale together with the JVM
							// default locale.
							printProcessor.setFormatLocale(PlatformUtils.getFormatLocale(), Locale.getDefault());

							// A print target of 0 prints to a printer; any other value exports a
							// PDF file.
							if (printTarget == 0) {

								final ProgressSplash splash = new ProgressSplash((Frame) null, false, "",
									bundleHelper.getStringFromBundle("prefs.dialog.printsets.printproc.printing"), true,
									bundleHelper.getStringFromBundle("prefs.dialog.printsets.printproc.cancel.label"));
								// Printing runs on a separate thread, and a failure is reported on
								// the event dispatch thread, where the splash is also hidden.
								new Thread(new Runnable() {
									public void run() {
										try {
											printProcessor.printToPrinter(new MyPrintProgress(splash), new PercentSignsPlaceHolderProvider());
										} catch (final Exception e) {
											final String message = e.getMessage();
											log.error(message, e);
											ComponentHelper.invokeLaterOnEventDispatchThread(new Runnable() {
												public void run() {
													JOptionPane.showMessageDialog(null, bundleHelper.getStringFromBundle("prefs.dialog.printsets.printproc.error", new Object[] { message }));
													splash.setVisible(false);
												}
											});
										}
									}
								}).start();

							} else {


								if (fileChooser == null) {
									fileChooser = new JFileChooser();
									fileChooser.setSelectedFile(new File(bundleHelper.getStringFromBundle("print.preview.chooser.defaultfilename.label")));
									fileChooser.setFileFilter(new FileFilter() {
										public boolean accept(File file) {
											return file.isDirectory() || file.getName().endsWith(".pdf");
										}

										public String getDescription() {
											return bundleHelper.getStringFromBundle("print.preview.chooser.pdffiles.label");
										}
									});
								}

								// When PDF settings may be edited at print time, the configuration
								// dialog must be confirmed before the save dialog appears;
								// cancelling it stops the export.
								if (printSet.getPrintSetAdvanced().isEditPDFSettingsWhenPrintingEnabled()) {
									PDFConfigurationDialog pdfConfigurationDialog = new PDFConfigurationDialog(null, true, printSet, multiItemPane.getMultiItemCollection().getServer());

									pdfConfigurationDialog.showDialogAndKeepMinimumSize();

									if (pdfConfigurationDialog.isDoneWithOk()) {
										if (fileChooser.showSaveDialog(printSetChooser) == JFileChooser.APPROVE_OPTION) {
											printToPDFFile(printProcessor, fileChooser.getSelectedFile());
										}
									}
								} else {
									if (fileChooser.showSaveDialog(printSetChooser) == JFileChooser.APPROVE_OPTION) {
										printToPDFFile(printProcessor, fileChooser.getSelectedFile());
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Writes the PDF on a new thread; an existing file is overwritten only after the user
	 * confirms.
	 */
	private void printToPDFFile(final PrintProcessor printProcessor, final File selectedFile) {
		// `showConfirmDialog` returns `YES_OPTION` for "Yes", and that has the same value (0) as
		// `OK_OPTION`, so answering "Yes" lets the export go ahead.
		if ((!selectedFile.exists() || JOptionPane.showConfirmDialog(null,
			bundleHelper.getStringFromBundle("print.preview.chooser.pdffiles.overwrite.file.label", new Object[] { selectedFile.getAbsolutePath() })) == JOptionPane.OK_OPTION)) {
			final ProgressSplash splash = new ProgressSplash((Frame) null, false, "", bundleHelper.getStringFromBundle("prefs.dialog.printsets.printproc.printing"), true,
				bundleHelper.getStringFromBundle("prefs.dialog.printsets.printproc.cancel.label"));
			new Thread(new Runnable() {
				public void run() {
					try {
						printProcessor.printToPDF(selectedFile, new MyPrintProgress(splash), new PercentSignsPlaceHolderProvider());
					} catch (final Exception e) {
						final String message = e.getMessage();
						log.error(message, e);
						ComponentHelper.invokeLaterOnEventDispatchThread(new Runnable() {
							public void run() {
								JOptionPane.showMessageDialog(null, bundleHelper.getStringFromBundle("prefs.dialog.printsets.printproc.error", new Object[] { message }));
								splash.setVisible(false);
							}
						});
					}
				}
			}).start();
		}
	}

	/**
	 * Connects the processor's progress callbacks to a splash. Every UI change is posted to the
	 * event dispatch thread, because the callbacks arrive on the print thread.
	 */
	private static class MyPrintProgress implements PrintProgress {
		private final ProgressSplash splash;

		public MyPrintProgress(ProgressSplash splash) {
			this.splash = splash;
		}

		/**
		 * The splash is created hidden and becomes visible only once printing actually starts.
		 */
		public void printStarted() {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					splash.setVisible(true);
				}
			}
			);
		}

		/**
		 * Hides and disposes the splash, so each print job needs its own splash and progress
		 * instance.
		 */
		public void printFinished() {
			ComponentHelper.invokeLaterOnEventDispatchThread(new Runnable() {
				public void run() {
					splash.setVisible(false);
					splash.dispose();
				}
			}
			);
		}

		/**
		 * Reads the cancel state straight from the splash; the processor polls this to stop early.
		 */
		public boolean isCanceled() {
			return splash.isCanceled();
		}

		public void printing(final int currentPage, final int maxPages) {
			ComponentHelper.invokeLaterOnEventDispatchThread(new Runnable() {
				public void run() {
					splash.setLabel(bundleHelper.getStringFromBundle("prefs.dialog.printsets.printproc.page", new Object[] { String.valueOf(currentPage),
						String.valueOf(maxPages) }));
					// Shows page 3 of 10 as the values (1, 3, 10), with the label filled from the
					// two page numbers.
					splash.setValues(1, currentPage, maxPages);
				}
			});
		}
	}

	/**
	 * Decodes the scripting command from a `JPack`; only command 1 does anything, opening the
	 * dialog for the given window with its parameter as the jump target. The return value is null
	 * in every case.
	 */
	public String executeScriptingCommand(String cmd) {
		final CommandWrapper commandWrapper = new CommandWrapper(new JPack(cmd));

		switch (commandWrapper.getCommand()) {
			case 1:
				ComponentHelper.invokeLaterOnEventDispatchThread(new Runnable() {
					public void run() {
						showDialog(commandWrapper.getCollectionWindowID(), commandWrapper.getParameter());
					}
				});
				break;
			default:
				break;
		}

		return null;
	}

	/**
	 * Opens the dialog for the current collection window; the 0 passed to `showDialog` selects
	 * that window.
	 */
	public void handleAction(ActionEvent event) {
		ComponentHelper.invokeLaterOnEventDispatchThread(new Runnable() {
			public void run() {
				showDialog(0, null);
			}
		});
	}

	/**
	 * Set while a preferences dialog is open or opening, and read and written only inside
	 * `synchronized` blocks on this instance.
	 */
	private boolean lock = false;

	/**
	 * Opens the preferences dialog for the window with the given ID, or for the current window
	 * when the ID is 0, and passes `jumpToList` on to the dialog. It returns at once if `lock` is
	 * already set.
	 */
	private void showDialog(int collectionWindowID, JPack jumpToList) {
		synchronized (this) {
			if (lock) {
				return;
			} else {
				lock = true;
			}
		}
		try {
			final CollectionWindow currentCollectionWindow = (collectionWindowID == 0) ? application.getCurrentCollectionWindow() : application
				.getCollectionWindow(collectionWindowID);

			final MultiItemPane multiItemPane = currentCollectionWindow.getMainRecordPane();

			final MultiItemCollection multiItemCollection = multiItemPane.getMultiItemCollection();

			// Only record collections with a `ServerRoot` preferences root open the dialog; in any
			// other case the method just releases the lock.
			if (multiItemCollection instanceof MultiRecordItemCollection) {
				MultiRecordItemCollection multiRecordItemCollection = (MultiRecordItemCollection) multiItemCollection;

				CumulusSession cumulusSession = multiRecordItemCollection.getCumulusSession();
				Server server = multiRecordItemCollection.getServer();
				Object root = cumulusSession.getPreferences().getPreferences("/");

				if (root instanceof ServerRoot) {
					JFrame frame = null;

					// Show preferences dialog
					final Preferences dialog = new Preferences(frame, server, server != null ? server.getServerAddress() : null, true, (ServerRoot) root, multiRecordItemCollection,
						cumulusSession, jumpToList);
					dialog.showDialogAndKeepMinimumSize();
				}
			}
		} finally {
			// Releasing the lock in `finally` means an exception while opening the dialog still
			// lets later requests through.
			synchronized (this) {
				lock = false;
			}
		}
	}

	/**
	 * Collects the options for updating records, then updates the current selection on a
	 * background thread, one catalog at a time.
	 */
	private class UpdateRecordsActionHandler implements ActionHandler {

		public void handleAction(ActionEvent actionEvent) {
			try {
				final MultiItemPane multiItemPane = Application.getInstance().getCurrentCollectionWindow().getMainRecordPane();

				final MultiItemCollection multiItemCollection = multiItemPane.getMultiItemCollection();

				final UpdateRecordsConfigurationDialog updateRecordsConfigurationDialog = new UpdateRecordsConfigurationDialog(null, true, multiItemPane);

				updateRecordsConfigurationDialog.showDialogAndKeepMinimumSize(new Dimension(400, 300));

				if (updateRecordsConfigurationDialog.isDoneWithOk()) {
					final Set<GUID> fieldsToUpdate = updateRecordsConfigurationDialog.getFieldsToUpdate();
					final String assetHandlingSet = updateRecordsConfigurationDialog.getAssetHandlingSet();
					final String permissionTemplate = updateRecordsConfigurationDialog.getPermissionTemplate();
					final boolean forceUpdate = updateRecordsConfigurationDialog.isForceUpdate();
					final boolean updateContainedAssets = updateRecordsConfigurationDialog.isUpdateContainedAssets();
					final boolean deleteNoLongerContainedAssets = updateRecordsConfigurationDialog.isDeleteNoLongerContainedAssets();

					new Thread(new Runnable() {
						public void run() {
							// The application is kept modal for the whole run and released in
							// `finally`, so the UI becomes usable again even if an update throws.
							application.setModal(true);
							try {
								// A one-element array lets the listener below set the cancel flag
								// from inside an anonymous class.
								final boolean[] canceled = { false };
								// walk through the selection in chunks and update the items of each catalog
								int selectedItemCount = multiItemPane.getSelectedItemCount();

								List<ItemIdentifier> currentSelection;
								// The loop advances by the size of the chunk actually fetched, so
								// a smaller fallback chunk is still followed by the next
								// unprocessed index.
								for (int i = 0; (i < selectedItemCount) && !canceled[0]; i += currentSelection.size()) {

									try {
										currentSelection = multiItemPane.getSelection(i, selectedItemCount);
									} catch (OutOfMemoryError e) {
										// If fetching the whole rest of the selection runs out of
										// memory, the fetch is retried with 4096 as the second
										// argument.
										currentSelection = multiItemPane.getSelection(i, 4096);
									}

									// group by catalogID
									Map<Integer, Set<Integer>> itemsToUpdate = new HashMap<Integer, Set<Integer>>();
									// Groups item IDs by catalog. Example: (cat 1, item 5), (cat
									// 1, item 7) and (cat 2, item 3) become {1:{5,7}, 2:{3}},
									// which leads to two `updateItems` calls.
									for (ItemIdentifier itemIdentifier : currentSelection) {
										Set<Integer> set = itemsToUpdate.get(itemIdentifier.getCatalogID());
										if (set == null) {
											set = new HashSet<Integer>();
											itemsToUpdate.put(itemIdentifier.getCatalogID(), set);
										}
										set.add(itemIdentifier.getItemID());
									}

									Iterator<Map.Entry<Integer, Set<Integer>>> iterator = itemsToUpdate.entrySet().iterator();
									while (iterator.hasNext() && !canceled[0]) {
										Map.Entry<Integer, Set<Integer>> entry = iterator.next();
										// Each catalog's items go to that catalog's own item
										// collection together with the options chosen in the
										// dialog.
										multiItemCollection.getItemCollection(entry.getKey()).updateItems(entry.getValue(), assetHandlingSet, permissionTemplate, forceUpdate,
											updateContainedAssets, deleteNoLongerContainedAssets, fieldsToUpdate, new CatalogingListener<ItemCollection>() {
												public void catalogingStarted(CatalogingEventObject<ItemCollection> catalogingEventObject) {
												}

												public void catalogingFinished(CatalogingEventObject<ItemCollection> catalogingEventObject) {
													// A cancelled cataloging run stops both the
													// remaining catalogs in this chunk and all further
													// chunks.
													if (catalogingEventObject.isCanceled()) {
														canceled[0] = true;
													}
												}

												public void countingAssets(CatalogingEventObject<ItemCollection> catalogingEventObject) {
												}

												public void assetAdded(CatalogingEventObject<ItemCollection> catalogingEventObject) {
												}

												public void assetUpdated(CatalogingEventObject<ItemCollection> catalogingEventObject) {
												}

												public void assetIgnored(CatalogingEventObject<ItemCollection> catalogingEventObject) {
												}

												public void assetFailed(CatalogingEventObject<ItemCollection> catalogingEventObject) {
												}
											});
									}
								}
							} finally {
								application.setModal(false);
							}
						}
					}).start();

				}
			} catch (Throwable t) {
				// Only failures on the calling thread land here, that is, while the dialog is
				// built or shown; errors inside the background update thread are not caught by
				// this block.
				t.printStackTrace();

				// Cumulus exceptions supply five arguments for the message format (format string,
				// error number, module, file, line), while other errors supply only their message.
				if (t instanceof CumulusExceptionDetails) {
					CumulusExceptionDetails e = (CumulusExceptionDetails) t;
					JOptionPane.showMessageDialog(null,
						bundleHelper.getStringFromBundle("prefs.error.generic.message", new Object[] { e.getMessageFormatString(), "" + e.getErrorNumber(), e.getModuleName(),
							e.getFileName(), "" + e.getLineNumber() }), bundleHelper.getStringFromBundle("prefs.error.generic.title"), JOptionPane.ERROR_MESSAGE);
				} else {
					JOptionPane.showMessageDialog(null, bundleHelper.getStringFromBundle("prefs.error.generic.message", new Object[] { t.getMessage() }),
						bundleHelper.getStringFromBundle("prefs.error.generic.title"), JOptionPane.ERROR_MESSAGE);
				}

			}

		}
	}

	/**
	 * A dialog with one text field that filters the categories of the selected master category tab
	 * by name as the user types.
	 */
	private static class CategoriesQuickSearchDialog extends AbstractDialog {

		/**
		 * Shared with every other dialog opened from the same menu item, so they all add and
		 * remove their filter under this key.
		 */
		private GUID filterID;

		public CategoriesQuickSearchDialog(GUID filterID) {
			super((Frame) null, false);

			this.filterID = filterID;

			initComponents();

			installDefaultClosingActions();
		}

		private void initComponents() {
			Container contentPane = getContentPane();

			final JTextField textField = new JTextField(40);

			contentPane.add(textField);

			// The filter is rebuilt on every document change; removals and attribute changes go
			// through the same code as insertions.
			textField.getDocument().addDocumentListener(new DocumentListener() {
				public void insertUpdate(DocumentEvent e) {
					CategoriesPane categoriesPane = (CategoriesPane) Application.getInstance().getCurrentCollectionWindow().getPane(CollectionWindow.PANE_ID_CATEGORIES);

					String searchText = textField.getText();

					MultiCategoryItemCollection multiCategoryItemCollection = categoriesPane.getMultiCategoryItemCollection(categoriesPane.getSelectedMasterCategoryTab());

					// An empty field or a lone "*" removes the filter, so the full category list
					// comes back.
					if (Str.isEmpty(searchText) || (searchText.length() == 1 && searchText.startsWith("*"))) {
						multiCategoryItemCollection.removeFilter(filterID.toString());
					} else {
						// The query starts with the string form of the category name field ID;
						// with a leading "*", "*abc" becomes a `?` condition on "abc", and plain
						// "abc" becomes a `^` condition on "abc".
						StringBuilder stringBuilder = new StringBuilder(GUID.UID_CAT_NAME.toString());

						if (searchText.startsWith("*")) {
							stringBuilder.append(" ? \"");
							stringBuilder.append(searchText.substring(1));
							stringBuilder.append('"');
						} else {
							stringBuilder.append(" ^ \"");
							stringBuilder.append(searchText);
							stringBuilder.append('"');
						}

						multiCategoryItemCollection.addFilter(filterID.toString(), stringBuilder.toString(), null);
					}
					// The search is run again after each change, so the pane reflects the current
					// filter at once.
					multiCategoryItemCollection.findAll();
				}

				public void removeUpdate(DocumentEvent e) {
					insertUpdate(e);
				}

				public void changedUpdate(DocumentEvent e) {
					insertUpdate(e);
				}
			});
		}
	}
}
