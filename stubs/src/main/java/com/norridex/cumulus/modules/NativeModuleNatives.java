/*
 * Stand-in for the natives of NativeModule in the client's runtime (see standin.NativesAgent):
 * the application module (type 128), whose record fields are those of the model's records.
 */
package com.norridex.cumulus.modules;

import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.CumulusSessionNatives;
import com.norridex.cumulus.FieldListEntry;
import com.norridex.cumulus.GUID;

import standin.Handles;
import standin.Model;

public class NativeModuleNatives {
	public static final GUID APPLICATION = new GUID("{0d6b3f4e-2a51-4c87-9a1e-7f3c8d25b640}");
	public static final String NAME = "Application";

	public static GUID getGUID1(NativeModule self) {
		return APPLICATION;
	}

	public static String getName1(NativeModule self, int languageID) {
		return NAME;
	}

	public static boolean supportsType1(NativeModule self, int type) {
		return type == Module.MODULE_APPLICATION;
	}

	public static CumulusSession getCumulusSession1(NativeModule self) {
		return CumulusSessionNatives.session();
	}

	public static FieldListEntry[] getAvailableRecordFields1(NativeModule self) {
		FieldListEntry[] fields = new FieldListEntry[Model.FIELD_NAMES.size()];
		int i = 0;
		for (GUID field : Model.FIELD_NAMES.keySet()) {
			fields[i++] = Handles.wrap(FieldListEntry.class, field);
		}
		return fields;
	}

	public static FieldListEntry[] getAvailableCategoryFields1(NativeModule self) {
		return new FieldListEntry[0];
	}

	public static void finalizeNative1(NativeModule self) {
	}
}
