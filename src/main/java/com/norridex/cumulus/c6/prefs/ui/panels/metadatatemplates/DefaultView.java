/*
 * Edits one metadata template in a preferences panel, shown as a sortable table with four columns:
 * a fill-field checkbox, the field name, the value to write and the fill mode. Rows are
 * MetadataTemplateEntry objects from the template's entry list, mirrored in TemplateTableModel.
 * AddAction and DeleteAction change the model and the template list together so the two stay
 * aligned. MultiCellRenderer and MultiCellEditor draw and edit the value column, choosing a widget
 * from each entry's field type and value interpretation. The Categories field is instead edited
 * through a popup CategoriesEditor opened by a mouse click. Enum fields share per-field combo box
 * models cached by getEnumModel, and fill modes are stored as integer codes that
 * FillModeCellEditor maps to and from positions in its combo boxes.
 */
package com.norridex.cumulus.c6.prefs.ui.panels.metadatatemplates;

import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.ui.swing.dialogs.ResizablePopupWindow;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.tables.DefaultTableModel;
import com.norridex.common.utils.ui.swing.tables.TableRendererEditor;
import com.norridex.common.utils.ui.swing.tables.TableRenderingHints;
import com.norridex.common.utils.ui.swing.tables.TableSorter;
import com.norridex.common.utils.ui.swing.widgets.ColorCellRenderer;
import com.norridex.common.utils.ui.swing.widgets.ColorProvider;
import com.norridex.common.utils.ui.swing.widgets.FormattedDateOnlyEditor;
import com.norridex.common.utils.ui.swing.widgets.FormattedFieldValueEditor;
import com.norridex.common.utils.ui.swing.widgets.FormattedTimeOnlyEditor;
import com.norridex.common.utils.ui.swing.widgets.actiontable.ActionDescriptor;
import com.norridex.common.utils.ui.swing.widgets.actiontable.ActionTable;
import com.norridex.common.utils.ui.swing.widgets.categorytree.CategoryTreePanel;
import com.norridex.common.utils.ui.swing.widgets.categorytree.TreeDataProvider;
import com.norridex.common.utils.ui.swing.widgets.categorytree.TreeItem;
import com.norridex.common.utils.ui.swing.widgets.categorytree.TreeItemCategoryItem;
import com.norridex.common.utils.ui.swing.widgets.checkablelist.CheckableItem;
import com.norridex.common.utils.ui.swing.widgets.checkablelist.CheckableList;
import com.norridex.common.utils.ui.swing.widgets.checkablelist.CheckableModel;
import com.norridex.common.utils.ui.swing.widgets.datechooser.FormattedDateChooser;
import com.norridex.common.utils.ui.swing.widgets.rating.RatingCellEditor;
import com.norridex.common.utils.ui.swing.widgets.rating.RatingCellRenderer;
import com.norridex.common.utils.ui.swing.widgets.steppedcombobox.SteppedComboBox;
import com.norridex.cumulus.AllCategoriesItemCollection;
import com.norridex.cumulus.CategoryItemCollection;
import com.norridex.cumulus.Cumulus;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.ItemIdentifier;
import com.norridex.cumulus.Layout;
import com.norridex.cumulus.MultiCategoryItemCollection;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.MultiRecordItemCollection;
import com.norridex.cumulus.RecordItem;
import com.norridex.cumulus.Server;
import com.norridex.cumulus.c6.prefs.ui.Preferences;
import com.norridex.cumulus.c6.prefs.ui.panels.BaseSubView;
import com.norridex.cumulus.c6.prefs.ui.panels.MetadataTemplates;
import com.norridex.cumulus.c6.prefs.ui.panels.usersettings.ReconfigurablePanel;
import com.norridex.cumulus.c6.prefs.ui.utils.FieldDescriptor;
import com.norridex.cumulus.c6.prefs.ui.utils.GenericFieldDescriptor;
import com.norridex.cumulus.c6.prefs.ui.utils.ui.dialogs.addfield.AddFieldDialog;
import com.norridex.cumulus.c6.prefs.ui.utils.ui.dialogs.addfield.DefaultFieldProvider;
import com.norridex.cumulus.constants.SortDirection;
import com.norridex.cumulus.exceptions.InvalidArgumentException;
import com.norridex.cumulus.fieldvalue.DataSizeFieldValue;
import com.norridex.cumulus.fieldvalue.DateOnlyFieldValue;
import com.norridex.cumulus.fieldvalue.TimeOnlyFieldValue;
import com.norridex.cumulus.prefs.MetadataTemplate;
import com.norridex.cumulus.prefs.MetadataTemplateEntry;
import com.norridex.cumulus.prefs.MetadataTemplateEntryList;
import com.norridex.cumulus.ui.Application;
import com.norridex.cumulus.ui.CategoriesPane;
import com.norridex.cumulus.ui.CollectionWindow;
import com.norridex.cumulus.ui.MultiItemPane;
import com.norridex.cumulus.utils.CollectionUtilities;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.LanguageManager;
import com.norridex.cumulus.utils.PlatformUtils;
import com.norridex.cumulus.utils.Str;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.apache.log4j.Logger;

public class DefaultView extends ReconfigurablePanel implements BaseSubView
{
	private static final Logger log = Logging.getLogger(DefaultView.class);

	/**
	 * Matches a doubled colon, which in a stored category tree path marks a literal colon inside
	 * one path element rather than a separator; used when a path is split into virtual categories.
	 */
	private static final Pattern PATTERN_DECODE_COLON_IN_CATEGORY_TREEPATH = Pattern.compile("::");
	/**
	 * Matches a single colon, so a virtual category name can be escaped back to "::" before its
	 * elements are joined again with single ':' separators.
	 */
	private static final Pattern PATTERN_ENCODE_COLON_IN_CATEGORY_TREEPATH = Pattern.compile(":");

	/**
	 * Shared bundle lookup for every header, label and fill-mode text in this panel, loaded from
	 * the "preferences" bundle through this class's class loader.
	 */
	private static final BundleHelper bundleHelper = BundleHelper.getInstance(DefaultView.class.getClassLoader(), "preferences");

	/**
	 * The column header strings. TABLE_VALUE and TABLE_FILL_MODE are also handed to the rendering
	 * hints, which use them to tie the custom renderers and editors to those two columns.
	 */
	public static final String TABLE_VALUE = bundleHelper.getStringFromBundle("prefs.dialog.metadatatemplates.defaultview.table.header.value");
	public static final String TABLE_FILL_FIELD = bundleHelper.getStringFromBundle("prefs.dialog.metadatatemplates.defaultview.table.header.fill");
	public static final String TABLE_FIELD_NAME = bundleHelper.getStringFromBundle("prefs.dialog.metadatatemplates.defaultview.table.header.name");
	public static final String TABLE_FILL_MODE = bundleHelper.getStringFromBundle("prefs.dialog.metadatatemplates.defaultview.table.header.fillmode");

	private MetadataTemplates metadataTemplates;
	/**
	 * The template being edited; its entry list is the persistent side of every add and delete
	 * made in this panel.
	 */
	private MetadataTemplate metadataTemplate;
	private ActionTable<MetadataTemplateEntry> actionTable;
	/**
	 * Table-side list of the template's entries, filled once in initComponents; whoever adds or
	 * removes rows must do the same on the template's entry list.
	 */
	private TemplateTableModel templateTableModel;

	/**
	 * Enum value models per field GUID, built lazily by getEnumModel and shared by the value
	 * renderer and editor, so each field's enum values are collected once.
	 */
	protected Map<GUID, MyComboBoxModel> comboBoxModels = new HashMap<GUID, MyComboBoxModel>();

