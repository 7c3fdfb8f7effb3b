/*
 * Builds an export wizard step where the user picks an output format, its options and a target
 * file. One radio button is made per supported format. XML also gets an auto-ZIP checkbox and an
 * optional XSL transformation row, and the Categories table gets an include-subcategories switch.
 * Radio, checkbox and file chooser events all route through UpdateFileChooserListener, which
 * rewrites the target file's extension to match the chosen format and ZIP option and then
 * revalidates the wizard. store copies the format, ZIP flag, target file and optional XSL file
 * into the shared map under the KEY_EXPORT_* keys.
 */
package com.norridex.cumulus.ejp.importer.exportxml.panels;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.widgets.filechooser.FileChooser;
import com.norridex.common.utils.ui.swing.wizards.WizardManager;
import com.norridex.common.utils.ui.swing.wizards.WizardPanel;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.ejp.importer.ImporterEJP.ItemIdentifierProvider;
import com.norridex.cumulus.ejp.importer.importfromcsv.panels.CategoryTreeConfigurationPanel;
import com.norridex.cumulus.utils.MetadataExchange.Format;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

@SuppressWarnings({"unchecked"})
public class ChooseFormatPanel extends WizardPanel {
    private static final BundleHelper bundleHelper = BundleHelper.getInstance(CategoryTreeConfigurationPanel.class.getClassLoader(), "importer");

    private WizardManager wizardManager;
    private EnumSet<Format> supportedFormats;
    private MultiItemCollection multiItemCollection;
    private final ItemIdentifierProvider itemIdentifierProvider;

    // Maps each radio button to its format. HashMap iteration follows no defined order, but the
    // ButtonGroup allows at most one selected button, so the scans for the selected format give
    // the same result in any order.
    private Map<JRadioButton, Format> radios = new HashMap<JRadioButton, Format>(4);
    private JCheckBox autoZIPCheckbox;
    private FileChooser fileChooser;
    private FileChooser xslFileChooser;
    private JCheckBox xslApplyBox;

    public ChooseFormatPanel(final WizardManager wizardManager, final EnumSet<Format> supportedFormats, final MultiItemCollection multiItemCollection, final ItemIdentifierProvider itemIdentifierProvider) {
        this.wizardManager = wizardManager;
        this.supportedFormats = supportedFormats;
        this.multiItemCollection = multiItemCollection;
        this.itemIdentifierProvider = itemIdentifierProvider;
        this.initComponents();
    }

