/*
 * Provides the shared Swing panel for choosing, editing, saving and restoring search queries;
 * subclasses supply the editor component, the preference paths, the permission names and the
 * actual load and find logic. The constructor reads the shared and user query lists and the last
 * used query from java.util.prefs, builds the UI, and then registers one listener on both
 * preference paths that rebuilds the chooser list whenever either changes. Choosing an entry in
 * the chooser loads it through loadQuery, which delegates to the subclass and resets the changed
 * flag that the save button and the cell renderer read. saveLRU stores the current query and
 * unregisters the listener, so it belongs at the end of the panel's life.
 */
package com.norridex.cumulus.ejp.queryeditor.findwindow.panels;

import com.norridex.common.utils.generic.CumulusUtils;
import com.norridex.common.utils.ui.swing.dialogs.itemproperties.Environment;
import com.norridex.common.utils.ui.swing.dialogs.itemproperties.ItemDescriptor;
import com.norridex.common.utils.ui.swing.dialogs.itemproperties.ItemPropertiesDialog;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.widgets.actiontable.ActionDescriptor;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.Server;
import com.norridex.cumulus.UserContext;
import com.norridex.cumulus.constants.CombineMode;
import com.norridex.cumulus.ejp.queryeditor.findwindow.FindWindowDialog;
import com.norridex.cumulus.ejp.queryeditor.findwindow.panels.simple.FindItemsPanel;
import com.norridex.cumulus.ejp.queryeditor.findwindow.panels.utils.InputSetNameAndAskForSharingDialog;
import com.norridex.cumulus.ejp.queryeditor.findwindow.panels.utils.ItemCellRenderer;
import com.norridex.cumulus.prefs.BaseQueriesList;
import com.norridex.cumulus.prefs.ItemManager;
import com.norridex.cumulus.prefs.PreferencesChangeListener;
import com.norridex.cumulus.prefs.Query;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.LanguageManager;
import com.norridex.cumulus.utils.Str;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.prefs.Preferences;

import javax.naming.InvalidNameException;
import javax.swing.AbstractAction;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Base class for the "Find Objects"-panels.
 * <p>
 * Offers a chooser for saved queries, buttons to edit the description and to save the query,
 * actions to create a new query and to manage queries, and an editor component provided by subclasses.
 * The last used query is stored in the user preferences and restored on the next invocation.
 */

public abstract class FindItemsBasePanel extends JPanel implements FindWindowDialog.FindProvider, QueryManager {

	protected static final BundleHelper bundleHelper = BundleHelper.getInstance(FindItemsBasePanel.class.getClassLoader(), "queryeditor");
	/**
	 * Computed once when the class loads, from the JVM default locale, and used for every lookup
	 * of query names and descriptions.
	 */
	protected static final int CUMULUS_LANGUAGE_ID = LanguageManager.getCumulusLanguageId(Locale.getDefault());


	/**
	 * A LinkedHashMap keeps insertion order, so index 0 is always the FIND_NEW entry;
	 * CombineModeActionDescriptor relies on this for its initial choice. Keys are localized
	 * labels, so two equal translations would collapse into one entry, with the later put
	 * replacing the earlier.
	 */
	public static final Map<String, CombineMode> AVAILABLE_COMBINE_MODES = new LinkedHashMap<String, CombineMode>() {
		{
			put(FindItemsBasePanel.bundleHelper.getStringFromBundle("findwindow.actions.find.all"), CombineMode.FIND_NEW);
			put(FindItemsBasePanel.bundleHelper.getStringFromBundle("findwindow.actions.find.narrow"), CombineMode.FIND_NARROW);
			put(FindItemsBasePanel.bundleHelper.getStringFromBundle("findwindow.actions.find.broaden"), CombineMode.FIND_BROADEN);
		}
	};


	/**
	 * getClass() gives the runtime subclass, so each concrete panel reads and writes its own
	 * preferences node.
	 */
	protected Preferences preferencesLRU = Preferences.userNodeForPackage(getClass());
	protected FindWindowDialog findWindowDialog;
	protected CumulusSession cumulusSession;
	protected com.norridex.cumulus.prefs.Preferences preferences;
	protected Query query;
	/**
	 * Set only when stored bytes were found and parsed without an exception.
	 */
	protected boolean foundLRUQuery = false;	// did we find the LRU query information?
	private boolean queryChanged = false;		// flag to indicate whether query just loaded or modified
	/**
	 * Starts as FIND_NEW to match the choice at index 0 that CombineModeActionDescriptor shows
	 * first.
	 */
	protected CombineMode combineMode = CombineMode.FIND_NEW;
	//
	protected BaseQueriesList serverQueries;
	/**
	 * Both lists are fetched once here and handed to the properties dialog; the save button
	 * fetches its target list again on each save.
	 */
	protected BaseQueriesList userQueries;

