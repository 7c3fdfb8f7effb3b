/*
 * Contract used by the query management menu: where the shared and per-user query lists live in
 * the preferences, which server permissions gate creating and deleting, and the current-query
 * state that the menu reads and updates.
 */
package com.norridex.cumulus.ejp.queryeditor.findwindow.panels;

import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.ejp.queryeditor.findwindow.FindWindowDialog;
import com.norridex.cumulus.prefs.Preferences;
import com.norridex.cumulus.prefs.Query;

import java.util.Collection;

public interface QueryManager {
	String getSharedQueriesPath();
	
	String getUserQueriesPath(CumulusSession cumulusSession);
	
	String getCreateSharedQueryPermission();
	
	String getDeleteSharedQueryPermission();
	
	String getManageUserQueryPermission();
	
	Collection<String> getQueryNames(Preferences preferences);
	
	Query getQueryByName(Preferences preferences, String name);
	
	FindWindowDialog getDialog();
	
	/**
	 * Called with null for an empty query, with an empty string after a delete, or with text
	 * converted from the simple panel.
	 */
	void newQuery(String queryData);
	void loadQueryByName(String queryName);
	boolean isSaveableDeletableQuery();
	Query getQueryToSave();
	void reloadQueryList();
	void showSharing();
	void showDescription();
	
	/**
	 * Cleared after a successful save or Save As; the Save entry is disabled while this reports
	 * false.
	 */
	void setQueryChanged(boolean changed);
	boolean isQueryChanged();
}
