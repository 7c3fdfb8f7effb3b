/*
 * Configures the advanced find panel for asset records. It hands the superclass a provider that
 * fetches the dialog's item collection whenever asked. It also answers the superclass's lookups
 * with record-specific values: preference paths, permission names, saved-query accessors and
 * message bundle keys.
 */
package com.norridex.cumulus.ejp.queryeditor.findwindow.panels.advanced;

import com.norridex.common.utils.generic.CumulusUtils;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.ejp.queryeditor.findwindow.FindWindowDialog;
import com.norridex.cumulus.ejp.queryeditor.findwindow.panels.simple.FindRecordsPanel;
import com.norridex.cumulus.ejp.queryeditor.findwindow.panels.utils.QueryCollectionProvider;
import com.norridex.cumulus.prefs.Preferences;
import com.norridex.cumulus.prefs.Query;

import java.util.Collection;

public class FindRecordsAdvancedPanel extends FindItemsAdvancedPanel {

	// ------------ Constructor --------------

	public FindRecordsAdvancedPanel(final FindWindowDialog findWindowDialog, final FindRecordsPanel simpleFindPanel) {
		// The provider calls the dialog on every request rather than capturing a collection at
		// construction, so each find sees whatever collection the dialog holds at that moment.
		super(findWindowDialog, simpleFindPanel, new QueryCollectionProvider() {
			public MultiItemCollection getMultiItemCollectionForQuery() {
				return findWindowDialog.getMultiItemCollection();
			}
		});
	}

	@Override
	public String getSharedQueriesPath() {
		// Shared record queries live at this fixed preferences path; the per-user path below ends
		// in the same RQry segment.
		return "/SSET/RQry";
	}

	@Override
	public String getUserQueriesPath(CumulusSession s) {
		// Builds the per-user preferences path for the given session and appends the RQry segment,
		// giving each user a separate store for record queries.
		return CumulusUtils.createPreferencesPathForUser(s).append("/RQry").toString();
	}

	@Override
	public String getCreateSharedQueryPermission() {
		return "$CreateSharedRecordQuery";
	}

	@Override
	public String getDeleteSharedQueryPermission() {
		return "$DeleteSharedRecordQuery";
	}

	@Override
	public String getManageUserQueryPermission() {
		return "$ManageUserRecordQueries";
	}

	@Override
	public Collection<String> getQueryNames(Preferences prefs) {
		// Saved record query names come from the record-query list in the given preferences, kept
		// apart from the category queries.
		return prefs.getRecordQueryNames();
	}

	@Override
	public Query getQueryByName(Preferences prefs, String queryName) {
		return prefs.getRecordQuery(queryName);
	}

	@Override
	protected String getBundleKeyStandard() {
		return "findwindow.actions.find.records.result";
	}

	@Override
	protected String getBundleKeyStatistics() {
		return "findwindow.actions.find.records.result.with.statistics";
	}

	/**
	 * Reports that this panel searches records, not categories.
	 */
	protected boolean isCategoriesPanel() {
		return false;
	}
}
