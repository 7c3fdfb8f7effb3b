/*
 * Swing panel that edits the field settings of a print set's advanced layout: the list of record
 * fields to print and how those fields are placed and drawn. Every control writes its change
 * straight into the PrintSetAdvanced object taken from the print set, so there is no separate
 * apply step. The upper section is an ActionTable over the record field list, with Add, Properties
 * and Remove actions; each action keeps the table model and the RecordFieldList in step. The lower
 * section holds alignment radio groups, three measurement text fields, a background color chooser
 * and a field-name checkbox. A size-change listener on the layout's default view refreshes the
 * line spacing field from the model.
 */
package com.norridex.cumulus.c6.prefs.ui.panels.printsets.tabs.advanced;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.tables.DefaultTableModel;
import com.norridex.common.utils.ui.swing.widgets.ColorChooser;
import com.norridex.common.utils.ui.swing.widgets.NumbersOnlyTextField;
import com.norridex.common.utils.ui.swing.widgets.actiontable.ActionDescriptor;
import com.norridex.common.utils.ui.swing.widgets.actiontable.ActionTable;
import com.norridex.common.utils.ui.swing.widgets.actiontable.DefaultKeyListener;
import com.norridex.common.utils.ui.swing.widgets.fontchooser.FontChooser;
import com.norridex.cumulus.Cumulus;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.c6.prefs.ui.Preferences;
import com.norridex.cumulus.c6.prefs.ui.panels.printsets.NumberDocument;
import com.norridex.cumulus.c6.prefs.ui.panels.printsets.tabs.DocumentSettings;
import com.norridex.cumulus.c6.prefs.ui.panels.printsets.tabs.Layout;
import com.norridex.cumulus.c6.prefs.ui.utils.FieldDescriptor;
import com.norridex.cumulus.c6.prefs.ui.utils.ui.dialogs.addfield.AddFieldDialog;
import com.norridex.cumulus.c6.prefs.ui.utils.ui.dialogs.addfield.DefaultFieldProvider;
import com.norridex.cumulus.c6.prefs.ui.utils.ui.recordfieldlist.RecordFieldListTableModel;
import com.norridex.cumulus.c6.prefs.ui.utils.ui.recordfieldlist.RecordFieldListTableModelEntry;
import com.norridex.cumulus.c6.prefs.ui.utils.ui.recordfieldlist.RecordFieldListTableMover;
import com.norridex.cumulus.prefs.FontDetail;
import com.norridex.cumulus.prefs.PrintSet;
import com.norridex.cumulus.prefs.PrintSetAdvanced;
import com.norridex.cumulus.prefs.RecordField;
import com.norridex.cumulus.prefs.RecordFieldList;
import com.norridex.cumulus.utils.Str;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Panel for the advanced "fields" tab, built once in the constructor; its inner action classes
 * share the table, the color chooser and printSetAdvanced through the enclosing instance.
 */
public class Fields extends JPanel {
    /**
     * Shared by every instance and by the inner actions to look up localized labels from the
     * "preferences" bundle.
     */
    private static final BundleHelper bundleHelper = BundleHelper.getInstance(Fields.class.getClassLoader(), "preferences");
    private Layout layout;
    private PrintSet printSet;
    /**
     * Resolved once in the constructor; every listener and action below reads from and writes to
     * this same object.
     */
    private PrintSetAdvanced printSetAdvanced;
    /**
     * Rows mirror printSetAdvanced's RecordFieldList; Add and Remove change both the list and the
     * table model so row positions keep matching list positions.
     */
    private ActionTable<RecordFieldListTableModelEntry> actionTable;
    /**
     * Kept as a field because PropertiesAction passes its current color to the font dialog, and
     * its change listener stores the color into the model.
     */
    private ColorChooser colorChooser;
    /**
     * Kept as a field so the constructor's size-change listener can rewrite its text after the
     * view size changes.
     */
    private JTextField lineSpaceField;
    private JTextField thumbnailMarginToFields;
    private JTextField fieldsMarginToFrame;

