/*
 * Builds the General page of the user settings: a scrolling icon list on the left and a content
 * area that shows the panel for the selected row. Row 0 is the built-in application panel, whose
 * widgets write straight into the shared application settings object as they change. Later rows
 * are extension preference panels, sorted by name. Each gets a Pack built from its module
 * preferences and a GeneralEJPPackListener that copies the panel's edits back when saving. Panels
 * are registered under their list index, with an empty fallback under -1. The checkout location is
 * the one value copied only in prepareToSavePack.
 */
package com.norridex.cumulus.c6.prefs.ui.panels.usersettings;

import com.norridex.common.utils.events.CloseEvent;
import com.norridex.common.utils.events.CloseListener;
import com.norridex.common.utils.generic.PackConverter;
import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.widgets.filechooser.FileChooser;
import com.norridex.common.utils.ui.swing.widgets.iconlist.DefaultListItem;
import com.norridex.common.utils.ui.swing.widgets.iconlist.IconList;
import com.norridex.cumulus.Pack;
import com.norridex.cumulus.c6.prefs.ui.Preferences;
import com.norridex.cumulus.c6.prefs.ui.panels.UserSettings;
import com.norridex.cumulus.constants.MeasurementUnit;
import com.norridex.cumulus.modules.RegistryManager;
import com.norridex.cumulus.modules.ejpregistries.EJPPreferencePanel;
import com.norridex.cumulus.modules.ejpregistries.general.GeneralEJP;
import com.norridex.cumulus.modules.ejpregistries.general.GeneralEJPRegistryImpl;
import com.norridex.cumulus.prefs.CumulusApplicationGeneralPrefs;
import com.norridex.cumulus.prefs.ModulePreferences;
import com.norridex.cumulus.prefs.PackListener;
import com.norridex.cumulus.utils.JPack;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;

/**
 * All widgets and panels are built once, from the constructor; the icon-list index is the key that
 * ties a list row to its registered panel and its jump target.
 */
public class General extends ReconfigurablePanel {
  private static final Logger log = Logging.getLogger(General.class);
  private static final BundleHelper bundleHelper =
    BundleHelper.getInstance(General.class.getClassLoader(), "preferences");
  /**
   * Row of the built-in application entry; it is added before any extension entry so it is always
   * row 0, and registerPanels registers the application panel under this same key.
   */
  private static final int ICONLIST_APPLICATION = 0;
  /**
   * Right-hand area; the selection listener empties it and puts exactly one panel at NORTH each
   * time.
   */
  private final JPanel contentPanel = new JPanel(new BorderLayout());
  private IconList iconList;
  /**
   * Shared settings object taken from userSettings; every application widget writes into it on
   * each change, except the checkout location, which is copied in prepareToSavePack.
   */
  private CumulusApplicationGeneralPrefs generalSettings;
  /**
   * Created only in multi-user mode and null otherwise, which prepareToSavePack checks before
   * reading it.
   */
  private FileChooser checkoutLocationField;
  private UserSettings userSettings;

  /**
   * Both fields must be assigned before initComponents, because the panel builders it calls read
   * generalSettings and userSettings.
   */
  public General(UserSettings userSettings) {
    this.userSettings = userSettings;
    generalSettings = userSettings.getGeneralSettings();
    initComponents();
  }

