/*
 * Shows one catalog template's settings as three tabs (general options, record fields, category
 * fields), and all three edit the template's CatalogTemplateLayout. The constructor stores the
 * template, its layout and the owning preferences dialog, registers a close listener, then builds
 * the tabs, so the layout must be set before initComponents runs. When the dialog closes, the
 * selected tab index is saved in a per-package user Preferences node, and it is restored on the
 * next build. After destroy, setSelectedTab does nothing and getSelectedTab reports -1.
 */
package com.norridex.cumulus.c6.prefs.ui.panels.catalogtemplates;

import com.norridex.common.utils.events.CloseEvent;
import com.norridex.common.utils.events.CloseListener;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.widgets.delayedtabbedpane.DelayedTabbedPane;
import com.norridex.cumulus.c6.prefs.ui.panels.BaseSubView;
import com.norridex.cumulus.c6.prefs.ui.panels.CatalogTemplates;
import com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.tabs.CategoryFields;
import com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.tabs.RecordFields;
import com.norridex.cumulus.c6.prefs.ui.panels.catalogtemplates.tabs.General;
import com.norridex.cumulus.prefs.CatalogTemplate;
import com.norridex.cumulus.prefs.CatalogTemplateLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.prefs.Preferences;

import javax.swing.JPanel;

public class DefaultView extends JPanel implements BaseSubView {

    // i18n
    private final static BundleHelper bundleHelper = BundleHelper.getInstance(
        com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.DefaultView.class.getClassLoader(), "preferences");

    // persistance key ~LRU = last recently used
    private final static String LRU_SELECTED_TAB = "LRU_SELECTED_CATALOG_TEMPLATES_TAB";
    /**
     * The node is chosen by the runtime class's package, so a subclass in another package would
     * read and write a different node.
     */
    private Preferences preferencesLRU = Preferences.userNodeForPackage(getClass());

    // components
    private DelayedTabbedPane tabbedPane;

    /**
     * The main preferences dialog this view belongs to.
     */
    private com.norridex.cumulus.c6.prefs.ui.Preferences preferences;
    private CatalogTemplates catalogTemplates;

    // models
    private CatalogTemplate catalogTemplate;

    // GUI
    private General general;
    private CatalogTemplateLayout catalogTemplateLayout;
    private RecordFields recordFields;
    private CategoryFields categoryFields;

    public DefaultView(CatalogTemplates catalogTemplates,
        CatalogTemplate catalogTemplate) {

        this.catalogTemplates = catalogTemplates;

        // GUI
        this.catalogTemplate = catalogTemplate;
        // This must be read before initComponents, which hands this layout and its field lists to
        // the record and category field tabs.
        this.catalogTemplateLayout = catalogTemplate.getLayout();
        // models
        this.preferences = catalogTemplates.getPreferences();

        preferences.addCloseListener(new CloseListener() {
            public void closing(CloseEvent event) {
                // The close listener can run after destroy has cleared tabbedPane, so in that case
                // 0 is stored instead of failing.
                preferencesLRU.putInt(LRU_SELECTED_TAB, tabbedPane != null ? tabbedPane.getSelectedIndex() : 0);
            }

            public void closed(CloseEvent event) {
            }
        });

        initComponents();
    }

    public CatalogTemplate getCatalogTemplate() {
        return catalogTemplate;
    }

    public com.norridex.cumulus.c6.prefs.ui.Preferences getPreferences() {
        return preferences;
    }

    private void initComponents() {

        setLayout(new BorderLayout());

        // General reads the template through getCatalogTemplate, so catalogTemplate has to be
        // assigned before this call.
        this.general = new General(this);
        this.recordFields = new RecordFields(preferences, null, catalogTemplateLayout,
            catalogTemplateLayout.getCatalogRecordFieldList());
        this.categoryFields = new CategoryFields(preferences, null, catalogTemplateLayout,
            catalogTemplateLayout.getCatalogCategoryFieldList());

        // catalog panel
        tabbedPane = new DelayedTabbedPane();
        // A zero minimum size lets the surrounding layout shrink the tab pane below its preferred
        // size.
        tabbedPane.setMinimumSize(new Dimension(0, 0));
        tabbedPane.addTab(bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.defaultview.tabs.general.label"), general);
        tabbedPane.addTab(bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.defaultview.tabs.recordfields.label"), recordFields);
        tabbedPane.addTab(bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.defaultview.tabs.categoryfields.label"), categoryFields);
        // It is added without a constraint, so BorderLayout places it in the center and it fills
        // the panel.
        add(tabbedPane);

        // restore the stored tab only if it is still in range
        int idx = preferencesLRU.getInt(LRU_SELECTED_TAB, 0);
        // With three tabs only 0 to 2 pass, so a stored 5 or a negative value is skipped and the
        // pane keeps its default first-tab selection.
        if (idx >= 0 && idx <= tabbedPane.getTabCount() - 1) {
            try {
                tabbedPane.setSelectedIndex(idx);
            } catch (Exception e) {
                // Any failure while switching tabs falls back to the first tab.
                tabbedPane.setSelectedIndex(0);
            }
        }
    }

    public void destroy() {
        this.tabbedPane = null;
    }

    public int getSelectedTab() {
        if (tabbedPane == null) {
            return -1;
        }
        return tabbedPane.getSelectedIndex();
    }

    public void setSelectedTab(int tab) {
        if (tabbedPane != null) {
            // There is no range check here; the index is passed straight to the tab pane.
            tabbedPane.setSelectedIndex(tab);
        }

    }

    public void setChildsEnabled(boolean enabled) {

        // Each tab's whole component tree is toggled, not just the tab containers.
        ComponentHelper.setEnabledRecursive(general, enabled);
        ComponentHelper.setEnabledRecursive(recordFields, enabled);
        ComponentHelper.setEnabledRecursive(categoryFields, enabled);

    }

}
