/*
 * Stand-in for the natives of NativeModule in the client's runtime (see standin.NativesAgent): a
 * module of the model.
 */
package com.norridex.cumulus.modules;

import com.norridex.cumulus.GUID;

import standin.Handles;
import standin.Model;

public class NativeModuleNatives {
	private static Model.Module of(NativeModule self) {
		return (Model.Module) Handles.of(self);
	}

	public static GUID getGUID1(NativeModule self) {
		return of(self).uid;
	}

	public static boolean supportsType1(NativeModule self, int type) {
		return (of(self).types & type) != 0;
	}

	public static void finalizeNative1(NativeModule self) {
	}
}
