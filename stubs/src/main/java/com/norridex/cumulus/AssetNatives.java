/*
 * Stand-in for the natives of Asset in the client's runtime (see standin.NativesAgent): an asset
 * of the model is a file.
 */
package com.norridex.cumulus;

import java.io.File;

import standin.Handles;

public class AssetNatives {
	private static File of(Asset self) {
		return (File) Handles.of(self);
	}

	public static String getFilePath1(Asset self) {
		return of(self).getPath();
	}

	public static String getFileNameExtension1(Asset self) {
		String name = of(self).getName();
		return name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.') + 1) : "";
	}
}
