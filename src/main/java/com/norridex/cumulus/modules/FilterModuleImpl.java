/*
 * Bridges filter-module format preference dialogs to a NativeModule. The Pack-based methods
 * convert to and from JPack around a native call that receives null as its session. The
 * session-taking methods pass JPack through unchanged. formatIndex reaches the native side
 * unconverted in every overload.
 */
package com.norridex.cumulus.modules;

import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.Pack;
import com.norridex.cumulus.utils.JPack;

/**
 * <p>Filter module interface class.
 * <p>A Cumulus preference pack is passed to each of the methods of this interface.</p>
 */
public class FilterModuleImpl extends ModuleImpl implements FilterModule {


	FilterModuleImpl (NativeModule nativeModule, int type)
	{
		super (nativeModule, type);
	}


	//- FilterModule implementation ------------------------------

	public boolean
	hasFormatPreferencesDialog (Pack prefsModulePreferencesPack, int formatIndex)
	{
		// getData() is called on prefsModulePreferencesPack, so it must be non-null. Its data is
		// wrapped in a new JPack for the native call.
		return m_nativeModule.hasFormatPreferencesDialog (null, new JPack (prefsModulePreferencesPack.getData()), formatIndex);
	}

	public boolean
	hasFormatPreferencesDialog (CumulusSession session, JPack prefsModulePreferencesPack, int formatIndex)
	{
		return m_nativeModule.hasFormatPreferencesDialog (session, prefsModulePreferencesPack, formatIndex);
	}

	public Pack
	showFormatPreferencesDialog (Pack prefsModulePreferencesPack, int formatIndex)
	{
		JPack result = m_nativeModule.showFormatPreferencesDialog (null, new JPack (prefsModulePreferencesPack.getData()), formatIndex);
		// A null native result stays null instead of becoming an empty Pack. Otherwise its data is
		// rewrapped as a Pack for callers of this older Pack-based signature.
		if (result != null)
			return new Pack (result.getData());
		else
			return null;
	}

	public JPack
	showFormatPreferencesDialog (CumulusSession session, JPack prefsModulePreferencesPack, int formatIndex)
	{
		return m_nativeModule.showFormatPreferencesDialog (session, prefsModulePreferencesPack, formatIndex);
	}

}