  private void initComponents() {
    setLayout(new BorderLayout());
    setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    add(contentPanel, BorderLayout.CENTER);
    iconList = new IconList(getClass().getName());
    iconList.addItem(
      new DefaultListItem(
        bundleHelper.getStringFromBundle("prefs.dialog.usersettings.general.iconlist.application.label", false),
        bundleHelper.getImageIconFromBundle("prefs.dialog.usersettings.general.iconlist.application.image")));
    // After the application item this is 1, so the first extension row gets index 1, matching its
    // key in ejpRegistry and its slot in jumpTargets.
    int offset = iconList.getModel().getSize();
    GeneralEJPRegistryImpl generalEJPRegistry =
      (GeneralEJPRegistryImpl) RegistryManager.getInstance().getGeneralEJPRegistry();
    Collection registeredGeneralEJPs = generalEJPRegistry.getRegisteredEJPs();
    Icon defaultIcon = null;
    Map<Integer, GeneralEJP> ejpRegistry = new HashMap<Integer, GeneralEJP>(registeredGeneralEJPs.size());
    SortedMap<DefaultListItem, GeneralEJP> sortedMapOfGeneralEJPs = new TreeMap<DefaultListItem, GeneralEJP>(
      new Comparator<DefaultListItem>() {

        public int compare(DefaultListItem g1, DefaultListItem g2) {
          return g1.getText().compareToIgnoreCase(g2.getText());
        }
      });
    // An extension whose getPreferencePanel throws (logged) or returns null gets no list row, no
    // panel key and no jump target.
    for (Object registeredGeneralEJP : registeredGeneralEJPs) {
      GeneralEJP generalEJP = (GeneralEJP) registeredGeneralEJP;
      EJPPreferencePanel ejpPreferencePanel = null;
      try {
        ejpPreferencePanel = generalEJP.getPreferencePanel();
      } catch (Exception e) {
        log.error(e.getMessage(), e);
      }
      if (ejpPreferencePanel != null) {
        Icon icon = ejpPreferencePanel.getIcon();
        if (icon == null) {
          // The generic icon is loaded lazily, at most once, and shared by all extensions without
          // their own icon.
          if (defaultIcon == null) {
            defaultIcon = bundleHelper.getImageIconFromBundle("prefs.dialog.usersettings.general.iconlist.generic.image");
          }
          icon = defaultIcon;
        }
        // The TreeMap orders by item text ignoring case; two panel names differing only in case
        // compare equal, so the second put keeps the first key's text and icon but stores the
        // later extension as its value.
        sortedMapOfGeneralEJPs.put(
          new DefaultListItem(
            ejpPreferencePanel.getName(),
            icon), generalEJP);
      }
    }
    // Indexes here mirror list rows: slot 0 is a placeholder for the application row, then
    // extension IDs in sorted order. For extensions named "Zeta" and "alpha" this gives
    // placeholder, alpha's ID, Zeta's ID, and those extensions sit on rows 1 and 2.
    List<String> jumpTargets = new ArrayList<String>();
    jumpTargets.add("dummyStringForAppSettings");
    for (Map.Entry<DefaultListItem, GeneralEJP> entry : sortedMapOfGeneralEJPs.entrySet()) {
      DefaultListItem defaultListItem = entry.getKey();
      GeneralEJP generalEJP = entry.getValue();
      iconList.addItem(defaultListItem);
      // Post-increment gives the first sorted extension key 1, the next key 2, and so on, in step
      // with the rows added just above.
      ejpRegistry.put(offset++, generalEJP);
      jumpTargets.add(generalEJP.getID());
    }
    iconList.setVisibleRowCount(5);
    JScrollPane scrollPane = new JScrollPane(iconList, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
      JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    add(scrollPane, BorderLayout.WEST);
    // Panels must be registered before the listener is added and a row is selected below, because
    // selecting a row fires valueChanged, which calls getPanel.
    registerPanels(ejpRegistry);
    final Preferences preferences = userSettings.getPreferences();
    iconList.addListSelectionListener(
      new ListSelectionListener() {

        // Row 0 shows the application panel. Any other index shows the panel registered under it,
        // or the fallback under -1 when none was registered, e.g. because the extension's getPanel
        // returned null or threw during registerPanels.
        public void valueChanged(ListSelectionEvent e) {
          int selection = iconList.getSelectedIndex();
          switch (selection) {
            case ICONLIST_APPLICATION:
              contentPanel.removeAll();
              contentPanel.add(getPanel(0), BorderLayout.NORTH);
              break;
            default:
              contentPanel.removeAll();
              JPanel panel = getPanel(selection);
              if (panel != null) {
                contentPanel.add(panel, BorderLayout.NORTH);
              } else {
                contentPanel.add(getPanel(-1), BorderLayout.NORTH);
              }
              break;
          }
          // The panel is swapped while the dialog is visible, so layout must be redone and the
          // area repainted; checkSize then lets the preferences dialog adapt to the new content's
          // size.
          contentPanel.validate();
          contentPanel.repaint();
          preferences.checkSize();
        }
      });
    // The jump target is only peeked here and popped only once it matches a row, so an unknown
    // target stays in place. indexOf gives -1 for no match, and the upper bound equals the number
    // of extensions, which is the last valid row.
    String jumpTo = preferences.peekJumpToTarget();
    int jumpToPosition = jumpTargets.indexOf(jumpTo);
    if (jumpToPosition >= 0 && jumpToPosition <= sortedMapOfGeneralEJPs.size()) {
      // If selecting the row throws, for instance from the selection listener, the list falls back
      // to its last saved selection; the target has already been popped by then.
      try {
        preferences.popJumpToTarget();
        iconList.setSelectedIndex(jumpToPosition);
      } catch (Exception e) {
        iconList.loadLastSelection();
      }
    } else {
      iconList.loadLastSelection();
    }
  }

  /**
   * Covers every registered panel, the application, extension and fallback panels alike, enabling
   * or disabling their whole component trees.
   */
  public void setChildsEnabled(boolean value) {
    for (JPanel panel : panelRegistry.values()) {
      ComponentHelper.setEnabledRecursive(panel, value);
    }
  }

  /**
   * Registers the application panel at 0, each extension panel at its list index, then the
   * fallback at -1. A failure for one extension is logged and skips only that extension; its row
   * stays without a panel and shows the fallback when selected.
   */
  private void registerPanels(Map<Integer, GeneralEJP> ejpRegistry) {
    JPanel appPanel = createCumulusApplicationContentPanel();
    registerPanel(ICONLIST_APPLICATION, appPanel);
    for (Map.Entry<Integer, GeneralEJP> entry : ejpRegistry.entrySet()) {
      try {
        Integer offset = entry.getKey();
        GeneralEJP generalEJP = entry.getValue();
        // The module preferences are looked up or created under the extension's ID, so each
        // extension reads and writes its own settings.
        ModulePreferences modulePreferences = userSettings.getUserModulePreferencesList().createModulePreferences(
          generalEJP.getID(), 1);
        EJPPreferencePanel preferencePanel = generalEJP.getPreferencePanel();
        // The listener is created before getGeneralPrefs because that call takes it; the JPack and
        // the Pack handed to the panel are only attached afterwards, so the listener must not be
        // asked to save before these two setters run.
        GeneralEJPPackListener listener = new GeneralEJPPackListener(userSettings.getPreferences(), preferencePanel);
        JPack settings = modulePreferences.getGeneralPrefs(listener);
        Pack prefsPack = PackConverter.toPack(settings);
        listener.setJPack(settings);
        listener.setPack(prefsPack);
        JPanel panel = preferencePanel.getPanel(prefsPack);
        // If the extension supplies no panel, its listener is removed again so nothing is written
        // back for it on save.
        if (panel != null) {
          registerPanel(offset, panel);
        } else {
          modulePreferences.removePackListener(listener);
        }
      } catch (Exception e) {
        log.error(e.getMessage(), e);
      }
    }
      // The fallback is a blank panel, so rows without a panel of their own show an empty area
      // instead of keeping the previous content.
      JPanel defaultPanel = new JPanel();
      defaultPanel.add(new JLabel());
      registerPanel(-1, defaultPanel);
  }

  /**
   * Stacks titled sections in one GridBag column; row is incremented per added section, so the
   * optional checkout section leaves no gap when it is skipped.
   */
  private JPanel createCumulusApplicationContentPanel() {
    JPanel content = new JPanel(new GridBagLayout());
    int row = 0;

    /**
     * Double click on assets
     */
    JPanel doubleClickOnRecords = new JPanel(new GridLayout(4,1));
    // Stored double-click codes are 0 asset info, 1 asset preview, 2 editing application, 3
    // viewing application; a stored value outside 0 to 3 starts with no button selected.
    final JRadioButton openAssetInformation = new JRadioButton(
      bundleHelper.getStringFromBundle("prefs.dialog.usersettings.general.dblclickonrecords.openassetinfo.label"),
      generalSettings.getDoubleClickOnRecord() == 0);
    final JRadioButton openAssetPreview = new JRadioButton(
      bundleHelper.getStringFromBundle("prefs.dialog.usersettings.general.dblclickonrecords.openassetpreview.label"),
      generalSettings.getDoubleClickOnRecord() == 1);
    final JRadioButton openCreatingApplication = new JRadioButton(
      bundleHelper.getStringFromBundle("prefs.dialog.usersettings.general.dblclickonrecords.openeditingapp.label"),
      generalSettings.getDoubleClickOnRecord() == 2);
    final JRadioButton openViewingApplication = new JRadioButton(
      bundleHelper.getStringFromBundle("prefs.dialog.usersettings.general.dblclickonrecords.openviewapp.label"),
      generalSettings.getDoubleClickOnRecord() == 3);
    ButtonGroup buttonGroup = new ButtonGroup();
    buttonGroup.add(openCreatingApplication);
    buttonGroup.add(openAssetPreview);
    buttonGroup.add(openAssetInformation);
    buttonGroup.add(openViewingApplication);
    doubleClickOnRecords.add(openAssetInformation);
    doubleClickOnRecords.add(openAssetPreview);
    doubleClickOnRecords.add(openCreatingApplication);
    doubleClickOnRecords.add(openViewingApplication);
    doubleClickOnRecords.setBorder(BorderFactory.createTitledBorder(
      bundleHelper.getStringFromBundle("prefs.dialog.usersettings.general.dblclickonrecords.bordertitle.label", false)));
    content.add(
      doubleClickOnRecords,
      new GridBagConstraints(0, row++, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
        new Insets(0, 5, 0, 0), 0, 0));
    // One listener serves all four buttons and recomputes the code from whichever button is
    // selected, falling back to 0. It also fires on deselection, but each call reads the current
    // state, so the last write matches the selected button.
    ItemListener itemListener = new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        int select = 0;
        if (openAssetPreview.isSelected()) {
          select = 1;
        }
        else if (openCreatingApplication.isSelected()) {
          select = 2;
        }
        else if (openViewingApplication.isSelected()) {
          select = 3;
        }
        generalSettings.setDoubleClickOnRecord(select);
      }
    };
    openAssetInformation.addItemListener(itemListener);
    openAssetPreview.addItemListener(itemListener);
    openCreatingApplication.addItemListener(itemListener);
    openViewingApplication.addItemListener(itemListener);

