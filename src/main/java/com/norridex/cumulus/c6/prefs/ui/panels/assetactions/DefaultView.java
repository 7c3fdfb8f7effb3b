/*
 * Shows one asset action as a two-tab panel, general and asset process, with both tabs built from
 * the owning AssetActions panel and the action. The selected tab index is saved to a
 * java.util.prefs user node when the dialog preferences fire closing. It is restored when the
 * components are built, so each new view reopens on the last tab used. setChildsEnabled and
 * destroy forward to both children.
 */
package com.norridex.cumulus.c6.prefs.ui.panels.assetactions;

import com.norridex.common.utils.events.CloseEvent;
import com.norridex.common.utils.events.CloseListener;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.widgets.delayedtabbedpane.DelayedTabbedPane;
import com.norridex.cumulus.c6.prefs.ui.panels.AssetActions;
import com.norridex.cumulus.c6.prefs.ui.panels.BaseSubView;
import com.norridex.cumulus.c6.prefs.ui.panels.assetactions.tabs.AssetProcess;
import com.norridex.cumulus.c6.prefs.ui.panels.assetactions.tabs.General;
import com.norridex.cumulus.prefs.AssetAction;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.prefs.Preferences;

import javax.swing.JPanel;

public class DefaultView extends JPanel implements BaseSubView {
    private static final BundleHelper bundleHelper = BundleHelper.getInstance(DefaultView.class.getClassLoader(), "preferences");
    /* LRU */
    private static final String LRU_SELECTED_TAB = "LRU_SELECTED_AA_TAB";
    private Preferences preferencesLRU = Preferences.userNodeForPackage(this.getClass());
    private DelayedTabbedPane tabbedPane;
    /* model */
    private com.norridex.cumulus.c6.prefs.ui.Preferences preferences;
    /* children */
    private General general;
    private AssetProcess assetProcess;
    private boolean childrenEnabled = true;

    private AssetAction assetAction;
    private AssetActions assetActions;

    /* constructor */
    public DefaultView(AssetActions assetActions, AssetAction assetAction) {
        this.assetActions = assetActions;
        this.preferences = assetActions.getPreferences();
        this.assetAction = assetAction;
        // Registered before initComponents, so the listener checks tabbedPane for null and stores
        // 0 in that case, including after destroy has cleared it.
        this.preferences.addCloseListener(new CloseListener() {
            @Override
            public void closing(CloseEvent event) {
                preferencesLRU.putInt(LRU_SELECTED_TAB, tabbedPane != null ? tabbedPane.getSelectedIndex() : 0);
            }

            @Override
            public void closed(CloseEvent event) {
            }
        });

        initComponents();
    }

    @Override
    public void setChildsEnabled(boolean value) {
        childrenEnabled = value;
        // Both children must exist, which holds once the constructor has run initComponents.
        general.setChildsEnabled(value);
        assetProcess.setChildsEnabled(value);
    }

    public com.norridex.cumulus.c6.prefs.ui.Preferences getPreferences() {
        return preferences;
    }

    /* ui elements */

    private void initComponents() {
        setLayout(new BorderLayout());
        general = new General(assetActions, assetAction);
        assetProcess = new AssetProcess(assetActions, assetAction);
        tabbedPane = new DelayedTabbedPane();
        tabbedPane.setMinimumSize(new Dimension(0, 0));

        tabbedPane.addTab(bundleHelper.getStringFromBundle("prefs.dialog.assetactions.defaultview.tabs.general.label"), general);
        tabbedPane.addTab(bundleHelper.getStringFromBundle("prefs.dialog.assetactions.defaultview.tabs.assetprocess.label"), assetProcess);

        add(tabbedPane);

        // The saved index is shared by every DefaultView through the same key; for example, a
        // stored 5 with two tabs fails the range check and the pane stays on its first tab.
        int idx = preferencesLRU.getInt(LRU_SELECTED_TAB, 0);

        // avoid as many errors / exceptions as possible
        // e.g. if tabs numbers have been changed
        if (idx >= 0 && idx <= tabbedPane.getTabCount() - 1)
            try {
                tabbedPane.setSelectedIndex(idx);
            } catch (Exception e) {
                tabbedPane.setSelectedIndex(0);
            }
    }

    @Override
    public void destroy() {
        general.destroy();
        assetProcess.destroy();
        // Clearing the pane makes getSelectedTab return -1 and setSelectedTab do nothing
        // afterwards.
        tabbedPane = null;
    }

    public int getSelectedTab() {
        if (tabbedPane == null) {
            return -1;
        }
        return tabbedPane.getSelectedIndex();
    }

    /**
     * The index is not range-checked here, so an out-of-range value reaches the pane as is.
     */
    public void setSelectedTab(int tab) {
        if (tabbedPane != null) {
            tabbedPane.setSelectedIndex(tab);
        }
    }
}
