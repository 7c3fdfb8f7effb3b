/*
 * Hooks an IPTC editing dialog into the host application. On initialize it rebinds one predefined
 * main-menu item and adds a context-menu listener that rebinds one item in every context menu that
 * isn't for the categories pane. Both handlers open IPTCWindow on a MultiItemPane of the current
 * collection window, using strings from the shared bundle. Each rebound item is registered with
 * PermissionHelper under SomeSelection. Both handlers read the application field, so initialize
 * must run before any of them fires.
 */
package com.norridex.cumulus.ejp.iptc;

import com.norridex.common.utils.helper.PermissionHelper;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.ejp.AbstractEJP;
import com.norridex.cumulus.ejp.EJPContext;
import com.norridex.cumulus.ui.Application;
import com.norridex.cumulus.ui.CollectionWindow;
import com.norridex.cumulus.ui.Menu;
import com.norridex.cumulus.ui.MenuItem;
import com.norridex.cumulus.ui.MultiItemPane;
import com.norridex.cumulus.ui.event.ActionHandler;
import com.norridex.cumulus.ui.events.ContextMenuEventObject;
import com.norridex.cumulus.ui.events.ContextMenuListener;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

/**
 * EJP for the IPTC window.
 * Replaces the action of a predefined menu item so that it opens the IPTC window.
 * Hooks the IPTC window into the item context menu.
 */
public class IPTCWindowEJP extends AbstractEJP {

	private static final BundleHelper bundleHelper = BundleHelper.getInstance(IPTCWindowEJP.class.getClassLoader());

	/**
	 * Id of the EJP.
	 */
	public static final String IPTC_EJP_ID = "com.norridex.cumulus.ejp.iptceditor";

	private Application application = null;

    @Override
	public String getID() {
		return IPTC_EJP_ID;
	}

    @Override
	public String getName() {
		return "IPTC Window";
	}


    @Override
	public void initialize(final EJPContext context) {
		super.initialize(context);
		// The anonymous handlers below read this field when they fire, so they depend on
		// initialize having set it first.
		application = Application.getInstance();

		// When the item can't be found, the menu-bar hook is skipped without notice, but the
		// context-menu listener is still installed.
		MenuItem predefinedItem = application.getMenuBar().findMenuItem(2008);
		if (predefinedItem != null) {
			predefinedItem.setActionHandler(new ActionHandler() {
				public void handleAction(ActionEvent event) {
					// get current main Collection Window
					CollectionWindow collectionWindow = application.getCurrentCollectionWindow();
					if (collectionWindow != null) {
						GUID focusedPaneID = collectionWindow.getFocusedPaneID();
						// The categories pane is excluded because the focused pane is cast to
						// MultiItemPane next; in that case nothing opens and no message is shown.
						if (!CollectionWindow.PANE_ID_CATEGORIES.equals(focusedPaneID)) {
							MultiItemPane multiItemPane = (MultiItemPane)collectionWindow.getPane(focusedPaneID);
							IPTCWindow win = new IPTCWindow(null, false,bundleHelper.getStringFromBundle("iptc.dialog.title.label", false), multiItemPane);
							win.showDialogAndKeepMinimumSize();
						}
					} else {
						// The error message appears only when there is no current collection
						// window, not when the categories pane has focus.
						JOptionPane.showMessageDialog(null,bundleHelper.getStringFromBundle("iptc.dialog.error.selectrecord.label", false));					}
				}
			});
            PermissionHelper.getInstance().registerMenuItem(predefinedItem, PermissionHelper.SelectionMode.SomeSelection);
        }

		application.addContextMenuListener(new ContextMenuListener<Application>() {

			public void contextMenuCreated(ContextMenuEventObject<Application> event) {
				// Captured as final so that the handler opens the pane this menu was built for,
				// even if focus moves before the click.
				final GUID paneID = event.getPaneID();

				if (!CollectionWindow.PANE_ID_CATEGORIES.equals(paneID)) {
					Menu contextMenu = event.getMenu();

					MenuItem menuItem = contextMenu.findMenuItem(2018);
					if (menuItem != null) {
						// Explicitly enabled before the handler is attached and the item is
						// registered with PermissionHelper.
						menuItem.setEnabled(true);
						menuItem.setActionHandler(new ActionHandler(){
							public void handleAction(ActionEvent e) {
								MultiItemPane multiItemPane = (MultiItemPane)application.getCurrentCollectionWindow().getPane(paneID);
								// Unlike the menu-bar handler, this one checks the selection and
								// shows the error message when no item is selected.
								if ( multiItemPane.getSelectedItemCount() > 0 ) {
									IPTCWindow win = new IPTCWindow(null,false,bundleHelper.getStringFromBundle("iptc.dialog.title.label", false), multiItemPane);
									win.showDialogAndKeepMinimumSize();
								} else {
									JOptionPane.showMessageDialog(null,bundleHelper.getStringFromBundle("iptc.dialog.error.selectrecord.label", false));
								}
							}
						});
                        PermissionHelper.getInstance().registerMenuItem(menuItem, PermissionHelper.SelectionMode.SomeSelection);
                    }
				}
			}

			// Nothing was created per menu, so there is nothing to release here.
			public void contextMenuDeleted(ContextMenuEventObject<Application> event) {
			}
		});
	}

}
