/*
 * Runs the IPTC preparation wizard for one multi-item collection. go registers four panels from
 * the iptcpanels package with a new WizardManager, passing each the same manager and collection.
 * It then shows them in a WizardDialog sized 500 by 400 and centred on screen. The object holds
 * only the collection passed to the constructor, and a fresh instance is created for each menu
 * click.
 */
package com.norridex.cumulus.ejp.preparecatalog;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.wizards.WizardDialog;
import com.norridex.common.utils.ui.swing.wizards.WizardManager;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.ejp.preparecatalog.iptcpanels.AHSChangeDescriptor;
import com.norridex.cumulus.ejp.preparecatalog.iptcpanels.AHSSelector;
import com.norridex.cumulus.ejp.preparecatalog.iptcpanels.CatalogSelector;
import com.norridex.cumulus.ejp.preparecatalog.iptcpanels.DoWorkPanel;

import java.awt.Frame;

public class PrepareCatalogForIPTC {

    private static final BundleHelper bundleHelper = BundleHelper.getInstance(PrepareCatalogForIPTC.class.getClassLoader());

    /*
     * ========================================================
     * KEY CONSTANTS
     * ========================================================
     */
    static public final String ID_CATALOGS = "ID_CATALOGS";
    static public final String ID_FIELDS = "ID_FIELDS";
    static public final String ID_AHS = "ID_AHS";

    /**
     * Fixed public GUIDs; GUID_THUMBNAIL and GUID_FILE_FORMAT hold the same strings as the XMP
     * class's constants of those names, so an edit to one pair may need the other.
     */
    static public final GUID IPTC_FILTER_GUID = new GUID("{258F9CA0-901B-11d2-8E1D-008048FDADA5}");
    static public final GUID GUID_THUMBNAIL = new GUID("{AF4B2E0A-5F6A-11D2-8F20-0000C0E166DC}");
    static public final GUID GUID_FILE_FORMAT = new GUID("{af4b2e0d-5f6a-11d2-8f20-0000c0e166dc}");

    private MultiItemCollection multiItemCollection;

    public PrepareCatalogForIPTC(MultiItemCollection multiItemCollection) {
        this.multiItemCollection = multiItemCollection;
    }

    public void go() {
        WizardManager wizardManager = new WizardManager();

        // Panels are added in sequence: catalog choice, asset handling set choice, change
        // description, then the work step, all sharing one manager and collection.
        wizardManager.add(new CatalogSelector(wizardManager, multiItemCollection));
        wizardManager.add(new AHSSelector(wizardManager, multiItemCollection));
        wizardManager.add(new AHSChangeDescriptor(wizardManager, multiItemCollection));
        wizardManager.add(new DoWorkPanel(wizardManager, multiItemCollection));

        // The title comes from the bundle key prepareiptc.dialog.title.label, and the dialog has
        // no owner frame.
        WizardDialog wizardDialog = new WizardDialog((Frame) null, true, bundleHelper.getStringFromBundle("prepareiptc.dialog.title.label", false), wizardManager);
        wizardDialog.setSize(500, 400);
        ComponentHelper.centerWindow(wizardDialog);
        wizardDialog.setVisible(true);
    }
}
