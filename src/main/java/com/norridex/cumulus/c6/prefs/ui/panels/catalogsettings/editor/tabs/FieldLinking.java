/*
 * Provides the Swing panel of the field editor that sets how a catalog field is filled from linked
 * module fields. The upper section has checkboxes for when linking runs (adding, updating,
 * saving). String fields other than the categories field also get a read-all or read-one choice. A
 * middle table pairs registry fields that match this field by GUID or name with the field's stored
 * matching links, plus one row per installed asset metadata module. A lower table lists the
 * additional links, with Add and Remove actions. Every control writes straight into the
 * CatalogField or its two FieldLinkingList objects, which are read once from the dialog in the
 * constructor. Rows are matched by a key made of the module GUID string followed by the field GUID
 * string.
 */
package com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor.tabs;

import com.norridex.common.utils.generic.FieldTypesHelper;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.tables.DefaultTableModel;
import com.norridex.common.utils.ui.swing.tables.TableRendererEditor;
import com.norridex.common.utils.ui.swing.tables.TableRenderingHints;
import com.norridex.common.utils.ui.swing.tables.TableSorter;
import com.norridex.common.utils.ui.swing.widgets.actiontable.ActionDescriptor;
import com.norridex.common.utils.ui.swing.widgets.actiontable.ActionTable;
import com.norridex.cumulus.Cumulus;
import com.norridex.cumulus.FieldListEntry;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.c6.prefs.ui.Preferences;
import com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor.FieldEditorDialog;
import com.norridex.cumulus.c6.prefs.ui.utils.FieldDescriptor;
import com.norridex.cumulus.c6.prefs.ui.utils.FieldListEntryFieldDescriptor;
import com.norridex.cumulus.c6.prefs.ui.utils.ui.dialogs.addfield.AddFieldDialog;
import com.norridex.cumulus.c6.prefs.ui.utils.ui.dialogs.addfield.DefaultFieldProvider;
import com.norridex.cumulus.modules.Module;
import com.norridex.cumulus.modules.ModuleRegistry;
import com.norridex.cumulus.prefs.CatalogField;
import com.norridex.cumulus.prefs.CatalogFieldList;
import com.norridex.cumulus.prefs.CatalogLinkedField;
import com.norridex.cumulus.prefs.FieldLinkingList;
import com.norridex.cumulus.utils.InvalidParameterException;
import com.norridex.cumulus.utils.Str;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellRenderer;

/**
 * Panel for one catalog field; all edits are applied immediately to the shared CatalogField
 * instead of being collected and committed later.
 */
public class FieldLinking extends JPanel
{
    /**
     * Resolves every label, header and icon of this panel from the "preferences" bundle.
     */
    private static final BundleHelper bundleHelper = BundleHelper.getInstance(
            FieldLinking.class.getClassLoader(), "preferences");

    /**
     * Used only by the Add dialog's provider to decide whether a module field's type and value
     * interpretation can be assigned to this catalog field.
     */
    private static FieldTypesHelper fieldTypesHelper = FieldTypesHelper.getInstance(
            FieldLinking.class.getClassLoader(), "preferences");

    /**
     * Source of the catalog field, the field list, the preferences/session and the catalog; it is
     * also the parent and the window brought back to front after adding.
     */
    private FieldEditorDialog fieldEditorDialog;

    /**
     * Header texts act both as column names and as identifiers for getColumn lookups, so the
     * active and category-target columns are located by these exact strings.
     */
    private static final String TABLE_HEADER_ACTIVE = bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.linking.table.header.active.label", false);
    private static final String TABLE_HEADER_MODULE = bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.linking.table.header.module.label", false);
    private static final String TABLE_HEADER_FIELD = bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.linking.table.header.field.label", false);
    private static final String TABLE_HEADER_CATEGORY_TARGET = bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.linking.table.header.categorytarget.label", false);


    /**
     * Table of matching links; ActivatorAction reads its selection, and it stays null until
     * initComponents assigns it.
     */
    private ActionTable<LinkedField> actionTable;
    /**
     * Table of additional links, the target of AddAction and RemoveAction.
     */
    private ActionTable<LinkedField> actionTableAdditional;

    private CatalogField catalogField;
    /**
     * Stored matching links; entries are read from it and new links for unpaired registry fields
     * and modules are created through it.
     */
    private FieldLinkingList matchingFieldsList;
    /**
     * Auto-activate checkbox; its state is also the active flag given to links newly created while
     * the matching table is built.
     */
    private JCheckBox activateNewModules;
    /**
     * Stored additional links, read to fill the lower table and changed by AddAction and
     * RemoveAction.
     */
    private FieldLinkingList additionalFieldsList;

    /**
     * The catalog field and both linking lists are read before initComponents because the table
     * building and all listeners use these fields.
     */
    public FieldLinking(FieldEditorDialog fieldEditorDialog)
    {
        this.fieldEditorDialog = fieldEditorDialog;
        this.catalogField = fieldEditorDialog.getCatalogField();
        this.matchingFieldsList = catalogField.getMatchingFieldLinkingList();
        this.additionalFieldsList = catalogField.getAdditionalFieldLinkingList();

        initComponents();
    }

