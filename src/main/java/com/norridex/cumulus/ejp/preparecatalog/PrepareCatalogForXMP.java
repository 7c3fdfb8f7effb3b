/*
 * Runs the XMP preparation wizard for one multi-item collection, using four panels in a new
 * WizardManager. The first two panels come from genericpanels and, unlike the IPTC and EXIF
 * selectors, receive their description, header and please-wait texts from preparexmp bundle keys.
 * The last two come from xmppanels. The dialog is sized 500 by 400 and centred, as in the IPTC and
 * EXIF classes.
 */
package com.norridex.cumulus.ejp.preparecatalog;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.wizards.WizardDialog;
import com.norridex.common.utils.ui.swing.wizards.WizardManager;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.ejp.preparecatalog.genericpanels.AHSSelector;
import com.norridex.cumulus.ejp.preparecatalog.genericpanels.CatalogSelector;
import com.norridex.cumulus.ejp.preparecatalog.xmppanels.AHSChangeDescriptor;
import com.norridex.cumulus.ejp.preparecatalog.xmppanels.DoWorkPanel;

import java.awt.Frame;

public class PrepareCatalogForXMP {
	
	private static final BundleHelper bundleHelper = BundleHelper.getInstance(PrepareCatalogForXMP.class.getClassLoader());
	
	/**
	 * GUID_THUMBNAIL and GUID_FILE_FORMAT repeat the IPTC class's values, while XMP_FILTER_GUID is
	 * specific to this class.
	 */
	static public final GUID XMP_FILTER_GUID = new GUID("{814B7531-E7F0-11d5-B5E2-0050BAEBA6C7}");
	static public final GUID GUID_THUMBNAIL = new GUID("{AF4B2E0A-5F6A-11D2-8F20-0000C0E166DC}");
	static public final GUID GUID_FILE_FORMAT = new GUID("{af4b2e0d-5f6a-11d2-8f20-0000c0e166dc}");
	/**
	 * Of the key strings the IPTC and EXIF classes declare, only ID_FIELDS is declared here.
	 */
	static public final String ID_FIELDS = "ID_FIELDS";
	
	
	private MultiItemCollection multiItemCollection;
	
	public PrepareCatalogForXMP(MultiItemCollection multiItemCollection)
	{
		this.multiItemCollection = multiItemCollection;
	}
	
	public void go()
	{
		WizardManager wizardManager = new WizardManager();
		
		// The generic selectors take three bundle texts in this order: description, header, then
		// please-wait label; the AHS selector below uses the same order.
		wizardManager.add(new CatalogSelector(wizardManager, multiItemCollection, 
											  bundleHelper.getStringFromBundle("preparexmp.selectcatalog.title.description.label"),
											  bundleHelper.getStringFromBundle("preparexmp.selectcatalog.title.header.label"),
											  bundleHelper.getStringFromBundle("preparexmp.selectcatalog.pleasewait.label")));
		wizardManager.add(new AHSSelector(wizardManager, multiItemCollection,
				                          bundleHelper.getStringFromBundle("preparexmp.ahs.title.description.label"),
				                          bundleHelper.getStringFromBundle("preparexmp.ahs.title.header.label"),
				                          bundleHelper.getStringFromBundle("preparexmp.ahs.pleasewait.label")));
		wizardManager.add(new AHSChangeDescriptor(wizardManager, multiItemCollection));
		wizardManager.add(new DoWorkPanel(wizardManager, multiItemCollection));

		WizardDialog wizardDialog = new WizardDialog((Frame) null, true, bundleHelper.getStringFromBundle("preparexmp.dialog.title.label", false),wizardManager);
        wizardDialog.setSize(500, 400);
        ComponentHelper.centerWindow(wizardDialog);
        wizardDialog.setVisible(true);
	}

}
