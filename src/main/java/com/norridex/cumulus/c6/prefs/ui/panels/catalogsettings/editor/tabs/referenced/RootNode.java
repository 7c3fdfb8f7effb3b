/*
 * Builds the tree of sets that use one field GUID, entirely in the constructor. For a record field
 * the root gets one type node each for RVS, MT and PS, in that order; otherwise it gets one CVS
 * node. Each type node is filled by buildHierarchy with a child per set whose field lists contain
 * the GUID, and RVS and CVS sets add sub-table nodes labelled from the MultiRecordItemCollection.
 * Every node content receives this root, through which it can reach the Preferences and, once
 * setTree has run, the JTree.
 */
package com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor.tabs.referenced;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.tree.IconNode;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.MultiRecordItemCollection;
import com.norridex.cumulus.c6.prefs.ui.Preferences;
import com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor.tabs.referenced.categoryviewsets.CategoryViewSetNodeContentImpl;
import com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor.tabs.referenced.categoryviewsets.CategoryViewSetSubTableNodeContentImpl;
import com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor.tabs.referenced.categoryviewsets.CategoryViewSetViewNodeContentImpl;
import com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor.tabs.referenced.categoryviewsets.CategoryViewSetsNodeContentImpl;
import com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor.tabs.referenced.metadatatemplates.MetadataTemplateNodeContentImpl;
import com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor.tabs.referenced.metadatatemplates.MetadataTemplatesNodeContentImpl;
import com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor.tabs.referenced.printsets.PrintSetNodeContentImpl;
import com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor.tabs.referenced.printsets.PrintSetsNodeContentImpl;
import com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor.tabs.referenced.recordviewsets.RecordViewSetNodeContentImpl;
import com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor.tabs.referenced.recordviewsets.RecordViewSetSubTableNodeContentImpl;
import com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor.tabs.referenced.recordviewsets.RecordViewSetsNodeContentImpl;
import com.norridex.cumulus.prefs.CatalogField;
import com.norridex.cumulus.prefs.CategoryViewSet;
import com.norridex.cumulus.prefs.CategoryViewSetTableList;
import com.norridex.cumulus.prefs.MetadataTemplate;
import com.norridex.cumulus.prefs.PrintSet;
import com.norridex.cumulus.prefs.RecordViewSet;
import com.norridex.cumulus.prefs.RecordViewSetTableList;
import com.norridex.cumulus.prefs.ServerRoot;
import com.norridex.cumulus.utils.Str;
import com.norridex.cumulus.utils.TableDescriptor;

import java.text.Collator;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;

public class RootNode extends IconNode
{
	/**
	 * Shared by all instances; loads the icons and labels from the "preferences" bundle through
	 * this class's loader.
	 */
	private static final BundleHelper bundleHelper = BundleHelper.getInstance(RootNode.class.getClassLoader(), "preferences");
	//-------------------------------------------------------------------------

	private Preferences preferences;
	/**
	 * Null until setTree is called; ReferencedPanel calls it right after creating the JTree.
	 */
	private JTree tree;

	//-------------------------------------------------------------------------

	RootNode(Preferences preferences, CatalogField wantedField, boolean isRecordField)
	{
		this.preferences = preferences;
		ServerRoot serverRoot = preferences.getServerRoot();
		MultiRecordItemCollection multiItemCollection = preferences.getMultiRecordItemCollection();

		if (isRecordField) {
			// Record fields
			IconNode node = buildHierarchy(serverRoot, SetType.RVS, multiItemCollection, wantedField.getCanonicalGUID());
			// buildHierarchy returns a non-null node for each of the four SetType cases, so a type
			// node is added even when no set of that type uses the field.
			if (node != null) {
				this.add(node);
			}
			node = buildHierarchy(serverRoot, SetType.MT, multiItemCollection, wantedField.getCanonicalGUID());
			if (node != null) {
				this.add(node);
			}
			node = buildHierarchy(serverRoot, SetType.PS, multiItemCollection, wantedField.getCanonicalGUID());
			if (node != null) {
				this.add(node);
			}
		}
		else {
			// Category fields
			IconNode node = buildHierarchy(serverRoot, SetType.CVS, multiItemCollection, wantedField.getCanonicalGUID());
			if (node != null) {
				this.add(node);
			}
		}
	}

	//-------------------------------------------------------------------------

	public void setTree(JTree tree)
	{
		this.tree = tree;
	}

	//-------------------------------------------------------------------------

