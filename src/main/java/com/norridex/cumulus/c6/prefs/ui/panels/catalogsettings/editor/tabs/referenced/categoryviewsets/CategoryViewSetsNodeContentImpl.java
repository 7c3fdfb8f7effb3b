/*
 * Builds the right-click menu for a tree node that groups category view sets. The menu lets a user
 * add the wanted field to a set's category views, or remove it from every set they may edit.
 * getJPopupMenu collects the shared and current-user sets through getCategoryViewSets and asks
 * getAddToCVSViewMenu for one submenu per set the user may edit. getAddToCVSViewMenu offers the
 * main "Categories" list through buildHierarchyForCategoryViewList and each sub-table through
 * getAddToCVSSubTableView. Each menu action changes the set's field lists, attaches nodes under
 * the inherited iconNode and repaints the tree. The two permission flags are read once in the
 * constructor and decide both whether a menu exists and which sets appear in it.
 */
package com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor.tabs.referenced.categoryviewsets;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.tree.IconNode;
import com.norridex.common.utils.ui.swing.tree.NodeContentImpl;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.UserContext;
import com.norridex.cumulus.c6.prefs.ui.Preferences;
import com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor.tabs.referenced.EnhancedIconNode;
import com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor.tabs.referenced.RootNode;
import com.norridex.cumulus.prefs.CategoryFieldList;
import com.norridex.cumulus.prefs.CategoryViewSet;
import com.norridex.cumulus.prefs.CategoryViewSetTable;
import com.norridex.cumulus.prefs.CategoryViewSetTableList;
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

public class CategoryViewSetsNodeContentImpl extends NodeContentImpl {
	/**
	 * Strings and icons come from the "preferences" bundle, loaded through RootNode's class
	 * loader.
	 */
	private static final BundleHelper bundleHelper = BundleHelper
			.getInstance(
					RootNode.class.getClassLoader(),
					"preferences");

	/**
	 * Views offered for a sub-table that has no CategoryViewSetTable yet in a set; the list is
	 * built once when the class loads and holds one entry.
	 */
	static final List<EnhancedIconNode> DEFAULT_CATEGORY_VIEW_ICON_NODES = new ArrayList<EnhancedIconNode>();
	static {
		// localize
		DEFAULT_CATEGORY_VIEW_ICON_NODES
				.add(new EnhancedIconNode(
						new NodeContentImpl(
								bundleHelper
										.getStringFromBundle("prefs.dialog.categoryviewsets.iconlist.application.infowindow.label")),
						true,
						bundleHelper
								.getImageIconFromBundle(
										"prefs.dialog.categoryviewsets.iconlist.application.thumbnails.image",
										16, 16, 4),
						null));
		// Orders the default entries by their localized labels, using the preferences collator.
		Collections.sort(DEFAULT_CATEGORY_VIEW_ICON_NODES,
				new Comparator<IconNode>() {
					// The collator is fetched once, when the comparator is created, and reused for
					// every comparison.
					Collator coll = Preferences
							.getCollator();

					@Override
					public int compare(IconNode o1, IconNode o2) {
						return coll.compare(o1
								.toString(),
								o2.toString());
					}
				});
	}

	/**
	 * GUID of the field whose membership is edited: it is matched against getCategoryFieldUIDs,
	 * and its string form is the key for field lookups.
	 */
	private GUID wantedField;
	private Preferences preferences;
	/**
	 * Both flags are fixed at construction, so permission changes made later in the session are
	 * not seen by this node.
	 */
	private boolean hasModifySharedPermission;
	private boolean hasModifyUserPermission;
	private RootNode rootNode;

	public CategoryViewSetsNodeContentImpl(
			RootNode rootNode,
			Preferences preferences,
			String label,
			GUID wantedField) {
		super(label);
		this.rootNode = rootNode;
		this.preferences = preferences;
		this.wantedField = wantedField;
		// Requires a live Cumulus session, because the permissions are read from its user context.
		UserContext userContext = preferences
				.getCumulusSession()
				.getUserContext();
		this.hasModifySharedPermission = userContext
				.hasServerPermission("$ModifySharedCategoryViewSet");
		this.hasModifyUserPermission = userContext
				.hasServerPermission("$ManageUserCategoryViewSet");
	}

	@Override
	public boolean supportsJPopupMenu() {
		// With neither permission there is nothing the user could change, so no menu is shown.
		return hasModifySharedPermission
				|| hasModifyUserPermission;
	}

