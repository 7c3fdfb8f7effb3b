/*
 * Builds a Swing panel that saves the image shown in ImageCouch in a chosen format, color space,
 * compression and JPEG quality, in one of four ways: checked in as a new vault version, catalogued
 * as a new sub-asset beside the original (optionally linked as a variation), written over the
 * item's asset, or exported to a local file. The format combo drives the rest: selecting a format
 * swaps the color-space and compression lists and shows or hides the compression and JPEG-quality
 * rows. Format, color space, compression, save mode and the variant checkbox are stored in a
 * per-package user Preferences node, so the next panel starts from the last choices. The static
 * Format, ColorSpace and Compression wrappers pair an ImagingPixmap value with a localized label,
 * and the ID-keyed maps turn stored preference integers back into those wrappers. The first three
 * save modes write the pixmap to a temp file named after the item, hand it to the catalog, then
 * remove the temp file.
 */
package com.norridex.cumulus.ejp.imagecouch.ui.widgets.tasks;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.cumulus.Asset;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.ItemCollection;
import com.norridex.cumulus.ejp.imagecouch.ui.ImageCouch;
import com.norridex.cumulus.events.CatalogingEventObject;
import com.norridex.cumulus.events.CatalogingListener;
import com.norridex.cumulus.exceptions.UnresolvableAssetReferenceException;
import com.norridex.cumulus.fieldvalue.AssetXRefFieldValue;
import com.norridex.cumulus.utils.ImagingPixmap;
import com.norridex.cumulus.utils.Str;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.prefs.Preferences;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.filechooser.FileFilter;

/**
 * Task whose getPanel builds the whole save UI with its listeners; unload has nothing to release.
 */
public class SaveTask implements Task {

    /**
     * Must stay above the static label fields further down, because static fields are initialized
     * in textual order and those fields read the bundle while being built.
     */
    private static final BundleHelper bundleHelper = BundleHelper.getInstance(SaveTask.class.getClassLoader(), "imagecouch");

    /**
     * Preference keys. The format, compression and color-space entries hold ImagingPixmap IDs, the
     * save-mode entry holds 0 to 3 and the variant entry holds a boolean.
     */
    private static final String PREFS_KEY_FORMAT          = "Format";
    private static final String PREFS_KEY_COMPRESSION     = "Compression";
    private static final String PREFS_KEY_COLOR_SPACE     = "ColorSpace";
    private static final String PREFS_KEY_SAVE_MODE       = "SaveMode";
    private static final String PREFS_KEY_LINK_AS_VARIANT = "LinkAsVariant";

    /**
     * Set in the constructor and written by the anonymous listeners in getPanel whenever the user
     * changes a choice.
     */
    private Preferences prefs = null;
    /**
     * Static, so one chooser is shared by every SaveTask and keeps its last selected file between
     * panels for the life of the JVM; created lazily on the first export.
     */
    private static JFileChooser fileChooser = null;

    public SaveTask() {
        this.prefs = Preferences.userNodeForPackage(SaveTask.class);
    }

    /**
     * Lays out label/control pairs in a two-column GridBagLayout, incrementing row after each
     * control. The color-space and compression listeners are registered before the format listener
     * first fires, so the initial selection already stores their preferences.
     */
    public JPanel getPanel(final ImageCouch imageCouch) {

        final JPanel savePanel = new JPanel(new GridBagLayout());

        int row = 0;

        savePanel.add(new JLabel(bundleHelper.getStringFromBundle("imagecouch.actions.save.format")),
            new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));

