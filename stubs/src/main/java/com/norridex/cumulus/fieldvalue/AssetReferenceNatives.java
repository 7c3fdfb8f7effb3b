/*
 * Stand-in for the natives of fieldvalue.AssetReference in the client's runtime (see
 * standin.NativesAgent): the reference of a model record is the path of its file.
 */
package com.norridex.cumulus.fieldvalue;

import java.io.File;

import com.norridex.cumulus.Asset;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.CumulusSessionNatives;
import com.norridex.cumulus.exceptions.UnresolvableAssetReferenceException;

import standin.Handles;
import standin.Model;

public class AssetReferenceNatives {
	/** the asset reference held by the record's asset reference field */
	public static AssetReference wrap(Model.Record r) {
		return r.fields.get(Model.ASSET) != null ? Handles.wrap(AssetReference.class, r) : null;
	}

	private static File file(AssetReference self) {
		return new File((String) ((Model.Record) Handles.of(self)).fields.get(Model.ASSET));
	}

	public static CumulusSession getCumulusSession1(AssetReference self) {
		return CumulusSessionNatives.session();
	}

	public static boolean hasValue1(AssetReference self) {
		return true;
	}

	public static String getDisplayString1(AssetReference self) {
		return file(self).getPath();
	}

	/** a file of the file system has no versions */
	public static boolean supportsVersioning1(AssetReference self) {
		return false;
	}

	/** the file, if it is still where the reference says */
	public static Asset getAsset1(AssetReference self, boolean allowProxyAsset) {
		File f = file(self);
		if (!f.isFile()) {
			throw new UnresolvableAssetReferenceException("asset not found: " + f.getPath());
		}
		return Handles.wrap(Asset.class, f);
	}

	public static void close1(AssetReference self) {
	}

	public static void finalizeNative1(AssetReference self) {
	}
}