	private IconNode buildHierarchy(ServerRoot serverRoot, SetType setType, MultiItemCollection multiItemCollection, GUID wantedField)
	{
		Map<String, String> tableDisplayNames = new HashMap<>();
		// Both lookups fill the same map and differ only in their second flag, so names found by
		// either are available to the sub-table labels below.
		TableDescriptor.findAllSubTableDisplayNames(multiItemCollection, true, false, true, tableDisplayNames);
		TableDescriptor.findAllSubTableDisplayNames(multiItemCollection, false, false, true, tableDisplayNames);

		switch(setType) {
		case RVS: {
			ImageIcon rvsIcon = bundleHelper.getImageIconFromBundle("prefs.dialog.global.iconlist.recordviewsets.image", 16, 16, 4);
			IconNode result = new IconNode(new RecordViewSetsNodeContentImpl(this, preferences, SetType.RVS.toString(), wantedField), true, rvsIcon);
			// Iterate RVS
			for(RecordViewSet rvs : RecordViewSetsNodeContentImpl.getRecordViewSets(serverRoot)) {
				// Build base hierarchy
				List<EnhancedIconNode> iconNodes = RecordViewSetsNodeContentImpl.buildHierarchyForRecordViewList(rvs, "AssetRecords", rvs.getRecordViewList(), wantedField, rvsIcon, true, this);
				// setRootNode is created lazily, so a set appears only if its "AssetRecords" view
				// list or one of its sub-tables yields nodes. The one node is then reused for all
				// of them.
				IconNode setRootNode = null;
				if (!iconNodes.isEmpty()) {
					setRootNode = new IconNode(new RecordViewSetNodeContentImpl(this, serverRoot, rvs.getName(), wantedField), true, rvsIcon);
					result.add(setRootNode);
					for(EnhancedIconNode iconNode : iconNodes) {
						setRootNode.add(iconNode);
					}
				}
				// Build tree for sub tables
				RecordViewSetTableList subTables = rvs.getRecordViewSetTableList();
				Set<String> subTableNames = subTables.getRecordViewSetTableNames();
				for(String subTableName : subTableNames) {
					iconNodes = RecordViewSetsNodeContentImpl.buildHierarchyForRecordViewList(rvs, subTableName, subTables.getRecordViewSetTable(subTableName).getRecordViewList(), wantedField, rvsIcon, true, this);
					if (!iconNodes.isEmpty()) {
						// Covers a set whose main list yielded nothing but whose sub-table did:
						// the set node is created here, on the first matching sub-table only.
						if (setRootNode == null) {
							setRootNode = new IconNode(new RecordViewSetNodeContentImpl(this, serverRoot, rvs.getName(), wantedField), true, rvsIcon);
							result.add(setRootNode);
						}
						// Falls back to the raw table name when the map has no entry or an empty
						// one; for example, a sub-table missing from the map is labelled with its
						// own name.
						String name = tableDisplayNames.get(subTableName);
						IconNode subtableRootNode = new IconNode(new RecordViewSetSubTableNodeContentImpl(this, serverRoot, rvs, subTableName, Str.isEmpty(name) ? subTableName : name, wantedField), true, rvsIcon);
						setRootNode.add(subtableRootNode);
						for(EnhancedIconNode iconNode : iconNodes) {
							subtableRootNode.add(iconNode);
						}
					}
				}
			}
			return result;
		}
		case CVS: {
			ImageIcon cvsIcon = bundleHelper.getImageIconFromBundle("prefs.dialog.global.iconlist.categoryviewsets.image", 16, 16, 4);
			IconNode result = new IconNode(new CategoryViewSetsNodeContentImpl(this, preferences, SetType.CVS.toString(), wantedField), true, cvsIcon);
			// One label and grid icon are shared by every view node in this branch, for both main
			// tables and sub-tables.
			String name = bundleHelper.getStringFromBundle("prefs.dialog.categoryviewsets.iconlist.application.infowindow.label");
			Icon gridIcon = bundleHelper.getImageIconFromBundle("prefs.dialog.categoryviewsets.iconlist.application.thumbnails.image", 16, 16, 4);
			// Iterate CVS
			for(CategoryViewSet cvs : getCategoryViewSets(serverRoot)) {
				IconNode iconNode = null;
				// The main view is listed only when the set's own category field list holds the
				// GUID; sub-tables are checked separately below, so a set can appear through a
				// sub-table alone.
				if (cvs.getCategoryFieldList().getCategoryFieldUIDs().contains(wantedField)) {
					iconNode = new IconNode(new CategoryViewSetNodeContentImpl(this, serverRoot, cvs.getName(), wantedField), true, cvsIcon);
					// The main view uses the fixed table name "Categories" and a plain IconNode,
					// while sub-table views below use EnhancedIconNode with null extra text.
					iconNode.add(new IconNode(new CategoryViewSetViewNodeContentImpl(this, cvs, "Categories", name, wantedField), true, gridIcon));
					result.add(iconNode);
				}
				CategoryViewSetTableList subTables = cvs.getCategoryViewSetTableList();
				Set<String> subTableNames = subTables.getCategoryViewSetTableNames();
				for(String subTableName : subTableNames) {
					if (subTables.getCategoryViewSetTable(subTableName).getCategoryFieldList().getCategoryFieldUIDs().contains(wantedField)) {
						// Same lazy creation as the RVS branch: a set whose main list lacked the
						// field gets its node on the first sub-table that has it.
						if (iconNode == null) {
							iconNode = new IconNode(new CategoryViewSetNodeContentImpl(this, serverRoot, cvs.getName(), wantedField), true, cvsIcon);
							result.add(iconNode);
						}
						String displayName = tableDisplayNames.get(subTableName);
						IconNode tableNode = new IconNode(new CategoryViewSetSubTableNodeContentImpl(this, serverRoot, cvs, subTableName, Str.isEmpty(displayName) ? subTableName : displayName, wantedField), true, cvsIcon);
						tableNode.add(new EnhancedIconNode(new CategoryViewSetViewNodeContentImpl(this, cvs, subTableName, name, wantedField), true, gridIcon, null));
						iconNode.add(tableNode);
					}
				}
			}
			return result;
		}
		case MT: {
			ImageIcon mtIcon = bundleHelper.getImageIconFromBundle("prefs.dialog.global.iconlist.metadatatemplates.image", 16, 16, 4);
			IconNode result = new IconNode(new MetadataTemplatesNodeContentImpl(this, preferences, SetType.MT.toString(), wantedField), true, mtIcon);
			for(MetadataTemplate mt : MetadataTemplatesNodeContentImpl.getMetadataTemplates(serverRoot)) {
				// A template is listed when its entry GUIDs include the field; templates get no
				// sub-table level.
				if (mt.getMetadataTemplateEntryList().getEntryGUIDs().contains(wantedField)) {
					result.add(new IconNode(new MetadataTemplateNodeContentImpl(this, preferences, mt.getName(), wantedField), true, mtIcon));
				}
			}
			return result;
		}
		case PS: {
			// The print-set icon is held in a variable named mtIcon; it is loaded from the
			// print-set key.
			ImageIcon mtIcon = bundleHelper.getImageIconFromBundle("prefs.dialog.global.iconlist.printsets.image", 16, 16, 4);
			IconNode result = new IconNode(new PrintSetsNodeContentImpl(this, serverRoot, SetType.PS.toString(), wantedField), true, mtIcon);
			for(PrintSet ps : PrintSetsNodeContentImpl.getPrintSets(serverRoot)) {
				// Print sets match on the record field list of their advanced settings and have no
				// sub-table level.
				if (ps.getPrintSetAdvanced().getRecordFieldList().getRecordFieldUIDs().contains(wantedField)) {
					result.add(new IconNode(new PrintSetNodeContentImpl(this, serverRoot, ps.getName(), wantedField), true, mtIcon));
				}
			}
			return result;
		}
		}
		// Reached only for a SetType constant without a case above; all four current constants
		// return earlier.
		return null;
	}

