/*
 * Configures the generic advanced find panel for categories by supplying category query storage
 * paths, permission names, query lookups and result message keys. Queries run against the category
 * collection of the master category tab selected in the dialog's categories pane. After a search
 * that returns a non-empty result, that tab's tree is fully expanded.
 */
package com.norridex.cumulus.ejp.queryeditor.findwindow.panels.advanced;

import com.norridex.common.utils.generic.CumulusUtils;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.ejp.queryeditor.findwindow.FindWindowDialog;
import com.norridex.cumulus.ejp.queryeditor.findwindow.panels.simple.FindCategoriesPanel;
import com.norridex.cumulus.ejp.queryeditor.findwindow.panels.utils.QueryCollectionProvider;
import com.norridex.cumulus.prefs.Preferences;
import com.norridex.cumulus.prefs.Query;
import com.norridex.cumulus.ui.CategoriesPane;
import com.norridex.cumulus.utils.Str;

import java.util.Collection;

public class FindCategoriesAdvancedPanel extends FindItemsAdvancedPanel
{
	public FindCategoriesAdvancedPanel(final FindWindowDialog findWindowDialog, FindCategoriesPanel collectionPanel)
	{
		// The provider reads the selected master tab each time it is asked, so a query targets
		// whichever tab is selected when it runs, not the one selected when the panel was built.
		super(findWindowDialog, collectionPanel, new QueryCollectionProvider() {
			public MultiItemCollection getMultiItemCollectionForQuery() {
				CategoriesPane categoriesPane = findWindowDialog.getCategoriesPane();
				return categoriesPane.getMultiCategoryItemCollection(categoriesPane.getSelectedMasterCategoryTab());
			}
		});
	}
	
	@Override
	public String getSharedQueriesPath() { return "/SSET/CQry"; }

	@Override
	public String getUserQueriesPath(CumulusSession session)
	{
		// User queries sit under the per-user preferences path with the same "/CQry" suffix that
		// shared queries use under "/SSET".
		return CumulusUtils.createPreferencesPathForUser(session).append("/CQry").toString();
	}

	@Override
	public String getCreateSharedQueryPermission() { return "$CreateSharedCategoryQuery"; }

	@Override
	public String getDeleteSharedQueryPermission() { return "$DeleteSharedCategoryQuery"; }

	@Override
	public String getManageUserQueryPermission() { return "$ManageUserCategoryQueries"; }

	@Override
	public Collection<String> getQueryNames(Preferences preferences)
	{
		return preferences.getCategoryQueryNames();
	}

	@Override
	public Query getQueryByName(Preferences preferences, String queryName)
	{
		return preferences.getCategoryQuery(queryName);
	}

	@Override
	protected String getBundleKeyStandard()
	{
		return "findwindow.actions.find.categories.result";
	}

	@Override
	protected String getBundleKeyStatistics()
	{
		return "findwindow.actions.find.categories.result.with.statistics";
	}

	@Override
	protected boolean isCategoriesPanel()
	{
		return true;
	}

	@Override
	public String doFind()
	{
		String result = super.doFind();
		// An empty result leaves the tree as it is.
		if(!Str.isEmpty(result)) {
			CategoriesPane categoriesPane = findWindowDialog.getCategoriesPane();
			// Expands the tab selected now, which is the same tab the provider reads.
			categoriesPane.expandAll(categoriesPane.getSelectedMasterCategoryTab());
		}
		return result;
	}
}