	@Override
	public JPopupMenu getJPopupMenu() {
		final ServerRoot serverRoot = preferences
				.getServerRoot();
		JPopupMenu popupMenu = new JPopupMenu();

		// Filled by findAllSubTableDisplayNames as table name to display name; every entry becomes
		// a candidate sub-table submenu for each set.
		Map<String, String> tableDisplayNames = new HashMap<String, String>();
		TableDescriptor
				.findAllSubTableDisplayNames(
						preferences
								.getMultiRecordItemCollection(),
						false,
						false,
						true,
						tableDisplayNames);

		for (CategoryViewSet categoryViewSet : CategoryViewSetsNodeContentImpl
				.getCategoryViewSets(serverRoot)) {
			// Because && binds tighter than ||, a shared set needs the shared permission and a
			// user set needs the user permission.
			if ((categoryViewSet
					.isShared()) && (hasModifySharedPermission)
					|| ((!categoryViewSet
							.isShared())
							&& (hasModifyUserPermission))) {
				JMenu setMenu = getAddToCVSViewMenu(
						serverRoot,
						tableDisplayNames,
						categoryViewSet,
						wantedField,
						iconNode,
						rootNode);
				// A null menu means this set offers nothing to add, so it gets no entry.
				if (setMenu != null)
					popupMenu.add(setMenu);
			}
		}
		// node has children: offer removal, separated from any existing entries
		if (iconNode
				.getChildCount() > 0) {
			if (popupMenu
					.getComponentCount() > 0)
				popupMenu
						.addSeparator();

			JMenuItem jmiRemoveAll = new JMenuItem(
					new AbstractAction(bundleHelper
							.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.tabs.referenced.actions.remove.all.label")) {

						@Override
						public void actionPerformed(
								ActionEvent e) {
							// The set list is rebuilt when the item is clicked, so removal acts on
							// the sets as they are at that moment.
							for (CategoryViewSet categoryViewSet : CategoryViewSetsNodeContentImpl
									.getCategoryViewSets(serverRoot)) {
								if ((categoryViewSet
										.isShared()) && (hasModifySharedPermission)
										|| ((!categoryViewSet
												.isShared())
												&& (hasModifyUserPermission))) {
									CategoryFieldList categoryFieldList = categoryViewSet
											.getCategoryFieldList();
									// Containment is checked first, so remove is only called when
									// the field is actually present in the list.
									if (categoryFieldList
											.getCategoryFieldUIDs()
											.contains(wantedField))
										categoryFieldList
												.remove(categoryFieldList
														.getCategoryField(wantedField
																.toString()));

									CategoryViewSetTableList categoryViewSetTableList = categoryViewSet
											.getCategoryViewSetTableList();
									// The field is also stripped from each of the set's sub-table
									// views, not just from the main list.
									for (String categoryViewSetTableName : categoryViewSetTableList
											.getCategoryViewSetTableNames()) {
										CategoryViewSetTable categoryViewSetTable = categoryViewSetTableList
												.getCategoryViewSetTable(categoryViewSetTableName);
										CategoryFieldList categoryFieldListTable = categoryViewSetTable
												.getCategoryFieldList();
										if (categoryFieldListTable
												.getCategoryFieldUIDs()
												.contains(wantedField))
											categoryFieldListTable
													.remove(categoryFieldListTable
															.getCategoryField(wantedField
																	.toString()));
									}

									// The set's tree node is found by the set name and detached,
									// so it disappears even if it still has sub-table children.
									IconNode setNode = RootNode
											.getChild(
													iconNode,
													categoryViewSet
															.getName());
									if (setNode != null)
										setNode
												.removeFromParent();
								}
							}
							// Repaints the whole tree so the removed nodes vanish from the
							// display.
							SwingUtilities
									.updateComponentTreeUI(rootNode
											.getTree());
						}

					});
			popupMenu
					.add(jmiRemoveAll);
		}
		return popupMenu;
	}

	/**
	 * Merges shared server sets and the current user's sets into one collection ordered by name.
	 * Names that the collator treats as equal collapse into one entry: the shared set is added
	 * first, and TreeSet.addAll keeps the existing element, so the user set with that name is
	 * dropped.
	 */
	public static SortedSet<CategoryViewSet> getCategoryViewSets(
			ServerRoot serverRoot) {
		SortedSet<CategoryViewSet> result = new TreeSet<CategoryViewSet>(
				new Comparator<CategoryViewSet>() {
					Collator coll = Preferences
							.getCollator();

					@Override
					public int compare(CategoryViewSet o1,
							CategoryViewSet o2) {
						return coll.compare(o1
								.getName(),
								o2.getName());
					}

				});
		result
				.addAll(serverRoot
						.getServerSettings()
						.getCategoryViewSetList()
						.getCategoryViewSets());
		// Looks up the user record for the current active user UID and reads that user's own set
		// list.
		result
				.addAll(serverRoot
						.getUsers()
						.getUserByUID(
								serverRoot
										.getCurrentActiveUserUID())
						.getCategoryViewSetList()
						.getCategoryViewSets());
		return result;
	}