    /**
     * Builds the three sections top to bottom and wires each control to write its value straight
     * into the catalog field or the linking lists.
     */
    private void initComponents()
    {
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        JPanel contentPanel = new JPanel(new GridBagLayout());

        ///// Upper Part : Adding, Editing, Saving

        JPanel content = new JPanel(new GridBagLayout());
        // Read-all/read-one radios exist only for string fields that are not the categories field;
        // otherwise the radio variables stay null and the listeners below null-check them.
        boolean isCategoriesField = GUID.UID_REC_CATEGORIES.equals(catalogField.getGUID());
        boolean isStringField = (catalogField.getFieldType() == Cumulus.FieldTypeString);
        // Example: a string field with a GUID other than UID_REC_CATEGORIES gets the radios, while
        // the categories field or a numeric field gets the plain checkboxes only.
        boolean hasReadOneReadAllOptions = isStringField && !isCategoriesField;
        JRadioButton radioAddReadAll = null;
        JRadioButton radioAddReadOne = null;
        int row = 0;
        // Initial state comes from the stored whenAdding flag; its listener further down also
        // enables or disables the adding radios.
        JCheckBox checkAdding = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.linking.whenadding.label", false), catalogField.getWhenAdding());
        content.add(checkAdding, new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new java.awt.Insets(0, 0, 0, 0), 0, 0));
        if (hasReadOneReadAllOptions)
        {
            // Inside this branch isStringField is true and isCategoriesField false, so read-all
            // starts selected exactly when getReadAllWhenAdding() is true.
            radioAddReadAll = new JRadioButton(bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.linking.whenaddingreadall.label", false), (catalogField.getReadAllWhenAdding() && isStringField) || isCategoriesField);
            radioAddReadAll.setEnabled(checkAdding.isSelected());
            content.add(radioAddReadAll, new GridBagConstraints(1, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new java.awt.Insets(0, 0, 0, 0), 0, 0));
            // By the same reduction this is simply the negation of getReadAllWhenAdding(), so
            // exactly one radio of the pair starts selected.
            radioAddReadOne = new JRadioButton(bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.linking.whenaddingreadone.label", false), !catalogField.getReadAllWhenAdding() && !isCategoriesField || !isStringField);
            radioAddReadOne.setEnabled(!isCategoriesField && checkAdding.isSelected());
            content.add(radioAddReadOne, new GridBagConstraints(2, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new java.awt.Insets(0, 0, 0, 0), 0, 0));
            // The group makes the pair exclusive. Selecting read-one deselects read-all and fires
            // an item event on read-all, so the single listener on read-all records both choices.
            ButtonGroup readAdd = new ButtonGroup();
            readAdd.add(radioAddReadAll);
            readAdd.add(radioAddReadOne);
            // A final copy is needed for the anonymous listener because radioAddReadAll is
            // reassigned after its null initialisation.
            final JRadioButton radioAddReadAll1 = radioAddReadAll;
            radioAddReadAll.addItemListener(new ItemListener()
            {

                public void itemStateChanged(ItemEvent e)
                {
                    catalogField.setReadAllWhenAdding(radioAddReadAll1.isSelected());
                }

            });
        }
        // Glue in column 3 with weightx 1 takes the spare width so the checkbox and radios stay
        // packed to the left; row++ moves on to the next row.
        content.add(Box.createHorizontalGlue(), new GridBagConstraints(3, row++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new java.awt.Insets(0, 0, 0, 0), 0, 0));

        JCheckBox checkUpdating = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.linking.whenupdating.label", false), catalogField.getWhenUpdating());
        content.add(checkUpdating, new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new java.awt.Insets(0, 0, 0, 0), 0, 0));
        JRadioButton radioUpdateReadAll = null;
        JRadioButton radioUpdateReadOne = null;
        if (hasReadOneReadAllOptions)
        {
            // Same rule as for adding: within this branch the initial selection reduces to
            // getReadAllWhenUpdating().
            radioUpdateReadAll = new JRadioButton(bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.linking.whenupdatingreadall.label", false), catalogField.getReadAllWhenUpdating() || isCategoriesField);
            radioUpdateReadAll.setEnabled(checkUpdating.isSelected());
            content.add(radioUpdateReadAll, new GridBagConstraints(1, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new java.awt.Insets(0, 0, 0, 0), 0, 0));
            radioUpdateReadOne = new JRadioButton(bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.linking.whenupdatingreadone.label", false), !catalogField.getReadAllWhenUpdating() && !isCategoriesField);
            radioUpdateReadOne.setEnabled(!isCategoriesField && checkUpdating.isSelected());
            content.add(radioUpdateReadOne, new GridBagConstraints(2, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new java.awt.Insets(0, 0, 0, 0), 0, 0));
            // Exclusive pair; as with adding, only the read-all button carries a listener, and
            // deselection events keep the stored flag in sync.
            ButtonGroup readUpddate = new ButtonGroup();
            readUpddate.add(radioUpdateReadAll);
            readUpddate.add(radioUpdateReadOne);
            final JRadioButton radioUpdateReadAll1 = radioUpdateReadAll;
            radioUpdateReadAll.addItemListener(new ItemListener()
            {

                public void itemStateChanged(ItemEvent e)
                {
                    catalogField.setReadAllWhenUpdating(radioUpdateReadAll1.isSelected());
                }

            });
        }
        content.add(Box.createHorizontalGlue(), new GridBagConstraints(3, row++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new java.awt.Insets(0, 0, 0, 0), 0, 0));

        // The clear option is indented by a 15-pixel left inset and is only enabled while updating
        // is checked, matching the listener on checkUpdating.
        final JCheckBox clearBeforeUpdating = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.linking.whenupdating.clear.label"), catalogField.getClearWhenUpdating());
        content.add(clearBeforeUpdating, new GridBagConstraints(0, row++, 3, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new java.awt.Insets(0, 15, 0, 0), 0, 0));
        clearBeforeUpdating.setEnabled(checkUpdating.isSelected());

        JCheckBox checkSaving = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.linking.whensaving.label", false), catalogField.getWhenSaving());
        content.add(checkSaving, new GridBagConstraints(0, row++, 3, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new java.awt.Insets(0, 0, 0, 0), 0, 0));

        content.setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.linking.linking.border.label", false)));

        // Final copies of possibly null radios for the adding listener; they are null whenever
        // hasReadOneReadAllOptions is false.
        final JRadioButton radioAddReadOne1 = radioAddReadOne;
        final JRadioButton radioAddReadAll2 = radioAddReadAll;
        // Stores the adding flag and enables the adding radios to match; read-one is also kept
        // disabled for the categories field.
        checkAdding.addItemListener(new ItemListener()
        {

            public void itemStateChanged(ItemEvent e)
            {
                boolean selected = checkAdding.isSelected();
                catalogField.setWhenAdding(selected);
                if (radioAddReadAll2 != null)
                {
                    radioAddReadAll2.setEnabled(selected);
                }
                if (radioAddReadOne1 != null)
                {
                    radioAddReadOne1.setEnabled(!isCategoriesField && selected);
                }
            }

        });

        final JRadioButton radioUpdateReadOne1 = radioUpdateReadOne;
        final JRadioButton radioUpdateReadAll2 = radioUpdateReadAll;
        // Stores the updating flag and enables the clear option and both updating radios together
        // with it.
        checkUpdating.addItemListener(new ItemListener()
        {

            public void itemStateChanged(ItemEvent e)
            {
                boolean selected = checkUpdating.isSelected();
                catalogField.setWhenUpdating(selected);
                clearBeforeUpdating.setEnabled(selected);
                if (radioUpdateReadOne1 != null)
                {
                    radioUpdateReadOne1.setEnabled(!isCategoriesField && selected);
                }
                if (radioUpdateReadAll2 != null)
                {
                    radioUpdateReadAll2.setEnabled(selected);
                }
            }

        });
        // Stores the clear-before-updating choice directly on the catalog field.
        clearBeforeUpdating.addItemListener(new ItemListener()
        {

            public void itemStateChanged(ItemEvent e)
            {
                catalogField.setClearWhenUpdating(clearBeforeUpdating.isSelected());
            }

        });
        checkSaving.addItemListener(new ItemListener()
        {

            public void itemStateChanged(ItemEvent e)
            {
                catalogField.setWhenSaving(checkSaving.isSelected());
            }

        });

        ///// Matching Fields

        JPanel contentLinkMatchingFields = new JPanel(new GridBagLayout());

        // Toolbar actions of the matching table; only the activate/deactivate toggle is offered
        // there.
        List<ActionDescriptor> actions = new ArrayList<ActionDescriptor>(5);
        ActivatorAction activatorAction = new ActivatorAction();
        actions.add(new ActionDescriptor(activatorAction, true, true));
        // Must be created before the entries below, because each newly created link takes its
        // active state from this checkbox's initial selection.
        activateNewModules = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.linking.linkmatching.autoactivatenew.label", false), catalogField.getAutoExtendMatchingFieldList());
        activateNewModules.addItemListener(new ItemListener()
        {
            /**
             * {@inheritDoc}
             *
             * @see ItemListener#itemStateChanged(ItemEvent)
             */
            public void itemStateChanged(ItemEvent e)
            {
                catalogField.setAutoExtendMatchingFieldList(activateNewModules.isSelected());
            }
        });

        // Rows come in a fixed order: registry fields already linked, then registry fields not yet
        // linked, then metadata modules, then stored links that nothing else claimed.
        List<LinkedField> entries = new ArrayList<LinkedField>();

        // Add matching fields first
        List<FieldListEntry> matchingFound = getMatchingFields();
        // Stored links are indexed by the module-then-field key and removed from the map once
        // claimed, so that only unclaimed links are left for the last loop.
        List<CatalogLinkedField> matchingLinked = matchingFieldsList.getCatalogLinkedFields();
        Map<String, CatalogLinkedField> matchingLinkedMap = new HashMap<String, CatalogLinkedField>(matchingLinked.size());
        for (CatalogLinkedField linkedField : matchingLinked)
        {
            matchingLinkedMap.put(linkedField.getModuleGUID().toString() + linkedField.getFieldGUID().toString(), linkedField);
        }
        // First pass pairs each matching registry field with its stored link and drops it from
        // matchingFound, so the next pass sees only fields without a stored link.
        for (Iterator iterator = matchingFound.iterator(); iterator.hasNext();)
        {
            FieldListEntry fieldListEntry = (FieldListEntry)iterator.next();
            // Example: a stored link with module GUID A and field GUID B has key "AB"; a registry
            // entry for module A, field B removes and reuses it.
            CatalogLinkedField catalogLinkedField = matchingLinkedMap.remove(fieldListEntry.getModuleClassUID().toString() + fieldListEntry.getFieldUID().toString());
            if (catalogLinkedField != null)
            {
                entries.add(new LinkedField(fieldListEntry, catalogLinkedField));
                iterator.remove();
            }
        }
        // Second pass creates a link for each remaining matching registry field; it starts active
        // only if the auto-activate checkbox is selected.
        for (Iterator iterator = matchingFound.iterator(); iterator.hasNext();)
        {
            FieldListEntry fieldListEntry = (FieldListEntry)iterator.next();
            CatalogLinkedField catalogLinkedField = matchingFieldsList.createCatalogLinkedField(fieldListEntry.getModuleClassUID(), fieldListEntry.getModuleName(), fieldListEntry.getFieldUID(), fieldListEntry.getName());
            catalogLinkedField.setActive(activateNewModules.isSelected());
            entries.add(new LinkedField(fieldListEntry, catalogLinkedField));
            iterator.remove();
        }
        // Add fields for installed Asset Metadata Modules
        Collection<Module> metadataModules = ModuleRegistry.getInstance().getAssetMetadataModules(fieldEditorDialog.getPreferences().getCumulusSession());
        for (Iterator<Module> iterator = metadataModules.iterator(); iterator.hasNext();)
        {
            Module metadataModule = iterator.next();
            String moduleClassUIDString = metadataModule.getID();
            GUID moduleClassUID = new GUID(moduleClassUIDString);
            GUID fieldUID = catalogField.getGUID();
            // Concatenating the GUID calls its toString, so this key has the same
            // module-then-field form as the map keys built above.
            CatalogLinkedField catalogLinkedField = matchingLinkedMap.remove(moduleClassUIDString + fieldUID);
            if (catalogLinkedField != null)
            {
                // exists and was configured
                entries.add(new LinkedField(null, catalogLinkedField));
                iterator.remove();
            }
            else
            {
                // module exists, no linked field configured yet
                catalogLinkedField = matchingFieldsList.createCatalogLinkedField(
                        moduleClassUID, metadataModule.getName(), catalogField.getGUID(), catalogField.getName(Preferences.CUMULUS_LANGUAGE_ID));
                catalogLinkedField.setActive(activateNewModules.isSelected());
                entries.add(new LinkedField(null, catalogLinkedField));
            }
        }
        // add rest (no such module installed)
        for (Iterator iterator = matchingLinkedMap.values().iterator(); iterator.hasNext();)
        {
            CatalogLinkedField catalogLinkedField = (CatalogLinkedField)iterator.next();
            entries.add(new LinkedField(null, catalogLinkedField));
            iterator.remove();
        }

        // The categories field gets a fourth, editable category-target column; other fields show
        // active, module and field only.
        LinkMatchingFieldsTableModel tableModel;
        boolean isCategoriesEditor = catalogField.getGUID().equals(GUID.UID_REC_CATEGORIES);
        if (isCategoriesEditor)
        {
            tableModel = new LinkMatchingFieldsForCategoriesFieldTableModel(entries);
        }
        else
        {
            tableModel = new LinkMatchingFieldsTableModel(entries);
        }
        actionTable = new ActionTable<LinkedField>(
                tableModel, ActionTable.MODE_SORTABLE, actions, ListSelectionModel.MULTIPLE_INTERVAL_SELECTION, bundleHelper);
        // The same Dimension object, 40 pixels taller than the computed minimum, is applied to the
        // additional table below as well.
        Dimension minDimension = actionTable.getMinimumSize();
        minDimension.height += 40;
        actionTable.setMinimumSize(minDimension);
        // Replaces the default Boolean cell of the active column with active/inactive icons taken
        // from the bundle.
        actionTable.getTable().getColumn(TABLE_HEADER_ACTIVE).setCellRenderer(new ActiveFieldLinkingCellRenderer(actionTable));
        // Any whitespace key, for example the space bar, toggles the selected rows just like the
        // toolbar action; the null event is never read by actionPerformed.
        actionTable.addKeyListener(
                new KeyAdapter()
                {
                    public void keyPressed(KeyEvent e)
                    {
                        char typedChar = e.getKeyChar();
                        if (Character.isWhitespace(typedChar))
                        {
                            activatorAction.actionPerformed(null);
                        }
                    }
                }
        );

        if (isCategoriesEditor)
        {
            // Category targets are picked from the catalog's master categories, offered in a combo
            // box as the editor of the category-target column.
            actionTable.getTable().getColumn(TABLE_HEADER_CATEGORY_TARGET).setCellEditor(new DefaultCellEditor(new JComboBox(fieldEditorDialog.getPreferences().getMasterCategories(fieldEditorDialog.getCatalog()).toArray())));
        }
        contentLinkMatchingFields.add(actionTable, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new java.awt.Insets(5, 5, 5, 5), 0, 0));
        contentLinkMatchingFields.add(activateNewModules, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new java.awt.Insets(0, 0, 0, 0), 0, 0));
        contentLinkMatchingFields.setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.linking.linkmatching.border.label")));

        ///// Additional Fields

        JPanel contentLinkAdditionalFields = new JPanel(new GridBagLayout());
        // Add is registered with a single flag and Remove with two, as the ActionDescriptor
        // constructors take them.
        List<ActionDescriptor> actions2 = new ArrayList<ActionDescriptor>(5);
        actions2.add(new ActionDescriptor(new AddAction(), false));
        actions2.add(new ActionDescriptor(new RemoveAction(), true, true));

        // Registry fields indexed by module-then-field key, used only to attach registry names to
        // the stored additional links.
        Map fieldListEntries = getFieldListEntries();
        // Add additional fields
        List<CatalogLinkedField> matchingAdditional = additionalFieldsList.getCatalogLinkedFields();
        List<LinkedField> entriesAdditional = new ArrayList<LinkedField>(matchingAdditional.size());
        // Each stored additional link becomes a row; the lookup gives null when its module field
        // is not available, and LinkedField then falls back to the stored names.
        for (Iterator iterator = matchingAdditional.iterator(); iterator.hasNext();)
        {
            CatalogLinkedField catalogLinkedField = (CatalogLinkedField)iterator.next();
            FieldListEntry fle = (FieldListEntry)fieldListEntries.get(catalogLinkedField.getModuleGUID().toString() + catalogLinkedField.getFieldGUID().toString());
            entriesAdditional.add(new LinkedField(fle, catalogLinkedField));
            iterator.remove();
        }
        LinkMatchingFieldsTableModel tableModelAdditional;
        if (isCategoriesEditor)
        {
            tableModelAdditional = new LinkMatchingFieldsForCategoriesFieldTableModel(entriesAdditional);
        }
        else
        {
            tableModelAdditional = new LinkMatchingFieldsTableModel(entriesAdditional);
        }
        actionTableAdditional = new ActionTable<LinkedField>(
                tableModelAdditional, ActionTable.MODE_SORTABLE, actions2, ListSelectionModel.MULTIPLE_INTERVAL_SELECTION, bundleHelper);
        // Shares the adjusted minimum size object with the matching table, so both tables start at
        // the same minimum height.
        actionTableAdditional.setMinimumSize(minDimension);
        actionTableAdditional.getTable().getColumn(TABLE_HEADER_ACTIVE).setCellRenderer(new ActiveFieldLinkingCellRenderer(actionTableAdditional));
        if (isCategoriesEditor)
        {
            // Same master-category combo editor as on the matching table, so additional links can
            // also set a category target.
            actionTableAdditional.getTable().getColumn(TABLE_HEADER_CATEGORY_TARGET).setCellEditor(new DefaultCellEditor(new JComboBox(fieldEditorDialog.getPreferences().getMasterCategories(fieldEditorDialog.getCatalog()).toArray())));
        }
        contentLinkAdditionalFields.add(actionTableAdditional, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new java.awt.Insets(5, 5, 5, 5), 0, 0));
        contentLinkAdditionalFields.setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.linking.linkadditional.border.label", false)));