        // The array order is the order shown to the user; toString of each Format supplies the
        // label.
        final JComboBox formatChooser   = new JComboBox<Object>(new Object[] {
            FORMAT_BMP, FORMAT_GIF, FORMAT_JPEG, FORMAT_PCX, FORMAT_PDF, FORMAT_PNG, FORMAT_SCITEX_CT, FORMAT_TIFF
        });
        // A combo built from an array preselects the first entry. Clearing it here makes the later
        // setSelectedItem fire a SELECTED event even when the stored format is BMP, the first
        // item, so the dependent lists are always filled.
        formatChooser.setSelectedIndex(-1);
        savePanel.add(formatChooser,
            new GridBagConstraints(1, row++, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 0, 0), 0, 0));

        savePanel.add(new JLabel(bundleHelper.getStringFromBundle("imagecouch.actions.save.colorspace")),
            new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));

        // Starts empty; the format listener fills it with the formats' supported color spaces.
        final JComboBox colorspaceChooser = new JComboBox<ColorSpace>();
        savePanel.add(colorspaceChooser,
            new GridBagConstraints(1, row++, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 0, 0), 0, 0));

        // Stores the chosen color space's ID. The null check covers a combo left without a
        // selection after its model is swapped.
        colorspaceChooser.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    final ColorSpace colorSpace = (ColorSpace) colorspaceChooser.getSelectedItem();
                    if (colorSpace != null) {
                        prefs.putInt(PREFS_KEY_COLOR_SPACE, colorSpace.getColorSpace().getID());
                    }
                }
            }
        });

        final JLabel jpegQualityLabel = new JLabel(bundleHelper.getStringFromBundle("imagecouch.actions.save.jpegquality"));
        savePanel.add(jpegQualityLabel,
            new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));

        // Ten quality levels. The selected index plus one is passed to save, giving a level from 1
        // to 10.
        final JComboBox jpegQualityChooser = new JComboBox<Object>(new Object[] {
            bundleHelper.getStringFromBundle("imagecouch.actions.save.jpegquality.1"),
            bundleHelper.getStringFromBundle("imagecouch.actions.save.jpegquality.2"),
            bundleHelper.getStringFromBundle("imagecouch.actions.save.jpegquality.3"),
            bundleHelper.getStringFromBundle("imagecouch.actions.save.jpegquality.4"),
            bundleHelper.getStringFromBundle("imagecouch.actions.save.jpegquality.5"),
            bundleHelper.getStringFromBundle("imagecouch.actions.save.jpegquality.6"),
            bundleHelper.getStringFromBundle("imagecouch.actions.save.jpegquality.7"),
            bundleHelper.getStringFromBundle("imagecouch.actions.save.jpegquality.8"),
            bundleHelper.getStringFromBundle("imagecouch.actions.save.jpegquality.9"),
            bundleHelper.getStringFromBundle("imagecouch.actions.save.jpegquality.10")
        });
        // Index 7 preselects level 8. Quality is not stored in the preferences, so each panel
        // starts here.
        jpegQualityChooser.setSelectedIndex(7);
        savePanel.add(jpegQualityChooser,
            new GridBagConstraints(1, row++, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 0, 0), 0, 0));
        // Its visibility, and that of its label, is set from then on by the format listener
        // according to the format's JPEG-quality flag.
        jpegQualityChooser.setVisible(false);

        final JLabel compressionLabel = new JLabel(bundleHelper.getStringFromBundle("imagecouch.actions.save.compression"));
        savePanel.add(compressionLabel,
            new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));

        // Filled only when a format with at least one compression is selected; among the formats
        // defined below that is only TIFF.
        final JComboBox compressionChooser = new JComboBox<Compression>();
        savePanel.add(compressionChooser,
            new GridBagConstraints(1, row++, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 0, 0), 0, 0));

        // Stores the chosen compression's ID whenever a new entry becomes selected.
        compressionChooser.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    final Compression compression = (Compression) compressionChooser.getSelectedItem();
                    if (compression != null) {
                        prefs.putInt(PREFS_KEY_COMPRESSION, compression.getCompression().getID());
                    }
                }
            }
        });
        compressionChooser.setVisible(false);

        // Central listener. On each new format it rebuilds the color-space and compression lists,
        // toggles the optional rows and stores the format ID.
        formatChooser.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    final Format format = (Format) formatChooser.getSelectedItem();

                    // the supported color spaces have changed => retrieve old selection, then update the list, then apply the new selection
                    final ColorSpace[] spaces = format.getSupportedColorSpaces();
                    // Read before setModel replaces the list. JComboBox.setSelectedItem on a
                    // non-editable combo ignores items not in the model, so a color space the new
                    // format lacks (RGBA when switching PNG to JPEG) leaves the new model's first
                    // entry, GRAY, selected.
                    final ColorSpace colorSpace = (ColorSpace) colorspaceChooser.getSelectedItem();
                    colorspaceChooser.setModel(new DefaultComboBoxModel<ColorSpace>(spaces));
                    // The old selection is null only on the first format selection, when the list
                    // is still empty. The stored preference is used then, defaulting to the first
                    // supported space, or to RGB if the list is empty.
                    colorspaceChooser.setSelectedItem(colorSpace != null ? colorSpace :
                        COLORSPACE.get(prefs.getInt(
                            PREFS_KEY_COLOR_SPACE,
                            (spaces != null && spaces.length > 0 ? spaces[0].getColorSpace().getID() : COLOR_SPACE_RGB.getColorSpace().getID()))));

                    // now check if we support compressions
                    final Compression[] supportedCompressions = format.getSupportedCompressions();
                    // Compression has no equals override, so re-selecting the old value matches by
                    // identity; this works because every list holds the same static instances.
                    final Compression oldCompression = (Compression) compressionChooser.getSelectedItem();
                    // Formats built without compressions get an empty array, not null, so the
                    // length check hides the row for them. With the formats below, only TIFF shows
                    // it.
                    final boolean compressionSupported = (supportedCompressions != null && supportedCompressions.length > 0);
                    compressionChooser.setVisible(compressionSupported);
                    compressionLabel.setVisible(compressionSupported);
                    // isVisible reflects the setVisible call just made, so this is true exactly
                    // when compressionSupported is.
                    if (compressionChooser.isVisible()) {
                        // the supported compressions have changed => retrieve old selection, then update the list, then apply the new selection
                        compressionChooser.setModel(new DefaultComboBoxModel<Compression>(supportedCompressions));
                        if (oldCompression != null) {
                            compressionChooser.setSelectedItem(oldCompression);
                        } else {
                            // No earlier selection: use the stored compression, defaulting to the
                            // format's first entry. If the stored ID names a compression missing
                            // from this list, the combo rejects it and keeps the model's first
                            // entry.
                            compressionChooser.setSelectedItem(COMPRESSIONS.get(prefs.getInt(
                                PREFS_KEY_COMPRESSION, supportedCompressions[0].getCompression().getID())));
                        }
                    }

                    jpegQualityChooser.setVisible(format.isSupportsJPEGQuality());
                    jpegQualityLabel.setVisible(format.isSupportsJPEGQuality());

                    prefs.putInt(PREFS_KEY_FORMAT, format.getFormat().getID());
                }
            }
        });
        // Fires the format listener once, which fills the dependent combos. The fallback is PNG
        // when no format has been stored yet.
        formatChooser.setSelectedItem(FORMATS.get(this.prefs.getInt(PREFS_KEY_FORMAT, ImagingPixmap.Format.PNG.getID())));

        // Vault versions are offered only when the item's asset reference supports versioning and
        // the catalog layout has a checkout-location field.
        final boolean supportsVersioning = imageCouch.getItem().getAssetReferenceValue(GUID.UID_REC_ASSET_REFERENCE).supportsVersioning()
            && imageCouch.getItem().getItemCollection().getLayout().hasFieldDefinition(GUID.UID_REC_CHECKOUT_LOCATION);
        // Save modes are 0 new vault version, 1 new asset, 2 overwrite asset, 3 export to disk.
        // The default is 0 when versioning is possible, otherwise 1.
        int saveMode = this.prefs.getInt(PREFS_KEY_SAVE_MODE, (supportsVersioning ? 0 : 1));
        // A 0 stored while working on a versioned item is not valid for this item, so it drops to
        // new-asset mode.
        if (!supportsVersioning && saveMode == 0) {
            saveMode = 1;
        }
        // Created even without versioning, so the ButtonGroup and the shared listener can treat
        // all four radios alike. It can be preselected only when versioning is supported.
        final JRadioButton newVaultVersionRadio = new JRadioButton(
            bundleHelper.getStringFromBundle("imagecouch.actions.save.as.new.vault.version.save"), supportsVersioning && saveMode == 0);
        newVaultVersionRadio.setToolTipText(bundleHelper.getStringFromBundle("imagecouch.actions.save.as.new.vault.version.save.tooltip"));
        if (supportsVersioning) {
            savePanel.add(newVaultVersionRadio,
                new GridBagConstraints(0, row++, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                    new Insets(5, 0, 0, 0), 0, 0));
        }

        final JRadioButton newAssetRadio = new JRadioButton(
            bundleHelper.getStringFromBundle("imagecouch.actions.save.as.asset.save"), saveMode == 1);
        newAssetRadio.setToolTipText(bundleHelper.getStringFromBundle("imagecouch.actions.save.as.asset.save.tooltip"));
        // When the vault radio is absent, this is the first radio row and gets the 5-pixel top gap
        // that row would have had.
        savePanel.add(newAssetRadio,
            new GridBagConstraints(0, row++, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(supportsVersioning ? 0 : 5, 0, 0, 0), 0, 0));

        final JCheckBox newAssetVariantBox = new JCheckBox(
            bundleHelper.getStringFromBundle("imagecouch.actions.save.as.asset.save.and.link.as.variant"), this.prefs.getBoolean(PREFS_KEY_LINK_AS_VARIANT, false));
        // The variant option applies only to new-asset mode, so it is enabled only while that
        // radio is selected.
        newAssetVariantBox.setEnabled(newAssetRadio.isSelected());
        // Runs on both selection and deselection of the new-asset radio. The checkbox has no
        // listener of its own, so its state is stored only when this radio toggles.
        newAssetRadio.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                newAssetVariantBox.setEnabled(newAssetRadio.isSelected());
                prefs.putBoolean(PREFS_KEY_LINK_AS_VARIANT, newAssetVariantBox.isSelected());
            }
        });
        savePanel.add(newAssetVariantBox,
            new GridBagConstraints(0, row++, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(0, 15, 0, 0), 0, 0));

        final JRadioButton overwriteAssetRadio = new JRadioButton(
            bundleHelper.getStringFromBundle("imagecouch.actions.save.overwrite.asset"), saveMode == 2);
        overwriteAssetRadio.setToolTipText(bundleHelper.getStringFromBundle("imagecouch.actions.save.overwrite.asset.tooltip"));
        savePanel.add(overwriteAssetRadio,
            new GridBagConstraints(0, row++, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(0, 0, 0, 0), 0, 0));

        final JRadioButton exportToLocalDiskRadio = new JRadioButton(
            bundleHelper.getStringFromBundle("imagecouch.actions.save.to.local.disk.asset"), saveMode == 3);
        exportToLocalDiskRadio.setToolTipText(bundleHelper.getStringFromBundle("imagecouch.actions.save.to.local.disk.asset.tooltip"));
        savePanel.add(exportToLocalDiskRadio,
            new GridBagConstraints(0, row++, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(0, 0, 0, 0), 0, 0));

        // The group keeps at most one radio selected. Modes 0 to 3 each preselect one radio; with
        // any other stored value none starts selected.
        final ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(newVaultVersionRadio);
        buttonGroup.add(newAssetRadio);
        buttonGroup.add(overwriteAssetRadio);
        buttonGroup.add(exportToLocalDiskRadio);

        final JButton applyButton = new JButton(bundleHelper.getStringFromBundle("imagecouch.actions.save.save"));

        // Maps the selected radio to the apply button's label and a save-mode number, resizes the
        // dialog's buttons because the label width changes, and stores the mode.
        final ItemListener itemListener = new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                int saveModeToSave = 0;

                if (newVaultVersionRadio.isSelected()) {
                    applyButton.setText(bundleHelper.getStringFromBundle("imagecouch.actions.save.save"));
                    saveModeToSave = 0;
                } else if (newAssetRadio.isSelected()) {
                    applyButton.setText(bundleHelper.getStringFromBundle("imagecouch.actions.save.save"));
                    saveModeToSave = 1;
                } else if (overwriteAssetRadio.isSelected()) {
                    applyButton.setText(bundleHelper.getStringFromBundle("imagecouch.actions.save.overwrite"));
                    saveModeToSave = 2;
                } else {
                    applyButton.setText(bundleHelper.getStringFromBundle("imagecouch.actions.save.export"));
                    saveModeToSave = 3;
                }

                // On the first call the apply button is not yet placed in its button panel, so it
                // has no parent and the resize is skipped.
                final Container parent = applyButton.getParent();
                if (parent != null) {
                    ComponentHelper.resetButtonSizes(parent);
                    ComponentHelper.setMinimumCommonButtonSizes(parent);
                }
                savePanel.revalidate();

                prefs.putInt(PREFS_KEY_SAVE_MODE, saveModeToSave);
            }
        };
        // Sets the initial button label and stores the starting mode before the listener is
        // attached. The event argument is never read, so null is accepted.
        itemListener.itemStateChanged(null);

        newVaultVersionRadio.addItemListener(itemListener);
        newAssetRadio.addItemListener(itemListener);
        overwriteAssetRadio.addItemListener(itemListener);
        exportToLocalDiskRadio.addItemListener(itemListener);

        // Runs the branch for the selected mode. saved becomes true only after a branch finishes
        // without an exception, and only then is the tool reported complete.
        applyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                boolean saved = false;
                final Item item = imageCouch.getItem();

                // The first three modes build a temp file in the JVM temp folder named after the
                // item's toString with the format's suffix.
                final File tempFolder = new File(System.getProperty("java.io.tmpdir"));

                if (newVaultVersionRadio.isSelected()) {
                    File fileToCheckin = null;
                    try {
                        // showInputDialog returns null when the user cancels, and the check-in
                        // still runs with that null comment.
                        final String comment = JOptionPane.showInputDialog(bundleHelper.getStringFromBundle("imagecouch.actions.save.as.new.vault.version.save.comment"));
                        final Format format = (Format) formatChooser.getSelectedItem();
                        // For example, an item named photo.tif with suffix png gives a temp file
                        // photo.png in the temp folder.
                        fileToCheckin = updateFilenameExtension(new File(tempFolder, item.toString()), format.getFileSuffix());
                        final ImagingPixmap imagingPixmap = imageCouch.getCanvasContainer().getImageCanvas().getSourceImage();
                        final Compression compression = (Compression) compressionChooser.getSelectedItem();
                        final ImagingPixmap.Format formatToSave = ((Format) formatChooser.getSelectedItem()).getFormat();

                        // The quality argument is the level 1 to 10 for formats flagged for JPEG
                        // quality, otherwise -1. A null compression selection falls back to NONE.
                        imagingPixmap.save(fileToCheckin,
                            formatToSave,
                            ((ColorSpace) colorspaceChooser.getSelectedItem()).getColorSpace(),
                            compression != null ? compression.getCompression() : ImagingPixmap.Compression.NONE,
                            format.isSupportsJPEGQuality() ? jpegQualityChooser.getSelectedIndex() + 1 : -1,
                            false,
                            -1);
                        item.checkin(null, new Asset(item.getCumulusSession(), fileToCheckin), comment, false, false, true);

                        saved = true;
                    } catch (FileNotFoundException ignored) {
                        ignored.printStackTrace();
                    } finally {
                        // Removes the temp file in every outcome. If deletion fails, the file is
                        // scheduled for removal when the JVM exits.
                        if ((fileToCheckin != null) && (fileToCheckin.exists()) && (!fileToCheckin.delete())) {
                            fileToCheckin.deleteOnExit();
                        }
                    }

                } else if (newAssetRadio.isSelected()) {
                    File fileToCheckin = null;
                    try {
                        final Format format = (Format) formatChooser.getSelectedItem();
                        fileToCheckin = updateFilenameExtension(new File(tempFolder, item.toString()), format.getFileSuffix());
                        final ImagingPixmap imagingPixmap = imageCouch.getCanvasContainer().getImageCanvas().getSourceImage();
                        final Compression compression = (Compression) compressionChooser.getSelectedItem();
                        final ImagingPixmap.Format formatToSave = ((Format) formatChooser.getSelectedItem()).getFormat();

                        imagingPixmap.save(fileToCheckin,
                            formatToSave,
                            ((ColorSpace) colorspaceChooser.getSelectedItem()).getColorSpace(),
                            compression != null ? compression.getCompression() : ImagingPixmap.Compression.NONE,
                            format.isSupportsJPEGQuality() ? jpegQualityChooser.getSelectedIndex() + 1 : -1,
                            false,
                            -1);

                        // The new file is added to the container that holds the original asset, so
                        // it sits beside the original.
                        final Asset parentContainer = item.getAssetReferenceValue(GUID.UID_REC_ASSET_REFERENCE).getAsset(true).getContainer();

                        // Collects the record IDs the catalog reports as newly added; updated,
                        // ignored and failed assets are not collected.
                        final Set<Integer> itemsCreated = new HashSet<Integer>();
                        item.getItemCollection().catalogAsset(parentContainer.createSubAsset(new Asset(item.getCumulusSession(), fileToCheckin)),
                            null, null, null, new CatalogingListener<ItemCollection>() {
                            public void catalogingStarted(CatalogingEventObject<ItemCollection> event) {/* ignore */}

                            public void catalogingFinished(CatalogingEventObject<ItemCollection> event) {/* ignore */}

                            public void countingAssets(CatalogingEventObject<ItemCollection> event) {/* ignore */}

                            public void assetAdded(CatalogingEventObject<ItemCollection> event) {
                                itemsCreated.add(event.getItemID());
                            }

                            public void assetUpdated(CatalogingEventObject<ItemCollection> event) {/* ignore */}

                            public void assetIgnored(CatalogingEventObject<ItemCollection> event) {/* ignore */}

                            public void assetFailed(CatalogingEventObject<ItemCollection> event) {/* ignore */}
                        });

                        // Adds each new record to the current item's related-sub-assets field as a
                        // variation, using the temp file's name, then saves the item. Nothing is
                        // added when cataloging created no records.
                        if (newAssetVariantBox.isSelected()) {
                            final AssetXRefFieldValue assetXRefValue = item.getAssetXRefValue(GUID.UID_REC_RELATED_SUB_ASSETS);
                            for (Integer itemID : itemsCreated) {
                                assetXRefValue.addReference(GUID.UID_ASSET_RELATION_IS_VARIATION, itemID, fileToCheckin.getName());
                            }
                            item.setAssetXRefValue(GUID.UID_REC_RELATED_SUB_ASSETS, assetXRefValue);
                            item.save();
                        }

                        saved = true;
                    } catch (FileNotFoundException ignored) {
                        ignored.printStackTrace();
                    } catch (UnresolvableAssetReferenceException ignored) {
                        ignored.printStackTrace();
                    } finally {
                        if ((fileToCheckin != null) && (fileToCheckin.exists()) && (!fileToCheckin.delete())) {
                            fileToCheckin.deleteOnExit();
                        }
                    }

                } else if (overwriteAssetRadio.isSelected()) {
                    File fileToCheckin = null;
                    try {
                        final Format format = (Format) formatChooser.getSelectedItem();
                        fileToCheckin = updateFilenameExtension(new File(tempFolder, item.toString()), format.getFileSuffix());
                        final ImagingPixmap imagingPixmap = imageCouch.getCanvasContainer().getImageCanvas().getSourceImage();
                        final Compression compression = (Compression) compressionChooser.getSelectedItem();
                        final ImagingPixmap.Format formatToSave = ((Format) formatChooser.getSelectedItem()).getFormat();

                        imagingPixmap.save(fileToCheckin,
                            formatToSave,
                            ((ColorSpace) colorspaceChooser.getSelectedItem()).getColorSpace(),
                            compression != null ? compression.getCompression() : ImagingPixmap.Compression.NONE,
                            format.isSupportsJPEGQuality() ? jpegQualityChooser.getSelectedIndex() + 1 : -1,
                            false,
                            -1);

                        // The overwrite branch either replaces the asset's content in place or
                        // swaps in a new asset, depending on the file name.
                        final Asset originalAsset = item.getAssetReferenceValue(GUID.UID_REC_ASSET_REFERENCE).getAsset(true);
                        // Example: the original asset photo.png saved as PNG gives photo.png, so
                        // its content is replaced in place. The original photo.tif saved as PNG
                        // gives photo.png, so the name differs and the other branch runs.
                        if (originalAsset.getNameInContainer().equals(fileToCheckin.getName())) {    // same name => can overwrite
                            originalAsset.copyFrom(new Asset(item.getCumulusSession(), fileToCheckin));
                            item.update(null, null, true, false, true, null);

                        } else {    // different name => delete old asset and keep the new one
                            // Order matters: the record is pointed at the new sub-asset and saved
                            // before the original asset is deleted, so it does not refer to an
                            // asset that is already gone.
                            final Asset parentContainer = originalAsset.getContainer();
                            final Asset subAsset = parentContainer.createSubAsset(new Asset(item.getCumulusSession(), fileToCheckin));
                            item.setAssetReferenceValue(GUID.UID_REC_ASSET_REFERENCE, subAsset.newAssetReference(null));
                            item.save();
                            item.updateAssetReference();
                            item.update(null, null, true, false, true, null);
                            originalAsset.deleteAsset();
                        }

                        saved = true;
                    } catch (FileNotFoundException ignored) {
                        ignored.printStackTrace();
                    } catch (UnresolvableAssetReferenceException ignored) {
                        ignored.printStackTrace();
                    } finally {
                        if ((fileToCheckin != null) && (fileToCheckin.exists()) && (!fileToCheckin.delete())) {
                            fileToCheckin.deleteOnExit();
                        }
                    }

                } else {
                    // Export writes straight to the chosen file, with no temp file and no catalog
                    // update.
                    if (fileChooser == null) {
                        fileChooser = new JFileChooser();
                    }
                    // If a file was chosen earlier, its folder is kept and the name becomes the
                    // item's name with the current suffix; otherwise the item's name is used on
                    // its own.
                    final File currentFilename = fileChooser.getSelectedFile();
                    final Format format = (Format) formatChooser.getSelectedItem();
                    if (!Str.isEmpty(currentFilename)) {
                        fileChooser.setSelectedFile(updateFilenameExtension(new File(currentFilename.getParent(), item.toString()), format.getFileSuffix()));
                    } else {
                        fileChooser.setSelectedFile(updateFilenameExtension(new File(item.toString()), format.getFileSuffix()));
                    }
                    // Lists folders and files ending in a dot plus the suffix, compared
                    // case-sensitively; the description is the format's label.
                    fileChooser.setFileFilter(new FileFilter() {
                        public boolean accept(File file) {
                            return (file.isDirectory() || file.getName().endsWith('.' + format.getFileSuffix()));
                        }

                        public String getDescription() {
                            return format.getFormatLabel();
                        }
                    });
                    if (fileChooser.showSaveDialog(imageCouch) == JFileChooser.APPROVE_OPTION) {
                        final File selectedFile = fileChooser.getSelectedFile();
                        // Writes when the file is new, or after the user confirms overwriting; 0
                        // is the value of JOptionPane.YES_OPTION.
                        if (!selectedFile.exists() ||
                            (JOptionPane.showConfirmDialog(
                                null,
                                bundleHelper.getStringFromBundle("imagecouch.actions.save.overwrite.file.label", new Object[] { selectedFile.getAbsolutePath() }),
                                "",
                                JOptionPane.YES_NO_OPTION) == 0)) {

                            final ImagingPixmap imagingPixmap = imageCouch.getCanvasContainer().getImageCanvas().getSourceImage();
                            final Compression compression = (Compression) compressionChooser.getSelectedItem();
                            final ImagingPixmap.Format formatToSave = ((Format) formatChooser.getSelectedItem()).getFormat();

                            imagingPixmap.save(selectedFile,
                                formatToSave,
                                ((ColorSpace) colorspaceChooser.getSelectedItem()).getColorSpace(),
                                compression != null ? compression.getCompression() : ImagingPixmap.Compression.NONE,
                                format.isSupportsJPEGQuality() ? jpegQualityChooser.getSelectedIndex() + 1 : -1,
                                false,
                                -1);
                            saved = true;
                        }
                    }
                }

                // Reached only when saved is true, so the state passed is always UNCHANGED.
                if (saved) {
                    imageCouch.setToolCompleted(saved ? ImageCouch.ImageState.UNCHANGED : ImageCouch.ImageState.DONT_KNOW);
                }
            }
        });
        final JButton cancelButton = new JButton(bundleHelper.getStringFromBundle("imagecouch.generic.cancel"));
        // Cancel reports DONT_KNOW without saving anything.
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                imageCouch.setToolCompleted(ImageCouch.ImageState.DONT_KNOW);
            }
        });

        // Placed below the options, right-aligned across both columns.
        final JPanel buttons = ComponentHelper.createButtonGroup(new JButton[] { applyButton, cancelButton });
        savePanel.add(buttons,
            new GridBagConstraints(0, row++, 2, 1, 0.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));

        // The glue has horizontal weight 1, so the panel's spare width goes to this row and not to
        // the controls above.
        savePanel.add(Box.createHorizontalGlue(),
            new GridBagConstraints(0, row++, 2, 1, 1.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 0), 0, 0));

        return savePanel;
    }

    /**
     * Swaps the file's extension for fileSuffix and returns an absolute path. A dot within the
     * last five characters is treated as an extension: /tmp/photo.jpeg (difference 5) becomes
     * /tmp/photo.png, while /tmp/photo.backup (difference 7) becomes /tmp/photo.backup.png. A file
     * that Str.isEmpty treats as empty is returned unchanged.
     */
    private File updateFilenameExtension(final File file, final String fileSuffix) {
        File result = file;

        if (!Str.isEmpty(file)) {
            String newFilename = file.getAbsolutePath();
            final int lastDotIdx = newFilename.lastIndexOf('.');
            if (lastDotIdx > -1 && (newFilename.length() - lastDotIdx) <= 5) {
                newFilename = newFilename.substring(0, lastDotIdx);
            }
            newFilename += '.' + fileSuffix;

            result = new File(newFilename);
        }
        return result;
    }

    /**
     * Nothing to release; the panel's state lives only in its components and the preferences.
     */
    public void unload(ImageCouch imageCouch) {/* unused */}

    /**
     * These must be declared before the FORMAT fields, whose color-space arrays reference them; a
     * later declaration would leave null entries in those arrays.
     */
    private static final ColorSpace COLOR_SPACE_RGB  = new ColorSpace(ImagingPixmap.ColorSpace.RGB, bundleHelper.getStringFromBundle("imagecouch.actions.save.colorspace.rgb"));
    private static final ColorSpace COLOR_SPACE_RGBA = new ColorSpace(ImagingPixmap.ColorSpace.RGBA, bundleHelper.getStringFromBundle("imagecouch.actions.save.colorspace.rgba"));
    private static final ColorSpace COLOR_SPACE_GRAY = new ColorSpace(ImagingPixmap.ColorSpace.GRAYSCALE, bundleHelper.getStringFromBundle("imagecouch.actions.save.colorspace.grayscale"));
    private static final ColorSpace COLOR_SPACE_CMYK = new ColorSpace(ImagingPixmap.ColorSpace.CMYK, bundleHelper.getStringFromBundle("imagecouch.actions.save.colorspace.cmyk"));

    /**
     * Turns a color-space ID read from the preferences back into its labelled wrapper.
     */
    private static final Map<Integer, ColorSpace> COLORSPACE = new HashMap<Integer, ColorSpace>();
    static {
        COLORSPACE.put(ImagingPixmap.ColorSpace.RGB.getID(), COLOR_SPACE_RGB);
        COLORSPACE.put(ImagingPixmap.ColorSpace.RGBA.getID(), COLOR_SPACE_RGBA);
        COLORSPACE.put(ImagingPixmap.ColorSpace.GRAYSCALE.getID(), COLOR_SPACE_GRAY);
        COLORSPACE.put(ImagingPixmap.ColorSpace.CMYK.getID(), COLOR_SPACE_CMYK);
    }

    /**
     * Declared before FORMAT_TIFF for the same textual-order reason as the color spaces.
     */
    private static final Compression COMPRESSION_NONE  = new Compression(ImagingPixmap.Compression.NONE, bundleHelper.getStringFromBundle("imagecouch.actions.save.compression.none"));
    private static final Compression COMPRESSION_FLATE = new Compression(ImagingPixmap.Compression.FLATE, bundleHelper.getStringFromBundle("imagecouch.actions.save.compression.zip"));
    private static final Compression COMPRESSION_JPEG  = new Compression(ImagingPixmap.Compression.JPEG, bundleHelper.getStringFromBundle("imagecouch.actions.save.compression.jpeg"));
    private static final Compression COMPRESSION_RLE   = new Compression(ImagingPixmap.Compression.RLE, bundleHelper.getStringFromBundle("imagecouch.actions.save.compression.rle"));

    /**
     * Turns a compression ID read from the preferences back into its labelled wrapper.
     */
    private static final Map<Integer, Compression> COMPRESSIONS = new HashMap<Integer, Compression>();
    static {
        COMPRESSIONS.put(ImagingPixmap.Compression.NONE.getID(), COMPRESSION_NONE);
        COMPRESSIONS.put(ImagingPixmap.Compression.FLATE.getID(), COMPRESSION_FLATE);
        COMPRESSIONS.put(ImagingPixmap.Compression.JPEG.getID(), COMPRESSION_JPEG);
        COMPRESSIONS.put(ImagingPixmap.Compression.RLE.getID(), COMPRESSION_RLE);
    }

    /**
     * JPEG and PDF use the constructor with the quality flag set to true, so their quality row is
     * shown. Of all formats, only TIFF lists compressions.
     */
    private static final Format FORMAT_JPEG       = new Format(ImagingPixmap.Format.JPEG, bundleHelper.getStringFromBundle("imagecouch.actions.save.format.jpg.label"),
        new ColorSpace[] { COLOR_SPACE_GRAY, COLOR_SPACE_RGB, COLOR_SPACE_CMYK },
        true,
        bundleHelper.getStringFromBundle("imagecouch.actions.save.format.jpg.suffix"));
    private static final Format FORMAT_PNG        = new Format(ImagingPixmap.Format.PNG, bundleHelper.getStringFromBundle("imagecouch.actions.save.format.png.label"),
        new ColorSpace[] { COLOR_SPACE_GRAY, COLOR_SPACE_RGB, COLOR_SPACE_RGBA },
        bundleHelper.getStringFromBundle("imagecouch.actions.save.format.png.suffix"));
    private static final Format FORMAT_TIFF       = new Format(ImagingPixmap.Format.TIFF, bundleHelper.getStringFromBundle("imagecouch.actions.save.format.tif.label"),
        new ColorSpace[] { COLOR_SPACE_GRAY, COLOR_SPACE_RGB, COLOR_SPACE_RGBA, COLOR_SPACE_CMYK },
        new Compression[] { COMPRESSION_NONE, COMPRESSION_FLATE },
        bundleHelper.getStringFromBundle("imagecouch.actions.save.format.tif.suffix"));
    private static final Format FORMAT_PDF        = new Format(ImagingPixmap.Format.PDF, bundleHelper.getStringFromBundle("imagecouch.actions.save.format.pdf.label"),
        new ColorSpace[] { COLOR_SPACE_GRAY, COLOR_SPACE_RGB, COLOR_SPACE_CMYK },
        true,
        bundleHelper.getStringFromBundle("imagecouch.actions.save.format.pdf.suffix"));
    private static final Format FORMAT_SCITEX_CT  = new Format(ImagingPixmap.Format.SCT, bundleHelper.getStringFromBundle("imagecouch.actions.save.format.sct.label"),
        new ColorSpace[] { COLOR_SPACE_GRAY, COLOR_SPACE_RGB, COLOR_SPACE_CMYK },
        bundleHelper.getStringFromBundle("imagecouch.actions.save.format.sct.suffix"));
    private static final Format FORMAT_BMP        = new Format(ImagingPixmap.Format.BMP, bundleHelper.getStringFromBundle("imagecouch.actions.save.format.bmp.label"),
        new ColorSpace[] { COLOR_SPACE_GRAY, COLOR_SPACE_RGB },
        bundleHelper.getStringFromBundle("imagecouch.actions.save.format.bmp.suffix"));
    private static final Format FORMAT_PCX        = new Format(ImagingPixmap.Format.PCX, bundleHelper.getStringFromBundle("imagecouch.actions.save.format.pcx.label"),
        new ColorSpace[] { COLOR_SPACE_GRAY, COLOR_SPACE_RGB },
        bundleHelper.getStringFromBundle("imagecouch.actions.save.format.pcx.suffix"));
    private static final Format FORMAT_GIF        = new Format(ImagingPixmap.Format.GIF, bundleHelper.getStringFromBundle("imagecouch.actions.save.format.gif.label"),
        new ColorSpace[] { COLOR_SPACE_GRAY, COLOR_SPACE_RGB, COLOR_SPACE_RGBA },
        bundleHelper.getStringFromBundle("imagecouch.actions.save.format.gif.suffix"));

    /**
     * Turns the stored format ID back into the wrapper shown in the format combo.
     */
    private static final Map<Integer, Format> FORMATS = new HashMap<Integer, Format>();
    static {
        FORMATS.put(ImagingPixmap.Format.BMP.getID(), FORMAT_BMP);
        FORMATS.put(ImagingPixmap.Format.GIF.getID(), FORMAT_GIF);
        FORMATS.put(ImagingPixmap.Format.JPEG.getID(), FORMAT_JPEG);
        FORMATS.put(ImagingPixmap.Format.PCX.getID(), FORMAT_PCX);
        FORMATS.put(ImagingPixmap.Format.PDF.getID(), FORMAT_PDF);
        FORMATS.put(ImagingPixmap.Format.PNG.getID(), FORMAT_PNG);
        FORMATS.put(ImagingPixmap.Format.SCT.getID(), FORMAT_SCITEX_CT);
        FORMATS.put(ImagingPixmap.Format.TIFF.getID(), FORMAT_TIFF);
    }

    /**
     * Pairs an ImagingPixmap color space with its label. Equality compares only the wrapped value,
     * so combo selection and hashing treat two wrappers of the same space as equal.
     */
    private static class ColorSpace {

        private ImagingPixmap.ColorSpace colorSpace;
        private String label;

        public ColorSpace(ImagingPixmap.ColorSpace colorSpace, String label) {
            this.colorSpace = colorSpace;
            this.label = label;
        }

        public ImagingPixmap.ColorSpace getColorSpace() { 
            return this.colorSpace;
        }

        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ColorSpace that = (ColorSpace) o;

            return (this.colorSpace == that.colorSpace);
        }

        public int hashCode() {
            return this.colorSpace.hashCode();
        }

        public String toString() {
            return this.label;
        }
    }

    /**
     * Pairs an ImagingPixmap compression with its label. It keeps Object's identity equality, so
     * matching in the combo depends on sharing the static instances above.
     */
    private static class Compression {

        private ImagingPixmap.Compression compression;
        private String label;

        public Compression(ImagingPixmap.Compression compression, String label) {
            this.compression = compression;
            this.label = label;
        }

        public ImagingPixmap.Compression getCompression() { 
            return this.compression;
        }

        public String toString() {
            return this.label;
        }
    }

    /**
     * Describes one output format: the color spaces and compressions it offers, whether it takes a
     * JPEG quality level, and its file suffix. Fields are set only in the constructors and have no
     * setters.
     */
    private static class Format {

        private ImagingPixmap.Format format;
        private String formatLabel;
        private ColorSpace[] supportedColorSpaces;
        private Compression[] supportedCompressions;
        private boolean supportsJPEGQuality;
        private String fileSuffix;

        /**
         * Chains to the full constructor with an empty compression array and no JPEG quality.
         */
        public Format(ImagingPixmap.Format format, String formatLabel,
            ColorSpace[] supportedColorSpaces, String fileSuffix)
        {
            this(format, formatLabel, supportedColorSpaces, new Compression[0], false, fileSuffix);
        }

        /**
         * Chains with JPEG quality off.
         */
        public Format(ImagingPixmap.Format format, String formatLabel,
            ColorSpace[] supportedColorSpaces, Compression[] supportedCompressions, String fileSuffix)
        {
            this(format, formatLabel, supportedColorSpaces, supportedCompressions, false, fileSuffix);
        }

        /**
         * Chains with an empty compression array.
         */
        public Format(ImagingPixmap.Format format, String formatLabel,
            ColorSpace[] supportedColorSpaces, boolean supportsJPEGQuality, String fileSuffix)
        {
            this(format, formatLabel, supportedColorSpaces, new Compression[0], supportsJPEGQuality, fileSuffix);
        }

        public Format(ImagingPixmap.Format format, String formatLabel,
            ColorSpace[] supportedColorSpaces, Compression[] supportedCompressions, boolean supportsJPEGQuality, String fileSuffix)
        {
            this.format = format;
            this.formatLabel = formatLabel;
            this.supportedColorSpaces = supportedColorSpaces;
            this.supportedCompressions = supportedCompressions;
            this.supportsJPEGQuality = supportsJPEGQuality;
            this.fileSuffix = fileSuffix;
        }

        public ImagingPixmap.Format getFormat() {
            return this.format;
        }

        public String getFormatLabel() {
            return this.formatLabel;
        }

        public String getFileSuffix() {
            return this.fileSuffix;
        }

        public ColorSpace[] getSupportedColorSpaces() {
            return this.supportedColorSpaces;
        }

        public Compression[] getSupportedCompressions() {
            return this.supportedCompressions;
        }

        public boolean isSupportsJPEGQuality() {
            return this.supportsJPEGQuality;
        }

        /**
         * The format combo displays this label, and the export file filter uses it as its
         * description.
         */
        public String toString() {
            return this.formatLabel;
        }
    }

}
