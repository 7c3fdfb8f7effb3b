/*
 * Adds a duplicate finder to an application menu item. A modal dialog picks one field (a name
 * field, the asset data size or the asset creation date) and some options. A background worker
 * then reads that field for every record in the current window, sorts the records so equal values
 * sit next to each other, and removes each record that has no equal neighbour, so that only
 * duplicate groups stay shown. ContentComparator serves both the sort and the neighbour test, so
 * both agree on what counts as equal. A cancel in the progress splash stops the scan before
 * anything is removed.
 */
package com.norridex.cumulus.ejp.findduplicates;

import com.norridex.common.utils.helper.PermissionHelper;
import com.norridex.common.utils.ui.swing.dialogs.AbstractDialog;
import com.norridex.common.utils.ui.swing.dialogs.splashs.SmartProgressSplash;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.ItemCollection;
import com.norridex.cumulus.ItemIdentifier;
import com.norridex.cumulus.Layout;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.db.RecordData;
import com.norridex.cumulus.ejp.AbstractEJP;
import com.norridex.cumulus.ejp.EJPContext;
import com.norridex.cumulus.ui.Application;
import com.norridex.cumulus.ui.CollectionWindow;
import com.norridex.cumulus.ui.MenuBar;
import com.norridex.cumulus.ui.MenuItem;
import com.norridex.cumulus.ui.MultiItemPane;
import com.norridex.cumulus.ui.event.ActionHandler;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Plugin entry point: getName supplies its identifier, and initialize wires the menu action that
 * does all the work.
 */
public class FindDuplicatesEJP extends AbstractEJP {
	/**
	 * Shared by the dialog and the worker to load every visible label and progress message through
	 * this class's class loader.
	 */
	private static BundleHelper bundleHelper = BundleHelper.getInstance(FindDuplicatesEJP.class.getClassLoader());
	/**
	 * Modal configuration dialog. After it closes with OK, the worker reads the chosen field and
	 * options through the getters below, which read live component state.
	 */
	private static class ConfigureFindDuplicates extends AbstractDialog {
		private JRadioButton nameRadio;
		private JComboBox nameFieldChooser;
		private JCheckBox ignoreExtension;
		/**
		 * Holds the name field definitions in the order they were added. The combo box is built
		 * from this list, so a combo index is also an index into it.
		 */
		private ArrayList<FieldDefinition> foundFields;
		private JRadioButton sizeRadio;
		private JRadioButton creationDateRadio;
		/**
		 * Each of these four stays null unless some catalog in the current window defines that
		 * field. A null size or date definition means its radio button is never created.
		 */
		private FieldDefinition assetCreationDateDef;
		private FieldDefinition recordNameFieldDef;
		private FieldDefinition assetNameFieldDef;
		private FieldDefinition assetDataSizeDef;
		/**
		 * When selected, records must also match on folder name to count as duplicates, because
		 * the comparator then breaks ties on it.
		 */
		private JCheckBox checkFolderPathsBox;
		
		public ConfigureFindDuplicates() {
			// Passing true makes the dialog modal, so showing it blocks until OK or Cancel.
			super((Frame)null, true);
			setTitle(bundleHelper.getStringFromBundle("configuration.dialog.title"));
			initComponents();
		}
		
