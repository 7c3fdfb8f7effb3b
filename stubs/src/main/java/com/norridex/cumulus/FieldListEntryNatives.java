/*
 * Stand-in for the natives of FieldListEntry in the client's runtime (see standin.NativesAgent):
 * a record field of the model, offered by the application module, or a field a filter module
 * of the model offers.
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
		return field != null ? new int[] {field.type, field.interpretation} : Model.FIELD_TYPES.get(of(self));
	}

	public static GUID getFieldUID1(FieldListEntry self) {
		return of(self);
	}

	public static String getName1(FieldListEntry self) {
		return moduleField(self) != null ? moduleField(self).name : Model.FIELD_NAMES.get(of(self));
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

	public static boolean allowUserToEdit1(FieldListEntry self) {
		return !Model.ASSET.equals(of(self));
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
		return NativeModuleNatives.NAME;
	}

	public static String getModuleName2(FieldListEntry self, int languageID) {
		return NativeModuleNatives.NAME;
	}

	public static GUID[] getTableFieldUIDs1(FieldListEntry self) {
		return new GUID[0];
	}

	public static int[] getStringEnumIDs1(FieldListEntry self, int languageID) {
		int[] ids = new int[moduleField(self) != null ? moduleField(self).enums.length : 0];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = i + 1;
		}
		return ids;
	}

	public static String getStringEnumName1(FieldListEntry self, int stringEnumID, int languageID) {
		return moduleField(self).enums[stringEnumID - 1];
	}

	public static void finalizeNative1(FieldListEntry self) {
	}
}
