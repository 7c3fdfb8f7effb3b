/*
 * Stand-in for the module natives of ModuleRegistry in the client's runtime (see
 * standin.NativesAgent): the stand-in runtime has one module, the application itself, which
 * offers the record fields of the model's catalogs (NativeModuleNatives).
 */
package com.norridex.cumulus.modules;

import com.norridex.cumulus.GUID;

import standin.Handles;

public class ModuleRegistryNatives {
	public static GUID[] getNativeModuleUIDs1(ModuleRegistry self) {
		return new GUID[] { NativeModuleNatives.APPLICATION };
	}

	public static NativeModule getNativeModule1(ModuleRegistry self, GUID moduleUID) {
		return NativeModuleNatives.APPLICATION.equals(moduleUID) ? Handles.wrap(NativeModule.class, NativeModuleNatives.APPLICATION) : null;
	}
}
