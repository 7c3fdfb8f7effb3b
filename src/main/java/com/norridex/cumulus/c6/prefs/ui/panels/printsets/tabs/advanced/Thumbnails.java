/*
 * Builds the advanced thumbnail options panel of a print set's layout tab: alignment, background
 * colour, margin to frame, image source with resolution and JPEG quality, an optional asset
 * action, and frame drawing. Each control starts from the values in PrintSetAdvanced and writes
 * back into it from its own listener as soon as it changes. No separate apply step is involved.
 * Controls are placed in a two-column GridBagLayout whose row counter advances when a row's
 * right-hand control is added.
 */
package com.norridex.cumulus.c6.prefs.ui.panels.printsets.tabs.advanced;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.widgets.ColorChooser;
import com.norridex.cumulus.c6.prefs.ui.panels.printsets.NumberDocument;
import com.norridex.cumulus.c6.prefs.ui.panels.printsets.tabs.DocumentSettings;
import com.norridex.cumulus.c6.prefs.ui.panels.printsets.tabs.Layout;
import com.norridex.cumulus.prefs.PrintSet;
import com.norridex.cumulus.prefs.PrintSetAdvanced;
import com.norridex.cumulus.utils.Str;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.ParseException;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class Thumbnails extends JPanel {

    private static final BundleHelper bundleHelper = BundleHelper.getInstance(Thumbnails.class.getClassLoader(), "preferences");

    /**
     * The offered thumbnail resolutions in dpi. The chooser's index maps directly into this array
     * in both directions.
     */
    private static int[] RESOLUTIONS = new int[] {72, 150, 300, 600};

    private Layout layout;
    private PrintSet printSet;
    private PrintSetAdvanced printSetAdvanced;
    private JTextField thumbnailMarginToFrame;

    public Thumbnails(Layout layout, PrintSet printSet) {

        this.layout = layout;
        this.printSet = printSet;
        this.printSetAdvanced = printSet.getPrintSetAdvanced();

        initComponents();
    }

    private void initComponents() {

        // Placed at NORTH so the options keep their preferred height instead of stretching down
        // the tab.
        setLayout(new java.awt.BorderLayout());

        JPanel thumbnails = new javax.swing.JPanel(new java.awt.GridBagLayout());

        int row = 0;

        thumbnails.add(new javax.swing.JLabel(bundleHelper.getStringFromBundle("prefs.dialog.printsets.layout.useadvanced.thumbnails.alignment.label")), new java.awt.GridBagConstraints(0, row, 1, 1, 0.0, 0.0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));


        // Nine radio buttons in a 3x3 grid; GridLayout fills row by row, so index i sits in row
        // i/3 and column i%3.
        JPanel alignment = new JPanel(new java.awt.GridLayout(3, 3));
        ButtonGroup alignmentGroup = new ButtonGroup();

        final int thumbnailAlignment = printSetAdvanced.getThumbnailAlignment();

        for (int i = 0; i < 9; i ++) {

            final JRadioButton alignmentButton = new JRadioButton();

            // A stored alignment outside 0..8 leaves every button unselected.
            alignmentButton.setSelected(i == thumbnailAlignment);

            alignment.add(alignmentButton);
            alignmentGroup.add(alignmentButton);

            // Final per-iteration copy of i, so each listener stores its own button's index.
            final int alignmentValue = i;

            alignmentButton.addItemListener(new ItemListener() {

                public void itemStateChanged(ItemEvent e) {

                    printSetAdvanced.setThumbnailAlignment(alignmentValue);
                }
            });
        }

        // row++ here advances to the next row only after this row's second column is placed.
        thumbnails.add(alignment, new java.awt.GridBagConstraints(1, row ++, 1, 1, 0.0, 0.0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new Insets(0, 15, 0, 0), 0, 0));

        thumbnails.add(new javax.swing.JLabel(bundleHelper.getStringFromBundle("prefs.dialog.printsets.layout.useadvanced.thumbnails.backgroundcolor.label")), new java.awt.GridBagConstraints(0, row, 1, 1, 0.0, 0.0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));

        final ColorChooser thumbnailColorChooser = new ColorChooser(new Color(printSetAdvanced.getThumbnailBackgroundColor()), bundleHelper.getStringFromBundle("prefs.dialog.printsets.layout.useadvanced.thumbnails.backgroundcolor.popup.title.label"));

        thumbnails.add(thumbnailColorChooser, new java.awt.GridBagConstraints(1, row ++, 1, 1, 0.0, 0.0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new Insets(5, 15, 0, 5), 0, 0));

        thumbnailColorChooser.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent e) {

                // The colour is stored as a packed RGB int. It was read back through new
                // Color(int), which takes it as opaque.
                printSetAdvanced.setThumbnailBackgroundColor(thumbnailColorChooser.getColor().getRGB());
            }
        });

        thumbnails.add(new javax.swing.JLabel(bundleHelper.getStringFromBundle("prefs.dialog.printsets.layout.useadvanced.thumbnails.margintoframe.label")), new java.awt.GridBagConstraints(0, row, 1, 1, 0.0, 0.0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));

        thumbnailMarginToFrame = new JTextField();
        // Each edit stores the margin immediately; the NumberDocument decides what text the field
        // accepts.
        thumbnailMarginToFrame.setDocument(new NumberDocument(true));
        // The stored margin is converted into the print set's display unit for editing and
        // converted back on every change.
        thumbnailMarginToFrame.setText(DocumentSettings.convertToDisplay(printSetAdvanced.getThumbnailMarginToFrame(), printSet.getDisplayUnit()));
        thumbnailMarginToFrame.getDocument().addDocumentListener(new DocumentListener() {

            public void changedUpdate(DocumentEvent e) {

                updateValue(thumbnailMarginToFrame);
            }

            public void insertUpdate(DocumentEvent e) {

                updateValue(thumbnailMarginToFrame);
            }

            public void removeUpdate(DocumentEvent e) {

                updateValue(thumbnailMarginToFrame);
            }

            private void updateValue(JTextField marginTop) {

                String text = marginTop.getText();

                // Empty text, such as during a clear-and-retype, leaves the stored margin
                // unchanged.
                if (!Str.isEmpty(text)) {

                    try {

                        // Text that fails to parse is skipped, so the last value that parsed stays
                        // stored.
                        double marginValue = DocumentSettings.convertToStore(text, printSet.getDisplayUnit());

                        printSetAdvanced.setThumbnailMarginToFrame(marginValue);
                    } catch (ParseException e) {

                        // ignore
                    }
                }
            }
        });
        
        thumbnails.add(thumbnailMarginToFrame, new java.awt.GridBagConstraints(1, row ++, 1, 1, 1.0, 0.0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.HORIZONTAL, new Insets(2, 15, 0, 5), 0, 0));

        // Image source 1 selects this button; 0 selects the thumbnail button below; any other
        // value selects neither.
        final JRadioButton useEntireAssetBox = new JRadioButton(bundleHelper.getStringFromBundle("prefs.dialog.printsets.layout.useadvanced.thumbnails.useassets.label"), printSetAdvanced.getImageSource() == 1);

        thumbnails.add(useEntireAssetBox, new java.awt.GridBagConstraints(0, row, 1, 1, 0.0, 0.0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));

        // A stored resolution not in RESOLUTIONS falls back to showing index 0 (72 dpi) without
        // changing the stored value. For example, a stored 300 gives index 2 and the label "300
        // dpi".
        int resChooserIdx = 0;

        final int thumbnailResolution = printSetAdvanced.getThumbnailResolution();

        String[] labels = new String[RESOLUTIONS.length];

        for (int i = 0; i < RESOLUTIONS.length; i ++) {

            int resolution = RESOLUTIONS[i];

            if (resolution == thumbnailResolution) {

                resChooserIdx = i;
            }

            labels[i] = resolution + " dpi";
        }

        final JComboBox resolutionChooser = new JComboBox(labels);

        resolutionChooser.setSelectedIndex(resChooserIdx);
        resolutionChooser.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {

                // Only SELECTED events are handled, so the deselect event for the previous item
                // does not write a stale value.
                if (e.getStateChange() == ItemEvent.SELECTED) {

                    printSetAdvanced.setThumbnailResolution(RESOLUTIONS[resolutionChooser.getSelectedIndex()]);
                }
            }
        });

        thumbnails.add(resolutionChooser, new java.awt.GridBagConstraints(1, row ++, 1, 1, 1.0, 0.0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.HORIZONTAL, new Insets(5, 15, 0, 5), 0, 0));

        thumbnails.add(new javax.swing.JLabel(bundleHelper.getStringFromBundle("prefs.dialog.printsets.layout.useadvanced.thumbnails.jpegquality.label")), new java.awt.GridBagConstraints(0, row, 1, 1, 0.0, 0.0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new Insets(0, 20, 0, 0), 0, 0));

        final JComboBox jpegQualityChooser = new JComboBox(new Object[] {
            bundleHelper.getStringFromBundle("prefs.dialog.printsets.layout.useadvanced.thumbnails.jpegquality.1.label"),
            bundleHelper.getStringFromBundle("prefs.dialog.printsets.layout.useadvanced.thumbnails.jpegquality.2.label"),
            bundleHelper.getStringFromBundle("prefs.dialog.printsets.layout.useadvanced.thumbnails.jpegquality.3.label"),
            bundleHelper.getStringFromBundle("prefs.dialog.printsets.layout.useadvanced.thumbnails.jpegquality.4.label"),
            bundleHelper.getStringFromBundle("prefs.dialog.printsets.layout.useadvanced.thumbnails.jpegquality.5.label"),
            bundleHelper.getStringFromBundle("prefs.dialog.printsets.layout.useadvanced.thumbnails.jpegquality.6.label"),
            bundleHelper.getStringFromBundle("prefs.dialog.printsets.layout.useadvanced.thumbnails.jpegquality.7.label"),
            bundleHelper.getStringFromBundle("prefs.dialog.printsets.layout.useadvanced.thumbnails.jpegquality.8.label"),
            bundleHelper.getStringFromBundle("prefs.dialog.printsets.layout.useadvanced.thumbnails.jpegquality.9.label"),
            bundleHelper.getStringFromBundle("prefs.dialog.printsets.layout.useadvanced.thumbnails.jpegquality.10.label")
            });

        // The stored quality 1..10 maps to index 0..9. A value outside that range makes
        // JComboBox.setSelectedIndex throw IllegalArgumentException.
        jpegQualityChooser.setSelectedIndex(printSetAdvanced.getJPEGQuality() - 1);
        jpegQualityChooser.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {

                if (e.getStateChange() == ItemEvent.SELECTED) {

                    printSetAdvanced.setJPEGQuality(jpegQualityChooser.getSelectedIndex() + 1);
                }
            }
        });

        // Shared by both image-source radios but reads only the full-asset button, because the
        // ButtonGroup makes the thumbnail radio its opposite. Resolution and JPEG quality are only
        // enabled when the full asset is the source.
        final ItemListener imageSourceListener = new ItemListener() {

            public void itemStateChanged(ItemEvent e) {

                boolean selected = useEntireAssetBox.isSelected();

                // 1 = full asset, 0 = thumbnail
                printSetAdvanced.setImageSource(selected ? 1 : 0);
                resolutionChooser.setEnabled(selected);
                jpegQualityChooser.setEnabled(selected);
            }
        };

        thumbnails.add(jpegQualityChooser, new java.awt.GridBagConstraints(1, row ++, 1, 1, 1.0, 0.0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.HORIZONTAL, new Insets(0, 15, 0, 5), 0, 0));

        final JRadioButton useThumbnailRadio = new JRadioButton(bundleHelper.getStringFromBundle("prefs.dialog.printsets.layout.useadvanced.thumbnails.usethumbnail.label"), printSetAdvanced.getImageSource() == 0);

        thumbnails.add(useThumbnailRadio, new java.awt.GridBagConstraints(0, row ++, 2, 1, 1.0, 0.0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5), 0, 0));

        ButtonGroup imageSource = new ButtonGroup();

        imageSource.add(useEntireAssetBox);
        imageSource.add(useThumbnailRadio);

        // The listeners are attached after both radios got their initial state, so no event fires
        // for it; the enabled state is therefore set explicitly below.
        useEntireAssetBox.addItemListener(imageSourceListener);
        useThumbnailRadio.addItemListener(imageSourceListener);

        resolutionChooser.setEnabled(useEntireAssetBox.isSelected());
        jpegQualityChooser.setEnabled(useEntireAssetBox.isSelected());

        final JCheckBox applyAssetActionBox = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.printsets.layout.useadvanced.thumbnails.applyassetaction.label"), printSetAdvanced.isApplyAssetActionOnThumbnailEnabled());

        thumbnails.add(applyAssetActionBox, new java.awt.GridBagConstraints(0, row, 1, 1, 0.0, 0.0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        // Asset action names come from the layout's default view preferences, not from the print
        // set.
        java.util.List<String> assetActionNames = layout.getDefaultView().getPreferences().getAssetActionNames();

        final JComboBox assetActions = new JComboBox(assetActionNames.toArray());

        // Starts with no selection so that the selection below always counts as a change and fires
        // the listener.
        assetActions.setSelectedIndex(-1);
        assetActions.setEnabled(applyAssetActionBox.isSelected());

        thumbnails.add(assetActions, new java.awt.GridBagConstraints(1, row ++, 1, 1, 0.0, 0.0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new Insets(0, 15, 0, 0), 0, 0));
        
        applyAssetActionBox.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {

                boolean selected = applyAssetActionBox.isSelected();

                printSetAdvanced.setApplyAssetActionOnThumbnail(selected);
                assetActions.setEnabled(selected);
            }
        });

        // Registered before the initial selection below, so that selection also writes back into
        // printSetAdvanced.
        assetActions.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {

                if (e.getStateChange() == ItemEvent.SELECTED) {

                    printSetAdvanced.setAppliedAssetAction((String) assetActions.getSelectedItem());
                }
            }
        });

        // A stored action that is still in the list is reselected. Otherwise the first name is
        // selected and, through the listener, stored in its place. With an empty list nothing is
        // selected and the stored action is left as it was.
        if (assetActionNames.contains(printSetAdvanced.getAppliedAssetAction())) {

            assetActions.setSelectedItem(printSetAdvanced.getAppliedAssetAction());
        } else if (!assetActionNames.isEmpty()) {

            assetActions.setSelectedIndex(0);
        }

        assetActions.setEnabled(applyAssetActionBox.isSelected());

        final JCheckBox drawFrame = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.printsets.layout.useadvanced.thumbnails.drawborder.label"), printSetAdvanced.drawThumbnailFrame());

        drawFrame.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {

                printSetAdvanced.setDrawThumbnailFrame(drawFrame.isSelected());
            }
        });

        thumbnails.add(drawFrame, new java.awt.GridBagConstraints(0, row ++, 2, 1, 0.0, 0.0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        thumbnails.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10), BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("prefs.dialog.printsets.layout.useadvanced.thumbnails.options.label"))));

        add(thumbnails, BorderLayout.NORTH);
    }
}
