/*
 * Base wizard panel that supplies localized default labels for the next, previous and cancel
 * buttons; the XMP panels override the next label.
 */
package com.norridex.cumulus.ejp.preparecatalog.panels;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.wizards.WizardPanel;

public abstract class DefaultWizardPanel extends WizardPanel {

    /**
     * One helper, loaded through this class's class loader, shared by every subclass for string
     * lookups.
     */
    protected static final BundleHelper bundleHelper = BundleHelper.getInstance(DefaultWizardPanel.class.getClassLoader());

    public String getNextButtonLabel() {
        return bundleHelper.getStringFromBundle("prepareiptc.defaults.next");
    }

    public String getPreviousButtonLabel() {
        return bundleHelper.getStringFromBundle("prepareiptc.defaults.previous");
    }

    public String getCancelButtonLabel() {
        return bundleHelper.getStringFromBundle("prepareiptc.defaults.cancel");
    }
}
