/*
 * Builds a tabbed editor for one asset handling set. Each tab panel receives this view and reads
 * the shared set and preferences through its getters. The asset formats tab is supplied as a
 * DelayedActivator, so both its panel and the assetFormats field stay null until
 * createTabComponent runs. The selected tab index is saved to a per-user preference node when the
 * owning preferences object reports closing, and it is restored right after the tabs are built.
 */
package com.norridex.cumulus.c6.prefs.ui.panels.assethandlingsets;

import com.norridex.common.utils.events.CloseEvent;
import com.norridex.common.utils.events.CloseListener;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.widgets.delayedtabbedpane.DelayedActivator;
import com.norridex.common.utils.ui.swing.widgets.delayedtabbedpane.DelayedTabbedPane;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.c6.prefs.ui.panels.AssetHandlingSets;
import com.norridex.cumulus.c6.prefs.ui.panels.BaseSubView;
import com.norridex.cumulus.c6.prefs.ui.panels.assethandlingsets.tabs.AssetAccess;
import com.norridex.cumulus.c6.prefs.ui.panels.assethandlingsets.tabs.AssetFormats;
import com.norridex.cumulus.c6.prefs.ui.panels.assethandlingsets.tabs.Cataloging;
import com.norridex.cumulus.c6.prefs.ui.panels.assethandlingsets.tabs.Modules;
import com.norridex.cumulus.c6.prefs.ui.panels.assethandlingsets.tabs.Thumbnails;
import com.norridex.cumulus.c6.prefs.ui.utils.C;
import com.norridex.cumulus.c6.prefs.ui.utils.CI;
import com.norridex.cumulus.prefs.AssetHandlingSet;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.prefs.Preferences;

import javax.swing.JPanel;

@SuppressWarnings("serial")
public class DefaultView extends JPanel implements BaseSubView {
	private static final BundleHelper bundleHelper = BundleHelper.getInstance(DefaultView.class.getClassLoader(), "preferences");
	private static final String LRU_SELECTED_TAB = "LRU_SELECTED_AHS_TAB";

	/**
	 * Per-user node keyed by this class's package; it holds only the last selected tab index,
	 * stored under LRU_SELECTED_TAB.
	 */
	private Preferences preferencesLRU = Preferences.userNodeForPackage(getClass());

	private DelayedTabbedPane tabbedPane;
	private com.norridex.cumulus.c6.prefs.ui.Preferences preferences;
	private AssetHandlingSet assetHandlingSet;
	private Thumbnails thumbnails;
	private Cataloging cataloging;
	private AssetAccess assetAccess;
	private AssetFormats assetFormats;
	private Modules modules;
	private CumulusSession cumulusSession = new CumulusSession();
	/**
	 * Remembered so that the asset formats panel, if it is created after setChildsEnabled(false),
	 * also starts disabled.
	 */
	private boolean childsEnabled = true;

	public DefaultView(AssetHandlingSets assetHandlingSets, AssetHandlingSet assetHandlingSet) {
		this.preferences = assetHandlingSets.getPreferences();
		this.assetHandlingSet = assetHandlingSet;
		// The null check covers the time before initComponents and after destroy; in both cases
		// index 0 is stored.
		preferences.addCloseListener(new CloseListener() {

			public void closing(CloseEvent event) {
				preferencesLRU.putInt(LRU_SELECTED_TAB, tabbedPane != null ? tabbedPane.getSelectedIndex() : 0);
			}

			public void closed(CloseEvent event) {
			}
		});

		initComponents();
	}

	/**
	 * Forwards the state to each tab panel built so far. assetFormats is skipped while its tab has
	 * not been created; on creation it picks up the stored flag instead.
	 */
	public void setChildsEnabled(boolean value) {
		childsEnabled = value;
		thumbnails.setChildsEnabled(value);
		cataloging.setChildsEnabled(value);
		assetAccess.setChildsEnabled(value);
		if (assetFormats != null) {
			assetFormats.setChildsEnabled(value);
		}
		modules.setChildsEnabled(value);
	}

	public CumulusSession getCumulusSession() {
		return cumulusSession;
	}

	public com.norridex.cumulus.c6.prefs.ui.Preferences getPreferences() {
		return preferences;
	}

	public AssetHandlingSet getAssetHandlingSet() {
		return assetHandlingSet;
	}

	private void initComponents() {
		setLayout(new BorderLayout());

		// These panels are built before the pane so each can read this view's set and preferences.
		// The insertion order fixes the saved indices: thumbnails 0, cataloging 1, asset access 2,
		// asset formats 3, modules 4.
		thumbnails = new Thumbnails(this);
		cataloging = new Cataloging(this);
		modules = new Modules(this);
		assetAccess = new AssetAccess(this);

		tabbedPane = new DelayedTabbedPane();
		tabbedPane.setMinimumSize(new Dimension(0, 0));
		tabbedPane.addTab(bundleHelper.getStringFromBundle("prefs.dialog.assethandlingsets.defaultview.tabs.thumbnails.label"), thumbnails);
		tabbedPane.addTab(bundleHelper.getStringFromBundle("prefs.dialog.assethandlingsets.defaultview.tabs.cataloging.label"), cataloging);
		tabbedPane.addTab(bundleHelper.getStringFromBundle("prefs.dialog.assethandlingsets.defaultview.tabs.assetaccess.label"), assetAccess);
		tabbedPane.addTab(bundleHelper.getStringFromBundle("prefs.dialog.assethandlingsets.defaultview.tabs.assetformats.label"), new DelayedActivator() {
			@Override
			public Component createTabComponent() {
				// Builds the formats panel and applies a disabled state only when needed. It then
				// hands the panel to the modules tab, which was created earlier without it.
				assetFormats = new AssetFormats(DefaultView.this);
				if (!childsEnabled) {
					assetFormats.setChildsEnabled(childsEnabled);
				}
				modules.setAssetFormats(assetFormats);
				return assetFormats;
			}
		});
		tabbedPane.addTab(bundleHelper.getStringFromBundle("prefs.dialog.assethandlingsets.defaultview.tabs.modules.label"), modules);
		add(tabbedPane);

		// Restores the saved tab only if it is in range. With five tabs, a stored 3 selects asset
		// formats, while a stored 7 or -1 leaves the pane's default selection. If selecting
		// throws, the first tab is used instead.
		int idx = preferencesLRU.getInt(LRU_SELECTED_TAB, 0);
		if (idx >= 0 && idx <= tabbedPane.getTabCount() - 1) {
			try {
				tabbedPane.setSelectedIndex(idx);
			} catch (Exception e) {
				tabbedPane.setSelectedIndex(0);
			}
		}

		
	}

	/**
	 * Tears down the cataloging, thumbnails and asset access panels and drops the pane. Afterwards
	 * getSelectedTab returns -1 and setSelectedTab does nothing.
	 */
	public void destroy() {
		cataloging.destroy();
		thumbnails.destroy();
		assetAccess.destroy();
		tabbedPane = null;
	}

	/**
	 * Returns -1 once the pane has been dropped by destroy, which callers can tell apart from a
	 * real index.
	 */
	public int getSelectedTab() {
		if (tabbedPane == null) {
			return -1;
		}
		return tabbedPane.getSelectedIndex();
	}

	public void setSelectedTab(int tab) {
		if (tabbedPane != null) {
			tabbedPane.setSelectedIndex(tab);
		}
	}
	
	public static C getC() {
		return new CI();
	}
}
