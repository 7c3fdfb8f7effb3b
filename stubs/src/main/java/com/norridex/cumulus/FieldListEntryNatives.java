/*
 * Stand-in for the natives of FieldListEntry in the client's runtime (see standin.NativesAgent):
 * a record field of the model, offered by the application module.
 */
package com.norridex.cumulus;

import com.norridex.cumulus.modules.NativeModuleNatives;

import standin.Handles;
import standin.Model;

public class FieldListEntryNatives {
	private static GUID of(FieldListEntry self) {
		return (GUID) Handles.of(self);
	}

	public static GUID getFieldUID1(FieldListEntry self) {
		return of(self);
	}

	public static String getName1(FieldListEntry self) {
		return Model.FIELD_NAMES.get(of(self));
	}

	public static String getName2(FieldListEntry self, int languageID) {
		return Model.FIELD_NAMES.get(of(self));
	}

	public static int getFieldType1(FieldListEntry self) {
		return Model.FIELD_TYPES.get(of(self))[0];
	}

	public static int getValueInterpretation1(FieldListEntry self) {
		return Model.FIELD_TYPES.get(of(self))[1];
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
		return NativeModuleNatives.APPLICATION;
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
		return new int[0];
	}

	public static void finalizeNative1(FieldListEntry self) {
	}
}
