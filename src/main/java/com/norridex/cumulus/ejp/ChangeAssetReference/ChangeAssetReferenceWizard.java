/*
 * Builds the two-page wizard and shows it: a settings page and a work page, both built around the
 * same WizardManager and selection pane. Constructing the object is what displays the dialog,
 * modal, without an owner frame, 600 by 500 and centered. STORE is the data-map key under which
 * WorkPanel looks up the settings.
 */
package com.norridex.cumulus.ejp.ChangeAssetReference;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.wizards.WizardDialog;
import com.norridex.common.utils.ui.swing.wizards.WizardManager;
import com.norridex.cumulus.ejp.ChangeAssetReference.panels.SettingsPanel;
import com.norridex.cumulus.ejp.ChangeAssetReference.panels.WorkPanel;
import com.norridex.cumulus.ui.MultiItemPane;

import java.awt.Frame;

public class ChangeAssetReferenceWizard {
	private static final BundleHelper bundleHelper = BundleHelper.getInstance(ChangeAssetReferenceEJP.class.getClassLoader());

	/**
	 * Constructor.
	 * @param multiItemPane MultiItemPane
	 */
	public ChangeAssetReferenceWizard(final MultiItemPane multiItemPane) {
		WizardManager wm = new WizardManager();

		// The settings panel is added before the work panel, which reads the settings found under
		// STORE.
		wm.add(new SettingsPanel(wm, multiItemPane));
		wm.add(new WorkPanel(wm, multiItemPane));

		WizardDialog wd = new WizardDialog((Frame) null, true,
                bundleHelper.getStringFromBundle("dialog.titel", true),
                wm);

        wd.setSize(600, 500);
        ComponentHelper.centerWindow(wd);
        wd.setVisible(true);
	}

	/**
	 * Map key for the SettingsPanel.Store that WorkPanel.initData casts and uses.
	 */
	public static final String STORE    = "STORE";

}
