/*
 * Plugs the web album into the host application. initialize registers this object with the general
 * EJP registry and, if the menu bar has the item with ID 2001, attaches a handler. The handler
 * opens a WebAlbumApplication on the last focused record pane when that pane has a selection, and
 * shows a message otherwise. getPreferencePanel supplies a page with one check box that reads and
 * writes KEY_LOAD_LAST_USED_PROJECT in the preferences Pack. getSkinRootDirectory derives a
 * directory from the EJP context location, and getID returns the runtime class name.
 */
package com.norridex.cumulus.ejp.webalbum;

import com.norridex.common.utils.helper.PermissionHelper;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.Pack;
import com.norridex.cumulus.ejp.AbstractEJP;
import com.norridex.cumulus.ejp.EJPContext;
import com.norridex.cumulus.modules.RegistryManager;
import com.norridex.cumulus.modules.ejpregistries.EJPPreferencePanel;
import com.norridex.cumulus.modules.ejpregistries.general.GeneralEJP;
import com.norridex.cumulus.ui.Application;
import com.norridex.cumulus.ui.CollectionWindow;
import com.norridex.cumulus.ui.MenuItem;
import com.norridex.cumulus.ui.MultiItemPane;
import com.norridex.cumulus.ui.event.ActionHandler;
import com.norridex.cumulus.utils.JPack;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * WebAlbum EJP
 */
public class WebAlbumEJP extends AbstractEJP implements GeneralEJP
{
	private static final BundleHelper bundleHelper = BundleHelper.getInstance(WebAlbumEJP.class.getClassLoader());

	/**
	 * Key under which the check box state is kept, written as 1 for checked and 0 for unchecked;
	 * the panel treats any stored value above zero as checked.
	 */
	public static final int KEY_LOAD_LAST_USED_PROJECT = JPack.buildKey("LluP");
	/**
	 * Set in initialize; the menu handler gets the current collection window from it, so it is
	 * null until initialize has run.
	 */
	private Application application = null;

	/**
	 * EJP name
	 *
	 * @return EJP name
	 */
	public String getName()
	{
		return "WebAlbumEJP";
	}


	//
	// Skin location
	//

	/**
	 * Returns the directory that contains the file at the EJP context location.
	 *
	 * @return The directory name
	 */
	public File getSkinRootDirectory()
	{
		// The URL's file part is treated as a file path and its parent is returned; for a location
		// whose file part is /x/y/webalbum.jar the result is /x/y.
		URL urlLocation = context.getLocation();
		String urlFile = urlLocation.getFile();
		return new File(urlFile).getParentFile();
	}

	/**
	 * Returns the EJP ID
	 */
	public String getID()
    {
		// Uses the runtime class, so a subclass reports its own name rather than this one.
		return this.getClass().getName();
	}

	/**
	 * initialize the EJP object
	 *
	 * @param context passed in EJP context
	 */
	public void initialize(EJPContext context)
    {
		super.initialize(context);
        application = Application.getInstance();

		//== Register this EJP with the general EJP registry:
		RegistryManager.getInstance().getGeneralEJPRegistry().register(this);

        //== set listener on menu item 2001
        Application instance = Application.getInstance();
        MenuItem menuItem = instance.getMenuBar().findMenuItem(2001);
        if (menuItem != null)
        {
            menuItem.setActionHandler(new ActionHandler()
            {
                public void handleAction(ActionEvent event)
                {
                    // The pane is looked up by the last focused record item pane ID and cast to
                    // MultiItemPane; a lookup that yields null and a selection count of zero both
                    // lead to the no-selection message.
                    CollectionWindow collectionWindow = application.getCurrentCollectionWindow();
                    MultiItemPane multiItemPane = (MultiItemPane)collectionWindow.getPane(collectionWindow.getLastFocusedRecordItemPaneID());

                    if (multiItemPane != null && multiItemPane.getSelectedItemCount() > 0)
                    {
                        // WebAlbumEJP.this passes the outer EJP rather than the anonymous handler.
                        WebAlbumApplication webAlbum = new WebAlbumApplication(WebAlbumEJP.this, multiItemPane);
                        webAlbum.go();
                    }
                    else
                    {
                        JOptionPane.showMessageDialog(null, bundleHelper.getStringFromBundle("error.noselection"));
                    }
                }
            });
            // The menu item is registered with the SomeSelection mode, and the handler still
            // checks the selection itself and reports an empty one.
            PermissionHelper.getInstance().registerMenuItem(menuItem, PermissionHelper.SelectionMode.SomeSelection);
        }
	}

	public EJPPreferencePanel getPreferencePanel()
	{
		return new EJPPreferencePanel()
		{
			// Holds the Pack passed to the last getPanel call; savePreferences writes to it, so
			// getPanel must have run before savePreferences.
			Pack p;
			private JCheckBox autoLoadLastProject;

			public Icon getIcon()
			{
				return bundleHelper.getImageIconFromBundle("prefs.icon");
			}

			public String getName()
			{
				return bundleHelper.getStringFromBundle("prefs.item.label");
			}

			public JPanel getPanel(Pack prefsPack)
			{
				p = prefsPack;
				// This local panel hides the field p for the rest of the method, so the line above
				// is the only place the field is set, and every later p here is the JPanel.
				JPanel p = new JPanel(new GridBagLayout());
				boolean aBoolean = false;
				try
				{
					// If the key cannot be read, the CumulusException is ignored and the box
					// starts unchecked; a stored 1 gives checked, while 0 or a negative value
					// gives unchecked.
					aBoolean = prefsPack.getInt(KEY_LOAD_LAST_USED_PROJECT) > 0;
				}
				catch (CumulusException e)
				{
				}
				autoLoadLastProject = new JCheckBox(bundleHelper.getStringFromBundle("prefs.autoload.label"), aBoolean);

				// Placed at column 0, row 1, filling the width with no vertical weight.
				p.add(autoLoadLastProject, new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

				p.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0), BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("prefs.border.startup"))));
				return p;
			}

			public void savePreferences()
			{
				p.putInt(KEY_LOAD_LAST_USED_PROJECT, autoLoadLastProject.isSelected() ? 1 : 0);
			}
		};
	}

}
