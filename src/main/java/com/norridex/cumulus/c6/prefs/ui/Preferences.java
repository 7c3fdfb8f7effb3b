/*
 * Builds and runs a modal or modeless preferences dialog that pairs a permission-filtered icon
 * list on the left with one settings panel at a time on the right, plus OK, Cancel, Apply and Help
 * buttons. The constructor gathers the session, server root, current user and record collection,
 * then builds the list; selecting an entry looks up its panel id and fetches or lazily creates
 * that panel through a shared cache. Closing the dialog fires close events, stores the selected
 * list index in Java user preferences and destroys cached panels, so that index can be restored on
 * the next opening unless a jump target was queued. OK and Apply save the server root and, if it
 * was ever opened, the catalog settings panel. Panels call back into the dialog for merged,
 * collator-sorted name lists and for cached maps of field definitions read from every catalog's
 * record and category layouts.
 */
package com.norridex.cumulus.c6.prefs.ui;

import com.norridex.common.utils.events.CloseEvent;
import com.norridex.common.utils.events.CloseListener;
import com.norridex.common.utils.generic.OSTools;
import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.ui.swing.dialogs.AbstractDialog;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.helper.ExceptionHelper;
import com.norridex.common.utils.ui.swing.widgets.iconlist.DefaultListItem;
import com.norridex.common.utils.ui.swing.widgets.iconlist.IconList;
import com.norridex.cumulus.AllCategoriesItemCollection;
import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.CategoryItem;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.ItemCollection;
import com.norridex.cumulus.Layout;
import com.norridex.cumulus.MultiRecordItemCollection;
import com.norridex.cumulus.Server;
import com.norridex.cumulus.UserContext;
import com.norridex.cumulus.c6.prefs.ui.panels.AssetActions;
import com.norridex.cumulus.c6.prefs.ui.panels.AssetHandlingSets;
import com.norridex.cumulus.c6.prefs.ui.panels.BasePanel;
import com.norridex.cumulus.c6.prefs.ui.panels.CatalogSettings;
import com.norridex.cumulus.c6.prefs.ui.panels.CatalogTemplates;
import com.norridex.cumulus.c6.prefs.ui.panels.CategoryViewSets;
import com.norridex.cumulus.c6.prefs.ui.panels.MetadataTemplates;
import com.norridex.cumulus.c6.prefs.ui.panels.PermissionTemplates;
import com.norridex.cumulus.c6.prefs.ui.panels.PrintSets;
import com.norridex.cumulus.c6.prefs.ui.panels.RecordFilters;
import com.norridex.cumulus.c6.prefs.ui.panels.RecordViewSets;
import com.norridex.cumulus.c6.prefs.ui.panels.UserSettings;
import com.norridex.cumulus.c6.prefs.ui.panels.usersettings.AssetHandlingSetDefinitions;
import com.norridex.cumulus.c6.prefs.ui.utils.events.SetChangeManager;
import com.norridex.cumulus.constants.CategoryType;
import com.norridex.cumulus.constants.Feature;
import com.norridex.cumulus.db.permissions.PermissionManager;
import com.norridex.cumulus.prefs.PreferencesImpl;
import com.norridex.cumulus.prefs.ServerRoot;
import com.norridex.cumulus.prefs.User;
import com.norridex.cumulus.ui.Application;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.LanguageManager;
import com.norridex.cumulus.utils.Str;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;

public class Preferences extends AbstractDialog
{
	private static final BundleHelper bundleHelper = BundleHelper.getInstance(Preferences.class.getClassLoader(), "preferences");
	/**
	 * One collator shared by all sorted name sets and by the catalog comparator, so every list in
	 * the dialog orders and deduplicates names the same way.
	 */
	private static final Collator sharedCollator = Collator.getInstance();
	private static final CatalogDescriptorComparator sharedCatalogComparator;
	static
	{
		// With SECONDARY strength "Foto" and "foto" compare equal while "Foto" and "Föto" do not,
		// so a TreeSet built on this collator keeps just one of the first pair.
		sharedCollator.setStrength(Collator.SECONDARY); // ignores case, but not accents
		// Built after the strength is set, so the comparator sees the configured collator;
		// sharedCollator is declared above and is therefore already assigned when getCollator runs
		// here.
		sharedCatalogComparator = new CatalogDescriptorComparator(getCollator());
	}

	private static final Logger log = Logging.getLogger(Preferences.class);

	/**
	 * Computed once when the class loads, from the JVM default locale at that moment.
	 */
	public static final int CUMULUS_LANGUAGE_ID = LanguageManager.getCumulusLanguageId(Locale.getDefault());

	/**
	 * Panel ids used as keys in panelRegistry and as values in indexToPanelIdMap; they are fixed
	 * ids, not list positions, because entries the user may not see are left out of the list.
	 */
	private static final int ICONLIST_USER_SETTINGS = 0;
	private static final int ICONLIST_RECORD_VIEW_SETS = 1;
	private static final int ICONLIST_CATEGORY_VIEW_SETS = 2;
	private static final int ICONLIST_ASSET_HANDLING_SETS = 3;
	private static final int ICONLIST_ASSET_ACTIONS = 4;
	private static final int ICONLIST_METADATA_TEMPLATES = 5;
	private static final int ICONLIST_PRINT_SETS = 6;
	private static final int ICONLIST_PERMISSION_TEMPLATES = 7;
	private static final int ICONLIST_RECORD_FILTERS = 8;
	private static final int ICONLIST_CATALOG_TEMPLATES = 9;
	private static final int ICONLIST_CATALOG_SETTINGS = 10;
	private static final int ICONLIST_UI_SETTINGS = 11;

	/**
	 * Maps jump-target names such as "USER_SETTINGS" to positions in the icon list, filled only
	 * for entries that were actually added.
	 */
	private final Map<String, Integer> panelJumpRegistry = new HashMap<String, Integer>();;

	private JPanel contentPanel;
	private JButton loginButton;
	private JButton cancelButton;
	private JButton applyButton;
	private JButton helpButton;

	// def for the listeners
	protected EventListenerList listenerList = new EventListenerList();
	/**
	 * Created on the first fire and then reused for both the closing and the closed notifications.
	 */
	protected transient CloseEvent closeEvent;

	protected SetChangeManager setChangeManager = new SetChangeManager();

	/**
	 * Cache of created panels keyed by panel id; getPanel fills it lazily, reloadUIElements trims
	 * it and cleanupDialog empties it.
	 */
	private Map<Integer, JPanel> panelRegistry;

