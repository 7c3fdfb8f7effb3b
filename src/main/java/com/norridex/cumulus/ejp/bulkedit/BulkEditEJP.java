/*
 * Hooks two menu commands when the plugin initializes. The first opens an item editor in bulk mode
 * for the current selection; once the user confirms, a background thread runs the editor over each
 * item, saves the ones it marks for saving and updates the dialog's counters. The second replaces
 * the Information window command: depending on Shift and a preference, it opens a non-modal editor
 * on the first selected item and keeps it on later selections until the window closes, or it falls
 * back to the previous handler. Both menu items are registered with PermissionHelper under
 * "$ModifyItem" with some selection required.
 */
package com.norridex.cumulus.ejp.bulkedit;

import com.norridex.common.utils.generic.CumulusUtils;
import com.norridex.common.utils.helper.PermissionHelper;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.ItemEditor;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.Validator;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.utils.StateChangeListener;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.ejp.AbstractEJP;
import com.norridex.cumulus.ejp.EJPContext;
import com.norridex.cumulus.ui.Application;
import com.norridex.cumulus.ui.CollectionWindow;
import com.norridex.cumulus.ui.MenuItem;
import com.norridex.cumulus.ui.MultiItemPane;
import com.norridex.cumulus.ui.Pane;
import com.norridex.cumulus.ui.event.ActionHandler;
import com.norridex.cumulus.ui.events.SelectionChangedEventObject;
import com.norridex.cumulus.ui.events.SelectionListener;
import com.norridex.cumulus.utils.Configuration;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class BulkEditEJP extends AbstractEJP {

	/**
	 * Shared by both handlers for window titles and button text, loaded with this class's loader
	 * from the "bulkedit" bundle.
	 */
	static final BundleHelper bundleHelper = BundleHelper.getInstance(BulkEditEJP.class.getClassLoader(), "bulkedit");

	@Override
	public String getName() {
		return "Bulk Edit";
	}

	@Override
	public void initialize(EJPContext context) {
		// The base class is initialized before any menu handlers are installed.
		super.initialize(context);

		Application application = Application.getInstance();

		MenuItem menuItem = application.getMenuBar().findMenuItem(2038);
		// If the menu item is not found, neither the handler nor the permission registration is
		// installed.
		if (menuItem != null) {
			menuItem.setActionHandler(new ActionHandler() {

				@Override
				public void handleAction(ActionEvent evt) {
					CollectionWindow collectionWindow = Application.getInstance().getCurrentCollectionWindow();
					// The cast requires the last focused record pane to be a MultiItemPane; any
					// other pane type throws ClassCastException.
					final MultiItemPane multiItemPane = (MultiItemPane) collectionWindow.getPane(collectionWindow.getLastFocusedRecordItemPaneID());
					final MultiItemCollection multiItemCollection = multiItemPane.getMultiItemCollection();
					{
						CumulusSession session = multiItemCollection.getCumulusSession();
						final ItemEditor catalogingProgressPrefillerDialog = new ItemEditor((Frame) null, false, session, multiItemPane.getViewSet(), true, true) {

							@Override
							protected Validator initValidator() {
								return new Validator() {

									@Override
									public Map<GUID, String> isValid(Item item, Set<GUID> fieldsToCheck) {
										final Map<GUID, String> result;
										// When bulkEditDialog is set, only the values the user
										// filled in are validated instead of fieldsToCheck.
										if (bulkEditDialog != null)
										{
											result = item.validate(bulkEditDialog.getFilledValues(), null);
										} else {
											result = item.validate(fieldsToCheck, null);
										}

										// map the reported fields to their canonical GUIDs
										patchFieldsToCanonicalGUIDs(item.getItemCollection().getLayout(), result);

										return result;
									}
								};
							}

							@Override
							protected boolean supportsBulkEditing() {
								return true;
							}

							@Override
							protected boolean supportsSkipping() {
								return true;
							}
						};
						// Read once before the dialog opens and then passed as the total in every
						// counter update.
						final int itemsToProcess = multiItemPane.getSelectedItemCount();
						catalogingProgressPrefillerDialog.setTitle(bundleHelper.getStringFromBundle("com.norridex.bulkedit.window.title"));
						// Across these calls, the first argument is the total, the third counts
						// saved items and the fifth counts failures.
						catalogingProgressPrefillerDialog.setCount(itemsToProcess, 0, 0, 0, 0);

						// The template is the item collection of the first catalog in the
						// collection, and processing starts only if the dialog returns true.
						if (catalogingProgressPrefillerDialog.showBulkEditorDialog(bundleHelper.getStringFromBundle("com.norridex.bulkedit.window.title"), multiItemCollection.getItemCollection(multiItemCollection.getCatalogIDs().get(0)))) {
							// Runs off the calling thread, and cancellation is checked before each
							// item, so the loop stops early without touching the remaining items.
							new Thread(new Runnable() {

								@Override
								public void run() {
									int updated = 0;
									int failed = 0;
									try {
										Iterator iterator = CumulusUtils.createWorkMultiItemCollection(multiItemPane).iterator();
										while (iterator.hasNext() && !catalogingProgressPrefillerDialog.isCanceled()) {
											Item item = (Item) iterator.next();
											try {
												// Only a SAVE result saves and counts the item;
												// other states leave the counters alone. For
												// example, with 10 selected, 7 saved, 2 skipped and
												// 1 throwing, the last update is (10, 0, 7, 0, 1).
												if (catalogingProgressPrefillerDialog.processItem(item) == ItemEditor.State.SAVE) {
													item.save();
													catalogingProgressPrefillerDialog.setCount(itemsToProcess, 0, ++updated, 0, failed);
												}
											} catch (Exception e) {
												catalogingProgressPrefillerDialog.setCount(itemsToProcess, 0, updated, 0, ++failed);
											}
										}
									} finally {
										// The dialog is hidden even if building or iterating the
										// work collection throws.
										catalogingProgressPrefillerDialog.hideDialog();
									}
								}
							}).start();
						}
					}
				}
			});

			PermissionHelper.getInstance().registerMenuItem(menuItem, "$ModifyItem", PermissionHelper.SelectionMode.SomeSelection);
		}

		MenuItem menuItemInfoWindow = application.getMenuBar().findMenuItem(Application.MENUITEM_ID_RECORD_INFORMATION); // Item/Information Window
		if (menuItemInfoWindow != null) {
			// Kept so the unmodified command can still be delegated to.
			final ActionHandler oldActionHandler = menuItemInfoWindow.getActionHandler();

			menuItemInfoWindow.setActionHandler(new ActionHandler() {

				@Override
				public void handleAction(ActionEvent evt) {
					// Shift inverts the preference: with PrefsUseAdvancedFieldView false, only a
					// Shift-click opens the editor; with it true, a plain click does.
					if (((evt.getModifiers() & ActionEvent.SHIFT_MASK) != 0) != Configuration.getBooleanValue("PrefsUseAdvancedFieldView")) {
						CollectionWindow collectionWindow = Application.getInstance().getCurrentCollectionWindow();
						final MultiItemPane multiItemPane = (MultiItemPane) collectionWindow.getPane(collectionWindow.getLastFocusedRecordItemPaneID());
						final MultiItemCollection multiItemCollection = multiItemPane.getMultiItemCollection();
						{
							CumulusSession session = multiItemCollection.getCumulusSession();
							final ItemEditor catalogingProgressPrefillerDialog = new ItemEditor((Frame) null, false, session, multiItemPane.getViewSet(), true, true) {

								@Override
								protected String getCancelButtonText() {
									return bundleHelper.getStringFromBundle("generic.cancel");
								}
							};
							// The first item of the pane becomes the root item, and its display
							// string fills the title.
							final Item item = multiItemPane.iterator().next();
							catalogingProgressPrefillerDialog.setTitle(bundleHelper.getStringFromBundle("com.norridex.information.window.title.single", new Object[]{item.getDisplayString()}));
							catalogingProgressPrefillerDialog.setCount(0, 0, 0, 0, 0);

							catalogingProgressPrefillerDialog.setRootItem(item);

							// Showing is queued on the event dispatch thread rather than done
							// inside this handler.
							ComponentHelper.invokeLaterLaterOnEventDispatchThread(new Runnable() {

								@Override
								public void run() {
									catalogingProgressPrefillerDialog.showDialogOnEventThread();
								}
							});

							catalogingProgressPrefillerDialog.addStateChangeListener(new StateChangeListener() {

								@Override
								public void stateChanged() {
									// Each change into the SAVE state writes the editor's changes
									// immediately.
									if (catalogingProgressPrefillerDialog.getState() == ItemEditor.State.SAVE) {
										catalogingProgressPrefillerDialog.save();
									}
								}
							});

							// Keeps the editor on the first selected item of whichever
							// MultiItemPane changes selection; other pane types and empty
							// selections leave the current root item in place.
							final SelectionListener<Application> selectionListener = new SelectionListener<Application>() {

								@Override
								public void selectionChanged(SelectionChangedEventObject<Application> e) {
									CollectionWindow collectionWindow = Application.getInstance().getCollectionWindow(e.getCollectionWindowID());
									Pane pane = collectionWindow.getPane(e.getPaneID());
									if (pane instanceof MultiItemPane) {
										MultiItemPane multiItemPane = (MultiItemPane) pane;
										if (multiItemPane.getSelectedItemCount() > 0) {
											catalogingProgressPrefillerDialog.setRootItem(multiItemPane.iterator().next());
										}
									}
								}
							};

							Application.getInstance().addSelectionListener(selectionListener);

							// Removing the listener on windowClosing stops selection changes from
							// reaching the editor after it is closed.
							catalogingProgressPrefillerDialog.addWindowListener(new WindowAdapter() {

								@Override
								public void windowClosing(WindowEvent e) {
									Application.getInstance().removeSelectionListener(selectionListener);
								}
							});
						}
					} else {
						// Without the editor condition, the command behaves as it did before this
						// plugin.
						oldActionHandler.handleAction(evt);
					}
				}
			});

			// Registered with the same permission and selection mode as the bulk edit item.
			PermissionHelper.getInstance().registerMenuItem(menuItemInfoWindow, "$ModifyItem", PermissionHelper.SelectionMode.SomeSelection);
		}
	}
}
