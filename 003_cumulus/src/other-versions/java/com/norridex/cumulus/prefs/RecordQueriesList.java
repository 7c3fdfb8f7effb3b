/*
 * A record-query list that passes create, delete, name listing and lookup to BaseQueriesList,
 * adding synchronized to create and delete. Its only logic of its own is getNamedSetKey, which
 * ties the list to the record-queries named set in the server settings.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.utils.JPack;

import java.util.List;

import javax.naming.InvalidNameException;

public class RecordQueriesList extends BaseQueriesList {
	protected RecordQueriesList(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager) {
		super(coreData, saver, path, preferences, changeManager);
	}

	public synchronized Query create(String name, String queryString, boolean isComplexQuery) throws CumulusException, InvalidNameException {
		return super.create(name, queryString, isComplexQuery);
	}

	public synchronized void delete(Query setToDelete) throws CumulusException {
		super.delete(setToDelete);
	}

	public List getQueriesNames() {
		return super.getQueriesNames();
	}

	public Query getQuery(String name) {
		return super.getQuery(name);
	}

	/**
	 * This key chooses which named-set group the base class reads and writes.
	 */
	protected int getNamedSetKey() {
		return ServerSettings.KEY_RECORD_QUERIES;
	}

}
