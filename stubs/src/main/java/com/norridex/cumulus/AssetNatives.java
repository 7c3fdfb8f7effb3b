/*
 * Stand-in for the natives of Asset in the client's runtime (see standin.NativesAgent): an asset
 * is a file or folder of the file system.
 */
package com.norridex.cumulus;

import java.io.File;

import standin.Handles;

public class AssetNatives {
	static Asset wrap(File file) {
		return Handles.wrap(Asset.class, file);
	}

	static File of(Asset self) {
		return (File) Handles.of(self);
	}

	/** the location as a path (a location in XML form is not kept here) */
	public static void initNativeFromString1(Asset self, CumulusSession session, String location, String assetHandlingSet) {
		Handles.bind(self, new File(location).getAbsoluteFile());
	}

	public static CumulusSession getCumulusSession1(Asset self) {
		return CumulusSessionNatives.session();
	}

	public static String getFilePath1(Asset self) {
		return of(self).getPath();
	}

	public static String getNameInContainer1(Asset self) {
		return of(self).getName();
	}

	public static String getOriginalName1(Asset self) {
		return of(self).getName();
	}

	public static String getFileNameExtension1(Asset self) {
		String name = of(self).getName();
		return name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.') + 1) : "";
	}

	public static Asset getContainer1(Asset self) {
		return wrap(of(self).getParentFile());
	}

	public static void finalizeNative1(Asset self) {
	}
}
