package com.norridex.cumulus.modules;

import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.FieldListEntry;
import com.norridex.cumulus.Pack;
import com.norridex.cumulus.utils.JPack;

/**
 * <p>
 * This class represents a module within Cumulus.
 * </p>
 */
public class ModuleImpl implements Module {

	// module attributes
	protected NativeModule m_nativeModule;
	/**
	 * Type flags as passed at construction. Nothing in this class changes them afterwards.
	 */
	protected int m_type;


	/**
	 * <p>
	 * Constructs a module passing a pointer to a native module with this
	 * object and setting its type.
	 * </p>
	 */
	ModuleImpl(NativeModule nativeModule, int type) {
		m_nativeModule = nativeModule;
		m_type = type;
	}


	//- Module implementation -------------------------------

	public String
	getID ()
	{
		// The ID is the string form of the native module's GUID, so getGUID must not return null.
		return m_nativeModule.getGUID().toString();
	}

	/**
	 * <p>Gets whether the module is a native module.</p>
	 *
	 * @return	always true
	 */
	public boolean
	isNativeModule()
	{
		return true;
	}

	public String
	getName(int languageID)
	{
		return m_nativeModule.getName(languageID);
	}

	public String
	getName()
	{
		return m_nativeModule.getName();
	}

	/**
	 * <p>Returns the type of the module. Assigned (and returned) at construction time.</p>
	 *
	 * @return	Module type flags
	 */
	public int
	getType()
	{
		return m_type;
	}

	/**
	 * <p>All modules have an about dialog.</p>
	 *
	 * @return	true
	 */
	public boolean
	hasAboutDialog()
	{
		return true;
	}

	public void
	showAboutDialog()
	{
		m_nativeModule.showAboutDialog();
	}

	public boolean 
	hasPreferencesDialog ()
	{
	 	// As in the subclasses, the overload without a session passes null as the session.
	 	return m_nativeModule.hasPreferencesDialog (null);
	}
		
	public boolean 
	hasPreferencesDialog (CumulusSession session)
	{
		return m_nativeModule.hasPreferencesDialog (session);
	}

	public Pack showPreferencesDialog(Pack prefsModulePreferencesPack) 
	{
		// The input's data is rewrapped as a JPack, so the pack must not be null. A null result
		// stays null; any other result is converted back to a Pack.
		JPack result = m_nativeModule.showPreferencesDialog(null, new JPack(prefsModulePreferencesPack.getData()));
		if (result != null)
			return new Pack (result.getData());
		else
			return null;
	}

	public JPack showPreferencesDialog(CumulusSession session, JPack prefsModulePreferencesPack) 
	{
		return m_nativeModule.showPreferencesDialog(session, prefsModulePreferencesPack);
	}

	//- java.lang.Object override's ---------------------------------
	
	public String
	toString()
	{
		// Uses the name without a language ID, so a printed module shows that name.
		return getName();
	}

	public FieldListEntry[]
	getAvailableRecordFields()
	{
		return m_nativeModule.getAvailableRecordFields();
	}

	public FieldListEntry[]
	getAvailableCategoryFields()
	{
		return m_nativeModule.getAvailableCategoryFields();
	}

}
