/*
 * Stand-in for the natives of ModuleRegistry in the client's runtime (see standin.NativesAgent):
 * the modules of the model and the asset formats they read.
 */
package com.norridex.cumulus.modules;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.utils.JPack;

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

	/** The asset formats of the runtime's modules, an entry (module UID, format name, extension) per format. */
	public static JPack getAvailableAssetFormats1(ModuleRegistry self, JPack modulePreferences) {
		JPack formats = JPack.newListPack();
		for (Model.Module m : Model.modules) {
			for (String[] format : m.formats) {
				JPack entry = JPack.newRecordPack();
				entry.putString(JPack.buildKey("UID "), m.uid.toString());
				entry.putString(JPack.buildKey("FFNm"), format[0]);
				entry.putString(JPack.buildKey("FFEx"), format[1]);
				formats.putPackageAt(entry);
			}
		}
		return formats;
	}

	/** The list's formats that a module still reads, then (when asked) the modules' formats it lacks. */
	public static JPack updateAssetFormatsList1(ModuleRegistry self, JPack list, boolean addNewFormats, JPack modulePreferences) {
		JPack available = getAvailableAssetFormats1(self, modulePreferences), updated = JPack.newListPack();
		for (int i = 0; i < list.countItems(); i++) {
			if (indexOf(available, list.getPackageAt(i)) >= 0) {
				updated.putPackageAt(list.getPackageAt(i));
			}
		}
		for (int i = 0; addNewFormats && i < available.countItems(); i++) {
			if (indexOf(updated, available.getPackageAt(i)) < 0) {
				updated.putPackageAt(available.getPackageAt(i));
			}
		}
		return updated;
	}

	/** the place of the format (the same module and name) in the list, or -1 */
	private static int indexOf(JPack list, JPack format) {
		for (int i = 0; i < list.countItems(); i++) {
			JPack entry = list.getPackageAt(i);
			if (entry.getString(JPack.buildKey("UID ")).equalsIgnoreCase(format.getString(JPack.buildKey("UID "))) && entry.getString(JPack.buildKey("FFNm")).equals(format.getString(JPack.buildKey("FFNm")))) {
				return i;
			}
		}
		return -1;
	}
}
