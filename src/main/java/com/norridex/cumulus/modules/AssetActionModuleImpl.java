/*
 * Adapts the asset action module interface onto the NativeModule held by the ModuleImpl base. Each
 * method forwards its arguments to the matching native call and returns the result unchanged.
 */
package com.norridex.cumulus.modules;

import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.utils.JPack;

/**
 * <p>Base interface class for all asset action modules such as
 * <a href="AssetActionPackerModule.html">AssetActionPackerModule</a>.</p>
 */
public abstract class AssetActionModuleImpl extends ModuleImpl implements AssetActionModule {


	AssetActionModuleImpl (NativeModule nativeModule, int type)
	{
		super (nativeModule, type);
	}


	//- AssetActionModule implementation -----------------------

	public boolean
	hasParametersDialog ()
	{
		return m_nativeModule.hasParametersDialog (null);
	}

	public boolean
	hasParametersDialog (CumulusSession session)
	{
		return m_nativeModule.hasParametersDialog (session);
	}

	/**
	 * As with hasParametersDialog, the session-free form passes null as the session, so both
	 * overloads reach one native method.
	 */
	public JPack
	showParametersDialog (JPack sourceParametersPack)
	{
		return m_nativeModule.showParametersDialog (null, sourceParametersPack);
	}

	public JPack
	showParametersDialog (CumulusSession session, JPack sourceParametersPack)
	{
		return m_nativeModule.showParametersDialog (session, sourceParametersPack);
	}

}
