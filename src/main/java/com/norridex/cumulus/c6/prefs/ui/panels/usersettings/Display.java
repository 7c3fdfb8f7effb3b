/*
 * Builds the Display page of the user-settings preferences. An icon list on the left picks one of
 * seven sub-pages, and the chosen page is swapped into a content panel on the right. All pages are
 * built once, at construction, from the CumulusApplicationDisplayPrefs object taken from the
 * parent UserSettings. Checkboxes, radios, combos and colour choosers write back to that object
 * from their own listeners the moment they change. Numeric text fields are the exception: they are
 * kept in a key-to-field map and are written only when prepareToSavePack runs. Throughout,
 * dependent controls are enabled or disabled in step with a parent checkbox or radio, once at
 * build time and again in listeners.
 */
package com.norridex.cumulus.c6.prefs.ui.panels.usersettings;

import com.norridex.common.utils.concurrency.SwingWorker;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.widgets.ColorChooser;
import com.norridex.common.utils.ui.swing.widgets.NumbersOnlyTextField;
import com.norridex.common.utils.ui.swing.widgets.iconlist.DefaultListItem;
import com.norridex.common.utils.ui.swing.widgets.iconlist.IconList;
import com.norridex.common.utils.ui.swing.widgets.steppedcombobox.SteppedComboBox;
import com.norridex.cumulus.c6.prefs.ui.panels.UserSettings;
import com.norridex.cumulus.prefs.CumulusApplicationDisplayPrefs;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.OSTools;
import com.norridex.cumulus.utils.PlatformUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The page store comes from ReconfigurablePanel through the inherited panelRegistry, registerPanel
 * and getPanel. Pages are keyed by the ICONLIST_* indices, plus -1 for an empty fallback page. The
 * class owns no saving logic beyond pushing values into displaySettings. The caller decides when
 * prepareToSavePack runs and when the settings object is persisted.
 */
public class Display extends ReconfigurablePanel {

    // i18n:
    private static final BundleHelper bundleHelper = BundleHelper.getInstance(Display.class.getClassLoader(), "preferences");

    // GUI:

    private final JPanel contentPanel = new JPanel(new BorderLayout());
    /**
     * The left-hand page selector. Its selected index is the key passed to getPanel, so the item
     * order added in initComponents must match the ICONLIST_* values.
     */
    private IconList iconList;

    // registry

    private CumulusApplicationDisplayPrefs displaySettings;

    /**
     * Maps preference option keys from CumulusApplicationDisplayPrefs to the numeric fields that
     * edit them. Unlike the other controls, these fields have no listener writing to
     * displaySettings. Their values reach the settings only through the loop in prepareToSavePack,
     * so a field that is not put here is never saved. Each key should map to one field, because a
     * second put with the same key would silently replace the first.
     */
    private Map<Integer, NumbersOnlyTextField> textfieldRegistry = new HashMap<Integer, NumbersOnlyTextField>(6);

    // parent:

    private UserSettings userSettings;

    private static final NumberFormat INTEGER_FORMAT_INSTANCE = NumberFormat.getIntegerInstance();

    // ICON LIST

    private static final int ICONLIST_GENERAL = 0;
    /**
     * These indices double as list positions and registry keys. The first item added to iconList
     * is 0 (general), the third is 2 (record info view), and so on. Reordering the addItem calls
     * without renumbering these would show the wrong page for each icon.
     */
    private static final int ICONLIST_TRANSPARENCY = 1;
    private static final int ICONLIST_RECORD_INFO_VIEW = 2;
    private static final int ICONLIST_RECORD_INFO_WIN = 3;
    private static final int ICONLIST_PREVIEW_VIEW = 4;
    private static final int ICONLIST_PREVIEW_WIN = 5;
    private static final int ICONLIST_CATEGORY_INFO_WIN = 6;

    /**
     * Predefined light/dark checkerboard pairs offered in the transparency page's grid colour
     * combo. The list holds presets only. The combo works on a copy with a "custom" entry
     * appended, so the contains check in the colour listener can tell a preset pair from a
     * hand-picked one.
     */
    private static final ArrayList<TransparencyGridColor> transparencyGridColors = new ArrayList<TransparencyGridColor>(8);

