/*
 * Stand-in for the natives of fieldvalue.AssetReferencePart in the client's runtime (see
 * standin.NativesAgent): the file part of a reference, as the file storage of this platform
 * (Windows or Mac file) keeps a path: its display string and its data (file name, folder, volume).
 */
package com.norridex.cumulus.fieldvalue;

import java.io.File;

import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.CumulusSessionNatives;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.utils.JPack;

import standin.Handles;

public class AssetReferencePartNatives {
	private static final boolean WINDOWS = File.separatorChar == '\\';

	static GUID fileStorage() {
		return WINDOWS ? GUID.UID_AS_WIN_FILE : GUID.UID_AS_MAC_FILE;
	}

	static AssetReferencePart wrap(File file) {
		return Handles.wrap(AssetReferencePart.class, file);
	}

	private static File of(AssetReferencePart self) {
		return (File) Handles.of(self);
	}

	public static CumulusSession getCumulusSession1(AssetReferencePart self) {
		return CumulusSessionNatives.session();
	}

	public static GUID getAssetStorageUID1(AssetReferencePart self) {
		return fileStorage();
	}

	public static int getLevel1(AssetReferencePart self) {
		return 0;
	}

	public static String getName1(AssetReferencePart self) {
		return of(self).getName();
	}

	/** a Windows path, or a Mac one: volume, folders and name separated by ':' (no volume name here) */
	public static String getDisplayString1(AssetReferencePart self) {
		return WINDOWS ? of(self).getPath() : of(self).getPath().replace('/', ':');
	}

	public static byte[] getBinaryData1(AssetReferencePart self) {
		File file = of(self);
		JPack pack = JPack.newRecordPack();
		pack.putString(JPack.buildKey("FNAM"), file.getName());
		pack.putString(JPack.buildKey("FOLD"), file.getParent());
		pack.putString(JPack.buildKey("VNAM"), "");
		return pack.getData();
	}

	public static void finalizeNative1(AssetReferencePart self) {
	}
}
