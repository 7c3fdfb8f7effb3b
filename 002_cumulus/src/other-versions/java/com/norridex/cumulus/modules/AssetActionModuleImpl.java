/*
 * Abstract base for asset action modules that adds the parameters dialog pair, passing arguments
 * and results unchanged through the native module wrapped by ModuleImpl.
 */
package com.norridex.cumulus.modules;

import com.norridex.cumulus.utils.JPack;

public abstract class AssetActionModuleImpl extends ModuleImpl implements
		AssetActionModule {
	AssetActionModuleImpl(NativeModule nativeModule, int type) {
		super(nativeModule, type);
	}

	public boolean hasParametersDialog() {
		return m_nativeModule.hasParametersDialog();
	}

	public JPack showParametersDialog(JPack sourceParamsPack) {
		return m_nativeModule.showParametersDialog(sourceParamsPack);
	}
}