	private ServerRoot serverRoot; 
	private CumulusSession cumulusSession;
	private PermissionManager permissionManager;
	private PreferencesImpl preferences;
	/**
	 * Node of the user preference tree for this class's package, used only to remember the last
	 * selected icon list index between openings.
	 */
	private java.util.prefs.Preferences preferencesLRU = java.util.prefs.Preferences.userNodeForPackage(getClass());
	private CustomGlassPane customGlassPane = null;

	public static final String APPLICATION_GUID = "com.norridex.application.cumulus";
	private IconList iconList;

	private static final String LRU_PREFS_GLOBAL_IDX = "LRU_PREFS_GLOBAL_IDX";

	/**
	 * Alternative window title shown only when the title is refreshed with the locked flag set,
	 * which the Ctrl+double-click handler on the icon list does.
	 */
	private String lock = null;

	private String serverName = null;
	private Server server;
	private MultiRecordItemCollection multiRecordItemCollection;
	/**
	 * Catalog ids of the collection as passed in, taken before any catalogs are added for an
	 * administrator, so callers can tell original catalogs from added ones.
	 */
	private Set<Integer> initialCatalogIDsOfMultiRecordItemCollection;
	/**
	 * Queue of jump-target names; the constructor's list building consumes the first one to choose
	 * the opening panel.
	 */
	private JPack jumpToList;

	private boolean isRemoteConnection = false;
	/**
	 * Maps a position in the icon list to the panel id shown for it; createIconListEntry fills it
	 * in the order entries are added.
	 */
	private Map<Integer, Integer> indexToPanelIdMap = new HashMap<Integer, Integer>();

	private User userRoot;

	/**
	 * Uses a cache of the record and category layouts - to be invalidated, of course, when the
	 * server settings are updated
	 */
	private Map<String, FieldDefinition> globalRecordFieldDefinitionMap = null;
	/**
	 * Per-catalog form of the record cache, keyed by catalog id; built together with
	 * globalRecordFieldDefinitionMap and cleared with it.
	 */
	private Map<Integer, Map<String, FieldDefinition>> globalRecordFieldDefinitionMapForCatalogs = null;
	private Map<String, FieldDefinition> globalCategoryFieldDefinitionMap = null;
	/**
	 * Category counterparts of the record caches, built together by
	 * getGlobalCategoryFieldDefinitionMap.
	 */
	private Map<Integer, Map<String, FieldDefinition>> globalCategoryFieldDefinitionMapForCatalogs = null;

	private boolean isSuperClient;

	private boolean isSingleUser;

    /**
     * The collection must not be null, since its catalog ids are copied first; cumulusSession must
     * not be null either, because its user context and preferences are read even without a server.
     */
    public Preferences(Frame owner, Server server, String serverName, boolean modal, ServerRoot serverRoot, MultiRecordItemCollection multiRecordItemCollection, CumulusSession cumulusSession, JPack jumpToList)
		throws UnsupportedOperationException
	{
		super(owner, modal);
		this.server = server;
		this.multiRecordItemCollection = multiRecordItemCollection;
		this.initialCatalogIDsOfMultiRecordItemCollection = new HashSet<Integer>(multiRecordItemCollection.getCatalogIDs());
		// For an administrator connected to a server, works on a deep clone of the collection so
		// the caller's collection is not extended with the extra catalogs added below.
		if(server!=null && cumulusSession.getUserContext().isAdmin())
		{
			this.multiRecordItemCollection = multiRecordItemCollection.clone(true);
			List<Integer> initialIDs = this.multiRecordItemCollection.getCatalogIDs();
			Set<Integer> catalogIDs = server.getCatalogIDs(false, false);
			// Leaves only server catalogs not already in the collection; for example server ids
			// {1,2,3} minus collection ids [1] gives {2,3}, and each of those is opened and added.
			catalogIDs.removeAll(initialIDs);
			for(Integer catalogID : catalogIDs)
			{
				try
				{
					this.multiRecordItemCollection.addItemCollection(server.openCatalog(catalogID).newRecordItemCollection(false));
				}
				catch(Exception e)
				{
					// A catalog that fails to open is logged and skipped, so the dialog still
					// opens with the remaining catalogs.
					log.error(e.getMessage(), e);
				}
			}
		}
		this.jumpToList = jumpToList;

		long startTime = System.currentTimeMillis();

		this.serverRoot = serverRoot;
		this.userRoot = serverRoot.getUsers().getUserByUID(serverRoot.getCurrentActiveUserUID());
		this.serverName = serverName;
		// A null or empty server name counts as a local connection; the same value decides between
		// the local and server window titles.
		this.isRemoteConnection = !Str.isEmpty(serverName);

		int appType = Application.getInstance().getApplicationType();
		// Compares the application type with 1 and 5; each flag is true only for its own number.
		this.isSingleUser = (appType == 1) ? true : false;
		this.isSuperClient = (appType == 5) ? true : false;

		this.cumulusSession = cumulusSession;
		// Without a server no permission manager is created and getPermissionManager returns null.
		if(server!=null)
			this.permissionManager = PermissionManager.getInstance(server);
		this.preferences = (PreferencesImpl)cumulusSession.getPreferences();

		// The glass pane is installed before the components, so setGlassPaneEnabled works as soon
		// as panels exist.
		installGlassPane();

		// Must run after all fields above are set, because building the icon list reads the
		// session, server, collection and jump queue, and creates the first shown panel.
		initComponents();
		setWindowTitle(serverName, false);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		// Close requests go through the superclass's closing actions instead of simply hiding the
		// window, because the default close operation was just set to do nothing.
		installDefaultClosingActions();

		long e = System.currentTimeMillis();
        log.debug("Loaded in " + (e-startTime) + "ms");
    }
	
	public boolean isSuperClient()
	{
		return isSuperClient;
	}
	
	public boolean isSingleUser()
	{
		return isSingleUser;
	}

	public boolean isRemoteConnection()
	{
		return isRemoteConnection;
	}

	public PermissionManager getPermissionManager()
	{
		return permissionManager;
	}

	/**
	 * Returns and removes the first queued jump target, or null when there is no queue, it is
	 * empty or the read fails; peekJumpToTarget returns the same value without removing it.
	 */
	public String popJumpToTarget()
	{
		String result = null;
		if(jumpToList!=null)
			if(jumpToList.countItems() > 0)
			{
				try
				{
					result = jumpToList.getStringAt(0);
					jumpToList.deleteItemAt(0);
				}
				catch(JPack.NoSuchElementException e)
				{}
			}
		return result;
	}

	public String peekJumpToTarget()
	{
		String result = null;
		if(jumpToList!=null)
			if(jumpToList.countItems() > 0)
			{
				try
				{
					result = jumpToList.getStringAt(0);
				}
				catch(JPack.NoSuchElementException e)
				{}
			}
		return result;
	}

