/*
 * Shows the fields of one CatalogFieldList in a sortable, searchable ActionTable and lets the user
 * edit, add, remove and re-flag them, while concrete subclasses supply the labels, titles and
 * warnings through the abstract getters. The constructor records the preferences, catalog, layout
 * and list, works out record-versus-category mode and the database-engine flag, and then builds
 * the table, whose FieldViewConfigTableModel renders each CatalogField into nine columns. Each
 * action reads the current selection from the shared actionTable, changes CatalogField objects or
 * the field list directly, and then updates the model or repaints. Property editing snapshots
 * packs with pushPack, so a cancelled dialog can be rolled back with popPack.
 */
package com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.tabs;

import com.norridex.common.utils.generic.FieldTypesHelper;
import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.ui.swing.dialogs.ResizablePopupWindow;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.tables.DefaultTableModel;
import com.norridex.common.utils.ui.swing.tables.TableRendererEditor;
import com.norridex.common.utils.ui.swing.tables.TableRenderingHints;
import com.norridex.common.utils.ui.swing.tables.TableSorter;
import com.norridex.common.utils.ui.swing.widgets.actiontable.ActionDescriptor;
import com.norridex.common.utils.ui.swing.widgets.actiontable.ActionTable;
import com.norridex.common.utils.ui.swing.widgets.actiontable.DefaultKeyListener;
import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.Cumulus;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.FieldListEntry;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Layout;
import com.norridex.cumulus.MultiRecordItemCollection;
import com.norridex.cumulus.c6.prefs.ui.Preferences;
import com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor.FieldEditorDialog;
import com.norridex.cumulus.c6.prefs.ui.utils.CatalogTemplateFieldDescriptor;
import com.norridex.cumulus.c6.prefs.ui.utils.FieldDefinitionFieldDescriptor;
import com.norridex.cumulus.c6.prefs.ui.utils.FieldDescriptor;
import com.norridex.cumulus.c6.prefs.ui.utils.FieldListEntryFieldDescriptor;
import com.norridex.cumulus.c6.prefs.ui.utils.ui.dialogs.addfield.AddFieldDialog;
import com.norridex.cumulus.c6.prefs.ui.utils.ui.dialogs.addfield.FieldProvider;
import com.norridex.cumulus.c6.prefs.ui.utils.ui.dialogs.addfield.tabs.CustomField;
import com.norridex.cumulus.constants.AssetUsage;
import com.norridex.cumulus.constants.MultipleLanguagesFieldType;
import com.norridex.cumulus.modules.ModuleRegistry;
import com.norridex.cumulus.prefs.BaseManager;
import com.norridex.cumulus.prefs.CatalogField;
import com.norridex.cumulus.prefs.CatalogFieldEnumListSort;
import com.norridex.cumulus.prefs.CatalogFieldEnumListSortOrders;
import com.norridex.cumulus.prefs.CatalogFieldEnumListValueContainer;
import com.norridex.cumulus.prefs.CatalogFieldList;
import com.norridex.cumulus.prefs.CatalogSettingsRoot;
import com.norridex.cumulus.prefs.CatalogTemplate;
import com.norridex.cumulus.prefs.CatalogTemplateLayout;
import com.norridex.cumulus.prefs.CatalogTemplateList;
import com.norridex.cumulus.prefs.Saver;
import com.norridex.cumulus.ui.Application;
import com.norridex.cumulus.utils.Configuration;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.LanguageManager;
import com.norridex.cumulus.utils.Str;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import org.apache.log4j.Logger;

/**
 * A panel with an <code>ActionTable</code> displaying a {@link com.norridex.cumulus.prefs.CatalogFieldList
 * CatalogFieldList} either for catalog settings or for template settings.
 * <p>
 * It provides actions for adding fields, removing fields, and editing field properties.
 * The actions also support multi-selection.
 */
public abstract class Fields extends JPanel {

	/**
	 * Used only to log failures while copying additional field properties and while parsing GUID
	 * strings in the delete dialog; both errors are logged and processing goes on.
	 */
	private static final Logger log = Logging.getLogger(Fields.class);

	/**
	 * Resolves every user-visible string of this panel from the "preferences" bundle through this
	 * class's loader; the same helper is also handed to the ActionTable.
	 */
	private static final BundleHelper bundleHelper = BundleHelper.getInstance(Fields.class.getClassLoader(),
			"preferences");
	/**
	 * Shared by the table model, the renderers and all popup actions to decide, per GUID, field
	 * type and value interpretation, which index kinds and toggles a field supports.
	 */
	private static FieldTypesHelper fieldTypesHelper = FieldTypesHelper.getInstance(Fields.class.getClassLoader(),
			"preferences");


	/**
	 * The header strings also serve as column identifiers: the mouse listener, PropertiesAction
	 * and the rendering hints find columns by comparing against these texts, so two columns must
	 * not resolve to the same localized text.
	 */
	protected static final String TABLE_HEADER_NAME = bundleHelper.getStringFromBundle(
			"prefs.dialog.catalogsettings.defaultview.recordfields.table.header.name.label");

	protected static final String TABLE_HEADER_TYPE = bundleHelper.getStringFromBundle(
			"prefs.dialog.catalogsettings.defaultview.recordfields.table.header.type.label");

	protected static final String TABLE_HEADER_INDEXING = bundleHelper.getStringFromBundle(
			"prefs.dialog.catalogsettings.defaultview.recordfields.table.header.indexing.label");

	protected static final String TABLE_HEADER_USER_EDITABLE = bundleHelper.getStringFromBundle(
			"prefs.dialog.catalogsettings.defaultview.recordfields.table.header.usereditable.label");

	protected static final String TABLE_HEADER_GUID = bundleHelper.getStringFromBundle(
			"prefs.dialog.catalogsettings.defaultview.recordfields.table.header.guid.label");

	protected static final String TABLE_HEADER_SHORT_ID = bundleHelper.getStringFromBundle(
			"prefs.dialog.catalogsettings.defaultview.recordfields.table.header.shortid.label");

	protected static final String TABLE_HEADER_HAS_VALIDATORS = bundleHelper.getStringFromBundle(
			"prefs.dialog.catalogsettings.defaultview.recordfields.table.header.validators.label");

	protected static final String TABLE_HEADER_VALUE_MODE = bundleHelper.getStringFromBundle(
			"prefs.dialog.catalogsettings.defaultview.recordfields.table.header.valuemode.label");

	protected static final String TABLE_HEADER_MULTILINGUAL = bundleHelper.getStringFromBundle(
			"prefs.dialog.catalogsettings.defaultview.recordfields.table.header.multilingual.label");

	/**
	 * The indexing labels are used both to build the Indexing cell text and as keys of the
	 * Indexing filter popup; passesFilterInternal matches by string equality, so both places must
	 * use these exact constants.
	 */
	public static final String LABEL_INDEXING_SORT_INDEX = bundleHelper.getStringFromBundle(
			"prefs.dialog.catalogsettings.fieldeditor.general.indexing.type.sort.label");

	public static final String LABEL_INDEXING_CONTAINS_INDEX = bundleHelper.getStringFromBundle(
			"prefs.dialog.catalogsettings.fieldeditor.general.indexing.type.contain.label");

	/**
	 * Built as the contains label, a space and the "fast" suffix, which is the same text case 2 of
	 * getValueAtInternal appends for a fast contains index, so the filter entry reads like the
	 * cell fragment.
	 */
	public static final String LABEL_INDEXING_CONTAINS_FAST_INDEX = LABEL_INDEXING_CONTAINS_INDEX + ' ' +
			bundleHelper.getStringFromBundle(
					"prefs.dialog.catalogsettings.fieldeditor.general.indexing.type.contain.fast.label");

	public static final String LABEL_INDEXING_WORD_INDEX = bundleHelper.getStringFromBundle(
			"prefs.dialog.catalogsettings.fieldeditor.general.indexing.type.word.label");

	/**
	 * Read once per instance at construction and used for the model's column arguments; the other
	 * places in this file query Configuration again each time they run.
	 */
	protected boolean showAdvancedFieldView = Configuration.getBooleanValue("PrefsUseAdvancedFieldView");

	protected Preferences preferences;

	protected Catalog catalog;

	/**
	 * Either a CatalogSettingsRoot for a live catalog or a template layout; the type decides the
	 * engine flag, which delete warning is shown and whether the deletable check applies to
	 * selected rows.
	 */
	private CatalogTemplateLayout catalogTemplateLayout;

	protected CatalogFieldList catalogFieldList;

	/**
	 * True only when the list mode is RECORD_FIELD_LIST; any other mode is handled as category
	 * fields when choosing module field lists, global field definition maps, catalog layouts and
	 * the model's persistence key.
	 */
	protected boolean forRecordFields;

	// true by default; for live catalogs it depends on the configured database engine
	private boolean isCuDBEngineCatalog = true;

	/**
	 * Created in createCumulusApplicationDisplayPanel; every action, renderer and the mouse
	 * listener read selection and entries through it, so none of them can work before
	 * initComponents has run.
	 */
	protected ActionTable<CatalogField> actionTable;

