/*
 * Builds the tree node and popup menu that show and change which record view sets include one
 * field, identified by its GUID. getRecordViewSets merges the shared sets and the current user's
 * sets into one name-sorted set. getJPopupMenu walks those sets, filtered by the permissions read
 * in the constructor, and asks getAddToRVSViewMenu for one add submenu per set. That method uses
 * buildHierarchyForRecordViewList to pick the built-in views that are missing or lack the field,
 * for the asset level and for each sub table, and uses getAddToRVSSubTableView for each sub table.
 * Menu actions edit the record field lists first, then add or remove tree nodes and refresh the
 * tree UI.
 */
package com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor.tabs.referenced.recordviewsets;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.tree.IconNode;
import com.norridex.common.utils.ui.swing.tree.NodeContentImpl;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.UserContext;
import com.norridex.cumulus.c6.prefs.ui.Preferences;
import com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor.tabs.referenced.EnhancedIconNode;
import com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor.tabs.referenced.RootNode;
import com.norridex.cumulus.prefs.RecordFieldList;
import com.norridex.cumulus.prefs.RecordView;
import com.norridex.cumulus.prefs.RecordViewList;
import com.norridex.cumulus.prefs.RecordViewSet;
import com.norridex.cumulus.prefs.RecordViewSetTable;
import com.norridex.cumulus.prefs.RecordViewSetTableList;
import com.norridex.cumulus.prefs.ServerRoot;
import com.norridex.cumulus.utils.TableDescriptor;

import java.awt.event.ActionEvent;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * Tree node content listing the record view sets that reference a field.
 */
