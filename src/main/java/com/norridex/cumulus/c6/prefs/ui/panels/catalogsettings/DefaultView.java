/*
 * Builds the settings panel for one catalog as a tabbed pane. The general, record-field and
 * category-field tabs are always created up front. For a remote connection to a CuDB engine
 * catalog, mirroring, permission-summary and statistics tabs are added as well, each built only
 * when first activated. The enabled state from setChildsEnabled is kept in a field so that tabs
 * built later can take it over. The selected tab index is written to user preferences when the
 * preferences window closes and is restored on construction if it is still in range.
 */
package com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings;

import com.norridex.common.utils.events.CloseEvent;
import com.norridex.common.utils.events.CloseListener;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.widgets.delayedtabbedpane.DelayedActivator;
import com.norridex.common.utils.ui.swing.widgets.delayedtabbedpane.DelayedTabbedPane;
import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.MultiRecordItemCollection;
import com.norridex.cumulus.Server;
import com.norridex.cumulus.c6.prefs.ui.panels.BaseSubView;
import com.norridex.cumulus.c6.prefs.ui.panels.CatalogSettings;
import com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.tabs.CatalogStatistics;
import com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.tabs.CategoryFields;
import com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.tabs.General;
import com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.tabs.Mirroring;
import com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.tabs.PermissionSummary;
import com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.tabs.RecordFields;
import com.norridex.cumulus.prefs.CatalogSettingsRoot;
import com.norridex.cumulus.usermanagement.AuthenticationManager;
import com.norridex.cumulus.utils.Configuration;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.prefs.Preferences;

import javax.swing.JPanel;

/**
 * Several tabs get this view itself as their context, and the getters below expose the catalog,
 * the settings objects and the flags computed in the constructor.
 */
public class DefaultView extends JPanel implements BaseSubView{
	/**
	 * Tab labels are looked up by key in the "preferences" bundle, loaded through this class's
	 * class loader.
	 */
	private static final BundleHelper bundleHelper = BundleHelper.getInstance(DefaultView.class.getClassLoader(), "preferences");

	// key to store the LRU selected tab index in application preferences
	private static final String LRU_SELECTED_TAB = "LRU_SELECTED_CATALOG_TAB";

	//Remember the last selected tab in a preference
    private Preferences preferencesLRU = Preferences.userNodeForPackage( this.getClass());

	/**
	 * Becomes null after destroy, which is why the close listener and the tab getter and setter
	 * check it first.
	 */
	private DelayedTabbedPane tabbedPane;

	private com.norridex.cumulus.c6.prefs.ui.Preferences preferences;
	private CatalogSettings catalogSettings;
	private CatalogSettingsRoot catalogSettingsRoot;
	private Catalog catalog;

	private General general;

	private RecordFields recordFields;

	private CategoryFields categoryFields;

	// created lazily, only for remote CuDB engine catalogs
	private Mirroring mirroring = null;

	// created lazily when its tab is activated
	private PermissionSummary permissionSummary = null;

	private CatalogStatistics catalogStatistics;

	/**
	 * Remembered so that the mirroring and permission-summary tabs, which are created lazily, can
	 * be disabled at creation if setChildsEnabled(false) ran before they existed.
	 */
	private boolean childsEnabled = true;

	/**
	 * Computed once, in the constructor, from the user context's "$ManageCatalogMirroring"
	 * permission for this catalog; it is not re-evaluated later.
	 */
	private boolean isMirroringAdmin = false;

    /**
     * True only when the engine GUID from the settings root's info equals GUID.UID_SELECTOR_CUE;
     * together with a remote connection it decides whether the extra tabs exist.
     */
    private final boolean isCuDBEngineCatalog;

