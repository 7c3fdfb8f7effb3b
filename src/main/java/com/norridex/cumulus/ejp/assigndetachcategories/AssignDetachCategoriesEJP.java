/*
 * Wires two menu commands, IDs 2004 and 2005, that either add or remove the categories selected in
 * the categories pane on the records selected in the last focused item pane. initialize finds the
 * menu items, installs one handler on each and ties both to the $ModifyItem permission on the
 * categories field. Each handler groups the chosen categories by catalog ID and then hands a
 * worker to a progress splash. The worker reads the record selection ten at a time, checks the
 * user's permission on each record, edits its categories field and saves it. Label changes and the
 * closing messages are posted to the event dispatch thread.
 */
package com.norridex.cumulus.ejp.assigndetachcategories;

import com.norridex.common.utils.helper.PermissionHelper;
import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.ui.swing.dialogs.splashs.SmartProgressSplash;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.ItemIdentifier;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.MultiRecordItemCollection;
import com.norridex.cumulus.RecordItem;
import com.norridex.cumulus.UserContext;
import com.norridex.cumulus.ejp.AbstractEJP;
import com.norridex.cumulus.ejp.EJPContext;
import com.norridex.cumulus.fieldvalue.CategoriesFieldValue;
import com.norridex.cumulus.ui.Application;
import com.norridex.cumulus.ui.CategoriesPane;
import com.norridex.cumulus.ui.CollectionWindow;
import com.norridex.cumulus.ui.MenuItem;
import com.norridex.cumulus.ui.MultiItemPane;
import com.norridex.cumulus.ui.event.ActionHandler;
import com.norridex.cumulus.utils.CollectionUtilities;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public class AssignDetachCategoriesEJP extends AbstractEJP {
	private static final Logger log = Logging.getLogger(AssignDetachCategoriesEJP.class);

	/**
	 * Set in initialize and read by both handlers, so the handlers only work after initialize has
	 * run.
	 */
	private Application application = null;

	/**
	 * Gives the progress labels, error texts and cancel button text, all looked up by key.
	 */
	private BundleHelper bundleHelper = BundleHelper.getInstance(this.getClass().getClassLoader());

	public String getName() {
		return "AssignDetachCategoriesEJP";
	}

	@Override
	public void initialize(EJPContext context) {
		super.initialize(context);

		application = Application.getInstance();

		PermissionHelper permissionHelper = PermissionHelper.getInstance();

		// If the menu bar has no item with this ID, no handler is installed and the command stays
		// unwired.
		MenuItem menuItem = application.getMenuBar().findMenuItem(2004);
		if (menuItem != null) {
			menuItem.setActionHandler(new AssignActionHandler());
			// Registers the item against $ModifyItem on the categories field, the same permission
			// the worker later checks for each record.
			permissionHelper.registerMenuItem(menuItem, "$ModifyItem",
					new GUID[] { GUID.UID_REC_CATEGORIES });
		}

		MenuItem menuItemDetach = application.getMenuBar().findMenuItem(2005);
		if (menuItemDetach != null) {
			menuItemDetach.setActionHandler(new DetachActionHandler());
			permissionHelper.registerMenuItem(menuItemDetach, "$ModifyItem",
					new GUID[] { GUID.UID_REC_CATEGORIES });
		}
	}

	/**
	 * Adds the selected categories to each selected record and saves it, under a cancelable
	 * progress splash.
	 */
	private class AssignActionHandler implements ActionHandler {

		public void handleAction(ActionEvent event) {
			CollectionWindow collectionWindow = application.getCurrentCollectionWindow();
			if (collectionWindow != null) {
				// Assumes the last focused record pane is a MultiItemPane; the cast fails for any
				// other pane type.
				final MultiItemPane multiItemPane = (MultiItemPane) collectionWindow
						.getPane(collectionWindow.getLastFocusedRecordItemPaneID());
				final MultiItemCollection multiItemCollection = multiItemPane.getMultiItemCollection();
				CategoriesPane categoriesPane = (CategoriesPane) collectionWindow.getPane(CollectionWindow.PANE_ID_CATEGORIES);

				final int selectedItemCount = multiItemPane.getSelectedItemCount();
				// Does nothing unless the pane holds record items and at least one of them is
				// selected.
				if (multiItemCollection instanceof MultiRecordItemCollection && selectedItemCount > 0) {
					final MultiRecordItemCollection multiRecordItemCollection = (MultiRecordItemCollection) multiItemCollection;
					// Asks the collection to load the categories field, because the worker reads
					// and rewrites it on every record.
					multiRecordItemCollection.updateWantedFields(new GUID[] { GUID.UID_REC_CATEGORIES });

					// Get the selected categories of the current master category tab
					String categoryTab = categoriesPane.getSelectedMasterCategoryTab();
					// Fetching from index 0 for the full selected count returns every category
					// selected in the current tab.
					List<ItemIdentifier> selection = categoriesPane.getSelection(categoryTab, 0,
							categoriesPane.getSelectedCategoryCount(categoryTab));

					// Drop each catalog's root category (ID 0) from the selection
					List<Integer> catalogIDs = multiRecordItemCollection.getCatalogIDs();
					for (Integer catalogID : catalogIDs) {
						selection.remove(new ItemIdentifier(catalogID, 0));
					}

					// Sort out categories by catalog ID, e.g when multiple
					// catalogs are current
					final Map<Integer, Set<Integer>> categoryIDCache = CollectionUtilities
							.toCatalogSpecificIDs(selection);

					// The splash counts from 0 up to the number of selected records, and next()
					// moves it on by one record.
					final SmartProgressSplash smartProgressSplash = new SmartProgressSplash((Frame) null, true, 0,
							selectedItemCount,
							bundleHelper.getStringFromBundle("progress.label.record.assign"),
							bundleHelper.getStringFromBundle("dowork.pleasewait.label"), true,
							bundleHelper.getStringFromBundle("defaults.cancel"));
					smartProgressSplash.setMillisToPopup(500L);
					smartProgressSplash.setDisplayRemainingTime(true);

					smartProgressSplash.setWorker(new Runnable() {
						@Override
						public void run() {
							UserContext userContext = multiRecordItemCollection.getCumulusSession().getUserContext();

							// Walks the selection in batches of ten and advances by the size each
							// batch actually has; 23 selected records give batches of 10, 10 and
							// 3.
							int startIdx = 0;
							while (startIdx < selectedItemCount && !smartProgressSplash.isCanceled()) {
								List<ItemIdentifier> selectionIDs = multiItemPane.getSelection(startIdx, 10);
								startIdx += selectionIDs.size();

								for (int i = 0; i < selectionIDs.size(); i++) {
									// Checking for cancel before each record, and not only before
									// each batch, lets a cancel stop the work after the current
									// record.
									if (smartProgressSplash.isCanceled()) {
										break;
									}
									final ItemIdentifier selectionID = selectionIDs.get(i);
									final RecordItem recordItem = multiRecordItemCollection
											.getRecordItemByID(selectionID);

									// The record is captured as a final local so the posted label
									// update shows the record that was being processed when it was
									// queued.
									ComponentHelper.invokeLaterOnEventDispatchThread(new Runnable() {
										@Override
										public void run() {
											smartProgressSplash
													.setLabel(bundleHelper.getStringFromBundle(
															"progress.label.record.assign",
															new Object[] { recordItem.toString() }));
										}
									});

									// Records the user may not modify are skipped with no message,
									// yet still advance the progress count.
									if (userContext.hasPermission("$ModifyItem", recordItem)) {
										int catalogID = recordItem.getCatalogID();
										// Looks up the categories for the record's own catalog; if
										// only catalog 1 has selected categories, a record in
										// catalog 2 gets null and stays unchanged.
										Set<Integer> categories = categoryIDCache.get(catalogID);
										if (categories != null) {
											try {
												// Read, merge, write back and save: addIDs only
												// changes the field value in memory until
												// setCategoriesValue and save store it.
												CategoriesFieldValue categoriesValue = recordItem.getCategoriesValue();
												categoriesValue.addIDs(categories);
												recordItem.setCategoriesValue(categoriesValue);
												recordItem.save();
											} catch (final Exception e) {
												log.error(e.getMessage(), e);
												ComponentHelper.invokeLaterOnEventDispatchThread(new Runnable() {
													@Override
													public void run() {
														JOptionPane.showMessageDialog(
																smartProgressSplash.getProgressSplash(),
																bundleHelper.getStringFromBundle(
																		"error.nopermission"));
													}
												}, true);
											}
										}
									}
									// Here next() is called from the worker itself, whereas the
									// detach handler posts it to the event dispatch thread.
									smartProgressSplash.next();
								}
							}

							// Runs after the loop ends, whether it finished or was canceled, so
							// the splash is always marked done.
							ComponentHelper.invokeLaterOnEventDispatchThread(new Runnable() {
								@Override
								public void run() {
									smartProgressSplash.setDone(true);

									// Categories from two catalogs, such as 1 and 3, give two map
									// entries and trigger this message, after the records have
									// already been changed.
									if (categoryIDCache.size() > 1) {
										JOptionPane.showMessageDialog(null, bundleHelper
												.getStringFromBundle("error.manytomanyattaching"));
									}
								}
							});
						}
					});
					// The worker set above is what runs once the splash starts; nothing is changed
					// before this call.
					smartProgressSplash.start();
				}
			}
		}
	}

	/**
	 * Removes the selected categories from each selected record and saves it, using the same
	 * batching, cancel and permission flow as the assign handler.
	 */
	private class DetachActionHandler implements ActionHandler {

		public void handleAction(ActionEvent event) {
			CollectionWindow collectionWindow = application.getCurrentCollectionWindow();
			if (collectionWindow != null) {
				final MultiItemPane multiItemPane = (MultiItemPane) collectionWindow
						.getPane(collectionWindow.getLastFocusedRecordItemPaneID());
				final MultiItemCollection multiItemCollection = multiItemPane.getMultiItemCollection();
				CategoriesPane categoriesPane = (CategoriesPane) collectionWindow.getPane(CollectionWindow.PANE_ID_CATEGORIES);

				final int selectedItemCount = multiItemPane.getSelectedItemCount();
				if (multiItemCollection instanceof MultiRecordItemCollection && selectedItemCount > 0) {
					final MultiRecordItemCollection multiRecordItemCollection = (MultiRecordItemCollection) multiItemCollection;
					multiRecordItemCollection.updateWantedFields(new GUID[] { GUID.UID_REC_CATEGORIES });

					// Unlike the assign handler, the catalog root entries (ID 0) are not taken out
					// of the selection here before grouping.
					String categoryTab = categoriesPane.getSelectedMasterCategoryTab();
					List<ItemIdentifier> selection = categoriesPane.getSelection(categoryTab, 0,
							categoriesPane.getSelectedCategoryCount(categoryTab));
					// Maps each catalog ID to the set of selected category IDs in that catalog;
					// records are matched against it by their catalog ID.
					final Map<Integer, Set<Integer>> categoryMap = CollectionUtilities.toCatalogSpecificIDs(selection);

					final SmartProgressSplash smartProgressSplash = new SmartProgressSplash((Frame) null, true, 0,
							selectedItemCount,
							bundleHelper.getStringFromBundle("progress.label.record.detach"),
							bundleHelper.getStringFromBundle("dowork.pleasewait.label"), true,
							bundleHelper.getStringFromBundle("defaults.cancel"));
					smartProgressSplash.setMillisToPopup(500L);
					smartProgressSplash.setDisplayRemainingTime(true);

					smartProgressSplash.setWorker(new Runnable() {
						@Override
						public void run() {
							UserContext userContext = multiRecordItemCollection.getCumulusSession().getUserContext();

							int startIdx = 0;
							while (startIdx < selectedItemCount && !smartProgressSplash.isCanceled()) {
								// Same batches of ten as the assign handler; startIdx moves on by
								// the number of IDs actually returned.
								List<ItemIdentifier> selectionIDs = multiItemPane.getSelection(startIdx, 10);
								startIdx += selectionIDs.size();

								for (int i = 0; i < selectionIDs.size(); i++) {
									if (smartProgressSplash.isCanceled()) {
										break;
									}
									final ItemIdentifier selectionID = selectionIDs.get(i);
									final RecordItem recordItem = multiRecordItemCollection
											.getRecordItemByID(selectionID);

									ComponentHelper.invokeLaterOnEventDispatchThread(new Runnable() {
										@Override
										public void run() {
											smartProgressSplash
													.setLabel(bundleHelper.getStringFromBundle(
															"progress.label.record.detach",
															new Object[] { recordItem.toString() }));
										}
									});

									// Records the user may not modify are left as they are and
									// still count toward progress.
									if (userContext.hasPermission("$ModifyItem", recordItem)) {
										int catalogID = recordItem.getCatalogID();
										Set<Integer> categories = categoryMap.get(catalogID);
										if (categories != null) {
											try {
												CategoriesFieldValue categoriesValue = recordItem.getCategoriesValue();
												// removeIDs takes the selected IDs out of the
												// in-memory value; the change is only stored once
												// save runs.
												categoriesValue.removeIDs(categories);
												recordItem.setCategoriesValue(categoriesValue);
												recordItem.save();
											} catch (final Exception e) {
												// The error is logged and a dialog is shown, but
												// processing goes on with the rest of the selection.
												log.error(e.getMessage(), e);
												ComponentHelper.invokeLaterOnEventDispatchThread(new Runnable() {
													@Override
													public void run() {
														JOptionPane.showMessageDialog(
																smartProgressSplash.getProgressSplash(),
																bundleHelper.getStringFromBundle(
																		"error.nopermission"));
													}
												}, true);
											}
										}
									}
									// Advances the progress by one record on the event dispatch
									// thread, once per record whether it was changed or skipped.
									ComponentHelper.invokeLaterOnEventDispatchThread(new Runnable() {
										@Override
										public void run() {
											smartProgressSplash.next();
										}
									});
								}
							}

							ComponentHelper.invokeLaterOnEventDispatchThread(new Runnable() {
								@Override
								public void run() {
									smartProgressSplash.setDone(true);

									// Shows the same message text as the assign handler whenever
									// the selected categories span more than one catalog.
									if (categoryMap.size() > 1) {
										JOptionPane.showMessageDialog(null, bundleHelper
												.getStringFromBundle("error.manytomanyattaching"));
									}
								}
							});
						}
					});
					smartProgressSplash.start();
				}
			}
		}
	}

}
