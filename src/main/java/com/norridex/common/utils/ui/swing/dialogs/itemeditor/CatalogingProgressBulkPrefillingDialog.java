package com.norridex.common.utils.ui.swing.dialogs.itemeditor;

import com.norridex.common.utils.metadatatemplates.MetadataTemplateEngine;
import com.norridex.common.utils.metadatatemplates.MetadataTemplateManager;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.Editor;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.Validator;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.widgets.JPopupMenuLong;
import com.norridex.cumulus.Cumulus;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.ItemCollection;
import com.norridex.cumulus.Layout;
import com.norridex.cumulus.RecordItem;
import com.norridex.cumulus.fieldvalue.CategoriesFieldValue;
import com.norridex.cumulus.fieldvalue.StringEnumFieldValue;
import com.norridex.cumulus.prefs.MetadataTemplate;
import com.norridex.cumulus.utils.LanguageManager;
import com.norridex.cumulus.utils.Str;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The bulk prefilling dialog is an editor that allows to select individual values, then
 * copy them to other items.
 */
public class CatalogingProgressBulkPrefillingDialog extends ItemEditor {

    /**
     * BundleHelper for I18N
     */
    private static final BundleHelper bundleHelper =
            BundleHelper.getInstance(CatalogingProgressBulkPrefillingDialog.class.getClassLoader(), "javautils");

    /**
     * The item collection is used to check the layout
     */
    private ItemCollection itemCollection;

    /**
     * List of all mandatory fields, checked for all item in the cataloging progress bar
     */
    private Map<GUID, FieldDefinition> mandatoryFields = new HashMap<GUID, FieldDefinition>();

    /**
     * If a field has a "fill mode" different that IGNORE, we have a value to fill,
     * otherwise not
     */
    private enum FillMode {
        /**
         * Icons and labels are loaded from the bundle once, when the enum is first used.
         */
        IGNORE(bundleHelper.getImageIconFromBundle("com.norridex.bulkeditprefiller.fillmode.ignore.image"),
                bundleHelper.getStringFromBundle("com.norridex.bulkeditprefiller.fillmode.ignore.label")),
        REPLACE(bundleHelper.getImageIconFromBundle("com.norridex.bulkeditprefiller.fillmode.replace.image"),
                bundleHelper.getStringFromBundle("com.norridex.bulkeditprefiller.fillmode.replace.label")),
        REPLACE_IF_EMPTY(bundleHelper.getImageIconFromBundle("com.norridex.bulkeditprefiller.fillmode.replaceifempty.image"),
                bundleHelper.getStringFromBundle("com.norridex.bulkeditprefiller.fillmode.replaceifempty.label")),
        APPEND(bundleHelper.getImageIconFromBundle("com.norridex.bulkeditprefiller.fillmode.append.image"),
                bundleHelper.getStringFromBundle("com.norridex.bulkeditprefiller.fillmode.append.label")),
        PREPEND(bundleHelper.getImageIconFromBundle("com.norridex.bulkeditprefiller.fillmode.prepend.image"),
                bundleHelper.getStringFromBundle("com.norridex.bulkeditprefiller.fillmode.prepend.label")),
        ADD(bundleHelper.getImageIconFromBundle("com.norridex.bulkeditprefiller.fillmode.add.image"),
                bundleHelper.getStringFromBundle("com.norridex.bulkeditprefiller.fillmode.add.label")),
        REMOVE(bundleHelper.getImageIconFromBundle("com.norridex.bulkeditprefiller.fillmode.remove.image"),
                bundleHelper.getStringFromBundle("com.norridex.bulkeditprefiller.fillmode.remove.label")),
        CLEAR(bundleHelper.getImageIconFromBundle("com.norridex.bulkeditprefiller.fillmode.clear.image"),
                bundleHelper.getStringFromBundle("com.norridex.bulkeditprefiller.fillmode.clear.label")),
        ;

        private Icon icon;
        private String label;

        private FillMode(Icon icon, String label) {
            this.icon = icon;
            this.label = label;
        }

        public Icon getIcon() {
            return icon;
        }

        public String getLabel() {
            return label;
        }

        /**
         * Gets the equivalent Fill Mode for the Metadata Template Fill Mode
         * @param metadataTemplateFillMode the Fill Mode from a Metadata Template
         * @return Fill Mode
         */
        public static FillMode getFillModeForMetadataTemplateFillMode(int metadataTemplateFillMode) {
            // Codes outside 0 to 6 fall back to REPLACE, so an unknown template mode still marks
            // the field to be filled rather than ignored.
            switch (metadataTemplateFillMode) {
                case 0:
                    return REPLACE;
                case 1:
                    return APPEND;
                case 2:
                    return PREPEND;
                case 3:
                    return ADD;
                case 4:
                    return REMOVE;
                case 5:
                    return CLEAR;
                case 6:
                    return REPLACE_IF_EMPTY;
                default:
                    return REPLACE;
            }
        }
    }