        ///// add to content panel

        contentPanel.add(content, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        contentPanel.add(contentLinkMatchingFields, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        contentPanel.add(contentLinkAdditionalFields, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        add(contentPanel, BorderLayout.CENTER);
    }

    /**
     * Returns the available record or category fields, chosen by the field list mode and indexed
     * by module GUID string followed by field GUID string. Nested (non-top-level) field lists
     * yield an empty map; if two entries share a key, the later one wins.
     */
    private Map getFieldListEntries()
    {
        CatalogFieldList fieldList = fieldEditorDialog.getCatalogFieldList();
        List<FieldListEntry> fl;
        if (fieldList.isTopLevelFieldList())
        {
            if (fieldList.getFieldListMode() == CatalogFieldList.FieldListMode.RECORD_FIELD_LIST)
            {
                fl = ModuleRegistry.getInstance().getAvailableRecordFieldsAsList(fieldEditorDialog.getPreferences().getCumulusSession());
            }
            else
            {
                fl = ModuleRegistry.getInstance().getAvailableCategoryFieldsAsList(fieldEditorDialog.getPreferences().getCumulusSession());
            }
        }
        else
        {
            fl = new ArrayList<FieldListEntry>(0);
        }

        Map<String, FieldListEntry> result = new HashMap<String, FieldListEntry>(fl.size());
        for (FieldListEntry f : fl)
        {
            result.put(f.getModuleClassUID().toString() + f.getFieldUID().toString(), f);
        }
        return result;
    }

    /**
     * Fetches the same registry fields as getFieldListEntries and keeps those whose field GUID
     * equals this catalog field's GUID or whose name equals its name in
     * Preferences.CUMULUS_LANGUAGE_ID. Example: with GUID G and name "Title", an entry with GUID G
     * or an entry from another module named "Title" both match. Nested field lists return an empty
     * list.
     */
    private List<FieldListEntry> getMatchingFields()
    {
        CatalogFieldList fieldList = fieldEditorDialog.getCatalogFieldList();
        List<FieldListEntry> fl;
        if (fieldList.isTopLevelFieldList())
        {
            if (fieldList.getFieldListMode() == CatalogFieldList.FieldListMode.RECORD_FIELD_LIST)
            {
                fl = ModuleRegistry.getInstance().getAvailableRecordFieldsAsList(fieldEditorDialog.getPreferences().getCumulusSession());
            }
            else
            {
                fl = ModuleRegistry.getInstance().getAvailableCategoryFieldsAsList(fieldEditorDialog.getPreferences().getCumulusSession());
            }
        }
        else
        {
            fl = new ArrayList<FieldListEntry>(0);
        }

        GUID guid = catalogField.getGUID();
        String name = catalogField.getName(Preferences.CUMULUS_LANGUAGE_ID);
        // The result list is newly built on each call, so callers may remove from it without
        // touching the registry's list.
        List<FieldListEntry> result = new ArrayList<FieldListEntry>(10);
        for (FieldListEntry f : fl)
        {
            if (f.getFieldUID().equals(guid) || f.getName().equals(name))
            {
                result.add(f);
            }
        }
        return result;
    }

    /**
     * Detaches all child components of this panel.
     */
    public void destroy()
    {
        removeAll();
    }

    /**
     * Table row pairing an optional registry entry with a stored link. The link is non-null in
     * every construction here, while the registry entry is null for metadata-module rows and for
     * links with no available module field.
     */
    class LinkedField
    {
        FieldListEntry listEntry;
        CatalogLinkedField catalogLinked;

        public LinkedField(FieldListEntry listEntry, CatalogLinkedField catalogLinked)
        {
            this.listEntry = listEntry;
            this.catalogLinked = catalogLinked;
        }

        /**
         * The active state belongs to the stored link, so toggling a row changes the catalog
         * field's linking list directly.
         */
        public boolean isActive()
        {
            return catalogLinked.isActive();
        }

        /**
         * Name resolution in order: registry module name, then stored module name, then module
         * GUID string; returns null if all three are missing.
         */
        public String getModuleName()
        {
            String result = null;
            if (listEntry != null)
            {
                result = listEntry.getModuleName();
            }
            if (Str.isEmpty(result))
            {
                result = catalogLinked.getModuleName();
                if (Str.isEmpty(result))
                {
                    GUID moduleGUID = catalogLinked.getModuleGUID();
                    if (moduleGUID != null)
                    {
                        result = moduleGUID.toString();
                    }
                }
            }
            return result;
        }

        /**
         * Same fallback order for the field: registry name, stored field name, field GUID string,
         * else null.
         */
        public String getFieldName()
        {
            String result = null;
            if (listEntry != null)
            {
                result = listEntry.getName();
            }
            if (Str.isEmpty(result))
            {
                result = catalogLinked.getFieldName();
                if (Str.isEmpty(result))
                {
                    GUID fieldGUID = catalogLinked.getFieldGUID();
                    if (fieldGUID != null)
                    {
                        result = fieldGUID.toString();
                    }
                }
            }
            return result;
        }

        /**
         * Uses the stored target when set; otherwise asks the registry entry for its default
         * master category, returning null if that throws InvalidParameterException or when there
         * is no registry entry.
         */
        public String getCategoriesTarget()
        {
            String categoriesTarget = catalogLinked.getCategoriesTarget();
            if (categoriesTarget == null && listEntry != null)
            {
                try
                {
                    return listEntry.getDefaultMasterCategoryName();
                }
                catch (InvalidParameterException e)
                {
                    return null;
                }
            }
            return categoriesTarget;
        }

        /**
         * @return the catalogLinked
         */
        public CatalogLinkedField getCatalogLinked()
        {
            return catalogLinked;
        }
    }

    /**
     * Adds the category-target header; the inherited getValueAtInternal and setValueAtInternal
     * already handle column 3.
     */
    class LinkMatchingFieldsForCategoriesFieldTableModel
            extends LinkMatchingFieldsTableModel
    {
        public LinkMatchingFieldsForCategoriesFieldTableModel(List<LinkedField> entries)
        {
            super(new String[]{TABLE_HEADER_ACTIVE, TABLE_HEADER_MODULE, TABLE_HEADER_FIELD, TABLE_HEADER_CATEGORY_TARGET}, entries);
        }
    }

    /**
     * Table model over LinkedField rows. Columns map to active, module, field and category target;
     * only column 3 is editable, so the active flag is changed through ActivatorAction instead of
     * cell editing.
     */
    class LinkMatchingFieldsTableModel
            extends DefaultTableModel<LinkedField>
    {
        protected LinkMatchingFieldsTableModel(String[] colNames, List<LinkedField> data)
        {
            super(colNames, data);
        }

        public LinkMatchingFieldsTableModel(List<LinkedField> entries)
        {
            super(new String[]{TABLE_HEADER_ACTIVE, TABLE_HEADER_MODULE, TABLE_HEADER_FIELD}, entries);
        }

        @Override
        public Object getValueAtInternal(LinkedField handlingEntry, int col)
        {
            switch (col)
            {
                // Column 3 is only reached when the model was built with the four-column header
                // set.
                case 0:
                    return handlingEntry.isActive();
                case 1:
                    return handlingEntry.getModuleName();
                case 2:
                    return handlingEntry.getFieldName();
                case 3:
                    return handlingEntry.getCategoriesTarget();
            }
            return "";
        }

        @SuppressWarnings("unchecked")
        public Class getColumnClassInternal(int columnIndex)
        {
            switch (columnIndex)
            {
                case 0:
                    return Boolean.class;
                case 1:
                case 2:
                case 3:
                    return String.class;
            }
            return Object.class;
        }

        /**
         * Only the category-target column is written; the edited value is stored on the row's
         * stored link as its categories target.
         */
        @Override
        public void setValueAtInternal(LinkedField handlingEntry, Object value, int col)
        {
            switch (col)
            {
                case 3:
                    handlingEntry.getCatalogLinked().setCategoriesTarget((String)value);
                    break;
            }
        }

        public boolean isCellEditableInternal(int row, int col)
        {
            switch (col)
            {
                case 3:
                    return true;
            }
            return false;
        }

        /**
         * Weight 0 keeps the icon column from growing while the text columns share the extra width
         * equally; no custom renderers or editors are supplied here.
         */
        protected TableRenderingHints getTableRenderingHints()
        {
            return new TableRenderingHints()
            {
                public double[] getColumnsResizeWeight()
                {
                    return new double[]{0, 1, 1, 1};
                }

                public TableRendererEditor[] getTableRendererEditors()
                {
                    return new TableRendererEditor[0];
                }
            };
        }
    }

    /**
     * Toggle that switches all selected matching rows on or off together and shows "Activate" or
     * "Deactivate" to match the selected row.
     */
    class ActivatorAction
            extends AbstractAction
    {
        /**
         * Both labels are resolved once for each action instance; the constructor starts with the
         * deactivate label.
         */
        private String ACTIVATE = bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.linking.actions.activate.label", false);
        private String DEACTIVATE = bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.linking.actions.deactivate.label", false);

        public ActivatorAction()
        {
            super(bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.linking.actions.deactivate.label", false));
        }

        /**
         * Each enable change also refreshes the label from the selected row's state. The null
         * check covers calls made before actionTable is assigned, since this action is created
         * first.
         */
        @Override
        public void setEnabled(boolean newValue)
        {
            if (actionTable != null)
            {
                Object entryObj = actionTable.getSelectedEntry();
                if (entryObj != null)
                {
                    LinkedField linkedField = (LinkedField)entryObj;
                    putValue(Action.NAME, linkedField.isActive() ? DEACTIVATE : ACTIVATE);
                    actionTable.repaint();
                }
            }
            super.setEnabled(newValue);
        }

        /**
         * The first selected row decides the direction and every selected row is set to the
         * negation of its state. Example: selecting an active and an inactive row sets both
         * inactive and changes the label to Activate. With an empty selection nothing changes and
         * only a repaint happens.
         */
        @Override
        public void actionPerformed(ActionEvent e)
        {
            List<LinkedField> entries = actionTable.getSelectedEntries();
            boolean setto = false;
            if (!entries.isEmpty())
            {
                LinkedField linkedField = entries.get(0);
                // toggle to value of first selected element
                setto = !linkedField.getCatalogLinked().isActive();
                linkedField.getCatalogLinked().setActive(setto);
                putValue(Action.NAME, setto ? DEACTIVATE : ACTIVATE);
            }
            for (LinkedField linkedField : entries)
            {
                linkedField.getCatalogLinked().setActive(setto);
            }
            actionTable.repaint();
        }
    }

    /**
     * Opens the Add Field dialog for module fields that are not yet linked and adds each chosen
     * one as a new additional link.
     */
    class AddAction
            extends AbstractAction
    {
        public AddAction()
        {
            super(bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.linking.actions.add.label", false));
        }

        @SuppressWarnings("unchecked")
        public void actionPerformed(ActionEvent e)
        {
            // Field GUIDs to hide in the dialog: those of fields that already match and those
            // already linked as additional fields. Exclusion is by field GUID alone, whatever the
            // module.
            Set<GUID> oldFields = new HashSet<GUID>();
            List<FieldListEntry> matchingFound = getMatchingFields();
            for (FieldListEntry fieldListEntry : matchingFound)
            {
                oldFields.add(fieldListEntry.getFieldUID());
            }
            Collection<CatalogLinkedField> additionalForbiddenFields = additionalFieldsList.getCatalogLinkedFields();
            for (CatalogLinkedField forbiddenField : additionalForbiddenFields)
            {
                oldFields.add(forbiddenField.getFieldGUID());
            }

            // The provider offers module fields only, never collection fields, and only types
            // assignable to this catalog field's type and value interpretation. The collection
            // name passed is "AssetRecords" or "Categories", following the field list mode.
            AddFieldDialog addFieldDialog = new AddFieldDialog(
                    fieldEditorDialog, bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.defaultview.recordfields.addfielddialog.title.label"), 1,
                    new DefaultFieldProvider()
                    {
                        public List<? extends FieldDescriptor> getAvailableFields()
                        {
                            return super.getAvailableFields(
                                    oldFields,
                                    fieldEditorDialog.getPreferences().getMultiRecordItemCollection(),
                                    fieldEditorDialog.getCatalogFieldList().getFieldListMode() == CatalogFieldList.FieldListMode.RECORD_FIELD_LIST ? "AssetRecords" : "Categories");
                        }

                        @Override
                        protected boolean addFieldsFromModules()
                        {
                            return true;
                        }

                        @Override
                        protected boolean addFieldsFromCollection()
                        {
                            return false;
                        }

                        @Override
                        protected boolean isValidFieldTypeForCurrentView(GUID fieldUID, int type, int valueInterpretation)
                        {
                            return fieldTypesHelper.isAssignable(
                                    catalogField.getFieldType(), catalogField.getValueInterpretation(),
                                    type, valueInterpretation);
                        }

                        @Override
                        public boolean isValidCustomFieldType(int fieldType, int valueInterpretation)
                        {
                            return false;
                        }
                    });
            addFieldDialog.showDialogAndKeepMinimumSize();
            // Rows are added only when the dialog ends with OK in insert mode; other outcomes
            // leave the table as it was.
            if (addFieldDialog.isDoneWithOk())
            {
                TableSorter tableSorter = actionTableAdditional.getTableModel();
                LinkMatchingFieldsTableModel fieldViewConfigTableModel = (LinkMatchingFieldsTableModel)tableSorter.getModel();
                if (addFieldDialog.isInsertMode())
                {
                    Collection<FieldDescriptor> fields = addFieldDialog.getResultingFields();
                    for (FieldDescriptor fieldDescriptor : fields)
                    {
                        // Only registry-backed descriptors can become links, because the module
                        // GUID and module name come from their FieldListEntry; other descriptor
                        // types are skipped.
                        if (fieldDescriptor instanceof FieldListEntryFieldDescriptor)
                        {
                            FieldListEntryFieldDescriptor fieldListEntryFieldDescriptor = (FieldListEntryFieldDescriptor)fieldDescriptor;
                            FieldListEntry fieldListEntry = fieldListEntryFieldDescriptor.getFieldListEntry();
                            String noLanguageName = fieldListEntry.getName();
                            // Creates the link through additionalFieldsList and shows it in the
                            // table in the same step.
                            CatalogLinkedField catalogLinkedField = createFieldDataEntry(noLanguageName, fieldListEntry.getFieldUID(), fieldListEntry.getModuleName(), fieldListEntry.getModuleClassUID());
                            fieldViewConfigTableModel.addElement(new LinkedField(fieldListEntry, catalogLinkedField));
                        }
                    }
                }
                // Resorting places the new rows by the current sort order; selection is then
                // cleared so no stale row indexes stay selected.
                tableSorter.resort();
                ListSelectionModel selectionModel = actionTableAdditional.getTable().getSelectionModel();
                selectionModel.clearSelection();
                actionTableAdditional.revalidate();
                actionTableAdditional.repaint();
            }
            // Runs whether or not anything was added, bringing the field editor back in front
            // after the modal dialog.
            fieldEditorDialog.toFront();
        }

        /**
         * Builds the key in the same module-then-field order as the lookup maps of the enclosing
         * panel.
         */
        private String createKey(GUID fieldUID, GUID moduleClassUID)
        {
            return moduleClassUID.toString() + fieldUID.toString();
        }

        /**
         * Reorders the arguments into the module-first order that createCatalogLinkedField takes.
         */
        private CatalogLinkedField createFieldDataEntry(String fieldName, GUID fieldUID, String moduleName, GUID moduleGUID)
        {
            return additionalFieldsList.createCatalogLinkedField(moduleGUID, moduleName, fieldUID, fieldName);
        }
    }

    /**
     * Removes each selected additional link from the stored list and from the table model.
     */
    class RemoveAction
            extends AbstractAction
    {
        public RemoveAction()
        {
            super(bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.linking.actions.remove.label", false));
        }

        public void actionPerformed(ActionEvent e)
        {
            // The selected rows are read once before any removal, and each row is removed from
            // both the stored list and the model.
            List<LinkedField> entries = actionTableAdditional.getSelectedEntries();
            for (LinkedField linkedField : entries)
            {
                additionalFieldsList.remove(linkedField.getCatalogLinked());
                TableSorter tableSorter = actionTableAdditional.getTableModel();
                LinkMatchingFieldsTableModel fieldViewConfigTableModel = (LinkMatchingFieldsTableModel)tableSorter.getModel();
                fieldViewConfigTableModel.removeElement(linkedField);
            }
        }
    }

    /**
     * Reports the minimum size as the preferred size, so the enclosing layout gives this panel
     * only its minimum unless it is stretched.
     */
    public Dimension getPreferredSize()
    {
        return super.getMinimumSize();
    }

    /**
     * Draws the active column as an icon. The cell value is ignored and the row's LinkedField is
     * fetched from the owning ActionTable instead.
     */
    class ActiveFieldLinkingCellRenderer
            extends JLabel
            implements TableCellRenderer
    {
        private ActionTable aTable;

        public ActiveFieldLinkingCellRenderer(ActionTable table)
        {
            this.aTable = table;
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            // The Boolean passed in is replaced by the row object, so the icon reflects the stored
            // link's current active state.
            value = aTable.getEntry(row);
            if (value instanceof LinkedField)
            {
                LinkedField listEntry = (LinkedField)value;
                setText(null);
                if (listEntry.isActive())
                {
                    setIcon(bundleHelper.getImageIconFromBundle("prefs.dialog.catalogsettings.fieldeditor.linking.table.active.activate.image"));
                }
                else
                {
                    setIcon(bundleHelper.getImageIconFromBundle("prefs.dialog.catalogsettings.fieldeditor.linking.table.active.deactivate.image"));
                }
                // Selection colours follow the table's own so that icon cells highlight like the
                // text cells next to them.
                setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
                setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
                // A JLabel is not opaque by default, and without this the background colour set
                // just above would not be painted.
                setOpaque(true);
            }
            else
            {
                // Any row that is not a LinkedField is shown as an empty cell.
                setText(null);
                setIcon(null);
            }
            return this;
        }

    }

}
