/*
 * Runs the EXIF preparation wizard for one multi-item collection. go builds a WizardManager with
 * three panels, each given the same manager and collection, and shows them in a WizardDialog sized
 * 500 by 400 and centred on screen. The object holds only the collection passed to the
 * constructor, so a new instance is made for each menu click.
 */
package com.norridex.cumulus.ejp.preparecatalog;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.wizards.WizardDialog;
import com.norridex.common.utils.ui.swing.wizards.WizardManager;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.ejp.preparecatalog.exifpanels.CatalogChangesScannerPanel;
import com.norridex.cumulus.ejp.preparecatalog.exifpanels.CatalogSelector;
import com.norridex.cumulus.ejp.preparecatalog.exifpanels.DoWorkPanel;

import java.awt.Frame;

public class PrepareCatalogForEXIF {

    private static final BundleHelper bundleHelper = BundleHelper.getInstance(PrepareCatalogForEXIF.class.getClassLoader());

    /*
     * ========================================================
     * KEY CONSTANTS
     * ========================================================
     */
    static public final String ID_CATALOGS = "ID_CATALOGS";
    static public final String ID_FIELDS = "ID_FIELDS";
    static public final String ID_AHS = "ID_AHS";

    /**
     * A fixed public GUID, so any change must be matched by every reader of EXIF_FILTER_GUID.
     */
    static public final GUID EXIF_FILTER_GUID = new GUID("{C8581BE6-9CD8-484f-BED1-2D7D94EE3A2F}");

    private MultiItemCollection multiItemCollection;

    public PrepareCatalogForEXIF(MultiItemCollection multiItemCollection) {
        this.multiItemCollection = multiItemCollection;
    }

    public void go() {
        WizardManager wizardManager = new WizardManager();

        // Panels are added in this order: catalog selection, change scan, then the work panel, all
        // sharing the manager and collection.
        wizardManager.add(new CatalogSelector(wizardManager, multiItemCollection));
        wizardManager.add(new CatalogChangesScannerPanel(wizardManager, multiItemCollection));
        wizardManager.add(new DoWorkPanel(wizardManager, multiItemCollection));

        // The dialog has no owner frame; its title comes from the bundle key
        // prepareexif.dialog.title.label.
        WizardDialog wizardDialog = new WizardDialog((Frame) null, true, bundleHelper.getStringFromBundle("prepareexif.dialog.title.label", false), wizardManager);
        wizardDialog.setSize(500, 400);
        ComponentHelper.centerWindow(wizardDialog);
        wizardDialog.setVisible(true);
    }
}
