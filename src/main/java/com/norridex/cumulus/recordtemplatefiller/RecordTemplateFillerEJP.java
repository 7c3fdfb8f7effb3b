/*
 * Adds a menu action to the host application that lets the user pick a metadata template and apply
 * it to every selected record. initialize finds the menu item and attaches FillerActionHandler to
 * it. The handler sorts the template names by locale rules and offers them in a chooser. The
 * chooser's extra button opens the preferences plugin so templates can be edited, then reloads the
 * list. After OK, the chosen template runs over the selection inside a cancellable progress
 * splash, and a failure on one record is reported using that record's name.
 */
package com.norridex.cumulus.recordtemplatefiller;

import com.norridex.common.utils.generic.PackConverter;
import com.norridex.common.utils.helper.PermissionHelper;
import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.obj.Str;
import com.norridex.common.utils.ui.swing.dialogs.listchooser.ListChooser;
import com.norridex.common.utils.ui.swing.dialogs.splashs.SmartProgressSplash;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.Field;
import com.norridex.cumulus.Fields;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Record;
import com.norridex.cumulus.common.metadatatemplates.MetadataTemplateEngine;
import com.norridex.cumulus.common.metadatatemplates.MetadataTemplateManager;
import com.norridex.cumulus.ejp.AbstractEJP;
import com.norridex.cumulus.ejp.EJPContext;
import com.norridex.cumulus.ejp.EJPManager;
import com.norridex.cumulus.prefs.MetadataTemplate;
import com.norridex.cumulus.recordtemplatefiller.utils.TemplateListCellRenderer;
import com.norridex.cumulus.ui.Application;
import com.norridex.cumulus.ui.MenuItem;
import com.norridex.cumulus.ui.RecordCollection;
import com.norridex.cumulus.ui.event.ActionHandler;
import com.norridex.cumulus.utils.JPack;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public class RecordTemplateFillerEJP extends AbstractEJP {
	private static final Logger log = Logging.getLogger(RecordTemplateFillerEJP.class);

	/**
	 * Assigned in initialize and read by the handler, so the action depends on initialize having
	 * run first.
	 */
	private Application application = null;
	private BundleHelper bundleHelper = BundleHelper.getInstance(getClass().getClassLoader());

	public static final String EJP_ID = "com.norridex.cumulus.ejp.recordtemplatefiller"; //$NON-NLS-1$

	@Override
	public String getID() {
		return EJP_ID;
	}

	@Override
	public String getName() {
		return "Record Template Filler";
	}

	@Override
	public void initialize(EJPContext context) {
		// The base class is initialized before any menu wiring.
		super.initialize(context);

		application = Application.getInstance();
		PermissionHelper permissionHelper = PermissionHelper.getInstance();

		// If the item is not found, no handler is attached and the plugin does nothing, with no
		// error.
		MenuItem menuItem = application.getMenuBar().findMenuItem(2002);// Menu item that starts the template filler
		if (null != menuItem) {
			menuItem.setActionHandler(new FillerActionHandler());
			// Ties the menu item to the $ModifyRecords permission through PermissionHelper.
			permissionHelper.registerMenuItem(menuItem, "$ModifyRecords", 2); //$NON-NLS-1$
		}
	}

	/**
	 * Handler for the menu action that fills the selected records from a metadata template.
	 */
	private class FillerActionHandler implements ActionHandler {
		@Override
		public void handleAction(ActionEvent a_event) {
			// With no current view or an empty selection, the action returns silently.
			RecordCollection currentView = application.getCurrentRecordCollection();
			if (null != currentView) {
				final RecordCollection selectedRecords = currentView.getSelectedRecords();
				final int recordCounter = selectedRecords.countRecords();
				if (null != selectedRecords && recordCounter > 0) {
					final CumulusSession session = selectedRecords.getCumulusSession();
					final MetadataTemplateManager templateManager = new MetadataTemplateManager(session);
					// A TreeSet with a Collator sorts by locale rules and drops names that compare
					// equal. For example, "Banana", "apple", "apple" becomes apple, Banana,
					// whereas plain String order would put "Banana" first because uppercase code
					// points come before lowercase.
					Set<String> tmp = new TreeSet<>(Collator.getInstance());
					tmp.addAll(templateManager.getTemplateNames());
					if (null != tmp && !tmp.isEmpty()) {
						ArrayList<String> dataAsList = new ArrayList<>(tmp);
						// The callback adds a button labelled by getName, and actionPerformed runs
						// when that button is pressed.
						final ListChooser listChooser = new ListChooser((Frame) null, bundleHelper.getStringFromBundle("autofill.selecttemplatedialog.title.label"), //$NON-NLS-1$
								bundleHelper.getStringFromBundle("autofill.selecttemplatedialog.border.label"), //$NON-NLS-1$
								bundleHelper.getStringFromBundle("autofill.selecttemplatedialog.ok.label"), //$NON-NLS-1$
								bundleHelper.getStringFromBundle("autofill.selecttemplatedialog.cancel.label"), //$NON-NLS-1$
								dataAsList, 0, new TemplateListCellRenderer(templateManager),
								new ListChooser.Callback() {

									@Override
									public String getName() {
										return bundleHelper.getStringFromBundle("autofill.selecttemplatedialog.customize.label"); //$NON-NLS-1$
									}

									@Override
									public void actionPerformed(ActionEvent a_event, ListChooser a_listChooser) {
										// The record pack holds command 1 under the "Comd" key and
										// the list pack under the "Parm" key.
										final int KEY_COMMAND = JPack.buildKey("Comd"); //$NON-NLS-1$
										final int KEY_PARAM = JPack.buildKey("Parm"); //$NON-NLS-1$

										JPack JPargs = JPack.newRecordPack();
										JPargs.putInt(KEY_COMMAND, 1);
										JPack JPparm = JPack.newListPack();
										// The list starts with "METADATA_TEMPLATES" and adds the
										// current selection only when one is selected.
										JPparm.putStringAt("METADATA_TEMPLATES"); //$NON-NLS-1$
										String selection = a_listChooser.getSelection();
										if(!Str.isEmpty(selection)) {
											JPparm.putStringAt(selection);
										}
										JPargs.putInt(KEY_COMMAND, 1);
										JPargs.putPackage(KEY_PARAM, JPparm);

										// A failure in the preferences call is logged and
										// swallowed, so the list below is still refreshed.
										try {
											EJPManager.getInstance().call("com.norridex.cumulus.c6.prefs.ui.PreferencesEJP", PackConverter.toPack(JPargs).toString()); //$NON-NLS-1$
										} catch (Throwable t) {
											log.error(t.getMessage(), t);
										}

										// Reloads the names after editing so that added, renamed
										// or deleted templates show, in the same collated order as
										// the first list.
										Set<String> tmp = new TreeSet<>(Collator.getInstance());
										tmp.addAll(templateManager.getTemplateNames());
										a_listChooser.setDataList(new ArrayList<>(tmp));
									}
								});
						listChooser.showDialogAndKeepMinimumSize(new Dimension(300, 200));
						if (listChooser.isDoneWithOk()) {
							String templateName = listChooser.getSelection();
							// If the lookup yields no template, nothing is applied and no splash
							// is shown.
							final MetadataTemplate template = templateManager.getTemplate(templateName);
							if (null != template) {
								// The progress range runs from 0 to recordCounter, matching one
								// next() call per record.
								final SmartProgressSplash progressSplash = new SmartProgressSplash((Frame) null, true, 0, recordCounter,
										bundleHelper.getStringFromBundle("filler.progress.message"), //$NON-NLS-1$
										bundleHelper.getStringFromBundle("filler.progress.title"), true,//$NON-NLS-1$
										bundleHelper.getStringFromBundle("autofill.selecttemplatedialog.cancel.label")); //$NON-NLS-1$
								progressSplash.setDisplayRemainingTime(true, bundleHelper.getStringFromBundle("filler.progress.progress")); //$NON-NLS-1$
								// 10 * 2L sets a popup delay of 20 ms.
								progressSplash.setMillisToPopup(10 * 2L);
								progressSplash.setWorker(new Runnable() {
									@Override
									public void run() {
										// A single engine built from the chosen template is reused
										// for every record in this run.
										MetadataTemplateEngine recordTemplateEngine = new MetadataTemplateEngine(template);
										// Cancellation is checked before each record, so canceling
										// stops after the current record, and records already
										// processed keep their changes.
										for (int i = 0; i < recordCounter && !progressSplash.isCanceled(); i++) {
											Record toBeProcessed = selectedRecords.getRecord(i);
											try {
												recordTemplateEngine.processRecord(toBeProcessed);
											} catch (CumulusException e) {
												JOptionPane.showMessageDialog(progressSplash.getProgressSplash(),
														bundleHelper.getStringFromBundle("error.nopermission", //$NON-NLS-1$
														new Object[]{extractName(toBeProcessed)}));
												log.error(e.getMessage(), e);
											}
											progressSplash.next();
										}

										// Marked done after the loop, whether every record was
										// processed or the run was canceled.
										progressSplash.setDone(true);
									}
								});

								// The worker set above runs only once start is called.
								progressSplash.start();
							}
						}
					} else {
						JOptionPane.showMessageDialog(null, bundleHelper.getStringFromBundle("error.notemplatetoloadfound.label")); //$NON-NLS-1$
					}
				}
			}
		}

		/**
		 * Returns the record-name value, falls back to the asset-name value when that is empty,
		 * and returns "" for a null record or when neither field has a value. Field lookup
		 * exceptions are ignored.
		 */
		private String extractName(Record a_record) {
			String name = ""; //$NON-NLS-1$
			if (null != a_record) {
				Fields fields = a_record.getFields();
				try {
					Field f = fields.getFieldByID(GUID.UID_REC_RECORD_NAME);
					if (f.getHasValue()) {
						name = (String) f.getValue();
					}
				} catch (CumulusException e) {
					// nop
				}
				// The asset name is tried only when the record name gave nothing usable, for
				// example when it was missing, had no value, or was empty.
				if (Str.isEmpty(name)) {
					try {
						Field f = fields.getFieldByID(GUID.UID_REC_ASSET_NAME);
						if (f.getHasValue()) {
							name = (String) f.getValue();
						}
					} catch (CumulusException e) {
						// nop
					}
				}
			}
			return name;
		}
	}
}
