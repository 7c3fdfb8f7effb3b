package com.norridex.cumulus.prefs;

/**
 * What an import does when a set of the same name exists already.
 */
public enum SetImportDuplicatesMode
{
	/** the imported set gets the first free name "name 1", "name 2", ... */
	ADD_NUMBER,
	/** the imported set replaces the existing one */
	REPLACE,
	/** nothing is imported */
	SKIP
}
