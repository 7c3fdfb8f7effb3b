/*
 * Builds a Swing preferences panel that edits the field list and display options of one record
 * view in a record view set, chosen by the integer view type given to the constructor. The
 * constructor asks the set's record view list for the matching view, then builds one of four
 * layouts. Every widget writes straight into that view's RecordFieldOptions through listeners, and
 * pack change and pack save listeners keep options and widgets in step. The field table and the
 * RecordFieldList hold the same fields, so the add, remove and copy paths update both together.
 * After each list change, the record name and multiple language checks run again so dependent
 * widgets keep the right enabled state.
 */
package com.norridex.cumulus.c6.prefs.ui.panels.recordviewsets;

import com.norridex.common.utils.generic.FieldTypesHelper;
import com.norridex.common.utils.ui.swing.dialogs.listchooser.ListChooser;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.tables.DefaultTableModel;
import com.norridex.common.utils.ui.swing.widgets.ColorChooser;
import com.norridex.common.utils.ui.swing.widgets.NumbersOnlyTextField;
import com.norridex.common.utils.ui.swing.widgets.PopupEvent;
import com.norridex.common.utils.ui.swing.widgets.PopupListener;
import com.norridex.common.utils.ui.swing.widgets.actiontable.ActionDescriptor;
import com.norridex.common.utils.ui.swing.widgets.actiontable.ActionTable;
import com.norridex.common.utils.ui.swing.widgets.actiontable.DefaultKeyListener;
import com.norridex.common.utils.ui.swing.widgets.fontchooser.FontChooser;
import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.Cumulus;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.MultiRecordItemCollection;
import com.norridex.cumulus.c6.prefs.ui.Preferences;
import com.norridex.cumulus.c6.prefs.ui.utils.FieldDefinitionFieldDescriptor;
import com.norridex.cumulus.c6.prefs.ui.utils.FieldDescriptor;
import com.norridex.cumulus.c6.prefs.ui.utils.GenericFieldDescriptor;
import com.norridex.cumulus.c6.prefs.ui.utils.ui.dialogs.addfield.AddFieldDialog;
import com.norridex.cumulus.c6.prefs.ui.utils.ui.dialogs.addfield.DefaultFieldProvider;
import com.norridex.cumulus.c6.prefs.ui.utils.ui.dialogs.nameeditor.NameEditor;
import com.norridex.cumulus.c6.prefs.ui.utils.ui.dialogs.nameeditor.NameProvider;
import com.norridex.cumulus.c6.prefs.ui.utils.ui.recordfieldlist.RecordFieldListTableModel;
import com.norridex.cumulus.c6.prefs.ui.utils.ui.recordfieldlist.RecordFieldListTableModelEntry;
import com.norridex.cumulus.c6.prefs.ui.utils.ui.recordfieldlist.RecordFieldListTableMover;
import com.norridex.cumulus.constants.MultipleLanguagesFieldType;
import com.norridex.cumulus.prefs.BaseManager;
import com.norridex.cumulus.prefs.FontDetail;
import com.norridex.cumulus.prefs.PackListener;
import com.norridex.cumulus.prefs.RecordField;
import com.norridex.cumulus.prefs.RecordFieldList;
import com.norridex.cumulus.prefs.RecordFieldOptions;
import com.norridex.cumulus.prefs.RecordView;
import com.norridex.cumulus.prefs.RecordViewList;
import com.norridex.cumulus.prefs.RecordViewSetTable;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.LanguageManager;
import com.norridex.cumulus.utils.Str;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DefaultView extends JPanel
{
    /**
     * Shared by every instance and inner class; it resolves the localized labels, titles and
     * messages from the preferences bundle loaded through this class's class loader. It is also
     * handed to the font, list and table widgets so they can localize their own texts.
     */
    private final static BundleHelper bundleHelper = BundleHelper.getInstance(DefaultView.class.getClassLoader(), "preferences");
    /**
     * Used only by matchesMultipleLanguagesCondition, to ask whether a field, given by its GUID,
     * type and value interpretation, supports multiple languages before the global field
     * definition map is consulted.
     */
    private final static FieldTypesHelper fieldTypesHelper = FieldTypesHelper.getInstance(DefaultView.class.getClassLoader());
    /**
     * Field list table of this panel. Only initNonPreviewViewComponents and
     * initReportViewComponents assign it, so it stays null for the preview view and calendar pane
     * layouts. The properties, add, remove and separator actions and copyFieldListFromDefaultView
     * all read it, so they only work on panels that show a field list.
     */
    private ActionTable<RecordFieldListTableModelEntry> actionTable;
    /**
     * Main background color chooser of the field list layouts. Besides editing the color, its
     * current value is passed to each font dialog as the preview background. The preview view and
     * calendar pane layouts use a local chooser instead and leave this field null.
     */
    private ColorChooser colorChooser;
    /**
     * Table of the view set being edited. Its record view list supplies recordView, and
     * AddFieldAction passes its table name to the field provider.
     */
    private RecordViewSetTable recordViewSetTable;
    /**
     * Owner panel. Through it the code reaches the record view set table, the record view sets
     * and, via those, the preferences window with its global field definition map and its
     * catalogs.
     */
    private ContentPanel contentPanel;
    /**
     * One of the TYPE_ codes. It picks the record view in the constructor and the layout that is
     * built. It also decides which field types may be added or copied and which actions and
     * property panels are offered, and it is part of the table model's name string.
     */
    private int viewtype;
    /**
     * Record view whose RecordFieldOptions every widget of this panel reads and writes. All
     * listeners capture those options, so changes apply at once without a separate apply step.
     */
    private RecordView recordView;
    /**
     * Label color radio buttons; they exist only for the thumbnail, palette and report layouts and
     * stay null otherwise, which is why AddAction and RemoveAction test recordNameIfAvailable for
     * null first. The record name choice is disabled whenever the field list lacks the record name
     * field.
     */
    private JRadioButton recordNameIfAvailable;
    private JRadioButton entireRecord;
    /**
     * Checkbox that turns on the label color background; it is created for the thumbnail, palette,
     * details and report layouts. AddAction reads it only after checking recordNameIfAvailable,
     * which is never set without it.
     */
    private JCheckBox useLabelColor;
    /**
     * Listener that copies the spacing text field into the options just before the pack is saved.
     * It is set only where a spacing field exists (thumbnail, palette and report). destroy
     * unregisters it, and skips that step while it is null.
     */
    private PackListener packListener = null;

    /**
     * View type codes passed to the constructor, 0 to 8. Each code maps to one view class name in
     * the constructor's first switch. Any other value leaves recordView null and builds no layout,
     * so the panel stays empty.
     */
    public final static int TYPE_THUMBNAIL   = 0;
    public final static int TYPE_REPORT      = 1;
    public final static int TYPE_DETAILS     = 2;
    public final static int TYPE_INFO_VIEW   = 3;
    public final static int TYPE_INFO_WIN    = 4;
    public final static int TYPE_PALETTE     = 5;
    public final static int TYPE_PREVIEW_VIEW= 6;
    public final static int TYPE_PREVIEW_WIN = 7;
    public final static int TYPE_CALENDAR_PANE = 8;
    /**
     * Checkbox that allows dynamic language switching. Only the field list layouts create it, and
     * only when the preferences are not in single user mode. Elsewhere it stays null, and the add
     * and remove actions then skip their multiple language checks.
     */
    private JCheckBox dynamicLanguageSwitchingCheckbox;

    /**
     * Resolves the record view first and builds the layout second, because every init method reads
     * recordView's options. The preview window shares the general field list layout, while the
     * preview view gets a layout with only a background color, so the two preview types are not
     * interchangeable here.
     */
    public DefaultView(ContentPanel contentPanel, int viewtype)
    {
        this.contentPanel = contentPanel;
        this.viewtype = viewtype;
        recordViewSetTable = contentPanel.getRecordViewSetTable();

        switch(viewtype)
        {
            case TYPE_THUMBNAIL:
            {
                // Each case asks the set's record view list for the view by its class name, with a
                // second argument of 0. The same class names appear again in the color copy
                // actions, so renaming a view means changing both places.
                recordView = recordViewSetTable.getRecordViewList().createRecordView("com.norridex.recordviewsets.views.ThumbnailView", 0);
                break;
            }

            case TYPE_PALETTE:
            {
                recordView = recordViewSetTable.getRecordViewList().createRecordView("com.norridex.recordviewsets.views.PaletteMode", 0);
                break;
            }

            case TYPE_CALENDAR_PANE:
            {
                recordView = recordViewSetTable.getRecordViewList().createRecordView("com.norridex.recordviewsets.views.CalendarPane", 0);
                break;
            }
            case TYPE_REPORT:
            {
                recordView = recordViewSetTable.getRecordViewList().createRecordView("com.norridex.recordviewsets.views.ReportView", 0);
                break;
            }

            case TYPE_DETAILS:
            {
                recordView = recordViewSetTable.getRecordViewList().createRecordView("com.norridex.recordviewsets.views.DetailsView", 0);
                break;
            }

            case TYPE_INFO_VIEW:
            {
                recordView = recordViewSetTable.getRecordViewList().createRecordView("com.norridex.recordviewsets.views.InfoView", 0);
                break;
            }

            case TYPE_INFO_WIN:
            {
                recordView = recordViewSetTable.getRecordViewList().createRecordView("com.norridex.recordviewsets.views.InfoWindow", 0);
                break;
            }

            case TYPE_PREVIEW_VIEW:
            {
                recordView = recordViewSetTable.getRecordViewList().createRecordView("com.norridex.recordviewsets.views.PreviewView", 0);
                break;
            }

            case TYPE_PREVIEW_WIN:
            {
                recordView = recordViewSetTable.getRecordViewList().createRecordView("com.norridex.recordviewsets.views.PreviewWindow", 0);
                break;
            }

        }

        // Thumbnail, details, info view, info window, palette and preview window share
        // initNonPreviewViewComponents, which then branches on viewtype itself. The report,
        // preview view and calendar pane types each get their own builder.
        switch(viewtype)
        {
            case TYPE_THUMBNAIL:
            case TYPE_DETAILS:
            case TYPE_INFO_VIEW:
            case TYPE_INFO_WIN:
            case TYPE_PALETTE:
            case TYPE_PREVIEW_WIN:
                initNonPreviewViewComponents();
                break;
            case TYPE_REPORT:
                initReportViewComponents();
                break;
            case TYPE_PREVIEW_VIEW:
                initPreviewViewComponents();
                break;
            case TYPE_CALENDAR_PANE:
                initCalendarPaneComponents();
                break;
        }
    }

    /**
     * Lets the init methods and inner actions reach the preferences through the owner panel, in
     * particular the global map from field GUID strings to field definitions.
     */
    public ContentPanel getContentPanel()
    {
        return contentPanel;
    }

    /**
     * Stacks components in one GridBag column. The preview window gets an extra field name panel
     * first; then comes the field list table, then a titled panel of additional options that is
     * added only if it received something. Which options appear depends on viewtype: background
     * color for all but the info types, label color for thumbnail, palette and details, frame and
     * field name settings for thumbnail and palette, and the language switch whenever the
     * preferences are not single user.
     */
    private void initNonPreviewViewComponents()
    {
        setLayout(new GridBagLayout());

        // Row counter of the outer grid. Each add uses the current value and then increments it,
        // so components stack top to bottom in the order they are added.
        int globalRow=0;

        final RecordFieldOptions recordFieldOptions=recordView.getRecordFieldOptions();

        // The table must exist before createFieldNameOptionPanelEntries runs for the preview
        // window. That panel enables and disables actionTable both right away and from its show
        // field values listener.
        actionTable = createFieldListTable(recordFieldOptions);

        if(viewtype==DefaultView.TYPE_PREVIEW_WIN)
        {
            JPanel fieldNameHandlingPanel=createFieldNameOptionPanelEntries(recordFieldOptions);
            add(fieldNameHandlingPanel, new GridBagConstraints(0, globalRow++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5), 0, 0));
        }

        // The table is the only row with a vertical weight of 1.0, so it gets all spare height
        // while the option panels keep their preferred height.
        add(actionTable, new GridBagConstraints(0, globalRow++, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));

        boolean isDetailsView=(viewtype==TYPE_DETAILS);

        JPanel additionalPropertiesPanel=new JPanel(new GridBagLayout());
        int additionalPropertiesPanelRow=0;

        // Created for every type this method handles, even the info view and info window where it
        // is not shown, because PropertiesAction.showProperties reads its color as the font dialog
        // background.
        colorChooser = createAdditionalOptionsColorChooser(recordFieldOptions, false);

        if(viewtype!=TYPE_INFO_WIN && viewtype!=TYPE_INFO_VIEW)
        {
            JLabel backgroundColorLabel=new JLabel(bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.backgroundcolor.label", false));
            additionalPropertiesPanel.add(backgroundColorLabel, new GridBagConstraints(0, additionalPropertiesPanelRow, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));

            // A right click on the label opens the copy menu of ColorCopierMouseAdapter, which
            // spreads this view's background color to the other views of the set.
            backgroundColorLabel.addMouseListener(new ColorCopierMouseAdapter(recordFieldOptions, false));

            additionalPropertiesPanel.add(colorChooser, new GridBagConstraints(1, additionalPropertiesPanelRow++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 15, 0, 0), 0, 0));
        }

        // Details view only: wires an alternate row checkbox to its color chooser. The checkbox
        // writes the alternate rows flag, and the chooser's enabled state follows it.
        if(isDetailsView)
        {
            final JCheckBox useAlternateColorCheckBox=new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.alternatebackgroundcolor.label"), recordFieldOptions.getUseSecondColorForAlternateRows());
            useAlternateColorCheckBox.addMouseListener(new ColorCopierMouseAdapter(recordFieldOptions, true));

            final ColorChooser colorChooserAlternate = createAdditionalOptionsColorChooser(recordFieldOptions, true);

            useAlternateColorCheckBox.addItemListener(new ItemListener(){
                public void itemStateChanged(ItemEvent e)
                {
                    boolean active=useAlternateColorCheckBox.isSelected();
                    recordFieldOptions.setUseSecondColorForAlternateRows(active);
                    colorChooserAlternate.setEnabled(active);
                }
            });

            // Item listeners fire only on change, so the chooser's enabled state is synced once by
            // hand with the checkbox's initial value from the options.
            colorChooserAlternate.setEnabled(useAlternateColorCheckBox.isSelected());
        }

        additionalPropertiesPanel.setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.additional.border.label", false)));

        // Label color settings are built for thumbnail, palette and details. Spacing, frame and
        // field name settings also require that the view is not details.
        if(viewtype==TYPE_THUMBNAIL || viewtype==TYPE_PALETTE || viewtype==DefaultView.TYPE_DETAILS)
        {
            if(!isDetailsView)
            {
                // The spacing value is not written on each keystroke. The pack listener below
                // copies it into the options in prepareToSavePack, just before the pack is saved.
                // If getValue throws, value keeps 0 and 0 is stored. Example: a field holding 12
                // while the options hold 8 stores 12; 8 against 8 writes nothing.
                final NumbersOnlyTextField spacing = new NumbersOnlyTextField(recordFieldOptions.getSpacing(), 5);
                // Fixes the minimum width at the preferred width, so GridBag cannot squeeze the
                // five column field below that size.
                spacing.setMinimumSize(spacing.getPreferredSize());
                packListener = new PackListener()
                {
                    public void prepareToSavePack()
                    {
                        int value = 0;

                        try
                        {
                            value = spacing.getValue();
                        }
                        catch (Throwable t)
                        {

                        }

                        if (recordFieldOptions.getSpacing() != value)
                            recordFieldOptions.setSpacing(value);
                    }

                    public void packSaved()
                    {
                    }
                };

                // The listener stays registered on the options until destroy removes it.
                recordFieldOptions.addPackListener(packListener);
            }

            // label color preferences
            JPanel labelSettings = new JPanel(new GridBagLayout());
            // Read once to set the first enabled state of the combo and the radio buttons; after
            // that the checkbox listener keeps them in step.
            final boolean useLabelColorSetting = recordFieldOptions.getUseLabelColorAsBackground();

            useLabelColor = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.additional.uselabelcolor.label"), useLabelColorSetting);
            labelSettings.add(useLabelColor, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

            // Combo of fields with value interpretation 8, sorted by name. Its own listener stores
            // the chosen field's UID as the label color background field.
            final JComboBox labelFieldChooser = createLabelColorFieldChooser(recordFieldOptions);

            labelFieldChooser.setEnabled(useLabelColorSetting);

            labelSettings.add(labelFieldChooser, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
            // The details view uses its own trailing text key; the other views share one.
            labelSettings.add(new JLabel(bundleHelper.getStringFromBundle(isDetailsView ? "prefs.dialog.recordviewsets.defaultview.additional.uselabelcolor.forbackgroundof.detailsview.label" : "prefs.dialog.recordviewsets.defaultview.additional.uselabelcolor.forbackgroundof.label")), new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));

            // The two radio buttons choose between coloring the entire record and only the record
            // name. Each starts selected when the stored mode equals its constant, so with any
            // other stored mode neither is selected.
            if(!isDetailsView)
            {
                // linked if enabled..
                entireRecord = new JRadioButton(bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.additional.uselabelcolor.forbackgroundof.entirerecord.label"), recordFieldOptions.getLabelColorBackgroundMode() == RecordFieldOptions.LABEL_COLOR_BACKGROUND_MODE_OPTION_ENTIRE_RECORD);
                entireRecord.setEnabled(useLabelColorSetting);

                labelSettings.add(entireRecord, new GridBagConstraints(0, 1, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 20, 0, 0), 0, 0));

                recordNameIfAvailable = new JRadioButton(bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.additional.uselabelcolor.forbackgroundof.recordname.label"), recordFieldOptions.getLabelColorBackgroundMode() == RecordFieldOptions.LABEL_COLOR_BACKGROUND_MODE_OPTION_RECORD_NAME_IF_AVAILABLE);
                recordNameIfAvailable.setEnabled(useLabelColorSetting);

                labelSettings.add(recordNameIfAvailable, new GridBagConstraints(0, 2, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 20, 0, 0), 0, 0));

                // The button group makes the two choices exclusive: selecting one deselects the
                // other, and both fire item events.
                ButtonGroup labelFieldBG = new ButtonGroup();

                labelFieldBG.add(entireRecord);
                labelFieldBG.add(recordNameIfAvailable);
            }

            // Writes the flag and toggles the combo and, outside details view, the radio buttons.
            // The isDetailsView guard matters because both radio button fields are null in details
            // view.
            useLabelColor.addItemListener(new ItemListener()
            {
                public void itemStateChanged(ItemEvent e)
                {
                    boolean selected = useLabelColor.isSelected();
                    recordFieldOptions.setUseLabelColorAsBackground(selected);
                    labelFieldChooser.setEnabled(selected);

                    if(!isDetailsView)
                    {
                        entireRecord.setEnabled(selected);
                        recordNameIfAvailable.setEnabled(selected);
                    }
                }
            });

            if(!isDetailsView)
            {
                // Both radio listeners derive the mode from entireRecord alone. In a two button
                // group the other button is its complement, so whichever fires (on a switch both
                // do), the same mode is written.
                entireRecord.addItemListener(new ItemListener()
                {
                    @Override
                    public void itemStateChanged(ItemEvent e)
                    {
                        recordFieldOptions.setLabelColorBackgroundMode(entireRecord.isSelected() ? RecordFieldOptions.LABEL_COLOR_BACKGROUND_MODE_OPTION_ENTIRE_RECORD : RecordFieldOptions.LABEL_COLOR_BACKGROUND_MODE_OPTION_RECORD_NAME_IF_AVAILABLE);
                    }
                });

                recordNameIfAvailable.addItemListener(new ItemListener()
                {
                    @Override
                    public void itemStateChanged(ItemEvent e)
                    {
                        recordFieldOptions.setLabelColorBackgroundMode(entireRecord.isSelected() ? RecordFieldOptions.LABEL_COLOR_BACKGROUND_MODE_OPTION_ENTIRE_RECORD : RecordFieldOptions.LABEL_COLOR_BACKGROUND_MODE_OPTION_RECORD_NAME_IF_AVAILABLE);
                    }
                });

                // Without the record name field in the list, the record name choice is disabled
                // and entire record is forced. The item listeners are already registered above, so
                // the forced selection also writes the entire record mode into the options when it
                // was not set.
                if(!containsRecordName(recordFieldOptions))
                {
                    recordNameIfAvailable.setEnabled(false);
                    entireRecord.setSelected(true);
                }
            }

            // Spans both columns; the top inset is 5 except in details view.
            additionalPropertiesPanel.add(labelSettings, new GridBagConstraints(0, additionalPropertiesPanelRow++, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(isDetailsView ? 0 : 5, 0, 0, 0), 0, 0));

            if(!isDetailsView)
            {
                // Frame and field name options are built only for thumbnail and palette.
                final JCheckBox showFrame = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.additional.showframe.label", false), recordFieldOptions.getShowFrame());
                showFrame.addItemListener(new ItemListener(){
                    public void itemStateChanged(ItemEvent e)
                    {
                        recordFieldOptions.setShowFrame(showFrame.isSelected());
                    }
                });

                final JCheckBox showFieldNames=new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.additional.showfieldnames.label", false), recordFieldOptions.getShowFieldNames());

                // Opens the font dialog for the field name labels. It is enabled only while field
                // names are shown, a state kept by the showFieldNames listener and synced once
                // below.
                final JButton fieldNameLabelProperties=new JButton(bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.actions.properties.label", false));
                fieldNameLabelProperties.setMargin(new Insets(1, 5, 1, 5));

                showFieldNames.addItemListener(new ItemListener(){
                    public void itemStateChanged(ItemEvent e)
                    {
                        boolean selected=showFieldNames.isSelected();
                        recordFieldOptions.setShowFieldNames(selected);
                        fieldNameLabelProperties.setEnabled(selected);
                    }
                });
                fieldNameLabelProperties.setEnabled(showFieldNames.isSelected());

                // FontDetail keeps a style bit mask: bits 1 and 2 are java.awt.Font BOLD and
                // ITALIC, and bit 4 is underline. The dialog gets a Font built from style & 3, the
                // underline bit separately as style & 4, and the background chooser's color. For a
                // stored style of 6 the font is italic with underline on; if the user picks bold
                // without underline, style becomes 1.
                fieldNameLabelProperties.addActionListener(new ActionListener(){
                    public void actionPerformed(ActionEvent e)
                    {
                        FontDetail fontField = recordFieldOptions.getFont();

                        FontChooser.FontDescriptor fontDescriptor = FontChooser.showDialog(null, bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.actions.properties.fontchooser.title.label", false),
                                new Font(fontField.getName(), fontField.getStyle() & 3, fontField.getSize()), new Color(fontField.getColor()), fontField.getStyle() & 4, 4, colorChooser.getColor(), null, bundleHelper);

                        // A null descriptor means the dialog was cancelled, and the stored font
                        // stays untouched.
                        if (fontDescriptor != null)
                        {
                            Font font = fontDescriptor.getFont();

                            fontField.setColor(fontDescriptor.getColor().getRGB());
                            fontField.setName(font.getName());
                            fontField.setSize(font.getSize());

                            // Font.getStyle carries only bold and italic, so the underline bit is
                            // set or cleared from the descriptor before storing.
                            int style = font.getStyle();

                            if(fontDescriptor.isUnderline())
                                style |= 4;
                            else
                                style &= ~4;

                            fontField.setStyle(style);
                        }
                    }
                });

                additionalPropertiesPanel.add(showFieldNames, new GridBagConstraints(0, additionalPropertiesPanelRow, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                additionalPropertiesPanel.add(fieldNameLabelProperties, new GridBagConstraints(1, additionalPropertiesPanelRow++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 15, 0, 0), 0, 0));
            }
        }

        // dynamic language switch preferences
        boolean singleUser=contentPanel.getRecordViewSets().getPreferences().isSingleUser();

        // Dynamic language switching is offered only when the preferences are not single user; in
        // single user mode the checkbox field stays null.
        if(!singleUser)
        {
            dynamicLanguageSwitchingCheckbox = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.additional.allowdynamiclanguageswitching.label"), recordFieldOptions.getAllowDynamicLanguageSwitchForFieldsSupportingMultipleLanguages());
            dynamicLanguageSwitchingCheckbox.addItemListener(new ItemListener()
            {
                public void itemStateChanged(ItemEvent e)
                {
                    boolean selected=dynamicLanguageSwitchingCheckbox.isSelected();
                    recordFieldOptions.setAllowDynamicLanguageSwitchForFieldsSupportingMultipleLanguages(selected);
                }
            });

            // Runs after the item listener is registered, so when the current field list forces
            // the checkbox off, the option is cleared as well.
            enableIfNoFieldIsShownForMultipleLanguages(dynamicLanguageSwitchingCheckbox, recordFieldOptions, getContentPanel().getRecordViewSets().getPreferences().getGlobalRecordFieldDefinitionMap());

            additionalPropertiesPanel.add(dynamicLanguageSwitchingCheckbox, new GridBagConstraints(0, additionalPropertiesPanelRow, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            // Horizontal glue in a far column takes the spare width, which keeps the checkbox at
            // the left edge. The brace at the end of this line closes the single user block.
            additionalPropertiesPanel.add(Box.createHorizontalGlue(), new GridBagConstraints(5, additionalPropertiesPanelRow++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));    }

        // The additional panel is added only if something went into it. For the info view and info
        // window in single user mode it stays empty, with no background color, no label settings
        // and no language option.
        if(additionalPropertiesPanel.getComponentCount()>0)
            add(additionalPropertiesPanel, new GridBagConstraints(0, globalRow++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5), 0, 0));
    }

    /**
     * Returns true when the field supports multiple languages, has a definition in the map whose
     * type is not NO_MULTIPLE_LANGUAGE, and its base field UID is already in the set. Otherwise it
     * records that base UID and returns false. Example: variants A and B of base X; checking A
     * adds X and gives false, then checking B finds X and gives true. Fields without a definition
     * under their exact GUID string are ignored.
     */
    private boolean matchesMultipleLanguagesCondition(String guidString, int fieldType, int valueInterpretation, final Set<GUID> foundMultipleLanguagesFieldUIDs, final Map<String, FieldDefinition> guid2fieldDefinition)
    {
        if(fieldTypesHelper.isSupportingMultipleLanguages(new GUID(guidString), fieldType, valueInterpretation))
        {
            FieldDefinition fieldDefinition=guid2fieldDefinition.get(guidString);

            if(fieldDefinition!=null)
            {
                MultipleLanguagesFieldType multipleLanguagesFieldType=fieldDefinition.getMultipleLanguagesFieldType();

                if(multipleLanguagesFieldType!=MultipleLanguagesFieldType.NO_MULTIPLE_LANGUAGE)
                {
                    GUID fieldUID=fieldDefinition.getMultipleLanguagesBaseFieldGUID();

                    if(foundMultipleLanguagesFieldUIDs.contains(fieldUID))
                        return true;
                    else
                        foundMultipleLanguagesFieldUIDs.add(fieldUID);
                }
            }
        }

        return false;
    }

    /**
     * checking if the current field list together with the fields to add contains more than one field of the same
     * multiple languages base field. The field definitions are looked up in the global map
     */
    private boolean disablesMultipleLanguagesSwitchability(Set<FieldDescriptor> fieldsToAdd, RecordFieldOptions recordFieldOptions, final Map<String, FieldDefinition> guid2fieldDefinition)
    {
        // One set spans both loops, so a duplicate is found whether both variants are already
        // listed, both are being added, or one of each. The scan stops at the first duplicate.
        Set<GUID> foundMultipleLanguagesFieldUIDs=new HashSet<>();

        for(RecordField recordField: recordFieldOptions.getRecordFieldList().getRecordFields())
            if(matchesMultipleLanguagesCondition(recordField.getUID(), recordField.getType(), recordField.getValueInterpretation(), foundMultipleLanguagesFieldUIDs, guid2fieldDefinition))
                return true;

        for(FieldDescriptor fieldDescriptor: fieldsToAdd)
            if(matchesMultipleLanguagesCondition(fieldDescriptor.getFieldUID(true), fieldDescriptor.getFieldType(), fieldDescriptor.getValueInterpretation(), foundMultipleLanguagesFieldUIDs, guid2fieldDefinition))
                return true;

        return false;
    }

    /**
     * Scans the current field list like disablesMultipleLanguagesSwitchability, but with no extra
     * fields. On a duplicate base field the checkbox is unchecked, disabled and given the not
     * available text; unchecking fires its listener, which clears the option. Without a duplicate
     * it gets the normal text and is enabled, but its selection is left as is, so a checkbox
     * forced off earlier stays unchecked until the user ticks it.
     */
    private void enableIfNoFieldIsShownForMultipleLanguages(JCheckBox checkBox, RecordFieldOptions recordFieldOptions, final Map<String, FieldDefinition> guid2fieldDefinition)
    {
        Set<GUID> foundMultipleLanguagesFieldUIDs=new HashSet<>();

        for(RecordField recordField: recordFieldOptions.getRecordFieldList().getRecordFields())
            if(matchesMultipleLanguagesCondition(recordField.getUID(), recordField.getType(), recordField.getValueInterpretation(), foundMultipleLanguagesFieldUIDs, guid2fieldDefinition))
            {
                checkBox.setSelected(false);
                checkBox.setEnabled(false);
                checkBox.setText(bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.additional.allowdynamiclanguageswitching.notavailable.label"));

                return;
            }

        checkBox.setText(bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.additional.allowdynamiclanguageswitching.label"));
        checkBox.setEnabled(true);
    }


    /**
     * Report layout: the field list table, a colors panel with background color and label color
     * settings, and an additional panel with thumbnail, embedded metadata, field name, alignment,
     * font source and language options. Unlike the shared layout, it always creates the label
     * color radio buttons, so recordNameIfAvailable and entireRecord are never null for reports.
     */
    private void initReportViewComponents()
    {
        setLayout(new GridBagLayout());

        int globalRow=0;

        final RecordFieldOptions recordFieldOptions=recordView.getRecordFieldOptions();

        actionTable = createFieldListTable(recordFieldOptions);
        add(actionTable, new GridBagConstraints(0, globalRow++, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));

        JPanel colorsPanel=new JPanel(new GridBagLayout());

        int colorsRow=0;

        // Kept in the field because the font dialogs of this layout and of PropertiesAction read
        // its color.
        colorChooser = createAdditionalOptionsColorChooser(recordFieldOptions, false);

        JLabel backgroundColorLabel=new JLabel(bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.backgroundcolor.label"));
        colorsPanel.add(backgroundColorLabel, new GridBagConstraints(0, colorsRow, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));

        backgroundColorLabel.addMouseListener(new ColorCopierMouseAdapter(recordFieldOptions, false));

        colorsPanel.add(colorChooser, new GridBagConstraints(1, colorsRow++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 15, 0, 0), 0, 0));

        final JCheckBox useAlternateColorCheckBox=new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.alternatebackgroundcolor.label"), recordFieldOptions.getUseSecondColorForAlternateRows());
        useAlternateColorCheckBox.addMouseListener(new ColorCopierMouseAdapter(recordFieldOptions, true));

        // Alternate row chooser; its enabled state follows the alternate rows checkbox through the
        // listener below and the sync after it.
        final ColorChooser colorChooserAlternate = createAdditionalOptionsColorChooser(recordFieldOptions, true);

        useAlternateColorCheckBox.addItemListener(new ItemListener(){
            public void itemStateChanged(ItemEvent e)
            {
                boolean active=useAlternateColorCheckBox.isSelected();
                recordFieldOptions.setUseSecondColorForAlternateRows(active);
                colorChooserAlternate.setEnabled(active);
            }
        });

        colorChooserAlternate.setEnabled(useAlternateColorCheckBox.isSelected());

        JPanel labelSettings=new JPanel(new GridBagLayout());
        final boolean useLabelColorSetting=recordFieldOptions.getUseLabelColorAsBackground();

        useLabelColor=new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.additional.uselabelcolor.label"), useLabelColorSetting);
        labelSettings.add(useLabelColor, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        final JComboBox labelFieldChooser=createLabelColorFieldChooser(recordFieldOptions);
        labelFieldChooser.setEnabled(useLabelColorSetting);
        labelSettings.add(labelFieldChooser, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
        labelSettings.add(new JLabel(bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.additional.uselabelcolor.forbackgroundof.label")), new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));

        entireRecord=new JRadioButton(bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.additional.uselabelcolor.forbackgroundof.entirerecord.label"), recordFieldOptions.getLabelColorBackgroundMode()==RecordFieldOptions.LABEL_COLOR_BACKGROUND_MODE_OPTION_ENTIRE_RECORD);
        entireRecord.setEnabled(useLabelColorSetting);
        labelSettings.add(entireRecord, new GridBagConstraints(0, 1, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 20, 0, 0), 0, 0));
        recordNameIfAvailable=new JRadioButton(bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.additional.uselabelcolor.forbackgroundof.recordname.label"), recordFieldOptions.getLabelColorBackgroundMode()==RecordFieldOptions.LABEL_COLOR_BACKGROUND_MODE_OPTION_RECORD_NAME_IF_AVAILABLE);
        recordNameIfAvailable.setEnabled(useLabelColorSetting);
        labelSettings.add(recordNameIfAvailable, new GridBagConstraints(0, 2, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 20, 0, 0), 0, 0));

        ButtonGroup labelFieldBG=new ButtonGroup();
        labelFieldBG.add(entireRecord);
        labelFieldBG.add(recordNameIfAvailable);

        // Unlike the shared layout, this listener always toggles both radio buttons, since the
        // report layout always creates them.
        useLabelColor.addItemListener(new ItemListener(){
            public void itemStateChanged(ItemEvent e)
            {
                boolean selected=useLabelColor.isSelected();
                recordFieldOptions.setUseLabelColorAsBackground(selected);

                labelFieldChooser.setEnabled(selected);
                entireRecord.setEnabled(selected);
                recordNameIfAvailable.setEnabled(selected);
            }
        });

        // Both listeners derive the mode from entireRecord, so the stored value is the same
        // whichever button fires.
        entireRecord.addItemListener(new ItemListener(){
            public void itemStateChanged(ItemEvent e)
            {
                recordFieldOptions.setLabelColorBackgroundMode(entireRecord.isSelected() ? RecordFieldOptions.LABEL_COLOR_BACKGROUND_MODE_OPTION_ENTIRE_RECORD : RecordFieldOptions.LABEL_COLOR_BACKGROUND_MODE_OPTION_RECORD_NAME_IF_AVAILABLE);
            }
        });

        recordNameIfAvailable.addItemListener(new ItemListener(){
            public void itemStateChanged(ItemEvent e)
            {
                recordFieldOptions.setLabelColorBackgroundMode(entireRecord.isSelected() ? RecordFieldOptions.LABEL_COLOR_BACKGROUND_MODE_OPTION_ENTIRE_RECORD : RecordFieldOptions.LABEL_COLOR_BACKGROUND_MODE_OPTION_RECORD_NAME_IF_AVAILABLE);
            }
        });

        // Same rule as in the shared layout: with no record name field, entire record is forced,
        // and the listener registered above stores that mode.
        if(!containsRecordName(recordFieldOptions))
        {
            recordNameIfAvailable.setEnabled(false);
            entireRecord.setSelected(true);
        }

        colorsPanel.add(labelSettings, new GridBagConstraints(0, colorsRow++, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        colorsPanel.setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.colors.border.label")));

        JPanel additionalPropertiesPanel=new JPanel(new GridBagLayout());
        int additionalPropertiesPanelRow=0;
        additionalPropertiesPanel.setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.additional.border.label", false)));

        //  show thumbnails checkbox
        boolean showReportThumbnail=recordFieldOptions.getShowReportThumbnail();
        // Turning thumbnails on or off toggles the spacing field and the embedded metadata tags
        // checkbox through the listener registered further down.
        final JCheckBox showThumbnail=new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.additional.showthumbnail.label"), showReportThumbnail);
        additionalPropertiesPanel.add(showThumbnail, new GridBagConstraints(0, additionalPropertiesPanelRow++, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

        // spacing between thumbnails
        final NumbersOnlyTextField spacing=new NumbersOnlyTextField(recordFieldOptions.getSpacing(), 5);
        // Spacing uses the same deferred pattern as the shared layout: its value reaches the
        // options only when the pack listener runs before a save.
        spacing.setMinimumSize(spacing.getPreferredSize());
        spacing.setEnabled(showReportThumbnail);

        // If getValue throws, value stays 0, and 0 is written unless the stored spacing is already
        // 0.
        packListener=new PackListener()
        {
            public void prepareToSavePack()
            {
                int value=0;

                try
                {
                    value=spacing.getValue();
                }
                catch(Throwable t)
                {

                }

                if(recordFieldOptions.getSpacing()!=value)
                    recordFieldOptions.setSpacing(value);
            }

            public void packSaved() { }
        };

        recordFieldOptions.addPackListener(packListener);

        final JCheckBox showFrame=new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.additional.showframe.label"), recordFieldOptions.getShowFrame());
        showFrame.setEnabled(showReportThumbnail);

        showFrame.addItemListener(new ItemListener(){
            public void itemStateChanged(ItemEvent e)
            {
                recordFieldOptions.setShowFrame(showFrame.isSelected());
            }
        });

        final JCheckBox showEmbeddedMetadataTags=new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.additional.showembeddedmetadata.label"), recordFieldOptions.getShowEmbeddedMetadataTags());

        // The checkbox starts enabled only when thumbnails are shown, and afterwards follows the
        // thumbnail checkbox.
        showEmbeddedMetadataTags.setEnabled(showReportThumbnail);
        additionalPropertiesPanel.add(showEmbeddedMetadataTags, new GridBagConstraints(0, additionalPropertiesPanelRow++, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 20, 0, 0), 0, 0));

        showEmbeddedMetadataTags.addItemListener(new ItemListener(){
            public void itemStateChanged(ItemEvent e)
            {
                recordFieldOptions.setShowEmbeddedMetadataTags(showEmbeddedMetadataTags.isSelected());
            }
        });

        //  show field names checkbox
        final JCheckBox showFieldNames=new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.additional.showfieldnames.label"), recordFieldOptions.getShowFieldNames());
        additionalPropertiesPanel.add(showFieldNames, new GridBagConstraints(0, additionalPropertiesPanelRow++, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        // align the field names to the left or right
        JPanel alignment = new JPanel();
        // The left and right alignment buttons sit side by side.
        // ComponentHelper.setEnabledRecursive later enables or disables this panel with its
        // children as field names are shown or hidden.
        alignment.setLayout(new BoxLayout(alignment, BoxLayout.X_AXIS));

        // Each button starts selected only when the stored alignment equals its constant; the
        // button group makes them exclusive.
        final JRadioButton leftAlign = new JRadioButton(bundleHelper.getStringFromBundle("prefs.dialog.printsets.layout.useadvanced.fields.align.left.label"), recordFieldOptions.getFieldNameAlignment() == RecordFieldOptions.FIELD_NAME_ALIGNMENT_LEFT);
        final JRadioButton rightAlign = new JRadioButton(bundleHelper.getStringFromBundle("prefs.dialog.printsets.layout.useadvanced.fields.align.right.label"), recordFieldOptions.getFieldNameAlignment() == RecordFieldOptions.FIELD_NAME_ALIGNMENT_RIGHT);

        alignment.add(leftAlign);
        alignment.add(rightAlign);

        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(leftAlign);
        buttonGroup.add(rightAlign);

        // One listener serves both buttons. It derives the alignment from leftAlign, so a switch
        // that fires both events stores the same value twice.
        ItemListener alignmentListener = new ItemListener()
        {
            @Override
            public void itemStateChanged(ItemEvent e)
            {
                recordFieldOptions.setFieldNameAlignment(leftAlign.isSelected() ? RecordFieldOptions.FIELD_NAME_ALIGNMENT_LEFT : RecordFieldOptions.FIELD_NAME_ALIGNMENT_RIGHT);
            }
        };

        leftAlign.addItemListener(alignmentListener);
        rightAlign.addItemListener(alignmentListener);

        additionalPropertiesPanel.add(new JLabel(bundleHelper.getStringFromBundle("prefs.dialog.printsets.layout.useadvanced.fields.align.title.label")), new GridBagConstraints(0, additionalPropertiesPanelRow, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 25, 0, 0), 0, 0));
        additionalPropertiesPanel.add(alignment, new GridBagConstraints(1, additionalPropertiesPanelRow++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,  15,  0,  5), 0, 0));

        // use custom font for field names/use font from field
        final JRadioButton useFieldFonts=new JRadioButton(bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.additional.showfieldnames.usefieldfonts.label"), recordFieldOptions.getUseFieldFontsForFieldNames());
        // The two font source buttons start in opposite states from the stored flag, so exactly
        // one is selected.
        additionalPropertiesPanel.add(useFieldFonts, new GridBagConstraints(0, additionalPropertiesPanelRow++, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 20, 0, 0), 0, 0));

        final JRadioButton useCustomFont=new JRadioButton(bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.additional.showfieldnames.usecustomfont.label"), !recordFieldOptions.getUseFieldFontsForFieldNames());
        additionalPropertiesPanel.add(useCustomFont, new GridBagConstraints(0, additionalPropertiesPanelRow, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 20, 0, 0), 0, 0));

        // Opens the custom font dialog. The listeners below enable it only when field names are
        // shown and the custom font source is chosen.
        final JButton fieldNameLabelProperties=new JButton(bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.actions.properties.label"));
        fieldNameLabelProperties.setMargin(new Insets(1, 5, 1, 5));
        additionalPropertiesPanel.add(fieldNameLabelProperties, new GridBagConstraints(1, additionalPropertiesPanelRow++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 15, 0, 0), 0, 0));

        boolean singleUser=contentPanel.getRecordViewSets().getPreferences().isSingleUser();

        // Same single user rule as in the shared layout.
        if(!singleUser)
        {
            dynamicLanguageSwitchingCheckbox = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.additional.allowdynamiclanguageswitching.label"), recordFieldOptions.getAllowDynamicLanguageSwitchForFieldsSupportingMultipleLanguages());
            dynamicLanguageSwitchingCheckbox.addItemListener(new ItemListener()
            {
                public void itemStateChanged(ItemEvent e)
                {
                    boolean selected = dynamicLanguageSwitchingCheckbox.isSelected();
                    recordFieldOptions.setAllowDynamicLanguageSwitchForFieldsSupportingMultipleLanguages(selected);
                }
            });

            enableIfNoFieldIsShownForMultipleLanguages(dynamicLanguageSwitchingCheckbox, recordFieldOptions, getContentPanel().getRecordViewSets().getPreferences().getGlobalRecordFieldDefinitionMap());

            additionalPropertiesPanel.add(dynamicLanguageSwitchingCheckbox, new GridBagConstraints(0, additionalPropertiesPanelRow++, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        }

        // Stores whether field fonts are used. It enables the properties button only when the
        // custom font is chosen and field names are both shown and enabled. Example: field names
        // shown and the user selects field fonts, so the button is disabled.
        ItemListener fontNamesModeListener=new ItemListener(){
            public void itemStateChanged(ItemEvent e)
            {
                recordFieldOptions.setUseFieldFontsForFieldNames(useFieldFonts.isSelected());
                fieldNameLabelProperties.setEnabled((useCustomFont.isSelected() && showFieldNames.isSelected() && showFieldNames.isEnabled()));
            }
        };

        useFieldFonts.addItemListener(fontNamesModeListener);
        useCustomFont.addItemListener(fontNamesModeListener);

        // The group is formed after the listeners are attached. The initial selection comes from
        // the constructor arguments, so no event fires here.
        ButtonGroup fieldNameFontSourceGroup=new ButtonGroup();

        fieldNameFontSourceGroup.add(useFieldFonts);
        fieldNameFontSourceGroup.add(useCustomFont);

        // Showing or hiding field names cascades to the font source buttons, the alignment panel
        // and the properties button, which also needs the custom font source.
        showFieldNames.addItemListener(new ItemListener(){
            public void itemStateChanged(ItemEvent e)
            {
                boolean selected=showFieldNames.isSelected();
                recordFieldOptions.setShowFieldNames(selected);
                useFieldFonts.setEnabled(selected);
                useCustomFont.setEnabled(selected);
                fieldNameLabelProperties.setEnabled(selected && useCustomFont.isSelected());
                ComponentHelper.setEnabledRecursive(alignment, selected);
            }
        });

        // Toggles the spacing field and the metadata tags checkbox together with the thumbnail
        // flag.
        showThumbnail.addItemListener(new ItemListener(){
            public void itemStateChanged(ItemEvent e)
            {
                boolean active=showThumbnail.isSelected();
                recordFieldOptions.setShowReportThumbnail(active);
                spacing.setEnabled(active);
                showEmbeddedMetadataTags.setEnabled(active);
            }
        });

        // Listeners fire only on change, so the dependent widgets are synced once with the initial
        // showFieldNames state and font source.
        useFieldFonts.setEnabled(showFieldNames.isSelected());
        useCustomFont.setEnabled(showFieldNames.isSelected());
        ComponentHelper.setEnabledRecursive(alignment, showFieldNames.isSelected());
        fieldNameLabelProperties.setEnabled(showFieldNames.isSelected() && useCustomFont.isSelected());

        // Same font dialog as in the shared layout: style & 3 gives bold and italic, bit 4 gives
        // underline, and values are stored only when the user confirms.
        fieldNameLabelProperties.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e)
            {
                FontDetail fontField=recordFieldOptions.getFont();

                FontChooser.FontDescriptor fontDescriptor = FontChooser.showDialog(null, bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.actions.properties.fontchooser.title.label", false),
                        new Font(fontField.getName(), fontField.getStyle() & 3, fontField.getSize()), new Color(fontField.getColor()), fontField.getStyle() & 4, 4, colorChooser.getColor(), null, bundleHelper);

                if(fontDescriptor!=null)
                {
                    java.awt.Font font=fontDescriptor.getFont();

                    fontField.setColor(fontDescriptor.getColor().getRGB());
                    fontField.setName(font.getName());
                    fontField.setSize(font.getSize());

                    int style=font.getStyle();

                    if(fontDescriptor.isUnderline())
                        style|=4;
                    else
                        style&=~4;

                    fontField.setStyle(style);
                }
            }
        });

        // Both option panels go below the table and stretch only horizontally; the table keeps all
        // spare height.
        add(colorsPanel, new GridBagConstraints(0, globalRow++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5), 0, 0));
        add(additionalPropertiesPanel, new GridBagConstraints(0, globalRow++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5), 0, 0));
    }

    /**
     * Builds the combo that chooses which field supplies the label color. A stored UID not among
     * the listed fields is added as a generic descriptor so it stays visible and selected. The
     * stored UID is preselected before the listener is attached, so that step writes nothing. If
     * nothing stored matched, index 0 is selected after the listener is attached, so the first
     * field is written to the options as the default.
     */
    private JComboBox createLabelColorFieldChooser(final RecordFieldOptions recordFieldOptions)
    {
        String uid=recordFieldOptions.getLabelColorBackgroundField();

        // The comparator compares names only, so two descriptors whose names are equal under the
        // collator count as one, and the TreeSet drops the later one.
        Set<FieldDescriptor> fieldSet=new TreeSet<>(new Comparator<FieldDescriptor>()
        {
            Collator core=Preferences.getCollator();

            public int compare(FieldDescriptor o1, FieldDescriptor o2)
            {
                return core.compare(o1.getFieldName(), o2.getFieldName());
            }
        });

        fieldSet.addAll(createLabelColorFieldChooserFieldList());

        boolean foundInList=false;

        // UID matching ignores case, both here and when searching for the preselection below.
        if(!Str.isEmpty(uid))
        {
            for(FieldDescriptor fieldListEntry: fieldSet)
            {
                if(fieldListEntry.getFieldUID(true).equalsIgnoreCase(uid))
                {
                    foundInList=true;
                    break;
                }
            }

            if(!foundInList)
            {
                // keep the stored field selectable even if it is not among the available fields
                fieldSet.add(new GenericFieldDescriptor(uid));
            }
        }

        final JComboBox fieldChooser=new JComboBox(fieldSet.toArray());
        // A JComboBox built from items selects the first one by itself. Clearing the selection
        // lets the code below choose between the stored field and the default.
        fieldChooser.setSelectedIndex(-1);

        FieldDescriptor preSelection=null;

        if(!Str.isEmpty(uid))
        {
            for(FieldDescriptor fieldListEntry: fieldSet)
            {
                if (fieldListEntry.getFieldUID(true).equalsIgnoreCase(uid))
                {
                    preSelection=fieldListEntry;
                    break;
                }
            }
        }

        if(preSelection!=null)
            fieldChooser.setSelectedItem(preSelection);

        fieldChooser.addItemListener(new ItemListener(){
            public void itemStateChanged(ItemEvent e)
            {
                FieldDescriptor fl=(FieldDescriptor)fieldChooser.getSelectedItem();

                if(fl!=null)
                    recordFieldOptions.setLabelColorBackgroundField(fl.getFieldUID(true));
            }
        });

        // Reached when no stored field matched. With an empty set the combo keeps no selection and
        // the options are not changed.
        if(preSelection==null && !fieldSet.isEmpty())
            fieldChooser.setSelectedIndex(0);

        return(fieldChooser);
    }

    /**
     * Collects every global field definition whose value interpretation is 8, one descriptor per
     * field UID. Several map entries with the same field UID give a single descriptor, taken from
     * whichever entry the map iteration reaches first. Order does not matter here, because the
     * caller sorts the result.
     */
    private List<FieldDescriptor> createLabelColorFieldChooserFieldList()
    {
        Map<GUID, FieldDescriptor> fields=new HashMap<>();

        Map<String, FieldDefinition> globalRecordFieldDefinitionMapForCatalogs=contentPanel.getRecordViewSets().getPreferences().getGlobalRecordFieldDefinitionMap();

        for(Map.Entry<String, FieldDefinition> entry: globalRecordFieldDefinitionMapForCatalogs.entrySet())
        {
            FieldDefinition fieldDefinition=entry.getValue();

            if(!fields.containsKey(fieldDefinition.getFieldUID()))
            {
                if (fieldDefinition.getValueInterpretation() == 8)
                    fields.put(fieldDefinition.getFieldUID(), new FieldDefinitionFieldDescriptor(fieldDefinition));
            }
        }

        List<FieldDescriptor> result=new ArrayList<>(fields.size());

        result.addAll(fields.values());

        return(result);
    }

    /**
     * Builds a chooser bound both ways to the normal or alternate background color. User changes
     * write the RGB value into the options and raise the preferences window. Changes made to the
     * options elsewhere arrive through the pack change listener and update the chooser. isChanging
     * is a one element array because the anonymous listeners can only capture effectively final
     * locals; it stops the chooser's own change event from writing the reloaded color straight
     * back.
     */
    private ColorChooser createAdditionalOptionsColorChooser(final RecordFieldOptions recordFieldOptions, final boolean useAlternate)
    {
        final ColorChooser colorChooser = new ColorChooser(new Color(useAlternate ? recordFieldOptions.getBackgroundColorForAlternateRows() : recordFieldOptions.getBackgroundColor()), bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.backgroundcolor.chooser.label"));
        final boolean[] isChanging={false};

        colorChooser.addPopupListener(new PopupListener(){
            public void popupRequested(PopupEvent event) { }

            public void popupClosed(PopupEvent event)
            {
                // Closing the color popup brings the preferences window back to the front.
                contentPanel.getRecordViewSets().getPreferences().toFront();
            }
        });

        colorChooser.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                if (!isChanging[0])
                {
                    if(useAlternate)
                        recordFieldOptions.setBackgroundColorForAlternateRows(colorChooser.getColor().getRGB());
                    else
                        recordFieldOptions.setBackgroundColor(colorChooser.getColor().getRGB());

                    contentPanel.getRecordViewSets().getPreferences().toFront();
                }
            }
        });

        // The pack key matches useAlternate, so each chooser reacts only to the color it edits.
        recordFieldOptions.addChangeListener(JPack.buildKey(useAlternate ? "AlBC" : "BKCL"), new BaseManager.PackEntryChangeListener() {
            @Override
            public void valueChanged()
            {
                isChanging[0] = true;

                colorChooser.setColor(new Color(useAlternate ? recordFieldOptions.getBackgroundColorForAlternateRows() : recordFieldOptions.getBackgroundColor()));

                isChanging[0] = false;
            }
        });

        return colorChooser;
    }

    /**
     * Preview window only: a show field values checkbox with two indented sub options. Turning
     * field values off disables both sub options and the whole field list table, so actionTable
     * must already exist when this runs.
     */
    private JPanel createFieldNameOptionPanelEntries(final RecordFieldOptions recordFieldOptions)
    {
        JPanel fieldNameHandlingPanel = new JPanel(new GridBagLayout());

        final JCheckBox showFieldValues = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.fieldvalues.show.label"), recordFieldOptions.getShowFieldValues());
        final JCheckBox showFieldName = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.fieldnames.show.label"), recordFieldOptions.getShowFieldNames());
        final JCheckBox useOverlay = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.fieldvalues.useoverlay.label"), recordFieldOptions.getUseFieldValuesOverlay());

        showFieldValues.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                boolean selected=showFieldValues.isSelected();

                showFieldName.setEnabled(selected);
                useOverlay.setEnabled(selected);

                actionTable.setEnabled(selected);

                recordFieldOptions.setShowFieldValues(selected);
            }
        });

        // Listeners fire only on change, so the initial enabled states are applied once here.
        boolean selected=showFieldValues.isSelected();
        showFieldName.setEnabled(selected);
        useOverlay.setEnabled(selected);
        actionTable.setEnabled(selected);

        showFieldName.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                recordFieldOptions.setShowFieldNames(showFieldName.isSelected());
            }
        });

        useOverlay.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                recordFieldOptions.setUseFieldNamesOverlay(useOverlay.isSelected());
            }
        });

        fieldNameHandlingPanel.add(showFieldValues, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        fieldNameHandlingPanel.add(showFieldName, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 20, 0, 0), 0, 0));
        fieldNameHandlingPanel.add(useOverlay, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 20, 0, 0), 0, 0));

        fieldNameHandlingPanel.setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.previewwin.fullscreen.properties.border.label", false)));
        return fieldNameHandlingPanel;
    }

    /**
     * Compares each listed field's UID string with the record name GUID, ignoring case. An empty
     * list returns false.
     */
    private boolean containsRecordName(RecordFieldOptions recordFieldOptions)
    {
        RecordFieldList recordFieldList=recordFieldOptions.getRecordFieldList();

        List<RecordField> fields=recordFieldList.getRecordFields();
        String target=GUID.UID_REC_RECORD_NAME.toString();

        for(RecordField recordField: fields)
            if(target.equalsIgnoreCase(recordField.getUID()))
                return(true);

        return(false);
    }

    /**
     * Wraps each RecordField of the view's list in a table entry resolved against the global field
     * definition map. It then builds an ActionTable with properties, add, optional separator and
     * remove actions. The table model and the RecordFieldList hold the same fields in the same
     * order, and the mover and the add and remove paths must keep it that way.
     */
    private ActionTable<RecordFieldListTableModelEntry> createFieldListTable(final RecordFieldOptions recordFieldOptions)
    {
        RecordFieldList recordFieldList = recordFieldOptions.getRecordFieldList();
        List<RecordField> fields = recordFieldList.getRecordFields();
        List<RecordFieldListTableModelEntry> tableModelEntries = new ArrayList<>(fields.size());

        final Map<String, FieldDefinition> guid2fieldDefinition=getContentPanel().getRecordViewSets().getPreferences().getGlobalRecordFieldDefinitionMap();

        for (RecordField recordField : fields) tableModelEntries.add(new RecordFieldListTableModelEntry(recordField, guid2fieldDefinition));

        // The model name joins this class name and the view type, so each view type gets its own
        // string; for the info view it ends in 3.
        RecordFieldListTableModel tableModel = new RecordFieldListTableModel(tableModelEntries, DefaultView.class.getName() + viewtype);

        List<ActionDescriptor> actions = new ArrayList<>(2);
        // The properties action is part of the action list and is also passed separately to
        // ActionTable.
        final PropertiesAction propertiesAction = new PropertiesAction();
        actions.add(new ActionDescriptor(propertiesAction, true, true) {
            // For thumbnail, details and palette, the selection is scanned and the first enum or
            // audio entry decides: an audio entry disables properties, and an enum entry disables
            // them when its value interpretation is 8 or 9. A selection with neither falls back to
            // the default check. The field is tested for null because it is assigned only after
            // createFieldListTable returns. Example: selecting a string entry and then an audio
            // entry gives false.
            @Override
            public boolean isActive(int[] selectedRows)
            {
                if(TYPE_THUMBNAIL==viewtype || TYPE_DETAILS==viewtype || TYPE_PALETTE==viewtype)
                {
                    if(actionTable!=null)
                    {
                        List<RecordFieldListTableModelEntry> data=actionTable.getSelectedEntries();

                        for(RecordFieldListTableModelEntry recordFieldListTableModelEntry: data)
                        {
                            switch (recordFieldListTableModelEntry.getType())
                            {
                                case Cumulus.FieldTypeEnum:
                                    return recordFieldListTableModelEntry.getValueInterpretation() != 8 && recordFieldListTableModelEntry.getValueInterpretation() != 9;

                                case Cumulus.FieldTypeAudio:
                                    return false;
                            }
                        }
                    }
                }

                return(super.isActive(selectedRows));
            }
        });

        actions.add(new ActionDescriptor(new AddAction(), false));
        if(viewtype==TYPE_INFO_WIN || viewtype==TYPE_INFO_VIEW) // we support separators only for the infoview/infowin
            actions.add(new ActionDescriptor(new AddSeparatorAction(), false));
        
        actions.add(new ActionDescriptor(new RemoveAction(), true, true));

        // MODE_MOVEABLE and MODE_COLUMN_CONTROL are bit flags combined with or. Multiple interval
        // selection lets properties and remove act on several rows at once.
        ActionTable<RecordFieldListTableModelEntry> actionTable = new ActionTable<>(tableModel, ActionTable.MODE_MOVEABLE | ActionTable.MODE_COLUMN_CONTROL, actions, propertiesAction, ListSelectionModel.MULTIPLE_INTERVAL_SELECTION, bundleHelper);

        actionTable.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.fieldlist.border.label", false)), BorderFactory.createEmptyBorder(0, 5, 5, 0)));

        // Adds type ahead search; the prefix and suffix texts frame the message it shows.
        actionTable.setKeyListener(new DefaultKeyListener(contentPanel.getRecordViewSets().getPreferences(), actionTable,
                bundleHelper.getStringFromBundle("prefs.dialog.utils.typeahead.message.prefix.label"),
                bundleHelper.getStringFromBundle("prefs.dialog.utils.typeahead.message.suffix.label")));

        // The mover gets the RecordFieldList, so moving rows also reorders the stored fields and
        // keeps model and list in the same order.
        actionTable.setMover(new RecordFieldListTableMover(recordFieldList));

        return actionTable;
    }


    /**
     * Preview view layout: only a background color row inside a titled border, held at the top by
     * BorderLayout.NORTH. There is no field list, so actionTable and the colorChooser field stay
     * null for this type.
     */
    private void initPreviewViewComponents()
    {
        setLayout(new BorderLayout());

        final RecordFieldOptions recordFieldOptions=recordView.getRecordFieldOptions();
        JPanel backgroundColorPanel = new JPanel(new GridBagLayout());
        JLabel backgroundColorLabel = new JLabel(bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.backgroundcolor.label", false));

        backgroundColorLabel.addMouseListener(new ColorCopierMouseAdapter(recordFieldOptions, false));

        backgroundColorPanel.add(backgroundColorLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));

        // Local chooser that shadows the field, which stays null.
        ColorChooser colorChooser = createAdditionalOptionsColorChooser(recordFieldOptions, false);

        backgroundColorPanel.add(colorChooser, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 15, 5, 0), 0, 0));
        backgroundColorPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5), BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.properties.border.label", false))));

        add(backgroundColorPanel, BorderLayout.NORTH);
    }

    /**
     * Calendar pane layout: a background color and a font button. The button's dialog edits three
     * FontDetails: the main font through the chooser itself, and the header and found days fonts
     * through bold and italic checkboxes in an extra options panel.
     */
    private void initCalendarPaneComponents()
    {
        setLayout(new BorderLayout());

        final RecordFieldOptions recordFieldOptions=recordView.getRecordFieldOptions();
        JPanel bodyPanel = new JPanel(new GridBagLayout());

        int row=0;

        JLabel backgroundColorLabel = new JLabel(bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.backgroundcolor.label", false));
        backgroundColorLabel.addMouseListener(new ColorCopierMouseAdapter(recordFieldOptions, false));
        bodyPanel.add(backgroundColorLabel, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));

        ColorChooser colorChooser = createAdditionalOptionsColorChooser(recordFieldOptions, false);
        bodyPanel.add(colorChooser, new GridBagConstraints(1, row++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 15, 5, 0), 0, 0));

        bodyPanel.add(new JLabel(bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.additional.fontdefinition.label")), new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));

        JButton fontProperties=new JButton(bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.actions.properties.label"));
        fontProperties.setMargin(new Insets(1, 5, 1, 5));

        fontProperties.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e)
            {
                FontDetail fontField=recordFieldOptions.getFont();
                FontDetail font2=recordFieldOptions.getFont2();
                FontDetail font3=recordFieldOptions.getFont3();

                JPanel options=new JPanel(new GridBagLayout());

                options.add(new JLabel(bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.additional.options.calendarpane.fontdefinition.headers.label")), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                // Checkbox states are read from the style masks, where bit 1 is bold and bit 2 is
                // italic; a header style of 3 checks both boxes.
                JCheckBox headersBold=new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.additional.options.calendarpane.fontdefinition.bold.label"), (font2.getStyle()&1)>0);
                options.add(headersBold, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
                JCheckBox headersItalic=new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.additional.options.calendarpane.fontdefinition.italic.label"), (font2.getStyle()&2)>0);
                options.add(headersItalic, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));

                options.add(new JLabel(bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.additional.options.calendarpane.fontdefinition.founddays.label")), new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                JCheckBox hitDaysBold=new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.additional.options.calendarpane.fontdefinition.bold.label"), (font3.getStyle()&1)>0);
                options.add(hitDaysBold, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
                JCheckBox hitDaysItalic=new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.additional.options.calendarpane.fontdefinition.italic.label"), (font3.getStyle()&2)>0);
                options.add(hitDaysItalic, new GridBagConstraints(2, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));

                options.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.additional.options.calendarpane.fontdefinition.options.label", false)), BorderFactory.createEmptyBorder(0, 5, 0, 5)));

                // The colorChooser captured here is the local one built above, not the field.
                FontChooser.FontDescriptor fontDescriptor = FontChooser.showDialog(null, bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.actions.properties.fontchooser.title.label"), new Font(fontField.getName(), fontField.getStyle()&3, fontField.getSize()), new Color(fontField.getColor()), 0, 0, colorChooser.getColor(), options, bundleHelper);

                if (fontDescriptor != null)
                {
                    Font font = fontDescriptor.getFont();

                    fontField.setColor(fontDescriptor.getColor().getRGB());
                    fontField.setName(font.getName());
                    fontField.setSize(font.getSize());

                    int style = font.getStyle();

                    if(fontDescriptor.isUnderline())
                        style|=4;
                    else
                        style&=~4;

                    fontField.setStyle(style);
                    // Header and found day styles are rebuilt from the checkboxes alone, so only
                    // bits 1 and 2 remain. Bold plus italic gives 3, and any underline bit they
                    // held is cleared. Nothing changes when the dialog is cancelled.
                    font2.setStyle((headersBold.isSelected() ? 1 : 0) | (headersItalic.isSelected() ? 2 : 0));
                    font3.setStyle((hitDaysBold.isSelected() ? 1 : 0) | (hitDaysItalic.isSelected() ? 2 : 0));
                }
            }
        });

        bodyPanel.add(fontProperties, new GridBagConstraints(1, row++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 15, 0, 0), 0, 0));
        bodyPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5), BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.properties.border.label", false))));

        add(bodyPanel, BorderLayout.NORTH);
    }

    /**
     * Unregisters the pack listener, if one was added, so saving the pack no longer reads this
     * panel's spacing field. It then removes all child components. Call it when the panel is
     * discarded.
     */
    public void destroy()
    {
        if(packListener!=null)
        {
            final RecordFieldOptions recordFieldOptions = recordView.getRecordFieldOptions();
            recordFieldOptions.removePackListener(packListener);
        }

        removeAll();
    }

    /**
     * Reports the minimum size as the preferred size, so containers lay the panel out at its
     * minimum rather than at the sum of its children's preferred sizes.
     */
    @Override
    public Dimension getPreferredSize()
    {
        return super.getMinimumSize();
    }

    /**
     * Decides which field types may appear in this view. Binary fields are allowed in the info
     * types only with value interpretation 1 or as the related master or sub asset fields;
     * elsewhere they are rejected for thumbnail, palette, details, preview window and report.
     * Pictures are rejected only in report, and audio follows the binary rule for the other views.
     * Type 10 is accepted only in the info types, and every other type is accepted. Example: a
     * picture field copied into a report is refused.
     */
    private boolean isValidFieldTypeForCurrentView(GUID fieldUID, int type, int valueInterpretation)
    {
        switch (type)
        {
            case Cumulus.FieldTypeBinary:
            {
                if(viewtype==TYPE_INFO_VIEW || viewtype==TYPE_INFO_WIN)
                    return(valueInterpretation==1 || GUID.UID_REC_RELATED_MASTER_ASSETS.equals(fieldUID) || GUID.UID_REC_RELATED_SUB_ASSETS.equals(fieldUID));
                else
                   return(viewtype!=TYPE_THUMBNAIL && viewtype!=TYPE_PALETTE && viewtype!=TYPE_DETAILS && viewtype!=TYPE_PREVIEW_WIN && viewtype!=TYPE_REPORT);
            }

            case Cumulus.FieldTypePicture:
                return(viewtype!=TYPE_REPORT);
            case Cumulus.FieldTypeAudio:
                return(viewtype!=TYPE_THUMBNAIL && viewtype!=TYPE_PALETTE && viewtype!=TYPE_DETAILS && viewtype!=TYPE_PREVIEW_WIN && viewtype!=TYPE_REPORT);
            case 10:
                return(viewtype==TYPE_INFO_VIEW || viewtype==TYPE_INFO_WIN);
            default:
                return(true);
        }
    }

    /**
     * Copies the source panel's fields into this view's list, appending each at the end in source
     * order; both panels need a field list table. A field is taken when its type is valid here, or
     * when it is a separator and this is an info type. Fields whose UID is already listed are
     * skipped, so copying twice adds nothing new.
     */
    public void copyFieldListFromDefaultView(DefaultView srcView, boolean removeAllExistingEntries)
    {
        Map<String, FieldDefinition> guid2fielddef=contentPanel.getRecordViewSets().getPreferences().getGlobalRecordFieldDefinitionMap();
        RecordFieldListTableModel ourTableModel=(RecordFieldListTableModel)actionTable.getCoreTableModel();

        if(removeAllExistingEntries)
        {
            int rows=ourTableModel.getRowCount();

            // Each removal shifts the next row to index 0, so removing row 0 as many times as
            // there were rows empties the list while the loop bound stays fixed.
            for(int i=0;i<rows;++i)
                removeFieldListEntry(ourTableModel.getElement(0));
        }

        RecordFieldListTableModel srcTableModel=(RecordFieldListTableModel)srcView.actionTable.getCoreTableModel();
        int rows=srcTableModel.getRowCount();
        RecordFieldList ourRecordFieldList=recordView.getRecordFieldOptions().getRecordFieldList();

        for(int i=0;i<rows;++i)
        {
            RecordFieldListTableModelEntry srcEntry=srcTableModel.getElement(i);

            if(isValidFieldTypeForCurrentView(new GUID(srcEntry.getRecordField().getUID()), srcEntry.getType(), srcEntry.getValueInterpretation()) || ((srcEntry.getRecordField().isSeparator() && (viewtype==TYPE_INFO_WIN || viewtype==TYPE_INFO_VIEW))))
            {
                // The row count is read again for every source field, so each insertion lands
                // after the previous one.
                int rowCount=actionTable.getTable().getRowCount();
                RecordField field=srcEntry.getRecordField();

                // only add fields that are not yet in our list
                if(ourRecordFieldList.getRecordField(field.getUID())==null)
                {
                    // insert may return null, and then the table is not touched, which keeps model
                    // and list in step.
                    RecordField rf=ourRecordFieldList.insert(field, rowCount);

                    if(rf!=null)
                        ourTableModel.insertElement(new RecordFieldListTableModelEntry(rf, guid2fielddef), rowCount);
                }
            }
        }
    }

    /**
     * Opens properties for the selection. Several rows get the shared font dialog applied to all
     * of them. A single row gets a panel chosen by separator status and field type, and each panel
     * is built on showProperties.
     */
    class PropertiesAction extends AbstractAction
    {
        public PropertiesAction() { super(bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.actions.properties.label", false)); }

        public void actionPerformed(ActionEvent e)
        {
            List<RecordFieldListTableModelEntry> entries=actionTable.getSelectedEntries();

            // With several rows only font, color, size and style are edited, and the first entry's
            // font fills the dialog.
            if(entries.size()>1)
                showProperties(entries.toArray(new RecordFieldListTableModelEntry[entries.size()]), null);
            else
            {
                Object entry=actionTable.getSelectedEntry();

                if(entry!=null && entry instanceof RecordFieldListTableModelEntry)
                {
                    RecordFieldListTableModelEntry recordFieldListTableModelEntry=(RecordFieldListTableModelEntry)entry;
                    RecordField recordField=recordFieldListTableModelEntry.getRecordField();

                    if(recordField.isSeparator())
                        showSeparatorProperties(recordFieldListTableModelEntry);
                    else
                    {
                        // Strings, binary, audio and type 10 share the string panel. Integers and
                        // longs get the regional settings option, pictures the thumbnail panel,
                        // and enums the lines and display choices. Booleans, doubles and dates get
                        // the font dialog alone, and other types open nothing.
                        switch (recordFieldListTableModelEntry.getType())
                        {
                            case Cumulus.FieldTypeString:
                                showStringProperties(recordFieldListTableModelEntry);
                                break;
                            case Cumulus.FieldTypeBool:
                            case Cumulus.FieldTypeDouble:
                            case Cumulus.FieldTypeDate:
                            {
                                showProperties(new RecordFieldListTableModelEntry[]{recordFieldListTableModelEntry}, null);
                                break;
                            }

                            case Cumulus.FieldTypeInteger:
                            case Cumulus.FieldTypeLong:
                                showIntegerLongProperties(recordFieldListTableModelEntry);
                                break;

                            case Cumulus.FieldTypeBinary:
                            case Cumulus.FieldTypeAudio:
                            {
                                String uid=recordField.getUID();

                                if(uid.equalsIgnoreCase(GUID.UID_REC_ASSET_REFERENCE.toString()) || uid.equalsIgnoreCase(GUID.UID_REC_RELATED_SUB_ASSETS.toString()) || uid.equalsIgnoreCase(GUID.UID_REC_RELATED_MASTER_ASSETS.toString()) || recordFieldListTableModelEntry.getValueInterpretation() == 1)
                                    showStringProperties(recordFieldListTableModelEntry);
                                else
                                    showStringProperties(recordFieldListTableModelEntry);
                            }

                            break;

                            case Cumulus.FieldTypePicture:
                                showThumbnailProperties(recordFieldListTableModelEntry);
                                break;

                            case Cumulus.FieldTypeEnum:
                                showEnumProperties(recordFieldListTableModelEntry);
                                break;

                            case 10:
                                showStringProperties(recordFieldListTableModelEntry);
                                break;
                        }
                    }
                }
            }

            // Repaints so the changed fonts show in the table rows.
            actionTable.repaint();
        }

        /**
         * Shows the font dialog filled from the first entry's font, with panel (possibly null) as
         * extra content. On OK, the same color, name, size and style, with the underline bit set
         * or cleared, go to every entry. It always raises the preferences window afterwards. It
         * returns whether the user confirmed, and callers use that to decide whether to store
         * their extra panel values.
         */
        private boolean showProperties(RecordFieldListTableModelEntry[] entries, JPanel panel)
        {
            FontDetail fontField=entries[0].getRecordField().getFont();

            FontChooser.FontDescriptor fontDescriptor=FontChooser.showDialog(null, bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.actions.properties.fontchooser.title.label", false),
                    new Font(fontField.getName(), fontField.getStyle() & 3, fontField.getSize()), new Color(fontField.getColor()), fontField.getStyle() & 4, 4, colorChooser.getColor(),
                    panel, bundleHelper);

            boolean isDoneWithOk = fontDescriptor!=null;

            if(fontDescriptor!=null)
            {
                java.awt.Font font=fontDescriptor.getFont();

                for (RecordFieldListTableModelEntry entry : entries)
                {
                    FontDetail fontFieldToSet = entry.getRecordField().getFont();

                    fontFieldToSet.setColor(fontDescriptor.getColor().getRGB());
                    fontFieldToSet.setName(font.getName());
                    fontFieldToSet.setSize(font.getSize());

                    int style = font.getStyle();

                    if (fontDescriptor.isUnderline())
                        style |= 4;
                    else
                        style &= ~4;

                    fontFieldToSet.setStyle(style);
                }
            }

            contentPanel.getRecordViewSets().getPreferences().toFront();

            return isDoneWithOk;
        }

        /**
         * Builds an optional extra panel: a preferred language row for the categories field when
         * the connection is remote, and a number of lines row for the report, details and info
         * types. The extra values are stored only when the font dialog is confirmed.
         */
        private void showStringProperties(RecordFieldListTableModelEntry entry)
        {
            JPanel customPanel=null;
            int row=0;
            NumbersOnlyTextField lot=null;
            JCheckBox usePreferredLanguagesBox = null;
            JComboBox languageChooser = null;
            RecordField recordField=entry.getRecordField();

            // in the context of string category fields: allow to define the preferred language
            if (recordField.getUID().equals(GUID.UID_REC_CATEGORIES.toString()))
            {
                if (contentPanel.getRecordViewSets().getPreferences().isRemoteConnection())
                {
                    customPanel = new JPanel(new GridBagLayout());
                    usePreferredLanguagesBox = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.categoryviewsets.categorytree.options.languages.usepreferred.label"), recordField.isUsePreferredLanguage());
                    customPanel.add(usePreferredLanguagesBox, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 3, 0), 0, 0));

                    LanguageManager languageManager = LanguageManager.getInstance();

                    List<LanguageManager.LanguageDescriptor> languageDescriptorList = new ArrayList<>(languageManager.getLanguages());
                    // A dynamic language entry with ID 0 is inserted at index 0. A stored language
                    // ID of 0 selects it, and choosing it stores 0 again.
                    languageDescriptorList.add(0, new LanguageManager.LanguageDescriptor(0, "en", bundleHelper.getStringFromBundle("prefs.dialog.categoryviewsets.categorytree.options.languages.dynamiclanguage.label"), true));

                    languageChooser = new JComboBox(languageDescriptorList.toArray(new LanguageManager.LanguageDescriptor[languageDescriptorList.size()]));
                    languageChooser.setSelectedItem(null);
                    // The language chooser starts enabled only when the preferred language box is
                    // checked; the listener below keeps it in step.
                    languageChooser.setEnabled(usePreferredLanguagesBox.isEnabled() && usePreferredLanguagesBox.isSelected());
                    customPanel.add(languageChooser, new GridBagConstraints(1, row++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 3, 0), 0, 0));
                    customPanel.add(Box.createHorizontalGlue(), new GridBagConstraints(2, row++, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

                    int previouslySelectedLanguageID = recordField.getPreferredLanguageID();

                    if (previouslySelectedLanguageID != 0)
                        languageChooser.setSelectedItem(languageManager.getLanguageDescriptor(previouslySelectedLanguageID));
                    else
                        languageChooser.setSelectedIndex(0);

                    final JComboBox finalLanguageChooser = languageChooser;
                    final JCheckBox finalUsePreferredLanguagesBox = usePreferredLanguagesBox;

                    usePreferredLanguagesBox.addItemListener(new ItemListener()
                    {
                        @Override
                        public void itemStateChanged(ItemEvent e)
                        {
                            finalLanguageChooser.setEnabled(finalUsePreferredLanguagesBox.isSelected());
                        }
                    });
                }
            }

            switch(viewtype)
            {
                case DefaultView.TYPE_REPORT:
                case DefaultView.TYPE_DETAILS:
                case DefaultView.TYPE_INFO_VIEW:
                case DefaultView.TYPE_INFO_WIN:
                {
                    if (customPanel == null)
                        customPanel = new JPanel(new GridBagLayout());

                    JLabel numberoflines = new JLabel(bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.actions.properties.string.numberoflines.label", false));

                    lot = new NumbersOnlyTextField(recordField.getTextNumberOfLines(), 5);

                    customPanel.add(numberoflines, new GridBagConstraints(0, row, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                    customPanel.add(lot, new GridBagConstraints(1, row, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
                    customPanel.add(Box.createHorizontalGlue(), new GridBagConstraints(2, row++, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

                    break;
                }
            }

            if(customPanel!=null)
                customPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.actions.properties.string.border.label", false)), BorderFactory.createEmptyBorder(0, 5, 0, 5)));

            if(showProperties(new RecordFieldListTableModelEntry[]{entry}, customPanel))
            {
                if(usePreferredLanguagesBox != null)
                    recordField.setUsePreferredLanguage(usePreferredLanguagesBox.isSelected());

                if(languageChooser != null)
                    recordField.setPreferredLanguageID(((LanguageManager.LanguageDescriptor)languageChooser.getSelectedItem()).getLanguageID());

                // The number of lines is clamped to 1..50: 0 is stored as 1, and 80 as 50.
                if(lot != null)
                    recordField.setTextNumberOfLine(Math.min(50, Math.max(1, lot.getValue())));
            }
        }

        /**
         * Only fields with value interpretation 0 get the regional settings checkbox; other
         * integer and long fields see the plain font dialog. The flag is stored only on OK.
         */
        private void showIntegerLongProperties(RecordFieldListTableModelEntry entry)
        {
            RecordField recordField=entry.getRecordField();
            JPanel customPanel=null;
            JCheckBox useRegionalSettings=null;

            if(recordField.getValueInterpretation()==0)
            {
                customPanel=new JPanel(new GridBagLayout());
                int row=0;
                useRegionalSettings=new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.actions.properties.integerlong.useregionalsettings.label"), recordField.getUseRegionalSettings());

                customPanel.add(useRegionalSettings, new GridBagConstraints(0, row++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 3, 0), 0, 0));
                customPanel.add(Box.createHorizontalGlue(), new GridBagConstraints(2, row++, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                customPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.actions.properties.integerlong.border.label", false)), BorderFactory.createEmptyBorder(0, 5, 0, 5)));
            }

            if(showProperties(new RecordFieldListTableModelEntry[]{entry}, customPanel))
            {
                if(useRegionalSettings!=null)
                    recordField.setUseRegionalSettings(useRegionalSettings.isSelected());
            }
        }

        /**
         * Separator properties. For the info types a NameEditor edits one name per language on a
         * map filled from the field's current names, and on OK every entry of that map is written
         * back. Other view types get only the font dialog.
         */
        private void showSeparatorProperties(RecordFieldListTableModelEntry entry)
        {
            JPanel customPanel=null;
            RecordField recordField=entry.getRecordField();
            Map<Integer, String> names = null;

            switch(viewtype)
            {
                case DefaultView.TYPE_INFO_VIEW:
                case DefaultView.TYPE_INFO_WIN:
                {
                    customPanel = new JPanel(new GridBagLayout());

                    int row = 0;
                    customPanel.add(new JLabel(bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.fieldeditor.general.details.name.label")), new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));

                    LanguageManager languageManager = LanguageManager.getInstance();
                    java.util.List<LanguageManager.LanguageDescriptor> languages = languageManager.getLanguages();
                    names = new HashMap<>();

                    for(LanguageManager.LanguageDescriptor language : languages)
                    {
                        int languageID = language.getLanguageID();
                        Integer langID = languageID;
                        String fieldName = recordField.getFieldName(languageID);
                        names.put(langID, fieldName);
                    }

                    final Map<Integer, String> namesCopy = names;

                    // The provider supports push and pop. pushPack copies the names into
                    // pushedNames, and while that copy exists all reads and writes go to it.
                    // popPack throws the copy away, and forgetPush copies it back into the names
                    // map. Example: pushPack, setName(1, X), popPack leaves name 1 unchanged; with
                    // forgetPush instead of popPack, name 1 becomes X.
                    NameEditor nameEditor = new NameEditor(customPanel, new NameProvider()
                    {
                        Map<Integer, String> pushedNames = null;

                        @Override
                        public String getName(int cumulusLanguageID)
                        {
                            return pushedNames != null ? pushedNames.get(cumulusLanguageID) : namesCopy.get(cumulusLanguageID);
                        }

                        @Override
                        public void setName(int cumulusLanguageID, String name)
                        {
                            if (pushedNames != null)
                                pushedNames.put(cumulusLanguageID, name);
                            else
                                namesCopy.put(cumulusLanguageID, name);
                        }

                        @Override
                        public boolean isEditable()
                        {
                            return true;
                        }

                        @Override
                        public void pushPack()
                        {
                            pushedNames = new HashMap<>(namesCopy);
                        }

                        @Override
                        public void popPack()
                        {
                            pushedNames = null;
                        }

                        @Override
                        public void forgetPush()
                        {
                            namesCopy.clear();
                            namesCopy.putAll(pushedNames);
                            pushedNames = null;
                        }

                        @Override
                        public boolean supportNoLanguage()
                        {
                            return false;
                        }

                        @Override
                        public boolean supportsDescription()
                        {
                            return false;
                        }

                        @Override
                        public String getDescription(int cumulusLanguageID)
                        {
                            return null;
                        }

                        @Override
                        public void setDescription(int cumulusLanguageID, String description)
                        {
                        }
                    });

                    customPanel.add(nameEditor, new GridBagConstraints(1, row++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
                    customPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.actions.properties.string.border.label")), BorderFactory.createEmptyBorder(0, 5, 0, 5)));
                }
            }

            if(showProperties(new RecordFieldListTableModelEntry[]{entry}, customPanel))
            {
                if(names != null)
                    for(Map.Entry<Integer, String> nameEntry : names.entrySet())
                        recordField.setFieldName(nameEntry.getKey(), nameEntry.getValue());
            }
        }

        /**
         * Enum properties. For the report and info types an extra panel edits the number of lines
         * and the single value display; the combo index is stored as is, with dropdown at 0 and
         * radio buttons at 1. After the dialog returns, both values are written whenever the panel
         * was built, with lines clamped to 1..50.
         */
        private void showEnumProperties(RecordFieldListTableModelEntry entry)
        {
            // Enum
            JPanel customPanel=null;
            NumbersOnlyTextField lot=null;
            final JComboBox enumViewChooser;
            int row=0;

            enumViewChooser = new JComboBox(new Object[]{ bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.actions.properties.enum.showsinglevaluesusing.dropdown.label"), bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.actions.properties.enum.showsinglevaluesusing.radiobuttons.label")});

            RecordField recordField=entry.getRecordField();

            switch(viewtype)
            {
                case DefaultView.TYPE_REPORT:
                case DefaultView.TYPE_INFO_VIEW:
                case DefaultView.TYPE_INFO_WIN:
                {
                    customPanel=new JPanel(new GridBagLayout());

                    JLabel numberoflines=new JLabel(bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.actions.properties.enum.numberoflines.label"));

                    lot=new NumbersOnlyTextField(recordField.getTextNumberOfLines(), 5);

                    customPanel.add(numberoflines, new GridBagConstraints(0, row, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                    customPanel.add(lot, new GridBagConstraints(1, row, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
                    customPanel.add(Box.createHorizontalGlue(), new GridBagConstraints(2, row++, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

                    customPanel.add(new JLabel(bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.actions.properties.enum.showsinglevaluesusing.label")), new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 0, 3, 0), 0, 0));
                    // The stored value is used directly as the combo index, so 1 selects radio
                    // buttons.
                    enumViewChooser.setSelectedIndex(recordField.getPreferredSingleValueEnumView());

                    customPanel.add(enumViewChooser, new GridBagConstraints(1, row++, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 10, 3, 0), 0, 0));

                    customPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.actions.properties.enum.border.label")), BorderFactory.createEmptyBorder(0, 5, 0, 5)));
                    break;
                }
            }

            showProperties(new RecordFieldListTableModelEntry[]{entry}, customPanel);

            if(lot!=null)
            {
                recordField.setTextNumberOfLine(Math.min(50, Math.max(1, lot.getValue())));
                recordField.setPreferredSingleValueEnumView(enumViewChooser.getSelectedIndex());
            }
        }

        /**
         * Picture field properties. The embedded metadata checkbox appears for thumbnail and the
         * info types, and the image size chooser for all views except thumbnail, palette and
         * details. The panel goes to the dialog only if it holds a component; in palette or
         * details view it stays empty and null is passed.
         */
        private void showThumbnailProperties(RecordFieldListTableModelEntry entry)
        {
            // Thumbnail
            JPanel customPanel=null;
            JComboBox imageSizeChooser=null;
            NumbersOnlyTextField spacing=null;
            JCheckBox showFrame=null;
            JCheckBox showEmbeddedMetadataTagsBox=null;
            RecordField recordField=entry.getRecordField();

            customPanel=new JPanel(new GridBagLayout());
            int customRow=0;

            showEmbeddedMetadataTagsBox=new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.thumbnail.showembeddedmetadata.label"), recordField.getShowEmbeddedMetadataTags());

            if(viewtype==TYPE_THUMBNAIL || viewtype==TYPE_INFO_WIN || viewtype==TYPE_INFO_VIEW)
                customPanel.add(showEmbeddedMetadataTagsBox, new GridBagConstraints(0, customRow++, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));

            // image size is not offered for the thumbnail, palette and details views
            if(viewtype!=TYPE_THUMBNAIL && viewtype!=TYPE_PALETTE && viewtype!=TYPE_DETAILS)
            {
                customPanel.add(new JLabel(bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.thumbnail.imagesize.label", false)), new GridBagConstraints(0, customRow, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 5, 0, 0), 0, 0));

                imageSizeChooser=new JComboBox(new Object[]{ bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.thumbnail.imagesize.small.label", false), bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.thumbnail.imagesize.medium.label", false), bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.thumbnail.imagesize.large.label", false)});

                // A stored size of 128 maps to index 1, and other values are used as the index
                // directly. setSelectedIndex throws IllegalArgumentException below -1 or past the
                // last entry, and that case falls back to index 0, so a stored 5 shows the first
                // size.
                try
                {
                    int imageSize=recordField.getImageSize();

                    if (imageSize == 128)
                        imageSize = 1;

                    imageSizeChooser.setSelectedIndex(imageSize);
                }
                catch(Exception e)
                {
                    imageSizeChooser.setSelectedIndex(0);
                }

                customPanel.add(imageSizeChooser, new GridBagConstraints(1, customRow++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 5, 0, 10), 0, 0));
            }

            customPanel.setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.thumbnail.border.label", false)));

            showProperties(new RecordFieldListTableModelEntry[]{entry}, (customPanel.getComponentCount()>0) ? customPanel : null);

            // The chosen index is stored as the image size once the dialog returns.
            if(imageSizeChooser!=null)
                recordField.setImageSize(imageSizeChooser.getSelectedIndex());

            if(spacing!=null)
                recordField.setSpacing(spacing.getValue());

            if(showFrame!=null)
                recordField.setShowFrame(showFrame.isSelected());

            // In views where the checkbox is not shown it keeps the value read from the field, so
            // the same value is written back.
            recordField.setShowEmbeddedMetadataTags(showEmbeddedMetadataTagsBox.isSelected());
        }
    }

    /**
     * Shared logic for adding fields; the subclasses choose the row to insert at.
     */
    abstract class AddFieldAction extends AbstractAction
    {
        public AddFieldAction(String name)
        {
            super(name);
        }

        /**
         * Shows the add field dialog and sorts the chosen fields. When needed it asks whether
         * language switching may be disabled. It then inserts each field into both the
         * RecordFieldList and the table model starting at row, re-checks the language checkbox and
         * raises the preferences window.
         */
        protected void insertFields(int row)
        {
            final DefaultTableModel<RecordFieldListTableModelEntry> model = actionTable.getCoreTableModel();
            // UIDs already in the table are lowercased before GUID construction. They are handed
            // to the provider's getAvailableFields together with the collection and the table
            // name.
            Set<GUID> oldFieldsAlreadyAdded=new HashSet<>();

            for(int i=0;i<model.getRowCount();++i)
                oldFieldsAlreadyAdded.add(new GUID(model.getElement(i).getRecordField().getUID().toLowerCase()));

            final Map<String, FieldDefinition> guid2fielddef=contentPanel.getRecordViewSets().getPreferences().getGlobalRecordFieldDefinitionMap();
            AddFieldDialog addFieldDialog=new AddFieldDialog(contentPanel.getRecordViewSets().getPreferences(), bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.actions.addfields.window.label"), 3,
                    new DefaultFieldProvider()
                    {
                        public List<? extends FieldDescriptor> getAvailableFields()
                        {
                            return getAvailableFields(oldFieldsAlreadyAdded, contentPanel.getRecordViewSets().getPreferences().getMultiRecordItemCollection(), recordViewSetTable.getTableName());
                        }

                        @Override
                        public boolean isValidCustomFieldType(int fieldType, int valueInterpretation)
                        {
                            // for Default= views, we want to be able to add all custom fields, without checking their types
                            return true;
                        }

                        @Override
                        protected boolean addFieldsFromModules()
                        {
                            return true;
                        }

                        @Override
                        protected boolean addFieldsFromCollection()
                        {
                            return true;
                        }

                        // A field is offered only when its type suits this view and the global map
                        // holds a definition under its GUID string.
                        protected boolean isValidFieldTypeForCurrentView(GUID fieldUID, int type, int valueInterpretation)
                        {
                            return(DefaultView.this.isValidFieldTypeForCurrentView(fieldUID, type, valueInterpretation) && guid2fielddef.containsKey(fieldUID.toString()));
                        }
                    });

            addFieldDialog.showDialogAndKeepMinimumSize();

            if(addFieldDialog.isDoneWithOk())
            {
                // go through the set to add fields in sorted order
                Set<FieldDescriptor> sortedFieldList=new TreeSet<>(new Comparator<FieldDescriptor>()
                {
                    Collator coll = Preferences.getCollator();

                    // Sorts by collated name and then by UID, so two different fields with equal
                    // names are both kept instead of merged.
                    public int compare(FieldDescriptor f1, FieldDescriptor f2)
                    {
                        int result = coll.compare(f1.getFieldName(), f2.getFieldName());

                        if (result == 0)
                        {
                            result = f1.getFieldUID(true).compareTo(f2.getFieldUID(true));
                        }
                        return result;
                    }
                });

                sortedFieldList.addAll(addFieldDialog.getResultingFields());

                // Goes on when there is no language checkbox, it is unchecked, the new fields
                // create no duplicate base field, or the user agrees. Evaluation stops at the
                // first true test, so the question appears only when switching is on and a
                // conflict was found. Answering no inserts nothing.
                if(dynamicLanguageSwitchingCheckbox==null ||
                    !dynamicLanguageSwitchingCheckbox.isSelected() ||
                    !disablesMultipleLanguagesSwitchability(sortedFieldList, recordView.getRecordFieldOptions(), guid2fielddef) ||
                    JOptionPane.showConfirmDialog(DefaultView.this, bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.actions.add.really.add.and.disable.multiple.languages.switching.label"), "", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)==JOptionPane.YES_OPTION)
                {

                    for(FieldDescriptor fieldDescriptor: sortedFieldList)
                    {
                        // Uses the descriptor's own definition or looks one up by UID; fields with
                        // no definition are skipped.
                        FieldDefinition fieldDefinition=fieldDescriptor.getFieldDefinition();

                        if (fieldDefinition==null)
                            fieldDefinition=guid2fielddef.get(fieldDescriptor.getFieldUID(true));

                        if(fieldDefinition!=null)
                        {
                            final RecordField rf=recordView.getRecordFieldOptions().getRecordFieldList().insert(fieldDefinition, row);

                            // row advances only after a successful insert, which keeps the new
                            // fields together and in sorted order.
                            if(rf!=null)
                                model.insertElement(new RecordFieldListTableModelEntry(rf, guid2fielddef), row++);
                        }
                    }

                    // Re-evaluates the checkbox. A duplicate just added unchecks and disables it,
                    // and its listener clears the option.
                    if(dynamicLanguageSwitchingCheckbox!=null)
                        enableIfNoFieldIsShownForMultipleLanguages(dynamicLanguageSwitchingCheckbox, recordView.getRecordFieldOptions(), getContentPanel().getRecordViewSets().getPreferences().getGlobalRecordFieldDefinitionMap());
                }
            }

            contentPanel.getRecordViewSets().getPreferences().toFront();
        }
    }

    /**
     * Inserts after the selected row, or at the end when nothing is selected. If the record name
     * field is now listed, it enables the record name choice again, following the label color
     * checkbox.
     */
    class AddAction extends AddFieldAction
    {
        public AddAction()
        {
            super(bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.actions.add.label", false));
        }

        public void actionPerformed(ActionEvent e)
        {
            Object entry = actionTable.getSelectedEntry();
            int row = actionTable.getTable().getSelectedRow();

            if (entry != null)
                insertFields(row + 1);
            else
            {
                // -> insert at the end
                insertFields(actionTable.getTable().getRowCount());
            }

            if(recordNameIfAvailable!=null && containsRecordName(recordView.getRecordFieldOptions()))
                recordNameIfAvailable.setEnabled(useLabelColor.isSelected());
        }
    }

    /**
     * Removes fields. With shift held, the user picks catalogs, and every listed field whose UID
     * is in none of the picked catalogs' AssetRecords layouts is removed; otherwise the selected
     * entries are removed. Both paths then re-check the language checkbox.
     */
    class RemoveAction extends AbstractAction
    {
        public RemoveAction() { super(bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.actions.remove.label", false)); }

        public void actionPerformed(ActionEvent e)
        {
            int key=e.getModifiers();

            if((key&ActionEvent.SHIFT_MASK)!=0)
            {
                // -> shift pressed: remove all fields that are not contained in any of the selected catalogs
                Preferences preferences=(contentPanel.getRecordViewSets().getPreferences());
                List<Preferences.CatalogDescriptor> catalogDescriptors = preferences.getViewableCatalogNames();

                ListChooser<Preferences.CatalogDescriptor> listChooser = new ListChooser<>(preferences, bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.actions.remove.cleanup.selectcatalog.title.label"), bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.actions.remove.cleanup.selectcatalog.border.label"), bundleHelper.getStringFromBundle("prefs.dialog.ok.label"), bundleHelper.getStringFromBundle("prefs.dialog.cancel.label"), catalogDescriptors, 2);
                listChooser.showDialogAndKeepMinimumSize(new Dimension(400, 300));

                if (listChooser.isDoneWithOk())
                {
                    List<Preferences.CatalogDescriptor> coreSelections = listChooser.getCoreSelections();
                    Set<GUID> validFieldUIDs = new HashSet<>();

                    // A catalog already in the collection is reused, and any other is opened
                    // through the server. The union of field UIDs of all chosen catalogs is the
                    // set of fields to keep.
                    for (Preferences.CatalogDescriptor catalogDescriptor : coreSelections)
                    {
                        final MultiRecordItemCollection multiRecordItemCollection = preferences.getMultiRecordItemCollection();
                        List<Integer> catalogIDs = multiRecordItemCollection.getCatalogIDs();
                        final int catalogID = catalogDescriptor.getId();
                        Catalog catalog;

                        if (catalogIDs.contains(catalogID))
                            catalog = multiRecordItemCollection.getItemCollection(catalogID).getCatalog();
                        else
                            catalog = multiRecordItemCollection.getServer().openCatalog(catalogID);

                        validFieldUIDs.addAll(catalog.getLayout("AssetRecords").getFieldUIDs());
                    }

                    RecordFieldListTableModel tableModel = (RecordFieldListTableModel) actionTable.getCoreTableModel();
                    int count = tableModel.getRowCount();

                    // Entries are collected first and removed afterwards, because removing while
                    // iterating by index would shift rows and skip some.
                    Set<RecordFieldListTableModelEntry> toDelete = new HashSet<>();

                    for (int i = 0; i < count; i++)
                    {
                        final RecordFieldListTableModelEntry tableModelEntry = tableModel.getElement(i);
                        GUID foundUID = new GUID(tableModelEntry.getRecordField().getUID());

                        if (!validFieldUIDs.contains(foundUID))
                            toDelete.add(tableModelEntry);
                    }

                    for (RecordFieldListTableModelEntry recordFieldListTableModelEntry : toDelete)
                        removeFieldListEntry(recordFieldListTableModelEntry);
                }
            }
            else
            {
                for (RecordFieldListTableModelEntry entry : actionTable.getSelectedEntries())
                    removeFieldListEntry(entry);

                // If the record name field is gone, the record name choice is disabled and entire
                // record is forced; the radio listener stores that mode.
                if (recordNameIfAvailable != null && !containsRecordName(recordView.getRecordFieldOptions()))
                {
                    recordNameIfAvailable.setEnabled(false);
                    entireRecord.setSelected(true);
                }
            }

            // Removing a duplicate language variant enables the checkbox again but leaves it
            // unchecked.
            if(dynamicLanguageSwitchingCheckbox!=null)
                enableIfNoFieldIsShownForMultipleLanguages(dynamicLanguageSwitchingCheckbox, recordView.getRecordFieldOptions(), getContentPanel().getRecordViewSets().getPreferences().getGlobalRecordFieldDefinitionMap());
        }
    }

    /**
     * Removes the field from both the RecordFieldList and the table model so the two stay in step.
     */
    private void removeFieldListEntry(RecordFieldListTableModelEntry entry)
    {
        recordView.getRecordFieldOptions().getRecordFieldList().remove(entry.getRecordField());

        DefaultTableModel<RecordFieldListTableModelEntry> model = actionTable.getCoreTableModel();
        model.removeElement(entry);
    }

    /**
     * Right click handler for the background color labels and the alternate rows checkbox. It
     * shows two menu items: the plain CopyColor copies the color to the views other than the two
     * preview views, and the anonymous subclass does the same and then also writes the preview
     * view and preview window.
     */
    private class ColorCopierMouseAdapter extends MouseAdapter
    {
        private final RecordFieldOptions recordFieldOptions;
        private boolean useAlternate;

        public ColorCopierMouseAdapter(RecordFieldOptions recordFieldOptions, boolean useAlternate)
        {
            this.recordFieldOptions=recordFieldOptions;
            this.useAlternate=useAlternate;
        }

        public void mouseClicked(MouseEvent e)
        {
            if(ComponentHelper.isRightMouseButton(e))
            {
                JPopupMenu popupMenu=new JPopupMenu();

                popupMenu.add(new CopyColor(useAlternate ? bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.actions.copyalternatebackgroundcolor.label") : bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.actions.copybackgroundcolor.label"), recordFieldOptions, useAlternate)
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        // Runs the common copy first, then adds the two preview views.
                        super.actionPerformed(e);

                        int color=useAlternate ? recordFieldOptions.getBackgroundColorForAlternateRows() : recordFieldOptions.getBackgroundColor();

                        RecordViewList viewList=contentPanel.getRecordViewSetTable().getRecordViewList();

                        if(useAlternate)
                        {
                            viewList.createRecordView("com.norridex.recordviewsets.views.PreviewView", 0).getRecordFieldOptions().setBackgroundColorForAlternateRows(color);
                            viewList.createRecordView("com.norridex.recordviewsets.views.PreviewWindow", 0).getRecordFieldOptions().setBackgroundColorForAlternateRows(color);
                        }
                        else
                        {
                            viewList.createRecordView("com.norridex.recordviewsets.views.PreviewView", 0).getRecordFieldOptions().setBackgroundColor(color);
                            viewList.createRecordView("com.norridex.recordviewsets.views.PreviewWindow", 0).getRecordFieldOptions().setBackgroundColor(color);
                        }
                    }
                });

                popupMenu.add(new CopyColor(useAlternate ? bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.actions.copyalternatebackgroundcolor.withoutpreviewviews.label") : bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.actions.copybackgroundcolor.withoutpreviewviews.label"), recordFieldOptions, useAlternate));

                popupMenu.show((Component)e.getSource(), e.getX(), e.getY());
            }
        }

        /**
         * Copies this view's normal or alternate background color into seven views, fetched by
         * class name from the set's record view list.
         */
        private class CopyColor extends AbstractAction
        {
            RecordFieldOptions recordFieldOptions;
            boolean useAlternate;

            private CopyColor(String name, RecordFieldOptions recordFieldOptions, boolean useAlternate)
            {
                super(name);
                this.recordFieldOptions=recordFieldOptions;
                this.useAlternate=useAlternate;
            }

            public void actionPerformed(ActionEvent e)
            {
                if(useAlternate)
                {
                    int color=recordFieldOptions.getBackgroundColorForAlternateRows();
                    RecordViewList viewList=contentPanel.getRecordViewSetTable().getRecordViewList();
                    viewList.createRecordView("com.norridex.recordviewsets.views.ThumbnailView", 0).getRecordFieldOptions().setBackgroundColorForAlternateRows(color);
                    viewList.createRecordView("com.norridex.recordviewsets.views.ReportView", 0).getRecordFieldOptions().setBackgroundColorForAlternateRows(color);
                    viewList.createRecordView("com.norridex.recordviewsets.views.DetailsView", 0).getRecordFieldOptions().setBackgroundColorForAlternateRows(color);
                    viewList.createRecordView("com.norridex.recordviewsets.views.InfoView", 0).getRecordFieldOptions().setBackgroundColorForAlternateRows(color);
                    viewList.createRecordView("com.norridex.recordviewsets.views.InfoWindow", 0).getRecordFieldOptions().setBackgroundColorForAlternateRows(color);
                    viewList.createRecordView("com.norridex.recordviewsets.views.PaletteMode", 0).getRecordFieldOptions().setBackgroundColorForAlternateRows(color);
                    viewList.createRecordView("com.norridex.recordviewsets.views.CalendarPane", 0).getRecordFieldOptions().setBackgroundColorForAlternateRows(color);
                }
                else
                {
                    int color=recordFieldOptions.getBackgroundColor();

                    RecordViewList viewList=contentPanel.getRecordViewSetTable().getRecordViewList();
                    viewList.createRecordView("com.norridex.recordviewsets.views.ThumbnailView", 0).getRecordFieldOptions().setBackgroundColor(color);
                    viewList.createRecordView("com.norridex.recordviewsets.views.ReportView", 0).getRecordFieldOptions().setBackgroundColor(color);
                    viewList.createRecordView("com.norridex.recordviewsets.views.DetailsView", 0).getRecordFieldOptions().setBackgroundColor(color);
                    viewList.createRecordView("com.norridex.recordviewsets.views.InfoView", 0).getRecordFieldOptions().setBackgroundColor(color);
                    viewList.createRecordView("com.norridex.recordviewsets.views.InfoWindow", 0).getRecordFieldOptions().setBackgroundColor(color);
                    viewList.createRecordView("com.norridex.recordviewsets.views.PaletteMode", 0).getRecordFieldOptions().setBackgroundColor(color);
                    viewList.createRecordView("com.norridex.recordviewsets.views.CalendarPane", 0).getRecordFieldOptions().setBackgroundColor(color);
                }
            }
        }
    }

    /**
     * Info types only: asks for a separator name. If the input is not empty, it inserts the
     * separator into the RecordFieldList and the table model at the same row, after the selection
     * or at the end.
     */
    private class AddSeparatorAction extends AbstractAction
    {
        public AddSeparatorAction()
        {
            super(bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.actions.addseparator.label"));
        }

        public void actionPerformed(ActionEvent e)
        {
            String result=JOptionPane.showInputDialog(contentPanel.getRecordViewSets().getPreferences(), bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.actions.addseparator.inputdialog.label"));

            if(!Str.isEmpty(result))
            {
                Object entry = actionTable.getSelectedEntry();

                DefaultTableModel<RecordFieldListTableModelEntry> model = actionTable.getCoreTableModel();
                int insertionRow;

                if (entry != null)
                    insertionRow = actionTable.getTable().getSelectedRow() + 1;
                else
                    insertionRow = actionTable.getTable().getRowCount();

                model.insertElement(new RecordFieldListTableModelEntry(recordView.getRecordFieldOptions().getRecordFieldList().insertSeparator(result,insertionRow)), insertionRow);
            }
        }
    }
}
