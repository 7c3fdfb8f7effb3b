/*
 * Swing wizard step that maps columns of a delimited import file onto catalog fields, with each
 * mapping held as an ImportRelation row in an ActionTable. initComponents builds the widgets, and
 * initData must run before the panel is used: it reads the ImportSet from the wizard's shared map,
 * fills the table and checkboxes, opens the file in the viewer and builds the field editor from
 * the current catalog layout. store copies the widget state back into that same ImportSet, puts it
 * into the map and closes the viewer. The add and remove actions change the table and revalidate
 * the wizard, and allowNext reports true only while the table has at least one relation.
 */
package com.norridex.cumulus.ejp.importer.importfromcsv.panels;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.widgets.actiontable.ActionDescriptor;
import com.norridex.common.utils.ui.swing.widgets.actiontable.ActionTable;
import com.norridex.common.utils.ui.swing.wizards.WizardManager;
import com.norridex.common.utils.ui.swing.wizards.WizardPanel;
import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.ItemCollection;
import com.norridex.cumulus.Layout;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.ejp.importengine.datastore.ImportField;
import com.norridex.cumulus.ejp.importengine.datastore.ImportRelation;
import com.norridex.cumulus.ejp.importengine.datastore.ImportSet;
import com.norridex.cumulus.ejp.importer.Importer;
import com.norridex.cumulus.ejp.importer.importfromcsv.AddImportFieldDialog;
import com.norridex.cumulus.ejp.importer.importfromcsv.CumulusFieldEditor;
import com.norridex.cumulus.ejp.importer.importfromcsv.ImportFieldPatternEditor;
import com.norridex.cumulus.ejp.importer.importfromcsv.ImportFileViewer;
import com.norridex.cumulus.ejp.importer.importfromcsv.ImportRelationTableModel;
import com.norridex.cumulus.ejp.importer.importfromcsv.SaveSetDialog;
import com.norridex.cumulus.ui.Application;
import com.norridex.cumulus.ui.CollectionWindow;
import com.norridex.cumulus.utils.LanguageManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class FieldsConfigurationPanel extends WizardPanel {
	
	private static final BundleHelper bundleHelper = 
		BundleHelper.getInstance(FieldsConfigurationPanel.class.getClassLoader(), "importer"); //$NON-NLS-1$
	
	/**
	 * The quotes make the braces literal, so formatting the argument 3 yields "{FIELD_3}";
	 * RelationCreateAction builds its default patterns with this.
	 */
	public static final MessageFormat placeholderFormat = new MessageFormat("'{'FIELD_{0}'}'"); //$NON-NLS-1$
	
	// table headers
	private static final String    TABLE_HEADER_PREVIEW              = bundleHelper.getStringFromBundle("importer.panel.table.header.preview"); //$NON-NLS-1$
	/**
	 * JTable.getColumn looks columns up by identifier, which defaults to the header value, so
	 * these strings must equal the column names the table model reports or getColumn throws
	 * IllegalArgumentException.
	 */
	private static final String    TABLE_HEADER_PATTERN              = bundleHelper.getStringFromBundle("importer.panel.table.header.pattern"); //$NON-NLS-1$
	private static final String    TABLE_HEADER_RELATION             = bundleHelper.getStringFromBundle("importer.panel.table.header.relation"); //$NON-NLS-1$
	private static final String    TABLE_HEADER_FILLMODE             = bundleHelper.getStringFromBundle("importer.panel.table.header.fillmode"); //$NON-NLS-1$
	private static final String    TABLE_HEADER_CUMULUS_FIELD        = bundleHelper.getStringFromBundle("importer.panel.table.header.cumulusfield"); //$NON-NLS-1$
	
	private static final String FILL_MODE_INSERT_BEFORE = bundleHelper.getStringFromBundle("importer.fill.mode.insert.before"); //$NON-NLS-1$
	private static final String FILL_MODE_REPLACE = bundleHelper.getStringFromBundle("importer.fill.mode.replace"); //$NON-NLS-1$
	private static final String FILL_MODE_INSERT_AFTER = bundleHelper.getStringFromBundle("importer.fill.mode.insert.after"); //$NON-NLS-1$
	
	private JTextField delimiterCategoriesText = new JTextField(5);
	private JCheckBox skipFirstLineCheckBox;
	private JCheckBox createRecordForNoExistingRecordCheckBox;
	private ImportFileViewer fileViewer;
	/**
	 * Stays null until initData runs; the Save As listener, saveValues and getCumulusFields all
	 * dereference it.
	 */
	private ImportSet importSet = null;
	private ActionTable<ImportRelation> importRelationActionTable = null;
	private ImportRelationTableModel importRelationTableModel;
	private Importer importerParent = null;
	private WizardManager wizardManager = null;
	/**
	 * Backs allowNext; it is recomputed from the row count after every load, add and remove.
	 */
	private boolean isImportRelationConfigured = false;
	/**
	 * Created in initData rather than initComponents, because the field list depends on the set's
	 * table name; RelationCreateAction reads its first entry as the default target field.
	 */
	private CumulusFieldEditor cumulusFieldEditor;
	/**
	 * Constructor
	 */
	public FieldsConfigurationPanel(ItemCollection itemCollection, Importer importer, WizardManager wizardManager) {
		super();
		this.importerParent = importer;
		this.wizardManager = wizardManager;
		initComponents(itemCollection);
	}
	
	/**
	 * Instantiate and layout all the components
	 */
	public void initComponents(ItemCollection itemCollection) {
		
		// Clears any earlier components so that a repeated call rebuilds the panel instead of
		// stacking a second copy of every widget.
		removeAll();
		
		setLayout(new GridBagLayout());
		
		// Grid row counter; each add uses row++ so the next component lands on the line below.
		int row = 0;
		
		fileViewer = new ImportFileViewer();
		
		skipFirstLineCheckBox = new JCheckBox(bundleHelper.getStringFromBundle("importer.panel.skip.first.line")); //$NON-NLS-1$
		createRecordForNoExistingRecordCheckBox = new JCheckBox(bundleHelper.getStringFromBundle("importer.panel.create.record.for.no.existing.record")); //$NON-NLS-1$
		
		add(skipFirstLineCheckBox, new GridBagConstraints(0, row++, 1, 1, 0.0d, 0.0d,
			GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
		
		add(createRecordForNoExistingRecordCheckBox, new GridBagConstraints(0, row++,
			1, 1, 0.0d, 0.0d, GridBagConstraints.WEST, GridBagConstraints.NONE,
			new Insets(0, 10, 0, 0), 0, 0));
		
		importRelationTableModel = new ImportRelationTableModel(itemCollection);
		
		ArrayList <ActionDescriptor> importRelationActionsList = new ArrayList <ActionDescriptor> (2);
		
		importRelationActionsList.add(new ActionDescriptor(new RelationCreateAction(), false));
		importRelationActionsList.add(new ActionDescriptor(new RelationRemoveAction(), true));
		
		importRelationActionTable = new ActionTable<ImportRelation>(importRelationTableModel,
			0, importRelationActionsList, 0, bundleHelper);
		
		// The preview and pattern column must have a specific renderer (editor), since they require access to table information
		importRelationActionTable.getTable().getColumn(TABLE_HEADER_PREVIEW)
			.setCellRenderer(new ImportFieldPatternEditor(fileViewer, importRelationActionTable.getTable()));
		// Renderer and editor get separate ImportFieldPatternEditor instances, both given the file
		// viewer and the table.
		importRelationActionTable.getTable().getColumn(TABLE_HEADER_PATTERN)
				.setCellEditor(new ImportFieldPatternEditor(fileViewer, importRelationActionTable.getTable()));
		
		// Only an editor is set here; the cell is drawn by the table's default renderer until
		// editing starts.
		importRelationActionTable.getTable().getColumn(TABLE_HEADER_RELATION)
			.setCellEditor(new ImportRelationEditor());
		
		// fillMode editor
		importRelationActionTable.getTable().getColumn(TABLE_HEADER_FILLMODE)
			.setCellEditor(new FillModeEditor());
		// A second FillModeEditor instance acts as renderer, so painting other cells never touches
		// the combo box of the cell being edited.
		importRelationActionTable.getTable().getColumn(TABLE_HEADER_FILLMODE)
			.setCellRenderer(new FillModeEditor()); // the same class can be used as a renderer
		
		// the table grows to take all remaining space
		add(importRelationActionTable, new GridBagConstraints(0, row++, 2, 1, 1.0d, 1.0d,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 10, 0, 5), 0, 0));

		// Is there a category delimiter in our CSV file?
		add(new JLabel(bundleHelper.getStringFromBundle("importer.panel.fields.label.category.delimiter")), new GridBagConstraints(0, row,
				1, 1, 0.0d, 0.0d,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
		// The delimiter field spans three columns and takes all the horizontal weight, so it
		// stretches with the window.
		add(delimiterCategoriesText, new GridBagConstraints(1, row++, 3, 1, 1.0d, 0.0d,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 5), 0, 0));
		
		// Ask for set's name and save it
		JButton saveButton = new JButton(bundleHelper.getStringFromBundle("importer.button.saveas")); //$NON-NLS-1$
		
		// Dialog input is written to the set only after OK: saveValues runs first so the saved set
		// holds the current table and checkbox state, while Cancel leaves importSet untouched.
		saveButton.addActionListener(new ActionListener() {
			
			/*
			 * (non-Javadoc)
			 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
			 */
			public void actionPerformed(ActionEvent e) {
				// Ask for set's name
				SaveSetDialog dlg = new SaveSetDialog(null, true);
				dlg.setTitle(bundleHelper.getStringFromBundle("importer.dialog.title.saveas")); //$NON-NLS-1$
				dlg.setText(importSet.getName());
				dlg.setShared(importSet.isShared());
				dlg.showDialogAndKeepMinimumSize();
				if (dlg.isDoneWithOk()) {
					 // Store changes made in GUI.
					saveValues();
					// Save the set
					importerParent.saveSet(importSet, dlg.getText(), dlg.isShared());
				}
			}
		});
		add(saveButton, new GridBagConstraints(0, row++, 1, 1, 0.0d, 0.0d, GridBagConstraints.WEST, GridBagConstraints.NONE,
			new Insets(10, 10, 10, 10), 0, 0));
		
		add(new JLabel(bundleHelper.getStringFromBundle("importer.panel.label.right.click")),
			new GridBagConstraints(0, row++, 2, 1, 0.0d, 0.0d,
			GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 10, 10), 0, 0));
	}
	
	/**
	 * @see com.norridex.common.utils.ui.swing.wizards.WizardPanel#getTitleHeader()
	 */
	public String getTitleHeader() {
		return bundleHelper.getStringFromBundle("importer.panel.fields.title.header"); //$NON-NLS-1$
	}
	
	/**
	 * @see com.norridex.common.utils.ui.swing.wizards.WizardPanel#getTitleDescription()
	 */
	public String getTitleDescription() {
		return bundleHelper.getStringFromBundle("importer.panel.fields.title.description"); //$NON-NLS-1$
	}
	
	/**
	 * Initializes the controls with the values from the data Map.
	 */
	public void initData(WizardManager wizardManager, Map data) {
		
		// Uses the same key that store writes. A missing entry leads to a NullPointerException on
		// the next line, and an object of another type leads to a ClassCastException.
		this.importSet = (ImportSet) data.get("ImportSet"); //$NON-NLS-1$
		
		List<ImportRelation> relations = importSet.getRelationList();
		// When the set has no relation list, the rows already in the table are left as they are.
		if (relations != null) {
			int rowCount = importRelationTableModel.getRowCount();
			// Removing from the last index down means each removal leaves the indexes still to be
			// visited unchanged.
			for (int i = rowCount - 1; i >= 0; i--) {
				importRelationTableModel.removeElement(i);
			}
			for (int i = 0; i < relations.size(); i++) {
				importRelationTableModel.addElement(relations.get(i));
			}
		}
		delimiterCategoriesText.setText(importSet.getCategoryDelimiter());
		skipFirstLineCheckBox.setSelected(importSet.getSkipFirstLine());
		createRecordForNoExistingRecordCheckBox.setSelected(importSet.getCreateRecordForNoExistingRecord());
		String importFilePath = this.importSet.getImportFilePath();
		// If opening fails, the user sees a message with the path the viewer reports and loading
		// continues with the remaining steps.
		if (importFilePath != null) {
			try {
				this.fileViewer.openFile(new File(importFilePath), this.importSet.getDelimiter(), this.importSet.getCharacterEncoding());
			} catch (IOException e) {
				JOptionPane.showMessageDialog(null, bundleHelper.getStringFromBundle("importer.error.dialog.fileopen", new Object[] {this.fileViewer.getImportFilePath()}));
			}
		}
		// Rebuilt on every load because getCumulusFields picks the layout from the current set's
		// table name.
		cumulusFieldEditor = new CumulusFieldEditor(getCumulusFields());
		importRelationActionTable.getTable().getColumn(TABLE_HEADER_CUMULUS_FIELD).setCellEditor(cumulusFieldEditor);
		// A set loaded with at least one relation lets the user go straight to the next step.
		isImportRelationConfigured = importRelationTableModel.getRowCount() > 0;
	}
	
	/**
	 * Get the text to be used on the button that advances the panel.
	 */
	public String getNextButtonLabel() {
		return bundleHelper.getStringFromBundle("importer.panel.button.start"); //$NON-NLS-1$
	}
	
	/**
	 * Get the text to be used on the button that goes back to the previous
	 * panel.
	 */
	public String getPreviousButtonLabel() {
		return bundleHelper.getStringFromBundle("importer.panel.button.previous"); //$NON-NLS-1$
	}
	
	/**
	 * Get the text to be used on the button that ends the wizard.
	 */
	public String getCancelButtonLabel() {
		return bundleHelper.getStringFromBundle("importer.panel.button.cancel"); //$NON-NLS-1$
	}
	
	/**
	 * Pushes the widget state into importSet; both the Save As button and store rely on it so that
	 * neither works from stale values.
	 */
	private void saveValues() {
		importSet.setRelationList(importRelationTableModel.getValues());
		importSet.setCategoryDelimiter(delimiterCategoriesText.getText());
		importSet.setSkipFirstLine(skipFirstLineCheckBox.isSelected());
		importSet.setCreateRecordForNoExistingRecord(createRecordForNoExistingRecordCheckBox.isSelected());
	}

	/** 
	 * @see com.norridex.common.utils.ui.swing.wizards.WizardPanel#store(java.util.Map)
	 */
	public void store(Map map) {
		// Values are saved before the set is published to the map, so later wizard steps see the
		// edited relations.
		saveValues();
		map.put("ImportSet", importSet); //$NON-NLS-1$
		map.put("NewSet", Boolean.FALSE); //$NON-NLS-1$
		// Releases the viewer's file; initData reopens it if the user comes back to this panel.
		fileViewer.closeFile();
	}

	/**
	 * @see com.norridex.common.utils.ui.swing.wizards.WizardPanel#allowNext()
	 */
	public boolean allowNext() {
		// Derived from the relation table, not from the pattern or field contents of its rows.
		return isImportRelationConfigured;
	}
	
	/**
	 *
	 * Add a new relation
	 *
	 */
	private class RelationCreateAction extends AbstractAction {
		public RelationCreateAction() {
			super(bundleHelper.getStringFromBundle("importer.panel.button.add")); //$NON-NLS-1$
		}
		
		/**
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		public void actionPerformed(ActionEvent e) {
			// The dialog shares this panel's file viewer, so the selection read below comes from
			// the same table the pattern editors use.
			AddImportFieldDialog dlg = new AddImportFieldDialog(null, true, fileViewer);
			dlg.setTitle(bundleHelper.getStringFromBundle("importer.dialog.title.importfield")); //$NON-NLS-1$
			dlg.showDialogAndKeepMinimumSize(new Dimension(400, 300));
			if (dlg.isDoneWithOk()) {
				// An index of -1 means nothing was chosen, so the table and the next-button state
				// are left alone.
				int selectedIndex = dlg.getSelectedIndex();
				if (selectedIndex != -1) {
					// Each selected row index becomes one relation: selecting rows 0 and 2 adds
					// "{FIELD_0}" and "{FIELD_2}", both with RELATION_INTO, the first field
					// offered by the field editor and the REPLACE fill mode.
					int[] rows = dlg.getFileViewer().getTable().getSelectedRows();
					if (rows != null && rows.length > 0) {
						for (int row : rows) {
							importRelationTableModel.addElement(new ImportRelation(placeholderFormat.format(new Object[] {Integer.valueOf(row)}), Importer.RELATION_INTO, (ImportField) cumulusFieldEditor.getFirstObject(), ImportSet.FillMode.REPLACE));
						}
					}
					// Recomputed and followed by revalidate so the wizard can re-query allowNext.
					isImportRelationConfigured = importRelationTableModel.getRowCount() > 0;
					wizardManager.revalidate();
				}
			}
		}
	}
	
	/**
	 *
	 * Remove an existing relation
	 *
	 */
	private class RelationRemoveAction extends AbstractAction {
		public RelationRemoveAction() {
			super(bundleHelper.getStringFromBundle("importer.button.remove")); //$NON-NLS-1$
		}
		
		/**
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		public void actionPerformed(ActionEvent e) {
			// Removes whatever entry the ActionTable reports as selected, then refreshes the
			// next-button state the same way as the add action.
			importRelationTableModel.removeElement(importRelationActionTable.getSelectedEntry());
			isImportRelationConfigured = importRelationTableModel.getRowCount() > 0;
			wizardManager.revalidate();
		}
	}
	
	/**
	 * One combo box serves as both editor and renderer for the relation column, and the cell value
	 * is the selected string itself.
	 */
	private class ImportRelationEditor extends AbstractCellEditor implements TableCellRenderer, TableCellEditor {
		
		private JComboBox editorComponent = new JComboBox(new String[] {Importer.RELATION_EQUALS, Importer.RELATION_INTO});
		
		/*
		 * (non-Javadoc)
		 * @see javax.swing.CellEditor#getCellEditorValue()
		 */
		public Object getCellEditorValue() {
			return editorComponent.getSelectedItem();
		}
		
		/*
		 * (non-Javadoc)
		 * @see javax.swing.table.TableCellEditor#getTableCellEditorComponent(javax.swing.JTable, java.lang.Object, boolean, int, int)
		 */
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			// For this uneditable combo box, a value that is not one of the two relation strings
			// leaves the previous selection unchanged.
			editorComponent.setSelectedItem(value);
			return editorComponent;
		}
		
		/*
		 * (non-Javadoc)
		 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
		 */
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			// Rendering reuses the editor path, so every cell is drawn as a combo box showing its
			// value.
			return getTableCellEditorComponent(table, value, isSelected, row, column);
		}
	}
	
	/**
	 * Cell values for the fill-mode column are Integers: the editor stores the combo index, and
	 * the renderer turns ids back into labels.
	 */
	private class FillModeEditor extends AbstractCellEditor implements TableCellRenderer, TableCellEditor {
		/**
		 * The label order fixes the stored value: index 0 is insert-before, 1 replace and 2
		 * insert-after.
		 */
		private JComboBox editorComponent = new JComboBox(new String[] {FILL_MODE_INSERT_BEFORE, FILL_MODE_REPLACE, FILL_MODE_INSERT_AFTER});
		private JLabel displayComponent = new JLabel();
		
		/*
		 * (non-Javadoc)
		 * @see javax.swing.CellEditor#getCellEditorValue()
		 */
		public Object getCellEditorValue() {
			// Returns the selection index autoboxed as an Integer, or -1 when nothing is selected.
			return editorComponent.getSelectedIndex();
		}
		
		/*
		 * (non-Javadoc)
		 * @see javax.swing.table.TableCellEditor#getTableCellEditorComponent(javax.swing.JTable, java.lang.Object, boolean, int, int)
		 */
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			// An Integer selects that index, and anything else clears the selection; an Integer
			// below -1 or above 2 makes JComboBox throw IllegalArgumentException.
			if (value instanceof Integer) {
				Integer integer = (Integer) value;
				editorComponent.setSelectedIndex(integer);
			} else {
				editorComponent.setSelectedIndex(-1);
			}
			return editorComponent;
		}
		
		/*
		 * (non-Javadoc)
		 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
		 */
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			// Non-editable cells are drawn blank whatever their value.
			if (table.isCellEditable(row, column)) {
				displayComponent.setText(value == null ? "" : value.toString()); //$NON-NLS-1$
				if (value instanceof Integer) {
					Integer integer = (Integer) value;
					int i = integer.intValue();
					// Compares the stored number with each FillMode id; for example, a value equal
					// to REPLACE.getId() shows the replace label, and a number matching no id
					// shows nothing.
					if (i == ImportSet.FillMode.REPLACE.getId()) {
						displayComponent.setText(FILL_MODE_REPLACE);
					} else if (i == ImportSet.FillMode.INSERT_BEFORE.getId()) {
						displayComponent.setText(FILL_MODE_INSERT_BEFORE);
					} else if (i == ImportSet.FillMode.INSERT_AFTER.getId()) {
						displayComponent.setText(FILL_MODE_INSERT_AFTER);
					} else {
						displayComponent.setText(""); //$NON-NLS-1$
					}
				} else {
					displayComponent.setText(""); //$NON-NLS-1$
				}
			} else {
				displayComponent.setText(""); //$NON-NLS-1$
			}
			// Copies the table's selection or normal colors, because a renderer component does not
			// pick them up by itself.
			if (isSelected) {
				displayComponent.setBackground(table.getSelectionBackground());
				displayComponent.setForeground(table.getSelectionForeground());
			} else {
				displayComponent.setBackground(table.getBackground());
				displayComponent.setForeground(table.getForeground());
			}
			displayComponent.setEnabled(table.isEnabled());
			// A JLabel is transparent by default, so without this its background color would not
			// be painted.
			displayComponent.setOpaque(true);
			return displayComponent;
		}
	}
	
	/**
	 * Builds the choices for the field column from the layout of the first catalog in the current
	 * collection window's main record pane.
	 */
	private ArrayList<ImportField> getCumulusFields() {
		
		ArrayList<ImportField> recordFields = new ArrayList<ImportField>();
		
		CollectionWindow collectionWindow = Application.getInstance().getCurrentCollectionWindow();
		MultiItemCollection multiItemCollection = collectionWindow.getMainRecordPane().getMultiItemCollection();
		
		// Only the first catalog ID is read; fields of any further catalogs in the collection are
		// not offered.
		Catalog catalog = multiItemCollection.getItemCollection((Integer) multiItemCollection.getCatalogIDs().get(0)).getCatalog();
		Layout layout = null;
		// An exact match on "AssetRecords" selects the record layout, and every other table name,
		// including one in different case, falls back to the Categories layout.
		if (importSet.getTableName().equals("AssetRecords")) { //$NON-NLS-1$
			layout = catalog.getLayout("AssetRecords"); //$NON-NLS-1$
		} else {
			layout = catalog.getLayout("Categories"); //$NON-NLS-1$
		}
		Set<GUID> fieldUIDs = layout.getFieldUIDs();
		
		// Field names are taken in the catalog language matching the JVM's default locale, so the
		// list follows the machine's locale setting.
		int cumulusLanguageId = LanguageManager.getCumulusLanguageId(Locale.getDefault());
		for (GUID fieldUID : fieldUIDs) {
			FieldDefinition fieldDefinition = layout.getFieldDefinition(fieldUID);
			recordFields.add(new ImportField(fieldDefinition.getFieldUID(), fieldDefinition.getName(cumulusLanguageId)));
		}
		
		// Sorted by ImportField's own ordering, which also decides which field getFirstObject
		// returns as the default in RelationCreateAction.
		Collections.sort(recordFields);
		
		return recordFields;
	}
	
}
