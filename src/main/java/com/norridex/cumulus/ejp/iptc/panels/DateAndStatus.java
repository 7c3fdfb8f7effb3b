/*
 * Builds a Swing panel for the IPTC date, location, status and reference fields of an IPTCWindow,
 * laid out as four titled sub-panels in a two-by-two grid. Each input widget is passed, with its
 * label and a DataManager field ID, to the window's DataManager through register. Date choosers
 * get a right-click menu that sets the date to a fixed number of days away from now, using two
 * descriptor lists built once in a static initializer and shared by every instance. Urgency and
 * object cycle are combo boxes wrapped in ComboBoxComponent, which fills its choices from the
 * catalog layout on first update, shows one shared value or a multiple-values hint across records,
 * and writes the selected enum ID back to an item.
 */
package com.norridex.cumulus.ejp.iptc.panels;

import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.helper.LayoutHelper;
import com.norridex.common.utils.ui.swing.widgets.backgroundlabel.JComboBoxExtended;
import com.norridex.common.utils.ui.swing.widgets.backgroundlabel.JTextFieldExtended;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.Layout;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.ejp.iptc.IPTCWindow;
import com.norridex.cumulus.ejp.iptc.quicklists.QuickListManager;
import com.norridex.cumulus.ejp.iptc.widgets.DateChooser;
import com.norridex.cumulus.fieldvalue.StringEnumFieldValue;
import com.norridex.cumulus.ui.MultiItemPane;
import com.norridex.cumulus.utils.InvalidStateException;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import org.apache.log4j.Logger;

public class DateAndStatus extends JPanel {
  
  /**
   * Shared by every instance and by the inner classes; ComboBoxComponent logs load failures at
   * error level and per-record failures at debug level.
   */
  private static final Logger log = Logging.getLogger(DateAndStatus.class);
  
  
  
  
  /***************************************************************************
   * Initialize static variables.
   */
  private static BundleHelper bundleHelper = null;
  /**
   * Menu entries for the creation, sent and reference date choosers; filled once in the static
   * block and only read afterwards.
   */
  private static List<DateChangerDescriptor> dateChangerTodayYesterTwoDaysAgo = null;
  /**
   * Menu entries for the release date chooser only; like the list above, every DateAndStatus
   * instance and every adapter uses this same list.
   */
  private static List<DateChangerDescriptor> dateChangerTodayTwoWeeks = null;
  static {
    // Set here and not only in initResources because the static block below must resolve the menu
    // labels before any instance exists.
    bundleHelper = BundleHelper.getInstance(DateAndStatus.class.getClassLoader());
    
    // initialize the Date-Changer for today/yesterday/twodaysago
    dateChangerTodayYesterTwoDaysAgo = new ArrayList<DateChangerDescriptor>(3);
    // Offsets are whole days counted from the moment a menu item is chosen: 0, -1 and -2.
    dateChangerTodayYesterTwoDaysAgo.add(new DateChangerDescriptor(bundleHelper.getStringFromBundle("iptc.dialog.dateandstatus.today.label", false), 0));
    dateChangerTodayYesterTwoDaysAgo.add(new DateChangerDescriptor(bundleHelper.getStringFromBundle("iptc.dialog.dateandstatus.yesterday.label", false), -1));
    dateChangerTodayYesterTwoDaysAgo.add(new DateChangerDescriptor(bundleHelper.getStringFromBundle("iptc.dialog.dateandstatus.twodaysago.label", false), -2));
    
    // initialize the Date-Changer for today+twoWeeks
    dateChangerTodayTwoWeeks = new ArrayList<DateChangerDescriptor>(6);
    // Forward offsets of 0, 1, 2, 3, 7 and 14 days, in menu order.
    dateChangerTodayTwoWeeks.add(new DateChangerDescriptor(bundleHelper.getStringFromBundle("iptc.dialog.dateandstatus.today.label", false), 0));
    dateChangerTodayTwoWeeks.add(new DateChangerDescriptor(bundleHelper.getStringFromBundle("iptc.dialog.dateandstatus.tomorrow.label", false), 1));
    dateChangerTodayTwoWeeks.add(new DateChangerDescriptor(bundleHelper.getStringFromBundle("iptc.dialog.dateandstatus.twodaysfromtoday.label", false), 2));
    dateChangerTodayTwoWeeks.add(new DateChangerDescriptor(bundleHelper.getStringFromBundle("iptc.dialog.dateandstatus.threedaysfromtoday.label", false), 3));
    dateChangerTodayTwoWeeks.add(new DateChangerDescriptor(bundleHelper.getStringFromBundle("iptc.dialog.dateandstatus.oneweekfromtoday.label", false), 7));
    dateChangerTodayTwoWeeks.add(new DateChangerDescriptor(bundleHelper.getStringFromBundle("iptc.dialog.dateandstatus.twoweeksfromtoday.label", false), 14));
  }