	public CumulusSession getCumulusSession() { return cumulusSession; }

	private void installGlassPane() 
	{
		customGlassPane = new CustomGlassPane();
		setGlassPane(customGlassPane);
	}

	public void setGlassPaneEnabled(boolean enabled) 
	{
		// Showing the glass pane puts a transparent panel over the whole dialog that takes mouse
		// clicks, so the user cannot interact with the content while it is visible.
		customGlassPane.setVisible(enabled);
	}

	public MultiRecordItemCollection getMultiRecordItemCollection() { return multiRecordItemCollection; }
	public Set<Integer> getInitialCatalogIDsOfMultiRecordItemCollection() { return initialCatalogIDsOfMultiRecordItemCollection; }
	public ServerRoot getServerRoot() { return serverRoot; }
	public SetChangeManager getSetChangeManager() { return setChangeManager; }

	private void setWindowTitle(String serverName, boolean enableLockedTitle)
	{
		// Precedence is the lock text if allowed and set, then the local title when serverName is
		// null, then the server title with the name filled in.
		setTitle(lock != null && enableLockedTitle ?
			lock : serverName == null ?
			bundleHelper.getStringFromBundle("prefs.dialog.title.local.label", false) :
			bundleHelper.getStringFromBundle("prefs.dialog.title.server.label", false, new Object[] { serverName }));
	}