	/**
	 * Returns zero or one view node. The node is returned when the field's membership matches
	 * needsToBeContained. For example, with needsToBeContained false and the field absent,
	 * contains gives false, false == false is true, and the node is offered. A null list counts as
	 * "not contained", so the same call also returns a node.
	 */
	public static List<EnhancedIconNode> buildHierarchyForCategoryViewList(
			CategoryViewSet categoryViewSet,
			String tableName,
			CategoryFieldList categoryFieldList,
			final GUID wantedField,
			boolean needsToBeContained,
			RootNode rootNode) {

		List<EnhancedIconNode> result = new ArrayList<EnhancedIconNode>();
		boolean needsToBeAdded = !needsToBeContained;
		if (categoryFieldList != null)
			needsToBeAdded = categoryFieldList
					.getCategoryFieldUIDs()
					.contains(wantedField) == needsToBeContained;
		else
			needsToBeAdded = !needsToBeContained;
		if (needsToBeAdded) {
			String name = bundleHelper
					.getStringFromBundle("prefs.dialog.categoryviewsets.iconlist.application.infowindow.label");
			Icon icon = bundleHelper
					.getImageIconFromBundle(
							"prefs.dialog.categoryviewsets.iconlist.application.thumbnails.image",
							16, 16, 4);
			// The view node carries the set and the table name, so later actions know which
			// table's list to change.
			result
					.add(new EnhancedIconNode(
							new CategoryViewSetViewNodeContentImpl(
									rootNode,
									categoryViewSet,
									tableName,
									name,
									wantedField),
							true,
							icon,
							null));
		}
		return result;
	}

	/**
	 * Returns null when neither the main list nor any sub-table has a view to offer; otherwise it
	 * returns a menu named after the set.
	 */
	static JMenu getAddToCVSViewMenu(
			final ServerRoot serverRoot,
			Map<String, String> tableDisplayNames,
			final CategoryViewSet categoryViewSet,
			final GUID wantedField,
			final IconNode iconNode,
			final RootNode rootNode) {
		JMenu setMenu = null;
		final ImageIcon cvsIcon = bundleHelper
				.getImageIconFromBundle(
						"prefs.dialog.global.iconlist.categoryviewsets.image",
						16, 16, 4);
		// The main list is addressed under the table name "Categories"; false asks only for views
		// that lack the field.
		Collection<EnhancedIconNode> iconNodes = CategoryViewSetsNodeContentImpl
				.buildHierarchyForCategoryViewList(
						categoryViewSet,
						"Categories",
						categoryViewSet
								.getCategoryFieldList(),
						wantedField,
						false,
						rootNode);
		if (!iconNodes
				.isEmpty()) {
			setMenu = new JMenu(
					categoryViewSet
							.getName());
			for (final EnhancedIconNode viewNode : iconNodes) {
				setMenu
						.add(new JMenuItem(
								new AbstractAction(
										viewNode
												.toString()) {
									@SuppressWarnings("deprecation")
									@Override
									public void actionPerformed(
											ActionEvent e) {
										// Reuses the set's node under iconNode if one with that
										// name exists; otherwise it creates and attaches one, so
										// repeated clicks do not duplicate it.
										IconNode cvsNode = RootNode
												.getChild(
														iconNode,
														categoryViewSet
																.getName());
										if (cvsNode == null) {
											cvsNode = new IconNode(
													new CategoryViewSetNodeContentImpl(
															rootNode,
															serverRoot,
															categoryViewSet
																	.getName(),
															wantedField),
													true,
													cvsIcon);
											iconNode
													.add(cvsNode);
										}
										CategoryFieldList categoryFieldList = categoryViewSet
												.getCategoryFieldList();
										// Membership is checked again at click time, since another
										// action may already have added the field.
										if (!categoryFieldList
												.getCategoryFieldUIDs()
												.contains(wantedField)) {
											FieldDefinition fieldDefinition = rootNode
													.getPreferences()
													.getGlobalCategoryFieldDefinitionMap()
													.get(wantedField
															.toString());
											if (fieldDefinition != null) {
												// Passing the current name count as the index
												// appends the field at the end of the list.
												categoryFieldList
														.insert(fieldDefinition,
																categoryFieldList
																		.getCategoryFieldNames()
																		.size());
												// update in sorted order!?
												cvsNode
														.add(viewNode);
												SwingUtilities
														.updateComponentTreeUI(rootNode
																.getTree());
											}
										}
									}
								}));
			}
		}
		CategoryViewSetTableList categoryViewSetTableList = categoryViewSet
				.getCategoryViewSetTableList();
		for (final Map.Entry<String, String> entry : tableDisplayNames
				.entrySet()) {
			final String tableName = entry
					.getKey();
			CategoryViewSetTable categoryViewSetTable = categoryViewSetTableList
					.getCategoryViewSetTable(tableName);
			Collection<EnhancedIconNode> iconNodesSubTable;
			// An existing table is checked for the field; a missing table cannot contain it, so
			// every default view is offered instead.
			if (categoryViewSetTable != null)
				iconNodesSubTable = CategoryViewSetsNodeContentImpl
						.buildHierarchyForCategoryViewList(
								categoryViewSet,
								tableName,
								categoryViewSetTable
										.getCategoryFieldList(),
								wantedField,
								false,
								rootNode);
			else {
				iconNodesSubTable = new ArrayList<EnhancedIconNode>();
				for (EnhancedIconNode defaultCategoryViewIconNode : DEFAULT_CATEGORY_VIEW_ICON_NODES) {
					iconNodesSubTable
							.add(new EnhancedIconNode(
									new CategoryViewSetViewNodeContentImpl(
											rootNode,
											categoryViewSet,
											tableName,
											defaultCategoryViewIconNode
													.toString(),
											wantedField),
									true,
									defaultCategoryViewIconNode
											.getIcon(),
									null));
				}
			}
			if (!iconNodesSubTable
					.isEmpty()) {
				// The set menu may first be created here, when only sub-tables contribute entries.
				if (setMenu == null)
					setMenu = new JMenu(
							categoryViewSet
									.getName());
				setMenu
						.add(getAddToCVSSubTableView(
								serverRoot,
								categoryViewSet,
								wantedField,
								iconNode,
								cvsIcon,
								categoryViewSetTableList,
								tableName,
								entry
										.getValue(),
								iconNodesSubTable,
								rootNode));
			}
		}
		return setMenu;
	}

