/*
 * Stand-in for the natives of FieldListEntry in the client's runtime (see standin.NativesAgent):
 * a record or category field of the model, offered by the application module, or a field a
 * filter module of the model offers.
 */
package com.norridex.cumulus;

import com.norridex.cumulus.modules.NativeModuleNatives;

import standin.Handles;
import standin.Model;

public class FieldListEntryNatives {
	private static GUID of(FieldListEntry self) {
		Model.ModuleField field = moduleField(self);
		return field != null ? field.uid : (GUID) Handles.of(self);
	}

	/** a field that a filter module offers, or null for the application's */
	private static Model.ModuleField moduleField(FieldListEntry self) {
		Object field = Handles.of(self);
		return field instanceof Model.ModuleField ? (Model.ModuleField) field : null;
	}

	private static int[] types(FieldListEntry self) {
		Model.ModuleField field = moduleField(self);
		return field != null ? new int[] {field.type, field.interpretation} : Model.FIELD_TYPES.containsKey(of(self)) ? Model.FIELD_TYPES.get(of(self)) : Model.CATEGORY_FIELD_TYPES.get(of(self));
	}

	/** the module that offers the field */
	private static Model.Module module(FieldListEntry self) {
		for (Model.Module module : Model.modules) {
			if (module.uid.equals(getModuleClassUID1(self))) {
				return module;
			}
		}
		return null;
	}

	public static GUID getFieldUID1(FieldListEntry self) {
		return of(self);
	}

	public static String getName1(FieldListEntry self) {
		return moduleField(self) != null ? moduleField(self).name : Model.FIELD_NAMES.containsKey(of(self)) ? Model.FIELD_NAMES.get(of(self)) : Model.CATEGORY_FIELD_NAMES.get(of(self));
	}

	public static String getName2(FieldListEntry self, int languageID) {
		return getName1(self);
	}

	public static int getFieldType1(FieldListEntry self) {
		return types(self)[0];
	}

	public static int getValueInterpretation1(FieldListEntry self) {
		return types(self)[1];
	}

	/** every field of the model has a sort index */
	public static int getIndexKind1(FieldListEntry self) {
		return 1;
	}

	/** a filter module's fields are the user's to fill, the application's as its flag says */
	public static boolean allowUserToEdit1(FieldListEntry self) {
		return moduleField(self) != null || (types(self)[2] & 1) != 0;
	}

	public static boolean isAtomicField1(FieldListEntry self) {
		return true;
	}

	public static boolean isActive1(FieldListEntry self) {
		return true;
	}

	public static GUID getModuleClassUID1(FieldListEntry self) {
		return moduleField(self) != null ? moduleField(self).module.uid : NativeModuleNatives.APPLICATION;
	}

	public static String getModuleName1(FieldListEntry self) {
		return getModuleName2(self, CumulusSessionNatives.session().getLanguageID());
	}

	public static String getModuleName2(FieldListEntry self, int languageID) {
		return module(self) != null ? NativeModuleNatives.name(module(self), languageID) : NativeModuleNatives.NAME;
	}

	public static GUID[] getTableFieldUIDs1(FieldListEntry self) {
		return new GUID[0];
	}

	/** the enum values the module offers: a filter module's own, the application's those a new catalog starts with */
	private static String[] enums(FieldListEntry self) {
		String[] values = moduleField(self) != null ? moduleField(self).enums : Model.STRING_ENUMS.get(of(self));
		return values != null ? values : new String[0];
	}

	public static int[] getStringEnumIDs1(FieldListEntry self, int languageID) {
		int[] ids = new int[enums(self).length];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = i + 1;
		}
		return ids;
	}

	public static String getStringEnumName1(FieldListEntry self, int stringEnumID, int languageID) {
		return enums(self)[stringEnumID - 1];
	}

	public static void finalizeNative1(FieldListEntry self) {
	}
}