    /**
     * Descriptor holding information for an Editor used in this class with one row
     */
    private static class FillModeDescriptor {
        /**
         * The label is the fill-mode icon shown in the field's row; whenever fillMode changes, its
         * icon and tooltip are set to match.
         */
        FillMode fillMode;
        JLabel label;

        private FillModeDescriptor(FillMode fillMode, JLabel label) {
            this.fillMode = fillMode;
            this.label = label;
        }

        public void setFillMode(FillMode fillMode) {
            this.fillMode = fillMode;
        }

        public FillMode getFillMode() {
            return fillMode;
        }

        public JLabel getLabel() {
            return label;
        }
    }

    /**
     * Map that holds the actual Fill Mode for each Editor
     */
    private Map<GUID, FillModeDescriptor> editorState = new HashMap<GUID, FillModeDescriptor>();

    public CatalogingProgressBulkPrefillingDialog(JDialog parentDialog, CumulusSession cumulusSession, String viewSet, ItemCollection itemCollection) {
        super(parentDialog, true,cumulusSession, viewSet, true, true);
        this.itemCollection = itemCollection;

        // The dialog edits a fresh item created from the collection; its values are the source
        // that fill copies into other items. itemCollection must not be null.
        setRootItem(this.itemCollection.createItem());

        setCount(0, 0, 0, 0, 0);

        // Title of the dialog
        setTitle(bundleHelper.getStringFromBundle("com.norridex.metadataeditor.progress.title"));

        installDefaultClosingActions();
    }

    /**
     * Initialize the Validator object
     * @return Validator
     */
    @Override
    protected Validator initValidator() {
        return new Validator() {
            /**
             * Checks with the current values in the Editor during editing whether they fit the conditions of the Fill Mode
             * If fill mode = REPLACE and item has no value, error!
             * If fill mode = CLEAR, error!
             * @param item the new virtual item
             * @param fieldsToCheck fields that sahll be checked against
             * @return Map with GUID of field where validation failed as key, and its error message as value
             */
            @Override
            public Map<GUID, String> isValid(Item item, Set<GUID> fieldsToCheck) {
                Map<GUID, String> result = new HashMap<GUID, String>();
                for (GUID fieldUID : fieldsToCheck) {
                    // Only fields recorded as mandatory by getAllowedFieldUIDs are checked; every
                    // other field is valid here.
                    FieldDefinition fieldDefinition = mandatoryFields.get(fieldUID);
                    if (fieldDefinition != null) {
                        FillMode fillMode = editorState.get(fieldUID).getFillMode();
                        // REPLACE with no value would clear a mandatory field in every target, and
                        // CLEAR always would. REPLACE_IF_EMPTY and IGNORE pass even when the value
                        // is empty. Every mandatory field in fieldsToCheck must have a descriptor
                        // in editorState, which getMiddleColumn registers for each editor.
                        if (fillMode == FillMode.REPLACE && !item.hasValue(fieldUID) ||
                                fillMode == FillMode.CLEAR) { // This field can never be cleared for the Bulk Prefilling
                            result.put(fieldUID, bundleHelper.getStringFromBundle(
                                    "com.norridex.metadataeditor.validation.mandatoryfield",
                                    new Object[]{fieldDefinition.getName()}));
                        }
                    }
                }
                patchFieldsToCanonicalGUIDs(item.getItemCollection().getLayout(), result);
                return result;
            }
        };
    }

    /**
     * Cleanup everything
     */
    public void cleanup() {
        // After cleanup editorState is empty, so getFilledValues returns an empty set and fill
        // changes nothing; itemCollection is null from then on.
        super.cleanupDialog();
        mandatoryFields.clear();
        editorState.clear();
        itemCollection = null;
    }

