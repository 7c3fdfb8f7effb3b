/*
 * Stand-in for the natives of fieldvalue.AssetReference in the client's runtime (see
 * standin.NativesAgent): the reference of a model record is the path of its file.
 */
package com.norridex.cumulus.fieldvalue;

import java.io.File;

import com.norridex.cumulus.Asset;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.CumulusSessionNatives;
import com.norridex.cumulus.GUID;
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

	/** a reference made from a path: kept as a record of no catalog whose asset reference field holds the path */
	public static void initNativeFromString1(AssetReference self, CumulusSession session, String path, String assetHandlingSet) {
		Model.Record r = Model.unsavedRecord(Model.front.catalog);
		r.fields.put(Model.ASSET, new File(path).getAbsolutePath());
		Handles.bind(self, r);
	}

	public static String getAsXML1(AssetReference self) {
		return file(self).getPath();
	}

	public static int countLevels1(AssetReference self) {
		return 1;
	}

	/** one part: the file as this platform's file storage holds it */
	public static int countParts1(AssetReference self) {
		return 1;
	}

	public static GUID[] getPartClassIDs1(AssetReference self, int level) {
		return level == 0 ? new GUID[] {AssetReferencePartNatives.fileStorage()} : new GUID[0];
	}

	public static AssetReferencePart getPart1(AssetReference self, int index) {
		return index == 0 ? AssetReferencePartNatives.wrap(file(self)) : null;
	}

	public static AssetReferencePart getPart2(AssetReference self, GUID classID) {
		return AssetReferencePartNatives.fileStorage().equals(classID) ? AssetReferencePartNatives.wrap(file(self)) : null;
	}
}