    /**
     * printSetAdvanced must be assigned before initComponents, which reads it to fill every
     * control; the size listener is added afterwards because it refers to lineSpaceField, which
     * initComponents creates.
     */
    public Fields(Layout layout, final PrintSet printSet) {
        super();
        this.layout = layout;
        this.printSet = printSet;
        this.printSetAdvanced = printSet.getPrintSetAdvanced();
        initComponents();

        // Only the line spacing field is refreshed here, converted from the stored value into the
        // print set's display unit; the two margin fields are not updated on a size change.
        layout.getDefaultView().addSizeChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent e) {
                lineSpaceField.setText(DocumentSettings.convertToDisplay(printSetAdvanced.getFieldSpacing(), printSet.getDisplayUnit()));
            }
        });
    }

    /**
     * Builds the panel as two rows of an outer GridBag: row 0 is the field table, which takes the
     * extra space, and row 1 is the properties panel. Each control is filled from printSetAdvanced
     * and gets a listener that writes edits back at once.
     */
    private void initComponents() {
        setLayout(new GridBagLayout());

        int row1 = 0;

        // The same RecordFieldList instance is later given to the table's mover, so dragging rows
        // reorders the stored list as well.
        RecordFieldList recordFieldList = printSetAdvanced.getRecordFieldList();
        List<RecordField> fields = recordFieldList.getRecordFields();
        List<RecordFieldListTableModelEntry> tableModelEntries = new ArrayList<RecordFieldListTableModelEntry>(fields.size());
        Map<String, FieldDefinition> guid2fieldDefinition =
            layout.getDefaultView().getPreferences().getGlobalRecordFieldDefinitionMap();

        // One table entry per record field in list order, so table row i starts out matching list
        // index i; the global definition map lets each entry resolve its field definition.
        for (RecordField field : fields) {
            tableModelEntries.add(new RecordFieldListTableModelEntry(field, guid2fieldDefinition));
        }

        RecordFieldListTableModel tableModel = new RecordFieldListTableModel(tableModelEntries, Fields.class.getName());

        // The Properties and Remove descriptors get the same flag pair and Add gets a different
        // one; the flags are passed to ActionDescriptor as given.
        List<ActionDescriptor> actions = new ArrayList<ActionDescriptor>(3);
        actions.add(new ActionDescriptor(new PropertiesAction(), true, true));
        actions.add(new ActionDescriptor(new AddAction(), false));
        actions.add(new ActionDescriptor(new RemoveAction(), true, true));

        // A separate PropertiesAction instance is also passed as the table's default action, and
        // multiple-interval selection lets Properties and Remove act on several rows at once.
        actionTable = new ActionTable<RecordFieldListTableModelEntry>(tableModel, ActionTable.MODE_MOVEABLE, actions, new PropertiesAction(), ListSelectionModel.MULTIPLE_INTERVAL_SELECTION, bundleHelper);
        // Adds type-ahead row search, with the localized prefix and suffix strings used to build
        // its message.
        actionTable.setKeyListener(new DefaultKeyListener(layout.getDefaultView().getPreferences(),
                actionTable,
                bundleHelper.getStringFromBundle("prefs.dialog.utils.typeahead.message.prefix.label"),
                bundleHelper.getStringFromBundle("prefs.dialog.utils.typeahead.message.suffix.label")));
        actionTable.setMover(new RecordFieldListTableMover(recordFieldList));
        actionTable.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("prefs.dialog.printsets.layout.useadvanced.fields.border.label")),
                BorderFactory.createEmptyBorder(0, 5, 5, 0)));

        // Two-column grid: labels go in column 0 and controls in column 1. row2 is incremented
        // only when a row's control is added, so each label and its control share a row.
        JPanel fieldsPanel = new JPanel(new GridBagLayout());
        int row2 = 0;

        JPanel alignment = new JPanel();
        alignment.setLayout(new BoxLayout(alignment, BoxLayout.X_AXIS));

        // field alignment: 0 = left, 1 = center, 2 = right
        final JRadioButton leftAlign = new JRadioButton(
                bundleHelper.getStringFromBundle("prefs.dialog.printsets.layout.useadvanced.fields.align.left.label"),
                printSetAdvanced.getFieldAlignment() == 0);
        final JRadioButton centerAlign = new JRadioButton(
                bundleHelper.getStringFromBundle("prefs.dialog.printsets.layout.useadvanced.fields.align.center.label"),
                printSetAdvanced.getFieldAlignment() == 1);
        final JRadioButton rightAlign = new JRadioButton(
                bundleHelper.getStringFromBundle("prefs.dialog.printsets.layout.useadvanced.fields.align.right.label"),
                printSetAdvanced.getFieldAlignment() == 2);

        alignment.add(leftAlign);
        alignment.add(centerAlign);
        alignment.add(rightAlign);

        // The ButtonGroup allows at most one of the three alignment buttons to be selected at a
        // time.
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(leftAlign);
        buttonGroup.add(centerAlign);
        buttonGroup.add(rightAlign);

        // Shared by all three buttons; it ignores the event and reads the buttons' current states,
        // so when neither left nor center is selected the stored value falls through to 2.
        ItemListener alignmentListener = new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                printSetAdvanced.setFieldAlignment(leftAlign.isSelected() ?
                        0
                        :
                        centerAlign.isSelected() ? 1 : 2);
            }
        };

        leftAlign.addItemListener(alignmentListener);
        centerAlign.addItemListener(alignmentListener);
        rightAlign.addItemListener(alignmentListener);

        // Label in column 0 of the current row; the control below uses row2++ so the next pair
        // moves down one row.
        fieldsPanel.add(new JLabel(
                bundleHelper.getStringFromBundle("prefs.dialog.printsets.layout.useadvanced.fields.align.title.label")),
                new GridBagConstraints(0, row2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 5, 0, 0), 0, 0));
        fieldsPanel.add(alignment, new GridBagConstraints(1, row2++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 15, 0, 5), 0, 0));

        // Same pattern as the alignment group, for where the field block sits relative to the
        // thumbnail.
        JPanel alignToThumbnail = new JPanel();
        alignToThumbnail.setLayout(new BoxLayout(alignToThumbnail, BoxLayout.X_AXIS));

        // position relative to the thumbnail: 0 = right of, 1 = below, 2 = above
        final JRadioButton rightToThumbnail = new JRadioButton(
                bundleHelper.getStringFromBundle("prefs.dialog.printsets.layout.useadvanced.fields.aligntothumbnail.rightof.label"),
                printSetAdvanced.getFieldToThumbnailAlignment() == PrintSetAdvanced.FIELDS_RIGHT_OF_THUMBNAIL);
        final JRadioButton belowThumbnail = new JRadioButton(
                bundleHelper.getStringFromBundle("prefs.dialog.printsets.layout.useadvanced.fields.aligntothumbnail.below.label"),
                printSetAdvanced.getFieldToThumbnailAlignment() == PrintSetAdvanced.FIELDS_BELOW_THUMBNAIL);
        final JRadioButton aboveThumbnail = new JRadioButton(
                bundleHelper.getStringFromBundle("prefs.dialog.printsets.layout.useadvanced.fields.aligntothumbnail.above.label"),
                printSetAdvanced.getFieldToThumbnailAlignment() == 2);

        alignToThumbnail.add(rightToThumbnail);
        alignToThumbnail.add(belowThumbnail);
        alignToThumbnail.add(aboveThumbnail);

        ButtonGroup buttonGroup2 = new ButtonGroup();
        buttonGroup2.add(rightToThumbnail);
        buttonGroup2.add(belowThumbnail);
        buttonGroup2.add(aboveThumbnail);

        // Like the alignment listener, it reads the buttons rather than the event: right-of gives
        // FIELDS_RIGHT_OF_THUMBNAIL, below gives FIELDS_BELOW_THUMBNAIL, and anything else stores
        // 2.
        ItemListener alignToThumbnailListener = new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                printSetAdvanced.setFieldToThumbnailAlignment(rightToThumbnail.isSelected() ?
                        PrintSetAdvanced.FIELDS_RIGHT_OF_THUMBNAIL
                        :
                        belowThumbnail.isSelected() ? PrintSetAdvanced.FIELDS_BELOW_THUMBNAIL
                            : 2);
            }
        };

        rightToThumbnail.addItemListener(alignToThumbnailListener);
        belowThumbnail.addItemListener(alignToThumbnailListener);
        aboveThumbnail.addItemListener(alignToThumbnailListener);

        fieldsPanel.add(new JLabel(
                bundleHelper.getStringFromBundle("prefs.dialog.printsets.layout.useadvanced.fields.aligntothumbnail.title.label")),
                new GridBagConstraints(0, row2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 5, 0, 0), 0, 0));
        fieldsPanel.add(alignToThumbnail, new GridBagConstraints(1, row2++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 15, 0, 5), 0, 0));


        fieldsPanel.add(new JLabel(
                bundleHelper.getStringFromBundle("prefs.dialog.printsets.layout.useadvanced.fields.margintothumbnail.title.label")),
                new GridBagConstraints(0, row2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 5, 0, 0), 0, 0));

        // The text shows the stored margin converted into the print set's display unit;
        // NumberDocument governs what may be typed.
        thumbnailMarginToFields = new JTextField();
        thumbnailMarginToFields.setDocument(new NumberDocument(true));
        thumbnailMarginToFields.setText(DocumentSettings.convertToDisplay(printSetAdvanced.getThumbnailMarginToFields(),
                printSet.getDisplayUnit()));

        // Every document change, whether insert, remove or attribute change, reparses the whole
        // text and stores it at once, so the model follows the field keystroke by keystroke.
        thumbnailMarginToFields.getDocument().addDocumentListener(new DocumentListener() {

            NumberFormat format = NumberFormat.getInstance();

            public void changedUpdate(DocumentEvent e) {
                updateValue(thumbnailMarginToFields);
            }

            public void insertUpdate(DocumentEvent e) {
                updateValue(thumbnailMarginToFields);
            }

            public void removeUpdate(DocumentEvent e) {
                updateValue(thumbnailMarginToFields);
            }

            // Empty text is skipped, so clearing the field keeps the last stored margin, and text
            // that convertToStore cannot parse is ignored in the same way. Typing "12" stores the
            // converted value of "1" and then of "12".
            private void updateValue(JTextField marginTop) {
                String text = marginTop.getText();
                if (!Str.isEmpty(text)) {
                    try {
                        double marginValue = DocumentSettings.convertToStore(text, printSet.getDisplayUnit());
                        printSetAdvanced.setThumbnailMarginToFields(marginValue);
                    } catch (ParseException pe) {
                        //ignore
                    }
                }
            }
        });

        // weightx 1.0 with HORIZONTAL fill lets the text field stretch to the width of the panel.
        fieldsPanel.add(thumbnailMarginToFields, new GridBagConstraints(1, row2++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 15, 0, 5), 0, 0));

        fieldsPanel.add(new JLabel(
                bundleHelper.getStringFromBundle("prefs.dialog.printsets.layout.useadvanced.fields.margintoframe.label")),
                new GridBagConstraints(0, row2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(5, 5, 0, 0), 0, 0));

        // Same setup as the thumbnail margin field, bound to the margin between the fields and the
        // frame.
        fieldsMarginToFrame = new JTextField();
        fieldsMarginToFrame.setDocument(new NumberDocument(true));
        fieldsMarginToFrame.setText(DocumentSettings.convertToDisplay(printSetAdvanced.getFieldsMarginToFrame(),
                printSet.getDisplayUnit()));
        // Stores each parsed edit through setFieldsMarginToFrame; empty or unparsable text leaves
        // the stored margin unchanged.
        fieldsMarginToFrame.getDocument().addDocumentListener(new DocumentListener() {

            public void changedUpdate(DocumentEvent e) {
                updateValue(fieldsMarginToFrame);
            }

            public void insertUpdate(DocumentEvent e) {
                updateValue(fieldsMarginToFrame);
            }

            public void removeUpdate(DocumentEvent e) {
                updateValue(fieldsMarginToFrame);
            }

            private void updateValue(JTextField marginTop) {
                String text = marginTop.getText();
                if (!Str.isEmpty(text)) {
                    try {
                        double marginValue = DocumentSettings.convertToStore(text, printSet.getDisplayUnit());
                        printSetAdvanced.setFieldsMarginToFrame(marginValue);
                    } catch (ParseException pe) {
                        //ignore
                    }
                }
            }
        });

        fieldsPanel.add(fieldsMarginToFrame, new GridBagConstraints(1, row2++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(2, 15, 0, 5), 0, 0));

        fieldsPanel.add(new JLabel(
                bundleHelper.getStringFromBundle("prefs.dialog.printsets.layout.useadvanced.fields.linespacing.title.label")),
                new GridBagConstraints(0, row2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(2, 5, 0, 0), 0, 0));

        // Besides its own listener, this field is rewritten by the constructor's size-change
        // listener whenever the default view's size changes.
        lineSpaceField = new JTextField();
        lineSpaceField.setDocument(new NumberDocument(true));
        lineSpaceField.setText(DocumentSettings.convertToDisplay(printSetAdvanced.getFieldSpacing(),
                printSet.getDisplayUnit()));
        // Same store-on-every-change pattern as the margin fields, here writing the field spacing.
        lineSpaceField.getDocument().addDocumentListener(new DocumentListener() {

            public void changedUpdate(DocumentEvent e) {
                save(lineSpaceField);
            }

            public void insertUpdate(DocumentEvent e) {
                save(lineSpaceField);
            }

            public void removeUpdate(DocumentEvent e) {
                save(lineSpaceField);
            }

            // Skips empty text and swallows ParseException, so only text that converts is written
            // to setFieldSpacing.
            private void save(JTextField lineSpaceField) {
                String text = lineSpaceField.getText();
                if (!Str.isEmpty(text)) {
                    try {
                        double marginValue = DocumentSettings.convertToStore(text, printSet.getDisplayUnit());
                        printSetAdvanced.setFieldSpacing(marginValue);
                    } catch (ParseException pe) {
                        //ignore
                    }
                }
            }
        });

        fieldsPanel.add(lineSpaceField, new GridBagConstraints(1, row2++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(2, 15, 0, 5), 0, 0));

        fieldsPanel.add(new JLabel(
                bundleHelper.getStringFromBundle("prefs.dialog.printsets.layout.useadvanced.fields.backgroundcolor.title.label")),
                new GridBagConstraints(0, row2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(5, 5, 0, 0), 0, 0));

        // The stored background is an int RGB value wrapped in a Color for display.
        colorChooser = new ColorChooser(new Color(printSetAdvanced.getFieldBackgroundColor()),
                bundleHelper.getStringFromBundle("prefs.dialog.printsets.layout.useadvanced.fields.backgroundcolor.popup.title.label"));

        // Stores Color.getRGB(), an int that packs alpha, red, green and blue, each time the
        // chooser reports a change.
        colorChooser.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent e) {
                printSetAdvanced.setFieldBackgroundColor(colorChooser.getColor().getRGB());
            }
        });

        fieldsPanel.add(colorChooser, new GridBagConstraints(1, row2++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(5, 15, 0, 5), 0, 0));

        // Starts from the stored flag; its listener writes the checkbox state back on every
        // toggle.
        final JCheckBox drawFieldNames = new JCheckBox(
                bundleHelper.getStringFromBundle("prefs.dialog.printsets.layout.useadvanced.fields.showfieldnames.title.label"),
                printSetAdvanced.drawFieldNames());

        drawFieldNames.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                printSetAdvanced.setDrawFieldNames(drawFieldNames.isSelected());
            }
        });

        // gridwidth 2 lets the checkbox span both the label and control columns.
        fieldsPanel.add(drawFieldNames, new GridBagConstraints(0, row2++, 2, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(3, 5, 0, 5), 0, 0));

        fieldsPanel.setBorder(BorderFactory.createTitledBorder(
                bundleHelper.getStringFromBundle("prefs.dialog.printsets.layout.useadvanced.fields.additionalproperties.border.label")));

        // The table gets weighty 1.0 and BOTH fill, so it takes all extra height; the properties
        // panel below only stretches horizontally.
        add(actionTable, new GridBagConstraints(0, row1++, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                new Insets(0, 10, 0, 10), 0, 0));
        add(fieldsPanel, new GridBagConstraints(0, row1++, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                new Insets(0, 10, 10, 10), 0, 0));
    }

    /**
     * Reports the minimum size as the preferred size, so layouts that honour preferred size give
     * this panel only its minimum.
     */
    @Override
    public Dimension getPreferredSize() {
        return getMinimumSize();
    }

    /**
     * Opens a field picker and inserts the chosen fields into both the RecordFieldList and the
     * table.
     */
    private class AddAction extends AbstractAction {

        public AddAction() {
            super(bundleHelper.getStringFromBundle("prefs.dialog.printsets.layout.useadvanced.fields.actions.add.label"));
        }

        /**
         * Inserts after the first selected row, or appends when nothing is selected: with row 2
         * selected, the new fields start at row 3; with five rows and no selection, they start at
         * row 5.
         */
        public void actionPerformed(ActionEvent e) {
            Object entry = actionTable.getSelectedEntry();
            int row = actionTable.getTable().getSelectedRow();
            if (entry != null) {
                insertFields(row + 1);
            } else {
                insertFields(actionTable.getTable().getRowCount());
            }
        }

        /**
         * Gathers the UIDs already in the table so the dialog can leave them out, shows the
         * dialog, and on OK inserts each chosen field at consecutive rows starting at row.
         */
        protected void insertFields(int row) {
            final Preferences preferences = layout.getDefaultView().getPreferences();
            DefaultTableModel<RecordFieldListTableModelEntry> model = actionTable.getCoreTableModel();
            int added = model.getRowCount();
            final Set<GUID> oldFieldsAlreadyAdded = new HashSet<GUID>(added);

            for (int i = 0; i < added; i++) {
                // UIDs are lowercased before being wrapped in GUID, so the exclusion set holds a
                // single casing.
                oldFieldsAlreadyAdded.add(new GUID(model.getElement(i).getRecordField().getUID().toLowerCase()));
            }

            // Used both to decide which fields the dialog offers and to resolve each chosen field
            // to its definition.
            final Map<String, FieldDefinition> guid2fielddef = preferences.getGlobalRecordFieldDefinitionMap();

            AddFieldDialog addFieldDialog = new AddFieldDialog(
                    preferences,
                    bundleHelper.getStringFromBundle("prefs.dialog.printsets.layout.useadvanced.fields.actions.add.popup.label"),
                    3,
                    new DefaultFieldProvider() {

                        // Rejects binary, picture and audio fields and type 10; any other type is
                        // offered only when its UID string is a key of the global definition map.
                        protected boolean isValidFieldTypeForCurrentView(GUID fieldUID, int type, int valueInterpretation) {
                            switch (type) {
                                case Cumulus.FieldTypeBinary:
                                case Cumulus.FieldTypePicture:
                                case Cumulus.FieldTypeAudio:
                                case 10:
                                    return false;
                                default:
                                    return guid2fielddef.containsKey(fieldUID.toString());
                            }
                        }

                        protected boolean addFieldsFromCollection() {
                            return true;
                        }

                        protected boolean addFieldsFromModules() {
                            return true;
                        }

                        // No custom field types are accepted in this picker.
                        public boolean isValidCustomFieldType(int fieldType, int valueInterpretation) {
                            return false;
                        }

                        // Passes the already-added set, the preferences' multi-record item
                        // collection and the string "AssetRecords" as given.
                        public List<? extends FieldDescriptor> getAvailableFields() {
                            return getAvailableFields(
                                    oldFieldsAlreadyAdded,
                                    preferences.getMultiRecordItemCollection(),
                                    "AssetRecords"
                            );
                        }
                    }
            );

            // The result is read as soon as this call returns.
            addFieldDialog.showDialogAndKeepMinimumSize();

            if (addFieldDialog.isDoneWithOk()) {
                Collection<FieldDescriptor> fieldsToAdd = addFieldDialog.getResultingFields();
                for (FieldDescriptor fieldDescriptor : fieldsToAdd) {
                    // Looked up by getFieldUID(true); a chosen field with no global definition is
                    // skipped.
                    FieldDefinition fieldDefinition = guid2fielddef.get(fieldDescriptor.getFieldUID(true));
                    if (fieldDefinition != null) {
                        // The stored list is updated first, and a table row is added only when
                        // insert returns a field, so table and list stay aligned. row++ keeps the
                        // dialog's order: two fields inserted at 3 land at rows 3 and 4.
                        RecordField rf = printSetAdvanced.getRecordFieldList().insert(fieldDefinition, row);
                        if (rf != null) {
                            model.insertElement(new RecordFieldListTableModelEntry(rf, guid2fielddef), row++);
                        }
                    }
                }
            }

            // Brings the preferences window forward again whether the dialog was confirmed or
            // cancelled.
            preferences.toFront();
        }
    }

    /**
     * Edits font settings of the selected fields through FontChooser; for string fields it adds a
     * line-count panel to the dialog.
     */
    private class PropertiesAction extends AbstractAction {
        /**
         * Written by showProperties and read by showStringProperties right after it returns,
         * carrying whether the font dialog was confirmed.
         */
        private boolean propertiesAccepted;

        public PropertiesAction() {
            super(bundleHelper.getStringFromBundle("prefs.dialog.printsets.layout.useadvanced.fields.actions.properties.label"));
        }

        /**
         * With several rows selected, one font dialog applies to all of them whatever their types.
         * With one row, string fields get the line-count panel, bool, integer, double, date and
         * long fields get the plain dialog, enum fields choose by value interpretation, and any
         * other type does nothing.
         */
        public void actionPerformed(ActionEvent e) {

            List<RecordFieldListTableModelEntry> entries = actionTable.getSelectedEntries();

            if (entries.size() > 1) {
                showProperties(entries.toArray(new RecordFieldListTableModelEntry[entries.size()]), null);
            } else {
                Object entry = actionTable.getSelectedEntry();
                // instanceof is false for null, so this also covers the case of no selection.
                if (entry != null && entry instanceof RecordFieldListTableModelEntry) {
                    RecordFieldListTableModelEntry recordFieldListTableModelEntry = (RecordFieldListTableModelEntry) entry;

                    switch (recordFieldListTableModelEntry.getType()) {
                        case Cumulus.FieldTypeString:
                            showStringProperties(recordFieldListTableModelEntry);
                            break;

                        case Cumulus.FieldTypeBool:
                        case Cumulus.FieldTypeInteger:
                        case Cumulus.FieldTypeDouble:
                        case Cumulus.FieldTypeDate:
                        case Cumulus.FieldTypeLong:
                            showProperties(new RecordFieldListTableModelEntry[]{recordFieldListTableModelEntry}, null);
                            break;

                        case Cumulus.FieldTypeEnum:
                            switch (recordFieldListTableModelEntry.getValueInterpretation()) {
                                case 7:
                                    showStringProperties(recordFieldListTableModelEntry);
                                    break;

                                default:
                                    showProperties(new RecordFieldListTableModelEntry[]{recordFieldListTableModelEntry}, null);
                                    break;
                            }
                            break;

                        default:
                            break;
                    }
                }
            }

            // Repaints so the table shows any font change just applied.
            actionTable.repaint();
        }

        /**
         * The dialog starts from the first entry's font even when several are selected; on OK the
         * same name, size, color and style are written to every entry. panel is placed in the
         * dialog as extra content, or nothing when null.
         */
        private void showProperties(RecordFieldListTableModelEntry[] entries, JPanel panel) {

            FontDetail fontField = entries[0].getRecordField().getFont();

            // style bits 1 and 2 are bold/italic, bit 4 marks underline
            FontChooser.FontDescriptor result = FontChooser.showDialog(
                    null,
                    bundleHelper.getStringFromBundle("prefs.dialog.printsets.layout.useadvanced.fields.actions.properties.fontchooser.title.label"),
                    new Font(fontField.getName(), fontField.getStyle() & 3, fontField.getSize()),
                    new Color(fontField.getColor()),
                    fontField.getStyle() & 4,
                    4,
                    colorChooser.getColor(),
                    panel,
                    bundleHelper
            );

            // A null result means the dialog was cancelled; in that case no font is changed.
            propertiesAccepted = result != null;
            if (result != null) {
                Font font = result.getFont();

                for (RecordFieldListTableModelEntry entry : entries) {
                    FontDetail fontFieldToSet = entry.getRecordField().getFont();
                    fontFieldToSet.setColor(result.getColor().getRGB());
                    fontFieldToSet.setName(font.getName());
                    fontFieldToSet.setSize(font.getSize());
                    // The chosen font supplies the bold and italic bits and the underline bit is
                    // set or cleared separately: italic (2) with underline gives 6, and without
                    // underline stays 2.
                    int style = font.getStyle();
                    if (result.isUnderline()) {
                        style |= 4;
                    } else {
                        style &= ~4;
                    }
                    fontFieldToSet.setStyle(style);
                }
            }

            // Returns focus to the preferences window after the font dialog closes.
            layout.getDefaultView().getPreferences().toFront();
        }

        /**
         * Builds a small panel with a line-count field and shows it inside the font dialog for
         * this single entry.
         */
        private void showStringProperties(RecordFieldListTableModelEntry entry) {
            JPanel customPanel = new JPanel(new GridBagLayout());

            JLabel numberoflines = new JLabel(bundleHelper.getStringFromBundle(
                    "prefs.dialog.recordviewsets.defaultview.actions.properties.string.numberoflines.label"));

            // Starts at the field's current number of text lines.
            NumbersOnlyTextField numberOfLinesField = new NumbersOnlyTextField(entry.getRecordField().getTextNumberOfLines(), 5);

            customPanel.add(
                    numberoflines,
                    new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0)
            );

            customPanel.add(
                    numberOfLinesField,
                    new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0)
            );

            // Horizontal glue with weightx 1.0 takes the spare width, keeping the label and number
            // field at the left.
            customPanel.add(
                    Box.createHorizontalGlue(),
                    new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0,
                            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0)
            );

            customPanel.setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.actions.properties.string.border.label")),
                    BorderFactory.createEmptyBorder(0, 5, 0, 5)));

            showProperties(new RecordFieldListTableModelEntry[]{entry}, customPanel);

            // The line count is read only after showProperties returns, so it picks up whatever
            // was typed into the custom panel shown in the font dialog. It is only stored when the
            // dialog was confirmed, and is clamped to 1..150: 0 becomes 1 and 400 becomes 150.
            if (propertiesAccepted) {
                entry.getRecordField().setTextNumberOfLine(Math.min(150, Math.max(1, numberOfLinesField.getValue())));
            }
        }

    }

    /**
     * Deletes the selected fields from the stored RecordFieldList and from the table; with nothing
     * selected, nothing changes.
     */
    private class RemoveAction extends AbstractAction {

        public RemoveAction() {
            super(bundleHelper.getStringFromBundle("prefs.dialog.printsets.layout.useadvanced.fields.actions.remove.label"));
        }

        public void actionPerformed(ActionEvent e) {
            List<RecordFieldListTableModelEntry> entries = actionTable.getSelectedEntries();
            RecordFieldList recordFieldList = printSetAdvanced.getRecordFieldList();
            DefaultTableModel<RecordFieldListTableModelEntry> model = actionTable.getCoreTableModel();
            // Each entry is removed from the list and the table in the same step, so the two stay
            // aligned.
            for (RecordFieldListTableModelEntry entry : entries) {
                recordFieldList.remove(entry.getRecordField());
                model.removeElement(entry);
            }
        }
    }

}
