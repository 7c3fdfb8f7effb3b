/*
 * Stand-in for the natives of ModuleRegistry in the client's runtime (see standin.NativesAgent):
 * the modules of the model.
 */
package com.norridex.cumulus.modules;

import com.norridex.cumulus.GUID;

import standin.Handles;
import standin.Model;

public class ModuleRegistryNatives {
	public static GUID[] getNativeModuleUIDs1(ModuleRegistry self) {
		GUID[] uids = new GUID[Model.modules.size()];
		for (int i = 0; i < uids.length; i++) {
			uids[i] = Model.modules.get(i).uid;
		}
		return uids;
	}

	public static NativeModule getNativeModule1(ModuleRegistry self, GUID uid) {
		for (Model.Module m : Model.modules) {
			if (m.uid.equals(uid)) {
				return Handles.wrap(NativeModule.class, m);
			}
		}
		return null;
	}
}