		private void initComponents() {
			Container container = getContentPane();
			container.setLayout(new GridBagLayout());
			
			JPanel layout = new JPanel(new GridBagLayout());
			int layoutRow = 0;
			JPanel nameChooserPanel = new JPanel(new GridBagLayout());
			int nameRow = 0;
			
			//add name radiobtn
			nameRadio = new JRadioButton(bundleHelper.getStringFromBundle("configuration.dialog.mode.names"), true);
			nameChooserPanel.add(nameRadio, new GridBagConstraints(0, nameRow, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,0,0,0), 0, 0));
			
			
			//try to get field definitions
			MultiItemCollection multiItemCollection = Application.getInstance().getCurrentCollectionWindow().getMainRecordPane().getMultiItemCollection();
			recordNameFieldDef = null;
			assetNameFieldDef = null;
			assetDataSizeDef = null;
			assetCreationDateDef = null;
			// Catalogs are scanned in order, and each definition is taken from the first catalog
			// that has it. Once a field is found, later catalogs are not queried for it.
			List<Integer> catalogIDs = multiItemCollection.getCatalogIDs();
			for(Integer catalogID : catalogIDs) {
				ItemCollection itemCollection = multiItemCollection.getItemCollection(catalogID);
				Layout recordLayout = itemCollection.getLayout();
				
				//get name fields if they exist
				if(recordNameFieldDef == null) {
					// A failure while querying one catalog is swallowed, so the field stays null
					// and the next catalog gets a chance.
					try {
						if(recordLayout.hasFieldDefinition(GUID.UID_REC_RECORD_NAME)) {
							recordNameFieldDef = recordLayout.getFieldDefinition(GUID.UID_REC_RECORD_NAME);
						}
					} catch (Exception e) {}
				}
				if(assetNameFieldDef == null) {
					try {
						if(recordLayout.hasFieldDefinition(GUID.UID_REC_ASSET_NAME)) {
							assetNameFieldDef = recordLayout.getFieldDefinition(GUID.UID_REC_ASSET_NAME);
						}
					} catch (Exception e) {}
				}
				if(assetDataSizeDef == null) {
					try {
						if(recordLayout.hasFieldDefinition(GUID.UID_REC_ASSET_DATA_SIZE)) {
							assetDataSizeDef = recordLayout.getFieldDefinition(GUID.UID_REC_ASSET_DATA_SIZE);
						}
					} catch (Exception e) {}
				}
				if(assetCreationDateDef == null) {
					try {
						if(recordLayout.hasFieldDefinition(GUID.UID_REC_ASSET_CREATION_DATE)) {
							assetCreationDateDef = recordLayout.getFieldDefinition(GUID.UID_REC_ASSET_CREATION_DATE);
						}
					} catch (Exception e) {}
				}
			}
			
			
			//add name field choose
			foundFields = new ArrayList<FieldDefinition>(2);
			// Record name is added first, so it is the combo's default choice when both name
			// fields exist.
			if (recordNameFieldDef != null) {
				foundFields.add(recordNameFieldDef);
			}
			if (assetNameFieldDef != null) {
				foundFields.add(assetNameFieldDef);
			}
			nameFieldChooser = new JComboBox(foundFields.toArray());
			nameChooserPanel.add(nameFieldChooser, new GridBagConstraints(1, nameRow++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0,10,0,0), 0, 0));
			
