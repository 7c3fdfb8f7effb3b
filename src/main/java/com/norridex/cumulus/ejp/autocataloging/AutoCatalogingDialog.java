/*
 * Edits the auto-sync settings stored as field values on one CategoryItem: whether it is enabled,
 * the asset handling set, an optional permission set, the next start time, the repeat period, the
 * user, plus a read-only folder path. initComponents fills a form from the item's stored values,
 * using defaults where a field has no value: disabled, next start now, a one-hour period and the
 * session's login name. Focus-lost listeners parse the next-start and period text into the
 * nextStart and period fields, restoring the previous text when the input is rejected. processOk
 * copies every control back onto the item and saves it, returning false if the save fails. The
 * permission row is built only when the session has RECORD_CATEGORY_PERMISSIONS, and processOk
 * checks the same feature before reading permissionCombo.
 */
package com.norridex.cumulus.ejp.autocataloging;

import com.norridex.common.utils.generic.CumulusUtils;
import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.ui.swing.dialogs.AbstractDialog;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.cumulus.CategoryItem;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.constants.CategoryType;
import com.norridex.cumulus.constants.Feature;
import com.norridex.cumulus.prefs.Item;
import com.norridex.cumulus.prefs.Preferences;
import com.norridex.cumulus.utils.LanguageManager;
import com.norridex.cumulus.utils.Str;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

public class AutoCatalogingDialog extends AbstractDialog {

    private static final BundleHelper bundleHelper = BundleHelper.getInstance(AutoCatalogingDialog.class.getClassLoader());
    private static final Logger log = Logging.getLogger(AutoCatalogingDialog.class);
    /**
     * Upper bound (exclusive) on the hours accepted in the period field, 576. The largest accepted
     * value, 575:59, is (575*60+59)*60000 = 2,073,540,000 ms, which still fits in the int period
     * field (max 2,147,483,647).
     */
    private static final int TWENTYFOUR_DAYS_IN_HOURS = 24*24;

    /**
     * Short date and short time in the default locale, used both to show and to parse the next
     * start, so typed text must follow that locale's short pattern.
     */
    private DateFormat sdfStart = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

    private CategoryItem categoryItem;
    /**
     * Stays at the dialog's creation time when the item has no stored next start.
     */
    private Date nextStart = new Date();
    /**
     * Repeat interval in milliseconds, 3,600,000 by default, stored on the item as an int.
     */
    private int period = 1000 * 60 * 60;    // 1 hour

    private JButton okButton;
    private JButton cancelButton;

    private JTextField userField;
    private JCheckBox enabledCheck;
    private JComboBox ahsCombo;
    private JTextField nextStartField;
    private JComboBox permissionCombo;

    /**
     * Builds all components at once from categoryItem, so the item and its Cumulus session must
     * already be available.
     */
    public AutoCatalogingDialog(Frame parent, boolean modal, CategoryItem categoryItem) {
        super(parent, modal);
        setTitle(bundleHelper.getStringFromBundle("autocataloging.dialog.title.label", false));
        this.categoryItem = categoryItem;
        initComponents();
        installDefaultClosingActions();
    }

