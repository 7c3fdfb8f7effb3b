/*
 * Wraps one stored record filter, a JPack record that holds its name, default flag, scope,
 * direction, relation GUID, restriction switches and an optional query. Each value is read with
 * getOption and a fallback and written with setOption. The name is the filter's identity: it is
 * the single primary-key part used to build its path, and it is returned as the Item id.
 * Restricted record types live in a nested list pack handled by a RestrictionTypes child, built on
 * first use and registered. That child loads one RestrictionType per stored entry and keeps a list
 * of their GUIDs.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.utils.JPack;

import java.util.ArrayList;
import java.util.List;

public class RecordFilter extends BaseManager implements Item
{
	// PK
	protected static String[] getPKKeys() {
		// The only primary-key part is the name tag, so a filter's path is built from its name
		// alone.
		return keys;
	}

	protected static String[] getPKValues(final String name) {
		return new String[]{name};
	}

	protected static String[] getPKValues(final JPack core) {
		// Reads the name straight from a raw pack, before any RecordFilter exists for it; the
		// value is null when no name is stored.
		return new String[]{RecordFilter.readName(core)};
	}
	private static String [] keys;
	static{
		keys = new String [1];
		keys[0] = RecordFilter.KEY_NAME_STRING;
	}



	public String getName() {
		return getOption(KEY_NAME, (String)null);
	}

	/**
	 * Package-private, so code outside the package cannot rename a filter; the list's rename calls
	 * this after renaming the stored named set.
	 */
	void setName(String name) {
		setOption(KEY_NAME, name);
	}





	public boolean getIsDefault() {
		return getOption(KEY_DEFAULT, false);
	}

	public void setIsDefault(boolean isDefault) {
		setOption(KEY_DEFAULT, isDefault);
	}




	// package
	protected RecordFilter(final JPack coreData, final Saver saver, final String path, final PreferencesImpl preferences, final ChangeManager changeManager) {
		super(coreData, saver, path, preferences, changeManager);
	}



	static String readName(final JPack core) {
		try {
			// A missing name and a failed read both return null instead of throwing.
			if (!core.hasItem(KEY_NAME)) {
				return null;
			}
			return core.getString(KEY_NAME);
		}
		catch (final JPack.NoSuchElementException e) {
			return null;
		}
	}

	protected static boolean hasChildClasses() {
		return false;
	}




	/**
	 * Get the Scope of the Filter
	 *
	 * @return The Filter Scope
	 *
	 * @see #setScope
	 */
	public int getScope()
	{
		// 0 is returned when no scope is stored; direction and restriction mode below use the same
		// fallback.
		return getOption(KEY_SCOPE, 0);
	}

	/**
	 * Set the Scope of the Filter
	 * @param scope Filter Scope value.
	 * @see #getScope
	 */
	public void setScope(final int scope)
	{
		 setOption(KEY_SCOPE, scope);
	}

	public int getDirection() {
		return getOption(KEY_DIRECTION, 0);
	}

	public void setDirection(final int Direction) {
		setOption(KEY_DIRECTION, Direction);
	}


	/**
	 * Get the Relation associated with this Filter
	 *
	 * @return The UID of the Relation
	 */
	public GUID getRelation() {
		return getOption(KEY_RELATION, (GUID)null);
	}

	/**
	 * Set the Relation associated with this Filter
	 *
	 * @param relation The UID of the Relation
	 */
	public void setRelation(GUID relation) {
		setOption(KEY_RELATION, relation);
	}


	public boolean getApplyRestrictions() {
		return getOption(KEY_APPLY_RESTRICTIONS, false);
	}

	public void setApplyRestrictions(boolean apply) {
		setOption(KEY_APPLY_RESTRICTIONS, apply);
	}


	public int getRestrictionMode() {
		return getOption(KEY_RESTRICTION_MODE, 0);
	}

	public void setRestrictionMode(int restrictionMode) {
		setOption(KEY_RESTRICTION_MODE, restrictionMode);
	}


	public List getRestrictedTypes() {
		// Returns the GUID list held by the RestrictionTypes child itself, so later adds and
		// removes show through the returned list.
		return getRestrictionTypes().getRestrictions();
	}


	public void addRestrictedType(GUID type) {
		getRestrictionTypes().addRestrictedType(type);
	}

	public void removeRestrictedType(GUID type) {
		getRestrictionTypes().removeRestrictedType(type);
	}

	// +++++++++++++++++ RESTRICTION TYPES ++++++
	private static class RestrictionType extends BaseManager {

		// PK
		protected static String[] getPKKeys() {
			return keys;
		}

		protected static String[] getPKValues(final String name) {
			return new String[]{name};
		}

		protected static String[] getPKValues(JPack core) {
			// The key value is the GUID's string form, which matches the key RestrictionTypes
			// registers each entry under.
			return new String[]{readGUID(core).toString()};
		}
		private static String [] keys;
		static{
			keys = new String [1];
			keys[0] = RestrictionType.KEY_UID_STRING;
		}




		// public
		public GUID getGUID() {
			return getOption(KEY_UID, (GUID)null);
		}


		// package
		protected RestrictionType(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager) {
			super(coreData, saver, path, preferences, changeManager);
		}


		/**
		 * Builds the raw record for a new entry holding only the GUID; the caller wraps and
		 * appends it.
		 */
		public static JPack createInstance(GUID guid) {
			JPack core = JPack.newRecordPack();
			core.putGUID(KEY_UID, guid);
			return core;
		}


		public static GUID readGUID(JPack core) {
			// Returns null both when the UID item is absent and when reading it fails.
			if (core.hasItem(KEY_UID)) {
				try {
					return core.getGUID(KEY_UID);
				}
				catch (JPack.NoSuchElementException e) {
					return null;
				}
			}
			else {
				return null;
			}
		}


		/**
		 * The trailing space pads the tag to four characters, like the other keys.
		 */
		private static final String KEY_UID_STRING = "UID ";
		private static final int KEY_UID = JPack.buildKey(KEY_UID_STRING);
	}


	private static class RestrictionTypes extends ListPackManager {
		// package
		protected RestrictionTypes(final RecordFilter recordFilter, final JPack coreData, final Saver saver, String path, final PreferencesImpl preferences, final ChangeManager changeManager) {
			super(coreData, saver, path, preferences, changeManager);
			this.recordFilter = recordFilter;
			init();
		}

	    	/**
	    	 * Walks the stored list in order, wraps each entry, registers it under its GUID string
	    	 * with its index, and collects the GUID. An entry whose package cannot be read is
	    	 * skipped and adds no GUID.
	    	 */
	    	private void init() {
			restrictions = new ArrayList();
			int maxSize = countOptions();
			for (int i = 0; i < maxSize; i++) {
				JPack packageAt;
				try {
					packageAt = coreData.getPackageAt(i);
					RestrictionType restrictionType = new RestrictionType(packageAt, saver, buildPath(path, RestrictionType.getPKKeys(), RestrictionType.getPKValues(packageAt)), preferences, changeManager);
					GUID foundUID = restrictionType.getGUID();
					// register so we only load once the filter from core data
					register(foundUID.toString(), i, restrictionType);
					restrictions.add(foundUID);
				} catch (JPack.NoSuchElementException e) {
				}
			}
		}

		public List getRestrictions() {
			return restrictions;
		}

		public void addRestrictedType(GUID type) {
			// Adding a GUID already in the list does nothing, so each type is stored once.
			if (!restrictions.contains(type)) {
				JPack restrictionTypeData = RestrictionType.createInstance(type);
				RestrictionType newType = new RestrictionType(restrictionTypeData, saver, buildPath(path, RestrictionType.getPKKeys(), RestrictionType.getPKValues(restrictionTypeData)), preferences, changeManager);
				// The position returned by append becomes the index the new entry is registered
				// under, like the indices used in init.
				int pos = append(newType.getPack());
				register(type.toString(), pos, newType);
				restrictions.add(type);
			}
		}

		public void removeRestrictedType(GUID type) {
			if (restrictions.contains(type)) {
		    		// The registration is removed by the same GUID string it was registered with,
		    		// then the GUID leaves the cached list, so both stay in step.
		    		remove(type.toString());
		    		restrictions.remove(type);
			}
		}

		 // private
		private final RecordFilter recordFilter;
		private List restrictions;
	}


	private static final String KEY_RESTRICTION_TYPES_STRING = "RTyp";
	private static final int KEY_RESTRICTION_TYPES = JPack.buildKey(KEY_RESTRICTION_TYPES_STRING);

	// ----------------- END RESTRICTION TYPES ------------

	public boolean getUseQuery() {
		return getOption(KEY_USE_QUERY, false);
	}

	public void setUseQuery(boolean value) {
		setOption(KEY_USE_QUERY, value);
	}

	public String getQuery() {
		return getOption(KEY_QUERY_STRING, (String)null);
	}

	public void setQuery(String value) {
		setOption(KEY_QUERY_STRING, value);
	}

	public String getID() {
		// The name doubles as the Item id used by the list's ItemManager methods.
		return getName();
	}
	public boolean isDefault() {
		return getIsDefault();
	}

	//-- Private Members -----------------------------------
	// private
	private RestrictionTypes getRestrictionTypes() {
		// Reuses a registered RestrictionTypes if there is one. Otherwise it builds one over the
		// stored list pack, or over an empty list pack when none is stored, and registers it so
		// init's scan of the entries runs only once.
		RestrictionTypes restrictionTypes = (RestrictionTypes)getBaseManager(KEY_RESTRICTION_TYPES);
		if (restrictionTypes == null) {
			JPack core;
			try {
				core = coreData.getPackage(KEY_RESTRICTION_TYPES);
			}
			catch (JPack.NoSuchElementException e) {
				core = JPack.newListPack();
			}
			restrictionTypes = new RestrictionTypes(this, core, saver, buildPath(KEY_RESTRICTION_TYPES_STRING), preferences, changeManager);
			register(KEY_RESTRICTION_TYPES, restrictionTypes);
		}
		return restrictionTypes;
	}



	/**
	 * Only name and default keep a string form, and the name string serves as the primary-key
	 * name.
	 */
	private static final String KEY_NAME_STRING = "SNam";
	private static final int KEY_NAME = JPack.buildKey(KEY_NAME_STRING);
	private static final String KEY_DEFAULT_STRING = "IDEF";
	private static final int KEY_DEFAULT = JPack.buildKey(KEY_DEFAULT_STRING);
	private static final int KEY_SCOPE = JPack.buildKey("Scop");
	private static final int KEY_RELATION = JPack.buildKey("Rela");
	private static final int KEY_DIRECTION = JPack.buildKey("Dir ");
	private static final int KEY_APPLY_RESTRICTIONS = JPack.buildKey("Rstr");
	private static final int KEY_RESTRICTION_MODE = JPack.buildKey("RMod");
	private static final int KEY_USE_QUERY = JPack.buildKey("UQue");
	private static final int KEY_QUERY_STRING = JPack.buildKey("Quer");

}
