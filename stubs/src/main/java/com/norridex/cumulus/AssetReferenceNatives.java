/*
 * Stand-in for the natives of AssetReference (the older asset API) in the client's runtime (see
 * standin.NativesAgent): the reference of a model record is the path of its file, one part of the
 * file system's asset store.
 */
package com.norridex.cumulus;

import java.io.File;

import com.norridex.cumulus.exceptions.UnresolvableAssetReferenceException;

import standin.Handles;
import standin.Model;

public class AssetReferenceNatives {
	private static File file(AssetReference self) {
		return new File((String) ((Model.Record) Handles.of(self)).fields.get(Model.ASSET));
	}

	public static CumulusSession getCumulusSession(AssetReference self) {
		return CumulusSessionNatives.session();
	}

	/** a file's reference has no part of any other asset store */
	public static AssetReferencePart getPartByAssetStorageUID(AssetReference self, GUID assetStorageUID) {
		return null;
	}

	/** the file, if it is still where the reference says */
	public static Asset getAsset(AssetReference self, boolean allowProxyAsset, Catalog currentCatalog) {
		File f = file(self);
		if (!f.isFile()) {
			throw new UnresolvableAssetReferenceException("asset not found: " + f.getPath());
		}
		return Handles.wrap(Asset.class, f);
	}

	public static void finalizeNative(AssetReference self) {
	}
}