	// UI objects of interested for outside callers
	protected JButton descriptionButton;
	/**
	 * Stays null when the user holds neither the shared-query nor the user-query permission,
	 * because initComponents then never creates it.
	 */
	protected JButton saveButton;

	protected JComboBox queryChooser;

	/**
	 * Kept in a field because the same instance must be passed to removePreferencesChangeListener
	 * in saveLRU.
	 */
	private PreferencesChangeListener preferencesChangeListener;


	public FindItemsBasePanel(FindWindowDialog findWindowDialog) {
		super();

		this.findWindowDialog = findWindowDialog;
		this.cumulusSession = findWindowDialog.getCumulusSession();
		this.preferences = cumulusSession.getPreferences();
		//
		this.serverQueries = (BaseQueriesList) preferences.getPreferences(getSharedQueriesPath());
		this.userQueries = (BaseQueriesList) preferences.getPreferences(getUserQueriesPath(cumulusSession));

		// try to load the LRU query
		query = QueryWrapper.createEmptyQuery();
		// A missing key yields null, and the panel then keeps the empty query.
		byte[] byteArray = preferencesLRU.getByteArray(getLRUQueryKey(), null);
		if (byteArray != null) {
			try {
				// Any exception while parsing the stored bytes is swallowed, so a corrupt entry
				// leaves foundLRUQuery false instead of stopping the panel from opening.
				query.getPack().initializeFromData(byteArray);
				foundLRUQuery = true;
			} catch (Exception ignored) {
				// if there is a problem loading just return gracefully
			}
		}
		// Must run after query is set, because the description button's enabled state is read from
		// it. Since this runs inside the base constructor, overrides such as createEditorComponent
		// and isCategoriesPanel are called before the subclass's own field initializers have run.
		initComponents();

		preferencesChangeListener = new PreferencesChangeListener() {
			public void preferencesChanged(String changedPath, String listenerPath) {
				FindItemsBasePanel.this.reloadQueryList();
			}
		};
		// Registered after initComponents because the callback rebuilds queryChooser, which exists
		// only from then on.
		preferences.addPreferencesChangeListener(preferencesChangeListener, getSharedQueriesPath());
		preferences.addPreferencesChangeListener(preferencesChangeListener, getUserQueriesPath(cumulusSession));
	}


