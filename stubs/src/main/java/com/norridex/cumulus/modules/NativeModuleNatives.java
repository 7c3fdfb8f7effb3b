/*
 * Stand-in for the natives of NativeModule in the client's runtime (see standin.NativesAgent): a
 * module of the model. The application module (type 128, which the host registers) offers the
 * record fields of the model's records; the others go by their names.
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

	private static Model.Module of(NativeModule self) {
		return (Model.Module) Handles.of(self);
	}

	public static GUID getGUID1(NativeModule self) {
		return of(self).uid;
	}

	public static boolean supportsType1(NativeModule self, int type) {
		return (of(self).types & type) != 0;
	}

	public static String getName1(NativeModule self, int languageID) {
		return APPLICATION.equals(of(self).uid) ? NAME : of(self).name != null ? of(self).name : of(self).uid.toString();
	}

	public static CumulusSession getCumulusSession1(NativeModule self) {
		return CumulusSessionNatives.session();
	}

	public static FieldListEntry[] getAvailableRecordFields1(NativeModule self) {
		if ((of(self).types & Module.MODULE_APPLICATION) == 0) {
			return moduleFields(of(self));
		}
		FieldListEntry[] fields = new FieldListEntry[Model.FIELD_NAMES.size()];
		int i = 0;
		for (GUID field : Model.FIELD_NAMES.keySet()) {
			fields[i++] = Handles.wrap(FieldListEntry.class, field);
		}
		return fields;
	}

	/** the fields a filter module of the model offers */
	private static FieldListEntry[] moduleFields(Model.Module module) {
		FieldListEntry[] fields = new FieldListEntry[module.fields.size()];
		for (int i = 0; i < fields.length; i++) {
			fields[i] = Handles.wrap(FieldListEntry.class, module.fields.get(i));
		}
		return fields;
	}

	/** the application module offers the category fields of the model's categories */
	public static FieldListEntry[] getAvailableCategoryFields1(NativeModule self) {
		if ((of(self).types & Module.MODULE_APPLICATION) == 0) {
			return new FieldListEntry[0];
		}
		FieldListEntry[] fields = new FieldListEntry[Model.CATEGORY_FIELD_NAMES.size()];
		int i = 0;
		for (GUID field : Model.CATEGORY_FIELD_NAMES.keySet()) {
			fields[i++] = Handles.wrap(FieldListEntry.class, field);
		}
		return fields;
	}

	/** the module's name in the language, as its NativeModule answers it */
	public static String name(Model.Module module, int languageID) {
		return Handles.wrap(NativeModule.class, module).getName(languageID);
	}

	public static void finalizeNative1(NativeModule self) {
	}
}
