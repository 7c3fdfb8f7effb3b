/*
 * Gives the web album wizard panels their next, previous and cancel button labels, each looked up
 * by a fixed key through one shared bundle helper; subclasses get these labels unless they
 * override the getters.
 */
package com.norridex.cumulus.ejp.webalbum.panels;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.wizards.WizardPanel;

public abstract class DefaultWizardPanel extends WizardPanel {

    /**
     * Static and not final, so all subclasses share this one helper, and reassigning it changes
     * the labels of every panel.
     */
    protected static BundleHelper bundleHelper = BundleHelper.getInstance(DefaultWizardPanel.class.getClassLoader());

	/**
	 * @see WizardPanel#getNextButtonLabel()
	 */
	public String getNextButtonLabel() {
		return bundleHelper.getStringFromBundle("defaults.next"); //$NON-NLS-1$
	}

	/**
	 * @see WizardPanel#getPreviousButtonLabel()
	 */
	public String getPreviousButtonLabel() {
		return bundleHelper.getStringFromBundle("defaults.previous"); //$NON-NLS-1$
	}

	/**
	 * @see WizardPanel#getCancelButtonLabel()
	 */
	public String getCancelButtonLabel() {
		return bundleHelper.getStringFromBundle("defaults.cancel"); //$NON-NLS-1$
	}
}