	/**
	 * Builds one submenu per sub-table, titled with its display name. Each item makes sure the set
	 * node and the sub-table node exist in the tree before it adds the field.
	 */
	static JMenu getAddToCVSSubTableView(
			final ServerRoot serverRoot,
			final CategoryViewSet categoryViewSet,
			final GUID wantedField,
			final IconNode iconNode,
			final ImageIcon cvsIcon,
			final CategoryViewSetTableList categoryViewSetTableList,
			final String tableName,
			final String tableDisplayName,
			Collection<EnhancedIconNode> iconNodesSubTable,
			final RootNode rootNode) {
		JMenu subTableMenu = new JMenu(
				tableDisplayName);
		for (final EnhancedIconNode viewNode : iconNodesSubTable) {
			subTableMenu
					.add(new JMenuItem(
							new AbstractAction(
									viewNode
											.toString()) {
								@SuppressWarnings("deprecation")
								@Override
								public void actionPerformed(
										ActionEvent e) {
									String categoryViewSetName = categoryViewSet
											.getName();
									IconNode cvsNode = RootNode
											.getChild(
													iconNode,
													categoryViewSetName);
									if (cvsNode == null) {
										cvsNode = new IconNode(
												new CategoryViewSetNodeContentImpl(
														rootNode,
														serverRoot,
														categoryViewSetName,
														wantedField),
												true,
												cvsIcon);
										iconNode
												.add(cvsNode);
									}
									// The sub-table node is looked up by display name under the
									// set node and is created only when absent.
									IconNode subTableNode = RootNode
											.getChild(
													cvsNode,
													tableDisplayName);
									if (subTableNode == null) {
										subTableNode = new IconNode(
												new CategoryViewSetSubTableNodeContentImpl(
														rootNode,
														serverRoot,
														categoryViewSet,
														tableName,
														tableDisplayName,
														wantedField),
												true,
												cvsIcon);
										cvsNode
												.add(subTableNode);
									}
									// The table is obtained through createCategoryViewSetTable
									// because the item may come from the default list, where the
									// set has no table for tableName yet.
									CategoryFieldList categoryFieldList = categoryViewSetTableList
											.createCategoryViewSetTable(
													tableName,
													tableDisplayName)
											.getCategoryFieldList();
									if (!categoryFieldList
											.getCategoryFieldUIDs()
											.contains(wantedField)) {
										FieldDefinition fieldDefinition = rootNode
												.getPreferences()
												.getGlobalCategoryFieldDefinitionMap()
												.get(wantedField
														.toString());
										if (fieldDefinition != null) {
											// Appends the field at the end of the sub-table's
											// list, then hangs the view node under the sub-table
											// node.
											categoryFieldList
													.insert(fieldDefinition,
															categoryFieldList
																	.getCategoryFieldNames()
																	.size());
											// update in sorted order!?
											subTableNode
													.add(viewNode);
											SwingUtilities
													.updateComponentTreeUI(rootNode
															.getTree());
										}
									}
								}
							}));
		}
		return subTableMenu;
	}
}
