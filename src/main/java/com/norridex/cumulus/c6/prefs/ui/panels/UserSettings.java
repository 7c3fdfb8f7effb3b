/*
 * Builds a tabbed user-settings panel with five tabs: general, display, search, printing and asset
 * handling set definitions. The panel disables a tab's children when a matching replace-settings
 * server permission path is present or the matching modify permission is missing. The constructor
 * takes the application module preferences from the user's module preference list and wraps three
 * sections of them in settings objects, then builds the tabs, each of which receives this panel.
 * The first tab shown is the popped jump target if it matches a TAB_ constant name, otherwise the
 * index saved in java.util.prefs when the dialog last closed.
 */
package com.norridex.cumulus.c6.prefs.ui.panels;

import com.norridex.common.utils.events.CloseEvent;
import com.norridex.common.utils.events.CloseListener;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.cumulus.UserContext;
import com.norridex.cumulus.c6.prefs.ui.panels.usersettings.AssetHandlingSetDefinitions;
import com.norridex.cumulus.c6.prefs.ui.panels.usersettings.Display;
import com.norridex.cumulus.c6.prefs.ui.panels.usersettings.General;
import com.norridex.cumulus.c6.prefs.ui.panels.usersettings.Printing;
import com.norridex.cumulus.c6.prefs.ui.panels.usersettings.Search;
import com.norridex.cumulus.prefs.CumulusApplicationDisplayPrefs;
import com.norridex.cumulus.prefs.CumulusApplicationGeneralPrefs;
import com.norridex.cumulus.prefs.CumulusApplicationSearchPrefs;
import com.norridex.cumulus.prefs.ModulePreferences;
import com.norridex.cumulus.prefs.ModulePreferencesList;
import com.norridex.cumulus.prefs.PackListener;
import com.norridex.cumulus.prefs.User;
import com.norridex.cumulus.utils.Str;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class UserSettings extends JPanel implements PackListener {
    private static final BundleHelper bundleHelper = BundleHelper.getInstance(UserSettings.class.getClassLoader(), "preferences");

    /* ui elements */
    private JTabbedPane tabbedPane;
    /**
     * These three stay null until initComponents creates them; prepareToSavePack checks each for
     * null, and destroy sets general back to null.
     */
    private General general = null;
    private Display display = null;
    private Search search = null;
    private AssetHandlingSetDefinitions assetHandlingSetDefinition;

    /* LRU */
    private Preferences preferencesLRU = Preferences.userNodeForPackage(this.getClass());
    /**
     * Key in the per-package java.util.prefs user node under which the selected tab index is
     * written on closing and read back when no jump target is given.
     */
    private static final String LRU_SELECTED_TAB = "LRU_SELECTED_USER_TAB";


    /* model */
    private com.norridex.cumulus.c6.prefs.ui.Preferences preferences;
    private User user;
    private ModulePreferences applicationPreferences;

    private CumulusApplicationGeneralPrefs generalSettings;
    private CumulusApplicationSearchPrefs searchSettings;
    private CumulusApplicationDisplayPrefs displaySettings;

    private ModulePreferencesList userModulePreferencesList;

    private Printing print;

    /**
     * These indices must follow the order in which initComponents adds the tabs, and their names
     * are the accepted jump targets, e.g. "TAB_SEARCH" selects index 2.
     */
    private static final int TAB_GENERAL = 0;
    private static final int TAB_DISPLAY = 1;
    private static final int TAB_SEARCH = 2;
    private static final int TAB_PRINT = 3;
    private static final int TAB_AHS = 4;

    /**
     * Maps each TAB_ constant name to its index; filled once by the static block below.
     */
    private static final Map<String, Integer> JUMP_TO_MANAGER = new HashMap<String, Integer>();

    static {
        Class<UserSettings> clazz = UserSettings.class;
        // getDeclaredFields also returns the private constants; only names starting with "TAB_"
        // are kept, so LRU_SELECTED_TAB and the other fields are skipped.
        Field[] fields = clazz.getDeclaredFields();

        String iconListPrefix = "TAB_";
        for (Field field : fields) {
            String sName = field.getName();

            if (sName.startsWith(iconListPrefix)) {
                try {
                    // getInt(null) reads the static value; if it throws, the name is left out of
                    // the map and a jump to it falls back to tab 0.
                    JUMP_TO_MANAGER.put(sName, field.getInt(null));
                } catch (SecurityException e) {
                } catch (IllegalAccessException e) {
                }
            }
        }
    }

    public UserSettings(com.norridex.cumulus.c6.prefs.ui.Preferences preferences, User user) {
        this.preferences = preferences;
        // On closing, the current tab index is stored so the next panel opens on it; 0 is stored
        // if no tabbed pane exists.
        this.preferences.addCloseListener(new CloseListener() {
            @Override
            public void closing(CloseEvent event) {
                UserSettings.this.preferencesLRU.putInt(LRU_SELECTED_TAB, UserSettings.this.tabbedPane != null ? UserSettings.this.tabbedPane.getSelectedIndex() : 0);
            }

            @Override
            public void closed(CloseEvent event) {}
        });
        this.user = user;

        userModulePreferencesList = user.getUserModulePreferencesList();
        // The user's application module preferences; each settings wrapper below wraps one
        // section, and this panel, which implements PackListener, is passed to each section
        // getter.
        applicationPreferences = userModulePreferencesList.createModulePreferences("com.norridex.application.cumulus", 0);
        generalSettings = new CumulusApplicationGeneralPrefs(applicationPreferences.getGeneralPrefs(this));
        searchSettings = new CumulusApplicationSearchPrefs(applicationPreferences.getSearchPrefs(this));
        displaySettings = new CumulusApplicationDisplayPrefs(applicationPreferences.getDisplayPrefs(this));

        // Must run last, because the tab panels are built with this panel once the settings
        // objects above exist.
        initComponents();
    }

    public ModulePreferencesList getUserModulePreferencesList() {
        return userModulePreferencesList;
    }

    public com.norridex.cumulus.c6.prefs.ui.Preferences getPreferences() {
        return preferences;
    }

    public CumulusApplicationGeneralPrefs getGeneralSettings() {
        return generalSettings;
    }

    public CumulusApplicationSearchPrefs getSearchSettings() {
        return searchSettings;
    }

    public CumulusApplicationDisplayPrefs getDisplaySettings() {
        return displaySettings;
    }

    /**
     * Panels that have been built push their state first, then each settings object's getPack is
     * called; the printing and asset handling panels are not called here.
     */
    public void prepareToSavePack() {
        if (display != null) display.prepareToSavePack();
        if (general != null) general.prepareToSavePack();
        if (search != null) search.prepareToSavePack();
        generalSettings.getPack();
        searchSettings.getPack();
        displaySettings.getPack();
    }

    public void packSaved() {
    }


    private void initComponents() {
        setLayout(new BorderLayout());
        // Read once before the tabs are built; a non-empty value overrides the saved tab index
        // below.
        String jumpTo = preferences.popJumpToTarget();

        tabbedPane = new JTabbedPane();
        tabbedPane.setMinimumSize(new Dimension(0, 0));

        // general tab
        general = new General(this);
        UserContext userContext = preferences.getCumulusSession().getUserContext();

        // check which settings must be disabled through the server trees instead of the modify_user_settings_xxx_permission
        boolean hasReplaceGeneralSettingsPermission = hasReplaceSettingsServerPermission(userContext, "$ReplaceUserSettingsPath/MoPr/[UID ]:[com.norridex.application.cumulus]/SOpG{d4c457e4-03c6-43ed-9186-66d56d277538}");
        boolean hasReplaceDisplaySettingsPermission = hasReplaceSettingsServerPermission(userContext, "$ReplaceUserSettingsPath/MoPr/[UID ]:[com.norridex.application.cumulus]/SDis{d4c457e4-03c6-43ed-9186-66d56d277538}");
        boolean hasReplaceSearchSettingsPermission = hasReplaceSettingsServerPermission(userContext, "$ReplaceUserSettingsPath/MoPr/[UID ]:[com.norridex.application.cumulus]/SSea{d4c457e4-03c6-43ed-9186-66d56d277538}");

        // $ModifyUserSettingsGeneral server permission presence checked
        if (hasReplaceGeneralSettingsPermission || !userContext.hasServerPermission("$ModifyUserSettingsGeneral")) {
            general.setChildsEnabled(false);
        }

        // display tab
        display = new Display(this);

        // check which settings must be disabled through the server trees instead of the modify_user_settings_xxx_permission
        // $ModifyUserSettingsDisplay server permission presence checked
        if (hasReplaceDisplaySettingsPermission || !userContext.hasServerPermission("$ModifyUserSettingsDisplay")) {
            display.setChildsEnabled(false);
        }

        // search tab
        search = new Search(this);

        // disable component if server permissions are not set appropriately
        if (hasReplaceSearchSettingsPermission || !userContext.hasServerPermission("$ModifyUserSettingsSearch")) {
            search.setChildsEnabled(false);
        }

        // print tab
        print = new Printing(this);

        // check which settings must be disabled through the server trees instead of the modify_user_settings_xxx_permission
        // assigned the same permissions as in the case of the general settings
        // $ModifyUserSettingsPrint server permission presence checked
        if (hasReplaceGeneralSettingsPermission || !userContext.hasServerPermission("$ModifyUserSettingsPrint")) {
            print.setChildsEnabled(false);
        }

        // asset handling set definition tab
        assetHandlingSetDefinition = new AssetHandlingSetDefinitions(this);

        // disable component if server permissions are not set appropriately
        if (hasReplaceGeneralSettingsPermission || !userContext.hasServerPermission("$ModifyUserSettingsAssetHandling")) {
            assetHandlingSetDefinition.setChildsEnabled(false);
        }

        // add tabs
        tabbedPane.addTab(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.tabs.general.label"), general);
        tabbedPane.addTab(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.tabs.display.label"), display);
        tabbedPane.addTab(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.tabs.search.label"), search);
        tabbedPane.addTab(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.tabs.printing.label"), print);
        tabbedPane.addTab(bundleHelper.getStringFromBundle("prefs.dialog.usersettings.tabs.assethandlingsetdefinitions.label", false), assetHandlingSetDefinition);
        setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
        add(tabbedPane);

        int jumpToPosition = 0;

        // Scans the map for an exact name match; a target with no match leaves the position at 0.
        if (!Str.isEmpty(jumpTo)) {
            Iterator<Map.Entry<String, Integer>> iterator = JUMP_TO_MANAGER.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<String, Integer> entry = iterator.next();
                String key = entry.getKey();

                if (key.equals(jumpTo)) {
                    jumpToPosition  = entry.getValue();
                    break;
                }
            }
        } else {
            // try retrieving the nth tab used (LRU)
            jumpToPosition = preferencesLRU.getInt(LRU_SELECTED_TAB, 0);
        }

        // Guards against a saved index from a different tab layout; an out-of-range value leaves
        // JTabbedPane on its first tab, and any exception from selection falls back to index 0.
        if (jumpToPosition >= 0 && jumpToPosition <= tabbedPane.getTabCount() - 1) {
            try {
                tabbedPane.setSelectedIndex(jumpToPosition);
            } catch (Exception e) {
                tabbedPane.setSelectedIndex(0);
            }
        }
    }

    /**
     * Prefix match over every server permission of the user; an empty collection gives false.
     */
    private boolean hasReplaceSettingsServerPermission(UserContext userContext, String path) {
        boolean hasReplaceGeneralPermission = false;
        Collection<String> serverPermissions = userContext.getServerPermissions();

        for (String serverPermission : serverPermissions) {
            if (serverPermission.startsWith(path)) {
                hasReplaceGeneralPermission = true;
                break;
            }
        }

        return hasReplaceGeneralPermission;
    }

    /**
     * Only the general tab is destroyed and released here; general must not be null, or this
     * throws.
     */
    public void destroy() {
        general.destroy();
        general = null;
    }

    /**
     * Returns -1 when no tabbed pane exists, otherwise the JTabbedPane's selected index.
     */
    public int getSelectedTab() {
        if(tabbedPane == null) {
            return -1;
        }
        return tabbedPane.getSelectedIndex();
    }

    /**
     * The index is passed through unchecked, so a value outside the tab range makes JTabbedPane
     * throw.
     */
    public void setSelectedTab(int tab) {
        if(tabbedPane != null) {
            tabbedPane.setSelectedIndex(tab);
        }
    }
}