    private void initComponents() {
        this.setLayout(new GridBagLayout());

        int row = 0;

        // One listener instance is shared by the radios, the ZIP checkbox and the file chooser, so
        // its re-entry guard covers the setFile calls it triggers from any of them.
        final UpdateFileChooserListener updateFileChooserListener = new UpdateFileChooserListener();

        final ButtonGroup buttonGroup = new ButtonGroup();
        // EnumSet iterates in the enum's declaration order, which fixes the order of the format
        // rows from top to bottom.
        for (final Format supportedFormat : this.supportedFormats) {
            String label;
            // If the bundle has no entry for a format, the enum's toString becomes the label.
            try {
                label = bundleHelper.getStringFromBundle("exporter.xml.panel.format.chooser." + supportedFormat.name());
            } catch (Exception e) {
                label = supportedFormat.toString();
            }
            // Each button is created selected, but ButtonGroup.add deselects a selected button
            // when the group already has a selection, so only the first format added stays
            // selected at first.
            final JRadioButton radioFormat = new JRadioButton(label, true);
            this.radios.put(radioFormat, supportedFormat);
            buttonGroup.add(radioFormat);
            this.add(radioFormat, new GridBagConstraints(0, row++, 1, 1, 0.0, 0.0,
                                                         GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                         new Insets(0, 0, 0, 0), 0, 0));
            // Only XML gets the ZIP and XSL controls, so autoZIPCheckbox, xslApplyBox and
            // xslFileChooser stay null when XML is not supported, and later code checks for that.
            if (supportedFormat == Format.XML) {
                autoZIPCheckbox = new JCheckBox(bundleHelper.getStringFromBundle("exporter.xml.panel.format.chooser.XML.autozip"), true);
                autoZIPCheckbox.addItemListener(new ItemListener() {
                    public void itemStateChanged(ItemEvent e) {
                        updateFileChooserListener.itemStateChanged(e);
                    }
                });
                this.add(autoZIPCheckbox, new GridBagConstraints(0, row++, 1, 1, 0.0, 0.0,
                                                                 GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                                 new Insets(0, 20, 0, 0), 0, 0));

                final JPanel xslPanel = new JPanel(new GridBagLayout());
                xslApplyBox = new JCheckBox(bundleHelper.getStringFromBundle("exporter.xml.panel.format.chooser.XML.apply.xsl.transformation"), false);
                // True only if XML was the first format added, because only that button keeps its
                // initial selection.
                xslApplyBox.setEnabled(radioFormat.isSelected());
                xslPanel.add(xslApplyBox, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                                                 GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                                 new Insets(0, 0, 0, 0), 0, 0));
                xslFileChooser = new FileChooser(this, null, false, null, ChooseFormatPanel.class.getName() + "xsl");
                // The XSL chooser starts disabled and is enabled only while XML is selected and
                // the apply box is checked.
                xslFileChooser.setEnabled(false);
                xslPanel.add(xslFileChooser, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
                                                                    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                                                    new Insets(0, 10, 0, 0), 0, 0));
                // Fires on both selection and deselection of the XML radio, so the XSL controls
                // turn off as soon as another format is picked.
                radioFormat.addItemListener(new ItemListener() {
                    public void itemStateChanged(ItemEvent e) {
                        boolean selected = radioFormat.isSelected();
                        xslApplyBox.setEnabled(selected);
                        xslFileChooser.setEnabled(selected && xslApplyBox.isSelected());
                    }
                });

                // Checking isEnabled keeps the chooser off when the box is checked but XML is not
                // selected.
                xslApplyBox.addItemListener(new ItemListener() {
                    public void itemStateChanged(ItemEvent e) {
                        xslFileChooser.setEnabled(xslApplyBox.isSelected() && xslApplyBox.isEnabled());
                    }
                });

                this.add(xslPanel, new GridBagConstraints(0, row++, 1, 1, 1.0, 0.0,
                                                          GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                                          new Insets(0, 20, 0, 0), 0, 0));
            }
        }

        // Listeners are attached in a second pass, after every button exists and after
        // autoZIPCheckbox has been created if XML is supported.
        for (final JRadioButton jRadioButton : this.radios.keySet()) {
            jRadioButton.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    // Only SELECTED events act, because each switch also fires DESELECTED on the
                    // previous button. For example, choosing XMP with the ZIP box unchecked
                    // enables that box, turns out.xml into out.xmp, then revalidates the wizard.
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        Format format = radios.get(jRadioButton);
                        if (autoZIPCheckbox != null) {
                            autoZIPCheckbox.setEnabled(format == Format.XML || format == Format.XMP);
                        }
                        updateFileChooserListener.itemStateChanged(e);
                        wizardManager.revalidate();
                    }
                }
            });
            // Sets the ZIP checkbox's starting enabled state from the button that is already
            // selected, since no event fires for that button.
            if (autoZIPCheckbox != null && jRadioButton.isSelected()) {
                Format format = radios.get(jRadioButton);
                autoZIPCheckbox.setEnabled(format == Format.XML || format == Format.XMP);
            }
        }

        // The subcategory option appears only for the Categories table and only when a provider
        // was passed. Each toggle is pushed straight into the provider rather than into the map.
        if (itemIdentifierProvider != null && this.multiItemCollection.getTableName().equals("Categories")) {
            final JCheckBox includeSubCategories = new JCheckBox(bundleHelper.getStringFromBundle("exporter.xml.panel.format.chooser.include.subcategories"));
            includeSubCategories.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    itemIdentifierProvider.setIncludeSubCategories(includeSubCategories.isSelected());
                }
            });
            this.add(includeSubCategories, new GridBagConstraints(0, row++, 1, 1, 0.0, 0.0,
                                                                  GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                                  new Insets(0, 0, 0, 0), 0, 0));
        }

        this.add(new JLabel(bundleHelper.getStringFromBundle("exporter.xml.panel.format.chooser.filename")), new GridBagConstraints(0, row++, 1, 1, 0.0, 0.0,
                                                                                                                                    GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                                                                                                    new Insets(5, 5, 0, 0), 0, 0));

        // The target chooser works in save mode, and every change to its file goes through
        // UpdateFileChooserListener.
        fileChooser = new FileChooser(this, null, false, bundleHelper, ChooseFormatPanel.class.getName());
        fileChooser.setMode(FileChooser.Mode.SAVE);
        fileChooser.addChangeListener(updateFileChooserListener);
        this.add(fileChooser, new GridBagConstraints(0, row++, 1, 1, 1.0, 0.0,
                                                    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                                    new Insets(5, 10, 0, 0), 0, 0));

        // The glue takes all extra space, which keeps the rows above packed at the top.
        this.add(Box.createGlue(), new GridBagConstraints(0, row++, 1, 1, 1.0, 1.0,
                                                          GridBagConstraints.WEST, GridBagConstraints.BOTH,
                                                          new Insets(0, 0, 0, 0), 0, 0));

        this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    }

    public String getTitleHeader() {
        return bundleHelper.getStringFromBundle("exporter.xml.panel.format.title.header");
    }

    public String getTitleDescription() {
        return bundleHelper.getStringFromBundle("exporter.xml.panel.format.title.description");
    }

    // Restores the radio that matches a format already in the map. If that changes its state,
    // setSelected fires the item listeners, which update the ZIP box and the file extension. With
    // no format in the map, nothing changes.
    public void initData(WizardManager wizardManager, Map map) {
        Format format = (Format) map.get("KEY_EXPORT_FORMAT");
        if (format != null) {
            for (Map.Entry<JRadioButton, Format> radioButtonFormatEntry : this.radios.entrySet()) {
                if (radioButtonFormatEntry.getValue() == format) {
                    radioButtonFormatEntry.getKey().setSelected(true);
                    break;
                }
            }
        }
    }

    // Without a ZIP checkbox XML is not offered, and the label reads next only when XMP is
    // selected.
    public String getNextButtonLabel() {
        if (this.autoZIPCheckbox == null) {
            for (Map.Entry<JRadioButton, Format> radioButtonFormatEntry : this.radios.entrySet()) {
                if (radioButtonFormatEntry.getKey().isSelected() && radioButtonFormatEntry.getValue() == Format.XMP) {
                    return bundleHelper.getStringFromBundle("importer.panel.button.next");
                }
            }
            return bundleHelper.getStringFromBundle("importer.panel.button.start");
        }
        // The ZIP checkbox is enabled exactly when XML or XMP is selected, so those formats get
        // next and the others get start.
        return this.autoZIPCheckbox.isEnabled() ? bundleHelper.getStringFromBundle("importer.panel.button.next") : bundleHelper.getStringFromBundle("importer.panel.button.start");
    }

    public String getPreviousButtonLabel() {
        return bundleHelper.getStringFromBundle("importer.panel.button.previous");
    }

    public String getCancelButtonLabel() {
        return bundleHelper.getStringFromBundle("importer.panel.button.cancel");
    }

    // No way back is offered from this step.
    public boolean allowPrevious() {
        return false;

    }

    // Next needs a target file. The file chooser's change listener revalidates the wizard, so this
    // check runs again after each change.
    public boolean allowNext() {
        return fileChooser.getFile() != null;
    }

    public void store(Map map) {
        // XML is the fallback when no radio is selected.
        Format format = Format.XML;
        for (final Map.Entry<JRadioButton, Format> radioButtonFormatEntry : this.radios.entrySet()) {
            if (radioButtonFormatEntry.getKey().isSelected()) {
                format = radioButtonFormatEntry.getValue();
                break;
            }
        }
        map.put("KEY_EXPORT_FORMAT", format);
        // The flag is false when XML is unsupported, since no checkbox exists then. Otherwise it
        // is the checkbox's checked state, even while the checkbox is disabled.
        map.put("KEY_ZIP_EXPORT", this.autoZIPCheckbox != null && this.autoZIPCheckbox.isSelected());
        map.put("KEY_EXPORT_FILE", this.fileChooser.getFile());
        // An XSL file is stored only while the apply box is enabled and checked, and only if the
        // chosen file exists. Otherwise the key is left in the map as it was.
        if (xslApplyBox != null && xslApplyBox.isEnabled() && xslApplyBox.isSelected()) {
            File file = xslFileChooser.getFile();
            if (file != null && file.exists()) {
                map.put("KEY_EXPORT_XSL_TRANSFORMATION_FILE", file);
            }
        }
    }

    // Keeps the target file's extension in step with the chosen format and ZIP option. It takes
    // change events from the file chooser and item events from the radios and the ZIP checkbox.
    private class UpdateFileChooserListener implements ChangeListener, ItemListener {
        // Guards against re-entry, since setFile() fires another change event
        boolean changing = false;

        public void stateChanged(ChangeEvent e) {
            if (this.changing == true) {
                return;
            } else {
                this.changing = true;
            }
            // Without a file, only the revalidate below runs.
            File file = fileChooser.getFile();
            if (file != null) {
                String filePath = file.getAbsolutePath();
                int lastDotIndex = filePath.lastIndexOf('.');
                // A dot before the last separator belongs to a directory name. For /tmp/a.b/report
                // the dot at 6 comes before the separator at 8, so no extension is split off.
                if (lastDotIndex < filePath.lastIndexOf(File.separatorChar)) {
                    lastDotIndex = -1;
                }
                String extension = "";
                if (lastDotIndex > -1) {
                    extension = filePath.substring(lastDotIndex);//Retrieve potential custom extension.
                    filePath = filePath.substring(0, lastDotIndex);//Split off extension.
                }
                // The first selected button wins, and the ButtonGroup keeps at most one selected.
                Format selectedFormat = null;
                for (Map.Entry<JRadioButton, Format> radioButtonFormatEntry : radios.entrySet()) {
                    if (radioButtonFormatEntry.getKey().isSelected()) {
                        selectedFormat = radioButtonFormatEntry.getValue();
                        break;
                    }
                }
                if (selectedFormat != null) {
                    // Formats with no case here keep whatever extension the user typed.
                    switch (selectedFormat) {
                        case CUMULUS_5_LOCAL_ENCODING:
                        case CUMULUS_5_UTF8:
                            // Both Cumulus 5 formats choose by table: .cce for Categories and .cre
                            // for any other table.
                            extension = multiItemCollection.getTableName().equals("Categories") ? ".cce" : ".cre";
                            break;
                        case XML:
                            // For example, /out/data.txt with XML and ZIP checked becomes
                            // /out/data.zxml. With ZIP unchecked it becomes /out/data.xml.
                            extension = autoZIPCheckbox != null && autoZIPCheckbox.isSelected() ? ".zxml" : ".xml";
                            break;
                        case XMP:
                            extension = autoZIPCheckbox != null && autoZIPCheckbox.isSelected() ? ".zxmp" : ".xmp";
                            break;
                    }
                }
                filePath += extension;
                // setFile fires a change event back into stateChanged, and the changing flag turns
                // that call into a no-op.
                fileChooser.setFile(new File(filePath));
            }
            // Runs after every update, so the wizard rechecks allowNext against the new file and
            // format.
            wizardManager.revalidate();
            this.changing = false;

        }

        /**
         * Item events carry nothing this listener needs, so it reruns the full update with a null
         * event.
         */
        public void itemStateChanged(ItemEvent e) {
            this.stateChanged(null);
        }
    }

}