	public DefaultView(com.norridex.cumulus.c6.prefs.ui.Preferences preferences, CatalogSettings catalogSettings, CatalogSettingsRoot catalogSettingsRoot, Catalog catalog) {
	    this.preferences = preferences;
		this.catalogSettings = catalogSettings;
		this.catalogSettingsRoot = catalogSettingsRoot;
		this.catalog = catalog;
		this.isMirroringAdmin = preferences.getCumulusSession().getUserContext().hasPermission("$ManageCatalogMirroring", catalog);
        this.isCuDBEngineCatalog = GUID.UID_SELECTOR_CUE.equals(catalogSettingsRoot.getInfo().getDatabaseEngine());

        // add a close listener in order to store last selected tab
        this.preferences.addCloseListener(new CloseListener(){
            @Override
            public void closing(CloseEvent e) {
                // Stores 0 instead of an index once destroy has cleared the tabbed pane, so a
                // later restore falls back to the first tab.
                preferencesLRU.putInt(LRU_SELECTED_TAB, tabbedPane != null ? tabbedPane.getSelectedIndex() : 0);
            }
            @Override
            public void closed(CloseEvent e) {}
        });
	    // Runs after the listener is registered; the listener reads tabbedPane only when the
	    // window closes, so building the tabs later is fine.
	    initComponents();
	}

	public com.norridex.cumulus.c6.prefs.ui.Preferences getPreferences(){
	    return this.preferences;
	}

	public boolean isLocalConnection() {
		return !catalog.getIsRemoteCatalog();
	}

	public Catalog getCatalog() {
		return catalog;
	}

	public CatalogSettingsRoot getCatalogSettingsRoot() {
		return catalogSettingsRoot;
	}

	public CatalogSettings getCatalogSettings(){
	    return this.catalogSettings;
	}

	/**
	 * Tab order matters because the stored index is positional: general is 0, record fields 1,
	 * category fields 2, and mirroring, when shown, is 3.
	 */
	private void initComponents(){
		setLayout(new BorderLayout());

		general = new General(this);
		recordFields = new RecordFields(preferences, catalog, catalogSettingsRoot, catalogSettingsRoot.getCatalogRecordFieldList());
		categoryFields = new CategoryFields(preferences, catalog, catalogSettingsRoot, catalogSettingsRoot.getCatalogCategoryFieldList());

		tabbedPane = new DelayedTabbedPane();

		// A zero minimum size lets the surrounding layout shrink the tab pane below the preferred
		// sizes of its tabs.
		tabbedPane.setMinimumSize(new Dimension(0,0));

		tabbedPane.addTab(bundleHelper.getStringFromBundle(
				"prefs.dialog.catalogsettings.defaultview.tabs.general.label"),	general);
		tabbedPane.addTab(bundleHelper.getStringFromBundle(
				"prefs.dialog.catalogsettings.defaultview.tabs.recordfields.label"), recordFields);
		tabbedPane.addTab(bundleHelper.getStringFromBundle(
				"prefs.dialog.catalogsettings.defaultview.tabs.categoryfields.label"), categoryFields);


        // Both conditions must hold; for a local connection or another engine only the three base
        // tabs exist, and no lazy tab fields are ever set.
        if(preferences.isRemoteConnection() && isCuDBEngineCatalog) {
    		// activate mirroring tab
    		tabbedPane.addTab(bundleHelper.getStringFromBundle(
    				"prefs.dialog.catalogsettings.defaultview.tabs.mirroring.label"), new DelayedActivator() {
    			// Called on first activation of the tab; the stored enabled flag is applied here
    			// because setChildsEnabled skips tabs that are still null.
    			public Component createTabComponent() {
    				mirroring = new Mirroring(DefaultView.this);
    	        	if(childsEnabled==false){
    	        		mirroring.setChildsEnabled(childsEnabled);
    	        	}
    				return mirroring;
    			}});

    		try {
    			// The permission-summary tab is added only when the session's user has the server
    			// permission "$UserAdmin"; an exception during this lookup leaves the tab out,
    			// while the mirroring tab stays.
    			MultiRecordItemCollection mric = preferences.getMultiRecordItemCollection();
    			if (mric.getCumulusSession().getUserContext().hasServerPermission ("$UserAdmin")) {
    				final Server server = mric.getServer();
    				final AuthenticationManager authenticationManager = AuthenticationManager.getAuthenticationManager (server);
    				tabbedPane.addTab (bundleHelper.getStringFromBundle ("prefs.dialog.catalogsettings.defaultview.tabs.permissionssummary.label"),
    						new DelayedActivator() {
    							public Component createTabComponent() {
    								permissionSummary = new PermissionSummary(DefaultView.this, authenticationManager);
    								if(childsEnabled==false){
    									permissionSummary.setChildsEnabled(childsEnabled);
    								}
    								return permissionSummary;
    							}
    						});
    			}
    		} catch (Exception e) {
    		}

    		//Statistics tab will only be shown, if property "PrefsUseAdvancedFieldView" is set to true
    		if(Configuration.getBooleanValue("PrefsUseAdvancedFieldView")) {
    			// The statistics panel is likewise created on first activation and kept in a field
    			// so that destroy can release it.
    			try {
    				tabbedPane.addTab(bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.defaultview.tabs.statistics.label"),new DelayedActivator() {
    					public Component createTabComponent() {
    						catalogStatistics = new CatalogStatistics(DefaultView.this);
    						return catalogStatistics;
    					}});
    			} catch (Exception e2) {}
    		}
        }