    static {
        // Each entry is built as name, light colour, dark colour, in that order. List order
        // becomes combo order, so the first preset here is index 0 in the combo, and the appended
        // custom entry always lands after all eight.
        transparencyGridColors.add(new TransparencyGridColor(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.transparencyoptions.colors.lightgray.label"), Color.white, new Color(0xCC, 0xCC, 0xCC)));
        transparencyGridColors.add(new TransparencyGridColor(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.transparencyoptions.colors.mediumgray.label"), new Color(0x99, 0x99, 0x99), new Color(0x66, 0x66, 0x66)));
        transparencyGridColors.add(new TransparencyGridColor(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.transparencyoptions.colors.darkgray.label"), new Color(0x33, 0x33, 0x33), new Color(0x66, 0x66, 0x66)));

        transparencyGridColors.add(new TransparencyGridColor(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.transparencyoptions.colors.red.label"), Color.white, new Color(0xFF, 0xCC, 0xCC)));
        transparencyGridColors.add(new TransparencyGridColor(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.transparencyoptions.colors.orange.label"), Color.white, new Color(0xFF, 0xD8, 0xBD)));
        transparencyGridColors.add(new TransparencyGridColor(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.transparencyoptions.colors.green.label"), Color.white, new Color(0xCC, 0xE4, 0xCC)));
        transparencyGridColors.add(new TransparencyGridColor(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.transparencyoptions.colors.blue.label"), Color.white, new Color(0xCC, 0xE0, 0xF8)));
        transparencyGridColors.add(new TransparencyGridColor(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.transparencyoptions.colors.purple.label"), Color.white, new Color(0xDC, 0xCC, 0xF8)));

    }


    /**
     * displaySettings has to be fetched before initComponents runs. Every page builder reads
     * initial values from it and captures it in listeners, so a null here would fail during
     * construction.
     */
    public Display(UserSettings userSettings) {
        this.userSettings = userSettings;
        displaySettings = userSettings.getDisplaySettings();

        initComponents();
    }

    /**
     * Walks every registered page, including the ones not currently shown and the empty fallback
     * page, and enables or disables all of their descendants. Controls whose enabled state depends
     * on another control are overwritten too. A later listener event restores the dependent state
     * only when its parent control changes again.
     */
    public void setChildsEnabled(boolean value) {
        for (JPanel panel : panelRegistry.values()) {
            ComponentHelper.setEnabledRecursive(panel, value);
        }
    }

    /**
     * Assembly order matters here. The content panel and the scrollable icon list are added first,
     * then all pages are registered, then the selection listener is attached, and only then is the
     * last selection restored. If loadLastSelection selects an item, the listener can therefore
     * find the matching page already registered.
     */
    private void initComponents() {
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        add(contentPanel, BorderLayout.CENTER);

        iconList = new IconList(this.getClass().getName());

        // The seven items are added in ICONLIST_* order: general, transparency, record info view,
        // record info window, preview view, preview window, category info window. Each label and
        // image comes from the bundle by key.
        iconList.addItem(new DefaultListItem(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.iconlist.general.label"), bundleHelper.getImageIconFromBundle("prefs.dialog.usersettings.display.iconlist.general.image")));
        iconList.addItem(new DefaultListItem(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.iconlist.transparency.label"), bundleHelper.getImageIconFromBundle("prefs.dialog.usersettings.display.iconlist.transparency.image")));
        iconList.addItem(new DefaultListItem(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.iconlist.recordinfoview.label"), bundleHelper.getImageIconFromBundle("prefs.dialog.usersettings.display.iconlist.recordinfoview.image")));
        iconList.addItem(new DefaultListItem(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.iconlist.recordinfowindow.label"), bundleHelper.getImageIconFromBundle("prefs.dialog.usersettings.display.iconlist.recordinfowindow.image")));
        iconList.addItem(new DefaultListItem(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.iconlist.previewview.label"), bundleHelper.getImageIconFromBundle("prefs.dialog.usersettings.display.iconlist.previewview.image")));
        iconList.addItem(new DefaultListItem(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.iconlist.previewwindow.label"), bundleHelper.getImageIconFromBundle("prefs.dialog.usersettings.display.iconlist.previewwindow.image")));
        iconList.addItem(new DefaultListItem(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.iconlist.categoryinfowindow.label"), bundleHelper.getImageIconFromBundle("prefs.dialog.usersettings.display.iconlist.categoryinfowindow.image")));

        // The scroll pane never scrolls horizontally and shows a vertical bar only when needed.
        // The list is placed at WEST, so it keeps its preferred width and the content panel takes
        // the rest of the dialog.
        iconList.setVisibleRowCount(1);
        final JScrollPane scrollPane = new JScrollPane(iconList, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        add(scrollPane, BorderLayout.WEST);

        // Builds all seven pages now rather than on first selection. Each builder reads
        // displaySettings immediately and wires its listeners, so pages never seen by the user
        // still push their edits into the settings object.
        registerPanels();

        // Swaps the content panel's single child to the page registered for the selected index.
        // Every known index maps to a page with the same key. Any other value, such as -1 when
        // nothing is selected, shows the empty page registered under -1, so the content area is
        // never left with a stale page.
        iconList.addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                final int selection = iconList.getSelectedIndex();
                switch (selection) {
                    case ICONLIST_GENERAL:
                        // Clearing first keeps exactly one page in the content panel. Adding
                        // without removing would stack pages, because BorderLayout lets the last
                        // NORTH component win while the earlier ones stay children.
                        contentPanel.removeAll();
                        contentPanel.add(getPanel(ICONLIST_GENERAL), BorderLayout.NORTH);
                        break;
                    case ICONLIST_TRANSPARENCY:
                        contentPanel.removeAll();
                        contentPanel.add(getPanel(ICONLIST_TRANSPARENCY), BorderLayout.NORTH);
                        break;
                    case ICONLIST_RECORD_INFO_VIEW:
                        contentPanel.removeAll();
                        contentPanel.add(getPanel(ICONLIST_RECORD_INFO_VIEW), BorderLayout.NORTH);
                        break;
                    case ICONLIST_RECORD_INFO_WIN:
                        contentPanel.removeAll();
                        contentPanel.add(getPanel(ICONLIST_RECORD_INFO_WIN), BorderLayout.NORTH);
                        break;
                    case ICONLIST_PREVIEW_VIEW:
                        contentPanel.removeAll();
                        contentPanel.add(getPanel(ICONLIST_PREVIEW_VIEW), BorderLayout.NORTH);
                        break;
                    case ICONLIST_PREVIEW_WIN:
                        contentPanel.removeAll();
                        contentPanel.add(getPanel(ICONLIST_PREVIEW_WIN), BorderLayout.NORTH);
                        break;
                    case ICONLIST_CATEGORY_INFO_WIN:
                        contentPanel.removeAll();
                        contentPanel.add(getPanel(ICONLIST_CATEGORY_INFO_WIN), BorderLayout.NORTH);
                        break;
                    default:
                        contentPanel.removeAll();
                        contentPanel.add(getPanel(-1), BorderLayout.NORTH);
                }
                // validate lays out the newly added page and repaint clears the old one. checkSize
                // then lets the surrounding preferences window react to the new content size,
                // since pages differ considerably in height.
                contentPanel.validate();
                contentPanel.repaint();
                userSettings.getPreferences().checkSize();
            }
        });
        // Restores the previously chosen page. This runs after the listener is installed, so if it
        // changes the selection the listener fills the content panel. If it selects nothing, the
        // content panel stays empty until the user clicks an icon.
        iconList.loadLastSelection();

    }

    /**
     * Registration order differs from the icon order, but that does not matter because each page
     * is stored under its explicit ICONLIST_* key.
     */
    private void registerPanels() {
        registerPanel(ICONLIST_GENERAL, createGeneralPanel());
        registerPanel(ICONLIST_TRANSPARENCY, createTransparencyPanel());
        registerPanel(ICONLIST_PREVIEW_VIEW, createPreviewViewPanel());
        registerPanel(ICONLIST_PREVIEW_WIN, createPreviewWindowPanel());
        registerPanel(ICONLIST_RECORD_INFO_VIEW, createRecordViewPanel());
        registerPanel(ICONLIST_RECORD_INFO_WIN, createRecordWinPanel());
        registerPanel(ICONLIST_CATEGORY_INFO_WIN, createCategoryPanel());
        // An empty page under key -1 serves as the switch's default target, so getPanel(-1)
        // returns a component rather than nothing.
        JPanel defaultPanel = new JPanel();
        registerPanel(-1, defaultPanel);
    }

    /**
     * General
     *
     * @return JPanel component
     */
    private JPanel createGeneralPanel() {

        // The general page stacks three titled groups in one GridBagLayout column: thumbnail sizes
        // at row 0, collection window at row 2, and colour-managed preview display at row 3. All
        // stretch horizontally and anchor to the top-left.
        final JPanel content = new JPanel(new GridBagLayout());

        // THUMBNAIL SIZES

        final JPanel thumbnailSizesContainer = new JPanel(new BorderLayout());
        // A three-row grid of label, numeric field and pixel-suffix label, one row each for small,
        // medium and large thumbnails.
        JPanel thumbnailSizes = new JPanel(new GridBagLayout());

        {
            // row 0
            thumbnailSizes.add(new JLabel(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.thumbnailsizes.small.label", false)),
                    new GridBagConstraints(0, 0, 1, 1, 0, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
            // Starts with the stored small size and five visible columns. Registration under
            // THUMBNAIL_SIZE_SMALL means the typed value is saved only by prepareToSavePack, not
            // on every keystroke.
            final NumbersOnlyTextField thumbnailSizeSmall = new NumbersOnlyTextField(displaySettings.getThumbnailSizeSmall(), 5);
            textfieldRegistry.put(CumulusApplicationDisplayPrefs.THUMBNAIL_SIZE_SMALL, thumbnailSizeSmall);
            thumbnailSizes.add(thumbnailSizeSmall, new GridBagConstraints(1, 0, 1, 1, 0, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
            thumbnailSizes.add(new JLabel(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.thumbnailsizes.small.pixels.label", false)),
                    new GridBagConstraints(2, 0, 1, 1, 0, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
            // row 1
            thumbnailSizes.add(new JLabel(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.thumbnailsizes.medium.label", false)),
                    new GridBagConstraints(0, 1, 1, 1, 0, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
            final NumbersOnlyTextField thumbnailSizeMedium = new NumbersOnlyTextField(displaySettings.getThumbnailSizeMedium(), 5);
            textfieldRegistry.put(CumulusApplicationDisplayPrefs.THUMBNAIL_SIZE_MEDIUM, thumbnailSizeMedium);
            thumbnailSizes.add(thumbnailSizeMedium, new GridBagConstraints(1, 1, 1, 1, 0, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
            thumbnailSizes.add(new JLabel(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.thumbnailsizes.medium.pixels.label", false)),
                    new GridBagConstraints(2, 1, 1, 1, 0, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
            // row 2
            thumbnailSizes.add(new JLabel(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.thumbnailsizes.large.label", false)),
                    new GridBagConstraints(0, 2, 1, 1, 0, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
            final NumbersOnlyTextField thumbnailSizeLarge = new NumbersOnlyTextField(displaySettings.getThumbnailSizeLarge(), 5);
            textfieldRegistry.put(CumulusApplicationDisplayPrefs.THUMBNAIL_SIZE_LARGE, thumbnailSizeLarge);
            thumbnailSizes.add(thumbnailSizeLarge, new GridBagConstraints(1, 2, 1, 1, 0, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
            thumbnailSizes.add(new JLabel(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.thumbnailsizes.large.pixels.label", false)),
                    new GridBagConstraints(2, 2, 1, 1, 0, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));

            // Placing the grid at WEST inside a BorderLayout container keeps the fields at their
            // natural width while the titled border still spans the full page width.
            thumbnailSizesContainer.add(thumbnailSizes, BorderLayout.WEST);

            thumbnailSizesContainer.setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.thumbnailsizes.bordertitle.label", false)));
            // Weight 1 on both axes with HORIZONTAL fill lets the group widen with the page while
            // keeping its own height.
            content.add(thumbnailSizesContainer,
                    new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

            // set mins/maxs etc of the thumbnail size textfields
            // SMALL:
            thumbnailSizeSmall.setMinimumValue(32);

            // LARGE:
            thumbnailSizeLarge.setMaximumValue(1024);

            // values:

            if (thumbnailSizeSmall.hasValue())
                thumbnailSizeMedium.setMinimumValue(thumbnailSizeSmall.getValue());
            // The three sizes are chained so that small ≤ medium ≤ large, with a floor of 32 on
            // small and a ceiling of 1024 on large. At build time the medium field takes its
            // bounds from whichever neighbours hold values, and a neighbour with no value leaves
            // that bound unset.
            if (thumbnailSizeLarge.hasValue())
                thumbnailSizeMedium.setMaximumValue(thumbnailSizeLarge.getValue());

            // With small 64, medium 128 and large 256, medium is bounded to 64–256, small may rise
            // to at most 128, and large may fall to no less than 128. Medium thus acts as the
            // pivot between the other two.
            if (thumbnailSizeMedium.hasValue()) {
                thumbnailSizeSmall.setMaximumValue(thumbnailSizeMedium.getValue());
                thumbnailSizeLarge.setMinimumValue(thumbnailSizeMedium.getValue());
            }

            // listeners:
            thumbnailSizeSmall.addChangeListener(new ChangeListener() {
                // Keeps medium's floor tied to small. Raising small from 64 to 96 makes 96 the
                // lowest value medium accepts.
                public void stateChanged(ChangeEvent e) {
                    thumbnailSizeMedium.setMinimumValue(thumbnailSizeSmall.getValue());
                }
            });

            thumbnailSizeMedium.addChangeListener(new ChangeListener() {
                // Medium moves both of its neighbours' bounds at once: small's ceiling and large's
                // floor follow it, so the ordering holds whichever field is edited.
                public void stateChanged(ChangeEvent e) {
                    thumbnailSizeSmall.setMaximumValue(thumbnailSizeMedium.getValue());
                    thumbnailSizeLarge.setMinimumValue(thumbnailSizeMedium.getValue());
                }
            });

            thumbnailSizeLarge.addChangeListener(new ChangeListener() {
                // Keeps medium's ceiling tied to large. Lowering large to 200 caps medium at 200.
                public void stateChanged(ChangeEvent e) {
                    thumbnailSizeMedium.setMaximumValue(thumbnailSizeLarge.getValue());
                }
            });
        }

        // COLLECTION WINDOW

        final JPanel collectionWindow = new JPanel(new GridBagLayout());
        // Running row counter for the collection-window grid. The post-increments advance it after
        // the single full-width row and again after the subview row.
        int collectionRow = 0;
        {
            // top checkbox: link view sets
            final JCheckBox linkViewSets = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.collectionwindow.linkviewsets.label"),
                    displaySettings.getLinkViewSets());
            // Spans two columns so the checkbox can be wider than the single-cell checkbox below
            // without widening that column.
            collectionWindow.add(linkViewSets, new GridBagConstraints(0, collectionRow++, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

            // Show active subview
            final JCheckBox showActiveSubview = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.collectionwindow.showactivesubview.label"),
                    displaySettings.getShowActiveSubview());
            collectionWindow.add(showActiveSubview, new GridBagConstraints(0, collectionRow, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

            // Active subview background color

            int backgroundColor = displaySettings.getActiveSubviewBackgroundColor();
            // The stored int is read as packed RGB. new Color(int) ignores the top byte, so alpha
            // is always opaque here. Writing back through getRGB stores opaque alpha in the top
            // byte: a stored 0xFF8000 comes back after an edit as 0xFFFF8000, which is -32768 as a
            // signed int.
            final ColorChooser activeSubviewBackgroundColorChooser = new ColorChooser(new Color(backgroundColor),
                    bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.collectionwindow.showactivesubview.popup.title.label"));
            collectionWindow.add(activeSubviewBackgroundColorChooser, new GridBagConstraints(1, collectionRow, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 15, 0, 0), 0, 0));

            // Horizontal glue in a third column with weightx 1 soaks up extra width, so the
            // checkbox and colour chooser stay packed at the left edge.
            collectionWindow.add(Box.createHorizontalGlue(),
                    new GridBagConstraints(2, collectionRow++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

            // Matches the chooser to the checkbox's initial state, because the item listener below
            // fires only on later changes.
            activeSubviewBackgroundColorChooser.setEnabled(showActiveSubview.isSelected());

            // listeners:
            showActiveSubview.addItemListener(new ItemListener() {
                // Writes the flag straight to the settings and enables the background colour
                // chooser only while the active subview is shown.
                public void itemStateChanged(ItemEvent e) {
                    boolean selected = showActiveSubview.isSelected();
                    displaySettings.setShowActiveSubview(selected);
                    activeSubviewBackgroundColorChooser.setEnabled(selected);
                }
            });
            activeSubviewBackgroundColorChooser.addChangeListener(new ChangeListener() {
                // Each colour change is stored immediately as an ARGB int, so cancelling the
                // dialog does not roll it back from this side.
                public void stateChanged(ChangeEvent e) {
                    final Color color = activeSubviewBackgroundColorChooser.getColor();
                    displaySettings.setActiveSubviewBackgroundColor(color.getRGB());
                }
            });

            collectionWindow.setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.collectionwindow.bordertitle.label", false)));
            // Placed at grid row 2. No component occupies row 1 of content, so GridBagLayout gives
            // that row no height and the groups sit directly under each other.
            content.add(collectionWindow,
                    new GridBagConstraints(0, 2, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

            // listeners:
            linkViewSets.addItemListener(new ItemListener() {
                // Stores the link-view-sets flag as soon as the box is toggled.
                public void itemStateChanged(ItemEvent e) {
                    displaySettings.setLinkViewSets(linkViewSets.isSelected());
                }
            });
        }

        // PREVIEW DISPLAY
        final JPanel previewDisplay = new JPanel(new GridBagLayout());
        // Counts rows for the preview-display grid: the checkbox, then the printer profile row,
        // then the alarm colour row.
        int previewRow = 0;
        {

            // The stored preview display mode is an int. Only the value 2 shows as checked, and
            // any other stored value, including 0, shows unchecked.
            final JCheckBox calibratedWithGamutAlarm = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.previewdisplay.calibratedwithgamutalarm.label", false),
                    displaySettings.getPreviewDisplay() == 2);
            calibratedWithGamutAlarm.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    // Maps the checkbox back to 2 when checked and 1 when clear. A stored value
                    // other than 1 or 2 is replaced as soon as the user toggles the box.
                    displaySettings.setPreviewDisplay(calibratedWithGamutAlarm.isSelected() ? 2 : 1);
                }
            });
            // Spans three columns and fills horizontally so the checkbox heads the group. The
            // dependent label/control pairs below are indented by 20 pixels.
            previewDisplay.add(calibratedWithGamutAlarm, new GridBagConstraints(0, previewRow++, 3, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

            final JLabel printerProfileLabel = new JLabel(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.previewdisplay.calibratedwithgamutalarm.printerprofile.label", false));
            previewDisplay.add(printerProfileLabel, new GridBagConstraints(0, previewRow, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 20, 0, 0), 0, 0));
            // The combo is filled from the platform's printer profile list. An empty array gives
            // an empty combo.
            final String[] printerProfileNames = PlatformUtils.getPrinterProfileNames();
            final SteppedComboBox printerProfileCombobox = new SteppedComboBox(printerProfileNames);
            // The stored profile is applied only when profiles exist, so an empty list never
            // receives a selection request.
            if (printerProfileNames.length > 0) {
                printerProfileCombobox.setSelectedItem(displaySettings.getPrinterProfile());
            }
            // Column 1 with weight 1 and HORIZONTAL fill lets the profile combo take the remaining
            // width, with 5 pixels of right inset.
            previewDisplay.add(printerProfileCombobox, new GridBagConstraints(1, previewRow++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 0, 5), 0, 0));

            // The alarm colour is read from the stored int like the subview colour above, so alpha
            // in the stored value is ignored.
            final ColorChooser colorChooser = new ColorChooser(new Color(displaySettings.getAlarmColor()),
                    bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.previewdisplay.calibratedwithgamutalarm.alarmcolor.popup.title.label", false));
            final JLabel colorLabel = new JLabel(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.previewdisplay.calibratedwithgamutalarm.alarmcolor.label", false));
            previewDisplay.add(colorLabel, new GridBagConstraints(0, previewRow, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 20, 0, 0), 0, 0));
            previewDisplay.add(colorChooser, new GridBagConstraints(1, previewRow++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 0, 5), 0, 0));

            // When the platform supports colour matching, the profile, alarm colour and their
            // labels follow the gamut checkbox. Otherwise the whole group, checkbox included, is
            // disabled, and the alarm-colour listener is never attached.
            if (PlatformUtils.supportsColorMatching()) {
                calibratedWithGamutAlarm.addItemListener(new ItemListener() {
                    // This second listener on the same checkbox only handles enabling. The first
                    // one, attached above, already writes the mode value.
                    public void itemStateChanged(ItemEvent e) {
                        final boolean selected = calibratedWithGamutAlarm.isSelected();
                        printerProfileCombobox.setEnabled(selected);
                        colorChooser.setEnabled(selected);
                        printerProfileLabel.setEnabled(selected);
                        colorLabel.setEnabled(selected);
                    }
                });
                colorChooser.addChangeListener(new ChangeListener() {
                    // Stores the gamut alarm colour as an ARGB int on every change.
                    public void stateChanged(ChangeEvent e) {
                        displaySettings.setAlarmColor(colorChooser.getColor().getRGB());
                    }
                });

                // Sets the initial enabled state to match the stored mode, because neither
                // listener fires during construction.
                boolean selected = calibratedWithGamutAlarm.isSelected();
                printerProfileCombobox.setEnabled(selected);
                colorChooser.setEnabled(selected);
                printerProfileLabel.setEnabled(selected);
                colorLabel.setEnabled(selected);
            } else {
                // Every control in the group is disabled, so the stored mode, profile and colour
                // are shown but cannot be changed on this platform.
                calibratedWithGamutAlarm.setEnabled(false);
                printerProfileCombobox.setEnabled(false);
                colorChooser.setEnabled(false);
                printerProfileLabel.setEnabled(false);
                colorLabel.setEnabled(false);
            }
            printerProfileCombobox.addItemListener(new ItemListener() {
                // Stores the combo's current item as a string. This listener is attached on every
                // platform, but it only receives user changes where the combo is enabled.
                public void itemStateChanged(ItemEvent e) {
                    displaySettings.setPrinterProfile((String) printerProfileCombobox.getSelectedItem());
                }
            });

            // Three pixels of bottom padding inside the titled border separate the last row from
            // the frame.
            previewDisplay.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.previewdisplay.colormanagement.bordertitle.label")),
                    BorderFactory.createEmptyBorder(0, 0, 3, 0)));
            content.add(previewDisplay,
                    new GridBagConstraints(0, 3, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

        }

        // A five-pixel left margin keeps the page clear of the icon list. The other page builders
        // apply the same margin.
        content.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));

        return content;

    }

    /**
     * Creates Transparency Panel.
     */
    private JPanel createTransparencyPanel() {
        // The transparency page configures two checkerboards, one for previews and one for
        // thumbnails. Each has its own on/off checkbox, size radios and live sample, and both
        // share one colour preset combo and two custom colour choosers.
        final JPanel previewGrid = new JPanel(new GridBagLayout());

        int gridRow = 0;

        {
            // preview checkboxes and radios
            final JCheckBox usePreviewGrid = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.transparencyoptions.preview.use.label"),
                    displaySettings.getUsePreviewTransparencyGrid());

            // The stored cell size is read once to pick the initial radio. The sample component
            // instead reads the setting again on every paint.
            final int previewTransparencyGridSize = displaySettings.getPreviewTransparencyGridSize();

            // Sizes 4 and 8 select small and medium. Any other stored value selects large, so a
            // stored 16, or an unexpected 12, both show as large.
            final JRadioButton usePreviewGridSmall = new JRadioButton(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.transparencyoptions.preview.size.small.label"),
                    previewTransparencyGridSize == 4);
            final JRadioButton usePreviewGridMedium = new JRadioButton(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.transparencyoptions.preview.size.medium.label"),
                    previewTransparencyGridSize == 8);
            final JRadioButton usePreviewGridLarge = new JRadioButton(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.transparencyoptions.preview.size.large.label"),
                    previewTransparencyGridSize != 4 && previewTransparencyGridSize != 8);

            // Draws a live checkerboard sample with the current preview grid size and colours. It
            // reads them from displaySettings on every paint, so a repaint after any setter shows
            // the new state.
            final JComponent previewGridPreview = new JComponent() {
                @Override
                protected void paintComponent(Graphics g) {
                    Color color = null;
                    final Dimension size = getSize();

                    final int width = size.width;
                    final int height = size.height;

                    final int gridsize = displaySettings.getPreviewTransparencyGridSize();
                    final Color light = displaySettings.getTransparencyGridLightColor();
                    final Color dark = displaySettings.getTransparencyGridDarkColor();

                    // Iterates over cell coordinates. Each cell is gridsize pixels square, so the
                    // loop covers the component for any grid size of 1 or more.
                    for (int i = 0; i < width; ++i) {
                        for (int j = 0; j < height; ++j) {
                            // Cells alternate by coordinate parity. With gridsize 8, cell (0,0) is
                            // a light square at the origin, and cell (1,0) is a dark square from x
                            // 8 to 15.
                            color = (j + i) % 2 == 0 ? light : dark;
                            g.setColor(color);
                            g.fillRect(i * gridsize, j * gridsize, gridsize, gridsize);
                        }
                    }
                }
            };
            // Declares that the component paints its whole area, which the checkerboard loop does,
            // so Swing does not paint the parent behind it first.
            previewGridPreview.setOpaque(true);

            // Makes the three preview size radios mutually exclusive.
            final ButtonGroup gridSizePreviewGroup = new ButtonGroup();
            gridSizePreviewGroup.add(usePreviewGridSmall);
            gridSizePreviewGroup.add(usePreviewGridMedium);
            gridSizePreviewGroup.add(usePreviewGridLarge);

            ItemListener previewGridSizeListener = new ItemListener() {
                // Recomputes the size from all three radios rather than from the event. A switch
                // fires events for the button losing selection and the one gaining it, and the
                // last event leaves the correct value. Small writes 4, medium writes 8, and
                // anything else writes 16.
                public void itemStateChanged(ItemEvent e) {
                    displaySettings.setPreviewTransparencyGridSize(usePreviewGridSmall.isSelected() ? 4 :
                            usePreviewGridMedium.isSelected() ? 8 : 16);
                    previewGridPreview.repaint();
                }
            };

            usePreviewGridSmall.addItemListener(previewGridSizeListener);
            usePreviewGridMedium.addItemListener(previewGridSizeListener);
            usePreviewGridLarge.addItemListener(previewGridSizeListener);

            // thumbnail checkboxes and radios
            final JCheckBox useThumbnailGrid = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.transparencyoptions.thumbnail.use.label"),
                    displaySettings.getUseThumbnailTransparencyGrid());

            // Read once for the thumbnail radios, with the same mapping as the preview radios: 4
            // is small, 8 is medium, and anything else is large.
            final int thumbnailTransparencyGridSize = displaySettings.getThumbnailTransparencyGridSize();

            final JRadioButton useThumbnailGridSmall = new JRadioButton(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.transparencyoptions.thumbnail.size.small.label"),
                    thumbnailTransparencyGridSize == 4);
            final JRadioButton useThumbnailGridMedium = new JRadioButton(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.transparencyoptions.thumbnail.size.medium.label"),
                    thumbnailTransparencyGridSize == 8);
            final JRadioButton useThumbnailGridLarge = new JRadioButton(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.transparencyoptions.thumbnail.size.large.label"),
                    thumbnailTransparencyGridSize != 4 && thumbnailTransparencyGridSize != 8);

            // Same checkerboard drawing as the preview sample, but sized by the thumbnail grid
            // setting. Both samples share the light and dark colours.
            final JComponent thumbnailGridPreview = new JComponent() {
                @Override
                protected void paintComponent(Graphics g) {
                    Color color = null;
                    final Dimension size = getSize();

                    final int width = size.width;
                    final int height = size.height;

                    final int gridsize = displaySettings.getThumbnailTransparencyGridSize();
                    final Color light = displaySettings.getTransparencyGridLightColor();
                    final Color dark = displaySettings.getTransparencyGridDarkColor();

                    for (int i = 0; i < width; ++i) {
                        for (int j = 0; j < height; ++j) {
                            color = (j + i) % 2 == 0 ? light : dark;
                            g.setColor(color);
                            g.fillRect(i * gridsize, j * gridsize, gridsize, gridsize);
                        }
                    }
                }
            };
            thumbnailGridPreview.setOpaque(true);

            final ButtonGroup gridSizeThumbnailGroup = new ButtonGroup();
            gridSizeThumbnailGroup.add(useThumbnailGridSmall);
            gridSizeThumbnailGroup.add(useThumbnailGridMedium);
            gridSizeThumbnailGroup.add(useThumbnailGridLarge);

            ItemListener thumbnailGridSizeListener = new ItemListener() {
                // Writes 4, 8 or 16 for the thumbnail grid and repaints only the thumbnail sample.
                public void itemStateChanged(ItemEvent e) {
                    displaySettings.setThumbnailTransparencyGridSize(useThumbnailGridSmall.isSelected() ? 4 :
                            useThumbnailGridMedium.isSelected() ? 8 : 16);
                    thumbnailGridPreview.repaint();
                }
            };

            useThumbnailGridSmall.addItemListener(thumbnailGridSizeListener);
            useThumbnailGridMedium.addItemListener(thumbnailGridSizeListener);
            useThumbnailGridLarge.addItemListener(thumbnailGridSizeListener);


            // grid color chooser combobox, and the two light/dark color boxes
            final ArrayList<TransparencyGridColor> colors = new ArrayList<TransparencyGridColor>(transparencyGridColors);
            // The combo's own list is a copy of the presets with a custom entry appended, which
            // has a name but null colours. The static preset list itself is never modified.
            colors.add(new TransparencyGridColor(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.transparencyoptions.colors.custom.label"), null, null));

            // Entries display through TransparencyGridColor.toString, so the combo shows each
            // localized name.
            final JComboBox gridColorChooser = new JComboBox(colors.toArray());
            // A probe with no name is used because equals compares only the two colours. The
            // current settings pair finds its preset whenever both colours match one exactly.
            int indexOfGridColor = colors.indexOf(new TransparencyGridColor(null, displaySettings.getTransparencyGridLightColor(), displaySettings.getTransparencyGridDarkColor()));
            // A pair matching no preset selects the last entry, which is always the custom entry.
            if (indexOfGridColor < 0) { // custom
                indexOfGridColor = colors.size() - 1;
            }
            gridColorChooser.setSelectedIndex(indexOfGridColor);


            // The two swatches start from the stored light and dark colours. An empty title is
            // passed for their popups.
            final ColorChooser lightBox = new ColorChooser(displaySettings.getTransparencyGridLightColor(), "");
            final ColorChooser darkBox = new ColorChooser(displaySettings.getTransparencyGridDarkColor(), "");

            gridColorChooser.addItemListener(new ItemListener() {
                // Choosing a preset copies its pair into the two swatches, and their change
                // listener then stores the colours. Choosing the custom entry leaves the swatches
                // untouched, because its colours are null.
                public void itemStateChanged(ItemEvent e) {
                    final TransparencyGridColor selected = (TransparencyGridColor) gridColorChooser.getSelectedItem();
                    if (selected != null && selected.getLightColor() != null) {
                        lightBox.setColor(selected.getLightColor());
                        darkBox.setColor(selected.getDarkColor());
                    }
                }
            });

            ChangeListener gridColorChooserListener = new ChangeListener() {
                // Shared by both swatches. It stores the current pair in the settings and repaints
                // both samples, so either swatch edit shows up in both checkerboards.
                public void stateChanged(ChangeEvent e) {
                    final Color lightColor = lightBox.getColor();
                    final Color darkColor = darkBox.getColor();
                    // The preset check is deferred to the event queue and re-reads both swatches
                    // when it runs. A preset choice sets the light and dark swatches one after the
                    // other, so checking immediately could see a mixed pair and wrongly jump to
                    // custom.
                    ComponentHelper.invokeLaterOnEventDispatchThread(new Runnable() {
                        public void run() {
                            final Color lightColor = lightBox.getColor();
                            final Color darkColor = darkBox.getColor();
                            // Only a pair outside the presets moves the combo to its last, custom
                            // entry. A pair that happens to equal a preset leaves the combo where
                            // it is.
                            if (!transparencyGridColors.contains(new TransparencyGridColor(null, lightColor, darkColor))) { // not in defaults, so set to custom
                                gridColorChooser.setSelectedIndex(gridColorChooser.getModel().getSize() - 1);
                            }
                        }
                    });
                    // Settings are updated right away with the colours read at event time,
                    // independent of the deferred combo check.
                    displaySettings.setTransparencyGridLightColor(lightColor);
                    displaySettings.setTransparencyGridDarkColor(darkColor);
                    previewGridPreview.repaint();
                    thumbnailGridPreview.repaint();
                }
            };
            // Attaching the same listener to both swatches keeps their handling identical and
            // stores both colours whenever either changes.
            lightBox.addChangeListener(gridColorChooserListener);
            darkBox.addChangeListener(gridColorChooserListener);


            usePreviewGrid.addItemListener(new ItemListener() {
                // Toggling the preview grid stores the flag and enables its size radios. The
                // shared colour controls stay enabled while either grid is in use, which is why
                // the other checkbox is read too.
                public void itemStateChanged(ItemEvent e) {
                    final boolean usePreviewGridEnabled = usePreviewGrid.isSelected();
                    final boolean useThumbnailGridEnabled = useThumbnailGrid.isSelected();
                    displaySettings.setUsePreviewTransparencyGrid(usePreviewGridEnabled);
                    usePreviewGridSmall.setEnabled(usePreviewGridEnabled);
                    usePreviewGridMedium.setEnabled(usePreviewGridEnabled);
                    usePreviewGridLarge.setEnabled(usePreviewGridEnabled);
                    gridColorChooser.setEnabled(usePreviewGridEnabled || useThumbnailGridEnabled);
                    lightBox.setEnabled(usePreviewGridEnabled || useThumbnailGridEnabled);
                    darkBox.setEnabled(usePreviewGridEnabled || useThumbnailGridEnabled);
                }
            });

            useThumbnailGrid.addItemListener(new ItemListener() {
                // Mirror of the preview handler for thumbnails. Both handlers recompute the shared
                // colour controls from both checkboxes.
                public void itemStateChanged(ItemEvent e) {
                    final boolean useThumbnailGridEnabled = useThumbnailGrid.isSelected();
                    final boolean usePreviewGridEnabled = usePreviewGrid.isSelected();
                    displaySettings.setUseThumbnailTransparencyGrid(useThumbnailGridEnabled);
                    useThumbnailGridSmall.setEnabled(useThumbnailGridEnabled);
                    useThumbnailGridMedium.setEnabled(useThumbnailGridEnabled);
                    useThumbnailGridLarge.setEnabled(useThumbnailGridEnabled);
                    gridColorChooser.setEnabled(usePreviewGridEnabled || useThumbnailGridEnabled);
                    lightBox.setEnabled(usePreviewGridEnabled || useThumbnailGridEnabled);
                    darkBox.setEnabled(usePreviewGridEnabled || useThumbnailGridEnabled);
                }
            });

            // Applies the same enable rules once at build time, because the item listeners only
            // react to later toggles.
            final boolean usePreviewGridEnabled = usePreviewGrid.isSelected();
            final boolean useThumbnailGridEnabled = useThumbnailGrid.isSelected();

            usePreviewGridSmall.setEnabled(usePreviewGridEnabled);
            usePreviewGridMedium.setEnabled(usePreviewGridEnabled);
            usePreviewGridLarge.setEnabled(usePreviewGridEnabled);
            useThumbnailGridSmall.setEnabled(useThumbnailGridEnabled);
            useThumbnailGridMedium.setEnabled(useThumbnailGridEnabled);
            useThumbnailGridLarge.setEnabled(useThumbnailGridEnabled);
            gridColorChooser.setEnabled(usePreviewGridEnabled || useThumbnailGridEnabled);
            lightBox.setEnabled(usePreviewGridEnabled || useThumbnailGridEnabled);
            darkBox.setEnabled(usePreviewGridEnabled || useThumbnailGridEnabled);


            // The layout runs down one grid. The preview checkbox sits on row 0 across three
            // columns, and its sample spans columns 1–2 on rows 1–3 beside the three radios in
            // column 0. The thumbnail block then repeats this pattern on rows 4–7.
            previewGrid.add(usePreviewGrid, new GridBagConstraints(0, gridRow++, 3, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            // gridRow is not advanced here, so the sample starts on the same row as the small
            // radio. BOTH fill with weight 1 lets it grow into the space beside the radios.
            previewGrid.add(previewGridPreview, new GridBagConstraints(1, gridRow, 2, 3, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 10, 0, 10), 0, 0));
            previewGrid.add(usePreviewGridSmall, new GridBagConstraints(0, gridRow++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 20, 0, 0), 0, 0));
            previewGrid.add(usePreviewGridMedium, new GridBagConstraints(0, gridRow++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 20, 0, 0), 0, 0));
            previewGrid.add(usePreviewGridLarge, new GridBagConstraints(0, gridRow++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 20, 0, 0), 0, 0));
            // The thumbnail checkbox lands on row 4, after the three preview radios advanced the
            // counter from 1 to 4.
            previewGrid.add(useThumbnailGrid, new GridBagConstraints(0, gridRow++, 3, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            previewGrid.add(thumbnailGridPreview, new GridBagConstraints(1, gridRow, 2, 3, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 10, 0, 10), 0, 0));
            previewGrid.add(useThumbnailGridSmall, new GridBagConstraints(0, gridRow++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 20, 0, 0), 0, 0));
            previewGrid.add(useThumbnailGridMedium, new GridBagConstraints(0, gridRow++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 20, 0, 0), 0, 0));
            previewGrid.add(useThumbnailGridLarge, new GridBagConstraints(0, gridRow++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 20, 0, 0), 0, 0));
            // The grid colour row (row 8) puts the label in column 0 and the preset combo across
            // columns 1–2.
            previewGrid.add(new JLabel(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.transparencyoptions.colors.gridcolor.label")), new GridBagConstraints(0, gridRow, 1, 1, 0, 0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 20, 0, 0), 0, 0));
            previewGrid.add(gridColorChooser, new GridBagConstraints(1, gridRow++, 2, 1, 0, 0, GridBagConstraints.WEST,
                    GridBagConstraints.NONE, new Insets(6, 10, 0, 10), 0, 0));
            previewGrid.add(new JLabel(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.transparencyoptions.colors.customcolors.label")), new GridBagConstraints(0, gridRow, 1, 1, 0, 0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 20, 3, 0), 0, 0));
            // The custom colours row (row 9) puts the light swatch in column 1 and the dark swatch
            // in column 2, lined up under the sample columns.
            previewGrid.add(lightBox, new GridBagConstraints(1, gridRow, 1, 1, 0, 0, GridBagConstraints.WEST,
                    GridBagConstraints.NONE, new Insets(5, 10, 3, 0), 0, 0));
            previewGrid.add(darkBox, new GridBagConstraints(2, gridRow, 1, 1, 0, 0, GridBagConstraints.WEST,
                    GridBagConstraints.NONE, new Insets(5, 15, 3, 0), 0, 0));


            // The empty border sits outside the titled border, so the five-pixel left margin lies
            // outside the frame.
            previewGrid.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0),
                    BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.transparencyoptions.border.label"))));
        }

        return previewGrid;
    }

    /**
     * Creates Record Window (Info) Panel.
     */
    private JPanel createRecordWinPanel() {
        // The record window page stacks three groups: assets at row 0 with no vertical weight,
        // window position at row 1, and audio at row 2.
        final JPanel content = new JPanel(new GridBagLayout());

        // ASSET WINDOWS

        final JPanel assets = new JPanel(new GridBagLayout());
        int assetsRow = 0;
        {
            // The stored mode is an int: 1 selects one window and 0 selects multiple windows. Any
            // other value leaves both radios clear until the user picks one.
            final JRadioButton openOneWindow = new JRadioButton(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.recordinfowindow.assets.openonewindow.label"),
                    displaySettings.getRecordWindowShowsOneOrAllAssets() == 1);

            final JRadioButton openMultipleWindows = new JRadioButton(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.recordinfowindow.assets.openmultiplewindows.label"),
                    displaySettings.getRecordWindowShowsOneOrAllAssets() == 0);

            // Makes the two window-mode radios mutually exclusive.
            final ButtonGroup assetsInWin = new ButtonGroup();
            assetsInWin.add(openOneWindow);
            assetsInWin.add(openMultipleWindows);

            // subitems
            final JCheckBox syncToSelection = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.recordinfowindow.assets.synctoselection.label", false),
                    displaySettings.getRecordWindowSynchronize());
            final JCheckBox mergeSelection = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.recordinfowindow.assets.mergerecords.label", false),
                    displaySettings.getRecordWindowMergeSelection());

            // The sync and merge flags are stored on every toggle, even though they are only
            // editable in one-window mode.
            syncToSelection.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    displaySettings.setRecordWindowSynchronize(syncToSelection.isSelected());
                }
            });

            mergeSelection.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    displaySettings.setRecordWindowMergeSelection(mergeSelection.isSelected());
                }
            });

            // Sync and merge apply only when all assets share one window, so they start disabled
            // in multiple-window mode.
            syncToSelection.setEnabled(openOneWindow.isSelected());
            mergeSelection.setEnabled(openOneWindow.isSelected());

            // Multiple windows is listed first, then one window, with its two dependent checkboxes
            // indented 20 pixels beneath it.
            assets.add(openMultipleWindows, new GridBagConstraints(0, assetsRow++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            assets.add(openOneWindow, new GridBagConstraints(0, assetsRow++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            assets.add(syncToSelection, new GridBagConstraints(0, assetsRow++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 20, 0, 0), 0, 0));
            assets.add(mergeSelection, new GridBagConstraints(0, assetsRow++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 20, 0, 0), 0, 0));

            assets.setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.recordinfowindow.assets.border.title.label")));
            content.add(assets, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

            final ItemListener showItemsListener = new ItemListener() {
                // Writes 0 when multiple windows is selected and 1 otherwise, then enables the
                // dependent checkboxes only in one-window mode. It is attached to both radios, so
                // it runs for both the deselect and the select event.
                public void itemStateChanged(ItemEvent e) {
                    displaySettings.setRecordWindowShowsOneOrAllAssets(
                            openMultipleWindows.isSelected() ? 0 : 1);
                    final boolean selected = openOneWindow.isSelected();
                    syncToSelection.setEnabled(selected);
                    mergeSelection.setEnabled(selected);
                }
            };
            openOneWindow.addItemListener(showItemsListener);
            openMultipleWindows.addItemListener(showItemsListener);
        }

        // WINDOW POSITION

        final JPanel windowPosition = new JPanel(new GridLayout(1, 1));
        {
            // A single-cell GridLayout stretches the checkbox across the group width.
            final JCheckBox alwaysKeepOnTop = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.recordinfowindow.windowposition.keepontop.label", false),
                    displaySettings.getRecordWindowOnTop());
            windowPosition.add(alwaysKeepOnTop);
            windowPosition.setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.recordinfowindow.windowposition.border.label", false)));
            content.add(windowPosition, new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

            alwaysKeepOnTop.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    displaySettings.setRecordWindowOnTop(alwaysKeepOnTop.isSelected());
                }
            });
        }

        // AUDIO

        final JPanel audio = new JPanel(new GridBagLayout());
        {

            // Weight 1 on both axes with NORTHWEST anchor keeps the checkbox at the top-left of
            // the audio group.
            final JCheckBox autoplayFirstAudioField = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.recordinfowindow.audio.autoplayfirst.label", false),
                    displaySettings.getRecordWindowAutoPlayFirstAudio());
            audio.add(autoplayFirstAudioField, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

            // button for audio options (Mac only)
            if (OSTools.isMac()) {

                // The audio settings button is created only on Mac. On other platforms the group
                // holds just the autoplay checkbox.
                final JButton audioButton = new JButton(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.recordinfowindow.audio.settings.label", false));
                audioButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // run the audio dialog in a worker instead of on the event dispatch thread
                        final SwingWorker sw = new SwingWorker() {
                            // Runs in a SwingWorker started by the click. The glass pane is
                            // switched on first, so the preferences window cannot be used while
                            // the platform audio dialog is open.
                            public Object construct() {
                                userSettings.getPreferences().setGlassPaneEnabled(true);
                                JPack pack = displaySettings.getRecordWindowAudioSettings();
                                // A null result is treated as cancel, and the stored audio
                                // settings are left unchanged.
                                JPack result = PlatformUtils.showAudioSettingsDialog(pack);
                                if (result != null) {
                                    // The dialog's data is copied into the existing settings pack,
                                    // which is then set back on displaySettings so the change is
                                    // recorded.
                                    pack.initializeFromData(result.getData());
                                    displaySettings.setRecordWindowAudioSettings(pack);
                                }
                                // Switches the glass pane off again after the dialog closes, so
                                // input reaches the preferences window again.
                                userSettings.getPreferences().setGlassPaneEnabled(false);
                                return null;
                            }
                        };
                        // The worker does nothing until started. Without this call the click would
                        // have no effect.
                        sw.start();

                    }
                });
                // The button is shown on Mac but stays disabled unless QuickTime is reported
                // available.
                audioButton.setEnabled(PlatformUtils.isQuickTimeAvailable());
                audio.add(audioButton, new GridBagConstraints(0, 1, 1, 1, 0, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
            }

            audio.setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.recordinfowindow.audio.border.label", false)));
            content.add(audio, new GridBagConstraints(0, 2, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

            // listeners
            autoplayFirstAudioField.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    displaySettings.setRecordWindowAutoPlayFirstAudio(autoplayFirstAudioField.isSelected());
                }
            });

        }

        content.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));

        return content;
    }

    /**
     * Creates Record View (Info) Panel.
     */

    private JPanel createRecordViewPanel() {
        // The record view page holds only an audio group, using the same layout and audio-dialog
        // flow as the record window page but with the record view settings.
        final JPanel content = new JPanel(new GridBagLayout());

        // AUDIO

        final JPanel audio = new JPanel(new GridBagLayout());
        {
            final JCheckBox autoplayFirstAudioField = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.recordinfoview.audio.autoplayfirst.label", false),
                    displaySettings.getRecordViewAutoPlayFirstAudio());
            audio.add(autoplayFirstAudioField, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

            // button for audio options (Mac only)

            if (OSTools.isMac()) {

                final JButton audioButton = new JButton(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.recordinfoview.audio.settings.label", false));
                audioButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        final SwingWorker sw = new SwingWorker() {
                            public Object construct() {
                                userSettings.getPreferences().setGlassPaneEnabled(true);
                                JPack pack = displaySettings.getRecordViewAudioSettings();
                                JPack result = PlatformUtils.showAudioSettingsDialog(pack);
                                if (result != null) {
                                    pack.initializeFromData(result.getData());
                                    displaySettings.setRecordViewAudioSettings(pack);
                                }
                                userSettings.getPreferences().setGlassPaneEnabled(false);
                                return null;
                            }
                        };

                        sw.start();
                    }
                });
                audioButton.setEnabled(PlatformUtils.isQuickTimeAvailable());
                audio.add(audioButton, new GridBagConstraints(0, 1, 1, 1, 0, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
            }

            audio.setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.recordinfoview.audio.border.label", false)));
            // Placed at grid row 2 like the audio groups on the other pages. It is the only
            // component, so the empty rows above take no space.
            content.add(audio, new GridBagConstraints(0, 2, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

            // listeners

            autoplayFirstAudioField.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    displaySettings.setRecordViewAutoPlayFirstAudio(autoplayFirstAudioField.isSelected());
                }
            });

        }

        content.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));

        return content;
    }

    /**
     * Creates Category Panel.
     */
    private JPanel createCategoryPanel() {
        // The category window page follows the record window page's structure — window mode,
        // window position, audio — but reads and writes the category settings.
        final JPanel content = new JPanel(new GridBagLayout());

        // CATEGORY WINDOWS

        final JPanel categories = new JPanel(new GridBagLayout());
        int categoriesRow = 0;
        {
            // The same 1 for one window and 0 for multiple windows encoding as the record window,
            // stored in the category setting.
            final JRadioButton openOneWindow = new JRadioButton(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.categoryinfowindow.categories.openonewindow.label"),
                    displaySettings.getCategoryWindowShowsOneOrAllAssets() == 1);

            final JRadioButton openMultipleWindows = new JRadioButton(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.categoryinfowindow.categories.openmultiplewindows.label"),
                    displaySettings.getCategoryWindowShowsOneOrAllAssets() == 0);

            final ButtonGroup categoriesInWin = new ButtonGroup();
            categoriesInWin.add(openOneWindow);
            categoriesInWin.add(openMultipleWindows);

            // subitems
            final JCheckBox syncToSelection = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.categoryinfowindow.categories.synctoselection.label", false),
                    displaySettings.getCategoryWindowSynchronize());
            final JCheckBox mergeSelection = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.categoryinfowindow.categories.mergecategories.label", false),
                    displaySettings.getCategoryWindowMergeSelection());

            syncToSelection.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    displaySettings.setCategoryWindowSynchronize(syncToSelection.isSelected());
                }
            });

            mergeSelection.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    displaySettings.setCategoryWindowMergeSelection(mergeSelection.isSelected());
                }
            });

            syncToSelection.setEnabled(openOneWindow.isSelected());
            mergeSelection.setEnabled(openOneWindow.isSelected());

            categories.add(openMultipleWindows, new GridBagConstraints(0, categoriesRow++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            categories.add(openOneWindow, new GridBagConstraints(0, categoriesRow++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            categories.add(syncToSelection, new GridBagConstraints(0, categoriesRow++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 20, 0, 0), 0, 0));
            categories.add(mergeSelection, new GridBagConstraints(0, categoriesRow++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 20, 0, 0), 0, 0));

            categories.setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.categoryinfowindow.categories.border.title.label")));
            content.add(categories, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

            final ItemListener showItemsListener = new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    // Writes 0 or 1 for the category window mode and enables sync and merge only
                    // in one-window mode.
                    displaySettings.setCategoryWindowShowsOneOrAllAssets(
                            openMultipleWindows.isSelected() ? 0 : 1);
                    final boolean selected = openOneWindow.isSelected();
                    syncToSelection.setEnabled(selected);
                    mergeSelection.setEnabled(selected);
                }
            };
            openOneWindow.addItemListener(showItemsListener);
            openMultipleWindows.addItemListener(showItemsListener);

        }

        // WINDOW POSITION

        final JPanel windowPosition = new JPanel(new GridLayout(1, 1));
        {
            // The checkbox alone fills the one-cell window-position group.
            final JCheckBox alwaysKeepOnTop = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.categoryinfowindow.windowposition.keepontop.label", false),
                    displaySettings.getCategoryWindowOnTop());
            windowPosition.add(alwaysKeepOnTop);
            windowPosition.setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.categoryinfowindow.windowposition.border.label", false)));
            content.add(windowPosition, new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

            alwaysKeepOnTop.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    displaySettings.setCategoryWindowOnTop(alwaysKeepOnTop.isSelected());
                }
            });
        }

        // AUDIO

        final JPanel audio = new JPanel(new GridBagLayout());
        {
            final JCheckBox autoplayFirstAudioField = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.categoryinfowindow.audio.autoplayfirst.label", false),
                    displaySettings.getCategoryAutoPlayFirstAudio());
            audio.add(autoplayFirstAudioField, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

            // button for audio options (Mac only)
            if (OSTools.isMac()) {
                final JButton audioButton = new JButton(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.categoryinfowindow.audio.settings.label", false));
                audioButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        final SwingWorker sw = new SwingWorker() {
                            // Same glass-pane and worker sequence as the record window audio
                            // button, but it edits and stores the category audio settings pack.
                            public Object construct() {
                                userSettings.getPreferences().setGlassPaneEnabled(true);
                                JPack pack = displaySettings.getCategoryAudioSettings();
                                JPack result = PlatformUtils.showAudioSettingsDialog(pack);
                                if (result != null) {
                                    pack.initializeFromData(result.getData());
                                    displaySettings.setCategoryAudioSettings(pack);
                                }
                                userSettings.getPreferences().setGlassPaneEnabled(false);
                                return null;
                            }
                        };
                        sw.start();
                    }
                });
                audioButton.setEnabled(PlatformUtils.isQuickTimeAvailable());
                audio.add(audioButton, new GridBagConstraints(0, 1, 1, 1, 0, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
            }

            audio.setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.categoryinfowindow.audio.border.label", false)));
            content.add(audio, new GridBagConstraints(0, 2, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

            // listeners
            autoplayFirstAudioField.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    displaySettings.setCategoryAutoPlayFirstAudio(autoplayFirstAudioField.isSelected());
                }
            });

        }

        content.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));

        return content;
    }

    /**
     * Creates Preview Window Panel.
     */
    private JPanel createPreviewWindowPanel() {
        // The preview window page stacks four groups: window mode, image sizing, navigation mode
        // and general preview options. Each group stretches horizontally with no vertical weight.
        final JPanel content = new JPanel(new GridBagLayout());

        // PRWV WIN SIZE

        final JPanel previewWindowSize = new JPanel(new GridBagLayout());
        {
            // The stored window size is 0 for full screen and 1 for windowed. Any other value
            // leaves both radios clear.
            final JRadioButton fullScreen = new JRadioButton(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.previewwindowsize.fullscreen.label"),
                    displaySettings.getPreviewWindowSize() == 0);
            final JRadioButton windowButton = new JRadioButton(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.previewwindowsize.window.label"),
                    displaySettings.getPreviewWindowSize() == 1);

            // Stay-on-top applies only to windowed mode, so it starts disabled when full screen is
            // selected.
            final JCheckBox windowAlwaysOnTop = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.previewwindowsize.window.alwaysontop.label"),
                    displaySettings.getPreviewWindowStayOnTop());
            windowAlwaysOnTop.setEnabled(windowButton.isSelected());

            final ButtonGroup buttonGroup = new ButtonGroup();
            buttonGroup.add(fullScreen);
            buttonGroup.add(windowButton);

            // One listener serves both radios and the checkbox. Any change rewrites both the
            // window mode and the stay-on-top flag, then re-enables the checkbox for windowed mode
            // only.
            ItemListener ItemListener = new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    int selected = 0;
                    if (windowButton.isSelected()) {
                        selected = 1;
                    }
                    displaySettings.setPreviewWindowSize(selected);
                    displaySettings.setPreviewWindowStayOnTop(windowAlwaysOnTop.isSelected());
                    windowAlwaysOnTop.setEnabled(windowButton.isSelected());
                }
            };
            fullScreen.addItemListener(ItemListener);
            windowButton.addItemListener(ItemListener);
            // Because the checkbox shares this listener, toggling it also rewrites the window
            // mode, with the same value it already had.
            windowAlwaysOnTop.addItemListener(ItemListener);


            previewWindowSize.add(fullScreen, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            previewWindowSize.add(windowButton, new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            previewWindowSize.add(windowAlwaysOnTop, new GridBagConstraints(0, 2, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 20, 0, 0), 0, 0));

            previewWindowSize.setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.previewwindowmode.border.label")));
            content.add(previewWindowSize, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        }

        // PREVIEW IMAGE SIZE

        final JPanel previewImageSize = new JPanel(new GridLayout(11, 1));
        {
            // Encoding of the preview image size setting: 0 is original, 1 is fit image, 2 is
            // other pixel size, 3 is fit width and 4 is fit height. The group's GridLayout has
            // exactly 11 rows for the 11 components added below. Adding a component without
            // raising the row count would make GridLayout add a second column.
            final JRadioButton originalSize = new JRadioButton(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.previewimagesize.original.label", false),
                    displaySettings.getPreviewImageSize() == 0);

            final JRadioButton fitImage = new JRadioButton(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.previewimagesize.fitimage.label", false),
                    displaySettings.getPreviewImageSize() == 1);
            // Each fit mode has its own enlarge-smaller and reduce-bigger pair, stored
            // independently, and each pair is editable only while its fit mode is selected.
            final JCheckBox fitImageEnlarge = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.previewimagesize.enlargesmaller.label", false),
                    displaySettings.enlargeSmallerFitImage());
            fitImageEnlarge.setEnabled(fitImage.isSelected());
            fitImageEnlarge.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    displaySettings.setEnlargeSmallerFitImage(fitImageEnlarge.isSelected());
                }
            });
            final JCheckBox fitImageReduce = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.previewimagesize.reducebigger.label", false),
                    displaySettings.reduceBiggerFitImage());
            fitImageReduce.setEnabled(fitImage.isSelected());
            fitImageReduce.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    displaySettings.setReduceBiggerFitImage(fitImageReduce.isSelected());
                }
            });

            // wrapper panels indent the checkboxes
            final JPanel fitImageEnlargeBugfix = new JPanel(new BorderLayout());
            // A BorderLayout wrapper with a 20-pixel left empty border indents the checkbox inside
            // the one-column GridLayout, which otherwise stretches every cell flush left.
            fitImageEnlargeBugfix.add(fitImageEnlarge, BorderLayout.CENTER);
            fitImageEnlargeBugfix.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));
            final JPanel fitImageReduceBugfix = new JPanel(new BorderLayout());
            fitImageReduceBugfix.add(fitImageReduce, BorderLayout.CENTER);
            fitImageReduceBugfix.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));

            final JRadioButton fitWidth = new JRadioButton(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.previewimagesize.fitwidth.label", false),
                    displaySettings.getPreviewImageSize() == 3);
            final JCheckBox fitWidthEnlarge = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.previewimagesize.enlargesmaller.label", false),
                    displaySettings.enlargeSmallerFitWidth());
            fitWidthEnlarge.setEnabled(fitWidth.isSelected());
            fitWidthEnlarge.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    displaySettings.setEnlargeSmallerFitWidth(fitWidthEnlarge.isSelected());
                }
            });
            final JCheckBox fitWidthReduce = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.previewimagesize.reducebigger.label", false),
                    displaySettings.reduceBiggerFitWidth());
            fitWidthReduce.setEnabled(fitWidth.isSelected());
            fitWidthReduce.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    displaySettings.setReduceBiggerFitWidth(fitWidthReduce.isSelected());
                }
            });

            // wrapper panels indent the checkboxes
            final JPanel fitWidthEnlargeBugfix = new JPanel(new BorderLayout());
            fitWidthEnlargeBugfix.add(fitWidthEnlarge, BorderLayout.CENTER);
            fitWidthEnlargeBugfix.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));
            final JPanel fitWidthReduceBugfix = new JPanel(new BorderLayout());
            fitWidthReduceBugfix.add(fitWidthReduce, BorderLayout.CENTER);
            fitWidthReduceBugfix.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));

            final JRadioButton fitHeight = new JRadioButton(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.previewimagesize.fitheight.label", false),
                    displaySettings.getPreviewImageSize() == 4);
            final JCheckBox fitHeightEnlarge = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.previewimagesize.enlargesmaller.label", false),
                    displaySettings.enlargeSmallerFitHeight());
            fitHeightEnlarge.setEnabled(fitHeight.isSelected());
            fitHeightEnlarge.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    displaySettings.setEnlargeSmallerFitHeight(fitHeightEnlarge.isSelected());
                }
            });
            final JCheckBox fitHeightReduce = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.previewimagesize.reducebigger.label", false),
                    displaySettings.reduceBiggerFitHeight());
            fitHeightReduce.setEnabled(fitHeight.isSelected());
            fitHeightReduce.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    displaySettings.setReduceBiggerFitHeight(fitHeightReduce.isSelected());
                }
            });

            // wrapper panels indent the checkboxes
            final JPanel fitHeightEnlargeBugfix = new JPanel(new BorderLayout());
            fitHeightEnlargeBugfix.add(fitHeightEnlarge, BorderLayout.CENTER);
            fitHeightEnlargeBugfix.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));

            final JPanel fitHeightReduceBugfix = new JPanel(new BorderLayout());
            fitHeightReduceBugfix.add(fitHeightReduce, BorderLayout.CENTER);
            fitHeightReduceBugfix.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));


            // Mode 2 uses a fixed pixel size typed into the text field next to it.
            final JRadioButton otherPixelSize = new JRadioButton(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.previewimagesize.other.label", false),
                    displaySettings.getPreviewImageSize() == 2);


            // The five sizing radios form one exclusive group.
            final ButtonGroup buttonGroupImage = new ButtonGroup();
            buttonGroupImage.add(originalSize);
            buttonGroupImage.add(fitImage);
            buttonGroupImage.add(fitWidth);
            buttonGroupImage.add(fitHeight);
            buttonGroupImage.add(otherPixelSize);

            ItemListener ItemListenerImage = new ItemListener() {
                // Checks the radios in a fixed order and falls back to 0, so original size, or no
                // selection at all mid-switch, stores 0. Fit width, for example, stores 3 and
                // enables only the fit-width enlarge and reduce checkboxes.
                public void itemStateChanged(ItemEvent e) {
                    int selected = 0;
                    if (fitImage.isSelected()) {
                        selected = 1;
                    } else if (otherPixelSize.isSelected()) {
                        selected = 2;
                    } else if (fitWidth.isSelected()) {
                        selected = 3;
                    } else if (fitHeight.isSelected()) {
                        selected = 4;
                    }
                    displaySettings.setPreviewImageSize(selected);
                    fitImageEnlarge.setEnabled(selected == 1);
                    fitImageReduce.setEnabled(selected == 1);
                    fitWidthEnlarge.setEnabled(selected == 3);
                    fitWidthReduce.setEnabled(selected == 3);
                    fitHeightEnlarge.setEnabled(selected == 4);
                    fitHeightReduce.setEnabled(selected == 4);
                }
            };
            originalSize.addItemListener(ItemListenerImage);
            fitImage.addItemListener(ItemListenerImage);
            fitWidth.addItemListener(ItemListenerImage);
            fitHeight.addItemListener(ItemListenerImage);
            otherPixelSize.addItemListener(ItemListenerImage);

            // close to the left
            final JPanel otherPixelSizePanel = new JPanel(new GridBagLayout());
            // The radio, field and suffix sit in a GridBagLayout panel at WEST of a BorderLayout
            // container, so the row packs to the left instead of stretching across the GridLayout
            // cell.
            final JPanel otherPixelSizePanelContainer = new JPanel(new BorderLayout());
            otherPixelSizePanelContainer.add(otherPixelSizePanel, BorderLayout.WEST);

            otherPixelSizePanel.add(otherPixelSize, new GridBagConstraints(0, 0, 1, 1, 0, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            // Six columns wide and registered under PREVIEW_IMAGE_SIZE_OTHER, so the typed size is
            // stored only by prepareToSavePack.
            final NumbersOnlyTextField otherPixelSizeTextField = new NumbersOnlyTextField(displaySettings.getPreviewImageSizeOther(), 6);
            otherPixelSizePanel.add(otherPixelSizeTextField, new GridBagConstraints(1, 0, 1, 1, 0, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
            otherPixelSizePanel.add(new JLabel(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.previewimagesize.other.pixels.label", false)),
                    new GridBagConstraints(2, 0, 1, 1, 0, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));

            textfieldRegistry.put(CumulusApplicationDisplayPrefs.PREVIEW_IMAGE_SIZE_OTHER, otherPixelSizeTextField);

            // The field is both editable and enabled only while the other-size radio is selected,
            // both in this listener and at build time just below.
            otherPixelSize.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    otherPixelSizeTextField.setEditable(otherPixelSize.isSelected());
                    otherPixelSizeTextField.setEnabled(otherPixelSize.isSelected());
                }
            });
            otherPixelSizeTextField.setEditable(otherPixelSize.isSelected());
            otherPixelSizeTextField.setEnabled(otherPixelSize.isSelected());


            // Adds the rows in visual order, each fit radio followed by its two indented
            // checkboxes. The total of 11 must match the GridLayout row count.
            previewImageSize.add(originalSize);
            previewImageSize.add(fitImage);
            previewImageSize.add(fitImageEnlargeBugfix);
            previewImageSize.add(fitImageReduceBugfix);


            previewImageSize.add(fitWidth);
            previewImageSize.add(fitWidthEnlargeBugfix);
            previewImageSize.add(fitWidthReduceBugfix);

            previewImageSize.add(fitHeight);
            previewImageSize.add(fitHeightEnlargeBugfix);
            previewImageSize.add(fitHeightReduceBugfix);

            previewImageSize.add(otherPixelSizePanelContainer);

            previewImageSize.setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.previewimagesize.border.label", false)));
            content.add(previewImageSize, new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        }

        // navigation panel
        JPanel previewNavigationPanel = new JPanel(new GridLayout(2, 1));
        // Navigation labels come from Windows-specific keys on Windows and from Mac-specific keys
        // on every other platform. The stored mode is 0 for record navigation and 1 for page
        // navigation.
        JRadioButton recordNavigationButton = new JRadioButton((OSTools.isWin() ? bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.navigation.records.win.label")
                : bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.navigation.records.mac.label"))
                , displaySettings.getPreviewWindowNavigationMode() == 0);

        JRadioButton pageNavigationButton = new JRadioButton((OSTools.isWin() ? bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.navigation.pages.win.label")
                : bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.navigation.pages.mac.label"))
                , displaySettings.getPreviewWindowNavigationMode() == 1);

        previewNavigationPanel.add(recordNavigationButton);
        previewNavigationPanel.add(pageNavigationButton);
        // The order of adding buttons to the group does not affect display order, which is set by
        // the add calls on the panel above.
        ButtonGroup buttonGroupNavigation = new ButtonGroup();
        buttonGroupNavigation.add(pageNavigationButton);
        buttonGroupNavigation.add(recordNavigationButton);

        previewNavigationPanel.setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.navigation.border.label")));

        ItemListener listenerNavigation = new ItemListener() {
            // Stores 1 when page navigation is selected and 0 otherwise.
            public void itemStateChanged(ItemEvent e) {
                displaySettings.setPreviewWindowNavigationMode(pageNavigationButton.isSelected() ? 1 : 0);
            }
        };
        recordNavigationButton.addItemListener(listenerNavigation);
        pageNavigationButton.addItemListener(listenerNavigation);
        content.add(previewNavigationPanel, new GridBagConstraints(0, 2, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

        // PREVIEW SETTINGS

        final JPanel previewSettings = new JPanel(new GridLayout(3, 1));
        {
            // Each checkbox in this three-row group stores its flag immediately. The GridLayout
            // row count matches the three checkboxes.
            final JCheckBox autoplayFirstAudioField = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.previewwindow.audio.autoplayannotation.label", false),
                    displaySettings.getPreviewWindowAutoPlayFirstAudio());
            previewSettings.add(autoplayFirstAudioField);

            autoplayFirstAudioField.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    displaySettings.setPreviewWindowAutoPlayFirstAudio(autoplayFirstAudioField.isSelected());
                }
            });

            final JCheckBox hideToolbarInFullscreen = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.previewsettings.hidetoolbarinfullscreen.label", false),
                    displaySettings.hideToolbarInFullscreen());
            hideToolbarInFullscreen.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    displaySettings.setHideToolbarInFullscreen(hideToolbarInFullscreen.isSelected());
                }
            });
            previewSettings.add(hideToolbarInFullscreen);

            final JCheckBox showErrorMessage = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.previewsettings.showerror.view.label"),
                    displaySettings.showErrorMessagePreviewWindow());
            showErrorMessage.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    displaySettings.setShowErrorMessagePreviewWindow(showErrorMessage.isSelected());
                }
            });
            previewSettings.add(showErrorMessage);

            previewSettings.setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.previewsettings.border.label", false)));
            content.add(previewSettings, new GridBagConstraints(0, 3, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        }

        content.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));

        return content;
    }


    /**
     * Creates Preview View Panel.
     */
    private JPanel createPreviewViewPanel() {
        // The preview view page mirrors the preview window page, but adds a small/medium/large
        // size table and a predefined-size choice, and stores everything in the preview view
        // settings.
        final JPanel content = new JPanel(new GridBagLayout());


        // PREVIEW SIZES

        final JPanel previewSizesContainer = new JPanel(new BorderLayout());
        // Unlike the thumbnail sizes, these three fields get no minimum, maximum or ordering
        // bounds. Each is just registered for saving under its PREVIEW_SIZE_* key.
        JPanel previewSizes = new JPanel(new GridBagLayout());

        {
            // row 0
            previewSizes.add(new JLabel(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.previewsizes.small.label", false)),
                    new GridBagConstraints(0, 0, 1, 1, 0, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
            final NumbersOnlyTextField previewSizeSmall = new NumbersOnlyTextField(displaySettings.getPreviewViewSizeSmall(), 5);
            textfieldRegistry.put(CumulusApplicationDisplayPrefs.PREVIEW_SIZE_SMALL, previewSizeSmall);
            previewSizes.add(previewSizeSmall, new GridBagConstraints(1, 0, 1, 1, 0, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
            previewSizes.add(new JLabel(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.previewsizes.small.pixels.label", false)),
                    new GridBagConstraints(2, 0, 1, 1, 0, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
            // row 1
            previewSizes.add(new JLabel(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.previewsizes.medium.label", false)),
                    new GridBagConstraints(0, 1, 1, 1, 0, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
            final NumbersOnlyTextField previewSizeMedium = new NumbersOnlyTextField(displaySettings.getPreviewViewSizeMedium(), 5);
            textfieldRegistry.put(CumulusApplicationDisplayPrefs.PREVIEW_SIZE_MEDIUM, previewSizeMedium);
            previewSizes.add(previewSizeMedium, new GridBagConstraints(1, 1, 1, 1, 0, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
            previewSizes.add(new JLabel(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.previewsizes.medium.pixels.label", false)),
                    new GridBagConstraints(2, 1, 1, 1, 0, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
            // row 2
            previewSizes.add(new JLabel(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.previewsizes.large.label", false)),
                    new GridBagConstraints(0, 2, 1, 1, 0, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
            final NumbersOnlyTextField previewSizeLarge = new NumbersOnlyTextField(displaySettings.getPreviewViewSizeLarge(), 5);
            textfieldRegistry.put(CumulusApplicationDisplayPrefs.PREVIEW_SIZE_LARGE, previewSizeLarge);
            previewSizes.add(previewSizeLarge, new GridBagConstraints(1, 2, 1, 1, 0, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
            previewSizes.add(new JLabel(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.previewsizes.large.pixels.label", false)),
                    new GridBagConstraints(2, 2, 1, 1, 0, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));

            previewSizesContainer.add(previewSizes, BorderLayout.WEST);

            previewSizesContainer.setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.previewsizes.bordertitle.label", false)));
            content.add(previewSizesContainer,
                    new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

        }


        // PREVIEW IMAGE SIZE

        final JPanel previewImageSize = new JPanel(new GridLayout(12, 1));
        {

            // Mode 5, using a predefined size, exists only in the preview view. Its radio leads
            // the image size group.
            final JRadioButton usePredefinedSize = new JRadioButton(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.previewimagesize.usepredefined.label", false),
                    displaySettings.getPreviewViewImageSize() == 5);
            final JPanel predefinedPanel = new JPanel(new GridBagLayout());
            // The three entries reuse the thumbnail image size labels, and the selected index 0–2
            // is what gets stored.
            final JComboBox imageSizeChooser = new JComboBox(new Object[]{
                    bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.thumbnail.imagesize.small.label", false),
                    bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.thumbnail.imagesize.medium.label", false),
                    bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.defaultview.thumbnail.imagesize.large.label", false)
            });

            // Only SELECTED events are stored, so the DESELECTED event for the outgoing item does
            // not write its index first.
            imageSizeChooser.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        displaySettings.setPredefinedImageSize(imageSizeChooser.getSelectedIndex());
                    }
                }
            }
            );
            // An index outside 0–2 makes setSelectedIndex throw, and the fallback then shows the
            // first entry. The listener is already attached, so a change of selection made here is
            // also written back to the settings.
            try {
                final int imageSize = displaySettings.getPredefinedImageSize();
                imageSizeChooser.setSelectedIndex(imageSize);
            } catch (Exception e) {
                imageSizeChooser.setSelectedIndex(0);
            }

            predefinedPanel.add(usePredefinedSize, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                    new Insets(0, 0, 0, 0), 0, 0));
            predefinedPanel.add(imageSizeChooser, new GridBagConstraints(1, 0, 1, 1, 10, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                    new Insets(0, 15, 0, 10), 0, 0));

            // The combo is usable only while the predefined-size radio is selected.
            imageSizeChooser.setEnabled(usePredefinedSize.isSelected());

            final JRadioButton originalSize = new JRadioButton(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.previewimagesize.original.label", false),
                    displaySettings.getPreviewViewImageSize() == 0);

            final JRadioButton fitImage = new JRadioButton(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.previewimagesize.fitimage.label", false),
                    displaySettings.getPreviewViewImageSize() == 1);
            final JCheckBox fitImageEnlarge = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.previewimagesize.enlargesmaller.label", false),
                    displaySettings.enlargeSmallerFitImagePreviewView());
            fitImageEnlarge.setEnabled(fitImage.isSelected());
            fitImageEnlarge.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    displaySettings.setEnlargeSmallerFitImagePreviewView(fitImageEnlarge.isSelected());
                }
            });
            final JCheckBox fitImageReduce = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.previewimagesize.reducebigger.label", false),
                    displaySettings.reduceBiggerFitImagePreviewView());
            fitImageReduce.setEnabled(fitImage.isSelected());
            fitImageReduce.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    displaySettings.setReduceBiggerFitImagePreviewView(fitImageReduce.isSelected());
                }
            });

            // wrapper panels indent the checkboxes
            final JPanel fitImageEnlargeBugfix = new JPanel(new BorderLayout());
            fitImageEnlargeBugfix.add(fitImageEnlarge, BorderLayout.CENTER);
            fitImageEnlargeBugfix.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));
            final JPanel fitImageReduceBugfix = new JPanel(new BorderLayout());
            fitImageReduceBugfix.add(fitImageReduce, BorderLayout.CENTER);
            fitImageReduceBugfix.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));

            final JRadioButton fitWidth = new JRadioButton(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.previewimagesize.fitwidth.label", false),
                    displaySettings.getPreviewViewImageSize() == 3);
            final JCheckBox fitWidthEnlarge = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.previewimagesize.enlargesmaller.label", false),
                    displaySettings.enlargeSmallerFitWidthPreviewView());
            fitWidthEnlarge.setEnabled(fitWidth.isSelected());
            fitWidthEnlarge.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    displaySettings.setEnlargeSmallerFitWidthPreviewView(fitWidthEnlarge.isSelected());
                }
            });
            final JCheckBox fitWidthReduce = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.previewimagesize.reducebigger.label", false),
                    displaySettings.reduceBiggerFitWidthPreviewView());
            fitWidthReduce.setEnabled(fitWidth.isSelected());
            fitWidthReduce.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    displaySettings.setReduceBiggerFitWidthPreviewView(fitWidthReduce.isSelected());
                }
            });

            // wrapper panels indent the checkboxes
            final JPanel fitWidthEnlargeBugfix = new JPanel(new BorderLayout());
            fitWidthEnlargeBugfix.add(fitWidthEnlarge, BorderLayout.CENTER);
            fitWidthEnlargeBugfix.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));
            final JPanel fitWidthReduceBugfix = new JPanel(new BorderLayout());
            fitWidthReduceBugfix.add(fitWidthReduce, BorderLayout.CENTER);
            fitWidthReduceBugfix.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));

            final JRadioButton fitHeight = new JRadioButton(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.previewimagesize.fitheight.label", false),
                    displaySettings.getPreviewViewImageSize() == 4);
            final JCheckBox fitHeightEnlarge = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.previewimagesize.enlargesmaller.label", false),
                    displaySettings.enlargeSmallerFitHeightPreviewView());
            fitHeightEnlarge.setEnabled(fitHeight.isSelected());
            fitHeightEnlarge.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    displaySettings.setEnlargeSmallerFitHeightPreviewView(fitHeightEnlarge.isSelected());
                }
            });
            final JCheckBox fitHeightReduce = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.previewimagesize.reducebigger.label", false),
                    displaySettings.reduceBiggerFitHeightPreviewView());
            fitHeightReduce.setEnabled(fitHeight.isSelected());
            fitHeightReduce.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    displaySettings.setReduceBiggerFitHeightPreviewView(fitHeightReduce.isSelected());
                }
            });

            // wrapper panels indent the checkboxes
            final JPanel fitHeightEnlargeBugfix = new JPanel(new BorderLayout());
            fitHeightEnlargeBugfix.add(fitHeightEnlarge, BorderLayout.CENTER);
            fitHeightEnlargeBugfix.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));

            final JPanel fitHeightReduceBugfix = new JPanel(new BorderLayout());
            fitHeightReduceBugfix.add(fitHeightReduce, BorderLayout.CENTER);
            fitHeightReduceBugfix.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));


            final JRadioButton otherPixelSize = new JRadioButton(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.previewimagesize.other.label", false),
                    displaySettings.getPreviewViewImageSize() == 2);

            // This exclusive group has six radios, one more than on the preview window page.
            final ButtonGroup buttonGroupImage = new ButtonGroup();
            buttonGroupImage.add(usePredefinedSize);
            buttonGroupImage.add(originalSize);
            buttonGroupImage.add(fitImage);
            buttonGroupImage.add(fitWidth);
            buttonGroupImage.add(fitHeight);
            buttonGroupImage.add(otherPixelSize);

            ItemListener ItemListenerImage = new ItemListener() {
                // The same mapping as the preview window page, extended with 5 for the predefined
                // size. The last step enables the size combo only in that mode.
                public void itemStateChanged(ItemEvent e) {
                    int selected = 0;
                    if (fitImage.isSelected()) {
                        selected = 1;
                    } else if (otherPixelSize.isSelected()) {
                        selected = 2;
                    } else if (fitWidth.isSelected()) {
                        selected = 3;
                    } else if (fitHeight.isSelected()) {
                        selected = 4;
                    } else if (usePredefinedSize.isSelected()) {
                        selected = 5;
                    }
                    displaySettings.setPreviewViewImageSize(selected);
                    fitImageEnlarge.setEnabled(selected == 1);
                    fitImageReduce.setEnabled(selected == 1);
                    fitWidthEnlarge.setEnabled(selected == 3);
                    fitWidthReduce.setEnabled(selected == 3);
                    fitHeightEnlarge.setEnabled(selected == 4);
                    fitHeightReduce.setEnabled(selected == 4);
                    imageSizeChooser.setEnabled(selected == 5);
                }
            };
            usePredefinedSize.addItemListener(ItemListenerImage);
            originalSize.addItemListener(ItemListenerImage);
            fitImage.addItemListener(ItemListenerImage);
            fitWidth.addItemListener(ItemListenerImage);
            fitHeight.addItemListener(ItemListenerImage);
            otherPixelSize.addItemListener(ItemListenerImage);

            // close to the left
            final JPanel otherPixelSizePanel = new JPanel(new GridBagLayout());
            final JPanel otherPixelSizePanelContainer = new JPanel(new BorderLayout());
            otherPixelSizePanelContainer.add(otherPixelSizePanel, BorderLayout.WEST);

            otherPixelSizePanel.add(otherPixelSize, new GridBagConstraints(0, 0, 1, 1, 0, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            // Registered under PREVIEW_IMAGE_SIZE_OTHER_PREVIEW_VIEW, so it is saved separately
            // from the preview window's other-size field.
            final NumbersOnlyTextField otherPixelSizeTextField = new NumbersOnlyTextField(displaySettings.getPreviewImageSizeOtherPreviewView(), 6);
            otherPixelSizePanel.add(otherPixelSizeTextField, new GridBagConstraints(1, 0, 1, 1, 0, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
            otherPixelSizePanel.add(new JLabel(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.previewimagesize.other.pixels.label", false)),
                    new GridBagConstraints(2, 0, 1, 1, 0, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));


            textfieldRegistry.put(CumulusApplicationDisplayPrefs.PREVIEW_IMAGE_SIZE_OTHER_PREVIEW_VIEW, otherPixelSizeTextField);

            otherPixelSize.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    otherPixelSizeTextField.setEditable(otherPixelSize.isSelected());
                    otherPixelSizeTextField.setEnabled(otherPixelSize.isSelected());
                }
            });
            otherPixelSizeTextField.setEditable(otherPixelSize.isSelected());
            otherPixelSizeTextField.setEnabled(otherPixelSize.isSelected());


            // The predefined-size row comes first, making 12 rows in total, which matches this
            // group's GridLayout(12, 1).
            previewImageSize.add(predefinedPanel);
            previewImageSize.add(originalSize);
            previewImageSize.add(fitImage);
            previewImageSize.add(fitImageEnlargeBugfix);
            previewImageSize.add(fitImageReduceBugfix);


            previewImageSize.add(fitWidth);
            previewImageSize.add(fitWidthEnlargeBugfix);
            previewImageSize.add(fitWidthReduceBugfix);

            previewImageSize.add(fitHeight);
            previewImageSize.add(fitHeightEnlargeBugfix);
            previewImageSize.add(fitHeightReduceBugfix);

            previewImageSize.add(otherPixelSizePanelContainer);

            previewImageSize.setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.previewimagesize.border.label", false)));
            content.add(previewImageSize, new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        }

        // navigation panel
        JPanel previewNavigationPanel = new JPanel(new GridLayout(2, 1));
        // The same OS-dependent labels and 0/1 encoding as the preview window navigation, stored
        // in the preview view navigation setting.
        JRadioButton recordNavigationButton = new JRadioButton((OSTools.isWin() ? bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.navigation.records.win.label")
                : bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.navigation.records.mac.label"))
                , displaySettings.getPreviewViewNavigationMode() == 0);

        JRadioButton pageNavigationButton = new JRadioButton((OSTools.isWin() ? bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.navigation.pages.win.label")
                : bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.navigation.pages.mac.label"))
                , displaySettings.getPreviewViewNavigationMode() == 1);

        previewNavigationPanel.add(recordNavigationButton);
        previewNavigationPanel.add(pageNavigationButton);
        ButtonGroup buttonGroupNavigation = new ButtonGroup();
        buttonGroupNavigation.add(pageNavigationButton);
        buttonGroupNavigation.add(recordNavigationButton);

        previewNavigationPanel.setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.navigation.border.label")));

        ItemListener listenerNavigation = new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                displaySettings.setPreviewViewNavigationMode(pageNavigationButton.isSelected() ? 1 : 0);
            }
        };
        recordNavigationButton.addItemListener(listenerNavigation);
        pageNavigationButton.addItemListener(listenerNavigation);
        content.add(previewNavigationPanel, new GridBagConstraints(0, 2, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));


        // PREVIEW SETTINGS

        final JPanel previewSettings = new JPanel(new GridLayout(2, 1));
        {
            // The preview view has no full-screen option, so this group holds only two checkboxes
            // in a two-row GridLayout.
            final JCheckBox autoplayFirstAudioField = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.previewview.audio.autoplayannotation.label", false),
                    displaySettings.getPreviewViewAutoPlayFirstAudio());
            previewSettings.add(autoplayFirstAudioField);

            autoplayFirstAudioField.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    displaySettings.setPreviewViewAutoPlayFirstAudio(autoplayFirstAudioField.isSelected());
                }
            });

            final JCheckBox showErrorMessage = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.previewsettings.showerror.view.label"),
                    displaySettings.showErrorMessagePreviewView());
            showErrorMessage.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    displaySettings.setShowErrorMessagePreviewView(showErrorMessage.isSelected());
                }
            });
            previewSettings.add(showErrorMessage);

            previewSettings.setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.display.previewsettings.border.label", false)));
            content.add(previewSettings, new GridBagConstraints(0, 3, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        }

        content.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));

        return content;
    }

    /**
     * Adds one row to a size table at row y: a name label, a five-column numeric field holding
     * sizeValue, and a suffix label. It registers the field under id, so prepareToSavePack saves
     * it with the other numeric fields.
     */
    private void createThumbnailSizeSinglePanel(int id, String name, int sizeValue, String labelSuffix, JPanel panel, int y,
                                                int minValue, int maxValue, JFormattedTextField fieldMinValue,
                                                JFormattedTextField fieldMaxValue) {

        panel.add(new JLabel(name),
                new GridBagConstraints(0, y, 1, 1, 0, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        final NumbersOnlyTextField textfield = new NumbersOnlyTextField(sizeValue, 5);
        textfieldRegistry.put(id, textfield);
        panel.add(textfield, new GridBagConstraints(1, y, 1, 1, 0, 1, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 10, 0, 0), 0, 0));
        panel.add(new JLabel(labelSuffix), new GridBagConstraints(2, y, 1, 1, 0, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));

    }

    /**
     * Detaches all child components from this panel. The settings object and the field registry
     * are left as they are.
     */
    public void destroy() {
        removeAll();
    }

    /**
     * Copies every registered numeric field into displaySettings under its option key. These
     * fields have no change listeners of their own, so this must run before the settings are
     * saved, or typed sizes are lost.
     */
    public void prepareToSavePack() {
        for (Map.Entry<Integer, NumbersOnlyTextField> entry : textfieldRegistry.entrySet()) {
            final Integer key = entry.getKey();
            final NumbersOnlyTextField comp = entry.getValue();
            // An empty field is skipped, so the setting keeps its previous value instead of being
            // written as zero.
            if (comp.hasValue()) {
                // Negative input is stored as its magnitude, so a field holding -64 saves 64.
                displaySettings.setPlainOption(key,
                        Math.abs(comp.getValue()));
            }
        }

    }

    /**
     * A named light/dark colour pair used as a combo entry. Identity rests on the two colours
     * alone, which lets a nameless probe built from the current settings find its preset with
     * indexOf or contains.
     */
    private static class TransparencyGridColor {

        private Color lightColor;
        private Color darkColor;
        private String name;

        /**
         * Both colours may be null. The combo's custom entry is built that way, and code reading
         * an entry checks for a null light colour before using it.
         */
        public TransparencyGridColor(String name, Color lightColor, Color darkColor) {
            this.darkColor = darkColor;
            this.lightColor = lightColor;
            this.name = name;
        }

        public Color getDarkColor() {
            return darkColor;
        }

        public Color getLightColor() {
            return lightColor;
        }

        public String getName() {
            return name;
        }

        /**
         * The combo renders entries through toString, so the localized name is what the user sees.
         */
        public String toString() {
            return name;
        }

        /**
         * The name is deliberately left out of the comparison. Two entries with different names
         * but the same pair are equal, and a pair compared with the custom entry matches only if
         * both of its colours are null too.
         */
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            TransparencyGridColor that = (TransparencyGridColor) o;

            // Null-safe field comparison: two nulls count as equal, and null against a colour
            // counts as different.
            if (darkColor != null ? !darkColor.equals(that.darkColor) : that.darkColor != null) return false;
            if (lightColor != null ? !lightColor.equals(that.lightColor) : that.lightColor != null) return false;

            return true;
        }

        /**
         * Hashes the same two fields that equals compares, in the usual 31-multiplier form. Equal
         * pairs therefore hash alike, and a pair with two null colours hashes to 0.
         */
        public int hashCode() {
            int result;
            result = (lightColor != null ? lightColor.hashCode() : 0);
            result = 31 * result + (darkColor != null ? darkColor.hashCode() : 0);
            return result;
        }
    }
}