    /**
     * Measurements
     */
    JPanel measurement = new JPanel();
    measurement.setLayout(new BoxLayout(measurement, BoxLayout.X_AXIS));
    measurement.add(Box.createHorizontalStrut(5));
    measurement.add(new JLabel(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.general.measurement.unit.label", false)));
    measurement.add(Box.createHorizontalStrut(5));
    final JComboBox measurementsCombobox = new JComboBox(
      new Object[]{
        bundleHelper.getStringFromBundle("prefs.dialog.usersettings.general.measurement.inch.label", false),
        bundleHelper.getStringFromBundle("prefs.dialog.usersettings.general.measurement.cm.label", false),
        bundleHelper.getStringFromBundle("prefs.dialog.usersettings.general.measurement.mm.label", false),
        bundleHelper.getStringFromBundle("prefs.dialog.usersettings.general.measurement.point.label", false),
        bundleHelper.getStringFromBundle("prefs.dialog.usersettings.general.measurement.pixel.label", false),
        bundleHelper.getStringFromBundle("prefs.dialog.usersettings.general.measurement.pica.label", false),
      }
    );
    // The combo index is the unit's ID in both directions (getID here, find below), so the item
    // order must follow the unit IDs; six items means IDs 0 to 5 are the only ones that can be
    // shown.
    measurementsCombobox.setSelectedIndex(generalSettings.getMeasurement().getID());
    measurement.add(measurementsCombobox);
    measurement.add(Box.createHorizontalGlue());
    measurement.setBorder(BorderFactory.createTitledBorder(
      bundleHelper.getStringFromBundle("prefs.dialog.usersettings.general.measurement.bordertitle.label", false)));
    content.add(
      measurement,
      new GridBagConstraints(0, row++, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
        new Insets(0, 5, 0, 0), 0, 0));
    measurementsCombobox.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        generalSettings.setMeasurement(MeasurementUnit.find(measurementsCombobox.getSelectedIndex()));
      }
    });

    /**
     * While cataloging
     */
    JPanel whileCataloging = new JPanel(new GridLayout(3, 1));
    // Each cataloging box mirrors one boolean setting and writes it back on every toggle.
    final JCheckBox showProgressBar = new JCheckBox(
      bundleHelper.getStringFromBundle("prefs.dialog.usersettings.general.whilecataloging.showprogressbar.label", false),
        generalSettings.getShowProgressWhileCataloging());
    final JCheckBox alwaysCatalogIntoFrontCollection = new JCheckBox(
      bundleHelper.getStringFromBundle("prefs.dialog.usersettings.general.whilecataloging.catalogintofrontcollection.label"),
      generalSettings.isCatalogIntoFrontmostCollection());
    final JCheckBox showAutoCatalogingWindow = new JCheckBox(
      bundleHelper.getStringFromBundle("prefs.dialog.usersettings.general.whilecataloging.showautocatalogingwindow.label"),
      generalSettings.isShowAutoCatalogingWindow());
    whileCataloging.add(showProgressBar);
    whileCataloging.add(alwaysCatalogIntoFrontCollection);
    whileCataloging.add(showAutoCatalogingWindow);
    whileCataloging.setBorder(BorderFactory.createTitledBorder(
      bundleHelper.getStringFromBundle("prefs.dialog.usersettings.general.whilecataloging.bordertitle.label",
        false)));
    content.add(
      whileCataloging,
      new GridBagConstraints(0, row++, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
        new Insets(0, 5, 0, 0), 0, 0));
    showProgressBar.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        generalSettings.setShowProgressWhileCataloging(showProgressBar.isSelected());
      }
    });
    alwaysCatalogIntoFrontCollection.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        generalSettings.setCatalogIntoFrontmostCollection(alwaysCatalogIntoFrontCollection.isSelected());
      }
    });
    showAutoCatalogingWindow.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        generalSettings.setShowAutoCatalogingWindow(showAutoCatalogingWindow.isSelected());
      }
    });

    /**
     * When updating
     */
    JPanel whenUpdating = new JPanel(new GridBagLayout());
    int updateRow = 0;
    final JCheckBox forceUpdate = new JCheckBox(
      bundleHelper.getStringFromBundle("prefs.dialog.usersettings.general.whenupdating.forceupdate.label"),
      generalSettings.getForceUpdate());
    final JCheckBox updateContainedAssets = new JCheckBox(
      bundleHelper.getStringFromBundle("prefs.dialog.usersettings.general.whenupdating.updatecontained.label"),
      generalSettings.getUpdateContainedAsset());
    final JCheckBox deleteNoLongerContainedAssets = new JCheckBox(
      bundleHelper.getStringFromBundle("prefs.dialog.usersettings.general.whenupdating.deletenolongercontained.label"),
      generalSettings.getDeleteNoLongerContainedAssetAfterUpdate());

    // The delete option depends on updating contained assets; its enabled state is set here from
    // the stored value because the listener further down only reacts to later changes. The
    // 20-pixel left inset shows the dependency visually.
    deleteNoLongerContainedAssets.setEnabled(updateContainedAssets.isSelected());
    whenUpdating.add(forceUpdate, new GridBagConstraints(0, updateRow++, 1, 1, 1.0, 0, GridBagConstraints.WEST,
      GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    whenUpdating.add(updateContainedAssets, new GridBagConstraints(0, updateRow++, 1, 1, 0, 0, GridBagConstraints.WEST,
      GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    whenUpdating.add(deleteNoLongerContainedAssets,
      new GridBagConstraints(0, updateRow++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
        new Insets(0, 20, 0, 0), 0, 0));
    whenUpdating.setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.general.whenupdating.bordertitle.label")));
    content.add(whenUpdating,
      new GridBagConstraints(0, row++, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
        new Insets(0, 5, 0, 0), 0, 0));
    forceUpdate.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        generalSettings.setForceUpdate(forceUpdate.isSelected());
      }
    });
    updateContainedAssets.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        // Unchecking only disables the dependent box; its checked state and stored setting are
        // left as they are.
        boolean selected = updateContainedAssets.isSelected();
        generalSettings.setUpdateContainedAsset(selected);
        deleteNoLongerContainedAssets.setEnabled(selected);
      }
    });
    deleteNoLongerContainedAssets.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        generalSettings.setDeleteNoLongerContainedAssetAfterUpdate(deleteNoLongerContainedAssets.isSelected());
      }
    });

    /**
     * Checkout location
     * Only in multi-user mode
     */
    Preferences preferences = userSettings.getPreferences();
    // The checkout section exists only in multi-user mode; in single-user mode
    // checkoutLocationField stays null.
    if (!preferences.isSingleUser()) {
      JPanel checkoutPanel = new JPanel(new GridBagLayout());
      int checkoutRow = 0;

      /**
       * Ask for checked out assets before closing catalog
       */
      final JCheckBox askForCheckedOutAssetsWhenClosingCatalog = new JCheckBox(
          bundleHelper.getStringFromBundle("prefs.dialog.usersettings.general.checkoutlocation.warnforcheckedoutassetswhenclosingcatalog.label"),
          generalSettings.getAskForCheckedOutAssetsBeforeClosingCatalog());
      askForCheckedOutAssetsWhenClosingCatalog.addItemListener(new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
          generalSettings.setAskForCheckedOutAssetsBeforeClosingCatalog(askForCheckedOutAssetsWhenClosingCatalog.isSelected());
        }
      });

      final JCheckBox useCheckoutLocation = new JCheckBox(
        bundleHelper.getStringFromBundle("prefs.dialog.usersettings.general.checkoutlocation.usecheckoutlocation.label", false),
        generalSettings.getUseCheckoutLocation());
      checkoutPanel.add(useCheckoutLocation,
        new GridBagConstraints(0, checkoutRow++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
          new Insets(0, 0, 0, 0), 0, 0));
      // Starts at the stored path; edits are not written to generalSettings until
      // prepareToSavePack.
      checkoutLocationField = new FileChooser(
        content,
        new File(generalSettings.getCheckoutLocation()),
        true,
        bundleHelper,
        General.class.getName());
      checkoutLocationField.setBorder(BorderFactory.createEmptyBorder(0, 4, 5, 5));
      checkoutPanel.add(checkoutLocationField,
        new GridBagConstraints(0, checkoutRow++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
          GridBagConstraints.HORIZONTAL, new Insets(0, 15, 0, 0), 0, 0));
      // Toggling enables or disables the location chooser and stores the flag; the path itself is
      // kept either way.
      useCheckoutLocation.addItemListener(new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
          boolean selected = useCheckoutLocation.isSelected();
          checkoutLocationField.setEnabled(selected);
          generalSettings.setUseCheckoutLocation(selected);
        }
      });
      // Initial enabled state must be set explicitly, since the item listener only runs on later
      // toggles.
      checkoutLocationField.setEnabled(useCheckoutLocation.isSelected());
      checkoutPanel.setBorder(BorderFactory.createTitledBorder(
        bundleHelper.getStringFromBundle("prefs.dialog.usersettings.general.checkout.bordertitle.label")));
      content.add(checkoutPanel,
        new GridBagConstraints(0, row++, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
          new Insets(0, 5, 0, 0), 0, 0));
    }

    /**
     * When starting
     */
    JPanel whenStarting = new JPanel(new GridLayout(1, 1));
    // The box is bound directly to the auto-collection enabled flag: checked sets it true,
    // unchecked sets it false.
    final JCheckBox loadAutoCollection = new JCheckBox(
      bundleHelper.getStringFromBundle("prefs.dialog.usersettings.general.whenstarting.disableautocollection.label", false),
      generalSettings.isAutoCollectionEnabled());
    whenStarting.add(loadAutoCollection);
    whenStarting.setBorder(BorderFactory.createTitledBorder(
      bundleHelper.getStringFromBundle("prefs.dialog.usersettings.general.whenstarting.bordertitle.label", false)));
    content.add(whenStarting,
      new GridBagConstraints(0, row++, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
        new Insets(0, 5, 0, 0), 0, 0));
    loadAutoCollection.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        generalSettings.setAutoCollectionEnabled(loadAutoCollection.isSelected());
      }
    });
    return content;
  }

  /**
   * Drops all child components of this page.
   */
  public void destroy() {
    removeAll();
  }

  /**
   * Stores the absolute path of the chosen location; this is the only point where the checkout
   * location reaches the settings, and it is skipped in single-user mode.
   */
  public void prepareToSavePack() {
    if (checkoutLocationField != null) {
      generalSettings.setCheckoutLocation(checkoutLocationField.getFile().getAbsolutePath());
    }
  }

  /**
   * Connects one extension panel to its module preferences. If the panel is a CloseListener, it is
   * registered with the preferences dialog so the panel receives closing and closed events.
   */
  private static class GeneralEJPPackListener implements PackListener {
    private final EJPPreferencePanel preferencePanel;
    private JPack settings;
    private Pack prefsPack;

    public GeneralEJPPackListener(Preferences preferences, final EJPPreferencePanel preferencePanel) {
      this.preferencePanel = preferencePanel;
      if (preferencePanel instanceof CloseListener) {
        preferences.addCloseListener(new CloseListener() {
          public void closing(CloseEvent event) {
            ((CloseListener)preferencePanel).closing(event);
          }

          public void closed(CloseEvent event) {
            ((CloseListener)preferencePanel).closed(event);
          }
        });
      }
    }

    /**
     * The panel first writes its edits into prefsPack, then the JPack is re-initialized from that
     * pack's data; both setters must have run before this, otherwise settings or prefsPack is
     * null.
     */
    public void prepareToSavePack() {
      preferencePanel.savePreferences();
      settings.initializeFromData(prefsPack.getData());
    }

    /**
     * Nothing has to happen after saving; the data was already copied in prepareToSavePack.
     */
    public void packSaved() {
    }

    public void setJPack(JPack settings) {
      this.settings = settings;
    }

    public void setPack(Pack prefsPack) {
      this.prefsPack = prefsPack;
    }
  }
}
