/*
 * Supplies the record-specific settings for the shared find panel: where shared and per-user
 * record queries are stored, which permission names govern creating, deleting and managing them,
 * how query names and queries are read from Preferences, and which bundle keys format the result
 * text. The collection a query runs against is fetched from the find dialog on every request
 * rather than at construction.
 */
package com.norridex.cumulus.ejp.queryeditor.findwindow.panels.simple;

import com.norridex.common.utils.generic.CumulusUtils;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.ejp.queryeditor.findwindow.FindWindowDialog;
import com.norridex.cumulus.ejp.queryeditor.findwindow.panels.utils.QueryCollectionProvider;
import com.norridex.cumulus.prefs.Preferences;
import com.norridex.cumulus.prefs.Query;

import java.util.Collection;

/**
 * The panel used to find records and used anywhere where records can be found.
 */
public class FindRecordsPanel extends FindItemsPanel implements FindWindowDialog.FindProvider
{
	/**
	 * Creates the panels for the find dialog.
	 */
	public FindRecordsPanel(final FindWindowDialog findWindowDialog)
	{
		// The anonymous provider asks findWindowDialog for its collection on each call, so a query
		// uses whatever collection the dialog returns at that moment, not one captured when the
		// panel is built.
		super(findWindowDialog, new QueryCollectionProvider()
		{
			@Override
			public MultiItemCollection getMultiItemCollectionForQuery()
			{
				return findWindowDialog.getMultiItemCollection();
			}
		});
	}

	@Override
	public String getSharedQueriesPath()
	{
		return "/SSET/RQry";
	}

	@Override
	public String getUserQueriesPath(CumulusSession cumulusSession)
	{
		// The per-user path is the user's preferences path from CumulusUtils with the same "/RQry"
		// suffix the shared path uses, so shared and user record queries sit under parallel keys.
		return CumulusUtils.createPreferencesPathForUser(cumulusSession).append("/RQry").toString();
	}

	@Override
	public String getCreateSharedQueryPermission()
	{
		return "$CreateSharedRecordQuery";
	}

	@Override
	public String getDeleteSharedQueryPermission()
	{
		return "$DeleteSharedRecordQuery";
	}

	@Override
	public String getManageUserQueryPermission()
	{
		return "$ManageUserRecordQueries";
	}

	@Override
	public Collection<String> getQueryNames(Preferences preferences)
	{
		return preferences.getRecordQueryNames();
	}

	@Override
	public Query getQueryByName(Preferences preferences, String queryName)
	{
		return preferences.getRecordQuery(queryName);
	}

	@Override
	protected String getBundleKeyStandard()
	{
		return "findwindow.actions.find.records.result";
	}

	@Override
	protected String getBundleKeyStatistics()
	{
		return "findwindow.actions.find.records.result.with.statistics";
	}

	@Override
	protected boolean isCategoriesPanel()
	{
		// Returns false, which marks this panel as the record variant, not the categories one.
		return false;
	}
}