	//-------------------------------------------------------------------------

	SortedSet<CategoryViewSet> getCategoryViewSets(ServerRoot serverRoot)
	{
		// Sorts sets by name with the Preferences collator. TreeSet treats names that compare
		// equal as one entry and keeps the first one added.
		SortedSet<CategoryViewSet> result = new TreeSet<>(new Comparator<CategoryViewSet>() {
			Collator coll = Preferences.getCollator();
			@Override
			public int compare(CategoryViewSet cvs1, CategoryViewSet cvs2) {
				return coll.compare(cvs1.getName(), cvs2.getName());
			}
		});
		// Server-wide sets go in before those of the current active user. A user set whose name
		// collates equal to a server set's is therefore not added, and only the server set is
		// listed.
		result.addAll(serverRoot.getServerSettings().getCategoryViewSetList().getCategoryViewSets());
		result.addAll(serverRoot.getUsers().getUserByUID(serverRoot.getCurrentActiveUserUID()).getCategoryViewSetList().getCategoryViewSets());
		return result;
	}

	//-------------------------------------------------------------------------

	public static IconNode getChild(IconNode parent, String childName)
	{
		// Linear scan over direct children only, comparing content names with equals. It returns
		// the first match, or null when none matches or the parent has no children. The cast
		// requires every child to be an IconNode.
		Enumeration children = parent.children();
		while(children.hasMoreElements()) {
			IconNode child = (IconNode)children.nextElement();
			if (child.getNodeContent().getName().equals(childName)) {
				return child;
			}
		}
		return null;
	}

	//-------------------------------------------------------------------------

	public Preferences getPreferences()
	{
		return this.preferences;
	}

	//-------------------------------------------------------------------------

	public JTree getTree()
	{
		return this.tree;
	}
}