	protected void initComponents() {

		//-------------------------------------------------------------
		// layout UI objects
		//
		// querychooser
		// edit field
		//
		//-------------------------------------------------------------

		setLayout(new GridBagLayout());
		int row = 0;

		//-------------------------------------------------------------
		// Components at top: load, description and save query plus manage (list, delete and description)
		//-------------------------------------------------------------

		JPanel actionsPanel = new JPanel(new GridBagLayout());
		int actionsColumn = 0;

		//-------------------------------------------------------------
		// Panel title for the comboBox
		actionsPanel.add(new JLabel(bundleHelper.getStringFromBundle("findwindow.action.querychooser.title")),
			new GridBagConstraints(actionsColumn++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		//-------------------------------------------------------------
		// ComboBox instance
		// Create the combo box and then select the null item
		//
		queryChooser = CumulusUtils.prepareItemsForComboBox(isCategoriesPanel() ? preferences.getCategoryQueries() : preferences.getRecordQueries(), CUMULUS_LANGUAGE_ID, null, null);
		// The renderer receives this panel, so it can query state such as the changed flag when it
		// draws entries.
		queryChooser.setRenderer(new ItemCellRenderer(this, queryChooser));
		// No entry is selected at start. The load listener comes after that (and after the
		// chooser exists, which the listener reads), so nothing is loaded here.
		queryChooser.setSelectedItem(null);
		// Registered only after the null selection above, so building the chooser never loads a
		// query.
		queryChooser.addItemListener(createLoadQueryListener());

		actionsPanel.add(queryChooser, new GridBagConstraints(actionsColumn++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));


		//-------------------------------------------------------------
		// Button to edit the description
		descriptionButton = new JButton(bundleHelper.getImageIconFromBundle("findwindow.action.description.image", 14, 14, 4));
		descriptionButton.setMargin(new Insets(1, 1, 1, 1));
		// Reads the query restored from the preferences, so a restored saved query starts with the
		// button enabled.
		descriptionButton.setEnabled(isSaveableDeletableQuery());
		descriptionButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				showItemPropertiesDialog(-1);
			}
		});
		actionsPanel.add(descriptionButton, new GridBagConstraints(actionsColumn++, 0, 1, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 15, 0, 0), 0, 0));

		//------------------------------------------------------------
		UserContext userContext = cumulusSession.getUserContext();
		// Both permissions are checked once here; the final locals are captured by the save
		// listener, so permissions gained later take effect only in a new panel.
		final boolean userCanCreateSharedQueries = userContext.hasServerPermission(getCreateSharedQueryPermission());
		final boolean userCanManageUserQueries = userContext.hasServerPermission(getManageUserQueryPermission());

		// we want a save button in case the user has the permissions to do so
		if (userCanCreateSharedQueries || userCanManageUserQueries) {
			//-------------------------------------------------------------
			// Button to save the (changed ) query
			saveButton = new JButton(bundleHelper.getImageIconFromBundle("findwindow.action.save.image", 14, 14, 4));
			saveButton.setMargin(new Insets(1, 1, 1, 1));
			saveButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					// A query that already has a name and a valid path is written in place, and
					// only when it has changed; an unchanged saved query makes the click do
					// nothing.
					if (isSaveableDeletableQuery()) {
						if (isQueryChanged()) {
							try {
								getQueryToSave().save();
								setQueryChanged(false);
							}
							catch (Exception e) {
								JOptionPane.showMessageDialog(
									getDialog(), bundleHelper.getStringFromBundle("findwindow.actions.manage.save.error.message"),
									bundleHelper.getStringFromBundle("findwindow.actions.manage.save.error.title"),
									JOptionPane.ERROR_MESSAGE);
							}
						}
					} else {
						// create a new query, ask for name
						InputSetNameAndAskForSharingDialog namePanel = new InputSetNameAndAskForSharingDialog(
							getDialog(),
							userCanManageUserQueries && userCanCreateSharedQueries,
							"",
							!userCanManageUserQueries,
							new TreeSet<String>(getQueryNames(preferences)),
							bundleHelper.getStringFromBundle("findwindow.actions.manage.save.title"),
							bundleHelper.getStringFromBundle("findwindow.actions.manage.save.border"),
							bundleHelper.getStringFromBundle("findwindow.actions.manage.save.name"),
							bundleHelper.getStringFromBundle("findwindow.actions.manage.save.share"),
							bundleHelper.getStringFromBundle("findwindow.actions.manage.save.emptyname"),
							bundleHelper.getStringFromBundle("findwindow.actions.manage.save.invalidname"));
						namePanel.showDialogAndKeepMinimumSize();
						//
						if (namePanel.isDoneWithOk()) {
							BaseQueriesList worker = null;
							if (namePanel.isShared()) {
								// The shared list is chosen only when the dialog reports sharing;
								// otherwise the query goes to the current user's list.
								worker = (BaseQueriesList) preferences.getPreferences(getSharedQueriesPath());
							} else {
								worker = (BaseQueriesList) preferences.getPreferences(getUserQueriesPath(cumulusSession));
							}

							try {
								// save with the new name
								String newQueryName = namePanel.getName();
								// Creates an entry with the new name in the chosen list, then
								// fills it with a copy of the editor's query data whose SNam key
								// is overwritten with that same name.
								Query createdQuery = worker.create(newQueryName, "", false);

								JPack packToWrite = getQueryToSave().getPack();
								packToWrite.putString(JPack.buildKey("SNam"), newQueryName);

								createdQuery.getPack().initializeFromData(packToWrite.getData());

								// The list is saved as a whole before reloadQueryList, so the
								// rebuilt chooser contains the new entry. Only
								// InvalidNameException is caught here; other exceptions leave the
								// handler.
								worker.save();
								reloadQueryList();
								setQueryChanged(false);
							} catch (InvalidNameException e) {
								JOptionPane.showMessageDialog(
									getDialog(), bundleHelper.getStringFromBundle("findwindow.actions.manage.save.error.message"),
									bundleHelper.getStringFromBundle("findwindow.actions.manage.save.error.title"),
									JOptionPane.ERROR_MESSAGE);
							}
						}
					}
				}
			});
			actionsPanel.add(saveButton, new GridBagConstraints(actionsColumn++, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
		}

		//-------------------------------------------------------------
		// Action "new query" and extension point for additional actions
		//
		actionsPanel.add(ComponentHelper.createButtonGroup(
			new JButton[]{
					new JButton(new AbstractAction(bundleHelper.getStringFromBundle("findwindow.actions.manage.new")) {
						// An empty string makes newQuery start from a blank query instead of
						// setting query text.
						public void actionPerformed(ActionEvent e) { newQuery(""); }
					}),
					new JButton(createManageQueriesAction())
			},
			new Insets(1, 5, 1, 5)),
		new GridBagConstraints(actionsColumn++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));

		//--
		add(actionsPanel, new GridBagConstraints(0, row++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));

		//-------------------------------------------------------------
		// Query editor
		//-------------------------------------------------------------

		add(createEditorComponent(), new GridBagConstraints(0, row++, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
	}


	//
	// convenience for subclasses
	//

	protected abstract ManageQueriesActionImpl createManageQueriesAction();

	protected abstract JComponent createEditorComponent();

	//
	// FindProvider interface
	//
	public FindWindowDialog getDialog() { return findWindowDialog; }


	//-------------------------------------------------------------
	// QueryManager interface
	//-------------------------------------------------------------

	public boolean isSaveableDeletableQuery() {
		// An unnamed query is never saveable or deletable, so the save button asks for a name
		// instead.
		if (Str.isEmpty(query.getName())) return false;
		// a query wrapper with a too short path is not a saved query
		if (query instanceof QueryWrapper) {
			QueryWrapper queryWrapper = (QueryWrapper) query;
			// Only QueryWrapper instances are checked for path length; for example, a path of
			// "abc" has length 3 and counts as unsaved, while any other Query with a name counts
			// as saved.
			if (queryWrapper.getPath().length() < 4) return false;
		}
		return true;
	}

	public boolean isQueryChanged() { return queryChanged; }

	public void setQueryChanged(boolean b) {
		queryChanged = b;
		// Repainting makes the chooser's renderer draw again with the new flag value.
		queryChooser.repaint();
	}

	public void reloadQueryList() {
		Object selectedItem = queryChooser.getSelectedItem();
		if (selectedItem == null) {
			// When nothing is selected, the current query's name is used to find the entry to
			// select in the rebuilt list.
			selectedItem = query;
		}

		SortedSet<Query> itemsForComboBox = CumulusUtils.getItemsForComboBox(
			isCategoriesPanel() ? preferences.getCategoryQueries() : preferences.getRecordQueries(),
			CUMULUS_LANGUAGE_ID);
		// The model is built from the sorted set, so index positions in the loop below match the
		// chooser's order.
		queryChooser.setModel(new DefaultComboBoxModel<>(itemsForComboBox.toArray()));

		int selectedIndex = -1;
		if (selectedItem instanceof Query) {
			Query oldSelectedQuery = (Query) selectedItem;
			String oldName = oldSelectedQuery.getName();
			int index = 0;
			// The first entry whose name equals the old one wins; when none matches, or the
			// remembered item is not a Query, selectedIndex stays -1 and the selection is cleared.
			for (Query candidate : itemsForComboBox) {
				if (candidate.getName().equals(oldName)) {
					selectedIndex = index;
					break;
				}
				index++;
			}
		}
		// Selecting an entry can fire LoadQueryListener, which loads that query again and clears
		// the changed flag.
		queryChooser.setSelectedIndex(selectedIndex);
	}


	public void newQuery(String newQuery) {
		// Clearing the selection first fires no SELECTED event, so the listener does not load the
		// old entry over the new blank query.
		queryChooser.setSelectedItem(null);

		query = QueryWrapper.createEmptyQuery();
		if (!Str.isEmpty(newQuery)) {
			// Non-empty text becomes the query's content; for an empty string the condition list
			// and pack are fetched so the JPack data gets loaded before loadQuery.
			query.setQuery(newQuery);
		} else {
			// trigger loading the JPack data
			query.getQueryConditionList();
			query.getPack();
		}

		loadQuery(query);
		descriptionButton.setEnabled(isSaveableDeletableQuery());
	}

	public abstract Query getQueryToSave();

	/**
	 * Look for a query in the dropdown list to load and select.
	 * Load a hidden one if necessary.
	 */
	public void loadQueryByName(String queryName) {
		Query queryByName = null;
		// Check if a non-hidden query exists in the drop-down list
		ComboBoxModel model = queryChooser.getModel();
		int modelSize = model.getSize();
		// The scan has no break, so when several entries share the name the last one is used.
		for (int i = 0; i < modelSize; i++) {
			Query elementAt = (Query) model.getElementAt(i);
			if (elementAt.getName().equals(queryName)) {
				queryByName = elementAt;
			}

		}

		// try again, include hidden ones
		if (queryByName == null) {
			// Falls back to the subclass lookup, which can return queries that the chooser does
			// not list.
			queryByName = getQueryByName(cumulusSession.getPreferences(), queryName);
		}
		loadQuery(queryByName);
		// For a non-editable combo box, Swing ignores a selection that is not in the model, so a
		// hidden query is loaded while the chooser keeps its previous selection.
		queryChooser.setSelectedItem(queryByName);
	}

	protected abstract void loadQueryInternal(Query inputQuery);

	public void loadQuery(Query inputQuery) {
		loadQueryInternal(inputQuery);
		// Evaluated after the subclass load, so the button reflects whatever query
		// loadQueryInternal leaves in the field.
		descriptionButton.setEnabled(isSaveableDeletableQuery());

		// Assigned directly instead of through setQueryChanged, so no repaint is triggered here.
		queryChanged = false;
	}

	protected ItemListener createLoadQueryListener() {
		return new LoadQueryListener();
	}

	private class LoadQueryListener implements ItemListener {
		public LoadQueryListener() {}

		public void itemStateChanged(ItemEvent e) {
			// Each selection change fires a DESELECTED and a SELECTED event; only SELECTED loads,
			// and a null selection loads nothing.
			if (e.getStateChange() == ItemEvent.SELECTED) {
				Query selectedQuery = (Query) queryChooser.getSelectedItem();
				if (selectedQuery != null) {
					loadQuery(selectedQuery);
				}
			}
		}
	}

	//---------------------------------------------------------------------------
	// hooks to connect to Sharing, Description dialog and the preferences
	//---------------------------------------------------------------------------

	public abstract String getSharedQueriesPath();

	public abstract String getUserQueriesPath(CumulusSession session);

	public abstract String getCreateSharedQueryPermission();

	public abstract String getDeleteSharedQueryPermission();

	public abstract String getManageUserQueryPermission();

	public abstract Collection<String> getQueryNames(com.norridex.cumulus.prefs.Preferences preferences);

	public abstract Query getQueryByName(com.norridex.cumulus.prefs.Preferences preferences, String queryName);

	protected abstract String getBundleKeyStandard();

	protected abstract String getBundleKeyStatistics();

	protected abstract boolean isCategoriesPanel();

	//-------------------------------------------------------------------------

	protected abstract static class ManageQueriesActionImpl extends ManageQueriesAction {

		public ManageQueriesActionImpl(QueryManager queryManager) {
			super(queryManager);
		}

		/**
		 * Export is always offered and import never is, for every subclass.
		 */
		@Override
		protected boolean allowExport() { return true; }

		@Override
		protected boolean allowImport() { return false; }

		@Override
		protected abstract String getExportFileQueryString();

		@Override
		protected String getExportFileChooserFormatDescription() { return bundleHelper.getStringFromBundle("findwindow.actions.export.filetype.description"); }

		@Override
		protected String getExportFileSuffix() { return ".cqe"; }

		@Override
		protected void setQueryString(String query) { }	// not used

		@Override
		protected FindItemsPanel getFindItemsPanel() { return null; }	// not used
	}

	//-------------------------------------------------------------------------

	public void showSharing() { showItemPropertiesDialog(0); }

	public void showDescription() { showItemPropertiesDialog(1); }

	private void showItemPropertiesDialog(int initialTab) {

		ItemPropertiesDialog descriptionEditorDialog = new ItemPropertiesDialog(
			findWindowDialog,
			new ItemPropertiesEnvironment(),
			new ItemDescriptor(query.isShared() ? serverQueries : userQueries, query, query.isShared()));
		if (initialTab > -1) {
			descriptionEditorDialog.selectTab(initialTab);
		}
		descriptionEditorDialog.showDialogAndKeepMinimumSize(new Dimension(300, 200));

		if (descriptionEditorDialog.isDoneWithOk()) {
			 // user might have changed the description
			 String description = query.getDescription(CUMULUS_LANGUAGE_ID);
			 // An empty description sets the tooltip to null, which removes it instead of showing
			 // an empty tooltip.
			 descriptionButton.setToolTipText(Str.isEmpty(description) ? null : description);

			 // notify the "save" button
			 setQueryChanged(true);
		 }
	}

	protected String getLRUQueryKey() {
		// Class.toString() prefixes the name with "class ", so the key is built from that whole
		// string.
		String prefsKey = getClass().toString();
		// maximum key length of preferences is 80 characters, keep the last 64 characters
		// of the class name so the QueryKey (":QUERY") can be appended
		StringBuilder builder = new StringBuilder(prefsKey.substring(Math.max(0, prefsKey.length() - (80 - 8 - 1 - 7))));
		builder.append(":QUERY");
		return builder.toString();
	}

	/*
	 * Save the LRU query so we can re-establish the query after EJP restart
	 */
	public void saveLRU() {
		// putByteArray throws IllegalArgumentException when the Base64 form exceeds
		// Preferences.MAX_VALUE_LENGTH (8192 characters); in that case the removals below do not
		// run.
		preferencesLRU.putByteArray(getLRUQueryKey(), query.getPack().getData());

		// unregister the listener
		preferences.removePreferencesChangeListener(preferencesChangeListener, getSharedQueriesPath());
		// Removal only succeeds if this path equals the one registered in the constructor, which
		// used the panel's cumulusSession field instead of the session from the preferences.
		preferences.removePreferencesChangeListener(preferencesChangeListener, getUserQueriesPath(preferences.getCumulusSession()));
	}


	private class ItemPropertiesEnvironment implements Environment {
		public Server getServer() { return findWindowDialog.getMultiItemCollection().getServer(); }
		public CumulusSession getCumulusSession() { return cumulusSession; }
		public ItemManager getItemManagerServer() { return serverQueries; }
		public ItemManager getItemManagerUser() { return userQueries; }
		/**
		 * View, modify and create rights for shared queries all map to the single create
		 * permission; only deletion has its own permission.
		 */
		public String getPermissionViewSharedSet() { return getCreateSharedQueryPermission(); }
		public String getPermissionModifySharedSet() { return getCreateSharedQueryPermission(); }
		public String getPermissionCreateSharedSet() { return getCreateSharedQueryPermission(); }
		public String getPermissionManageUserSets() { return getManageUserQueryPermission(); }
		public String getPermissionDeleteSharedSet() { return getDeleteSharedQueryPermission(); }

		/**
		 * Returning null means the properties dialog gets no extra tabs from this panel.
		 */
		public List<TabDescriptor> getAdditionalTabs() { return null; }
	}

	//-------------------------------------------------------------------------

	protected class CombineModeActionDescriptor extends ActionDescriptor {

		public CombineModeActionDescriptor() {
			super(new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					JComboBox comboBox = (JComboBox) e.getSource();
					if (comboBox != null) {
						// The selected label is looked up in AVAILABLE_COMBINE_MODES; a label that
						// is not a key would set combineMode to null.
						combineMode = AVAILABLE_COMBINE_MODES.get((String) comboBox.getSelectedItem());
					}
				}
			}, false);
		}

		public boolean isChoiceAction() { return true; }

		public Object[] getChoiceData() {
			// The labels come out in the map's insertion order, so index 0, returned by
			// getInitialChoiceIndex, is the FIND_NEW entry.
			return AVAILABLE_COMBINE_MODES.keySet().toArray();
		}

		public String getChoiceLabel() { return bundleHelper.getStringFromBundle("findwindow.actions.find.combinemode.label"); }

		public int getInitialChoiceIndex() { return 0; }
	}

	//--


	public abstract String doFind();

	public abstract String doFindAll();

	/**
	 * Returns the live field, which loads and newQuery replace.
	 */
	public Query getQuery() { return query; }

}