    protected void initComponents() {
        JPanel content = new JPanel(new GridBagLayout());

        // Treated as disabled when the field holds no value.
        boolean enabled = categoryItem.hasValue(AutoCatalogingEJP.CAT_AUTO_SYNC_ENABLED)
            && categoryItem.getBooleanValue(AutoCatalogingEJP.CAT_AUTO_SYNC_ENABLED);

        JPanel settingsPanel = new JPanel(new GridBagLayout());
        int row = 0;

        // row is the GridBag row counter; each row++ moves later controls down one line, and the
        // checkbox spans both columns.
        enabledCheck = new JCheckBox(
                bundleHelper.getStringFromBundle("autocataloging.dialog.settings.enableautosync.label"),
                enabled);
        settingsPanel.add(enabledCheck,
                new GridBagConstraints(0, row++, 2, 1, 0f, 0f, GridBagConstraints.WEST,
                        GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

        Preferences prefs = categoryItem.getCumulusSession().getPreferences();
        settingsPanel.add(new JLabel(bundleHelper.getStringFromBundle("autocataloging.dialog.settings.ahs.label")),
                new GridBagConstraints(0, row, 1, 1, 0f, 0f, GridBagConstraints.WEST,
                        GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 0), 0, 0));

        int cumulusLanguageId = LanguageManager.getCumulusLanguageId(Locale.getDefault());

        // The stored asset handling set ID, or an empty string when none, selects the combo's
        // initial entry.
        ahsCombo = CumulusUtils.prepareItemsForComboBox(prefs.getAssetHandlingSets(), cumulusLanguageId,
                categoryItem.hasValue(AutoCatalogingEJP.CAT_AUTO_SYNC_AHS) ?
                        categoryItem.getStringValue(AutoCatalogingEJP.CAT_AUTO_SYNC_AHS) : "",
                null);
        settingsPanel.add(ahsCombo,
                new GridBagConstraints(1, row++, 1, 1, 1f, 0f, GridBagConstraints.WEST,
                        GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));

        // Without this feature permissionCombo is never created and stays null.
        if (categoryItem.getCumulusSession().getHasFeature(Feature.RECORD_CATEGORY_PERMISSIONS)) {
            String permissionTemplate = categoryItem.hasValue(AutoCatalogingEJP.CAT_AUTO_SYNC_PERMISSION_SET) ?
                    categoryItem.getStringValue(AutoCatalogingEJP.CAT_AUTO_SYNC_PERMISSION_SET) : "";
            settingsPanel.add(new JLabel(bundleHelper.getStringFromBundle("autocataloging.dialog.settings.permissionset.label")),
                    new GridBagConstraints(0, row, 1, 1, 0f, 0f, GridBagConstraints.WEST,
                            GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 0), 0, 0));
            permissionCombo = CumulusUtils.prepareItemsForComboBox(prefs.getPermissionTemplates(), cumulusLanguageId,
                    categoryItem.hasValue(AutoCatalogingEJP.CAT_AUTO_SYNC_PERMISSION_SET) ?
                            categoryItem.getStringValue(AutoCatalogingEJP.CAT_AUTO_SYNC_PERMISSION_SET) : "",
                    null);
            settingsPanel.add(permissionCombo,
                    new GridBagConstraints(1, row++, 1, 1, 1f, 0f, GridBagConstraints.WEST,
                            GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
        }

        settingsPanel.add(new JLabel(bundleHelper.getStringFromBundle("autocataloging.dialog.settings.nextstart.label")),
                new GridBagConstraints(0, row, 1, 1, 0f, 0f, GridBagConstraints.WEST,
                        GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 0), 0, 0));
        // A stored next start replaces the default of now.
        if (categoryItem.hasValue(AutoCatalogingEJP.CAT_AUTO_SYNC_NEXT_START)) {
            nextStart = categoryItem.getDateValue(AutoCatalogingEJP.CAT_AUTO_SYNC_NEXT_START);

            GregorianCalendar gc = new GregorianCalendar();
            gc.setTime(nextStart);
            gc.setTimeZone(TimeZone.getDefault());
            nextStart = gc.getTime();
        }
        // The field shows nextStart formatted with sdfStart; leaving the field re-parses it
        // through validateNextStartFieldValue.
        nextStartField = new JTextField(sdfStart.format(nextStart));
        nextStartField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                validateNextStartFieldValue();
            }
        });
        settingsPanel.add(nextStartField,
                new GridBagConstraints(1, row++, 1, 1, 1f, 0f, GridBagConstraints.WEST,
                        GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));

        settingsPanel.add(new JLabel(bundleHelper.getStringFromBundle("autocataloging.dialog.settings.period.label", false)),
                new GridBagConstraints(0, row, 1, 1, 0f, 0f, GridBagConstraints.WEST,
                        GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 0), 0, 0));

        if (categoryItem.hasValue(AutoCatalogingEJP.CAT_AUTO_SYNC_PERIOD)) {
            // The stored value is taken as milliseconds, matching what processOk writes.
            period = categoryItem.getIntValue(AutoCatalogingEJP.CAT_AUTO_SYNC_PERIOD);
        }
        // The period is shown as hours:minutes, e.g. 3,600,000 ms becomes "01:00".
        final JTextField periodField = new JTextField(format(period));
        periodField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                String value = periodField.getText();
                // Input must contain a colon; without one the field reverts to the current period.
                int idx = value.indexOf(':');
                if (idx > -1) {
                    try {
                        String hoursStr = value.substring(0, idx);
                        String minsStr = value.substring(idx+1);
                        long hours = Integer.parseInt(hoursStr);
                        long mins = Integer.parseInt(minsStr);
                        // Example: "2:30" gives (2*60+30)*60*1000 = 9,000,000 ms. Out-of-range
                        // parts such as "600:00" or "1:75", and non-numeric parts such as " 2:30"
                        // with a space, which makes parseInt throw, leave period unchanged and
                        // reset the text. Accepted text is kept as typed, not reformatted.
                        if (hours >= 0 && hours < TWENTYFOUR_DAYS_IN_HOURS && mins >= 0 && mins < 60) {
                            period = (int)new Date((hours*60+mins) * 60 * 1000).getTime();
                        }
                        else {
                            periodField.setText(format(period));
                        }
                    }
                    catch (NumberFormatException e1) {
                        periodField.setText(format(period));
                    }
                }
                else {
                    periodField.setText(format(period));
                }
            }
        });
        settingsPanel.add(periodField,
                new GridBagConstraints(1, row++, 1, 1, 1f, 0f, GridBagConstraints.WEST,
                        GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));

        settingsPanel.add(new JLabel(bundleHelper.getStringFromBundle("autocataloging.dialog.settings.user.label", false)),
                new GridBagConstraints(0, row, 1, 1, 0f, 0f, GridBagConstraints.WEST,
                        GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 0), 0, 0));

        String user;
        if (categoryItem.hasValue(AutoCatalogingEJP.CAT_AUTO_SYNC_USER)) {
            user = categoryItem.getStringValue(AutoCatalogingEJP.CAT_AUTO_SYNC_USER);
        }
        else {
            // With no stored user, the logged-in user's name is proposed.
            user = categoryItem.getCumulusSession().getUserContext().getLoginName();
        }

        userField = new JTextField(user);
        settingsPanel.add(userField,
                new GridBagConstraints(1, row++, 1, 1, 1f, 0f, GridBagConstraints.WEST,
                        GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));

        settingsPanel.add(new JLabel(bundleHelper.getStringFromBundle("autocataloging.dialog.settings.folder.label")),
                new GridBagConstraints(0, row, 1, 1, 0f, 0f, GridBagConstraints.WEST,
                        GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 0), 0, 0));
        // Only display: the path comes from toString for Mac directories and from the folder-path
        // field for Windows and URL directories. Every other type shows an empty label.
        CategoryType categoryType = categoryItem.getType();
        String path = "";
        switch (categoryType) {
            case MAC_DIRECTORY:
                path = categoryItem.toString();
                break;
            case WINDOWS_DIRECTORY:
                path = categoryItem.hasValue(GUID.UID_CAT_WIN_FOLDER_PATH) ?
                        categoryItem.getStringValue(GUID.UID_CAT_WIN_FOLDER_PATH) : "";
                break;
            case URL_DIRECTORY:
                path = categoryItem.hasValue(GUID.UID_CAT_URL_FOLDER_PATH) ?
                        categoryItem.getStringValue(GUID.UID_CAT_URL_FOLDER_PATH) : "";
                break;
        }

        settingsPanel.add(new JLabel(path),
                new GridBagConstraints(1, row++, 1, 1, 1f, 0f, GridBagConstraints.WEST,
                        GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        settingsPanel.setBorder(BorderFactory.createTitledBorder(
                bundleHelper.getStringFromBundle("autocataloging.dialog.settings.border.label", false)));

        // The buttons must exist before createButtonGroup below receives them.
        createOkButton();
        createCancelButton();

        content.add(settingsPanel,
                new GridBagConstraints(0, 0, 1, 1, 1f, 0f, GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        content.add(ComponentHelper.createButtonGroup(new JButton[]{okButton, cancelButton}),
                new GridBagConstraints(0, 1, 1, 1, 0f, 0f, GridBagConstraints.EAST,
                        GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

        getContentPane().setLayout(new BorderLayout());
        // NORTH keeps the form at its preferred height at the top of the dialog.
        getContentPane().add(content, BorderLayout.NORTH);
    }

    /**
     * On a parse failure nextStart keeps its previous value; either way the text is rewritten from
     * nextStart, so the field always shows the value processOk will save.
     */
    private void validateNextStartFieldValue() {
        String value = nextStartField.getText();
        try {
            nextStart = sdfStart.parse(value);
        }
        catch (ParseException e1) {
            // unparsable input: the previous value is kept
        }
        nextStartField.setText(sdfStart.format(nextStart));
    }

    /**
     * Converts milliseconds to "HH:MM", dropping seconds and zero-padding to two digits. Example:
     * 9,000,000 ms gives 9000 s, then 150 min, so minutes = 30 and hours = 2, giving "02:30".
     * Hours are not capped, so 575 hours prints "575:59".
     */
    private String format(long period) {
        period /= 1000;         // seconds;
        period /= 60;           // min
        long minutes = period % 60;
        period /= 60;           // hours;
        long hours = period;
        return (hours < 10 ? "0" + hours : "" + hours) + ':' + (minutes < 10 ? "0" + minutes : "" + minutes);
    }

    /**
     * Create and initialize the button that will execute the specific action.
     */
    protected void createOkButton() {
        // Making it the root pane's default button lets Enter trigger the same action.
        okButton = new JButton(EXECUTE_ENTER_ACTION);
        okButton.setText(bundleHelper.getStringFromBundle("autocataloging.dialog.button.ok.label", false));
        getRootPane().setDefaultButton(okButton);
    }

    /**
     * Create and initialize the button that will cancel the process of this dialog.
     */
    protected void createCancelButton() {
        cancelButton = new JButton(EXECUTE_ESCAPE_ACTION);
        cancelButton.setText(bundleHelper.getStringFromBundle("autocataloging.dialog.button.cancel.label", false));
    }

    protected boolean processOk() {
        // Re-parses the next-start text so an edit is applied even if the field's focus-lost
        // listener has not run yet.
        validateNextStartFieldValue();

        categoryItem.setBooleanValue(AutoCatalogingEJP.CAT_AUTO_SYNC_ENABLED, enabledCheck.isSelected());

        Object selectedItem = ahsCombo.getSelectedItem();
        // No selection clears the stored value instead of writing an empty ID.
        if (selectedItem == null) {
            categoryItem.clearValue(AutoCatalogingEJP.CAT_AUTO_SYNC_AHS);
        }
        else {
            categoryItem.setStringValue(AutoCatalogingEJP.CAT_AUTO_SYNC_AHS, ((Item) selectedItem).getID());
        }

        // Same feature check as in initComponents, so permissionCombo is non-null whenever it is
        // read here.
        if (categoryItem.getCumulusSession().getHasFeature(Feature.RECORD_CATEGORY_PERMISSIONS)) {
            selectedItem = permissionCombo.getSelectedItem();
            if (selectedItem == null) {
                categoryItem.clearValue(AutoCatalogingEJP.CAT_AUTO_SYNC_PERMISSION_SET);
            }
            else {
                categoryItem.setStringValue(AutoCatalogingEJP.CAT_AUTO_SYNC_PERMISSION_SET, ((Item) selectedItem).getID());
            }
        }

        categoryItem.setDateValue(AutoCatalogingEJP.CAT_AUTO_SYNC_NEXT_START, nextStart);

        String user = userField.getText();
        // An empty user field clears the stored user rather than saving an empty name.
        if (Str.isEmpty(user)) {
            categoryItem.clearValue(AutoCatalogingEJP.CAT_AUTO_SYNC_USER);
        }
        else {
            categoryItem.setStringValue(AutoCatalogingEJP.CAT_AUTO_SYNC_USER, user);
        }

        categoryItem.setIntValue(AutoCatalogingEJP.CAT_AUTO_SYNC_PERIOD, period);


        // A failed save is logged, and false is returned so the dialog stays open.
        try {
            categoryItem.save();
        }
        catch (CumulusException e) {
            log.error(e.getMessage(), e);
            return false;
        }

        return true;
    }
}
