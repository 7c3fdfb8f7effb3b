/*
 * Provides the shared base for a Swing preferences panel that lets the user pick one named set
 * from the combined items of a server-side and a user-side ItemManager, edit it in a per-set
 * editor panel, and copy, rename, delete, mark as default, describe, export or import sets. The
 * constructor stores the session's user context, fetches both managers from subclass hooks and
 * then builds the whole UI in initComponents. Because Java runs the subclass hooks before the
 * subclass's own field initializers, those hooks cannot rely on subclass fields. Descriptors are
 * resolved lazily per set name into itemCache, and editor panels are built once per name into
 * registeredItemPanels; copy, rename and delete keep both maps and the combo box model aligned.
 * Button states are recomputed from permission-name hooks on every selection, and the last
 * selected name is saved through java.util.prefs when the dialog closes, then restored on the next
 * build.
 */
package com.norridex.cumulus.c6.prefs.ui.panels;

import com.norridex.common.utils.events.CloseEvent;
import com.norridex.common.utils.events.CloseListener;
import com.norridex.common.utils.generic.OSTools;
import com.norridex.common.utils.io.StreamCopier;
import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.ui.swing.dialogs.itemproperties.Environment;
import com.norridex.common.utils.ui.swing.dialogs.itemproperties.ItemDescriptor;
import com.norridex.common.utils.ui.swing.dialogs.itemproperties.ItemPropertiesDialog;
import com.norridex.common.utils.ui.swing.dialogs.listchooser.ListChooser;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.helper.ExceptionHelper;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.Server;
import com.norridex.cumulus.UserContext;
import com.norridex.cumulus.c6.prefs.ui.panels.usersettings.ReconfigurablePanel;
import com.norridex.cumulus.c6.prefs.ui.utils.ui.dialogs.setname.InputSetNameAndAskForSharingDialog;
import com.norridex.cumulus.prefs.BaseManager;
import com.norridex.cumulus.prefs.Item;
import com.norridex.cumulus.prefs.ItemManager;
import com.norridex.cumulus.prefs.SetImportDuplicatesMode;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.Str;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.prefs.Preferences;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.naming.InvalidNameException;
import javax.swing.AbstractAction;
import javax.swing.AbstractListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.MutableComboBoxModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileFilter;

import org.apache.log4j.Logger;

/**
 * Subclasses supply the two managers, the permission names, all labels and tooltips, the export
 * file base name, the editor panel factory and the change notification; this class wires them into
 * one toolbar row above one editor area.
 */
public abstract class BasePanel extends ReconfigurablePanel
{
	/** Logging */
	private static final Logger log = Logging.getLogger(BasePanel.class);
	
	/**
	 * Static, so every panel instance reads labels and icons from the same "preferences" bundle,
	 * loaded through this class's class loader.
	 */
	private static final BundleHelper bundleHelper = BundleHelper.getInstance(BasePanel.class.getClassLoader(), "preferences");
	/**
	 * getClass() yields the concrete subclass, so each subclass package gets its own preference
	 * node, while getLRUKey separates entries within that node. As an instance field initializer,
	 * it is ready before the constructor registers the close listener that writes to it.
	 */
	private Preferences preferencesLRU = Preferences.userNodeForPackage(getClass());
	
	/**
	 * Static and created lazily by whichever of export or import runs first, so every panel shares
	 * one chooser and it keeps its last directory between uses.
	 */
	private static JFileChooser fileChooser = null;
	/**
	 * Key under which each set pack in an imported archive carries its name; packs without it are
	 * skipped during import.
	 */
	private static final int KEY_SET_NAME = JPack.buildKey("SNam");
	
	protected com.norridex.cumulus.c6.prefs.ui.Preferences preferences;
	protected UserContext userContext;
	protected JComboBox itemChooser;
	/**
	 * Maps a set name to its descriptor; it is filled by getItemDescriptor and re-keyed or pruned
	 * by rename and delete, so stale names never resolve after those actions.
	 */
	protected Map<String, ItemDescriptor> itemCache = new HashMap<String, ItemDescriptor>();
	/**
	 * Maps a set name to the editor panel built on its first selection; later selections reuse the
	 * same panel, and destroy walks these values.
	 */
	protected Map<String, JPanel> registeredItemPanels = new HashMap<String, JPanel>();
	protected ItemManager itemManagerServer;
	protected ItemManager itemManagerUser;
	
	
	
	/**
	 * The order matters: userContext and both managers must be set before initComponents, which
	 * reads all three while building the combo box and the button states.
	 */
	public BasePanel(com.norridex.cumulus.c6.prefs.ui.Preferences prefs)
	{
		this.preferences = prefs;
		this.userContext = prefs.getCumulusSession().getUserContext();
		
		//Remember the LRU item when the dialog closes...
		prefs.addCloseListener(new CloseListener()
		{
			// Runs as the dialog closes and writes the current selection's string under getLRUKey;
			// if the chooser was never built or nothing is selected, nothing is written and the
			// previous value stays.
			public void closing(CloseEvent event)
			{
				if (itemChooser != null)
				{
					Object selectedItem = itemChooser.getSelectedItem();
					if (selectedItem != null)
						preferencesLRU.put(getLRUKey(), selectedItem.toString());
				}
			}
			
			
			
			public void closed(CloseEvent event)
			{
			}
		});
		
		// These are the only calls to the manager hooks made by this class; every later use,
		// including the description dialog's Environment, reads these fields.
		this.itemManagerServer = getItemManagerServer();
		this.itemManagerUser = getItemManagerUser();
		
		initComponents();
	}
	
	
	
	/**
	 * Both are called from the superclass constructor, before any subclass constructor body has
	 * run.
	 */
	public abstract ItemManager getItemManagerServer();
	public abstract ItemManager getItemManagerUser();
	protected abstract String getLRUKey();
	
	
	
	public com.norridex.cumulus.c6.prefs.ui.Preferences getPreferences()
	{
		return preferences;
	}
	
	
	
