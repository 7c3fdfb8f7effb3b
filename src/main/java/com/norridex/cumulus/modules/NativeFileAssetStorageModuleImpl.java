/*
 * Adds a versioning switch to the native-file asset storage module, which ModuleRegistry creates
 * instead of the generic storage wrapper when the module's GUID is UID_AS_NATIVE_FILE. The native
 * module performs the change, and its reply pack is wrapped in VersioningResults for reading the
 * asset counts.
 */
package com.norridex.cumulus.modules;

import com.norridex.cumulus.fieldvalue.AssetReference;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.RecordPackWrapper;

public class NativeFileAssetStorageModuleImpl extends AssetStorageModuleImpl {
    NativeFileAssetStorageModuleImpl(NativeModule nativeModule, int type) {
        super(nativeModule, type);
    }

    public VersioningResults setVersioningEnabled(AssetReference assetReference, boolean enabled) {
        return new VersioningResults( this.m_nativeModule.setVersioningEnabled(assetReference, enabled) );
    }


    
    /**
     * Read-only view over the native reply pack; each getter passes 0 as the fallback for its key.
     */
    public static class VersioningResults extends RecordPackWrapper {
        private static final int KEY_NUMBER_PROCESSED_ASSETS = JPack.buildKey("NAss");
        private static final int KEY_NUMBER_TOTAL_ASSETS = JPack.buildKey("TAss");
        protected VersioningResults(JPack coreData) {
            super(coreData);
        }

        public long getNumberOfProcessedAssets() {
            return getOption(KEY_NUMBER_PROCESSED_ASSETS, 0L);
        }

        public long getNumberOfTotalAssets() {
            return getOption(KEY_NUMBER_TOTAL_ASSETS, 0L);
        }
    }
}
