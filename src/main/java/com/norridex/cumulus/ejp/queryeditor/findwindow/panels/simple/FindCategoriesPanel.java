/*
 * Configures the simple find panel for categories. Its query provider resolves the collection from
 * the categories pane's currently selected master category tab. Like the record panel, it supplies
 * category-specific preference paths, permissions, query accessors and bundle keys. After a find
 * that produced a result message, it also expands every node of the searched tab so the hits are
 * visible.
 */
package com.norridex.cumulus.ejp.queryeditor.findwindow.panels.simple;

import com.norridex.common.utils.generic.CumulusUtils;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.ejp.queryeditor.findwindow.FindWindowDialog;
import com.norridex.cumulus.ejp.queryeditor.findwindow.panels.utils.QueryCollectionProvider;
import com.norridex.cumulus.prefs.Preferences;
import com.norridex.cumulus.prefs.Query;
import com.norridex.cumulus.ui.CategoriesPane;
import com.norridex.cumulus.utils.Str;

import java.util.Collection;

public class FindCategoriesPanel extends FindItemsPanel implements FindWindowDialog.FindProvider {

	// ------------ Constructor --------------

	public FindCategoriesPanel(final FindWindowDialog findWindowDialog) {
		// The anonymous provider is evaluated on each call, not once at construction.
		super(findWindowDialog, new QueryCollectionProvider() {
			public MultiItemCollection getMultiItemCollectionForQuery() {
				// Looking up the selected master tab each time means a find always runs against
				// whichever tab is showing, even if the user switched tabs after the panel was
				// built.
				CategoriesPane pane = findWindowDialog.getCategoriesPane();
				return pane.getMultiCategoryItemCollection(pane.getSelectedMasterCategoryTab());
			}
		});
	}

	@Override
	public String getSharedQueriesPath() {
		return "/SSET/CQry";
	}

	@Override
	public String getUserQueriesPath(CumulusSession s) {
		// Per-user category queries sit under the user's preferences path plus the CQry segment,
		// matching the shared path's suffix.
		return CumulusUtils.createPreferencesPathForUser(s).append("/CQry").toString();
	}

	@Override
	public String getCreateSharedQueryPermission() {
		return "$CreateSharedCategoryQuery";
	}

	@Override
	public String getDeleteSharedQueryPermission() {
		return "$DeleteSharedCategoryQuery";
	}

	@Override
	public String getManageUserQueryPermission() {
		return "$ManageUserCategoryQueries";
	}

	@Override
	public Collection<String> getQueryNames(Preferences prefs) {
		// Reads category query names, not record query names, from the given preferences.
		return prefs.getCategoryQueryNames();
	}

	@Override
	public Query getQueryByName(Preferences prefs, String queryName) {
		return prefs.getCategoryQuery(queryName);
	}

	@Override
	protected String getBundleKeyStandard() {
		return "findwindow.actions.find.categories.result";
	}

	@Override
	protected String getBundleKeyStatistics() {
		return "findwindow.actions.find.categories.result.with.statistics";
	}

	/**
	 * True makes the inherited add action default to the category name field and the Categories
	 * table, and stops the automatic first-condition prompt when the panel is built.
	 */
	protected boolean isCategoriesPanel() {
		return true;
	}

	@Override
	public String doFind() {
		// The inherited find returns a localized result message, or null after it caught a failure
		// and showed an error dialog.
		String statisticsMessage = super.doFind();
		// here's a small augmentation to expand all nodes automatically
		if (!Str.isEmpty(statisticsMessage)) {
			// Only a non-empty message leads here, so the tree is expanded only after the find
			// produced a result message.
			CategoriesPane categoriesPane = findWindowDialog.getCategoriesPane();
			categoriesPane.expandAll(categoriesPane.getSelectedMasterCategoryTab());
		}
		return statisticsMessage;
	}

}