    /**
     * Creates the OK button
     * @return Action for the OK button
     */
    @Override
    protected AbstractAction getSaveAction() {
        return new AbstractAction(bundleHelper.getStringFromBundle("com.norridex.metadataeditor.actions.save")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Just hide the dialog
                doneWithOk = true;
                // The dialog is only hidden, so its state stays available to getFilledValues and
                // fill; cleanup releases it. The position is stored on both OK and Cancel.
                setVisible(false);
                ComponentHelper.storeComponentPosition(CatalogingProgressBulkPrefillingDialog.this, getPrefsKey());
            }
        };
    }

    /**
     * Creates the Cancel button
     * @return Action for the Cancel button
     */
    @Override
    protected AbstractAction getCancelAction() {
        return new AbstractAction(bundleHelper.getStringFromBundle("com.norridex.ui.generic.cancel")) {
            public void actionPerformed(ActionEvent e) {
                // Just hide the dialog
                doneWithOk = false;
                setVisible(false);
                ComponentHelper.storeComponentPosition(CatalogingProgressBulkPrefillingDialog.this, getPrefsKey());
            }
        };
    }

    /**
     * Creates the metadata template button
     * @return Action for the metadata template button
     */
    @Override
    protected AbstractAction getMetadataTemplateAction() {
        return new MetadataTemplateAction();
    }

    /**
     * Simple metadata template class for the Prefiller
     */
    private class MetadataTemplateAction extends AbstractAction {

        public MetadataTemplateAction() {
            super("",
                    bundleHelper.getImageIconFromBundle("com.norridex.metadataeditor.actions.usemetadatatemplate.image", 16, 16, Image.SCALE_SMOOTH));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            JPopupMenu popupMenu = new JPopupMenuLong();

            final CumulusSession cumulusSession = item.getCumulusSession();
            // Get the templates
            final MetadataTemplateManager metadataTemplateManager = new MetadataTemplateManager(cumulusSession);

            // Sort by display name
            int languageID = LanguageManager.getInstance().getCumulusLanguageID();
            // Templates whose display names compare equal under this comparator share one menu
            // entry, since a TreeSet keeps only one of them.
            SortedSet<MetadataTemplate> metadataTemplates = new TreeSet<MetadataTemplate>(new MetadataTemplateManager.MetadataTemplateDisplayNameComparator(languageID));
            metadataTemplates.addAll(metadataTemplateManager.getTemplates(null));

            // Populate and callback
            for (final MetadataTemplate metadataTemplate : metadataTemplates) {
                popupMenu.add(new AbstractAction(metadataTemplate.getDisplayName(languageID, true)) {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // Copy currently user-modified values from editors to item
                        updateVirtualItemWithEditorContent();

                        try {
                            // The callback is invoked 1) flaging the Fill Mode on the Items and Editors that the Metadata Template affects
                            MetadataTemplateEngine engine = new MetadataTemplateEngine(metadataTemplateManager.getTemplate(metadataTemplate.getID()));
                            // Only fields that have an editor are passed to the template engine.
                            engine.processItem(item, editorInstances.keySet(), false, new MetadataTemplateEngine.ChangeCallback() {
                                @Override
                                public void fieldChanged(FieldDefinition fieldDefinition, int fillModeMT) {
                                    FillMode fillMode = FillMode.getFillModeForMetadataTemplateFillMode(fillModeMT);
                                    // 2) replacing icon
                                    FillMode[] availableFillModes = getAvailableFillModes(fieldDefinition);
                                    // A template mode the field does not offer leaves the field's
                                    // fill mode unchanged. Icon, tooltip and mode are set together
                                    // so the row shows the mode fill() will use.
                                    if (availableFillModes != null) {
                                        // ok, we can select this fill mode => do it only for allowed modes
                                        for (FillMode availableFillMode : availableFillModes) {
                                            if (availableFillMode.equals(fillMode)) {
                                                FillModeDescriptor fillModeDescriptor = editorState.get(fieldDefinition.getFieldUID());
                                                if (fillModeDescriptor == null) {
                                                    // A field's descriptor may be registered under its
                                                    // mapped multiple-languages GUID rather than its own
                                                    // UID, so both are tried.
                                                    fillModeDescriptor = editorState.get(fieldDefinition.getMultipleLanguagesMappedFieldGUID());
                                                }
                                                if (fillModeDescriptor != null) {
                                                    fillModeDescriptor.getLabel().setIcon(availableFillMode.getIcon());
                                                    fillModeDescriptor.getLabel().setToolTipText(availableFillMode.getLabel());
                                                    // 3)updating fill mode
                                                    fillModeDescriptor.setFillMode(availableFillMode);
                                                }
                                                return;
                                            }
                                        }
                                    }
                                }
                            });
                            // Clean ui
                            updateDataView();

                        } catch (CumulusException ex) {
                            // On failure the error is shown and updateDataView is skipped; fill
                            // modes already changed by the callback stay in place.
                            ex.printStackTrace();
                            JOptionPane.showMessageDialog(CatalogingProgressBulkPrefillingDialog.this, ex.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
                        }
                    }
                });
            }

            JComponent metadataTemplateButton = (JComponent) e.getSource();
            popupMenu.show(metadataTemplateButton, 0, metadataTemplateButton.getHeight());
        }
    }

    /**
     * Always ensure that save is enabled
     * @return true
     */
    @Override
    protected boolean getInitialSaveButtonState() {
        // Save starts enabled; mandatory-field problems are reported through the Validator from
        // initValidator.
        return true;
    }

    /**
     * Enable the middle column for all fields
     * @param fieldDefinition FieldDefinition to test
     * @return true
     */
    @Override
    protected boolean supportsMiddleColumn(FieldDefinition fieldDefinition) {
        // Returning true gives every field a fill-mode column and so an editorState entry, which
        // isReadOnlyField and isValid depend on.
        return true;
    }

    /**
     * A field is read-only if its editor has state IGNORE or CLEAR
     * @param guid the fieldUID of the field
     * @return boolean
     */
    @Override
    protected boolean isReadOnlyField(GUID guid) {
        // Every displayed field has a descriptor because supportsMiddleColumn returns true for all
        // fields and getMiddleColumn registers one; a GUID without one throws NullPointerException
        // here.
        FillMode fillMode = editorState.get(guid).getFillMode();
        return fillMode == FillMode.IGNORE || fillMode == FillMode.CLEAR;
    }

    /**
     * Creates an icon and attach a popup menu to the fill mode button label.
     * @param virtualFieldUID FieldUID of the second pass field
     * @param fieldDefinition FieldDefinition of the field
     * @param editor Editor of the field in question
     * @param editorComponent Component of the editor, possibly wrapped in a JScrollPane
     * @return The icon and the description inside a panel.
     */
    @Override
    protected JComponent getMiddleColumn(final GUID virtualFieldUID, final FieldDefinition fieldDefinition,
                                         final Editor editor, JComponent editorComponent) {
        // The info label is added even without a description so the fill-mode icon always sits in
        // the second cell.
        JPanel iconPanel = new JPanel(new GridLayout(1,2));

        // Info icon
        JLabel fieldDescriptionLabel = new JLabel();
        String description = fieldDefinition.getDescription();
        if (!Str.isEmpty(description)) {
            fieldDescriptionLabel.setToolTipText(description);
            fieldDescriptionLabel.setIcon(FIELD_INFO_ICON);
        }
        iconPanel.add(fieldDescriptionLabel);

        // New fields start as IGNORE, which keeps their editors read-only until a mode is picked
        // or the editor is clicked.
        final JLabel currentMode = new JLabel(FillMode.IGNORE.getIcon());
        currentMode.setToolTipText(FillMode.IGNORE.getLabel());
        currentMode.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // The menu is rebuilt from the field's available modes on each click; picking
                // IGNORE again returns the field to read-only.
                final JPopupMenu popupMenu = new JPopupMenu();
                FillMode[] availableFillModes = getAvailableFillModes(fieldDefinition);
                if (availableFillModes != null) {
                    for (final FillMode availableFillMode : availableFillModes) {
                        popupMenu.add(new JMenuItem(new AbstractAction(availableFillMode.getLabel(), availableFillMode.getIcon()) {
                            @Override
                            public void actionPerformed(ActionEvent e) {
                                currentMode.setIcon(availableFillMode.getIcon());
                                currentMode.setToolTipText(availableFillMode.getLabel());
                                FillModeDescriptor fillModeDescriptor = editorState.get(virtualFieldUID);
                                fillModeDescriptor.setFillMode(availableFillMode);
                                // Clean UI
                                updateDataView();
                                // Validate (or at least give validation feedback for mandatory errrors)
                                validateCommandButtons();
                            }
                        }));
                    }
                }

                popupMenu.show(currentMode, e.getX(), e.getY());
            }
        });
        iconPanel.add(currentMode);

        // Add a mouse listener:
        // If the State is IGNORE and the user clicks inside the Editor we move it to the next State.
        if (editorComponent instanceof JScrollPane) {
            JScrollPane scrollPane = (JScrollPane) editorComponent;
            Component view = scrollPane.getViewport().getView();

            // Usually text boxes and queries are embedded in a JScrollPane
            if (view instanceof JComponent) {
                editorComponent = (JComponent) view;
            }
        }
        editorComponent.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A click in the editor is enough to leave IGNORE, so the user can start typing
                // right away.
                goFromIgnoredToFirstValidState(fieldDefinition, editor);
            }
        });

        // Register the initial state of this field's editor
        editorState.put(virtualFieldUID, new FillModeDescriptor(FillMode.IGNORE, currentMode));

        return iconPanel;
    }

    /**
     * Only acts while the field is IGNORE, so clicking into or typing in a field already set to
     * any other mode never changes that mode. The mode picked is index 1, the one right after
     * IGNORE, which is REPLACE in every list getAvailableFillModes builds. Field types without
     * fill modes get null and stay IGNORE.
     */
    private void goFromIgnoredToFirstValidState(FieldDefinition fieldDefinition, Editor editor) {
        // If the field is ignored, move it to the first fill mode after IGNORE
        GUID fieldUID = fieldDefinition.getFieldUID();
        // The descriptor is looked up under the field's own UID; when none is registered under it,
        // nothing happens.
        FillModeDescriptor fillModeDescriptor = editorState.get(fieldUID);
        if (fillModeDescriptor != null && fillModeDescriptor.getFillMode() == FillMode.IGNORE) {
            // Move to first step
            FillMode[] availableFillModes = getAvailableFillModes(fieldDefinition);
            if (availableFillModes != null && availableFillModes.length > 1) {
                fillModeDescriptor.setFillMode(availableFillModes[1]);

                // Update label
                JLabel jLabel = fillModeDescriptor.getLabel();
                jLabel.setIcon(availableFillModes[1].getIcon());
                jLabel.setToolTipText(availableFillModes[1].getLabel());
                // The field is no longer read-only, update its editor
                updateDataViewForSingleField(item, isReadOnlyDialog(),
                        fieldDefinition.getLayout(), fieldUID, editor != null ? editor : editorInstances.get(fieldUID));
                // Validate (or at least give validation feedback for mandatory errrors)
                validateCommandButtons();

                if (editor != null) {
                    // Calls from the change listener pass no editor and request no focus.
                    editor.requestFocusInWindow();
                }
            }
        }
    }

    /**
     * Get available Fill Modes for a certain field type
     * @param fieldDefinition the field types
     * @return array of Fill Modes
     */
    private FillMode[] getAvailableFillModes(FieldDefinition fieldDefinition) {
        FillMode[] result = null;
        // IGNORE must stay first and REPLACE second in every list, since
        // goFromIgnoredToFirstValidState takes index 1 as the first real mode. ADD and REMOVE are
        // offered only where fill() treats the value as a set of IDs: the categories field, and
        // type 7 with value interpretation 7. APPEND and PREPEND are offered only for plain
        // strings. Types not listed get null, which leaves the fill-mode menu empty and the field
        // at IGNORE.
        switch (fieldDefinition.getFieldType()) {
            case Cumulus.FieldTypeString:
                if (fieldDefinition.getFieldUID().equals(GUID.UID_REC_CATEGORIES)){
                    result = new FillMode[] { FillMode.IGNORE, FillMode.REPLACE, FillMode.REPLACE_IF_EMPTY,
                            FillMode.ADD, FillMode.REMOVE, FillMode.CLEAR
                    };
                } else { //Standart Strings
                    result = new FillMode[] { FillMode.IGNORE, FillMode.REPLACE, FillMode.REPLACE_IF_EMPTY,
                            FillMode.APPEND, FillMode.PREPEND, FillMode.CLEAR
                    };
                }
                break;
            case Cumulus.FieldTypeBool:
            // These are the types fill() copies as a single boolean, int, double, date or long
            // value.
            case Cumulus.FieldTypeInteger:
            case Cumulus.FieldTypeDouble:
            case Cumulus.FieldTypeDate:
            case Cumulus.FieldTypeLong:
                result = new FillMode[] { FillMode.IGNORE, FillMode.REPLACE, FillMode.REPLACE_IF_EMPTY, FillMode.CLEAR };
                break;
            case Cumulus.FieldTypeEnum:
                switch (fieldDefinition.getValueInterpretation()) {
                    case 7:
                        result = new FillMode[] { FillMode.IGNORE, FillMode.REPLACE, FillMode.REPLACE_IF_EMPTY,
                                FillMode.ADD, FillMode.REMOVE, FillMode.CLEAR };
                        break;
                    default:
                        result = new FillMode[] { FillMode.IGNORE, FillMode.REPLACE, FillMode.REPLACE_IF_EMPTY, FillMode.CLEAR };
                }
                break;
        }
        // Other field types have no fill modes
        return result;
    }

    /**
     * Retrieve all valid field UIDs from the passed fields
     * !!! This method is called when generating the UI
     * Please note that in this dialog we consider all editable fields
     * except those of field type 6
     * @param layout Layout to check
     * @return allowed fieldUids
     */
    @Override
    protected Set<GUID> getAllowedFieldUIDs(Layout layout) {
        // Besides filtering, this records mandatory fields as a side effect; entries are only
        // dropped by cleanup. Non-editable fields and fields of type 6 get no editor and are never
        // filled.
        Set<GUID> fieldUIDs = layout.getFieldUIDs(true);
        for (Iterator<GUID> iterator = fieldUIDs.iterator(); iterator.hasNext();) {
            GUID fieldUID = iterator.next();
            FieldDefinition fieldDefinition = layout.getFieldDefinition(fieldUID);
            if (!isValidField(fieldDefinition)) {
                iterator.remove();
            } else if (fieldDefinition.isMandatory()) {
                mandatoryFields.put(fieldUID, fieldDefinition);
            }
        }
        return fieldUIDs;
    }

    /**
     * A field is valid if it is editable and is not of field type 6
     * @param fieldDefinition the field to test
     * @return boolean
     */
    private boolean isValidField(FieldDefinition fieldDefinition) {
        return fieldDefinition.isEditable() && fieldDefinition.getFieldType() != Cumulus.FieldTypePicture;
    }

    /**
     * Creates ChangeListener for the Editor
     * Updates the virtual item with the editor content, validates, and leaves the ignore state.
     * @param fieldDefinition FieldDefinition where the ChangeListener is applied
     * @return the ChangeListener
     */
    @Override
    protected ChangeListener createChangeListener(final FieldDefinition fieldDefinition) {
        return new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // The guard keeps refreshes of the editors from the item from writing back into
                // the item and from pulling every refreshed IGNORE field into REPLACE. The item is
                // updated before validation so the validator sees the value just typed.
                if (!updatingDataView ) {
                    updateVirtualItemWithEditorContent();
                    validateCommandButtons();
                    goFromIgnoredToFirstValidState(fieldDefinition, null);
                }
            }
        };
    }

    /**
     * Update virtual item with editor content
     * Writes the values currently typed into the editors back to the virtual item.
     */
    private void updateVirtualItemWithEditorContent() {
        // Update each manged editor equivalent field
        Layout layout = item.getItemCollection().getLayout();
        // A failing editor is reported and skipped so the remaining editors are still saved to the
        // item.
        for (Map.Entry<GUID, Editor> entry : editorInstances.entrySet()) {
            try {
                GUID guid = entry.getKey();
                Editor editor = entry.getValue();

                FieldDefinition fieldDefinition = layout.getFieldDefinition(guid);

                editor.saveEditorComponent(fieldDefinition, item);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Returns the FieldUIDs of the fields for values shall be filled into other items
     * @return array set of the FieldUIDs to fill
     */
    public Set<GUID> getFilledValues() {
        // Copy the map
        Map<GUID, FillModeDescriptor> editorStateWithoutFieldsToIgnore = new HashMap<GUID, FillModeDescriptor>(editorState);
        // Remove fields that shall not be filled into other items
        for (Iterator<Map.Entry<GUID, FillModeDescriptor>> iterator = editorStateWithoutFieldsToIgnore.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<GUID, FillModeDescriptor> entry = iterator.next();
            if (entry.getValue().getFillMode() == FillMode.IGNORE) {
                // Remove fields that shall not be filled into other items
                iterator.remove();
            }
        }

        // The key set belongs to the copy, so editorState is left intact. Every field not set to
        // IGNORE is included, CLEAR fields too.
        return editorStateWithoutFieldsToIgnore.keySet();
    }

    /**
     * Fill the editor content into (in the meaning of selection) into other items
     * @param itemToFill Item to fill
     */
    public void fill(Item itemToFill) {
        // Copy the map
        Map<GUID, FillModeDescriptor> editorStateWithoutFieldsToIgnore = new HashMap<GUID, FillModeDescriptor>(editorState);
        // Remove fields that shall not be filled into other items
        for (Iterator<Map.Entry<GUID, FillModeDescriptor>> iterator = editorStateWithoutFieldsToIgnore.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<GUID, FillModeDescriptor> entry = iterator.next();
            if (entry.getValue().getFillMode() == FillMode.IGNORE) {
                // Remove fields that shall not be filled into other items
                iterator.remove();
            }
        }

        for (Map.Entry<GUID, FillModeDescriptor> entry : editorStateWithoutFieldsToIgnore.entrySet()) {

            FillModeDescriptor fillModeDescriptor = entry.getValue();
            FillMode fillMode = fillModeDescriptor.getFillMode();

            GUID fieldUID = entry.getKey();
            // Ignore the field if it is not available in the layout of the item to fill
            Layout layout = itemToFill.getItemCollection().getLayout();
            // The layout is read from each target item, so a target whose collection lacks the
            // field is skipped for that field only.
            if (!layout.hasFieldDefinition(fieldUID)) {
                continue;
            }

            FieldDefinition fieldDefinition = layout.getFieldDefinition(fieldUID);

            switch (fieldDefinition.getFieldType()) {
                case Cumulus.FieldTypeEnum:
                    StringEnumFieldValue srcValue = item.getStringEnumValue(fieldUID);
                    StringEnumFieldValue destinationValue = itemToFill.getStringEnumValue(fieldUID);
                    // REPLACE_IF_EMPTY leaves a target that has any value untouched; for an empty
                    // target it acts as REPLACE.
                    if ((fillMode == FillMode.REPLACE_IF_EMPTY) && destinationValue.hasValue()) break;

                    switch (fieldDefinition.getValueInterpretation()) {
                        case 7:
                            // Multi-valued: with target IDs {1,2} and source {2,3}, ADD gives
                            // {1,2,3}, REMOVE gives {1} and REPLACE gives {2,3}. An empty source
                            // under REPLACE empties the target.
                            Set<Integer> destinationIDs = new HashSet<Integer>();
                            if (destinationValue.hasValue()) {
                                destinationIDs = destinationValue.getIDs();
                            }

                            switch (fillMode) {
                                case REMOVE:
                                    if (srcValue.hasValue()) {
                                        destinationIDs.removeAll(srcValue.getIDs());
                                    }
                                    break;
                                case REPLACE_IF_EMPTY:
                                case REPLACE:
                                    if (srcValue.hasValue()) {
                                        destinationIDs = srcValue.getIDs();
                                    } else {
                                        destinationIDs.clear();
                                    }
                                    break;
                                case ADD:
                                    if (srcValue.hasValue()) {
                                        destinationIDs.addAll(srcValue.getIDs());
                                    }
                                    break;
                                case CLEAR:
                                    destinationIDs.clear();
                                    break;

                            }

                            // An empty ID set is stored as a cleared value rather than set as
                            // empty IDs.
                            if (!destinationIDs.isEmpty()) {
                                destinationValue.setIDs(destinationIDs);
                            } else {
                                destinationValue.clearValue();
                            }
                            break;
                        default:
                            // We support only one dimension for a field
                            if (srcValue.hasValue()) {
                                destinationValue.setID(srcValue.getID());
                            } else {
                                destinationValue.clearValue();
                            }
                    }
                    itemToFill.setStringEnumValue(fieldUID, destinationValue);
                    break;
                case Cumulus.FieldTypeString:
                    if (fieldDefinition.getFieldUID().equals(GUID.UID_REC_CATEGORIES)){
                        // The categories field is read through RecordItem, so both the virtual
                        // item and the target must be RecordItems here, or the cast throws
                        // ClassCastException.
                        RecordItem srcRecordItem = (RecordItem) item;
                        RecordItem destinationRecordItem = (RecordItem) itemToFill;
                        CategoriesFieldValue srcCategoriesValue = srcRecordItem.getCategoriesValue();
                        CategoriesFieldValue destinationCategoriesValue = destinationRecordItem.getCategoriesValue();
                        if ((fillMode == FillMode.REPLACE_IF_EMPTY) && destinationCategoriesValue.hasValue()) break; //If Replace If Empty is used but destination item has values, dont replace them.
                        Set<Integer> destinationIDs = new HashSet<Integer>();
                        if(destinationCategoriesValue.hasValue()){
                            destinationIDs = destinationCategoriesValue.getIDs();
                        }
                        switch (fillMode){
                            case ADD:
                                if(srcCategoriesValue.hasValue()){
                                    destinationIDs.addAll(srcCategoriesValue.getIDs());
                                }
                                break;
                            case REMOVE:
                                if(srcCategoriesValue.hasValue()){
                                    destinationIDs.removeAll(srcCategoriesValue.getIDs());
                                }
                                break;
                            case REPLACE:
                            case REPLACE_IF_EMPTY:
                                if (srcCategoriesValue.hasValue()){
                                    destinationIDs = srcCategoriesValue.getIDs();
                                } else {
                                    destinationIDs.clear();
                                }
                                break;
                            case CLEAR:
                                // CLEAR empties the set whatever the source holds; the empty set
                                // then clears the value below.
                                destinationIDs.clear();
                                break;
                        }
                        if (!destinationIDs.isEmpty()) {
                            destinationCategoriesValue.setIDs(destinationIDs);
                        } else {
                            destinationCategoriesValue.clearValue();
                        }
                        destinationRecordItem.setCategoriesValue(destinationCategoriesValue);
                    } else { //Standart Strings
                        // A mode with no case below, such as CLEAR, leaves the result null, which
                        // clears the target.
                        String resultingString = null;
                        switch (fillMode) {
                            case REPLACE:
                                // REPLACE with an empty source clears the target.
                                resultingString = item.hasValue(fieldUID) ? item.getStringValue(fieldUID) : null;
                                break;
                            case REPLACE_IF_EMPTY:
                                if (!itemToFill.hasValue(fieldUID)) {
                                    resultingString = item.hasValue(fieldUID) ? item.getStringValue(fieldUID) : null;
                                } else {
                                    // A target that already has text keeps it; it is written back
                                    // unchanged.
                                    resultingString = itemToFill.getStringValue(fieldUID);
                                }
                                break;
                            case APPEND:
                                // APPEND puts the target first and PREPEND puts the source first,
                                // with no separator: "ab" appended with "cd" gives "abcd".
                                resultingString = buildString(itemToFill.hasValue(fieldUID) ? itemToFill.getStringValue(fieldUID) : null,
                                        item.hasValue(fieldUID) ? item.getStringValue(fieldUID) : null);
                                break;
                            case PREPEND:
                                resultingString = buildString(item.hasValue(fieldUID) ? item.getStringValue(fieldUID) : null,
                                        itemToFill.hasValue(fieldUID) ? itemToFill.getStringValue(fieldUID) : null);
                                break;
                        }
                        if (Str.isEmpty(resultingString)) {
                            itemToFill.clearValue(fieldUID);
                        } else {
                            itemToFill.setStringValue(fieldUID, resultingString);
                        }
                    }
                    break;
                case Cumulus.FieldTypeInteger:
                    // For these single-value types any mode past the REPLACE_IF_EMPTY check copies
                    // the source value, or clears the target when the source has none.
                    if ((fillMode == FillMode.REPLACE_IF_EMPTY) && itemToFill.hasValue(fieldUID)) break;

                    if (item.hasValue(fieldUID)) {
                        itemToFill.setIntValue(fieldUID,item.getIntValue(fieldUID));
                    } else {
                        itemToFill.clearValue(fieldUID);
                    }
                    break;
                case Cumulus.FieldTypeLong:
                    if ((fillMode == FillMode.REPLACE_IF_EMPTY) && itemToFill.hasValue(fieldUID)) break;

                    if (item.hasValue(fieldUID)) {
                        itemToFill.setLongValue(fieldUID,item.getLongValue(fieldUID));
                    } else {
                        itemToFill.clearValue(fieldUID);
                    }
                    break;
                case Cumulus.FieldTypeBool:
                    if ((fillMode == FillMode.REPLACE_IF_EMPTY) && itemToFill.hasValue(fieldUID)) break;

                    if (item.hasValue(fieldUID)) {
                        itemToFill.setBooleanValue(fieldUID,item.getBooleanValue(fieldUID));
                    } else {
                        itemToFill.clearValue(fieldUID);
                    }
                    break;
                case Cumulus.FieldTypeDate:
                    if ((fillMode == FillMode.REPLACE_IF_EMPTY) && itemToFill.hasValue(fieldUID)) break;

                    if (item.hasValue(fieldUID)) {
                        itemToFill.setDateValue(fieldUID,item.getDateValue(fieldUID));
                    } else {
                        itemToFill.clearValue(fieldUID);
                    }
                    break;
                case Cumulus.FieldTypeDouble:
                    if ((fillMode == FillMode.REPLACE_IF_EMPTY) && itemToFill.hasValue(fieldUID)) break;

                    if (item.hasValue(fieldUID)) {
                        itemToFill.setDoubleValue(fieldUID,item.getDoubleValue(fieldUID));
                    } else {
                        itemToFill.clearValue(fieldUID);
                    }
                    break;
            }
        }
    }

    /**
     * When either part is empty the other is returned unchanged, so no separator is ever added.
     * When both are empty partTwo is returned, and the caller then clears the field.
     */
    private String buildString(String partOne, String partTwo) {
        if (Str.isEmpty(partOne)) {
            return partTwo;
        }
        if (Str.isEmpty(partTwo)) {
            return partOne;
        }
        return partOne + partTwo;
    }
}
