/*
 * Launches the web album wizard on a pane that has a selection. The constructor keeps the EJP and
 * the pane, and go builds a wizard with the WebAlbumGeneral panel first and DoWorkPanel second,
 * then shows it in a 650 by 600 centred dialog. SETTINGS and PROJECT name the wizard data entries
 * that DoWorkPanel reads.
 */
package com.norridex.cumulus.ejp.webalbum;

import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.wizards.WizardDialog;
import com.norridex.common.utils.ui.swing.wizards.WizardManager;
import com.norridex.cumulus.ejp.webalbum.panels.DoWorkPanel;
import com.norridex.cumulus.ejp.webalbum.panels.WebAlbumGeneral;
import com.norridex.cumulus.ui.MultiItemPane;
import com.norridex.cumulus.utils.LanguageManager;

import java.awt.Frame;
import java.util.Locale;

import org.apache.log4j.Logger;

/**
 * Opens the web album wizard for the selected items.
 */
public class WebAlbumApplication
{
	private static final Logger log = Logging.getLogger(WebAlbumApplication.class);

	/**
	 * Resolved once, when the class loads, from the JVM default locale; a later change to the
	 * default locale does not update it.
	 */
	public static final int CUMULUS_LANGUAGE_ID = LanguageManager.getCumulusLanguageId(Locale.getDefault());

	private BundleHelper bundleHelper;
    private MultiItemPane multiItemPane;
    public static final String ID_TO_MERGE = "ID_TO_MERGE";

	public static final String SETTINGS = "SETTINGS";
	public static final String PROJECT = "PROJECT";

	private WebAlbumEJP webAlbumEJP;

	public WebAlbumApplication(WebAlbumEJP webAlbumEJP, MultiItemPane multiItemPane)
	{
		this.webAlbumEJP = webAlbumEJP;
		// The bundle is looked up through this class's class loader, and go takes the dialog title
		// from it.
		bundleHelper = BundleHelper.getInstance(getClass().getClassLoader());
        this.multiItemPane = multiItemPane;
	}

    /**
     * Builds the wizard and shows it.
     */
    public void go()
    {
		WizardManager wizardManager = new WizardManager();

        //== add panels to WizardManager here:
        wizardManager.add(new WebAlbumGeneral(webAlbumEJP, wizardManager, multiItemPane));
		// DoWorkPanel is added last: its initData starts the copy with the SETTINGS and PROJECT
		// entries of the wizard data map, and it never allows a step back, so it has to follow any
		// panel that supplies those entries.
		wizardManager.add(new DoWorkPanel(wizardManager, multiItemPane));

        //== new WizardDialog, and open it:
		WizardDialog wizardDialog = new WizardDialog((Frame)null, true, bundleHelper.getStringFromBundle("dialog.title.label", false), wizardManager);
		wizardDialog.setSize(650, 600);
		ComponentHelper.centerWindow(wizardDialog);
		wizardDialog.setVisible(true);
	}
}