  /**
   * Kept so the location, status and reference builders can fetch the quick-list manager for each
   * text field.
   */
  private IPTCWindow iptcWindow;
  /**
   * Read once from the window; every panel builder registers its widgets here, so it must be
   * assigned before initComponents runs.
   */
  private DataManager dataManager;

  
  /**
   * Order matters: dataManager is set first, then resources, then components, because building the
   * components registers each widget with dataManager and reads labels through bundleHelper.
   */
  public DateAndStatus(IPTCWindow iptcWindow) {
    super();
    this.iptcWindow = iptcWindow;
    this.dataManager = iptcWindow.getDataManager();

    // bundleHelper is static, so this call replaces the helper for all instances, not only this
    // one.
    initResources();
    initComponents();
  }

  /**
   * Places the four group panels in a two-by-two grid by pairing calls: the first of each pair
   * uses row and the second uses row++, so date/location share row 0 and status/reference share
   * row 1.
   */
  private void initComponents() {
    setLayout(new BorderLayout());
    
    // create the main panel :
    JPanel objectDetails = new JPanel();
    GridBagLayout gblDetail = new GridBagLayout();
    GridBagConstraints gbcDetail = new GridBagConstraints();
    objectDetails.setLayout(gblDetail);
    int row=0;
    LayoutHelper.setGridBagConstraintsAndAdd(objectDetails, createDateAndTimePanel(), gblDetail, gbcDetail, new Insets(0, 0, 0, 0), 0, row, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1.0, 1.0);
    LayoutHelper.setGridBagConstraintsAndAdd(objectDetails, createLocationPanel(), gblDetail, gbcDetail, new Insets(0, 0, 0, 0), 1, row++, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1.0, 1.0);
    LayoutHelper.setGridBagConstraintsAndAdd(objectDetails, createStatusPanel(), gblDetail, gbcDetail, new Insets(0, 0, 0, 0), 0, row, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1.0, 1.0);
    LayoutHelper.setGridBagConstraintsAndAdd(objectDetails, createReferencePanel(), gblDetail, gbcDetail, new Insets(0, 0, 0, 0), 1, row++, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1.0, 1.0);
    
    // BorderLayout.NORTH gives the grid its preferred height and stretches only its width, so the
    // fields stay at the top and are not spread out vertically.
    add(objectDetails, BorderLayout.NORTH);
  }
  /**
   * Three label rows, each followed by a field row, with the date in column 0 and the matching
   * time in column 1; row climbs 0 through 5 because only the second call of each pair increments
   * it.
   */
  private JPanel createDateAndTimePanel() {
    JPanel panel = new JPanel();
    GridBagLayout gbl = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();
    panel.setLayout(gbl);
    int row=0;
    
    // labels
    Insets labelInsets = new Insets(2, 5, 0, 0);
    JLabel iptcdatecreatedLabel = new JLabel(bundleHelper.getStringFromBundle("iptc.dialog.dateandstatus.iptcdatecreated.label", false));
    LayoutHelper.setGridBagConstraintsAndAdd(panel, iptcdatecreatedLabel, gbl, gbc, labelInsets, 0, row, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 1.0, 1.0);
    JLabel iptctimecreatedLabel = new JLabel(bundleHelper.getStringFromBundle("iptc.dialog.dateandstatus.iptctimecreated.label", false));
    LayoutHelper.setGridBagConstraintsAndAdd(panel, iptctimecreatedLabel, gbl, gbc, labelInsets, 1, row++, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 1.0, 1.0);
    
    
    // fields
    Insets fieldInsets = new Insets(2, 5, 0, 5);
    // Uses the default locale's date format; the right-click menu offers today and the two days
    // before it.
    DateChooser iptcDateCreated = new DateChooser(DateFormat.getDateInstance());
    iptcDateCreated.addMouseListener(new MouseAdapterForDateChoosePicks(iptcDateCreated, dateChangerTodayYesterTwoDaysAgo));
    dataManager.register(iptcDateCreated, iptcdatecreatedLabel, DataManager.FID_IPTC_DATE_CREATED);
    LayoutHelper.setGridBagConstraintsAndAdd(panel, iptcDateCreated, gbl, gbc, fieldInsets, 0, row, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 1.0);
    
    JTextFieldExtended iptcTimeCreated = new JTextFieldExtended();
    // Time fields get their own right-click adapter instead of the day-offset menu used by the
    // date choosers.
    iptcTimeCreated.addMouseListener(new MouseAdapterForTimeChoosePicks(iptcTimeCreated));
    dataManager.register(iptcTimeCreated, iptctimecreatedLabel, DataManager.FID_IPTC_TIME_CREATED);
    LayoutHelper.setGridBagConstraintsAndAdd(panel, iptcTimeCreated, gbl, gbc, fieldInsets, 1, row++, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 1.0);


    
    // labels
    JLabel releasedateLabel = new JLabel(bundleHelper.getStringFromBundle("iptc.dialog.dateandstatus.releasedate.label", false));
    LayoutHelper.setGridBagConstraintsAndAdd(panel, releasedateLabel, gbl, gbc, labelInsets, 0, row, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 1.0, 1.0);
    JLabel releasetimeLabel = new JLabel(bundleHelper.getStringFromBundle("iptc.dialog.dateandstatus.releasetime.label", false));
    LayoutHelper.setGridBagConstraintsAndAdd(panel, releasetimeLabel, gbl, gbc, labelInsets, 1, row++, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 1.0, 1.0);
    // fields
    DateChooser iptcReleaseDate = new DateChooser(DateFormat.getDateInstance());
    // Release date is the only chooser given the forward-looking list of offsets up to two weeks
    // ahead.
    iptcReleaseDate.addMouseListener(new MouseAdapterForDateChoosePicks(iptcReleaseDate, dateChangerTodayTwoWeeks));
    dataManager.register(iptcReleaseDate, releasedateLabel, DataManager.FID_RELEASE_DATE);
    LayoutHelper.setGridBagConstraintsAndAdd(panel, iptcReleaseDate, gbl, gbc, fieldInsets, 0, row, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 1.0);
    JTextFieldExtended iptcReleaseTime = new JTextFieldExtended();
    iptcReleaseTime.addMouseListener(new MouseAdapterForTimeChoosePicks(iptcReleaseTime));
    dataManager.register(iptcReleaseTime, releasetimeLabel, DataManager.FID_RELEASE_TIME);
    LayoutHelper.setGridBagConstraintsAndAdd(panel, iptcReleaseTime, gbl, gbc, fieldInsets, 1, row++, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 1.0);


    
    // labels
    JLabel datesentLabel = new JLabel(bundleHelper.getStringFromBundle("iptc.dialog.dateandstatus.datesent.label", false));
    LayoutHelper.setGridBagConstraintsAndAdd(panel, datesentLabel, gbl, gbc, labelInsets, 0, row, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 1.0, 1.0);
    JLabel timesentLabel = new JLabel(bundleHelper.getStringFromBundle("iptc.dialog.dateandstatus.timesent.label", false));
    LayoutHelper.setGridBagConstraintsAndAdd(panel, timesentLabel, gbl, gbc, labelInsets, 1, row++, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 1.0, 1.0);
    // fields
    Insets bottomFieldInsets = new Insets(2, 5, 5, 5);
    DateChooser iptcDateSent = new DateChooser(DateFormat.getDateInstance());
    iptcDateSent.addMouseListener(new MouseAdapterForDateChoosePicks(iptcDateSent, dateChangerTodayYesterTwoDaysAgo));
    dataManager.register(iptcDateSent, datesentLabel, DataManager.FID_DATE_SENT);
    LayoutHelper.setGridBagConstraintsAndAdd(panel, iptcDateSent, gbl, gbc, bottomFieldInsets, 0, row, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 1.0);
    JTextFieldExtended iptcTimeSent = new JTextFieldExtended();
    iptcTimeSent.addMouseListener(new MouseAdapterForTimeChoosePicks(iptcTimeSent));
    dataManager.register(iptcTimeSent, timesentLabel, DataManager.FID_TIME_SENT);
    LayoutHelper.setGridBagConstraintsAndAdd(panel, iptcTimeSent, gbl, gbc, bottomFieldInsets, 1, row++, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 1.0);

    
    // configure a group frame
    panel.setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("iptc.dialog.dateandstatus.dateandtime.label", false)));
    
    
    
    return panel;
  }
  /**
   * Same label-row and field-row pattern as the date panel; each text field gets a quick-list
   * adapter keyed by its own QuickListManager constant, so each field offers a separate list.
   */
  private JPanel createLocationPanel() {
    JPanel panel = new JPanel();
    GridBagLayout gbl = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();
    panel.setLayout(gbl);
    int row=0;
    
    // labels
    Insets labelInsets = new Insets(2, 5, 0, 0);
    JLabel cityLabel = new JLabel(bundleHelper.getStringFromBundle("iptc.dialog.dateandstatus.city.label", false));
    LayoutHelper.setGridBagConstraintsAndAdd(panel, cityLabel, gbl, gbc, labelInsets, 0, row, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 1.0, 1.0);
    JLabel provinceslashstateLabel = new JLabel(bundleHelper.getStringFromBundle("iptc.dialog.dateandstatus.provinceslashstate.label", false));
    LayoutHelper.setGridBagConstraintsAndAdd(panel, provinceslashstateLabel, gbl, gbc, labelInsets, 1, row++, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 1.0, 1.0);
    Insets fieldInsets = new Insets(2, 5, 0, 5);
    JTextFieldExtended cityField = new JTextFieldExtended();
    // Each adapter gets the window's shared quick-list manager together with a key that picks this
    // field's list.
    cityField.addMouseListener(new MouseAdapterForKeyChoosePicks(iptcWindow.getQuicklistManager(), cityField, QuickListManager.DATE_AND_STATUS_CITY));
    dataManager.register(cityField, cityLabel, DataManager.FID_CITY);
    LayoutHelper.setGridBagConstraintsAndAdd(panel, cityField, gbl, gbc, fieldInsets, 0, row, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 1.0);
    JTextFieldExtended provinceStateField = new JTextFieldExtended();
    provinceStateField.addMouseListener(new MouseAdapterForKeyChoosePicks(iptcWindow.getQuicklistManager(), provinceStateField,QuickListManager.DATE_AND_STATUS_PROVINCE_STATE));
    dataManager.register(provinceStateField, provinceslashstateLabel, DataManager.FID_PROVINCE_STATE);
    LayoutHelper.setGridBagConstraintsAndAdd(panel, provinceStateField, gbl, gbc, fieldInsets, 1, row++, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 1.0);
    
    
    // labels
    JLabel countrycodeLabel = new JLabel(bundleHelper.getStringFromBundle("iptc.dialog.dateandstatus.countrycode.label", false));
    LayoutHelper.setGridBagConstraintsAndAdd(panel, countrycodeLabel, gbl, gbc, labelInsets, 0, row, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 1.0, 1.0);
    JLabel countryLabel = new JLabel(bundleHelper.getStringFromBundle("iptc.dialog.dateandstatus.country.label", false));
    LayoutHelper.setGridBagConstraintsAndAdd(panel, countryLabel, gbl, gbc, labelInsets, 1, row++, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 1.0, 1.0);
    JTextFieldExtended countryCodeField = new JTextFieldExtended();
    countryCodeField.addMouseListener(new MouseAdapterForKeyChoosePicks(iptcWindow.getQuicklistManager(), countryCodeField, QuickListManager.DATE_AND_STATUS_COUNTRY_CODE));
    dataManager.register(countryCodeField, countrycodeLabel, DataManager.FID_COUNTRY_CODE);
    LayoutHelper.setGridBagConstraintsAndAdd(panel, countryCodeField, gbl, gbc, fieldInsets, 0, row, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 1.0);
    JTextFieldExtended countryField = new JTextFieldExtended();
    countryField.addMouseListener(new MouseAdapterForKeyChoosePicks(iptcWindow.getQuicklistManager(), countryField, QuickListManager.DATE_AND_STATUS_COUNTRY));
    dataManager.register(countryField, countryLabel, DataManager.FID_COUNTRY);
    LayoutHelper.setGridBagConstraintsAndAdd(panel, countryField, gbl, gbc, fieldInsets, 1, row++, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 1.0);
    
    
    // labels
    JLabel orgtransrefLabel = new JLabel(bundleHelper.getStringFromBundle("iptc.dialog.dateandstatus.orgtransref.label", false));
    // A single item fills this row, so gridwidth 2 spans both columns and row++ moves straight to
    // the field row.
    LayoutHelper.setGridBagConstraintsAndAdd(panel, orgtransrefLabel, gbl, gbc, labelInsets, 0, row++, 2, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 1.0, 1.0);
    Insets bottomFieldInsets = new Insets(2, 5, 5, 5);
    JTextFieldExtended orgTransRefField = new JTextFieldExtended();
    orgTransRefField.addMouseListener(new MouseAdapterForKeyChoosePicks(iptcWindow.getQuicklistManager(), orgTransRefField, QuickListManager.DATE_AND_STATUS_ORG_TRANS_REF));
    dataManager.register(orgTransRefField, orgtransrefLabel, DataManager.FID_ORIGINAL_TRANSMISSION_REFERENCE);
    LayoutHelper.setGridBagConstraintsAndAdd(panel, orgTransRefField, gbl, gbc, bottomFieldInsets, 0, row++, 2, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 1.0);


    
    // configure a group frame
    panel.setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("iptc.dialog.dateandstatus.location.label", false)));
    
    return panel;
  }
  /**
   * Edit status fills one full-width row; urgency and object cycle share the next label and field
   * rows as combo boxes backed by the catalog's string enum values.
   */
  private JPanel createStatusPanel() {
    JPanel panel = new JPanel();
    GridBagLayout gbl = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();
    panel.setLayout(gbl);
    int row=0;
    
    
    // labels
    Insets labelInsets = new Insets(2, 5, 0, 0);
    JLabel editstatusLabel = new JLabel(bundleHelper.getStringFromBundle("iptc.dialog.dateandstatus.editstatus.label", false));
    LayoutHelper.setGridBagConstraintsAndAdd(panel, editstatusLabel, gbl, gbc, labelInsets, 0, row++, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 1.0, 1.0);
    Insets fieldInsets = new Insets(2, 5, 0, 5);
    JTextFieldExtended editStatusField = new JTextFieldExtended();
    editStatusField.addMouseListener(new MouseAdapterForKeyChoosePicks(iptcWindow.getQuicklistManager(), editStatusField, QuickListManager.DATE_AND_STATUS_EDIT_STATUS));
    dataManager.register(editStatusField, editstatusLabel, DataManager.FID_EDIT_STATUS);
    // The field spans both columns while its label above spans only column 0, so the field lines
    // up under the full row.
    LayoutHelper.setGridBagConstraintsAndAdd(panel, editStatusField, gbl, gbc, fieldInsets, 0, row++, 2, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 1.0);
    
    
    // labels
    JLabel urgencyLabel = new JLabel(bundleHelper.getStringFromBundle("iptc.dialog.dateandstatus.urgency.label", false));
    LayoutHelper.setGridBagConstraintsAndAdd(panel, urgencyLabel, gbl, gbc, labelInsets, 0, row, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 1.0, 1.0);
    JLabel objectcycleLabel = new JLabel(bundleHelper.getStringFromBundle("iptc.dialog.dateandstatus.objectcycle.label", false));
    LayoutHelper.setGridBagConstraintsAndAdd(panel, objectcycleLabel, gbl, gbc, labelInsets, 1, row++, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 1.0, 1.0);
    Insets bottomFieldInsets = new Insets(2, 5, 5, 5);
    // Each combo box gets its own model instance, and the same instance goes to its
    // ComboBoxComponent, so the entries initialize adds are the ones the box shows.
    MyComboBoxModel urgencyModel = new MyComboBoxModel();
    final JComboBoxExtended urgencyBox = new JComboBoxExtended(urgencyModel);
    // The component keeps FID_URGENCY as its own guid, which the multi-record updateContent passes
    // to initialize.
    final ComboBoxComponent urgencyComponent = new ComboBoxComponent(urgencyBox, urgencyModel, DataManager.FID_URGENCY);
    dataManager.register(urgencyComponent, urgencyLabel, DataManager.FID_URGENCY);
    urgencyBox.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        // Swing fires DESELECTED for the old item and then SELECTED for the new one, so filtering
        // on SELECTED reports one change per switch; clearing to null fires only DESELECTED and is
        // not reported. Selections made in the updateContent methods also fire SELECTED and reach
        // hasChanged.
        if (e.getStateChange() == ItemEvent.SELECTED) {
          dataManager.hasChanged(urgencyComponent);
        }
      }
    });
    LayoutHelper.setGridBagConstraintsAndAdd(panel, urgencyBox, gbl, gbc, bottomFieldInsets, 0, row, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 1.0);
    
    MyComboBoxModel objectCycleModel = new MyComboBoxModel();
    final JComboBoxExtended objectCycleBox = new JComboBoxExtended(objectCycleModel);
    final ComboBoxComponent objectCycleComponent = new ComboBoxComponent(objectCycleBox, objectCycleModel, DataManager.FID_OBJECT_CYCLE);
    objectCycleBox.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
          dataManager.hasChanged(objectCycleComponent);
        }
      }
    });
    dataManager.register(objectCycleComponent, objectcycleLabel, DataManager.FID_OBJECT_CYCLE);
    LayoutHelper.setGridBagConstraintsAndAdd(panel, objectCycleBox, gbl, gbc, bottomFieldInsets, 1, row++, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 1.0);
    
    
    // configure a group frame
    panel.setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("iptc.dialog.dateandstatus.status.label", false)));
    
    return panel;
  }
  /**
   * Reference service fills one full-width row; reference date and number share the next row in
   * columns 0 and 1.
   */
  private JPanel createReferencePanel() {
    JPanel panel = new JPanel();
    GridBagLayout gbl = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();
    panel.setLayout(gbl);
    int row=0;

    
    // labels
    Insets labelInsets = new Insets(2, 5, 0, 0);
    JLabel referenceserviceLabel = new JLabel(bundleHelper.getStringFromBundle("iptc.dialog.dateandstatus.referenceservice.label", false));
    LayoutHelper.setGridBagConstraintsAndAdd(panel, referenceserviceLabel, gbl, gbc, labelInsets, 0, row++, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 1.0, 1.0);
    Insets fieldInsets = new Insets(2, 5, 0, 5);
    JTextFieldExtended referenceServiceField = new JTextFieldExtended();
    referenceServiceField.addMouseListener(new MouseAdapterForKeyChoosePicks(iptcWindow.getQuicklistManager(), referenceServiceField, QuickListManager.DATE_AND_STATUS_REFERENCE_SERVICE));
    dataManager.register(referenceServiceField, referenceserviceLabel, DataManager.FID_REFERENCE_SERVICE);
    LayoutHelper.setGridBagConstraintsAndAdd(panel, referenceServiceField, gbl, gbc, fieldInsets, 0, row++, 2, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 1.0);
    
    
    // labels
    JLabel referencedateLabel = new JLabel(bundleHelper.getStringFromBundle("iptc.dialog.dateandstatus.referencedate.label", false));
    LayoutHelper.setGridBagConstraintsAndAdd(panel, referencedateLabel, gbl, gbc, labelInsets, 0, row, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 1.0, 1.0);
    JLabel referencenumberLabel = new JLabel(bundleHelper.getStringFromBundle("iptc.dialog.dateandstatus.referencenumber.label", false));
    LayoutHelper.setGridBagConstraintsAndAdd(panel, referencenumberLabel, gbl, gbc, labelInsets, 1, row++, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 1.0, 1.0);
    Insets bottomFieldInsets = new Insets(2, 5, 5, 5);
    // Built with the no-argument DateChooser constructor, unlike the three choosers in the date
    // panel, which are given DateFormat.getDateInstance().
    DateChooser referenceDate = new DateChooser();
    referenceDate.addMouseListener(new MouseAdapterForDateChoosePicks(referenceDate, dateChangerTodayYesterTwoDaysAgo));
    dataManager.register(referenceDate, referencedateLabel, DataManager.FID_REFERENCE_DATE);
    LayoutHelper.setGridBagConstraintsAndAdd(panel, referenceDate, gbl, gbc, bottomFieldInsets, 0, row, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 1.0);
    JTextFieldExtended referenceNumberField = new JTextFieldExtended();
    referenceNumberField.addMouseListener(new MouseAdapterForKeyChoosePicks(iptcWindow.getQuicklistManager(), referenceNumberField, QuickListManager.DATE_AND_STATUS_REFERENCE_NUMBER));
    dataManager.register(referenceNumberField, referencenumberLabel, DataManager.FID_REFERENCE_NUMBER);
    LayoutHelper.setGridBagConstraintsAndAdd(panel, referenceNumberField, gbl, gbc, bottomFieldInsets, 1, row++, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 1.0);


    
    // configure a group frame
    panel.setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("iptc.dialog.dateandstatus.reference.label", false)));
    
    return panel;
  }
  
  
  
  
  /***************************************************************************
   * Initialize the resources this dialog needs.
   */
  private void initResources() {
    // Reassigns the static helper from this instance's class loader; the static block has already
    // set it from DateAndStatus.class's loader.
    bundleHelper = BundleHelper.getInstance(getClass().getClassLoader());
  }
  
  
  
  
  /***************************************************************************
   * Opens a context menu when the user right-clicks in the DateChooser
   * components. The menu will have 'filter' menu items like 'today', 'yesterday', 'two days ago' or 'today', 'two weeks').
   */
  private static class MouseAdapterForDateChoosePicks extends MouseAdapter {
    /**
     * The chooser the menu is shown on and whose value a chosen entry replaces.
     */
    private final DateChooser dateField;
    /**
     * One calendar per adapter, reused on every pick; setTime resets it to now before each offset
     * is added, so earlier picks never add up.
     */
    private Calendar gregorianCalendar = new GregorianCalendar();
    /**
     * Raw list; each element is cast to DateChangerDescriptor when the menu is built, so it must
     * hold only those.
     */
    private List dateChanger;

    public MouseAdapterForDateChoosePicks(DateChooser dateField, List dateChanger) {
      this.dateField = dateField;
      this.dateChanger = dateChanger;
    }
    
    /**
     * Disabled choosers get no menu. A new popup is built on every right click, with one entry per
     * descriptor in list order, shown at the click position.
     */
    public void mouseClicked(MouseEvent e) {
      if (dateField.isEnabled() && ComponentHelper.isRightMouseButton(e)) {
        JPopupMenu popup = new JPopupMenu();
        
        // create a menu entry for each entry given in the dateChanger list.
        Iterator it = dateChanger.iterator();
        while (it.hasNext()) {
          // Declared final so the anonymous listener below can capture this particular descriptor;
          // each menu entry keeps its own offset.
          final DateChangerDescriptor dateChangerDescriptor = (DateChangerDescriptor) it.next();
          JMenuItem menuItemToday = new JMenuItem(dateChangerDescriptor.getItemText());
          menuItemToday.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              // FIXME : Is there a way to set the correct timezone?
              gregorianCalendar.setTime(new Date()); 
              // Calendar.add on DAY_OF_MONTH carries into the month and year, e.g. January 25 plus
              // 14 gives February 8, and March 1 minus 1 gives the last day of February; the time
              // of day stays the current time.
              gregorianCalendar.add(Calendar.DAY_OF_MONTH, dateChangerDescriptor.getDateMover());
              Date date = gregorianCalendar.getTime();
              // The chosen entry overwrites any date already in the chooser.
              dateField.setValue(date);
            }
          });
          // Entries are added in list order, so the menu shows them in the order the static block
          // lists them.
          popup.add(menuItemToday);
        }
        
        
        // finally show the popup menu
        popup.show(dateField, e.getX(), e.getY());
      }
    }
  }

  /***************************************************************************
   * Stores the itemText and the number of days to move to a date as int.
   */
  private static class DateChangerDescriptor {
    
    /**
     * Label shown in the popup; resolved once from the bundle in the static block.
     */
    private String itemText = null;
    /**
     * Signed day offset; negative values move into the past and positive values into the future.
     */
    private int dateMover = 0;
    
    /***************************************************************************
     * Standard constructor.
     * 
     * @param itemText The text to be displayed as menuItem.
     * @param dateMover The value for moving the date , e.g. +2 for two days in the future or -1 for yesterday.
     */
    public DateChangerDescriptor(String itemText, int dateMover) {
      // Values are stored as given; a null label or any offset is accepted without a check.
      this.itemText = itemText;
      this.dateMover = dateMover;
    }
    /***************************************************************************
     * @return Returns the itemText.
     */
    public String getItemText() {
      return itemText;
    }
    /***************************************************************************
     * @return Returns the dateMover.
     */
    public int getDateMover() {
      return dateMover;
    }
  }

  
  
  
  /**
   * Adapts a combo box to GenericComponent so the DataManager can load and save an enumerated
   * field. It is a non-static inner class so it can reach dataManager and bundleHelper. The choice
   * list is filled lazily the first time either updateContent(MultiItemCollection, ...) overload
   * runs.
   */
  private class ComboBoxComponent implements GenericComponent {

    /**
     * Shown widget; its selected item is always a StringEnumWrapper or null.
     */
    JComboBoxExtended jComboBox;
    private MyComboBoxModel myComboBoxModel;
    /**
     * Guards the one-time fill of the model; once set it is never cleared, so later catalog
     * changes do not refill the choices.
     */
    private boolean initialized = false;
    /**
     * Field ID given at construction; only the multi-record update reads it, while the other
     * methods use the guid passed in.
     */
    private GUID guid;

    public ComboBoxComponent(JComboBoxExtended jComboBox, MyComboBoxModel myComboBoxModel, GUID guid) {
      this.jComboBox = jComboBox;
      this.myComboBoxModel = myComboBoxModel;
      this.guid = guid;
    }
    
    /**
     * Loads one item. The choices are filled on first use, editability follows isEditableField,
     * and the box shows the item's enum ID or stays empty when the item has no value.
     */
    public void updateContent(MultiItemCollection multiItemCollection, MultiItemPane multiItemPane, Item item, GUID guid, boolean isEditableField) {
      if (!initialized) initialize(multiItemCollection, guid);
      
      jComboBox.setEnabled(isEditableField);
      jComboBox.setBackgroundText("");
      if (item.hasValue(guid)) {
        try {
          StringEnumFieldValue stringEnumFieldValue = item.getStringEnumValue(guid);
          if (stringEnumFieldValue.hasValue()) {
            // If the stored ID is not among the model's entries, getIndexOf returns -1 and
            // setSelectedIndex(-1) leaves the box empty.
            jComboBox.setSelectedIndex(myComboBoxModel.getIndexOf(stringEnumFieldValue.getID()));
          } else {
            jComboBox.setSelectedItem(null);
          }
        } catch (Exception e) {
          // A failure reading the value is logged and the box keeps whatever selection it had.
          log.error(e.getMessage(), e);
        }
      } else {
        jComboBox.setSelectedItem(null);
      }
      
      jComboBox.revalidate();
      jComboBox.repaint();
    }

    /**
     * Writes the selection back. A chosen entry sets its enum ID on the item's current field
     * value. With no choice, a mandatory field throws InvalidStateException naming the field, and
     * any other field is cleared on the item.
     */
    public void saveContent(Item item, GUID guid, DataManager.ReplaceMode replaceMode) throws InvalidStateException, CumulusException {
      StringEnumWrapper selection = (StringEnumWrapper) jComboBox.getSelectedItem();
      if (selection != null) {
        // The item's existing enum value is fetched, given the new ID and stored again, instead of
        // a new value being built.
        StringEnumFieldValue value = item.getStringEnumValue(guid);
        value.setID(selection.getID());
        item.setStringEnumValue(guid, value);
      } else {
        if (dataManager.getMandatoryFields().contains(guid)) {
          // The message inserts the field's name from the DataManager's definition cache, so that
          // cache must hold an entry for this guid.
          throw new InvalidStateException(bundleHelper.getStringFromBundle("iptc.save.error.missing.mandatory.field.message", new Object[]{dataManager.getFieldDefinitionsCache().get(guid).getName()}));
        } else {
          item.clearValue(guid);
        }
      }
    }

    /**
     * Loads several records at once. Their IDs are compared with the first record's, and a record
     * with no value counts as -1. Any difference marks the field as multi-valued and returns
     * early. Example: IDs 3, 3 and then a record with no value: the third gives -1 against 3, so
     * the box clears and shows the multiple-values text.
     */
    public void updateContent(MultiItemCollection multiItemCollection, DataManager.FieldValueCache fieldValueCache, GUID guid, boolean isEditableField) {

      if (!initialized) initialize(multiItemCollection, this.guid);
      
      jComboBox.setEnabled(isEditableField);
      jComboBox.setBackgroundText("");
      boolean first = true;
      // -1 stands for "no value", so records that all lack a value end with an empty box.
      int selectedID = -1;
      int counter = fieldValueCache.countRecords();
      for (int i=0; i<counter; i++) {
        try {
          Item item = fieldValueCache.getField(i);
          if (item.hasValue(guid)) {
            try {
              StringEnumFieldValue value = item.getStringEnumValue(guid);
              int valueID = value.getID();
    
              // The first record, whatever it holds, sets the baseline that every later record is
              // compared with.
              if (first) {
                selectedID = valueID;
                first = false;
              } else {
                // a differing value means the records hold multiple values
                if (selectedID != valueID) {
                  // Marks the field as multi-valued; the early return skips the final selection
                  // and repaint.
                  dataManager.registerMultipleValueField(guid);
                  jComboBox.setBackgroundText(bundleHelper.getStringFromBundle("iptc.dialog.multiple.values.label"));
                  jComboBox.setSelectedItem(null);
                  return;
                }
              }
            } catch (Exception e) {
              // A failure reading a record's enum value stops the scan and leaves the box's
              // selection as it was.
              log.debug(e.getMessage(), e);
              return;
            }
          } else {
            // the record has no value for this field
            if (first) {
              selectedID = -1;
              first = false;
            } else {
              if (selectedID != -1) {
                dataManager.registerMultipleValueField(guid);
                jComboBox.setBackgroundText(bundleHelper.getStringFromBundle("iptc.dialog.multiple.values.label"));
                jComboBox.setSelectedItem(null);
                return;
              }
            }
          }
        } catch (CumulusException e) {
          // A CumulusException while fetching or checking a record marks the box as an error, but
          // the loop goes on with the next record.
          log.debug(e.getMessage(), e);
          setError();
        } // end of try-catch
      } // end of for-loop
      
      // Reached only when every readable record agreed; the shared ID is selected, or the box is
      // cleared if they all had no value.
      if (selectedID == -1) {
        jComboBox.setSelectedItem(null);
      } else {
        jComboBox.setSelectedIndex(myComboBoxModel.getIndexOf(selectedID));
      }
      jComboBox.revalidate();
      jComboBox.repaint();
    }

    /**
     * Disables the box and shows the field-missing text; a later updateContent call enables it
     * again and clears that text.
     */
    public void setError() {
      jComboBox.setEnabled(false);
      jComboBox.setBackgroundText(bundleHelper.getStringFromBundle("iptc.dialog.fieldmissing.label"));
    }

    /**
     * Sets the box from a raw value, which must be an Integer enum ID or null, with null or -1
     * giving an empty box. This overload always enables the box and never fills the model, so it
     * relies on an earlier updateContent call having done that.
     */
    public void updateContent(int fillMode, Object value) {
      jComboBox.setEnabled(true);
      jComboBox.setBackgroundText("");
      int selectedID = -1;
      if (value != null) {
        // A non-Integer value would throw ClassCastException here.
        selectedID = ((Integer) value).intValue();
      }
      
      if (selectedID == -1) {
        jComboBox.setSelectedItem(null);
      } else {
        jComboBox.setSelectedIndex(myComboBoxModel.getIndexOf(selectedID));
      }
      jComboBox.revalidate();
      jComboBox.repaint();
    }
    
    /**
     * Fills the model from the first catalog layout that defines guid, adding one entry per string
     * enum ID in the order the definition returns them. Any exception is logged, the model may
     * stay empty or partly filled, and initialized is still set, so the fill is not tried again.
     */
    private void initialize(MultiItemCollection multiItemCollection, GUID guid) {
      jComboBox.setEnabled(true);
      // Clears the model first so a fill never adds to leftover entries.
      myComboBoxModel.removeAllElements();
      try {
        FieldDefinition fieldDefinition = null;

        // search in all available catalogs in the given MultiItemCollection for the GUID and
        // use the first FieldDefinition found. There should be only one anyway.
        List<Integer> catalogIDs = multiItemCollection.getCatalogIDs();
        // The loop stops at the first catalog whose layout has the definition; later catalogs are
        // not checked.
        for (int i=0; i<catalogIDs.size() && fieldDefinition == null; i++) {
          Integer catalogID = catalogIDs.get(i);
          Layout layout = multiItemCollection.getItemCollection(catalogID).getLayout();
          if (layout.hasFieldDefinition(guid)) {
            fieldDefinition = layout.getFieldDefinition(guid);
          }
        }
        
        // initialize the combo box model
        if (fieldDefinition != null) {
          // The ID is kept for saving and comparing; the name is what the box shows.
          List<Integer> enumIDs = fieldDefinition.getStringEnumIDs();
          for (Integer enumID : enumIDs) {
            myComboBoxModel.addElement(new StringEnumWrapper(enumID, fieldDefinition.getStringEnumName(enumID)));
          }
        }
        
        
        jComboBox.revalidate();
        jComboBox.repaint();
      } catch (Exception e) {
        log.error(e.getMessage(), e);
      } // end of try-catch
      // Set outside the try, so a failed fill still counts as done.
      initialized = true;
    }
    
  } // end of class ComboBoxComponent implements GenericComponent
  
  
  
  
  /***************************************************************************
   * Combo box model holding StringEnumWrapper entries.
   */
  private static class MyComboBoxModel extends DefaultComboBoxModel {
    public MyComboBoxModel() {
      super();
    }
    
    /***************************************************************************
     * @param stringEnumID the string enum ID to look for
     * @return the index of the entry with the given ID, or -1 if there is none
     * FIXME: Use here a TreeMap!
     */
    public int getIndexOf(int stringEnumID) {
      // Overloads DefaultComboBoxModel.getIndexOf(Object) by parameter type: passing an int
      // primitive selects this linear search by enum ID, while passing an Integer object would
      // select the inherited search by element. Returns the first match, or -1.
      int datasize = getSize();
      for (int i=0; i<datasize; i++) {
        // Every element must be a StringEnumWrapper, or this cast throws.
        StringEnumWrapper stringEnum = (StringEnumWrapper) getElementAt(i);
        if (stringEnum.getID() == stringEnumID) return i;
      }
      return -1;
    }
    
  } // end of private static class MyComboBoxModel extends DefaultComboBoxModel
  
  
  
  /**
   * Pairs an enum ID with its display name; the combo box shows the name and saving uses the ID.
   */
  public class StringEnumWrapper {
    int id;
    String value;
    public StringEnumWrapper(int id, String value) {
      this.id = id;
      this.value = value;
    }
    public int getID() {
      return id;
    }
    /**
     * JComboBox's default renderer displays this string, so the box lists the enum names rather
     * than their IDs.
     */
    public String toString() {
      return value;
    }
  } // end of public class StringEnumWrapper
  
  
} // end of class
