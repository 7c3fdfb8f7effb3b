package com.norridex.cumulus.modules.ejpregistries.general;

import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.Pack;
import com.norridex.cumulus.utils.JPack;

/**
 * This gives a central access to the general EJP attributes of a module
 * 
 */
public interface GeneralEJPRegistry {
	
	
	/**
	 * Personal preferences come in both Pack and JPack forms for reading and writing. Shared
	 * preferences are only exchanged as JPack.
	 */
	Pack getPreferences(CumulusSession session, String moduleID);
	
	JPack getSharedPreferences(CumulusSession session, String moduleID);
	
	void setPreferences(CumulusSession session, String moduleID, Pack content);
	
	void setSharedPreferences(CumulusSession session, String moduleID, JPack content);
	
	/**
	 * Registration is keyed on GeneralEJP, so only general EJPs pass through this registry.
	 */
	void register(GeneralEJP ejp);
	
	void unregister(GeneralEJP ejp);
	
	/**
	 * Retrieves the persisted preferences of a module as a JPack.
	 * @param session The session in which this lookup is being executed.
	 * @param moduleID The id of the relevant module.
	 * @return a JPack object of content, or a new record pack if nothing is stored.
	 */
	public JPack getPreferencesAsJPack(CumulusSession session, String moduleID);

	/**
	 * JPack counterpart of the Pack setter above.
	 */
	public void setPreferences(CumulusSession session, String moduleID, JPack content);
}
