/*
 * Builds a popup menu of query commands each time this action fires, and shows it just below the
 * component that fired the event. Each entry is an anonymous action that calls back into the
 * QueryManager to create, save, delete, share or describe queries, or into the subclass hooks for
 * the simple panel and for import and export text. The entries shown depend on three server
 * permissions of the session's user and on whether the manager reports the current query as
 * saveable and deletable. Export and import share one file chooser that is created on first use
 * and kept in a field.
 */
package com.norridex.cumulus.ejp.queryeditor.findwindow.panels;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.UserContext;
import com.norridex.cumulus.ejp.queryeditor.findwindow.panels.simple.FindItemsPanel;
import com.norridex.cumulus.ejp.queryeditor.findwindow.panels.utils.InputSetNameAndAskForSharingDialog;
import com.norridex.cumulus.ejp.queryeditor.findwindow.panels.utils.QueryConverter;
import com.norridex.cumulus.prefs.BaseQueriesList;
import com.norridex.cumulus.prefs.Preferences;
import com.norridex.cumulus.prefs.Query;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.LanguageManager;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import javax.naming.InvalidNameException;
import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.filechooser.FileFilter;

/**
 * 
 * Action to handle query saving, loading, ...
 */
abstract class ManageQueriesAction extends AbstractAction {
	
	/**
	 * Shared by all instances; every menu label and message comes from the "queryeditor" bundle,
	 * loaded through this class's class loader.
	 */
	private static final BundleHelper bundleHelper = BundleHelper.getInstance(ManageQueriesAction.class.getClassLoader(), "queryeditor");
	
	/**
	 * Supplies the dialog, preference paths and permission names, and receives every command
	 * chosen from the menu.
	 */
	private QueryManager queryManager;
	
	/**
	 * Stays null until the first export or import, then is reused, so the chooser's current
	 * directory carries over between uses.
	 */
	private JFileChooser fileChooser = null;

