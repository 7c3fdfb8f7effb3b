/*
 * Wires two application menu items to the editing of record asset references. On initialize, the
 * item found by id 2006 gets this object as its handler, and handleAction opens the wizard for the
 * selection in the last focused record pane. The item found by id 2020 gets an anonymous handler
 * that lets the user pick one file and points the first selected record's asset reference at it.
 * The file chooser is created on first use and kept in a field, so later calls reuse it and its
 * state. getAssetRefPart returns the part of a reference that matches the running platform, or
 * null when it can't be read.
 */
package com.norridex.cumulus.ejp.ChangeAssetReference;

import com.norridex.common.utils.generic.OSTools;
import com.norridex.common.utils.helper.PermissionHelper;
import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.ejp.AbstractEJP;
import com.norridex.cumulus.ejp.EJPContext;
import com.norridex.cumulus.fieldvalue.AssetReference;
import com.norridex.cumulus.fieldvalue.AssetReferencePart;
import com.norridex.cumulus.ui.Application;
import com.norridex.cumulus.ui.CollectionWindow;
import com.norridex.cumulus.ui.MenuItem;
import com.norridex.cumulus.ui.MultiItemPane;
import com.norridex.cumulus.ui.event.ActionHandler;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public class ChangeAssetReferenceEJP extends AbstractEJP implements ActionHandler 
{
	/**
	 * Bundle loaded through this class's class loader; it supplies the dialog labels and error
	 * messages.
	 */
	private static final BundleHelper bundleHelper = BundleHelper.getInstance(ChangeAssetReferenceEJP.class.getClassLoader());
	
	/** The log writer. */
	private static final Logger log = Logging.getLogger(ChangeAssetReferenceEJP.class);

	/**
	 * Stays null until the single-file action first runs, then is reused, so the chooser keeps its
	 * current directory between calls.
	 */
	private JFileChooser fileChooser = null;
	
	public ChangeAssetReferenceEJP()
	{
		super();
	}

	/**
	 * @see com.norridex.cumulus.ejp.AbstractEJP#getID()
	 */
	public String getID()
	{
		return "com.norridex.cumulus.ejp.ChangeAssetReferenceEJP";
	}

	/**
	 * @see com.norridex.cumulus.ejp.AbstractEJP#getName()
	 */
	public String getName()
	{
		return "Change Asset ReferenceInfo";
	}

	/**
	 * @see com.norridex.cumulus.ejp.AbstractEJP#initialize(EJPContext)
	 */
	public void initialize(EJPContext context)
	{
		super.initialize(context);
		
		Application instance = Application.getInstance();
		
		PermissionHelper permissionHelper = PermissionHelper.getInstance();
		
		// Each menu item is wired only if the menu bar finds it; a missing item is skipped without
		// any message.
		MenuItem menuItem = instance.getMenuBar().findMenuItem(2006);
		
		if (menuItem != null)
		{
			menuItem.setActionHandler(this);

			// Enablement is tied to both permission names, the SomeSelection mode and the asset
			// reference field GUID.
			permissionHelper.registerMenuItem(
				menuItem,
				new String[] { "$ModifyItem", "$ModifyItemAssetReference" },
				PermissionHelper.SelectionMode.SomeSelection, 
				0,
				null,
				new GUID[] { GUID.UID_REC_ASSET_REFERENCE },
				false);
		}
		
		MenuItem menuItemSingleFile = instance.getMenuBar().findMenuItem(2020);
		
		if (menuItemSingleFile != null)
		{
			menuItemSingleFile.setActionHandler(new ActionHandler() {
				
				public void handleAction(ActionEvent event)
				{
					// get current collection window and selected item
					CollectionWindow collectionWindow = instance.getCurrentCollectionWindow();
					// Uses the last focused record pane, as handleAction does, so the action
					// still applies when another pane currently holds focus.
					MultiItemPane multiItemPane = (MultiItemPane) collectionWindow.getPane(collectionWindow.getLastFocusedRecordItemPaneID());
					
					// With nothing selected this action does nothing, unlike handleAction, which
					// shows an error.
					if (multiItemPane.getSelectedItemCount() > 0) {
						MultiItemCollection multiItemCollection = multiItemPane.getMultiItemCollection();
						// Only the first selected record is used: getSelection(0, 1) yields one ID
						// starting at index 0.
						Item item = multiItemCollection.getItemByID(multiItemPane.getSelection(0, 1).get(0));
						
						if (fileChooser == null) {
							fileChooser = new JFileChooser();
						}
						
						// Reset on each call because the chooser instance is shared across calls.
						fileChooser.setMultiSelectionEnabled(false);
						
						if (fileChooser.showDialog(null, bundleHelper.getStringFromBundle("simple.dialog.browse")) == JFileChooser.APPROVE_OPTION) {
							File file = fileChooser.getSelectedFile();
							if (file == null) {
								return;
							}
							
							// A chosen file that does not exist is ignored without a message.
							if (file.exists()) {
								try {
									// Set, save, then updateAssetReference; if any step throws,
									// the error is logged and shown with the exception text, and
									// steps already done are not undone.
									item.setAssetReferenceValue(GUID.UID_REC_ASSET_REFERENCE, new AssetReference(item.getCumulusSession(), file.getAbsolutePath(), ""));
									item.save();
									item.updateAssetReference();
								} catch(Exception e) {
									log.error(e.getMessage(), e);
									JOptionPane.showMessageDialog(null, bundleHelper.getStringFromBundle("simple.error.generic", false, new Object[] { e.getMessage() }));
								}
							}
						}
					}
				}
			});

			// Registered in ExactMatch mode with a count of 1, which fits the handler using only
			// one selected record.
			permissionHelper.registerMenuItem(
					menuItemSingleFile,
					new String[] { "$ModifyItem", "$ModifyItemAssetReference" },
					PermissionHelper.SelectionMode.ExactMatch,
					1
			);
		}
	}
	/**
	 * @see com.norridex.cumulus.ui.event.ActionHandler#handleAction(ActionEvent)
	 */
	public void handleAction(ActionEvent actionCommand)
	{
		CollectionWindow collectionWindow = Application.getInstance().getCurrentCollectionWindow();
		MultiItemPane multiItemPane = (MultiItemPane) collectionWindow.getPane(collectionWindow.getLastFocusedRecordItemPaneID());

		if (multiItemPane.getSelectedItemCount() > 0)
		{
			// The wizard's constructor builds and shows a modal dialog, so this call returns only
			// after the dialog is closed.
			new ChangeAssetReferenceWizard(multiItemPane);
		}
		else
		{
			JOptionPane.showMessageDialog(null, bundleHelper.getStringFromBundle("error.selectrecord", true), "Cumulus", JOptionPane.ERROR_MESSAGE);
		}
		
	}
	
	/**
	 * returns the asset reference part for Mac or Win
	 */
	static public AssetReferencePart getAssetRefPart(AssetReference myAssetRef) {
		AssetReferencePart refPart = null;
		try {
		// Asks for the Windows file part on Windows and the Mac file part otherwise; any exception
		// leaves refPart null, so callers must handle null.
		refPart = myAssetRef.getPart(OSTools.isWin() ? GUID.UID_AS_WIN_FILE : GUID.UID_AS_MAC_FILE);
		} catch (Exception e) { }
		
		return refPart;
	}
}
