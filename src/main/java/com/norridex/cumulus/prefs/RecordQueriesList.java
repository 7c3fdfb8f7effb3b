package com.norridex.cumulus.prefs;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.utils.JPack;

import java.util.List;

import javax.naming.InvalidNameException;

/**
 * A BaseManager implementation for Query Lists.
 */
public class RecordQueriesList extends BaseQueriesList {

	/**
	 * Container for list of String/Class pairs.
	 */
	protected static final RegistryEntry[] registry = {
		new RegistryEntry("List", Query.class, "Record Query", true)
		};

	/**
	 * Constructs a new RecordQueriesList.
	 */
	protected RecordQueriesList( JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager ) {
		super(coreData, saver, path, preferences, changeManager);
	}
	
	/* (non-Javadoc)
	 * @see com.norridex.cumulus.prefs.BaseQueriesList#create(java.lang.String, java.lang.String, boolean)
	 */
	@Override
	public synchronized Query create(String newName, String queryString, boolean isComplex) throws CumulusException, InvalidNameException {
		// The override adds synchronized, so creation takes this list's lock like its other
		// synchronized methods.
		return super.create(newName, queryString, isComplex);
	}

	/**
	 * Deletes the given Query.
	 * @param setToDelete Query to delete
	 * @exception CumulusException in case of a server error
	 * @see #getQueriesNames()
        */
	@Override
	public synchronized void delete(Query setToDelete) throws CumulusException {
		// Synchronized for the same reason as create.
		super.delete(setToDelete);
	}
	
	/**
	 * @see com.norridex.cumulus.prefs.BaseQueriesList#getNamedSetKey()
	 */
	@Override
	protected int getNamedSetKey() {
		// Must stay equal to getItemType, so the item type matches the key used for named-set
		// calls.
		return ServerSettings.dataKeys[7];
	}
	
	/* (non-Javadoc)
	 * @see com.norridex.cumulus.prefs.BaseQueriesList#getQueriesNames()
	 */
	@Override
	public List<String> getQueriesNames() {
		return super.getQueriesNames();
	}
	
	/* (non-Javadoc)
	 * @see com.norridex.cumulus.prefs.BaseQueriesList#getQuery(java.lang.String)
	 */
	@Override
	public Query getQuery(String name) {
		return super.getQuery(name);
	}
	
	@Override
	public int getItemType() {
		return ServerSettings.dataKeys[7];
	}
}