	protected void initComponents()
	{
		// Builds the whole content: icon list in a scroll pane on the west, the switching content
		// panel in the centre and the button row at the south.
		panelRegistry = new HashMap<Integer, JPanel>(6);

		Container contentPane = getContentPane();

		JPanel bodyPanel = new JPanel(new BorderLayout());

		contentPanel = new JPanel();
		contentPanel.setLayout(new BorderLayout());
		contentPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		iconList = createGlobalIconList();

		JScrollPane scrollpane = new JScrollPane(iconList);
		bodyPanel.add(scrollpane, BorderLayout.WEST);
		bodyPanel.add(contentPanel, BorderLayout.CENTER);

		createDialogButtons();

		JButton[] buttonsArr = null;
		// On Mac the confirming button is placed last, at the far right; elsewhere it comes first
		// after the glue.
		if(OSTools.isMac())
			buttonsArr = new JButton[] { applyButton, cancelButton, loginButton };
		else
			buttonsArr = new JButton[] { loginButton, cancelButton, applyButton };

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		buttonPanel.add(helpButton);
		buttonPanel.add(Box.createHorizontalGlue());
		// Puts a 5-pixel strut between adjacent buttons but none after the last, so three buttons
		// get two struts.
		for(int i = 0; i < buttonsArr.length; i++)
		{
			buttonPanel.add(buttonsArr[i]);
			if(i + 1 < buttonsArr.length)
				buttonPanel.add(Box.createHorizontalStrut(5));
		}
		ComponentHelper.setMinimumCommonButtonSizes(buttonPanel);
		// The wider right margin of 15 pixels applies only on Mac.
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, OSTools.isMac() ? 15 : 5));
		bodyPanel.add(buttonPanel, BorderLayout.SOUTH);
		contentPane.add(bodyPanel);
	}

	private void createDialogButtons()
	{
		createOkButton();
		createCancelButton();
		createApplyButton();
		createHelpButton();
	}

	//===========================================================================
	// Erzeugt den Hilfe-Button, der unten links angezeigt wird.
	//===========================================================================

	protected void createHelpButton()
	{
		helpButton = new JButton();
		helpButton.setText(bundleHelper.getStringFromBundle("prefs.dialog.help.label", false));
		helpButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				Application.getInstance().showHelp("d_preferences");
			}
		});
	}

	//===========================================================================
	// Erzeugt den "OK"-Button, der unten rechts angezeigt wird.
	//===========================================================================

	protected void createOkButton()
	{
		// Uses the superclass's Enter action, and being the root pane's default button means
		// pressing Enter anywhere in the dialog triggers OK.
		loginButton = new JButton(EXECUTE_ENTER_ACTION);
		loginButton.setText(bundleHelper.getStringFromBundle("prefs.dialog.ok.label", false));
		getRootPane().setDefaultButton(loginButton);
	}

	//===========================================================================
	// Erzeugt den "Cancel"-Button, der unten rechts angezeigt wird.
	//===========================================================================

	protected void createCancelButton()
	{
		// Bound to the superclass's Escape action, so the button and the Escape key cancel the
		// same way.
		cancelButton = new JButton(EXECUTE_ESCAPE_ACTION);
		cancelButton.setText(bundleHelper.getStringFromBundle("prefs.dialog.cancel.label", false));
	}

	//===========================================================================
	// Erzeugt den "Apply"-Button, der unten rechts angezeigt wird.
	//===========================================================================

	protected void createApplyButton()
	{
		applyButton = new JButton();
		applyButton.setText(bundleHelper.getStringFromBundle("prefs.dialog.apply.label", false));
		// This command string must match the check in processOther, which runs the save for Apply.
		applyButton.setActionCommand("cmd.apply");
		applyButton.addActionListener(new ActionListener()
		{
            public void actionPerformed(ActionEvent event)
			{
				dialogDone(event);
			}
        });
	}

	private IconList createGlobalIconList()
	{
		// Each entry is added only if the user holds one of its two server permissions;
		// iconListIndex counts only added entries so panelJumpRegistry positions stay equal to
		// real list positions.
		IconList iconList = new IconList(this.getClass().getName());

		int iconListIndex = 0;

		UserContext userContext = cumulusSession.getUserContext();

		createIconListEntry(userContext, iconList, null, null // no permission required
			, bundleHelper.getStringFromBundle("prefs.dialog.global.iconlist.usersettings.label", false)
			, bundleHelper.getImageIconFromBundle("prefs.dialog.global.iconlist.usersettings.image")
			, ICONLIST_USER_SETTINGS);

		// User settings need no permission, so this entry is always present at position 0.
		panelJumpRegistry.put("USER_SETTINGS", iconListIndex++);

		createIconListEntry(userContext, iconList, "$ViewSharedRecordViewSet", "$ManageUserRecordViewSet"
				, bundleHelper.getStringFromBundle("prefs.dialog.global.iconlist.recordviewsets.label")
				, bundleHelper.getImageIconFromBundle("prefs.dialog.global.iconlist.recordviewsets.image")
				, ICONLIST_RECORD_VIEW_SETS);

		// indexToPanelIdMap containing the id means the entry passed the permission check; for
		// example, if record view sets are hidden, category view sets gets position 1 and
		// "RECORD_VIEW_SETS" gets no jump entry.
		if(indexToPanelIdMap.containsValue(ICONLIST_RECORD_VIEW_SETS))
			panelJumpRegistry.put("RECORD_VIEW_SETS", iconListIndex++);

		createIconListEntry(userContext, iconList, "$ViewSharedCategoryViewSet", "$ManageUserCategoryViewSet"
				, bundleHelper.getStringFromBundle("prefs.dialog.global.iconlist.categoryviewsets.label")
				, bundleHelper.getImageIconFromBundle("prefs.dialog.global.iconlist.categoryviewsets.image")
				, ICONLIST_CATEGORY_VIEW_SETS);

		if(indexToPanelIdMap.containsValue(ICONLIST_CATEGORY_VIEW_SETS))
			panelJumpRegistry.put("CATEGORY_VIEW_SETS", iconListIndex++);

		createIconListEntry(userContext, iconList, "$ViewSharedAssetHandlingSet", "$ManageUserAssetHandlingSet"
				, bundleHelper.getStringFromBundle("prefs.dialog.global.iconlist.assethandlingsets.label")
				, bundleHelper.getImageIconFromBundle("prefs.dialog.global.iconlist.assethandlingsets.image")
				, ICONLIST_ASSET_HANDLING_SETS);

		if(indexToPanelIdMap.containsValue(ICONLIST_ASSET_HANDLING_SETS))
			panelJumpRegistry.put("ASSET_HANDLING_SETS", iconListIndex++);

		createIconListEntry(userContext, iconList, "$ViewSharedAssetAction", "$ManageUserAssetActions"
				, bundleHelper.getStringFromBundle("prefs.dialog.global.iconlist.assetactions.label")
				, bundleHelper.getImageIconFromBundle("prefs.dialog.global.iconlist.assetactions.image")
				, ICONLIST_ASSET_ACTIONS);

		if(indexToPanelIdMap.containsValue(ICONLIST_ASSET_ACTIONS))
			panelJumpRegistry.put("ASSET_ACTIONS", iconListIndex++);

		createIconListEntry(userContext, iconList, "$ViewSharedMetadataTemplate", "$ManageUserMetadataTemplates"
				, bundleHelper.getStringFromBundle("prefs.dialog.global.iconlist.metadatatemplates.label")
				, bundleHelper.getImageIconFromBundle("prefs.dialog.global.iconlist.metadatatemplates.image")
				, ICONLIST_METADATA_TEMPLATES);

		if(indexToPanelIdMap.containsValue(ICONLIST_METADATA_TEMPLATES))
			panelJumpRegistry.put("METADATA_TEMPLATES", iconListIndex++);

		createIconListEntry(userContext, iconList, "$ViewSharedPrintSet", "$ManageUserPrintSets"
				, bundleHelper.getStringFromBundle("prefs.dialog.global.iconlist.printsets.label")
				, bundleHelper.getImageIconFromBundle("prefs.dialog.global.iconlist.printsets.image")
				, ICONLIST_PRINT_SETS);

		if(indexToPanelIdMap.containsValue(ICONLIST_PRINT_SETS))
			panelJumpRegistry.put("PRINT_SETS", iconListIndex++);

		// Permission templates appear only when connected to a server whose session has the record
		// and category permissions feature, and then only with one of the two permissions.
		if(server!=null)
		{
			if(cumulusSession.getHasFeature(Feature.RECORD_CATEGORY_PERMISSIONS))
			{
				createIconListEntry(userContext, iconList, "$ViewSharedPermissionTemplate", "$ManageUserPermissionTemplates"
					, bundleHelper.getStringFromBundle("prefs.dialog.global.iconlist.permissiontemplates.label")
					, bundleHelper.getImageIconFromBundle("prefs.dialog.global.iconlist.permissiontemplates.image")
					, ICONLIST_PERMISSION_TEMPLATES);

				if(indexToPanelIdMap.containsValue(ICONLIST_PERMISSION_TEMPLATES))
					panelJumpRegistry.put("PERMISSION_TEMPLATES", iconListIndex++);
			}
		}

		createIconListEntry(userContext, iconList, "$ViewSharedRecordFilter", "$ManageUserRecordFilters"
				, bundleHelper.getStringFromBundle("prefs.dialog.global.iconlist.recordfilters.label")
				, bundleHelper.getImageIconFromBundle("prefs.dialog.global.iconlist.recordfilters.image")
				, ICONLIST_RECORD_FILTERS);

		if(indexToPanelIdMap.containsValue(ICONLIST_RECORD_FILTERS))
			panelJumpRegistry.put("RECORD_FILTERS", iconListIndex++);

		createIconListEntry(userContext, iconList, "$ViewSharedCatalogTemplate", "$ManageUserCatalogTemplates"
				, bundleHelper.getStringFromBundle("prefs.dialog.global.iconlist.catalogtemplates.label")
				, bundleHelper.getImageIconFromBundle("prefs.dialog.global.iconlist.catalogtemplates.image")
				, ICONLIST_CATALOG_TEMPLATES);

		if(indexToPanelIdMap.containsValue(ICONLIST_CATALOG_TEMPLATES))
			panelJumpRegistry.put("CATALOG_TEMPLATES", iconListIndex++);

		// The catalog settings entry appears only if at least one catalog is viewable, which for a
		// non-administrator also depends on the per-catalog view permission.
		if(!getViewableCatalogNames().isEmpty())
		{
			createIconListEntry(userContext, iconList, null, null // no permission required
					, bundleHelper.getStringFromBundle("prefs.dialog.global.iconlist.catalogsets.label")
					, bundleHelper.getImageIconFromBundle("prefs.dialog.global.iconlist.catalogsets.image")
					, ICONLIST_CATALOG_SETTINGS);

			panelJumpRegistry.put("CATALOG_SETTINGS", iconListIndex++);
		}

		iconList.setVisibleRowCount(6);

		iconList.addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				// Maps the selected position to its panel id, swaps the content panel's only child
				// for the cached or newly created panel, then revalidates and repaints so the new
				// layout shows.
				int selection = iconList.getSelectedIndex();

				Integer id = indexToPanelIdMap.get(selection);

				contentPanel.removeAll();
				JPanel panel = getPanel(id);
				contentPanel.add(panel, BorderLayout.CENTER);
				contentPanel.revalidate();
				contentPanel.repaint();
				checkSize();
			}
		});

		iconList.addMouseListener(new MouseAdapter()
		{
            public void mouseClicked(MouseEvent e)
			{
				// Ctrl plus a double click refreshes the title with the locked flag, which shows
				// the lock text if one was set.
				if(e.getClickCount() == 2 && (e.getModifiers() & InputEvent.CTRL_MASK) > 0)
				{
					setWindowTitle(serverName, true);
				}
			}
		});

		// Four key listeners watch for four different key sequences; completing one of them
		// replaces the content panel with the matching list selection manager.
		iconList.addKeyListener(new MyKeyAdapter(contentPanel, AssetHandlingSetDefinitions.LIST_SELECTION_MARKER.toCharArray(), new AssetHandlingSetDefinitions.ListSelectionManager()));
		iconList.addKeyListener(new MyKeyAdapter(contentPanel, AssetHandlingSetDefinitions.LIST_SELECTION_MARKER_SUPER_CLIENT.toCharArray(), new AssetHandlingSetDefinitions.ListSelectionManagerSuperClient()));
		iconList.addKeyListener(new MyKeyAdapter(contentPanel, AssetHandlingSetDefinitions.LIST_SELECTION_MARKER_CROSS_CLIENT.toCharArray(), new AssetHandlingSetDefinitions.ListSelectionManagerCrossClient(cumulusSession)));
		iconList.addKeyListener(new MyKeyAdapter(contentPanel, AssetHandlingSetDefinitions.LIST_SELECTION_MARKER_SINGLE_USER.toCharArray(), new AssetHandlingSetDefinitions.ListSelectionManagerSingleUser()));

		int jumpToPosition = 0;

		// Consumes the first queued jump target; an empty or missing target falls back to the last
		// remembered index, and a target not found in panelJumpRegistry leaves position 0.
		String jumpTo = popJumpToTarget();
		search:
		{
			if (!Str.isEmpty(jumpTo))
			{
				for (Map.Entry<String, Integer> entry : panelJumpRegistry.entrySet())
				{
					String key = entry.getKey();
					if (key.equals(jumpTo))
					{
						jumpToPosition = entry.getValue();
						// Leaves the labelled block at once, so the else branch that reads the
						// remembered index is never reached after a match.
						break search;
					}
				}
			}
			else
				jumpToPosition = preferencesLRU.getInt(Preferences.LRU_PREFS_GLOBAL_IDX, 0);
		}

		try
		{
			// Selecting fires the selection listener, which loads and shows the chosen panel
			// during construction; if this throws, the first entry is selected instead.
			iconList.setSelectedIndex(jumpToPosition);

			// scroll the selected entry into view
			final int jumpToIndex = jumpToPosition;
			// Scrolling is deferred to the event dispatch thread's queue so it runs after the list
			// has been laid out and its cell bounds are known.
			ComponentHelper.invokeLaterOnEventDispatchThread(new Runnable()
			{
				public void run()
				{
					iconList.scrollRectToVisible(iconList.getCellBounds(jumpToIndex, jumpToIndex));
				}
			});
		}
		catch(Exception e)
		{
			iconList.setSelectedIndex(0);
		}

		return iconList;
	}

	/**
	 * Returns the cached panel for a panel id or creates it once and caches it, so switching back
	 * and forth keeps a panel's state until the cache is cleared.
	 */
	private JPanel getPanel(Integer i) 
	{
		JPanel panel = panelRegistry.get(i);
		if(panel==null)
		{
			switch(i)
			{
				case ICONLIST_USER_SETTINGS:
					// Looks the current user up again instead of reusing userRoot, using the same
					// UID lookup the constructor made.
					panel = new UserSettings(this, serverRoot.getUsers().getUserByUID(serverRoot.getCurrentActiveUserUID()));
					break;
				case ICONLIST_RECORD_VIEW_SETS:
					panel = new RecordViewSets(this);
					break;
				case ICONLIST_CATEGORY_VIEW_SETS:
					panel = new CategoryViewSets(this);
					break;
				case ICONLIST_ASSET_HANDLING_SETS:
					panel = new AssetHandlingSets(this);
					break;
				case ICONLIST_ASSET_ACTIONS:
					panel = new AssetActions(this);
					break;
				case ICONLIST_METADATA_TEMPLATES:
					panel = new MetadataTemplates(this);
					break;
				case ICONLIST_PRINT_SETS:
					panel = new PrintSets(this);
					break;
				case ICONLIST_PERMISSION_TEMPLATES:
					panel = new PermissionTemplates(this);
					break;
				case ICONLIST_RECORD_FILTERS:
					panel = new RecordFilters(this);
					break;
				case ICONLIST_CATALOG_TEMPLATES:
					panel = new CatalogTemplates(this);
					break;
				case ICONLIST_CATALOG_SETTINGS:
					panel = new CatalogSettings(this);
					break;
				// An unknown id yields an empty panel, which is still cached under that id.
				default:
					panel = new JPanel();
					break;
			}
			panelRegistry.put(i, panel);
		}
		return panel;
	}

	/**
	 * Creates the catalog settings panel if it was never shown, so callers always get an instance
	 * even without the list entry.
	 */
	public CatalogSettings getCatalogSettings() 
	{
		return (CatalogSettings)getPanel(ICONLIST_CATALOG_SETTINGS);
	}

	public CatalogTemplates getCatalogTemplates() 
	{
		return (CatalogTemplates)getPanel(ICONLIST_CATALOG_TEMPLATES);
	}

	private void createIconListEntry(UserContext userContext, IconList iconList, String viewSharedPermission, String manageUserSet, String label, ImageIcon icon, int iconListID)
	{
		// The entry is shown when either permission name is null or the user holds either of the
		// two; a null name means no permission is required.
		if (viewSharedPermission == null || userContext.hasServerPermission(viewSharedPermission) || manageUserSet == null || userContext.hasServerPermission(manageUserSet))
		{
			DefaultListItem listitem = new DefaultListItem(label, icon);
			// The key is the model size before adding, which equals the new entry's position; with
			// three entries already present the new one is stored under key 3.
			indexToPanelIdMap.put(iconList.getModel().getSize(), Integer.valueOf(iconListID));
			iconList.addItem(listitem);
		}
	}

	@Override
	protected void cleanupDialog()
	{
		// Listeners are told of closing before the selection is saved and the content removed, and
		// told closed after removal but before panels are destroyed.
		fireClosing();
		saveIconListSelection();
		removeAll();
		minSize = null;
		fireClosed();
		// Only BasePanel instances get destroy; plain panels from the default case are just
		// dropped when the registry is cleared.
		for(JPanel panel : panelRegistry.values())
		{
			if(panel instanceof BasePanel)
			{
				BasePanel p = (BasePanel)panel;
				p.destroy();
			}
		}
		panelRegistry.clear();
	}

	@Override
	protected boolean processOk()
	{
		// Both saves are attempted even when the first fails; only CumulusException failures show
		// a message and make the result false, while other exceptions are logged and leave the
		// result unchanged.
		boolean result = true;

		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try
		{
			serverRoot.save();
		}
		catch(Exception e)
		{
			if(e instanceof CumulusException)
			{
				CumulusException cumulusException = (CumulusException)e;
				ExceptionHelper.showCumulusExceptionFromBundle(null, bundleHelper, "prefs.error.genericErrorCommunicatingWithServer.message.label", "prefs.error.genericErrorCommunicatingWithServer.title.label", cumulusException);
				result = false;
			}
			else
			{
				log.error("Unexpected Error saving preferences.", e);
			}
		}
		
		// Reads the cache directly instead of calling getCatalogSettings, so catalog settings are
		// saved only when that panel was created during this session.
		CatalogSettings catalogSettings = (CatalogSettings) panelRegistry.get(ICONLIST_CATALOG_SETTINGS);
		if(catalogSettings!=null)
		{
			try
			{
				catalogSettings.save();
			}
			catch(Exception e)
			{
				if(e instanceof CumulusException)
				{
					CumulusException cumulusException = (CumulusException)e;
					ExceptionHelper.showCumulusExceptionFromBundle(null, bundleHelper, "prefs.error.genericErrorCommunicatingWithServer.message.label", "prefs.error.genericErrorCommunicatingWithServer.title.label", cumulusException);
					result = false;
				}
				else
				{
					log.error("Unexpected Error saving preferences.", e);
				}
			}
		}
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

		return result;
	}

	private void saveIconListSelection()
	{
		if(iconList!=null)
		{
			int idx = iconList.getSelectedIndex();
			// Stores the list position, not the panel id, so the restored position can point at a
			// different panel if permissions change the list; an index the list rejects when
			// restored falls back to 0.
			preferencesLRU.putInt(LRU_PREFS_GLOBAL_IDX, idx);
		}
	}

	protected boolean processOther(String cmd)
	{
		if(cmd.equals("cmd.apply"))
		{
			boolean processOK = processOk();

			// After saving, the field definition caches are dropped so the next getter call
			// rereads layouts from the catalogs.
			clearCacheOfGlobalFieldDefinitions();

			return !processOK;
		}
		return true;
	}
	
	public List<String> getAssetHandlingSetNames()
	{
		// Server names are added first, so when a user name equals one of them under the collator,
		// the server spelling is the one kept; the result is sorted by the collator.
		Set<String> names = new TreeSet<String>(getCollator());
		names.addAll(serverRoot.getServerSettings().getAssetHandlingSetList().getAssetHandlingSetNames());
		names.addAll(userRoot.getAssetHandlingSetList().getAssetHandlingSetNames());

		return new ArrayList<String>(names);
	}

	public List<String> getRecordViewSetNames()
	{
		Set<String> names = new TreeSet<String>(getCollator());
		names.addAll(serverRoot.getServerSettings().getRecordViewSetList().getRecordViewSetNames());
		names.addAll(userRoot.getRecordViewSetList().getRecordViewSetNames());

		return new ArrayList<String>(names);
	}

	public List<String> getCategoryViewSetNames()
	{
		Set<String> names = new TreeSet<String>(getCollator());
		names.addAll(serverRoot.getServerSettings().getCategoryViewSetList().getCategoryViewSetNames());
		names.addAll(userRoot.getCategoryViewSetList().getCategoryViewSetNames());

		return new ArrayList<String>(names);
	}

	public List<String> getCatalogTemplateNames()
	{
		Set<String> names = new TreeSet<String>(getCollator());
		names.addAll(serverRoot.getServerSettings().getCatalogTemplates().getCatalogTemplateNames());
		names.addAll(userRoot.getCatalogTemplates().getCatalogTemplateNames());

		return new ArrayList<String>(names);
	}

	/**
	 * Administrators on a server get every server catalog; everyone else gets only catalogs in the
	 * collection on which they hold the view catalog settings permission. The list is not sorted
	 * here; the shared comparator orders it by name.
	 */
	public List<CatalogDescriptor> getViewableCatalogNames()
	{
		List<CatalogDescriptor> result = new ArrayList<CatalogDescriptor>();

		UserContext userContext = cumulusSession.getUserContext();
		if(userContext.isAdmin() && server!=null)
		{
			Set<Integer> availableCatalogIDs = server.getCatalogIDs(false, false);
			for (int availableCatalogID : availableCatalogIDs)
			{
				Server.CatalogInfo catalogInfo = server.getCatalogInfo(availableCatalogID);
				result.add(new CatalogDescriptor(catalogInfo.getCatalogName(), availableCatalogID));
			}
		}
		else
		{
			List<Integer> catalogIDs = multiRecordItemCollection.getCatalogIDs();
			for(int catalogID : catalogIDs)
			{
				Catalog catalog = multiRecordItemCollection.getRecordItemCollection(catalogID).getCatalog();
				if(userContext.hasPermission("$ViewCatalogSettings", catalog))
				{
					result.add(new CatalogDescriptor(catalog.getName(), catalog.getID()));
				}
			}
		}

		return result;
	}

	public void addCloseListener(com.norridex.common.utils.events.CloseListener closeListener)
	{
		listenerList.add(com.norridex.common.utils.events.CloseListener.class, closeListener);
	}

	public void removeCloseListener(com.norridex.common.utils.events.CloseListener
		closeListener)
	{
		listenerList.remove(com.norridex.common.utils.events.CloseListener.class, closeListener);
	}

	public com.norridex.common.utils.events.CloseListener[] getCloseListeners()
	{
		return listenerList.getListeners(com.norridex.common.utils.events.CloseListener.class);
	}

	protected void fireClosing()
	{
		Object[] listeners = listenerList.getListenerList();

		// Notify all listeners that have registered interest for notification
		// on this event type.  The event instance is lazily created.
		for(int i = listeners.length - 2; i >= 0; i -= 2)
		{
			if(listeners[i] == CloseListener.class)
			{
				// Lazily create the event:
				if(closeEvent == null)
					closeEvent = new CloseEvent(this);
				((CloseListener)listeners[i + 1]).closing(closeEvent);
			}
		}
	}

	protected void fireClosed()
	{
		Object[] listeners = listenerList.getListenerList();

		// Notify all listeners that have registered interest for notification
		// on this event type.  The event instance is lazily created.
		for(int i = listeners.length - 2; i >= 0; i -= 2)
		{
			if(listeners[i] == CloseListener.class)
			{
				// Lazily create the event:
				if(closeEvent == null)
					closeEvent = new CloseEvent(this);
				((CloseListener)listeners[i + 1]).closed(closeEvent);
			}
		}
	}

	public List<String> getAssetActionNames()
	{
		Set<String> names = new TreeSet<String>(getCollator());
		names.addAll(serverRoot.getServerSettings().getAssetActionsList().getAssetActionNames());
		names.addAll(userRoot.getAssetActionsList().getAssetActionNames());

		return new ArrayList<String>(names);
	}

	public List<String> getMetadataTemplateNames()
	{
		Set<String> names = new TreeSet<String>(getCollator());
		names.addAll(serverRoot.getServerSettings().getMetadataTemplatesList().getMetadataTemplateNames());
		names.addAll(userRoot.getMetadataTemplatesList().getMetadataTemplateNames());

		return new ArrayList<String>(names);
	}

	/**
	 * Unlike the set-based getters, returns server names followed by user names with no sorting
	 * and with duplicates kept.
	 */
	public List<String> getRecordQueryNames()
	{
		List<String> list = serverRoot.getServerSettings().getRecordQueriesList().getQueriesNames();
		list.addAll(userRoot.getRecordQueriesList().getQueriesNames());
		return list;
	}

	public List<String> getCategoryQueryNames()
	{
		List<String> list = serverRoot.getServerSettings().getCategoryQueriesList().getQueriesNames();
		list.addAll(userRoot.getCategoryQueriesList().getQueriesNames());
		return list;
	}

	public List<String> getPermissionTemplateNames()
	{
		Set<String> names = new TreeSet<String>(getCollator());
		names.addAll(serverRoot.getServerSettings().getPermissionTemplatesList().getPermissionTemplateNames());
		names.addAll(userRoot.getPermissionTemplatesList().getPermissionTemplateNames());

		return new ArrayList<String>(names);
	}

	public List<String> getPrintSetNames()
	{
		List<String> list = serverRoot.getServerSettings().getPrintSetsList().getPrintSetNames();
		list.addAll(userRoot.getPrintSetsList().getPrintSetNames());
		return list;
	}

	public List<String> getRecordFilterNames()
	{
		List<String> list = serverRoot.getServerSettings().getRecordFiltersList().getRecordFilterNames();
		list.addAll(userRoot.getRecordFiltersList().getRecordFilterNames());
		return list;
	}

	public CatalogDescriptorComparator getCatalogDescriptorComparator()
	{
		return sharedCatalogComparator;
	}

	public static Collator getCollator()
	{
		return sharedCollator;
	}

	public void setLockObject(String lock)
	{
		this.lock = lock;
	}

	public User getUserRoot()
	{
		return userRoot;
	}

	/**
	 * Sets all four caches to null together so record and category maps are rebuilt consistently
	 * on next access; synchronized like the getters that fill them.
	 */
	private synchronized void clearCacheOfGlobalFieldDefinitions()
	{
		globalRecordFieldDefinitionMap = null;
		globalRecordFieldDefinitionMapForCatalogs = null;

		globalCategoryFieldDefinitionMap = null;

		globalCategoryFieldDefinitionMapForCatalogs = null;
	}

	/**
	 * Fills a fresh per-catalog map and the shared global map from one table's layout, then stores
	 * the per-catalog map under the catalog's id, replacing any earlier map for that id.
	 */
	private void readIntoLayout(Catalog catalog, String tableName, Map<String, FieldDefinition> globalFieldDefinitionMap, Map<Integer, Map<String, FieldDefinition>> globalFieldDefinitionMapForCatalogs)
	{
		Layout layout = catalog.getLayout(tableName);

		Map<String, FieldDefinition> fieldLayoutDefinitionWork = new HashMap<String, FieldDefinition>();
		readLayoutIntoMaps(layout, fieldLayoutDefinitionWork, globalFieldDefinitionMap);

		globalFieldDefinitionMapForCatalogs.put(Integer.valueOf(catalog.getID()), fieldLayoutDefinitionWork);
	}

	/**
	 * Builds both category caches on first call by reading each catalog's "Categories" layout; a
	 * catalog whose read throws CumulusException is skipped, so the caches may cover fewer
	 * catalogs.
	 */
	public synchronized Map<String, FieldDefinition> getGlobalCategoryFieldDefinitionMap() 
	{
		if(globalCategoryFieldDefinitionMap==null)
		{
			globalCategoryFieldDefinitionMap = new HashMap<String, FieldDefinition>();
			globalCategoryFieldDefinitionMapForCatalogs = new HashMap<Integer, Map<String, FieldDefinition>>();

			long startTime = System.currentTimeMillis();

			List<Integer> catalogIDs = multiRecordItemCollection.getCatalogIDs();
			for(int catalogID : catalogIDs)
			{
				try
				{
					readIntoLayout(multiRecordItemCollection.getItemCollection(catalogID).getCatalog(), "Categories", globalCategoryFieldDefinitionMap, globalCategoryFieldDefinitionMapForCatalogs);
				}
				catch(CumulusException e)
				{
					e.printStackTrace();
				}
			}

			if(log.isDebugEnabled())
			{
				long e = System.currentTimeMillis();
				log.debug("Setting new globalCategoryFieldDefinitionMap took " + (e - startTime));
			}
		}
		// When several catalogs define the same field UID, the global map holds the definition
		// from the catalog read last, while the per-catalog maps keep each one.
		return Collections.unmodifiableMap(globalCategoryFieldDefinitionMap);
	}

	public synchronized Map<Integer, Map<String, FieldDefinition>> getGlobalCategoryFieldDefinitionMapForCatalogs() 
	{
		getGlobalCategoryFieldDefinitionMap(); // initialize - dirty
		return Collections.unmodifiableMap(globalCategoryFieldDefinitionMapForCatalogs);
	}


	/**
	 * Builds both record caches on first call from each catalog's "AssetRecords" layout.
	 */
	public synchronized Map<String, FieldDefinition> getGlobalRecordFieldDefinitionMap() 
	{
		if(globalRecordFieldDefinitionMap==null)
		{
			globalRecordFieldDefinitionMap = new HashMap<String, FieldDefinition>();
			globalRecordFieldDefinitionMapForCatalogs = new HashMap<Integer, Map<String, FieldDefinition>>();

			long startTime = System.currentTimeMillis();

			List<Integer> catalogIDs = multiRecordItemCollection.getCatalogIDs();
			try
			{
				for(int catalogID : catalogIDs)
				{
					readIntoLayout(multiRecordItemCollection.getItemCollection(catalogID).getCatalog(), "AssetRecords", globalRecordFieldDefinitionMap, globalRecordFieldDefinitionMapForCatalogs);
				}
			}
			catch(RuntimeException e)
			{
				// Any runtime failure resets both caches to null before rethrowing, so a later
				// call rebuilds from scratch instead of returning a partially filled map.
				globalRecordFieldDefinitionMap = null;
				globalRecordFieldDefinitionMapForCatalogs = null;
				throw e;
			}

			if(log.isDebugEnabled())
			{
				long e = System.currentTimeMillis();
				log.debug("Setting new globalRecordFieldDefinitionMap took " + (e - startTime));
			}
		}
		return Collections.unmodifiableMap(globalRecordFieldDefinitionMap);
	}

	/**
	 * Puts every field of the layout into both maps keyed by the GUID's string form; a field whose
	 * definition cannot be read is logged and skipped while the rest continue.
	 */
	private void readLayoutIntoMaps(Layout layout, Map<String, FieldDefinition> fieldLayoutDefinitionWork, Map<String, FieldDefinition> globalFieldDefinitionMap)
	{
		Set<GUID> guids = layout.getFieldUIDs(true);
		for(GUID guid : guids)
		{
			try
			{
				FieldDefinition fieldDefinition = layout.getFieldDefinition(guid);
				String uidString = guid.toString();

				fieldLayoutDefinitionWork.put(uidString, fieldDefinition);
				globalFieldDefinitionMap.put(uidString, fieldDefinition);

				// table fields: also read the layout of the sub table
				if(fieldDefinition.getFieldType() == 10)
				{
					Layout subTableLayout = layout.getCatalog().getLayout(fieldDefinition.getValueTableName());
					readLayoutIntoMaps(subTableLayout, fieldLayoutDefinitionWork, globalFieldDefinitionMap);
				}
			}
			catch(Exception e)
			{
				log.error(e.getMessage(), e);
			}
		}
	}

	public synchronized Map<Integer, Map<String, FieldDefinition>> getGlobalRecordFieldDefinitionMapForCatalogs() 
	{
		getGlobalRecordFieldDefinitionMap(); // initialize - dirty
		return Collections.unmodifiableMap(globalRecordFieldDefinitionMapForCatalogs);
	}

	/**
	 * Collects names of direct children of the catalog's root category that are master categories
	 * and have a name, sorted and deduplicated by the collator; a null catalog means the union
	 * over all catalogs in the collection.
	 */
	public Collection<String> getMasterCategories(Catalog catalog) 
	{
		Collection<String> sorted = null;
		if(catalog!=null)
		{
			sorted = new TreeSet<String>(getCollator());
			AllCategoriesItemCollection allCategoriesItemCollection = catalog.getAllCategoriesItemCollection();
			CategoryItem rootCategory = allCategoriesItemCollection.getCategoryTreeCatalogRootCategory();
			List<Integer> subCategoryIDs = rootCategory.getSubCategoryIDs();
			for(Integer subCategoryID : subCategoryIDs)
			{
				try
				{
					CategoryItem category = allCategoriesItemCollection.getCategoryItemByID(subCategoryID.intValue());
					if(category.getType()==CategoryType.MASTER && category.hasValue(GUID.UID_CAT_NAME))
						sorted.add(category.getStringValue(GUID.UID_CAT_NAME));
				}
				catch(CumulusException e)
				{
					// A category that cannot be read is skipped and the remaining ones are still
					// collected.
					e.printStackTrace();
				}
			}
		}
		else
		{
			sorted = getMasterCategories();
		}
		return sorted;
	}

	public Collection<String> getMasterCategories() 
	{
		Set<String> sorted = new TreeSet<String>(getCollator());

		// Merging into one collator-ordered set means a master category named the same in two
		// catalogs appears once.
		List<Integer> catalogIDs = multiRecordItemCollection.getCatalogIDs();
		for(Integer catalogID : catalogIDs) 
		{
			ItemCollection itemCollection = multiRecordItemCollection.getItemCollection(catalogID);
			sorted.addAll(getMasterCategories(itemCollection.getCatalog()));
		}

		return sorted;
	}

	/**
	 * Keeps only the currently displayed panel in the cache, so every other panel is created
	 * again, with fresh data, the next time it is selected.
	 */
	public void reloadUIElements()
	{
		int selection = iconList.getSelectedIndex();
		Integer id = indexToPanelIdMap.get(selection);
		JPanel panel = panelRegistry.get(id);
		panelRegistry.clear();
		panelRegistry.put(id, panel);
	}

	@SuppressWarnings("serial")
	static class CustomGlassPane extends JPanel 
	{
		public CustomGlassPane() 
		{
			setOpaque(false);
			initComponents();
			addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
				Toolkit.getDefaultToolkit().beep();
				}
			});
		}

		public void initComponents() 
		{
			setLayout(new GridLayout(3,1));
		}
	}

	/**
	 * Catalog name and id pair; toString returns the name so Swing lists and combo boxes show the
	 * name.
	 */
	public static class CatalogDescriptor
	{
		private String name;
		private int id;

		public CatalogDescriptor(String name, int id)
		{
			this.name = name;
			this.id = id;
		}

		public String getName()
		{
			return name;
		}

		public void setName(String name)
		{
			this.name = name;
		}

		public int getId()
		{
			return id;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/**
	 * Orders descriptors by name alone with the shared collator, so two catalogs whose names
	 * differ only in case compare as equal regardless of id.
	 */
	private static class CatalogDescriptorComparator implements Comparator<CatalogDescriptor>
	{
		Collator coll = null;

		public CatalogDescriptorComparator(Collator coll)
		{
			this.coll = coll;
		}

		@Override
		public int compare(CatalogDescriptor o1, CatalogDescriptor o2)
		{
			return coll.compare(o1.getName(), o2.getName());
		}
	}

	/**
	 * Tracks progress through one fixed key sequence; one instance per sequence, each with its own
	 * position.
	 */
	private static class MyKeyAdapter extends KeyAdapter
	{
		private JPanel contentPanel;
		private char[] selectionKeys;
		private int selection = 0;
		private JComponent manager;

		public MyKeyAdapter(JPanel contentPanel, char[] selectionKeys, JComponent manager)
		{
			this.contentPanel = contentPanel;
			this.selectionKeys = selectionKeys;
			this.manager = manager;
		}

		@Override
		public void keyReleased(KeyEvent e)
		{
			// A matching key advances the position and a non-matching key leaves it where it is;
			// with a three-key sequence, the third match wraps the position from 2 back to 0 and
			// shows the manager.
			if(selectionKeys[selection] == e.getKeyChar())
			{
				selection = ((selection + 1) % selectionKeys.length);
				if(selection == 0)
				{
					// Replaces whatever panel is shown with the manager component, bypassing the
					// icon list selection and the panel cache.
					contentPanel.removeAll();
					contentPanel.add(manager, BorderLayout.CENTER);
					contentPanel.revalidate();
					contentPanel.repaint();
				}
			}
		}
	}
}