	/**
	 * Both references are stored before initComponents runs, because building the table reads the
	 * template's entries and the mouse handler needs metadataTemplates.
	 */
	public DefaultView(MetadataTemplates metadataTemplates, MetadataTemplate assetAction) {
		this.metadataTemplates = metadataTemplates;
		this.metadataTemplate = assetAction;
		initComponents();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.norridex.cumulus.c6.prefs.ui.panels.usersettings.ReconfigurablePanel#setChildsEnabled(boolean)
	 */
	@Override
	public void setChildsEnabled(boolean value) {
		// Enables or disables this panel together with every nested component, including the table
		// and its action buttons.
		ComponentHelper.setEnabledRecursive(this, value);
	}

	/**
	 * Builds the single action table: copies the template's entries into the model, wires the add
	 * and delete actions, installs the Categories popup handler, sorts by field name and places
	 * the table so it fills the panel.
	 */
	private void initComponents() {
		setLayout(new GridBagLayout());

		int globalRow = 0;

		// table
		List<ActionDescriptor> actions = new ArrayList<ActionDescriptor>(2);
		actions.add(new ActionDescriptor(new AddAction(), false));
		actions.add(new ActionDescriptor(new DeleteAction(), true, true));

		templateTableModel = new TemplateTableModel();
		// Each entry already in the template becomes one row of the model.
		for (MetadataTemplateEntry metadataTemplateEntry : metadataTemplate.getMetadataTemplateEntryList().getEntries()) {
			templateTableModel.addElement(metadataTemplateEntry);
		}

		// Multiple-interval selection lets DeleteAction remove several rows at once, adjacent or
		// not.
		actionTable = new ActionTable<MetadataTemplateEntry>(templateTableModel, ActionTable.MODE_SORTABLE,
				actions, ListSelectionModel.MULTIPLE_INTERVAL_SELECTION, bundleHelper);
		JTable table = actionTable.getTable();
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				Point p = e.getPoint();

				int viewRow = table.rowAtPoint(p);
				int viewCol = table.columnAtPoint(p);
				// The row stays a view index, as it is for every other actionTable.getEntry call
				// in this class. The column is converted to a model index so that 2 still means
				// the value column after the user reorders columns.
				int modelColumn = table.convertColumnIndexToModel(viewCol);

				final MetadataTemplateEntry templateEntry = actionTable.getEntry(viewRow);

				// Special handling for the Categories field in the value column
				if (modelColumn == 2 && templateEntry != null
						&& GUID.UID_REC_CATEGORIES.equals(new GUID(templateEntry.getFieldUID()))) {
					// Categories come from the categories pane of the current collection window,
					// using the collection behind its selected master category tab.
					Application application = Application.getInstance();
					CollectionWindow collectionWindow = application.getCurrentCollectionWindow();
					CategoriesPane categoriesPane = (CategoriesPane) collectionWindow.getPane(CollectionWindow.PANE_ID_CATEGORIES);

					MultiCategoryItemCollection multiCategoryItemCollection = categoriesPane
							.getMultiCategoryItemCollection(categoriesPane.getSelectedMasterCategoryTab());
					// The stored value is a JPack list of category tree path strings; it is
					// unpacked into a set so the editor can preselect those paths. An empty value
					// gives an empty set and nothing is preselected.
					String oldValue = templateEntry.getStringValue();

					Set<String> stringSet = new HashSet<String>();
					if (!Str.isEmpty(oldValue)) {
						JPack listOfStrings = new JPack(oldValue);
						int numStrings = listOfStrings.countItems();
						for (int i = 0; i < numStrings; i++) {
							stringSet.add(listOfStrings.getStringAt(i));
						}
					}

					final CategoriesEditor categoriesEditor = new CategoriesEditor(multiCategoryItemCollection, stringSet);

					Preferences preferences = metadataTemplates.getPreferences();

					// When the popup closes, the editor's selection is packed into a new JPack
					// list that replaces the entry's old value. The repaint makes the renderer
					// show the new path count.
					ResizablePopupWindow resizableWindow = new ResizablePopupWindow(preferences, categoriesEditor, new ResizablePopupWindow.CloseListener() {
						public void popupClosed() {
							Set<String> strings = categoriesEditor.getSelectedCategories();

							JPack listOfStrings = JPack.newListPack();
							for (String string : strings) {
								listOfStrings.putStringAt(string);
							}

							templateEntry.setStringValue(listOfStrings.toString());

							actionTable.repaint();
						}
					});

					// The popup opens just below the clicked cell: the cell's bottom-left corner
					// is converted from table to screen coordinates. A cell at x=40, y=60 with
					// height 20 gives the table point (40, 80) before conversion.
					Rectangle rect = table.getCellRect(viewRow, viewCol, true);
					Point location = new Point(rect.x, rect.y + rect.height);

					SwingUtilities.convertPointToScreen(location, table);
					resizableWindow.showDialogAndKeepMinimumSize(location, new Dimension(300, 20));

				}
			}
		});
		actionTable.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("prefs.dialog.metadatatemplates.defaultview.table.border.title")),
				BorderFactory.createEmptyBorder(0, 5, 5, 5)));
		// Sorts by model column 1, the field name, in ascending order; AddAction calls resort()
		// after adding rows to restore this order.
		actionTable.getTableModel().setPrimarySortDescriptor(
				new TableSorter.SortDescriptor(1, SortDirection.ASCENDING));
		ComponentHelper.packTableRows(table, null, true);
		// The table takes grid row 0 and all spare space in both directions, with 5-pixel insets
		// on the left and right.
		add(actionTable, new GridBagConstraints(0, globalRow++, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 5, 0, 5), 0, 0));
	}

	@Override
	public void destroy() {
		// Removes every child component from this panel; the template and its entries are left as
		// they are.
		removeAll();
	}

	@Override
	public Dimension getPreferredSize() {
		// Reports the minimum size as the preferred size, so a layout that honours preferred sizes
		// gives this panel no more than its minimum.
		return super.getMinimumSize();
	}

	/**
	 * Add-entry action.
	 */
	class AddAction extends AbstractAction {

		public AddAction() {
			super(bundleHelper.getStringFromBundle("prefs.dialog.metadatatemplates.defaultview.actions.add"));
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		@Override
		public void actionPerformed(ActionEvent e) {

			// Gathers the field GUIDs already in the table and passes them, with the preferences'
			// record collection, to the provider's getAvailableFields helper, so it knows which
			// fields the template already holds.
			int added = templateTableModel.getRowCount();
			Set<GUID> oldFields = new HashSet<GUID>(added);
			for (int i = 0; i < added; i++) {
				MetadataTemplateEntry viewEntry = templateTableModel.getElement(i);
				oldFields.add(new GUID(viewEntry.getFieldUID()));
			}

			final Application application = Application.getInstance();
			// The main record pane of the current collection window supplies the selected records
			// that can be offered as whole-record sources.
			final MultiItemPane multiItemPane = application.getCurrentCollectionWindow().getMainRecordPane();

			AddFieldDialog addFieldDialog = new AddFieldDialog(metadataTemplates.getPreferences(), bundleHelper
					.getStringFromBundle("prefs.dialog.metadatatemplates.defaultview.actions.add.window.label"), 3,
					new DefaultFieldProvider() {
						@Override
						public List<? extends FieldDescriptor> getAvailableFields() {
							// Starts from the ordinary field list, then, if records are selected,
							// appends two pseudo-fields per selected record: one for all of its
							// filled fields and one limited to the current record view set. With 3
							// selected records, 6 entries are appended.
							List<FieldDescriptor> availableFields = getAvailableFields(oldFields, metadataTemplates.getPreferences()
									.getMultiRecordItemCollection(), "AssetRecords");
							if (multiItemPane.getSelectedItemCount() > 0) {
								// The selection read is capped: with 250 selected records,
								// min(250, 100) = 100 records are looked up, giving 200
								// pseudo-fields.
								List<ItemIdentifier> multiItemPaneSelection = multiItemPane.getSelection(0, Math.min(multiItemPane
										.getSelectedItemCount(), 100));
								MultiItemCollection multiItemCollection = multiItemPane.getMultiItemCollection();
								for (ItemIdentifier itemIdentifier : multiItemPaneSelection) {
									Item item = multiItemCollection.getItemByID(itemIdentifier);
									// The false descriptor stands for all filled fields of the
									// record, the true one for those in the current record view
									// set.
									availableFields.add(new DefaultView.SelectedRecordFieldDescriptor(item, false));
									availableFields.add(new DefaultView.SelectedRecordFieldDescriptor(item, true));
								}
							}
							return availableFields;
						}

						@Override
						protected boolean isValidFieldTypeForCurrentView(GUID fieldUID, int type, int valueInterpretation) {
							// Decides which field types the dialog offers: strings whose value
							// interpretation is not 10, plus boolean, integer, double, date, enum
							// and long fields. Binary, picture, audio and any other type reach the
							// default and are refused.
							switch (type) {
								case Cumulus.FieldTypeString:
									return valueInterpretation != 10;

								case Cumulus.FieldTypeBool:
								case Cumulus.FieldTypeInteger:
								case Cumulus.FieldTypeDouble:
								case Cumulus.FieldTypeDate:
								case Cumulus.FieldTypeEnum:
								case Cumulus.FieldTypeLong:
									return true;

								default:
									return false;
							}
						}

						@Override
						protected boolean addFieldsFromModules() {
							return true;
						}

						@Override
						protected boolean addFieldsFromCollection() {
							return true;
						}

						@Override
						public boolean isValidCustomFieldType(int fieldType, int valueInterpretation) {
							// No custom field type is accepted, whatever type or interpretation is
							// asked about.
							return false;
						}
					});
			// The outcome is read right after this call, so the code relies on the call returning
			// once the dialog has been closed.
			addFieldDialog.showDialogAndKeepMinimumSize();

			// Nothing changes unless the dialog was confirmed with OK.
			if (addFieldDialog.isDoneWithOk()) {
				MetadataTemplateEntryList metadataTemplateEntryList = metadataTemplate.getMetadataTemplateEntryList();

				Collection<FieldDescriptor> fieldsToAdd = addFieldDialog.getResultingFields();

				MetadataTemplateEntry templateEntry;
				// Each chosen descriptor is either a whole-record pseudo-field, which expands into
				// one entry per filled field of that record, or an ordinary field, which adds one
				// entry for that field.
				for (FieldDescriptor fieldDescriptor : fieldsToAdd) {
					String fieldUID = fieldDescriptor.getFieldUID(true);

					if (fieldDescriptor instanceof DefaultView.SelectedRecordFieldDescriptor) {
						DefaultView.SelectedRecordFieldDescriptor selectedRecordFieldDescriptor = (DefaultView.SelectedRecordFieldDescriptor) fieldDescriptor;

						List<MetadataTemplateEntry> metadataTemplateEntries = templateTableModel.getElements();

						// The set of UIDs already in the table is rebuilt for each pseudo-field,
						// so fields added by an earlier pseudo-field in the same batch are skipped
						// by a later one.
						Set<String> alreadyAdded = new HashSet<String>();
						for (MetadataTemplateEntry metadataTemplateEntry : metadataTemplateEntries) {
							alreadyAdded.add(metadataTemplateEntry.getFieldUID());
						}

						Item item = ((SelectedRecordFieldDescriptor) fieldDescriptor).getItem();

						// The candidate fields come from the layout of the item's own collection;
						// for the view-set variant they are narrowed below.
						Layout layout = item.getItemCollection().getLayout();
						Set<GUID> availableFields = layout.getFieldUIDs();

						// The view set and view mode of the main record pane pick the record view
						// whose field list is intersected with the layout's fields.
						if (selectedRecordFieldDescriptor.isRvsOnly()) {
							// limit to current RVS
							availableFields.retainAll(layout.getCumulusSession().getPreferences()
									.getRecordViewSet(multiItemPane.getViewSet()).getRecordViewList()
									.getRecordView(multiItemPane.getViewMode().getViewModeLabel())
									.getRecordFieldOptions().getRecordFieldList().getRecordFieldUIDs());
						}

						for (GUID recordFieldUID : availableFields) {
							FieldDefinition fieldDefinition = layout.getFieldDefinition(recordFieldUID);
							// The canonical UID is used for the value checks, the duplicate check
							// and the type-specific reads that follow.
							GUID fieldGUID = fieldDefinition.getCanonicalFieldUID();

							// Fields with no value in the record are skipped: a record with 12
							// layout fields of which 5 are filled yields at most 5 new rows.
							if (!item.hasValue(fieldGUID)) {
								continue;
							}

							if (alreadyAdded.contains(fieldGUID.toString())) {
								// filter out already added fields
								continue;
							}

							int fieldType = fieldDefinition.getFieldType();
							int valueInterpretation = fieldDefinition.getValueInterpretation();

							// The entry is created in the template list before its type is
							// checked; unsupported ones are deleted from the list again below, so
							// they do not remain in the template.
							templateEntry = metadataTemplateEntryList.createEntry(fieldDefinition);

							boolean supported = true;

							// Copies the record's value into the entry according to the field type
							// and decides whether the field can be kept.
							switch (fieldType) {
								case Cumulus.FieldTypeString:
									// Categories are stored as a JPack list of tree paths, looked
									// up by ID in the catalog's full category collection. IDs that
									// fail to resolve are dropped; if none resolve, the entry is
									// discarded. A record in categories 7 and 9 where only 7
									// resolves gives a one-item pack.
									if (fieldGUID.equals(GUID.UID_REC_CATEGORIES)) {
										if (item instanceof RecordItem) {
											RecordItem recordItem = (RecordItem) item;
											Set<Integer> categoryIDs = recordItem.getCategoriesValue().getIDs();
											AllCategoriesItemCollection allCategoriesItemCollection = recordItem.getItemCollection()
													.getCatalog().getAllCategoriesItemCollection();
											JPack categories = JPack.newListPack();
											for (Integer integer : categoryIDs) {
												int categoryID = integer.intValue();
												try {
													categories.putStringAt(allCategoriesItemCollection
															.getCategoryItemByID(categoryID).getCategoryTreePath());
												}
												catch (Exception ignored) {
													// category item not found
												}
											}
											supported = categories.countItems() > 0;
											if (supported) {
												templateEntry.setStringValue(categories.toString());
											}
										}
										break;
									}

									// Other strings take the record's value but are kept only when
									// the value interpretation is 0 and the field is not the
									// catalog name field.
									templateEntry.setStringValue(item.getStringValue(fieldGUID));
									supported = valueInterpretation == 0
											&& !fieldGUID.equals(GUID.UID_REC_CATALOG_NAME);
									break;

								case Cumulus.FieldTypeBool:
									templateEntry.setBooleanValue(item.getBooleanValue(fieldGUID));
									break;
								case Cumulus.FieldTypeInteger:
									templateEntry.setIntValue(item.getIntValue(fieldGUID));
									// The item ID field is read but its entry is discarded.
									supported = !fieldGUID.equals(GUID.UID_ITEM_ID);
									break;
								case Cumulus.FieldTypeDouble:
									templateEntry.setDoubleValue(item.getDoubleValue(fieldGUID));
									break;
								case Cumulus.FieldTypeDate:
									templateEntry.setDateValue(item.getDateValue(fieldGUID));
									break;
								// Binary, picture and audio values are not carried over; their
								// entries are discarded.
								case Cumulus.FieldTypeBinary:
								case Cumulus.FieldTypePicture:
								case Cumulus.FieldTypeAudio:
									supported = false;
									break;
								case Cumulus.FieldTypeEnum:
									// Enum values are stored as an int array of the record's
									// selected enum IDs.
									templateEntry.setStringEnumValue(CollectionUtilities.toIntArray(item
											.getStringEnumValue(fieldGUID).getIDs()));
									break;
								case Cumulus.FieldTypeLong:
									templateEntry.setLongValue(item.getLongValue(fieldGUID));
									break;

								// Any other type keeps its entry without setting a value.
								default:
									break;
							}

							if (supported) {
								templateTableModel.addElement(templateEntry);
							}
							else {
								metadataTemplateEntryList.delete(templateEntry);
							}
						}
					}
					else {
						// An ordinary field uses the global record field definition for its UID
						// when one exists; otherwise the entry is built from the descriptor's UID,
						// name, type and value interpretation.
						Map<String, FieldDefinition> globalRecordFieldDefinitionMap = metadataTemplates.getPreferences()
								.getGlobalRecordFieldDefinitionMap();
						FieldDefinition recordFieldDefinition = globalRecordFieldDefinitionMap.get(fieldUID);
						if (recordFieldDefinition != null) {
							templateEntry = metadataTemplateEntryList.createEntry(recordFieldDefinition);
						}
						else {
							templateEntry = metadataTemplateEntryList.createEntry(fieldUID, fieldDescriptor.getFieldName(), fieldDescriptor
									.getFieldType(), fieldDescriptor.getValueInterpretation());
						}
						templateTableModel.addElement(templateEntry);
					}
				}

				// Re-sorting restores field-name order after the additions, and the table is then
				// re-laid out and repainted.
				actionTable.getTableModel().resort();
				ComponentHelper.packTableRows(actionTable.getTable(), new int[0], true);
				actionTable.revalidate();
				actionTable.repaint();
			}
		}
	}

	/**
	 * Pseudo-field in the add dialog that stands for all filled fields of one selected record,
	 * optionally limited to the current record view set. AddAction recognises it by its type and
	 * expands it instead of adding it as a field.
	 */
	public class SelectedRecordFieldDescriptor extends GenericFieldDescriptor {
		private final Item item;
		private boolean rvsOnly;

		public SelectedRecordFieldDescriptor(Item item, boolean rvsOnly) {
			super(new GUID().toString());
			this.item = item;
			this.rvsOnly = rvsOnly;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.norridex.cumulus.c6.prefs.ui.utils.FieldDescriptor#getFieldName()
		 */
		@Override
		public String getFieldName() {
			// Both no-argument getters delegate to the language-specific forms with the Cumulus
			// language ID; those forms ignore the language and build their text from the item.
			return getFieldName(Preferences.CUMULUS_LANGUAGE_ID);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.norridex.cumulus.c6.prefs.ui.utils.FieldDescriptor#getModuleName()
		 */
		@Override
		public String getModuleName() {
			return getModuleName(Preferences.CUMULUS_LANGUAGE_ID);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.norridex.cumulus.c6.prefs.ui.utils.FieldDescriptor#getModuleName(int)
		 */
		@Override
		public String getModuleName(int language) {
			// The item's string form is used as the module name.
			return item.toString();
		}

		/**
		 * Short label, taken from one of two bundle keys depending on rvsOnly.
		 */
		public String getShortFieldName() {
			return rvsOnly ? bundleHelper.getStringFromBundle("prefs.dialog.metadatatemplates.defaultview.actions.add.allfieldsofrecordforcurrentrvs.short.field")
					: bundleHelper.getStringFromBundle("prefs.dialog.metadatatemplates.defaultview.actions.add.allfieldsofrecord.short.field");
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.norridex.cumulus.c6.prefs.ui.utils.FieldDescriptor#getFieldName(int)
		 */
		@Override
		public String getFieldName(int language) {
			// Full label: one of two bundle messages chosen by rvsOnly, formatted with the item's
			// string form as its single argument.
			return rvsOnly ? bundleHelper
					.getStringFromBundle("prefs.dialog.metadatatemplates.defaultview.actions.add.allfieldsofrecordforcurrentrvs.field", new Object[] { item
							.toString() }) : bundleHelper.getStringFromBundle(
							"prefs.dialog.metadatatemplates.defaultview.actions.add.allfieldsofrecord.field", new Object[] { item.toString() });
		}

		public Item getItem() {
			return item;
		}

		public boolean isRvsOnly() {
			return rvsOnly;
		}
	}

	/**
	 * Delete-entry action.
	 */
	class DeleteAction extends AbstractAction {

		public DeleteAction() {
			super(bundleHelper.getStringFromBundle("prefs.dialog.metadatatemplates.defaultview.actions.delete"));
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			// The selected rows are taken as model indices, sorted ascending and removed from the
			// highest down, so each removal leaves the indices still to be removed unchanged. For
			// rows {2, 5}, row 5 goes first and row 2 still names the same entry.
			int[] rows = actionTable.getSelectedRowsInDefaultTableModel();
			Arrays.sort(rows);

			MetadataTemplateEntryList entryList = metadataTemplate.getMetadataTemplateEntryList();
			MetadataTemplateEntry entry;
			for (int i = rows.length - 1; i >= 0; i--) {
				int row = rows[i];
				entry = templateTableModel.getElement(row);
				// Each entry is removed from both the table model and the template's entry list,
				// keeping the two aligned.
				templateTableModel.removeElement(row);
				entryList.delete(entry);
			}

			ComponentHelper.packTableRows(actionTable.getTable(), new int[0], true);
			actionTable.revalidate();
			actionTable.repaint();
		}
	}

	/**
	 * Popup panel showing the category trees of the current catalogs with the entry's stored paths
	 * preselected. Paths matching no catalog are rebuilt as a virtual catalog of negative IDs so
	 * they stay visible and selectable, and getSelectedCategories turns the final selection back
	 * into tree path strings.
	 */
	private class CategoriesEditor extends JPanel {

		/**
		 * Catalog ID for the virtual catalog; virtual item IDs are counted down from below it, so
		 * the first one used is -1236.
		 */
		private static final int VIRTUAL_CATALOG_ID = -1234;
		private MultiCategoryItemCollection multiCategoryItemCollection;
		/**
		 * Catalog ID to the category IDs to preselect; the virtual catalog maps to
		 * virtualItemsLeafs.
		 */
		private Map<Integer, Set<Integer>> preselectedCategories = new HashMap<Integer, Set<Integer>>();
		/**
		 * Name of each virtual item by ID; key 0 holds the label for the virtual catalog's root
		 * once any virtual item exists.
		 */
		private Map<Integer, String> virtualItemNames = new HashMap<Integer, String>();
		/**
		 * Parent ID to the IDs of its virtual children, with 0 as the root parent.
		 */
		private Map<Integer, Set<Integer>> virtualItemsHierarchy = new HashMap<Integer, Set<Integer>>();
		/**
		 * Virtual item ID to its parent ID; the upward walk in getSelectedCategories stops when it
		 * reaches 0.
		 */
		private Map<Integer, Integer> virtualItemsParent = new HashMap<Integer, Integer>();
		/**
		 * IDs of the virtual items that end a stored path; these are the ones preselected.
		 */
		private Set<Integer> virtualItemsLeafs = new HashSet<Integer>();
		/**
		 * One TreeItem per virtual ID, so repeated navigation hands the tree panel the same
		 * objects.
		 */
		private Map<Integer, TreeItem> virtualItemsCache = new HashMap<Integer, TreeItem>();

		private CategoryTreePanel categoryTreePanel;

		public CategoriesEditor(MultiCategoryItemCollection multiCategoryItemCollection, Set<String> selectedCategoryTreePaths) {
			this.multiCategoryItemCollection = multiCategoryItemCollection;

			// Each stored path is looked up in each catalog. A path that resolves anywhere is
			// recorded in foundPaths, and a catalog's resolved IDs become its preselection.
			// InvalidArgumentException means the path is absent from that catalog.
			List<Integer> catalogIDs = multiCategoryItemCollection.getCatalogIDs();
			Set<String> foundPaths = new HashSet<String>();

			for (Integer catalogID : catalogIDs) {
				CategoryItemCollection categoryItemCollection = multiCategoryItemCollection
						.getCategoryItemCollection(catalogID.intValue());

				Set<Integer> foundIDs = new HashSet<Integer>();

				for (String selectedCategoryTreePath : selectedCategoryTreePaths) {
					try {
						foundIDs.add(categoryItemCollection.getCategoryTreeItemIDByPath(selectedCategoryTreePath));
						foundPaths.add(selectedCategoryTreePath);
					}
					catch (InvalidArgumentException ignored) {
					}
				}

				if (!foundIDs.isEmpty()) {
					// catalogs with preselected categories
					preselectedCategories.put(catalogID, foundIDs);
				}
			}

			// categories not found in any catalog become virtual categories

			int currentVirtualParentID = 0;
			// IDs count downward: each unresolved path takes its first ID from the decrement
			// below, and createVirtualCategoryHierarchy returns the last ID it used. If the set
			// yields "A:B" then "C", A gets -1236, B -1237 and C -1238.
			int currentVirtualID = VIRTUAL_CATALOG_ID - 1;
			for (String selectedCategoryTreePath : selectedCategoryTreePaths) {
				if (!foundPaths.contains(selectedCategoryTreePath)) {
					currentVirtualID--;
					currentVirtualID = createVirtualCategoryHierarchy(currentVirtualParentID, currentVirtualID, selectedCategoryTreePath);
				}
			}

			// The root label at key 0 is added only when virtual items exist; the data provider
			// adds the virtual catalog under the same condition.
			if (!virtualItemNames.isEmpty()) {
				virtualItemNames.put(0, bundleHelper.getStringFromBundle("prefs.dialog.metadatatemplates.defaultview.categories.editor.unknown.catalog"));
			}

			// The virtual catalog's preselection is the leaf set, which is empty if every path was
			// found.
			preselectedCategories.put(VIRTUAL_CATALOG_ID, virtualItemsLeafs);

			// init GUI
			initComponents();
		}

		/**
		 * Splits off the first element of the path at the first single colon. It reuses a
		 * same-named child of the current parent or creates an item with currentVirtualID, then
		 * recurses on the rest with that item as parent. Returns the last, and lowest, ID
		 * consumed.
		 */
		private int createVirtualCategoryHierarchy(int currentVirtualParentID, int currentVirtualID, String selectedCategoryTreePath) {
			// Doubled colons are skipped: in "a::b:c" the colon at index 1 is followed by another,
			// so the search resumes at index 3 and finds the separator at index 4, giving the
			// element "a::b", decoded to "a:b".
			int nextSeparator = selectedCategoryTreePath.indexOf(':');

			// skip escaped colons ("::")
			while (nextSeparator != -1 && selectedCategoryTreePath.length() > nextSeparator + 1
					&& selectedCategoryTreePath.charAt(nextSeparator + 1) == ':') {
				nextSeparator = selectedCategoryTreePath.indexOf(':', nextSeparator + 2);
			}

			String pathElement = selectedCategoryTreePath;

			if (nextSeparator > -1) {
				pathElement = selectedCategoryTreePath.substring(0, nextSeparator);
			}

			pathElement = PATTERN_DECODE_COLON_IN_CATEGORY_TREEPATH.matcher(pathElement).replaceAll(":");

			// If a sibling already has this name, its ID becomes the parent for the rest of the
			// path and currentVirtualID goes unused; otherwise the new item's ID is the parent.
			int parentIDForChild = currentVirtualID;
			boolean foundAlreadyExistingItemWithSameName = false;

			Integer currentVirtualParentIDKey = Integer.valueOf(currentVirtualParentID);
			Integer currentVirtualIDKey = Integer.valueOf(currentVirtualID);

			Set<Integer> children = virtualItemsHierarchy.get(currentVirtualParentIDKey);
			if (children != null) {
				// search whether item with same name already exists
				for (Iterator<Integer> iterator = children.iterator(); iterator.hasNext();) {
					Integer childID = iterator.next();
					String otherChildsName = virtualItemNames.get(childID);
					if (otherChildsName.equals(pathElement)) {
						foundAlreadyExistingItemWithSameName = true;
						parentIDForChild = childID.intValue();
						break;
					}
				}
			}

			if (!foundAlreadyExistingItemWithSameName) {
				// no item with same name found
				virtualItemNames.put(currentVirtualIDKey, pathElement);
				virtualItemsParent.put(currentVirtualIDKey, currentVirtualParentIDKey);
				if (children == null) {
					children = new HashSet<Integer>();
					virtualItemsHierarchy.put(Integer.valueOf(currentVirtualParentID), children);
				}
				children.add(currentVirtualIDKey);
			}

			// Each level consumes one ID whether or not an item was created, so reused names leave
			// gaps in the ID sequence.
			if (nextSeparator > -1) {
				currentVirtualID--;
				return createVirtualCategoryHierarchy(parentIDForChild, currentVirtualID, selectedCategoryTreePath.substring(nextSeparator + 1));
			}
			else {
				// The item for the last element, new or reused, is a leaf and is preselected.
				virtualItemsLeafs.add(Integer.valueOf(parentIDForChild));
				return currentVirtualID;
			}
		}

		/**
		 * Returns the cached TreeItem for a virtual ID or builds one over the virtual maps. Its
		 * navigation methods call back into createTreeItem, so the tree panel can walk the virtual
		 * catalog like a real one.
		 */
		private TreeItem createTreeItem(int itemID) {
			final Integer itemIDObj = Integer.valueOf(itemID);

			TreeItem result = virtualItemsCache.get(itemIDObj);
			if (result == null) {
				result = new TreeItem() {
					// The first child is whatever the HashSet iterator yields first, so sibling
					// order follows the set's iteration order, not creation order.
					public TreeItem getFirstChildCategoryItem() {
						Set<Integer> childrenIDs = virtualItemsHierarchy.get(itemIDObj);
						if (childrenIDs != null && !childrenIDs.isEmpty()) {
							// return the first child
							return createTreeItem(childrenIDs.iterator().next().intValue());
						}
						else {
							return null;
						}
					}

					// Finds this item in its parent's child set and returns the element the
					// iterator yields next. The root, 0, has no parent entry and so no siblings.
					public TreeItem getNextSiblingCategoryItem() {
						Integer parentID = virtualItemsParent.get(itemID);
						if (parentID != null) {
							Set<Integer> childrenOfParent = virtualItemsHierarchy.get(parentID);
							Iterator<Integer> it = childrenOfParent.iterator();
							while (it.hasNext()) {
								Integer integer = it.next();
								if (integer.intValue() == itemID) {
									Integer nextSiblingID = it.hasNext() ? it.next() : null;

									if (nextSiblingID != null) {
										return createTreeItem(nextSiblingID.intValue());
									}
									else {
										return null;
									}
								}
							}
						}
						return null;
					}

					public TreeItem getParentCategoryItem() {
						Integer parentID = virtualItemsParent.get(itemID);
						if (parentID != null) {
							return createTreeItem(parentID.intValue());
						}
						else {
							return null;
						}
					}

					public int getID() {
						return itemID;
					}

					// Each virtual item reports the virtual catalog ID, the value
					// getCategoryItemByID checks to answer from createTreeItem.
					public int getCatalogID() {
						return VIRTUAL_CATALOG_ID;
					}

					@Override
					public String toString() {
						// The display name comes from virtualItemNames; for ID 0 it is the
						// unknown-catalog label.
						return virtualItemNames.get(itemID);
					}

					public boolean isDisabled() {
						return false;
					}
				};

				virtualItemsCache.put(itemIDObj, result);
			}
			return result;
		}

		/**
		 * Creates a CategoryTreePanel backed by a data provider that mixes the real catalogs with
		 * the virtual one, and applies the preselection map both when the panel is built and
		 * through its root node.
		 */
		private void initComponents() {
			setLayout(new BorderLayout());

			categoryTreePanel = new CategoryTreePanel(true, new TreeDataProvider() {

				public List<Integer> getCatalogIDs() {
					// The virtual catalog is appended to the catalog list only when virtual items
					// exist.
					List<Integer> catalogIDs = multiCategoryItemCollection.getCatalogIDs();
					if (!virtualItemNames.isEmpty()) {
						catalogIDs.add(Integer.valueOf(VIRTUAL_CATALOG_ID));
					}
					return catalogIDs;
				}

				public TreeItem getCategoryItemByID(int catalogID, int treeItemID) {
					// Real catalogs are served from the category collection, wrapped in
					// TreeItemCategoryItem; the virtual catalog ID is answered from the virtual
					// maps.
					if (catalogID != VIRTUAL_CATALOG_ID) {
						return new TreeItemCategoryItem(null, multiCategoryItemCollection.getCategoryItemByID(catalogID, treeItemID));
					}
					else {
						return createTreeItem(treeItemID);
					}
				}

				// Searching is reported as unsupported, and find and findAll do nothing.
				public boolean supportSearching() {
					return false;
				}

				public void find(String categoryName) {
				}

				public void findAll() {
				}
			}, null, preselectedCategories);
			categoryTreePanel.getRootNode().setSelectedExpandedCategories(preselectedCategories, true, true);
			add(categoryTreePanel, BorderLayout.CENTER);
		}

		/**
		 * Turns the tree selection back into path strings. IDs of 0 are skipped and real items
		 * give their catalog tree path. Virtual items are rebuilt by walking parents up to 0,
		 * escaping each name's colons as "::" and joining with ':'. A virtual "b" under "a:x"
		 * yields "a::x:b".
		 */
		public Set<String> getSelectedCategories() {
			Set<String> result = new HashSet<String>();
			List<ItemIdentifier> identifiers = categoryTreePanel.getSelectedCategories();
			for (ItemIdentifier identifier : identifiers) {
				if (identifier.getItemID() != 0) {
					if (identifier.getCatalogID() == VIRTUAL_CATALOG_ID) { // virtual categories
						List<String> parts = new ArrayList<String>();
						int itemID = identifier.getItemID();
						while (itemID != 0) {
							String name = virtualItemNames.get(itemID);
							parts.add(PATTERN_ENCODE_COLON_IN_CATEGORY_TREEPATH.matcher(name).replaceAll("::"));
							itemID = virtualItemsParent.get(itemID).intValue();
						}
						Collections.reverse(parts);

						StringBuilder stringBuilder = new StringBuilder();
						for (String part : parts) {
							if (stringBuilder.length() > 0) {
								stringBuilder.append(':');
							}
							stringBuilder.append(part);
						}
						result.add(stringBuilder.toString());
					}
					else {
						result.add(multiCategoryItemCollection.getCategoryItemByID(identifier).getCategoryTreePath());
					}
				}
			}
			return result;
		}
	}

	/**
	 * Cell editor for the value column.
	 */
	class MultiCellEditor extends AbstractCellEditor implements TableCellEditor, ActionListener, TableCellRenderer, ChangeListener, FocusListener {

		/**
		 * One reusable component per kind of value. getTableCellEditorComponent picks one from the
		 * row's field type and value interpretation and loads the value into it;
		 * getCellEditorValue later reads back from the same component.
		 */
		protected JCheckBox editorComponentForBoolean;

		// enum
		protected JComboBox editorComponentForEnum;
		/**
		 * Text pane holding the text for string and double values; editorComponentForString is the
		 * panel that wraps it with the "..." popup button.
		 */
		protected JTextPane editorComponentForStringCore;
		protected JComponent editorComponentForString;
		protected JFormattedTextField editorComponentForInteger;
		protected JFormattedTextField editorComponentForLong;
		protected DateChooser editorComponentForDate;
		protected FormattedFieldValueEditor<DataSizeFieldValue> dataSizeEditor;
		protected FormattedFieldValueEditor<DataSizeFieldValue> dataSizeLongEditor;
		protected FormattedDateOnlyEditor dateOnlyEditor;
		protected FormattedTimeOnlyEditor timeOnlyEditor;
		protected ColorCellRenderer editorEnumRendererForLabels;
		protected RatingCellEditor editorEnumForRatings;
		protected ListCellRenderer editorEnumRendererDefault;
		protected CheckableList editorEnumForMultipleValues;

		/**
		 * Type, interpretation, UID and entry of the row last prepared by
		 * getTableCellEditorComponent; getCellEditorValue uses them to know which component to
		 * read. Each call of that method, including through getTableCellRendererComponent,
		 * overwrites them.
		 */
		protected int lastType = -1;
		protected int lastValueIntepretation = -1;
		protected GUID lastGUID = null;
		private MetadataTemplateEntry lastTemplateEntry = null;

		/**
		 * Raised while getTableCellEditorComponent loads a date, so the change events caused by
		 * that loading do not end the edit in stateChanged.
		 */
		private boolean inProgress = false;

		public MultiCellEditor() {
			editorComponentForBoolean = new JCheckBox();
			editorComponentForBoolean.setMargin(new Insets(0, 0, 0, 0));
			editorComponentForBoolean.setHorizontalAlignment(SwingConstants.CENTER);
			// Actions from the editor components, such as toggling the box or confirming a field,
			// reach actionPerformed, which ends the edit at once.
			editorComponentForBoolean.addActionListener(this);
			editorComponentForEnum = new JComboBox();
			editorComponentForEnum.setBorder(null);
			// The client property marks the combo box as a table cell editor for the Swing look
			// and feel.
			editorComponentForEnum.putClientProperty("JComboBox.isTableCellEditor", Boolean.TRUE);
			editorComponentForEnum.addActionListener(this);

			// The combo box's own renderer is kept so it can be restored after a color-label field
			// has swapped in the ColorCellRenderer.
			editorEnumRendererDefault = editorComponentForEnum.getRenderer();
			editorEnumRendererForLabels = new ColorCellRenderer(editorComponentForEnum);

			editorEnumForRatings = new RatingCellEditor();

			editorEnumForMultipleValues = new CheckableList(new CheckableModel(), true);
			editorEnumForMultipleValues.setVisibleRowCount(2);

			editorComponentForStringCore = new JTextPane();
			editorComponentForStringCore.setBorder(null);
			editorComponentForStringCore.setMargin(new Insets(10, 10, 10, 10));
			JScrollPane scrollPane = new JScrollPane(editorComponentForStringCore);
			scrollPane.setBorder(null);

			JPanel stringEditorPanel = new JPanel(new BorderLayout());
			stringEditorPanel.add(scrollPane, BorderLayout.CENTER);

			// Opens the current text in a larger resizable popup. On close, the text is written
			// back by reopening the edit on the same cell, so the change goes through the table's
			// normal stop-editing path.
			final JButton stringEditorPopupSelector = new JButton("...");
			stringEditorPopupSelector.setMargin(new Insets(0, 0, 0, 0));
			stringEditorPopupSelector.setFocusable(false);
			stringEditorPopupSelector.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					Preferences preferences = metadataTemplates.getPreferences();

					final JTextPane textPane = new JTextPane();
					textPane.setText(editorComponentForStringCore.getText());
					textPane.setCaretPosition(0);

					final JTable table = actionTable.getTable();
					// The editing row and column are captured while the cell is still being
					// edited, so the same cell can be reopened when the popup closes.
					final int myRow = table.getEditingRow();
					final int myColumn = table.getEditingColumn();

					JScrollPane jScrollPane = new JScrollPane(textPane, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
							ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
					jScrollPane.setMinimumSize(new Dimension(1, 1));
					jScrollPane.setPreferredSize(new Dimension(1, 1));

					ResizablePopupWindow resizableWindow = new ResizablePopupWindow(preferences, jScrollPane, new ResizablePopupWindow.CloseListener() {
						public void popupClosed() {
							final String newText = textPane.getText();
							// The write-back is posted with invokeLater so it runs after the popup
							// has finished closing. editCellAt reopens the cell, the new text goes
							// into the shared text pane, and stopCellEditing hands it to the table
							// through setValueAt.
							SwingUtilities.invokeLater(new Runnable() {
								@Override
								public void run() {
									table.editCellAt(myRow, myColumn);
									editorComponentForStringCore.setText(newText);
									editorComponentForStringCore.setCaretPosition(0);
									stopCellEditing();
									actionTable.repaint();
								}
							});
						}
					});
					Rectangle rectangle = table.getCellRect(table.getEditingRow(), table.getEditingColumn(), true);
					Point location = new Point(rectangle.x, rectangle.y + rectangle.height);
					SwingUtilities.convertPointToScreen(location, table);
					resizableWindow.showDialogAndKeepMinimumSize(location, new Dimension(200, 50));
				}
			});
			stringEditorPanel.add(stringEditorPopupSelector, BorderLayout.EAST);

			editorComponentForString = stringEditorPanel;

			editorComponentForInteger = new JFormattedTextField(Integer.valueOf(0));
			editorComponentForInteger.setBorder(null);
			editorComponentForInteger.addActionListener(this);

			// The formatted fields take a JLabel's default font.
			editorComponentForInteger.setFont(new JLabel().getFont());

			editorComponentForLong = new JFormattedTextField(Long.valueOf(0L));
			editorComponentForLong.setBorder(null);
			editorComponentForLong.addActionListener(this);

			editorComponentForLong.setFont(new JLabel().getFont());

			// The date chooser reports changes through stateChanged rather than actionPerformed.
			editorComponentForDate = new DateChooser();
			editorComponentForDate.addChangeListener(this);

			// Integer and long data-size fields get separate editors, so each keeps its own value.
			dataSizeEditor = new FormattedFieldValueEditor<DataSizeFieldValue>(new DataSizeFieldValue());
			JTextField dataSizeEditorField = dataSizeEditor.getEditor();
			dataSizeEditorField.setBorder(null);
			dataSizeEditorField.addActionListener(this);

			dataSizeLongEditor = new FormattedFieldValueEditor<DataSizeFieldValue>(new DataSizeFieldValue());
			JTextField dataSizeLongEditorField = dataSizeLongEditor.getEditor();
			dataSizeLongEditorField.setBorder(null);
			dataSizeLongEditorField.addActionListener(this);

			dateOnlyEditor = new FormattedDateOnlyEditor(new DateOnlyFieldValue());
			JTextField dateOnlyEditorField = dateOnlyEditor.getEditor();
			dateOnlyEditorField.setBorder(null);
			dateOnlyEditorField.addActionListener(this);

			timeOnlyEditor = new FormattedTimeOnlyEditor(new TimeOnlyFieldValue());
			timeOnlyEditor.setBorder(null);
			JTextField timeOnlyEditorField = timeOnlyEditor.getEditor();
			timeOnlyEditorField.setBorder(null);
			timeOnlyEditorField.addActionListener(this);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see javax.swing.CellEditor#getCellEditorValue()
		 */
		@Override
		public Object getCellEditorValue() {
			// Reads the value back from the component chosen for lastType and
			// lastValueIntepretation, converting it to what the entry stores: Boolean, Integer,
			// Long, Double, a Date or formula string, an enum ID or an int array of enum IDs. Null
			// where nothing can be read.
			switch (lastType) {
				case Cumulus.FieldTypeBool:
					return Boolean.valueOf(editorComponentForBoolean.isSelected());
				case Cumulus.FieldTypeInteger:
					switch (lastValueIntepretation) {
						case 4: { // data size
							DataSizeFieldValue value = dataSizeEditor.getValue();
							// The data size's core value is narrowed to int for integer fields.
							return value == null ? null : Integer.valueOf((int) value.getCoreValue());
						}
						case 5: { // date only
							DateOnlyFieldValue dateOnly = dateOnlyEditor.getValue();
							return dateOnly == null ? null : Integer.valueOf(dateOnly.getCoreValue());
						}
						case 6: { // time only
							TimeOnlyFieldValue timeOnly = timeOnlyEditor.getValue();
							return timeOnly == null ? null : Integer.valueOf(timeOnly.getCoreValue());
						}
						default:
							try {
								// commitEdit moves the typed text into the field's value; on a
								// parse error the previous value stays and is returned.
								editorComponentForInteger.commitEdit();
							}
							catch (ParseException e) {
								// ignore
							}
							return Integer.valueOf(((Number) editorComponentForInteger.getValue()).intValue());
					}
				case Cumulus.FieldTypeDate:
					return editorComponentForDate.getValue();
				case Cumulus.FieldTypeDouble:
					Double aDouble = null;
					try {
						// Doubles are edited as plain text; text that does not parse as a double
						// gives null.
						aDouble = new Double(editorComponentForStringCore.getText());
					}
					catch (NumberFormatException e) {
						// nop
					}
					return aDouble;
				case Cumulus.FieldTypeEnum:
					switch (lastValueIntepretation) {
						case 9: // rating handled specially
							// The rating editor yields a display value, which is mapped to an enum
							// ID by a case-insensitive name match against the field's enum model;
							// null if nothing matches.
							Object cellEditorValue = editorEnumForRatings.getCellEditorValue();
							if (cellEditorValue != null) {
								MyComboBoxModel enumModel = getEnumModel(new GUID(lastTemplateEntry.getFieldUID()));
								for (int i = 0, size = enumModel.getSize(); i < size; i++) {
									StringEnumWrapper enumWrapper = (StringEnumWrapper) enumModel.getElementAt(i);
									if (enumWrapper.toString().equalsIgnoreCase(cellEditorValue.toString())) {
										return Integer.valueOf(enumWrapper.getID());
									}
								}
							}
							return null;
						case 7: // multiple values handled specially
							// Checked items become an int array of their enum IDs in list order;
							// with none checked the result is null rather than an empty array.
							ListModel model = editorEnumForMultipleValues.getModel();
							int size = model.getSize();
							List<CheckableItem> activeItems = new ArrayList<CheckableItem>(size);
							for (int i = 0; i < size; i++) {
								CheckableItem checkableItem = (CheckableItem) model.getElementAt(i);
								if (checkableItem.isActive()) {
									activeItems.add(checkableItem);
								}
							}
							if (!activeItems.isEmpty()) {
								int[] result = new int[activeItems.size()];
								int i = 0;
								for (Iterator iterator = activeItems.iterator(); iterator.hasNext();) {
									CheckableItemImpl checkableItem = (CheckableItemImpl) iterator.next();
									result[i] = checkableItem.getItemID();
									i++;
								}
								return result;
							}
							return null;
						default:
							Object item = editorComponentForEnum.getSelectedItem();
							if (item != null) {
								return Integer.valueOf(((StringEnumWrapper) item).getID());
							}
							else {
								return null;
							}
					}
				case Cumulus.FieldTypeString:
					// The Categories value cell is not editable, since the popup edits it, so the
					// cell editor yields null for it.
					if (GUID.UID_REC_CATEGORIES.equals(lastGUID)) {
						return null;
					}
					return editorComponentForStringCore.getText();
				case Cumulus.FieldTypeLong:
					switch (lastValueIntepretation) {
						case 4: { // data size
							DataSizeFieldValue value = dataSizeLongEditor.getValue();
							return value == null ? null : Long.valueOf(value.getCoreValue());
						}
						default:
							try {
								editorComponentForLong.commitEdit();
							}
							catch (ParseException e) {
								// ignore
							}
							return editorComponentForLong.getValue();
					}
				default:
					return null;
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see javax.swing.table.TableCellEditor#getTableCellEditorComponent(javax.swing.JTable, java.lang.Object, boolean, int, int)
		 */
		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			// Records the row's entry, type, interpretation and UID, loads the given value into
			// the matching shared component and returns it. Types without a case, and the
			// Categories field, fall through to a plain label showing the value's text.
			MetadataTemplateEntry templateEntry = actionTable.getEntry(row);
			lastTemplateEntry = templateEntry;
			lastType = templateEntry.getFieldType();
			lastValueIntepretation = templateEntry.getValueInterpretation();
			lastGUID = new GUID(templateEntry.getFieldUID());

			switch (lastType) {

				case Cumulus.FieldTypeBool: {
					boolean val = false;
					if (value != null && value instanceof Boolean) {
						val = ((Boolean) value).booleanValue();
					}
					editorComponentForBoolean.setSelected(val);
					return editorComponentForBoolean;
				}

				case Cumulus.FieldTypeString: {
					if (!GUID.UID_REC_CATEGORIES.equals(lastGUID)) {
						// A null or empty value shows as an empty string.
						editorComponentForStringCore.setText(value == null || Str.isEmpty(value.toString()) ? "" : value.toString());
						return editorComponentForString;
					}
					break;
				}

				case Cumulus.FieldTypeInteger: {
					// A missing or non-Integer value shows as 0 in the plain field, as an empty
					// data-size or date-only editor, or as a default TimeOnlyFieldValue in the
					// time-only editor.
					int anInt = 0;
					boolean found = false;
					if (value != null && value instanceof Integer) {
						anInt = ((Integer) value).intValue();
						found = true;
					}
					switch (lastValueIntepretation) {
						case 4: // data size
							dataSizeEditor.setValue(found ? new DataSizeFieldValue(anInt) : null);
							return dataSizeEditor;
						case 5: // date only
							dateOnlyEditor.setValue(found ? new DateOnlyFieldValue(anInt) : null);
							return dateOnlyEditor;
						case 6: // time only
							timeOnlyEditor.setValue(found ? new TimeOnlyFieldValue(anInt) : new TimeOnlyFieldValue());
							return timeOnlyEditor;
						default:
							editorComponentForInteger.setValue(Integer.valueOf(anInt));
							return editorComponentForInteger;
					}
				}

				case Cumulus.FieldTypeDouble: {
					String aDouble = null;
					if (value != null && value instanceof Double) {
						aDouble = String.valueOf(value.toString());
					}
					editorComponentForStringCore.setText(aDouble);
					return editorComponentForString;
				}

				case Cumulus.FieldTypeDate:
					// Dates load directly, strings load as formulas, and anything else starts at
					// the current date and time; inProgress covers the loading so its change
					// events are ignored.
					inProgress = true;
					if (value instanceof Date) {
						editorComponentForDate.setValue((Date) value);
					}
					else if (value instanceof String) {
						editorComponentForDate.setFormula((String) value);
					}
					else {
						editorComponentForDate.setValue(new Date());
					}
					inProgress = false;
					return editorComponentForDate;

				case Cumulus.FieldTypeEnum:
					MyComboBoxModel enumModel = getEnumModel(new GUID(templateEntry.getFieldUID()));
					// Color labels (8) keep the combo box but use the color renderer; ratings (9)
					// hand off to the rating editor; multiple values (7) get a fresh checkable
					// list; other enums restore the default renderer.
					if (lastValueIntepretation == 8) { // color labels
						editorComponentForEnum.setRenderer(editorEnumRendererForLabels);
					}
					else if (lastValueIntepretation == 9) { // rating
						return editorEnumForRatings.getTableCellEditorComponent(table, value, isSelected, row, column);
					}
					else if (lastValueIntepretation == 7) { // multiple values

						final int[] currentSelection;
						// The current value may be a single ID or an array of IDs; it is sorted so
						// CheckableItemImpl can binary-search it. A value of {5, 2} becomes {2,
						// 5}, and the item with ID 5 starts checked.
						if (value instanceof Integer) {
							Integer integer = (Integer) value;
							currentSelection = new int[] { integer.intValue() };
						}
						else if (value instanceof int[]) {
							currentSelection = (int[]) value;
						}
						else {
							currentSelection = new int[0];
						}
						Arrays.sort(currentSelection);

						CheckableModel listModel = new CheckableModel();
						for (int i = 0, size = enumModel.getSize(); i < size; i++) {
							StringEnumWrapper enumWrapper = (StringEnumWrapper) enumModel.getElementAt(i);
							int id = enumWrapper.getID();
							String string = enumWrapper.toString();
							listModel.addCheckableItem(new CheckableItemImpl(id, currentSelection, string));
						}
						// The shared list gets a new model on each call and is wrapped in a new
						// scroll pane each time.
						editorEnumForMultipleValues.setModel(listModel);
						JScrollPane scrollPane = new JScrollPane(editorEnumForMultipleValues);
						scrollPane.setBorder(null);
						return scrollPane;
					}
					else {
						editorComponentForEnum.setRenderer(editorEnumRendererDefault);
					}
					// An enum with no values leaves the combo box disabled.
					editorComponentForEnum.setEnabled(enumModel.getSize() > 0);
					editorComponentForEnum.setModel(enumModel);
					if (value != null && value instanceof Integer) {
						// The stored ID becomes a list position; an unknown ID gives -1, which
						// setSelectedIndex treats as no selection.
						int posOfSelection = enumModel.getIndexOf(((Integer) value).intValue());
						editorComponentForEnum.setSelectedIndex(posOfSelection);
					}
					return editorComponentForEnum;

				case Cumulus.FieldTypeLong: {
					// Long fields mirror the integer case: a missing or non-Long value shows as 0
					// or as an empty data-size editor.
					Long aLong = 0L;
					boolean found = false;
					if (value != null && value instanceof Long) {
						aLong = (Long) value;
						found = true;
					}
					switch (lastValueIntepretation) {
						case 4: // data size
							dataSizeLongEditor.setValue(found ? new DataSizeFieldValue(aLong.longValue()) : null);
							return dataSizeLongEditor;
						default:
							editorComponentForLong.setValue(aLong);
							return editorComponentForLong;
					}
				}
			}

			return new JLabel(value == null || Str.isEmpty(value.toString()) ? "" : value.toString());
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			// Any action from an editor component stops editing at once, committing its value.
			fireEditingStopped();
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			// Rendering goes through the editor path and so also overwrites the last-row fields.
			return getTableCellEditorComponent(table, value, isSelected, row, column);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
		 */
		@Override
		public void stateChanged(ChangeEvent e) {
			// Change events from the date chooser end the edit, except while
			// getTableCellEditorComponent is loading a value.
			if (!inProgress) {
				fireEditingStopped();
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
		 */
		@Override
		public void focusGained(FocusEvent e) {
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
		 */
		@Override
		public void focusLost(FocusEvent e) {
			fireEditingStopped();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see javax.swing.AbstractCellEditor#stopCellEditing()
		 */
		@Override
		public boolean stopCellEditing() {
			return super.stopCellEditing();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see javax.swing.AbstractCellEditor#cancelCellEditing()
		 */
		@Override
		public void cancelCellEditing() {
			super.cancelCellEditing();
		}
	}

	/**
	 * Checkable list item for one enum value, checked at first when its ID is in the selection
	 * array; getCellEditorValue collects getItemID from the checked items.
	 */
	protected class CheckableItemImpl extends com.norridex.common.utils.ui.swing.widgets.checkablelist.CheckableItemImpl {

		int itemID;
		boolean isActive;
		private final int id;
		private final int[] currentSelection;
		private final String string;

		public CheckableItemImpl(int id, int[] currentSelection, String string) {
			this.id = id;
			this.currentSelection = currentSelection;
			this.string = string;
			itemID = id;
			// binarySearch needs the array sorted ascending, which both callers do before building
			// items; a result of 0 or more means the ID was found.
			isActive = Arrays.binarySearch(currentSelection, id) > -1;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.norridex.common.utils.ui.swing.widgets.checkablelist.CheckableItem#isActive()
		 */
		@Override
		public boolean isActive() {
			return isActive;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.norridex.common.utils.ui.swing.widgets.checkablelist.CheckableItem#setActive(boolean)
		 */
		public void setActive(boolean value) {
			isActive = value;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.norridex.common.utils.ui.swing.widgets.checkablelist.CheckableItem#getLabel()
		 */
		public String getLabel() {
			return string;
		}

		public int getItemID() {
			return itemID;
		}
	}

	/**
	 * Table model over the template entries with four columns in model order: fill-field flag,
	 * field name, value and fill mode. The Internal methods map column indices to entry
	 * properties, and the rendering hints attach the custom renderers and editors to the value and
	 * fill-mode columns.
	 */
	class TemplateTableModel extends DefaultTableModel<MetadataTemplateEntry> {

		public TemplateTableModel() {
			super(new String[] { TABLE_FILL_FIELD, TABLE_FIELD_NAME, TABLE_VALUE, TABLE_FILL_MODE });
		}

		/**
		 * The name column is read-only, as is the value cell of the Categories row, which the
		 * table's mouse handler edits through the popup instead.
		 */
		public boolean isCellEditableInternal(int row, int col) {
			switch (col) {
				case 0: // fill field
					return true;

				case 1: // field name
					return false;

				case 2: // value
					MetadataTemplateEntry centry = getElement(row);
					return !GUID.UID_REC_CATEGORIES.equals(new GUID(centry.getFieldUID()));

				case 3: // fill mode
					return true;

				default:
					return false;
			}
		}

		@Override
		public void setValueAtInternal(MetadataTemplateEntry centry, Object value, int col) {
			switch (col) {
				case 2: // value
					// A String given for a date field is stored as a formula rather than as a
					// value, matching the formula text the DateChooser lets through.
					if (centry.getFieldType() == Cumulus.FieldTypeDate && value instanceof String) {
						centry.setFormula((String) value);
					}
					else {
						centry.setValue(value);
					}
					break;

				case 0: // fill field
					// Column 0 expects a Boolean and column 3 an Integer, as declared by
					// getColumnClassInternal and produced by the fill-mode editor.
					centry.setFillField((Boolean) value);
					break;

				case 3: // fill mode
					centry.setFillMode(((Integer) value).intValue());
					break;

				default:
					break;
			}
		}

		@Override
		public Object getValueAtInternal(MetadataTemplateEntry centry, int col) {
			switch (col) {
				case 2: // value
					// Date fields holding a formula show the formula text instead of a date value.
					if (centry.getFieldType() == Cumulus.FieldTypeDate && centry.hasFormula()) {
						return centry.getFormula();
					}
					return centry.getValue();

				case 0: // fill field
					return Boolean.valueOf(centry.fillField());

				case 3: // fill mode
					return Integer.valueOf(centry.getFillMode());

				case 1: // field name
					// The name comes from the global record field definition for the entry's UID
					// when one exists, otherwise from the name stored in the entry.
					FieldDefinition fieldDefinition = metadataTemplates.getPreferences().getGlobalRecordFieldDefinitionMap().get(
							centry.getFieldUID());
					return fieldDefinition != null ? fieldDefinition.getName() : centry.getName();

				default:
					return null;
			}
		}

		public Class getColumnClassInternal(int columnIndex) {
			switch (columnIndex) {
				case 0: // fill field
					return Boolean.class;

				case 1: // field name
					return String.class;

				case 2: // value
					return Object.class;

				case 3: // fill mode
					return Integer.class;

				default:
					return Object.class;
			}
		}

		public TableRenderingHints getTableRenderingHints() {
			return new TableRenderingHints() {

				public double[] getColumnsResizeWeight() {
					// The value column takes all of the resize weight, the other three none.
					return new double[] { 0.0, 0.0, 1.0, 0.0 };
				}

				public TableRendererEditor[] getTableRendererEditors() {
					// Each renderer and editor pair is tied to a column by its header string, here
					// the same constants the constructor uses as headers.
					return new TableRendererEditor[] { new TableRendererEditor(DefaultView.TABLE_VALUE, new MultiCellRenderer(), new MultiCellEditor()),
							new TableRendererEditor(DefaultView.TABLE_FILL_MODE, new FillModeCellRenderer(), new FillModeCellEditor()) };
				}
			};
		}
	}

	/**
	 * Renderer for the value column: turns the stored value into display text or a read-only
	 * widget according to the entry's field type and value interpretation, with the Categories
	 * field shown as a count of stored paths.
	 */
	class MultiCellRenderer implements TableCellRenderer {
		/**
		 * Dates are formatted in medium date and time style for the platform's format locale.
		 */
		protected DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, PlatformUtils.getFormatLocale());

		protected JCheckBox displayComponentForBoolean;
		protected JLabel displayGeneric;

		protected ColorCellRenderer colorCellRenderer;
		protected RatingCellRenderer ratingCellRenderer;
		protected CheckableList editorEnumForMultipleValues;

		public MultiCellRenderer() {
			displayComponentForBoolean = new JCheckBox();
			displayComponentForBoolean.setHorizontalAlignment(SwingConstants.CENTER);
			displayComponentForBoolean.setMargin(new Insets(0, 0, 0, 0));
			displayGeneric = new JLabel();

			colorCellRenderer = new ColorCellRenderer(null);
			ratingCellRenderer = new RatingCellRenderer(5);

			editorEnumForMultipleValues = new CheckableList(new CheckableModel(), true);
			editorEnumForMultipleValues.setVisibleRowCount(3);
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

			JComponent result = null;
			MetadataTemplateEntry templateEntry = actionTable.getEntry(row);
			String valString;

			// Unlike the editor, integer and long fields without a special interpretation fall
			// through into the double case, where any Number is shown via String.valueOf.
			switch (templateEntry.getFieldType()) {

				case Cumulus.FieldTypeBool: {
					boolean val = false;
					if (value != null && value instanceof Boolean) {
						val = ((Boolean) value).booleanValue();
					}
					displayComponentForBoolean.setSelected(val);
					result = displayComponentForBoolean;
					break;
				}

				case Cumulus.FieldTypeString: {
					valString = "";
					if (value != null && value instanceof String) {
						valString = (String) value;
						// A non-empty Categories value is replaced by a bundle message carrying
						// its item count; three stored paths show the message formatted with 3.
						if (GUID.UID_REC_CATEGORIES.equals(new GUID(templateEntry.getFieldUID())) && !Str.isEmpty(valString)) {
							JPack pack = new JPack(valString);
							valString = bundleHelper.getStringFromBundle(
									"prefs.dialog.metadatatemplates.defaultview.categories.renderer",
									new Object[] { Integer.valueOf(pack.countItems()) });
						}
					}
					displayGeneric.setText(valString);
					// The label's size is set to 1 x 1 so its text does not set the size of the
					// string cell.
					displayGeneric.setMinimumSize(new Dimension(1, 1));
					displayGeneric.setPreferredSize(new Dimension(1, 1));
					result = displayGeneric;
					break;
				}
				case Cumulus.FieldTypeInteger: {
					// Data size (4), date only (5) and time only (6) integers show the display
					// string of the matching value type; any Number is accepted and narrowed to
					// int.
					if (templateEntry.getValueInterpretation() == 4) { // data size
						String text = "";
						if (value != null && value instanceof Number) {
							text = new DataSizeFieldValue(((Number) value).intValue()).getDisplayString();
						}
						displayGeneric.setText(text);
						result = displayGeneric;
						break;
					}
					else if (templateEntry.getValueInterpretation() == 5) { // date only
						String text = "";
						if (value != null && value instanceof Number) {
							text = new DateOnlyFieldValue(((Number) value).intValue()).getDisplayString();
						}
						displayGeneric.setText(text);
						result = displayGeneric;
						break;
					}
					else if (templateEntry.getValueInterpretation() == 6) { // time only
						String text = "";
						if (value != null && value instanceof Number) {
							text = new TimeOnlyFieldValue(((Number) value).intValue()).getDisplayString();
						}
						displayGeneric.setText(text);
						result = displayGeneric;
						break;
					}
					// fallthrough is intended
				}
				// Long data sizes are handled here; other long fields and plain integers continue
				// into the double case.
				case Cumulus.FieldTypeLong: {
					if (templateEntry.getValueInterpretation() == 4) { // data size
						String text = "";
						if (value != null && value instanceof Number) {
							text = new DataSizeFieldValue(((Number) value).longValue()).getDisplayString();
						}
						displayGeneric.setText(text);
						result = displayGeneric;
						break;
					}
					// fallthrough is intended
				}
				case Cumulus.FieldTypeDouble: {
					valString = "";
					if (value != null && value instanceof Number) {
						valString = String.valueOf(value);
					}
					else if (value != null) {
						valString = value.toString();
					}
					displayGeneric.setText(valString);
					result = displayGeneric;
					break;
				}

				case Cumulus.FieldTypeDate:
					valString = "";
					if (value instanceof Date) {
						valString = dateFormat.format((Date) value);
					}
					else if (value instanceof String) {
						valString = (String) value;
					}
					displayGeneric.setText(valString);
					result = displayGeneric;
					break;

				case Cumulus.FieldTypeEnum: {
					// The display text is looked up from the stored enum ID in the cached model;
					// an unknown ID gives null.
					MyComboBoxModel comboBoxModel = getEnumModel(new GUID(templateEntry.getFieldUID()));
					String displayValue = null;
					if (comboBoxModel != null && value != null && value instanceof Integer) {
						displayValue = comboBoxModel.getValueOf(((Integer) value).intValue());
					}
					switch (templateEntry.getValueInterpretation()) {
						case 8: { // color labels
							// Color labels and ratings return their renderer's component directly
							// and skip the selection colors set at the end.
							return colorCellRenderer.getTableCellRendererComponent(table, displayValue, isSelected, hasFocus, row, column);
						}

						case 9: // rating
							return ratingCellRenderer.getTableCellRendererComponent(table, displayValue, isSelected, hasFocus, row, column);

						case 7: // multiple values
							assert comboBoxModel != null;

							// Multiple values are shown as in the editor, as checked items in a
							// list, but in a scroll pane without scroll bars.
							final int[] currentSelection;
							if (value instanceof Integer) {
								Integer integer = (Integer) value;
								currentSelection = new int[] { integer.intValue() };
							}
							else if (value instanceof int[]) {
								currentSelection = (int[]) value;
							}
							else {
								currentSelection = new int[0];
							}
							Arrays.sort(currentSelection);

							CheckableModel listModel = new CheckableModel();
							for (int i = 0, size = comboBoxModel.getSize(); i < size; i++) {
								StringEnumWrapper enumWrapper = (StringEnumWrapper) comboBoxModel.getElementAt(i);
								int id = enumWrapper.getID();
								String string = enumWrapper.toString();
								listModel.addCheckableItem(new CheckableItemImpl(id, currentSelection, string));
							}
							editorEnumForMultipleValues.setModel(listModel);
							JScrollPane scrollPane = new JScrollPane(editorEnumForMultipleValues, ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER,
									ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
							scrollPane.setBorder(null);
							result = scrollPane;
							break;

						default:
							if (!Str.isEmpty(displayValue)) {
								displayGeneric.setText(displayValue);
							}
							else {
								displayGeneric.setText("");
							}
							result = displayGeneric;
							break;
					}
					break;
				}
			}

			// Types with no case, such as binary, get an empty label.
			if (result == null) {
				assert displayGeneric != null;
				displayGeneric.setText("");
				result = displayGeneric;
			}
			// Selection colors are applied to whichever component was chosen, and it is made
			// opaque so its background is painted.
			result.setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
			result.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
			result.setOpaque(true);
			return result;
		}
	}

	/**
	 * Pairs an enum ID with its display name. getColor reads the name as a decimal RGB integer for
	 * color-label rendering, so "255" gives pure blue, and returns null when the name is not a
	 * number.
	 */
	class StringEnumWrapper implements ColorProvider {
		int id;
		String coreString;
		Color colorValue = null;

		public StringEnumWrapper(int id, String coreString) {
			this.id = id;
			this.coreString = coreString;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.norridex.common.utils.ui.swing.widgets.ColorProvider#getColor()
		 */
		public Color getColor() {
			if (colorValue == null) {
				try {
					colorValue = new Color(Integer.parseInt(coreString));
				}
				catch (NumberFormatException e) {
				}
			}
			return colorValue;
		}

		@Override
		public String toString() {
			return coreString;
		}

		public int getID() {
			return id;
		}
	}

	/**
	 * Renderer for the fill-mode column.
	 */
	static class FillModeCellRenderer extends JLabel implements TableCellRenderer {

		FillModeCellRenderer() {
			super();
			setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
		 */
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

			setText(value == null ? "" : value.toString());

			// Codes 0 to 6 map to the replace, append, prepend, add, remove, clear-value and
			// replace-if-empty labels; other numbers and non-Integer values show as empty text,
			// overriding the text set just above.
			if (value instanceof Integer) {
				Integer integer = (Integer) value;
				switch (integer.intValue()) {
					case 0:
						setText(bundleHelper.getStringFromBundle("prefs.dialog.metadatatemplates.defaultview.fillmode.replace"));
						break;
					case 1:
						setText(bundleHelper.getStringFromBundle("prefs.dialog.metadatatemplates.defaultview.fillmode.append"));
						break;
					case 2:
						setText(bundleHelper.getStringFromBundle("prefs.dialog.metadatatemplates.defaultview.fillmode.prepend"));
						break;
					case 3:
						setText(bundleHelper.getStringFromBundle("prefs.dialog.metadatatemplates.defaultview.fillmode.add"));
						break;
					case 4:
						setText(bundleHelper.getStringFromBundle("prefs.dialog.metadatatemplates.defaultview.fillmode.remove"));
						break;
					case 5:
						setText(bundleHelper.getStringFromBundle("prefs.dialog.metadatatemplates.defaultview.fillmode.clearvalue"));
						break;
					case 6:
						setText(bundleHelper.getStringFromBundle("prefs.dialog.metadatatemplates.defaultview.fillmode.replaceifempty"));
						break;
					default:
						setText("");
						break;
				}
			}
			else {
				setText("");
			}

			if (isSelected) {
				setBackground(table.getSelectionBackground());
				setForeground(table.getSelectionForeground());
			}
			else {
				setBackground(table.getBackground());
				setForeground(table.getForeground());
			}
			// The label follows the table's enabled state, so disabling the panel also disables
			// the fill-mode text.
			setEnabled(table.isEnabled());
			setOpaque(true);
			return this;
		}
	}

	/**
	 * Cell editor for the fill-mode column.
	 */
	class FillModeCellEditor extends AbstractCellEditor implements TableCellEditor, ActionListener, TableCellRenderer, ChangeListener, FocusListener {

		/**
		 * The combo box returned by the last getTableCellEditorComponent call; getCellEditorValue
		 * uses it to choose the position-to-code mapping.
		 */
		protected JComboBox currentEditor = null;
		protected JComboBox editorComponentGeneric;
		protected JComboBox editorComponentForStrings;
		protected JComboBox editorComponentForMultipleValuesEnumAndCategories;

		private boolean inProgress = false;

		public FillModeCellEditor() {

			// Three lists, because the offered fill modes depend on the field: generic fields get
			// replace, replace-if-empty and clear; strings add append and prepend; multi-value
			// enums and Categories add add and remove. List positions differ from the stored
			// codes, so both directions are mapped explicitly.
			editorComponentGeneric = new SteppedComboBox(new Object[] {
					bundleHelper.getStringFromBundle("prefs.dialog.metadatatemplates.defaultview.fillmode.replace"),
					bundleHelper.getStringFromBundle("prefs.dialog.metadatatemplates.defaultview.fillmode.replaceifempty"),
					bundleHelper.getStringFromBundle("prefs.dialog.metadatatemplates.defaultview.fillmode.clearvalue") });

			editorComponentGeneric.putClientProperty("JComboBox.isTableCellEditor", Boolean.TRUE);
			editorComponentGeneric.setBorder(null);

			editorComponentGeneric.addActionListener(this);

			editorComponentForStrings = new SteppedComboBox(new Object[] {
					bundleHelper.getStringFromBundle("prefs.dialog.metadatatemplates.defaultview.fillmode.replace"),
					bundleHelper.getStringFromBundle("prefs.dialog.metadatatemplates.defaultview.fillmode.replaceifempty"),
					bundleHelper.getStringFromBundle("prefs.dialog.metadatatemplates.defaultview.fillmode.append"),
					bundleHelper.getStringFromBundle("prefs.dialog.metadatatemplates.defaultview.fillmode.prepend"),
					bundleHelper.getStringFromBundle("prefs.dialog.metadatatemplates.defaultview.fillmode.clearvalue") });

			editorComponentForStrings.putClientProperty("JComboBox.isTableCellEditor", Boolean.TRUE);
			editorComponentForStrings.setBorder(null);

			editorComponentForStrings.addActionListener(this);

			editorComponentForMultipleValuesEnumAndCategories = new SteppedComboBox(new Object[] {
					bundleHelper.getStringFromBundle("prefs.dialog.metadatatemplates.defaultview.fillmode.replace"),
					bundleHelper.getStringFromBundle("prefs.dialog.metadatatemplates.defaultview.fillmode.replaceifempty"),
					bundleHelper.getStringFromBundle("prefs.dialog.metadatatemplates.defaultview.fillmode.add"),
					bundleHelper.getStringFromBundle("prefs.dialog.metadatatemplates.defaultview.fillmode.remove"),
					bundleHelper.getStringFromBundle("prefs.dialog.metadatatemplates.defaultview.fillmode.clearvalue") });

			editorComponentForMultipleValuesEnumAndCategories.putClientProperty("JComboBox.isTableCellEditor", Boolean.TRUE);
			editorComponentForMultipleValuesEnumAndCategories.setBorder(null);

			editorComponentForMultipleValuesEnumAndCategories.addActionListener(this);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see javax.swing.CellEditor#getCellEditorValue()
		 */
		@Override
		public Object getCellEditorValue() {
			// Maps the chosen position back to a stored code; in the string list, position 2
			// (append) gives 1 and position 4 (clear) gives 5. No selection, -1, reaches the
			// default and gives 0, replace.
			if (currentEditor == editorComponentForStrings) {
				int index = editorComponentForStrings.getSelectedIndex();
				switch (index) {
					case 1:
						index = 6; // replace if empty
						break;
					case 2:
						index = 1; // append
						break;
					case 3:
						index = 2; // prepend
						break;
					case 4:
						index = 5; // clear
						break;
					default:
						index = 0; // replace
						break;
				}
				return Integer.valueOf(index);
			}
			else if (currentEditor == editorComponentForMultipleValuesEnumAndCategories) {
				int index = editorComponentForMultipleValuesEnumAndCategories.getSelectedIndex();
				switch (index) {
					case 1:
						index = 6; // replace if empty
						break;
					case 2:
						index = 3; // add
						break;
					case 3:
						index = 4; // remove
						break;
					case 4:
						index = 5; // clear
						break;
					default:
						index = 0; // replace
						break;
				}
				return Integer.valueOf(index);
			}
			else if (currentEditor == editorComponentGeneric) {
				int index = editorComponentGeneric.getSelectedIndex();
				switch (index) {
					case 1:
						index = 6; // replace if empty
						break;
					case 2:
						index = 5; // clear
						break;
					default:
						index = 0; // replace
						break;
				}
				return Integer.valueOf(index);
			}
			return null;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see javax.swing.table.TableCellEditor#getTableCellEditorComponent(javax.swing.JTable, java.lang.Object, boolean, int, int)
		 */
		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {

			// Picks the list: multi-value enums (7) and the Categories field first, so Categories
			// gets it despite being a string, then strings, then everything else. A code the list
			// does not offer selects replace, so a string with code 3 (add) shows replace; a
			// non-Integer value clears the selection.
			MetadataTemplateEntry templateEntry = actionTable.getEntry(row);
			int fieldType = templateEntry.getFieldType();
			int valueInterpretation = templateEntry.getValueInterpretation();

			if ((fieldType == Cumulus.FieldTypeEnum && valueInterpretation == 7)
					|| GUID.UID_REC_CATEGORIES.equals(new GUID(templateEntry.getFieldUID()))) {

				if (value instanceof Integer) {
					Integer integer = (Integer) value;
					switch (integer.intValue()) {
						case 6: // replace if empty
							editorComponentForMultipleValuesEnumAndCategories.setSelectedIndex(1);
							break;
						case 3: // add
							editorComponentForMultipleValuesEnumAndCategories.setSelectedIndex(2);
							break;
						case 4: // remove
							editorComponentForMultipleValuesEnumAndCategories.setSelectedIndex(3);
							break;
						case 5: // clear
							editorComponentForMultipleValuesEnumAndCategories.setSelectedIndex(4);
							break;
						default:
							editorComponentForMultipleValuesEnumAndCategories.setSelectedIndex(0);
							break;
					}
				}
				else {
					editorComponentForMultipleValuesEnumAndCategories.setSelectedIndex(-1);
				}
				currentEditor = editorComponentForMultipleValuesEnumAndCategories;
			}
			else if (fieldType == Cumulus.FieldTypeString) {
				if (value instanceof Integer) {
					Integer integer = (Integer) value;
					int modeValue = integer.intValue();
					switch (modeValue) {
						case 1: // append
							editorComponentForStrings.setSelectedIndex(2);
							break;
						case 2: // prepend
							editorComponentForStrings.setSelectedIndex(3);
							break;
						case 6: // replace if empty
							editorComponentForStrings.setSelectedIndex(1);
							break;
						case 5: // clear
							editorComponentForStrings.setSelectedIndex(4);
							break;
						default:
							editorComponentForStrings.setSelectedIndex(0);
							break;
					}
				}
				else {
					editorComponentForStrings.setSelectedIndex(-1);
				}
				currentEditor = editorComponentForStrings;
			}
			else {
				if (value instanceof Integer) {
					Integer integer = (Integer) value;
					switch (integer.intValue()) {
						case 6: // replace if empty
							editorComponentGeneric.setSelectedIndex(1);
							break;
						case 5: // clear
							editorComponentGeneric.setSelectedIndex(2);
							break;
						default:
							editorComponentGeneric.setSelectedIndex(0);
							break;
					}
				}
				else {
					editorComponentGeneric.setSelectedIndex(-1);
				}
				currentEditor = editorComponentGeneric;
			}

			return currentEditor;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			// Choosing a mode ends the edit immediately.
			fireEditingStopped();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
		 */
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			// Used as a renderer, this also moves currentEditor to the rendered row's list.
			return getTableCellEditorComponent(table, value, isSelected, row, column);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
		 */
		@Override
		public void stateChanged(ChangeEvent e) {
			if (!inProgress) {
				fireEditingStopped();
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
		 */
		@Override
		public void focusGained(FocusEvent e) {
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
		 */
		@Override
		public void focusLost(FocusEvent e) {
			fireEditingStopped();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see javax.swing.AbstractCellEditor#stopCellEditing()
		 */
		@Override
		public boolean stopCellEditing() {
			return super.stopCellEditing();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see javax.swing.AbstractCellEditor#cancelCellEditing()
		 */
		@Override
		public void cancelCellEditing() {
			super.cancelCellEditing();
		}
	}

	/**
	 * Date editor that also takes formula text starting with "$now" or "$today", matched
	 * case-insensitively; the additional format handler passes such text through unchanged and
	 * throws ParseException for anything else.
	 */
	static class DateChooser extends FormattedDateChooser {
		public DateChooser() {
			super(true);

			spinner.setBorder(null);
			spinner.getEditor().setBackground(Color.darkGray);
			spinner.getEditor().setOpaque(true);

			setAdditionalFormatHandler(new FormattedDateChooser.AdditionalFormatHandler() {
				public Object stringToValue(String text) throws ParseException {
					if (text.toLowerCase().startsWith("$now") || text.toLowerCase().startsWith("$today")) {
						return text; // ok
					}
					// The ParseException, at offset -1, signals that the text is not a formula.
					throw new ParseException("not a formula", -1);
				}

				public String valueToString(Object value) throws ParseException {
					if (value instanceof String) {
						String text = (String) value;
						if (text.toLowerCase().startsWith("$now") || text.toLowerCase().startsWith("$today")) {
							return text; // ok
						}
					}
					throw new ParseException("not a formula", -1);
				}
			});
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.norridex.common.utils.ui.swing.widgets.datechooser.FormattedDateChooser#getValue()
		 */
		@Override
		public Object getValue() {
			// commit current edit value to the spinner model
			try {
				// Commits text typed into the spinner before reading, so a typed but uncommitted
				// value is returned; a parse failure keeps the previous model value.
				spinner.commitEdit();
			}
			catch (ParseException ignored) {
			}
			return super.getValue();
		}

		/**
		 * Adds a <code>ChangeListener</code> to this date chooser.
		 * 
		 * @param changeListener
		 *            the <code>ChangeListener</code> to be added
		 */
		@Override
		public void addChangeListener(ChangeListener changeListener) {
			super.addChangeListener(changeListener);
		}

		/**
		 * Removes a <code>ChangeListener</code> from this date chooser. If the listener was not added, nothing happens.
		 * 
		 * @param changeListener
		 *            the listener to be removed
		 */
		public void removeChangeListener(ChangeListener changeListener) {
			super.removeChangeListener(changeListener);
		}

		/**
		 * Sets both the visible text and the spinner value to the formula, so the two agree.
		 */
		public void setFormula(String formula) {
			((JSpinner.DefaultEditor) spinner.getEditor()).getTextField().setText(formula);
			spinner.setValue(formula);
		}
	}

	/**
	 * Combo box model of StringEnumWrapper elements with linear lookups by enum ID: getIndexOf
	 * returns the position or -1, getValueOf the name or null.
	 */
	static class MyComboBoxModel extends DefaultComboBoxModel {
		public MyComboBoxModel() {
			super();
		}

		public int getIndexOf(int stringEnumID) {
			int datasize = getSize();
			for (int i = 0; i < datasize; i++) {
				StringEnumWrapper stringEnum = (StringEnumWrapper) getElementAt(i);
				if (stringEnum.getID() == stringEnumID) {
					return i;
				}
			}
			return -1;
		}

		public String getValueOf(int stringEnumID) {
			int datasize = getSize();
			for (int i = 0; i < datasize; i++) {
				StringEnumWrapper stringEnumWrapper = (StringEnumWrapper) super.getElementAt(i);
				if (stringEnumWrapper.getID() == stringEnumID) {
					return stringEnumWrapper.toString();
				}
			}
			return null;
		}
	}

	/**
	 * Get the combo box model for a given record field.
	 * 
	 * @param fieldGUID
	 *            The record field.
	 * @return The record field's enum values as a combo box model.
	 */
	private MyComboBoxModel getEnumModel(GUID fieldGUID) {
		// Returns the cached model for the field or builds it once. The definition comes from the
		// global record field map, or else from the "AssetRecords" layouts of the server's
		// catalogs outside the current collection, where a later match replaces an earlier one. A
		// field with no definition gets an empty model, which is cached too.
		MyComboBoxModel comboBoxModel = comboBoxModels.get(fieldGUID);
		if (comboBoxModel == null) {
			comboBoxModel = new MyComboBoxModel();

			Map<String, FieldDefinition> map = metadataTemplates.getPreferences().getGlobalRecordFieldDefinitionMap();
			FieldDefinition fieldDefinition = map.get(fieldGUID.toString());
			if (fieldDefinition == null) {
				// not in the global map, search the server's other catalogs
				MultiRecordItemCollection multiRecordItemCollection = metadataTemplates.getPreferences().getMultiRecordItemCollection();
				Server server = multiRecordItemCollection.getServer();

				if (server != null) {
					Set<Integer> catalogIDs = server.getCatalogIDs(false, false);
					// Catalogs already in the multi-record collection are removed from the set, so
					// only the other catalogs are opened and searched.
					catalogIDs.removeAll(multiRecordItemCollection.getCatalogIDs());
					for (Integer integer : catalogIDs) {
						int catalogID = integer.intValue();
						Layout layout = server.openCatalog(catalogID).getLayout("AssetRecords");
						if (layout.hasFieldDefinition(fieldGUID)) {
							fieldDefinition = layout.getFieldDefinition(fieldGUID);
						}
					}
				}
			}

			if (fieldDefinition != null) {
				// The default locale is turned into a Cumulus language ID, used both for the list
				// of enum IDs and for their names.
				int cumulusLanguageId = LanguageManager.getCumulusLanguageId(Locale.getDefault());
				List<Integer> enumIDs = fieldDefinition.getStringEnumIDs(cumulusLanguageId);
				for (Integer integer : enumIDs) {
					int enumID = integer.intValue();

					comboBoxModel.addElement(new StringEnumWrapper(enumID, fieldDefinition.getStringEnumName(enumID, cumulusLanguageId)));
				}
			}
			comboBoxModels.put(fieldGUID, comboBoxModel);
		}
		return comboBoxModel;
	}
}