	/**
	 * Lays out the set toolbar in grid row 0 and the editor area in row 1, then attaches all
	 * listeners. The item listener is attached before the initial selection is made, so that
	 * selection is what builds the first editor panel.
	 */
	protected void initComponents()
	{
		setLayout(new GridBagLayout());
		
		//------------------------------
		//-                            -
		//-  Create the "Set" control  -
		//-                            -
		//------------------------------
		JPanel viewSetManipulationPanel = new JPanel(new GridBagLayout());

		int col = 0;
		
		// Names from both managers are simply concatenated; a name present in both appears twice,
		// and getItemDescriptor resolves it to the server item.
		List<String> setList = new ArrayList<String>();
		setList.addAll(itemManagerServer.getItemIDs());
		setList.addAll(itemManagerUser.getItemIDs());
		itemChooser = new JComboBox();
		
		String[] setNames = new String[setList.size()];
		setNames = setList.toArray(setNames);
		// Uses the same collator as MyComboBoxModel.resort, so the initial order matches the order
		// after a copy or rename.
		Arrays.sort(setNames, com.norridex.cumulus.c6.prefs.ui.Preferences.getCollator());
		MyComboBoxModel comboBoxModel = new MyComboBoxModel(setNames);
		itemChooser.setRenderer(new MyCellRenderer(itemChooser));
		itemChooser.setModel(comboBoxModel);
		// The model constructor preselects element 0. Clearing the selection here makes the later
		// setSelectedIndex(0) an actual change, so the model fires and the item listener builds an
		// editor; re-selecting an unchanged element would fire nothing.
		itemChooser.setSelectedIndex(-1);
		
		//
		// Import/export context menu
		//
		MouseAdapter importExportMouseAdapter = new MouseAdapter()
		{
			// Reacts only to right clicks. The popup always offers export, adds an import submenu
			// for admins only, then lets the subclass append entries; it is rebuilt on every
			// click.
			public void mouseClicked(MouseEvent e)
			{
				if (SwingUtilities.isRightMouseButton(e))
				{
					JPopupMenu popupMenu = new JPopupMenu();
					popupMenu.add(new JMenuItem(new AbstractAction(bundleHelper.getStringFromBundle("sets.exportimport.export.menuitem.label"))
					{
						public void actionPerformed(ActionEvent e)
						{
							// A shared set can be exported only with the view permission for
							// shared sets; user sets are not checked here.
							ItemDescriptor exportDescriptor = getItemDescriptor((String) itemChooser.getSelectedItem());
							if (exportDescriptor != null && exportDescriptor.isShared() && !userContext.hasServerPermission(getPermissionViewSharedSet()))
							{
								JOptionPane.showMessageDialog(BasePanel.this, getNotEnoughPermissionsToViewSetLabel());
								return;
							}
							//Initialize the file chooser, if not yet initialized...
							if (fileChooser == null)
							{
								// Same lazy setup as in importFile: only .zip files and
								// directories are listed, and only files can be chosen.
								fileChooser = new JFileChooser();
								fileChooser.setFileFilter(new FileFilter()
								{
									public boolean accept(File file)
									{
										// Directories are accepted so the user can navigate into
										// them; the ".zip" suffix test is case-sensitive.
										return file.isDirectory() || file.getName().endsWith(".zip");
									}
									
									
									
									public String getDescription()
									{
										return bundleHelper.getStringFromBundle("sets.exportimport.filechooser.filetype.label");
									}
								});
								fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
							}
							if (fileChooser.showSaveDialog(BasePanel.this) == JFileChooser.APPROVE_OPTION)
							{
								File selectedFile = fileChooser.getSelectedFile();
								// The suffix is appended when missing, e.g. "backup" becomes
								// "backup.zip", while "backup.zip" stays unchanged.
								if (!selectedFile.getAbsolutePath().endsWith(".zip"))
									selectedFile = new File(selectedFile.getAbsolutePath() + ".zip");
								// The overwrite question appears only for an existing file, and
								// only a YES answer proceeds; NO, Cancel or closing the dialog
								// abandon the export.
								if (!selectedFile.exists() || JOptionPane.showConfirmDialog(null, bundleHelper.getStringFromBundle("sets.exportimport.export.chooser.overwrite.file.label", new Object[]{selectedFile.getAbsolutePath()})) == JOptionPane.YES_OPTION)
								{
									try
									{
										// The finally block closes the zip stream even when
										// building or writing the pack fails; that failure then
										// reaches the catch below.
										ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(selectedFile));
										try
										{
											// Level 9 is the strongest Deflater compression.
											zipOutputStream.setLevel(9);
											
											String itemID = (String) itemChooser.getSelectedItem();
											// The container pack wraps exactly one exported set,
											// stored under conf/Options/Server/<base>.xml, the
											// same entry path importFile looks for.
											JPack containerPack = JPack.newListPack();
											containerPack.putPackageAt(getItemDescriptor(itemID).getItem().exportSet());
											zipOutputStream.putNextEntry(new ZipEntry("conf/Options/Server/" + getExportBaseFileName() + ".xml"));
											// Encoded as UTF-8, matching the UTF-8 decoding on
											// import.
											zipOutputStream.write(containerPack.getXML().getBytes("UTF-8"));
										}
										finally
										{
											zipOutputStream.close();
										}
									}
									catch (Exception e1)
									{
										// Export failures are logged and shown to the user.
										log.error(e1.getMessage(), e1);
										JOptionPane.showMessageDialog(BasePanel.this, e1.toString(), bundleHelper.getStringFromBundle("sets.exportimport.export.menuitem.label"), JOptionPane.ERROR_MESSAGE);
									}
								}
							}
						}
					}));
					// Only admins get the import submenu; it offers import into the shared
					// (server) manager or into the user manager.
					if (userContext.isAdmin())
					{
						JMenu menu = new JMenu(bundleHelper.getStringFromBundle("sets.exportimport.import.submenu.label"));
						menu.add(new JMenuItem(new AbstractAction(bundleHelper.getStringFromBundle("sets.exportimport.import.intoshared.menuitem.label"))
						{
							public void actionPerformed(ActionEvent e)
							{
								importFile(true);
							}
						}));
						menu.add(new JMenuItem(new AbstractAction(bundleHelper.getStringFromBundle("sets.exportimport.import.intouser.menuitem.label"))
						{
							public void actionPerformed(ActionEvent e)
							{
								importFile(false);
							}
						}));
						popupMenu.add(menu);
					}

					addAdditionalSetFunctions(userContext, popupMenu);

					// Opens the popup just below the combo box, aligned with its left edge,
					// whichever component was clicked.
					popupMenu.show(itemChooser, 0, itemChooser.getHeight());
				}
			}
			
			
			
			// Picks an archive, collects every named set pack from the expected entry, lets the
			// user choose any subset, imports each into the server or user manager depending on
			// shared, and then rebuilds the combo box model.
			private void importFile(boolean shared)
			{
				//Initialize the file chooser, if not yet initialized...
				if (fileChooser == null)
				{
					fileChooser = new JFileChooser();
					fileChooser.setFileFilter(new FileFilter()
					{
						public boolean accept(File file)
						{
							return file.isDirectory() || file.getName().endsWith(".zip");
						}
						
						
						
						public String getDescription()
						{
							return bundleHelper.getStringFromBundle("sets.exportimport.filechooser.filetype.label");
						}
					});
					fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
				}
				if (fileChooser.showOpenDialog(BasePanel.this) == JFileChooser.APPROVE_OPTION)
				{
					File selectedFile = fileChooser.getSelectedFile();
					// A chosen file that doesn't exist gets a message instead of an import
					// attempt.
					if (selectedFile.exists())
					{
						try
						{
							//Search for all the sets contained in the archive...
							Map<String, JPack> foundSets = new HashMap<String, JPack>();
							ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(selectedFile));
							try
							{
								ZipEntry nextEntry = zipInputStream.getNextEntry();
								// Only an entry whose name equals this exact path is parsed; all
								// other entries in the archive are skipped.
								String expectedFileName = "conf/Options/Server/" + BasePanel.this.getExportBaseFileName() + ".xml";
								while (nextEntry != null)
								{
									String fileName = nextEntry.getName();
									if (fileName.equals(expectedFileName))
									{
										ByteArrayOutputStream baos = new ByteArrayOutputStream();
										// ZipInputStream ends each read at the end of the current
										// entry, so this copies only that entry's bytes.
										StreamCopier.copy(zipInputStream, baos);
										String xmlData = new String(baos.toByteArray(), "UTF-8");
										JPack foundPack = new JPack(xmlData);
										// Only packs whose type equals this constant are read as
										// set containers; any other pack is ignored without a
										// message.
										if (foundPack.getType() == 1818850164)
										{
											int foundSetCount = foundPack.countItems();
											for (int i = 0; i < foundSetCount; ++i)
											{
												try
												{
													JPack setPack = foundPack.getPackageAt(i);
													String setName = setPack.getString(KEY_SET_NAME);
													// Keyed by name, so when two packs carry the same
													// name the later one wins. A pack without a name key
													// throws and is skipped by the catch.
													foundSets.put(setName, setPack);
												}
												catch (JPack.NoSuchElementException e)
												{
													//Ignore error...
												}
											}
										}
									}
									nextEntry = zipInputStream.getNextEntry();
								}
							}
							finally
							{
								zipInputStream.close();
							}
							// If no set was found, the import ends here without any message.
							if (!foundSets.isEmpty())
							{
								//Now ask the user which set to import...
								ListChooser<String> listChooser = new ListChooser<String>(
										preferences,
										bundleHelper.getStringFromBundle("sets.exportimport.import.setchooser.title.label"),
										bundleHelper.getStringFromBundle("sets.exportimport.import.setchooser.border.label"),
										bundleHelper.getStringFromBundle("prefs.dialog.ok.label"),
										bundleHelper.getStringFromBundle("prefs.dialog.cancel.label"),
										new ArrayList(new TreeSet<String>(foundSets.keySet())),
										ListSelectionModel.MULTIPLE_INTERVAL_SELECTION
								);
								listChooser.showDialogAndKeepMinimumSize(new Dimension(400, 300));
								if (listChooser.isDoneWithOk())
								{
									//Do the actual import and show the result...
									List<String> coreSelections = listChooser.getCoreSelections();
									ItemManager itemManager = shared ? itemManagerServer : itemManagerUser;
									// importSet is looked up by reflection on the manager's
									// runtime class as a public method taking (JPack,
									// SetImportDuplicatesMode); if it is missing, the exception
									// reaches the outer catch and is shown.
									Method method = itemManager.getClass().getMethod("importSet", JPack.class, SetImportDuplicatesMode.class);
									// A failing set stops the loop; the chooser is refreshed before the error is passed on.
									Exception importError = null;
									for (String coreSelection: coreSelections)
									{
										try
										{
											// ADD_NUMBER is the duplicate mode passed for every
											// imported set.
											method.invoke(itemManager, foundSets.get(coreSelection), SetImportDuplicatesMode.ADD_NUMBER);
										}
										catch (Exception e2)
										{
											// The first failure stops the loop; sets imported
											// before it stay imported.
											importError = e2;
											break;
										}
									}
						
									//Refresh the combobox contents and select the new item...
									List<String> setList = new ArrayList<String>();
									// The model is rebuilt from both managers, since the import
									// may have added names the old model lacks.
									setList.addAll(itemManagerServer.getItemIDs());
									setList.addAll(itemManagerUser.getItemIDs());
									String[] setNames = new String[setList.size()];
									setNames = setList.toArray(setNames);
									Arrays.sort(setNames, com.norridex.cumulus.c6.prefs.ui.Preferences.getCollator());
									MyComboBoxModel comboBoxModel = new MyComboBoxModel(setNames);
									Object selectedChooserItem = itemChooser.getSelectedItem();
									itemChooser.setModel(comboBoxModel);
									// A new model preselects its first element, so the previous
									// selection is put back explicitly.
									itemChooser.setSelectedItem(selectedChooserItem);
									// Rethrown only after the refresh, so the combo box reflects
									// the sets that were imported before the failure.
									if (importError != null)
										throw importError;
								}
							}
						}
						catch (Exception e)
						{
							log.error(e.getMessage(), e);
							// Shows the cause when there is one, because Method.invoke wraps
							// importSet failures in an InvocationTargetException.
							JOptionPane.showMessageDialog(BasePanel.this, (e.getCause() != null ? e.getCause() : e).toString(), bundleHelper.getStringFromBundle("sets.exportimport.import.submenu.label"), JOptionPane.ERROR_MESSAGE);
						}
					}
					else
					{
						JOptionPane.showMessageDialog(BasePanel.this, bundleHelper.getStringFromBundle("sets.exportimport.import.chooser.nofilefile.label"));
					}
				}
			}
		};
		
		
		
		//
		// ComboBox where the user can choose a specific set
		//
		itemChooser.addMouseListener(importExportMouseAdapter);
		// The label gets the same mouse adapter, so right-clicking either the label or the combo
		// box opens the import/export menu.
		JLabel prefixLabel = new JLabel(getItemChooserPrefixLabel());
		prefixLabel.addMouseListener(importExportMouseAdapter);
		// col advances per component: label 0, combo 1, description reserved as 2, then copy 3,
		// rename 4, delete 5, default 6.
		viewSetManipulationPanel.add(prefixLabel, new GridBagConstraints(col++,0,1,1,0,0,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,5,0,0),0,0));
		viewSetManipulationPanel.add(itemChooser,new GridBagConstraints(col++,0,1,1,1,0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(0,10,0,0),0,0));
		// This permission is read once at build time; every later enablement decision in this
		// panel uses this snapshot.
		boolean manageUserSets = userContext.hasServerPermission(getPermissionManageUserSets());

		//
		// Button to edit description...
		//
		JButton descriptionButton = new JButton(bundleHelper.getImageIconFromBundle("prefs.dialog.generic.selector.action.description.image",14,14,Image.SCALE_SMOOTH));
		// Initial state before any selection; checkSetManagementButtons recomputes it each time a
		// set is selected.
		descriptionButton.setEnabled(userContext.hasServerPermission(getPermissionModifySharedSet()) || manageUserSets);
		descriptionButton.setToolTipText(getItemDescriptionTooltip());
		
		// The description button's column is reserved now, but the button itself is added after
		// the size equalization so it is not included in it.
		int descriptionPos = col++;
		
		//
		// Button to copy the current set
		//
		JButton copyButton = new JButton(getItemCopyLabel());
		copyButton.setEnabled(userContext.hasServerPermission(getPermissionCreateSharedSet()) || manageUserSets);
		copyButton.setToolTipText(getItemCopyTooltip());
		viewSetManipulationPanel.add(copyButton, new GridBagConstraints(col++,0,1,1,0,0,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,5,0,0),0,0));
		
		//
		// Button to rename the current set
		//
		JButton renameButton = new JButton(getItemRenameLabel());
		renameButton.setEnabled(userContext.hasServerPermission(getPermissionModifySharedSet()) || manageUserSets);
		renameButton.setToolTipText(getItemRenameTooltip());
		viewSetManipulationPanel.add(renameButton, new GridBagConstraints(col++,0,1,1,0,0,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,5,0,0),0,0));
		
		//
		// Button to delete the current set
		//
		JButton deleteButton = new JButton(getItemDeleteLabel());
		deleteButton.setToolTipText(getItemDeleteTooltip());
		viewSetManipulationPanel.add(deleteButton,new GridBagConstraints(col++,0,1,1,0,0,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,5,0,0),0,0));
		
		//
		// Button to store selected set as default set
		//
		JButton defaultButton = new JButton(getItemSetDefaultLabel());
		defaultButton.setToolTipText(getItemSetDefaultTooltip());
		viewSetManipulationPanel.add(defaultButton,new GridBagConstraints(col++,0,1,1,0,0,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,5,0,0),0,0));
		
		
		// On platforms other than macOS, the buttons already in the panel get equal margins and a
		// common minimum size; the description button is added afterwards and keeps its icon-sized
		// footprint.
		if (!OSTools.isMac())
		{
			//Make sure the buttons have the same size...
			ComponentHelper.setButtonMargin(viewSetManipulationPanel, new Insets(1, 5, 1, 5));
			ComponentHelper.setMinimumCommonButtonSizes(viewSetManipulationPanel);
		}
		//The description button isn't supposed to have the same size as the other buttons...
		viewSetManipulationPanel.add(descriptionButton,new GridBagConstraints(descriptionPos,0,1,1,0,0,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,15,0,0),0,0));
		// A 1-pixel margin keeps the button close to the 14x14 icon.
		descriptionButton.setMargin(new Insets(1, 1, 1, 1));
		
		add(viewSetManipulationPanel,new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(6,5,0,0),0,0));
		
		JPanel editorPanel = new JPanel(new BorderLayout());
		
		// When an item is selected, this resolves its descriptor, reuses or builds its editor
		// panel, swaps it into editorPanel and refreshes the toolbar buttons.
		itemChooser.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				if (e.getStateChange() == ItemEvent.SELECTED)
				{
					String itemID = (String) itemChooser.getSelectedItem();
					ItemDescriptor descriptor = getItemDescriptor(itemID);
					
					JPanel contentPanel = registeredItemPanels.get(itemID);
					
					boolean shared = descriptor.isShared();
					Item item = descriptor.getItem();
					boolean isDefault = item.isDefault();
					
					// Clears the previous set's panel; cached panels are simply re-added, keeping
					// their state between selections.
					editorPanel.removeAll();
					
					if (contentPanel == null)
					{
						// A shared set is viewable with the view permission for shared sets, and a
						// user set with manageUserSets. Any other set gets a placeholder label
						// panel, which is cached too, so the decision is made once per name for
						// the lifetime of this panel.
						if (
								(
									shared
									&&
									userContext.hasServerPermission(getPermissionViewSharedSet())
								)
								||
								(
									!shared
									&&
									manageUserSets
								)
							)
						{
							// When the set is read-only for this user, the result is cast to
							// BaseSubView, so createConfigurationInstance must return a
							// BaseSubView in that case.
							contentPanel = createConfigurationInstance(item);
							// If this is a shared set, the sub panels should be enabled
							// dependent on this set being editable which is the case if
							// the user has a write permission for this set.
							boolean childrenEnabled = (shared && userContext.hasServerPermission(getPermissionModifySharedSet()) || !shared && manageUserSets);
							if (!childrenEnabled)
								((BaseSubView)contentPanel).setChildsEnabled(false);
						}
						else
						{
							contentPanel = new JPanel(new BorderLayout());
							contentPanel.add(new JLabel(getNotEnoughPermissionsToViewSetLabel()), BorderLayout.CENTER);
						}
						// Cached under the set name, so later selections and a rename reuse this
						// exact panel.
						registeredItemPanels.put(itemID, contentPanel);
					}
					
					editorPanel.add(contentPanel, BorderLayout.CENTER);
					// The container is already showing, so its children must be validated and
					// repainted for the swap to appear.
					editorPanel.validate();
					editorPanel.repaint();
					
					//Now take care that the proper status is set to the action buttons...
					checkSetManagementButtons(isDefault, shared, defaultButton, deleteButton, itemChooser, manageUserSets, renameButton, descriptionButton, copyButton);
				}
			}
		});
		
		// The initial set is the jump target if one is pending, otherwise the remembered LRU name.
		// It is used only if it is still in the list; for example, a remembered name deleted
		// elsewhere falls back to index 0.
		String setToShow = preferences.popJumpToTarget();
		if (Str.isEmpty(setToShow))
			setToShow = preferencesLRU.get(getLRUKey(), "");
		if (itemChooser.getModel().getSize() > 0)
		{
			if (!Str.isEmpty(setToShow) && setList.contains(setToShow))
				itemChooser.setSelectedItem(setToShow);
			else
				itemChooser.setSelectedIndex(0);
		}
		else
		{
			// With no sets at all, no selection event fires, so no editor is built and every
			// control stays disabled.
			itemChooser.setEnabled(false);
			defaultButton.setEnabled(false);
			copyButton.setEnabled(false);
			deleteButton.setEnabled(false);
			renameButton.setEnabled(false);
			descriptionButton.setEnabled(false);
		}

		//Add the panel which shows the actual set content
		add(editorPanel,new GridBagConstraints(0,1,1,1,1,1,GridBagConstraints.NORTHWEST,GridBagConstraints.BOTH, getEditorPanelInsets(),0,0));

		// Takes a pushPack snapshot before opening the properties dialog, then restores it with
		// popPack on cancel or discards it with forgetPush on OK. Items that are not BaseManager
		// instances get no snapshot.
		descriptionButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				String itemID = (String) itemChooser.getSelectedItem();
				ItemDescriptor descriptor = getItemDescriptor(itemID);
				Item item = descriptor.getItem();
				BaseManager baseManager = null;
				//Make sure we don't lose any data when canceling the dialog...
				if (item instanceof BaseManager)
				{
					baseManager = (BaseManager)item;
					baseManager.pushPack();
				}
				ItemPropertiesDialog descriptionEditorDialog = new ItemPropertiesDialog(
						preferences,
						new Environment()
						{
							// The Environment forwards to this panel's session, managers and
							// permission hooks, and returns null for additional tabs.
							public Server getServer()
							{
								return preferences.getMultiRecordItemCollection().getServer();
							}
							
							
							
							public CumulusSession getCumulusSession()
							{
								return preferences.getCumulusSession();
							}
							
							
							
							public ItemManager getItemManagerServer()
							{
								return itemManagerServer;
							}
							
							
							
							public ItemManager getItemManagerUser()
							{
								return itemManagerUser;
							}
							
							
							
							public String getPermissionViewSharedSet()
							{
								return BasePanel.this.getPermissionViewSharedSet();
							}
							
							
							
							public String getPermissionModifySharedSet()
							{
								return BasePanel.this.getPermissionModifySharedSet();
							}
							
							
							
							public String getPermissionCreateSharedSet()
							{
								return BasePanel.this.getPermissionCreateSharedSet();
							}
							
							
							
							public String getPermissionManageUserSets()
							{
								return BasePanel.this.getPermissionManageUserSets();
							}
							
							
							
							public String getPermissionDeleteSharedSet()
							{
								return BasePanel.this.getPermissionDeleteSharedSet();
							}



							public List<TabDescriptor> getAdditionalTabs()
							{
								return null;
							}
						}, 
						descriptor
				);
				descriptionEditorDialog.showDialogAndKeepMinimumSize(new Dimension(300, 200));
				//Restore the pushed data on canceling the dialog...
				if (baseManager != null)
				{
					if (!descriptionEditorDialog.isDoneWithOk())
						baseManager.popPack();
					else
						baseManager.forgetPush();
				}
				// After the dialog closes, the tooltip shows the description in
				// CUMULUS_LANGUAGE_ID; an empty description sets a null tooltip, which Swing
				// treats as no tooltip.
				String descriptionText = item.getDescription(com.norridex.cumulus.c6.prefs.ui.Preferences.CUMULUS_LANGUAGE_ID);
				descriptionButton.setToolTipText(Str.isEmpty(descriptionText) ? null : descriptionText);
			}
		});

		copyButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				String itemID = (String) itemChooser.getSelectedItem();
				ItemDescriptor descriptor = getItemDescriptor(itemID);
				// Both permissions are read fresh on each click, and the sharing-related flags
				// passed to the dialog are derived from them.
				boolean createSharedSetPerm = userContext.hasServerPermission(getPermissionCreateSharedSet());
				boolean createUserSetPerm = userContext.hasServerPermission(getPermissionManageUserSets());
				boolean canCreateSharedAndUserSet = createSharedSetPerm && createUserSetPerm;
				InputSetNameAndAskForSharingDialog setDialog = new InputSetNameAndAskForSharingDialog(
						null,
						canCreateSharedAndUserSet,
						itemID,
						!createUserSetPerm,
						((MyComboBoxModel) itemChooser.getModel()).getElements(),
						bundleHelper.getStringFromBundle("prefs.dialog.utils.inputsetnameandaskforsharingdialog.title.label"),
						bundleHelper.getStringFromBundle("prefs.dialog.utils.inputsetnameandaskforsharingdialog.border.label"),
						bundleHelper.getStringFromBundle("prefs.dialog.utils.inputsetnameandaskforsharingdialog.setname.label"),
						bundleHelper.getStringFromBundle("prefs.dialog.utils.inputsetnameandaskforsharingdialog.shareset.label"),
						bundleHelper.getStringFromBundle("prefs.dialog.utils.inputsetnameandaskforsharingdialog.invalidname.label"),
						bundleHelper.getStringFromBundle("prefs.dialog.utils.inputsetnameandaskforsharingdialog.copydisplaynames.label"),
						false,
						bundleHelper.getStringFromBundle("prefs.dialog.utils.inputsetnameandaskforsharingdialog.copydescriptions.label"),
						false
				);
				setDialog.showDialogAndKeepMinimumSize();
				if (setDialog.isDoneWithOk())
				{
					String name = setDialog.getName();
					boolean isShared = setDialog.isShared();
					try
					{
						// The copy goes into the server manager when the dialog reports shared,
						// otherwise into the user manager.
						Item copiedSet = isShared ? itemManagerServer.copy(name, descriptor.getItem(), setDialog.getKeepDisplayNames(), setDialog.getKeepDescriptions()) : itemManagerUser.copy(name, descriptor.getItem(), setDialog.getKeepDisplayNames(), setDialog.getKeepDescriptions());
						// addItem appends the name at the end and selecting it builds its editor.
						// resort then moves it into collator order, sorting the backing list
						// without firing list events.
						itemChooser.addItem(name);
						itemChooser.setSelectedItem(name);
						((MyComboBoxModel) itemChooser.getModel()).resort();
						// The change type codes this class passes are 1 for copy, 2 for delete, 3
						// for rename and 4 for set default.
						fireItemChanges(1, name);
					}
					catch (CumulusException e1)
					{
						log.info(e1, e1);
						ExceptionHelper.showCumulusExceptionFromBundle(null, bundleHelper, "prefs.error.genericErrorCommunicatingWithServer.message.label", "prefs.error.genericErrorCommunicatingWithServer.title.label", e1);
					}
					catch (InvalidNameException e1)
					{
						JOptionPane.showMessageDialog(null, getInvalidNameErrorMessage(), getInvalidNameErrorTitle(), JOptionPane.ERROR_MESSAGE);
					}
				}
				// Runs after either outcome and brings the preferences window back to the front
				// after the dialogs, which were opened with no parent.
				preferences.toFront();
		    }
		});
		
		renameButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				String itemID = (String) itemChooser.getSelectedItem();
				ItemDescriptor descriptor = getItemDescriptor(itemID);
				InputSetNameAndAskForSharingDialog setDialog = new InputSetNameAndAskForSharingDialog(
						null,
						false,
						itemID,
						descriptor.isShared(),
						((MyComboBoxModel) itemChooser.getModel()).getElements(),
						bundleHelper.getStringFromBundle("prefs.dialog.utils.inputsetnameandaskforsharingdialog.title.label"),
						bundleHelper.getStringFromBundle("prefs.dialog.utils.inputsetnameandaskforsharingdialog.border.label"),
						bundleHelper.getStringFromBundle("prefs.dialog.utils.inputsetnameandaskforsharingdialog.setname.label"),
						bundleHelper.getStringFromBundle("prefs.dialog.utils.inputsetnameandaskforsharingdialog.shareset.label"),
						bundleHelper.getStringFromBundle("prefs.dialog.utils.inputsetnameandaskforsharingdialog.invalidname.label"),
						bundleHelper.getStringFromBundle("prefs.dialog.utils.inputsetnameandaskforsharingdialog.keepdisplaynames.label"),
						true,
						bundleHelper.getStringFromBundle("prefs.dialog.utils.inputsetnameandaskforsharingdialog.keepdescriptions.label"),
						true
				);
				setDialog.showDialogAndKeepMinimumSize();
				if (setDialog.isDoneWithOk())
				{
					String name = setDialog.getName();
					try
					{
						// The rename goes through the manager that owns the set, so shared and
						// user sets are each handled by their own manager.
						descriptor.getItemManager().rename(name, descriptor.getItem(), setDialog.getKeepDisplayNames(), setDialog.getKeepDescriptions());
						// Both maps are re-keyed before the model changes, so the selection event
						// for the new name finds the existing panel and descriptor instead of
						// building new ones.
						registeredItemPanels.put(name, registeredItemPanels.remove(itemID));
						itemCache.put(name, itemCache.remove(itemID));
						MyComboBoxModel defaultComboBoxModel = ((MyComboBoxModel)itemChooser.getModel());
						int idx = defaultComboBoxModel.getIndexOf(itemID);
						// Removing the selected name first moves the model's selection to a
						// neighbour. For example, with [A,B,C] and B renamed to D, A becomes
						// selected briefly, D is inserted at index 1 and then selected.
						defaultComboBoxModel.removeElementAt(idx);
						defaultComboBoxModel.insertElementAt(name, idx);
						defaultComboBoxModel.setSelectedItem(name);
						defaultComboBoxModel.resort();
						revalidate();
						repaint();
						fireItemChanges(3, name);
					}
					catch (CumulusException e1)
					{
						log.info(e1, e1);
						ExceptionHelper.showCumulusExceptionFromBundle(null, bundleHelper, "prefs.error.genericErrorCommunicatingWithServer.message.label", "prefs.error.genericErrorCommunicatingWithServer.title.label", e1);
					}
					catch (InvalidNameException e1)
					{
						JOptionPane.showMessageDialog(null, getInvalidNameErrorMessage(), getInvalidNameErrorTitle(), JOptionPane.ERROR_MESSAGE);
					}
				}
				preferences.toFront();
			}
		});
		
		deleteButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				try
				{
					String itemID = (String) itemChooser.getSelectedItem();
                    if (JOptionPane.showConfirmDialog(null, getDeleteSetMessage(itemID), getDeleteSetTitle(), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
                    {
                        final ItemDescriptor descriptor = getItemDescriptor(itemID);
                        // The server-side delete happens first; if it throws a CumulusException,
                        // the maps and the model are left untouched and the error is only logged.
                        descriptor.getItemManager().delete(descriptor.getItem());
                        registeredItemPanels.remove(itemID);
                        itemCache.remove(itemID);
                        editorPanel.removeAll();
                        MyComboBoxModel defaultComboBoxModel = ((MyComboBoxModel) itemChooser.getModel());
                        int idx = defaultComboBoxModel.getIndexOf(itemID);
                        // Removing the selected element already moves the model's selection to a
                        // neighbour, and the index is then clamped. For example, deleting C at
                        // index 2 of [A,B,C] leaves size 2, so index 1 (B) is selected; deleting A
                        // at index 0 selects B at the new index 0.
                        defaultComboBoxModel.removeElementAt(idx);
                        //Select the last element if there is no more element with the current index...
                        if (idx >= defaultComboBoxModel.getSize())
                            idx = defaultComboBoxModel.getSize() - 1;
                        // The editor area was emptied, so this selection is what puts the next
                        // set's panel back; if the list became empty, the index is -1.
                        itemChooser.setSelectedIndex(idx);
                        fireItemChanges(2, itemID);
                    }
                    preferences.toFront();
                }
				catch (CumulusException e1)
				{
                    log.error(e1.getMessage(), e1);
                }
            }
        });
		
		defaultButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				String itemID = (String) itemChooser.getSelectedItem();
				ItemDescriptor descriptor = getItemDescriptor(itemID);
				// After setAsDefault, repainting the combo box lets the renderer redraw the
				// changed default in bold.
				descriptor.getItemManager().setAsDefault(descriptor.getItem());
				itemChooser.repaint();
				boolean shared = descriptor.isShared();
				boolean isDefault = descriptor.getItem().isDefault();
				// The item's default flag is read again after the change, so the delete and
				// default buttons are disabled for the new default.
				checkSetManagementButtons(isDefault, shared, defaultButton, deleteButton, itemChooser, manageUserSets, renameButton, descriptionButton, copyButton);
				fireItemChanges(4, itemID);
			}
		});
	}



	/**
	 * Called each time the popup is built, after the export and import entries; the base
	 * implementation adds nothing.
	 */
	protected void addAdditionalSetFunctions(UserContext userContext, JPopupMenu popupMenu)
	{
		// No default implementation.
	}



	/**
	 * Insets for the editor area: 10 pixels above it, 5 on the right.
	 */
	protected Insets getEditorPanelInsets()
	{
		return new Insets(10,0,0,5);
	}



	protected abstract String getInvalidNameErrorTitle();



	protected abstract String getInvalidNameErrorMessage();
	
	
	
	protected abstract String getNotEnoughPermissionsToViewSetLabel();
	
	
	
	protected abstract String getDeleteSetTitle();
	protected abstract String getDeleteSetMessage(String itemID);
	
	
	
	/**
	 * Receives the codes 1 (copy), 2 (delete), 3 (rename) or 4 (set default) together with the
	 * affected name; for delete it is the removed name.
	 */
	protected abstract void fireItemChanges(int changeType, String setName);
	
	
	
	/**
	 * Called on the first viewable selection of a set. It must return a BaseSubView whenever the
	 * user can view but not modify the set, and only BaseSubView results are destroyed by destroy.
	 */
	protected abstract JPanel createConfigurationInstance(Item item);
	
	
	
	public abstract String getPermissionViewSharedSet();
	public abstract String getPermissionModifySharedSet();
	public abstract String getPermissionCreateSharedSet();
	public abstract String getPermissionManageUserSets();
	public abstract String getPermissionDeleteSharedSet();
	protected abstract String getPermissionSetDefaultSharedSet();
	
	
	
	protected abstract String getItemSetDefaultLabel();
	protected abstract String getItemDeleteLabel();
	protected abstract String getItemRenameLabel();
	protected abstract String getItemCopyLabel();
	protected abstract String getItemChooserPrefixLabel();
	protected abstract String getExportBaseFileName();
	
	
	
	protected abstract String getItemDescriptionTooltip();
	
	
	
	protected abstract String getItemSetDefaultTooltip();
	protected abstract String getItemDeleteTooltip();
	protected abstract String getItemRenameTooltip();
	protected abstract String getItemCopyTooltip();
	
	
	
	/**
	 * Set default needs a non-default shared set and its permission. Delete needs a non-default
	 * set, at least two sets in the list and the delete right for its kind; with one set, delete
	 * stays disabled even for a user set. Rename and description need a non-empty list and the
	 * modify right for the set's kind. Copy needs a non-empty list and either create right.
	 */
	private void checkSetManagementButtons(boolean aDefault, boolean shared, JButton defaultButton, JButton deleteButton, JComboBox viewSetChooser, boolean manageUserSets, JButton renameButton, JButton descriptionButton, JButton copyButton)
	{
		int modelSize = viewSetChooser.getModel().getSize();
		//Default button can only be pressed if we are in a shared set which isn't the default atm...
		defaultButton.setEnabled(
				!aDefault
				&& modelSize > 0
				&& shared
				&& userContext.hasServerPermission(getPermissionSetDefaultSharedSet())
		);
		//Can we delete the selected set? First make sure we really have some sets in the list...
		deleteButton.setEnabled(
				!aDefault
				&& modelSize > 1
				&&
				(
					(shared && userContext.hasServerPermission(getPermissionDeleteSharedSet()))
					||
						(!shared && manageUserSets)
				)
		);
		
		//Whenever there is something in the combobox list, activate both the name and description buttons...
		
		//...but only activate them if the user has the permission to edit shared sets if it's a shared set or is allowed to edit local sets...
		renameButton.setEnabled(
				(shared && modelSize > 0 && userContext.hasServerPermission(getPermissionModifySharedSet()))
				||
				(!shared && modelSize > 0 && manageUserSets)
		);
		descriptionButton.setEnabled(
				(shared && modelSize > 0 && userContext.hasServerPermission(getPermissionModifySharedSet()))
				||
				(!shared && modelSize > 0 && manageUserSets)
		);
		
		//Only copy if we have at least one set...
		copyButton.setEnabled(modelSize > 0 && (userContext.hasServerPermission(getPermissionCreateSharedSet()) || manageUserSets));
	}



	/**
	 * Every registered panel that is a BaseSubView is destroyed before the children are removed.
	 */
	public void destroy()
	{
		// Placeholder panels built for users without view permission are plain JPanels, so they
		// are skipped here.
		for (JPanel jPanel : registeredItemPanels.values())
		{
			if (!(jPanel instanceof BaseSubView))
				continue;
			BaseSubView baseSubView = (BaseSubView) jPanel;
			baseSubView.destroy();
		}
		removeAll();
	}





	//
	// ================================================================================
	//
    
	class MyComboBoxModel extends AbstractListModel implements MutableComboBoxModel, Serializable 
	{
    	/**
    	 * The backing list of set names. selectedObject always holds a String, since
    	 * setSelectedItem stores toString().
    	 */
    	ArrayList<String> objects;
    	String selectedObject;
    	
    	
    	
    	/**
    	 * Copies the names in the given order and preselects the first one when there is any.
    	 */
    	public MyComboBoxModel(String[] items) 
    	{
    		objects = new ArrayList<String>();
    		objects.ensureCapacity(items.length);
        	
    		int size = items.length;
    
    		for (int i = 0; i < size; i++) 
    			objects.add(items[i]);
    			
    		if ( getSize() > 0 ) 
    			selectedObject =  getElementAt( 0 );
    	}

    	
    	
    	/**
    	 * Fires only on an actual change, including null to a value and a value to null. Like the
    	 * Swing default model, it reports the change with indexes -1, -1.
    	 */
    	public void setSelectedItem(Object anObject) 
    	{
	    	if ((selectedObject != null && !selectedObject.equals(anObject)) || (selectedObject == null && anObject != null)) 
	    	{
				selectedObject = anObject != null ? anObject.toString() : null;
				fireContentsChanged(this, -1, -1);
			}
		}
    	
    	
    	
    	public Object getSelectedItem() 
    	{
    		return selectedObject;
    	}
    
    
    	
    	public int getSize() 
    	{
    		return objects.size();
    	}
    	

    	
    	/**
    	 * Returns null for an out-of-range index instead of throwing.
    	 */
    	public String getElementAt(int index) 
    	{
    		if ( index >= 0 && index < objects.size() )
    			return objects.get(index);
    		else
    			return null;
    	}
    
    
    
    	public int getIndexOf(String anObject) 
    	{
    		return objects.indexOf(anObject);
    	}
    	
    	
    	
    	/**
    	 * Selects the added element only when it is the first one and nothing is selected yet.
    	 */
    	public void addElement(Object anObject) 
    	{
    		String work = anObject.toString();
    		objects.add(work);
    		fireIntervalAdded(this, objects.size()-1, objects.size()-1);
    		if ( objects.size() == 1 && selectedObject == null ) 
    			setSelectedItem( anObject );
    	}
    	
    	
    	
    	/**
    	 * Inserts at the given index without touching the selection.
    	 */
    	public void insertElementAt(Object anObject, int index) 
    	{
    		String work = anObject.toString();
    		
    		objects.add(index, work);
    		fireIntervalAdded(this, index, index);
    	}
    	
    	
    	
    	/**
    	 * If the removed element is selected, the selection moves to the previous element, or to
    	 * the next one when removing index 0, or to null when it was the only element. This
    	 * happens before the removal, so listeners see the new selection first; the index must be
    	 * valid.
    	 */
    	public void removeElementAt(int index) 
    	{
    		if ( getElementAt( index ).equals( selectedObject ) ) 
    		{
    			if ( index == 0 )
    				setSelectedItem( getSize() == 1 ? null : getElementAt( index + 1 ) );
    			else
    				setSelectedItem( getElementAt( index - 1 ) );
    		}
    
    		objects.remove(index);
    		fireIntervalRemoved(this, index, index);
    	}
    	
    	
    	
    	/**
    	 * Sorts in place with the shared collator and fires no list events.
    	 */
    	public void resort()
    	{
    		Collections.sort(objects, com.norridex.cumulus.c6.prefs.ui.Preferences.getCollator());
    	}
    	

    	
    	public void removeElement(Object anObject) 
    	{
    		int index = objects.indexOf(anObject.toString());
    		if ( index != -1 )
    			removeElementAt( index );
    	}
    
    	
    	
    	/**
    	 * Returns a copy, so callers such as the name dialogs cannot change the model's list.
    	 */
    	public List<String> getElements()
    	{
    		return new ArrayList<String>(objects);
    	}
    	
    	
    	
    	/**
    	 * Clears the selection in both branches; a removal event fires only if there were
    	 * elements.
    	 */
    	public void removeAllElements() 
    	{
    		if ( !objects.isEmpty() ) 
    		{
    			int firstIndex = 0;
    			int lastIndex = objects.size() - 1;
    			objects.clear();
    			selectedObject = null;
    			fireIntervalRemoved(this, firstIndex, lastIndex);
    		} 
    		else 
    			selectedObject = null;
    	}
    }
	
	
	
	/**
	 * Looks up the server manager first and then the user manager, so a name present in both
	 * resolves to the shared item. Only hits are cached; an unknown name returns null and is
	 * looked up again next time.
	 */
	protected ItemDescriptor getItemDescriptor(String id)
	{
		ItemDescriptor itemDescriptor = itemCache.get(id);
		if (itemDescriptor == null)
		{
			Item item = itemManagerServer.getItem(id);
			if (item != null)
				itemDescriptor = new ItemDescriptor(itemManagerServer, item, true);
			else
			{
				item = itemManagerUser.getItem(id);
				if (item != null)
					itemDescriptor = new ItemDescriptor(itemManagerUser, item, false);
			}
			if (itemDescriptor != null)
				itemCache.put(id, itemDescriptor);
		}
		return itemDescriptor;
	}



	/**
	 * Renders default sets in bold and shared sets in italic; a shared default set is bold italic.
	 */
	class MyCellRenderer extends JLabel implements ListCellRenderer
	{
		private Font fontDefault;
		private Font fontBold;
		private Font fontBoldItalic;
		private Font fontItalic;
		private JComboBox itemChooser;
		
		
		
		public MyCellRenderer(JComboBox itemChooser)
		{
			this.itemChooser = itemChooser;
			// All four fonts are derived once from the label's initial font.
			fontDefault = getFont();
			fontBold = fontDefault.deriveFont(Font.BOLD);
			fontItalic = fontDefault.deriveFont(Font.ITALIC);
			fontBoldItalic = fontDefault.deriveFont(Font.BOLD | Font.ITALIC);
			setBorder(new EmptyBorder(1, 1, 1, 1));
		}
		
		
		
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			String str = (String)value;
			setText(str);
			// Names without a descriptor keep whatever font the previous cell used.
			ItemDescriptor descriptor = getItemDescriptor(str);
			if (descriptor != null)
			{
				Item item = descriptor.getItem();
				Font font = item != null ? (item.isDefault() ? (descriptor.isShared() ? fontBoldItalic : fontBold) : (descriptor.isShared() ? fontItalic : fontDefault)) : fontDefault; 
				setFont(font);
				// The combo box's own font follows the last cell rendered, so the closed box takes
				// on the style of the selected set.
				itemChooser.setFont(font);
			}
			if (isSelected)
			{
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			}
			else
			{
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}
			setEnabled(list.isEnabled());
			// JLabel is transparent by default, so opacity is needed for the selection background
			// to be painted.
			setOpaque(true);
			return this;
		}
	}
}