			//add ignore extension checkbox
			ignoreExtension = new JCheckBox(bundleHelper.getStringFromBundle("configuration.dialog.mode.names.option.ignoreextension"));
			nameChooserPanel.add(ignoreExtension, new GridBagConstraints(0, nameRow++, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0,15,0,0), 0, 0));
			
			//add name panel
			layout.add(nameChooserPanel, new GridBagConstraints(0, layoutRow++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0,0,0,5), 0, 0));
			
			//button group
			ButtonGroup buttonGroup = new ButtonGroup();
			// Only radios that were actually created join the group. The name radio starts
			// selected, so one mode is chosen when the dialog opens.
			buttonGroup.add(nameRadio);
			
			if (assetDataSizeDef != null) {
				sizeRadio = new JRadioButton(assetDataSizeDef.getName());
				layout.add(sizeRadio, new GridBagConstraints(0, layoutRow++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,0,0,0), 0, 0));
				buttonGroup.add(sizeRadio);
			}
			if (assetCreationDateDef != null) {
				creationDateRadio = new JRadioButton(assetCreationDateDef.getName());
				layout.add(creationDateRadio, new GridBagConstraints(0, layoutRow++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,0,0,0), 0, 0));
				buttonGroup.add(creationDateRadio);
			}
			layout.setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("configuration.dialog.border.title")));
			
			// Name-only controls follow the name radio. The listener fires only on changes, so the
			// two calls below set the initial enabled state.
			nameRadio.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					boolean b = nameRadio.isSelected();
					ignoreExtension.setEnabled(b);
					nameFieldChooser.setEnabled(b);
				}
			});
			ignoreExtension.setEnabled(nameRadio.isSelected());
			nameFieldChooser.setEnabled(nameRadio.isSelected());
			
			
			
			JPanel optionsPanel = new JPanel(new GridBagLayout());
			int optionsRow = 0;
			checkFolderPathsBox = new JCheckBox(bundleHelper.getStringFromBundle("configuration.dialog.options.ignoredifferentfolderpaths"));
			optionsPanel.add(checkFolderPathsBox, new GridBagConstraints(0, optionsRow++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0,0,0,5), 0, 0));
			optionsPanel.setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("configuration.dialog.options.border.title")));
			
			//add layout panel
			container.add(layout, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0,0,0,0), 0, 0));
			//add options panel
			container.add(optionsPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0,0,0,0), 0, 0));
			
			JPanel buttonPanel = ComponentHelper.createButtonGroup(new JButton[] {
				createOkButton(),
				createCancelButton(),
			});
			container.add(buttonPanel, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0, 0));
		}
		
		
		/**
		 * Maps the selected radio to the field GUID the worker reads and sorts on. For the name
		 * mode, the combo index selects from foundFields, whose order matches the combo items. The
		 * size and date radios are null when their field was not found, hence the null checks.
		 * Null is returned only if no mode is selected.
		 */
		public GUID getFieldtoWorkOn() {
			if (nameRadio.isSelected()) {
				return foundFields.get(nameFieldChooser.getSelectedIndex()).getFieldUID();
			} else {
				if (sizeRadio != null && sizeRadio.isSelected()) {
					return assetDataSizeDef.getFieldUID();
				}
				if (creationDateRadio != null && creationDateRadio.isSelected()) {
					return assetCreationDateDef.getFieldUID();
				}
			}
			return null;
			
		}
		
		/**
		 * Read even when another mode is chosen. The comparator strips extensions only from values
		 * that are neither numbers nor dates, so it has no effect on size or date.
		 */
		public boolean ignoreExtension() {
			return ignoreExtension.isSelected();
		}
		
		
		public boolean checkFolderPaths() {
			return checkFolderPathsBox.isSelected();
		}
		
		
		/**
		 * Registered as the root pane's default button, so Enter confirms the dialog.
		 */
		protected JButton createOkButton() {
			JButton okButton = new JButton(EXECUTE_ENTER_ACTION);
			okButton.setText(bundleHelper.getStringFromBundle("label.ok"));
			getRootPane().setDefaultButton(okButton);
			return okButton;
		}
		
		protected JButton createCancelButton() {
			JButton cancelButton = new JButton(EXECUTE_ESCAPE_ACTION);
			cancelButton.setText(bundleHelper.getStringFromBundle("label.cancel"));
			return cancelButton;
		}
	}
	
	@Override
	public String getName() {
		return "FindDuplicates";
	}
	
	@Override
	public void initialize(final EJPContext context) {
		// Base initialization runs before the menu hook is installed.
		super.initialize(context);
		final Application application = Application.getInstance();
		MenuBar menuBar = application.getMenuBar();
		// If the menu has no item with this ID, nothing is installed or registered.
		MenuItem duplicateFind = menuBar.findMenuItem(2016);
		if (duplicateFind != null) {
			duplicateFind.setActionHandler(new ActionHandler() {
				@Override
				public void handleAction(ActionEvent event) {
					// The window and pane are taken at click time, so the worker filters the pane
					// that was current when the command ran.
					final CollectionWindow collectionWindow = application.getCurrentCollectionWindow();
					final MultiItemPane multiItemPane = collectionWindow.getMainRecordPane();
					
					
					final ConfigureFindDuplicates configureFindDuplicates = new ConfigureFindDuplicates();
					configureFindDuplicates.showDialogAndKeepMinimumSize();
					// Cancelling the dialog ends here without touching the collection.
					if (configureFindDuplicates.isDoneWithOk()) {
						final SmartProgressSplash smartProgressSplash = new SmartProgressSplash((Frame) null, true, bundleHelper.getStringFromBundle("progress.message"), bundleHelper.getStringFromBundle("progress.title"));
						smartProgressSplash.setMillisToPopup(0);
						smartProgressSplash.setWorker(new Runnable()  {
							public void run() {
								MultiItemCollection multiItemCollection = multiItemPane.getMultiItemCollection();
								smartProgressSplash.setLabel(bundleHelper.getStringFromBundle("progress.label.gettingdata"));
								smartProgressSplash.setIndeterminate(true);
								GUID fieldToWorkOn = configureFindDuplicates.getFieldtoWorkOn();
								boolean ignoreExtension = configureFindDuplicates.ignoreExtension();
								boolean checkFolderPaths = configureFindDuplicates.checkFolderPaths();
								
								// The folder name is fetched only when the comparator will need it
								// as a tie-breaker.
								Set<GUID> fieldsToGet = new HashSet<GUID>();
								fieldsToGet.add(fieldToWorkOn);
								if (checkFolderPaths) {
									fieldsToGet.add(GUID.UID_REC_FOLDER_NAME);
								}
								List<RecordData> recordFieldValues = multiItemCollection.getItemFieldValues(null, fieldsToGet);
								
								
								smartProgressSplash.setLabel(bundleHelper.getStringFromBundle("progress.label.sortingdata"));
								ContentComparator contentComparator = new ContentComparator(ignoreExtension, checkFolderPaths, fieldToWorkOn);
								// Sorting with the same comparator used below places records that
								// count as equal next to each other, so duplicates can be found by
								// comparing neighbours only.
								Collections.sort(recordFieldValues, contentComparator);
								
								smartProgressSplash.setLabel(bundleHelper.getStringFromBundle("progress.label.lookingforduplicates"));
								smartProgressSplash.setIndeterminate(false);
								// Index of the last record. It is -1 for an empty result, in which
								// case the loop never runs and nothing is removed.
								int recC = recordFieldValues.size()-1;
								smartProgressSplash.setValues(0, 0, recC);
								RecordData r1 = null;
								// True while r1 is known to equal the record examined just before
								// it, so r1 belongs to a duplicate group even if its next
								// neighbour differs.
								boolean isAlreadyValid = false;
								List<RecordData> resultOfRecordsToKeep = new ArrayList<RecordData>(recordFieldValues.size());
								// Walks the sorted list from the end, comparing each record r2
								// with the one after it, r1, and deciding whether r1 is kept. For
								// sorted values A, B, B, C: i=3 sets r1=C; i=2 compares C with B,
								// different and flag false, so C is dropped; i=1 compares B with B
								// and keeps B at 2; i=0 compares B with A, different but flag
								// true, so it keeps B at 1. A is the final r1 with the flag false,
								// so only the two Bs are kept.
								for (int i = recC; i >= 0 && !smartProgressSplash.isCanceled(); i--) {
									if (i < recC) {
										 //r2 = Actual Record
										RecordData r2 = recordFieldValues.get(i);
										
										//check for equalness
										Object field1 = r1.getFieldValue(fieldToWorkOn);
										Object field2 = r2.getFieldValue(fieldToWorkOn);
										// A record with a value and one without never match. Two
										// records both without a value are grouped without
										// consulting the comparator, so the folder tie-break does
										// not apply to them.
										if (field1 != null) {
											if (field2 != null) {
												if (contentComparator.compare(r1, r2) == 0) {
													resultOfRecordsToKeep.add(r1);
													isAlreadyValid = true;
												} else {
													if (isAlreadyValid) { 
														resultOfRecordsToKeep.add(r1);
													}
													isAlreadyValid = false;
												}
											} else {
												if (isAlreadyValid) {
													resultOfRecordsToKeep.add(r1);
												}
												isAlreadyValid = false;
											}
										} else {
											if (field2 != null) {
												if (isAlreadyValid) {
													resultOfRecordsToKeep.add(r1);
												}
												isAlreadyValid = false;
											} else {
												resultOfRecordsToKeep.add(r1);
												isAlreadyValid = true;
											}
										}
										//set last one to record1
										r1 = r2;
									} else {
										r1 = recordFieldValues.get(i);
									}
							
									
									smartProgressSplash.next();
								}
								// A cancel leaves the collection untouched, since no items have
								// been removed yet.
								if (smartProgressSplash.isCanceled()) {
									smartProgressSplash.setDone(true);
									return;
								}
								// The first sorted record is never r1 inside a comparison, so it
								// is kept here if it matched its neighbour.
								if (isAlreadyValid) {
									resultOfRecordsToKeep.add(r1);
								}
								
								
								smartProgressSplash.setLabel(bundleHelper.getStringFromBundle("progress.label.removingnonduplicates"));
								smartProgressSplash.setIndeterminate(true);
								// Subtracting the kept records leaves the records with no equal
								// neighbour. These are the ones removed from the collection.
								recordFieldValues.removeAll(resultOfRecordsToKeep);
								List<ItemIdentifier> removeList = new ArrayList<ItemIdentifier>(recordFieldValues.size());
								for (RecordData recordFieldValue : recordFieldValues) {
									removeList.add(new ItemIdentifier(recordFieldValue.getCatalogID(), recordFieldValue.getRecordID()));
								}
								// Removes the non-duplicates from the pane's collection,
								// identified by catalog and record ID.
								multiItemCollection.removeItems(removeList);
	
								
								// Sorting the remaining items by the compared field shows each
								// duplicate group together. A failure is ignored, so the splash is
								// still marked done.
								try {multiItemCollection.setSorting(fieldToWorkOn);} catch (Exception e) {}
								smartProgressSplash.setDone(true);
							}
						});
						smartProgressSplash.start();
					}
				}
			});
			
			PermissionHelper.getInstance().registerMenuItem(duplicateFind, PermissionHelper.SelectionMode.DoesntMatter);
		}
	}
	
	/**
	 * Orders records by the chosen field, then optionally by folder name. A result of 0 is what
	 * the worker treats as a duplicate.
	 */
	private static class ContentComparator implements Comparator<RecordData> {
		/**
		 * Default-locale collator used for string values, so ordering and equality follow that
		 * locale's rules.
		 */
		Collator coll;
		private final boolean ignoreExtension;
		private final GUID fieldToWorkOn;
		private final boolean checkFolderPaths;
		
		public ContentComparator(boolean ignoreExtension, boolean checkFolderPaths, GUID fieldToWorkOn) {
			this.checkFolderPaths = checkFolderPaths;
			this.ignoreExtension = ignoreExtension;
			this.fieldToWorkOn = fieldToWorkOn;
			coll = Collator.getInstance();
		}
		
		/**
		 * The type of value1 picks the branch, and value2 is cast to the same type. Numbers
		 * compare by long value and dates by millisecond time, both reversed so that larger values
		 * come first: 5 versus 3 gives Long.compare(3, 5) = -1. Strings go through the collator in
		 * ascending order.
		 */
		public int compareFieldValue(Object value1, Object value2, boolean ignoreExtension) {
			if (value1 != null && value2 != null) {
				if (value1 instanceof Number) {
					Number int1 = (Number) value1;
					Number int2 = (Number) value2;
					return Long.compare(int2.longValue(), int1.longValue());
				} else if (value1 instanceof Date){
					Date date1 = (Date)value1;
					Date date2 = (Date)value2;
					return Long.compare(date2.getTime(), date1.getTime());
				} else {
					// Only the text after the last dot is dropped: photo.jpg becomes photo and
					// archive.tar.gz becomes archive.tar. A name with no dot is compared whole.
					if (ignoreExtension) {
						String s1 = (String)value1;
						String s2 = (String)value2;
						int lastIdx1 = s1.lastIndexOf('.');
						if (lastIdx1 > -1) {
							value1 = s1.substring(0, lastIdx1);
						}
						int lastIdx2 = s2.lastIndexOf('.');
						if (lastIdx2 > -1) {
							value2 = s2.substring(0, lastIdx2);
						}
					}
					return coll.compare(value1, value2);
				}
			} else {
				// A null first value returns 1 unless both are null, and a non-null first value
				// with a null second returns -1, which places nulls after all values.
				return (value1 == null) ? ((value2 == null) ? 0 : 1) : -1;
			}		
		}

		public int compare(RecordData data1, RecordData data2) {
			Object value1 = data1.getFieldValue(fieldToWorkOn);
			Object value2 = data2.getFieldValue(fieldToWorkOn);
			
			int primaryCompare = compareFieldValue(value1, value2, ignoreExtension);
			if (primaryCompare == 0 && checkFolderPaths) {
				value1 = data1.getFieldValue(GUID.UID_REC_FOLDER_NAME);
				value2 = data2.getFieldValue(GUID.UID_REC_FOLDER_NAME);
				// Folder names are compared without extension stripping, so dots in folder names
				// stay significant.
				primaryCompare = compareFieldValue(value1, value2, false);
			}
			return primaryCompare;
		}
	}
	
	
}