public class RecordViewSetsNodeContentImpl extends NodeContentImpl  {
	/**
	 * All labels and icons in this class come from the "preferences" bundle, loaded through
	 * RootNode's class loader.
	 */
	static final private BundleHelper bundleHelper = BundleHelper.getInstance(RootNode.class.getClassLoader(), "preferences");
	/** Default icons for 'built-in' views. */
	static final List<EnhancedIconNode> DEFAULT_RECORD_VIEW_ICON_NODES = new ArrayList<EnhancedIconNode>();
	static {
		// Each entry keeps the view UID as its additional value; buildHierarchyForRecordViewList
		// and getAddToRVSViewMenu read it back with getAdditional to look up or create the
		// matching record view.
		DEFAULT_RECORD_VIEW_ICON_NODES.add(new EnhancedIconNode(new NodeContentImpl(bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.iconlist.application.thumbnails.label")), true, bundleHelper.getImageIconFromBundle("prefs.dialog.recordviewsets.iconlist.application.thumbnails.image", 16, 16, 4), "com.norridex.recordviewsets.views.ThumbnailView"));
		DEFAULT_RECORD_VIEW_ICON_NODES.add(new EnhancedIconNode(new NodeContentImpl(bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.iconlist.application.report.label")), true, bundleHelper.getImageIconFromBundle("prefs.dialog.recordviewsets.iconlist.application.report.image", 16, 16, 4), "com.norridex.recordviewsets.views.ReportView"));
		DEFAULT_RECORD_VIEW_ICON_NODES.add(new EnhancedIconNode(new NodeContentImpl(bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.iconlist.application.details.label")), true, bundleHelper.getImageIconFromBundle("prefs.dialog.recordviewsets.iconlist.application.details.image", 16, 16, 4), "com.norridex.recordviewsets.views.DetailsView"));
		DEFAULT_RECORD_VIEW_ICON_NODES.add(new EnhancedIconNode(new NodeContentImpl(bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.iconlist.application.info.label")), true, bundleHelper.getImageIconFromBundle("prefs.dialog.recordviewsets.iconlist.application.info.image", 16, 16, 4), "com.norridex.recordviewsets.views.InfoView"));
		DEFAULT_RECORD_VIEW_ICON_NODES.add(new EnhancedIconNode(new NodeContentImpl(bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.iconlist.application.infowindow.label")), true, bundleHelper.getImageIconFromBundle("prefs.dialog.recordviewsets.iconlist.application.infowindow.image", 16, 16, 4), "com.norridex.recordviewsets.views.InfoWindow"));
		DEFAULT_RECORD_VIEW_ICON_NODES.add(new EnhancedIconNode(new NodeContentImpl(bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.iconlist.application.palette.label")), true, bundleHelper.getImageIconFromBundle("prefs.dialog.recordviewsets.iconlist.application.palette.image", 16, 16, 4), "com.norridex.recordviewsets.views.PaletteMode"));
		DEFAULT_RECORD_VIEW_ICON_NODES.add(new EnhancedIconNode(new NodeContentImpl(bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.iconlist.application.previewwindow.label")), true, bundleHelper.getImageIconFromBundle("prefs.dialog.recordviewsets.iconlist.application.previewwindow.image", 16, 16, 4), "com.norridex.recordviewsets.views.PreviewWindow"));

		// Sort icons by name.
		Collections.sort(DEFAULT_RECORD_VIEW_ICON_NODES, new Comparator<IconNode>() {
			Collator coll = Preferences.getCollator();

			public int compare(IconNode o1, IconNode o2) {
				// Orders entries by their displayed label with the collator from Preferences, so
				// the list order does not depend on the order of the add calls above.
				return coll.compare(o1.toString(), o2.toString());
			}
		});
	}
	
	private Preferences preferences;
	/**
	 * GUID of the field whose references this node lists; record field lists are checked with the
	 * GUID itself, while getRecordField and the global definition map are keyed by its string
	 * form.
	 */
	private GUID wantedField;
	/**
	 * Both permission flags are read once in the constructor and are not refreshed while this node
	 * lives.
	 */
	private boolean hasModifySharedPermission;
	private boolean hasModifyUserPermission;
	/**
	 * Supplies the tree that actions refresh, and the preferences that hold the global field
	 * definitions.
	 */
	private RootNode rootNode;

	public RecordViewSetsNodeContentImpl(RootNode rootNode, Preferences preferences, String label, GUID wantedField) {
		super(label);
		this.rootNode = rootNode;
		this.preferences = preferences;
		this.wantedField = wantedField;
		UserContext userContext = preferences.getCumulusSession().getUserContext();
		// Shared sets are editable only with this permission, user sets only with the one below;
		// getJPopupMenu and its remove action both apply this split.
		hasModifySharedPermission = userContext.hasServerPermission("$ModifySharedRecordViewSet");
		hasModifyUserPermission = userContext.hasServerPermission("$ManageUserRecordViewSet");
	}
	
	public boolean supportsJPopupMenu() {
		// A popup menu is offered only if the user may modify shared or user record view sets.
		return hasModifySharedPermission || hasModifyUserPermission;
	}
	
	public JPopupMenu getJPopupMenu() {
		final ServerRoot serverRoot = preferences.getServerRoot();
		JPopupMenu popupMenu = new JPopupMenu();
		
		Map<String, String> tableDisplayNames = new HashMap<String, String>();
		// Fills the map with sub table names as keys and display names as values;
		// getAddToRVSViewMenu uses one as the table name and the other as the menu and node label.
		TableDescriptor.findAllSubTableDisplayNames(preferences.getMultiRecordItemCollection(), true, false, true, tableDisplayNames);

		for (RecordViewSet recordViewSet : getRecordViewSets(serverRoot)) {
			// A shared set needs the shared permission and a user set needs the user permission,
			// so a user holding only one of them sees only that kind of set.
			if ((recordViewSet.isShared() && hasModifySharedPermission) || (!recordViewSet.isShared() && hasModifyUserPermission)) {
				JMenu setMenu = getAddToRVSViewMenu(serverRoot, tableDisplayNames, recordViewSet, wantedField, iconNode, rootNode);
				
				// getAddToRVSViewMenu returns null when a set offers no view to add the field to,
				// so no empty submenu is shown.
				if (setMenu != null) {
					popupMenu.add(setMenu);
				}
			}
		}

		// Add an item to remove this from all views.
		if (iconNode.getChildCount() > 0) {
			// A separator is added only when add submenus come before the remove item.
			if (popupMenu.getComponentCount() > 0) {
				popupMenu.addSeparator();
			}
			popupMenu.add(new JMenuItem(new AbstractAction(bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.tabs.referenced.actions.remove.all.label")) {
				public void actionPerformed(ActionEvent e) {
					// The set list is fetched again when the item is clicked, not reused from menu
					// building, and the same permission split decides which sets are changed.
					for (RecordViewSet recordViewSet : getRecordViewSets(serverRoot)) {
						if ((recordViewSet.isShared() && hasModifySharedPermission) || (!recordViewSet.isShared() && hasModifyUserPermission)) {
							// First remove from media record view lists.
							RecordViewList recordViewList = recordViewSet.getRecordViewList();
							// Covers the asset level record views of the set; the loop below
							// covers the views of each customized sub table.
							for (String recordViewUID : recordViewList.getRecordViewUIDs()) {
								RecordView recordView = recordViewList.getRecordView(recordViewUID);
								RecordFieldList recordFieldList = recordView.getRecordFieldOptions().getRecordFieldList();
								if (recordFieldList.getRecordFieldUIDs().contains(wantedField)) {
									// The field is removed only where the list reports it, so
									// views without the field are left untouched.
									recordFieldList.remove(recordFieldList.getRecordField(wantedField.toString()));
								}
							}
							
							// Now remove from sub table views.
							RecordViewSetTableList recordViewSetTableList = recordViewSet.getRecordViewSetTableList();
							for (String recordViewSetTableName : recordViewSetTableList.getRecordViewSetTableNames()) {
								RecordViewSetTable recordViewSetTable = recordViewSetTableList.getRecordViewSetTable(recordViewSetTableName);
								RecordViewList recordViewSetTableRecordViewList = recordViewSetTable.getRecordViewList();
								for (String recordViewUID : recordViewSetTableRecordViewList.getRecordViewUIDs()) {
									RecordView recordView = recordViewSetTableRecordViewList.getRecordView(recordViewUID);
									RecordFieldList recordFieldList = recordView.getRecordFieldOptions().getRecordFieldList();
									if (recordFieldList.getRecordFieldUIDs().contains(wantedField)) {
										recordFieldList.remove(recordFieldList.getRecordField(wantedField.toString()));
									}
								}
							}
							
							// Update the icon tree...
							IconNode setNode = RootNode.getChild(iconNode, recordViewSet.getName());
							// Set nodes are matched by set name, the same key the add actions use
							// when they create them; a set without a node is skipped.
							if (setNode != null) {
								setNode.removeFromParent();
							}
						}
					}
					
					// Now update the tree so that it will rebuild the current children.
					SwingUtilities.updateComponentTreeUI(rootNode.getTree());
				}
			}));
		}
		
		return popupMenu;
	}

	/**
	 * Returns the shared and the current user's record view sets, sorted by name.
	 */
	static public SortedSet<RecordViewSet> getRecordViewSets(ServerRoot serverRoot) {
		// Compares names only, so two sets with equal names count as one element; a user set named
		// like a shared set is dropped, since TreeSet.addAll keeps the element already present.
		SortedSet<RecordViewSet> result = new TreeSet<RecordViewSet>(new Comparator<RecordViewSet>() {
			Collator coll = Preferences.getCollator();

			public int compare(RecordViewSet o1, RecordViewSet o2) {
				return coll.compare(o1.getName(), o2.getName());
			}
		});
		result.addAll(serverRoot.getServerSettings().getRecordViewSetList().getRecordViewSets());
		
		// Adds the record view sets of the user whose UID the server root reports as current.
		result.addAll(serverRoot.getUsers().getUserByUID(serverRoot.getCurrentActiveUserUID()).getRecordViewSetList().getRecordViewSets());
		
		return result;
	}
	
	/**
	 * Builds nodes for the built-in views whose containment of the wanted field
	 * matches needsToBeContained (missing views count as not containing it).
	 */
	static public List<EnhancedIconNode> buildHierarchyForRecordViewList(RecordViewSet recordViewSet, String tableName, RecordViewList recordViewList, GUID wantedField, Icon defaultIcon, boolean needsToBeContained, RootNode rootNode) {
		// With needsToBeContained false the result lists views that can still take the field; with
		// true it lists views that already show it.
		List<EnhancedIconNode> result = new ArrayList<EnhancedIconNode>();

		for (EnhancedIconNode recordViewIconNode : DEFAULT_RECORD_VIEW_ICON_NODES) {
			String viewUID = recordViewIconNode.getAdditional();

			// If view does not exist or needs to be valid.
			boolean needsToBeAdded = false;
			// The built-in view is looked up by its UID in the given list; null means this set or
			// table has no such view yet.
			RecordView recordView = recordViewList.getRecordView(viewUID);
			if (recordView != null) {
				// For example, with needsToBeContained false, a details view whose field list
				// holds the wanted GUID yields true == false, which is false, so it is left out.
				needsToBeAdded = recordView.getRecordFieldOptions().getRecordFieldList().getRecordFieldUIDs().contains(wantedField) == needsToBeContained;
			} else {
				// A missing view counts as not containing the field: it is offered when
				// needsToBeContained is false and skipped when it is true.
				needsToBeAdded = needsToBeContained == false;
			}
			
			if (needsToBeAdded) {
				// Fallback label is the text after the last dot, e.g.
				// "com.norridex.recordviewsets.views.InfoView" gives "InfoView"; with no dot,
				// lastIndexOf returns -1 and the whole UID is used.
				String name = viewUID.substring(viewUID.lastIndexOf('.') + 1);
				// defaultIcon is used only when the UID matches none of the branches below.
				Icon icon = defaultIcon;
				
				if (viewUID.equals("com.norridex.recordviewsets.views.ThumbnailView")) {
					name = bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.iconlist.application.thumbnails.label");
					icon = bundleHelper.getImageIconFromBundle("prefs.dialog.recordviewsets.iconlist.application.thumbnails.image", 16, 16, 4);
				} else if (viewUID.equals("com.norridex.recordviewsets.views.ReportView")) {
					name = bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.iconlist.application.report.label");
					icon = bundleHelper.getImageIconFromBundle("prefs.dialog.recordviewsets.iconlist.application.report.image", 16, 16, 4);
				} else if (viewUID.equals("com.norridex.recordviewsets.views.DetailsView")) {
					name = bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.iconlist.application.details.label");
					icon = bundleHelper.getImageIconFromBundle("prefs.dialog.recordviewsets.iconlist.application.details.image", 16, 16, 4);
				} else if (viewUID.equals("com.norridex.recordviewsets.views.InfoView")) {
					name = bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.iconlist.application.info.label");
					icon = bundleHelper.getImageIconFromBundle("prefs.dialog.recordviewsets.iconlist.application.info.image", 16, 16, 4);
				} else if (viewUID.equals("com.norridex.recordviewsets.views.InfoWindow")) {
					name = bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.iconlist.application.infowindow.label");
					icon = bundleHelper.getImageIconFromBundle("prefs.dialog.recordviewsets.iconlist.application.infowindow.image", 16, 16, 4);
				} else if (viewUID.equals("com.norridex.recordviewsets.views.PaletteMode")) {
					// This view works only for AssetRecords.
					if (!tableName.equals("AssetRecords")) continue;

					name = bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.iconlist.application.palette.label");
					icon = bundleHelper.getImageIconFromBundle("prefs.dialog.recordviewsets.iconlist.application.palette.image", 16, 16, 4);
				} else if (viewUID.equals("com.norridex.recordviewsets.views.PreviewWindow")) {
					name = bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.iconlist.application.previewwindow.label");
					icon = bundleHelper.getImageIconFromBundle("prefs.dialog.recordviewsets.iconlist.application.previewwindow.image", 16, 16, 4);
				} else if (viewUID.equals("com.norridex.recordviewsets.views.PreviewView")) {
					name = bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.iconlist.application.previewview.label");
					icon = bundleHelper.getImageIconFromBundle("prefs.dialog.recordviewsets.iconlist.application.previewview.image", 16, 16, 4);
					continue;
				} else if (viewUID.equals("com.norridex.recordviewsets.views.CalendarPane")) {
					name = bundleHelper.getStringFromBundle("prefs.dialog.recordviewsets.iconlist.application.calendarpane.label");
					icon = bundleHelper.getImageIconFromBundle("prefs.dialog.recordviewsets.iconlist.application.calendarpane.image", 16, 16, 4);
					continue;
				}
				
				// The node pairs a RecordViewSetViewNodeContentImpl for this set, table and view
				// with the chosen icon, and keeps the view UID as its additional value for the
				// menu actions.
				result.add(new EnhancedIconNode(new RecordViewSetViewNodeContentImpl(rootNode, recordViewSet, tableName, viewUID, name, wantedField), true, icon, viewUID));
			}
		}
		
		// Sort icons by name.
		Collections.sort(result, new Comparator<IconNode>() {
			Collator coll = Preferences.getCollator();

			public int compare(IconNode o1, IconNode o2) {
				// The labels may come from the bundle rather than the default list, so the result
				// is sorted again by label with the same collator.
				return coll.compare(o1.toString(), o2.toString());
			}
		});
		
		return result;
	}
	
	/**
	 * Removes the wanted field from every view of the given list.
	 */
	static void removeFromAllViews(RecordViewList recordViewList, GUID wantedField) {
		// Works only on the given list; sub table record view lists are not visited here.
		for (String recordViewUID : recordViewList.getRecordViewUIDs()) {
			RecordView recordView = recordViewList.getRecordView(recordViewUID);
			RecordFieldList recordFieldList = recordView.getRecordFieldOptions().getRecordFieldList();
			if (recordFieldList.getRecordFieldUIDs().contains(wantedField)) {
				recordFieldList.remove(recordFieldList.getRecordField(wantedField.toString()));
			}
		}
	}
	
	/**
	 * Builds the menu for adding the wanted field to views of a record view set,
	 * or returns null if there is nothing to add.
	 */
	static JMenu getAddToRVSViewMenu(final ServerRoot serverRoot, final Map<String, String> tableDisplayNames, final RecordViewSet recordViewSet, final GUID wantedField, final IconNode iconNode, final RootNode rootNode) {
		JMenu setMenu = null;
		
		// The same 16 by 16 icon is used for set nodes, sub table nodes and as the default icon
		// for views.
		final ImageIcon rvsIcon = bundleHelper.getImageIconFromBundle("prefs.dialog.global.iconlist.recordviewsets.image", 16, 16, 4);

		// RecordViewSet -> Media -> RecordViews -> RecordFields
		final RecordViewList recordViewList = recordViewSet.getRecordViewList();
		// The asset level is passed as table "AssetRecords" so the palette view stays available
		// here, and false means views that are missing or lack the field are offered.
		Collection<EnhancedIconNode> iconNodes = buildHierarchyForRecordViewList(recordViewSet, "AssetRecords", recordViewList, wantedField, rvsIcon, false/*needsToBeContained*/, rootNode);
		if (!iconNodes.isEmpty()) {
			// The set menu is created only once there is something to show; sub tables below may
			// create it later.
			setMenu = new JMenu(recordViewSet.getName());
			
			for (final EnhancedIconNode viewNode : iconNodes) {
				setMenu.add(new JMenuItem(new AbstractAction(viewNode.toString()) {
					public void actionPerformed(ActionEvent e) {
						// Reuses the set node under this node if one with the set's name exists,
						// otherwise creates and attaches it before the field is added.
						IconNode rvsNode = RootNode.getChild(iconNode, recordViewSet.getName());
						if (rvsNode == null) {
							rvsNode = new IconNode(new RecordViewSetNodeContentImpl(rootNode, serverRoot, recordViewSet.getName(), wantedField), true, rvsIcon);
							iconNode.add(rvsNode);
						}

						// The view is requested by the UID kept in the menu node's additional
						// value, so a view that did not exist in the list is handled the same way
						// as an existing one.
						RecordView recordView = recordViewList.createRecordView(viewNode.getAdditional(), 0);
						RecordFieldList recordFieldList = recordView.getRecordFieldOptions().getRecordFieldList();
						// Checks the view's list again at click time, so a field already present
						// is not inserted twice.
						if (!recordFieldList.getRecordFieldUIDs().contains(wantedField)) {
							FieldDefinition fieldDefinition = rootNode.getPreferences().getGlobalRecordFieldDefinitionMap().get(wantedField.toString());
							if (fieldDefinition != null) {
								// The index equals the current field count, so the field is
								// appended; for example, with three fields it goes in at index 3.
								recordFieldList.insert(fieldDefinition, recordFieldList.getRecordFieldNames().size());
								// The node built for the menu is the one placed under the set
								// node, and the tree is only changed after a definition was found
								// and inserted.
								rvsNode.add(viewNode);
								
								// Now update the tree so that it will rebuild the current children.
								SwingUtilities.updateComponentTreeUI(rootNode.getTree());
							}
						}
					}
				}));
			}
		}

		// RecordViewSet -> SubTable -> RecordViews -> RecordFields
		RecordViewSetTableList recordViewSetTableList = recordViewSet.getRecordViewSetTableList();
		// Each sub table of the item collection is checked, whether or not the set already has
		// settings for it.
		for (Map.Entry<String, String> entry : tableDisplayNames.entrySet()) {
			String tableName = entry.getKey();
			Collection<EnhancedIconNode> iconNodesSubTable = null;
			
			// Is this a customized sub-table view?
			RecordViewSetTable recordViewSetTable = recordViewSetTableList.getRecordViewSetTable(tableName);
			// A customized sub table offers only views that are missing or lack the field; a sub
			// table without settings offers every built-in view, since none of them can contain
			// the field yet.
			if (recordViewSetTable != null) {
				RecordViewList recordViewSetTableRecordViewList = recordViewSetTable.getRecordViewList();
				iconNodesSubTable = buildHierarchyForRecordViewList(recordViewSet, tableName, recordViewSetTableRecordViewList, wantedField, rvsIcon, false/*needsToBeContained*/, rootNode);
			}
			else {
				iconNodesSubTable = new ArrayList<EnhancedIconNode>();
				
				for (EnhancedIconNode defaultRecordViewIconNode : DEFAULT_RECORD_VIEW_ICON_NODES) {
					String viewUID = defaultRecordViewIconNode.getAdditional();
					// This view works only for AssetRecords.
					if (viewUID.equals("com.norridex.recordviewsets.views.PaletteMode") && !tableName.equals("AssetRecords")) continue;
					// Reuses the label and icon of the default entry instead of the bundle lookup
					// done in buildHierarchyForRecordViewList.
					iconNodesSubTable.add(new EnhancedIconNode(new RecordViewSetViewNodeContentImpl(rootNode, recordViewSet, tableName, viewUID, defaultRecordViewIconNode.toString(), wantedField), true, defaultRecordViewIconNode.getIcon(), viewUID));
				}
			}
			
			if (!iconNodesSubTable.isEmpty()) {
				// Creates the set menu here when the asset level offered nothing, so a set with
				// only sub table entries still gets a menu.
				if (setMenu == null) {
					setMenu = new JMenu(recordViewSet.getName());
				}
				
				setMenu.add(getAddToRVSSubTableView(serverRoot, recordViewSet, wantedField, iconNode, rvsIcon, recordViewSetTableList, tableName,
						entry.getValue(), iconNodesSubTable, rootNode));
			}
		}
		
		// Null only when neither the asset level nor any sub table had a view to offer.
		return setMenu;
	}
	
	/**
	 * Builds the menu for adding the wanted field to views of one sub table of a record view set.
	 */
	static JMenu getAddToRVSSubTableView(final ServerRoot serverRoot, final RecordViewSet recordViewSet, final GUID wantedField, final IconNode iconNode, final ImageIcon rvsIcon, final RecordViewSetTableList recordViewSetTableList, final String tableName, final String tableDisplayName, Collection<EnhancedIconNode> iconNodesSubTable, final RootNode rootNode) {
		// The submenu is labelled with the table's display name, and its items come from the nodes
		// chosen by getAddToRVSViewMenu.
		JMenu subTableMenu = new JMenu(tableDisplayName);
		
		for (final EnhancedIconNode viewNode : iconNodesSubTable) {
			subTableMenu.add(new JMenuItem(new AbstractAction(viewNode.toString()) {
				public void actionPerformed(ActionEvent e) {
					// First find record view set node.
					String recordViewSetName = recordViewSet.getName();
					// The set node is found or created by set name, the same key
					// getAddToRVSViewMenu and the remove action use.
					IconNode rvsNode = RootNode.getChild(iconNode, recordViewSetName);
					if (rvsNode == null) {
						rvsNode = new IconNode(new RecordViewSetNodeContentImpl(rootNode, serverRoot, recordViewSetName, wantedField), true, rvsIcon);
						iconNode.add(rvsNode);
					}
	
					// Now find table node.
					IconNode subTableNode = RootNode.getChild(rvsNode, tableDisplayName);
					if (subTableNode == null) {
						subTableNode = new IconNode(new RecordViewSetSubTableNodeContentImpl(rootNode, serverRoot, recordViewSet, tableName, tableDisplayName, wantedField), true, rvsIcon);
						rvsNode.add(subTableNode);
					}
					
					// The sub table entry is obtained through createRecordViewSetTable with both
					// names each time an item is clicked, so a table with no settings is set up
					// the first time a view of it is chosen.
					RecordViewSetTable recordViewSetTable = recordViewSetTableList.createRecordViewSetTable(tableName, tableDisplayName);
					RecordViewList recordViewList = recordViewSetTable.getRecordViewList();

					RecordView recordView = recordViewList.createRecordView(viewNode.getAdditional(), 0);
					RecordFieldList recordFieldList = recordView.getRecordFieldOptions().getRecordFieldList();
					// Checks again at click time so the field is not inserted twice into the same
					// view.
					if (!recordFieldList.getRecordFieldUIDs().contains(wantedField)) {
						FieldDefinition fieldDefinition = rootNode.getPreferences().getGlobalRecordFieldDefinitionMap().get(wantedField.toString());
						if (fieldDefinition != null) {
							// Appends the field, for example at index 2 when the view already
							// lists two fields, and then places the menu node under the sub table
							// node.
							recordFieldList.insert(fieldDefinition, recordFieldList.getRecordFieldNames().size());
							subTableNode.add(viewNode);
							
							// Now update the tree so that it will rebuild the current children.
							SwingUtilities.updateComponentTreeUI(rootNode.getTree());
						}
					}
				}
			}));
		}
		
		return subTableMenu;
	}
}