	/**
	 * The catalog may be null; the table model key then ends in "templates" instead of "catalogs".
	 * The list must not be null, because its mode is read here.
	 */
	public Fields(Preferences preferences, Catalog catalog, CatalogTemplateLayout catalogTemplateLayout,
			CatalogFieldList catalogFieldList) {
		this.preferences = preferences;
		this.catalog = catalog;
		this.catalogTemplateLayout = catalogTemplateLayout;
		this.catalogFieldList = catalogFieldList;
		forRecordFields = catalogFieldList.getFieldListMode() == CatalogFieldList.FieldListMode.RECORD_FIELD_LIST;

		// Only a CatalogSettingsRoot carries database engine info; template layouts keep the
		// default of true.
		if (this.catalogTemplateLayout instanceof CatalogSettingsRoot) {
			CatalogSettingsRoot catalogSettingsRoot = (CatalogSettingsRoot) catalogTemplateLayout;

			// When the engine GUID equals GUID.UID_SELECTOR_CUE the flag stays true, and any other
			// value makes it false; the flag is passed on to General.createIndexingPanel.
			isCuDBEngineCatalog = GUID.UID_SELECTOR_CUE.equals(catalogSettingsRoot.getInfo().getDatabaseEngine());
		}
		// Called last because building the table reads every field set above; since it runs inside
		// the constructor, subclass implementations of the abstract label getters are invoked
		// before the subclass's own fields are initialized.
		initComponents();
	}

	/**
	 * Wraps the table panel in a BorderLayout with a 5-pixel empty margin on all sides.
	 */
	protected void initComponents() {
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		add(createCumulusApplicationDisplayPanel(), BorderLayout.CENTER);
	}