	public ManageQueriesAction(QueryManager queryManager) {
		// The action's own label, shown on the button or item that opens the menu.
		super(bundleHelper.getStringFromBundle("findwindow.actions.manage"));
		
		this.queryManager = queryManager;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The source must be a JComponent, because the popup is anchored to it at the end; any
		// other source type fails this cast.
		JComponent source = (JComponent)e.getSource();
		
		JPopupMenu popupMenu = new JPopupMenu();

		final CumulusSession cumulusSession = queryManager.getDialog().getCumulusSession();
		final Preferences preferences = cumulusSession.getPreferences();
        
		// The TreeSet sorts the names and drops duplicates; it is read once per menu opening and
		// handed to the Save As dialog as its name set.
		final Set<String> queryNames = new TreeSet<String>(queryManager.getQueryNames(preferences));

		final UserContext userContext = cumulusSession.getUserContext();        
		// All three permissions are checked once, when the menu is built, and the menu entries and
		// the Save As dialog options are derived from these booleans.
		final boolean userCanCreateSharedQueries = userContext.hasServerPermission(queryManager.getCreateSharedQueryPermission());
		final boolean userCanDeleteSharedQueries = userContext.hasServerPermission(queryManager.getDeleteSharedQueryPermission());
		final boolean userCanManageUserQueries = userContext.hasServerPermission(queryManager.getManageUserQueryPermission());

		// New (empty) Query
		popupMenu.add(new JMenuItem(new AbstractAction(bundleHelper.getStringFromBundle("findwindow.actions.manage.new")) {
			public void actionPerformed(ActionEvent e) {
				// Null data asks for an empty query; the delete entry below passes an empty string
				// instead.
				queryManager.newQuery(null);
			}
		}));

		// The subclass may return null, in which case the "new from simple" entry is left out of
		// the menu.
		final FindItemsPanel findItemsPanel = getFindItemsPanel();
		
		// New Query From Simple
		if(findItemsPanel != null) {
			popupMenu.add(new JMenuItem(new AbstractAction(bundleHelper.getStringFromBundle("findwindow.actions.manage.newfromsimple")) {
				public void actionPerformed(ActionEvent arg0) {
					// The simple panel's conditions are read and converted to query text when the
					// item is clicked, not when the menu is built.
					queryManager.newQuery(QueryConverter.convertConditionListToQueryString(findItemsPanel.getQueryToSave().getQueryConditionList(), queryManager.getDialog()));
				}
			}));
		}

		// Save and Save As appear if the user can either create shared queries or manage their own
		// queries.
		if(userCanCreateSharedQueries || userCanManageUserQueries) {
			// Save
			if(queryManager.isSaveableDeletableQuery()) {
				JMenuItem saveMenuItem = new JMenuItem(new AbstractAction(bundleHelper.getStringFromBundle("findwindow.actions.manage.save")) {
					public void actionPerformed(ActionEvent e) {
						try {
							// The changed flag is cleared only if save returns; any exception
							// skips it and shows the generic save error instead.
							queryManager.getQueryToSave().save();
							queryManager.setQueryChanged(false);
						}
						catch(Exception ex) {
							JOptionPane.showMessageDialog(
								queryManager.getDialog(),
								bundleHelper.getStringFromBundle("findwindow.actions.manage.save.error.message"),
								bundleHelper.getStringFromBundle("findwindow.actions.manage.save.error.title"),
								JOptionPane.ERROR_MESSAGE
							);
						}
					}
				});
				
				// save should only be enabled when query was changed
				if(!queryManager.isQueryChanged())
					saveMenuItem.setEnabled(false);
				
				popupMenu.add(saveMenuItem);
			}

			// Save As
			popupMenu.add(new JMenuItem(new AbstractAction(bundleHelper.getStringFromBundle("findwindow.actions.manage.saveas")) {
				public void actionPerformed(ActionEvent e) {
					// With both permissions the user may pick shared or private; with only the
					// create-shared permission, initialShareValue is true and userCanChoose is
					// false, so the query is always saved as shared; with only the manage-user
					// permission it starts as private and cannot be changed.
					InputSetNameAndAskForSharingDialog inputSetNameAndAskForSharingDialog = new InputSetNameAndAskForSharingDialog(
						queryManager.getDialog(),																				// dialog
						userCanManageUserQueries && userCanCreateSharedQueries,													// userCanChoose
						"", 																									// initialName
						!userCanManageUserQueries,																				// initialShareValue
						queryNames,																								// nameSet
																																// text for dialog, field labels, ...
						bundleHelper.getStringFromBundle("findwindow.actions.manage.save.title"),								// title
						bundleHelper.getStringFromBundle("findwindow.actions.manage.save.border"),								// borderTitle
						bundleHelper.getStringFromBundle("findwindow.actions.manage.save.name"),								// nameLabel
						bundleHelper.getStringFromBundle("findwindow.actions.manage.save.share"),								// shareLabel
						bundleHelper.getStringFromBundle("findwindow.actions.manage.save.emptyname"),							// errorMessageForEmptyName
						bundleHelper.getStringFromBundle("findwindow.actions.manage.save.invalidname")							// errorMessageForInvalidName
					);
					
					// show dialog
					inputSetNameAndAskForSharingDialog.showDialogAndKeepMinimumSize();
					
					// when ok we are done
					if(inputSetNameAndAskForSharingDialog.isDoneWithOk()) {
						// we save it
						BaseQueriesList worker = null;
						
						// shared version
						if(inputSetNameAndAskForSharingDialog.isShared())
							worker = (BaseQueriesList)preferences.getPreferences(queryManager.getSharedQueriesPath());
						// user private query
						else
							worker = (BaseQueriesList)preferences.getPreferences(queryManager.getUserQueriesPath(cumulusSession));
	
						// Only InvalidNameException is caught here, and it is reported with the
						// same message as a failed save; other exceptions from create or save
						// propagate out of the handler.
						try {
							// create a query with the given name
							String newQueryName = inputSetNameAndAskForSharingDialog.getName();
							// The query is created in the list chosen above, that is the shared
							// list or this session's user list.
							Query query = worker.create(newQueryName, "", false);
							
							// The name under the "SNam" key is set to the new name before the data
							// is copied, so the new query's data carries the name the user typed.
							JPack packToWrite = queryManager.getQueryToSave().getPack();
							packToWrite.putString(JPack.buildKey("SNam"), newQueryName);
														
							// copy current query settings to the new query
							query.getPack().initializeFromData(packToWrite.getData());
														
							// save changes
							worker.save();
							
							// reload query list because we have a new query now
							queryManager.reloadQueryList();
							
							// reset the query changed flag
							queryManager.setQueryChanged(false);
						}
						catch(InvalidNameException ex) {
							JOptionPane.showMessageDialog(
								queryManager.getDialog(),
								bundleHelper.getStringFromBundle("findwindow.actions.manage.save.error.message"),
								bundleHelper.getStringFromBundle("findwindow.actions.manage.save.error.title"),
								JOptionPane.ERROR_MESSAGE
							);
						}
					}
				}
			}));
		}
		
		// Delete
		if((userCanDeleteSharedQueries || userCanManageUserQueries) && queryManager.isSaveableDeletableQuery()) {
			popupMenu.add(new JMenuItem(new AbstractAction(bundleHelper.getStringFromBundle("findwindow.actions.manage.delete")) {
				public void actionPerformed(ActionEvent e) {
					// Any exception thrown by the confirmation, the deletion, the reload or the
					// new query is reported with the save error message.
					try {
						// let assure that we really want to delete that query
						if(JOptionPane.showConfirmDialog(
							queryManager.getDialog(),
							bundleHelper.getStringFromBundle("findwindow.actions.manage.delete.question", queryManager.getQueryToSave().getDisplayName(LanguageManager.getCumulusLanguageId(Locale.getDefault()), true)),
							bundleHelper.getStringFromBundle("findwindow.actions.manage.delete.question.title"),
							JOptionPane.YES_NO_OPTION
						) == JOptionPane.YES_OPTION) {
							// delete the query
							((BaseQueriesList)preferences.getPreferences(queryManager.getQueryToSave().isShared() ? queryManager.getSharedQueriesPath() : queryManager.getUserQueriesPath(cumulusSession))).delete(queryManager.getQueryToSave());
							
							// reload query list, because the deleted query must be removed
							queryManager.reloadQueryList();
							
							// create an empty query							
							queryManager.newQuery("");
						}
					}
					catch(Exception ex) {
						// The error dialog reuses the save error texts, because delete has no
						// message keys of its own.
						JOptionPane.showMessageDialog(
							queryManager.getDialog(),
							bundleHelper.getStringFromBundle("findwindow.actions.manage.save.error.message"),
							bundleHelper.getStringFromBundle("findwindow.actions.manage.save.error.title"),
							JOptionPane.ERROR_MESSAGE
						);
					}
				}
			}));
		}

		// here comes the part for existing queries
		if(queryManager.isSaveableDeletableQuery()) {

			// separator between other actions
			popupMenu.addSeparator();
			
			// Sharing
			popupMenu.add(new AbstractAction(bundleHelper.getStringFromBundle("findwindow.actions.sharing")) {

				// Sharing and Description are offered only for a query the manager reports as
				// saveable and deletable.
				@Override
				public void actionPerformed(ActionEvent e) {
					queryManager.showSharing();
				}
				
			});

			// Description
			popupMenu.add(new AbstractAction(bundleHelper.getStringFromBundle("findwindow.actions.description")) {

				@Override
				public void actionPerformed(ActionEvent e) {
					queryManager.showDescription();
				}
				
			});
		}
		
		// Export is gated here, and import is nested inside this branch, so import can appear only
		// when export is allowed.
		if(allowExport()) {
			popupMenu.addSeparator();
			
			// Export
			popupMenu.add(new AbstractAction(bundleHelper.getStringFromBundle("findwindow.actions.export")) {

				@Override
				public void actionPerformed(ActionEvent e) {
					// create the file chooser
					if(fileChooser == null)
						fileChooser = new JFileChooser();
					
					// remove all previous file filters
					FileFilter[] oldFilters = fileChooser.getChoosableFileFilters();
					// Every existing filter, including the chooser's accept-all filter, is
					// removed, so the suffix filter set below is the only choice offered.
					if (oldFilters != null) {
						for (FileFilter oldFilter : oldFilters) {
							fileChooser.removeChoosableFileFilter(oldFilter);
						}
					}
					
					// The suffix is read once and used both by the filter and when appending it to
					// the chosen name.
					final String exportFileSuffix = getExportFileSuffix();
					
					// set a filter that accepts our format only
					fileChooser.setFileFilter(new FileFilter() {

						@Override
						public boolean accept(File file) {
							// Directories are accepted so the user can still move through folders;
							// files must end with the suffix exactly, since endsWith is
							// case-sensitive.
							return file.isDirectory() || file.getName().endsWith(exportFileSuffix);
						}

						@Override
						public String getDescription() {
							return getExportFileChooserFormatDescription();
						}
					});

					fileChooser.setMultiSelectionEnabled(false);
					
					// Cancel, closing the dialog or a chooser error all return without writing
					// anything.
					if(fileChooser.showDialog(queryManager.getDialog(), bundleHelper.getStringFromBundle("findwindow.actions.export.filechooser.button")) != JFileChooser.APPROVE_OPTION)
						return;
				
					File selectedFile = fileChooser.getSelectedFile();
					
					// we have selected a file
					if(selectedFile != null) {
						// the selected file does not have the suffix => add
						if(!selectedFile.getName().endsWith(exportFileSuffix)) {
							// For example, choosing "/tmp/q" with the suffix ".txt" writes to
							// "/tmp/q.txt"; a name that already ends with the suffix is kept as it
							// is.
							selectedFile = new File(selectedFile.getAbsolutePath() + exportFileSuffix);
						}
						
						// check if not exists or we should overwrite
						if(!selectedFile.exists() || JOptionPane.showConfirmDialog(null, bundleHelper.getStringFromBundle("findwindow.actions.export.confirm.overwrite", selectedFile.getAbsolutePath())) == JOptionPane.YES_OPTION) {
							// The file is written only if it does not yet exist or the user
							// answers Yes to the overwrite question; No and Cancel both skip the
							// write.
							try {
								// The text is encoded as UTF-8, the same encoding that import
								// reads with.
								final OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(selectedFile), "UTF-8");
								
								try {
									writer.write(getExportFileQueryString());
								}
								finally {
									// Closing in finally releases the file even when the write
									// throws; the IOException still reaches the catch below.
									writer.close();
								}
							}
							catch(IOException ex) {
								JOptionPane.showMessageDialog(queryManager.getDialog(),
									bundleHelper.getStringFromBundle("findwindow.actions.export.error.message", ex.getMessage()),
									bundleHelper.getStringFromBundle("findwindow.actions.export.error.title"),
									JOptionPane.ERROR_MESSAGE
								);
								// Besides the dialog, the stack trace is printed to standard
								// error.
								ex.printStackTrace();
							}
						}
					}
				}
			});
		
			if(allowImport()) {
				// Import
				popupMenu.add(new AbstractAction(bundleHelper.getStringFromBundle("findwindow.actions.import")) {

					// Unlike export, this handler leaves the chooser's existing filters in place
					// and adds its own suffix filter.
					@Override
					public void actionPerformed(ActionEvent e) {
						// create the file chooser
						if(fileChooser == null)
							fileChooser = new JFileChooser();
						
						// set a filter that accepts our format only
						fileChooser.setFileFilter(new FileFilter() {

							@Override
							public boolean accept(File file) {
								// The suffix is asked for on every accept call rather than
								// captured once.
								return file.isDirectory() || file.getName().endsWith(getExportFileSuffix());
							}

							@Override
							public String getDescription() {
								return getExportFileChooserFormatDescription();
							}
						});

						fileChooser.setMultiSelectionEnabled(false);
						
						if(fileChooser.showDialog(queryManager.getDialog(), bundleHelper.getStringFromBundle("findwindow.actions.import.filechooser.button")) != JFileChooser.APPROVE_OPTION)
							return;
					
						File selectedFile = fileChooser.getSelectedFile();
						
						// we have selected a file
						if(selectedFile != null) {							
							// A selected file that does not exist is ignored without any message.
							if(selectedFile.exists()) {
								try {
									InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(selectedFile), "UTF-8");
									
									try {
										// The whole file is read one character at a time until
										// read returns -1, and passed to setQueryString as a
										// single string.
										final StringBuilder stringBuilder = new StringBuilder();
										int readCharacter = -1;
										
										while((readCharacter = inputStreamReader.read()) != -1) {
											stringBuilder.append((char)readCharacter);
										}
										
										setQueryString(stringBuilder.toString());
									}
									finally {
										inputStreamReader.close();
									}
								}
								catch(IOException ex) {
									// Read errors reuse the export error texts, with the exception
									// message inserted into the message text.
									JOptionPane.showMessageDialog(queryManager.getDialog(),
										bundleHelper.getStringFromBundle("findwindow.actions.export.error.message", ex.getMessage()),
										bundleHelper.getStringFromBundle("findwindow.actions.export.error.title"),
										JOptionPane.ERROR_MESSAGE
									);
									ex.printStackTrace();
								}
							}
						}
					}
				});
			}
		}
	
		// show the menu at the source's position
		popupMenu.show(source, 0, source.getHeight());
	}
	
	/**
	 * The panel whose conditions seed "new from simple"; null leaves that entry out.
	 */
	protected abstract FindItemsPanel getFindItemsPanel();
	
	/**
	 * Receives the full text of an imported file, read as UTF-8.
	 */
	protected abstract void setQueryString(String queryString);
	
	/**
	 * False hides both export and import.
	 */
	protected abstract boolean allowExport();
	
	/**
	 * Consulted only when allowExport returned true.
	 */
	protected abstract boolean allowImport();
	
	/**
	 * The text written, as UTF-8, to the export file.
	 */
	protected abstract String getExportFileQueryString();
	
	/**
	 * Description shown for the suffix filter in both the export and import choosers.
	 */
	protected abstract String getExportFileChooserFormatDescription();
	
	/**
	 * Matched with endsWith by both filters, and appended to export file names that lack it.
	 */
	protected abstract String getExportFileSuffix();
}