        // Added without a constraint, which BorderLayout treats as CENTER, so the tabs fill the
        // panel.
        add(tabbedPane);

		// retrieve the last selected tab index from application preferences
		int idx = this.preferencesLRU.getInt(LRU_SELECTED_TAB, 0);

		// only restore the saved tab index if it is still valid (because some tabs may not be shown any longer)
		if(idx >= 0 && idx <= tabbedPane.getTabCount() - 1) {
			// Example: if index 4 was saved while this catalog shows only three tabs, the range
			// check skips this block and the default first tab stays selected.
			try {
				// now set the correct tab index, but keep in mind that the tabs have already been initialized
				tabbedPane.setSelectedIndex(idx);
			}
			catch(Exception ex) {
				// If selecting the stored index throws, for instance while a lazy tab is being
				// built, the first tab is selected instead.
				tabbedPane.setSelectedIndex(0);
			}
		}
	}

	@Override
	public void destroy(){
		// After this, getSelectedTab returns -1 and setSelectedTab does nothing; only the lazy
		// tabs that were actually created get their own destroy call.
		tabbedPane = null;
		if (mirroring!=null) mirroring.destroy();
		if (permissionSummary!=null) permissionSummary.destroy();
		if (catalogStatistics!=null) catalogStatistics.destroy();
	}

	/**
	 * Returns -1 as a sentinel once the view has been destroyed.
	 */
	public int getSelectedTab(){
		if (tabbedPane == null)
			return -1;
		return tabbedPane.getSelectedIndex();
	}

	public void setSelectedTab( int theTab){
		if (tabbedPane != null)
			tabbedPane.setSelectedIndex( theTab);
	}

	public boolean isMirroringAdmin(){
	    return this.isMirroringAdmin;
	}

	/**
	 * Eager tabs are switched recursively through ComponentHelper, lazy tabs only if they already
	 * exist; the flag is stored first so tabs created later follow it.
	 */
	@Override
	public void setChildsEnabled(boolean value){
		this.childsEnabled = value;
		ComponentHelper.setEnabledRecursive( general, value);
		ComponentHelper.setEnabledRecursive( recordFields, value);
		ComponentHelper.setEnabledRecursive( categoryFields, value);
		if (mirroring!=null) mirroring.setChildsEnabled(value);
		if (permissionSummary!=null) permissionSummary.setChildsEnabled(value);
	}

    /**
     * Exposes the engine check made in the constructor.
     */
    public boolean isCuDBEngineCatalog() {
        return isCuDBEngineCatalog;
    }
}