	/**
	 * Builds the ActionTable with its model, actions, type-ahead key listener, context menu and
	 * mouse listener, and places it in a GridBag panel with a titled border.
	 */
	private JPanel createCumulusApplicationDisplayPanel() {
		JPanel content = new JPanel(new GridBagLayout());
		int row = 0;

		// The rows shown come from this list; in the default view it is filtered in place before
		// being handed to the model.
		List<CatalogField> catalogFields = catalogFieldList.getCatalogFields();

		// hide multi-language child fields unless the advanced field view is enabled
		if (!Configuration.getBooleanValue("PrefsUseAdvancedFieldView")) {
			Iterator<CatalogField> iterator = catalogFields.iterator();

			while (iterator.hasNext()) {
				CatalogField catalogField = iterator.next();

				if (catalogField.getMultipleLanguagesFieldType() == MultipleLanguagesFieldType.CHILD_FIELD) {
					// Removal goes through the iterator, which avoids a
					// ConcurrentModificationException while walking the list.
					iterator.remove();
				}
			}
		}

		// Declared final so the anonymous mouse listener can look rows up in it when copying a
		// GUID.
		final FieldViewConfigTableModel utm =
				new FieldViewConfigTableModel(catalogFields);

		List<ActionDescriptor> actions = new ArrayList<ActionDescriptor>(4);
		PropertiesAction propertiesAction = new PropertiesAction();
		// The properties descriptor passes true to ActionDescriptor while add and delete pass
		// false, and the same PropertiesAction instance is also handed to ActionTable as a
		// separate argument below.
		actions.add(new PropertiesActionDescriptor(propertiesAction));
		actions.add(new ActionDescriptor(new AddFieldAction(), false));
		actions.add(new ActionDescriptor(new DeleteFieldAction(), false));
		// The mode flags are OR-ed together to enable sorting, a search bar and column control;
		// multiple interval selection lets the popup actions and delete work on many rows at once.
		actionTable = new ActionTable<CatalogField>(utm,
				ActionTable.MODE_SORTABLE | ActionTable.MODE_SEARCH_BAR | ActionTable.MODE_COLUMN_CONTROL, actions, propertiesAction,
				ListSelectionModel.MULTIPLE_INTERVAL_SELECTION, bundleHelper);
		final JTable table = actionTable.getTable();
		// Installs type-ahead on the table, with the prefix and suffix labels framing the message
		// the listener displays.
		actionTable
				.setKeyListener(new DefaultKeyListener(preferences,
						actionTable,
						bundleHelper.getStringFromBundle("prefs.dialog.utils.typeahead.message.prefix.label"),
						bundleHelper.getStringFromBundle("prefs.dialog.utils.typeahead.message.suffix.label")));
		actionTable.setSelectionContextMenu(createSelectionContextMenu());
		// Handles three gestures: a double click in the GUID column copies GUID and name, a single
		// click in the Indexing column opens the indexing popup, and an Alt-click in the Name
		// column opens the field editor as a popup.
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Swing reports the first click of a double click with a count of 1, so that click
				// reaches the else branch before the count-2 event reaches this one.
				if (e.getClickCount() == 2) {
					Point point = e.getPoint();
					int column = table.columnAtPoint(point);
					int row = table.rowAtPoint(point);

					// Both indices must be valid (not -1) and the column found by its header text,
					// because column control and reordering change view column positions.
					if (column > -1 && row > -1 && TABLE_HEADER_GUID.equals(table.getColumnName(column))) {
						// copy guid and name to clipboard
						Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
						Object value = table.getValueAt(row, column);

						if (value != null) {
							TableSorter tableModel = actionTable.getTableModel();
							// The view row is converted to a data row because sorting and
							// filtering reorder rows, while utm.getValue indexes the unsorted
							// rowData.
							int dataRow = tableModel.viewRowToDataRow(row);
							CatalogField catalogField = utm.getValue(dataRow);

							// The clipboard receives GUID and Cumulus-language name joined by a
							// colon, for example "<guid>:Caption" for a field named Caption.
							clipboard.setContents(new StringSelection(
									catalogField.getGUID() + ":" + catalogField.getName(Preferences.CUMULUS_LANGUAGE_ID)),
									null);
						}
					}
				} else {
					// Any click count other than 2 lands here, including the first click of a
					// double click.
					final int row = table.rowAtPoint(e.getPoint());

					if (row > -1) {
						int column = table.columnAtPoint(e.getPoint());

						if (column > -1) {
							// The header value of the column at the click point is compared, so
							// the check still works after the user moves or hides columns.
							if (TABLE_HEADER_INDEXING.equals(
									table.getColumnModel().getColumn(column).getHeaderValue())) {
								final CatalogField catalogField = actionTable.getEntry(row);
								boolean[] ok = new boolean[1];
								// The panel is built for the entry at the clicked view row, with
								// the contains-index state dependencies the helper derives from
								// its GUID, type and value interpretation.
								JPanel indexingPanel = com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor.tabs.General.createIndexingPanel(
										preferences.getCumulusSession(),
										isCuDBEngineCatalog,
										catalogTemplateLayout,
										catalogFieldList,
										catalogField,
										fieldTypesHelper.getContainsIndexStateDependencies(catalogField.getGUID(),
												catalogField.getFieldType(), catalogField.getValueInterpretation()),
										ok);

								// When createIndexingPanel returns null, nothing is shown for the
								// click.
								if (indexingPanel != null) {
									// show indexing dialog
									JTable table = actionTable.getTable();
									// The popup is anchored at the bottom-left corner of the
									// clicked cell: with a cell rectangle at x=120, y=40 and
									// height 18 the table point is (120, 58), which is then
									// converted to screen coordinates.
									Rectangle cellRect = table.getCellRect(row, column, true);
									ResizablePopupWindow resizablePopupWindow = new ResizablePopupWindow(
											SwingUtilities.getWindowAncestor(Fields.this),
											indexingPanel, new ResizablePopupWindow.CloseListener() {
										public void popupClosed() {
											// Repainting on close makes any index flags changed in
											// the popup visible in the Indexing column.
											actionTable.repaint();
										}
									});
									Point point = new Point(cellRect.x, cellRect.y + cellRect.height);
									SwingUtilities.convertPointToScreen(point, table);
									resizablePopupWindow.showDialogAndKeepMinimumSize(point);
								}
							} else if (TABLE_HEADER_NAME.equals(
									table.getColumnModel().getColumn(column).getHeaderValue())) {

								// Only clicks with the Alt modifier held open the editor popup;
								// plain clicks on the name do nothing here.
								if ((e.getModifiers() & InputEvent.ALT_MASK) != 0) {
									final CatalogField catalogField = actionTable.getEntry(row);
									// Snapshots the pack data before editing so the close listener
									// can tell whether anything changed.
									final JPack oldState = new JPack(catalogField.getPack().getData());
									// The dialog itself is never shown; only the first component
									// of its content pane is embedded in the resizable popup.
									FieldEditorDialog fieldEditorDialog = FieldEditorDialog.getFieldEditorDialog(
											preferences, preferences, catalog, catalogTemplateLayout, catalogFieldList, catalogField);
									JTable table = actionTable.getTable();
									Rectangle cellRect = table.getCellRect(row, column, true);
									ResizablePopupWindow resizablePopupWindow = new ResizablePopupWindow(
											SwingUtilities.getWindowAncestor(Fields.this),
											(JComponent) fieldEditorDialog.getContentPane().getComponent(0),
											new ResizablePopupWindow.CloseListener() {
												public void popupClosed() {
													final JPack newState = catalogField.getPack();

													// The field is marked modified only when the pack
													// after editing differs from the snapshot, so
													// opening and closing without changes leaves the
													// modified state untouched.
													if (!newState.equals(oldState)) {
														catalogField.setModified();
													}
													actionTable.repaint();
												}
											});
									Point point = new Point(cellRect.x, cellRect.y + cellRect.height);
									SwingUtilities.convertPointToScreen(point, table);
									resizablePopupWindow.showDialogAndKeepMinimumSize(point);
								}
							}
						}
					}
				}
			}
		});
		// Progress splash is switched off for this table.
		actionTable.setProgressSplashEnabled(false);
		actionTable.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder(getActionTableBorderTitle()),
				BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		// Weights of 1.0 with BOTH fill let the table take all space the content panel gets.
		content.add(actionTable, new GridBagConstraints(0, row++, 1, 1, 1.0, 1.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));

		return content;
	}

	/**
	 * Supplies the titled border text of the table.
	 */
	protected abstract String getActionTableBorderTitle();

	/**
	 * Builds the right-click menu for selected rows: each submenu holds an enable and a disable
	 * entry, and each action skips selected fields whose type does not support the setting.
	 */
	private JPopupMenu createSelectionContextMenu() {
		JPopupMenu popup = new JPopupMenu();
		JMenu sortIndex =
				new JMenu(bundleHelper.getStringFromBundle(
						"prefs.dialog.catalogsettings.defaultview.fields.popup.indexing.sortingindex.label"));
		sortIndex.add(new SortIndexAction(true));
		sortIndex.add(new SortIndexAction(false));
		JMenu containsIndex =
				new JMenu(bundleHelper.getStringFromBundle(
						"prefs.dialog.catalogsettings.defaultview.fields.popup.indexing.containindex.label"));
		containsIndex.add(new ContainsIndexAction(true));
		containsIndex.add(new ContainsIndexAction(false));
		JMenu wordSearchIndex =
				new JMenu(bundleHelper.getStringFromBundle(
						"prefs.dialog.catalogsettings.defaultview.fields.popup.indexing.wordindex.label"));
		wordSearchIndex.add(new WordSearchIndexAction(true));
		wordSearchIndex.add(new WordSearchIndexAction(false));
		popup.add(sortIndex);
		popup.add(containsIndex);
		popup.add(wordSearchIndex);
		popup.add(new JSeparator());
		JMenu userEditableIndex =
				new JMenu(bundleHelper.getStringFromBundle(
						"prefs.dialog.catalogsettings.defaultview.fields.popup.allowuseredit.label"));
		userEditableIndex.add(new UserEditableAction(true));
		userEditableIndex.add(new UserEditableAction(false));
		popup.add(userEditableIndex);
		JMenu sortFieldPopupIndex =
				new JMenu(bundleHelper.getStringFromBundle(
						"prefs.dialog.catalogsettings.defaultview.fields.popup.includefieldinsortpopup.label"));
		sortFieldPopupIndex.add(new SortFieldPopupAction(true));
		sortFieldPopupIndex.add(new SortFieldPopupAction(false));
		JMenu sortFieldFindWindow =
				new JMenu(bundleHelper.getStringFromBundle(
						"prefs.dialog.catalogsettings.defaultview.fields.popup.includefieldinfindwindow.label"));
		sortFieldFindWindow.add(new SortFieldFindWindow(true));
		sortFieldFindWindow.add(new SortFieldFindWindow(false));
		popup.add(sortFieldPopupIndex);
		popup.add(sortFieldFindWindow);
		return popup;
	}

	/**
	 * In this layout, content of minimum size should be shown by default.
	 */
	@Override
	public Dimension getPreferredSize() {
		return getMinimumSize();
	}

	/**
	 * Clears all child components; nothing rebuilds them, so the panel stays empty afterwards.
	 */
	public void destroy() {
		removeAll();
	}

	/**
	 * Returns the GUID strings of the edited list; the add action uses them to hide fields already
	 * present and the delete dialog to list fields that can be removed.
	 */
	public Collection<String> getFields() {
		return catalogFieldList.getCatalogFieldGUIDs();
	}

	protected abstract String getPropertiesLabel();

	protected abstract String getAddFieldLabel();

	protected abstract String getAddFieldDialogTitle();

	/**
	 * Adapts CatalogField entries to the nine table columns, supplies the custom filter for the
	 * Indexing column and the renderers for the check box and GUID columns.
	 */
	class FieldViewConfigTableModel extends DefaultTableModel<CatalogField> {

		public FieldViewConfigTableModel(List<CatalogField> entries) {
			// The second argument is null in advanced view and otherwise holds indices 0 to 3
			// (Name, Type, Indexing, User editable); the key joins the class name, the record flag
			// and "catalogs" or "templates", e.g. the class name followed by "truecatalogs".
			super(new String[]{
					TABLE_HEADER_NAME,
					TABLE_HEADER_TYPE,
					TABLE_HEADER_INDEXING,
					TABLE_HEADER_USER_EDITABLE,
					TABLE_HEADER_GUID,
					TABLE_HEADER_SHORT_ID,
					TABLE_HEADER_HAS_VALIDATORS,
					TABLE_HEADER_VALUE_MODE,
					TABLE_HEADER_MULTILINGUAL
			}, showAdvancedFieldView ? null :
					new Integer[]{
							Integer.valueOf(0), Integer.valueOf(1), Integer.valueOf(2), Integer.valueOf(3)
					}, new Integer[]{Integer.valueOf(0)}, entries, Fields.class.getName() +
					forRecordFields + (catalog != null ? "catalogs" : "templates"));
		}

		/**
		 * Indexes by data row in the model's own list, so callers holding a view row must convert
		 * it first, as the GUID-copy code does.
		 */
		public CatalogField getValue(int row) {
			return rowData.get(row);
		}

		/**
		 * Maps an entry and a model column index to the cell value; the types returned must agree
		 * with getColumnClassInternal for the renderers to work.
		 */
		public Object getValueAtInternal(CatalogField handlingEntry, int col) {
			switch (col) {
				case 0:
					return handlingEntry.getName(Preferences.CUMULUS_LANGUAGE_ID);

				case 1: {
					return fieldTypesHelper.getDisplayFieldType(handlingEntry.getFieldType(),
							handlingEntry.getValueInterpretation());
				}

				case 2: {
					StringBuilder sb = new StringBuilder();
					// Sort and contains flags count only when the type supports that index, while
					// the word flag is taken as stored without a support check.
					boolean sortIndexSupported = fieldTypesHelper.hasSortIndex(handlingEntry.getFieldType(),
							handlingEntry.getValueInterpretation());
					boolean containsIndexSupported = fieldTypesHelper.hasContainsIndex(handlingEntry.getCanonicalGUID(),
							handlingEntry.getFieldType(),
							handlingEntry.getValueInterpretation());
					boolean sortIndex = sortIndexSupported && handlingEntry.isSortedIndex();
					boolean containsIndex = containsIndexSupported && handlingEntry.isContainsIndex();
					boolean containsIndexFast = containsIndexSupported && handlingEntry.isContainsIndexWithoutWordBreaks();
					boolean wordIndex = handlingEntry.isWordIndex();

					// Example: sort supported and set, contains supported and set with fast, word
					// set gives "<sort>, <contains> <fast>, <word>"; with only the word flag the
					// text is just "<word>" with no leading comma.
					if (sortIndex) {
						sb.append(LABEL_INDEXING_SORT_INDEX);
					}

					if (containsIndex) {
						if (sortIndex) {
							sb.append(", ");
						}
						sb.append(LABEL_INDEXING_CONTAINS_INDEX);

						// The fast suffix is appended only after a shown contains index, so a
						// field with only the fast flag set gets no indexing text from it.
						if (containsIndexFast) {
							sb.append(' ');
							sb.append(bundleHelper.getStringFromBundle(
									"prefs.dialog.catalogsettings.fieldeditor.general.indexing.type.contain.fast.label"));
						}
					}

					if (wordIndex) {
						if (sortIndex || containsIndex) {
							sb.append(", ");
						}
						sb.append(LABEL_INDEXING_WORD_INDEX);
					}
					return sb.toString();
				}

				case 3:
					// Returned as a Boolean so the user-editable check box renderer can use it.
					return handlingEntry.isUserEditable();

				case 4:
					return handlingEntry.getGUID().toString();

				case 5:
					// The short ID is shown as text.
					return String.valueOf(handlingEntry.getShortID());

				case 6:
					// True when the field is mandatory or its validator list has an active
					// validator, so a mandatory field without validators still shows true.
					return handlingEntry.isMandatory()
							|| handlingEntry.getCatalogFieldValidatorConfigurationList().hasActiveValidator();

				case 7:
					// A value mode of 0 shows the "user" label; any other value, including 1,
					// shows the "formula" label.
					return handlingEntry.getFieldValueMode() == 0 ?
							bundleHelper.getStringFromBundle(
									"prefs.dialog.catalogsettings.defaultview.recordfields.table." +
											"valuemode.user.label") :
							bundleHelper.getStringFromBundle(
									"prefs.dialog.catalogsettings.defaultview.recordfields.table." +
											"valuemode.formula.label");

				case 8:
					// In advanced view the enum's toString is shown as text; otherwise only
					// whether the field has any multi-language type other than
					// NO_MULTIPLE_LANGUAGE, matching the column class chosen for column 8.
					return Configuration.getBooleanValue("PrefsUseAdvancedFieldView") ?
							handlingEntry.getMultipleLanguagesFieldType().toString() :
							handlingEntry.getMultipleLanguagesFieldType() !=
									MultipleLanguagesFieldType.NO_MULTIPLE_LANGUAGE;
			}
			// Columns outside 0 to 8 render as an empty string.
			return "";
		}

		/**
		 * Every column except the GUID column offers filtering.
		 */
		protected boolean isFilterableColumnInternal(int column) {
			return column != 4;
		}

		@Override
		public Map<String, Set<Integer>> getFilterPopupValueMapInternal(final int column) {
			Map<String, Set<Integer>> filterPopupValueMap;

			if (column == 2) {
				filterPopupValueMap = new TreeMap<String, Set<Integer>>(Collator.getInstance());

				Set<Integer> sortedIndexFields = null,
						containsIndexFields = null,
						containsFastIndexFields = null,
						wordIndexFields = null;

				// The counter follows the iteration order of rowData, so the sets hold data-row
				// positions, not view rows.
				int row = 0;

				// Grouping uses the raw stored flags of each field without the support checks
				// applied to the displayed text.
				for (CatalogField catalogField : rowData) {
					boolean sortIndex = catalogField.isSortedIndex();
					boolean containsIndex = catalogField.isContainsIndex();
					boolean containsIndexFast = catalogField.isContainsIndexWithoutWordBreaks();
					boolean wordIndex = catalogField.isWordIndex();

					// Sets are created lazily, so a label appears in the popup only when at least
					// one row has the flag. Example: row 0 sort and word, row 1 contains gives
					// sort={0}, contains={1}, word={0}.
					if (sortIndex) {
						if (sortedIndexFields == null) {
							sortedIndexFields = new HashSet<Integer>();
						}
						sortedIndexFields.add(row);
					}

					if (containsIndex) {
						if (containsIndexFields == null) {
							containsIndexFields = new HashSet<Integer>();
						}
						containsIndexFields.add(row);
					}

					if (containsIndexFast) {
						if (containsFastIndexFields == null) {
							containsFastIndexFields = new HashSet<Integer>();
						}
						containsFastIndexFields.add(row);
					}

					if (wordIndex) {
						if (wordIndexFields == null) {
							wordIndexFields = new HashSet<Integer>();
						}
						wordIndexFields.add(row);
					}
					row++;
				}

				if (sortedIndexFields != null) {
					filterPopupValueMap.put(LABEL_INDEXING_SORT_INDEX, sortedIndexFields);
				}

				if (containsIndexFields != null) {
					filterPopupValueMap.put(LABEL_INDEXING_CONTAINS_INDEX, containsIndexFields);
				}

				if (containsFastIndexFields != null) {
					filterPopupValueMap.put(LABEL_INDEXING_CONTAINS_FAST_INDEX, containsFastIndexFields);
				}

				if (wordIndexFields != null) {
					filterPopupValueMap.put(LABEL_INDEXING_WORD_INDEX, wordIndexFields);
				}
			} else {
				filterPopupValueMap = super.getFilterPopupValueMapInternal(column);
			}
			return filterPopupValueMap;
		}

		@Override
		protected boolean passesFilterInternal(CatalogField catalogField, int column, Set<String> filteredValues) {
			if (column == 2) {
				if (catalogField.isSortedIndex() && filteredValues.contains(LABEL_INDEXING_SORT_INDEX)) {
					return true;
				}

				if (catalogField.isContainsIndex() && filteredValues.contains(LABEL_INDEXING_CONTAINS_INDEX)) {
					return true;
				}

				if (catalogField.isContainsIndexWithoutWordBreaks() && filteredValues.contains(LABEL_INDEXING_CONTAINS_FAST_INDEX)) {
					return true;
				}

				if (catalogField.isWordIndex() && filteredValues.contains(LABEL_INDEXING_WORD_INDEX)) {
					return true;
				}
				return false;
			}
			return super.passesFilterInternal(catalogField, column, filteredValues);
		}

		/**
		 * Column classes drive the default renderers and sorting; column 8 switches between String
		 * and Boolean with the advanced-view setting, in step with getValueAtInternal.
		 */
		public Class getColumnClassInternal(int columnIndex) {
			switch (columnIndex) {
				case 0:
				case 1:
					return String.class;

				case 2:
					return String.class;

				case 3:
					return Boolean.class;

				case 4:
				case 5:
					return String.class;
				case 6:
					return Boolean.class;
				case 7:
					return String.class;
				case 8:
					return Configuration.getBooleanValue("PrefsUseAdvancedFieldView") ? String.class : Boolean.class;
			}
			return Object.class;
		}

		/**
		 * Every column reports non-editable, including column 3.
		 */
		public boolean isCellEditableInternal(int row, int col) {
			switch (col) {
				case 0:
				case 1:
					return false;
				case 2:
					return false;
				default:
					return false;
			}
		}

		@Override
		public void setValueAtInternal(CatalogField handlingEntry, Object value, int col) {
			switch (col) {
				case 3:
					handlingEntry.setUserEditable((Boolean) value);
					break;
			}
		}

		/**
		 * Renderers are bound by header text: a user-editable check box, a check box or plain
		 * renderer for the multilingual column depending on the advanced view, and a monospaced
		 * renderer for GUIDs.
		 */
		public TableRenderingHints getTableRenderingHints() {
			return new TableRenderingHints() {
				public double[] getColumnsResizeWeight() {
					return null;
				}

				public TableRendererEditor[] getTableRendererEditors() {
					final JCheckBox checkBoxContainsEditor = new JCheckBox();
					checkBoxContainsEditor.setHorizontalAlignment(SwingConstants.CENTER);

					return new TableRendererEditor[]{
							new TableRendererEditor(TABLE_HEADER_USER_EDITABLE,
									new CheckBoxCellRenderer(CheckBoxCellRenderer.TYPE_USER_EDITABLE)),
							new TableRendererEditor(TABLE_HEADER_MULTILINGUAL,
									Configuration.getBooleanValue("PrefsUseAdvancedFieldView") ?
											new DefaultTableCellRenderer() :
											new CheckBoxCellRenderer(CheckBoxCellRenderer.TYPE_MULTILINGUAL)),
							new TableRendererEditor(TABLE_HEADER_GUID, new MonospacedCellRenderer())
					};
				}
			};
		}
	}

	/**
	 * Opens the field editor for the selected entry and makes cancel undoable by pushing packs of
	 * the field and of every BaseManager changed while the dialog is open.
	 */
	class PropertiesAction extends AbstractAction {
		public PropertiesAction() {
			super(getPropertiesLabel());
		}

		public void actionPerformed(ActionEvent e) {
			int selectedViewColumn = actionTable.getTable().getSelectedColumn();

			// When fired from a mouse event while the GUID column is selected, the action returns
			// at once, which leaves double clicks in that column to the clipboard code of the
			// mouse listener.
			if (selectedViewColumn != -1 && e.getSource() instanceof MouseEvent &&
					TABLE_HEADER_GUID.equals(actionTable.getTable().getColumnName(selectedViewColumn))) {
				return;
			}
			// Only one entry is edited even when several rows are selected.
			Object entry = actionTable.getSelectedEntry();

			if (entry != null) {
				CatalogField catalogField = (CatalogField) entry;
				final List<BaseManager> pushedBaseManager = new ArrayList<BaseManager>();

				// Every BaseManager about to change while the dialog is open is pushed and
				// recorded, so cancel can pop each of them and OK can forget each push.
				Saver.ChangeListener changeListener = new Saver.ChangeListener() {
					public void preChange(BaseManager changedBaseManager) {
						changedBaseManager.pushPack();
						pushedBaseManager.add(changedBaseManager);
					}

					public void postChange(BaseManager changedBaseManager) {
					}
				};
				// The listener is registered only around the dialog; the finally block removes it
				// even if the editor throws.
				preferences.getServerRoot().addGlobalChangeListener(changeListener);

				try {
					// The field's own pack is pushed before the dialog opens, so it must be popped
					// or forgotten on every path below.
					catalogField.pushPack();
					FieldEditorDialog fieldEditorDialog = FieldEditorDialog.getFieldEditorDialog(
							preferences, preferences, catalog, catalogTemplateLayout, catalogFieldList, catalogField);

					if (fieldEditorDialog != null) {
						fieldEditorDialog.showDialogAndKeepMinimumSize();

						// Cancel pops the field and the recorded managers back to their pushed
						// state; OK forgets the pushes, keeps the edits and marks the field
						// modified.
						if (fieldEditorDialog.isDoneWithCancel()) {
							catalogField.popPack();

							for (BaseManager baseManager : pushedBaseManager) {
								baseManager.popPack();
							}
						} else {
							catalogField.forgetPush();

							for (BaseManager baseManager : pushedBaseManager) {
								baseManager.forgetPush();
							}
							catalogField.setModified();

							if (Configuration.getBooleanValue("PrefsUseAdvancedFieldView")) {
								// In advanced view the whole model is cleared and refilled from
								// the list; otherwise only the selected row is refreshed.
								FieldViewConfigTableModel utm =
										(FieldViewConfigTableModel) actionTable.getCoreTableModel();
								utm.clear();
								utm.addElements(catalogFieldList.getCatalogFields());
							} else {
								// The selected row is taken in DefaultTableModel coordinates, the
								// index space fireTableRowsUpdated expects on the core model.
								int rowInDefaultTableModel = actionTable.getSelectedRowInDefaultTableModel();
								// inform the table about the change in the table model.
								actionTable.getCoreTableModel().fireTableRowsUpdated(rowInDefaultTableModel, rowInDefaultTableModel);
							}
						}
						repaint();
						preferences.toFront();
					} else {
						// With no dialog the push is popped again, so the pack stack stays
						// balanced.
						catalogField.popPack();
					}
				} finally {
					preferences.getServerRoot().removeGlobalChangeListener(changeListener);
				}
			}
		}
	}

	/**
	 * Collects addable fields from the module registry, from field definitions of open catalogs
	 * and from all catalog templates, shows the add dialog, then creates and selects the new
	 * CatalogFields.
	 */
	class AddFieldAction extends AbstractAction {
		public AddFieldAction() {
			super(getAddFieldLabel());
		}

		/**
		 * Searches by GUID string at the top level first, then depth-first through the nested
		 * lists of type-10 fields, stopping at the first match; returns null when no level holds
		 * the GUID.
		 */
		private CatalogField findCatalogField(FieldDefinition fieldDefinition, CatalogFieldList catalogFieldList) {
			CatalogField result = null;
			String srcFieldGuid = fieldDefinition.getFieldUID().toString();

			// check first level in the hierarchy
			List<String> tableFieldUIDs = catalogFieldList.getCatalogFieldGUIDs();

			if (tableFieldUIDs.contains(srcFieldGuid)) {
				result = catalogFieldList.getCatalogField(srcFieldGuid);
			} else {
				// dig deeper into table fields
				Iterator<String> it = tableFieldUIDs.iterator();

				while (it.hasNext() && result == null) {
					String tableFieldUID = it.next();
					CatalogField field = catalogFieldList.getCatalogField(tableFieldUID);

					if (field.getFieldType() == 10) {
						result = findCatalogField(fieldDefinition, field.getFieldList());
					}
				}
			}
			return result;
		}

		/**
		 * Checks whether a field may be offered for adding:
		 * - the field must not exist in the field list yet
		 * - table fields are not allowed in the single user application
		 * - non-atomic fields are only allowed if {@link #allowNonAtomicFields()} permits them
		 */
		private boolean isValidField(Collection<String> existingFields, FieldDescriptor fieldDescriptor) {
			// Example: with allowNonAtomicFields left at false, a non-atomic field absent from the
			// list is still rejected, and a type-10 field is rejected under application type 1
			// whatever else holds.
			boolean isValid = fieldDescriptor.getFieldType() != 10 ||
					Application.getInstance().getApplicationType() != 1;
			return isValid
					&& !existingFields.contains(fieldDescriptor.getFieldUID(false))
					&& (fieldDescriptor.isAtomicField() || allowNonAtomicFields());
		}

		public void actionPerformed(ActionEvent e) {
			Collection<String> existingFields = getFields();
			List<FieldListEntry> availableFields;

			// The record flag picks which module field list is offered.
			if (forRecordFields) {
				availableFields =
						ModuleRegistry.getInstance().getAvailableRecordFieldsAsList(preferences.getCumulusSession());
			} else {
				availableFields =
						ModuleRegistry.getInstance().getAvailableCategoryFieldsAsList(preferences.getCumulusSession());
			}
			List<FieldDescriptor> addableFields = new ArrayList<FieldDescriptor>(availableFields.size());
			// allFieldsMap holds every candidate by GUID, including fields already present, so
			// createField can resolve nested field GUIDs; later sources overwrite earlier ones, so
			// template descriptors replace catalog ones, which replace module ones.
			Map<GUID, FieldDescriptor> allFieldsMap = new HashMap<GUID, FieldDescriptor>(availableFields.size());

			for (FieldListEntry fieldListEntry : availableFields) {
				GUID uid = fieldListEntry.getFieldUID();

				// add to addable fields list...
				FieldListEntryFieldDescriptor fieldDescriptor = new FieldListEntryFieldDescriptor(fieldListEntry);
				// Only valid fields are offered, but every entry is still put into allFieldsMap
				// below.
				if (isValidField(existingFields, fieldDescriptor)) {
					addableFields.add(fieldDescriptor);
				}

				// ...and add to map in here
				allFieldsMap.put(uid, fieldDescriptor);
			}

			// also offer the fields of the field definitions known for the open catalogs
			MultiRecordItemCollection multiRecordItemCollection = preferences.getMultiRecordItemCollection();

			Map<Integer, Map<String, FieldDefinition>> globalFieldDefinitionMapForCatalogs;

			if (forRecordFields) {
				globalFieldDefinitionMapForCatalogs =
						preferences.getGlobalRecordFieldDefinitionMapForCatalogs();
			} else {
				globalFieldDefinitionMapForCatalogs =
						preferences.getGlobalCategoryFieldDefinitionMapForCatalogs();
			}

			// Each map entry pairs a catalog ID with its definitions by key; the ID is resolved to
			// its Catalog through the multi-record item collection and to its settings root
			// through the catalog settings.
			for (Map.Entry<Integer, Map<String, FieldDefinition>> entry : globalFieldDefinitionMapForCatalogs.entrySet()) {
				Integer catalogID = entry.getKey();
				Map<String, FieldDefinition> fieldDefinitions = entry.getValue();
				Catalog catalog = multiRecordItemCollection.getItemCollection(catalogID).getCatalog();
				CatalogSettingsRoot settingsRoot =
						preferences.getCatalogSettings().getCatalogSettingsRoot(catalog.getID());

				String catalogName = catalog.getName();

				for (FieldDefinition fieldDefinition : fieldDefinitions.values()) {
					GUID uid = fieldDefinition.getFieldUID();
					// The definition is matched against the catalog's own record or category list,
					// including nested lists, to find its source settings.
					CatalogField srcField =
							findCatalogField(fieldDefinition,
									forRecordFields ? settingsRoot.getCatalogRecordFieldList() :
											settingsRoot.getCatalogCategoryFieldList());

					// ignore fields not found in the catalog settings
					if (srcField != null) {
						FieldDefinitionFieldDescriptor fieldDescriptor = new FieldDefinitionFieldDescriptor(catalogName,
								fieldDefinition,
								srcField);
						if (isValidField(existingFields, fieldDescriptor)) {
							addableFields.add(fieldDescriptor);
						}
						// Only definitions with a source field reach the map.
						allFieldsMap.put(uid, fieldDescriptor);
					}
				}
			}

			// Finally, also iterate over all templates
			CatalogTemplateList catalogTemplateList =
					preferences.getServerRoot().getServerSettings().getCatalogTemplates();
			// Each template ID is passed as the template name to the descriptors built by
			// addAllFields.
			Collection<String> catalogTemplateIDs = catalogTemplateList.getItemIDs();

			for (String catalogTemplateID : catalogTemplateIDs) {
				CatalogTemplate catalogTemplate = catalogTemplateList.getCatalogTemplate(catalogTemplateID);
				CatalogTemplateLayout catalogTemplateLayout = catalogTemplate.getLayout();

				CatalogFieldList templateFieldList = forRecordFields ?
						catalogTemplateLayout.getCatalogRecordFieldList() :
						catalogTemplateLayout.getCatalogCategoryFieldList();

				addAllFields(catalogTemplateID, templateFieldList, existingFields, addableFields, allFieldsMap);
			}

			FieldProvider fieldProvider = new FieldProvider() {

				// Computed once when the provider is created, and tested for each custom field
				// type the dialog checks.
				final boolean isSingleUser = Application.getInstance().getApplicationType() == 1;

				public List<? extends FieldDescriptor> getAvailableFields() {
					return addableFields;
				}

				public boolean isValidCustomFieldType(int fieldType, int valueInterpretation) {
					// allow only non-table custom fields in single user app
					return !isSingleUser || fieldType != 10;
				}
			};
			AddFieldDialog addFieldDialog = new AddFieldDialog(preferences,
					getAddFieldDialogTitle(), 7, fieldProvider);
			addFieldDialog.showDialogAndKeepMinimumSize();

			// Insert mode copies each chosen existing field through createField; otherwise one
			// custom field is created from the dialog's name, type and value mode with no source
			// descriptor.
			if (addFieldDialog.isDoneWithOk()) {
				final TableSorter tableSorter = actionTable.getTableModel();
				final FieldViewConfigTableModel fieldViewConfigTableModel =
						(FieldViewConfigTableModel) tableSorter.getModel();
				int[] newPosition;

				if (addFieldDialog.isInsertMode()) {
					Collection<FieldDescriptor> fields = addFieldDialog.getResultingFields();
					newPosition = new int[fields.size()];
					int fieldCounter = 0;

					for (FieldDescriptor copySourceFieldDescriptor : fields) {
						final CatalogField catalogField = createField(catalogFieldList, copySourceFieldDescriptor,
								allFieldsMap);
						fieldViewConfigTableModel.addElement(catalogField);
						// The data-row position of each new field is recorded just after it is
						// added, for selecting it below.
						newPosition[fieldCounter++] = fieldViewConfigTableModel.findPosition(catalogField);
					}
				} else {
					newPosition = new int[1];
					final CustomField.FieldDescriptor fieldDescriptor = addFieldDialog.getCustomField();
					final CatalogField catalogField = createFieldDataEntry(catalogFieldList,
							LanguageManager.getInstance(),
							fieldDescriptor.getName(), null, fieldDescriptor.getType(),
							fieldDescriptor.getValueIntMode());
					fieldViewConfigTableModel.addElement(catalogField);
					newPosition[0] = fieldViewConfigTableModel.findPosition(catalogField);
				}
				ListSelectionModel selectionModel = actionTable.getTable().getSelectionModel();
				selectionModel.clearSelection();

				// Data rows are converted to view rows, each row is added to a freshly cleared
				// selection, and the array is reused to hold the view rows.
				for (int i = 0; i < newPosition.length; i++) {
					int viewRow = tableSorter.dataRowToViewRow(newPosition[i]);
					selectionModel.addSelectionInterval(viewRow, viewRow);
					newPosition[i] = viewRow;
				}

				if (newPosition.length > 0) {
					// Scrolls to the first new row only; with an empty result nothing is scrolled.
					actionTable.scrollRectToVisible(actionTable.getTable().getCellRect(newPosition[0], 0, true));
				}
				actionTable.revalidate();
				actionTable.repaint();
			}
			// Brings the preferences window forward whether the dialog was confirmed or not.
			preferences.toFront();
		}

		/**
		 * Adds all fields of a given template field list and also walks into sub-lists of this table.
		 *
		 * @param templateName        the name of the template
		 * @param templateFieldList   the field list of the template
		 * @param existingFields      the list of existing fields
		 * @param addableFields       the list of addable fields to add the fields to
		 * @param allFieldsMap        the map of all fields to add the fields to
		 */
		private void addAllFields(String templateName, CatalogFieldList templateFieldList,
				Collection<String> existingFields, List<FieldDescriptor> addableFields,
				Map<GUID, FieldDescriptor> allFieldsMap) {
			// Walks the list depth-first: every field is mapped by GUID, valid ones are offered,
			// and type-10 fields are entered recursively with the same template name.
			List<CatalogField> listOfFields = templateFieldList.getCatalogFields();

			for (CatalogField catalogField : listOfFields) {
				GUID guid = catalogField.getGUID();

				CatalogTemplateFieldDescriptor fieldDescriptor =
						new CatalogTemplateFieldDescriptor(templateName, catalogField);

				if (isValidField(existingFields, fieldDescriptor)) {
					addableFields.add(fieldDescriptor);
				}

				// Mapped even when not offered, so nested fields of a copied field can still be
				// found by GUID.
				allFieldsMap.put(guid, fieldDescriptor);

				if (fieldDescriptor.getFieldType() == 10) {
					CatalogFieldList subTableFieldList = fieldDescriptor.getCatalogField().getFieldList();
					addAllFields(templateName, subTableFieldList, existingFields, addableFields, allFieldsMap);
				}
			}
		}

		/**
		 * Creates a CatalogField based on a given FieldDescriptor.
		 *
		 * @param catalogFieldList            the target catalog field list (either record or category)
		 * @param copySourceFieldDescriptor   the source field descriptor
		 * @param allFieldsMap                a map of all fields
		 * @return the created CatalogField
		 */
		private CatalogField createField(final CatalogFieldList catalogFieldList,
				final FieldDescriptor copySourceFieldDescriptor,
				final Map<GUID, FieldDescriptor> allFieldsMap) {
			// Picks a language-0 name unique in the target list by appending " 1", " 2" and so on:
			// if "Caption" and "Caption 1" exist, the new field is named "Caption 2".
			List catalogFields = catalogFieldList.getCatalogFields();
			String noLanguageNameBase = copySourceFieldDescriptor.getFieldName();
			String noLanguageName = noLanguageNameBase;
			int suffix = 1;

			while (isExistingNoLanguageName(catalogFields, noLanguageName)) {
				noLanguageName = new StringBuilder(noLanguageNameBase).append(' ').append(suffix++).toString();
			}

			LanguageManager languageManager = LanguageManager.getInstance();
			// The source descriptor is passed on, so the new field takes the source's GUID, index
			// bits and user-editable flag.
			CatalogField catalogField = createFieldDataEntry(catalogFieldList, languageManager, noLanguageName,
					copySourceFieldDescriptor,
					copySourceFieldDescriptor.getFieldType(), copySourceFieldDescriptor.getValueInterpretation());

			// copy string enums
			if (copySourceFieldDescriptor.getFieldType() == Cumulus.FieldTypeEnum) {
				// Enum names are copied first for language 0, then for each known language; an ID
				// present in several languages gets its name set once per language.
				List<Integer> stringEnumIDs = copySourceFieldDescriptor.getStringEnumIDs(0);

				CatalogFieldEnumListValueContainer enumValues = catalogField.getCatalogFieldEnumListValueContainer();

				for (Integer integer : stringEnumIDs) {
					int stringEnumID = integer;
					enumValues.setEnumName(stringEnumID, 0,
							copySourceFieldDescriptor.getStringEnumName(stringEnumID, 0));
				}

				// Copy the multi-language values for string enums, too.
				List<LanguageManager.LanguageDescriptor> languages = languageManager.getLanguages();

				for (LanguageManager.LanguageDescriptor language : languages) {
					int langID = language.getLanguageID();
					stringEnumIDs = copySourceFieldDescriptor.getStringEnumIDs(langID);

					for (Integer integer : stringEnumIDs) {
						int stringEnumID = integer;
						enumValues
								.setEnumName(stringEnumID, langID,
										copySourceFieldDescriptor.getStringEnumName(stringEnumID, langID));
					}
				}

				CatalogFieldEnumListSort sourceSorting = copySourceFieldDescriptor.getStringEnumListSorting();

				// The source's sort orders and sort type are copied only when the source has a
				// sorting; each available order ID is copied one by one.
				if (sourceSorting != null) {
					CatalogFieldEnumListSort targetSorting = catalogField.getCatalogFieldEnumListSort();
					CatalogFieldEnumListSortOrders sourceSortOrders = sourceSorting.getSortOrders();
					CatalogFieldEnumListSortOrders targetSortOrders = targetSorting.getSortOrders();
					Collection<Integer> IDs = sourceSortOrders.getAvailableOrderIDs();

					for (Integer sortOrderID : IDs) {
						int id = sortOrderID;
						targetSortOrders.setSortOrder(id, sourceSortOrders.getSortOrder(id));
					}
					targetSorting.setSortType(sourceSorting.getSortType());
				}
			} else if (copySourceFieldDescriptor.getFieldType() == 10) {
				// For a type-10 source each nested field GUID is looked up in allFieldsMap and
				// created recursively in the new field's own list; GUIDs missing from the map are
				// skipped.
				Set<GUID> tableFieldUIDs = copySourceFieldDescriptor.getTableFieldUIDs();

				if (tableFieldUIDs != null) {
					for (GUID tableFieldUID : tableFieldUIDs) {
						FieldDescriptor fieldDescriptor = allFieldsMap.get(tableFieldUID);

						if (fieldDescriptor != null) {
							createField(catalogField.getFieldList(), fieldDescriptor, allFieldsMap);
						}
					}
				}
				// Every asset usage enabled on the source is enabled on the copy.
				Set<AssetUsage> enabledAssetUsages = copySourceFieldDescriptor.getEnabledAssetUsages();

				if (enabledAssetUsages != null) {
					for (AssetUsage enabledAssetUsage : enabledAssetUsages) {
						catalogField.setAssetUsageEnabledForLogging(enabledAssetUsage, true);
					}
				}
			}

			// Language names are copied unless empty or equal to the final base name; so with the
			// base renamed to "Caption 2", a source language name "Caption" is still set for that
			// language.
			for (LanguageManager.LanguageDescriptor languageDescriptor : languageManager.getLanguages()) {
				int languageID = languageDescriptor.getLanguageID();
				String langName = copySourceFieldDescriptor.getFieldName(languageID);

				if (!Str.isEmpty(langName) && !noLanguageName.equals(langName)) {
					catalogField.setName(languageID, langName);
				}
			}
			return catalogField;
		}

		/**
		 * Linear scan comparing against each field's language-0 name, case-sensitive by
		 * String.equals.
		 */
		private boolean isExistingNoLanguageName(List catalogFields, String noLanguageName) {

			for (Object catalogFieldObject : catalogFields) {
				CatalogField catalogField = (CatalogField) catalogFieldObject;

				if (noLanguageName.equals(catalogField.getName(0))) {
					return true;
				}
			}
			return false;
		}

		/**
		 * With a descriptor the field reuses its GUID, index bits and user-editable flag; without
		 * one it gets a new GUID, a sort index only when the type supports it, no contains indexes
		 * and user editing off.
		 */
		private CatalogField createFieldDataEntry(CatalogFieldList catalogFieldList, LanguageManager languageManager,
				String noLangName,
				FieldDescriptor fieldDescriptor, int fieldType, int valueInterpretation) {
			boolean isUserEditable = false;
			GUID fieldUID;
			boolean sortedIndex, containsIndex, containsNoWordBreakIndex;

			if (fieldDescriptor != null) {
				fieldUID = new GUID(fieldDescriptor.getFieldUID(false));
				int indexKind = fieldDescriptor.getIndexKind();

				// indexKind is read as bit flags: 1 sets sorted, 2 contains and 8
				// contains-without-word-breaks; e.g. 11 (1+2+8) sets all three and 4 sets none.
				sortedIndex = (indexKind & 1) > 0;
				containsIndex = (indexKind & 2) > 0;
				containsNoWordBreakIndex = (indexKind & 8) > 0;
				isUserEditable = fieldDescriptor.isUserEditable();
			} else {
				fieldUID = new GUID();
				sortedIndex = fieldTypesHelper.hasSortIndex(fieldType, valueInterpretation);

				containsIndex = false;
				containsNoWordBreakIndex = false;
			}

			CatalogField catalogField = null;

			// Template descriptors clone their source CatalogField, so the defaults block below is
			// skipped for them.
			if (fieldDescriptor instanceof CatalogTemplateFieldDescriptor) {
				CatalogTemplateFieldDescriptor catalogTemplateFieldDescriptor =
						(CatalogTemplateFieldDescriptor) fieldDescriptor;
				CatalogField catalogFieldSource = catalogTemplateFieldDescriptor.getCatalogField();

				if (catalogFieldSource != null) {
					catalogField = catalogFieldList.createCatalogField(catalogFieldSource);
				}
			}

			// Reached for non-template descriptors, for no descriptor, and for a template
			// descriptor whose source field is null.
			if (catalogField == null) {
				catalogField = catalogFieldList.createCatalogField(fieldUID, fieldType, valueInterpretation);
				catalogField.setAutoExtendMatchingFieldList(true);
				catalogField.setSortedIndex(sortedIndex);
				catalogField.setContainsIndex(containsIndex);
				catalogField.setContainsIndexWithoutWordBreaks(containsNoWordBreakIndex);

				// apply auto-setting of user editable flag
				catalogField.setUserEditable(isUserEditable);

				// apply auto-setting of user add, update and save
				catalogField.setReadAllWhenAdding(false);
				catalogField.setReadAllWhenUpdating(false);
				catalogField.setWhenAdding(true);
				catalogField.setWhenUpdating(true);
				catalogField.setWhenSaving(false);
			}
			// The language-0 name is set even on a cloned template field, overriding the cloned
			// name with the unique one chosen by the caller.
			catalogField.setName(0, noLangName);

			// apply names longer than 25 characters to all languages

			if (noLangName.length() > 25) {
				List<LanguageManager.LanguageDescriptor> languages = languageManager.getLanguages();

				for (LanguageManager.LanguageDescriptor languageDescriptor : languages) {
					catalogField.setName(languageDescriptor.getLanguageID(), noLangName);
				}
			}

			// new rating fields get the entries "1" to "5"
			if (valueInterpretation == 9 &&
					!fieldUID.equals(GUID.UID_REC_RATING)) {
				CatalogFieldEnumListValueContainer catalogFieldEnumListValueContainer =
						catalogField.getCatalogFieldEnumListValueContainer();

				for (int i = 0; i < 5; i++) {
					catalogFieldEnumListValueContainer.createEnumEntry(String.valueOf(i + 1));
				}
			}

			if (fieldDescriptor != null) {
				// Properties are applied only when the mode key exists and holds 1; formula, error
				// mode and fallback value are then copied each when present.
				JPack fieldProperties = fieldDescriptor.getAdditionalFieldProperties();

				if (fieldProperties != null) {
					try {
						int KEY_FIELDVALUE_MODE_VALUE = JPack.buildKey("FVMd");
						int KEY_DYNAMIC_FIELDVALUE_FORMULA_VALUE = JPack.buildKey("DFFm");
						int KEY_DYNAMIC_FIELDVALUE_ERROR_MODE_VALUE = JPack.buildKey("DEFB");
						int KEY_FALLBACK_VALUE = JPack.buildKey("FalV");

						if (fieldProperties.hasItem(KEY_FIELDVALUE_MODE_VALUE)
								&& fieldProperties.getInt(KEY_FIELDVALUE_MODE_VALUE) == 1) {
							catalogField.setFieldValueMode(1);

							if (fieldProperties.hasItem(KEY_DYNAMIC_FIELDVALUE_FORMULA_VALUE)) {
								catalogField.setDynamicFieldValueFormula(
										fieldProperties.getString(KEY_DYNAMIC_FIELDVALUE_FORMULA_VALUE));
							}

							if (fieldProperties.hasItem(KEY_DYNAMIC_FIELDVALUE_ERROR_MODE_VALUE)) {
								catalogField.setDynamicFieldValueErrorMode(
										fieldProperties.getInt(KEY_DYNAMIC_FIELDVALUE_ERROR_MODE_VALUE));
							}

							if (fieldProperties.hasItem(KEY_FALLBACK_VALUE)) {
								catalogField.setFallbackValue(
										fieldProperties.getString(KEY_FALLBACK_VALUE));
							}
						}
					} catch (JPack.NoSuchElementException e1) {
						log.error(e1.getMessage(), e1);
					}
				}
			}
			return catalogField;
		}
	}

	/**
	 * Determines whether non-atomic fields may be added. Subclasses may override this.
	 */
	protected boolean allowNonAtomicFields() {
		return false;
	}

	protected abstract String getDeleteFieldLabel();

	protected abstract String getDeleteFieldFromCatalogWarning();

	protected abstract String getDeleteFieldFromTemplateWarning();

	protected abstract String getDeleteFieldSelectionPopupTitle();

	protected abstract String getDeleteFieldWarningTitle();

	/**
	 * With rows selected it confirms and removes them; with no selection it opens a dialog listing
	 * the fields present so the user can pick those to remove.
	 */
	class DeleteFieldAction extends AbstractAction {
		public DeleteFieldAction() {
			super(getDeleteFieldLabel());
		}

		public void actionPerformed(ActionEvent e) {
			List<CatalogField> entries = actionTable.getSelectedEntries();

			if (!entries.isEmpty()) {
				doSelectionDelete();
			} else {
				doModuleSelectionDelete();
			}
		}

		private void doSelectionDelete() {
			// For a live catalog only deletable fields are removed; for a template every selected
			// field is removed.
			boolean fieldOfLiveCatalog = catalogTemplateLayout instanceof CatalogSettingsRoot;

			JLabel label = new JLabel(fieldOfLiveCatalog ?
					getDeleteFieldFromCatalogWarning() :
					getDeleteFieldFromTemplateWarning());
			if (JOptionPane.showConfirmDialog(null, label, getDeleteFieldWarningTitle(),
					JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				// The selection is read again after the confirm dialog and removed from both the
				// field list and the table model, keeping the two in step.
				List<CatalogField> entries = actionTable.getSelectedEntries();
				TableSorter tableSorter = actionTable.getTableModel();
				FieldViewConfigTableModel fieldViewConfigTableModel =
						(FieldViewConfigTableModel) tableSorter.getModel();

				for (CatalogField catalogField : entries) {
					if (catalogField.isDeletable() || !fieldOfLiveCatalog) {
						catalogFieldList.remove(catalogField);
						fieldViewConfigTableModel.removeElement(catalogField);
					}
				}
			}
			preferences.toFront();
		}

		/**
		 * Lists present fields: first those the module registry knows, then the remaining GUIDs
		 * resolved through the catalog layout's field definitions.
		 */
		private void doModuleSelectionDelete() {
			FieldProvider fieldProvider = new FieldProvider() {
				public List<? extends FieldDescriptor> getAvailableFields() {
					Collection<String> existingFields = getFields();
					Collection<String> existingFieldsFound = new ArrayList<String>(existingFields.size());
					List<FieldListEntry> availableFields;

					if (forRecordFields) {
						availableFields = ModuleRegistry.getInstance()
								.getAvailableRecordFieldsAsList(preferences.getCumulusSession());
					} else {
						availableFields = ModuleRegistry.getInstance()
								.getAvailableCategoryFieldsAsList(preferences.getCumulusSession());
					}

					List<FieldDescriptor> fieldList = new ArrayList<FieldDescriptor>(availableFields.size());

					for (FieldListEntry fieldListEntry : availableFields) {

						String uidFound = fieldListEntry.getFieldUID().toString();

						if (existingFields.contains(uidFound)) {
							fieldList.add(new FieldListEntryFieldDescriptor(fieldListEntry));

							// Guards against recording the same GUID twice if the registry lists
							// it more than once.
							if (!existingFieldsFound.contains(uidFound)) {
								existingFieldsFound.add(uidFound);
							}
						}
					}
					// Removes the matched GUIDs so the layout pass only looks at fields the
					// registry does not offer.
					existingFields.removeAll(existingFieldsFound);

					String catalogName = catalog.getName();
					// The layout is taken by name, "AssetRecords" for record fields and
					// "Categories" otherwise.
					Layout layout = forRecordFields ? catalog.getLayout("AssetRecords") :
							catalog.getLayout("Categories");

					for (String uid : existingFields) {
						try {
							// A GUID string that cannot be parsed, or any other failure, is logged
							// and that field is left out.
							GUID guid = new GUID(uid);

							if (layout.hasFieldDefinition(guid)) {
								FieldDefinition fieldDefinition = layout.getFieldDefinition(guid);
								fieldList.add(new FieldDefinitionFieldDescriptor(catalogName, fieldDefinition, null));
							}
						} catch (Exception e1) {
							log.error(e1.getMessage(), e1);
						}
					}
					return fieldList;
				}

				public boolean isValidCustomFieldType(int fieldType, int valueInterpretation) {
					// allow every field type
					return true;
				}
			};
			// The same AddFieldDialog is reused here as a selection dialog, with the delete title
			// and this provider.
			AddFieldDialog addFieldDialog = new AddFieldDialog(preferences,
					getDeleteFieldSelectionPopupTitle(), 3, fieldProvider);
			addFieldDialog.showDialogAndKeepMinimumSize();

			if (addFieldDialog.isDoneWithOk()) {
				JLabel label = new JLabel(catalogTemplateLayout instanceof CatalogSettingsRoot ?
						getDeleteFieldFromCatalogWarning() :
						getDeleteFieldFromTemplateWarning());
				if (JOptionPane.showConfirmDialog(null, label, getDeleteFieldWarningTitle(),
						JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
					Collection<FieldDescriptor> fields = addFieldDialog.getResultingFields();
					TableSorter tableSorter = actionTable.getTableModel();
					FieldViewConfigTableModel fieldViewConfigTableModel =
							(FieldViewConfigTableModel) tableSorter.getModel();

					for (FieldDescriptor fieldDescriptor : fields) {
						CatalogField catalogField =
								catalogFieldList.getCatalogField(fieldDescriptor.getFieldUID(false));

						// Here a field must be deletable in both catalog and template mode, and
						// GUIDs no longer in the list are skipped.
						if (catalogField != null && catalogField.isDeletable()) {
							catalogFieldList.remove(catalogField);
							fieldViewConfigTableModel.removeElement(catalogField);
						}
					}
				}
				// Brought forward only when the selection dialog was confirmed.
				preferences.toFront();
			}
		}
	}

	/**
	 * One instance renders every cell of its column, so each call resets text, colors and border;
	 * the two borders are static and shared by all instances.
	 */
	public static class MonospacedCellRenderer extends JLabel implements TableCellRenderer {
		private static Border noFocusBorder =
				new EmptyBorder(1, 1, 1, 1);
		private static Border focusBorder = UIManager.getBorder("Table.focusCellHighlightBorder");

		public MonospacedCellRenderer() {
			super();
			setOpaque(true);
			Font font = getFont();
			// Switches to a monospaced face while keeping the current style and size.
			setFont(new Font("monospaced", font.getStyle(), font.getSize()));
		}

		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus,
				int row, int column) {
			// A null value renders as empty text.
			setText(value != null ? value.toString() : "");
			setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
			setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
			setBorder(hasFocus ? focusBorder : noFocusBorder);
			return this;
		}
	}

	/**
	 * Renders a centered check box whose checked and enabled state come from the row's
	 * CatalogField and the type given at construction; the rendering hints create only the
	 * user-editable and multilingual types.
	 */
	public class CheckBoxCellRenderer extends JCheckBox implements TableCellRenderer {
		private int type;
		public static final int TYPE_SORT = 1, TYPE_CONTAINS = 2,
				TYPE_USER_EDITABLE = 4, TYPE_MULTILINGUAL = 8;

		public CheckBoxCellRenderer(int type) {
			this.type = type;
			setHorizontalAlignment(CENTER);
			setOpaque(true);
		}

		public Component getTableCellRendererComponent(JTable table, Object obj, boolean isSelected,
				boolean hasFocus, int row, int col) {
			// The entry is fetched by view row; when it is not a CatalogField the component is
			// returned with whatever state it last had.
			Object potentialObject = actionTable.getEntry(row);

			if (potentialObject instanceof CatalogField) {
				CatalogField handlingEntry = (CatalogField) potentialObject;
				int fieldType = handlingEntry.getFieldType();
				// The initial state needs an enabled table and a writable field; the sort,
				// contains and multilingual types replace it with the helper's answer, and the
				// user-editable type keeps it only when the field may be made user-editable.
				boolean isEnabled = table.isEnabled() && !handlingEntry.isReadOnly();
				GUID guid = handlingEntry.getGUID();
				int valueInterpretation = handlingEntry.getValueInterpretation();

				if (type == TYPE_SORT) {
					isEnabled = fieldTypesHelper.supportsChangingSortIndexing(guid,
							fieldType, valueInterpretation);
					setSelected(handlingEntry.isSortedIndex());
				} else if (type == TYPE_CONTAINS) {
					isEnabled = fieldTypesHelper.supportsChangingContainsIndexing(guid,
							fieldType, valueInterpretation);
					setSelected(handlingEntry.isContainsIndex());
				} else if (type == TYPE_USER_EDITABLE) {
					int fieldValueMode = handlingEntry.getFieldValueMode();

					if (fieldTypesHelper.isUserEditable(handlingEntry.getGUID(), handlingEntry.getValueInterpretation())) {
						setSelected(handlingEntry.isUserEditable());
					} else {
						// When the field may not be made user-editable the box is disabled, and
						// shown unchecked for value mode 1, otherwise with the stored flag.
						if (fieldValueMode == 1) {
							isEnabled = false;
							setSelected(false);
						} else {
							isEnabled = false;
							setSelected(handlingEntry.isUserEditable());
						}
					}
				} else if (type == TYPE_MULTILINGUAL) {
					setSelected(handlingEntry.getMultipleLanguagesFieldType() !=
							MultipleLanguagesFieldType.NO_MULTIPLE_LANGUAGE);
					isEnabled = fieldTypesHelper.isSupportingMultipleLanguages(handlingEntry.getGUID(),
							handlingEntry.getFieldType(), handlingEntry.getValueInterpretation());
				}
				setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
				setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
				setEnabled(isEnabled);
			}
			return this;
		}
	}

	/**
	 * Disables the properties action when any selected field is read-only, after the base
	 * descriptor has agreed.
	 */
	class PropertiesActionDescriptor extends ActionDescriptor {
		public PropertiesActionDescriptor(Action action) {
			super(action, true);
		}

		public boolean isActive(int[] selectedRows) {
			// If the base check already rejects the selection, the entries are not inspected.
			boolean prep = super.isActive(selectedRows);

			if (!prep) {
				return false;
			}
			boolean isActive = true;
			List<CatalogField> entries = actionTable.getSelectedEntries();

			for (CatalogField catalogField : entries) {
				if (catalogField.isReadOnly()) {
					isActive = false;
					break;
				}
			}
			return isActive;
		}
	}

	/**
	 * Base for the popup's enable/disable entries: the label comes from the flag, and subclasses
	 * apply the same flag to every supported selected field.
	 */
	public abstract class BaseSelectionAction extends AbstractAction {

		protected boolean enable;

		public BaseSelectionAction(boolean enable) {
			super(enable ? bundleHelper.getStringFromBundle(
					"prefs.dialog.catalogsettings.defaultview.fields.popup.option.enable.label") :
					bundleHelper.getStringFromBundle(
							"prefs.dialog.catalogsettings.defaultview.fields.popup.option.disable.label"));
			this.enable = enable;
		}
	}

	/**
	 * Sets the searchable flag on selected fields whose type supports a sort or a contains index,
	 * skipping fields supporting neither.
	 */
	private class SortFieldFindWindow extends BaseSelectionAction {
		public SortFieldFindWindow(boolean enable) {
			super(enable);
		}

		public void actionPerformed(ActionEvent e) {
			List<CatalogField> selectedEntries = actionTable.getSelectedEntries();

			for (CatalogField catalogField : selectedEntries) {

				if (!fieldTypesHelper.hasSortIndex(catalogField.getFieldType(),
						catalogField.getValueInterpretation()) &&
						!fieldTypesHelper.hasContainsIndex(catalogField.getGUID(),
								catalogField.getFieldType(),
								catalogField.getValueInterpretation())) {
					continue;
				}
				catalogField.setSearchable(enable);
			}
			actionTable.repaint();
		}
	}

	/**
	 * The flag is inverted on use: "enable" calls hideInCatalogViewSortableFieldlist(false); only
	 * fields whose type has a sort index are changed.
	 */
	private class SortFieldPopupAction extends BaseSelectionAction {
		public SortFieldPopupAction(boolean enable) {
			super(enable);
		}

		public void actionPerformed(ActionEvent e) {
			List<CatalogField> selectedEntries = actionTable.getSelectedEntries();

			for (CatalogField catalogField : selectedEntries) {

				if (fieldTypesHelper.hasSortIndex(catalogField.getFieldType(),
						catalogField.getValueInterpretation())) {
					catalogField.hideInCatalogViewSortableFieldlist(!enable);
				}
			}
			actionTable.repaint();
		}
	}

	/**
	 * Only fields the helper reports as user-editable by GUID and value interpretation are
	 * changed.
	 */
	private class UserEditableAction extends BaseSelectionAction {
		public UserEditableAction(boolean enable) {
			super(enable);
		}

		public void actionPerformed(ActionEvent e) {
			List<CatalogField> selectedEntries = actionTable.getSelectedEntries();

			for (CatalogField catalogField : selectedEntries) {

				if (fieldTypesHelper.isUserEditable(catalogField.getGUID(), catalogField.getValueInterpretation())) {
					catalogField.setUserEditable(enable);
				}
			}
			actionTable.repaint();
		}
	}

	/**
	 * The support check uses only GUID and field type, not the value interpretation.
	 */
	private class WordSearchIndexAction extends BaseSelectionAction {
		public WordSearchIndexAction(boolean enable) {
			super(enable);
		}

		public void actionPerformed(ActionEvent e) {
			List<CatalogField> selectedEntries = actionTable.getSelectedEntries();

			for (CatalogField catalogField : selectedEntries) {

				if (fieldTypesHelper.hasWordIndex(catalogField.getGUID(),
						catalogField.getFieldType())) {
					catalogField.setWordIndex(enable);
				}
			}
			actionTable.repaint();
		}
	}

	/**
	 * Changes only fields whose contains indexing the helper says may be changed; others keep
	 * their flag.
	 */
	private class ContainsIndexAction extends BaseSelectionAction {
		public ContainsIndexAction(boolean enable) {
			super(enable);
		}

		public void actionPerformed(ActionEvent e) {
			List<CatalogField> selectedEntries = actionTable.getSelectedEntries();

			for (CatalogField catalogField : selectedEntries) {

				if (fieldTypesHelper.supportsChangingContainsIndexing(catalogField.getGUID(),
						catalogField.getFieldType(), catalogField.getValueInterpretation())) {
					catalogField.setContainsIndex(enable);
				}
			}
			actionTable.repaint();
		}
	}

	/**
	 * Changes only fields whose sort indexing the helper says may be changed, then repaints so the
	 * Indexing column shows the result.
	 */
	private class SortIndexAction extends BaseSelectionAction {
		public SortIndexAction(boolean enable) {
			super(enable);
		}

		public void actionPerformed(ActionEvent e) {
			List<CatalogField> selectedEntries = actionTable.getSelectedEntries();

			for (CatalogField catalogField : selectedEntries) {

				if (fieldTypesHelper.supportsChangingSortIndexing(catalogField.getGUID(),
						catalogField.getFieldType(), catalogField.getValueInterpretation())) {
					catalogField.setSortedIndex(enable);
				}
			}
			actionTable.repaint();
		}
	}
}
