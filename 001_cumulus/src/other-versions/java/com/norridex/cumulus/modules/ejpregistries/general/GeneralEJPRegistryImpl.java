/*
 * Singleton registry that reads and writes a module's general preference pack through the
 * session's Preferences tree. Both read paths normalise what the tree holds at the module path.
 * Nothing stored yields a fresh empty record pack, a Pack or JPack is rewrapped around its data as
 * the requested type, and anything else throws InvalidParameterException. Both write paths find a
 * ModulePreferencesList, create the module's entry if it is missing, store the pack with a
 * do-nothing listener, and then save. Registration is handed straight to BaseRegistry.
 */
package com.norridex.cumulus.modules.ejpregistries.general;

import com.norridex.common.utils.generic.CumulusUtils;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.Pack;
import com.norridex.cumulus.modules.ejpregistries.BaseRegistry;
import com.norridex.cumulus.prefs.ModulePreferences;
import com.norridex.cumulus.prefs.ModulePreferencesList;
import com.norridex.cumulus.prefs.PackListener;
import com.norridex.cumulus.prefs.Preferences;
import com.norridex.cumulus.prefs.ServerSettings;
import com.norridex.cumulus.prefs.User;
import com.norridex.cumulus.utils.InvalidParameterException;
import com.norridex.cumulus.utils.JPack;

/**
 * This is the active implementation of the GeneralEJPRegistry singleton. It gives a
 * central access to the general EJP attributes of a module.
 * 
 */
public final class GeneralEJPRegistryImpl extends BaseRegistry implements GeneralEJPRegistry {

	/**
	 * Both callbacks are empty, so storing prefs through this listener adds nothing around the
	 * save itself.
	 */
	private static class EmptyPackListener implements PackListener {
		public void prepareToSavePack() { }
		public void packSaved() { }
	}
	
	/**
	 * One stateless listener is shared by every setPreferences and setSharedPreferences call.
	 */
	private static final PackListener listener = new EmptyPackListener();
	
	/**
	 * Built eagerly when the class loads; with the private constructor, getInstance hands every
	 * caller this same object.
	 */
	private static GeneralEJPRegistry instance = new GeneralEJPRegistryImpl();
	
	private GeneralEJPRegistryImpl() {
	}

	public static GeneralEJPRegistry getInstance() {
		return instance;
	}

	public Pack getPreferences(CumulusSession session, String moduleID) {
		Object root = session.getPreferences().getPreferences(
				CumulusUtils.createPreferencesPathForModule(true, session, moduleID, true)
				);

		// Nothing stored yet: callers get a new empty record pack, which is not written back to
		// the tree.
		if (root == null) {
			Pack p = Pack.newRecordPack();
			return p;
		} else if (root instanceof JPack) {
			JPack jPack = (JPack) root;
			
			return new Pack(jPack.getData());
		} else if (root instanceof Pack) {
			return (Pack) root;
		} else {
			// The path is rebuilt here only to name it in the message.
			throw new InvalidParameterException("Invalid path specification. " +
						"no pack item found at " 
						+ CumulusUtils.createPreferencesPathForModule(true, session, moduleID, true) 
						);
		}
	}

	/**
	 * Mirrors getPreferences but returns the JPack type, wrapping a stored Pack's data instead of
	 * a stored JPack's.
	 */
	public JPack getPreferencesAsJPack(CumulusSession session, String moduleID) {
		Object root = session.getPreferences().getPreferences(
				CumulusUtils.createPreferencesPathForModule(true, session, moduleID, true)
				);

		if (root == null) {
			JPack p = JPack.newRecordPack();
			return p;
		} else if (root instanceof JPack) {
			return (JPack) root;
		} else if (root instanceof Pack) {
			return new JPack(((Pack) root).getData());
		} else {
			throw new InvalidParameterException("Invalid path specification. " +
						"no pack item found at " 
						+ CumulusUtils.createPreferencesPathForModule(true, session, moduleID, true) 
						);
		}
	}

	public void setPreferences(CumulusSession session, String moduleID, Pack prefsPack) {
		// Wraps the Pack's data in a JPack so both overloads share one save routine.
		setPreferences(session, moduleID, new JPack(prefsPack.getData()));
	}
	
	
	public void setPreferences(CumulusSession session, String moduleID, JPack prefsPack) {
		String path = CumulusUtils.createPreferencesPathForUser(session).toString();
		Preferences prefs = session.getPreferences();
		// The user path must resolve to a User object, or the cast fails.
		User user = (User) prefs.getPreferences(path);

		boolean saveParent = false;

		ModulePreferencesList userModulePreferencesList =
			user.getUserModulePreferencesList();
		ModulePreferences userModulePreferences = userModulePreferencesList.getModulePreferences(moduleID);
		// A missing module entry is created with argument 1, and the list itself must then be
		// saved so it keeps the new entry.
		if (userModulePreferences == null) {
			userModulePreferences = userModulePreferencesList.createModulePreferences(moduleID, 1);
			saveParent = true;
		}

		userModulePreferences.getGeneralPrefs(listener);
		userModulePreferences.setGeneralPrefs(listener, prefsPack);

		// A new entry is saved through its parent list, while an existing entry saves only itself.
		if (saveParent) {
			userModulePreferencesList.save();
		} else {
			userModulePreferences.save();
		}
	}

	public JPack getSharedPreferences(CumulusSession session, String moduleID) {
		// The flag is false here, where getPreferences passes true, so this reads the shared
		// location rather than the per-user one.
		String path = CumulusUtils.createPreferencesPathForModule(false, session, moduleID, true);
		Preferences prefs = session.getPreferences();
		Object root = prefs.getPreferences(path.toString());

		if (root == null) {
			return JPack.newRecordPack();
		} else if (root instanceof JPack) {
			return (JPack) root;
		} else if (root instanceof Pack) {
			return new JPack(((Pack) root).getData());
		} else {
			throw new InvalidParameterException("Invalid path specification. " +
					"no pack item found at " + path);
		}
	}
	
	public void setSharedPreferences(CumulusSession session, String moduleID, JPack prefsPack) {
		StringBuffer path = CumulusUtils.createPreferencesPathUpToModulePreferencesList(false, session);
		Preferences prefs = session.getPreferences();
		ModulePreferencesList modulePreferencesList =
			(ModulePreferencesList) prefs.getPreferences(path.toString());

		// With no list at the shared path, the server settings object at "/SSET" provides the list
		// instead.
		if (modulePreferencesList == null) {
			ServerSettings serverSettings = (ServerSettings) prefs.getPreferences("/SSET");
			modulePreferencesList = serverSettings.getUserModulePreferencesList();
		}

		boolean saveParent = false;
		
		ModulePreferences modulePreferences = modulePreferencesList.getModulePreferences(moduleID);
		if (modulePreferences == null) {
			modulePreferences = modulePreferencesList.createModulePreferences(moduleID, 1);
			saveParent = true;
		}
		
		modulePreferences.getGeneralPrefs(listener);
		modulePreferences.setGeneralPrefs(listener, prefsPack);

		if (saveParent) {
			modulePreferencesList.save();
		} else {
			modulePreferences.save();
		}
	}

	public void register(GeneralEJP gEJP) {
		super.register(gEJP);
	}

	public void unregister(GeneralEJP gEJP) {
		super.unregister(gEJP);
	}

}
